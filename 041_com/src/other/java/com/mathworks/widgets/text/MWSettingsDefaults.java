/*
 * Holds the MATLAB editor's default setting values as static constants, which
 * MWSettingsInitializer copies into the NetBeans settings map. Most values are read from
 * EditorPrefsAccessor, UIManager or other helpers once, at class initialization. Several colorings
 * are built from fields declared above them.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;
import com.mathworks.widgets.text.mcode.codepad.CodepadOptions;

import java.awt.Color;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.UIManager;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.Coloring;

/**
 * <code>MWSettingsDefaults</code> defines MATLAB specific editor settings
 * defaults.
 *
 * @see org.netbeans.editor.Settings
 */
public class MWSettingsDefaults {

    /**
     * Only static values live here, so no instances are made.
     */
    private MWSettingsDefaults() {
    }

    /**
     * Preference-backed defaults are read once, when the class initializes. Later preference
     * changes do not update these fields.
     */
    public static final Boolean defaultEmacsSmartTab = EditorPrefsAccessor.isEmacsStyleTab();
    public static final Boolean defaultMWMatchBraceOnKeyOption = EditorPrefsAccessor.isDelimMatchingWhileTyping();
    public static final Boolean defaultMWMatchBraceOnArrowOption = EditorPrefsAccessor.isDelimMatchingWhileMousing();
    public static final Integer defaultMWMatchBraceKeyAction = EditorPrefsAccessor.getDelimMatchTypeWhileTyping();
    public static final Integer defaultMWMismatchBraceKeyAction = EditorPrefsAccessor.getDelimMismatchTypeWhileTyping();
    public static final Integer defaultMWMatchBraceArrowAction = EditorPrefsAccessor.getDelimMatchTypeWhileMousing();
    public static final Integer defaultMWMismatchBraceArrowAction = EditorPrefsAccessor.getDelimMismatchTypeWhileMousing();
    public static final Coloring defaultTextColoring = EditorPrefsAccessor.getTextColoring();
    /**
     * This relies on defaultTextColoring being declared above it. Static initializers run in
     * textual order, so moving this line higher would pass null.
     */
    public static final Coloring defaultTextPrintingColoring = STPPrefsManager.computePrintingColoring(defaultTextColoring, EditorPrefsAccessor.getPrintingBodyFont());
    public static final Boolean defaultExpandTabs = Boolean.TRUE;
    /**
     * These are fixed values, unlike the preference-driven tab and indent fields further down.
     */
    public static final Integer defaultTabSize = 8;
    public static final Integer defaultShiftWidth = 4;
    public static final Integer defaultTextLimitWidth = EditorPrefsAccessor.getTextLimit();
    public static final Boolean defaultTextLimitLineVisible = EditorPrefsAccessor.isTextLimitOn();
    public static final Integer defaultTextLimitLineWidth = EditorPrefsAccessor.getTextLimitLineWidth();
    public static final Color defaultTextLimitLineColor = EditorPrefsAccessor.getTextLimitLineColor();
    public static final RenderingHints defaultRenderingHints = GraphicsUtils.getAntialiasingRenderingHints();
    /**
     * Any character for which Character.isUnicodeIdentifierPart is true counts as part of an
     * identifier. For example, 'a', '7' and '_' are accepted, while '.' and ' ' are rejected.
     */
    public static final Acceptor defaultIdentifierAcceptor = new Acceptor() {
        public final boolean accept(final char c) {
            return Character.isUnicodeIdentifierPart(c);
        }
    };

    public static final Boolean defaultHighlightCaretRow = EditorPrefsAccessor.isHighlightCaretRow();
    public static final Color defaultHighlightCaretRowBackColor = EditorPrefsAccessor.getHighlightCaretRowColor();

    /**
     * Only a background is given. The null font and foreground come from other colorings.
     */
    public static final Coloring defaultHighlightCaretRowColoring =
        new Coloring(null, null, defaultHighlightCaretRowBackColor);


    public static final Boolean defaultCaretSimpleMatchBrace = Boolean.FALSE;
    public static final Integer defaultLineBatchSize = 20;
    public static final Coloring defaultMWInFocusSelectionColor = new Coloring(null,
        ColorUtils.getTextSelectionForegroundColor(),
        ColorUtils.getTextSelectionBackgroundColor());
    /**
     * Out-of-focus selection uses fixed black-on-light-gray instead of the system selection colors
     * used for the in-focus case.
     */
    public static final Coloring defaultMWOutofFocusSelectionColor = new Coloring(null, SystemColor.black,
        Color.lightGray);

    /**
     * UIManager.getColor returns null when the look and feel lacks the key, and that null would
     * flow into the line-number coloring.
     */
    private static final Color sPanelColor = UIManager.getColor("control");
    private static final Color sTextColor = UIManager.getColor("controlText");
    public static final Color defaultLineNumberBackColor = sPanelColor;
    public static final Color defaultLineNumberForeColor = sTextColor;
    public static final Coloring defaultLineNumberColoring = new Coloring(
        null, defaultLineNumberForeColor, defaultLineNumberBackColor);
    public static final Color defaultHighlightSearchForeColor = Color.black;
    public static final Color defaultHighlightSearchBackColor = new Color(255, 255, 128);
    public static final Coloring defaultHighlightSearchColoring =
        new Coloring(null, defaultHighlightSearchForeColor,
            defaultHighlightSearchBackColor);
    /**
     * This is the same Coloring instance as the in-focus selection, so incremental-search matches
     * look like selected text.
     */
    public static final Coloring defaultIncSearchColoring = defaultMWInFocusSelectionColor;
    public static final Insets defaultScrollFindInsets = new Insets(-10,5,-90,5);
    public static final Boolean defaultStatusBarVisible = Boolean.FALSE;

    //constants for printing styles
    public static final int PRINTSTYLE_BW = 1;
    public static final int PRINTSTYLE_COLOR = 2;
    public static final int PRINTSTYLE_STYLED = 3;

    /**
     * These are primitives. The initializer boxes them before putting them into the settings map.
     */
    public static final boolean defaultShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
    public static final int defaultSpacesPerIndent = EditorPrefsAccessor.getSpacesPerIndent();
    public static final Integer defaultSpacesPerTab = EditorPrefsAccessor.getSpacesPerTab();
	public static final boolean defaultTabToSpace = EditorPrefsAccessor.isTabChangedToSpaces();

    /**
     * Read only for the M-code highlighting instance. Other languages' settings are not reflected
     * here.
     */
    public static final boolean defaultSyntaxHighlighting =
        EditorPreferences.isSyntaxHighlightingEnabled(MSyntaxHighlighting.INSTANCE);
    public static final Coloring defaultHighlightLines =  new Coloring(null, null, CodepadOptions.getHighlightingColor());

    public static final Integer defaultCaretBlinkRate = MJUtilities.getCaretBlinkRate();
    public static final String defaultCaretTypeInsertMode = "thin-line-caret";
    
    public static final Color defaultCellBreak_CodeFold_Color = new Color(168, 168, 168);      
    /**
     * The gray is the foreground; the background is left null.
     */
    public static final Coloring defaultCodeFoldingColoring = new Coloring(null, defaultCellBreak_CodeFold_Color, null);

}
