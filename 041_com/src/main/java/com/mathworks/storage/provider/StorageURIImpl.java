/*
 * Common operations of the opaque and hierarchical URI forms that StorageURI delegates to.
 */
package com.mathworks.storage.provider;

import java.net.URISyntaxException;

interface StorageURIImpl {
    StorageURIImpl withNewPath(final String newPath) throws URISyntaxException;

    String getPath();

    String getScheme();

    String getAuthority();
}
