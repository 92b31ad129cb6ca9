package com.mathworks.product;

import com.mathworks.product.comparator.MatlabeticalProductNameComparator;

import java.util.Comparator;

/**
 * Can be inherited to inherit a natural ordering based on MATLABetical ordering of the
 * product names.
 */
public abstract class AbstractProduct implements Product {

	private static final Comparator<Product> MATLABETICAL_PRODUCT_NAME_COMPARATOR = new MatlabeticalProductNameComparator();

	/**
	 * Natural order delegates to one shared comparator, so every subclass sorts the same way and
	 * products from different DAOs can be mixed.
	 */
	public int compareTo(Product other) {
		return MATLABETICAL_PRODUCT_NAME_COMPARATOR.compare(this, other);
	}

}
