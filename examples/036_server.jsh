// The host's part for the diff/merge link server: start it as the host does when the auto-start
// preference is on, keep it up for a while (the host runs), then stop it as the host does on quit.
// Settings: -R-Dhost.root=<folder> (the root the engine stand-in reports; default: the working folder),
// -R-Dseconds=<n> (how long the host runs; default 60), -R-Dautostart=<true|false> (the host's auto-start
// preference; default true: the user has turned it on, so the host asks nothing after a comparison; with
// false it asks, which needs a screen and somebody to answer).
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/036_server.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.difflink.server.ServerMain;
import com.mathworks.comparisons.prefs.DiffLinkAutoStartPref;

NativeMatlab.startEngine(false);
DiffLinkAutoStartPref.getInstance().set(Boolean.parseBoolean(System.getProperty("autostart", "true")));

ServerMain.start();
System.out.println("link server running: " + ServerMain.isRunning() + ", root " + ServerMain.getLinkVersion().getMatlabRoot());
Thread.sleep(1000L * Long.getLong("seconds", 60));
ServerMain.stop();
System.out.println("link server running: " + ServerMain.isRunning());
/exit
