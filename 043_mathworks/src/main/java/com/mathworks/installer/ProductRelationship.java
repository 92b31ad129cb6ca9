package com.mathworks.installer;

/**
 * One product's need of another: the product needs the related product (by number) installed.
 */
public final class ProductRelationship {

    private final int fProduct;
    private final int fRelatedProduct;

    public ProductRelationship(int product, int relatedProduct) {
        fProduct = product;
        fRelatedProduct = relatedProduct;
    }

    public int getSoftwareProduct() {
        return fProduct;
    }

    public int getRelatedSoftwareProduct() {
        return fRelatedProduct;
    }
}
