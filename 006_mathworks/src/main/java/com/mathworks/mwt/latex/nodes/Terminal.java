/*
 * Renders a run of text, such as a letter, number, Greek name or TeX command, in a font picked by
 * its style code, and estimates a tight ascent and descent from the font's metrics. The
 * constructor picks per-style scale factors. setSize picks the font, then either scans the text
 * for characters with ascenders or descenders (letters, numbers, trig names) or applies the asc
 * and desc flags given at construction (other styles), then adds style-dependent width padding.
 * draw uses the font created in setSize, so setSize must run first.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Terminal extends Node
{
    /**
     * Style codes passed to the constructor; each selects a font in setSize and scale factors in
     * the constructor.
     */
    private static final int TERMINAL_LETTER= 0;
    private static final int TERMINAL_NUMBER= 1;
    private static final int GREEK= 2;
    private static final int TEX_COMMAND_CMSY= 3;
    private static final int TRIG= 4;
    private static final int TEX_COMMAND_MSAM= 5;
    private static final int TEX_COMMAND_SYM= 6;
    private static final int TEX_COMMAND_CMMI= 7;
    private static final int TEX_COMMAND_CMTI= 8;
    private static final int TEX_COMMAND_CMEX= 9;
    private static final int SYMBOL_NODE= 10;
    private static final int SPECIAL= 11;
    
    private String value;
    private String generateStr;
    private Font CM;
    private int style;
    /**
     * Fractions of the font ascent or descent used when the text does or does not reach full
     * height or drop below the baseline; styles without a case in the constructor keep 0.
     */
    private double asctrue= 0;
    private double ascfalse= 0;
    private double descfalse= 0;
    private double desctrue= 0;
    /**
     * Set by the constructor; only the command-style branch of setSize consults them.
     */
    private boolean asc= true, desc= false;
    private int tmpx;
    private int cursorx, cursory;
    private Node bracket;
    Terminal(String value, int style, boolean ascState, boolean descState, String generateStr)
    {
        this.value= value;
        this.generateStr= generateStr;
        this.style= style;
        asc= ascState;
        desc= descState;
        switch(style)
        {
            case TERMINAL_LETTER: 
                asctrue= 0.95;
                ascfalse= 0.65; 
                desctrue= 0.85;
                descfalse= 0;
                break;
            case TERMINAL_NUMBER:
                asctrue= 0.96;
                ascfalse= 0.65; 
                desctrue= 0.95;
                descfalse= 0;
                break;
            case GREEK: 
                asctrue= 0.96;
                ascfalse= 0.6; 
                desctrue= 0.88;
                descfalse= 0;
                break;
            case TEX_COMMAND_CMSY:
                asctrue= 0.96;
                ascfalse= 0.7; 
                desctrue= 0.2;
                descfalse= 0;
                break;
            case TRIG:
                asctrue= 0.92;
                ascfalse= 0.6; 
                desctrue= 0.85;
                descfalse= 0;
                break;
            case TEX_COMMAND_MSAM:
                asctrue= 0.72;
                ascfalse= 0.58; 
                desctrue= 0.25;
                descfalse= 0.05;
                break;
            case TEX_COMMAND_SYM: 
                asctrue= 0.72;
                ascfalse= 0.5; 
                desctrue= 0.85;
                descfalse= 0;
                break;
            case TEX_COMMAND_CMMI: 
                asctrue= 1;
                ascfalse= 0.68; 
                desctrue= 0.9;
                descfalse= 0;
                break;
            case TEX_COMMAND_CMTI: 
                asctrue= 0.94;
                ascfalse= 0.64; 
                desctrue= 0.85;
                descfalse= 0;
                break;
            case TEX_COMMAND_CMEX: 
                asctrue= 1.35;
                ascfalse= 1.35;
                desctrue= 0;
                descfalse= 0;
                break;
            case SPECIAL:
                asctrue= 0.96;
                ascfalse= 0.65; 
                desctrue= 0.95;
                descfalse= 0;
                break;
        }
    }
    @Override
    public void draw(Graphics g)
    {
        g.setFont(CM);
        int correction=0;
        if(style==TEX_COMMAND_CMEX)
            correction= CM.getSize();
        g.drawString(value,xPosition,yPosition-correction);
    }
    /**
     * Lowercase letters that reach ascender height; any uppercase letter counts as well.
     */
    private static String strascent= "bdfhijklt";
    /**
     * Characters that drop below the baseline in letter and trig text.
     */
    private static char strdescent[]= {'f','g','j','p','q','y','Q'};
    /**
     * Characters in number text that reach full height; every digit is listed, so only text with
     * none of them gets the lower factor.
     */
    private static char numascent[]= {'1','2','3','4','5','6','7','8','9','0','#','@','!','=','$','%','&','*','(',')','|','/','<','>','+','?','`','\'','"' };
    private static char numdescent[]= {';','(',')','|',',','#','/'};
    
    @Override
    void setSize(int mySize)
    {
        // Numbers and trig names scale this.mySize down slightly, e.g. 24 becomes 22 or 23, but
        // the font below is created at the requested size, so this scaling only affects the width
        // padding.
        if(style==TERMINAL_NUMBER)
            this.mySize= (int)(0.95*mySize);
        else if(style==TRIG)
            this.mySize= (int)(0.98*mySize);
        else
            this.mySize=mySize;
        
        String fontName = "Serif";
        switch(style)
        {
            case TERMINAL_LETTER: fontName= "cmti10";   break;
            case TERMINAL_NUMBER:  fontName= "cmr10";   break;
            case GREEK:
            case TEX_COMMAND_CMMI: fontName= "cmmi10";  break;
            case TEX_COMMAND_CMSY: fontName= "cmsy10";  break;
            case TRIG: fontName= "cmr10";               break;
            case TEX_COMMAND_MSAM: fontName= "msam10";  break;
            case TEX_COMMAND_SYM:  fontName= "Symbol";  break;
            case TEX_COMMAND_CMTI: fontName= "cmti10";  break;
            case TEX_COMMAND_CMEX:
            case SYMBOL_NODE: fontName = "cmex10"; break;
        }; 
        CM=createFont(fontName, Font.PLAIN, mySize);
        FontMetrics fm = getFontMetrics(CM);
        switch(style) 
        {
        case TERMINAL_NUMBER:
            // Any character from numascent gives 96% of the font ascent; if none matched, the zero
            // check below applies 65%.
            for(int i=0; i<numascent.length;i++)
                if(-1!=value.indexOf(numascent[i]))
                {
                    ascent=(int)(0.96*fm.getAscent());
                    break;
                }
            if(ascent==0)
                ascent= (int)(0.65*fm.getAscent());
            
            for(int i=0; i<numdescent.length;i++)
                if(-1!=value.indexOf(numdescent[i]))
                {
                    descent=(int)(0.95*fm.getDescent());
                    break;
                }
            break;
        case TERMINAL_LETTER:           
        case TRIG:
            // Example: "ab" contains 'b', so ascent is asctrue (0.95 for letters) times the font
            // ascent; "ace" has no ascender and gets ascfalse, 0.65.
            for(int i=0; i < value.length();i++)
            {
                char tmp=value.charAt(i);
                if((Character.isUpperCase(tmp))|(-1!=strascent.indexOf(tmp)))
                {
                    ascent=(int)(asctrue*fm.getAscent());
                    break;
                }
            }
            if(ascent==0)
                ascent= (int)(ascfalse*fm.getAscent());
            // Descent is only assigned when a descender character is found, e.g. 'g' in "sign"
            // gives 85% for letters.
            for(int i=0; i<strdescent.length;i++)
                if(-1!=value.indexOf(strdescent[i]))
                {
                    descent=(int)(desctrue*fm.getDescent());
                    break;
                }
            break;
        case GREEK:
        case TEX_COMMAND_CMSY:        
        case TEX_COMMAND_SYM:
        case TEX_COMMAND_MSAM: 
        case SPECIAL:
        case TEX_COMMAND_CMMI: 
        case TEX_COMMAND_CMTI: 
        case TEX_COMMAND_CMEX: 
            // For these styles the text is not scanned; the asc and desc flags choose which factor
            // applies.
            if(asc)
                ascent=(int)(asctrue*fm.getAscent());
            else
                ascent= (int)(ascfalse*fm.getAscent());
            if(desc)
                descent=(int)(desctrue*fm.getDescent());
            else
                descent= (int)(descfalse*fm.getDescent());
            break;
        }
        switch(style)
        {
            // Width padding is 1/12 of the size for numbers and Greek and 1/8 otherwise; e.g. size
            // 24 adds 1 pixel to a number (this.mySize 22) and 3 to a letter.
            case TERMINAL_NUMBER:
            case GREEK: 
                width= fm.stringWidth(value)+(this.mySize/12);
                break;
            default:
                width= fm.stringWidth(value)+(this.mySize/8);
                break;	
            
        }
    }
    @Override
    public String generateCode()
    {
    	final String generatedCode;
        // Letters and numbers emit their source text as is; every other style is prefixed with a
        // backslash, so "alpha" becomes "\alpha".
        switch(style)
        {
            case TERMINAL_LETTER: 
            case TERMINAL_NUMBER: generatedCode=generateStr; break;
            default: generatedCode= "\\"+generateStr;
        }
      	return generatedCode;  
    }
    
}
