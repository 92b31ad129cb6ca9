package com.mathworks.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * The student activator's SOAP client sends an activation request to a service on this machine,
 * which refuses the account; the client reads the refusal (no licence file, the service's error).
 */
class StudentActivationServiceTest {

    private static final String REFUSAL =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Body>"
        + "<ns1:activateResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
        + " xmlns:ns1=\"http://server.svaws.internal.mathworks.com\">"
        + "<activateReturn xsi:type=\"ns1:ActivateResponse\">"
        + "<emailAddressStatus xsi:type=\"xsd:string\">UNK</emailAddressStatus>"
        + "<licenseFileType xsi:type=\"xsd:string\">NONE</licenseFileType>"
        + "<licenseFile xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[0]\"/>"
        + "<errors xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns1:ListElement[1]\">"
        + "<item xsi:type=\"ns1:ListElement\"><code xsi:type=\"xsd:string\">1</code>"
        + "<description xsi:type=\"xsd:string\">Unknown account</description></item></errors>"
        + "<success xsi:type=\"xsd:boolean\">false</success>"
        + "</activateReturn></ns1:activateResponse></soapenv:Body></soapenv:Envelope>";

    @Test
    void activationIsRefusedAndTheRefusalIsRead() throws Exception {
        StringBuilder received = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/svaws", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            URL endpoint = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/svaws");
            StudentVersionActivationService service =
                new StudentVersionActivationServiceServiceLocator().getStudentVersionActivationService(endpoint);
            ActivateRequest request = new ActivateRequest();
            request.setEmailAddress("student@school.example");
            request.setSerialNumber("1234");
            request.setIncludeTemp(true);

            ActivateResponse response = service.activate(request);

            assertTrue(received.toString().contains("student@school.example"), received.toString());
            assertTrue(received.toString().contains("activate"), received.toString());
            assertFalse(response.isSuccess());
            assertEquals("UNK", response.getEmailAddressStatus());
            assertEquals("NONE", response.getLicenseFileType());
            assertEquals(0, response.getLicenseFile().length);
            assertEquals("Unknown account", response.getErrors()[0].getDescription());
        } finally {
            server.stop(0);
        }
    }
}
