/*
 * Writes MATLAB-specific defaults into the NetBeans settings map. updateSettingsMap acts only when
 * the kit class is exactly MWKit, and copies values from MWSettingsDefaults and
 * EditorPrefsAccessor under standard NetBeans keys and MWSettingsNames keys. It also appends the
 * custom coloring names to the coloring-name-list. Some colorings are set with a separate printing
 * variant. Besides filling the map, it has two global side effects: it changes the annotation
 * glyph gutter and registers the fold manager factories. removeListSetting is a static helper that
 * drops entries from a list-valued setting.
 */
package com.mathworks.widgets.text;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.fold.CustomFoldManagerFactoryProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsUtil;

/**
 * <code>MWSettingsInitializer</code> initializes default MATLAB specific
 * <code>Settings</code> values for <code>MWKit</code>.
 *
 * @see MWKit
 * @see org.netbeans.editor.Settings
 */
public class MWSettingsInitializer extends Settings.AbstractInitializer {
    /**
     * The name passed to AbstractInitializer identifies this initializer within the settings
     * system.
     */
    public static final String NAME = "mw-settings-initializer";
    public MWSettingsInitializer() {
        super(NAME);
    }

    //--------------------------------------------------------------
    // Settings.Initializer implementation
    //--------------------------------------------------------------

    public void updateSettingsMap(final Class kitClass, final Map settingsMap) {
        // This is an identity comparison, so subclasses of MWKit do not match. For any other kit
        // class the map is left untouched.
        if (kitClass == MWKit.class) {
            settingsMap.put("status-bar-visible", MWSettingsDefaults.defaultStatusBarVisible);
            settingsMap.put("highlight-caret-row", MWSettingsDefaults.defaultHighlightCaretRow);
            SettingsAdapter.setColoring(this, settingsMap, "highlight-caret-row",
                MWSettingsDefaults.defaultHighlightCaretRowColoring);

            settingsMap.put("highlight-match-brace",Boolean.FALSE); // turn the standard match brace option off

            // The "default" coloring gets both a screen variant and a printing variant. The
            // printing variant was derived from the text coloring and the print body font.
            SettingsAdapter.setColoring(this, settingsMap, "default",
                    MWSettingsDefaults.defaultTextColoring, MWSettingsDefaults.defaultTextPrintingColoring);

		    // Caret colors
            settingsMap.put("caret-color-insert-mode", EditorPrefsAccessor.getTextColor());
            // Both caret modes use the text color, which is read fresh on every call rather than
            // taken from a cached default.
            settingsMap.put("caret-color-overwrite-mode", EditorPrefsAccessor.getTextColor());


            // line-number coloring
            SettingsAdapter.setColoring(this, settingsMap,
                "line-number",
                MWSettingsDefaults.defaultLineNumberColoring);

            // highlight-search coloring
            SettingsAdapter.setColoring(this, settingsMap,
                "highlight-search",
                MWSettingsDefaults.defaultHighlightSearchColoring);

            // inc-search coloring
            SettingsAdapter.setColoring(this, settingsMap,
                "inc-search",
                MWSettingsDefaults.defaultIncSearchColoring);

            settingsMap.put("scroll-find-insets", MWSettingsDefaults.defaultScrollFindInsets);

            // These are the custom names whose entries are written further down. Adding them to
            // the coloring-name-list makes the settings system treat them as colorings.
            String[] coloringList = new String[]{
                MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION,
                MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION,
                MWSettingsNames.MATCH_BRACE_ARROW_ACTION,
                MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION,
                MWSettingsNames.SELECTION_IN_FOCUS,
                MWSettingsNames.SELECTION_OUTOF_FOCUS,
                MWSettingsNames.HIGHLIGHT_LINES
            };

            // Add new colorings to the standard coloring list.
            SettingsUtil.updateListSetting(settingsMap,
                    "coloring-name-list", coloringList);

            //Pull default values for customized features:
            // - Emacs style tabs
            // - Brace highlighting
            // - Selection and highlighted line colorings
            //
            settingsMap.put(MWSettingsNames.EMACS_SMART_TAB, MWSettingsDefaults.defaultEmacsSmartTab);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_KEY_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMatchBraceKeyAction);
            settingsMap.put(MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMatchBraceArrowAction);
            settingsMap.put(MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMismatchBraceArrowAction);
            SettingsAdapter.setColoring(this, settingsMap, MWSettingsNames.SELECTION_IN_FOCUS, MWSettingsDefaults.defaultMWInFocusSelectionColor);
            SettingsAdapter.setColoring(this, settingsMap, MWSettingsNames.SELECTION_OUTOF_FOCUS, MWSettingsDefaults.defaultMWOutofFocusSelectionColor);
            SettingsAdapter.setColoring(this, settingsMap, MWSettingsNames.HIGHLIGHT_LINES, MWSettingsDefaults.defaultHighlightLines);

            //set text limit line defaults
            settingsMap.put("text-limit-line-visible", MWSettingsDefaults.defaultTextLimitLineVisible);
            settingsMap.put("text-limit-width", MWSettingsDefaults.defaultTextLimitWidth);
            settingsMap.put("text-limit-line-width", MWSettingsDefaults.defaultTextLimitLineWidth);
            settingsMap.put("text-limit-line-color", MWSettingsDefaults.defaultTextLimitLineColor);

            //set line number visibility
            settingsMap.put("line-number-visible", new Boolean(MWSettingsDefaults.defaultShowLineNumbers));
            // This changes the global AnnotationTypes object rather than this map, so the glyph
            // gutter's visibility follows the line-number preference for every editor.
            AnnotationTypes.getTypes().setShowGlyphGutter(new Boolean(MWSettingsDefaults.defaultShowLineNumbers));

            //set shift width
            settingsMap.put("indent-shift-width", new Integer(MWSettingsDefaults.defaultSpacesPerIndent));

            //set spaces per tab
            settingsMap.put("spaces-per-tab", MWSettingsDefaults.defaultSpacesPerTab);
            // tab-size mirrors spaces-per-tab. For example, a preference of 4 makes a tab render 4
            // columns wide and also sets 4 spaces per tab.
            settingsMap.put("tab-size", MWSettingsDefaults.defaultSpacesPerTab);

            //set tab to space convertion
            settingsMap.put("expand-tabs", new Boolean(MWSettingsDefaults.defaultTabToSpace));

            settingsMap.put(MWSettingsNames.EMACS_SMART_TAB, MWSettingsDefaults.defaultEmacsSmartTab);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_KEY_OPTION, MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_OPTION ,  MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMatchBraceKeyAction);
            settingsMap.put(MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION, MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
            settingsMap.put(MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMatchBraceArrowAction);
            settingsMap.put(MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION, MWSettingsDefaults.defaultMWMismatchBraceArrowAction);

            // Caret blink rate
            settingsMap.put("caret-blink-rate", MWSettingsDefaults.defaultCaretBlinkRate);

            // Set our default insertMode custom caret.
            settingsMap.put("caret-type-insert-mode", MWSettingsDefaults.defaultCaretTypeInsertMode);

            settingsMap.put("caret-simple-match-brace", MWSettingsDefaults.defaultCaretSimpleMatchBrace);

            // Set identifier acceptor
            settingsMap.put("identifier-acceptor", MWSettingsDefaults.defaultIdentifierAcceptor);

            settingsMap.put("reindent-with-text-before", Boolean.FALSE);
            settingsMap.put("line-batch-size", MWSettingsDefaults.defaultLineBatchSize);
            //Set up code folding
            SettingsAdapter.setColoring(this, settingsMap, "code-folding", MWSettingsDefaults.defaultCodeFoldingColoring, MWSettingsDefaults.defaultCodeFoldingColoring);
            SettingsAdapter.setColoring(this, settingsMap, "code-folding-bar", MWSettingsDefaults.defaultCodeFoldingColoring, MWSettingsDefaults.defaultCodeFoldingColoring);
            // Fold manager registration happens as part of building the MWKit settings.
            CustomFoldManagerFactoryProvider.registerCodeFoldManagerFactories();

            // Change rendering hints for the editor pane.
            if (!PlatformInfo.isMacintosh()) {
                settingsMap.put("rendering-hints", MWSettingsDefaults.defaultRenderingHints);
            }
        }
    }

    /**
     * Does nothing if the map is null or the removal array is null or empty. Otherwise it takes a
     * list from getClonedList, removes every element equal to any given object, and stores that
     * list back under the same name. For example, [a, b, c] with [b, x] becomes [a, c].
     */
    public static void removeListSetting(Map settingsMap, String settingName, Object[] objectsToRemove) {
        // Remove specified entries from a list setting
        if ( settingsMap != null && objectsToRemove != null && objectsToRemove.length > 0 ) {
            List list = SettingsUtil.getClonedList(settingsMap, settingName);

            list.removeAll(Arrays.asList(objectsToRemove));
            settingsMap.put(settingName, list);
        }
    }
}
