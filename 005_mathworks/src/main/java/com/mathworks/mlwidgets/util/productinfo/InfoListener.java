package com.mathworks.mlwidgets.util.productinfo;

/**
 * Told when the information on the installed products has been read again.
 */
public interface InfoListener {
    void infoChanged(Product[] products);
}
