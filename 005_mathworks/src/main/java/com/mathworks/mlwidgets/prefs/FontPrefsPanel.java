package com.mathworks.mlwidgets.prefs;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.fonts.FontPicker;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * File > Preferences > Fonts: the desktop's code font (for tools that show code) and its text font
 * (for the other tools), each chosen in a font picker; OK stores them in the font preferences.
 */
public class FontPrefsPanel extends MJPanel
{
    private static FontPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    private final FontPicker fCodeFontPicker;
    private final FontPicker fTextFontPicker;

    private FontPrefsPanel()
    {
        super(new BorderLayout());
        fCodeFontPicker = new FontPicker(FontPrefs.getCodeFont(), true);
        fCodeFontPicker.setNamesWithPrefix("CodeFont");
        fTextFontPicker = new FontPicker(FontPrefs.getTextFont(), true);
        fTextFontPicker.setNamesWithPrefix("TextFont");

        MJPanel pickers = new MJPanel(new MGridLayout(0, 1, 0, 8));
        pickers.add(titled(fCodeFontPicker, sRes.getString("fonts.codefont")));
        pickers.add(titled(fTextFontPicker, sRes.getString("fonts.textfont")));
        add(pickers, BorderLayout.NORTH);
    }

    private static MJPanel titled(FontPicker picker, String title)
    {
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(picker, BorderLayout.CENTER);
        return panel;
    }

    public static MJPanel createPrefsPanel()
    {
        sPrefsPanel = new FontPrefsPanel();
        sPrefsPanel.setName("FontPrefsPanel");
        return sPrefsPanel;
    }

    /**
     * On OK the chosen fonts are stored; Cancel leaves the preferences as they were.
     */
    public static void commitPrefsChanges(boolean save)
    {
        if (save && sPrefsPanel != null)
        {
            FontPrefs.setCodeFont(sPrefsPanel.fCodeFontPicker.getSelectedFont());
            FontPrefs.setTextFont(sPrefsPanel.fTextFontPicker.getSelectedFont());
        }
    }
}
