package com.mathworks.mlwidgets.util.productinfo;

/**
 * One entry a product adds to the Start menu: its label, the command it runs, its icon and the
 * products and platforms it needs.
 */
public class ProductItem {
    private final String fLabel;
    private final String fCallback;
    private final String fIconLocation;
    private final String[] fDependencies;
    private final String[] fUnsupportedPlatforms;

    public ProductItem(String label, String callback, String iconLocation,
                       String[] dependencies, String[] unsupportedPlatforms) {
        fLabel = label;
        fCallback = callback;
        fIconLocation = iconLocation;
        fDependencies = dependencies;
        fUnsupportedPlatforms = unsupportedPlatforms;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getCallback() {
        return fCallback;
    }

    public String getIconLocation() {
        return fIconLocation;
    }

    public String[] getDependencies() {
        return fDependencies;
    }

    public String[] getUnsupportedPlatforms() {
        return fUnsupportedPlatforms;
    }
}
