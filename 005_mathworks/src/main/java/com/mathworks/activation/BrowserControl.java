package com.mathworks.activation;

public class BrowserControl {
    private static final String[] BROWSERS
        = {"firefox",
            "mozilla", "netscape",
            "Open -a Safari", "opera", "konquerer"};

    // Utility class - no instances
    private BrowserControl() {
    }

    /**
     * Attempt to launch the specified URL in a browser.
     * @param url The URL to be launched in a browser.
     */
    public static void displayURL(String url) {
        Runtime runtime = Runtime.getRuntime();
        // Each browser is run as "name url", and the first exec that does not throw wins. exec
        // fails only when the program cannot start, so a browser that starts and then fails is not
        // retried. The command is split on spaces, so "Open -a Safari" runs open with arguments.
        if (!StudentActivator.isWindows()) {
            // Try each known browser in turn
            for (int cnt = 0; cnt < BROWSERS.length; cnt++) {
                String current = BROWSERS[cnt];
                String command = current + ' ' + url;
                try {
                    runtime.exec(command);
                    return;
                } catch (Exception ex) {
                    // try another
                }
            }
            // Did what we could - couldn't do more
            ActivatorOptionPane.show(StudentActivator.theFrame,
                "Unable to launch a browser.",
                "Browser Error",
                0,
                -1);
        } else {
            // On Windows the URL goes to the shell's registered handler. A failure is reported and
            // not retried.
            String command = "rundll32 url.dll,FileProtocolHandler " + url;
            try {
                runtime.exec(command);
            } catch (Exception ex) {
                StudentActivator.showException(ex);
            }
        }
    }
}
