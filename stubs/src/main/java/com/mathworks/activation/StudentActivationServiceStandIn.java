/*
 * Stand-in for the vendor's student activation web service (a sign-in and activation server, not
 * rebuilt). It listens on this machine only and answers the SOAP calls of the activator's client:
 * ping and getVersion are answered, every other call (account, licence, registration, lists,
 * locations, proof) is refused with success false and an error. It makes no licence.
 * Start: java com.mathworks.activation.StudentActivationServiceStandIn [port]; the activator is
 * pointed at it with -service http://127.0.0.1:port/svaws.
 */
package com.mathworks.activation;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StudentActivationServiceStandIn {

    private static final String NS = "http://server.svaws.internal.mathworks.com";
    private static final Pattern OPERATION = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:(\\w+):)?(\\w+)");
    private static final Pattern ARGUMENT = Pattern.compile("<req[^>]*>([^<]*)</req>");

    private StudentActivationServiceStandIn() {
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer(request).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String request) {
        Matcher m = OPERATION.matcher(request);
        String op = m.find() ? m.group(2) : "unknown";
        String ret;
        if (op.equals("ping") || op.equals("getVersion")) {
            Matcher a = ARGUMENT.matcher(request);
            String text = op.equals("ping") ? (a.find() ? a.group(1) : "") : "stand-in";
            ret = "<" + op + "Return xsi:type=\"xsd:string\">" + text + "</" + op + "Return>";
        } else {
            String type = op.replaceFirst("^[gs]et", "");
            type = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Response";
            String extra = "";
            if (op.equals("activate")) {
                // the account is denied and no licence file is sent
                extra = "<emailAddressStatus xsi:type=\"xsd:string\">DEN</emailAddressStatus>"
                    + "<licenseFileType xsi:type=\"xsd:string\">NONE</licenseFileType>" + emptyArray("licenseFile", "xsd:string");
            } else if (op.equals("getLists")) {
                extra = emptyArray("proofCodes", "ns1:ListElement") + emptyArray("schoolCountries", "ns1:ListElement")
                    + emptyArray("studentTypes", "ns1:ListElement") + emptyArray("studyFields", "ns1:ListElement");
            }
            ret = "<" + op + "Return xsi:type=\"ns1:" + type + "\">" + extra
                + "<errors xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns1:ListElement[1]\">"
                + "<item xsi:type=\"ns1:ListElement\"><code xsi:type=\"xsd:string\">REFUSED</code>"
                + "<description xsi:type=\"xsd:string\">This activation service stand-in refuses every "
                + "account and activation.</description></item></errors>"
                + "<success xsi:type=\"xsd:boolean\">false</success></" + op + "Return>";
        }
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Body>"
            + "<ns1:" + op + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
            + " xmlns:ns1=\"" + NS + "\">" + ret + "</ns1:" + op + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private static String emptyArray(String name, String type) {
        return "<" + name + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"" + type + "[0]\"/>";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Student activation service stand-in (refuses) on http://127.0.0.1:"
            + server.getAddress().getPort() + "/svaws");
    }
}
