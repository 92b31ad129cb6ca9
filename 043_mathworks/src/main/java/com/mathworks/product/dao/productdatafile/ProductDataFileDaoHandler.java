package com.mathworks.product.dao.productdatafile;

import com.mathworks.installer.InstalledListHandler;

import java.util.logging.Logger;

/**
 * ProductDataFileDaoHandler
 * 
 * Logs exceptions as they are thrown from the IIM-like
 * InstalledList.readIn call made by the ProductDataFileDao getInstalledProducts
 * method.
 */
class ProductDataFileDaoHandler implements InstalledListHandler {

	private Logger log;
	/**
	 * Once set, the flag is never cleared, so it reports any exception seen during this handler's
	 * lifetime.
	 */
	private boolean hitException;
	
	ProductDataFileDaoHandler(Logger log) {
		this.log = log;
	}

	/**
	 * Fatal and non-fatal errors are treated alike: logged at fine level and the flag set.
	 */
	public void exception(Throwable t, boolean fatal) {
		log.fine("InstalledList Error: " + t.getMessage());
		hitException = true;
	}

	boolean hitException() {
		return hitException;
	}

}
