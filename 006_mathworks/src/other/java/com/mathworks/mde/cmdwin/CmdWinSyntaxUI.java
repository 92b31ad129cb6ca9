package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

/**
 * Text area UI whose views color each line from the "SyntaxTokens" and "LinkStartTokens"
 * attributes of that line's element. A line with neither is drawn the plain way.
 */
public class CmdWinSyntaxUI extends BasicTextAreaUI {

    /**
     * CONSTRUCTOR
     */

        CmdWinSyntaxUI() { super(); }

    /**
     * CALLED BY SWING TO GET A VIEW
     */

        public View create(Element elem)
        {
            View result = null;
            Document doc = elem.getDocument();
            // A document whose "i18n" property is Boolean.TRUE gets the standard BasicTextAreaUI
            // view and no syntax coloring.
            Object val = doc.getProperty("i18n");

            if (val != null && val.equals(Boolean.TRUE))
            {
                // build a view that will properly deal with i18n text
                result = super.create(elem);
            }
            else
            {
                // build a view that will deal with display text, given
                // a certain wrapping scheme
                JTextComponent comp = getComponent();
                // A component that is not a JTextArea gets no view from this branch, and null is
                // returned.
                if (comp instanceof JTextArea)
                {
                    JTextArea area = (JTextArea) comp;
                    if (area.getLineWrap())
                    {
                        result = new SyntaxWrappedPlainView(elem, area.getWrapStyleWord());
                    }
                    else
                    {
                        result = new SyntaxPlainView(elem);
                    }
                }
            }
            return result;
        }

    /**
     * THIS METHOD RETURNS THE COLOR SPECIFIED BY THE PREF NAME. A NULL
     * PREF NAME GIVES THE TEXT COLOR, "CWLink" GIVES THE HTML LINK COLOR.
     */

        private static Color getColorFromPrefs(String prefName)
        {
            Color color = null;
            // A null entry in a token's color array therefore draws in the ordinary text color.
            if (prefName == null)
            {
                color = ColorPrefs.getTextColor();
            }
            else if (prefName.equals("CWLink"))
            {
                color = CmdWinPrefs.getHtmlLinkColor();
            }
            else
            {
                color = (ColorPrefs.getColorPref(prefName));
            }

            return color;
        }

    /**
     * THIS CLASS HANDLES WORD WRAPPED DRAWING WITH STRING PORTIONS
     * OF VARYING COLOR
     */

        private static class SyntaxWrappedPlainView extends WrappedPlainView
        {
            /**
             * These fields are static, so every instance of this view shares them. drawLine sets
             * them for one logical line just before the superclass draws it and clears sAttributes
             * afterward, so drawUnselectedText only colors text while a drawLine call is running.
             */
            private static AttributeSet sAttributes = null;
            private static int sLineStart = 0;

        /**
         * STANDARD CONSTRUCTOR
         */

            public SyntaxWrappedPlainView(Element elem, boolean wordWrap)
            {
                super(elem, wordWrap);
            }

        /**
         * DRAW THE SPECIFIED PORTION OF A LINE OF TEXT IN A WAY WHICH
         * ACCOUNTS FOR COLOR HIGHLIGHTING OF SYNTAX COMPONENTS
         */

            protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
            {
                int newX = x;

                // if there are no syntax attributes use the default way to draw
                if (sAttributes == null)
                {
                    return super.drawUnselectedText(g, newX, y, p0, p1);
                }

                // Element 0 is an int[] of token start offsets relative to the line start. Element
                // 1 is a String[] of color pref names, one per start. The search below takes the
                // first start at or after p0, so the starts are expected in ascending order.
                Object[] tokenArray = (Object[]) sAttributes.getAttribute("SyntaxTokens");
                // if there is no color information use the default way to draw
                if (tokenArray == null)
                {
                    return super.drawUnselectedText(g, newX, y, p0, p1);
                }

                int[] linkStartPositions = null;
                // Link starts are copied, like the positions below, so that shifting them by
                // sLineStart never changes the arrays stored in the element attributes. An entry
                // of -1 marks a token that is not a link and stays -1.
                int[] temp = (int[]) sAttributes.getAttribute("LinkStartTokens");
                if (temp != null)
                {
                    linkStartPositions = new int[temp.length];
                    System.arraycopy(temp, 0, linkStartPositions, 0, temp.length);
                }

                String[] colors = (String[]) (tokenArray[1]);
                int[] positions = new int[((int[]) (tokenArray[0])).length];
                System.arraycopy(tokenArray[0], 0, positions, 0, positions.length);

                // ADJUST THE POSITION TO BE RELATIVE TO THE DOCUMENT
                for (int i = 0; i < positions.length; i++)
                {
                    // Convert to document offsets so they compare with p0 and p1: on a line
                    // starting at 120, a token at 5 becomes 125.
                    positions[i] += sLineStart;
                }
                if (linkStartPositions != null)
                {
                    for (int i = 0; i < linkStartPositions.length; i++)
                    {
                        if (linkStartPositions[i] != -1)
                        {
                            linkStartPositions[i] += sLineStart;
                        }
                    }
                }

                // FIND THE TOKENS THAT WE ARE INTERESTED IN
                int indexOfTokenGreaterThanStart = -1;
                // After the loop, indexOfTokenGreaterThanStart is the first token starting at or
                // after p0, and indexOfTokenLessThanStart is the last token starting before p0.
                // Each stays -1 when there is no such token.
                int indexOfTokenLessThanStart = -1;
                for (int i = 0; i < positions.length; i++)
                {
                    if (positions[i] >= p0)
                    {
                        indexOfTokenGreaterThanStart = i;
                        break;
                    }
                    else
                    {
                        indexOfTokenLessThanStart = i;
                    }
                }

                // IF NO TOKEN STARTS AT OR AFTER P0, THE WHOLE RANGE TAKES
                // THE COLOR OF THE LAST TOKEN BEFORE IT
                if (indexOfTokenGreaterThanStart == -1)
                {
                    // Both are -1 only when the token array is empty.
                    if (indexOfTokenLessThanStart == -1)
                    {
                        // NO TOKENS AT ALL
                        return super.drawUnselectedText(g, x, y, p0, p1);
                    }
                    else
                    {
                        // END OF THE PARAGRAPH, ENTIRE REMAINDER OF STRING MUST BE DRAWN
                        // IN THE LAST COLOR ENCOUNTERED
                        return drawColoredTextSegment(getColorFromPrefs(colors[indexOfTokenLessThanStart]), g, x, y, p0, p1, linkStartPositions, indexOfTokenLessThanStart);
                    }
                }

                // IF THE ACTUAL START POINT IS NOT ON THE TOKEN THEN THE TAIL
                // END OF THE STRING MUST BE DRAWN WITH THE PREVIOUS COLOR, AND
                // GETS THE X POSITION UPDATED AFTER THAT BIT (OR IF IT'S THE FIRST
                // IN THE LINE THEN JUST DRAW THE REST
                if (p0 < positions[indexOfTokenGreaterThanStart])
                {
                    // Text from p0 up to the first token in range belongs to the token before it,
                    // so it takes that token's color and link status. When that first token is
                    // index 0, nothing precedes it and the text is drawn the default way. Example:
                    // with starts 100 and 110, p0 105 and p1 115, the range 105 to 110 is drawn in
                    // token 0's color, then 110 to 115 in token 1's color.
                    if (indexOfTokenGreaterThanStart > 0)
                    {
                        // DRAW ONLY UNTIL THE END IF YOU'RE WITHIN THE TOKENS RANGE
                        if (positions[indexOfTokenGreaterThanStart] > p1)
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[indexOfTokenGreaterThanStart - 1]), g, x, y, p0, p1, linkStartPositions, indexOfTokenGreaterThanStart - 1);
                        }
                        // DRAW UP TO THE NEXT TOKEN ELSE
                        else
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[indexOfTokenGreaterThanStart - 1]), g, x, y, p0, positions[indexOfTokenGreaterThanStart], linkStartPositions, indexOfTokenGreaterThanStart - 1);
                        }
                    }
                    else
                    {
                        // CHECK IF DONE WITH THIS LINE ALREADY SO DRAW UNSELECTED NORMALLY
                        if (positions[indexOfTokenGreaterThanStart] > p1)
                        {
                            newX = super.drawUnselectedText(g, x, y, p0, p1);
                        }
                        // WE NEED TO DRAW ONLY TO THE NEXT TOKEN
                        else
                        {
                            newX = super.drawUnselectedText(g, x, y, p0, positions[indexOfTokenGreaterThanStart]);
                        }
                    }
                }

                // DRAW EACH TOKEN IN ITS COLOR UP TO THE START OF THE NEXT TOKEN,
                // AND THE LAST ONE UP TO P1, ADVANCING THE X POSITION EACH TIME

                for (int i = indexOfTokenGreaterThanStart; i < positions.length; i++)
                {
                    /**
                     * THIS CASE INDICATES THAT THERE IS INDEED A NEXT TOKEN AND THAT IT'S START
                     * POSITION IS LESS THAN THE END OF THIS STRING, AND THAT IT STARTS
                     * AFTER THE CURRENT TOKEN
                     */
                    if (((i + 1) < positions.length) && (positions[i + 1] < p1) && (positions[i + 1] > positions[i]))
                    {
                        // The loop moves on only while the next token starts after this one and
                        // before p1. Otherwise the current token runs to p1 and the loop stops, so
                        // a token starting at or after p1 is never drawn here.
                        newX = drawColoredTextSegment(
                            getColorFromPrefs(colors[i]), g, newX, y, positions[i], positions[i + 1], linkStartPositions, i);
                    }
                    // THIS CASE INDICATES THAT THE TOKEN IS NOT LESS THAN THE END OF THE STRING
                    // SO THAT THERE IS NO NEXT TOKEN TO END THIS DRAWING AND THAT IT IS TIME TO
                    // DRAW TO THE END OF THE LINE, AFTER THIS WE'RE DONE
                    else
                    {
                        if (positions[i] < p1)
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[i]), g, newX, y, positions[i], p1, linkStartPositions, i);
                        }
                        break;
                    }
                }
                return newX;
            }

        /**
         * THIS METHOD ACTUALLY DRAWS THE TEXT PASSED THAT IS PASSED TO IT ON THE
         * PAINT GRAPHICS OBJECT SPECIFIED WITH THE COLOR SPECIFIED.
         */

            private int drawColoredTextSegment(Color color, Graphics g, int x, int y, int segStart, int segEnd, int[] startsOfLinks, int indexOfToken)
            {
                // Draws the document text from segStart to segEnd in the given color and returns
                // the x just past it. On any exception the error is logged and x is returned
                // unchanged, so later segments start from the same x.
                int newX = x;
                try
                {
                    g.setColor(color);
                    Document doc = getDocument();
                    Segment segment = new Segment();

                    doc.getText(segStart, segEnd - segStart, segment);

                    // The underline is drawn only when this token's link entry is not -1. It sits
                    // two pixels below the baseline, in the same color, spans the font width of
                    // the segment text, and is drawn before the text.
                    if ((startsOfLinks != null) && (indexOfToken < startsOfLinks.length) && (startsOfLinks[indexOfToken] != -1))
                    {
                        // IF THE THING IS A LINK! AND WE KNOW THE INDEX
                        g.drawLine(x, y + 2, x + g.getFontMetrics().stringWidth(segment.toString()), y + 2);
                    }

                    // The view serves as the tab expander, and segStart is the offset tabs are
                    // expanded from.
                    newX = Utilities.drawTabbedText(segment, x, y, g, this, segStart);
                }
                catch (Exception ex)
                {
                    Log.logException(ex);
                }
                return newX;
            }

        /**
         * ASSIGN LINE SPECIFIC ATTRIBUTES AND CALL SUPERCLASS DRAWLINE METHOD
         */

            protected void drawLine(int p0, int p1, Graphics g, int x, int y)
            {
                try
                {
                    // WrappedPlainView calls drawLine once per wrapped row, so p0 can fall in the
                    // middle of a line. The element index of p0 finds the whole logical line, and
                    // sLineStart is that line's start, which is what the token offsets are
                    // measured from.
                    Element root = getElement();
                    Element lineElem = root.getElement(root.getElementIndex(p0));
                    sLineStart = lineElem.getStartOffset();
                    sAttributes = lineElem.getAttributes();
                    super.drawLine(p0, p1, g, x, y);
                    // Clearing after the draw keeps this line's tokens from coloring text drawn
                    // outside drawLine.
                    sAttributes = null;
                }
                catch (IllegalArgumentException ex) {}
                catch (Exception ex)
                {
                    Log.logException(ex);
                }
            }
        }

    /**
     * THIS INNER CLASS DRAWS PLAIN, UNWRAPPED TEXT WITH THE SYNTAX HIGHLIGHTING SCHEME
     * INCORPORATED.
     */

        private static class SyntaxPlainView extends PlainView
        {
            /**
             * Static like the wrapped view's fields, so they are shared by every SyntaxPlainView.
             * drawLine sets them for one line and clears sAttributes after it.
             */
            private static AttributeSet sAttributes = null;
            private static int sLineStart = 0;

        /**
         * STANDARD CONSTRUCTOR
         */

            public SyntaxPlainView(Element element)
            {
                super(element);
            }

        /**
         * DRAW THE SPECIFIED PORTION OF A LINE OF TEXT IN A WAY WHICH
         * ACCOUNTS FOR COLOR HIGHLIGHTING OF SYNTAX COMPONENTS
         */

            protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
            {
                int newX = x;

                // if there are no syntax attributes use the default way to draw
                if (sAttributes == null)
                {
                    return super.drawUnselectedText(g, newX, y, p0, p1);
                }

                // Same token layout as in SyntaxWrappedPlainView: element 0 holds line-relative
                // start offsets, element 1 the matching color pref names.
                Object[] tokenArray = (Object[]) sAttributes.getAttribute("SyntaxTokens");
                // if there is no color information use the default way to draw
                if (tokenArray == null)
                {
                    return super.drawUnselectedText(g, newX, y, p0, p1);
                }

                int[] linkStartPositions = null;
                // Shifted copies leave the stored attribute arrays with their line-relative
                // values, and -1 link entries stay -1.
                int[] temp = (int[]) sAttributes.getAttribute("LinkStartTokens");
                if (temp != null)
                {
                    linkStartPositions = new int[temp.length];
                    System.arraycopy(temp, 0, linkStartPositions, 0, temp.length);
                }

                int[] positions = new int[((int[]) (tokenArray[0])).length];
                System.arraycopy(tokenArray[0], 0, positions, 0, positions.length);
                String[] colors = (String[]) (tokenArray[1]);

                for (int i = 0; i < positions.length; i++)
                {
                    positions[i] += sLineStart;
                }
                if (linkStartPositions != null)
                {
                    for (int i = 0; i < linkStartPositions.length; i++)
                    {
                        if (linkStartPositions[i] != -1)
                        {
                            linkStartPositions[i] += sLineStart;
                        }
                    }
                }

                // FIND THE TOKENS THAT WE ARE INTERESTED IN
                int indexOfTokenGreaterThanStart = -1;
                int indexOfTokenLessThanStart = -1;
                for (int i = 0; i < positions.length; i++)
                {
                    if (positions[i] >= p0)
                    {
                        indexOfTokenGreaterThanStart = i;
                        break;
                    }
                    else
                    {
                        indexOfTokenLessThanStart = i;
                    }
                }

                // With no token at or after p0, the whole range takes the color of the last
                // earlier token. It is drawn the default way when the line has no tokens.
                if (indexOfTokenGreaterThanStart == -1)
                {
                    if (indexOfTokenLessThanStart == -1)
                    {
                        return super.drawUnselectedText(g, x, y, p0, p1);
                    }
                    else
                    {
                        // END OF THE PARAGRAPH, ENTIRE REMAINDER OF STRING MUST BE DRAWN
                        // IN THE LAST COLOR ENCOUNTERED
                        return drawColoredTextSegment(getColorFromPrefs(colors[indexOfTokenLessThanStart]), g, x, y, p0, p1, linkStartPositions, indexOfTokenLessThanStart);
                    }
                }

                // IF THE ACTUAL START POINT IS NOT ON THE TOKEN THEN THE TAIL
                // END OF THE STRING MUST BE DRAWN WITH THE PREVIOUS COLOR, AND
                // GETS THE X POSITION UPDATED AFTER THAT BIT (OR IF IT'S THE FIRST
                // IN THE LINE THEN JUST DRAW THE REST
                if (p0 < positions[indexOfTokenGreaterThanStart])
                {
                    // Text before the first token in range takes the preceding token's color, or
                    // the default drawing when that first token is index 0.
                    if (indexOfTokenGreaterThanStart > 0)
                    {
                        // DRAW ONLY UNTIL THE END IF YOU'RE WITHIN THE TOKENS RANGE
                        if (positions[indexOfTokenGreaterThanStart] > p1)
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[indexOfTokenGreaterThanStart - 1]), g, x, y, p0, p1, linkStartPositions, indexOfTokenGreaterThanStart - 1);
                        }
                        // DRAW UP TO THE NEXT TOKEN ELSE
                        else
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[indexOfTokenGreaterThanStart - 1]), g, x, y, p0, positions[indexOfTokenGreaterThanStart], linkStartPositions, indexOfTokenGreaterThanStart - 1);
                        }
                    }
                    else
                    {
                        // CHECK IF DONE WITH THIS LINE ALREADY SO DRAW UNSELECTED NORMALLY
                        if (positions[indexOfTokenGreaterThanStart] > p1)
                        {
                            newX = super.drawUnselectedText(g, x, y, p0, p1);
                        }
                        // WE NEED TO DRAW ONLY TO THE NEXT TOKEN
                        else
                        {
                            newX = super.drawUnselectedText(g, x, y, p0, positions[indexOfTokenGreaterThanStart]);
                        }
                    }
                }

                // DRAW EACH TOKEN IN ITS COLOR UP TO THE START OF THE NEXT TOKEN,
                // AND THE LAST ONE UP TO P1, ADVANCING THE X POSITION EACH TIME

                for (int i = indexOfTokenGreaterThanStart; i < positions.length; i++)
                {
                    /**
                     * THIS CASE INDICATES THAT THERE IS INDEED A NEXT TOKEN AND THAT IT'S START
                     * POSITION IS LESS THAN THE END OF THIS STRING, AND THAT IT STARTS
                     * AFTER THE CURRENT TOKEN
                     */
                    if (((i + 1) < positions.length) && (positions[i + 1] < p1) && (positions[i + 1] > positions[i]))
                    {
                        // Each token runs to the next token's start while that start lies after it
                        // and before p1. The last drawn token runs to p1.
                        newX = drawColoredTextSegment(
                            getColorFromPrefs(colors[i]), g, newX, y, positions[i], positions[i + 1], linkStartPositions, i);
                    }
                    // THIS CASE INDICATES THAT THE TOKEN IS NOT LESS THAN THE END OF THE STRING
                    // SO THAT THERE IS NO NEXT TOKEN TO END THIS DRAWING AND THAT IT IS TIME TO
                    // DRAW TO THE END OF THE LINE, AFTER THIS WE'RE DONE
                    else
                    {
                        if (positions[i] < p1)
                        {
                            newX = drawColoredTextSegment(
                                getColorFromPrefs(colors[i]), g, newX, y, positions[i], p1, linkStartPositions, i);
                        }
                        break;
                    }
                }
                return newX;
            }

        /**
         * THIS METHOD ACTUALLY DRAWS THE TEXT PASSED THAT IS PASSED TO IT ON THE
         * PAINT GRAPHICS OBJECT SPECIFIED WITH THE COLOR SPECIFIED.
         */

            private int drawColoredTextSegment(Color color, Graphics g, int x, int y, int segStart, int segEnd, int[] startsOfLinks, int indexOfToken)
            {
                // x is returned unchanged, after logging, when the text cannot be fetched or
                // drawn.
                int finalX = x;
                try
                {
                    g.setColor(color);
                    Document doc = getDocument();
                    Segment segment = new Segment();

                    doc.getText(segStart, segEnd - segStart, segment);

                    if ((startsOfLinks != null) && (indexOfToken < startsOfLinks.length) && (startsOfLinks[indexOfToken] != -1))
                    {
                        // IF THE THING IS A LINK! AND WE KNOW THE INDEX
                        g.drawLine(x, y + 2, x + g.getFontMetrics().stringWidth(segment.toString()), y + 2);
                    }
                    finalX = Utilities.drawTabbedText(segment, x, y, g, this, segStart);
                }
                catch (Exception ex)
                {
                    Log.logException(ex);
                }
                return finalX;
            }

        /**
         * ASSIGN LINE SPECIFIC ATTRIBUTES AND CALL SUPERCLASS DRAWLINE METHOD
         */

            protected void drawLine(int lineIndex, Graphics g, int x, int y)
            {
                try
                {
                    // lineIndex is already the element index here, so token offsets are relative
                    // to that element's start offset.
                    Element lineElem = getElement().getElement(lineIndex);
                    sLineStart = lineElem.getStartOffset();
                    sAttributes = lineElem.getAttributes();
                    super.drawLine(lineIndex, g, x, y);
                    // Cleared after the superclass draws, as in the wrapped view.
                    sAttributes = null;
                }
                catch (IllegalArgumentException ex) {}
                catch (Exception ex)
                {
                    Log.logException(ex);
                }
            }
        }
    }
