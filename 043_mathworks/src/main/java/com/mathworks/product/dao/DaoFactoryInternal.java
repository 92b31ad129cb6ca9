package com.mathworks.product.dao;

import com.mathworks.product.dao.config.DaoConfig;

/**
 * Builds a ProductDao bound to the config set last.
 */
public interface DaoFactoryInternal {

	void setConfig(DaoConfig config);

	ProductDao getProductDao();
}
