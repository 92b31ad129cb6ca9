/*
 * Lists installed products by asking a product-data-file DAO first and, when that yields nothing
 * or fails, a contentsm DAO built with the same config. Both factories are created fresh on each
 * call and given the config before their DAO is requested.
 */
package com.mathworks.product.dao.wrapper;

import com.mathworks.product.Product;
import com.mathworks.product.dao.DaoFactoryInternal;
import com.mathworks.product.dao.ProductDao;
import com.mathworks.product.dao.config.DaoConfig;
import com.mathworks.product.dao.contentsm.ContentsmDaoFactory;
import com.mathworks.product.dao.productdatafile.ProductDataFileDaoFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

final class WrapperDao implements ProductDao {
    private static final Logger log = Logger.getLogger(WrapperDao.class.getName());
    private final DaoConfig config;

    WrapperDao(final DaoConfig config) {
        this.config = config;
    }
    
    public Collection<Product> getInstalledProducts() {
        // The config is set before getProductDao is called, the same order WrapperDaoFactory
        // relies on when it reads getConfig().
        DaoFactoryInternal productDataFactory = new ProductDataFileDaoFactory();
        productDataFactory.setConfig(config);
        ProductDao dao = productDataFactory.getProductDao();
        
        Collection<Product> result = new ArrayList<Product>();
        try {
            result = dao.getInstalledProducts();
        } catch (Throwable t) {
            log.fine("Error retrieving installed product from productdata file");    
        }

        // An empty result, from a failure or from a real empty answer, triggers the fallback, and
        // errors from it propagate to the caller.
        if (result.isEmpty()) {
            log.fine("windows installer collection invalid, trying java impl of ver");
            DaoFactoryInternal factory = new ContentsmDaoFactory();
            factory.setConfig(config);
            dao = factory.getProductDao();
            result = dao.getInstalledProducts();
        }
        
        return result;
    }
}
