package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A leaf node that draws its string in one font picked by its type. Ascent and descent are the
 * font metrics scaled by per-type fractions, so neighbouring glyphs line up by their measured
 * extent.
 */
public class Terminal extends Node
{
    //terminal types
    private static final int TERMINAL_LETTER = 0; //Italics which are not advised to top/bottom lign with the others
    private static final int TERMINAL_NUMBER = 1; //Roman numbers starting to follow TT layout
    private static final int GREEK = 2; //Remaining greeks not advised to follow TT layout
    private static final int TEX_COMMAND_CMSY = 3;  //Latex Symbols stored in cmsy10, not following TT layout
    private static final int TRIG = 4;  //Trigonomic/ Logarithmic Operators, Straight Brackets, and small "." only which needs to follow TT layout
    private static final int TEX_COMMAND_MSAM = 5; //Latex Symbols stored in msam10, not following TT layout
    private static final int TEX_COMMAND_SYM = 6;  //Latex Symbols stored in Symbol, not following TT layout
    private static final int TEX_COMMAND_CMMI = 7; //Latex Symbols stored in cmmi10, not following TT layout
    private static final int TEX_COMMAND_CMTI = 8; //Stuff from Latex using \mathit{...}
    private static final int TEX_COMMAND_CMEX = 9; //Latex Symbol (\sum), not following TT layout
    private static final int SYMBOL_NODE = 10; //Symbols drawn with cmex10
    private static final int SPECIAL = 11; //Following TT layout



    private String value;
    private String generateStr;
    private Font myFont;
    private int style;
    private double ascentTrue = 0;
    private double ascentFalse = 0;
    private double descentTrue = 0;
    private double descentFalse = 0;

    private boolean ascentState = true;
    private boolean descentState = false;

    private int xpad;

    private int cursorLoc;
    private int indexCursorLoc;
    private Node currentNode;

    /**
     * Only the type picks the four fractions; SYMBOL_NODE and unknown types keep them all at 0.
     * The two states are read only by the grouped cases in setSize. TERMINAL_LETTER,
     * TERMINAL_NUMBER and TRIG inspect the string instead.
     */
    Terminal(String info,int type, boolean ascentState, boolean descentState, String GenerateStr)
    {
        value = info;
        generateStr = GenerateStr;
        style = type;
        this.ascentState = ascentState;
        this.descentState = descentState;
        switch(type)
        {
        case TERMINAL_LETTER:
            //For "Terminal Letter" assume always universal adhered to TT font setting
            ascentTrue = 0.95;
            ascentFalse = 0.65;
            descentTrue = 0.85;
            descentFalse = 0.0;
            break;
        case TERMINAL_NUMBER:
            //Basically alike, assume always universal adhered to TT font setting
            ascentTrue = 0.96;
            ascentFalse = 0.65;
            descentTrue = 0.95;
            descentFalse = 0.0;
            break;
        case GREEK: 
            //basically the same as Terminal_Letter
            ascentTrue = 0.96;
            ascentFalse = 0.6;
            descentTrue = 0.88;
            descentFalse = 0.0;
            break;
        case TEX_COMMAND_CMSY :
            ascentTrue = 0.96;
            ascentFalse = 0.7;
            descentTrue = 0.20;
            descentFalse = 0.0;
            break;
        case TRIG : 
            ascentTrue = 0.92;
            ascentFalse = 0.6;
            descentTrue = 0.85;
            descentFalse = 0.0;
            break;
        case TEX_COMMAND_MSAM :
            ascentTrue = 0.72;
            ascentFalse = 0.58;
            descentTrue = 0.25;
            descentFalse = 0.05;
            break;
        case TEX_COMMAND_SYM :
            ascentTrue = 0.72;
            ascentFalse = 0.5;
            descentTrue = 0.85;
            descentFalse = 0.0;
            break;
        case TEX_COMMAND_CMMI :
            ascentTrue = 1.0;
            ascentFalse = 0.68;
            descentTrue = 0.90;
            descentFalse = 0.0;
            break;
        case TEX_COMMAND_CMTI :
            //Simply adhere to TT
            ascentTrue = 0.94;
            ascentFalse = 0.64;
            descentTrue = 0.85;
            descentFalse = 0.0;
            break;
        case TEX_COMMAND_CMEX :
            // Both states share one ascent fraction and both descents are 0, so the state flags
            // change nothing for this type.
            ascentTrue = 1.35;
            ascentFalse = 1.35;
            descentTrue = 0.0;
            descentFalse = 0.0;
            break;
        case SPECIAL :
            //Following TT
            ascentTrue = 0.96;
            ascentFalse = 0.65;
            descentTrue = 0.95;
            descentFalse = 0.0;
            break;        
        default:
        }
    }

    public void draw(Graphics g)
    {
        g.setFont(myFont);

        //For CMEX the origin is placed on TopLeft.
        //Here it's converted to bottom left.
        int fontHeight = 0;
        if (style == TEX_COMMAND_CMEX)
        {
            fontHeight = myFont.getSize();
        }
        // fontHeight stays 0 for every other type, so those are drawn on the baseline at
        // yPosition.
        g.drawString(value, xPosition,yPosition - fontHeight);
    }

    /**
     * A letter from this list, or any capital, selects the tall ascent for TERMINAL_LETTER and
     * TRIG.
     */
    private static String strascent = "bdfhijklt"; //Letters reaching into the ascent
    private static char strdescent[] = {'f','g','j','p','q','y','Q'}; //Letters reaching into the descent

    /**
     * Some characters appear in both lists, such as parentheses, '|', '#' and '/', so they raise
     * both the ascent and the descent.
     */
    private static char numascent[] = {'1','2','3','4','5','6','7','8','9','0','#','@','!','=','$','%','&','*','(',')','|','/','<','>','+','?','`','\'','"'};
    private static char numdescent[] = {';','(',')','|',',','#','/'};

    void setSize(int mySize)
    {
        //Serif needs to have this adjustment otherwise the right edges get "glued"
        if (style == TERMINAL_NUMBER)
        {
            // The argument shadows the field, so the font below is created at the unscaled size
            // and the scaled this.mySize only feeds the width padding. For size 20,
            // TERMINAL_NUMBER stores 19 and TRIG stores (int) 19.6 = 19.
            this.mySize = (int) (0.95 * mySize);
        }

        else if (style == TRIG)
        {
            this.mySize = (int) (0.98 * mySize);
        }
        else
        {
            this.mySize = mySize;
        }
        // Types with no case here, including SPECIAL, get Serif.
        String fontName = "Serif";
        switch(style)
        {
        case TERMINAL_LETTER : fontName = "cmti10"; break;
        case TERMINAL_NUMBER : fontName = "cmr10"; break;
        case GREEK : fontName = "cmmi10"; break;
        case TEX_COMMAND_CMSY : fontName = "cmsy10"; break;
        case TRIG : fontName = "cmr10"; break;
        case TEX_COMMAND_CMMI : fontName = "cmmi10"; break;
        case TEX_COMMAND_SYM : fontName = "Symbol"; break;
        case TEX_COMMAND_CMTI : fontName = "cmti10"; break;
        case TEX_COMMAND_MSAM: fontName = "msam10"; break;
        case SYMBOL_NODE: fontName = "cmex10"; break;
        case TEX_COMMAND_CMEX: fontName = "cmex10"; break;
        default:
        }
        myFont = createFont(fontName, Font.PLAIN, mySize);
        FontMetrics fm = getFontMetrics(myFont);

        switch(style)
        {
        case TERMINAL_LETTER :
        case TRIG :
            {

                for (int index = 0; index < value.length(); index++)
                {
                    char c = value.charAt(index);
                    // The non-short-circuit | runs both tests, and either one picks the tall
                    // fraction. With a metric ascent of 20, "b" gives (int) (0.95 * 20) = 19 for
                    // TERMINAL_LETTER, while "a" falls to (int) (0.65 * 20) = 13.
                    if (Character.isUpperCase(c) |(-1 != strascent.indexOf(c) ))
                    {
                        ascent = (int) (ascentTrue * fm.getAscent());
                        break;
                    }
                }
                // Relies on ascent being 0 on entry. A tall result that truncates to 0 also falls
                // through to the short fraction.
                if (ascent == 0)
                {
                    ascent = (int) (ascentFalse * fm.getAscent());
                }
                // There is no else branch, so without a descender the descent keeps whatever value
                // it had before.
                for (int index = 0; index < strdescent.length; index++)
                {
                    if (-1 != value.indexOf(strdescent[index]))
                    {
                        descent = (int) (descentTrue * fm.getDescent());
                        break;
                    }
                }
            }
            break;
        case TERMINAL_NUMBER :
            {
                // These literals match the TERMINAL_NUMBER fractions set in the constructor, and
                // the two places must change together.
                for (int index = 0; index < numascent.length; index++)
                {
                    if (-1 != value.indexOf(numascent[index]))
                    {
                        ascent = (int) (0.96 * fm.getAscent());
                        break;
                    }
                }
                if (ascent == 0)
                {
                    ascent = (int) (0.65 * fm.getAscent());
                }
                for (int index = 0; index < numdescent.length; index++)
                {
                    if (-1 != value.indexOf(numdescent[index]))
                    {
                        descent = (int) (0.95 * fm.getDescent());
                        break;
                    }
                }
            }
            break;
        case GREEK : //Depends on the position states passed in
        case TEX_COMMAND_CMSY :
        case TEX_COMMAND_MSAM :
        case TEX_COMMAND_SYM :
        case TEX_COMMAND_CMEX :
        case SPECIAL :
        case TEX_COMMAND_CMMI :
        case TEX_COMMAND_CMTI :

            // These types do not look at the string; the caller's states choose the fraction.
            if (ascentState)
                    ascent = (int) (ascentTrue * fm.getAscent());
            else
                    ascent = (int) (ascentFalse * fm.getAscent());
            if (descentState)
                    descent = (int) (descentTrue * fm.getDescent());
            else
                    descent = (int) (descentFalse * fm.getDescent());
            break;
        default:
        }
        // Padding at a stored size of 24 is 24 / 12 = 2 for numbers and Greek and 24 / 8 = 3 for
        // all else.
        switch(style)
        {
        case TERMINAL_NUMBER :
        case GREEK :
            {
                //Again the whole latex has a leading space padding
                width = fm.stringWidth(value) +  this.mySize / 12;
            }
            break;
        default:
            {
                width = fm.stringWidth(value) + this.mySize / 8;
            }
        }

    }
    /**
     * Letters and numbers emit their text as is. Every other type is written back as a TeX command
     * with a leading backslash.
     */
    public String generateCode()
    {
        switch (style)
        {
        case TERMINAL_LETTER:
        case TERMINAL_NUMBER:
            return generateStr;
        default:
            return "\\" + generateStr;
        }
    }
}
