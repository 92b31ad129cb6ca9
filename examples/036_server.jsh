// The host's part for the diff/merge link server: start it as the host does when the auto-start
// preference is on, keep it up for a while (the host runs), then stop it as the host does on quit.
// Settings: -R-Dhost.root=<folder> (the root the engine stand-in reports; default: the working folder),
// -R-Dseconds=<n> (how long the host runs; default 60).
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/036_server.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.difflink.server.ServerMain;

NativeMatlab.startEngine(false);

ServerMain.start();
System.out.println("link server running: " + ServerMain.isRunning() + ", root " + ServerMain.getLinkVersion().getMatlabRoot());
Thread.sleep(1000L * Long.getLong("seconds", 60));
ServerMain.stop();
System.out.println("link server running: " + ServerMain.isRunning());
/exit
