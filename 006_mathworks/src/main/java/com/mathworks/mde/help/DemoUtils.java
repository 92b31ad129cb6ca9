/*
 * Opens a demo either by pointing the help browser at an HTML page or by calling the MATLAB
 * function demowin, and remembers which demo was shown last. displayDemo chooses the route from
 * the item's type, filename, source and callback. Calls into MATLAB set a wait cursor on the given
 * component, and an ExplorerCompletionObserver clears it when the call completes. Cursor changes
 * are applied on the Swing event thread.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DemoInfoItem;
import com.mathworks.util.FileUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.SwingUtilities;

public class DemoUtils {
    /**
     * Shared by every display call for all demos.
     */
    private static Matlab sMatlab = new Matlab();
    /**
     * Set after each successful display to the value of getIdentifier; stays null until the first
     * one.
     */
    private static String sCurrentDemoId;

    static void setCurrentDemoId(String demoId) {
        sCurrentDemoId = demoId;
    }

    static String getCurrentDemoId() {
        return sCurrentDemoId;
    }
    
    public static boolean displayDemoAndHighlightKeywords(DemoInfoItem item,
                                                          Component component,
                                                          String keywords[]) {
        return displayDemo(item, null, component, keywords);
    }

    public static boolean displayDemo(DemoInfoItem item, Component component) {
        return displayDemo(item, null, component, null);
    }

    public static boolean displayDemo(DemoInfoItem item, String overrideCallback, Component component) {
        return displayDemo(item, overrideCallback, component, null);
    }

    /**
     * When a type is set, the route depends on the item: a filename goes straight to the browser,
     * and the "M-file" type opens demosroot/html/<source>.html. Any other type runs demowin with
     * the source (or rootName when that is non-empty) and an empty description and URL. With no
     * type but a non-empty rootName, demowin gets the item's description (or the file's contents
     * when a filename is set) plus the file URL. When both type and rootName are empty, it returns
     * false, shows nothing and keeps the current demo id.
     */
    private static boolean displayDemo(DemoInfoItem item, String overrideCallback, 
                                       Component component, String keywords_for_highlighting[]) {
        // A non-null override replaces the item's callback even when it is the empty string, which
        // then counts as no callback.
        String rootName = (overrideCallback != null ? overrideCallback : item.getCallback());

        if (isNotEmpty(item.getType())) {
            if (isNotEmpty(item.getFilename())) {
                HelpBrowser.setCurrentLocationAndHighlightKeywords(item.getFilename(), 
                    keywords_for_highlighting, false);
            } else if ("M-file".equals(item.getType())) {
                String demosroot = getDemosroot(item.getXmlFilename());
                HelpBrowser.setCurrentLocationAndHighlightKeywords(demosroot + "/html/" + item.getSource() + ".html", 
                    keywords_for_highlighting, false);
            } else {
                String source = item.getSource();
                if (isNotEmpty(rootName)) {
                    source = rootName;
                }
                // The observer clears this wait cursor once demowin completes.
                setWaitCursor(component, true);

                sMatlab.fevalConsoleOutput("demowin", 
                    new Object[] {source, item.getProduct(), item.getLabel(), "", "", keywords_for_highlighting}, 
                        0, new ExplorerCompletionObserver(component));
            }
            setCurrentDemoId(getIdentifier(item));
            return true;
        }
        if (isNotEmpty(rootName)) {
            String desc = item.getTextDescription();
            setWaitCursor(component, true);

            if (isNotEmpty(item.getFilename())) {
                desc = readFileIntoDescription(item.getFilename());
            }
            String url = "";

            if (isNotEmpty(item.getFilename())) {
                url = XMLUtils.filePathAsUrl(item.getFilename());
            }
            sMatlab.fevalConsoleOutput("demowin", 
                new Object[] {rootName, item.getProduct(), item.getLabel(), desc, url, keywords_for_highlighting}, 
                    0, new ExplorerCompletionObserver(component));
            setCurrentDemoId(getIdentifier(item));
            return true;
        }
        return false;
    }

    /**
     * Off the event thread, the call is re-posted through CursorHandler, which calls this method
     * again on the event thread, where the else branch sets the cursor.
     */
    static void setWaitCursor(Component comp, boolean waitModeOn) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(comp, waitModeOn));
        } else {
            Cursor cursor = waitModeOn 
                ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
                : Cursor.getDefaultCursor();
            
            comp.setCursor(cursor);
        }
    }

    private static class CursorHandler implements Runnable {
        private Component fComp;
        private boolean fOn;
        
        public CursorHandler(Component comp, boolean on) {
            fComp = comp;
            fOn = on;
        }
        
        public void run() {
            setWaitCursor(fComp, fOn);
        }
    }

    /**
     * Drops the last 10 characters, the length of "/demos.xml", without checking what they are;
     * e.g. "d/ja/demos.xml" becomes "d/ja". Under a Japanese default locale a trailing "/ja" or
     * "\ja" is removed as well, giving "d".
     */
    private static String getDemosroot(String xmlFilename) {
        String demosroot = xmlFilename.substring(0, xmlFilename.length() - "/demos.xml".length());
        
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("ja")) {
            if (demosroot.endsWith("\\ja") || demosroot.endsWith("/ja")) {
                // remove trailing "/ja"
                demosroot = demosroot.substring(0, demosroot.length() - 3);
            }
        }
        return demosroot;
    }

    /**
     * A "$docroot" prefix is first resolved against the doc root. For a missing file, the
     * localized pattern is filled with a link to the help error page when the prefix was present,
     * and with the file name otherwise.
     */
    private static String readFileIntoDescription(String filename) {
        boolean isDocRootError = false;
        if (filename.startsWith("$docroot")) {
            filename = resolveDocrootPrefix(filename);
            isDocRootError = true;
        }
        
        String description = null;
        File file = new File(filename);
        if (file.exists()) {
            description = FileUtils.getFileContents(filename);
        } else if (isDocRootError) {
            Object args[] = new Object[] {"file:/" + getHelpErrPage()};
            description = MessageFormat.format("<p><p>"
                + HelpUtils.getLocalizedString("demos.cantfinddemoinhelp")
                + "<p>", args);
        } else {
            Object args[] = new Object[] {filename};
            description = MessageFormat.format("<p><p>" 
                + HelpUtils.getLocalizedString("demos.cantfinddemo")
                + "<p>", args);
        }
        return description;
    }

    private static class ExplorerCompletionObserver
        implements CompletionObserver {

        private Component fComp;

        private ExplorerCompletionObserver(Component comp) {
            fComp = comp;
        }

        /**
         * Both arguments are ignored; completion only restores the default cursor.
         */
        public void completed(int arg, Object aObjArg) {
            setWaitCursor(fComp, false);
        }
    }

    /**
     * Strips the 8-character "$docroot" prefix and appends the rest to the doc root after a "/".
     */
    private static String resolveDocrootPrefix(String filename) {
        return MLHelpServices.getDocRoot() + "/" + filename.substring("$docroot".length());
    }

    private static String getHelpErrPage() {
        return Matlab.matlabRoot() + "/toolbox/local/helperr.html";
    } 

    private static boolean isEmptyOrNull(String aString) {
        return (aString == null || aString.length() == 0);
    }

    private static boolean isNotEmpty(String aString) {
        return !isEmptyOrNull(aString);
    }

    /**
     * Prefers the filename, then the source, then the callback, skipping null or empty values. The
     * callback is returned as it is, so the result can be null.
     */
    static String getIdentifier(DemoInfoItem item) {
        if (isNotEmpty(item.getFilename())) {
            return item.getFilename();
        } else if (isNotEmpty(item.getSource())) {
            return item.getSource();
        } else {
            return item.getCallback();
        }
    }
}
