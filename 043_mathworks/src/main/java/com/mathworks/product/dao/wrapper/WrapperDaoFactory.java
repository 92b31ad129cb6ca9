/*
 * Factory that hands out a new WrapperDao holding the config stored in the base factory.
 */
package com.mathworks.product.dao.wrapper;

import com.mathworks.product.dao.AbstractDaoFactoryInternal;
import com.mathworks.product.dao.ProductDao;

public final class WrapperDaoFactory extends AbstractDaoFactoryInternal {

	public final ProductDao getProductDao() {
		return new WrapperDao(super.getConfig());
	}
}
