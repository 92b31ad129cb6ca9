package com.mathworks.product.dao.productdatafile;

import com.mathworks.product.dao.AbstractDaoFactoryInternal;
import com.mathworks.product.dao.ProductDao;

/**
 * The implementation of a DaoFactoryInternal for the ProductDao class that uses
 * a IIM-like InstalledList call to return products.
 */
public final class ProductDataFileDaoFactory extends AbstractDaoFactoryInternal {

	/**
	 * Builds a new DAO on each call from the config current at that moment.
	 */
	public final ProductDao getProductDao() {
		return new ProductDataFileDao(super.getConfig());
	}

}
