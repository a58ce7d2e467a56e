// Stand-in for the app's server, not the real one: a small loopback HTTP server that speaks the client's wire protocol.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's server (not the real one). It serves the app page with its {@code <base href>} and session
 * cookie, {@code Init.main.wgx} and {@code Content.main.wgx}, images and HTML pages, the graph and carousel web-service
 * texts, the CA JSON and the ddos page.
 * <p>
 * Screens are XML data files {@code screens/<name>.xml} on the class path: an {@code R} root holding one
 * {@code WG:F} form. Init serves the start screen; each Content applies its events to the server's copy of the form
 * and answers with one {@code WG:PRM} per element whose attributes changed (a check box's {@code C} as the app sent
 * it excepted). Four attributes are server-side only and
 * never sent: {@code GOTO="<TP id>"} (a click selects that tab page), {@code NEXTSCREEN="<screen name>"} (a click
 * replaces the form with that screen, sent whole with {@code RD="1"} under the same form Id),
 * {@code CONTEXTMENU="<menu id>"} (a right click, {@code BTN="R"}, answers with that menu element sent whole and
 * visible under the form; the server's copy stays as it is) and {@code ROTATE="<TP id>"} on a tab page (while it is
 * shown, the orientation events {@code X="OnLandscape"} and {@code X="OnPortrait"} select that page). Ids are global
 * for the client's session, so every screen file must use its own id range (main.xml: 1-99, the next screen 100-199,
 * ...).
 */
public final class StandInServer {

    /** The value the client sends when nothing else is given; its app_url points at this port. */
    public static final int DEFAULT_PORT = 18093;
    public static final String DEFAULT_DDOS_MESSAGE = "The service is busy, please try again later.";

    private static final String CA_JSON = "{\"CAConfig\": {\"oss\": [ {\"osName\": \"Android\", \"apps\": [ "
            + "{\"appName\": \"businessApp\", \"isCA\": true, \"isCADefault\": false} ] } ] } }";
    private static final List<String> SERVER_ONLY = List.of("GOTO", "NEXTSCREEN", "CONTEXTMENU", "ROTATE");
    /** Event properties left out of the event log lines. */
    private static final List<String> LOG_SKIP = List.of("SR", "MM", "TP", "BTN", "TRG");
    private static final int LOG_LINES = 3;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String startScreen;
    private final List<String> requests = new ArrayList<>();
    private final List<String> eventLog = new ArrayList<>();
    private final List<Element> menusToShow = new ArrayList<>();
    private Map<String, String> initParams = new LinkedHashMap<>();
    private Document screen;
    private int lastRender;
    private int eventCount;
    private String failMessage;
    private volatile CountDownLatch initGate;
    private String ddosMessage = DEFAULT_DDOS_MESSAGE;
    private String caJson = CA_JSON;

    private StandInServer(String startScreen, int port) throws IOException {
        this.startScreen = startScreen;
        this.screen = loadScreen(startScreen);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh state whose Init serves {@code screens/<screen>.xml}. */
    public static StandInServer start(String screen) {
        String port = System.getProperty("standin.port", System.getenv("STANDIN_PORT"));
        try {
            return new StandInServer(screen, port == null || port.isEmpty() ? DEFAULT_PORT : Integer.parseInt(port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** One line per request received, e.g. {@code GET /app/} or {@code POST /app/Route/Content.main.wgx <ES ...>}. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The decoded parameters of the latest Init. */
    public synchronized Map<String, String> initParams() {
        return new LinkedHashMap<>(initParams);
    }

    /** Makes the next Init or Content answer {@code <Er MS="message"/>}. */
    public synchronized void failNext(String message) {
        failMessage = message;
    }

    /**
     * Holds every Init reply until the gate opens (20 s at most), as a network slower than the
     * client's own start-up would.
     */
    public void holdInit(CountDownLatch gate) {
        initGate = gate;
    }

    /** The text the ddos page carries; null makes it answer 404. */
    public synchronized void setDdosMessage(String message) {
        ddosMessage = message;
    }

    /** The CA configuration JSON the ca_url page answers with. */
    public synchronized void setCaJson(String json) {
        caJson = json;
    }

    /** Serves until the process is killed: {@code java -cp ... standin.StandInServer [screen]}. */
    public static void main(String[] args) {
        String screen = args.length > 0 ? args[0] : "main";
        StandInServer server = start(screen);
        System.out.println("Stand-in server (not the real one) serving screen '" + screen + "' at http://127.0.0.1:"
                + server.port() + "/app/");
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            CountDownLatch gate = initGate;
            if (gate != null && ex.getRequestURI().getRawPath().endsWith("/Init.main.wgx")) {
                gate.await(20, TimeUnit.SECONDS);
            }
            synchronized (this) {
                reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                        ex.getRequestURI().getRawQuery(), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply dispatch(String method, String path, String query, byte[] body) throws Exception {
        String line = method + " " + path + (query == null ? "" : "?" + query);
        if (method.equals("POST") && path.equals("/app/Route/Init.main.wgx")) {
            Map<String, String> params = parseForm(new String(body, StandardCharsets.ISO_8859_1));
            StringBuilder decoded = new StringBuilder();
            params.forEach((k, v) -> decoded.append(decoded.length() == 0 ? "" : "&").append(k).append('=').append(v));
            requests.add(line + " " + decoded);
            return init(params);
        }
        if (method.equals("POST") && path.equals("/app/Route/Content.main.wgx")) {
            requests.add(line + " " + new String(body, StandardCharsets.UTF_8));
            return content(body);
        }
        requests.add(line);
        if (!method.equals("GET")) {
            return notFound();
        }
        if (path.equals("/app/") || path.equals("/app")) {
            String html = "<html><head><base href=\"http://127.0.0.1:" + port() + "/app/Route/\"/>"
                    + "<title>Stand-in server</title></head><body>Stand-in for the app's server.</body></html>";
            Reply reply = new Reply(200, "text/html; charset=utf-8", html);
            reply.cookie = "ASP.NET_SessionId=" + UUID.randomUUID().toString().replace("-", "") + "; path=/";
            return reply;
        }
        if (path.equals("/ca.json")) {
            return new Reply(200, "application/json", caJson);
        }
        if (path.equals("/ddos")) {
            return ddosMessage == null ? notFound()
                    : new Reply(200, "text/html; charset=utf-8", "<m><![CDATA[" + ddosMessage + "]]></m>");
        }
        if (path.equals("/app/GraphPix") || path.equals("/app/CarouselPix")) {
            String key = query != null && query.startsWith("key=") ? decode(query.substring(4)) : "";
            // Carousel pictures are wide enough that the carousel's spacing of -95 overlaps less than half of each.
            boolean carousel = path.equals("/app/CarouselPix");
            String text = key.matches("[0-9A-Fa-f]{6}") ? Base64.getEncoder().encodeToString(
                    png(new Color(Integer.parseInt(key, 16)), carousel ? 240 : 160, carousel ? 150 : 100)) : "NaN";
            return new Reply(200, "text/plain; charset=utf-8", text);
        }
        if (path.startsWith("/app/Route/") && path.endsWith(".wgx")) {
            return resource(decode(path.substring("/app/Route/".length())));
        }
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", new byte[0]);
    }

    private static Reply xml(String text) {
        return new Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + text);
    }

    /** An image named by the resource (one colour from its hash), or an HTML page from {@code screens/pages/}. */
    private static Reply resource(String name) throws IOException {
        String bare = name.substring(0, name.length() - ".wgx".length());
        if (bare.endsWith(".html") || bare.endsWith(".htm")) {
            // "Pages.agreement.html" is looked up as itself, then by its last two parts: "agreement.html".
            String[] parts = bare.split("\\.");
            String shortName = parts.length > 2 ? parts[parts.length - 2] + "." + parts[parts.length - 1] : bare;
            for (String candidate : List.of(bare, shortName)) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/screens/pages/" + candidate)) {
                    if (in != null) {
                        return new Reply(200, "text/html; charset=utf-8", in.readAllBytes());
                    }
                }
            }
            return notFound();
        }
        return new Reply(200, "image/png", png(new Color(name.hashCode() & 0xFFFFFF), 48, 48));
    }

    private static byte[] png(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Decodes the client's urlEncoder: {@code %XX} are UTF-8 bytes and {@code +} stays a literal plus. */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        // A form body reads + as a space.
        for (String pair : body.replace('+', ' ').split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    // ---- protocol ----

    private Reply error() {
        String message = failMessage;
        failMessage = null;
        return xml("<Er MS=\"" + escape(message) + "\"/>");
    }

    /** A new session: the start screen afresh, its form sized to the client's screen. */
    private Reply init(Map<String, String> params) throws Exception {
        initParams = params;
        if (failMessage != null) {
            return error();
        }
        screen = loadScreen(startScreen);
        eventLog.clear();
        eventCount = 0;
        lastRender = 1;
        Element root = screen.getDocumentElement();
        root.setAttribute("LR", String.valueOf(lastRender));
        return xml(write(new StringBuilder(), root).toString());
    }

    /** Applies the events of an {@code ES} body to the form and answers with what changed. */
    private Reply content(byte[] body) throws Exception {
        if (failMessage != null) {
            return error();
        }
        Document events = parse(new ByteArrayInputStream(body));
        String formId = form(screen).getAttribute("Id");
        Map<String, Map<String, String>> before = snapshot(screen);
        boolean replaced = false;
        menusToShow.clear();
        for (Element event : children(events.getDocumentElement())) {
            if (event.getTagName().equals("E")) {
                replaced |= apply(event, formId);
                log(event);
                // A check box shows its own tick as it is tapped: its C is no change to answer with,
                // and sent back it would undo a tap made while this request was on its way.
                Element target = byId(screen, event.getAttribute("SR"));
                if (target != null && target.getTagName().endsWith(":CH") && event.hasAttribute("C")) {
                    before.computeIfAbsent(target.getAttribute("Id"), k -> new LinkedHashMap<>()).put("C", event.getAttribute("C"));
                }
            }
        }
        lastRender++;
        Element root = screen.getDocumentElement();
        root.setAttribute("LR", String.valueOf(lastRender));
        StringBuilder sb = new StringBuilder();
        Element form = form(screen);
        if (replaced) {
            form.setAttribute("RD", "1");
            write(sb, root);
            form.removeAttribute("RD");
            return xml(sb.toString());
        }
        String prefix = form.getTagName().substring(0, form.getTagName().indexOf(':') + 1);
        openTag(sb, root.getTagName(), attributes(root)).append('>');
        StringBuilder patches = new StringBuilder();
        Map<String, String> formChanges = Map.of("Id", formId);
        for (Map.Entry<String, Map<String, String>> after : snapshot(screen).entrySet()) {
            Map<String, String> changed = new LinkedHashMap<>();
            changed.put("Id", after.getKey());
            Map<String, String> old = before.getOrDefault(after.getKey(), Map.of());
            after.getValue().forEach((k, v) -> {
                if (!v.equals(old.get(k))) {
                    changed.put(k, v);
                }
            });
            if (after.getKey().equals(formId)) {
                formChanges = changed;
            } else if (changed.size() > 1) {
                openTag(patches, prefix + "PRM", changed).append("/>");
            }
        }
        for (Element menu : menusToShow) {
            Element shown = (Element) menu.cloneNode(true);
            shown.setAttribute("V", "1");
            write(patches, shown);
        }
        openTag(sb, form.getTagName(), formChanges).append('>').append(patches);
        sb.append("</").append(form.getTagName()).append("></").append(root.getTagName()).append('>');
        return xml(sb.toString());
    }

    /** Applies one event to the form; true when it replaced the form with another screen. */
    private boolean apply(Element event, String formId) throws Exception {
        String source = event.getAttribute("SR") + (event.hasAttribute("MM") ? "_" + event.getAttribute("MM") : "");
        Element target = byId(screen, source);
        if (target == null) {
            return false;
        }
        switch (event.getAttribute("TP")) {
            case "ValueChange":
                for (String name : List.of("TX", "VLB", "C")) {
                    if (event.hasAttribute(name)) {
                        target.setAttribute(name, event.getAttribute(name));
                    }
                }
                // A text box shows VLB and a combo box shows TX: keep both in step, as the client does.
                if (target.getTagName().endsWith(":T") && event.hasAttribute("TX") && !event.hasAttribute("VLB")) {
                    target.setAttribute("VLB", event.getAttribute("TX"));
                }
                if (target.getTagName().endsWith(":CB") && event.hasAttribute("VLB") && !event.hasAttribute("TX")) {
                    for (Element options : children(target)) {
                        for (Element option : children(options)) {
                            if (option.getAttribute("IX").equals(event.getAttribute("VLB"))) {
                                target.setAttribute("TX", option.getAttribute("TX"));
                            }
                        }
                    }
                }
                return false;
            case "SelectionChange":
                if (event.hasAttribute("Indexes")) {
                    target.setAttribute("VLB", event.getAttribute("Indexes"));
                }
                return false;
            case "Click":
                Element menu = byId(screen, target.getAttribute("CONTEXTMENU"));
                if (menu != null && event.getAttribute("BTN").equals("R")) {
                    menusToShow.add(menu);
                    return false;
                }
                Element page = byId(screen, target.getAttribute("GOTO"));
                if (page != null) {
                    ((Element) page.getParentNode()).setAttribute("SE", page.getAttribute("Id"));
                    return false;
                }
                if (!target.getAttribute("NEXTSCREEN").isEmpty()) {
                    screen = loadScreen(target.getAttribute("NEXTSCREEN"));
                    form(screen).setAttribute("Id", formId);
                    return true;
                }
                return false;
            case "DoubleClick":
                if (event.getAttribute("X").equals("OnLandscape") || event.getAttribute("X").equals("OnPortrait")) {
                    NodeList all = screen.getElementsByTagName("*");
                    for (int i = 0; i < all.getLength(); i++) {
                        Element shown = (Element) all.item(i);
                        Element turned = byId(screen, shown.getAttribute("ROTATE"));
                        Element tabs = turned == null ? null : (Element) shown.getParentNode();
                        if (tabs != null && tabs.getAttribute("SE").equals(shown.getAttribute("Id"))) {
                            tabs.setAttribute("SE", turned.getAttribute("Id"));
                            return false;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** Writes the event as a short line into the TX of the form's {@code IMFIELDNAME="eventlog"} label, if any. */
    private void log(Element event) {
        StringBuilder line = new StringBuilder(++eventCount + ". " + event.getAttribute("TP") + " "
                + event.getAttribute("SR") + (event.hasAttribute("MM") ? "_" + event.getAttribute("MM") : ""));
        NamedNodeMap attributes = event.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (!LOG_SKIP.contains(a.getNodeName())) {
                line.append(' ').append(a.getNodeName()).append('=').append(a.getNodeValue());
            }
        }
        eventLog.add(line.toString());
        if (eventLog.size() > LOG_LINES) {
            eventLog.remove(0);
        }
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getAttribute("IMFIELDNAME").equals("eventlog")) {
                e.setAttribute("TX", String.join("@BR@", eventLog));
                return;
            }
        }
    }

    // ---- XML ----

    private static Document loadScreen(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/screens/" + name + ".xml")) {
            if (in == null) {
                throw new IOException("no screen file screens/" + name + ".xml on the class path");
            }
            return parse(in);
        }
    }

    private static Document parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setIgnoringComments(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The screen's form: the first element under its {@code R} root. */
    private static Element form(Document screen) {
        return children(screen.getDocumentElement()).get(0);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element byId(Document doc, String id) {
        if (id.isEmpty()) {
            return null;
        }
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (id.equals(((Element) all.item(i)).getAttribute("Id"))) {
                return (Element) all.item(i);
            }
        }
        return null;
    }

    /** Id first, then the other attributes, without the server-side ones. */
    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        if (e.hasAttribute("Id")) {
            map.put("Id", e.getAttribute("Id"));
        }
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (!SERVER_ONLY.contains(a.getNodeName())) {
                map.putIfAbsent(a.getNodeName(), a.getNodeValue());
            }
        }
        return map;
    }

    /** The attributes of every element that has an Id, by Id, in document order. */
    private static Map<String, Map<String, String>> snapshot(Document doc) {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("Id")) {
                Map<String, String> attributes = attributes(e);
                attributes.remove("Id");
                map.put(e.getAttribute("Id"), attributes);
            }
        }
        return map;
    }

    private StringBuilder write(StringBuilder sb, Element e) {
        Map<String, String> attributes = attributes(e);
        // The client empties every list's rows before a reply that names a list and would take rows sent again under
        // the same ids as the emptied ones, so list rows go out under fresh ids each time.
        if (e.getTagName().equals("R") && e.getParentNode() instanceof Element
                && ((Element) e.getParentNode()).getTagName().endsWith("LV") && attributes.containsKey("Id")) {
            attributes.put("Id", attributes.get("Id") + "r" + lastRender);
        }
        openTag(sb, e.getTagName(), attributes);
        List<Element> children = children(e);
        if (children.isEmpty()) {
            return sb.append("/>");
        }
        sb.append('>');
        for (Element child : children) {
            write(sb, child);
        }
        return sb.append("</").append(e.getTagName()).append('>');
    }

    private static StringBuilder openTag(StringBuilder sb, String name, Map<String, String> attributes) {
        sb.append('<').append(name);
        attributes.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
        return sb;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c < 0x20) {
                        sb.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
