package com.mathworks.hg.types;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * HGAlpha holds either a double alpha value or one of a set of
 * style flags (flat, interp, texturemap, auto).
 */
public class HGAlpha {
    /**
     * Matched case-insensitively by setValueAndStyleAsString; getValueAndStyleAsString writes them
     * in this lower case.
     */
    private static final String FLAT_STRING = "flat";
    private static final String INTERP_STRING = "interp";
    private static final String TEXTUREMAP_STRING = "texturemap";
    private static final String AUTO_STRING = "auto";
    
    private static final double MAX_ALPHA = 1.0;
    private static final double MIN_ALHPA = 0.0;
    
    private double fAlpha = MIN_ALHPA;
    
    // Possible values for fStyle
    private static final int ALPHA = -1;
    private static final int FLAT = 0;
    private static final int INTERP = 1;
    private static final int TEXTUREMAP = 2;
    private static final int AUTO = 3;
    private int fStyle;
    
    // Possible values for fAllowedStyles
    // NONE_FLAT_INTERP_TEXTURE means None, Flat, Interp and Texture are allowed
    // NONE_FLAT_INTERP means None, Flat and Interp are allowed
    private static final int NONE_FLAT_INTERP_TEXTURE = 0;
    private static final int NONE_FLAT_INTERP = 1;
    private static final int NONE_ONLY = 2;
    private int fAllowedStyles;
    
    /**
     * Locale.ENGLISH makes '.' the decimal point whatever the default locale is. The instance is
     * shared by all HGAlpha objects, and NumberFormat is not synchronized.
     */
    private static NumberFormat sNumberFormat = NumberFormat.getInstance(Locale.ENGLISH);
    
    public HGAlpha(double aValue, int allowedStyles) {
        fAlpha = aValue;
        fStyle = ALPHA;
        fAllowedStyles = allowedStyles;
    }
    
    /**
     * An int argument picks this overload, so new HGAlpha(1, s) sets style INTERP, not alpha 1.0.
     * fAlpha keeps MIN_ALHPA (0.0).
     */
    public HGAlpha(int flagValue, int allowedStyles) {
        fStyle = flagValue;
        fAllowedStyles = allowedStyles;
    }
    
    public double getAlpha() { return fAlpha; }
    
    public void setAlpha(double aValue) { this.fAlpha = aValue; }
    
    public int getStyle() { return fStyle; }
    
    public void setStyle(int aFlagValue) { fStyle = aFlagValue; }
    
    public String getValueAndStyleAsString() {
        String returnValue = null;
        
        if( fStyle == FLAT ) {
            returnValue = FLAT_STRING;
        }
        else if( fStyle == INTERP ) {
            returnValue = INTERP_STRING;
        }
        else if( fStyle == TEXTUREMAP ) {
            returnValue = TEXTUREMAP_STRING;
        }
        else if( fStyle == AUTO ) { 
            returnValue  = AUTO_STRING;
        }
        else if( fStyle == ALPHA ) {
            returnValue = String.valueOf(fAlpha);
        }
        
        // Null when fStyle is not one of ALPHA, FLAT, INTERP, TEXTUREMAP or AUTO.
        return returnValue;
    }
    
    public void setValueAndStyleAsString( String valueAndStyleString ) {
        
        // Look for enumeration string
        // If fAllowedStyles is NONE_FLAT_INTERP
        // Then check if string is FLAT or INTERP
        if( valueAndStyleString.equalsIgnoreCase(FLAT_STRING) && 
                (fAllowedStyles == NONE_FLAT_INTERP_TEXTURE || 
                fAllowedStyles == NONE_FLAT_INTERP) ) {
            
            setStyle(FLAT);
        }
        else if( valueAndStyleString.equalsIgnoreCase(INTERP_STRING) && 
                (fAllowedStyles == NONE_FLAT_INTERP_TEXTURE || 
                fAllowedStyles == NONE_FLAT_INTERP) ) { 
            
            setStyle(INTERP);
        }
        else if( valueAndStyleString.equalsIgnoreCase(TEXTUREMAP_STRING) && 
                (fAllowedStyles == NONE_FLAT_INTERP_TEXTURE) ) { 
            
            setStyle(TEXTUREMAP);
        }
        else {
            // Look for double value
            Number newValue = null;
            try {
                // parse reads from the start of the text and may stop early, so "0.5abc" yields
                // 0.5. Unparseable text throws, and newValue stays null.
                newValue = sNumberFormat.parse(valueAndStyleString);
            }
            catch( ParseException pe ) {}
            
            if( newValue != null ) {
                double doubleValue = newValue.doubleValue();
                
                // Double value is valid only if it's between 0.0 and 1.0.
                if( doubleValue >= MIN_ALHPA && 
                    doubleValue <= MAX_ALPHA ) {
                
                    setAlpha(newValue.doubleValue());
                    setStyle(ALPHA);
                }
            }
        }
    }
    
    public int getAllowedStyles() { return fAllowedStyles; }
    
    public boolean equals( Object object ) {
        boolean returnValue = false;
        
        if( object instanceof HGAlpha ) {
            HGAlpha hgalpha = (HGAlpha) object;
            
            // For two HGAlpha to be equal they need to have the same style and have either a flag
            // and therefore not fAlpha or both have fAlpha and have the same fAlpha
            returnValue = hgalpha.getStyle() == this.getStyle() && 
                          ( this.getStyle() != ALPHA || hgalpha.getAlpha() == this.getAlpha());
        }
        
        return returnValue;
    }
}
