// Stand-in for the IoT cloud service that ClassServerIoT talks to (type 4 channels, type 5 talkback
// queues): a JDK HTTP server on 127.0.0.1 that stores entries and commands and answers from them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests, as ClassServerIoT builds them from a server record whose ip is "http://127.0.0.1:PORT":
 * <ul>
 * <li>POST /update?key=W&amp;field1=..&amp;field8=.. - new entry in the channel with write key W; body =
 * its entry_id, or 0 for an unknown key.</li>
 * <li>GET /channels/C/field/N/last.json[?api_key=R] - the newest entry with a value in field N (else the
 * newest entry, field N null): {"created_at":"..Z","entry_id":k,"fieldN":"v"}; -1 for an unknown
 * channel, a wrong read key, or no entry.</li>
 * <li>GET /channels/C/fields/N.json[?api_key=R][&amp;start=yyyy-MM-dd%20kk:mm:ss][&amp;end=..][&amp;min=..]
 * [&amp;max=..][&amp;results=k][&amp;average=minutes][&amp;round=d] (first one after '?') - {"channel":{..},
 * "feeds":[{"created_at":..,"entry_id":..,"fieldN":..},..]} oldest first; dates UTC, hour 24 = 00;
 * average = mean per bucket of that many minutes.</li>
 * <li>POST /talkbacks/T/commands.json?apikey=K&amp;command_string=S[&amp;position=P] - adds S (URL-decoded)
 * at position P (1 = first) or at the end; body = the command object with created_at.</li>
 * <li>DELETE /talkbacks/T/commands.json?apikey=K - empties the queue; body = the queue left, "[]".</li>
 * <li>GET /talkbacks/T/commands.json?apikey=K - the queue (what a board would fetch).</li>
 * </ul>
 * A channel without read key is public. Channels have fields 1..8. Every body is one line.
 *
 * Run: java -cp target/classes standin.IotCloud &lt;port&gt; [channel:ID:WRITEKEY[:READKEY]]...
 * [talkback:ID:APIKEY]... - with no channel or talkback argument: channel:1:WKEY1 and talkback:1:TKEY1.
 * In a test: new IotCloud(), addChannel/addTalkback, start(0), port(), stop().
 */
public class IotCloud {

    static class Entry {
        int id;
        long time;
        String[] fields = new String[9];
    }

    static class Channel {
        String id, writeKey, readKey;
        List<Entry> entries = new ArrayList<>();
    }

    static class Command {
        int id;
        String text;
        long time;
    }

    static class Talkback {
        String id, apiKey;
        int lastId;
        List<Command> commands = new ArrayList<>();
    }

    static final Pattern LAST = Pattern.compile("/channels/([^/]+)/field/(\\d+)/last\\.json");
    static final Pattern FEEDS = Pattern.compile("/channels/([^/]+)/fields/(\\d+)\\.json");
    static final Pattern TALKBACK = Pattern.compile("/talkbacks/([^/]+)/commands\\.json");

    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Talkback> talkbacks = new LinkedHashMap<>();
    final SimpleDateFormat jsonDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    final SimpleDateFormat queryDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    HttpServer server;

    public IotCloud() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        jsonDate.setTimeZone(utc);
        queryDate.setTimeZone(utc);
    }

    /** readKey "" = public channel. */
    public synchronized void addChannel(String id, String writeKey, String readKey) {
        Channel c = new Channel();
        c.id = id;
        c.writeKey = writeKey;
        c.readKey = readKey;
        channels.put(id, c);
    }

    public synchronized void addTalkback(String id, String apiKey) {
        Talkback t = new Talkback();
        t.id = id;
        t.apiKey = apiKey;
        talkbacks.put(id, t);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String body;
        synchronized (this) {
            Matcher m;
            if (path.equals("/update")) body = update(params);
            else if ((m = LAST.matcher(path)).matches()) body = last(m.group(1), Integer.parseInt(m.group(2)), params);
            else if ((m = FEEDS.matcher(path)).matches()) body = feeds(m.group(1), Integer.parseInt(m.group(2)), params);
            else if ((m = TALKBACK.matcher(path)).matches()) body = talkback(m.group(1), method, params);
            else body = "-1";
        }
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(body.equals("-1") ? 400 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    String update(Map<String, String> params) {
        Channel channel = null;
        for (Channel c : channels.values()) if (c.writeKey.equals(params.get("key"))) channel = c;
        if (channel == null) return "0";
        Entry e = new Entry();
        e.id = channel.entries.size() + 1;
        e.time = System.currentTimeMillis();
        for (int i = 1; i <= 8; i++) e.fields[i] = params.get("field" + i);
        channel.entries.add(e);
        return "" + e.id;
    }

    Channel readable(String id, Map<String, String> params) {
        Channel c = channels.get(id);
        if (c == null) return null;
        if (c.readKey.length() > 0 && !c.readKey.equals(params.get("api_key"))) return null;
        return c;
    }

    String last(String id, int field, Map<String, String> params) {
        Channel c = readable(id, params);
        if (c == null || field < 1 || field > 8 || c.entries.isEmpty()) return "-1";
        Entry found = c.entries.get(c.entries.size() - 1);
        for (Entry e : c.entries) if (e.fields[field] != null) found = e;
        return entryJson(found.time, found.id, field, found.fields[field]);
    }

    String feeds(String id, int field, Map<String, String> params) {
        Channel c = readable(id, params);
        if (c == null || field < 1 || field > 8) return "-1";
        long start = date(params.get("start"), Long.MIN_VALUE);
        long end = date(params.get("end"), Long.MAX_VALUE);
        Double min = number(params.get("min"));
        Double max = number(params.get("max"));
        List<Entry> list = new ArrayList<>();
        for (Entry e : c.entries) {
            if (e.time < start || e.time > end) continue;
            if (min != null || max != null) {
                Double v = number(e.fields[field]);
                if (v == null || (min != null && v < min) || (max != null && v > max)) continue;
            }
            list.add(e);
        }
        Integer results = integer(params.get("results"));
        if (results != null && results >= 0 && list.size() > results) list = list.subList(list.size() - results, list.size());
        Integer average = integer(params.get("average"));
        Integer round = integer(params.get("round"));
        StringBuilder feeds = new StringBuilder();
        if (average != null && average > 0) {
            long bucket = average * 60000L;
            Map<Long, double[]> sums = new LinkedHashMap<>();
            for (Entry e : list) {
                Double v = number(e.fields[field]);
                if (v == null) continue;
                double[] sum = sums.computeIfAbsent(e.time / bucket * bucket, k -> new double[2]);
                sum[0] += v;
                sum[1]++;
            }
            for (Map.Entry<Long, double[]> s : sums.entrySet()) {
                if (feeds.length() > 0) feeds.append(',');
                feeds.append(entryJson(s.getKey(), -1, field, rounded(Board.format(s.getValue()[0] / s.getValue()[1]), round)));
            }
        } else {
            for (Entry e : list) {
                if (feeds.length() > 0) feeds.append(',');
                feeds.append(entryJson(e.time, e.id, field, rounded(e.fields[field], round)));
            }
        }
        return "{\"channel\":{\"id\":" + quote(c.id) + ",\"name\":" + quote("Channel " + c.id)
                + ",\"field" + field + "\":" + quote("Field " + field) + ",\"last_entry_id\":" + c.entries.size()
                + "},\"feeds\":[" + feeds + "]}";
    }

    String talkback(String id, String method, Map<String, String> params) {
        Talkback t = talkbacks.get(id);
        if (t == null || !t.apiKey.equals(params.get("apikey"))) return "-1";
        if (method.equals("DELETE")) {
            t.commands.clear();
            return commandsJson(t);
        }
        if (method.equals("POST")) {
            String text = params.get("command_string");
            if (text == null) return "-1";
            Command cmd = new Command();
            cmd.id = ++t.lastId;
            cmd.text = text;
            cmd.time = System.currentTimeMillis();
            Integer position = integer(params.get("position"));
            int index = t.commands.size();
            if (position != null && position > 0 && position <= t.commands.size()) index = position - 1;
            t.commands.add(index, cmd);
            return commandJson(cmd, index + 1);
        }
        return commandsJson(t);
    }

    String commandsJson(Talkback t) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < t.commands.size(); i++) {
            if (i > 0) out.append(',');
            out.append(commandJson(t.commands.get(i), i + 1));
        }
        return out.append(']').toString();
    }

    String commandJson(Command cmd, int position) {
        return "{\"id\":" + cmd.id + ",\"command_string\":" + quote(cmd.text) + ",\"position\":" + position
                + ",\"executed_at\":null,\"created_at\":" + quote(jsonDate.format(new Date(cmd.time))) + "}";
    }

    String entryJson(long time, int entryId, int field, String value) {
        return "{\"created_at\":" + quote(jsonDate.format(new Date(time)))
                + (entryId > 0 ? ",\"entry_id\":" + entryId : "")
                + ",\"field" + field + "\":" + (value == null ? "null" : quote(value)) + "}";
    }

    static String rounded(String value, Integer round) {
        Double v = number(value);
        if (round == null || round < 0 || v == null) return value;
        return new BigDecimal(v).setScale(round, RoundingMode.HALF_UP).toPlainString();
    }

    /** "yyyy-MM-dd kk:mm:ss" in UTC; the app prints midnight's hour as 24, read as 00 of that date. */
    long date(String text, long otherwise) {
        if (text == null) return otherwise;
        try {
            return queryDate.parse(text).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    static Double number(String text) {
        if (text == null) return null;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer integer(String text) {
        Double d = number(text);
        return (d == null) ? null : d.intValue();
    }

    /** Query parameters, URL-decoded. */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: IotCloud <port> [channel:ID:WRITEKEY[:READKEY]]... [talkback:ID:APIKEY]...");
            System.exit(2);
        }
        IotCloud cloud = new IotCloud();
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":", -1);
            if (p[0].equals("channel") && p.length >= 3) cloud.addChannel(p[1], p[2], (p.length > 3) ? p[3] : "");
            else if (p[0].equals("talkback") && p.length == 3) cloud.addTalkback(p[1], p[2]);
            else throw new IllegalArgumentException("bad argument: " + args[i]);
        }
        if (args.length == 1) {
            cloud.addChannel("1", "WKEY1", "");
            cloud.addTalkback("1", "TKEY1");
        }
        cloud.start(Integer.parseInt(args[0]));
        System.out.println("IoT cloud on http://127.0.0.1:" + cloud.port());
        for (Channel c : cloud.channels.values())
            System.out.println("  channel " + c.id + " write key " + c.writeKey + (c.readKey.length() > 0 ? " read key " + c.readKey : " (public)"));
        for (Talkback t : cloud.talkbacks.values()) System.out.println("  talkback " + t.id + " api key " + t.apiKey);
    }
}
