// The host's part for the TCP/IP and UDP instrument objects (054, 055), and no more. The engine's
// tcpip and udp functions construct them after the licence check, which the engine stand-in
// refuses (shown first); the objects are then made as the engine makes them for their
// properties, and set up from there: host and port, open, write a command, read the answer.
// The instrument is -Dinstr.host and -Dinstr.port (TCP); without a port an echo server on this
// machine stands in for it. -Dinstr.command is the command (default *IDN?).
// Run: jshell --class-path target/classes:$(cat cp.txt) -R-Dinstr.port=5025 examples/055_instrument.jsh
import com.mathworks.toolbox.instrument.*;
import java.io.*;
import java.net.*;
import java.util.Arrays;

String host = System.getProperty("instr.host", InetAddress.getLoopbackAddress().getHostAddress());
int port = Integer.getInteger("instr.port", 0);
if (port == 0) {
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    port = server.getLocalPort();
    Thread echo = new Thread(() -> {
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            for (int b; (b = in.read()) >= 0; out.flush())
                out.write(b);
        } catch (IOException e) { }
    });
    echo.setDaemon(true);
    echo.start();
    System.out.println("echo server on " + host + ":" + port);
}
try { new TCPIP(host, port); } catch (Exception e) { System.out.println("tcpip: " + e.getMessage()); }
TCPIP tcpip = new TCPIP();
tcpip.setRemoteHost(host);
tcpip.setRemotePort(port);
tcpip.fopen();
tcpip.fprintf(System.getProperty("instr.command", "*IDN?"));
System.out.println("read: " + Arrays.toString(tcpip.fgetl()));
tcpip.fclose();
System.out.println(tcpip.display());
/exit
