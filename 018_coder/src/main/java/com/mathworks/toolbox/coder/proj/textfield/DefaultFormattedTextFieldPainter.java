/*
 * Paints a FormattedTextField by hand into a Graphics2D: background, the prompt when the text is
 * empty, the selection highlight, each token with an optional rounded border, and the caret. It
 * returns each token's rectangle so callers can locate tokens on screen. Tokens past getTokenCount
 * in getTokensWithCompletion are drawn grey after the real ones, and the caret is placed using the
 * rectangles recorded during the same pass. Colors come from MATLAB color preferences or from
 * system colors depending on the constructor flag. Subclasses enable borders through hasBorder and
 * character masking through isPromptChar; both are off by default.
 */
package com.mathworks.toolbox.coder.proj.textfield;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Holder;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class responsible for painting its {@link FormattedTextField}.  Subclasses may extend this
 * to provide additional customizations.
 */
public class DefaultFormattedTextFieldPainter implements FormattedTextFieldPainter {

    private static final Color UNEDITABLE_COLOR = new Color(0xAAAAAA);
    private static final Color EDGE_COLOR = UNEDITABLE_COLOR;
    private static final Color PROMPT_COLOR = new Color(100, 100, 100);

    /**
     * When true, colors come from ColorPrefs and fixed colors are adjusted to contrast with that
     * background; otherwise system colors and the fixed colors are used unchanged.
     */
    private final boolean fUseMatlabPrefs;

    public DefaultFormattedTextFieldPainter() {
        this(false);
    }

    public DefaultFormattedTextFieldPainter(final boolean useMatlabPrefs) {
        fUseMatlabPrefs = useMatlabPrefs;
    }

    private Color getBackground() {
        return fUseMatlabPrefs ? ColorPrefs.getBackgroundColor() : ColorPrefs.getSystemBackgroundColor();
    }

    private Color getForeground(final FormattedTextField text) {
        if (fUseMatlabPrefs) {
            // Uneditable text is greyed, contrast-adjusted under preferences.
            return text.isEditable() ? ColorPrefs.getTextColor()
                : ColorUtils.getContrastingForegroundVariant(getBackground(), UNEDITABLE_COLOR);
        }
        else {
            return text.isEditable() ? ColorPrefs.getSystemTextColor() : UNEDITABLE_COLOR;
        }
    }

    private Color getPromptColor() {
        return getSuitableColor(PROMPT_COLOR);
    }

    private Color getTokenEdgeColor() {
        return getSuitableColor(EDGE_COLOR);
    }

    /**
     * Under preferences the color is shifted to contrast with the current background; otherwise it
     * is returned as given.
     */
    private Color getSuitableColor(final Color original) {
        return fUseMatlabPrefs ? ColorUtils.getContrastingForegroundVariant(getBackground(), original) : original;
    }

    public Map<Token, Rectangle> paint(final FormattedTextField text, final Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Map<Token, Rectangle> tokenRects = new HashMap<Token, Rectangle>();

        final Component c = text.getTextComponent();
        g.setFont(c.getFont());
        final FontMetrics metrics = g.getFontMetrics();
        // The baseline centers the text vertically: height 24, ascent 12 and descent 4 give 12 - 8
        // + 12 = 16.
        final int y = c.getHeight() / 2 - (metrics.getAscent() + metrics.getDescent()) / 2 + metrics.getAscent();

        // Horizontal pen position, starting 1 pixel in and advanced past each token and its
        // padding.
        int x = 1;

        final Color foreground = getForeground(text);

        g.setColor(getBackground());
        g.fillRect(0, 0, c.getWidth(), c.getHeight());

        if (text.getText().length() == 0) {
            final String prompt = text.getPrompt();
            if (prompt != null) {
                g.setColor(getPromptColor());
                g.drawString(prompt, x, y);
            }
        }

        int charIndex = 0;

        g.setColor(ColorUtils.getTextSelectionBackgroundColor());

        // The plain selection rectangle is skipped only when an editable field's selected token
        // has a border, because that token's rounded rectangle is filled instead.
        if (!text.isEditable() || text.getSelectedFieldToken() == null || !hasBorder(text.getSelectedFieldToken())) {
            g.fill(text.getSelectionRect());
        }

        g.setColor(foreground);

        int i = 0;
        int clipboardX = 0;
        boolean inClipboard = false;

        for (final Token token : text.getTokensWithCompletion()) {
            // i counts tokens in drawing order; any index at or beyond getTokenCount marks a
            // completion token.
            final boolean inClipboardToken = i++ >= text.getTokenCount();
            // clipboardX follows x until the first completion token is reached and is then frozen
            // at that token's start.
            if (!inClipboard) {
                clipboardX = x;
                inClipboard = inClipboardToken;
            }
            // Masking keeps the text length, so charIndex stays aligned with the field's character
            // indexes while widths match what is drawn.
            final String maskedTokenText = maskPromptChars(token.getText());
            final int width = (int)g.getFontMetrics().getStringBounds(maskedTokenText, g).getWidth();
            // The recorded rectangle starts at the top edge and is one font height tall; a
            // bordered token's width grows by 4 further down.
            tokenRects.put(token, new Rectangle(x, 0, width, g.getFontMetrics().getHeight()));

            final boolean border = text.isEditable() && hasBorder(token);
            if (border) {
                final boolean selected = text.isEditable()
                    && (text.getSelectedFieldToken() == token);

                // A bordered token of width 30 at x 10 gets a rounded rectangle from 10 to 44,
                // text starting at 12, a recorded rectangle width of 34, and the next token
                // starting at 46.
                final int delta = 4;
                final int startX = x;
                withAntialiasing(g, new Runnable() {
                    public void run() {
                        final RoundRectangle2D.Double rect = new RoundRectangle2D.Double(
                            startX,
                            1,
                            width + delta,
                            c.getHeight() - 2,
                            10,
                            10);
                        g.setColor(ColorUtils.getTextSelectionBackgroundColor());
                        if (selected) {
                            g.fill(rect);
                        }

                        g.setColor(getTokenEdgeColor());
                        g.draw(rect);
                    }
                });

                x += delta / 2;

                // The border drawing changed the color, so the foreground is restored before the
                // text is drawn.
                g.setColor(foreground);
            }


            // charIndex is the field offset of this token's first character, used to decide which
            // characters lie inside the selection.
            drawWithSelection(text, g, foreground, charIndex, maskedTokenText, inClipboardToken, x, y);

            charIndex += maskedTokenText.length();
            x += width;

            if (border) {
                x += 4;
                tokenRects.get(token).width += 4;
            }

        }

        // With no completion tokens, the caret fallback position becomes the end of all drawn
        // text.
        if (!inClipboard) {
            clipboardX = x;
        }

        // The caret is drawn only when the field is editable, its text component has focus and the
        // caret blink is on.
        if (text.isEditable() && text.getTextComponent().hasFocus() && text.getCaret().isOn()) {
            g.setColor(foreground);
            final Token selectedToken = text.getTokenForCharIndex(text.getInsertionPoint());
            if (selectedToken != null) {
                final String tToken = maskPromptChars(selectedToken.getText());
                final int selectedOffset = text.getTokenOffsetAtCharIndex(text.getInsertionPoint());
                final Rectangle rect = tokenRects.get(selectedToken);
                final String substring = tToken.substring(0, selectedOffset);
                // The caret x is the token's left edge plus the width of its text before the
                // insertion point.
                x = (int)(rect.getX() + g.getFontMetrics().getStringBounds(substring, g).getWidth());

                // Inside a bordered token the caret is shifted 2 pixels to match the text's left
                // padding.
                if (text.isEditable() && hasBorder(selectedToken)) {
                    x += 2;
                }
                else if (text.getInsertionPoint() > 0) {
                    final Token previousToken = text.getTokenForCharIndex(text.getInsertionPoint() - 1);

                    if (previousToken != null && text.isEditable() && hasBorder(previousToken)) {
                        // When the caret starts a token right after a bordered one, it moves back
                        // 4 pixels over that token's trailing padding.
                        x -= 4;
                    }
                }
            }
            else {
                // With no token at the insertion point, the caret goes to where completion text
                // starts, or to the end of the text.
                if (text.getInsertionPoint() > 0) {
                    final Token previousToken = text.getTokenForCharIndex(text.getInsertionPoint() - 1);

                    if (previousToken != null && text.isEditable() && hasBorder(previousToken)) {
                        x = clipboardX - 4;
                    }
                    else {
                        x = clipboardX;
                    }
                }
            }

            // Vertical caret line inset 1 pixel from the top and bottom edges.
            g.drawLine(x, 1, x, c.getHeight() - 2);
        }

        return tokenRects;

    }

    /**
     * Splits the token into runs of selected and unselected characters and draws each run in its
     * color; start and end are ordered first because the selection can run backwards. With
     * charIndex 5, text "abcd" and selection 6 to 8, the runs are "a", "bc", "d", and only "bc" is
     * marked selected.
     */
    protected void drawWithSelection(final FormattedTextField text, final Graphics2D g,
                                     final Color foreground, final int charIndex,
                                     final String maskedTokenText,
                                     final boolean inClipboardToken, int x, final int y) {
        final int selectionStart = Math.min(text.getSelectionStart(), text.getSelectionEnd());
        final int selectionEnd = Math.max(text.getSelectionStart(), text.getSelectionEnd());

        final List<String> pieces = new LinkedList<String>();
        final Set<Integer> selectedPieces = new TreeSet<Integer>();
        final StringBuilder piece = new StringBuilder();
        // A Holder is used because the anonymous Runnable can only capture effectively final
        // locals.
        final Holder<Boolean> selected = new Holder<Boolean>(false);
        final Runnable commitPiece = new Runnable() {
            public void run() {
                if (piece.length() > 0) {
                    if (selected.get()) {
                        selectedPieces.add(pieces.size());
                    }
                    pieces.add(piece.toString());
                    piece.setLength(0);
                }
            }
        };

        for (int i = 0; i < maskedTokenText.length(); i++) {
            final boolean selectedNow = charIndex+i >= selectionStart && charIndex+i < selectionEnd;
            if (selectedNow != selected.get()) {
                commitPiece.run();
                selected.set(selectedNow);
            }

            piece.append(maskedTokenText.charAt(i));
        }
        commitPiece.run();

        int pieceIndex = 0;
        for (final String p : pieces) {
            final boolean pieceSelected = selectedPieces.contains(pieceIndex++);
            // Completion tokens are drawn grey whether or not they are selected.
            if (inClipboardToken) {
                g.setColor(getSuitableColor(new Color(190, 190, 190)));
            }
            else {
                g.setColor(pieceSelected ? ColorUtils.getTextSelectionForegroundColor() : foreground);
            }

            g.drawString(p, x, y);

            x += (int)g.getFontMetrics().getStringBounds(p, g).getWidth();
        }
    }

    /**
     * Runs the drawing with antialiasing on, then puts back whatever hint the caller had set.
     */
    protected void withAntialiasing(final Graphics2D g, final Runnable runnable) {
        final Object origHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        runnable.run();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, origHint);
    }

    /**
     * Default has no bordered tokens; subclasses override this to draw borders and padding.
     */
    protected boolean hasBorder(final Token token) {
        return false;
    }

    protected boolean isPromptChar(final char c) {
        return false;
    }

    /**
     * Replaces each prompt character with a space, keeping the length so character offsets still
     * match the field.
     */
    protected String maskPromptChars(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (isPromptChar(text.charAt(i))) {
                sb.append(' ');
            }
            else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

}
