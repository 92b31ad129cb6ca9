/*
 * Opens an HTTP or HTTPS URL in an external browser, choosing the command from the os.name
 * property. It uses open on Mac OS, cmd.exe start on Windows and the HTMLPrefs system browser on
 * other systems. A null URL or any other protocol raises IllegalArgumentException before anything
 * runs.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

class BrowserLauncher {
   private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(BrowserLauncher.class);

   public static void launchURL(Frame frame, URL url) {
      // Null is rejected first; the protocol is then uppercased before comparing, so "Https"
      // passes while "ftp" or "file" is rejected.
      if (url == null) {
         throw new IllegalArgumentException("URL cannot be null");
      } else if (!url.getProtocol().toUpperCase().equals("HTTP") && !url.getProtocol().toUpperCase().equals("HTTPS")) {
         throw new IllegalArgumentException("Can only open HTTP or HTTPS URL's");
      } else {
         String osName = System.getProperty("os.name");
         boolean isMac = false;
         boolean isWindows = false;
         // Any other os.name, such as Linux, takes the HTMLPrefs branch.
         if (osName.startsWith("Mac OS")) {
            isMac = true;
         } else if (osName.startsWith("Windows")) {
            isWindows = true;
         }

         if (isMac) {
            try {
               Runtime.getRuntime().exec(new String[]{"open", url.toString()});
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else if (isWindows) {
            try {
               // Escape characters that cmd.exe would otherwise treat as command separators or redirections.
               Runtime.getRuntime().exec("cmd.exe /C start " + url.toString().replaceAll("([&|<>^])", "^$1"));
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else {
            try {
               // The browser setting and the URL are joined with one space into a single command
               // string.
               Runtime.getRuntime().exec(HTMLPrefs.getSystemBrowser() + " " + url);
            } catch (IOException e) {
               // Only this branch tells the user: the failure is logged and a warning dialog shows
               // the URL, while Mac and Windows failures just print a stack trace.
               PackageInfo.LOGGER.log(DistcompLevel.ONE, "", e);
               int iconWidth = UIManager.getIcon("OptionPane.warningIcon").getIconWidth();
               MJEditorPane messagePane = new MJEditorPane();
               // The right border is as wide as the dialog's warning icon.
               messagePane.setBorder(new EmptyBorder(0, 0, 0, iconWidth));
               messagePane.setOpaque(false);
               messagePane.setEditable(false);
               messagePane.setContentType("text/html");
               messagePane.setText(sRes.getString("browser.error.dialog.message", url));
               MJOptionPane.showMessageDialog(frame, messagePane, sRes.getString("browser.error.dialog.title"), MJOptionPane.WARNING_MESSAGE);
            }
         }

      }
   }
}
