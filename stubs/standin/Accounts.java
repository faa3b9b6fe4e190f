/*
 * Stand-in for the maker's sign-in server (part of StandInServer): registers accounts, checks
 * passwords against its own store and issues tokens with an expiry. Payment answers unpaid:
 * nothing here grants paid time.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    static final long TOKEN_LIFE_MS = 24L * 60 * 60 * 1000;
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKEN_USERS = new ConcurrentHashMap<>();
    private static final Map<String, Long> TOKEN_EXPIRES = new ConcurrentHashMap<>();

    private Accounts() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/register", exchange -> {
            Map<String, String> p = StandInServer.params(exchange);
            String user = p.getOrDefault("user", "");
            String pwd = p.getOrDefault("pwd", "");
            if (user.isEmpty() || pwd.isEmpty()) {
                StandInServer.reply(exchange, 1000, "Account and password are needed", null);
            } else if (PASSWORDS.putIfAbsent(user, pwd) != null) {
                StandInServer.reply(exchange, 1001, "This account already exists", null);
            } else {
                StandInServer.reply(exchange, 0, "Registered", null);
            }
        });
        StandInServer.route(server, "/api/login", exchange -> {
            Map<String, String> p = StandInServer.params(exchange);
            String user = p.getOrDefault("user", "");
            String pwd = p.getOrDefault("pwd", "");
            if (!pwd.equals(PASSWORDS.get(user)) || pwd.isEmpty()) {
                StandInServer.reply(exchange, 1002, "Wrong account or password", null);
                return;
            }
            String token = UUID.randomUUID().toString();
            long expire = System.currentTimeMillis() + TOKEN_LIFE_MS;
            TOKEN_USERS.put(token, user);
            TOKEN_EXPIRES.put(token, expire);
            JsonObject data = new JsonObject();
            data.addProperty("sn", user);
            data.addProperty("ps", pwd);
            data.addProperty("token", token);
            data.addProperty("token_expire", expire);
            // Paid time: none is ever granted here.
            data.addProperty("expire", "");
            StandInServer.reply(exchange, 0, "Logged in", data);
        });
        StandInServer.route(server, "/api/pay", exchange -> {
            // No pay code is known here: every code answers unpaid.
            String code = StandInServer.params(exchange).getOrDefault("code", "");
            StandInServer.reply(exchange, 1003, "Unpaid: unknown code " + code, null);
        });
        StandInServer.route(server, "/api/member", exchange -> {
            // The membership of the token's account: never paid here.
            String user = userOf(exchange.getRequestHeaders().getFirst("token"));
            if (user == null) {
                StandInServer.reply(exchange, 1004, "Not logged in", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("expire", "");
            StandInServer.reply(exchange, 0, "Unpaid", data);
        });
    }

    /**
     * The account that the token was issued to, or null when it is unknown or expired.
     */
    static String userOf(String token) {
        Long expire = token == null ? null : TOKEN_EXPIRES.get(token);
        return expire == null || expire < System.currentTimeMillis() ? null : TOKEN_USERS.get(token);
    }
}
