/*
 * Wraps another NumberFormat and appends a three-digit exponent suffix such as e+006 whenever a
 * value's magnitude is at or above 10^threshold or below 10^-threshold. The mantissa is scaled by
 * powers of 10^expQuantum, so exponents are always multiples of expQuantum. The
 * always-exponentiate factory makes every nonzero finite value carry an exponent. Parsing is
 * passed straight to the wrapped format, so exponent suffixes are not interpreted.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public final class ExponentialFormat extends NumberFormat {

	private NumberFormat fFormat;
	private int fExpQuantum;
	private double fThreshhold;
	private double fInvThreshhold;
	private long fQuantum;
	private boolean fAlwaysExponentiate;
	
	//-- Factory ----------------------------------------------------------------------
	
	public static final ExponentialFormat getInstance(NumberFormat fo,
													  int expQ, int thr) {
		return new ExponentialFormat(fo, expQ, thr, false);
    }
	
	public static final ExponentialFormat getInstanceAlwaysExponentiate(NumberFormat fo,
																 		int eQ) {
		// A threshold of 0 gives fThreshhold = 1, which is what format(long) relies on to
		// exponentiate every nonzero long in this mode.
		return new ExponentialFormat(fo, eQ, 0, true);
	}
	
	//-------------------------------------------------------------------------------
	
	private boolean isTooBig(final double a) {
		// In always mode, the split is simply |a| >= 1 versus |a| < 1, so one of the two tests is
		// true for every nonzero value.
		if (fAlwaysExponentiate) return Math.abs(a) >= 1.0;
		else return Math.abs(a) >= fThreshhold;
	}
	
	private boolean isTooSmall(final double a) {
		if (fAlwaysExponentiate) return Math.abs(a) < 1.0;
		else return Math.abs(a) < fInvThreshhold;
	}
	
	//-------------------------------------------------------------------------------
	
	private ExponentialFormat(NumberFormat nf, int expQuantum, int threshhold,
							  boolean alwaysExp) {
        
		super();
		
		fFormat = nf;
		fExpQuantum = expQuantum;
		fAlwaysExponentiate = alwaysExp;
		
		int i, thr;
		// Builds 10^threshhold by repeated int multiplication; for example, threshold 5 gives
		// 100000 and an inverse of 0.00001.
		for (i = 0, thr = 1; i < threshhold; i++) {
			thr *= 10;
		}
		fThreshhold = (double)thr;
		fInvThreshhold = 1.0 / fThreshhold;
		
		int j, eQ;
		for (j = 0, eQ = 1; j < expQuantum; j++) {
			eQ *= 10;
		}
		fQuantum = (long)eQ;
	}
	
	//-------------------------------------------------------------------------------
	
	public Number parse(String str, ParsePosition ppos) {
	    return fFormat.parse(str, ppos);
	}
    
	//-------------------------------------------------------------------------------
	
    public StringBuffer format(double a, StringBuffer sBuf, FieldPosition fPos) {
		// The test is also true for -0.0, and assigning 0.0 replaces it with positive zero. In
		// always mode, zero gets a fixed suffix of e- followed by expQuantum, for example e-003.
		if (a == 0.0) {
			a = 0.0;  // deal with ugly -0.0
			if (fAlwaysExponentiate) {
				return addExponent(fFormat.format(a, sBuf, fPos), true, fExpQuantum);
			} else {
				return fFormat.format(a, sBuf, fPos);
			}
		}
		if (PolymorphicNumberFormat.needsNonFiniteHandling(a)) {
		    return sBuf.append(PolymorphicNumberFormat.getNonFiniteString(a));
		}
		double abs = Math.abs(a);
		final boolean tooBig = isTooBig(abs);
		final boolean tooSmall = isTooSmall(abs);
        if (tooBig || tooSmall) {
			int eq, ex = 0;
			boolean neg = false;
			if (tooBig) {
				eq = fExpQuantum;
				// Divides until the mantissa drops below 10^expQuantum. With expQuantum 3 and a =
				// 1234567, this gives 1234.567 (ex 3), then 1.234567 (ex 6), and the result is the
				// formatted mantissa followed by e+006.
				while (abs >= fQuantum) {
					 abs /= fQuantum;
					 ex += eq;
				}
			} else {
				neg = true;
				eq = fExpQuantum;
				// Multiplies until the mantissa reaches at least 1, leaving it in [1,
				// 10^expQuantum). For example, 0.000000456 with expQuantum 3 becomes 456 after
				// three steps, which gives e-009.
				while (abs < 1.0) {
					 abs *= fQuantum;
					 ex += eq;
				}
			}
			// Scaling works on the absolute value, so the sign is restored before the mantissa is
			// formatted.
			if (a < 0) abs = -abs;
            return addExponent(fFormat.format(abs, sBuf, fPos), neg, ex);
		} else {
            return fFormat.format(a, sBuf, fPos);
		}
    }
    
	//-------------------------------------------------------------------------------
	
    public StringBuffer format(long a, StringBuffer sBuf, FieldPosition fPos) {
		if (a == 0L) a = 0L;
		if (a == 0L) {
			if (fAlwaysExponentiate) {
				return addExponent(fFormat.format(a, sBuf, fPos), true, fExpQuantum);
			} else {
				return fFormat.format(a, sBuf, fPos);
			}
		}
		double abs = Math.abs(a);
		// Only large magnitudes matter for longs, so there is no too-small branch. The mantissa is
		// scaled as a double and formatted through the wrapped format's double path.
		final boolean tooBig = (abs >= fThreshhold);
        if (tooBig) {
			int eq, ex = 0;
			boolean neg = false;
			eq = fExpQuantum;
			while (abs >= fQuantum) {
				 abs /= fQuantum;
				 ex += eq;
			}
			if (a < 0) abs = -abs;
            return addExponent(fFormat.format(abs, sBuf, fPos), neg, ex);
		} else {
            return fFormat.format(a, sBuf, fPos);
		}
    }

	private StringBuffer addExponent(StringBuffer sBuf, boolean neg, int ex) {
		StringBuffer expon = new StringBuffer();
		// Left-pads the exponent to three digits: 6 becomes 006, 45 becomes 045 and 120 stays 120.
		if (ex < 100) expon.append("0");
		if (ex <  10) expon.append("0");
		sBuf.append(neg ? "e-" : "e+").append(expon).append(ex);
		return sBuf;
	}
}
