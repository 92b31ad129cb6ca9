package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.widgets.SyntaxDelimiterPanel;

/**
 * A panel to display the delimiter matching preference.
 */
public class DelimiterMatchingPrefsPanel extends MJPanel {

    /**
     * SyntaxDelimiterPanel embedded here
     */
    private SyntaxDelimiterPanel fDelimiterPanel;
    
    /**
     * Static reference to the panel.
     */
    private static DelimiterMatchingPrefsPanel sPrefsPanel = null;

    /**
     * Creates the panel holding the delimiter panel.
     */
    public DelimiterMatchingPrefsPanel() {
        // One column of components with 4-pixel gaps.
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        setName("DelimiterPrefPanel");
        getAccessibleContext().setAccessibleName("Delimiter matching preference panel");

        // The panel starts from the currently stored delimiter matching options.
        fDelimiterPanel = new SyntaxDelimiterPanel(KeyboardPrefs.isDelimMatchingWhileTyping(),
                KeyboardPrefs.getDelimMatchTypeWhileTyping(), KeyboardPrefs.getDelimMismatchTypeWhileTyping(),
                KeyboardPrefs.isDelimMatchingWhileMousing(), KeyboardPrefs.getDelimMatchTypeWhileMousing(),
                KeyboardPrefs.getDelimMismatchTypeWhileMousing());
        fDelimiterPanel.setName("DelimeterPanel");
        fDelimiterPanel.getAccessibleContext().setAccessibleName("Delimiter matching preference panel");
        add(fDelimiterPanel);
    }//end constructor

    /**
     * Static Creation method which returns this instance 
     */
    public static MJPanel createPrefsPanel() {
        // Every call builds a new panel; the previous one is dropped.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new DelimiterMatchingPrefsPanel();
        return sPrefsPanel;
    }//end-createPrefspanel

    /**
     * Saves the panel's options when the changes are committed.
     * @param isOK whether the changes should be saved
     */
    public static void commitPrefsChanges(boolean isOK) {
        // Nothing is saved on cancel or before a panel exists.
        if (isOK && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }//end-commitPrefsChanges

    /**
     * Saves the delimiter matching option chosen in the panel.
     */
    private void saveOptions() {
       // Only the value chosen in the embedded panel is written.
       KeyboardPrefs.setDelimiterMatchingOption(getValue(fDelimiterPanel));
    }

    /**
     * The panel's choices as the single integer of flags that KeyboardPrefs stores; each
     * field's default choice is stored as zero.
     */
    static int getValue(SyntaxDelimiterPanel panel) {
        int options = 0;
        if (panel.isDelimMatchingWhileTyping()) options |= KeyboardPrefs.MATCH_DELIMS_WHILE_TYPING;
        if (panel.isDelimMatchingWhileMousing()) options |= KeyboardPrefs.MATCH_DELIMS_WHILE_MOVING;
        int match = panel.getDelimMatchTypeWhileTyping();
        if (match == KeyboardPrefs.UNDERLINE) options |= KeyboardPrefs.UNDERSCORE_ON_KEYTYPED_MATCH;
        if (match == KeyboardPrefs.HIGHLIGHT) options |= KeyboardPrefs.HIGHLIGHT_ON_KEYTYPED_MATCH;
        int mismatch = panel.getDelimMismatchTypeWhileTyping();
        if (mismatch == KeyboardPrefs.STRIKETHRU) options |= KeyboardPrefs.STRIKETHRU_ON_KEYTYPED_ERROR;
        if (mismatch == KeyboardPrefs.NONE) options |= KeyboardPrefs.IGNORE_KEYTYPED_ERROR;
        if (panel.getDelimMatchTypeWhileMousing() == KeyboardPrefs.HIGHLIGHT) options |= KeyboardPrefs.HIGHLIGHT_ON_ARROWKEY_MATCH;
        mismatch = panel.getDelimMismatchTypeWhileMousing();
        if (mismatch == KeyboardPrefs.BEEP) options |= KeyboardPrefs.BEEP_ON_ARROWKEY_ERROR;
        if (mismatch == KeyboardPrefs.NONE) options |= KeyboardPrefs.IGNORE_ARROWKEY_ERROR;
        return options;
    }

    /**
     * Get the help mapfile name for this panel.
     */
    public static String[] getHelpInfo() {
        // This is the help mapfile plus the topic id for this page.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_delimitermatching_prefs"};
    } //getHelpInfo()

   
}
