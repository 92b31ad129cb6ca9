/*
 * Reads and writes keyboard preferences for the command window and editor through Prefs: the
 * keybinding scheme, tab completion and delimiter matching. The editor's default scheme is picked
 * by platform once, when the class loads, while the command window always defaults to Emacs. All
 * delimiter matching options share one integer preference. Each getter masks out one bit field and
 * maps it to one of the UNDERLINE to NONE display constants. A zero field, or a bit pattern that
 * no constant names, falls back to that getter's default.
 */
package com.mathworks.services;

import com.mathworks.util.PlatformInfo;

/**
*  Keyboard and delimiter matching preferences for the command window
*  and the editor.
*/

public class KeyboardPrefs {
    /*
     * Support keybinding schemes for default Emacs, Windows,
     * and Mac preferences.
     */

    public static final int EDITOR_EMACS_KEYBINDINGS   = 2;
    /**
     * The two sets of scheme numbers differ: Emacs is 2 for the editor but 0 for the command
     * window, so passing CMDWIN_MAC_KEYBINDINGS (2) to the editor setter stores Emacs.
     */
    public static final int EDITOR_WINDOWS_KEYBINDINGS = 1;
    public static final int EDITOR_MAC_KEYBINDINGS     = 3;
    /**
     * Not final because the static block assigns it; every branch of that block writes it, so the
     * initial 2 is always replaced.
     */
    private static int EDITOR_DEFAULT_KEYBINDING_SCHEME = 2;

    public static final int CMDWIN_EMACS_KEYBINDINGS   = 0;
    public static final int CMDWIN_WINDOWS_KEYBINDINGS = 1;
    public static final int CMDWIN_MAC_KEYBINDINGS     = 2;
    private static final int CMDWIN_DEFAULT_KEYBINDING_SCHEME = CMDWIN_EMACS_KEYBINDINGS;

    static {
        if(PlatformInfo.isWindows()) {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_WINDOWS_KEYBINDINGS;
        }
        else if(PlatformInfo.isMacintosh()) {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_MAC_KEYBINDINGS;
        }
        else {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_EMACS_KEYBINDINGS;
        }
    }

    public static int getCmdWinKeybindingScheme() {
        return Prefs.getIntegerPref("CommandWindowKeyBindingScheme", CMDWIN_DEFAULT_KEYBINDING_SCHEME); //$NON-NLS-1$
     }

    public static int getEditorKeybindingScheme() {
        return Prefs.getIntegerPref("EditorKeyBindingScheme", EDITOR_DEFAULT_KEYBINDING_SCHEME); //$NON-NLS-1$
    }

    /**
     * Only 0, 1 or 2 pass; any other value, such as 3, throws IllegalArgumentException before the
     * preference is written.
     */
    public static void setCmdWinKeybindingScheme(int scheme) {
        if(scheme != CMDWIN_EMACS_KEYBINDINGS &&
            scheme != CMDWIN_WINDOWS_KEYBINDINGS &&
            scheme != CMDWIN_MAC_KEYBINDINGS) {
                throw new IllegalArgumentException("Unsupported keybinding scheme: " + scheme);
        }

        Prefs.setIntegerPref("CommandWindowKeyBindingScheme", scheme); //$NON-NLS-1$
    }

    /**
     * Only 1, 2 or 3 pass; the command window's Emacs value 0 throws here.
     */
    public static void setEditorKeybindingScheme(int scheme) {
        if(scheme != EDITOR_EMACS_KEYBINDINGS &&
            scheme != EDITOR_WINDOWS_KEYBINDINGS &&
            scheme != EDITOR_MAC_KEYBINDINGS) {
                throw new IllegalArgumentException("Unsupported keybinding scheme: " + scheme);
        }

        Prefs.setIntegerPref("EditorKeyBindingScheme", scheme); //$NON-NLS-1$
    }

    public static boolean isCmdWinTabCompletionEnabled() {
        return Prefs.getBooleanPref("CommandWindowTabCompletion", true); //$NON-NLS-1$
    }

    public static void setCmdWinTabCompletionEnabled(boolean enabled) {
        Prefs.setBooleanPref("CommandWindowTabCompletion", enabled); //$NON-NLS-1$
    }
    
    public static boolean isEditorTabCompletionEnabled() {
        return Prefs.getBooleanPref("EditorTabCompletion", true); //$NON-NLS-1$
    }

    public static void setEditorTabCompletionEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorTabCompletion", enabled); //$NON-NLS-1$
    }
    
    /**
     * Reads the same key that setTabNarrows writes; it is off unless the user sets it.
     */
    public static boolean isTabCompletionNarrowing() {
        return Prefs.getBooleanPref("CommandWindowTabNarrows", false); //$NON-NLS-1$
    }

	public static void setTabNarrows(boolean enabled) {
		Prefs.setBooleanPref("CommandWindowTabNarrows", enabled); //$NON-NLS-1$
	}
	
    //***********************************************
    // The delimiter matching options are stored in a single integer.
    // These flags set where in the integer the various bits represent
    // the corresponding options.
    //***********************************************

    public static final int MATCH_DELIMS_WHILE_TYPING = 0x0001;
    public static final int MATCH_DELIMS_WHILE_MOVING = 0x0002;

    public static final int UNDERSCORE_ON_KEYTYPED_MATCH = 0x1000;
    public static final int HIGHLIGHT_ON_KEYTYPED_MATCH  = 0x2000;
    public static final int KEYTYPED_MATCH_MASK          = 0x3000;

    public static final int STRIKETHRU_ON_KEYTYPED_ERROR = 0x4000;
    public static final int IGNORE_KEYTYPED_ERROR        = 0x8000;
    public static final int KEYTYPED_ERROR_MASK          = 0xC000;

    public static final int HIGHLIGHT_ON_ARROWKEY_MATCH  = 0x20000;
    public static final int ARROWKEY_MATCH_MASK          = 0x30000;

    public static final int BEEP_ON_ARROWKEY_ERROR       = 0x40000;
    public static final int IGNORE_ARROWKEY_ERROR        = 0x80000;
    public static final int ARROWKEY_ERROR_MASK          = 0xC0000;

    /**
    * The options for matching when highlighting is performed.
    */
    public static final int UNDERLINE   = 1;
    public static final int HIGHLIGHT   = 2;
    public static final int BALANCE     = 3;
    public static final int BEEP        = 4;
    public static final int STRIKETHRU  = 5;
    public static final int NONE        = 6;

    /**
     * The default 0x0003 turns on matching both while typing and while moving and leaves every
     * style field zero, so the style getters return BALANCE, BEEP, UNDERLINE and STRIKETHRU.
     */
    public static int getDelimiterMatchingOptions() {
        return Prefs.getIntegerPref("GeneralDelimiterOptions", MATCH_DELIMS_WHILE_TYPING
                                                             | MATCH_DELIMS_WHILE_MOVING ); //$NON-NLS-1$
    }


    /** Has the listener told when the delimiter matching options change. */
    public static void registerForDelimMatchingPrefs(PrefListener listener) {
        Prefs.addListener(listener, "GeneralDelimiterOptions"); //$NON-NLS-1$
    }

    /** @return true when the event is a change of the delimiter matching options */
    public static boolean didDelimMatchingPrefChange(PrefEvent e) {
        // Calling equals on the literal keeps a null key from throwing; the result is simply
        // false.
        return "GeneralDelimiterOptions".equals(e.getPrefKey()); //$NON-NLS-1$
    }

    public static void setDelimiterMatchingOption(int options) {
        Prefs.setIntegerPref("GeneralDelimiterOptions", options); //$NON-NLS-1$
    }

    public static boolean isDelimMatchingWhileTyping() {
        int options = getDelimiterMatchingOptions();
        if ((options & MATCH_DELIMS_WHILE_TYPING) == 0) return false;
        else                                            return true;
    }

    /**
     * Despite the name, this tests the MATCH_DELIMS_WHILE_MOVING bit.
     */
    public static boolean isDelimMatchingWhileMousing() {
        int options = getDelimiterMatchingOptions();
        if ((options & MATCH_DELIMS_WHILE_MOVING) == 0) return false;
        else                                            return true;
    }

    /**
     * With both bits set the field is 0x3000, which equals neither constant, so the result is
     * BALANCE, the same as when the field is zero.
     */
    public static int getDelimMatchTypeWhileTyping() {
        int mask  = getDelimiterMatchingOptions() & KEYTYPED_MATCH_MASK;
        int match = BALANCE;
        if (mask == 0x0) match = BALANCE;
        else {
            if (mask == UNDERSCORE_ON_KEYTYPED_MATCH) match = UNDERLINE;
            if (mask == HIGHLIGHT_ON_KEYTYPED_MATCH)  match = HIGHLIGHT;
        }
        return match;
    }

    /**
     * With both bits set the field is 0xC000, which matches neither branch and yields BEEP.
     */
    public static int getDelimMismatchTypeWhileTyping() {
        int mask     = getDelimiterMatchingOptions() & KEYTYPED_ERROR_MASK;
        int mismatch = BEEP;
        if (mask == 0)
            mismatch = BEEP;
        else {
            if (mask == STRIKETHRU_ON_KEYTYPED_ERROR) mismatch = STRIKETHRU;
            if (mask == IGNORE_KEYTYPED_ERROR)        mismatch = NONE;
        }
        return mismatch;
    }

    /**
     * The mask covers 0x30000, but only 0x20000 has a constant, so 0x10000 or 0x30000 leave the
     * result at UNDERLINE.
     */
    public static int getDelimMatchTypeWhileMousing() {
        int mask  = getDelimiterMatchingOptions() & ARROWKEY_MATCH_MASK;
        int match = UNDERLINE;

        if (mask == 0x0) match = UNDERLINE;
        else {
            if (mask == HIGHLIGHT_ON_ARROWKEY_MATCH)  match = HIGHLIGHT;
        }
        return match;
    }

    /**
     * A field of 0xC0000 matches neither constant and keeps STRIKETHRU.
     */
    public static int getDelimMismatchTypeWhileMousing() {
        int mask     = getDelimiterMatchingOptions() & ARROWKEY_ERROR_MASK;
        int mismatch = STRIKETHRU;
        if (mask == 0x0) mismatch = STRIKETHRU;
        else {
            if (mask == BEEP_ON_ARROWKEY_ERROR) mismatch = BEEP;
            if (mask == IGNORE_ARROWKEY_ERROR)  mismatch = NONE;
        }
        return mismatch;
    }
}
