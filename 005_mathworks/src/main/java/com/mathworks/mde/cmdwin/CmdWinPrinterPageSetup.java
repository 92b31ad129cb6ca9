package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.TextPrintPanel;

import java.awt.Font;
import java.util.ResourceBundle;

/**
 * This class provides the view for the Command Window page setup preference panel.
 */
public class CmdWinPrinterPageSetup extends TextPrintPanel {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    private static CmdWinPrinterPageSetup sPrefsPanel = null;

    /**
     * Constructor
     */
    public CmdWinPrinterPageSetup(String fontLabel, Font[] fonts, String title) {
        // Starts from the print options already stored in CmdWinPrefs.
        super(CmdWinPrefs.getPrintOptions(), false, fontLabel, fonts, title);
    }

    /**
     * This method will create the Command Window panel for use in the Preferences
     * Dialog.
     * @return MJPanel The created panel.
     */
    public static MJPanel createPrefsPanel() {
        // Allow for the prefs panel to be created multiple times
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        String label = sRes.getString("pagesetup.fontlabel");
        String title = "MATLAB Command Window";
        // Three slots, but only the text and header fonts are filled; a missing preference leaves
        // its slot null.
        Font[] fonts = new Font[3];
        if (Prefs.exists("CommandWindowTextFont")) {
            fonts[0] = Prefs.getFontPref("CommandWindowTextFont");
        }
        if (Prefs.exists("CommandWindowHeaderFont")) {
            fonts[1] = Prefs.getFontPref("CommandWindowHeaderFont");
        }

        sPrefsPanel = new CmdWinPrinterPageSetup(label, fonts, title);

        return sPrefsPanel;
    }

    /**
     * This method will allow the Prefs dialog to handle saving of preferences.
     */
    public static void commitPrefsChanges() {
        if (sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Saves the preferences only when the dialog was confirmed.
     * @param ok boolean True if the dialog was confirmed.
     */
    public static void commitPrefsChanges(boolean ok) {
        // Options are saved only when the dialog is confirmed, not when it is cancelled.
        if (ok) {
            commitPrefsChanges();
        }
    }

    private void saveOptions() {
        int flags = getValue();
        // Save print options and fonts
        Prefs.setIntegerPref("CommandWindowPrintOptions", flags);
        Font[] fonts = getFonts();
        // A font is stored only when its flag bit is clear: 0x8000 guards the text font and 0x4000
        // the header font.
        if ((flags & 0x8000) == 0) {
            Prefs.setFontPref("CommandWindowTextFont", fonts[0]);
        }
        if ((flags & 0x4000) == 0) {
            Prefs.setFontPref("CommandWindowHeaderFont", fonts[1]);
        }
    }
}
