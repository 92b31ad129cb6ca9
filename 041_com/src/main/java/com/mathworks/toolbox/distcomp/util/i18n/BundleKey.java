package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * Where a message pattern is kept: the resource bundle and the key in it.
 */
public interface BundleKey {

    String getResourceBundleName();

    String getBundleKey();
}
