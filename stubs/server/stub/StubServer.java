// Stand-in for the Google Sheets API and the TV listing web site, which can't be reached here:
// one local HTTP server answers spreadsheets.values.batchGet and the listing pages (a channel's
// day schedule, the movies page, the series page), generating each answer from the files under
// stubs/data (-Dstub.root, read on every request) and the current date. Plain JDK only.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Pattern BATCH_GET = Pattern.compile("/v4/spreadsheets/([\\w-]+)/values:batchGet");
    private static final Pattern PROGRAM = Pattern.compile("/program/([a-z0-9-]+)(?:/([a-z]+))?");
    private static final Pattern CELL = Pattern.compile("([A-Z]{0,3})([1-9][0-9]{0,6})?");
    private static final List<String> WEEKDAYS = List.of("luni", "marti", "miercuri", "joi", "vineri", "sambata", "duminica");
    private static final String SHOW = """
            <div class="scheduleBoxPart">
              <input type="hidden" class="start" value="%d">
              <input type="hidden" class="end" value="%d">
              <p class="broadcastName"><a href="#" title="%s">%3$s</a></p>
              <p class="description">%s</p>
            </div>
            """;
    private static final String CARD = """
            <div class="movie">
              <div class="image"><a href="#"><img src="%s"></a>
                <div class="movie-release-info"><span class="r1">%s</span><span class="r2">%s</span></div>
              </div>
              <div class="info"><h2>%s</h2><ul><li class="first">%s</li>%s</ul></div>
            </div>
            """;

    /** Starts the server; returns quietly if the port is already served (e.g. by this class from another class loader). */
    public static synchronized void start() {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 18080)), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, "stub-server")));
        server.createContext("/", StubServer::handle);
        Thread starter = daemon(server::start, "stub-server-start"); // the dispatcher thread inherits daemon status
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on http://127.0.0.1:" + Integer.getInteger("stub.port", 18080));
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Path root = Paths.get(System.getProperty("stub.root", "stubs/data"));
            String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            Matcher m;
            if ((m = BATCH_GET.matcher(path)).matches()) {
                batchGet(ex, root, base, m.group(1));
            } else if ((m = PROGRAM.matcher(path)).matches()) {
                schedule(ex, root.resolve("schedules/" + m.group(1) + ".tsv"), base, m.group(1), m.group(2));
            } else if (path.equals("/filme")) {
                cards(ex, rows(root.resolve("movies.tsv"), base), "Filme la TV");
            } else if (path.equals("/seriale")) {
                cards(ex, rows(root.resolve("series.tsv"), base), "Seriale la TV");
            } else {
                send(ex, 404, "text/plain", "Not found: " + path + "\n");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", "Stub error: " + e + "\n");
            } catch (IOException ignored) {
                // the client is gone or the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private static void batchGet(HttpExchange ex, Path root, String base, String id) throws IOException {
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        // Any non-empty key is accepted, and a request that carries only an OAuth token is
        // refused; the real API checks the key and also accepts such tokens.
        if (query.getOrDefault("key", List.of("")).get(0).isEmpty()) {
            send(ex, 403, "application/json", error(403, "The request is missing a valid API key.", "PERMISSION_DENIED"));
            return;
        }
        StringJoiner ranges = new StringJoiner(",");
        for (String range : query.getOrDefault("ranges", List.of())) {
            int bang = range.lastIndexOf('!');
            // A range without '!' is read here as a whole sheet name, while the real API reads a
            // bare A1 range such as A1:B2 against the first visible sheet.
            String sheet = bang < 0 ? range : range.substring(0, bang);
            int[] box = bang < 0 ? new int[] {0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE} : a1(range.substring(bang + 1));
            Path file = root.resolve("sheets").resolve(id).resolve(sheet + ".tsv");
            // Quoted sheet names such as 'My Sheet'!A1, which the real API accepts, fail the name
            // pattern here and get a 400.
            if (box == null || !sheet.matches("[\\w -]+") || !Files.isRegularFile(file)) {
                send(ex, 400, "application/json", error(400, "Unable to parse range: " + range, "INVALID_ARGUMENT"));
                return;
            }
            List<String[]> data = rows(file, base);
            List<String> rows = new ArrayList<>();
            for (int r = box[0]; r <= box[2] && r < data.size(); r++) {
                String[] cells = data.get(r);
                int last = Math.min(cells.length - 1, box[3]);
                while (last >= box[1] && cells[last].isEmpty()) {
                    last--; // like the real API, drop trailing empty cells ...
                }
                StringJoiner row = new StringJoiner(",", "[", "]");
                for (int c = box[1]; c <= last; c++) {
                    row.add(json(cells[c]));
                }
                rows.add(row.toString());
            }
            while (!rows.isEmpty() && rows.get(rows.size() - 1).equals("[]")) {
                rows.remove(rows.size() - 1); // ... and trailing empty rows
            }
            // The range is echoed as requested and values is always present; the real API returns
            // the range normalized and leaves values out when nothing is found.
            ranges.add("{\"range\":" + json(range) + ",\"majorDimension\":\"ROWS\",\"values\":[" + String.join(",", rows) + "]}");
        }
        send(ex, 200, "application/json", "{\"spreadsheetId\":" + json(id) + ",\"valueRanges\":[" + ranges + "]}");
    }

    /** Parses an A1 range (A1:C500, A:C, 2:5, B2, ...) into 0-based inclusive {row1, col1, row2, col2}, or null. */
    private static int[] a1(String a1) {
        String[] ends = a1.toUpperCase().split(":", -1);
        ends = ends.length == 1 ? new String[] {ends[0], ends[0]} : ends;
        int[] box = {0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE};
        for (int i = 0; i < 2 && ends.length == 2; i++) {
            Matcher m = CELL.matcher(ends[i]);
            if (ends[i].isEmpty() || !m.matches()) {
                return null;
            }
            int col = 0;
            for (char ch : m.group(1).toCharArray()) {
                col = col * 26 + ch - 'A' + 1;
            }
            box[2 * i + 1] = col > 0 ? col - 1 : box[2 * i + 1];
            box[2 * i] = m.group(2) != null ? Integer.parseInt(m.group(2)) - 1 : box[2 * i];
        }
        return ends.length == 2 && box[0] <= box[2] && box[1] <= box[3] ? box : null;
    }

    private static void schedule(HttpExchange ex, Path file, String base, String slug, String day) throws IOException {
        LocalDate today = LocalDate.now();
        LocalDate date = day == null ? today : day.equals("ieri") ? today.minusDays(1) : day.equals("maine") ? today.plusDays(1) : null;
        int weekday = day == null ? -1 : WEEKDAYS.indexOf(day); // 0 = Monday
        if (weekday >= 0) { // the first of today+2 .. today+8 on that weekday
            date = today.plusDays(2);
            while (date.getDayOfWeek() != DayOfWeek.of(weekday + 1)) {
                date = date.plusDays(1);
            }
        }
        if (date == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath() + "\n");
            return;
        }
        List<String[]> shows = rows(file, base);
        StringBuilder html = page("Program " + slug + " " + date);
        for (int i = 0; i < shows.size(); i++) {
            long end = i + 1 < shows.size() ? millis(date, shows.get(i + 1)) : millis(date.plusDays(1), shows.get(0));
            html.append(SHOW.formatted(millis(date, shows.get(i)), end, esc(cell(shows.get(i), 1)), esc(cell(shows.get(i), 2))));
        }
        send(ex, 200, "text/html", html.append("</body></html>\n").toString());
    }

    private static void cards(HttpExchange ex, List<String[]> items, String heading) throws IOException {
        items.sort(Comparator.comparing(item -> LocalTime.parse(item[0].trim())));
        StringBuilder html = page(heading + " " + LocalDate.now());
        for (String[] item : items) {
            StringBuilder details = new StringBuilder();
            for (String detail : cell(item, 4).split("\\|")) {
                details.append(detail.isBlank() ? "" : "<li class=\"small\">" + esc(detail.trim()) + "</li>");
            }
            html.append(CARD.formatted(esc(cell(item, 5)), esc(cell(item, 1)), esc(item[0].trim()), esc(cell(item, 2)),
                    esc(cell(item, 3)), details));
        }
        send(ex, 200, "text/html", html.append("</body></html>\n").toString());
    }

    /** The non-blank lines of a tab-separated file, split, with {base} replaced; none if the file is missing. */
    private static List<String[]> rows(Path file, String base) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.isRegularFile(file) ? Files.readAllLines(file, UTF_8) : List.<String>of()) {
            if (!line.isBlank()) {
                rows.add(line.replace("{base}", base).split("\t", -1));
            }
        }
        return rows;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.contains("=") ? pair.indexOf('=') : pair.length();
            String value = URLDecoder.decode(pair.substring(Math.min(eq + 1, pair.length())), UTF_8);
            query.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8), k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static long millis(LocalDate date, String[] show) {
        return date.atTime(LocalTime.parse(show[0].trim())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String cell(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    private static StringBuilder page(String title) {
        String t = esc(title);
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + t
                + "</title></head>\n<body>\n<h1>" + t + "</h1>\n");
    }

    private static String error(int code, String message, String status) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + json(message) + ",\"status\":\"" + status + "\"}}";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
