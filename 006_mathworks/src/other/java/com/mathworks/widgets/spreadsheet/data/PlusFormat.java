/*
 * Formats a number as its sign character alone, with no digits. Parsing is delegated to the
 * wrapped NumberFormat.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public final class PlusFormat extends NumberFormat {

	private NumberFormat fFormat;
	
	//-- Factory ----------------------------------------------------------------------
	
	public static final PlusFormat getInstance(NumberFormat fo) {
		return new PlusFormat(fo);
    }
	
	//-------------------------------------------------------------------------------
	
	private PlusFormat(NumberFormat nf) {
        
		super();
		
		fFormat = nf;
	}
	
	//-------------------------------------------------------------------------------
	
	public Number parse(String str, ParsePosition ppos) {
	    return fFormat.parse(str, ppos);
	}
    
	//-------------------------------------------------------------------------------
	
    public StringBuffer format(double a, StringBuffer sBuf, FieldPosition fPos) {
		// -0.0 == 0.0 holds, so both zeros append nothing, as NaN does. Positive infinity yields
		// "+" and negative infinity yields "-".
		if (Double.isNaN(a) || a == 0.0) {
		    return sBuf;
		} else if (a > 0.0) {
            return sBuf.append("+");
		} else {
            return sBuf.append("-");
		}
    }
    
	//-------------------------------------------------------------------------------
	
    public StringBuffer format(long a, StringBuffer sBuf, FieldPosition fPos) {
		// Zero appends nothing, so the result is empty rather than "+".
		if (a == 0L) {
		    return sBuf;
		} else if (a > 0L) {
            return sBuf.append("+");
		} else {
            return sBuf.append("-");
		}
    }
    
}
