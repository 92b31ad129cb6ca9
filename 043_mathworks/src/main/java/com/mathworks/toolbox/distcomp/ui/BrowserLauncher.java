package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Opens a web page in an external browser, picking the launch command from the operating system
 * name.
 */
public class BrowserLauncher {

    private static final ResourceBundleUtilities sRes
        = ResourceBundleUtilities.getInstance(BrowserLauncher.class);

    /**
     * Launches the system browser to display a HTTP or HTTPS URL.
     * On platforms other than Mac and Windows, errors are reported to the user (via a dialog) and the log.
     *
     * @param parent  window to which any error message is bound
     * @param url     the URL to open just HTTP or HTTPS.
     */
    public static void launchURL(Frame parent, URL url) {

        if (url == null) {
            throw new IllegalArgumentException("URL cannot be null");
        }

        // The scheme check ignores case, so "http" and "HTTPS" both pass. Any other scheme, such
        // as file or mailto, is rejected before anything is launched.
        if (!(url.getProtocol().toUpperCase().equals("HTTP"))
            && !(url.getProtocol().toUpperCase().equals("HTTPS"))) {
            throw new IllegalArgumentException("Can only open HTTP or HTTPS URL's");
        }

        boolean isMacPlatform     = false;
        boolean isWindowsPlatform = false;
        String  osName = System.getProperty("os.name");

        // Mac OS X reports an os.name starting with "Mac OS". Any name that is neither Mac nor
        // Windows takes the Unix branch.
        if (osName.startsWith("Mac OS")) {
            isMacPlatform = true;
        } else if (osName.startsWith("Windows")) {
            isWindowsPlatform = true;
        }

        if (isMacPlatform) {
            // Apple
            try {
                Runtime.getRuntime().exec("open " + url);
            } catch (IOException e) {
                // On Mac and Windows a launch failure only reaches standard error, with no dialog
                // and no log entry.
                e.printStackTrace();
            }

        } else if (isWindowsPlatform) {
            // Windows. The URL is passed as a single argument so that characters
            // such as '&' are not interpreted by a command shell.
            try {
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()});
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Unix / Linux / Solaris etc
            try {
                // exec(String) splits its argument on whitespace, so the configured browser
                // setting may carry its own arguments ahead of the URL.
                Runtime.getRuntime().exec(HTMLPrefs.getSystemBrowser() + " " + url);
            } catch (IOException e) { // The configured system browser could not be started.

                // Log error.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "", e);

                // Inform user.
                int warningIconWidth = UIManager.getIcon("OptionPane.warningIcon").getIconWidth();
                MJEditorPane ed = new MJEditorPane();
                ed.setBorder(new EmptyBorder(0, 0, 0, warningIconWidth));
                // Non-opaque and read-only so the HTML pane reads as a plain message inside the
                // option pane.
                ed.setOpaque(false);
                ed.setEditable(false);
                ed.setContentType("text/html");
                // The URL is formatted into the localized HTML message.
                ed.setText(sRes.getString("browser.error.dialog.message", url));

                MJOptionPane.showMessageDialog(parent,
                                               ed,
                                               sRes.getString("browser.error.dialog.title"),
                                               JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
