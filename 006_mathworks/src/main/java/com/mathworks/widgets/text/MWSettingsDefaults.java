package com.mathworks.widgets.text;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.widgets.STPPrefsManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.Coloring;

/**
 * Default editor settings for the Matlab tools
 *
 */
public class MWSettingsDefaults {

    /** is emacs smart tab */
    public static final Boolean defaultEmacsSmartTab = EditorPrefsAccessor.isEmacsStyleTab();

    /** Whether to highlight matching characters while typing */
    public static final Boolean defaultMWMatchBraceOnKeyOption = EditorPrefsAccessor.isDelimMatchingWhileTyping();

    /** Whether to highlight matching characters while mousing */
    public static final Boolean defaultMWMatchBraceOnArrowOption = EditorPrefsAccessor.isDelimMatchingWhileMousing();

    /** how to highlight matches when key-typing */
    public static final Integer defaultMWMatchBraceKeyAction = EditorPrefsAccessor.getDelimMatchTypeWhileTyping();

    /** how to highlight mismatches when key-typing */
    public static final Integer defaultMWMismatchBraceKeyAction = EditorPrefsAccessor
        .getDelimMismatchTypeWhileTyping();

    /** how to highlight matches when mousing */
    public static final Integer defaultMWMatchBraceArrowAction = EditorPrefsAccessor
        .getDelimMatchTypeWhileMousing();

    /** how to highlight mismatches when mousing */
    public static final Integer defaultMWMismatchBraceArrowAction = EditorPrefsAccessor
        .getDelimMismatchTypeWhileMousing();

    /**
     * Font used for the text.
     */
    public static final Font defaultFont = EditorPrefsAccessor.getFont();

    /**
     * Coloring used for comments in text.
     */
    public static final Coloring defaultCommentColoring = EditorPrefsAccessor.getCommentColoring();

    /**
     * Coloring used for unterminated strings (string that have no end on the same line) in text.
     */
    public static final Coloring defaultIncompleteStringColoring = EditorPrefsAccessor
        .getIncompleteStringColoring();

    /**
     * Coloring used for system commands in text.
     */
    public static final Coloring defaultSystemColoring = EditorPrefsAccessor.getSystemColoring();

    /**
     * Coloring used for errors in text.
     */
    public static final Coloring defaultErrorsColoring = EditorPrefsAccessor.getErrorsColoring();

    /**
     * Coloring used for keywords in text.
     */
    public static final Coloring defaultKeywordsColoring = EditorPrefsAccessor.getKeywordsColoring();

    /**
     * Coloring used for text in text.
     */
    public static final Coloring defaultTextColoring = EditorPrefsAccessor.getTextColoring();

    /**
     * Coloring used for strings in text.
     */
    public static final Coloring defaultStringColoring = EditorPrefsAccessor.getStringColoring();

    /**
     * Coloring used for text in text when printing.
     */
    public static final Coloring defaultTextPrintingColoring = STPPrefsManager.computePrintingColoring(
                                                                                                       defaultTextColoring,
                                                                                                       EditorPrefsAccessor.getPrintingBodyFont());

    /**
     * Expand tabs.
     */
    public static final Boolean defaultExpandTabs = Boolean.TRUE;

    /**
     * Tab size.
     */
    public static final Integer defaultTabSize = new Integer(8);

    /**
     * Indentation level.
     */
    public static final Integer defaultShiftWidth = new Integer(4);

    /**
     * Text limit width.
     */
    public static final Integer defaultTextLimitWidth = new Integer(EditorPrefsAccessor.getTextLimit());

    /**
     * Is the text limit line visible.
     */
    public static final Boolean defaultTextLimitLineVisible = new Boolean(EditorPrefsAccessor.isTextLimitOn());

    /**
     * Rendering hints.
     */
    public static final RenderingHints defaultRenderingHints = EditorPrefsAccessor.getAARenderingHints();

    /**
     * Identifier selection acceptor.
     */
    public static final Acceptor defaultIdentifierAcceptor = new Acceptor() {
        // Letters, digits and connecting punctuation such as '_' extend an identifier; '.', '-'
        // and spaces end it.
        public final boolean accept(final char ch) {
            return Character.isUnicodeIdentifierPart(ch);
        }
    };

    /**
     * Is the caret row to be highlighted.
     */
    public static final Boolean defaultHighlightCaretRow = new Boolean(EditorPrefsAccessor.isHighlightCaretRow());

    /**
     * Highlight caret row background color.
     */
    public static final Color defaultHighlightCaretRowBackColor = EditorPrefsAccessor.getHighlightCaretRowColor();

    /**
     * Highlight caret row coloring.
     */
    public static final Coloring defaultHighlightCaretRowColoring = new Coloring(null, null,
                                                                                 defaultHighlightCaretRowBackColor);

    /**
     * Whether simple brace matching is used. Default value is false.
     */
    public static final Boolean defaultCaretSimpleMatchBrace = Boolean.FALSE;

    public static final Integer defaultLineBatchSize = new Integer(20);

    /**
     * The in-focus pair follows the look-and-feel's selection colors. The out-of-focus pair below
     * is fixed at black on light gray.
     */
    public static final Coloring defaultMWInFocusSelectionColor = new Coloring(null,
                                                                               ColorUtils.getSelectionForegroundColor(),
                                                                               ColorUtils.getSelectionBackgroundColor());

    public static final Coloring defaultMWOutofFocusSelectionColor = new Coloring(null, SystemColor.black,
                                                                                  Color.lightGray);

    // -- Line number parameters ---
    private static final Color sPanelColor = UIManager.getColor("control");

    /**
     * Read once when the class is initialised. UIManager returns null for a key the look-and-feel
     * does not define, and a later look-and-feel change is not picked up.
     */
    private static final Color sTextColor = UIManager.getColor("controlText");

    public static final Color defaultLineNumberBackColor = sPanelColor;

    public static final Color defaultLineNumberForeColor = sTextColor;

    public static final Coloring defaultLineNumberColoring = new Coloring(null, defaultLineNumberForeColor,
                                                                          defaultLineNumberBackColor);

    // -- Highlight text parameters ---
    public static final Color defaultHighlightSearchForeColor = Color.black;

    /**
     * Light yellow behind black text.
     */
    public static final Color defaultHighlightSearchBackColor = new Color(255, 255, 128);

    public static final Coloring defaultHighlightSearchColoring = new Coloring(null, defaultHighlightSearchForeColor,
                                                                                defaultHighlightSearchBackColor);

    // -- Incremental Search parameter ---
    public static final Coloring defaultIncSearchColoring = defaultMWInFocusSelectionColor;

    // -- Find Text parameter ---
    public static final Insets defaultScrollFindInsets = new Insets(-10, 5, -90, 5);

    // -- Show Status Bar parameter ---
    public static final Boolean defaultStatusBarVisible = Boolean.FALSE;
    // Do not show status bar by default

    private static KeyBindingCollection sMacKeyCollection;

    /**
     * Each binding set is cached after its first successful read. A null result leaves the field
     * null, so the file is read again on the next call.
     */
    private static KeyBindingCollection sWindowsKeyCollection;

    private static KeyBindingCollection sEmacsKeyCollection;

    private static KeyBindingCollection sWindowsMacKeyCollection;

    private static KeyBindingCollection sEmacsMacKeyCollection;

    /**
     * Loaded during class initialisation; a missing bundle throws MissingResourceException at that
     * point.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    // --------------------------------------------------------------------
    // Printing Styles
    public static final int PRINTSTYLE_BW = 1;
    public static final int PRINTSTYLE_COLOR = 2;
    public static final int PRINTSTYLE_STYLED = 3;

    /**
     * Should the line numbers be displayed.
     */
    public static final boolean defaultShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();

    /** Number of spaces per indent */
    public static final int defaultSpacesPerIndent = EditorPrefsAccessor.getSpacesPerIndent();

    /**
     * Like the other preference-derived defaults here, this is read once at class initialisation.
     * Later preference changes do not reach these fields.
     */
    public static final Integer defaultSpacesPerTab = new Integer(EditorPrefsAccessor.getSpacesPerTab());

    public static final boolean defaultTabToSpace = EditorPrefsAccessor.isTabChangedToSpaces();

    /** Does Matlab type syntax highlighting. */
    public static final boolean defaultSyntaxHighlighting = EditorPrefsAccessor.isMSyntaxHighlightingEnabled();

    /** Preference highlighting line color */
    public static final Coloring defaultHighlightLines = new Coloring(null, null,
                                                                      EditorPrefsAccessor.getHighlightingColor());

    /** Caret blink rate */
    public static final Integer defaultCaretBlinkRate = new Integer(MJUtilities.getCaretBlinkRate());

    /** Caret type when in insert mode */
    public static final String defaultCaretTypeInsertMode = "thin-line-caret";

    // Mac variants of the Windows and Emacs key bindings
    public static KeyBinding[] getWindowsMacBindings() {
        // Besides returning the bindings, each getter installs them in the global
        // KeyBindingRegistry, so calling a getter switches the active binding set.
        if (sWindowsMacKeyCollection == null) {
            sWindowsMacKeyCollection = readBindings("resources/WindowsMacKeybindings.xml");
        }
        if (sWindowsMacKeyCollection == null) {
            return new KeyBinding[0];
        }
        KeyBinding[] keyBindings = sWindowsMacKeyCollection.getAll();
        KeyBindingRegistry.getInstance().setBindings(keyBindings);
        return keyBindings;
    }

    public static KeyBinding[] getEmacsMacBindings() {
        if (sEmacsMacKeyCollection == null) {
            sEmacsMacKeyCollection = readBindings("resources/EmacsMacKeybindings.xml");
        }
        if (sEmacsMacKeyCollection == null) {
            return new KeyBinding[0];
        }
        KeyBinding[] keyBindings = sEmacsMacKeyCollection.getAll();
        KeyBindingRegistry.getInstance().setBindings(keyBindings);
        return keyBindings;
    }

    /**
     * Return the default Windows keybindings for this editor
     */
    public static KeyBinding[] getWindowsBindings() {
        // Also replaces the registry's active bindings, as the Mac variants do.
        if (sWindowsKeyCollection == null) {
            sWindowsKeyCollection = readBindings("resources/WindowsKeybindings.xml");
        }
        if (sWindowsKeyCollection == null) {
            return new KeyBinding[0];
        }
        KeyBinding[] keyBindings = sWindowsKeyCollection.getAll();
        KeyBindingRegistry.getInstance().setBindings(keyBindings);
        return keyBindings;
    }

    /**
     * Return the default emacs keybindings for this editor
     */
    public static KeyBinding[] getEmacsBindings() {
        if (sEmacsKeyCollection == null) {
            sEmacsKeyCollection = readBindings("resources/EmacsKeybindings.xml");
        }
        if (sEmacsKeyCollection == null) {
            return new KeyBinding[0];
        }
        KeyBinding[] keyBindings = sEmacsKeyCollection.getAll();
        KeyBindingRegistry.getInstance().setBindings(keyBindings);
        return keyBindings;
    }

    /**
     * Return the default mac keybindings for this editor
     */
    public static KeyBinding[] getMacBindings() {
        if (sMacKeyCollection == null) {
            sMacKeyCollection = readBindings("resources/MacKeybindings.xml");
        }
        if (sMacKeyCollection == null) {
            return new KeyBinding[0];
        }
        KeyBinding[] keyBindings = sMacKeyCollection.getAll();
        KeyBindingRegistry.getInstance().setBindings(keyBindings);
        return keyBindings;
    }

    /**
     * Returns null after printing a message if the resource is missing or cannot be read.
     * Class.getResource resolves a name without a leading '/' against this class's package, so
     * "resources/X.xml" lies under com/mathworks/widgets/text/resources.
     */
    public static KeyBindingCollection readBindings(final String file) {
        URL url;
        try {
            url = Class.forName("com.mathworks.widgets.text.MWSettingsDefaults").getResource(file);
        } catch (ClassNotFoundException cnfe) {
            System.out.println(sRes.getString("error.nofile") + ": " + cnfe.getMessage());
            return null;
        }

        if (url != null) {
            InputStream inStream = null;
            try {
                inStream = url.openStream();
                // The stream is closed in the finally block as soon as this constructor returns,
                // so the collection must read all it needs while being constructed.
                return new KeyBindingCollection(inStream);
            } catch (IOException e) {
                // Only IOException is caught here; it falls through to the null return below.
                System.out.println(sRes.getString("error.noload") + ": " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } else {
            System.out.println(sRes.getString("error.nofile") + ": " + file);
        }

        return null;
    }

}
