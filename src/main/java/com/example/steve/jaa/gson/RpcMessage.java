/*
 * Defines the JSON-RPC 2.0 envelopes and parameter objects that RpcConnection converts to and from
 * JSON with Gson. A request carries a method name, a params object and an id. RpcConnection gives
 * each method a fixed id and uses the id echoed in the reply to pick which listener callback
 * fires. Field names here become the JSON keys, so renaming a field changes what goes over the
 * wire.
 */
package com.example.steve.jaa.gson;

import com.example.steve.roulette.Roulette;

public class RpcMessage {

    /**
     * Gson fills result and error as generic JSON trees because both are typed Object.
     * RpcConnection treats a reply as failed whenever error is non-null, and re-reads result into
     * a concrete type chosen by id.
     */
    public static class RpcResponse {
        public String jsonrpc = "2.0";
        public Object result = null;
        public Object error = null;
        /**
         * Stays -1 when the incoming JSON has no id, which matches none of RpcConnection's
         * dispatch branches, so no callback fires.
         */
        public int id = -1;
    }

    public static class RpcRequest {

        public String jsonrpc = "2.0";

        public String method = "";

        public Object params = null;

        /**
         * RpcConnection sets this to the fixed number for the method: login 0, create 1, select 3,
         * predict 4, save 5.
         */
        public int id = 0;

        public static final String METHOD_LOGIN = "login";
        public static final String METHOD_SELECT = "select";
        public static final String METHOD_PREDICT = "predict";
        public static final String METHOD_SAVE = "save";
        public static final String METHOD_DELETE = "delete";
        public static final String METHOD_CREATE = "create";

        public RpcRequest(String method, Object params, int id) {
            this.method = method;
            this.params = params;
            this.id = id;
        }
    }

    public static class RpcError {
        public int code = 0;
        public String message = "";
    }

    public static class LoginParams {
        public String login = "";

        public String password = "";

        public LoginParams(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }

    public static class CreateParams {
        public String name = "";

        /**
         * Written as the wheel's integer code rather than the enum name, through the adapter that
         * RpcConnection registers.
         */
        public Roulette.WheelType type;

        public CreateParams(String name, Roulette.WheelType type) {
            this.name = name;
            this.type = type;
        }
    }

    public static class DeleteSelectParams {
        public int id = 0;

        public DeleteSelectParams(int id) {
            this.id = id;
        }
    }

    public static class PredictParams {
        public int id = 0;
        public int clockwise = 0;
        public int startnumber = 0;

        /**
         * Package-private unlike its siblings, yet still written to the JSON, because Gson
         * serializes fields whatever their access modifier.
         */
        int riskThresholdMultiplied = 0;

        public PredictParams(int id, int clockwise, int startnumber, int riskThresholdMultiplied) {
            this.id = id;
            this.clockwise = clockwise;
            this.startnumber = startnumber;
            this.riskThresholdMultiplied = riskThresholdMultiplied;
        }
    }

    public static class SaveParams {
        public int id = 0;

        public int clockwise = 0;

        public int startnumber = 0;

        public int newsession = 0;

        public int scatterreference = 0;

        //    winningnumber	int				Номер выигрышного сектора
        public int winningnumber = 0;

        //    timer1	int	Первый таймер
        public int timer1 = 0;

        //    timer2	int	Второй таймер
        public int timer2 = 0;

        public int diamond = 0;

        public SaveParams(int id, int clockwise, int startnumber, int newsession, int scatterreference, int winningnumber, int timer1, int timer2, int diamond) {
            this.id = id;
            this.clockwise = clockwise;
            this.startnumber = startnumber;
            this.newsession = newsession;
            this.scatterreference = scatterreference;
            this.winningnumber = winningnumber;
            this.timer1 = timer1;
            this.timer2 = timer2;
            this.diamond = diamond;
        }
    }

    public static class RpcProfile {
        static final String TYPE_STR_EU = "eu";
        static final String TYPE_STR_AM = "am";
        public int id;
        public String name;
        public Roulette.WheelType type;

        public RpcProfile(int id, String name, Roulette.WheelType type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        /**
         * Maps EU to eu and every other value, null included, to am.
         */
        public static String typeToString(Roulette.WheelType type) {
            return type == Roulette.WheelType.EU ? TYPE_STR_EU : TYPE_STR_AM;
        }
    }
}
