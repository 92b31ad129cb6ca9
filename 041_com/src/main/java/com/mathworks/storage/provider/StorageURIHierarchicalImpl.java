/*
 * Wraps a hierarchical URI whose path must be present and non-empty, stored with one trailing
 * slash removed and with scheme, authority, query and fragment kept. Changing the path rebuilds
 * the URI from the same parts and passes it back through the constructor, so the trailing-slash
 * rule holds for every derived instance.
 */
package com.mathworks.storage.provider;

import java.net.URI;
import java.net.URISyntaxException;

final class StorageURIHierarchicalImpl implements StorageURIImpl {
    private final URI fURI;

    public StorageURIHierarchicalImpl(URI uri) throws URISyntaxException {
        if (uri.getPath() != null && !uri.getPath().isEmpty()) {
            final String fixedPath = StorageURI.stripOutLastSlash(uri.getPath());
            fURI = new URI(uri.getScheme(), uri.getAuthority(), fixedPath, uri.getQuery(), uri.getFragment());
        } else {
            throw new IllegalArgumentException("URI must contain a path.");
        }
    }

    @Override
    public StorageURIImpl withNewPath(String path) throws URISyntaxException {
        return new StorageURIHierarchicalImpl(
                new URI(fURI.getScheme(), fURI.getAuthority(), path, fURI.getQuery(), fURI.getFragment()));
    }

    @Override
    public String getScheme() {
        return fURI.getScheme();
    }

    @Override
    public String getAuthority() {
        return fURI.getAuthority();
    }

    @Override
    public String getPath() {
        return fURI.getPath();
    }

    @Override
    public String toString() {
        return fURI.toString();
    }

    @Override
    public boolean equals(final Object oo) {
        if (this == oo) {
            return true;
        }
        if (oo == null || getClass() != oo.getClass()) {
            return false;
        }
        final StorageURIHierarchicalImpl that = (StorageURIHierarchicalImpl) oo;
        if (!fURI.equals(that.fURI)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return fURI.hashCode();
    }
}
