package com.mathworks.product.dao.config;

/**
 * What a ProductDao needs to find the installed products; each kind of DAO casts it to its own kind.
 */
public interface DaoConfig {
}
