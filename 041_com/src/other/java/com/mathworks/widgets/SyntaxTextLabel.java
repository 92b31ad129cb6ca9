package com.mathworks.widgets;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.services.ColorPrefs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

import org.apache.commons.lang.Validate;

/**
 * An MJLabel which syntax colors its text.
 * 
 * The syntax coloring can be set using the setSyntaxType method where supported
 * syntax types are given below.  
 * 
 * Alternately, a custom syntax coloring can be setup by implementing a custom Tokenizer 
 * and setting in here.
 * 
 * @see com.mathworks.services.ColorPrefs
 */
public class SyntaxTextLabel extends MJLabel {

    /**
     * Indicates that the underlying text should be displayed with no
     * syntax coloring at all.
     */
    public static final int PLAIN_STYLE = -1;
    
    /**
     * Indicates that the underlying text should be displayed
     * with M syntax coloring.
     */
    public static final int M_STYLE = 0;
    
    /**
     * Indicates that the underlying text should be displayed
     * with Java syntax coloring.
     */
    public static final int JAVA_STYLE = 1;
    
    /**
     * Indicates that the underlying text should be displayed
     * with C syntax coloring.
     */
    public static final int C_STYLE = 2;  

    /**
     * Indicates that the underlying text should be displayed
     * with HTML syntax coloring.
     */
    public static final int HTML_STYLE = 3; 

    private Tokenizer fTokenizer;
    
    /**
     * Kept so updateUI can reinstall this same coloring UI instead of a default label UI.
     */
    private final ColoredBasicLabelUI fMyUI;
    
    /**
     * Two-element array from convertToOffsetColorArray: token start offsets, then color preference
     * names. Recomputed whenever the text or tokenizer changes.
     */
    private Object[] fTokens;
    
    private boolean fSelected;
    
    private boolean fUnderlined;
    
    /**
     * Creates a SyntaxTextLabel with a Tokenizer set using the specified
     * value with no text.
     * 
     * @param aStyleType A value defined in this class.
     */
    public SyntaxTextLabel(int aStyleType) {
        // Throws IllegalArgumentException for a style value not defined in this class.
        this(getTokenizer(aStyleType), "");
    }
    
    /**
     * Creates a SyntaxTextLabel with the the specified label string and a
     * Tokenizer set using the specified value.
     * 
     * @param aText The label text.
     * @param aStyleType A value defined in this class.
     */
    public SyntaxTextLabel(String aText, int aStyleType) {
        this(getTokenizer(aStyleType), aText);
    }

    /**
     * Creates a SyntaxTextLabel with the specified label string and a
     * custom Tokenizer. 
     * 
     * @param text The label text.
     * @param tokenizer A custom Tokenizer for the label.
     */
    public SyntaxTextLabel(Tokenizer tokenizer, String text) {
        Validate.notNull(tokenizer, "'tokenizer' cannot be null");         
        
        fTokenizer = tokenizer;
        
        fMyUI = new ColoredBasicLabelUI();
        
        setUI(fMyUI);
        // setText tokenizes with fTokenizer, so the tokenizer must be assigned before this call.
        setText(text);
    }
    
    private static Tokenizer getTokenizer(int aType) { 
        if(aType == M_STYLE) {
            return TokenizerFactory.getMTokenizer();
        } else if(aType == C_STYLE) {
            return TokenizerFactory.getCTokenizer();
        } else if(aType == JAVA_STYLE) {
            return TokenizerFactory.getJavaTokenizer();
        } else if ( aType == HTML_STYLE ) {
            return TokenizerFactory.getXMLTokenizer();
        } else if(aType == PLAIN_STYLE) {
            return TokenizerFactory.getPlainTokenizer();
        } else {
            throw new IllegalArgumentException("type " + aType + " is invalid");
        }
    }
    
    /**
     * Overriden to ensure that the color UI is preserved.
     */
    @Override
    public void updateUI() {
        // Reinstalling the coloring UI keeps a look-and-feel switch from replacing it and dropping
        // the syntax coloring.
        setUI(fMyUI);
        invalidate();
    }
    
    /**
     * Sets the syntax coloring type for this SyntaxTextLabel
     * 
     * @param aStyleType The syntax coloring type.  Must be a value
     * defined in this class.
     * @throws IllegalArgumentException If aStyleType is not a valid
     * syntax coloring type defined in this class.
     */
    public void setSyntaxType(int aStyleType) {
        setTokenizer(getTokenizer(aStyleType));
    }
    
    /**
     * Sets a custom tokenizer. 
     * @param tokenizer
     */
    public void setTokenizer( Tokenizer tokenizer ) {
        Validate.notNull(tokenizer, "'tokenizer' cannot be null"); 
        fTokenizer = tokenizer;
        // Re-tokenizes the current text so the next paint uses the new tokenizer. No repaint is
        // requested here.
        fTokens = getStringTokens(getText());
    }
    
    /**
     * Sets whether the text is underlined.
     */
    public void setUnderlined( boolean underlined ) {
        // Takes effect on the next paint. No repaint is requested here.
        fUnderlined = underlined;
    }
    
    private Object[] getStringTokens(String text) {
        return getStringTokens(text, fTokenizer); 
    }
    
    /**
     * Sets whether this label is selected.
     */
    public void setSelected(boolean selected) {
        // While selected, the text is painted in the single foreground color and the tokens are
        // ignored.
        fSelected = selected;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.JLabel#setText(java.lang.String)
     */
    @Override
    public void setText(String text) {
        setText(text, false);
    }
        
    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.MJLabel#setText(java.lang.String, boolean)
     */
    public void setText(String text, boolean asHtml) {
        // Null is stored as the empty string, so neither the tokenizer nor getText sees null.
        if(text == null) text = "";
        
        // Tokens are built before the superclass stores the text, so they are ready when that text
        // is next painted.
        fTokens = getStringTokens(text);
        super.setText(text, asHtml);
    }  
    
    /**
     * Returns the text at the specified point, determined from the x position only.
     */
    public String getCharAtPosition(int x, int y) {
        return getCharAtPosition(x);
    }
    
     /**
     * Returns the char at the specified x position based on the current UI position
     * of the text.  If the x position is beyond an existing string, null is returned.
     * @param x The x location of a potential char.  The char must be within
     * the UI position bounds.
     */
    public String getCharAtPosition(int x) {
      FontMetrics fm = getFontMetrics(getFont());
      // Origin recorded by the last paintEnabledText; before the first paint it is (0, 0).
      Point loc = fMyUI.getPosition();
      String text = getText();
      
      // Worked example: text "ab", origin x 10, each char 7 wide gives pos 24. For x 18 the loop
      // stops at charPos 1 and returns "b". For x 30 it runs off the end, charPos becomes 2 and
      // null is returned. Empty text skips the loop and returns null.
      int pos = loc.x + fm.stringWidth(text);
      int charPos = 0;
      boolean found = false;
      
      int xPos = loc.x;
      while(!found & xPos < pos) {
        xPos += fm.charWidth(text.charAt(charPos));
        if( xPos > x ) {
          found = true;
        } else {
          charPos++;
        }
        if(xPos > pos) {
          // Once the summed char widths pass the measured string width, the x counts as beyond the
          // text.
          charPos = -1;
          found = true;
        }
      }
      if(charPos != -1 && charPos < text.length()) return text.substring(charPos, charPos+1);
      return null;
    }

    private class ColoredBasicLabelUI extends BasicLabelUI {
    
        private int fX;
        private int fY;
        
        /**
         * Returns the current position of the text.
         */
        public Point getPosition() {
            return new Point(fX, fY);
        }
        
        @Override
        public void paint(Graphics g, JComponent c) {
            // Hints are added only when the helper supplies them; otherwise the Graphics keeps its
            // current hints.
            RenderingHints antiAlias = GraphicsUtils.getAntialiasingRenderingHints();
            
            if(antiAlias != null) {
                Graphics2D g2 = (Graphics2D) g;
                g2.addRenderingHints(antiAlias);
            }
            
            super.paint(g, c);
        }
        
        @Override
        protected void paintEnabledText(JLabel l, Graphics g,
                String s, int textX, int textY) {
                
                // Recorded for getCharAtPosition, which measures character positions from this
                // origin.
                fX = textX;
                fY = textY;
                
                g.setColor(l.getForeground());
                // Falls back to one-color drawing when there are no tokens, when the offset array
                // is empty, or when selected. The empty check matters because paintFromTokens
                // reads offsets[0].
                if(fTokens == null || ((int[]) fTokens[0]).length == 0 || fSelected)
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, s, l.getDisplayedMnemonicIndex(), textX, textY);
                else {    
                    paintFromTokens(fTokens, getFontMetrics(getFont()), l, g, s, textX, textY);
                }
                
                if(fUnderlined) {
                    FontMetrics fm = getFontMetrics(getFont());
                    // The underline lies 2 pixels below the baseline and spans the full measured
                    // width of the text.
                    g.drawLine(textX, textY + 2, textX + fm.stringWidth(s), textY + 2);
                }
            }
    }

    /**
     * Tokenized a the specified string using the tokenizer for the specified style type.
     * @param text The string to parse into tokens.
     * @return An Object[] with length 2 where the first element of the Object[]
     * is the offset array and the second element is an array of color preferences
     * as String objects.
     */
    public static Object[] getStringTokens(String text, int styleType) {
        return getStringTokens(text, getTokenizer(styleType));
    }
    
    /**
     * Tokenized a the specified string using the specified tokenizer.
     * If the specified tokenizer is null, the plain tokenizer is used.
     * @param text The string to parse into tokens.
     * @return An Object[] with length 2 where the first element of the Object[]
     * is the offset array and the second element is an array of color preferences
     * as String objects.
     */
   public static Object[] getStringTokens(String text, Tokenizer aTokenizer) {
        // The text must not be null. A null tokenizer is replaced by the plain tokenizer.
        Validate.notNull(text, "'text' cannot be null");      

        Tokenizer tokenizer;
        Tokenizer defaultTokenizer = TokenizerFactory.getPlainTokenizer();
        
        if(aTokenizer == null ){
            tokenizer = defaultTokenizer;
        } else {
            tokenizer = aTokenizer;
        }

       Tokenizer.TokenInfo[] infoArray = tokenizer.tokenize(text);

       return convertToOffsetColorArray(infoArray);
   }
   
   /**
    * Converts tokens into a Object[] with length 2 where the first element of the Object[]
    * is the offset array and the second element is an array of color preferences
    * as String objects.
    */
   public static Object[] convertToOffsetColorArray(Tokenizer.TokenInfo[] tokens) {

       //generate offset int[]
       //generate color preference String[] for each offset
       int[] offsets = new int[tokens.length];
       String[] colorPrefs = new String[tokens.length];
       for(int i = 0 ; i < tokens.length; i++) {
        
           // Offsets are kept in token order. paintFromTokens treats each one as the start of a
           // segment that ends at the next.
           offsets[i] = tokens[i].getOffset();;
           // A token with no color gets a null preference name, which painting renders in the
           // default text color.
           if(tokens[i].getColor() == null) {
               colorPrefs[i] = null;
           } else {
               colorPrefs[i] = tokens[i].getColorPreferenceName();
           }
       }

       // Example: tokens starting at 0 and 3 give {[0, 3], [name0, name1]}, with a null name for
       // any uncolored token.
       Object[] result = new Object[2];
       result[0] = offsets;
       result[1] = colorPrefs;  

       return result;
   }


    /**
     * Sets the Graphics g to draw the specified text using the specified start
     * x, y position, font metrics and an array of colors to paint each character
     * of the text.  The array of colors and offset are specified using the tokens
     * arguement which should be an object array where index 0 is an int array of
     * offsets and index 1 is a String array of color preference names.
     * @param tokens The tokens arguement should be an object array where index 0 is an int
     * array of offsets and index 1 is String array of ColorPrefs.
     * @param metrics The FontMetrics of the Graphics g which is used to determine the
     * location of each character.
     * @param label
     * @param g The Graphics to paint the text to.
     * @param text The text to paint.
     * @param textX The starting x coordinate.
     * @param textY The starting y coordinate
     */
    public static void paintFromTokens(Object[] tokens, FontMetrics metrics, JLabel label, Graphics g, String text, int textX, int textY) {
        // Requires at least one offset, since offsets[0] is read unconditionally, and exactly as
        // many color names as offsets.
        int displayChar = label.getDisplayedMnemonicIndex();
        
        int[] offsets = (int[]) tokens[0];
        String[] colors = (String[]) tokens[1];

        int start = textX + offsets[0];
        for(int i = 0; i < offsets.length; i++) {

            g.setColor(getColorFromPrefs(colors[i]));

            if(i < offsets.length - 1) {

                if(text.length() >= offsets[i]) {
                    // Each segment runs from its offset to the next offset, capped at the text
                    // length. Example: "ab cd" with offsets [0, 2, 3] paints "ab", " " and "cd".
                    final int end = Math.min(offsets[i+1], text.length());

                    String subString = text.substring(offsets[i], end);

                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, subString, displayChar - offsets[i], start, textY);

                    // The next x is measured from offsets[0] to the end of this segment, not by
                    // adding segment widths. For the third segment above it is textX plus the
                    // width of "ab ".
                    start = textX + metrics.stringWidth(text.substring(offsets[0], end));
                }
            } else {
                // The last segment runs to the end of the text. Any segment whose offset lies past
                // the end is not painted.
                if(text.length() >= offsets[i]) {
                    final int end = text.length();
                    
                    String subString = text.substring(offsets[i], end);

                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, subString, displayChar - offsets[i], start, textY);

                    start = textX + metrics.stringWidth(text.substring(offsets[0], end));
                }
            }
        }
    }  

    private static Color getColorFromPrefs(String preferenceName) {
        // A null name marks a token without color, so the default text color is used.
        if(preferenceName == null) return ColorPrefs.getTextColor();

        return TokenizerFactory.getColorFromName(preferenceName);
    }

}
