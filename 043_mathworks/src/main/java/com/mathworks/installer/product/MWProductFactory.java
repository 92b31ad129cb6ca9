package com.mathworks.installer.product;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the installer's products, one object a product number for the run.
 */
public final class MWProductFactory {

    private static MWProductFactory instance;

    private final Map<Integer, MWProductDefault> fProducts = new HashMap<Integer, MWProductDefault>();

    private MWProductFactory() {
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public static synchronized MWProductFactory getInstance() {
        if (instance == null) {
            instance = new MWProductFactory();
        }
        return instance;
    }

    /**
     * The product of the given number, with its name, version, release and install date.
     */
    public synchronized MWProduct create(int productNumber, String legalName, String version, String release,
                                         String installDate) {
        MWProductDefault product = fProducts.get(productNumber);
        if (product == null) {
            product = new MWProductDefault(productNumber);
            fProducts.put(productNumber, product);
        }
        product.setData(legalName, version, release, installDate);
        return product;
    }
}
