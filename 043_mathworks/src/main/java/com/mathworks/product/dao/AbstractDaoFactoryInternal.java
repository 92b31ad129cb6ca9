package com.mathworks.product.dao;

import com.mathworks.product.dao.config.DaoConfig;

/**
 * Base class for implementing a ProductDaoFactory. By default the DaoConfig config is set internally,
 * Implementing classes can access it directly.
 */
public abstract class AbstractDaoFactoryInternal implements DaoFactoryInternal {

	private DaoConfig config;

	/**
	 * No null check; subclasses get whatever was last set, or null if this was never called.
	 */
	public void setConfig(DaoConfig config) {
		this.config = config;
	}

	protected DaoConfig getConfig() {
		return config;
	}

}
