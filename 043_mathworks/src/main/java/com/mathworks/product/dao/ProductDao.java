package com.mathworks.product.dao;

import com.mathworks.product.Product;

import java.util.Collection;

/**
 * Looks up the products installed under the root that its config names.
 */
public interface ProductDao {

	Collection<Product> getInstalledProducts();
}
