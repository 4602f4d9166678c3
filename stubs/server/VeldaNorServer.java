// Stand-in for the app's SOAP server (the two .asmx services VeldaNorSoapClient calls), which can't be had
// here. Plain Java on com.sun.net.httpserver, listening on loopback only:
//
//     java stubs/server/VeldaNorServer.java [port, default 18731] [rooms csv, default stubs/server/new_rooms.csv]
//
// It answers the SOAP 1.1 actions of namespace http://tempuri.org/ at /tools/RoomServiceAndroid.asmx and
// /tools/roomservice.asmx. State is kept per user id in memory while it runs; replies come only from what was
// stored: a store answers "200 OK" once the item is stored, the Get... actions list the stored rows (an empty
// Result when there are none). GetNewRoomsListFull2 lists the rooms of the csv file, each with an image URL
// under /images/ that this server serves itself (a small generated JPEG room and its PNG mask).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class VeldaNorServer {
    static final String NS = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String[] PATHS = {"/tools/RoomServiceAndroid.asmx", "/tools/roomservice.asmx"};

    /** What one user stored: rooms and purchases as (name, date) rows, credits as their running total. */
    static class User {
        final List<String[]> rooms = new ArrayList<>();
        final List<String[]> purchases = new ArrayList<>();
        Integer credits;
    }

    final Map<String, User> users = new HashMap<>();
    final List<String[]> newRooms = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18731;
        String csv = args.length > 1 ? args[1] : "stubs/server/new_rooms.csv";
        VeldaNorServer state = new VeldaNorServer();
        List<String> lines = Files.readAllLines(Paths.get(csv), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                state.newRooms.add(line.trim().split(","));
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : PATHS) {
            http.createContext(path, state::soap);
        }
        http.createContext("/images/", state::image);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("VeldaNor SOAP stand-in on http://127.0.0.1:" + port + " with " + state.newRooms.size() + " new rooms");
    }

    void soap(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "text/plain; charset=utf-8", "VeldaNor SOAP stand-in: POST SOAP 1.1 requests here\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
            Element call = body == null ? null : child(body, null);
            if (call == null || !NS.equals(call.getNamespaceURI())) {
                fault(exchange, "soap:Client", "No method of " + NS + " in the SOAP Body");
                return;
            }
            String action = call.getLocalName();
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (soapAction == null || !soapAction.replace("\"", "").equals(NS + action)) {
                fault(exchange, "soap:Client", "SOAPAction " + soapAction + " does not name " + NS + action);
                return;
            }
            Map<String, String> args = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    args.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent().trim());
                }
            }
            String result = answer(action, args, exchange.getRequestHeaders().getFirst("Host"));
            if (result == null) {
                fault(exchange, "soap:Client", "Unknown action " + action);
                return;
            }
            System.out.println(action + " " + args + " -> " + (result.length() > 200 ? result.substring(0, 200) + "..." : result));
            send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + action + "Response xmlns=\"" + NS + "\"><"
                    + action + "Result>" + result + "</" + action + "Result></" + action + "Response>"));
        } catch (Exception e) {
            fault(exchange, "soap:Server", String.valueOf(e));
        }
    }

    /** The content of the action's Result element, or null for an unknown action. */
    synchronized String answer(String action, Map<String, String> args, String host) {
        String userId = args.get("userID");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        User user = userId == null || userId.isEmpty() ? null : users.computeIfAbsent(userId, id -> new User());
        switch (action) {
            case "StoreRoom":
                return store(user, args.get("roomFileName"), now, user == null ? null : user.rooms);
            case "StorePurchase":
                return store(user, args.get("inAppPurchase"), now, user == null ? null : user.purchases);
            case "StoreCredit":
                String value = args.get("creditsValue");
                if (user == null || value == null || !value.matches("-?\\d{1,9}")) {
                    return "400 Bad Request";
                }
                user.credits = (user.credits == null ? 0 : user.credits) + Integer.parseInt(value);
                return "200 OK";
            case "RenameRoom":
                String oldName = args.get("roomFileNameOld"), newName = args.get("roomFileNameNew");
                if (user == null || oldName == null || newName == null || newName.isEmpty()) {
                    return "400 Bad Request";
                }
                for (String[] room : user.rooms) {
                    if (room[0].equals(oldName)) {
                        room[0] = newName;
                        return "200 OK";
                    }
                }
                return "404 Not Found";
            case "GetAllRoomsByUserID":
                return table(user == null ? null : user.rooms, "RoomFileName", "DateAdded");
            case "GetAllPurchasesByUserID":
                return table(user == null ? null : user.purchases, "InAppPurchase", "DatePurchased");
            case "GetAllCreditsByUserID":
                return table(user == null || user.credits == null ? null
                        : List.<String[]>of(new String[]{String.valueOf(user.credits)}), "CreditsValue");
            case "GetNewRoomsListFull2":
                List<String[]> rows = new ArrayList<>();
                for (String[] r : newRooms) {
                    rows.add(new String[]{r[0], r[1], r[2], r[3], r[4], r[5], "http://" + host + "/images/" + r[0], r[6]});
                }
                return table(rows, "FileName", "DateVoting", "LineLength", "RealLength", "PosX", "PosY", "Url", "IsFree");
            default:
                return null;
        }
    }

    static String store(User user, String name, String date, List<String[]> rows) {
        if (user == null || name == null || name.isEmpty()) {
            return "400 Bad Request";
        }
        rows.add(new String[]{name, date});
        return "200 OK";
    }

    /** Rows as a data set: NewDataSet, one Table element a row, the columns in order. */
    static String table(List<String[]> rows, String... columns) {
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder("<NewDataSet>");
        for (String[] row : rows) {
            out.append("<Table>");
            for (int i = 0; i < columns.length; i++) {
                out.append('<').append(columns[i]).append('>').append(escape(row[i])).append("</").append(columns[i]).append('>');
            }
            out.append("</Table>");
        }
        return out.append("</NewDataSet>").toString();
    }

    /** GET /images/NAME.jpg or NAME.png for a room of the csv: a generated room picture or its mask. */
    void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        boolean png = name.endsWith(".png");
        String roomName = png ? name.substring(0, name.length() - 4) + ".jpg" : name;
        boolean known = false;
        for (String[] r : newRooms) {
            known |= r[0].equals(roomName);
        }
        if (!known || !(png || name.endsWith(".jpg"))) {
            send(exchange, 404, "text/plain", ("No image " + name + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(160, 120, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (!png) {
            g.setColor(Color.getHSBColor((roomName.hashCode() & 0xff) / 255f, 0.3f, 0.9f));
            g.fillRect(0, 0, 160, 90);
        }
        g.setColor(new Color(90, 70, 50));
        g.fillRect(0, 90, 160, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        System.out.println("image " + name);
        send(exchange, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    static void fault(HttpExchange exchange, String code, String message) throws IOException {
        System.out.println("fault " + message);
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>"));
    }

    static byte[] envelope(String content) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"" + XSI
                + "\"><soap:Body>" + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
