package com.mathworks.mlwidgets.prefs;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.KeyboardPrefs;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * File > Preferences > Keyboard: the key binding schemes of the Command Window and the Editor and
 * the tab completion options, as <code>KeyboardPrefs</code> keeps them; OK stores them.
 */
public class KeyboardPrefsPanel extends MJPanel
{
    private static KeyboardPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    // The schemes in the order of the combo boxes' items: Windows, Emacs, Macintosh.
    private static final int[] CMDWIN_SCHEMES = {
        KeyboardPrefs.CMDWIN_WINDOWS_KEYBINDINGS,
        KeyboardPrefs.CMDWIN_EMACS_KEYBINDINGS,
        KeyboardPrefs.CMDWIN_MAC_KEYBINDINGS,
    };
    private static final int[] EDITOR_SCHEMES = {
        KeyboardPrefs.EDITOR_WINDOWS_KEYBINDINGS,
        KeyboardPrefs.EDITOR_EMACS_KEYBINDINGS,
        KeyboardPrefs.EDITOR_MAC_KEYBINDINGS,
    };

    private final MJComboBox fCmdWinSchemes;
    private final MJComboBox fEditorSchemes;
    private final MJCheckBox fCmdWinTabCompletion;
    private final MJCheckBox fEditorTabCompletion;
    private final MJCheckBox fTabNarrows;

    private KeyboardPrefsPanel()
    {
        super(new BorderLayout());
        String[] names = {
            sRes.getString("keyboard.windows"),
            sRes.getString("keyboard.emacs"),
            sRes.getString("keyboard.mac"),
        };
        fCmdWinSchemes = new MJComboBox(names);
        fCmdWinSchemes.setName("CmdWinKeyBindings");
        fCmdWinSchemes.setSelectedIndex(indexOf(CMDWIN_SCHEMES, KeyboardPrefs.getCmdWinKeybindingScheme()));
        fEditorSchemes = new MJComboBox(names);
        fEditorSchemes.setName("EditorKeyBindings");
        fEditorSchemes.setSelectedIndex(indexOf(EDITOR_SCHEMES, KeyboardPrefs.getEditorKeybindingScheme()));

        MJPanel bindings = new MJPanel(new MGridLayout(0, 2, 8, 4));
        bindings.setBorder(BorderFactory.createTitledBorder(sRes.getString("keyboard.keybindings")));
        bindings.add(new MJLabel(sRes.getString("keyboard.cmdwin")));
        bindings.add(fCmdWinSchemes);
        bindings.add(new MJLabel(sRes.getString("keyboard.editor")));
        bindings.add(fEditorSchemes);

        fCmdWinTabCompletion = new MJCheckBox(sRes.getString("keyboard.cmdwintab"), KeyboardPrefs.isCmdWinTabCompletionEnabled());
        fCmdWinTabCompletion.setName("CmdWinTabCompletion");
        fEditorTabCompletion = new MJCheckBox(sRes.getString("keyboard.editortab"), KeyboardPrefs.isEditorTabCompletionEnabled());
        fEditorTabCompletion.setName("EditorTabCompletion");
        fTabNarrows = new MJCheckBox(sRes.getString("keyboard.tabnarrows"), KeyboardPrefs.isTabCompletionNarrowing());
        fTabNarrows.setName("TabNarrows");

        MJPanel completion = new MJPanel(new MGridLayout(0, 1, 0, 4));
        completion.setBorder(BorderFactory.createTitledBorder(sRes.getString("keyboard.tabcompletion")));
        completion.add(fCmdWinTabCompletion);
        completion.add(fEditorTabCompletion);
        completion.add(fTabNarrows);

        MJPanel all = new MJPanel(new MGridLayout(0, 1, 0, 8));
        all.add(bindings);
        all.add(completion);
        add(all, BorderLayout.NORTH);
    }

    /**
     * A stored scheme that is not offered shows as the first item.
     */
    private static int indexOf(int[] schemes, int scheme)
    {
        for (int i = 0; i < schemes.length; ++i)
        {
            if (schemes[i] == scheme)
                return i;
        }
        return 0;
    }

    public static MJPanel createPrefsPanel()
    {
        sPrefsPanel = new KeyboardPrefsPanel();
        sPrefsPanel.setName("KeyboardPrefsPanel");
        return sPrefsPanel;
    }

    /**
     * On OK the schemes and options shown are stored; Cancel leaves the preferences as they were.
     */
    public static void commitPrefsChanges(boolean save)
    {
        if (save && sPrefsPanel != null)
        {
            KeyboardPrefs.setCmdWinKeybindingScheme(CMDWIN_SCHEMES[sPrefsPanel.fCmdWinSchemes.getSelectedIndex()]);
            KeyboardPrefs.setEditorKeybindingScheme(EDITOR_SCHEMES[sPrefsPanel.fEditorSchemes.getSelectedIndex()]);
            KeyboardPrefs.setCmdWinTabCompletionEnabled(sPrefsPanel.fCmdWinTabCompletion.isSelected());
            KeyboardPrefs.setEditorTabCompletionEnabled(sPrefsPanel.fEditorTabCompletion.isSelected());
            KeyboardPrefs.setTabNarrows(sPrefsPanel.fTabNarrows.isSelected());
        }
    }
}
