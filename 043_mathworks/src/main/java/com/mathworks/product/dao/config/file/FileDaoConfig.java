package com.mathworks.product.dao.config.file;

import com.mathworks.product.dao.config.DaoConfig;

/**
 * A DaoConfig that holds the root folder of an installation.
 */
public interface FileDaoConfig extends DaoConfig {

	String getPath();
}
