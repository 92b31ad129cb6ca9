package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.TextPrintPanel;

import java.awt.Font;

/**
 * The editor's page setup panel: print options and the body and header fonts, kept in the
 * editor's print preferences.
 */
public class EditorPrefsPrintPanel extends TextPrintPanel {

    private static EditorPrefsPrintPanel sPrefsPanel = null;

    public EditorPrefsPrintPanel(String fontLabel, Font[] fonts, String fileName) {
        super(EditorOptions.getPrintOptions(), true, fontLabel, fonts, fileName);
    }

    /**
     * Creates a new panel each time, from the stored options and fonts.
     */
    public static MJPanel createPrefsPanel() {
        String label = EditorApplication.intlString("pagesetup.fontlabel");
        String fileName = EditorApplication.intlString("pagesetup.title");
        Font[] fonts = new Font[3];
        if (Prefs.exists("EditorTextFont")) {
            fonts[0] = Prefs.getFontPref("EditorTextFont");
        }
        if (Prefs.exists("EditorHeaderFont")) {
            fonts[1] = Prefs.getFontPref("EditorHeaderFont");
        }
        sPrefsPanel = new EditorPrefsPrintPanel(label, fonts, fileName);
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean ok) {
        if (ok && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions() {
        int flags = getValue();
        EditorOptions.setPrintOptions(flags);
        Font[] fonts = getFonts();
        // As in the other text print panels: a font is stored only when its "use desktop font"
        // bit is clear (0x8000 body, 0x4000 header).
        if ((flags & 0x8000) == 0) {
            EditorOptions.setPrintingBodyCustomFont(fonts[0]);
        }
        if ((flags & 0x4000) == 0) {
            EditorOptions.setPrintingHeaderCustomFont(fonts[1]);
        }
    }
}
