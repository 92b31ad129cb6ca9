package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexIntegralScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

/**
 * <code>RationalFormatter</code> for formatting of ComplexScalar numbers in rational (fractional) notation.
 * 
 */
public final class RationalFormatter implements ComplexScalarFormatter {

	/**
	 * Numbers closer to their fraction than this, relative to their own size, end the expansion.
	 */
	private double fTolerance;

	private final static double DEFAULT_TOLERANCE = 1e-6;

	private RationalFormatter(final double aTol) {
		super();
		fTolerance = aTol;
	}

	public RationalFormatter() {
		this(DEFAULT_TOLERANCE);
	}

	public final String format(final ComplexScalar aComplexScalar) {
		// A scalar that is not floating point is cast to ComplexIntegralScalar and formatted as an
		// integer.
		if (FormatUtils.isFloatingPointType(aComplexScalar)) {
			if (aComplexScalar.isReal())
				return format(aComplexScalar.doubleValueReal());
			else {
				double imag = aComplexScalar.doubleValueImaginary();
				// The sign goes between the parts, so the imaginary part is formatted as a
				// magnitude.
				final String sign = imag < 0.d ? " - " : " + "; //$NON-NLS-1$ //$NON-NLS-2$
				imag = Math.abs(imag);
				return format(aComplexScalar.doubleValueReal()) + sign
						+ format(imag) + 'i';
			}
		}

		else
			return ((ComplexIntegralScalar) aComplexScalar).formatAsIntegral();
	}

	public final String format(final Number aNumber) {
		if (FormatUtils.isFloatingPointType(aNumber)) {
			return format(aNumber.doubleValue());
		} else
			return FormatUtils.formatAsIntegral(aNumber);
	}

	public ComplexScalarFormatter getEditingComplexScalarFormatter() {
		return ComplexScalarFormatterFactory.getInstance(FormatIdentifier.LONG);
	}

	private static String makeFraction(final long num, final long den) {
		if (den == 1)
			return Long.toString(num);
		else
			return Long.toString(num) + '/' + Long.toString(den);
	}

	private String format(double aValue) {
		final double dObs = aValue;

		// Infinities print as 1/0 and -1/0, NaN as 0/0 and zero as 0, before any expansion is
		// tried.
		if (Double.isInfinite(dObs))
			return dObs > 0 ? makeFraction(1, 0) : makeFraction(-1, 0);
		else if (Double.isNaN(dObs))
			return makeFraction(0, 0);
		else if (dObs == 0)
			return makeFraction(0, 1);
		else if (Math.floor(dObs) == dObs) {
			// check if dObs is integral. If so, there is no need to
			// calculate
			// number fractional form. To be consistent with "format long",
			// return dObs as integral. This check is necessary because fractions
			// produced with algorithm below are of very large length.
			if (dObs < Long.MAX_VALUE && dObs > (-Long.MAX_VALUE))
				return FormatUtils.formatAsIntegral(Long.valueOf((long) dObs));
			else
				return Double
						.toString(dObs)
						.replace("E-", "e-")
						.replace("E", "e+");
		} else {
			// continued fraction expansion until the tolerance is met
			double dCurrentValue = aValue;
			final int MAX_ITER = 24;
			final long[] b = new long[MAX_ITER];
			long num = 0;
			long den = 1;
			// Stops once num/den is within fTolerance times |value|, or after MAX_ITER terms.
			// Example: 0.75 gives terms 1 and -4, convergent -3/-4, printed as 3/4.
			for (int iCurrent = 0; iCurrent < MAX_ITER
					&& (Math.abs((double) num / den - dObs) > fTolerance
							* (Math.abs(dObs))); iCurrent++) {
				// Rounding to nearest, not floor, lets terms go negative, so den can end up
				// negative.
				b[iCurrent] = Math.round(dCurrentValue);
				final double dFractionPart = dCurrentValue - b[iCurrent];
				num = b[iCurrent];
				den = 1;
				// Rebuilds the convergent from the latest term back to b[0] on every pass.
				for (int i = iCurrent; i != 0; i--) {
					final long temp = num;
					num = b[i - 1] * num + den;
					den = temp;
				}

				// An exact remainder ends the expansion and avoids dividing by zero.
				if (dFractionPart == 0)
					break;
				dCurrentValue = 1.0 / dFractionPart;
			}
			// Moves a negative sign of den onto the numerator.
			return makeFraction(den < 0 ? -num : num, Math.abs(den));
		}
	}

	public String getName() {
		return FormatIdentifier.RATIONAL.getName();
	}
}
