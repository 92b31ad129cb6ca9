/*
 * Supplies the editor's default settings. When the settings framework asks this initializer to
 * fill a map for MWKit, updateSettingsMap writes colorings, caret, tab, indent, brace-matching,
 * display and key-binding values into it; for any other settings class it adds nothing. The
 * key-binding list comes from getBindings, which reads a static scheme number. That number is read
 * from the editor preferences when the class loads and can later be replaced through
 * setBindingSet. removeListSetting is a separate helper that drops entries from a list-valued
 * setting.
 */
package com.mathworks.widgets.text;

import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsUtil;

/**
 * Initializer for settings which should be set whenever creating an editor pane
 * <p><p>
 * The Settings class provides a means to provide default values for settings.
 * When a settings is not explicitly set the default setting will be provided.
 * <p><p>
 * For valid values to be provided for those settings, a SettingsInitializer
 * must be used.  The MWSettingsInitializer performs the necessary mapping
 * of values to their corresponding settings for valid settings created by 
 * the MWTextComponent factory.
 * 
 */
public class MWSettingsInitializer extends Settings.AbstractInitializer {
   /**
    * Shared by every instance and read only by getBindings. It is taken from preferences once, at
    * class load, and after that changes only through setBindingSet.
    */
   private static int sKeyBindingScheme = EditorPrefsAccessor.getKeyBindingScheme();
   /**
    * Identifier of this initializer, passed to the superclass constructor.
    */
   public static final String NAME = "mw-settings-initializer";

    public MWSettingsInitializer() {
        super(NAME);
    }

    /**
     * Acts only when settingsClass is exactly MWKit, since the test compares identity, so a
     * subclass's own Class object gets nothing here. Entries already in the map under these keys
     * are overwritten.
     */
    public void updateSettingsMap(Class settingsClass, Map map) {
        if (settingsClass == MWKit.class) {
            map.put("status-bar-visible",
                    MWSettingsDefaults.defaultStatusBarVisible);

            map.put("highlight-caret-row",
                    MWSettingsDefaults.defaultHighlightCaretRow);
            // Colorings are stored through SettingsAdapter rather than map.put. The "default" call
            // below also passes a separate coloring for printing.
            SettingsAdapter.setColoring(this, map, "highlight-caret-row",
                    MWSettingsDefaults.defaultHighlightCaretRowColoring);
            // The base brace highlight is switched off; brace matching is driven by the mw- option
            // and action keys set further down.
            map.put("highlight-match-brace", Boolean.FALSE);

            SettingsAdapter.setColoring(this, map, "default",
                    MWSettingsDefaults.defaultTextColoring,
                    MWSettingsDefaults.defaultTextPrintingColoring);
            // Both caret modes take the text color as the preferences report it when this runs, so
            // the caret matches the text in insert and overwrite modes.
            map.put("caret-color-insert-mode", EditorPrefsAccessor.getTextColor());
            map.put("caret-color-overwrite-mode", EditorPrefsAccessor.getTextColor());
            SettingsAdapter.setColoring(this, map,
                    "line-number",
                    MWSettingsDefaults.defaultLineNumberColoring);
            SettingsAdapter.setColoring(this, map, "highlight-search",
                    MWSettingsDefaults.defaultHighlightSearchColoring);
            SettingsAdapter.setColoring(this, map, "inc-search",
                    MWSettingsDefaults.defaultIncSearchColoring);
            map.put("scroll-find-insets",
                    MWSettingsDefaults.defaultScrollFindInsets);
            
            // add the base MATLAB set of key bindings to the list
            map.put(MWSettingsNames.KEY_BINDING_LIST_MWSWING, getBindings());
            // Merges the seven custom names into the coloring-name list, so the framework handles
            // them as colorings. Their values are stored below: selections and highlight lines
            // through setColoring, and the brace keys through plain puts.
            SettingsUtil.updateListSetting(map, "coloring-name-list",
                    new String[]{MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION,
                            MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION,
                            MWSettingsNames.MATCH_BRACE_ARROW_ACTION,
                            MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION,
                            MWSettingsNames.SELECTION_IN_FOCUS,
                            MWSettingsNames.SELECTION_OUTOF_FOCUS,
                            MWSettingsNames.HIGHLIGHT_LINES});
            map.put(MWSettingsNames.EMACS_SMART_TAB, MWSettingsDefaults.defaultEmacsSmartTab);
 
            map.put(MWSettingsNames.MATCH_BRACE_KEY_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
            map.put(MWSettingsNames.MATCH_BRACE_ARROW_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);

            map.put(MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMatchBraceKeyAction);
            map.put(MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
            map.put(MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMatchBraceArrowAction);
            map.put(MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMismatchBraceArrowAction);

            SettingsAdapter.setColoring(this, map, MWSettingsNames.SELECTION_IN_FOCUS, MWSettingsDefaults.defaultMWInFocusSelectionColor);
            SettingsAdapter.setColoring(this, map, MWSettingsNames.SELECTION_OUTOF_FOCUS, MWSettingsDefaults.defaultMWOutofFocusSelectionColor);

            SettingsAdapter.setColoring(this, map, MWSettingsNames.HIGHLIGHT_LINES, MWSettingsDefaults.defaultHighlightLines);

            map.put("text-limit-line-visible", MWSettingsDefaults.defaultTextLimitLineVisible);
            map.put("text-limit-width", MWSettingsDefaults.defaultTextLimitWidth);

            // One boolean controls both the line numbers and the glyph gutter. The gutter is set
            // on the global AnnotationTypes instead of the map, so this side effect happens every
            // time a MWKit map is built.
            map.put("line-number-visible", new Boolean(MWSettingsDefaults.defaultShowLineNumbers));
            AnnotationTypes.getTypes().setShowGlyphGutter(new Boolean(MWSettingsDefaults.defaultShowLineNumbers));

            map.put("indent-shift-width", new Integer(MWSettingsDefaults.defaultSpacesPerIndent));

            // spaces-per-tab and tab-size get the same value, so tab stops and the tab key's width
            // agree.
            map.put("spaces-per-tab", MWSettingsDefaults.defaultSpacesPerTab);
            map.put("tab-size", MWSettingsDefaults.defaultSpacesPerTab);

            map.put("expand-tabs", new Boolean(MWSettingsDefaults.defaultTabToSpace));


            map.put(MWSettingsNames.EMACS_SMART_TAB, MWSettingsDefaults.defaultEmacsSmartTab);
            
            map.put(MWSettingsNames.MATCH_BRACE_KEY_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
            map.put(MWSettingsNames.MATCH_BRACE_ARROW_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);

            map.put(MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMatchBraceKeyAction);
            map.put(MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
            map.put(MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMatchBraceArrowAction);
            map.put(MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMismatchBraceArrowAction);
       
            map.put("caret-blink-rate",
                    MWSettingsDefaults.defaultCaretBlinkRate);
            // The insert-mode caret shape is fixed here rather than taken from MWSettingsDefaults.
            map.put("caret-type-insert-mode",
                    "thin-line-caret");
            map.put("caret-simple-match-brace",
                    MWSettingsDefaults.defaultCaretSimpleMatchBrace);
            map.put("identifier-acceptor",
                    MWSettingsDefaults.defaultIdentifierAcceptor);
            map.put("reindent-with-text-before", Boolean.FALSE);
            
            map.put("line-batch-size", MWSettingsDefaults.defaultLineBatchSize);

            // Rendering hints are added only off Macintosh; on Macintosh this initializer leaves
            // the key unset.
            if (!PlatformInfo.isMacintosh()) {
                map.put("rendering-hints", MWSettingsDefaults.defaultRenderingHints);
            }
        }
    }

    /**
     * Affects only later getBindings calls. Maps that were already filled keep the binding list
     * they were given.
     */
    public static void setBindingSet(int bindingType) {
        sKeyBindingScheme = bindingType;
    }

    /**
     * Removes every element equal to one in toRmv from the list stored under name, working on the
     * list that SettingsUtil.getClonedList returns and storing it back. Example: [a, b, a] with
     * toRmv [a] becomes [b]. Nothing happens when map is null or toRmv is null or empty.
     */
    public static void removeListSetting(Map map, String name, Object[] toRmv) {
        if (map != null) {
            if (toRmv != null && toRmv.length > 0) {
                List l = SettingsUtil.getClonedList(map, name);
                l.removeAll(Arrays.asList(toRmv));
                map.put(name, l);
            }
        }
    }

    /**
     * Builds a fresh list on each call. Scheme 2 gives the getEmacsBindings entries, plus
     * getEmacsMacBindings on Macintosh. Scheme 1 gives getWindowsBindings, plus
     * getWindowsMacBindings on Macintosh. Scheme 3 gives getMacBindings only, and any other value
     * gives an empty list.
     */
    public static List getBindings() {
        ArrayList bindList = new ArrayList();
            if (sKeyBindingScheme == 2) {
               bindList.addAll(Arrays.asList(MWSettingsDefaults.getEmacsBindings()));
               if (PlatformInfo.isMacintosh()) {
               bindList.addAll(Arrays.asList(MWSettingsDefaults.getEmacsMacBindings()));
               }
            } else if (sKeyBindingScheme == 1) {
                bindList.addAll(Arrays.asList(MWSettingsDefaults.getWindowsBindings()));
                if (PlatformInfo.isMacintosh()) {
                bindList.addAll(Arrays.asList(MWSettingsDefaults.getWindowsMacBindings()));
                }
            } else if (sKeyBindingScheme == 3) {
                bindList.addAll(Arrays.asList(MWSettingsDefaults.getMacBindings()));
            }
        return bindList;
    }
}
