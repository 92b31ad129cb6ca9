package com.mathworks.installer.product;

/**
 * A product that the installer offers or has installed: its number, name, version, and whether it
 * is selected for this run. Products sort by name, the product itself (number 1) first.
 */
public interface MWProduct extends Comparable<MWProduct> {

    int getProductNumber();

    /**
     * The product's index in the product data (its number).
     */
    int getProductDataIndex();

    String getLegalName();

    String getVersionNumber();

    String getRelease();

    /**
     * When it was installed ("" for a product not installed).
     */
    String getInstallDate();

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Whether installing it replaces the installed copy.
     */
    boolean getOverwrite();

    void setOverwrite(boolean overwrite);
}
