package com.mathworks.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * This class provides Syntax highlighting support for a text field. Various
 * syntax styles are supported, such as M File syntax and Java syntax.
 */
public class SyntaxTextField extends MJTextField
{
   /** constant for no syntax highlighting */
   public static final int PLAIN_STYLE = -1;

   /** constant for M syntax highlighting */
   public static final int M_STYLE = 0;

   /** constant for Java syntax highlighting */
   public static final int JAVA_STYLE = 1;

   /** constant for C syntax highlighting */
   public static final int C_STYLE= 2;

   /** constant for HTML syntax highlighting */
   public static final int HTML_STYLE = 3;

   /**
    * Style of this field, read by getStringTokens on every paint; any value other than the M, Java, C
    * or HTML constants (PLAIN_STYLE included) turns highlighting off.
    */
   private int fLabelType = -1;

   private ColoredBasicUI fUI;

   /**
    * constructor for text field.
    */
   public SyntaxTextField()
   {
      super();
      fLabelType = M_STYLE;
      // The superclass constructor calls updateUI while fUI is still null, so the syntax UI is
      // created and installed here once it exists.
      fUI = new ColoredBasicUI();
      setUI(fUI);
   }

   /**
    * constructor for a text field.
    * @param x the syntax highlighting
    */
   public SyntaxTextField(int x)
   {
      super();
      fLabelType = x;
      fUI = new ColoredBasicUI();
      setUI(fUI);
   }

   /**
    * constructor for a text field.
    * @param x the initial text
    * @param a the syntax highlighting
    */
   public SyntaxTextField(String x, int a)
   {
      super(x);
      fLabelType = a;
      fUI = new ColoredBasicUI();
      setUI(fUI);
   }

   /**
    * Ignores the argument and always reinstalls the syntax-coloring UI, so a look-and-feel change
    * cannot replace the SyntaxPlainView.
    */
   public void setUI(TextUI x)
   {
      super.setUI(fUI);
   }

   public TextUI getUI()
   {
      // Null only while the superclass constructor is still running.
      return fUI;
   }

   public void updateUI()
   {
      setUI(fUI);
      invalidate();
   }

   /**
    * set the type of syntax needed
    * @param x the syntax highlighting style
    */
   public void setSyntaxType(int x)
   {
      // Takes effect on the next repaint, since tokens are recomputed while painting; nothing is
      // repainted here.
      fLabelType = x;
   }

   /**
    * Returns {int[] offsets, String[] colorNames} as parallel arrays with one entry per token,
    * offsets relative to the start of text. A null name means the default text color. Returns null
    * when the style has no tokenizer or the tokenizer gives null; text must not be null.
    */
   private Object[] getStringTokens(String text)
   {
      Object[] result = null;
      Tokenizer tokenizer = null;

      if (fLabelType == M_STYLE)
         tokenizer = TokenizerFactory.getMTokenizer();
      else if (fLabelType == C_STYLE)
         tokenizer = TokenizerFactory.getCTokenizer();
      else if (fLabelType == JAVA_STYLE)
         tokenizer = TokenizerFactory.getJavaTokenizer();
      else if (fLabelType == HTML_STYLE)
         tokenizer = TokenizerFactory.getHTMLTokenizer();
      if (tokenizer != null)
      {
         Tokenizer.TokenInfo[] tokens = null;
         tokens = tokenizer.tokenize(text.toCharArray());

         if (tokens != null)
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
            result = new Object[] { offsets, colorNames };
         }
      }
      return result;

   }

   /**
    * overrides the setText method to handle null case
    * @param txt the text to add.
    */
   public void setText(String txt)
   {
     // A null argument clears the field instead of being passed on.
     if (txt == null)
        txt = "";
     super.setText(txt);
   }

   /**
    * A null name marks a token without a mapped color and falls back to the preference text color.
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

   /**
    * Every element gets a SyntaxPlainView, so all painting goes through the token-colored path.
    */
   private class ColoredBasicUI extends BasicTextFieldUI
   {
      public View create(Element elem)
      {
         return new SyntaxPlainView(elem);
      }
   }

    private class SyntaxPlainView extends PlainView
    {

        private Element sTheElement;

        /**
         * Constructor for the SyntaxPlainView
         * @param txt is the element to view
         */
        public SyntaxPlainView(final Element txt)
        {

            super(txt);
            sTheElement = txt;

        }

        /**
         * Colors the document range p0..p1 (one line) and returns the x after the last glyph. The
         * whole document is retokenized on each call, so token offsets are document-absolute, like
         * p0 and p1. Text before the first token at or after p0 belongs to a token that started
         * earlier and takes its color.
         */
        protected int drawUnselectedText(final Graphics g,
                                final int x,
                                final int y,
                                final int p0,
                                final int p1)
        throws BadLocationException
        {

            Object[] o;
            int end = x;

           o = SyntaxTextField.this.getStringTokens(
                           sTheElement.getDocument().getText(
                                    0,
                                    sTheElement.getDocument().getLength()));

            // if we return from tokenizer null then just use parent method to
            // draw text.
            if (o == null)
            {
                return super.drawUnselectedText(g, x, y, p0, p1);

            }

            int[] offsets = (int[])o[0];
            int[] offsets2 = new int[offsets.length];

            System.arraycopy(offsets, 0, offsets2, 0, offsets.length);
            String[] colorNames = (String[])o[1];
            int index = -1;
            int index2 = -1;

            // index becomes the first token starting at or after p0, and index2 the last token
            // before it. Example: offsets {0,5,9} with p0=6 give index 2 and index2 1; with p0=12,
            // index stays -1 and index2 is 2.
            for (int i = 0; i < offsets2.length; i++)
            {
                if (offsets2[i] >= p0)
                {
                    index = i;
                    break;
                }

                index2 = i;
            }

            if (index == -1)
            {
                // this text comes after our last token
                // just draw it in color of last token.
                if (index2 == -1)
                {
                    // No tokens at all, as for empty text, so plain drawing is used.
                    return super.drawUnselectedText(g, x, y, p0, p1);
                } else
                {

                    return drawColoredTextSegment(
                        getColorFromPrefs(colorNames[index2]),
                        g,
                        x, y, p0, p1, index2);
                }
            }

            // The line starts inside a token that began earlier; draw up to where token index
            // begins, clipped to p1.
            if (p0 < offsets2[index])
            {
                if (index > 0)
                {
                    if (offsets2[index] > p1)
                    {
                        // draw the part coming from our color map that fits in this area.
                        end = drawColoredTextSegment(getColorFromPrefs(colorNames[index - 1]),
                                    g, x, y, p0, p1, index - 1);
                    }
                    else
                    {
                       // draw the leading part using the color of the preceding token.
                       end = drawColoredTextSegment(
                           getColorFromPrefs(colorNames[index - 1]),
                           g,
                           x, y, p0, offsets2[index], index - 1);
                    }
                 }
                 else
                 {
                      // No earlier token exists, so the gap before the first token uses the
                      // default drawing.
                      if (offsets2[index] > p1)
                      {
                          end = super.drawUnselectedText(g, x, y, p0, p1);
                      }
                      else
                      {
                          end = super.drawUnselectedText(g, x, y, p0, offsets2[index]);
                      }
                 }
            }

            // draw the remaining tokens one segment at a time, the last one up to p1.
            for (int i = index; i < offsets2.length; i++)
            {
                // A segment stops at the next token only if that token starts after this one and
                // before p1. Otherwise this token runs to p1 and the loop ends. If token index
                // starts beyond p1, nothing more is drawn.
                if ((i + 1 < offsets2.length) && (offsets2[i + 1] < p1)
                    && (offsets2[i + 1] > offsets2[i]))
                {
                    // Each segment starts at the x returned for the previous one.
                    end = drawColoredTextSegment(
                        getColorFromPrefs(colorNames[i]),
                        g,
                        end, y, offsets2[i], offsets2[i + 1], i);
                }
                else
                {

                    if (offsets2[i] < p1)
                    {
                        end = drawColoredTextSegment(
                            getColorFromPrefs(colorNames[i]),
                            g,
                            end, y, offsets2[i], p1, i);
                    }
                    break;
                }
            }

            return end;            
        }

        /**
         * Draws document text start..end in the given color, expanding tabs through this view, and
         * returns the x after it. Any exception, such as one from a negative length, is logged and
         * the input x returned, so the rest of the line still paints from there.
         */
        private int drawColoredTextSegment(final Color color,
                                        final Graphics g,
                                        final int x,
                                        final int y,
                                        final int start,
                                        final int end,
                                        final int index)

        {

            int ret = x;

            try
            {
                g.setColor(color);
                Document currDoc = getDocument();

                Segment segment = new Segment();
                currDoc.getText(start, end - start, segment);
                ret = Utilities.drawTabbedText(segment, x, y, g, this, start);
            }
            catch (Exception e)
            {
                Log.logException(e);
            }

            return ret;
        }
    }
}
