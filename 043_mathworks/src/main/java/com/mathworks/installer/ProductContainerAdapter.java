package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

final class ProductContainerAdapter implements ProductContainerIntf {

    public boolean isProductSelected(int productNumber) {
        return Installer.getProductContainer().isProductSelected(productNumber);
    }

    public MWProduct getSelectedProduct(int productNumber) {
        return Installer.getProductContainer().getSelectedProduct(productNumber);
    }

    public boolean isLicenseManagerSelected() {
        return Installer.getProductContainer().isLicenseManagerSelected();
    }

    public boolean hasDownloadableProductsAvailable() {
        return Installer.getProductContainer().hasDownloadableProductsAvailable();
    }
}
