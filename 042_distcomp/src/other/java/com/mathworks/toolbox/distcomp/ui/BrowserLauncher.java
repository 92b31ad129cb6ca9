package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Class containing method to launch the system web browser at a given URL
 *
 */
public class BrowserLauncher {
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    private BrowserLauncher() {}
    
    /**
     * Rejects a null URL, and any protocol other than HTTP or HTTPS compared case-insensitively,
     * with IllegalArgumentException.
     */
    public static void launchURL(Frame parentFrame, URL url) {
        if (url == null) {
            throw new IllegalArgumentException("URL cannot be null");
        }
        if (!url.getProtocol().toUpperCase().equals("HTTP") &&
            !url.getProtocol().toUpperCase().equals("HTTPS")) {
            throw new IllegalArgumentException("Can only open HTTP or HTTPS URL's");
        }
        
        String[] c = null;
        // Only the "Mac OS" and "Windows" prefixes are special. Every other OS takes the generic
        // UNIX path.
        String osName = System.getProperty("os.name");
        boolean macOsX = false;
        boolean windows = false;
        if (osName.startsWith("Mac OS")) {
            macOsX = true;
        } else if (osName.startsWith("Windows")) {
            windows = true;
        }
        
        if (macOsX) {
            // Let the "open" command hand the URL to the system.
            c = new String[] {"open", url.toString()};
        } else if (windows) {
            // The URL is passed as a separate argument, not spliced into a shell string.
            c = new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
        } else {
            // Support generic UNIX.
            c = browserCommand(HTMLPrefs.getSystemBrowser(), url.toString());
        }
        
        try {
            // exec does not wait for the browser. Only a failure to start the command reaches the
            // dialog below.
            Runtime.getRuntime().exec(c);
        } catch (IOException e) {
            // Log this exception and give the user the URL to direct them to
            // the help.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open system browser.", e);
            //
            // I want the error dialog to be the same width as the warning dialogs
            // that Swing competes for its message dialogs.  To do this we base the 
            // width on the icon used for those warning dialogs.
            Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");
            int iconWidth = warningIcon.getIconWidth();
            
            MJEditorPane message = new MJEditorPane();
            // A right inset equal to the warning icon's width sets the dialog's width.
            message.setBorder(new EmptyBorder(0, 0, 0, iconWidth));
            message.setOpaque(false);
            message.setEditable(false);
            message.setContentType("text/html");
            // The URL fills placeholder {0} of the resource text, which is rendered as HTML.
            message.setText(MessageFormat.format(
                sRes.getString("browser.error.dialog.message"), url));
            final String title = sRes.getString("browser.error.dialog.title");
            
            MJOptionPane.showMessageDialog(parentFrame, message, title, 
                JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Splits the browser preference on whitespace, so it may carry arguments. The URL is always
     * the last element. For example, "mybrowser --new" gives ["mybrowser", "--new", url]. A null
     * preference gives [url] alone.
     */
    private static String[] browserCommand(String browser, String url) {
        List<String> args = new ArrayList<String>();
        if (browser != null) {
            StringTokenizer st = new StringTokenizer(browser);
            while (st.hasMoreTokens()) {
                args.add(st.nextToken());
            }
        }
        args.add(url);
        return args.toArray(new String[args.size()]);
    }
}
