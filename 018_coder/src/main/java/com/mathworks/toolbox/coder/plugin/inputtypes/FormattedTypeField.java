/*
 * Edits the type of one input as a table cell, either as a structured type such as a class name
 * followed by sizes ("double 1 x :Inf") or as a free MATLAB expression for example, constant or
 * initial values. setMode installs a matching set of character filter, completer, tip provider and
 * tokenizer on one shared TextFieldComponent. In type mode, TypeTokenizer splits the text into
 * type-name, dimension, separator and default tokens. Names that no listed class matches are sent
 * to MATLAB to ask whether they are enumerations; the answers are cached in two bounded sets and
 * the field is re-tokenized on the event thread when each answer arrives. Popup panels act through
 * delay, so each edit runs on a timer tick and focus returns to the field on the next tick.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.filesetui.FileSetLinkUtils;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.mi.InputTypesMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.textfield.AutoCompleter;
import com.mathworks.toolbox.coder.proj.textfield.CharacterFilter;
import com.mathworks.toolbox.coder.proj.textfield.DefaultFormattedTextFieldPainter;
import com.mathworks.toolbox.coder.proj.textfield.FormatTipContent;
import com.mathworks.toolbox.coder.proj.textfield.FormatTipProvider;
import com.mathworks.toolbox.coder.proj.textfield.FormatTokenizer;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.proj.textfield.Token;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every instance has its own enumeration caches, pending-check counter and mode, and none of them
 * are static, so nothing learned in one editor carries over to another.
 */
public final class FormattedTypeField {

    /**
     * Holds the one text field that every public method delegates to; setMode swaps its filter,
     * completer, tip provider and tokenizer but never the field itself.
     */
    private final FormattedTextField fField;
    /**
     * Escape and Enter in the field both end editing through this table.
     */
    private final PropertyTable<InputDataProperty> fTable;
    /**
     * Supplies the starting complex and homogeneous flags and the stored values loaded by setMode,
     * and is changed by PropertiesPanel when it sets the class.
     */
    private final InputDataProperty fProperty;

    /**
     * Together with the property's parent and function-input flags, decides which extra links
     * TypeListPanel offers.
     */
    private final boolean fIsGlobal;

    /**
     * Counts enumeration queries sent to MATLAB and not yet answered. It also serves as the
     * monitor for the wait and notifyAll calls that let afterEnumerationCheck wake as soon as a
     * check finishes.
     */
    private final AtomicInteger fPendingEnumerationCheckCount;
    /**
     * LinkedHashSet keeps insertion order, so iterator().next() in checkEnumerationName removes
     * the oldest cached name.
     */
    private final Set<String> fKnownEnumerationNames;
    /**
     * Caches names MATLAB reported as not being enumerations, so they are not queried again while
     * they stay in the set.
     */
    private final Set<String> fNonEnumerationNames;
    /**
     * Tasks queued by afterEnumerationCheck run here; each one polls until no check is pending.
     */
    private final RequestQueue fEnumerationCheckQueue;

    /**
     * Set only through setMode. It decides which collaborators the field uses and how typing and
     * pasting behave.
     */
    private TypeEntryMode fMode;
    /**
     * Starts from the property and is changed by the complex check box. isComplex also checks the
     * current type, so a stored true is reported as false for a type that cannot be complex.
     */
    private boolean fComplex;
    /**
     * Set after a cell link is chosen. It hides the properties panel for homogeneous cells and the
     * variable-size options for heterogeneous cells.
     */
    private boolean fHomogeneous;
    /**
     * Reused by recycleTypeListPanel while it is on screen, so its check box state survives
     * repeated tip requests.
     */
    private TypeListPanel fTypeListPanel;

    /**
     * Token type codes that TypeTokenizer produces and that Painter, the character filter, the tip
     * provider and TextFieldComponent's isField, isSkippable and isPrompt test for.
     */
    private static final int DIMENSION = 0;
    private static final int DIMENSION_SEPARATOR = 1;
    private static final int TYPE_NAME = 2;
    private static final int DEFAULT = 3;

    /**
     * Marks a dimension still to be filled in; ShapeListPanel writes it in place of m and n, and
     * such tokens count as prompts for jumpToNextPromptIfAny.
     */
    private static final char PROMPT_CHAR = '?';
    private static final String PROMPT_STRING = "?";

    /**
     * Grey used for the hint text beside the links in the shape and size panels.
     */
    private static final Color HINT_COLOR = new Color(0x545353);
    /**
     * On the Mac the popup links are drawn in a dark grey; on other platforms they use the shared
     * link color.
     */
    private static final Color LINK_COLOR =
        PlatformInfo.isMacintosh() ? new Color(52, 52, 52) : FileSetLinkUtils.DEFAULT_LINK_COLOR;

    /**
     * Matches the placeholder strings the cell renderer shows for an unset or frozen type; such
     * text means there is no real content to edit or click into.
     */
    private static boolean isPromptText(@NotNull String text) {
        return text.equals(CoderResources.getString("class.undefined")) ||
               text.equals(CoderResources.getString("typedef.frozen.prompt")) ||
               text.equals(CoderResources.getString("typedef.frozen.prompt.mac"));
    }

    //------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------

    public FormattedTypeField(@NotNull PropertyTable<InputDataProperty> table,
                              @NotNull InputDataProperty property,
                              boolean isGlobal) {
        // The fields must all be set before setMode below runs, because setMode reads fProperty
        // and configures fField.
        fTable = table;
        fProperty = property;
        fIsGlobal = isGlobal;
        fPendingEnumerationCheckCount = new AtomicInteger(0);
        fComplex = fProperty.isComplex();
        fHomogeneous = fProperty.isHomogeneous();
        fKnownEnumerationNames = new LinkedHashSet<String>();
        fNonEnumerationNames = new LinkedHashSet<String>();
        fEnumerationCheckQueue = new RequestQueue("Enumeration check finish");
        fField = new TextFieldComponent();

        // Type entry is the starting mode; this also clears the text and installs the type
        // tokenizer, so callers fill the field with setText afterwards.
        setMode(TypeEntryMode.TYPE);
    }

    public void requestFocus() {
        fField.requestFocus();
    }

    /**
     * Places the editor caret where the user clicked in the rendered cell. It adds up glyph widths
     * of the rendered text until they pass the click's x position, then corrects for words that
     * only the renderer shows.
     */
    public void clickFromRendererIntoEditor(@NotNull String renderedText,
                                            @NotNull Point clickPointRelativeToCellRender) {

        // A placeholder has no characters that match the editor text, so the caret is left where
        // it is.
        if (isPromptText(renderedText)) {
            return;
        }

        // Only these two value modes return early here; the other modes still map the click to a
        // character.
        if (fMode == TypeEntryMode.EXAMPLE ||
            fMode == TypeEntryMode.CONSTANT) {
            return;
        }

        // A 1x1 off-screen image gives a Graphics2D whose font metrics use the editor's font, so
        // widths can be measured before the editor is laid out.
        BufferedImage bImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bImage.createGraphics();
        g2.setFont(fField.getComponent().getFont());
        FontMetrics fontMetrics = g2.getFontMetrics();
        int curPixel = 0;
        int clickPositionInCharacters = 0;

        // The loop stops at the first index where the summed width reaches the click's x. With
        // 7-pixel glyphs and a click at x=20, the sum goes 7, 14, 21 and the loop stops with the
        // index at 3.
        for (; clickPositionInCharacters < renderedText.length() && curPixel < clickPointRelativeToCellRender.getX(); clickPositionInCharacters++) {
            curPixel += fontMetrics.charWidth(renderedText.charAt(clickPositionInCharacters));
        }

        // Steps back to the glyph that holds the click; in the example above, index 2 covers
        // pixels 14 to 21, which includes x=20.
        --clickPositionInCharacters;
        int originalInsertionIndex = clickPositionInCharacters;
        // Each "constant" or "complex" that starts before the click takes off its length plus one
        // trailing space. Clicking the d at index 8 of "complex double" gives 8 - 8 = 0, the start
        // of "double" in the editor text.
        for (int scanAhead = 0; scanAhead < originalInsertionIndex; scanAhead++) {
            // Words shown only by the renderer ("constant", "complex") are not in the editor text,
            // so shift the cursor position back by their length.
            if (renderedText.indexOf("constant", scanAhead) == scanAhead) {
                clickPositionInCharacters -= "constant".length() + 1;
            } else if (renderedText.indexOf("complex", scanAhead) == scanAhead) {
                clickPositionInCharacters -= "complex".length() + 1;
            }
        }
        // If the widths never reached the click, the click was to the right of the text, so the
        // caret goes to the end and doRightArrow moves on from there.
        if (curPixel < clickPointRelativeToCellRender.getX()) {
            fField.setInsertionPoint(fField.getText().length());
            fField.doRightArrow(false, false);
        } else {
            // setInsertionPointWithAutoSelect is used here, unlike the plain setInsertionPoint
            // call above.
            fField.setInsertionPointWithAutoSelect(clickPositionInCharacters);
        }
    }

    public void setName(@NotNull String name) {
        fField.setName(name);
    }

    public void addChangeListener(@NotNull ChangeListener listener) {
        fField.addChangeListener(listener);
    }

    public void removeChangeListener(@NotNull ChangeListener listener) {
        fField.removeChangeListener(listener);
    }

    public void setEditable(boolean editable) {
        fField.setEditable(editable);
    }

    public JComponent getComponent() {
        return fField.getComponent();
    }

    public void dispose() {
        fField.dispose();
    }

    public void closeFormatTip() {
        fField.closeFormatTip();
    }

    public String getText() {
        return fField.getText();
    }

    public String getFullText() {
        return fField.getTextWithCompletion();
    }

    public void selectAll() {
        fField.selectAll();
    }

    public void lockFormatTip() {
        fField.lockFormatTip();
    }

    public void unlockFormatTip() {
        fField.unlockFormatTip();
    }

    /**
     * Accepts the renderer's form of the text and converts it before storing.
     */
    public void setText(@NotNull String text) {
        fField.setText(convertRendererTextToEditorText(text));
    }

    /**
     * A placeholder becomes empty text, and an object property becomes just its class name. Other
     * text turns each "(" into a space and drops each ")", so "double(1 x 3)" becomes "double 1 x
     * 3".
     */
    public String convertRendererTextToEditorText(@NotNull String text) {
        if (isPromptText(text)) {
            return "";
        }

        if (fProperty.isObject()) {
            return fProperty.getClassName();
        }

        // \Q and \E quote the parentheses so replaceAll reads them as literal characters, not
        // regex groups.
        return text.replaceAll("\\Q(\\E", " ").replaceAll("\\Q)\\E", "");
    }


    public TypeEntryMode getMode() {
        return fMode;
    }

    /**
     * Switches the field between structured type entry and free expression entry. It also sets the
     * prompt from a resource key built from the mode's name.
     */
    public void setMode(@NotNull TypeEntryMode mode) {
        fMode = mode;
        fField.setPrompt(CoderResources.getString("typedef.prompt." +
                                                     StringUtils.upperCaseToCamelCase(fMode.toString(), false)));

        // Type mode always starts empty and uses the type-aware filter, completer, tip popup and
        // tokenizer.
        if (fMode == TypeEntryMode.TYPE) {
            fField.setText("");
            fField.setFilter(new TypeModeCharacterFilter());
            fField.setCompleter(new TypeCompleter());
            fField.setTipProvider(new TypeTipProvider());
            fField.setTokenizer(new TypeTokenizer());

        } else if (fMode == TypeEntryMode.EXAMPLE ||
                   fMode.isConstant() ||
                   fMode.isSupportsInitialValue()) {
            // Value modes first clear the text, then load the stored value, selected so that the
            // first keystroke replaces it.
            fField.setText("");
            fField.setFilter(new DefaultCharacterFilter());
            fField.setCompleter(new MatlabExpressionCompleter());
            fField.setTipProvider(new ExampleValueTipProvider());
            fField.setTokenizer(new DefaultTokenizer());

            // Modes that support an initial value read the property's initial value, except
            // GLOBAL_CONSTANT, which reads the plain value, as do the example and constant modes.
            String initialText =
                fMode.isSupportsInitialValue() && fMode != TypeEntryMode.GLOBAL_CONSTANT ?
                    fProperty.getInitialValue() :
                    fProperty.getValue();

            if (initialText != null) {
                fField.setText(initialText);
                fField.selectAll();
            }
        } else {
            // Any other mode keeps the text it already has and only swaps the collaborators to
            // non-validating ones.
            fField.setFilter(new DefaultCharacterFilter());
            fField.setCompleter(new DefaultCompleter());
            fField.setTipProvider(new ExampleValueTipProvider());
            fField.setTokenizer(new DefaultTokenizer());
        }
    }

    //------------------------------------------------------------------------
    // Internal helpers
    //------------------------------------------------------------------------

    /**
     * Check whether a candidate is a listable type or a known enumeration name.
     */
    private boolean isValidTypeName(@NotNull String candidate) {
        // Cheap local checks come first, and MATLAB is asked last. An unknown name returns false
        // now; when MATLAB answers, fField.update re-tokenizes, and this method can then find the
        // name in fKnownEnumerationNames.
        for (IDPClassEnum type : IDPClassEnum.values()) {
            if (type.isListable() &&
                type.getClassName().equals(candidate)) {
                return true;
            }
        }

        // Otherwise we should communicate with MATLAB to figure this out. But first, let's do some
        // checks for obvious things like keywords and numbers:

        if (fKnownEnumerationNames.contains(candidate)) {
            return true;

        } else if (MatlabLanguage.isKeyword(candidate) || fNonEnumerationNames.contains(candidate)) {
            return false;

        } else try {
            // Text that parses as a double, such as "3" or "1e3", is never a class name. Text that
            // does not parse throws NumberFormatException, which the catch below uses to start the
            // MATLAB check.
            Double.parseDouble(candidate);

            // A number is not treated as a class name.

            return false;

        } catch (Exception ignored) {
            // It's not a number, so check with MATLAB:
            checkEnumerationName(candidate);
            return false;
        }
    }

    /**
     * True only when a type name is present, that type can hold complex values, and the complex
     * flag is set. For char, for example, this is false even with the box once ticked.
     */
    public boolean isComplex() {
        return getTypeName() != null && canBeComplex(getTypeName()) && fComplex;
    }

    public boolean isHomogeneous() {
        return fHomogeneous;
    }

    /**
     * Check if type allows complex values
     * @param type the type name
     * @return true if type allows complex values
     */
    private static boolean canBeComplex(@NotNull String type) {
        // The integer, floating-point and fixed-point class names are the only types that accept
        // the complex attribute.
        return type.equals("single") ||
               type.equals("double") ||
               type.equals("embedded.fi") ||
               type.equals("int8") ||
               type.equals("int16") ||
               type.equals("int32") ||
               type.equals("int64") ||
               type.equals("uint8") ||
               type.equals("uint16") ||
               type.equals("uint32") ||
               type.equals("uint64");
    }

    /**
     * Check if type supports array
     * @param type the type name
     * @return true if the type supports array
     */
    private static boolean supportsArrays(@NotNull String type) {
        // Every type except string and object can take array sizes; this decides whether the shape
        // and variable-size choices are offered.
        return !"string".equals(type) && !"object".equals(type);
    }

    public String getTypeName() {
        // Returns the first TYPE_NAME token, or null if the text does not start with a recognised
        // type or its enumeration answer is still pending.
        for (Token token : fField.getTokens()) {
            if (token.getType() == TYPE_NAME) {
                return token.getText();
            }
        }

        return null;
    }

    public String getSize() {
        // Joins the DIMENSION and DIMENSION_SEPARATOR tokens in order, adding a single space
        // before every token after the first. Separator tokens keep their own spaces.
        StringBuilder result = new StringBuilder();

        for (Token token : fField.getTokens()) {
            if (token.getType() == DIMENSION ||
                token.getType() == DIMENSION_SEPARATOR) {
                if (result.length() != 0) {
                    result.append(' ');
                }

                result.append(token.getText());
            }
        }

        return result.toString();
    }

    private boolean startsWithTypeName(@NotNull String text) {
        // Listed class names are checked as prefixes of the trimmed text. Enumeration names must
        // equal the text's first token.
        String trimmed = text.trim();

        for (IDPClassEnum type : IDPClassEnum.values()) {
            if (trimmed.startsWith(type.getClassName())) {
                return true;
            }
        }

        // A cached enumeration name at the start is enough for a type.
        for (String klass : fKnownEnumerationNames) {
            if (startsWithToken(text, klass)) {
                return true;
            }
        }

        // A name already known not to be an enumeration ends the search with no new MATLAB query.
        for (String klass : fNonEnumerationNames) {
            if (startsWithToken(text, klass)) {
                return false;
            }
        }

        // An unknown first word is queried but treated as not a type for now. Once the answer
        // comes back, update re-runs the tokenizer and this method can succeed.
        StringTokenizer tokenizer = new StringTokenizer(text, "(, \t\n\r");

        if (tokenizer.hasMoreTokens()) {
            checkEnumerationName(tokenizer.nextToken());
        }

        return false;
    }

    private static boolean startsWithToken(@NotNull String text, @NotNull String token) {
        // Opening parentheses, commas and whitespace delimit the first token, so "MyEnum(1 x 3)"
        // starts with the token MyEnum.
        StringTokenizer tokenizer = new StringTokenizer(text, "(, \t\n\r");
        return tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(token);
    }

    private boolean isAllDefaultTokens(@NotNull String text) {
        // True when TypeTokenizer finds nothing but DEFAULT tokens. That happens whenever the text
        // does not start with a type name, because tokenize then returns the whole text as one
        // DEFAULT token.
        boolean result = true;

        for (Token token : new TypeTokenizer().tokenize(text)) {
            result &= (token.getType() == DEFAULT);
        }

        return result;
    }

    public void afterEnumerationCheck(@NotNull Runnable runnable) {
        // Runs the given task on the event thread after every pending enumeration check has
        // finished, so callers can read the final tokens.
        fEnumerationCheckQueue.request(new Runnable() {
            @Override
            public void run() {
                // wait(10) wakes at least every 10 ms, and notifyAll in checkEnumerationName can
                // wake it sooner. The count only drops in an event-thread task, so this loop can
                // only end when it is not blocking the event thread.
                while (fPendingEnumerationCheckCount.get() != 0) {
                    try {
                        // Object.wait must be called while holding the object's monitor, or it
                        // throws IllegalMonitorStateException.
                        synchronized (fPendingEnumerationCheckCount) {
                            fPendingEnumerationCheckCount.wait(10);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait by throwing, so the caller's task is never
                        // posted.
                        throw new IllegalStateException(e);
                    }
                }

                // Posted to the event thread because it will read and change Swing state.
                SwingUtilities.invokeLater(runnable);
            }
        });
    }

    /**
     * Asks MATLAB whether the text names an enumeration and records the answer on the event
     * thread. The same name can be queried again while an earlier query for it is still
     * unanswered, because it is cached only when the answer arrives.
     */
    private void checkEnumerationName(@NotNull final String text) {
        // Each call removes at most one oldest entry from each cache once that cache is over its
        // limit, which keeps the caches near 33 and 65 names.
        if (fKnownEnumerationNames.size() > 32) {
            fKnownEnumerationNames.remove(fKnownEnumerationNames.iterator().next());
        }

        if (fNonEnumerationNames.size() > 64) {
            fNonEnumerationNames.remove(fNonEnumerationNames.iterator().next());
        }

        // Incremented before the request is sent, so afterEnumerationCheck never sees zero while
        // this query is outstanding.
        fPendingEnumerationCheckCount.incrementAndGet();

        // Asks for one output argument; the answer arrives in the CompletionObserver below.
        new Matlab().feval("emlcprivate",
                           new Object[] { "isEnumeration", text },
                           1,
                           new CompletionObserver() {
                               @Override
                               public void completed(int err, Object result) {
                                   SwingUtilities.invokeLater(new Runnable() {
                                       @Override
                                       public void run() {
                                           // Only a non-empty boolean[] whose first element is
                                           // true counts as an enumeration. An error, a null
                                           // result or any other type puts the name in the
                                           // non-enumeration cache.
                                           if (result != null &&
                                               result instanceof boolean[] &&
                                               ((boolean[]) result).length > 0 &&
                                               ((boolean[]) result)[0]) {
                                               fKnownEnumerationNames.add(text);

                                           } else {
                                               fNonEnumerationNames.add(text);
                                           }

                                           // Re-tokenizes with the new cache entry, so a name just
                                           // confirmed as an enumeration becomes a TYPE_NAME
                                           // token.
                                           fField.update();
                                           // Decremented only after the update, so tasks waiting
                                           // in afterEnumerationCheck see the tokens that include
                                           // this answer.
                                           fPendingEnumerationCheckCount.decrementAndGet();

                                           // notifyAll also needs the monitor; it wakes the
                                           // polling loop in afterEnumerationCheck without waiting
                                           // out its 10 ms timeout.
                                           synchronized (fPendingEnumerationCheckCount) {
                                               fPendingEnumerationCheckCount.notifyAll();
                                           }
                                       }
                                   });
                               }
                           });
    }

    /**
     * Only reads the cache; it does not start a MATLAB query for unknown names.
     */
    public boolean isKnownEnumerationName(@NotNull String name) {
        return fKnownEnumerationNames.contains(name);
    }

    //------------------------------------------------------------------------
    // Inner classes
    //------------------------------------------------------------------------

    /**
     * Painter that draws borders around type name and dimension tokens.
     */
    private class Painter extends DefaultFormattedTextFieldPainter {

        /**
         * Only the two kinds of editable field get a border; separators and default text are drawn
         * plain.
         */
        @Override
        protected boolean hasBorder(@NotNull Token token) {
            return token.getType() == TYPE_NAME ||
                   token.getType() == DIMENSION;
        }

        /**
         * Lets the painter treat '?' placeholders specially.
         */
        @Override
        protected boolean isPromptChar(char c) {
            return c == PROMPT_CHAR;
        }
    }

    /**
     * Type name specification character filter.
     */
    private class TypeModeCharacterFilter implements CharacterFilter {

        @Override
        public boolean accept(@NotNull FormattedTextField field, char c) {
            // Before a type name is recognised, every character is allowed, so the user can type
            // any class or enumeration name.
            if (getTypeName() != null) {
                // With a selection, the token at its left end decides what is allowed, not the
                // token at the caret.
                Token token = field.getTokenForCharIndex(fField.getInsertionPoint());
                if (fField.getSelectionStart() != fField.getSelectionEnd()) {
                    token = field.getTokenForCharIndex(Math.min(fField.getSelectionEnd(), fField.getSelectionStart()));
                }
                // A token with no text before it is the first token in the field, where a new name
                // can be typed.
                boolean atStartOfAToken = token != null && field.getTextBefore(token).isEmpty();
                // Once a type is present, digits, 'x', space, ':' and the letters i, n and f (for
                // Inf) are always allowed. Other letters are allowed only in the first token or in
                // the type name token itself.
                return Character.isDigit(c) ||
                    c == 'x' ||
                    c == ' ' ||
                    c == ':' ||
                    "inf".indexOf(Character.toLowerCase(c)) >= 0 ||

                    // Only allow letters in the first token or the type name token:
                    Character.isLetter(c) && (atStartOfAToken || token != null && token.getType() == TYPE_NAME);

            } else {
                return true;
            }
        }
    }

    /**
     * No character filtering.
     */
    private static class DefaultCharacterFilter implements CharacterFilter {

        /**
         * Value modes accept every character.
         */
        public boolean accept(@NotNull FormattedTextField field, char c) {
            return true;
        }
    }

    /**
     * Tokenizer for a type specification.
     */
    private class TypeTokenizer implements FormatTokenizer {

        @Override
        public List<Token> tokenize(@NotNull String text) {
            // Text that does not start with a type name is kept as one DEFAULT token with no
            // fields.
            if (!startsWithTypeName(text)) {
                return Arrays.asList(new Token(DEFAULT, text));
            }

            final List<Token> result = new LinkedList<Token>();
            final List<String> rawTokens = new LinkedList<String>();
            final StringBuilder currentToken = new StringBuilder();
            boolean numberStarted = false;
            // Moves any pending characters to the raw list and clears the buffer; empty buffers
            // are not emitted.
            Runnable emitToken = new Runnable() {
                @Override
                public void run() {
                    if (currentToken.length() > 0) {
                        rawTokens.add(currentToken.toString());
                        currentToken.setLength(0);
                    }
                }
            };

            // Split the text into raw tokens: names, dimensions, separators and prompts.
            for (int i = 0; i < text.length(); i++) {
                // A space ends the leading name or a number. Other spaces stay in the current
                // buffer, so separators keep the spaces around them, as in " x ".
                if (text.charAt(i) == ' ') {
                    if ((rawTokens.isEmpty() || numberStarted) && currentToken.length() > 0) {
                        rawTokens.add(currentToken.toString());
                        currentToken.setLength(0);
                    }
                    currentToken.append(' ');
                    numberStarted = false;
                } else if (text.charAt(i) == PROMPT_CHAR) {
                    // Each '?' is a raw token of its own, even inside other text.
                    emitToken.run();
                    rawTokens.add(PROMPT_STRING);
                } else if (text.toLowerCase(Locale.ENGLISH).indexOf(":inf", i) == i) {
                    // Each ":inf" and "inf", in any case, is split out with its original spelling.
                    // The index moves past the rest of the word, since the loop's own increment
                    // adds the last step.
                    emitToken.run();
                    rawTokens.add(text.substring(i, i + 4));
                    i += 3;
                } else if (text.toLowerCase(Locale.ENGLISH).indexOf("inf", i) == i) {
                    emitToken.run();
                    rawTokens.add(text.substring(i, i + 3));
                    i += 2;
                } else if ((Character.isDigit(text.charAt(i)) ||
                            (text.charAt(i) == ':')) &&
                            !numberStarted &&
                           ((i == 0) ||
                            (text.charAt(i-1) == 'x') ||
                            (text.charAt(i-1) == ' '))) {
                    // A digit or ':' starts a number only at the start of the text or right after
                    // an 'x' or a space, and only when no number is already running. In "12" the 2
                    // falls through and joins the 1.
                    emitToken.run();
                    currentToken.append(text.charAt(i));
                    numberStarted = true;
                } else if (i > 0 && text.charAt(i) == 'x' &&
                                    (Character.isDigit(text.charAt(i - 1)) ||
                                     text.charAt(i - 1) == ' ') &&
                                     !currentToken.toString().endsWith(" ")) {
                    // An 'x' right after a digit or space becomes its own separator, unless the
                    // buffer already ends in a space. So "1x3" gives raw tokens "1", "x" and "3".
                    emitToken.run();
                    numberStarted = false;
                    currentToken.append(text.charAt(i));
                } else {
                    // Everything else joins the current token, including the letters of a type
                    // name.
                    currentToken.append(text.charAt(i));
                }
            }

            // Emits whatever is left after the last character.
            emitToken.run();

            // For "double 1 x 3", when double is a listed class, the raw tokens "double", " ",
            // "1", " x " and "3" become TYPE_NAME, DEFAULT, DIMENSION, DIMENSION_SEPARATOR and
            // DIMENSION. Every raw token goes through isValidTypeName, not only the first.
            for (String token : rawTokens) {
                if (isValidTypeName(token)) {
                    result.add(new Token(TYPE_NAME, token));

                } else if (token.equals(PROMPT_STRING)) {
                    result.add(new Token(DIMENSION, PROMPT_STRING));

                } else if (token.equalsIgnoreCase(":inf") || token.equalsIgnoreCase("inf")) {
                    result.add(new Token(DIMENSION, token));
                } else try {
                    // A leading ':' marks a variable size, so ":10" is checked as 10 and is kept
                    // as a DIMENSION with its colon.
                    Long.parseLong(token.startsWith(":") ? token.substring(1) : token);
                    result.add(new Token(DIMENSION, token));

                } catch (NumberFormatException ignored) {
                    // Any other text with an 'x' counts as a separator; text without one stays
                    // DEFAULT.
                    if (token.contains("x")) {
                        result.add(new Token(DIMENSION_SEPARATOR, token));

                    } else {
                        result.add(new Token(DEFAULT, token));
                    }
                }
            }

            return result;
        }
    }

    //------------------------------------------------------------------------
    // Auto-completer
    //------------------------------------------------------------------------

    /**
     * Auto-completer for type specifications.
     */
    private class TypeCompleter implements AutoCompleter {

        @Override
        public void getSuggestedCompletion(@NotNull List<Token> tokens,
                                           @NotNull ParameterRunnable<List<Token>> runnable) {
            // Suggests a trailing space while the user is typing.

            if (!fField.getText().isEmpty() && !fField.getText().endsWith(" ")) {
                // Offers a trailing space as the completion for non-empty text that does not
                // already end in one.
                runnable.run(Arrays.asList(new Token(DEFAULT, " ")));
            }
        }
    }

    /**
     * A non functional Completer
     */
    private static class DefaultCompleter implements  AutoCompleter {

        /**
         * Offers no completion.
         */
        @Override
        public void getSuggestedCompletion(@NotNull List<Token> tokens,
                                           @NotNull ParameterRunnable<List<Token>> runnable) {
            // Empty by design.
        }
    }

    private static class MatlabExpressionCompleter implements  AutoCompleter {

        /**
         * Offers no completion; installed for example, constant and initial-value entry.
         */
        @Override
        public void getSuggestedCompletion(@NotNull List<Token> tokens,
                                           @NotNull ParameterRunnable<List<Token>> runnable) {
        }
    }


    //------------------------------------------------------------------------
    // Tokenizer for a general expression
    //------------------------------------------------------------------------

    /**
     * Tokenize without any validation. No type information.
     */
    private static class DefaultTokenizer implements FormatTokenizer {

        @Override
        public List<Token> tokenize(@NotNull String text) {
            // The whole text becomes one DEFAULT token, so value modes have no fields, borders or
            // prompts.
            return Arrays.asList(new Token(DEFAULT, text));
        }
    }

    //------------------------------------------------------------------------
    // Tip providers
    //------------------------------------------------------------------------

    /**
     * MATLAB 'Example value' workspace variable menu.
     */
    private static class ExampleValueTipProvider implements FormatTipProvider {

        /**
         * The same panel is returned every time. It first shows a loading label and is filled in
         * place once the variables arrive.
         */
        private final MJPanel fPanel;
        /**
         * Ensures only one workspace query per provider. After a failed query the loading label
         * stays, because this flag is not reset.
         */
        private boolean fRetrieved;

        ExampleValueTipProvider() {
            fPanel = new MJPanel();
            fPanel.setOpaque(false);
            fPanel.setDoubleBuffered(false);
            fPanel.setLayout(new BorderLayout());
            fPanel.setBorder(GuiUtils.createEmptyDPIScaledBorder(2, 1, 1, 1));
            fPanel.add(new MJLabel(CoderResources.getString("typedef.gettingWorkspaceVariables")));
        }

        @Override
        public FormatTipContent getTipComponent(@NotNull final FormattedTextField field) {
            // The first tip request starts the query, and later requests reuse the panel.
            if (!fRetrieved) {
                fRetrieved = true;
                // When the list arrives, the panel is rebuilt and field.update refreshes the popup
                // that shows it.
                getWorkspaceVariables(new ParameterRunnable<List<InputTypesMI.VarInfo>>() {
                    @Override
                    public void run(@NotNull List<InputTypesMI.VarInfo> list) {
                        populatePanel(list, field);
                        field.update();
                    }
                });
            }

            // Returns at once, even while the variables are still being fetched.
            return new FormatTipContent(fPanel, null);
        }

        private void populatePanel(@NotNull List<InputTypesMI.VarInfo> variables,
                                   @NotNull final FormattedTextField field) {
            // Removes the loading label or an earlier table before adding the new content.
            fPanel.removeAll();

            // With no variables, only a named label is shown.
            if (variables.isEmpty()) {
                MJLabel label = new MJLabel(CoderResources.getString("typedef.noVariablesFound"));
                label.setName("typedef.noVariablesFound");
                fPanel.add(label);
            } else {
                final WorkspaceTable table = new WorkspaceTable(variables);
                // Choosing a row copies the variable name into the field and returns focus to it.
                // The tip is locked around the change.
                table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        field.lockFormatTip();
                        field.setText(table.getSelectedVariable().name);
                        field.requestFocus();
                        field.unlockFormatTip();
                    }
                });

                // Only scroll vertically.
                JScrollPane workspacePane = new MJScrollPane(table,
                                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                workspacePane.setOpaque(false);
                workspacePane.getViewport().setOpaque(false);
                workspacePane.setBorder(BorderFactory.createEmptyBorder());
                workspacePane.revalidate();

                // The width is fixed at 400 DPI-scaled pixels. The height follows the table plus 2
                // pixels, capped at 300 scaled pixels: a 120-pixel table gets 122, and a longer
                // table scrolls.
                int width = GuiUtils.scaleForDPI(400);
                int height = Math.min(table.getPreferredSize().height + 2, GuiUtils.scaleForDPI(300));

                workspacePane.setPreferredSize(new java.awt.Dimension(width, height));

                fPanel.add(workspacePane);
            }

            fPanel.revalidate();
            fPanel.repaint();
        }

        private void getWorkspaceVariables(@NotNull final ParameterRunnable<List<InputTypesMI.VarInfo>> runnable) {
            // The reply is translated into VarInfo records off the event thread, then handed back
            // to the event thread.
            new Matlab().feval("emlcprivate",
                               new Object[] { "getWorkspaceVariables" },
                               1,
                               new CompletionObserver() {
                                   public void completed(int status, final Object result) {
                                       // A non-zero status skips the callback entirely, so the
                                       // panel keeps its loading label.
                                       if (status == 0) {
                                           final List<InputTypesMI.VarInfo> variables =
                                               StructureUtils.translate(InputTypesMI.VarInfo.class, result);

                                           // Push back to the EDT
                                           MJUtilities.runOnEventDispatchThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   runnable.run(variables);
                                               }
                                           });
                                       }
                                   }
                               });
        }
    }

    /**
     * Tip provider for type modification.
     */
    private class TypeTipProvider implements FormatTipProvider {

        @Override
        public FormatTipContent getTipComponent(@NotNull FormattedTextField field) {
            // Chooses the popup by looking at the tokens and the caret. If no case matches, null
            // is returned and no tip is shown.
            List<Token> tokens = field.getTokens();

            // Empty text offers the list of types to start with.
            if (tokens.isEmpty()) {
                return new FormatTipContent(recycleTypeListPanel(), null);
            }

            // Prefers a field token at the caret and falls back to any token there.
            Token hoverToken = field.getFieldTokenForCharIndex(field.getInsertionPoint());
            if (hoverToken == null) {
                hoverToken = field.getTokenForCharIndex(field.getInsertionPoint());
            }
            // With the caret at the end, the tip refers to the last token unless the special case
            // below applies.
            if (field.getInsertionPoint() == field.getText().length()) {
                // Exactly two tokens with a type present means the type plus trailing text. For
                // "double ", when double is a listed class, the tokens are "double" and " ", so
                // the shape choices are offered.
                if (getTypeName() != null && tokens.size() == 2) {
                    return new FormatTipContent(new ShapeListPanel(), null);
                }
                hoverToken = tokens.get(tokens.size() - 1);
            }

            if (hoverToken != null) {
                // The type list is offered on a type name token or while the text is still a
                // single token.
                if (hoverToken.getType() == TYPE_NAME ||
                    tokens.size() == 1) {
                    return new FormatTipContent(recycleTypeListPanel(), hoverToken);
                } else if (hoverToken.getType() == DIMENSION ||
                           fField.getInsertionPoint() == fField.getText().length() &&
                           fField.getText().trim().endsWith("x")) {
                    // Size choices are offered on a dimension, or at the end after a trailing x.
                    // For "double 1 x " the last token is the separator " x ", so the panel opens
                    // with no current size.
                    return new FormatTipContent(new SizeModePanel(hoverToken.getType() == DIMENSION ? hoverToken.getText() : null), hoverToken);
                }
                final String typeName = getTypeName();
                // && binds tighter than ||, so !fHomogeneous applies only to the cell test. struct
                // and fi always get the properties panel at the end, and a cell gets it only when
                // it is heterogeneous.
                if (fField.getInsertionPoint() == fField.getText().length() && typeName != null &&
                    (typeName.equals(IDPClassEnum.STRUCT.getClassName()) ||
                     typeName.equals(IDPClassEnum.FI.getClassName()) ||
                     typeName.equals(IDPClassEnum.CELL.getClassName()) &&
                     !fHomogeneous)) {
                    return new FormatTipContent(new PropertiesPanel(), hoverToken);
                }
            }

            return null;
        }
    }

    private TypeListPanel recycleTypeListPanel() {
        // A new panel is built only when none exists or the old one is not on screen. The old
        // panel's listener is first removed from the field so that it stops updating a check box
        // no longer shown.
        if (fTypeListPanel == null ||
            !fTypeListPanel.isShowing()) {
            if (fTypeListPanel != null) {
                fField.removeChangeListener(fTypeListPanel.fComplexCheckListener);
            }
            fTypeListPanel = new TypeListPanel();
        }
        return fTypeListPanel;
    }

    /**
     * Create type list based on listable types.
     */
    private class TypeListPanel extends MJPanel {

        /**
         * Shared by every type link; it writes the chosen class into the field.
         */
        private final ParameterRunnable<IDPClassEnum> fTypeLinkCallback;
        /**
         * Kept so recycleTypeListPanel can detach it from the field when this panel is discarded.
         */
        private final ChangeListener fComplexCheckListener;

        TypeListPanel() {
            setOpaque(false);
            setDoubleBuffered(false);
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 6, 2, 4);


            // Track whether the previous listed type was a signed or unsigned integer, so that
            // runs of integer types share one row.
            boolean bouncedOffInt = false, bouncedOffUint = false;
            // Starts at -1 so the first row's increment puts it at row 0.
            c.gridy = -1;

            // With one token, such as a partly typed name, the field is cleared and the name is
            // typed one character at a time, so TextFieldComponent.type adds its trailing space.
            // Otherwise the current field token is replaced. If a type was already present, the
            // caret moves on to the next field.
            fTypeLinkCallback = new ParameterRunnable<IDPClassEnum>() {
                @Override
                public void run(IDPClassEnum value) {

                    boolean wasText = getTypeName() != null;

                    if (fField.getTokens().size() == 1) {
                        fField.setText("");
                        // Type the class name in character by character
                        for (int i = 0; i < value.getClassName().length(); i++) {
                             fField.type(value.getClassName().charAt(i));
                        }
                    } else {
                        fField.replaceFieldToken(value.getClassName(), true);
                    }

                    if (wasText) {
                        fField.doRightArrow(false, false);
                    }

                }
            };

            // Placement depends on the declaration order of IDPClassEnum. A run of INT or UINT
            // types fills one row a column at a time, and SINGLE and CHAR join the row of the type
            // before them. Any other type starts a new row spanning four columns.
            for (final IDPClassEnum type : IDPClassEnum.values()) {
                c.insets.right = 4;

                if (type.isListable()) {
                    boolean isINT = (type.toString().startsWith("INT"));
                    boolean isUINT = (type.toString().startsWith("UINT"));
                    boolean isSingle = (type == IDPClassEnum.SINGLE);
                    boolean isChar = (type == IDPClassEnum.CHAR);

                    if ((isINT && bouncedOffInt) ||
                        (isUINT && bouncedOffUint) ||
                        isSingle ||
                        isChar) {
                        c.gridx = c.gridx + 1;
                    } else {
                        c.gridx = 0;
                        c.gridy = c.gridy + 1;
                    }

                    // Integer types take one column each so that several fit on a row; other types
                    // span four columns.
                    if (isINT || isUINT) {
                        c.gridwidth = 1;
                    } else {
                        c.gridwidth = 4;
                    }

                    bouncedOffInt = isINT;
                    bouncedOffUint = isUINT;

                    String name = type.getClassName();

                    // A separator line goes before the struct entry; addSeparator also moves to
                    // the next row.
                    if (type == IDPClassEnum.STRUCT) {
                        addSeparator(c);
                    }

                    // The fourth column drops its right inset so the row does not grow wider.
                    if (c.gridx == 3) {
                        c.insets.right = 0;
                    }

                    // Cells get two links, one per kind. Each runs the shared callback first and
                    // then sets the homogeneous flag.
                    if (type == IDPClassEnum.CELL) {
                        add(FileSetLinkUtils.createLink(name + " (Homogeneous)",
                                       "link." + type.getClassName() + ".homogeneous",
                                       LINK_COLOR,
                                       delay(new Runnable() {
                                           public void run() {
                                               fTypeLinkCallback.run(type);
                                               fHomogeneous = true;
                                           }
                                       })).getComponent(),
                            c);
                        c.gridy++;
                        add(FileSetLinkUtils.createLink(name + " (Heterogeneous)",
                                       "link." + type.getClassName() + ".heterogeneous",
                                       LINK_COLOR,
                                       delay(new Runnable() {
                                           public void run() {
                                               fTypeLinkCallback.run(type);
                                               fHomogeneous = false;
                                           }
                                       })).getComponent(),
                            c);
                    } else {
                        add(FileSetLinkUtils.createLink(name,
                                       "link." + type.getClassName(),
                                       LINK_COLOR,
                                       delay(new Runnable() {
                                           public void run() {
                                               fTypeLinkCallback.run(type);
                                           }
                                       })).getComponent(),
                            c);
                    }
                }
            }

            // Moves below the last type row before the separator and the check box.
            c.gridy++;

            addSeparator(c);

            final MJCheckBox complexCheck = new MJCheckBox(CoderResources.getString("typedef.complex"));
            complexCheck.setName("typedef.complex.checkbox");
            complexCheck.setOpaque(false);
            complexCheck.setForeground(LINK_COLOR);
            complexCheck.setFont(FontUtils.getSystemUIFont());
            // Ticking or clearing the box updates the complex flag right away.
            complexCheck.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fComplex = complexCheck.isSelected();
                }
            });
            // Enter on the focused check box commits the edit, as Enter does in the text field.
            complexCheck.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        fField.doEnter();
                    }
                }
            });


            // On each text change, the box is enabled only while no type is known or the type can
            // be complex. Disabling it also clears it, and through the item listener that clears
            // fComplex.
            fComplexCheckListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    complexCheck.setEnabled(getTypeName() == null || canBeComplex(getTypeName()));
                    if (!complexCheck.isEnabled()) {
                        complexCheck.setSelected(false);
                    }

                }
            };
            fField.addChangeListener(fComplexCheckListener);
            // Shown ticked only if the stored flag is set and the current type allows complex
            // values.
            complexCheck.setSelected(fComplex && (getTypeName() == null || canBeComplex(getTypeName())));
            complexCheck.setEnabled(getTypeName() == null || canBeComplex(getTypeName()));

            c.insets.left = 2;
            add(complexCheck, c);
            c.insets.left = 4;

            c.gridy++;

            addSeparator(c);

            // Each mode link goes through delay, so the mode switch runs on a timer tick and the
            // field gets focus back afterwards.
            add(FileSetLinkUtils.createLink(CoderResources.getString("action.defineByExample"),
                                            "link.example",
                                            LINK_COLOR,
                                            delay(new Runnable() {
                                                public void run() {
                                                    setMode(TypeEntryMode.EXAMPLE);
                                                }
                                            })).getComponent(),
                c);

            c.gridy++;

            // Initial values are offered only for a global that is not nested in another property.
            if (fIsGlobal && fProperty.getParent() == null) {
                add(FileSetLinkUtils.createLink(CoderResources.getString("action.defineInitialValue"),
                                                "link.initialValue",
                                                LINK_COLOR,
                                                delay(new Runnable() {
                                                    public void run() {
                                                        setMode(TypeEntryMode.INITIAL_VALUE);
                                                    }
                                                })).getComponent(),
                    c);

                c.gridy++;
            }

            // Only function inputs can be made constant; globals get the global-constant mode
            // instead.
            if (fProperty.isFunctionInput()) {
                final TypeEntryMode mode = fIsGlobal ? TypeEntryMode.GLOBAL_CONSTANT : TypeEntryMode.CONSTANT;
                add(FileSetLinkUtils.createLink(CoderResources.getString(fIsGlobal ? "action.defineGlobalConstant" : "action.defineConstant"),
                    "link.constant",
                    LINK_COLOR,
                    delay(new Runnable() {
                        @Override
                        public void run() {
                            setMode(mode);
                        }
                    })).getComponent(), c);
            }
        }

        @Override
        public boolean equals(Object object) {
            // Any TypeListPanel equals any other, whatever it contains; hashCode is not
            // overridden.
            return object instanceof TypeListPanel;
        }

        private void addSeparator(GridBagConstraints c) {
            // Makes the separator fill the full row width with no insets, then restores the
            // 4-pixel insets, no weight and no fill for the next component. The row is advanced
            // here, so callers must not advance it again.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets.left = 0;
            c.insets.right = 0;
            add(new Separator(), c);
            c.insets.left = 4;
            c.insets.right = 4;
            c.gridy++;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
        }
    }

    /**
     * A thin horizontal rule whose 1x1 size lets GridBagLayout stretch it across the row.
     */
    private static class Separator extends MJPanel {

        @Override
        public java.awt.Dimension getPreferredSize() {
            return new java.awt.Dimension(1, 1);
        }

        @Override
        public java.awt.Dimension getMinimumSize() {
            return getPreferredSize();
        }

        /**
         * Draws a 0.8-pixel grey line along the top edge, from x=1 to 7 pixels short of the right
         * edge.
         */
        public void paintComponent(Graphics g) {
            Color c = new Color(195, 195, 195);
            g.setColor(c);
            ((Graphics2D) g).setStroke(new BasicStroke(.8f));
            g.drawLine(1, 0, getWidth() - 7, 0);
        }
    }

    private class ShapeListPanel extends MJPanel {

        private final GridBagConstraints fConstraints;

        /**
         * One row per shape: a link, an icon and a hint, all running the same action.
         */
        ShapeListPanel() {
            setOpaque(false);
            setDoubleBuffered(false);
            setLayout(new GridBagLayout());

            fConstraints = new GridBagConstraints();
            fConstraints.anchor = GridBagConstraints.WEST;
            fConstraints.gridx = 0;
            fConstraints.gridy = 0;

            // The scalar shape is always offered; the vector and matrix shapes only for types that
            // support arrays.
            add("1 x 1",
                CoderResources.getString("typedef.shape.scalar"),
                CoderResources.getIcon("scalar.png"));

            if (supportsArrays(getTypeName())) {
                add("1 x n",
                    CoderResources.getString("typedef.shape.vector"),
                    CoderResources.getIcon("row_vector.png"));

                add("m x 1",
                    CoderResources.getString("typedef.shape.vector"),
                    CoderResources.getIcon("column_vector.png"));

                add("m x n",
                    CoderResources.getString("typedef.shape.matrix"),
                    CoderResources.getIcon("matrix.png"));
            }
        }

        /**
         * The link, icon and hint label all run one delayed action that inserts the shape at the
         * caret.
         */
        private void add(final String shape,
                         String hint,
                         Icon icon) {
            fConstraints.insets = new Insets(2, 4, 2, 4);
            final Runnable action = delay(new Runnable() {
                @Override
                public void run() {
                    // Select the first prompt
                    String stringToInsert = shape.replaceAll("m", PROMPT_STRING).replaceAll("n", PROMPT_STRING);
                    // m and n become '?' prompts, so "m x n" inserts "? x ?" with its first prompt
                    // at offset 0, and "1 x n" inserts "1 x ?" with its first prompt at offset 4.
                    int firstPrompt = stringToInsert.indexOf(PROMPT_CHAR);
                    fField.insert(stringToInsert);
                    int current = fField.getInsertionPoint();
                    if (firstPrompt != -1) {
                        // Positions are worked back from the caret after insertion. With the caret
                        // at 7 before inserting "? x ?" (length 5), the caret ends at 12 and the
                        // selection covers 7 to 8, the first prompt.
                        fField.select(current - stringToInsert.length() + firstPrompt, current - stringToInsert.length() + firstPrompt + 1);
                        fField.setInsertionPoint(current - stringToInsert.length() + firstPrompt);
                    } else if (stringToInsert.equals("1 x 1")) {
                        // A scalar has no prompt to fill, so the caret moves on past the inserted
                        // size.
                        fField.doRightArrow(false, false);
                    }
                }
            });

            // Each link is named after its row index.
            add(FileSetLinkUtils.createLink(shape, "link." + fConstraints.gridy, LINK_COLOR, action).getComponent(), fConstraints);

            fConstraints.gridx++;

            // The icon and hint are also clickable and show a hand cursor over the icon.
            MJLabel label = new MJLabel(icon);
            label.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    action.run();
                }
            });
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            MJLabel hintLabel = new MJLabel(hint);
            hintLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    action.run();
                }
            });
            hintLabel.setForeground(HINT_COLOR);
            add(label, fConstraints);

            fConstraints.gridx++;

            add(hintLabel, fConstraints);

            fConstraints.gridy++;
            fConstraints.gridx = 0;
        }
    }

    /**
     * Offers size choices for one dimension: fixed, variable up to a bound, or unbounded.
     */
    private class SizeModePanel extends MJPanel {

        private final GridBagConstraints fConstraints;
        /**
         * The dimension text that opened the panel, or null when the tip opened after a trailing
         * x.
         */
        private final String fSize;

        SizeModePanel(String initialSize) {
            fSize = initialSize;
            fConstraints = new GridBagConstraints();
            fConstraints.anchor = GridBagConstraints.WEST;
            setOpaque(false);
            setDoubleBuffered(false);
            setLayout(new GridBagLayout());

            fConstraints.gridx = 0;
            fConstraints.gridy = 0;
            fConstraints.insets = new Insets(2, 4, 2, 4);
            // The number shown in the choices: "n" when no size is known, otherwise the size with
            // any leading colon removed, so ":5" becomes "5".
            String unbound = "n";
            if (fSize != null)
            {
                unbound = fSize;
            }
            if (unbound.startsWith(":")) {
                unbound = unbound.substring(1);
            }

            // Heterogeneous cells never get the variable-size or unbounded choices.
            boolean isHetregeneousCell = getTypeName() != null &&
                                         getTypeName().equals(IDPClassEnum.CELL.getClassName()) &&
                                         !isHomogeneous();

            // Empty, prompt, zero and infinite sizes get the "type a number" hint instead of fixed/variable choices.
            if (fSize != null &&
                !fSize.trim().isEmpty() &&
                !fSize.trim().equals(PROMPT_STRING) &&
                !fSize.trim().equals("0") &&
                !fSize.trim().toLowerCase(Locale.ENGLISH).contains("inf")) {

                // A concrete non-zero size offers the fixed size and, for arrays other than
                // heterogeneous cells, a variable size bounded by it. Size 3 gives links "3", ":3"
                // and ":Inf".
                add(unbound,
                    MessageFormat.format(CoderResources.getString("typedef.size.fixed"), unbound));

                if (supportsArrays(getTypeName()) && !isHetregeneousCell) {
                    add(":" + unbound,
                        MessageFormat.format(CoderResources.getString("typedef.size.variable"), unbound));
                }
            } else {
                // An empty size, a prompt, zero or an infinite size instead shows a two-column
                // hint asking for a number.
                fConstraints.gridwidth = 2;
                String typeNumber = CoderResources.getString("typedef.typeNumber");

                MJLabel question = new MJLabel(typeNumber);
                question.setForeground(HINT_COLOR);
                add(question, fConstraints);
                fConstraints.gridy++;
                fConstraints.gridwidth = 1;
            }

            // The unbounded choice appears in both cases, whenever variable sizes are allowed.
            if (supportsArrays(getTypeName()) && !isHetregeneousCell) {
                add(":Inf", MessageFormat.format(CoderResources.getString("typedef.size.unbounded"), unbound));
            }
        }

        /**
         * Returns the size as passed in, which may be null.
         */
        public String getSizeString() {
            return fSize;
        }

        /**
         * Each choice replaces the current field token with its text, then moves to the next '?'
         * prompt, or to the right if no prompt is left.
         */
        private void add(final String modifier,
                         String hint) {
            final Runnable action = delay(new Runnable() {
                @Override
                public void run() {
                    fField.replaceFieldToken(modifier, false);
                    if (!fField.jumpToNextPromptIfAny()) {
                        fField.doRightArrow(false, false);
                    }
                }
            });

            HyperlinkTextLabel link = FileSetLinkUtils.createLink(modifier,
                                                 "sizing." + modifier,
                                                 LINK_COLOR,
                                                 action);

            fConstraints.gridx = 0;
            add(link.getComponent(), fConstraints);

            fConstraints.gridx++;

            MJLabel hintLabel = new MJLabel(hint);
            hintLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    action.run();
                }
            });
            hintLabel.setForeground(HINT_COLOR);
            add(hintLabel, fConstraints);

            fConstraints.gridy++;
        }
    }

    /**
     * Panel for modifying the class properties.
     */
    private class PropertiesPanel extends MJPanel {

        /**
         * The property's class is set to the typed name before its attributes are read, so the
         * table shows that class's attributes.
         */
        PropertiesPanel() {
            if (getTypeName() != null) {
                fProperty.setClass(getTypeName(), true);
            }

            IDPAttributes existingAttributes = fProperty.getAttributes();
            InputAttributesTable table = new InputAttributesTable(fProperty, existingAttributes);
            table.getComponent().setOpaque(false);
            setOpaque(false);
            add(table.getComponent());
        }
    }

    /**
     * Wrap a given action so that it runs on a short timer; on the following tick focus returns
     * to the text field.
     */
    private Runnable delay(final Runnable action) {
        // The first 25 ms tick runs the action with the tip locked and then clears keyboard focus.
        // The second tick, about 50 ms after the start, gives focus back to the text field and
        // stops the timer.
        return new Runnable() {
            public void run() {
                // The listener needs the timer in order to stop it, but an anonymous class cannot
                // refer to a variable while it is being initialised, so the timer is passed
                // through a Holder.
                final Holder<Timer> timer = new Holder<Timer>();
                // Each delayed run creates its own timer and listener, so the tick count starts at
                // zero each time.
                timer.set(new Timer(25, new ActionListener() {
                    private int count;

                    public void actionPerformed(ActionEvent e) {
                        if (++count == 2) {
                            fField.getTextComponent().requestFocus();
                            timer.get().stop();
                        } else {
                            fField.lockFormatTip();
                            action.run();
                            fField.unlockFormatTip();
                            FocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                        }
                    }
                }));
                timer.get().setRepeats(true);
                timer.get().start();
            }
        };
    }

    /**
     * Adds type-entry typing rules on top of FormattedTextField and routes Escape and Enter to the
     * table.
     */
    public class TextFieldComponent extends FormattedTextField {

        TextFieldComponent() {
            super(new Painter());
        }

        @Override
        public void type(char c) {
            // Whitespace is dropped when the field is empty, fully selected, or has only
            // whitespace before the caret, so leading spaces never appear.
            if (Character.isWhitespace(c) &&
                (getText().isEmpty() ||
                 (getSelectedText().length() == getText().length()) ||
                 (getText().substring(0, getInsertionPoint()).trim().isEmpty()))) {
                return;

            } else if (c == '(' && getText().trim().equals("complex")) {
                // Typing '(' after "complex" switches to example mode, which clears the text, and
                // then restores "complex(" with the caret at the end.
                super.type(c);
                setMode(TypeEntryMode.EXAMPLE);
                setText("complex(");
                setInsertionPoint(getText().length());
                return;

            } else if (c == 'x') {
                // A literal 'x' is typed when there is no type yet or outside type mode.
                if (getTypeName() == null || fMode != TypeEntryMode.TYPE) {
                    super.type(c);
                    return;
                }

                Token token;

                // With a dimension selected, the caret moves to that dimension's end, the
                // selection collapses, and 'x' is typed again through the path below.
                if (getSelectedFieldToken() != null &&
                    getSelectedFieldToken().getType() == DIMENSION) {
                    fField.setInsertionPoint(getTextBefore(getSelectedFieldToken()).length() + getSelectedFieldToken().getText().length());
                    fField.select(fField.getInsertionPoint(), fField.getInsertionPoint());
                    type('x');
                    return;
                }

                // Finds a field token at the caret, or failing that just before it; DEFAULT and
                // separator tokens are ignored.
                token = getTokenForCharIndex(getInsertionPoint());

                if (token != null && !isField(token)) {
                    token = null;
                }

                if (token == null && getInsertionPoint() > 0) {
                    token = getTokenForCharIndex(getInsertionPoint() - 1);
                }

                if (token != null && !isField(token)) {
                    token = null;
                }

                // With nothing selected, a token that extends past the caret is dropped, so only a
                // caret at the end of a token is handled below.
                if ((token != null) &&
                    getSelectedFieldToken() == null &&
                    (getTextBefore(token).length() + token.getText().length()) > getInsertionPoint()) {
                    token = null;
                }

                if (token != null) {
                    int fieldStartIndex = fField.getTextBefore(token).length() + token.getText().length();

                    // At the end of a dimension that is already followed by an x, typing 'x' jumps
                    // into the next dimension. In "1 x 3" with the caret at 1, the rest "x 3"
                    // starts with x, so the caret goes to 1 + 3 = 4, the "3".
                    if ((token.getType() == DIMENSION) &&
                        (getInsertionPoint() < (getText().length() - 1)) &&
                        getText().substring(fieldStartIndex + 1).trim().startsWith("x")) {
                        fField.setInsertionPointWithAutoSelect(fieldStartIndex + 3); // Jump over the space between the x's.
                        return;
                    }
                }
                // Makes sure there is a space before the 'x' so it tokenizes as a separator.
                if (!getText().endsWith(" ")) {
                    super.type(' ');
                }
            }

            super.type(c);

            // In type mode, a space follows a completed type name or an 'x', so the next dimension
            // can be typed straight away. The test reads as (type present and text ends with it)
            // or text ends with x.
            if (fMode.equals(TypeEntryMode.TYPE)) {
                String typeName = getTypeName();

                if (typeName != null && getText().endsWith(typeName) || getText().endsWith("x")) {
                    super.type(' ');
                }
            }
        }

        @Override
        protected boolean isField(@NotNull Token token) {
            // Only type names and dimensions are editable fields.
            return token.getType() != DEFAULT &&
                   token.getType() != DIMENSION_SEPARATOR;
        }

        @Override
        protected boolean isSkippable(@NotNull Token token) {
            // Separator tokens are reported as skippable.
            return token.getType() == DIMENSION_SEPARATOR;
        }

        @Override
        protected boolean isPrompt(@NotNull Token token) {
            // A dimension still holding '?' is a prompt for jumpToNextPromptIfAny.
            return token.getType() == DIMENSION && token.getText().contains(PROMPT_STRING);
        }

        @Override
        public void doEscape() {
            // Escape and Enter both end table editing; they differ only in the flag passed to
            // stopEditing.
            fTable.stopEditing(true);
        }

        @Override
        public void doEnter() {
            fTable.stopEditing(false);
        }

        /**
         * Pasted text that starts with a type name in type or unknown mode has every parenthesis
         * turned into a space, so "double(1 x 3)" becomes "double 1 x 3 ". Other pasted text is
         * kept as it is.
         */
        public String doExtraPasteFiltering(String pastedText) {
            switch(fMode) {
                case TYPE:
                case UNKNOWN:
                    // This runs TypeTokenizer, so the pasted first word may itself start an
                    // enumeration query.
                    if (!isAllDefaultTokens(pastedText)) {
                        String cleanString = pastedText.replaceAll("[\\(\\)]", " ");
                        return cleanString;
                    } else {
                        return pastedText;
                    }
                default:
                    return pastedText;
            }
        }

        // exposed for testing
        public void setModeTesting(TypeEntryMode mode){
            // Goes through setMode, so the text is cleared and the collaborators are swapped as in
            // normal use.
            setMode(mode);
        }
    }

    //------------------------------------------------------------------------
    // Miscellaneous
    //------------------------------------------------------------------------

    /**
     * Table model for table of workspace variables.
     */
    private static class WorkspaceTableModel extends AbstractTableModel {

        /**
         * Holds the list as passed in; rows follow its order.
         */
        private final List<InputTypesMI.VarInfo> fVarInfos;

        WorkspaceTableModel(@NotNull List<InputTypesMI.VarInfo> variables) {
            fVarInfos = variables;
        }

        @Override
        public int getRowCount() {
            return fVarInfos.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Every cell returns the whole VarInfo; the renderer picks the name, size or class by
            // column.
            return fVarInfos.get(rowIndex);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return InputTypesMI.VarInfo.class;
        }
    }

    /**
     * Table of workspace variables.
     */
    private static class WorkspaceTable extends MJTable {

        /**
         * Variable names use this link blue; any column of the row under the mouse turns to the
         * hover red.
         */
        private final static Color HYPERLINK_COLOR = new Color(0x205287);
        private final static Color MOUSE_OVER_HYPERLINK_COLOR = new Color(0xFC0037);

        /**
         * The row under the mouse, or -1 when the mouse is over no row.
         */
        private int fMouseRow;

        WorkspaceTable(@NotNull List<InputTypesMI.VarInfo> variables) {
            super(new WorkspaceTableModel(variables));

            fMouseRow = -1;
            setShowGrid(false);
            setShowVerticalLines(false);
            setIntercellSpacing(new java.awt.Dimension(0, 0));
            // No header is shown, so the columns are only name, size and class by position.
            setTableHeader(null);
            setOpaque(false);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setBorder(BorderFactory.createEmptyBorder());
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            getColumnModel().getColumn(0).setPreferredWidth(GuiUtils.scaleForDPI(250));
            getColumnModel().getColumn(1).setPreferredWidth(GuiUtils.scaleForDPI(40));
            getColumnModel().getColumn(2).setPreferredWidth(GuiUtils.scaleForDPI(80));

            MouseAdapter adapter = createMouseListener();
            addMouseListener(adapter);
            addMouseMotionListener(adapter);
            // Cells are drawn transparent on the popup, with the row under the mouse coloured as a
            // hovered link.
            setDefaultRenderer(InputTypesMI.VarInfo.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    setOpaque(false);

                    boolean mouseOverThisRow = row == fMouseRow;
                    setForeground(mouseOverThisRow ? MOUSE_OVER_HYPERLINK_COLOR : HYPERLINK_COLOR);

                    InputTypesMI.VarInfo info = (InputTypesMI.VarInfo) value;
                    // Column 0 shows the name in link blue, column 1 the size as text such as
                    // "3x4", and any other column the MATLAB class, both in dark grey when not
                    // hovered.
                    if (column == 0) {
                        setText(info.name);
                        setForeground(mouseOverThisRow ? MOUSE_OVER_HYPERLINK_COLOR : HYPERLINK_COLOR);
                    } else if (column == 1) {
                        setText(toSizeString(info.dimensions));
                        setForeground(mouseOverThisRow ? MOUSE_OVER_HYPERLINK_COLOR : Color.DARK_GRAY);
                    } else {
                        setText(info.matlabClass);
                        setForeground(mouseOverThisRow ? MOUSE_OVER_HYPERLINK_COLOR : Color.DARK_GRAY);
                    }

                    return this;
                }
            });

            setName("inputdef.workspace.table");
        }

        @Nullable
        InputTypesMI.VarInfo getSelectedVariable() {
            // The VarInfo comes from column 0, though every column holds the same object.
            if (getSelectedRow() != -1) {
                return (InputTypesMI.VarInfo) getModel().getValueAt(getSelectedRow(), 0);
            } else {
                return null;
            }
        }

        public String getToolTipText(@NotNull MouseEvent evt) {
            // A cell tooltip is shown only while the mouse is over a row; otherwise the table's
            // default tooltip applies.
            if (fMouseRow != -1) {
                int row = rowAtPoint(evt.getPoint());
                int col = columnAtPoint(evt.getPoint());
                if (row != -1 && col != -1) {
                    InputTypesMI.VarInfo value = (InputTypesMI.VarInfo) getModel().getValueAt(row, 0);

                    switch (col) {
                        case 0:
                            return value.name;
                        case 1:
                            return toSizeString(value.dimensions);
                        default:
                            return value.matlabClass;
                    }
                }
            }

            return super.getToolTipText(evt);
        }

        /**
         * The same listener receives entry, exit and motion events, so the hover row follows the
         * mouse and resets when rowAtPoint finds no row.
         */
        private MouseAdapter createMouseListener() {
            return new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    updateMouseOverRow(e);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    updateMouseOverRow(e);
                }

                public void mouseMoved(MouseEvent e) {
                    updateMouseOverRow(e);
                }
            };
        }

        private void updateMouseOverRow(MouseEvent e) {
            int oldMouseRow = fMouseRow;
            // rowAtPoint returns -1 for points past the last row.
            fMouseRow = rowAtPoint(e.getPoint());
            AbstractTableModel model = (AbstractTableModel) getModel();

            // On a row change, the old row is repainted to drop its hover colour, and the cursor
            // becomes a hand over rows and the default elsewhere.
            if (fMouseRow != oldMouseRow) {
                if (oldMouseRow != -1) {
                    model.fireTableRowsUpdated(oldMouseRow, oldMouseRow);
                }

                setCursor(fMouseRow != -1 ?
                              Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
                              Cursor.getDefaultCursor());
            }

            // The current row is repainted on every event, even if it is unchanged.
            if (fMouseRow != -1) {
                model.fireTableRowsUpdated(fMouseRow, fMouseRow);
            }
        }

        /**
         * Joins the dimensions with 'x' and no spaces: [3, 4] gives "3x4", and an empty array
         * gives an empty string.
         */
        private static String toSizeString(int[] dimensions) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < dimensions.length; i++) {
                buffer.append(dimensions[i]);
                if (i != dimensions.length - 1) {
                    buffer.append("x");
                }
            }
            return buffer.toString();
        }
    }
}
