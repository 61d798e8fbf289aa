/*
 * Stand-in for the game's hi-score server, which can't be had here: /hiscore/submit.php stores one
 * signed score, /hiscore/gethi.php lists a game's scores best first in the rows HiScoreParser
 * reads, followed by #Param:recentChanges when the server was given recent changes. Scores are kept
 * in memory; a game is known once a score was stored for it. It sits in package hiscore to check
 * the signature with PostRequest.signature.
 * Start: java -cp target/classes hiscore.HiScoreServer [port] [recentChanges]
 */
package hiscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiScoreServer {

    private record Score(long time, String row, int score, int subScore) {}

    private final HttpServer server;
    private final String recentChanges;
    private final Map<String, List<Score>> games = new HashMap<String, List<Score>>();

    private HiScoreServer(int port, String recentChanges) throws IOException {
        this.recentChanges = recentChanges;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hiscore/gethi.php", x -> reply(x, list(form(x.getRequestURI().getRawQuery()))));
        server.createContext("/hiscore/submit.php",
                x -> reply(x, store(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
        server.start();
    }

    /** Port 0 takes a free port. recentChanges may be null. */
    public static HiScoreServer start(int port, String recentChanges) throws IOException {
        return new HiScoreServer(port, recentChanges);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String list(Map<String, String> q) {
        List<Score> scores = games.get(q.get("game"));
        if (scores == null) return "#Error: unknown game\n";
        long since;
        int count;
        try {
            since = q.containsKey("recentDays") ? System.currentTimeMillis() - Long.parseLong(q.get("recentDays")) * 86400000L : 0;
            count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : scores.size();
        } catch (NumberFormatException e) {
            return "#Error: bad recentDays or count\n";
        }
        StringBuilder sb = new StringBuilder();
        scores.stream().filter(s -> s.time() >= since)
                .sorted(Comparator.comparingInt(Score::score).thenComparingInt(Score::subScore).reversed())
                .limit(count).forEach(s -> sb.append(s.row()).append('\n'));
        if (recentChanges != null) sb.append("#Param:recentChanges=").append(recentChanges).append('\n');
        return sb.toString();
    }

    /** Text fields may not be empty (extra may) nor hold the row's separators. */
    private synchronized String store(Map<String, String> f) {
        for (String k : new String[] {"game", "version", "name", "extra"}) {
            String v = f.getOrDefault(k, "");
            if ((v.isEmpty() && !k.equals("extra")) || v.matches("(?s).*[,\\n\\r].*")) return "#Error: bad " + k + "\n";
        }
        long userId;
        int score, subScore;
        try {
            userId = Long.parseLong(f.get("userid"));
            score = Integer.parseInt(f.get("score"));
            subScore = Integer.parseInt(f.get("subscore"));
            Integer.parseInt(f.get("created"));
            if (!PostRequest.signature(f.get("game") + "," + f.get("userid") + "," + f.get("score")).equals(f.get("sig")))
                return "#Error: bad signature\n";
        } catch (Exception e) {
            return "#Error: bad number\n";
        }
        long now = System.currentTimeMillis();
        String row = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + "," + f.get("game") + "," + f.get("version")
                + "," + userId + "," + f.get("name") + "," + score + "." + subScore + (f.getOrDefault("extra", "").isEmpty() ? "" : "," + f.get("extra"));
        games.computeIfAbsent(f.get("game"), g -> new ArrayList<Score>()).add(new Score(now, row, score, subScore));
        return "OK\n";
    }

    private static Map<String, String> form(String data) {
        Map<String, String> map = new HashMap<String, String>();
        if (data != null)
            for (String pair : data.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void reply(HttpExchange x, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HiScoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Hi-score stand-in on " + s.url());
    }
}
