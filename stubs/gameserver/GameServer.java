// Stand-in for the game's HTTP server: in-memory, 127.0.0.1 only, JDK only (com.sun.net.httpserver).
// It serves every endpoint of pl.torrolor.endlessblow.interfaces.ApiInterface, plus /geUusersOnlineId
// that service/MyService polls, keeping users, fights, PvP reports, chat and statistics in memory.
// By hand:   java stubs/gameserver/GameServer.java [port]      (default 8080; prints the base URL)
// In a test: HttpServer s = GameServer.start(0); int port = s.getAddress().getPort(); ... s.stop(0);
// Plain-text answers: "ok" when done (the app checks for it); refusals: login "no_user" /
// "wrong_password", addUser "exists", forgot_password "unknown", fight "busy" / "no_fight";
// isFighting "true" / "false"; whomPlayerWasAttackedBy the attacker's login or ""; per-user calls
// for an unknown name get status 404 "no_user". JSON keys follow the app's model classes.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GameServer {

    /** HP one rewarded ad gives (as the offline game does), and free points one level brings. */
    static final int REWARD_HP = 25, LEVEL_POINTS = 5;

    static class User {
        int id, level = 1, exp, gold, hp = 100, hpMax = 100, mp = 10, mpMax = 10, strength, speed, pointsUnass, pointsAss;
        String name, pass, email, fcmToken;
        long regDate, lastVisited;
        boolean online;
    }

    /** login1 attacked login2; finished with a winner after give-up. */
    static class Fight {
        String login1, login2, winner;
        boolean finished;
    }

    static class NoUser extends RuntimeException {
    }

    interface Handler {
        Object handle(Map<String, String> q, String body);
    }

    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Fight> fights = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> chat = new ArrayList<>();
    final long startedAt = System.currentTimeMillis();
    int maxOnline;
    int port;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a server with empty state; port 0 picks a free port. Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        game.port = server.getAddress().getPort();
        server.createContext("/", game::serve);
        server.start();
        return server;
    }

    GameServer() {
        route("/login", (q, b) -> {
            User u = users.get(field(b, "name"));
            if (u == null) return "no_user";
            if (!u.pass.equals(field(b, "pass"))) return "wrong_password";
            setOnline(u, true);
            return "ok";
        });
        route("/addUser", (q, b) -> {
            String name = field(b, "name");
            if (users.containsKey(name)) return "exists";
            User u = new User();
            u.id = users.size() + 1;
            u.name = name;
            u.pass = field(b, "pass");
            u.email = field(b, "email");
            u.regDate = System.currentTimeMillis();
            users.put(name, u);
            // The app enters the online game right after registering, so this logs the user in.
            return setOnline(u, true);
        });
        route("/forgot_password", (q, b) -> users.values().stream().anyMatch(u -> b.trim().equalsIgnoreCase(u.email)) ? "ok" : "unknown");
        route("/logout", (q, b) -> setOnline(user(q.get("name")), false));
        route("/setUserPing", (q, b) -> setOnline(user(q.get("login")), true));
        route("/setUserLastVisited", (q, b) -> {
            user(q.get("name")).lastVisited = Long.parseLong(q.get("lastVisited"));
            return "ok";
        });
        route("/getAllUsers", (q, b) -> String.valueOf(users.size()));
        route("/getUsersOnline", (q, b) -> String.valueOf(online().size()));
        route("/getMaxUsersOnline", (q, b) -> String.valueOf(maxOnline));
        route("/getUsers", (q, b) -> users.values().stream().map(GameServer::publicUser).collect(Collectors.toList()));
        route("/getSpecificUsers", (q, b) -> users.values().stream()
                .filter(u -> u.name.toLowerCase(Locale.ROOT).contains(q.getOrDefault("pattern", "").toLowerCase(Locale.ROOT)))
                .filter(u -> u.online || !Boolean.parseBoolean(q.get("isOnline")))
                .map(GameServer::publicUser).collect(Collectors.toList()));
        route("/getUsersOnlinePositions", (q, b) -> online().stream().map(u -> map("login", u.name, "isLogged", true)).collect(Collectors.toList()));
        route("/geUusersOnlineId", (q, b) -> online().stream().map(u -> u.id).collect(Collectors.toList()));
        route("/getLvlAndExp", (q, b) -> {
            User u = user(q.get("name"));
            return map("level", u.level, "exp", u.exp);
        });
        route("/getPlayerStatistics", (q, b) -> {
            User u = user(q.get("name"));
            return map("hpMax", u.hpMax, "mpMax", u.mpMax, "strength", u.strength, "speed", u.speed);
        });

        read("/getExp", u -> u.exp);
        read("/getLevel", u -> u.level);
        read("/getGold", u -> u.gold);
        read("/getStrength", u -> u.strength);
        read("/getAttackSpeed", u -> u.speed);
        read("/getHpAkt", u -> u.hp);
        read("/getMpAkt", u -> u.mp);
        read("/getHpMax", u -> u.hpMax);
        read("/getMpMax", u -> u.mpMax);
        read("/getPointsUnass", u -> u.pointsUnass);
        write("/updateExp", "exp", (u, v) -> u.exp = v);
        write("/addGold", "gold", (u, v) -> u.gold += v);
        write("/setHpAkt", "hp", (u, v) -> u.hp = Math.max(0, Math.min(v, u.hpMax)));
        write("/setMpAkt", "mp", (u, v) -> u.mp = Math.max(0, Math.min(v, u.mpMax)));
        write("/setPointsUnass", "pointsUnass", (u, v) -> u.pointsUnass = v);
        write("/setPointsAss", "pointsAss", (u, v) -> u.pointsAss = v);
        write("/setStrengthStat", "newStrengthStat", (u, v) -> u.strength = v);
        write("/setAttackSpeedStat", "newAttackSpeedStat", (u, v) -> u.speed = v);
        write("/setHpStat", "newHpStat", (u, v) -> u.hpMax = v);
        write("/setMpStat", "newMpStat", (u, v) -> u.mpMax = v);
        write("/setNewLevel", null, (u, v) -> u.level++);
        write("/setNewPointsUnass", null, (u, v) -> u.pointsUnass += LEVEL_POINTS);
        write("/addHpAfterRewardedAd", null, (u, v) -> u.hp = Math.min(u.hp + REWARD_HP, u.hpMax));

        route("/fight", (q, b) -> {
            User u1 = user(q.get("login1")), u2 = user(q.get("login2"));
            if (!Boolean.parseBoolean(q.get("isFinished"))) {
                if (fightOf(u1.name) != null || fightOf(u2.name) != null) return "busy";
                Fight f = new Fight();
                f.login1 = u1.name;
                f.login2 = u2.name;
                fights.add(f);
                return "ok";
            }
            Fight f = fightOf(u1.name);
            if (f == null || !(f.login1.equals(u2.name) || f.login2.equals(u2.name))) return "no_fight";
            f.finished = true;
            f.winner = q.get("winner");
            return "ok";
        });
        route("/isFighting", (q, b) -> String.valueOf(fightOf(q.get("login1")) != null || fightOf(q.get("login2")) != null));
        route("/whomPlayerWasAttackedBy", (q, b) -> {
            Fight f = fightOf(q.get("login"));
            return f != null && f.login2.equals(q.get("login")) ? f.login1 : "";
        });
        route("/addPvpReport", (q, b) -> {
            reports.add(map("date", Long.parseLong(q.get("date")), "login1", q.get("login1"), "login2", q.get("login2"), "whoWon", q.get("whoWon")));
            return "ok";
        });
        route("/getPvpReports", (q, b) -> reports.stream()
                .filter(r -> r.get("login1").equals(q.get("login")) || r.get("login2").equals(q.get("login")))
                .collect(Collectors.toList()));
        route("/getChatMsgs", (q, b) -> chat);
        route("/addChatMsg", (q, b) -> {
            chat.add(map("time", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date()), "name", q.get("name"), "msg", q.get("msg")));
            return "ok";
        });
        route("/updateFcmToken", (q, b) -> {
            user(q.get("login")).fcmToken = q.get("token");
            return "ok";
        });
        route("/server_info", (q, b) -> "EndlessBlow game server stand-in at 127.0.0.1:" + port + ", up since "
                + new Date(startedAt) + ", users " + users.size() + ", online " + online().size() + ", most online " + maxOnline);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void read(String path, ToIntFunction<User> getter) {
        route(path, (q, b) -> String.valueOf(getter.applyAsInt(user(q.get("name")))));
    }

    /** A per-user change; param names the query value handed to the setter (none: 0). */
    void write(String path, String param, BiConsumer<User, Integer> setter) {
        route(path, (q, b) -> {
            setter.accept(user(q.get("name")), param == null ? 0 : Integer.parseInt(q.get(param)));
            return "ok";
        });
    }

    User user(String name) {
        User u = users.get(name);
        if (u == null) throw new NoUser();
        return u;
    }

    List<User> online() {
        return users.values().stream().filter(u -> u.online).collect(Collectors.toList());
    }

    String setOnline(User u, boolean online) {
        u.online = online;
        u.lastVisited = System.currentTimeMillis();
        maxOnline = Math.max(maxOnline, online().size());
        return "ok";
    }

    /** The unfinished fight the login takes part in, or null. */
    Fight fightOf(String login) {
        return fights.stream().filter(f -> !f.finished && (f.login1.equals(login) || f.login2.equals(login))).findFirst().orElse(null);
    }

    /** The fields of the app's model.User, without pass and email. */
    static Map<String, Object> publicUser(User u) {
        return map("name", u.name, "level", u.level, "exp", u.exp, "gold", u.gold, "regDate", u.regDate,
                "lastVisited", u.lastVisited, "loginStatus", u.online);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        Handler handler = routes.get(ex.getRequestURI().getPath());
        int status = 200;
        String text, type = "text/plain; charset=utf-8";
        if (handler == null) {
            status = 404;
            text = "no such endpoint";
        } else try {
            Object answer = handler.handle(query, body);
            if (answer instanceof String) text = (String) answer;
            else {
                text = json(answer);
                type = "application/json; charset=utf-8";
            }
        } catch (NoUser e) {
            status = 404;
            text = "no_user";
        } catch (RuntimeException e) {
            status = 400;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One string field of a flat JSON object (the app's Gson-written User), or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') sb.append(c);
            else switch (c = s.charAt(++i)) {
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String json(Object o) {
        if (o instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
        if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream()
                .map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection) return ((Collection<?>) o).stream().map(GameServer::json).collect(Collectors.joining(",", "[", "]"));
        return String.valueOf(o);
    }
}
