package com.mathworks.services;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
* Wrapper class for retrieving, setting, and manipulating user's
* text color preferences.  The canonical example is the editor's
* preferred font color for keywords.
*/
public class ColorPrefs {

    public static final String TEXT_COLOR       = "ColorsText"; //$NON-NLS-1$
    public static final String BACKGROUND_COLOR = "ColorsBackground"; //$NON-NLS-1$
    public static final String USE_SYSTEM_COLORS = "ColorsUseSystem"; //$NON-NLS-1$

    public static final String M_COLORS     = "Colors_M_"; //$NON-NLS-1$
    public static final String HTML_COLORS  = "Colors_HTML_"; //$NON-NLS-1$
    
    public static final Color purple = new Color( 160, 32, 240 );
    public static final Color green = new Color( 34, 139, 34 );
    
    /** 
     * List of user-configurable colors.
     */
    private static final String[] CATEGORIES = { "Keywords", "Comments", "Strings", "UnterminatedStrings", "SystemCommands", "Errors", "HTMLLinks" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    
    /**
     * Six entries, one per M category in CATEGORIES order. The HTMLLinks category has no entry
     * here because its default comes from another preference.
     */
    private static final Color[] PALETTE = { Color.blue, green, purple, Color.red.darker(), Color.orange.darker(), Color.red };
    
    /**
     * Prepend the COLORS string to the category strings for scoping.
     */
    public static final String[] M_CATEGORIES = {
    	M_COLORS + CATEGORIES[0],
    	M_COLORS + CATEGORIES[1],
    	M_COLORS + CATEGORIES[2],
    	M_COLORS + CATEGORIES[3],
    	M_COLORS + CATEGORIES[4],
    	M_COLORS + CATEGORIES[5],
    };

    /**
     * Prepend the HTML_COLORS string to the category strings for scoping.
     */
    public static final String[] HTML_CATEGORIES = {
    	HTML_COLORS + CATEGORIES[6],
    };

    public static Color DEFAULT_TEXT_COLOR       = Color.black;
    public static Color DEFAULT_BACKGROUND_COLOR = Color.white;
    /**
     * Must stay index-aligned with M_CATEGORIES, because getDefaultColor returns the entry at the
     * index of the matching key. A longer M_CATEGORIES would index past the end of this array.
     */
    public static Color[] M_DEFAULT_COLORS = { PALETTE[0], PALETTE[1], PALETTE[2], PALETTE[3], PALETTE[4], PALETTE[5] };

    /**
     * Holds type and listener pairs. The same pair may be added more than once, and each copy is
     * notified.
     */
    private static Vector fColorListeners = new Vector();

    /** Whether code analyzer messages with an automatic fix get a background color. */
    private static final String USE_MLINT_AUTOFIX_BACKGROUND = "ColorsUseMLintAutoFixBackground"; //$NON-NLS-1$

    public static boolean isMLintAutoFixBackgroundEnabled() {
        return Prefs.getBooleanPref( USE_MLINT_AUTOFIX_BACKGROUND, true );
    }

    public static void addUseMLintAutoFixBackgroundListener( PrefListener listener ) {
        Prefs.addListener( listener, USE_MLINT_AUTOFIX_BACKGROUND );
    }

    public static void removeUseMLintAutoFixBackgroundListener( PrefListener listener ) {
        Prefs.removeListener( listener, USE_MLINT_AUTOFIX_BACKGROUND );
    }

    public static void addColorListener( String type, PrefListener listener ) {
        fColorListeners.addElement( new ColorListener(type, listener) );
    }

    public static void removeColorListener( String type, PrefListener listener ) {
        for (int ii = 0; ii < fColorListeners.size(); ii++) {
            ColorListener cl = (ColorListener) fColorListeners.elementAt( ii );
            if (cl.getType().equals(type) && cl.getListener().equals(listener)) {
                // Removes only the first matching pair, so a listener added twice stays registered
                // once.
                fColorListeners.remove( ii );
                break;
            }
        }
    }

    /**
    *  Set the color associated with 'key' to 'color'.
    */
    public static void setColorPref( String key, Color color ) {
        PrefsAWT.setColorPref( key, color );
    }

    /**
    *  Get the color associated with 'key', falling back to its default color.
    */
    public static Color getColorPref( String key ) {
        return PrefsAWT.getColorPref( key, getDefaultColor(key) );
    }

    /**
    * Get a default color.  Primarily useful for resetting colors.
    */
    public static Color getDefaultColor( String key ) {
        // A null key throws on startsWith. Keys outside both prefixes default to black.
        Color def = Color.black;
        if (( key.startsWith(M_COLORS) ) ) {
            for (int ii = 0; ii < M_CATEGORIES.length; ii++) {
                if ( M_CATEGORIES[ii].equals(key) ) {
                    return M_DEFAULT_COLORS[ii];
                }
            }
            // The key carries the M prefix but names no known category.
            return def;
        }
        else if ( key.startsWith(HTML_COLORS) ) {
            // Any key with the HTML prefix, not only the HTMLLinks category, defaults to the
            // command window link color, or to blue when that is unset.
            def = Prefs.getColorPref( "CommandWindowLinkColor", getDefaultHyperlinkColor() ); //$NON-NLS-1$
            return def;
        }
        else {
            return def;
        }
    }
    
    /** The colors of the code kinds and messages, each under its preference key. */
    public enum MatlabColor {
        KEYWORD(M_CATEGORIES[0]), COMMENT(M_CATEGORIES[1]), STRING(M_CATEGORIES[2]),
        UNTERMINATED_STRING(M_CATEGORIES[3]), SYSTEM_COMMAND(M_CATEGORIES[4]), ERROR(M_CATEGORIES[5]),
        WARNING(M_COLORS + "Warnings", new Color(255, 128, 0)), TYPE_SECTION(M_COLORS + "TypeSections", Color.gray),
        CW_ERROR("Colors_CW_Errors", Color.red), CW_WARNING("Colors_CW_Warnings", new Color(255, 128, 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        private final String fKey;
        private final Color fDefault;

        MatlabColor(String key) {
            this(key, ColorPrefs.getDefaultColor(key));
        }

        MatlabColor(String key, Color defaultColor) {
            fKey = key;
            fDefault = defaultColor;
        }

        public String getKey() {
            return fKey;
        }

        public Color getDefaultColor() {
            return fDefault;
        }

        /** The user's color for this kind, else its default. */
        public Color getPreferredColor() {
            return PrefsAWT.getColorPref(fKey, fDefault);
        }
    }

    /** The user's hyperlink color, else the standard default. */
    public static Color getHyperlinkColor() {
        return getColorPref(HTML_CATEGORIES[0]);
    }

    /**
    * Get the standard default hyperlink color.
    */
    public static Color getDefaultHyperlinkColor() {
        return Color.blue;
    }

    /**
    * Get the default text color.
    */
    public static Color getTextColor() {
        // System colors are used unless the preference is explicitly set to false, since its
        // default is true.
        if (getUseSystemColors()) {
            return getSystemTextColor();
        } else {
            return PrefsAWT.getColorPref( TEXT_COLOR, DEFAULT_TEXT_COLOR );
        }
    }

    /**
    * Get the default background color.
    */
    public static Color getBackgroundColor() {
        if (getUseSystemColors()) {
            return getSystemBackgroundColor();
        } else {
            return PrefsAWT.getColorPref( BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR );
        }
    }

    /**
    * Get the system text color.
    */
    public static Color getSystemTextColor() {
        // With the X11 toolkit, use plain black instead of the system
        // text color.
        if (PlatformInfo.isXWindows() && ("sun.awt.X11.XToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName()))) {
            return Color.black;
        } else {
            return SystemColor.textText;
        }
    }

    /**
    * Get the system background color.
    */
    public static Color getSystemBackgroundColor() {
        // With the X11 toolkit, use plain white instead of the system
        // background color.
        if (PlatformInfo.isXWindows() && ("sun.awt.X11.XToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName()))) {
            return Color.white;
        } else {
            return SystemColor.text;
        }
    }

    /**
    * Whether to use the system colors instead of the preferred
    * text and background colors.
    */
    private static boolean getUseSystemColors() {
        return Prefs.getBooleanPref( USE_SYSTEM_COLORS, true );
    }

    /**
     * Runs listeners on the calling thread. Only entries whose type equals langType exactly are
     * notified.
     */
    private static void notifyColorListenersMethod(String langType) {
        for (int ii = 0; ii < fColorListeners.size(); ii++) {
            ColorListener cl = (ColorListener) fColorListeners.elementAt( ii );
            if (cl.getType().equals( langType )) {
                PrefListener listener = cl.getListener();
                listener.prefChanged( new PrefEvent(null, langType, 1) );
            }
        }
    }

    public static void notifyColorListeners(String langType) {
        // Listeners always run on the event dispatch thread. From another thread this returns
        // before they run, and the list is read only when the queued task runs, so removals made
        // in between take effect.
        if (SwingUtilities.isEventDispatchThread()) {
            notifyColorListenersMethod( langType );
        } else {
            SwingUtilities.invokeLater( new NotifyColorListenerThread( langType ));
        }
    }

    private static class ColorListener {
        private String       fType;
        private PrefListener fListener;

        public ColorListener( String type, PrefListener listener ) {
            fType     = type;
            fListener = listener;
        }

        public String getType() {
            return fType;
        }

        public PrefListener getListener() {
            return fListener;
        }
    }

    /**
     * Queued with invokeLater, so it runs on the event dispatch thread rather than on a new
     * thread.
     */
    private static class NotifyColorListenerThread implements Runnable {
        private String fLangType;

        public NotifyColorListenerThread( String langType ) {
            fLangType = langType;
        }

        public void run() {
            notifyColorListenersMethod( fLangType );
        }
    }
}
