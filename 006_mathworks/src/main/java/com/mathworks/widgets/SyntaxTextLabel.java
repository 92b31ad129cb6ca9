package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.services.ColorPrefs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/* This class provides Syntax highlighting support for a label. This has less features than
 * the SyntaxTextPane, but is much more efficient and is used within the Editor for the
 * accelerators.
 */
public class SyntaxTextLabel extends MJLabel
{
    /** constant for no syntax highlighting */
    public static final int PLAIN_STYLE = -1;

    /** constant for M-style syntax highlighting */
    public static final int     M_STYLE = 0;

    /** constant for Java syntax highlighting */
    public static final int     JAVA_STYLE = 1;

    /** constant for C syntax highlighting */
    public static final int     C_STYLE = 2;

    /** constant for HTML syntax highlighting */
    public static final int     HTML_STYLE = 3;

    private int fLabelType = -1; // Default is no syntax highlighting
    /**
     * Cached {int[] offsets, String[] colorNames} for the current text and style. It is rebuilt by
     * setText and setSyntaxType and is null when the style has no tokenizer.
     */
    private Object[] fTokens = null;
    /**
     * While true, the text is painted in the single foreground color and the tokens are ignored.
     */
    private boolean fSelected = false;
    private ColoredBasicLabelUI fMyUI;

    private boolean fUnderlined = false;

    /** Constructor for a syntax highlighted label component.
     * @param syntaxType is one of
     * M_STYLE for M syntax highlighting<br>
     * JAVA_STYLE for Java syntax highlighting
     */
    public SyntaxTextLabel(int syntaxType)
    {
        super();
        fLabelType = syntaxType;
        // The superclass constructor calls updateUI before fMyUI is assigned, so the UI is set
        // again here.
        fMyUI = new ColoredBasicLabelUI();
        setUI(fMyUI);
    }

    /** Constructor for a syntax highlighted label component.
     * @param text the text to display
     * @param syntaxType is one of
     * M_STYLE for M syntax highlighting<br>
     * JAVA_STYLE for Java syntax highlighting
     */
    public SyntaxTextLabel(String text, int syntaxType)
    {
        super(text);
        fLabelType = syntaxType;
        // The tokens built by setText during super(text) were reset by the field initializer.
        fTokens = getStringTokens(getText());
        fMyUI = new ColoredBasicLabelUI();
        setUI(fMyUI);
    }

    /** Sets the new UI. */
    public void setUI(TextUI x)
    {
        super.setUI(fMyUI);
    }

    /** Gets the UI */
    public LabelUI getUI()
    {
        return fMyUI;
    }

    /** Updates the UI */
    public void updateUI()
    {
        setUI(fMyUI);
        invalidate();
    }

    /** Sets the type of syntax highlighting to use
     * @param newLabelType is one of<br>
     * M_STYLE for M syntax highlighting<br>
     * JAVA_STYLE for Java syntax highlighting
     */
    public void setSyntaxType(int newLabelType)
    {
        fLabelType = newLabelType;
        // Colors depend on the style, so the cached tokens are rebuilt from the current text.
        fTokens = getStringTokens(getText());
    }

    public void setUnderlined(boolean b)
    {
        fUnderlined = b;
    }

    private Object[] getStringTokens(String text)
    {
        return getStringTokens(text, fLabelType);
    }

    /** Sets the selection state of the label.
     * @param selected true to set the label as selected, false to unselect it.
     */
    public void setSelected(boolean selected)
    {
        fSelected = selected;
    }

    /** Sets the text of the label.
     * @param text the text to set in the label.
     */
    public void setText(String text)
    {
        setText(text, false);
    }

    /** Sets the text of the label.
     * @param text the text to set in the label.
     * @param force whether the text should be set if it's the same as the previous
     * text.
     */    
    public void setText(String text, boolean force)
    {
        // Null is stored as empty text, since tokenizing needs a non-null string.
        if (text == null)
            text = "";

        // Tokens are rebuilt before the text changes, so they match the new text when it is next
        // painted.
        fTokens = getStringTokens(text);
        super.setText(text, force);
    }

    /** Returns the character in the label at the specified pixel location.
     * @param x the x pixel location
     * @param y the y pixel location
     * @return the character at that location, or null if no character is found.
     */
    public String getCharAtPosition(int x, int y)
    {
        // Walks the text from the x where it was last painted, adding character widths until x is
        // passed. Example: text painted at 10 with 7-pixel characters and x=20 gives index 1,
        // because 10..17 is index 0 and 17..24 is index 1. Returns null for empty text or an x
        // past the end. Before the first paint the origin is 0.
        FontMetrics fm = getFontMetrics(getFont());
        String chrString = null;
        Point labelPosition = fMyUI.getPosition();
        String labelText = getText();

        int sw = labelPosition.x + fm.stringWidth(labelText);
        int cw = 0;

        boolean found = false;
        int cPos = 0;
        int xPos = labelPosition.x;

        while (!found && xPos < sw)
        {
            cw = fm.charWidth(labelText.charAt(cPos));
            xPos += cw;

            if (xPos > x)
                found = true;
            else
                cPos++;

            // If the summed character widths overshoot the measured string width, no character is
            // reported.
            if (xPos > sw)
            {
                cPos = -1;
                found = true;
            }
        }

        if (cPos != -1 && cPos < labelText.length())
            chrString = labelText.substring(cPos, cPos+1);

        return chrString;
    }

    private class ColoredBasicLabelUI extends BasicLabelUI
    {
        /**
         * Text origin from the last paintEnabledText call; 0,0 until then.
         */
        private int fX;
        private int fY;

        public ColoredBasicLabelUI()
        {}

        public Point getPosition()
        {
            return new Point(fX, fY);
        }

        /**
        * @overrides javax.swing.plaf.basic.BasicLabelUI.paintEnabledText
        * in javax.swing.plaf.basic.BasicLabelUI
        */
        protected void paintEnabledText(JLabel l, Graphics g, String s,
                                        int textX, int textY)
        {
            fX = textX;
            fY = textY;
            g.setColor(l.getForeground());

            // Tokens are used only when present, non-empty and the label is not selected.
            // Otherwise the whole string is drawn in the foreground color set above, with the
            // mnemonic underline.
            if (fTokens != null && ((int[])fTokens[0]).length != 0 && !fSelected)
            {
                paintFromTokens(fTokens, getFontMetrics(getFont()), l, g, s, textX, textY);
            }
            else
            {
                BasicGraphicsUtils.drawStringUnderlineCharAt(g, s, l.getDisplayedMnemonicIndex(),
                    textX, textY);
            }

            if (fUnderlined)
            {
                // The underline runs 2 pixels below the baseline across the full string width.
                g.drawLine(textX, textY + 2, textX + getFontMetrics(getFont()).stringWidth(s),
                    textY + 2);
            }
        }
    }

    /**
     * Returns null for PLAIN_STYLE or any unrecognized type; text must be non-null.
     */
    public static Object[] getStringTokens(String text, int labelType)
    {
        Object[] result = null;
        Tokenizer tokenizer = null;

        if (labelType == M_STYLE)
            tokenizer = TokenizerFactory.getMTokenizer();
        else if (labelType == C_STYLE)
            tokenizer = TokenizerFactory.getCTokenizer();
        else if (labelType == JAVA_STYLE)
            tokenizer = TokenizerFactory.getJavaTokenizer();
        else if (labelType == HTML_STYLE)
            tokenizer = TokenizerFactory.getHTMLTokenizer();

        if (tokenizer != null)
        {
            Tokenizer.TokenInfo[] tokens = null;
            tokens = tokenizer.tokenize(text.toCharArray());

            if (tokens != null)
                result = convertToOffsetColorArray(tokens);
        }

        return result;
    }

    /**
     * Builds the pair {int[] offsets, String[] colorNames}; a name is null exactly when its token
     * has no color.
     */
    public static Object[] convertToOffsetColorArray(Tokenizer.TokenInfo[] tokens)
    {
        int[] offsets = new int[tokens.length];
        String[] colorNames = new String[tokens.length];

        for (int i = 0; i < tokens.length; i++)
        {
            offsets[i] = tokens[i].getOffset();

            if (tokens[i].getColor() == null)
                colorNames[i] = null;
            else
                colorNames[i] = tokens[i].getColorName();
        }

        return new Object[] { offsets, colorNames };
    }

    /**
     * Paints s token by token in each token's color, using the arrays built by
     * convertToOffsetColorArray.
     */
    public static void paintFromTokens(final Object[] tokens,
                                        final FontMetrics fm,
                                        final JLabel l,
                                        final Graphics g,
                                        String s,
                                        int textX,
                                        int textY)
    {
            int mnem = l.getDisplayedMnemonicIndex();
            int[] offsets = (int[])tokens[0];

            String[] colorNames = (String[])tokens[1];
            int xpos = textX + offsets[0];

            for (int i = 0; i < offsets.length; i++)
            {
                g.setColor(getColorFromPrefs(colorNames[i]));

                if (i < offsets.length - 1)
                {
                    // s can be shorter than the tokenized text when the label UI clips it. A
                    // segment reaching past its end is skipped and x is not advanced.
                    if (s.length() >= offsets[i+1]
                        && s.length() >= offsets[i])
                    {
                        BasicGraphicsUtils.drawStringUnderlineCharAt(g,
                                s.substring(offsets[i], offsets[i+1]),
                                mnem - offsets[i], xpos, textY);

                        // The next x is measured from offsets[0] to the segment end in one
                        // stringWidth call, so per-segment width rounding does not add up.
                        xpos = textX + fm.stringWidth(
                                                        s.substring(offsets[0],
                                                            offsets[i+1]));
                    }
                }
                else
                {
                    if (s.length() >= offsets[i])
                    {
                        BasicGraphicsUtils.drawStringUnderlineCharAt(g,
                                    s.substring(offsets[i], s.length()),
                                        mnem - offsets[i], xpos, textY);

                        xpos = textX + fm.stringWidth(
                                                        s.substring(offsets[0],
                                                            s.length()));
                    }
                }
            }
    }

    /**
     * A null name means the token has no mapped color, so the preference text color is used.
     */
    private static Color getColorFromPrefs(final String token)
    {
        if (token == null)
        {
            return ColorPrefs.getTextColor();
        }
        else
        {
            return TokenizerFactory.getColorFromName(token);
        }
    }
}
