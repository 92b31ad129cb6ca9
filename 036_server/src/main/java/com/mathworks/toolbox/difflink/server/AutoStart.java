package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.prefs.DiffLinkAutoStartPref;

/**
 * Starts the Diff Link server when this class is loaded if the auto start
 * preference or the test override is set, and starts or stops the server
 * whenever the preference changes.
 */
public class AutoStart {
    private AutoStart() {
    }

    /**
     * @return an empty array
     */
    public static String[] getClassNames() {
        return new String[0];
    }

    static {
        final DiffLinkAutoStartPref pref = DiffLinkAutoStartPref.getInstance();
        if (pref.get() || startServerForTest()) {
            new Thread(new Runnable() {@Override public void run() {ServerMain.start();}}).start();
        }
        pref.addListener(new Runnable() {
            @Override
            public void run() {
                if (pref.get()) {
                    ServerMain.start();
                } else {
                    ServerMain.stop();
                }
            }
        });
    }

    public static boolean startServerForTest() {
        return Boolean.valueOf(System.getenv("DIFF_LINK_AUTOSTART_OVERRIDE"));
    }
}
