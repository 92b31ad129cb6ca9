/*
 * Lists installed products by passing the configured root path to InstalledList.readIn, then wraps
 * each returned MWProduct in an adapter. Callers thus see Product objects that inherit the
 * name-based ordering of AbstractProduct. Errors that readIn reports go to a handler, which logs
 * them.
 */
package com.mathworks.product.dao.productdatafile;

import com.mathworks.installer.InstalledList;
import com.mathworks.installer.InstalledListIntf;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.ProductDao;
import com.mathworks.product.dao.config.DaoConfig;
import com.mathworks.product.dao.config.file.FileDaoConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * A class implementing the ProductDao interface which encapsulates a IIM-like
 * call to lookup all installed products.
 */
final class ProductDataFileDao implements ProductDao {

	private static final Logger log = Logger.getLogger("com.mathworks.product.dao.contentsm.ProductDataFileDao");
		
	private String matlabRootPath = "";
	
	public ProductDataFileDao(DaoConfig config) {
		// The config must be a FileDaoConfig; any other DaoConfig throws ClassCastException here.
		this.matlabRootPath = ((FileDaoConfig) config).getPath();
	}

	public Collection<Product> getInstalledProducts() {
		InstalledListIntf products = InstalledList.readIn(
				new ProductDataFileDaoHandler(log), this.matlabRootPath);

		Collection<Product> resultList = new ArrayList<Product>();
		// The cast through raw List is unchecked, so an element that is not an MWProduct fails
		// only inside this loop.
		for (MWProduct product : (List<MWProduct>) (List) products.getProductList()) {
			resultList.add(new MWProductAdapter(product));
		}
		
		log.fine("ProductDataFileDao getInstalledProducts returning a collection of size: " + resultList.size());
		return resultList;
	}
	
	/**
	 * MWProductAdapter
	 * 
	 * Wraps a MWProduct instance that normally comes from IIM calls
	 */
	private final class MWProductAdapter extends AbstractProduct {

		private final MWProduct mwproduct;
		
		public MWProductAdapter(MWProduct mwproduct) {
			this.mwproduct = mwproduct;
		}

		/**
		 * The product number serves as the bit number, which the comparator uses to put bit 1
		 * first and bit 2 second.
		 */
		public Integer getBitNumber() {
			return this.mwproduct.getProductNumber();
		}

		public String getName() {
			return this.mwproduct.getLegalName();
		}

		public String getVersion() {
			return this.mwproduct.getVersionNumber();
		}

		public String getRelease() {
			return this.mwproduct.getRelease();
		}

		public String getDate() {
			return this.mwproduct.getInstallDate();
		}

		public String toString() {
			return this.mwproduct.getLegalName();
		}

	}
}
