/*
 * Holds one numeric axis limit as a double, parses it from text and prints it back, using inf and
 * -inf as the text for the infinities. Parsing and printing share a static US-locale formatter
 * with grouping turned off, so 12345 prints as 12345 rather than 12,345, and the decimal separator
 * is a dot.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumericAxesLimit implements AxesLimit {

	private double fValue = 0.0;

	private static NumberFormat formatter = NumberFormat.getInstance(Locale.US);
	static {
		formatter.setGroupingUsed(false);
	}

	public NumericAxesLimit(double value) {
		fValue = value;
	}

	public NumericAxesLimit(String value) {
		fValue = parseDouble(value);
	}

	public String toString() {
		return NumericAxesLimit.format(fValue);
	}

	public void parse(String text) {
		fValue = parseDouble(text);
	}

	/**
	 * @param value a Double Object to be stored as the internal object
	 */
	public void setValue(Object value) {
		fValue = ((Double) value).doubleValue();
	}

	/**
	 * @return The limit value stored in the object
	 */
	public Double getValue() {
		return fValue;
	}

	/**
	 * Matches inf and -inf in any letter case. Other text goes to Double.parseDouble, whose
	 * NumberFormatException for text such as a variable name is what makes LimitsControl pass the
	 * text to MATLAB for evaluation.
	 */
	private static double parseDouble(String txt) {
		if ("inf".equalsIgnoreCase(txt)) {
			return Double.POSITIVE_INFINITY;
		} else if ("-inf".equalsIgnoreCase(txt)) {
			return Double.NEGATIVE_INFINITY;
		} else {
			return Double.parseDouble(txt);
		}
	}

	public boolean isGreaterThan(AxesLimit l) {
		// The other limit must also be a NumericAxesLimit, since any other kind fails the cast.
		return fValue > ((NumericAxesLimit)l).fValue;
	}

	public boolean isLessThan(AxesLimit l) {
		return fValue < ((NumericAxesLimit)l).fValue;
	}	

	private static String format(double value) {

		String str = "";

		if (Double.isInfinite(value)) {
			str = value >= 0 ? "inf" : "-inf";
		}
		else if (formatter instanceof DecimalFormat) {

			DecimalFormat decForm = (DecimalFormat) formatter;

			String toFormat = ".###########E0";

			// Nonzero magnitudes below 1e-5, or magnitudes above 1e7, use scientific notation, so
			// 1e-6 and 2e7 take this branch while 0 and 3.25 take the plain one. The pattern is
			// reapplied on each call because the formatter is shared.
			if ((Math.abs(value) < Math.abs(1E-5) && // abs(value) < 1.e-5
					Math.abs(value) != 0.0) || // but not when abs is 0
					Math.abs(value) > Math.abs(1E7)) { // or abs(value) > 1.e7
				decForm.applyPattern(toFormat);
				str = decForm.format(value);
			} else {
				decForm.applyPattern("");
				decForm.setMinimumFractionDigits(0);
				decForm.setMinimumIntegerDigits(0);
				str = decForm.format(value);
			}
		} 
		else {
			// fall back to whatever the current format is
			str = formatter.format(value);
		}

		return str;
	}

}
