/*
 * Reads and writes the variable highlighting preferences through Prefs, passing each key's default
 * constant to the getter. The setters for the enabled, automatic and quick-rename flags store the
 * value first and then notify every registered setting listener, so listeners read the new value.
 * The nonlocal-highlighting setter stores its value without notifying. Listeners live in one
 * static collection shared by all callers.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

public class VariableHighlightPrefs {

    public static final String HIGHLIGHT_COLOR_PREF_KEY = "Editor.VariableHighlighting.Color";
    public static final Color DEFAULT_VAR_HIGHLIGHT_COLOR = new Color(208, 249, 244);
    public static final String VARIABLE_HIGHLIGHT_ENABLED_PREF_KEY = "Editor.VariableHighlighting";
    public static final boolean VARIABLE_HIGHLIGHT_ENABLED_DEFAULT = true;
    public static final String AUTO_HIGHLIGHT_PREF_KEY = "Editor.VariableHighlighting.Automatic";
    public static final boolean AUTO_HIGHLIGHT_DEFAULT = true;
    public static final String VARIABLE_QUICK_RENAME_PREF_KEY = "Editor.VariableHighlighting.VariableQuickRename";
    public static final boolean VARIABLE_QUICK_RENAME_DEFAULT = true;    
    public static final String NONLOCAL_TEXT_COLOR_PREF_KEY = "Editor.NonlocalVariableHighlighting.TextColor";
    public static final Color NONLOCAL_VAR_TEXT_COLOR_DEFAULT = new Color(2, 120, 128);
    public static final boolean NONLOCAL_VAR_HIGHLIGHT_ENABLE_DEFAULT = true;
    public static final String NONLOCAL_VAR_HIGHLIGHT_ENABLED_PREF_KEY = "Editor.NonlocalVariableHighlighting";
    /**
     * Vector keeps insertion order and allows duplicates, so a listener added twice is called
     * twice and needs two removals.
     */
    private static final Collection<ActionListener> SETTINGS_LISTENERS = new Vector<ActionListener>();

    private VariableHighlightPrefs() { }

    public static boolean isVariableHighlightingEnabled() {
        return Prefs.getBooleanPref(VARIABLE_HIGHLIGHT_ENABLED_PREF_KEY, VARIABLE_HIGHLIGHT_ENABLED_DEFAULT);
    }
    
    /**
     * Storing before firing matters: a listener that calls isVariableHighlightingEnabled already
     * sees b.
     */
    public static void setVariableHighlightingEnabled( final boolean b ) {
        Prefs.setBooleanPref(VARIABLE_HIGHLIGHT_ENABLED_PREF_KEY, b );
        fireAllSettingChangeListeners();
    }
    
    public static boolean isAutoHighlighting() {
        return Prefs.getBooleanPref(AUTO_HIGHLIGHT_PREF_KEY, AUTO_HIGHLIGHT_DEFAULT);
    }

    public static void setAutoHighlighting( final boolean b ) {
        Prefs.setBooleanPref(AUTO_HIGHLIGHT_PREF_KEY, b );
        fireAllSettingChangeListeners();
    }
    
    public static void addSettingChangeListener(ActionListener toAdd){
        SETTINGS_LISTENERS.add(toAdd);
    }

    public static void removeSettingChangeListener(ActionListener toRemove){
        SETTINGS_LISTENERS.remove(toRemove);
    }

    private static void fireAllSettingChangeListeners(){
        for( ActionListener l : SETTINGS_LISTENERS ){
            // Listeners always get a null event and must not read it; it only signals that some
            // setting changed, not which one.
            l.actionPerformed(null);
        }
    }
    
    public static boolean isVariableQuickRename() {
        return Prefs.getBooleanPref(VARIABLE_QUICK_RENAME_PREF_KEY, VARIABLE_QUICK_RENAME_DEFAULT );
    }
    
    public static void setVariableQuickRename(final boolean b) {
        Prefs.setBooleanPref(VARIABLE_QUICK_RENAME_PREF_KEY, b );
        fireAllSettingChangeListeners();
    }

    public static Color getPreferredHighlightColor(){
        return Prefs.getColorPref(HIGHLIGHT_COLOR_PREF_KEY, DEFAULT_VAR_HIGHLIGHT_COLOR );
    }

    /**
     * Unlike the other setters this one fires no setting listeners, so components relying on them
     * won't react to this change until something else triggers them.
     */
    public static void setNonlocalVariableHighlightingEnabled(final boolean b) {
        Prefs.setBooleanPref(NONLOCAL_VAR_HIGHLIGHT_ENABLED_PREF_KEY, b );
    }
    
    public static boolean isNonlocalVariableHighlightingEnabled() {
        return Prefs.getBooleanPref(NONLOCAL_VAR_HIGHLIGHT_ENABLED_PREF_KEY, NONLOCAL_VAR_HIGHLIGHT_ENABLE_DEFAULT );
    }

    /**
     * The default colour is used when the stored preference supplies none.
     */
    public static Color getPreferredNonlocalVariableTextColor(){
        return Prefs.getColorPref(NONLOCAL_TEXT_COLOR_PREF_KEY, NONLOCAL_VAR_TEXT_COLOR_DEFAULT );
    }      
}
