package com.mathworks.installer;

/**
 * The custom install's product list: which products to install. The run makes the page when it is first shown; a new run starts without it.
 */
final class ProductSelectionPanel {

    private static ProductSelectionPanel instance;

    private ProductSelectionPanel() {
    }

    static synchronized void resetInstance() {
        instance = null;
    }
}
