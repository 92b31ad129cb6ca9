package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

/**
 * The pages' view of the products offered in this run ({@link ProductContainer}).
 */
public interface ProductContainerIntf {

    boolean isProductSelected(int productNumber);

    /**
     * The product of that number where it is selected, else null.
     */
    MWProduct getSelectedProduct(int productNumber);

    boolean isLicenseManagerSelected();

    /**
     * Whether the download service offers products that this source does not hold.
     */
    boolean hasDownloadableProductsAvailable();
}
