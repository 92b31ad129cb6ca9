package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's sign-in service, whose page the cluster's embedded sign-in dialog
 * (distcomp.mwlogin.EmbeddedLoginTokenValidation) shows. The service is not rebuilt: on the loopback
 * address, GET shows a sign-in form, and every sign-in posted to it is refused with a page that says
 * so. It never sends a user or a token on the login channel.
 * Start: java host.SignInService [port]; the page is at http://127.0.0.1:port/login.
 */
public final class SignInService {

    private SignInService() {
    }

    public static HttpServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", SignInService::handle);
        server.start();
        return server;
    }

    private static void handle(final HttpExchange exchange) throws IOException {
        final String page;
        if ("POST".equals(exchange.getRequestMethod())) {
            String user = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("email=")) {
                    user = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8)
                            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                }
            }
            page = "<html><head><title>Sign In</title></head><body><h2>Sign-in refused</h2>"
                    + "<p>The sign-in service refused the sign-in of " + user + ".</p></body></html>";
        } else {
            page = "<html><head><title>Sign In</title></head><body><h2>Sign In</h2>"
                    + "<form method=\"post\" action=\"/login\">"
                    + "<p>Email <input type=\"text\" name=\"email\" size=\"30\"></p>"
                    + "<p>Password <input type=\"password\" name=\"password\" size=\"30\"></p>"
                    + "<p><input type=\"submit\" value=\"Sign In\"></p></form></body></html>";
        }
        final byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(final String[] args) throws IOException {
        final HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sign-in stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/login");
    }
}
