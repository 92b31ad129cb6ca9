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
 * This class provides methods for color syntaxing/coloring/styling text.  The
 * methods get called by the UI when redoing text bits.
 */
public class
    CmdWinSyntaxUI
    extends                     BasicTextAreaUI
{
    CmdWinSyntaxUI()
    {
    }

    public View create(Element elem)
    {
        // Way at the top of the stack is a model (abstraction of a
        // mutable collection of styled text).  Elements are used
        // to model out the abstractions of that stream.  A View
        // knows how to render text for a given Element.  When
        // Views are nested, they refer to other Views as their
        // parent.
        Object        noSyntax;
        JTextComponent tc;
        JTextArea      textArea;

        // A document whose "i18n" property is Boolean.TRUE gets the default BasicTextAreaUI view,
        // with no token coloring.
        noSyntax = elem.getDocument().getProperty("i18n");
        if (noSyntax != null && noSyntax.equals(Boolean.TRUE)) {
            // The document is flagged with the "i18n" property, so
            // syntax coloring is not used.
            return super.create(elem);
        }
    
        // Only a JTextArea gets a syntax view. The choice between wrapped and plain follows its
        // line-wrap setting at the time the view is created.
        tc = getComponent();
        if (tc instanceof JTextArea) {
            View v;
            
            textArea = (JTextArea)tc;
            if (textArea.getLineWrap()) {
                v = new SyntaxWrappedPlainView(elem, textArea.getWrapStyleWord());
            }
            else {
                v = new SyntaxPlainView(elem);
            }
            return v;
        }
        // Any other component gets no view at all.
        return null;
    }

    /**
     * A view implementation to syntax text in the JTextComponent.  It
     * does this by getting the color of the text.
     */
    private static class 
        SyntaxWrappedPlainView
        extends                 WrappedPlainView
    {   
        /**
         * These fields are static, so every instance shares them. drawLine sets them just before
         * super.drawLine, and drawUnselectedText reads them during that call. This only holds
         * while one line is painted at a time, as on the Swing event thread.
         */
        private static AttributeSet sAttributes;
        private static int          sLineStart;
        /**
         * Creates a new WrappedPlainView.
         *
         * @param elem   Element to represent view for
         * @param wordWrap  Whether to wrap at word bounds
         */
        public SyntaxWrappedPlainView(Element elem, 
                                      boolean wordWrap) 
        {
            super(elem, wordWrap);
        }

        /** 
         * Paints a line of text.
         *
         * @param g     Graphics object
         * @param x     x to start at
         * @param y     y to start at
         * @param p0    Beginning offset in document
         * @param p1    Ending offset in document
         *
         * @return  the new x
         */
        protected int 
            drawUnselectedText(Graphics g, 
                               int x, 
                               int y, 
                               int p0, 
                               int p1) throws BadLocationException
        {
            Object[] tokens;
            
            // Null outside a drawLine call, so the text is drawn without token colors.
            if (sAttributes == null) {
                return super.drawUnselectedText(g, x, y, p0, p1);
            }

            // "SyntaxTokens" holds {int[] offsets, String[] color names} of equal length, as built
            // by CmdWinSyntaxWrapper.getTokens. The offsets are relative to the line start. The
            // search below takes them to be in non-decreasing order.
            if ((tokens = 
                (Object [])sAttributes.getAttribute("SyntaxTokens")) != null) {
                int[]         startToks;
                int[]         links;
                String[]      colors;
                int[]         offsets;
                int           space;
                int           nextX = x;
                int           i;
                int           startTok;

                // Copied so that shifting to document offsets does not change the array stored in
                // the line's attributes. An entry of -1 means the token at that index is not a
                // link; when drawing, only whether an entry is -1 is used.
                startToks = (int[])sAttributes.getAttribute("LinkStartTokens");
                links = null;
                if (startToks != null) {
                    links = new int[startToks.length];
                    System.arraycopy(startToks, 0, links, 0, startToks.length);
                }
                
                colors = (String[]) tokens[1];
                offsets = (int[])tokens[0];
                // Copied for the same reason. Offsets become document offsets: with the line
                // starting at 100, an offset of 4 becomes 104.
                startToks = new int[offsets.length];
                System.arraycopy(offsets, 0, startToks, 0, offsets.length);
                for (i = 0; i < startToks.length; i++) {
                    startToks[i] = startToks[i] + sLineStart;
                }
                if (links != null) {
                    for (i = 0; i < links.length; i++) {
                        if (links[i] != -1) {
                            links[i] += sLineStart;
                        }
                    }
                }

                /*****************************************************************
                 *  The following code does the logic for finding tokens
                 *  inbetween p0 and p1.
                 ****************************************************************/
                space = -1;
                startTok = -1;
                // After this loop, startTok is the first token starting at or after p0. space is
                // the last token starting before p0, whose color carries over into p0. Either is
                // -1 if there is no such token.
                for (i = 0; i < startToks.length; i++) {
                    if (startToks[i] >= p0) {
                        startTok = i;
                        break;
                    }
                    space = i;
                }
                // Every token starts before p0. The whole run takes the last token's color, or is
                // drawn plainly if the line has no tokens.
                if (startTok == -1) {
                    if (space == -1) {
                        return super.drawUnselectedText(g, x, y, p0, p1);
                    } else {
                        // Keep going.  No tokens in this right now, but
                        // some tokens to the left
                        return drawColoredTextSegment(
                                        CmdWinSyntaxUI.getColorFromPrefs(
                                                                colors[space]),
                                                      g, x, y, p0, p1,
                                                      links, space);
                    }
                } else if (p0 < startToks[startTok]) {
                    // Text between p0 and the first token belongs to the token before it, so it
                    // takes that token's color.
                    if (startTok > 0) {
                        if (startToks[startTok] > p1) {
                            // The first token is to the right of p0, but it
                            // is after p1.  This means that the whole line
                            // here is just text of one color
                            nextX = drawColoredTextSegment(
                                            CmdWinSyntaxUI.getColorFromPrefs(
                                                           colors[startTok - 1]),
                                                           g, x, y, p0, p1,
                                                           links, 
                                                           startTok - 1);
                        } else {
                            // Get the beginning segment.  The starting token
                            // is far enough to the right that it doesn't make
                            // up the whole string
                            nextX = drawColoredTextSegment(
                                            CmdWinSyntaxUI.getColorFromPrefs(
                                                           colors[startTok - 1]),
                                                           g, x, y, p0, 
                                                           startToks[startTok],
                                                           links, startTok - 1);
                        }
                    } else { // startTok == 0 so there is no previous color
                        if (startToks[startTok] > p1) {
                            // this is where first token is a ways to the right
                            // of p0 and after p1.  This is one chunk
                            // to be drawn in that case.
                            nextX = super.drawUnselectedText(g, x, y, p0, p1);
                        } else {
                            // The first token was after p0, but not to the
                            // right of p1.  Draw the begining segment up
                            // to that token.
                            nextX = super.drawUnselectedText(g, x, y, p0, 
                                                             startToks[startTok]);
                        }
                    }
                }

                // When the first token starts exactly at p0, no lead-in was drawn and nextX is
                // still x. Example: tokens at 100, 104 and 110 with p0 = 106 and p1 = 115 give
                // startTok 2 and space 1. 106-110 is drawn in colors[1], then this loop draws
                // 110-115 in colors[2].
                i = startTok;

                while (i < startToks.length) {
                    // The next token ends this segment only if it starts before p1 and after this
                    // token. Otherwise the rest up to p1 takes this token's color and drawing
                    // stops, so a repeated offset ends the coloring of the run at that token.
                    if (i + 1 < startToks.length && startToks[i + 1] < p1 && 
                        startToks[i + 1] > startToks[i]) {
                        // draw the segment to the next token
                        nextX = drawColoredTextSegment(
                                        CmdWinSyntaxUI.getColorFromPrefs(
                                                        colors[i]),
                                        g, nextX, y, startToks[i],
                                        startToks[i + 1], links, i);
                    } else {
                        // There is no next token to the right of p1.  Fill
                        // out the text now.
                        if (startToks[i] < p1) {
                            // A token starting at or after p1 draws nothing here.
                            nextX = drawColoredTextSegment(
                                    CmdWinSyntaxUI.getColorFromPrefs(colors[i]),
                                    g, nextX, y, startToks[i], 
                                    p1, links, i);
                        } 
                        return nextX;
                    }
                    i++;
                }
                return nextX;
            }

            return super.drawUnselectedText(g, x, y, p0, p1);
        }
        
        /**
         * Draws the document text p0..p1 in color c and returns the x after it. The segment is
         * underlined when links[i] exists and is not -1.
         */
        private int drawColoredTextSegment(Color c, 
                                           Graphics g, 
                                           int x, 
                                           int y, 
                                           int p0, 
                                           int p1, 
                                           int[] links, 
                                           int i)
        {  
            try {
                int next;

                next = x;
                g.setColor(c);
                Document doc = getDocument();
                Segment s = new Segment();
                doc.getText(p0, p1 - p0, s);
                if (links != null) {
                    if (i < links.length && links[i] != -1) {
                        // The underline sits 2 pixels below the baseline and spans the pixel width
                        // of the segment text.
                        g.drawLine(x, y + 2, 
                            x + g.getFontMetrics().stringWidth(s.toString()),
                            y + 2);
                    }
                }
                // Tabs are expanded with this view as the TabExpander; p0 is the document offset
                // of the first character.
                next = Utilities.drawTabbedText(s, x, y, g, this, p0);
                return next;
            } catch (Exception e) {
                /** something went wrong.  Just log it.  Don't display
                 * an error dialog in this case.
                 */
                Log.logException(e);
            }
            // On failure x is not advanced, so the next segment starts at the same place.
            return x;
        }

        /**
         * Renders a line of text at the given location.
         * This will override and call drawLine in super, but it needs to
         * know where in the line the super will call drawUnselectedText,
         * and the super needs to know how many lines are wrapped to get 
         * there.  Do this by setting some member variables to the
         * beginning of the line this is going to draw.
         *
         * @param p0    Beginning offset
         * @param p1    Ending offset
         * @param g     Graphics object
         * @param x     x to start at
         * @param y     y to start at
         *
         * @see #drawLine
         */
        protected void drawLine(int p0, int p1, Graphics g, int x, int y)
        {
            try {
                Element lineElement;
                Element parent;
                int     curOffset;

                parent = getElement();
                curOffset = p0;
                // All wrapped rows of one line share a line element, and the token offsets are
                // relative to that element's start, not the row's. Example: a line starting at 100
                // that wraps after 40 characters paints its second row with p0 = 140, but
                // sLineStart stays 100.
                lineElement = parent.getElement(parent.getElementIndex(curOffset));
                // These two variables are our nasty little way of telling
                // this and the drawUnselectedText what's going on in the
                // heirarchy as far as attributes go..
                sLineStart = lineElement.getStartOffset();
                sAttributes = lineElement.getAttributes();

                // Only unselected runs go through drawUnselectedText and get token colors;
                // selected text is drawn by super as usual.
                super.drawLine(p0, p1, g, x, y);

                // And now set these back to null so
                // there is no chance for elsewhere the data to be wrong
                sAttributes = null;
            } catch (IllegalArgumentException iae) {
                // There were access problems with the line elements.  This
                // means that this method is being called on lines that have
                // been changed while the Element tree hasn't been updated
                // yet.  While it is theoretically possible to deal with this
                // have token coloring just wait on the next call, it
                // could cause a problem.  One example is if a token was
                // here to be drawn on the the line, but the line has 
                // changed so there is still everything to be drawn.  This
                // could cause a problem,so have the line take care of
                // itself because of the still-to-come next call to this
                // method.
            } catch (Exception e) {
                // something went wrong.  Just log it.  Don't display
                // an error dialog in this case.
                Log.logException(e);
            }
       }
   } //SyntaxWrappedPlainView

    /**
     * A view implementation to syntax the text in the JTextComponent.  It
     * does this by getting the color of the text.
     */
    private static class 
        SyntaxPlainView
        extends                 PlainView
    {
        /**
         * Separate from the wrapped view's fields, but under the same rule: set by drawLine and
         * read by drawUnselectedText during super.drawLine.
         */
        private static AttributeSet sAttributes;
        private static int          sLineStart;
        /**
         * Creates a new PlainView.
         *
         * @param elem   Element to represent view for
         */
        public SyntaxPlainView(Element elem)
        {
            super(elem);
        }

        /** 
         * Intercepts the text-drawing method to draw text in colored chunks
         *
         * @param g     Graphics object
         * @param x     x to start at
         * @param y     y to start at
         * @param p0    Beginning offset in document
         * @param p1    Ending offset in document
         *
         * @return  the new x
         *
         * @see PlainView#drawUnselectedText
         */
        protected int 
            drawUnselectedText(Graphics g, 
                               int x, 
                               int y, 
                               int p0, 
                               int p1) throws BadLocationException
        {
            Object[] tokens;

            if (sAttributes == null) {
                return super.drawUnselectedText(g, x, y, p0, p1);
            }

            // This search and drawing logic matches SyntaxWrappedPlainView.drawUnselectedText step
            // for step.
            if ((tokens = 
                    (Object[])sAttributes.getAttribute("SyntaxTokens")) != null) {
                int[]           startToks;
                int[]           links;
                String[]        colors;
                int[]           offsets;
                int             space;
                int             nextX = x;
                int             i;
                int             startTok;

                startToks = (int[])sAttributes.getAttribute("LinkStartTokens");
                links = null;
                if (startToks != null) {
                    links = new int[startToks.length];
                    System.arraycopy(startToks, 0, links, 0, startToks.length);
                }
                
                offsets = (int[]) tokens[0];
                startToks = new int[offsets.length];
                System.arraycopy(offsets, 0, startToks, 0, offsets.length);
                colors = (String[])tokens[1];
                for (i = 0; i < startToks.length; i++) {
                    startToks[i] = startToks[i] + sLineStart;
                }
                if (links != null) {
                    for (i = 0; i < links.length; i++) {
                        if (links[i] != -1) {
                            links[i] += sLineStart;
                        }
                    }
                }
                    
                /*****************************************************************
                 *  The following code does the logic for finding tokens
                 *  inbetween p0 and p1.
                 ****************************************************************/

                space = -1;
                startTok = -1;
                for (i = 0; i < startToks.length; i++) {
                    if (startToks[i] >= p0) {
                        startTok = i;
                        break;
                    }
                    space = i;
                }
                if (startTok == -1) {
                    if (space == -1) {
                        return super.drawUnselectedText(g, x, y, p0, p1);
                    } else {
                        // Keep going.  No tokens in this right now, but
                        // some tokens to the left
                        return drawColoredTextSegment(
                                        CmdWinSyntaxUI.getColorFromPrefs(
                                                                colors[space]),
                                                      g, x, y, p0, p1, 
                                                      links, space);
                    }
                } else if (p0 < startToks[startTok]) {
                    if (startTok > 0) {
                        if (startToks[startTok] > p1) {
                            // The first token is to the right of p0, but it
                            // is after p1.  This means that the whole line
                            // here is just text of one color
                            nextX = drawColoredTextSegment(
                                    CmdWinSyntaxUI.getColorFromPrefs(
                                                           colors[startTok - 1]),
                                    g, x, y, p0, p1, 
                                    links, startTok - 1);
                        } else {
                            // Get the beginning segment.  The starting token
                            // is far enough to the right that it doesn't make
                            // up the whole string
                            nextX = drawColoredTextSegment(
                                    CmdWinSyntaxUI.getColorFromPrefs(
                                                           colors[startTok - 1]),
                                    g, x, y, p0, 
                                    startToks[startTok], 
                                    links, startTok - 1);
                        }
                    } else { // startTok == 0 so there is no previous color
                        if (startToks[startTok] > p1) {
                            // this is where first token is a ways to the right
                            // of p0 and after p1.  This is one chunk
                            // to be drawn in that case.
                            nextX = super.drawUnselectedText(g, x, y, p0, p1);
                        } else {
                            // The first token was after p0, but not to the
                            // right of p1.  Draw the begining segment up
                            // to that token.
                            nextX = super.drawUnselectedText(g, x, y, p0, 
                                                             startToks[startTok]);
                        }
                    }
                }

                i = startTok;

                while (i < startToks.length) {
                    if (i + 1 < startToks.length && startToks[i + 1] < p1 && 
                        startToks[i + 1] > startToks[i]) {
                        // draw the segment to the next token
                        nextX = drawColoredTextSegment(
                                        CmdWinSyntaxUI.getColorFromPrefs(
                                                        colors[i]),
                                                       g, nextX, y, startToks[i], 
                                                       startToks[i + 1], links, 
                                                       i);
                    } else {
                        // There is no next token to the right of p1.  Fill
                        // out the text now.
                        if (startToks[i] < p1) {
                            nextX = drawColoredTextSegment(
                                       CmdWinSyntaxUI.getColorFromPrefs(colors[i]),
                                       g, nextX, y, startToks[i], p1, 
                                       links, i);
                        } 
                        return nextX;
                    }
                    i++; 
                }
                return nextX;
            }

            return super.drawUnselectedText(g, x, y, p0, p1);
        }

        private int drawColoredTextSegment(Color c, Graphics g, 
                                           int x, int y, int p0, int p1,
                                           int[] links, int i)
        {  
            try {
                int next;

                next = x;
                g.setColor(c);
                Document doc = getDocument();
                Segment s = new Segment();
                doc.getText(p0, p1 - p0, s);
                if (links != null) {
                    if (i < links.length && links[i] != -1) {
                        g.drawLine(x, y + 2, 
                                   x + g.getFontMetrics().stringWidth(s.toString()),
                                   y + 2);
                    }
                }
                next = Utilities.drawTabbedText(s, x, y, g, this, p0);
                return next;
            } catch (Exception e) {
                // something went wrong.  Just log it.  Don't display
                // an error dialog in this case.
                Log.logException(e);
            }
            return x;
        }

        /**
         * Renders the given line.  Before calling drawLine in super, the
         * start offset and attributes of the line element are stored so
         * that drawUnselectedText can color the tokens of that line.
         */
        protected void drawLine(int lineIndex, Graphics g, int x, int y)
        {
            try {
                Element parent;
                Element lineElement;

                parent = getElement();
                // Here each row is a whole line element, so lineIndex selects it directly and
                // sLineStart is that row's start.
                lineElement = parent.getElement(lineIndex);
                sLineStart = lineElement.getStartOffset();
                sAttributes = lineElement.getAttributes();
                super.drawLine(lineIndex, g, x, y);

                // And now set this back to null
                sAttributes = null;
            } catch (IllegalArgumentException iae) {
                // There were access problems with the parent.  This
                // means that this method is being called on lines that have
                // been changed while the Element tree hasn't been updated
                // yet.  While it is theoretically possible to deal with this
                // here by just waiting on the next call, it
                // could cause a problem.  One example is if a token was
                // here to be drawn on the the line, but the line has 
                // changed so there is still everything to be drawn.  This
                // could cause a problem,so have the line take care of
                // itself because of the still-to-come next call to this.
            } catch (Exception e) {
                // something went wrong.  Just log it.  Don't display
                // an error dialog in this case.
                Log.logException(e);
            }
        }
    }// SyntaxPlainView

    /**
     * "CWLink" maps to the command window's HTML link color; any other name is looked up as a
     * color preference. A null name, which CmdWinSyntaxWrapper records for tokens without a color,
     * gives the default text color.
     */
    private static Color getColorFromPrefs(String s)
    {
        Color color;

        if (s != null) {
            if (s.equals("CWLink")) {
                color = CmdWinPrefs.getHtmlLinkColor();
            } else {
                color = ColorPrefs.getColorPref(s);
            }
        }
        // it is a null string and so returning default text color
        else {
            color = ColorPrefs.getTextColor();
        }

        return color; 
    }
}//CmdWinSyntaxUI
