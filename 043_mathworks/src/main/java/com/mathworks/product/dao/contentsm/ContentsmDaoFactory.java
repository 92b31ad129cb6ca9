package com.mathworks.product.dao.contentsm;

import com.mathworks.product.dao.AbstractDaoFactoryInternal;
import com.mathworks.product.dao.ProductDao;

/**
 * The implementation of DaoFactoryInternal for the ProductDao class that 
 * uses the inspection of all Contents.m files beneath matlabroot to
 * derive a list of MathWorks products installed for this MATLAB.
 */
public final class ContentsmDaoFactory extends AbstractDaoFactoryInternal {

	/**
	 * Each call builds a new DAO from the config current at that time, so a later setConfig
	 * affects only later DAOs.
	 */
	public final ProductDao getProductDao() {
		return new ContentsmDao(super.getConfig());
	}
	
}
