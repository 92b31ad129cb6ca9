package com.mathworks.product.dao.config.file;

/**
 * Base class for implementing FileDaoConfig objects. Can be extended and constructed
 * to simply hold a path, which can then be used during a call to 
 * getInstalledProducts on a ProductDao.
 */
public abstract class AbstractFileDaoConfig implements FileDaoConfig {

	private final String path;
	
	/**
	 * @param path the path to use during a run of getInstalledProducts on a ProductDao
	 */
	public AbstractFileDaoConfig(String path) {
		// Stored as given; ContentsmDao treats it as matlabroot, while ProductDataFileDao passes
		// it to InstalledList.readIn.
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

}
