/*
 * Extends a text area with syntax highlighting chosen by file type. It also re-indents lines in
 * response to typing, deleting, line breaks and tabs, and briefly shows the delimiter that matches
 * a typed or arrowed-over bracket. Highlighters and indenters come from static factory tables
 * keyed by type name; the static block fills these tables once and every instance shares them. The
 * constructor replaces several view commands with indent-aware listeners, installs a text listener
 * that re-highlights edited lines, and attaches key and mouse handlers. KissyKeyListener records
 * each selection or style it changes to show a match; one static timer later calls its
 * actionPerformed to put things back, and a key press, a mouse press or cancelBalance does the
 * same at once.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

public class SyntaxTextArea extends MWTextArea {

    //
    //  Constants
    //

    public static final String M_FILE_TYPE          = "M-code";
    /**
     * No highlighter factory is registered under this name, so a Text area has a null highlighter
     * and highlighting stays off even while it is enabled.
     */
    public static final String TEXT_FILE_TYPE       = "Text";
    /**
     * This name is never registered; setIndenterType turns it into a null indenter, and with no
     * indenter, typed characters other than tab, deletions and line breaks fall back to the plain
     * view commands.
     */
    public static final String INDENTERTYPE_NONE    = "NoIndent";
    public static final String INDENTERTYPE_BLOCK   = "BlockIndent";
    public static final String INDENTERTYPE_SMART   = "SmartIndent";

    // These are the valid values for fDelimiterOptions
    static public final int BALANCE_PARENS = 0x0001;        // Enable matching on typed delimiters
    static public final int UNDERSCORE_PARENS = 0x0002;     // Enable matching on arrow keys
    static public final int UNDERSCORE_STRINGS = 0x0004;    // Required for arrow-key matching on quote characters
    static public final int SKIP_KEYTYPED_IN_COMMENTS = 0x0100;  // Skip actual keyTyped events in comments
    static public final int SKIP_KEYTYPED_IN_STRINGS = 0x0200;   // Skip actual keyTyped events in strings
    static public final int SKIP_ARROWKEY_IN_COMMENTS = 0x0400;   // Skip actual arrow keys hit in comments
    static public final int SKIP_ARROWKEY_IN_STRINGS = 0x0800;    // Skip actual arrow keys hits in strings
    static public final int UNDERSCORE_ON_KEYTYPED_MATCH = 0x1000;  // keyTyped matches briefly underlined
    static public final int HIGHLIGHT_ON_KEYTYPED_MATCH = 0x2000;   // keyTyped matches briefly highlighted
    static public final int BOLD_ON_KEYTYPED_MATCH = 0x3000;        // keyTyped matches briefly darkened
    /**
     * The two bits choose among four typed-match displays in keyTypeMatchStyle: neither bit
     * selects the matching delimiter, 0x1000 alone gives style bit 8, 0x2000 alone gives
     * HIGHLIGHT_STYLE, and both bits give style bit 0x80.
     */
    static public final int KEYTYPED_MATCH_MASK = BOLD_ON_KEYTYPED_MATCH;
    static public final int STRIKETHRU_ON_KEYTYPED_ERROR = 0x4000;  // keyTyped errors strike through the unmatched delimiter
    static public final int IGNORE_KEYTYPED_ERROR = 0x8000;         // keyTyped errors are ignored
    static public final int GRAY_ON_KEYTYPED_ERROR = 0xc000;        // keyTyped errors gray the unmatched delimiter
    /**
     * The two bits choose the typed-error display in keyTypeErrorStyle: neither bit beeps, 0x4000
     * gives style bit 4, 0x8000 alone ignores the error, and both bits give GRAY_STYLE.
     */
    static public final int KEYTYPED_ERROR_MASK = GRAY_ON_KEYTYPED_ERROR;
    static public final int BALANCE_ON_ARROWKEY_MATCH = 0x10000;    // arrowkey matches briefly selected
    static public final int HIGHLIGHT_ON_ARROWKEY_MATCH = 0x20000;  // arrowkey matches briefly highlighted
    static public final int BOLD_ON_ARROWKEY_MATCH = 0x30000;       // arrowkey matches briefly darkened
    /**
     * Unlike the typed case, neither bit here gives style bit 8, so selecting the match needs
     * BALANCE_ON_ARROWKEY_MATCH; both bits give 0x80, as arrowKeyMatchStyle shows.
     */
    static public final int ARROWKEY_MATCH_MASK = BOLD_ON_ARROWKEY_MATCH;
    static public final int BEEP_ON_ARROWKEY_ERROR = 0x40000;       // arrowkey errors beep
    static public final int IGNORE_ARROWKEY_ERROR = 0x80000;        // arrowkey errors are ignored
    static public final int GRAY_ON_ARROWKEY_ERROR = 0xc0000;       // arrowkey errors gray the unmatched delimiter
    /**
     * With neither bit set, an arrow-key error gets style bit 4, so a beep must be requested with
     * BEEP_ON_ARROWKEY_ERROR; 0x80000 alone ignores the error and both bits gray it.
     */
    static public final int ARROWKEY_ERROR_MASK = GRAY_ON_ARROWKEY_ERROR;

    // Internal highlight styles.
    private static final int HIGHLIGHT_MASK    = 0x0C00;
    /**
     * These are the codes returned by the four style selectors. BALANCE_STYLE and BEEP_STYLE share
     * zero, which means "select the match" on success and "beep" on error. IGNORE_STYLE is -1.
     * HIGHLIGHT_MASK equals HIGHLIGHT_STYLE and contains GRAY_STYLE, so doDelimiterHilite saves
     * the old colors for both of those styles.
     */
    private static final int BALANCE_STYLE     = 0x0000;
    private static final int BEEP_STYLE        = 0x0000;
    private static final int IGNORE_STYLE      = 0xffffffff;
    private static final int HIGHLIGHT_STYLE   = 0x0C00;
    private static final int GRAY_STYLE        = 0x0800;

    /**
     * These are the default delays before a match display is undone. startTimer uses fBalanceDelay
     * when a match was shown by selection and fArrowDelay whenever a style was applied, whether
     * the event was a typed key or an arrow key.
     */
    private static final int BALANCE_DELAY = 300;
    private static final int ARROW_DELAY = 1000;

    //
    //  Static fields
    //

    private static Hashtable fHighlighters = new Hashtable();
    private static Hashtable fIndenters = new Hashtable();
    /**
     * One timer serves all instances and is created on first use by startTimer. Each start points
     * its callback at the listener that started it, so an earlier listener's pending display waits
     * for its own key press, mouse press or cancelBalance.
     */
    private static TimerGuy sTimer;

    static {
        // Only M-code gets a highlighter; Text and every other file type get none. Indenter types
        // other than these two are replaced by the block indenter in setIndenterType.
        registerHighlighter(M_FILE_TYPE, new MHighlighterFactory());
        registerIndenter(INDENTERTYPE_SMART, new MIndenterFactory());
        registerIndenter(INDENTERTYPE_BLOCK, new SimpleIndenterFactory());
    }

    //
    //  Instance fields
    //

    private String fFileType;
    private Highlighter fHighlighter;
    /**
     * This holds what the caller asked for; fSyntaxHighlightingOn below holds whether highlighting
     * is actually applied.
     */
    private boolean fSyntaxHighlightingEnabled = false;
    /**
     * This is true only while highlighting is enabled and a highlighter exists;
     * updateSyntaxHighlightingOn does work only when this value changes.
     */
    private boolean fSyntaxHighlightingOn = false;
    /**
     * This flag is passed to setCRMode and to setCRIsWhiteSpace on the M highlighter and the M
     * indenter whenever one is created.
     */
    private boolean fIsConsole = false;
    private Indenter fIndenter;
    private String fIndenterType;
    private int fSpacesPerIndent = 4;
    private int fSpacesPerTab = 4;
    /**
     * This is the tab width handed to the indenter: it equals fSpacesPerTab, except that it is 0
     * while tabs are typed as spaces.
     */
    private int fTabSpaces = 4;
    private boolean fTabUsingSpaces = false;
    private boolean fEmacsStyleTab = false;
    /**
     * The arrow override, the mouse listener and cancelBalance all use this one listener, so they
     * share a single record of the pending match display.
     */
    private KissyKeyListener fKeyFilter;
    /**
     * This is a bit set of the public option constants. It is read on every balance attempt, so a
     * change takes effect on the next key.
     */
    private int fDelimiterOptions;
    private int fBalanceDelay = BALANCE_DELAY;
    private int fArrowDelay = ARROW_DELAY;

    //
    //  Constructors
    //

    public SyntaxTextArea() {
        this(false);
    }
    
    /**
     * The command overrides route character insertion, line breaks and deletion through the
     * indent-aware methods below. setFileType runs before highlighting is enabled; the Text type
     * has no highlighter, so enabling highlighting starts no full pass. Listeners are attached
     * only after the initial type, highlighting and indenter settings.
     */
    public SyntaxTextArea(boolean consoleMode) {
        fIsConsole = consoleMode;
        
        // consoleMode also makes setFileType and setIndenterType tell the M highlighter and the M
        // indenter to treat CR as white space.
        setCRMode(consoleMode);
        
        // Override insert char, line break and delete commands for auto-indent
        getView().overrideCommand(31, new InsertCharAndIndent());
        getView().overrideCommand(30, new InsertLineBreakAndIndent());
        getView().overrideCommand(2, new CharLeftDeleteAndIndent());
        getView().overrideCommand(5, new CharRightDeleteAndIndent());

        if (!PlatformInfo.isMacintosh()) {
            getView().setBlackHighlight(true);
        }
        getView().setColorMode(1);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        setFileType(TEXT_FILE_TYPE);
        setSyntaxHighlightingEnabled(true);
        // After setFileType(TEXT_FILE_TYPE) the indenter type is already block, so this call keeps
        // the existing indenter.
        setIndenterType(INDENTERTYPE_BLOCK);
        getModel().addTextListener(new TextEventHandler());
        getView().addMouseListener(new BalanceClickListener());
        fKeyFilter = new KissyKeyListener();
        getView().addKeyFilter(fKeyFilter);
        // The default options equal 0x4007: typed matches use the selection display, typed errors
        // get style bit 4, arrow matches get style bit 8, and arrow errors get style bit 4.
        fDelimiterOptions = STRIKETHRU_ON_KEYTYPED_ERROR | UNDERSCORE_STRINGS | UNDERSCORE_PARENS | BALANCE_PARENS;
        // Intercept caret movement commands (char left/right, line up/down) for delimiter matching
        ArrowKeyOverride override = new ArrowKeyOverride();
        // One listener serves all four caret commands; handleArrowKeys performs the movement
        // itself before it looks for a delimiter.
        getView().overrideCommand(0, override);
        getView().overrideCommand(3, override);
        getView().overrideCommand(13, override);
        getView().overrideCommand(15, override);
    }

    public String getFileType() {
        return fFileType;
    }

    /**
     * A null type throws IllegalArgumentException. Setting the current type returns early, so an
     * indenter type chosen with setIndenterType survives a repeated call. Otherwise a new
     * highlighter comes from the registry (null for unregistered types), and the indenter is reset
     * to smart for M-code and to block for any other type.
     */
    public void setFileType(String fileType) {
        if (fileType == null){ throw new IllegalArgumentException(); }
        if (fileType.equals(fFileType)){ return; }

        fFileType = fileType;
        fHighlighter = createHighlighter(fileType);
        // This runs after fHighlighter is assigned so that the on/off check sees the new
        // highlighter.
        updateSyntaxHighlightingOn();

        if (fHighlighter instanceof MHighlighter) {
            ((MHighlighter)fHighlighter).setCRIsWhiteSpace(fIsConsole);
        }

        if (fFileType.equals(M_FILE_TYPE)) {
            setIndenterType(INDENTERTYPE_SMART);
        } else {
            setIndenterType(INDENTERTYPE_BLOCK);
        }
    }
    
    public int getDelimiterMatchingOptions(){
        return fDelimiterOptions;
    }
    
    public void setDelimiterMatchingOptions(int newOptions){
        fDelimiterOptions = newOptions;
    }
    
    /**
     * A negative argument keeps the current value: setParenMatchingDelays(-1, 500) leaves the
     * balance delay unchanged and sets the arrow delay to 500. startTimer reads the new values at
     * the next match.
     */
    public void setParenMatchingDelays(int balanceDelay, int arrowDelay){
        if (balanceDelay < 0) {balanceDelay = fBalanceDelay;}
        if (arrowDelay < 0) {arrowDelay = fArrowDelay;}
        fBalanceDelay = balanceDelay;
        fArrowDelay = arrowDelay;
    }

    // These do nothing.
    public void setAutoIndentEnabled(boolean autoIndentEnabled){
    }
    public void setSmartIndentEnabled(boolean smartIndentEnabled){
    }

    public String getIndenterType() {
        return fIndenterType;
    }

    /**
     * Null means block. NONE clears the indenter. A different type gets a fresh indenter from the
     * registry; an unregistered name is replaced by block, and the stored type records that
     * substitution. Repeating the current type keeps the existing indenter.
     */
    public void setIndenterType(String type) {
        if (type == null) {
            type = INDENTERTYPE_BLOCK;
        }

        if (type.equals(INDENTERTYPE_NONE)) {
            fIndenter = null;

        } else if (!type.equals(fIndenterType)) {
            if (fIndenters.get(type) == null) {
                type = INDENTERTYPE_BLOCK;
            }
            fIndenter = createIndenter(type);
            // The indenter reads and edits this area's model, so the model is bound before any
            // use.
            fIndenter.setModel(getModel());

            if (fIndenter instanceof MIndenter) {
                ((MIndenter)fIndenter).setCRIsWhiteSpace(fIsConsole);
            }
        }

        fIndenterType = type;
    }

    /**
     * Zero is allowed; only negative values throw.
     */
    public void setSpacesPerIndent(int spacesPerIndent) {
        if (spacesPerIndent < 0) {
            throw new IllegalArgumentException();
        }
        fSpacesPerIndent = spacesPerIndent;
    }

    public int getSpacesPerIndent() {
        return fSpacesPerIndent;
    }

    /**
     * This also updates the model's tab width, and it updates the indenter's tab width unless tabs
     * are typed as spaces.
     */
    public void setSpacesPerTab(int spacesPerTab) {
        if (spacesPerTab < 0) {
            throw new IllegalArgumentException();
        }
        fSpacesPerTab = spacesPerTab;
        getModel().setSpacesPerTab(spacesPerTab);
        if (!fTabUsingSpaces) {
            fTabSpaces = spacesPerTab;
        }
    }

    public int getSpacesPerTab() {
        return fSpacesPerTab;
    }

    public void setEmacsStyleTabEnabled(boolean emacsStyleTab) {
        fEmacsStyleTab = emacsStyleTab;
    }

    public boolean isEmacsStyleTabEnabled() {
        return fEmacsStyleTab;
    }

    /**
     * Example: with 4 spaces per tab, turning this on sets the indenter's tab width to 0, and
     * turning it off restores 4.
     */
    public void setTabUsingSpaces(boolean tabUsingSpaces) {
        fTabUsingSpaces = tabUsingSpaces;
        if (tabUsingSpaces) {
            fTabSpaces = 0;
        } else {
            fTabSpaces = fSpacesPerTab;
        }
    }

    public boolean isTabUsingSpaces() {
        return fTabUsingSpaces;
    }

    public void setSyntaxHighlightingEnabled(boolean syntaxHighlightingEnabled) {
        fSyntaxHighlightingEnabled = syntaxHighlightingEnabled;
        updateSyntaxHighlightingOn();
    }

    public boolean isSyntaxHighlightingEnabled() {
        return fSyntaxHighlightingEnabled;
    }

    private void updateSyntaxHighlightingOn() {
        boolean syntaxHighlightingOn = (fSyntaxHighlightingEnabled && fHighlighter != null);
        if (syntaxHighlightingOn != fSyntaxHighlightingOn) {
            if (fSyntaxHighlightingEnabled && fHighlighter != null) {
                doHighlighting(0, getModel().getNumLines()-1);
            } else {
                getModel().setStyle(0, getModel().length(), getModel().getDefaultStyle());
            }
            fSyntaxHighlightingOn = syntaxHighlightingOn;
        }
    }

    /* Style change notification is deferred while the highlighter runs. */
    protected void doHighlighting(int minLine, int maxLine) {
        MWTextModel model = getModel();
        model.deferStyleChangeNotification();
        // The resume call sits in finally, so an exception from the highlighter does not leave the
        // model deferring notifications.
        try {
            fHighlighter.highlight(model, minLine, maxLine);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }
    
    /* Style change notification is deferred while the highlighter runs. */
    protected void doHighlightRange(int minPos, int maxPos) {
        MWTextModel model = getModel();
        model.deferStyleChangeNotification();
        try {
            fHighlighter.highlightRange(model, minPos, maxPos);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }

    /**
     * Each call builds a new highlighter from the registered factory. An unregistered type gives
     * an empty array, and a null type throws.
     */
    public static String[] getHighlightCategories(String fileType) {
        Highlighter highlighter = createHighlighter(fileType);
        if (highlighter == null) {
            return new String[]{ };
        }
        return highlighter.getCategories();
    }

    public static MWStyle[] getHighlightStyles(String fileType) {
        Highlighter highlighter = createHighlighter(fileType);
        if (highlighter == null) {
            return new MWStyle[]{ };
        }
        return highlighter.getStyles();
    }

    public static MWStyle[] getDefaultHighlightStyles(String fileType) {
        Highlighter highlighter = createHighlighter(fileType);
        if (highlighter == null) {
            return new MWStyle[]{ };
        }
        return highlighter.getDefaultStyles();
    }

    /**
     * For the current file type, the live highlighter is restyled and, if highlighting is enabled,
     * every line is re-highlighted. For any other type, the style is set on a new instance from
     * that type's factory, and this class does not keep that instance.
     */
    public void setHighlightStyle(String fileType, String category, MWStyle style) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyle(category, style);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines()-1);
                }
            }
        } else {
            Highlighter highlighter = createHighlighter(fileType);
            if (highlighter != null) {
                highlighter.setStyle(category, style);
            }
        }
    }

    public void setHighlightStyles(String fileType, MWStyle[] styles) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyles(styles);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines()-1);
                }
            }
        } else {
            Highlighter highlighter = createHighlighter(fileType);
            if (highlighter != null) {
                highlighter.setStyles(styles);
            }
        }
    }

    /**
     * The highlighter's plain-text style changes along with the view. An auto-colored style puts
     * the view in color mode 0; any other style goes through setTextColor. A null style throws
     * NullPointerException at isAutoColor.
     */
    public void setTextStyle(MWStyle style) {
        if (fHighlighter != null) {
            fHighlighter.setTextStyle(style);
        }
        if (style.isAutoColor()) {
            getView().setColorMode(0);
        } else {
            setTextColor(style.getColor());
        }
    }

    public void setBackgroundStyle(MWStyle style) {
        if (style.isAutoColor()) {
            setBackground(Decorations.getColor(0));
        } else {
            setBackground(style.getColor());
        }
    }

    public void setTextColor(Color textColor) {
        setForeground(textColor);
        getView().setColorMode(2);
    }

    /**
     * Returns null when there is no highlighter.
     */
    public MWStyle[] swapHighlighterStyles(MWStyle[] styles) {
        if (fHighlighter != null) {
            return fHighlighter.swapHighlightStyles(styles);
        } else {
            return null;
        }
    }

    /**
     * Returns the previous text style, or null when there is no highlighter. The view changes only
     * when auto-coloring differs between the old and new styles: going from auto to fixed sets the
     * new foreground, and going from fixed to auto switches to color mode 0. A null new style is
     * swapped in without touching the view.
     */
    public MWStyle swapTextStyle(MWStyle newStyle) {
        if (fHighlighter != null) {
            MWStyle oldStyle = fHighlighter.swapTextStyle(newStyle);
            if (newStyle != null) {
                if (newStyle.isAutoColor()) {
                    if (!oldStyle.isAutoColor()) {
                        getView().setColorMode(0);
                    }
                } else {
                    if (oldStyle.isAutoColor()) {
                        setTextColor(newStyle.getColor());
                    }
                }
            }
            return oldStyle;
        } else {
            return null;
        }
    }

    public void setKeyBindingScheme(int scheme) {
        getView().setKeyBindingScheme(scheme);
    }

    public int getKeyBindingScheme() {
        return getView().getKeyBindingScheme();
    }

    /**
     * The selection, top line and horizontal scroll are saved first and reapplied after indenting,
     * so the view does not jump. The selection is cloned so that the range passed to the indenter
     * is a separate object from the view's own range.
     */
    public void indentSel(){
        MWTextModel model = getModel();
        MWTextView view = getView();

        Range sel = (Range)view.getSel().clone();
        int topLine = view.getTopLine();
        int hscrollAmount = view.getHScrollAmount();
        
        int firstLine = getModel().lineFromPos(sel.getStart());
        int lastLine = getModel().lineFromPos(sel.getEnd());
        
        //if the selection ends at the start of a line, leave that line out
        if (sel.getStart() != sel.getEnd() && sel.getEnd() == model.getLineStart(lastLine)) {
            lastLine = Math.max(lastLine-1, 0);
            sel.setEnd(model.getLineEndNoEOL(lastLine));
            view.setSel(sel);
        }
        // Indenting runs inside one model command named "Indent", which is closed in finally even
        // if the indenter throws.
        model.startCommand("Indent");
        try {
            indentLines(firstLine, lastLine, sel);
            view.setSel(sel);
            view.setTopLine(topLine);
            view.setHScrollAmount(hscrollAmount);
        } finally {
            model.endCommand();
        }

    }
    
    public void indentLines(int firstLine, int lastLine){
        indentLines(firstLine, lastLine, null);
    }

    /**
     * Lines are accepted in either order. With no indenter, nothing happens. When a range is
     * given, it is passed to the indenter, and callers set the view selection from it afterwards.
     */
    public void indentLines(int firstLine, int lastLine, Range selRange) {
        int startLine = Math.min(firstLine, lastLine);
        int endLine = Math.max(firstLine, lastLine);

        if (fIndenter != null) {
            fIndenter.indent(startLine, endLine, fSpacesPerIndent, fTabSpaces, selRange);
        }
    }

    /**
     * There are three tab behaviours, in priority order: Emacs style re-indents the selection,
     * spaces mode pads to the next tab stop, and otherwise the tab character itself is inserted.
     */
    private void doTabProcessing(char ch) {
        if (fEmacsStyleTab) {
            boolean resetIndenter = false;
            // When there is no indenter, a smart one is installed just for this re-indent and then
            // removed, so Emacs-style tab still works while indenting is off.
            if (fIndenter == null) {
                resetIndenter = true;
                setIndenterType(INDENTERTYPE_SMART);
            }
            indentSel();
            if (resetIndenter) {
                setIndenterType(INDENTERTYPE_NONE);
            }
        } else if (fTabUsingSpaces) {
            // The > 0 check keeps a zero tab width out of the modulo below; in that case nothing
            // is inserted.
            if (fSpacesPerTab > 0) {
                int start = getView().getSel().getMin();
                int line = getModel().lineFromPos(start);
                int lineStart = getModel().getLineStart(line);
                int curWidthInChars = getModel().expandedWidthInChars(lineStart, start, 0);
                // Pads to the next multiple of fSpacesPerTab in expanded columns. At column 6 with
                // 4 spaces per tab, 4 - 6 % 4 = 2 spaces reach column 8; at column 8, a full 4
                // spaces are inserted.
                int spaceCount = fSpacesPerTab - (curWidthInChars % fSpacesPerTab);
                for (int i = 0; i < spaceCount; i++) {
                    getView().insertChar(' ');
                }
            }
        } else {
            getView().insertChar(ch);
        }
    }

    class InsertCharAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // The overridden view command supplies the triggering KeyEvent as the event source,
            // and the typed character is read from it.
            char ch = ((KeyEvent)evt.getSource()).getKeyChar();
            insertCharAndIndent(ch);
        }
    }

    /**
     * A tab always goes to doTabProcessing. For other characters with an indenter, the line's
     * contributionToCurr value is compared before and after the insertion, and the line is
     * re-indented only when the value changes, with the selection carried through. The insertion
     * and the re-indent share one "Typing" command.
     */
    public void insertCharAndIndent(char ch) {
        if (ch == '\t') {
            doTabProcessing(ch);
        } else if (fIndenter != null) {
            getModel().startCommand("Typing");
            try {
                int start = getView().getSel().getMin();
                int startLine = getModel().lineFromPos(start);
                int origHash = fIndenter.contributionToCurr(startLine);
                getView().insertChar(ch);
                int newHash = fIndenter.contributionToCurr(startLine);
                if (origHash != newHash) {
                    Range selRange = (Range)getView().getSel().clone();
                    fIndenter.indent(startLine, startLine, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }
        } else {
            getView().insertChar(ch);
        }
    }

    class CharLeftDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            charLeftDeleteAndIndent();
        }
    }

    /**
     * Only an empty selection with an indenter takes the indent-aware path; a non-empty selection
     * is deleted by the plain command.
     */
    public void charLeftDeleteAndIndent() {
        if (getView().getSel().isEmpty() && fIndenter != null) {
            getModel().startCommand("Typing");
            try {
                int start = getView().getSel().getMin();
                int startLine = getModel().lineFromPos(start);
                if (startLine > 0 && getModel().colFromPos(start) == 0) {
                    startLine--;
                }
                int origHash = fIndenter.contributionToCurr(startLine);
                getView().charLeftDelete();
                int newStartLine = getModel().lineFromPos(getView().getSel().getMin());
                int newHash = fIndenter.contributionToCurr(newStartLine);
                if (origHash != newHash) {
                    Range selRange = (Range)getView().getSel().clone();
                    fIndenter.indent(startLine, startLine, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }     
        } else {
            getView().charLeftDelete();
        } 
    }

    class CharRightDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            charRightDeleteAndIndent();
        }
    }

    /**
     * This follows the same scheme as charLeftDeleteAndIndent, but for forward delete under a
     * "Delete" command. No line adjustment is needed, because a forward delete at a line end pulls
     * the next line up into the caret's line.
     */
    public void charRightDeleteAndIndent() {
        if (getView().getSel().isEmpty() && fIndenter != null) {
            getModel().startCommand("Delete");
            try {
                int start = getView().getSel().getMin();
                int startLine = getModel().lineFromPos(start);
                int origHash = fIndenter.contributionToCurr(startLine);
                getView().charRightDelete();
                int newStartLine = getModel().lineFromPos(getView().getSel().getMin());
                int newHash = fIndenter.contributionToCurr(newStartLine);
                if (origHash != newHash) {
                    Range selRange = (Range)getView().getSel().clone();
                    fIndenter.indent(startLine, startLine, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }            
        } else {
            getView().charRightDelete();
        }
    }

    class InsertLineBreakAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            insertLineBreakAndIndent();
        }
    }

    /**
     * The original line's contributionToCurr value is recorded before the break. The break itself
     * is inserted before the "Typing" command starts, so only the re-indent runs inside that
     * command.
     */
    public void insertLineBreakAndIndent() {
        if (fIndenter == null) {
            getView().insertLineBreak();
            return;
        }

        int origStart = getView().getSel().getMin();
        int origStartLine = getModel().lineFromPos(origStart);
        int origHashLine = fIndenter.contributionToCurr(origStartLine);

        getView().insertLineBreak();

        getModel().startCommand("Typing");
        try {
            int indentStart = origStartLine;
            if (origHashLine == fIndenter.contributionToCurr(origStartLine)) {
                indentStart++;
            }
            Range selRange = (Range)getView().getSel().clone();
            fIndenter.indent(indentStart, origStartLine+1, fSpacesPerIndent, fTabSpaces, selRange);
            getView().setSel(selRange);
        } finally {
            getModel().endCommand();
        }
    }

    /**
     * Keeps highlighting current after each model edit, as long as highlighting is enabled and a
     * highlighter exists.
     */
    class TextEventHandler extends MWTextAdapter {
        public void textInserted(MWTextEvent e) {
            if (fSyntaxHighlightingEnabled && fHighlighter != null) {
                doHighlighting(e.getMinLine(), e.getMaxLine());
            }
        }

        /**
         * After a deletion, the remaining text of the affected lines forms a single line at the
         * first of them, so only that line is re-highlighted.
         */
        public void textDeleted(MWTextEvent e) {
            if (fSyntaxHighlightingEnabled && fHighlighter != null) {
                doHighlighting(e.getMinLine(), e.getMinLine());
            }
        }
    }

    /**
     * Returns null for a type with no factory; the setters and static queries treat null as "no
     * highlighting". A null type throws.
     */
    private static Highlighter createHighlighter(String type) {
        if (type == null){ throw new IllegalArgumentException(); }

        HighlighterFactory factory = (HighlighterFactory)fHighlighters.get(type);
        if (factory == null) {
            return null;
        }
        return factory.create();
    }

    private static void registerHighlighter(String type, HighlighterFactory factory) {
        if (type == null){ throw new IllegalArgumentException(); }
        fHighlighters.put(type, factory);
    }

    /**
     * Unlike createHighlighter, a missing factory yields a SimpleIndenter rather than null.
     */
    private static Indenter createIndenter(String type) {
        if (type == null){ throw new IllegalArgumentException(); }

        IndenterFactory factory = (IndenterFactory)fIndenters.get(type);
        if (factory == null) {
            return new SimpleIndenter();
        }
        return factory.create();
    }

    private static void registerIndenter(String type, IndenterFactory factory) {
        if (type == null){ throw new IllegalArgumentException(); }
        fIndenters.put(type, factory);
    }

    /*
     * Immediately restores any pending match selection or highlighting.
     */
    public void cancelBalance(){
        // This calls the same restore routine the timer uses; passing a null event works because
        // actionPerformed does not read its argument.
        fKeyFilter.actionPerformed(null);
    }

    /**
     * Finds the first matching pair of parenthesis, given at the
     * current cursor position.
     * <p> This routine takes o(lines) from the current
     * selection point to locate the matching parenthesis.
     */
    public void doBalance(){
        int startPos = getView().getSelMin();
        doBalance(startPos);
    }

    /**
     * Selects the text between the nearest enclosing delimiter pair around startPos, excluding the
     * delimiters, or beeps if there is none. Unlike the key-driven matching, this ignores comments
     * and strings and searches only the window from getMinBalancePos to getMaxBalancePos.
     */
    public void doBalance(int startPos){
        MWTextView textView = getView();
        MWTextModel textModel = getModel();
        int endPos = getMaxBalancePos(startPos);
        int startLimit = getMinBalancePos(startPos);
        char startChar = ' ', endChar = ' ';
        char ch;
        int parenCount = 0, bracketCount = 0, braceCount = 0; 
        int curPos;
        // The forward scan keeps a separate count for each kind and stops at the first closer that
        // drives its own count below zero. Example: starting at the beginning of "a(b)c]", the
        // parentheses net to zero and ']' takes bracketCount to -1, so ']' is the closer and '['
        // is the opener sought.
        for (curPos = startPos; curPos < endPos; curPos++) {
            ch = textModel.charAt(curPos);
            if (ch == ')') {
                parenCount--;
            } else if (ch == ']') {
                bracketCount--;
            } else if (ch == '}') {
                braceCount--;
            } else if (ch == '(') {
                parenCount++;
            } else if (ch == '[') {
                bracketCount++;
            } else if (ch == '{') {
                braceCount++;
            }
            if (parenCount < 0){
                startChar = ')';
                endChar = '(';
                break;
            }
            if (bracketCount < 0){
                startChar = ']';
                endChar = '[';
                break;
            }
            if (braceCount < 0){
                startChar = '}';
                endChar = '{';
                break;
            }
        }
        if (curPos < endPos){
            // Scan backwards for the opening character matching the unbalanced closer.
            int depth = 1;
            int index;
            // Scanning backward from just before the closer, only the same kind counts. Depth
            // reaches zero at the matching opener, and the selection spans index+1 to curPos.
            for (index=curPos-1; index >= startLimit; index--) {
                if (textModel.charAt(index) == startChar) {
                    depth++;
                } else if (textModel.charAt(index) == endChar) {
                    depth--;
                }
                if (depth == 0) {
                    textView.setSel(index+1, curPos);
                    break;
                }
            }
            // Reaching this point means the loop ran past startLimit without finding the opener.
            if (index < startLimit) {
                textView.beep();
            }
        } else {
            textView.beep();
        }
    }

    public int getMaxBalancePos(int startPos) {
        int max;
        MWTextModel textModel = getModel();
        int startLine = textModel.lineFromPos(startPos);
        max = textModel.getLineEndNoEOL(Math.min(Math.min(textModel.lineFromPos(textModel.length()),
                                                          getView().getBottomCompleteLine()),
                                                 startLine+50));
        return max;
    }

    public int getMinBalancePos(int startPos) {
        int min;
        MWTextModel textModel = getModel();
        int startLine = textModel.lineFromPos(startPos);
        min = textModel.getLineStart(Math.min(Math.max(0, startLine-50),
                                              getView().getTopLine()));
        return min;
    }

    /**
     * Double-clicking a delimiter runs doBalance on it. For an opener, the position moves past it
     * so that the forward scan meets the matching closer; a closer is scanned from itself, so it
     * is met first. Other characters are left to the default double-click handling.
     */
    private class BalanceClickListener extends MouseAdapter {
        public void mousePressed(MouseEvent e){
            // Any pending match display is undone first, whatever kind of click this is.
            fKeyFilter.actionPerformed(null);
            if (!e.isPopupTrigger() && (e.getClickCount() == 2)) {
                int pos = getView().posFromPixel(e.getPoint());
                if (pos > -1) {
                    char charAt = getModel().charAt(pos);
                    if ((charAt == '(') || (charAt == '[') || (charAt == '{')) {
                        pos++;
                    } else if ((charAt != ')') && (charAt != ']') && (charAt != '}')) {
                        return;
                    }
                    // The press collapses the selection to the scan position; the release then
                    // runs doBalance from the same spot.
                    getView().setSel(pos, pos);
                }
            }
        }
        public void mouseReleased(MouseEvent e){
            if (!e.isPopupTrigger() && (e.getClickCount() == 2)) {
                int pos = getView().posFromPixel(e.getPoint());
                if (pos > -1) {
                    char charAt = getModel().charAt(pos);
                    if ((charAt == '(') || (charAt == '[') || (charAt == '{')) {
                        pos++;
                    } else if ((charAt != ')') && (charAt != ']') && (charAt != '}')) {
                        return;
                    }
                    doBalance(pos);
                }
            }
        }
    }

    // Shared timer that forwards its firing to the current listener.
    private class TimerGuy implements ActionListener {
        private Timer fTimer;
        private ActionListener fActionListener;

        /**
         * This is an inner class, so the timer belongs to the instance that first called
         * startTimer and starts with that instance's balance delay; startTimer resets the delay
         * before each run.
         */
        public TimerGuy() {
            fTimer = new Timer(fBalanceDelay, this, 2, "SyntaxTextArea token kissing");
        }

        public void start() {
            fTimer.start();
        }

        void setTimerGuyDelay(int delay){
            fTimer.setDelay(delay);
        }

        /**
         * Forwards the firing to whichever listener was set last; if none was set, nothing
         * happens.
         */
        public void actionPerformed(ActionEvent ae) {
            if (fActionListener != null) {
                fActionListener.actionPerformed(ae);
            }
        }

        public void setActionListener(ActionListener actionListener) {
            fActionListener = actionListener;
        }
    }

    /**
     * Consumed events are ignored. Because this listener replaces the caret commands,
     * handleArrowKeys must perform the movement before it checks for a delimiter.
     */
    class ArrowKeyOverride implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            KeyEvent keyEvent = (KeyEvent)evt.getSource();
            if (keyEvent.isConsumed()) {
                return;
            }
            fKeyFilter.handleArrowKeys(keyEvent);
        }
    }

    //
    //  Private class KissyKeyListener
    //  Shows the delimiter matching a typed or arrowed-over delimiter and
    //  restores the previous state when the timer fires.
    //

    private class KissyKeyListener extends KeyAdapter implements ActionListener {
        /**
         * These fields are the undo record for the current match display. A start of -1 in
         * fOldSelection or fOldStyleRange1 means nothing of that kind is pending. fHighlightStyle
         * is the last style applied, and its complement undoes it. The color fields hold the
         * colors replaced by a highlight or gray style.
         */
        private Range fOldSelection = new Range(-1, -1);
        private int fHighlightStyle;
        private Range fOldStyleRange1 = new Range(-1, -1);
        private Color fOldStyleFgColor1;
        private Color fOldStyleBkColor1;
        private Range fOldStyleRange2 = new Range(-1, -1);
        private Color fOldStyleFgColor2;
        private Color fOldStyleBkColor2;
        private int fOldHScrollAmount = -1;

        public KissyKeyListener(){
        }

        /**
         * Any key press first undoes a pending display, so each key starts from the restored text.
         */
        public void keyPressed(KeyEvent evt){
            actionPerformed(null);
        }

        void handleArrowKeys(KeyEvent evt){
            MWTextView tv = getView();
            MWTextModel tm = getModel();
            int keyCode = evt.getKeyCode();

            // Perform the caret movement the key is bound to
            int command = getKeyMap().getCommand(evt.getModifiers(), evt.getKeyCode());
            // The key's bound command is looked up with its modifiers and performed directly: 0
            // moves a character left, 3 a character right, 13 a line up and 15 a line down,
            // matching the commands overridden in the constructor.
            if (command == 0)
                tv.charLeft();
            else if (command == 3)
                tv.charRight();
            else if (command == 13)
                tv.lineUp();
            else if (command == 15)
                tv.lineDown();

            if ((keyCode == KeyEvent.VK_LEFT) ||
                (keyCode == KeyEvent.VK_RIGHT) ||
                (keyCode == KeyEvent.VK_UP) ||
                (keyCode == KeyEvent.VK_DOWN)) {
                int startPos = tv.getSelStart();
                // At position 0 nothing precedes the caret, so no check is made.
                if (startPos <= 0){
                    return;
                }
                // The character examined is the one at startPos-1. After a left move to position
                // 4, startPos becomes 5, so the character at 4, the one just stepped over, is
                // checked. After a right, up or down move, it is the character just before the new
                // caret.
                if (keyCode == KeyEvent.VK_LEFT){
                    startPos++;
                }
                balanceChar(tm.charAt(startPos-1), keyCode, true);
            }
        }
        public void keyTyped(KeyEvent evt) {
            // keyCode 0 marks a typed key. kissStartToken and kissCloseToken take the delimiter to
            // be the character just before the caret.
            balanceChar(evt.getKeyChar(), 0, false);
        }

        /**
         * Undoes whatever the last match display changed. It restores the scroll, then the
         * selection, and turns selection notification back on; it also reverts both styled
         * positions using the complement of the applied style. Resetting the starts to -1 makes a
         * second call do nothing.
         */
        public void actionPerformed(ActionEvent evt){
            // The block is synchronized so that a timer callback and a direct call from a key or
            // mouse handler cannot run the restore at the same time.
            synchronized(this){
                if(fOldSelection.getStart() != -1){
                    if (fOldHScrollAmount != -1) {
                        getView().setHScrollAmount(fOldHScrollAmount);
                    }
                    getView().setSel(fOldSelection);
                    fOldSelection.setStart(-1);
                    fOldHScrollAmount = -1;
                    getView().setSelectionNotification(true);
                }
                if (fOldStyleRange1.getStart() != -1) {
                    // fOldStyleRange2 is -1 after an error display, and doDelimiterHilite skips
                    // negative positions.
                    doDelimiterHilite(fOldStyleRange1.getStart(), fOldStyleRange2.getStart(), ~fHighlightStyle);
                    fOldStyleRange1.setStart(-1);
                    fOldStyleRange2.setStart(-1);
                    fOldStyleFgColor1 = null;
                    fOldStyleBkColor1 = null;
                    fOldStyleFgColor2 = null;
                    fOldStyleBkColor2 = null;
                }
            }
        }

        /**
         * A closer searches backward for its opener, and an opener searches forward for its
         * closer. Typed keys need BALANCE_PARENS. Arrow keys need UNDERSCORE_PARENS, and a quote
         * additionally needs UNDERSCORE_STRINGS.
         */
        private void balanceChar(char ch, int keyCode, boolean arrowKey){
            // Skip out if we are not balancing parens...
            if (!arrowKey) {
                if ((fDelimiterOptions & BALANCE_PARENS) == 0) {
                    return;
                }
            } else {
                if ((ch == '\'') && ((fDelimiterOptions & UNDERSCORE_STRINGS) == 0)) {
                    return;
                } else if ((fDelimiterOptions & UNDERSCORE_PARENS) == 0) {
                    return;
                }
            }

            if (ch == ')') {
                kissStartToken('(',')',keyCode,arrowKey);
            } else if (ch == ']') {
                kissStartToken('[',']',keyCode,arrowKey);
            } else if (ch == '}') {
                kissStartToken('{','}',keyCode,arrowKey);
            } else if (ch == '(') {
                kissCloseToken('(', ')',keyCode,arrowKey);
            } else if (ch == '[') {
                kissCloseToken('[', ']',keyCode,arrowKey);
            } else if (ch == '{') {
                kissCloseToken('{', '}',keyCode,arrowKey);
            } else {
                // Any other character drops the recorded ranges and scroll amount without
                // restoring them.
                fOldHScrollAmount = -1;
                fOldSelection.setStart(-1);
                fOldStyleRange1.setStart(-1);
                fOldStyleRange2.setStart(-1);
            }
        }

        /**
         * With highlighting on, the style object at the character before startPos (or at position
         * 0) is compared by identity with the highlighter's style 2. Without highlighting, and
         * only for M-code, a '%' earlier on the line marks a comment. Example: in "x = 1; % f(", a
         * position after '(' is in a comment and one before '%' is not. Other file types without
         * highlighting report false.
         */
        private boolean tokenInComment(int startPos) {
            boolean isComment = false;
            if (fSyntaxHighlightingOn) {
                int testPos = startPos;
                if (testPos > 0) {
                    testPos--;
                }
                isComment = (getModel().getStyleAt(testPos) == fHighlighter.getStyle(2));
            } else {
                // Add other syntaxen here.
                if (fFileType.equals(M_FILE_TYPE)) {
                    MWTextModel textModel = getModel();
                    int startLine = textModel.lineFromPos(startPos);
                    int lineStart = textModel.getLineStart(startLine);
                    int lineEnd = textModel.getLineEndNoEOL(startLine);
                    int index;
                    for (index = lineStart; index < lineEnd; index++) {
                        if (textModel.charAt(index) == '%') {
                            isComment = index < startPos;
                            break;
                        }
                    }
                }
            }
            return isComment;
        }

        /**
         * With highlighting on, the style at startPos (stepped back by one at the very end of the
         * text) is compared by identity with the highlighter's styles 3 and 4. Without
         * highlighting, the result is false for every file type.
         */
        private boolean tokenInString(int startPos) {
            boolean isString = false;
            if (fSyntaxHighlightingOn) {
                int testPos = startPos;
                if (testPos == getModel().length() && testPos > 0) {
                    testPos--;
                }
                MWStyle style = getModel().getStyleAt(testPos);
                isString = (style == fHighlighter.getStyle(3) ||
                            style == fHighlighter.getStyle(4));
            } else {
                // Add other syntaxen here.
                if (fFileType.equals(M_FILE_TYPE)) {
                    isString = false;
                }
            }
            return isString;
        }

        /**
         * Counts single quotes from the line start up to startPos, toggling between an open
         * quote's index and 0. Example: in "% 'a(b" the one quote before '(' stays open, so the
         * result is true; in "% 'a' (" the pair closes, so it is false.
         */
        private boolean tokenInCommentString(int startPos) {
            boolean isCommentString = false;
                MWTextModel textModel = getModel();
                int startLine = textModel.lineFromPos(startPos);
                int lineStart = textModel.getLineStart(startLine);
                int index;
                int curQuoteStart = 0;
                for (index = lineStart; index < startPos; index++) {
                    if (textModel.charAt(index) == '\'') {
                        curQuoteStart = curQuoteStart != 0 ? 0 : index;
                    }
                }
                isCommentString = (curQuoteStart != 0);
            return isCommentString;
        }

        // For now, these routines handle only M-code.
        private int findCommentLimit(int testPos, boolean findStartPos) {
            // With findStartPos, returns one past the first '%' on the line, or one past a quote
            // still open between that '%' and testPos; testPos comes back unchanged when the line
            // has no '%'. Otherwise, returns the line end or the nearest unclosed quote after
            // testPos; a testPos at the end of the text is returned as is.
            MWTextModel textModel = getModel();
            int startLine = textModel.lineFromPos(testPos);
            int lineEnd = textModel.getLineEndNoEOL(startLine);
            if (findStartPos) {
                int lineStart = textModel.getLineStart(startLine);
                int index;
                for (index = lineStart; index < lineEnd; index++) {
                    if (textModel.charAt(index) == '%') {
                        int curQuoteStart = 0;
                        for (int i = index; i < testPos; i++) {
                            if (textModel.charAt(i) == '\'') {
                                curQuoteStart = curQuoteStart != 0 ? 0 : i;
                            }
                        }
                        if (curQuoteStart > 0) {
                            testPos = curQuoteStart;
                        } else {
                            testPos = index;
                        }
                        testPos++;
                        break;
                    }
                }
            } else {
                if (testPos < getModel().length()) {
                    int index;
                    int curQuoteStart = 0;
                    char ch;
                    // Scanning from the line end toward testPos, each quote toggles the record and
                    // a '%' stops the scan. With quotes at a < b < c, c sets the record, b clears
                    // it and a sets it, so an odd count leaves the quote nearest testPos.
                    for (index = lineEnd-1; index > testPos; index--) {
                        ch = textModel.charAt(index);
                        if (ch == '\'') {
                            curQuoteStart = curQuoteStart != 0 ? 0 : index;
                        } else if (ch == '%') {
                            break;
                        }
                    }
                    if (curQuoteStart > 0) {
                        testPos = curQuoteStart;
                    } else {
                        testPos = lineEnd;
                    }
                }
            }
            return testPos;
        }

        /**
         * Without highlighting, testPos is returned unchanged. With highlighting, the result is
         * one position inside the start or end of the style run containing testPos; at the end of
         * the text, testPos is returned as is.
         */
        private int findStringLimit(int testPos, boolean findStartPos) {
            if (fSyntaxHighlightingOn) {
                if (testPos < getModel().length()) {
                    Range range = getModel().getStyleRangeAt(testPos, null);
                    testPos = findStartPos ? range.getStart()+1 : range.getEnd()-1;
                }
            }
            return testPos;
        }

        /**
         * Scans backward from just before the closer at startPos-1. The context at startPos
         * (string, comment or code) sets tokenTypeId and the lower limit: the start of the
         * string's style run, the comment's start, or getMinBalancePos. The SKIP options stop
         * processing inside strings and comments.
         */
        private void kissStartToken(char startChar, char endChar, int keyCode, boolean arrowKey){
            int startPos, braceCount, calcIndex;
            int tokenTypeId = 0, limitPos;

            MWTextModel textModel = getModel();
            MWTextView textView = getView();
            startPos = textView.getSel().getMin();

            // This applies the same VK_LEFT step as handleArrowKeys, so startPos-1 is the
            // character just passed over.
            if (keyCode==KeyEvent.VK_LEFT){
                startPos++;
            }
            if (tokenInString(startPos)) {
                // skip the keyTyped processing of it...
                if ((!arrowKey && (fDelimiterOptions & SKIP_KEYTYPED_IN_STRINGS) != 0) ||
                    (arrowKey && (fDelimiterOptions & SKIP_ARROWKEY_IN_STRINGS) != 0)) {
                    return;
                }
                tokenTypeId = 1;
                calcIndex = startPos;
                if ((startPos == getModel().length()) && (startPos > 0)) {
                    calcIndex--;
                }
                limitPos = findStringLimit(calcIndex, true);
            } else if (tokenInComment(startPos)) {
                // skip the keyTyped processing of it...
                if ((!arrowKey && (fDelimiterOptions & SKIP_KEYTYPED_IN_COMMENTS) != 0) ||
                    (arrowKey && (fDelimiterOptions & SKIP_ARROWKEY_IN_COMMENTS) != 0)) {
                    return;
                }
                // Inside a comment, tokenTypeId is 1 if the closer lies within quoted text in the
                // comment, and 2 otherwise.
                tokenTypeId = tokenInCommentString(startPos) ? 1 : 2;
                limitPos = findCommentLimit(startPos, true);
            } else {
                limitPos = getMinBalancePos(startPos);
            }
            braceCount = 1;
            int curPos;
            for (curPos = startPos-2; curPos >= 0; curPos--) {
                // A candidate counts when it is in code, always in a string context (1), and in a
                // comment context (2) when it is not in quoted text. Example: after typing ')' at
                // the end of "f(a, '(')" in code, the quoted '(' is skipped only if it is styled
                // as a string.
                if ((textModel.charAt(curPos) == endChar) && ((!tokenInComment(curPos) && !tokenInString(curPos)) || (tokenTypeId == 1) || (tokenTypeId == 2 && !tokenInCommentString(curPos)))) {
                    braceCount++;
                }
                if ((textModel.charAt(curPos) == startChar) && ((!tokenInComment(curPos) && !tokenInString(curPos)) || (tokenTypeId == 1) || (tokenTypeId == 2 && !tokenInCommentString(curPos)))) {
                    braceCount--;
                }
                if (braceCount == 0) {
                    int highlightStyle = arrowKey ? arrowKeyMatchStyle() : keyTypeMatchStyle();
                    // A match shown by selection appears wherever it is; a styled match appears
                    // only when its line lies between the top line and the bottom complete line.
                    // An off-screen styled match shows nothing and is not treated as an error.
                    if (highlightStyle == BALANCE_STYLE ||
                        (textModel.lineFromPos(curPos) >= textView.getTopLine() &&
                         textModel.lineFromPos(curPos) <= textView.getBottomCompleteLine())) {
                        if (highlightStyle != BALANCE_STYLE) {
                            doDelimiterHilite(curPos, startPos-1, highlightStyle);
                        } else {
                            // The scroll amount is saved and selection notification turned off
                            // before the opener is selected, so actionPerformed can put both back.
                            fOldHScrollAmount = textView.getHScrollAmount();
                            getView().setSelectionNotification(false);
                            getView().setSel(curPos, curPos+1);
                        }
                        // The argument is true for a styled match, which gives the longer arrow
                        // delay, and false for a selected one.
                        startTimer(highlightStyle != BALANCE_STYLE);
                        // Set up the info needed to un-kiss the location...
                        if (highlightStyle != BALANCE_STYLE) {
                            fOldStyleRange1.setValues(curPos, curPos+1);
                            fOldStyleRange2.setValues(startPos-1, startPos);
                        } else {
                            fOldSelection.setValues(startPos, startPos);
                        }
                    }
                    break;
                }
                // Once the scan passes below limitPos, curPos is set to 0 and the loop's decrement
                // takes it to -1, so the search ends as a miss.
                if (curPos < limitPos) {
                    curPos = 0;
                }
            }

            // On a miss, the zero error style beeps, IGNORE_STYLE does nothing, and any other
            // style marks the closer alone and starts the timer.
            if (curPos < 0) {
                int errorHiliteStyle = arrowKey ? arrowKeyErrorStyle() : keyTypeErrorStyle();
                if (errorHiliteStyle == BEEP_STYLE) {
                    textView.beep();
                } else if (errorHiliteStyle != IGNORE_STYLE) {
                    fOldStyleRange1.setValues(startPos-1, startPos);
                    doDelimiterHilite((startPos-1), -1, errorHiliteStyle);
                    startTimer(true);
                }
            }
        }

        /**
         * Mirrors kissStartToken. It scans forward from startPos for the closer of the opener at
         * startPos-1, with the limit taken from the end of the string run, the comment's end, or
         * getMaxBalancePos.
         */
        private void kissCloseToken(char startChar, char endChar, int keyCode, boolean arrowKey){
            int braceCount, startPos, calcIndex;
            int tokenTypeId = 0, limitPos;

            MWTextModel textModel = getModel();
            MWTextView textView = getView();
            startPos = textView.getSel().getMin();

            if (keyCode==KeyEvent.VK_LEFT){
                startPos++;
            }
            // calcIndex is the opener's own position; it is used for the string check, the
            // quoted-text check and the comment limit, while the comment check itself uses
            // startPos.
            calcIndex = startPos;
            if (calcIndex > 0) {
                calcIndex--;
            }
            if (tokenInString(calcIndex)) {
                // skip the keyTyped processing of it...
                if ((!arrowKey && (fDelimiterOptions & SKIP_KEYTYPED_IN_STRINGS) != 0) ||
                    (arrowKey && (fDelimiterOptions & SKIP_ARROWKEY_IN_STRINGS) != 0)) {
                    return;
                }
                tokenTypeId = 1;
                limitPos = findStringLimit(startPos, false);
            } else if (tokenInComment(startPos)) {
                // skip the keyTyped processing of it...
                if ((!arrowKey && (fDelimiterOptions & SKIP_KEYTYPED_IN_COMMENTS) != 0) ||
                    (arrowKey && (fDelimiterOptions & SKIP_ARROWKEY_IN_COMMENTS) != 0)) {
                    return;
                }
                tokenTypeId = tokenInCommentString(calcIndex) ? 1 : 2;
                limitPos = findCommentLimit(calcIndex, false);
            } else {
                limitPos = getMaxBalancePos(startPos);
            }

            int curPos, endLimit = textModel.length()-1;
            braceCount = 1;
            // Counting mirrors kissStartToken: a nested opener raises the count and a closer
            // lowers it, under the same context rule.
            for (curPos = startPos; curPos <= endLimit; curPos++) {
                if ((textModel.charAt(curPos) == startChar) && ((!tokenInComment(curPos) && !tokenInString(curPos)) || (tokenTypeId == 1) || (tokenTypeId == 2 && !tokenInCommentString(curPos)))) {
                    braceCount++;
                } else if ((textModel.charAt(curPos) == endChar) && ((!tokenInComment(curPos) && !tokenInString(curPos)) || (tokenTypeId == 1) || (tokenTypeId == 2 && !tokenInCommentString(curPos)))) {
                    braceCount--;
                }
                if (braceCount == 0) {
                    int highlightStyle = arrowKey ? arrowKeyMatchStyle() : keyTypeMatchStyle();
                    if (highlightStyle == BALANCE_STYLE ||
                        (textModel.lineFromPos(curPos) >= textView.getTopLine() &&
                         textModel.lineFromPos(curPos) <= textView.getBottomCompleteLine())) {
                        if (highlightStyle != BALANCE_STYLE) {
                            doDelimiterHilite(curPos, startPos-1, highlightStyle);
                        } else {
                            fOldHScrollAmount = textView.getHScrollAmount();
                            getView().setSelectionNotification(false);
                            getView().setSel(curPos, curPos+1);
                        }
                        startTimer(highlightStyle != BALANCE_STYLE);
                        // Set up the info needed to un-kiss the location...
                        if (highlightStyle != BALANCE_STYLE) {
                            fOldStyleRange1.setValues(curPos, curPos+1);
                            fOldStyleRange2.setValues(startPos-1, startPos);
                        } else {
                            fOldSelection.setValues(startPos, startPos);
                        }
                    }
                    break;
                }
                // Reaching limitPos sets curPos to endLimit, so the next increment ends the loop
                // as a miss.
                if (curPos == limitPos) {
                    curPos = endLimit;
                }
            }
            // Only arrow keys report a miss, so typing an opener with no closer ahead shows
            // nothing.
            if (curPos > endLimit && arrowKey) {
                int errorHiliteStyle = arrowKeyErrorStyle();
                if (errorHiliteStyle == BEEP_STYLE) {
                    textView.beep();
                } else if (errorHiliteStyle != IGNORE_STYLE) {
                    fOldStyleRange1.setValues(startPos-1, startPos);
                    doDelimiterHilite((startPos-1), -1, errorHiliteStyle);
                    startTimer(true);
                }
            }
        }

        /**
         * A true parameter selects fArrowDelay, and callers pass true whenever a style was
         * applied. The shared timer's listener is set to this instance before the timer starts.
         */
        private void startTimer(boolean arrowKey){
            int timerDelay;

            timerDelay = arrowKey ? fArrowDelay : fBalanceDelay;
            if (sTimer == null){
                sTimer = new TimerGuy();
            }
            sTimer.setTimerGuyDelay(timerDelay);
            sTimer.setActionListener(this);
            sTimer.start();
        }

        // A negative highlightStyle (the complement of a style) undoes that style.
        private void doDelimiterHilite(int startPos1, int startPos2, int highlightStyle) {
            // Both positions are handled the same way, and negative positions are skipped, so
            // passing -1 marks only one. A non-negative style is applied and remembered in
            // fHighlightStyle. Highlight and gray styles save the old colors first; other styles
            // OR their bits into the text style.
            MWStyle style;
            int textStyle;

            MWTextModel textModel = getModel();

            if (startPos1 >= 0) {
                style = textModel.getStyleAt(startPos1);
                textStyle = style.getStyle();
                MWStyle newStyle;
                if (highlightStyle < 0) {
                    // Undo case: when the complement lacks GRAY_STYLE, the applied style contained
                    // 0x800 (highlight or gray), so the saved colors come back and 0x80 is
                    // cleared. Otherwise, the complement masks off exactly the applied bits; for
                    // example, applying 8 and undoing with ~8 clears only bit 8.
                    if ((highlightStyle & GRAY_STYLE) == 0) {
                        newStyle = new MWStyle(fOldStyleFgColor1, fOldStyleBkColor1, textStyle & ~0x80);
                    } else {
                        newStyle = new MWStyle(style.getForeground(), style.getBackground(), textStyle & highlightStyle);
                    }
                } else {
                    fHighlightStyle = highlightStyle;
                    if ((highlightStyle & HIGHLIGHT_MASK) != 0) {
                        fOldStyleFgColor1 = style.getForeground();
                        fOldStyleBkColor1 = style.getBackground();
                        // HIGHLIGHT_STYLE swaps in two decoration colors; GRAY_STYLE changes only
                        // the foreground and adds 0x80.
                        if (highlightStyle == HIGHLIGHT_STYLE) {
                            newStyle = new MWStyle(Decorations.getColor(5,true,null), Decorations.getColor(4,true,null),textStyle);
                        } else {
                            newStyle = new MWStyle(Decorations.getColor(15), style.getBackground(), textStyle | 0x80);
                        }
                    } else {
                        newStyle = new MWStyle(style.getForeground(), style.getBackground(), textStyle | highlightStyle);
                    }
                }
                textModel.setStyle(startPos1, startPos1+1, newStyle);
            }
            if (startPos2 >= 0) {
                style = textModel.getStyleAt(startPos2);
                textStyle = style.getStyle();
                MWStyle newStyle;
                if (highlightStyle < 0) {
                    if ((highlightStyle & GRAY_STYLE) == 0) {
                        newStyle = new MWStyle(fOldStyleFgColor2, fOldStyleBkColor2, textStyle & ~0x80);
                    } else {
                        newStyle = new MWStyle(style.getForeground(), style.getBackground(), textStyle & highlightStyle);
                    }
                } else {
                    fHighlightStyle = highlightStyle;
                    if ((highlightStyle & HIGHLIGHT_MASK) != 0) {
                        fOldStyleFgColor2 = style.getForeground();
                        fOldStyleBkColor2 = style.getBackground();
                        if (highlightStyle == HIGHLIGHT_STYLE) {
                            newStyle = new MWStyle(Decorations.getColor(5,true,null), Decorations.getColor(4,true,null),textStyle);
                        } else {
                            newStyle = new MWStyle(Decorations.getColor(15), style.getBackground(), textStyle | 0x80);
                        }
                    } else {
                        newStyle = new MWStyle(style.getForeground(), style.getBackground(), textStyle | highlightStyle);
                    }
                }
                textModel.setStyle(startPos2, startPos2+1, newStyle);
            }
        }
        /**
         * Maps the two typed-error bits to a style code; 0x8000 alone, the only remaining value,
         * gives IGNORE_STYLE.
         */
        private int keyTypeErrorStyle () {
            int opt = fDelimiterOptions & KEYTYPED_ERROR_MASK;
            int retVal;

            if (opt == 0) {
                retVal = BEEP_STYLE;
            } else if (opt == STRIKETHRU_ON_KEYTYPED_ERROR) {
                retVal = 4;
            } else if (opt == GRAY_ON_KEYTYPED_ERROR) {
                retVal = GRAY_STYLE;
            } else {
                retVal = IGNORE_STYLE;
            }
            return retVal;
        }
        /**
         * Every value of the two mask bits is handled by an explicit branch, so the final fallback
         * is not reached.
         */
        private int keyTypeMatchStyle () {
            int opt = fDelimiterOptions & KEYTYPED_MATCH_MASK;
            int retVal;

            if (opt == 0) {
                retVal = BALANCE_STYLE;
            } else if (opt == UNDERSCORE_ON_KEYTYPED_MATCH) {
                retVal = 8;
            } else if (opt == HIGHLIGHT_ON_KEYTYPED_MATCH) {
                retVal = HIGHLIGHT_STYLE;
            } else if (opt == BOLD_ON_KEYTYPED_MATCH) {
                retVal = 0x80;
            } else {
                retVal = BALANCE_STYLE;
            }
            return retVal;
        }
        /**
         * With no bits set, the result is style 4, not a beep.
         */
        private int arrowKeyErrorStyle () {
            int opt = fDelimiterOptions & ARROWKEY_ERROR_MASK;
            int retVal;

            if (opt == 0) {
                retVal = 4;
            } else if (opt == GRAY_ON_ARROWKEY_ERROR) {
                retVal = GRAY_STYLE;
            } else if (opt == BEEP_ON_ARROWKEY_ERROR) {
                retVal = BEEP_STYLE;
            } else {
                retVal = IGNORE_STYLE;
            }
            return retVal;
        }
        /**
         * 0x30000 yields 0x80, the same bit as the typed bold option; every mask value has its own
         * branch, so the last fallback is not reached.
         */
        private int arrowKeyMatchStyle () {
            int opt = fDelimiterOptions & ARROWKEY_MATCH_MASK;
            int retVal;

            if (opt == 0) {
                retVal = 8;
            } else if (opt == BALANCE_ON_ARROWKEY_MATCH) {
                retVal = BALANCE_STYLE;
            } else if (opt == HIGHLIGHT_ON_ARROWKEY_MATCH) {
                retVal = HIGHLIGHT_STYLE;
            } else if (opt == BOLD_ON_ARROWKEY_MATCH) {
                retVal = 0x80;
            } else {
                retVal = 8;
            }
            return retVal;
        }
    }

    //
    //  Static method to make and show a framed SyntaxTextArea
    //

    public static void main(String[] args) {
        // Opens the test frame below.
        new Test();
    }

    /**
     * A frame holding one M-code SyntaxTextArea with a gutter width of 10.
     */
    private static class Test extends Frame {
        private Panel fPanel;
        private Component fComponent;

        public Test() {
            super("SyntaxText Example");
            fPanel = new TestPanel();
            fPanel.setLayout(new BorderLayout());
            add(fPanel, BorderLayout.CENTER);
            SyntaxTextArea syntaxTextArea = new SyntaxTextArea();
            syntaxTextArea.setFileType(M_FILE_TYPE);
            syntaxTextArea.setGutterWidth(10);
            fComponent = syntaxTextArea;
            fPanel.add(fComponent, BorderLayout.CENTER);
            addWindowListener(new TestWindowEventHandler());
            setSize(500, 500);
            setVisible(true);
        }

        /**
         * Closing the window disposes the frame, and the resulting closed event exits the JVM;
         * activating the window gives focus to the text area.
         */
        class TestWindowEventHandler extends WindowAdapter {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
            public void windowClosing(WindowEvent e) {
                Test.this.dispose();
            }
            public void windowActivated(WindowEvent e) {
                fPanel.requestFocus();
                fComponent.requestFocus();
            }
        }

        class TestPanel extends Panel {
            TestPanel() {
                super();
                setBackground(Decorations.getColor(0));
            }
            /**
             * Paints without the background clear that AWT's default update performs.
             */
            public void update(Graphics g) {
                paint(g);
            }
        }
    }
}
