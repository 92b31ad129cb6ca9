package com.mathworks.product;

/**
 * An installed product as the product DAOs report it; products sort by AbstractProduct's order.
 */
public interface Product extends Comparable<Product> {

	Integer getBitNumber();

	String getName();

	String getVersion();

	String getRelease();

	String getDate();
}
