package host;

import com.mathworks.jmi.NativeMatlab;

import java.lang.reflect.Method;

/*
 * Plays the host's part in starting the program, and no more: the host engine starts its engine
 * (here the stand-in com.mathworks.jmi.NativeMatlab) and then, from native code and off the event
 * thread, calls com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(showSplash,
 * restoreLayout, minimize). Native code reaches Java by name, and so does this launcher.
 *
 * Usage: HostLauncher [-nolayout] [-minimize]
 *   -nolayout  start with the initial layout instead of the saved one
 *   -minimize  start with the main frame minimized
 * The preference folder is the system property "prefdir" (default ~/.program-prefs).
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

        NativeMatlab.startEngine(true);

        Class desktopClass = Class.forName("com.mathworks.mde.desk.MLDesktop");
        Object desktop = desktopClass.getMethod("getInstance").invoke(null);
        Method init = desktopClass.getMethod("initMainFrame", boolean.class, boolean.class, boolean.class);
        init.invoke(desktop, Boolean.FALSE, Boolean.valueOf(restoreLayout), Boolean.valueOf(minimize));
    }
}
