package com.mathworks.product.comparator;

import com.mathworks.product.Product;

import java.util.Comparator;

/**
 * Orders products with MATLAB first, then Simulink, then the rest by name
 * (case-insensitive). Products without a bit number sort last.
 */
public class MatlabeticalProductNameComparator implements Comparator<Product> {

	private static final Integer ML = 1;
	private static final Integer SL = 2;

	public int compare(Product p1, Product p2) {

		/* Forgive all my nulls */
		if (null == p1.getBitNumber()) {
			// Nulls are checked before any equals call, so a missing bit number never throws here
			// and sorts after a product that has one.
			return null == p2.getBitNumber() ? 0 : 1;
		}
		if (null == p2.getBitNumber()) {
			return -1;
		}

		/* ML rules */
		if(p1.getBitNumber().equals(ML)) {
			return p2.getBitNumber().equals(ML) ? 0 : -1; // p1 before p2 in sort order
		} else if (p2.getBitNumber().equals(ML)) {
			return 1; // p1 after p2 in sort order
		}

		/* SL rules, only get here if they aren't ML */
		if (p1.getBitNumber().equals(SL)) {
			// Reached only when neither bit number is 1, so bit number 2 ranks second and the rest
			// fall to case-insensitive name order.
			return p2.getBitNumber().equals(SL) ? 0 : -1; // p1 before p2 in sort order
		} else if (p2.getBitNumber().equals(SL)) {
			return 1; // p1 after p2 in sort order
		}

		/* Matlabtically compare names */
		return p1.getName().compareToIgnoreCase(p2.getName());
	}
}
