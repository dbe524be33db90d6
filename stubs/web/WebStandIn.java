/*
 * Stand-in for the web services EasyMiner fetches from fixed addresses that cannot be reached here
 * (ticker, difficulty, price and hash-rate histories, location, the miners' release pages and
 * archives). It is an HTTP proxy on 127.0.0.1: the program reaches it through the JVM's standard
 * proxy settings (http.proxyHost/Port, https.proxyHost/Port), so no address in the program changes.
 * An https address arrives as CONNECT and is answered over TLS with the key in the given key store.
 * Every answer is computed from the data it is given:
 *   price.csv, hashrate.csv  history rows "epoch_seconds,value", shifted so the newest row is now
 *   difficulty.txt           the current network difficulty
 *   country.txt              the ISO country code of this machine
 *   releases/                folder served for every other address, by the end of its path
 * Run: java WebStandIn.java PORT DATA_FOLDER [KEYSTORE.p12 PASSWORD]
 * Each data item can be pointed elsewhere with -Dweb.price=, -Dweb.hashrate=, -Dweb.difficulty=,
 * -Dweb.country= and -Dweb.releases= (java -Dweb.country=de.txt WebStandIn.java ...).
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WebStandIn {

    private static final DateTimeFormatter CSV_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);
    private static final Pattern CHART = Pattern.compile("/en/charts/([a-z-]+)");
    private static final long DAY = 86400;

    private final File price, hashrate, difficulty, country, releases;
    private final SSLContext tls;

    WebStandIn(File data, SSLContext tls) {
        price = item("price", new File(data, "price.csv"));
        hashrate = item("hashrate", new File(data, "hashrate.csv"));
        difficulty = item("difficulty", new File(data, "difficulty.txt"));
        country = item("country", new File(data, "country.txt"));
        releases = item("releases", new File(data, "releases"));
        this.tls = tls;
    }

    private static File item(String name, File fallback) {
        String path = System.getProperty("web." + name);
        return path == null ? fallback : new File(path);
    }

    public static void main(String[] args) throws Exception {
        SSLContext tls = null;
        if (args.length > 3) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[2])) {
                keys.load(in, args[3].toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, args[3].toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
        }
        WebStandIn web = new WebStandIn(new File(args[1]), tls);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("web stand-in listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket client = server.accept();
            new Thread(() -> web.serve(client)).start();
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            skipHeaders(in);
            if (request[0].equals("CONNECT")) {
                String host = request[1].substring(0, request[1].indexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // Without a key store the tunnel is acknowledged and then closed at once, whereas
                // a real HTTP proxy relays the client's bytes to the named host after this reply,
                // so https addresses get no answer here.
                if (tls == null) {
                    return;
                }
                // TLS is always answered as port 443 with the one certificate from the key store,
                // whatever host and port the CONNECT named; a real proxy tunnels to that port and
                // the host presents its own certificate.
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
                secure.setUseClientMode(false);
                InputStream secureIn = secure.getInputStream();
                String[] inner = readLine(secureIn).split(" ");
                skipHeaders(secureIn);
                answer(inner[0], URI.create("https://" + host + inner[1]), secure.getOutputStream());
                secure.close();
            } else {
                answer(request[0], URI.create(request[1]), socket.getOutputStream());
            }
        } catch (Exception e) {
            System.out.println("web stand-in: " + e);
        }
    }

    private void answer(String method, URI uri, OutputStream out) throws IOException {
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        System.out.println("web stand-in: " + method + " " + uri);
        long now = Instant.now().getEpochSecond();
        if (host.equals("ip-api.com") && path.equals("/json")) {
            // Only status and countryCode are sent, while ip-api.com also returns the country
            // name, region, city, coordinates and the queried address.
            reply(out, method, 200, "application/json",
                    "{\"status\":\"success\",\"countryCode\":\"" + text(country) + "\"}");
        } else if (host.equals("data.mtgox.com") && path.endsWith("/money/ticker")) {
            TreeMap<Long, Double> rows = history(price, now);
            reply(out, method, 200, "application/json", "{\"result\":\"success\",\"data\":{\"last\":{\"value\":\""
                    + rows.lastEntry().getValue() + "\",\"currency\":\"USD\"}}}");
        } else if (path.equals("/q/getdifficulty")) {
            reply(out, method, 200, "text/plain", text(difficulty));
        } else if (host.equals("api.bitcoinaverage.com") && path.endsWith(".csv")) {
            boolean day = path.contains("24h");
            reply(out, method, 200, "text/csv",
                    csv(history(price, now), now - (day ? DAY : 30 * DAY), now, day ? 60 : 3600));
        } else if (host.equals("blockchain.info") && CHART.matcher(path).matches()) {
            Matcher chart = CHART.matcher(path);
            chart.matches();
            File data = chart.group(1).equals("hash-rate") ? hashrate : price;
            reply(out, method, 200, "application/json", chart(history(data, now), now, parameter(query, "timespan"),
                    parameter(query, "daysAverageString")));
        } else {
            release(out, method, path);
        }
    }

    /** History rows, shifted so that the newest one is now. */
    private static TreeMap<Long, Double> history(File csv, long now) throws IOException {
        TreeMap<Long, Double> rows = new TreeMap<>();
        for (String line : Files.readAllLines(csv.toPath())) {
            String[] cells = line.split(",");
            if (cells.length == 2 && !line.isBlank()) {
                rows.put(Long.parseLong(cells[0].trim()), Double.parseDouble(cells[1].trim()));
            }
        }
        long shift = now - rows.lastKey();
        TreeMap<Long, Double> shifted = new TreeMap<>();
        rows.forEach((time, value) -> shifted.put(time + shift, value));
        return shifted;
    }

    /** The value at a time, read off the straight line between the rows around it. */
    private static double valueAt(TreeMap<Long, Double> rows, long time) {
        var before = rows.floorEntry(time);
        var after = rows.ceilingEntry(time);
        if (before == null || after == null || before.getKey().equals(after.getKey())) {
            return (before != null ? before : after).getValue();
        }
        double part = (double) (time - before.getKey()) / (after.getKey() - before.getKey());
        return before.getValue() + part * (after.getValue() - before.getValue());
    }

    /** A header, then one "yyyy-MM-dd HH:mm:ss,price" row per step from start to end. */
    private static String csv(TreeMap<Long, Double> rows, long start, long end, long step) {
        StringBuilder csv = new StringBuilder("datetime,average\n");
        for (long time = Math.max(start, rows.firstKey()); time <= end; time += step) {
            csv.append(CSV_TIME.format(Instant.ofEpochSecond(time))).append(',')
                    .append(String.format(Locale.ROOT, "%.2f", valueAt(rows, time))).append('\n');
        }
        return csv.toString();
    }

    /**
     * One point a day over the last timespan days, each the mean of the rows in the averaging days
     * up to it (the value there when no row falls inside).
     */
    private static String chart(TreeMap<Long, Double> rows, long now, String timespan, String average) {
        long averageDays = average.isEmpty() ? 1 : Long.parseLong(average);
        long start = Math.max(rows.firstKey(), now - Long.parseLong(timespan) * DAY);
        List<String> points = new ArrayList<>();
        for (long time = now; time >= start; time -= DAY) {
            var window = rows.subMap(time - averageDays * DAY, false, time, true).values();
            double mean = window.isEmpty() ? valueAt(rows, time)
                    : window.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
            points.add(0, String.format(Locale.ROOT, "{\"x\":%d,\"y\":%.3f}", time, mean));
        }
        return "{\"status\":\"ok\",\"values\":[" + String.join(",", points) + "]}";
    }

    /** A file or folder listing of the releases folder, found by the shortest tail of the path. */
    private void release(OutputStream out, String method, String path) throws IOException {
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        for (int first = 0; first < segments.length; first++) {
            File file = new File(releases, String.join("/", List.of(segments).subList(first, segments.length)));
            if (file.isFile()) {
                reply(out, method, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            if (file.isDirectory() && !segments[first].isEmpty()) {
                StringBuilder page = new StringBuilder("<html><body>\n");
                String[] names = file.list();
                java.util.Arrays.sort(names);
                for (String name : names) {
                    String entry = new File(file, name).isDirectory() ? name + "/" : name;
                    page.append("<a href=\"").append(entry).append("\">").append(entry).append("</a><br>\n");
                }
                reply(out, method, 200, "text/html", page.append("</body></html>\n").toString());
                return;
            }
        }
        reply(out, method, 404, "text/plain", "Not found: " + path);
    }

    private static String parameter(String query, String name) {
        Matcher value = Pattern.compile("(^|&)" + name + "=([0-9]*)").matcher(query);
        return value.find() ? value.group(2) : "";
    }

    private static String text(File file) throws IOException {
        return Files.readString(file.toPath()).trim();
    }

    private static void reply(OutputStream out, String method, int status, String type, String body) throws IOException {
        reply(out, method, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(OutputStream out, String method, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private static void skipHeaders(InputStream in) throws IOException {
        while (!readLine(in).isEmpty()) {
            // headers are not needed
        }
    }
}
