/*
 * Runs a JSON-RPC 2.0 client over a secure WebSocket and fans its events out to every registered
 * RpcListener. Each request method wraps its arguments in a params object, tags the request with a
 * fixed id for that method and sends it as text. The socket's callback thread parses every reply,
 * picks the result type by that id and calls the matching callback on all listeners. connect must
 * run before any request, since send drops requests while no socket exists. Connection outcomes
 * reach listeners through onConnectionChanged and onConnectionLost.
 */
package com.example.steve.jaa.rpc;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import com.example.steve.roulette.Roulette;
import com.example.steve.jaa.gson.Coeffs;
import com.example.steve.jaa.gson.RpcMessage;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class RpcConnection {

    /**
     * Built in the constructor with the wheel-type adapter, and used for both sending and parsing.
     */
    private Gson serializer;

    WebSocket socket = null;

    // Copied on write: the socket thread walks a snapshot while requests add and remove listeners.
    private List<RpcListener> listeners = new CopyOnWriteArrayList<>();

    private WebSocketAdapter socketListener = new WebSocketAdapter() {

        @Override
        public void onTextMessage(WebSocket webSocket, String text) {

            // These defaults go to listeners when the reply carries an error or an id with no
            // result: empty arrays, an all-zero Coeffs with null directions, and -1 for the
            // created id.
            RpcMessage.RpcProfile[] profiles = {};
            int[] sectors = {};
            Coeffs coeffs = new Coeffs();
            int id = -1;
            int code = -1;
            boolean status = false;
            // listeners are notified for every parsed response, error responses included
            boolean parsed = false;

            try {
                RpcMessage.RpcResponse response = serializer.fromJson(text, RpcMessage.RpcResponse.class);
                // Any non-null error, even an empty object, marks the call failed, and the result
                // is then not read.
                status = response.error == null;
                id = response.id;
                if(status) {
                    if (id == 0) {
                        // result was read as Object, so Gson built generic maps, lists and
                        // numbers. Writing it back to JSON and parsing it with the target class
                        // yields typed objects, and lets the wheel-type adapter convert the
                        // profile type codes.
                        String profilesStr = serializer.toJson(response.result);
                        profiles = serializer.fromJson(profilesStr, RpcMessage.RpcProfile[].class);

                    } else if (id == 1) {
                        String idStr = serializer.toJson(response.result);
                        code = serializer.fromJson(idStr, Integer.class);

                    } else if (id == 4) {
                        String sectorsStr = serializer.toJson(response.result);
                        sectors = serializer.fromJson(sectorsStr, int[].class);
                    } else if(id == 5) {
                        String coeffStr = serializer.toJson(response.result);
                        coeffs = serializer.fromJson(coeffStr, Coeffs.class);
                    }
                }
                parsed = true;
            } catch (Exception ex) {
                // A reply that fails to parse, or whose result does not fit its type, reaches no
                // listener, so the matching Observable keeps waiting.
                Log.d("RpcService",ex.getMessage());
            }

            if(parsed)
            {
                // Ids 2 and 3 pass on only the status. Ids outside 0 to 5 are parsed and then
                // ignored.
                if(id == 0) {
                    for(RpcListener listener: listeners) {
                        listener.onLoggedIn(status, profiles);
                    }

                } else if(id == 1) {
                    for(RpcListener listener: listeners) {
                        listener.onCreated(status, code);
                    }
                } else if(id == 2) {
                    for(RpcListener listener: listeners) {
                        listener.onDeleted(status);
                    }
                } else if(id == 3) {
                    for(RpcListener listener: listeners) {
                        listener.onSelected(status);
                    }
                } else if(id == 4) {
                    for(RpcListener listener: listeners) {
                        listener.onPredicted(status, sectors);
                    }
                } else if(id == 5) {
                    for(RpcListener listener: listeners) {
                        listener.onSaved(status, coeffs);
                    }
                }
            }
        }

        // Reported after the asynchronous connect completes; RpcApi maps it to status 0.
        @Override
        public void onConnected(WebSocket webSocket, Map<String, List<String>> headers) {
            for(RpcListener listener: listeners) {
                listener.onConnectionChanged(true);
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            for(RpcListener listener: listeners) {
                listener.onConnectionLost();
            }
        }

        // Reported when the asynchronous connect fails, for instance on the 5 second timeout;
        // RpcApi maps it to status 1.
        @Override
        public void onConnectError(WebSocket webSocket, WebSocketException cause) {
            for(RpcListener listener: listeners) {
                listener.onConnectionChanged(false);
            }
        }
    };

    RpcConnection() {
        GsonBuilder builder = new GsonBuilder();
        // Makes WheelType fields in requests and profiles travel as integer codes rather than enum
        // names.
        builder.registerTypeAdapter(Roulette.WheelType.class, new WheelTypeAdapter());
        serializer = builder.create();

    }

    private void send(RpcMessage.RpcRequest request) {

        // Without a socket the request is silently dropped, so callers get neither a reply nor an
        // error.
        if(socket != null) {
            socket.sendText(serializer.toJson(request));
        }
    }

    public void disconnect() {
        if(socket != null) {
            socket.disconnect();
        }

        // Cleared even when already null, so later sends are dropped until connect runs again.
        socket = null;
    }

    public void selectProfile(int id) {
        send(new RpcMessage.RpcRequest(RpcMessage.RpcRequest.METHOD_SELECT, new RpcMessage.DeleteSelectParams(id), 3));
    }


    public void predict(int id, int clockwise, int startnumber, int riskThresholdMultiplied) {
        send(new RpcMessage.RpcRequest(RpcMessage.RpcRequest.METHOD_PREDICT, new RpcMessage.PredictParams(id, clockwise, startnumber, riskThresholdMultiplied), 4));
    }

    public void save(
            int id, int clockwise, int startnumber,
            int newsession, int scatterreference, int winningnumber,
            int timer1, int timer2, int diamond
    ) {
        send(new RpcMessage.RpcRequest(RpcMessage.RpcRequest.METHOD_SAVE,
                new RpcMessage.SaveParams(id, clockwise, startnumber,
                        newsession, scatterreference, winningnumber,
                        timer1, timer2, diamond), 5));
    }

    public void addListener(RpcListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void connect(String hostname, int port) {

        // Closes any previous socket first, so only one socket feeds replies to the listeners.
        disconnect();
        String url = "wss://" + hostname + ":" + Integer.toString(port);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null managers make JSSE use its default key managers, default trust managers and a
            // default random source.
            sslContext.init(null, null, null);
            WebSocketFactory factory = new WebSocketFactory();
            factory.setSSLContext(sslContext);
            factory.setConnectionTimeout(5000);
            WebSocket websocket = factory.createSocket(url);
            websocket.addListener(socketListener);
            // Returns at once; the result comes back through onConnected or onConnectError on the
            // library's thread.
            websocket.connectAsynchronously();

            socket = websocket;
        } catch (Exception ex) {
            // If this path is reached, the old socket is already gone, socket stays null, and no
            // listener is told.
            Log.d("RpcService",ex.getMessage());
        }
    }

    public void create(String name, Roulette.WheelType type) {
        send(new RpcMessage.RpcRequest(RpcMessage.RpcRequest.METHOD_CREATE, new RpcMessage.CreateParams(name, type), 1));
    }

    public void login(String login, String password) {
        send(new RpcMessage.RpcRequest(RpcMessage.RpcRequest.METHOD_LOGIN, new RpcMessage.LoginParams(login, password), 0));
    }

    public void removeListener(RpcListener listener) {
        listeners.remove(listener);
    }

    private static class WheelTypeAdapter extends TypeAdapter<Roulette.WheelType> {
        @Override
        public Roulette.WheelType read(JsonReader in) throws IOException {
            return Roulette.WheelType.fromCode(in.nextInt());
        }

        @Override
        public void write(JsonWriter out, Roulette.WheelType value) throws IOException {
            out.value(value.getCode());
        }
    }


}
