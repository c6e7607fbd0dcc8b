/*
 * Stand-in for the host's web gateway: serves /cordys/com.eibus.web.soap.Gateway.wcp on loopback
 * (port: setting gateway.port). Clients log in with Basic authentication as one of the users of
 * the setting gateway.users (name=password;...); organization and receiver come from the URL.
 * A response holding a SOAP:Fault is sent with status 500.
 */
package com.eibus.web.soap;

import com.eibus.soap.Bus;
import com.eibus.soap.HostServices;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Gateway {
    public static final String PATH = "/cordys/com.eibus.web.soap.Gateway.wcp";
    private final HttpServer server;
    private final Document document = new Document();

    public Gateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String user = login(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cordys\"");
                send(exchange, 401, "");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String organization = query.getOrDefault("organization", EIBProperties.getProperty("bsf.organization", "o=system"));
            String receiver = query.get("receiver");
            int request;
            try {
                request = document.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 400, "");
                return;
            }
            int response;
            if (receiver != null && HostServices.isStopped(receiver)) {
                response = document.parseString("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><SOAP:Fault>"
                        + "<faultcode>Server.ProcessorStopped</faultcode><faultstring>The processor is stopped</faultstring>"
                        + "</SOAP:Fault></SOAP:Body></SOAP:Envelope>");
            } else {
                response = Bus.dispatch(request, "cn=" + user + ",cn=organizational users," + organization, organization, receiver);
            }
            boolean fault = Find.firstMatch(response, "?<SOAP:Fault>") != 0;
            String text = Node.writeToString(response, false);
            Node.delete(request);
            Node.delete(response);
            send(exchange, fault ? 500 : 200, text);
        } catch (Exception e) {
            send(exchange, 500, "");
        }
    }

    private static String login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] given = new String(java.util.Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (String pair : EIBProperties.getProperty("gateway.users", "").split(";")) {
            String[] user = pair.split("=", 2);
            if (user.length == 2 && given.length == 2 && user[0].trim().equals(given[0]) && user[1].trim().equals(given[1])) {
                return given[0];
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<String, String>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                result.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
