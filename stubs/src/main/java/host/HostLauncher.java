package host;

import com.mathworks.jmi.NativeMatlab;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

/*
 * Plays the host's part in starting the program, and no more: the host engine starts its engine
 * (here the stand-in com.mathworks.jmi.NativeMatlab) and then, from native code and off the event
 * thread, calls com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(showSplash,
 * restoreLayout, minimize). Native code reaches Java by name, and so does this launcher.
 *
 * Usage: HostLauncher [-nolayout] [-minimize]
 *   -nolayout  start with the initial layout instead of the saved one
 *   -minimize  start with the main frame minimized
 * The preference folder is the system property "prefdir" (default ~/.program-prefs); the
 * installation folder is the system property "host.root" (default: host-root on the class path).
 */
public class HostLauncher {

    public static void main(String[] args) throws Exception {
        boolean restoreLayout = true;
        boolean minimize = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-nolayout")) {
                restoreLayout = false;
            } else if (args[i].equals("-minimize")) {
                minimize = true;
            } else {
                System.err.println("usage: HostLauncher [-nolayout] [-minimize]");
                System.exit(2);
            }
        }

        startEngine();

        Class desktopClass = Class.forName("com.mathworks.mde.desk.MLDesktop");
        Object desktop = desktopClass.getMethod("getInstance").invoke(null);
        Method init = desktopClass.getMethod("initMainFrame", boolean.class, boolean.class, boolean.class);
        init.invoke(desktop, Boolean.FALSE, Boolean.valueOf(restoreLayout), Boolean.valueOf(minimize));
    }

    /** The host's start of its engine, with the desktop, before the desktop's main frame. */
    public static void startEngine() throws Exception {
        // The installation folder: by default the minimal one shipped with the stand-ins (the
        // icons the desktop reads from the installation), when it lies in a folder.
        if (System.getProperty("host.root") == null) {
            URL root = HostLauncher.class.getResource("/host-root");
            if (root != null && "file".equals(root.getProtocol())) {
                System.setProperty("host.root", new File(root.toURI()).getPath());
            }
        }

        // The host's JVM option for the modal worker of its file dialogs (foxtrot): the event pump
        // on the event queue's public API, as this JVM opens no internals of java.awt to it.
        if (System.getProperty("foxtrot.event.pump") == null) {
            System.setProperty("foxtrot.event.pump", "foxtrot.pumps.JDK13QueueEventPump");
        }

        NativeMatlab.startEngine(true);
        // The host hands the file utilities the engine's path at start-up (they ask the engine for its folder).
        Class.forName("com.mathworks.fileutils.MatlabPath").getMethod("setInitialPath", String.class)
            .invoke(null, com.mathworks.jmi.Matlab.mtEval("matlabpath", 1));
    }
}
