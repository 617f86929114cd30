/*
 * Stand-in for the retired place lookup (where.yahooapis.com) and weather feed
 * (weather.yahooapis.com). A small HTTP server on this machine's loopback answers both from
 * places.csv; the app's own URLs stay as written and reach it through the JVM's standard HTTP
 * proxy setting, which start() points here and close() clears. The lookup answers the place named
 * in it (case and %20 ignored) or an empty list; the feed answers the woeid asked for. Each reply
 * carries the elements and attributes that the app's parsers read, and starts so that the checks
 * in DownloadFilesTask.onPostExecute recognise it.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherServer implements Closeable {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String RSS_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n  ";

    private final ServerSocket socket;
    private final List<String[]> places = new ArrayList<>();

    private WeatherServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    places.add(line.split(";"));
                }
            }
        }
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "weather-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the server and sends the JVM's HTTP traffic to it. */
    public static WeatherServer start() throws IOException {
        WeatherServer server = new WeatherServer();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.socket.getLocalPort()));
        return server;
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) {
                    // request headers are not needed
                }
                String body = reply(target);
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: go on to the next one, or stop when closed
            }
        }
    }

    private String reply(String target) {
        if (target.contains("/v1/places.q('")) {
            String name = target.substring(target.indexOf("q('") + 3, target.indexOf("')")).replace("%20", " ");
            String[] place = find(0, name);
            if (place == null) {
                return XML + "<places count=\"0\"/>\n";
            }
            return XML + "<places count=\"1\">\n<place>\n"
                    + "<admin1 type=\"Province\">" + place[3] + "</admin1>\n"
                    + "<locality1 type=\"Town\" woeid=\"" + place[1] + "\">" + place[2] + "</locality1>\n"
                    + "</place>\n</places>\n";
        }
        if (target.contains("/forecastrss?w=")) {
            String woeid = target.substring(target.indexOf("w=") + 2).split("&")[0];
            String[] place = find(1, woeid);
            if (place == null) {
                return null;
            }
            return RSS_XML + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n"
                    + "<yweather:astronomy sunrise=\"" + place[7] + "\" sunset=\"" + place[8] + "\"/>\n"
                    + "<item>\n<yweather:condition text=\"" + place[4] + "\" code=\"" + place[5]
                    + "\" temp=\"" + place[6] + "\"/>\n</item>\n</channel>\n</rss>\n";
        }
        return null;
    }

    private String[] find(int column, String value) {
        for (String[] place : places) {
            if (place[column].toLowerCase(Locale.ROOT).equals(value.toLowerCase(Locale.ROOT))) {
                return place;
            }
        }
        return null;
    }
}
