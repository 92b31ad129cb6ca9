/*
 * Holds an opaque URI whose scheme-specific part is an inner URI, a "!" and a path. The
 * constructor splits at the first "!", strips one trailing slash from the path and rebuilds the
 * URI from scheme, inner part and cleaned path; that rebuilt URI drives toString, equality and
 * hashing, so two inputs differing only by a trailing slash compare equal.
 */
package com.mathworks.storage.provider;

import java.net.URI;
import java.net.URISyntaxException;

final class StorageURIContainerImpl implements StorageURIImpl {
    private final URI fURI;
    private final String fInnerURI;
    private final String fPath;

    public StorageURIContainerImpl(URI uri) throws URISyntaxException {
        final String schemeSpecificPart = uri.getSchemeSpecificPart();
        // Example: for "zip:file:/a/b.zip!/x/y/" the scheme-specific part is
        // "file:/a/b.zip!/x/y/", giving inner part "file:/a/b.zip" and path "/x/y".
        final int indexOfBang = schemeSpecificPart.indexOf("!");
        fInnerURI = schemeSpecificPart.substring(0, indexOfBang);
        fPath = StorageURI.stripOutLastSlash(schemeSpecificPart.substring(indexOfBang + 1));
        fURI = new URI(uri.getScheme(), fInnerURI + "!" + fPath, null);
    }

    @Override
    public StorageURIImpl withNewPath(String path) throws URISyntaxException {
        final String schemeSpecificPart = fURI.getSchemeSpecificPart();
        final String innerUri = schemeSpecificPart.substring(0, schemeSpecificPart.indexOf("!"));

        final String newSchemeSpecificPart = innerUri + "!" + path;
        // Goes back through the constructor, so the new path also loses a trailing slash and the
        // inner part is kept unchanged.
        return new StorageURIContainerImpl(new URI(fURI.getScheme(), newSchemeSpecificPart, null));
    }

    @Override
    public String getPath() {
        return fPath;
    }

    @Override
    public String getScheme() {
        return fURI.getScheme();
    }

    @Override
    public String getAuthority() {
        // Opaque URIs carry no authority, so this form always reports null.
        return null;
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
        final StorageURIContainerImpl that = (StorageURIContainerImpl) oo;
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
