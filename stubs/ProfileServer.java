/*
 * Platzhalter fuer den Profilserver, nur JDK: java stubs/ProfileServer.java 8808
 * POST /profile behaelt je id den neuesten Text, schreibt eine Zeile je Upload, antwortet {"n": <Profile>}.
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileServer {

    public static void main(String[] a) throws Exception {
        Map<String, String> held = new ConcurrentHashMap<>();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
            Integer.parseInt(a[0])), 0);
        s.createContext("/profile", x -> {
            String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            String id = body.replaceFirst("(?s).*?\"id\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            held.put(id, body);
            System.out.println(id + " " + body);
            byte[] r = ("{\"n\": " + held.size() + "}").getBytes("UTF-8");
            x.sendResponseHeaders(200, r.length);
            x.getResponseBody().write(r);
            x.close();
        });
        s.start();
    }
}
