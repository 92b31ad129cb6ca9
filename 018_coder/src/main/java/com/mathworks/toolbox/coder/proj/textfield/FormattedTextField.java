/*
 * Implements a single-line editable text field that draws itself through a pluggable painter
 * instead of a Swing text model. The raw text lives in a StringBuilder, and every edit flows
 * through update(). update() re-tokenizes the text, asks the completer for suggested trailing
 * tokens, runs a dry-run paint to learn each token's rectangle, and refreshes the format tip. Key
 * and mouse listeners turn input into edits, caret moves and selections that rely on those
 * rectangles and on the subclass hooks isField, isSkippable and isPrompt. A Scroller wrapper
 * shifts the text component horizontally so the caret stays visible.
 */
package com.mathworks.toolbox.coder.proj.textfield;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Custom text field whose text can be divided into tokens, each of which is
 * displayed differently, and can accept auto-completion.
 */
@SuppressWarnings("serial")
public class FormattedTextField {
    /**
     * The committed text only; suggested completion text is never stored here, except when
     * right-arrow or tab accepts part of it.
     */
    private final StringBuilder fText;
    private final MJPanel fComponent;
    private final Scroller fWrapper;
    private final FormattedTextFieldPainter fPainter;
    private final FormattedCaret fCaret;
    private final FormatTip fFormatTip;
    /**
     * Final and assigned last in the constructor, so it reads false while the constructor's
     * setters call update(); update() uses it to skip work until every collaborator exists.
     */
    private final boolean fInitialized;
    /**
     * A 1x1 off-screen image's graphics, used to measure strings and to run the painter for token
     * rectangles without drawing to the screen; dispose() releases it.
     */
    private final Graphics2D fDryRunGraphics;
    private final ClipboardManager fClipboardManager;
    /**
     * Every scroll bar that fAdjustmentListener was added to, kept so dispose() can remove the
     * listener from each one.
     */
    private final List<JScrollBar> fScrollBars;
    private final MulticastChangeListener fChangeListeners;
    private boolean fEditable = true;
    private String fPrompt;
    /**
     * Rebuilt from fText by the tokenizer on every update(); update() enforces that the tokens'
     * texts, joined in order, have exactly fText's length.
     */
    private List<Token> fTokens;
    /**
     * Suggested tokens shown after the real text; update() resets this to null and it is filled
     * only when the completer's callback arrives for the current token list.
     */
    private List<Token> fCompletionTokens;
    /**
     * Token-to-rectangle map returned by the painter's dry run in update(); null until the first
     * update completes, which several lookups check for.
     */
    private Map<Token, Rectangle> fTokenRects;
    /**
     * Caret position as a character index into fText, kept between 0 and fText.length() by the
     * setters that clamp it.
     */
    private int fInsertionPoint;
    /**
     * The selection is the range between fSelectionStart and fSelectionEnd, in either order; equal
     * values mean nothing is selected.
     */
    private int fSelectionStart;
    private int fSelectionEnd;
    /**
     * Anchor recorded on mouse press; the first drag event uses it to restart the selection at the
     * press point and then clears it to null.
     */
    private Integer fDragSelectionStart;
    private Token fHoveredToken;
    private Timer fUnhoverTimer;
    private AutoCompleter fCompleter;
    private FormatTokenizer fTokenizer;
    private CharacterFilter fFilter;
    private FormatTipProvider fTipProvider;
    private Window fWindow;
    private ComponentListener fComponentListener;
    private AdjustmentListener fAdjustmentListener;
    /**
     * Nesting counter for lockFormatTip/unlockFormatTip; while above zero, update() and the move
     * and resize listeners leave the format tip alone.
     */
    private int fFormatTipLockCount;
    
    public static final String TEXT_FIELD_PROPERTY = "FormattedTextField";

    public FormattedTextField() {
        this(false);
    }
    
    public FormattedTextField(boolean isTerminal) {
        this(new DefaultFormattedTextFieldPainter(isTerminal));
    }
    
    /**
     * fComponent is created after the caret listener is registered, but the listener reads the
     * field only when the caret fires, by which time it is set.
     */
    public FormattedTextField(FormattedTextFieldPainter painter) {
        fPainter = painter;
        fText = new StringBuilder();
        fFormatTip = new FormatTip();
        fCaret = new FormattedCaret();
        fChangeListeners = new MulticastChangeListener();
        fDryRunGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        fClipboardManager = new ClipboardManager();
        fScrollBars = new LinkedList<JScrollBar>();
        
        fCaret.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fComponent.repaint();
            }
        });

        fComponent = new TextComponent();
        fComponent.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        fComponent.setFocusable(true);
        fWrapper = new Scroller(fComponent);
        fWrapper.setBorder(null);
        fWrapper.putClientProperty(TEXT_FIELD_PROPERTY, this);
        fComponent.putClientProperty(TEXT_FIELD_PROPERTY, this);
        
        // Set defaults
        setCompleter(new AutoCompleter() {
            public void getSuggestedCompletion(List<Token> tokens, final ParameterRunnable<List<Token>> listener) {}
        });
        // The setters for completer, filter and tokenizer each call update(), which returns at
        // once here because fInitialized is still false; these defaults accept every character,
        // produce no tokens and suggest no completion.
        setFilter(new CharacterFilter() {
            public boolean accept(FormattedTextField field, char ch) {
                return true;
            }
        });
        setTokenizer(new FormatTokenizer() {
            public List<Token> tokenize(String text) {
                return new ArrayList<Token>();
            }
        });
        setTipProvider(new FormatTipProvider() {
            public FormatTipContent getTipComponent(FormattedTextField field) {
                return null;
            }
        });
        
        acceptTypedCharacters();
        updatePopupWhenMoved();
        handleNavigationByClick();
        handleSelectionByDrag();
        handleContextMenu();
        
        // Created here, but attached to scroll bars only when the text component is added to a
        // hierarchy; see addNotify and listenToScrollbar.
        fAdjustmentListener = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                fFormatTip.update(FormattedTextField.this);
            }
        };
        
        // The first real update() tokenizes the (empty) text and produces fTokenRects, so mouse
        // lookups stop returning -1 after this point.
        fInitialized = true;
        update();
    }
    
    public void setFont(Font font) {
        fComponent.setFont(font);
    }
    
    /**
     * The popup gets a derived name, so a field named "x" has a tip named "x.popup".
     */
    public void setName(String name) {
        fComponent.setName(name);
        fFormatTip.setName(name + ".popup"); //$NON-NLS-1$
    }
    
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }
    
    public FormattedCaret getCaret() {
        return fCaret;
    }
    
    /**
     * Re-tokenizes immediately, so the new tokenizer must preserve the text's length or update()
     * throws IllegalStateException.
     */
    public void setTokenizer(FormatTokenizer tokenizer) {
        fTokenizer = tokenizer;
        update();
    }
    
    public void setCompleter(AutoCompleter completer) {
        fCompleter = completer;
        update();
    }
    
    public void setFilter(CharacterFilter filter) {
        fFilter = filter;
        update();
    }

    public void setTipProvider(FormatTipProvider provider) {
        fTipProvider = provider;
    }
    
    public FormatTipProvider getTipProvider() {
        return fTipProvider;
    }
    
    /**
     * Returns null for a token the last dry-run paint did not lay out, or throws
     * NullPointerException if no paint has happened yet.
     */
    public Rectangle getTokenRect(Token token) {
        return fTokenRects.get(token);
    }
    
    public int getSelectionStart() {
        return fSelectionStart;
    }
    
    public int getSelectionEnd() {
        return fSelectionEnd;
    }
    
    /**
     * Builds the highlight box from the token rectangles plus per-character font widths; an empty
     * selection or no layout gives an empty Rectangle.
     */
    public Rectangle getSelectionRect() {
        if (fSelectionStart == fSelectionEnd || fTokenRects == null) {
            return new Rectangle();
        }
        
        int minSelection = Math.min(fSelectionStart, fSelectionEnd);
        int maxSelection = Math.max(fSelectionStart, fSelectionEnd);
        
        Token startToken = getTokenForCharIndex(minSelection);
        Token endToken = getTokenForCharIndex(maxSelection);
        Rectangle startRect = getTokenRect(startToken);
        int startX;
        int endX;
        
        if (startRect == null) {
            return new Rectangle();
        }

        // Starts at the left edge of the token that holds the lower selection index and adds the
        // widths of the characters before that index inside the token.
        startX = findX(startRect.x, startToken.getText(), getTokenOffsetAtCharIndex(minSelection));
        
        if (endToken != null) {
            endX = findX(getTokenRect(endToken).x, endToken.getText(), getTokenOffsetAtCharIndex(maxSelection));
        } else {
            // A null end token means the selection reaches the end of the text, so the right edge
            // of the last token's rectangle is used.
            Rectangle lastRect = getTokenRect(fTokens.get(fTokens.size() - 1));
            endX = lastRect.x + lastRect.width;
        }
        
        // The box is inset one pixel from the top and bottom, and is one pixel wider than the
        // measured span.
        return new Rectangle(startX, 1, endX - startX + 1, fComponent.getHeight() - 2);
    }
    
    public JComponent getComponent() {
        return fWrapper;
    }
    
    public JComponent getTextComponent() {
        return fComponent;
    }
    
    /**
     * Returns a new list, so callers can modify it without affecting fTokens.
     */
    public List<Token> getTokens() {
        return new ArrayList<Token>(fTokens);
    }
    
    public int getTokenCount() {
        return fTokens.size();
    }
    
    /**
     * The combined list puts the real tokens first and then the suggested ones, which is the order
     * the painter would show them in.
     */
    public List<Token> getTokensWithCompletion() {
        if (fCompletionTokens == null || fCompletionTokens.isEmpty()) {
            return getTokens();
        }
        
        List<Token> tokens = new ArrayList<Token>(fTokens.size() + fCompletionTokens.size());
        tokens.addAll(fTokens);
        tokens.addAll(fCompletionTokens);
        return tokens;
    }
    
    /**
     * Undoes the listeners that were attached to the window and the scroll bars, and frees the
     * dry-run graphics; after this call update() would paint with a disposed graphics context.
     */
    public void dispose() {
        fCaret.dispose();
        
        if (fWindow != null) {
            fWindow.removeComponentListener(fComponentListener);
        }
        
        for (JScrollBar bar : fScrollBars) {
            bar.removeAdjustmentListener(fAdjustmentListener);
        }
        fScrollBars.clear();
        
        fDryRunGraphics.dispose();
        fFormatTip.close();
    }

    /**
     * Making the field read-only closes the tip right away; making it editable runs update() so
     * the tip can reappear.
     */
    public void setEditable(boolean editable) {
        fEditable = editable;
        
        if (!fEditable) {
            closeFormatTip();
        } else {
            update();
        }
    }
    
    public boolean isEditable() {
        return fEditable;
    }
    
    public void setPrompt(String prompt) {
        fPrompt = prompt;
    }

    public String getPrompt() {
        return fPrompt;
    }
    
    /**
     * Replaces the whole text, drops any selection, puts the caret at the end, then notifies
     * change listeners after the re-layout so they see the new tokens.
     */
    public void setText(String text) {
        fText.setLength(0);
        fText.append(text);
        fSelectionStart = 0;
        fSelectionEnd = 0;
        fInsertionPoint = fText.length();
        update();
        scrollToInsertionPoint();
        
        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }
    
    /**
     * Clamps both ends to the current text, so a selection left over from longer text still yields
     * a valid substring.
     */
    public String getSelectedText() {
        int start = Math.max(0, Math.min(fSelectionStart, fSelectionEnd));
        int end = Math.min(fText.length(), Math.max(fSelectionStart, fSelectionEnd));
        return fText.substring(start, end);
    }
    
    public String getText() {
        return fText.toString();
    }
    
    public void selectAll() {
        select(0, fText.length());
    }
    
    /**
     * Clamps to the valid range, so for 5 characters a request of -3 gives 0 and a request of 9
     * gives 5.
     */
    public void setInsertionPoint(int insertionPoint) {
        fInsertionPoint = Math.max(0, Math.min(insertionPoint, fText.length()));
        update();
        scrollToInsertionPoint();
        fComponent.revalidate();
        fComponent.repaint();
    }
    
    /**
     * Converts the caret index into an x position using the token rectangle and the font width of
     * the token text before the caret, then scrolls the wrapper to it.
     */
    private void scrollToInsertionPoint() {
        Token token = getTokenForCharIndex(fInsertionPoint);
        int caretTokenOffset = getTokenOffsetAtCharIndex(fInsertionPoint);
        
        // If the insertion point is past the last token, measure from the last token instead.
        if (token == null) {
            List<Token> tokens = getTokens();
            
            if (tokens.isEmpty()) {
                fWrapper.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                return;
            } else {
                token = tokens.get(tokens.size() - 1);
            }
        }

        Rectangle tokenRect = getTokenRect(token);
        // When the caret is past the last token, getTokenOffsetAtCharIndex returns that token's
        // full length, so the whole token text is measured and the caret sits at its right edge.
        String beforePart = token.getText().substring(0, caretTokenOffset);

        fDryRunGraphics.setFont(fComponent.getFont());
        FontMetrics metrics = fDryRunGraphics.getFontMetrics();
        double beforeWidth = metrics.getStringBounds(beforePart, fDryRunGraphics).getWidth();

        if (tokenRect == null) {
            return;
        }
        
        // The target is a 2-pixel-wide strip at the caret's x; its height is not used by the
        // horizontal scroller.
        Rectangle caretRect = new Rectangle((int) (tokenRect.getX() + beforeWidth), 0, 2, 1);
        Rectangle visibleRect = fComponent.getVisibleRect();
        
        if (visibleRect != null && !visibleRect.contains(caretRect)) {
            fWrapper.scrollRectToVisible(caretRect);
        } else {
            // When the caret is already visible, the offset may still shrink if the content got
            // narrower, which avoids blank space at the right.
            fWrapper.constrainToSize();
        }
    }
    
    /**
     * Mouse-press entry point. If the index falls in or directly after a field token, the whole
     * field is selected with the caret at its start; otherwise the selection collapses at the
     * index.
     */
    public void setInsertionPointWithAutoSelect(int insertionPoint) {
        fInsertionPoint = Math.max(0, Math.min(insertionPoint, fText.length()));
        fDragSelectionStart = fInsertionPoint;
        
        // Uses the raw argument rather than the clamped value; getFieldTokenForCharIndex returns
        // null for indexes beyond the tokens.
        Token token = getFieldTokenForCharIndex(insertionPoint);
        
        if (token != null) {
            fSelectionStart = getTextBefore(token).length();
            fInsertionPoint = fSelectionStart;
            fSelectionEnd = fInsertionPoint + token.getText().length();
        } else {
            fSelectionStart = fInsertionPoint;
            fSelectionEnd = fInsertionPoint;
        }
        
        update();
        scrollToInsertionPoint();
    }
    
    /**
     * Only repaints; the caret stays where it was and no re-tokenizing or scrolling happens.
     */
    public void select(int selectionStart, int selectionEnd) {
        fSelectionStart = selectionStart;
        fSelectionEnd = selectionEnd;
        fComponent.revalidate();
        fComponent.repaint();
    }
    
    /**
     * Selects exactly the token's characters, with the caret at the token's start. The start
     * offset comes from getTextBefore, so the token must be one of fTokens or the whole text
     * precedes it.
     */
    public void select(Token selectedToken) {
        fSelectionStart = getTextBefore(selectedToken).length();
        fInsertionPoint = fSelectionStart;
        fSelectionEnd = fSelectionStart + selectedToken.getText().length();
        update();
        scrollToInsertionPoint();
    }
    
    /**
     * Concatenates the token texts in order; a null list yields "".
     */
    private static String assembleTokens(List<Token> tokens) {
        StringBuilder sb = new StringBuilder();
        
        if (tokens != null) {
            for (Token token : tokens) {
                sb.append(token.getText());
            }
        }
        return sb.toString();
    }
    
    public String getCompletionText() {
        return assembleTokens(fCompletionTokens);
    }
    
    public String getTextWithCompletion() {
        return getText() + getCompletionText();
    }
    
    public int getInsertionPoint() {
        return fInsertionPoint;
    }
    
    /**
     * Walks cumulative lengths. For tokens "ab","cde", indexes 0-1 give "ab", 2-4 give "cde", and
     * 5 or more give null.
     */
    public Token getTokenForCharIndex(int index) {
        int offset = 0;

        for (Token token : fTokens) {
            offset += token.getText().length();
            
            if (offset > index) {
                return token;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the index relative to its token's start, so for tokens "ab","cde" index 3 gives 1.
     */
    public int getTokenOffsetAtCharIndex(int index) {
        int offset = 0;
            
        for (Token token : fTokens) {
            if (offset + token.getText().length() > index) {
                return index - offset;
            }
            
            offset += token.getText().length();
        }
        
        // Past the end, the offset reported is the last token's length (3 in the example above),
        // which places the caret after that token; with no tokens it is 0.
        return fTokens.isEmpty() ? 0 : fTokens.get(fTokens.size() - 1).getText().length();
    }
    
    /**
     * Checks the token at the index and then the one before it, so a caret sitting just after a
     * field (its end boundary) still counts as being in that field.
     */
    public Token getFieldTokenForCharIndex(int index) {
        Token here = getTokenForCharIndex(index);
        
        if (here != null && isField(here)) {
            return here;
        }
        
        if (index > 0) {
            Token before = getTokenForCharIndex(index - 1);

            if (before != null && isField(before)) {
                return before;
            }
        }
        
        return null;
    }
    
    /**
     * Hit-tests the rectangles at a fixed y of 2, so only the x coordinate matters. Map iteration
     * order decides which token wins if rectangles overlap.
     */
    public Token getTokenAtX(int x) {
        for (Map.Entry<Token, Rectangle> entry : fTokenRects.entrySet()) {
            if (entry.getValue().contains(x, 2)) {
                return entry.getKey();
            }
        }
        
        return null;
    }
    
    /**
     * Joins the texts of the tokens that precede the first token equal to the argument; if nothing
     * matches, the whole text is returned.
     */
    public String getTextBefore(Token selectedFieldToken) {
        StringBuilder sb = new StringBuilder();
        
        for (Token token : fTokens) {
            if (selectedFieldToken.equals(token)) {
                break;
            }
            
            sb.append(token.getText());
        }
        
        return sb.toString();
    }

    /**
     * Compares by identity, unlike mouseMoved, which uses equals to detect a change of hovered
     * token.
     */
    public boolean isHovered(Token token) {
        return fHoveredToken == token;
    }
    
    /**
     * Reports a field only when the selection starts inside that field and its signed length
     * equals the field's length, as select(Token) produces.
     */
    public Token getSelectedFieldToken() {
        Token selectedToken = getTokenForCharIndex(fSelectionStart);
        
        if (selectedToken == null || !isField(selectedToken) || fSelectionEnd - fSelectionStart != selectedToken.getText().length()) {
            return null;
        }
        
        return selectedToken;
    }
    
    /**
     * Scans characters after the caret and selects the first token that is both a field and a
     * prompt; it returns false if none is found, leaving the caret unchanged.
     */
    public boolean jumpToNextPromptIfAny() {
        for (int i = fInsertionPoint + 1; i < fText.length(); i++) {
            Token token = getTokenForCharIndex(i);
            
            if (isField(token) && isPrompt(token)) {
                select(token);
                return true;
            }
        }
        
        return false;
    }
    
    public void requestFocus() {
        fComponent.requestFocus();
    }
    
    public void addFocusListener(FocusListener listener) {
        fComponent.addFocusListener(listener);
    }
    
    public void removeFocusListener(FocusListener listener) {
        fComponent.removeFocusListener(listener);
    }

    /**
     * Tests for the platform's menu shortcut modifier, so the same code handles Ctrl on most
     * systems and Command on Mac.
     */
    private static boolean isSystemControlDown(KeyEvent e) {
        return (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
    }
    
    /**
     * Only letters, digits, whitespace and the listed ASCII punctuation can be typed; other
     * characters, such as control characters, are dropped.
     */
    private static boolean isGraphicalChar(char c) {
        return Character.isLetter(c) || Character.isDigit(c) || Character.isWhitespace(c) ||
               ("`~!@#$%^&*()_+-=[]{};':\",./<>?\\").indexOf(c) >= 0; //$NON-NLS-1$
    }
    
    private void acceptTypedCharacters() {
        fComponent.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // Backspace and Delete arrive here as typed characters 8 and 127, so they are
                // handled in keyTyped rather than keyPressed.
                if (e.getKeyChar() == (char) 8) { // Backspace
                    doBackspace();
                } else if (e.getKeyChar() == (char) 127) { // Delete
                    doDelete();
                } else if (!isGraphicalChar(e.getKeyChar())) {
                    // Consuming the event also covers shortcut side effects, for example the
                    // control character typed alongside Ctrl+C.
                    e.consume();
                } else if (fFilter.accept(FormattedTextField.this, e.getKeyChar())) {
                    type(e.getKeyChar());
                }
            }
            
            // Navigation, clipboard, select-all, context menu and tab are handled on key press;
            // plain Ctrl only changes arrow, Home and End movement into token-wise jumps.
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    doLeftArrow(e.isControlDown(), e.isShiftDown());
                } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
                    doHome(e.isControlDown(), e.isShiftDown());
                } else if (e.getKeyCode() == KeyEvent.VK_END) {
                    doEnd(e.isControlDown(), e.isShiftDown());
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    doRightArrow(e.isControlDown(), e.isShiftDown());
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doEnter();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    doEscape();
                } else if (e.getKeyCode() == KeyEvent.VK_C && isSystemControlDown(e)) {
                    fClipboardManager.doCopy();
                } else if (e.getKeyCode() == KeyEvent.VK_X && isSystemControlDown(e)) {
                    fClipboardManager.doCut();
                } else if (e.getKeyCode() == KeyEvent.VK_V && isSystemControlDown(e)) {
                    fClipboardManager.doPaste();
                } else if (e.getKeyCode() == KeyEvent.VK_A && isSystemControlDown(e)) {
                    selectAll();
                } else if (e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
                    // Opens the menu just below the field at the caret's x. That x is measured
                    // from 0 over the whole text, without token rectangles or the scroll offset.
                    int yPos = fComponent.getHeight();
                    int xPos = findX(0, fText.toString(), fInsertionPoint);
                    showContextMenu(new Point(xPos, yPos));
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    doTab(e.isShiftDown());
                }
            }
        });
    }
    
    private void handleSelectionByDrag() {
        fComponent.addMouseMotionListener(new MouseMotionAdapter() {
            // Sets the hovered token only when the pointer enters a different token; clearing the
            // hover is left to the polling timer in listenForUnhover.
            public void mouseMoved(MouseEvent e) {
                Token hoverToken = getTokenAtX(e.getX());
                
                if (hoverToken != null && (fHoveredToken == null || !fHoveredToken.equals(hoverToken))) {
                    fHoveredToken = hoverToken;
                    listenForUnhover();
                    fComponent.revalidate();
                    fComponent.repaint();
                }
            }
            
            // Each drag moves the selection end to the character under the pointer; -1 (no layout
            // yet) is ignored.
            public void mouseDragged(MouseEvent e) {
                int insertionPoint = getInsertionPoint(e.getPoint());
                
                if (insertionPoint != -1) {
                    // On the first drag after a press, any field auto-selected by the press is
                    // discarded and the selection restarts at the press point.
                    if (fDragSelectionStart != null) {
                        fSelectionStart = fDragSelectionStart;
                        fSelectionEnd = fDragSelectionStart;
                        fInsertionPoint = fSelectionStart;
                        fDragSelectionStart = null;
                        
                        update();
                        scrollToInsertionPoint();
                    }
                    
                    fSelectionEnd = insertionPoint;
                    fComponent.revalidate();
                    fComponent.repaint();
                }
            }
        });
    }

    private void handleNavigationByClick() {
        fComponent.addMouseListener(new MouseAdapter() {
            // Left-button presses only: they focus the field, then place the caret.
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                fComponent.requestFocus();
                int insertionPoint = getInsertionPoint(e.getPoint());
                
                // Step right through the completion text until the click point is reached
                for (int length = fText.length(); length < insertionPoint; length++) {
                    // Each pass resets the caret to the end of the committed text, so doRightArrow
                    // takes the branch that appends one completion character; a click inside the
                    // suggestion therefore commits it up to the click point.
                    fInsertionPoint = fText.length();
                    fSelectionStart = fText.length();
                    fSelectionEnd = fText.length();
                    doRightArrow(false, false);
                }
                
                // The loop needs no -1 guard because fText.length() is never below -1, but the
                // placement does.
                if (insertionPoint != -1) {
                    setInsertionPointWithAutoSelect(insertionPoint);
                }
            }
        });
    }
    
    private void handleContextMenu() {
        fComponent.addMouseListener(new MouseAdapter() {
            // Any single click with a button other than the left one opens the menu; double clicks
            // do not.
            public void mouseClicked(MouseEvent e) {
                if (!MouseUtils.isDoubleClickEvent(e) && !SwingUtilities.isLeftMouseButton(e)) {
                    showContextMenu(e.getPoint());
                }
            }
        });
    }
    
    /**
     * Maps a point to a character index: -1 before the first layout, 0 for empty text or for
     * points left of the field. Otherwise it measures within the token that was hit, or within the
     * completion text when no token was hit.
     */
    private int getInsertionPoint(Point location) {
        if (fTokenRects == null) {
            return -1;
        }
        
        if (fText.length() == 0) {
            return 0;
        } else if (location.getX() < 0.0) {
            return 0;
        }
        
        Token token = getTokenAtX((int) location.getX());

        // Non-empty text always has at least one token, because of the length check in update(),
        // so the last-token lookup is safe when no token is hit.
        if (token == null) {
            String completionText = getCompletionText();
            Rectangle rect = fTokenRects.get(fTokens.get(fTokens.size() - 1));
            return findX(rect.x + rect.width, (int) location.getX(), fText.length(), completionText);
        } else {
            Rectangle rect = fTokenRects.get(token);
            return findX(rect.x, (int) location.getX(), getTextBefore(token).length(), token.getText());
        }
    }
    
    /**
     * Returns the index of the first character whose right edge passes x. With 7-pixel characters,
     * startX 10 and x 20, the edges are at 17 and then 24, so the result is startIndex+1.
     */
    private int findX(int startX, int x, int startIndex, String text) {
        FontMetrics metrics = fComponent.getFontMetrics(fComponent.getFont());
        int position = startX;
        
        for (int i = 0; i < text.length(); i++) {
            position += metrics.charWidth(text.charAt(i));
            
            if (position > x) {
                return startIndex + i;
            }
        }
        
        return startIndex + text.length();
    }
    
    /**
     * Returns startX plus the summed widths of the first toOffset characters; toOffset must not
     * exceed text.length().
     */
    private int findX(int startX, String text, int toOffset) {
        FontMetrics metrics = fComponent.getFontMetrics(fComponent.getFont());
        int position = startX;
        
        for (int i = 0; i < toOffset; i++) {
            position += metrics.charWidth(text.charAt(i));
        }
        
        return position;
    }
    
    /**
     * The same listener is added to the component here and to its window in addNotify, so moving
     * or resizing either one repositions the tip unless it is locked.
     */
    private void updatePopupWhenMoved() {
        fComponentListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (fFormatTipLockCount == 0) {
                    fFormatTip.update(FormattedTextField.this);
                }
            }
            
            public void componentMoved(ComponentEvent e) {
                if (fFormatTipLockCount == 0) {
                    fFormatTip.update(FormattedTextField.this);
                }
            }
        };
        
        fComponent.addComponentListener(fComponentListener);
    }
    
    /**
     * Start watching to see if the user has un-hovered.
     */
    private void listenForUnhover() {
        // Polls the pointer every 25 ms rather than relying on exit events. When the pointer
        // leaves the component or stops being over a token, the timer clears the hover and stops
        // itself, and the next hover creates a new timer.
        if (fUnhoverTimer == null) {
            fUnhoverTimer = new Timer(25, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PointerInfo info = MouseInfo.getPointerInfo();
                    
                    if (info == null) {
                        return;
                    }
                    
                    Point location = info.getLocation();
                    
                    if (location == null) {
                        return;
                    }

                    SwingUtilities.convertPointFromScreen(location, fComponent);

                    // Converts from screen to component coordinates before the token hit-test,
                    // because getTokenAtX expects component x values.
                    if (!fComponent.contains(location) || getTokenAtX((int) location.getX()) == null) {
                        fHoveredToken = null;
                        fUnhoverTimer.stop();
                        fUnhoverTimer = null;
                        fComponent.revalidate();
                        fComponent.repaint();
                    }
                }
            });
            fUnhoverTimer.setRepeats(true);
            fUnhoverTimer.start();
        }
    }
    
    /**
     * Line breaks are ignored because the field is single-line. Typing over a selection replaces
     * it, since the selection is deleted before the character is inserted at the caret.
     */
    public void type(char c) {
        if (c == '\r' || c == '\n') {
            return;
        }

        if (!fEditable) {
            return;
        }
        
        if (fSelectionStart != fSelectionEnd) {
            deleteSelection();
        }
        
        fText.insert(fInsertionPoint, c);
        fInsertionPoint++;
        
        update();
        scrollToInsertionPoint();
        
        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }
    
    /**
     * Inserts character by character at the advancing caret, but re-lays out and notifies
     * listeners only once, after the whole string is in.
     */
    public void insert(String text) {
        if (fSelectionStart != fSelectionEnd) {
            deleteSelection();
        }
        
        for (int i = 0; i < text.length(); i++) {
            fText.insert(fInsertionPoint++, text.charAt(i));
        }
        
        update();
        scrollToInsertionPoint();
        
        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }
    
    /**
     * Selects the field at or just before the caret, then writes over it. With simulateTyping,
     * each character goes through type(), with one update and listener event per character;
     * otherwise insert() does a single update.
     */
    public void replaceFieldToken(String replacement, boolean simulateTyping) {
        Token token = getFieldTokenForCharIndex(fInsertionPoint);
        
        if (token != null) {
            fInsertionPoint = getTextBefore(token).length();
            fSelectionStart = fInsertionPoint;
            fSelectionEnd = fInsertionPoint + token.getText().length();
        }

        if (simulateTyping) {
            for (int i = 0; i < replacement.length(); i++) {
                type(replacement.charAt(i));
            }
        } else {
            insert(replacement);
        }
    }
    
    /**
     * A selection is removed as a whole; otherwise the character before the caret goes. Change
     * listeners are notified even when nothing was removed.
     */
    private void doBackspace() {
        if (!fEditable) {
            return;
        }
        
        if (fSelectionStart != fSelectionEnd) {
            deleteSelection();
        } else if (fInsertionPoint > 0) {
            fText.deleteCharAt(fInsertionPoint - 1);
            fInsertionPoint--;      
            update();
            scrollToInsertionPoint();
        }
        
        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }
    
    /**
     * Deletes the character at the caret, whose position stays the same, or the selection if there
     * is one.
     */
    private void doDelete() {
        if (!fEditable) {
            return;
        }
        
        if (fSelectionStart != fSelectionEnd) {
            deleteSelection();
        } else if (fInsertionPoint < fText.length()) {
            fText.deleteCharAt(fInsertionPoint);
        }
        
        update();
        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }
    
    /**
     * From the field at or before the caret, selects the next field (or the previous one for
     * Shift+Tab) in token order; this returns as soon as a field is found.
     */
    protected void doTab(boolean backTab) {
        Token selectedToken = getFieldTokenForCharIndex(fInsertionPoint);
        
        if (selectedToken != null) {
            int index = fTokens.indexOf(selectedToken);
            
            if (backTab) {
                index--;
                
                while (index >= 0) {
                    if (isField(fTokens.get(index))) {
                        select(fTokens.get(index));
                        return;
                    }
                    
                    index--;
                }
            } else {
                index++;
                
                while (index < fTokens.size()) {
                    if (isField(fTokens.get(index))) {
                        select(fTokens.get(index));
                        return;
                    }
                    
                    index++;
                }
            }
        }
        
        // If we're at the end, fill in any auto-complete.
        if (getInsertionPoint() == getText().length() && fCompletionTokens != null && !fCompletionTokens.isEmpty()) {
            // Only the first suggested token is accepted; setText then moves the caret to the end
            // and re-runs completion on the longer text.
            String completionText = fCompletionTokens.iterator().next().getText();
            fCompletionTokens = null;
            setText(getText() + completionText);
        }
    }

    /**
     * Steps left one move at a time so skippable tokens and prompts follow the same rules as arrow
     * keys; the tip is locked so it updates once when unlocked.
     */
    private void doHome(boolean controlDown, boolean shiftDown) {
        lockFormatTip();
        
        while (fInsertionPoint > 0) {
            doLeftArrow(controlDown, shiftDown);
        }

        unlockFormatTip();
    }
    
    private void doEnd(boolean controlDown, boolean shiftDown) {
        lockFormatTip();
        
        while (fInsertionPoint < fText.length()) {
            doRightArrow(controlDown, shiftDown);
        }

        unlockFormatTip();
    }
    
    /**
     * Moves the caret one character left. With Shift, the selection end moves with it; without
     * Shift, the selection is cleared.
     */
    public void doLeftArrow(boolean controlDown, boolean shiftDown) {
        if (fInsertionPoint > 0) {
            if (shiftDown) {
                // A selection start of 0 is read as no selection, so the anchor is reset to the
                // caret before extending.
                if (fSelectionStart == 0) {
                    fSelectionStart = fInsertionPoint;
                    fSelectionEnd = fInsertionPoint;
                }
                
                fSelectionEnd--;
            } else {
                fSelectionStart = 0;
                fSelectionEnd = 0;
            }
            
            fInsertionPoint--;
            Token token = getTokenForCharIndex(fInsertionPoint);
            
            // For a skippable token, or with Ctrl, the caret jumps to the token's start. For token
            // "abc" at index 4, the caret goes from 7 to 6, the offset is 2, and the caret ends at
            // 4.
            if (token != null && (isSkippable(token) || controlDown)) {
                int offset = getTokenOffsetAtCharIndex(fInsertionPoint);
                fInsertionPoint -= offset;
                
                if (shiftDown) {
                    fSelectionEnd -= offset;
                }
            }
            
            token = getTokenForCharIndex(fInsertionPoint);
            
            // Landing on a prompt token selects the whole prompt, so typing replaces it.
            if (token != null && isPrompt(token)) {
                select(token);
            }
            
            fCaret.turnOn();
            update();
            scrollToInsertionPoint();
        }
    }
    
    /**
     * Moves right by one character, or accepts one completion character at the end of the text,
     * then applies the same Shift, skip and prompt rules as doLeftArrow.
     */
    public void doRightArrow(boolean controlDown, boolean shiftDown) {
        int oldInsertionPoint = fInsertionPoint;
        
        if (fInsertionPoint < fText.length()) {
            fInsertionPoint++;
        } else if (fInsertionPoint < getTextWithCompletion().length()) {
            // Commits the first suggested character to the real text, which is how right-arrow and
            // clicking accept a completion piece by piece.
            fText.append(getCompletionText().charAt(0));
            // Re-tokenizes directly so the skip logic below sees the new character; the full
            // update() still runs at the end of this method.
            fTokens = fTokenizer.tokenize(fText.toString());
            fInsertionPoint++;
            fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
        }
        
        if (!shiftDown) {
            fSelectionStart = 0;
            fSelectionEnd = 0;
        }
        
        // No selection change happens when the caret could not move, such as at the end with no
        // completion left.
        if (shiftDown && oldInsertionPoint != fInsertionPoint) {
            if (fSelectionStart == 0) {
                fSelectionStart = oldInsertionPoint;
                fSelectionEnd = oldInsertionPoint;
            }
            
            fSelectionEnd++;
        }
        
        Token token = getTokenForCharIndex(fInsertionPoint - 1);
        
        if (token != null && (isSkippable(token) || controlDown)) {
            if (fTokens.indexOf(token) != fTokens.size() - 1) {
                // Jumps to the end of the token holding the character just passed, unless it is
                // the last token. For "abc" at index 4 and caret 5, the offset is 3-(0+1)=2, so
                // the caret lands at 7.
                int offset = token.getText().length() - (getTokenOffsetAtCharIndex(fInsertionPoint - 1) + 1);
                fInsertionPoint += offset;
                
                if (shiftDown) {
                    fSelectionEnd += offset;
                }
            }
        }
        
        token = getTokenForCharIndex(fInsertionPoint);
        
        if (token != null && isPrompt(token)) {
            select(token);
        }
        
        fCaret.turnOn();
        update();
        scrollToInsertionPoint();
    }
    
    public void doEnter() {
        // Do nothing
    }
    
    public void doEscape() {
        // Do nothing
    }
    
    /**
     * Removes the range between the two selection ends in either order, leaves the caret at the
     * lower end, and clears the selection; this does nothing when the field is read-only.
     */
    private void deleteSelection() {
        if (!fEditable) {
            return;
        }

        fText.delete(Math.min(fSelectionStart, fSelectionEnd), Math.max(fSelectionStart, fSelectionEnd));
        fInsertionPoint = Math.min(fSelectionStart, fSelectionEnd);
        fSelectionStart = 0;
        fSelectionEnd = 0;

        update();
        scrollToInsertionPoint();

        fChangeListeners.stateChanged(new ChangeEvent(FormattedTextField.this));
    }

    /**
     * The central refresh. It re-tokenizes, checks the length invariant, clears old suggestions,
     * asks the completer asynchronously, and then lays out and repaints synchronously.
     */
    public void update() {
        if (!fInitialized) {
            return;
        }
        
        fTokens = fTokenizer.tokenize(fText.toString());

        // A tokenizer that drops or adds characters would make the index-to-token arithmetic
        // wrong, so it is rejected here.
        if (assembleTokens(fTokens).length() != fText.length()) {
            throw new IllegalStateException("Tokenizer dropped or added characters: " + fTokens); //$NON-NLS-1$
        }
        
        final Runnable finishUpdate = new Runnable() {
            public void run() {
                // Paints into the off-screen graphics only to get the token rectangles used by
                // hit-testing, scrolling and selection geometry.
                fTokenRects = fPainter.paint(FormattedTextField.this, fDryRunGraphics);

                if (fFormatTipLockCount == 0 && fEditable) {
                    fFormatTip.update(FormattedTextField.this);
                }
                
                fComponent.revalidate();
                fComponent.repaint();
            }
        };
        
        // The completer's reply is applied only if fTokens is still this exact list. Any later
        // update() builds a new list, so stale suggestions for older text are discarded.
        final List<Token> temp = fTokens;
        fCompletionTokens = null;
        
        fCompleter.getSuggestedCompletion(fTokens, new ParameterRunnable<List<Token>>() {
            public void run(final List<Token> completionTokens) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // If no one else has changed the text while we were processing...
                        if (fTokens == temp) {
                            fCompletionTokens = completionTokens;
                            finishUpdate.run();
                        }
                    }
                });
            }
        });
        
        // Runs once right away without suggestions, and again from the callback when suggestions
        // for the current tokens arrive.
        finishUpdate.run();
    }
    
    public void closeFormatTip() {
        fFormatTip.close();
    }

    /**
     * Calls must be paired with unlockFormatTip; nesting is allowed.
     */
    public void lockFormatTip() {
        fFormatTipLockCount++;
    }
    
    /**
     * Only the last unlock triggers update(), so the tip reflects the final state after a batch of
     * moves.
     */
    public void unlockFormatTip() {
        fFormatTipLockCount--;
        
        if (fFormatTipLockCount == 0) {
            update();
        }
    }
    
    /**
     * Subclass hooks. With these defaults no token is a field, skippable or a prompt, so tab
     * navigation, auto-selection and word jumps do nothing beyond plain character moves.
     */
    protected boolean isField(Token token) {
        return false;
    }
    
    protected boolean isSkippable(Token token) {
        return false;
    }
    
    protected boolean isPrompt(Token token) {
        return false;
    }
    
    /**
     * Lets subclasses transform pasted text after newline and tab replacement and before
     * insertion.
     */
    protected String doExtraPasteFiltering(String text) {
        return text;
    }

    /**
     * Builds a new menu on each call. Cut and Paste are disabled when the field is read-only, and
     * the accelerators shown match the keys handled in keyPressed.
     */
    private void showContextMenu(Point location) {
        MJPopupMenu menu = new MJPopupMenu();
        
        menu.add(new MJAbstractAction(BuiltInResources.getString("action.cut")) { //$NON-NLS-1$
            {
                setEnabled(fEditable);
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
            
            public void actionPerformed(ActionEvent e) {
                fClipboardManager.doCut();
            }
        });
        
        menu.add(new MJAbstractAction(BuiltInResources.getString("action.copy")) { //$NON-NLS-1$
            {
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
            
            public void actionPerformed(ActionEvent e) {
                fClipboardManager.doCopy();
            }
        });
        
        menu.add(new MJAbstractAction(BuiltInResources.getString("action.paste")) { //$NON-NLS-1$
            {
                setEnabled(fEditable);
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
            
            public void actionPerformed(ActionEvent e) {
                fClipboardManager.doPaste();
            }
        });
        
        menu.add(new MJAbstractAction(BuiltInResources.getString("action.selectAll")) { //$NON-NLS-1$
            {
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
            
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        
        // Keep the format tip hidden while the menu is showing
        closeFormatTip();
        // The lock is released only when the menu becomes invisible, so the tip stays hidden for
        // as long as the menu is open.
        lockFormatTip();
        
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
            
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                unlockFormatTip();
            }
            
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        
        menu.show(fComponent, (int) location.getX(), (int) location.getY());
    }

    /**
     * The painted surface. All drawing and preferred sizing go through the shared painter, so
     * layout and rendering use the same geometry.
     */
    public class TextComponent extends MJPanel {
        private TextComponent() {
            if (PlatformInfo.isMacintosh()) {
                setFont(FontPrefs.getTextFont().deriveFont((float) ResolutionUtils.scaleSize(11)));
            }
        }
        public FormattedTextField getOwner() {
            return FormattedTextField.this;
        }
        
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();
            fPainter.paint(FormattedTextField.this, g2d);
            g2d.dispose();
        }
        
        /**
         * Sizes to the right edge of the last token in a fresh paint; empty text gets a 10-pixel
         * width and the font's line height.
         */
        public Dimension getPreferredSize() {
            Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            
            try {
                if (fTokens.isEmpty()) {
                    return new Dimension(10, g2d.getFontMetrics(getFont()).getHeight());
                }

                Rectangle rect = fPainter.paint(FormattedTextField.this, g2d).get(fTokens.get(fTokens.size() - 1));
                return new Dimension(rect.x + rect.width, rect.height);
            } finally {
                g2d.dispose();
            }
        }
        
        /**
         * Attaches the shared move and resize listener to the containing window. A later event on
         * the dispatch thread then walks each enclosing JScrollPane outward and listens to both of
         * its scroll bars, so scrolling repositions the tip.
         */
        public void addNotify() {
            super.addNotify();
            fWindow = SwingUtilities.windowForComponent(fComponent);
            fWindow.addComponentListener(fComponentListener);
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JScrollPane scrollPane = TreeUtils.findAncestorComponent(fComponent, JScrollPane.class);
                    
                    while (scrollPane != null) {
                        listenToScrollbar(scrollPane.getVerticalScrollBar());
                        listenToScrollbar(scrollPane.getHorizontalScrollBar());
                        scrollPane = TreeUtils.findAncestorComponent(scrollPane.getParent(), JScrollPane.class);
                    }
                }
            });
        }
    }
    
    /**
     * Null bars are skipped. Each bar is recorded so dispose() can detach the listener.
     */
    private void listenToScrollbar(JScrollBar bar) {
        if (bar != null) {
            fScrollBars.add(bar);
            bar.addAdjustmentListener(fAdjustmentListener);
        }
    }
    
    /**
     * Implements the clipboard actions; being the clipboard owner has no effect, because
     * lostOwnership does nothing.
     */
    private class ClipboardManager implements ClipboardOwner {
        public void lostOwnership(Clipboard cb, Transferable tr) {
            // Do nothing
        }
        
        public void doCut() {
            if (!fEditable) {
                return;
            }
            
            if (fSelectionStart != fSelectionEnd) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection(getSelectedText()), this);
                deleteSelection();
            }
        }
        
        public void doCopy() {
            if (fSelectionStart != fSelectionEnd) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection(getSelectedText()), this);
            }
        }
        
        /**
         * Reads plain text only. Tabs and line breaks become spaces, any failure while reading is
         * ignored, and the result is inserted at the caret, replacing the selection.
         */
        public void doPaste() {
            if (!fEditable) {
                return;
            }
            
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable xferable = clipboard.getContents(null);
            
            if (xferable != null) {
                if (xferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        String clipboardText = (String) xferable.getTransferData(DataFlavor.stringFlavor);
                        clipboardText = clipboardText.replaceAll("[\t\r\n]", " "); //$NON-NLS-1$ //$NON-NLS-2$
                        
                        // If the field is empty or fully selected, strip off leading spaces.
                        if (fText.length() == 0 || getSelectedText().length() == fText.length()) {
                            // Leading spaces are dropped only when the paste would form the whole
                            // field, so an empty field or a full selection never starts with
                            // spaces.
                            clipboardText = clipboardText.replaceFirst("^ +", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        
                        clipboardText = doExtraPasteFiltering(clipboardText);
                        insert(clipboardText);
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }
            }
        }
    }
    
    /**
     * A clipping viewport with no layout manager: it scrolls horizontally by moving the view left
     * by fOffset pixels.
     */
    private static class Scroller extends MJPanel {
        private final Component fView;
        private int fOffset;
        
        Scroller(Component view) {
            fView = view;
            setLayout(null);
            add(view);
            setOpaque(false);
        }
        
        /**
         * Reports a width of 1 so the parent's layout decides the visible width, while the height
         * follows the text component.
         */
        public Dimension getPreferredSize() {
            return new Dimension(1, (int) fView.getPreferredSize().getHeight());
        }
        
        public void doLayout() {
            super.doLayout();
            // Places the view at -fOffset and widens it by the same amount, so the visible part
            // ends at this panel's right edge.
            fView.setBounds(-fOffset, 0, getWidth() + fOffset, getHeight());
        }
        
        /**
         * Scrolls left when the target starts before the offset, and right when it overflows the
         * width; no right scroll happens while the width is 10 pixels or less.
         */
        public void scrollRectToVisible(Rectangle rect) {
            if (rect.getX() < fOffset) {
                fOffset = Math.max(0, (int) rect.getX());
                revalidate();
                repaint();
            } else if (getWidth() > 10 && rect.getX() + rect.getWidth() > getWidth() - fOffset) {
                // With width 100 and target x 120, width 2, the offset becomes 120+2-100=22.
                fOffset = Math.max(0, (int) (rect.getX() + rect.getWidth() - getWidth()));
                revalidate();
                repaint();
            } else {
                constrainToSize();
            }
        }
        
        /**
         * Only ever reduces the offset, to the amount by which the content exceeds the visible
         * width. With content 150 wide and width 100, an offset of 80 drops to 50.
         */
        public void constrainToSize() {
            int preferredOffset = Math.max(0, (int) (fView.getPreferredSize().getWidth() - getWidth()));
            
            if (preferredOffset < fOffset) {
                fOffset = preferredOffset;
                revalidate();
                repaint();
            }
        }
    }
}
