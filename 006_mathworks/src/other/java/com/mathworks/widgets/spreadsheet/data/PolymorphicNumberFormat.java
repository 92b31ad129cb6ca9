/*
 * Picks one of three NumberFormats (double, float or long) by the runtime class of the object
 * being formatted. Complex scalars and arrays format themselves using the chosen NumberFormat,
 * plain Numbers go straight to it, and Booleans print the configured true and false objects. The
 * static helpers build US-locale formats without grouping, wrapped so that NaN and infinities
 * print as NaN, Inf and -Inf. ExponentialFormat reuses the same non-finite helpers.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public final class PolymorphicNumberFormat extends Format {

	private NumberFormat fDoubleFormat, fFloatFormat, fLongFormat;
	private Object fTrueString, fFalseString;

	private static final Class[] sExtraClasses = new Class[2];
	static {
		sExtraClasses[0] = Boolean.class;
		sExtraClasses[1] = ComplexScalar.class;
	}

	public static PolymorphicNumberFormat getInstance(NumberFormat doubleFormat,
													  NumberFormat floatFormat,
													  NumberFormat longFormat,
													  Object trueString, Object falseString) {
		return new PolymorphicNumberFormat(doubleFormat, floatFormat, longFormat,
										   trueString, falseString);
	}

	private PolymorphicNumberFormat(NumberFormat doubleFormat,
									NumberFormat floatFormat,
									NumberFormat longFormat,
									Object trueString, Object falseString) {
		fDoubleFormat = doubleFormat;
		fFloatFormat = floatFormat;
		fLongFormat = longFormat;
		fTrueString = trueString;
		fFalseString = falseString;
	}

	/**
	 * Double-based and Float-based scalars and arrays get the matching format. Every other
	 * subclass, including the Integer, Long and Short scalars, falls to the long format.
	 */
	public StringBuffer format(Object obj, StringBuffer sBuf, FieldPosition fPos) {
		if (obj instanceof ComplexScalar) {
			ComplexScalar a = (ComplexScalar) obj;
			if (obj instanceof ComplexScalarDouble) {
				return a.format(fDoubleFormat, sBuf, fPos);
			} else if (obj instanceof ComplexScalarFloat) {
				return a.format(fFloatFormat, sBuf, fPos);
			} else {
				return a.format(fLongFormat, sBuf, fPos);
			}
		} else if (obj instanceof ComplexArray) {
			ComplexArray a = (ComplexArray) obj;
			if (obj instanceof ComplexArrayDouble) {
				return a.format(fDoubleFormat, sBuf, fPos);
			} else if (obj instanceof ComplexArrayFloat) {
				return a.format(fFloatFormat, sBuf, fPos);
			} else {
				return a.format(fLongFormat, sBuf, fPos);
			}
        } else if (obj instanceof Number) {
            if (obj instanceof Double) {
                return fDoubleFormat.format(obj, sBuf, fPos);
            } else if (obj instanceof Float) {
                return fFloatFormat.format(obj, sBuf, fPos);
            } else {
                return fLongFormat.format(obj, sBuf, fPos);
            }
		} else if (obj instanceof Boolean) {
			// StringBuffer.append(Object) writes String.valueOf of the configured object, so a
			// null true or false value prints as "null".
			return sBuf.append(((Boolean)obj).booleanValue() ? fTrueString : fFalseString);
      	} else {
      		// Anything not matched above goes to NumberFormat.format(Object), which throws
      		// IllegalArgumentException for objects that are not Numbers, including null.
      		return fLongFormat.format(obj, sBuf, fPos);
       	}
	}

    public Object parseObject(String str, ParsePosition ppos) {
        // Parsing always uses the double format, whatever kind of value was formatted.
        return fDoubleFormat.parseObject(str, ppos);
    }

	//---------------------------------------------------------------------------------

	public static PolymorphicNumberFormat getDefaultViewingInstance() {
		// Fraction digits range from 0 to 4 for double and float, so 3.14159265 shows as 3.1416
		// and 2.5 as 2.5. Longs get no fraction digits.
		return getInstance(getNumberFormatWithParams(   4), // double
		                   getNumberFormatWithParams(   4), // float
		                   getNumberFormatWithParams(   0), // long
		                   "true", "false");
	}
	
	public static PolymorphicNumberFormat getDefaultEditingInstance() {
		// Shows up to 15 fraction digits for double and 7 for float.
		return getInstance(getNumberFormatWithParams(  15), // double
		                   getNumberFormatWithParams(   7), // float
		                   getNumberFormatWithParams(   0), // long
		                   "true", "false");
	}
	
	public static NumberFormat getNumberFormatWithParams(int param) {
		return getNumberFormatWithParams(0, param);
	}

	/**
	 * Locale.US fixes the decimal separator as a period. With grouping turned off, 1234567 prints
	 * without separators, and up to 30 integer digits are kept.
	 */
	public static NumberFormat getNumberFormatWithParams(int minD, int maxD) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMinimumFractionDigits(minD);
		nf.setMaximumFractionDigits(maxD);
		nf.setMaximumIntegerDigits(30);
		nf.setGroupingUsed(false);

		// All digit settings go on the inner format before wrapping. The wrapper does not forward
		// setter calls to its delegate.
		return new MWNumberFormat(nf);
	}

	/**
	 * Accepts the same set of types that format handles through a typed branch.
	 */
	public boolean isClassSupported(Object obj) {
		return (obj instanceof Number ||
				obj instanceof ComplexScalar || obj instanceof ComplexArray ||
				obj instanceof Boolean);
	}

	public static boolean needsNonFiniteHandling(double data) {
		return Double.isInfinite(data) || Double.isNaN(data);
	}

	public static String getNonFiniteString(double data) {
		if (Double.isNaN(data)) {
			return "NaN";
		} else if (Double.isInfinite(data)) {
			// Returns the empty string for finite input, so callers check needsNonFiniteHandling
			// first.
			return data > 0 ? "Inf" : "-Inf";
		}
		return "";
	}

    
    /**
     * MWNumberFormat
     *
     * Contains a delegate NumberFormat.
     * Overrides format(double,...) to write Inf and NaN as "Inf", "-Inf" and "NaN".
     */
    static class MWNumberFormat extends NumberFormat {

        private NumberFormat delegate;

        MWNumberFormat(final NumberFormat delegate) {
            this.delegate = delegate;
        }

        public Number parse(final String s, final ParsePosition position) {
            return this.delegate.parse(s, position);
        }

        public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
            if (needsNonFiniteHandling(number)) {
                return toAppendTo.append(getNonFiniteString(number));
            }

            return this.delegate.format(number, toAppendTo, pos);
        }

        /**
         * A long cannot be NaN or infinite, so it passes straight through to the delegate.
         */
        public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
            return this.delegate.format(number, toAppendTo, pos);
        }

    }

}
