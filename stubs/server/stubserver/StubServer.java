/*
 * Stand-in for the prediction server, which can't be had here: a secure WebSocket (wss) server on
 * 127.0.0.1 that answers the JSON-RPC that RpcConnection sends (login 0, create 1, select 3,
 * predict 4, save 5), each reply with the request's id and a refused call with an error object.
 * Accounts come from the command line; their profiles and saved spins are kept in memory. Of the
 * coefficients a save returns, only the spin counts per direction are worked out: the real
 * server's analysis is not rebuilt and its figures stay 0.
 *
 * Run: StubServer PORT KEY_DIR EMAIL:PASSWORD... (KEY_DIR gets server.p12, the self-signed key,
 * and trust.p12, the trust store for the client, both made when missing; password "changeit").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer extends WebSocketServer {
    public static final String STORE_PASSWORD = "changeit";

    static class Profile {
        int id;
        String name;
        int type;
        transient List<JsonObject> spins = new ArrayList<>();
    }

    static class Account {
        String password;
        List<Profile> profiles = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int nextProfileId = 1;

    private StubServer(int port, SSLContext ssl, String... logins) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        for (String login : logins) {
            Account account = new Account();
            account.password = login.substring(login.indexOf(':') + 1);
            accounts.put(login.substring(0, login.indexOf(':')), account);
        }
    }

    /** Makes the keys when missing, starts the server and waits until it listens. */
    public static StubServer start(int port, File keyDir, String... logins) throws Exception {
        File key = new File(keyDir, "server.p12");
        if (!key.exists()) {
            keyDir.mkdirs();
            File cert = new File(keyDir, "server.crt");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", key.getPath(), "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "server", "-keystore", key.getPath(), "-file", cert.getPath());
            keytool("-importcert", "-alias", "server", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", new File(keyDir, "trust.p12").getPath());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        StubServer server = new StubServer(port, ssl, logins);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS))
            throw new IllegalStateException("stub server did not start");
        return server;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", STORE_PASSWORD, "-noprompt"));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0)
            throw new IllegalStateException("keytool failed: " + command);
    }

    private static Profile find(Account account, JsonObject params) {
        if (account != null)
            for (Profile profile : account.profiles)
                if (profile.id == params.get("id").getAsInt())
                    return profile;
        return null;
    }

    private static JsonObject directionCoefficients(Profile profile, int clockwise) {
        int total = 0;
        for (JsonObject spin : profile.spins)
            if (spin.get("clockwise").getAsInt() == clockwise)
                ++total;
        JsonObject result = new JsonObject();
        result.addProperty("risk", 0);
        result.addProperty("maxEdge", 0);
        result.addProperty("totalSpins", total);
        return result;
    }

    /** The answer to one call, or null when it is refused. */
    private synchronized JsonElement call(WebSocket conn, String method, JsonObject params) {
        Account account = conn.getAttachment();
        Profile profile;
        switch (method) {
            case "login":
                Account found = accounts.get(params.get("login").getAsString());
                if (found == null || !found.password.equals(params.get("password").getAsString()))
                    return null;
                conn.setAttachment(found);
                return gson.toJsonTree(found.profiles);
            case "create":
                if (account == null)
                    return null;
                profile = new Profile();
                profile.id = nextProfileId++;
                profile.name = params.get("name").getAsString();
                profile.type = params.get("type").getAsInt();
                account.profiles.add(profile);
                return gson.toJsonTree(profile.id);
            case "select":
                profile = find(account, params);
                return profile == null ? null : gson.toJsonTree(profile.id);
            case "predict":
                profile = find(account, params);
                if (profile == null)
                    return null;
                Set<Integer> numbers = new LinkedHashSet<>();
                for (int i = profile.spins.size() - 1; i >= 0; --i) {
                    JsonObject spin = profile.spins.get(i);
                    if (spin.get("clockwise").equals(params.get("clockwise"))
                            && spin.get("startnumber").equals(params.get("startnumber")))
                        numbers.add(spin.get("winningnumber").getAsInt());
                }
                return gson.toJsonTree(numbers);
            case "save":
                profile = find(account, params);
                if (profile == null)
                    return null;
                profile.spins.add(params);
                // Unlike the real server's analysis, every figure here except totalSpins is a
                // fixed 0. totalSpins counts this profile's saved spins with the matching
                // clockwise value, and the spin saved just above is included, so after saves with
                // clockwise 1, 1 and 0 the reply carries 2 under clockwise and 1 under
                // antiClockwise.
                JsonObject coeffs = new JsonObject();
                for (String name : new String[]{"permc", "coeffa", "xyz3d", "res"})
                    coeffs.addProperty(name, 0);
                coeffs.add("clockwise", directionCoefficients(profile, 1));
                coeffs.add("antiClockwise", directionCoefficients(profile, 0));
                return coeffs;
            default:
                return null;
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        JsonElement result = call(conn, request.get("method").getAsString(), request.getAsJsonObject("params"));
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        if (result != null) {
            response.add("result", result);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("code", -1);
            error.addProperty("message", "refused");
            response.add("error", error);
        }
        response.add("id", request.get("id"));
        conn.send(response.toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        String[] logins = new String[args.length - 2];
        System.arraycopy(args, 2, logins, 0, logins.length);
        start(Integer.parseInt(args[0]), new File(args[1]), logins);
        System.out.println("stub server listening on wss://127.0.0.1:" + args[0]);
    }
}
