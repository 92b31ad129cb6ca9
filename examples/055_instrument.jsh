// The host's part for the TCP/IP, UDP and GPIB instrument objects (054, 055, 006), and no more.
// The engine's tcpip, udp and gpib functions construct them after the licence check, which the
// engine stand-in refuses: each constructor refuses, and no object is made.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/055_instrument.jsh
import com.mathworks.toolbox.instrument.*;

try { new TCPIP("localhost", 5025); } catch (Exception e) { System.out.println("tcpip: " + e.getMessage()); }
try { new UDP("localhost", 9090); } catch (Exception e) { System.out.println("udp: " + e.getMessage()); }
try { new GpibTEST("gpibtest", 0, 1); } catch (Exception e) { System.out.println("gpib: " + e.getMessage()); }
/exit
