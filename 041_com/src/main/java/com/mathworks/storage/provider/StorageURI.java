/*
 * Models an absolute storage location as an immutable value and hands URI storage to one of two
 * StorageURIImpl forms: opaque URIs of the shape scheme:inner!path get the container form, all
 * others the hierarchical form. Each instance also splits its path once into parent and name
 * through PathParts, which backs getName, hasParent and getParent. Child, parent and root URIs are
 * built by asking the impl for a copy with a new path, so scheme, authority and inner part carry
 * over. Equality and hashing depend only on the impl.
 */
package com.mathworks.storage.provider;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Describes an location in a Storage hierarchy independent of the resources at the location.
 */
public final class StorageURI {
    private final StorageURIImpl fImpl;
    private final PathParts fPathParts;

    /**
     * Creates a Provider URI based on the given URI string.
     * @param text the string from which this URI is to be parsed.
     * @throws URISyntaxException If the given string violates RFC&nbsp;2396.
     */
    public StorageURI(final String text) throws URISyntaxException {
        this(new URI(text));
    }

    /**
     * Relative URIs are rejected here; an empty path is rejected later, by the hierarchical impl
     * or by PathParts.
     */
    public StorageURI(URI uri) {
        if (!uri.isAbsolute()) {
            throw new IllegalArgumentException("URI must be absolute.");
        }
        try {
            if (uri.isOpaque()) {
                fImpl = new StorageURIContainerImpl(uri);
            } else {
                fImpl = new StorageURIHierarchicalImpl(uri);
            }
        } catch (URISyntaxException e) {
            // The impl constructors rebuild a URI from the parts of one that already parsed, so a
            // syntax error here is treated as impossible.
            throw handleImpossibleURISyntaxException(e);
        }
        fPathParts =  new PathParts(fImpl.getPath());
    }

    private StorageURI(StorageURIImpl impl) {
        fImpl = impl;
        fPathParts = new PathParts(fImpl.getPath());
    }

    /**
     * Creates a StorageURI by appending a relative path to the path of a base URI.
     * @param baseURI Base URI for resource definition.
     * @param relativePath Path defining resources location relative to base URI.
     */
    public StorageURI(final StorageURI baseURI, final String relativePath) {
        // The base path is never empty, since PathParts rejects empty paths, so charAt stays in
        // range. Example: base path "/data" and relative path "x/y/" give "/data/" + "x/y" =
        // "/data/x/y".
        String basePath = baseURI.getPath();
        if (basePath.charAt(basePath.length() - 1) != '/') {
            basePath += '/';
        }
        final String fixedRelativePath = stripOutLastSlash(relativePath);

        final String newPath = basePath + fixedRelativePath;
        fImpl = withNewPath(baseURI.fImpl, newPath);
        fPathParts = new PathParts(fImpl.getPath());
    }

    public String getScheme() {
        return fImpl.getScheme();
    }

    public String getAuthority() {
        return fImpl.getAuthority();
    }

    public String getPath() {
        return fImpl.getPath();
    }

    public String getName() {
        return fPathParts.getName();
    }

    public boolean hasParent() {
        // Only the root path "/" gets an empty parent from PathParts, so this is false just for
        // the root.
        return !fPathParts.getParent().isEmpty();
    }

    public StorageURI getParent() {
        final String parent = fPathParts.getParent();
        if (parent.isEmpty()) {
            // Reached only for the root; callers should check hasParent first.
            throw new IllegalStateException();
        } else {
            return withNewPath(this, parent);
        }
    }

    public StorageURI getRoot() {
        return withNewPath(this, "/");
    }

    @Override
    public String toString() {
        return fImpl.toString();
    }

    @Override
    public boolean equals(final Object oo) {
        if (this == oo) {
            return true;
        }
        if (oo == null || getClass() != oo.getClass()) {
            return false;
        }
        final StorageURI that = (StorageURI) oo;
        // A container impl and a hierarchical impl never compare equal, because each impl's equals
        // checks the exact class.
        if (!fImpl.equals(that.fImpl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return fImpl.hashCode();
    }

    private static StorageURI withNewPath(StorageURI uri, String newPath) {
        return new StorageURI(withNewPath(uri.fImpl, newPath));
    }

    private static StorageURIImpl withNewPath(StorageURIImpl impl, String newPath) {
        try {
            return impl.withNewPath(newPath);
        } catch (URISyntaxException e) {
            throw handleImpossibleURISyntaxException(e);
        }
    }

    /**
     * With assertions enabled this fails at once with an AssertionError; otherwise it returns an
     * unchecked exception for the caller to throw.
     */
    static ImpossibleURISyntaxException handleImpossibleURISyntaxException(URISyntaxException e) {
        final String message = "Unexpected (and impossible) URISyntaxException when parsing URI: " + e.getInput();
        assert false : message;
        return new ImpossibleURISyntaxException(message, e);
    }

    private static class ImpossibleURISyntaxException extends RuntimeException {
        private ImpossibleURISyntaxException(String message, URISyntaxException e) {
            super(message, e);
        }
    }

    /**
     * Removes at most one trailing slash and leaves the one-character path "/" alone, e.g. "/a/b/"
     * becomes "/a/b" and "/a//" becomes "/a/".
     */
    static String stripOutLastSlash(final String path) {
        String newPath = path;
        final int pathLength = path.length();
        if (pathLength > 1) {
            if (path.charAt(pathLength - 1) == '/') {
                newPath = path.substring(0, pathLength - 1);
            }
        }
        return newPath;
    }

    private static class PathParts {
        private String fParent;
        private String fName;

        private PathParts(String path) {
            if (!path.isEmpty()) {
                pathSplit(path);
            } else {
                throw new IllegalArgumentException("URI must contain a path.");
            }
        }

        private PathParts(String parent, String name) {
            fParent = parent;
            fName = name;
        }

        private String getParent() {
            return fParent;
        }

        private String getName() {
            return fName;
        }

        private void pathSplit(String path) {
            // The root is its own name and has an empty parent.
            if (path.length() == 1 && path.charAt(0) == '/') {
                fParent = "";
                fName = path;
            } else {
                // Examples: "/a/b" gives name "b" and parent "/a"; "/a" gives name "a" and an
                // empty parent, which becomes "/".
                final int indexOfLastSlash = path.lastIndexOf('/', path.length() - 1);
                fName = path.substring(indexOfLastSlash + 1, path.length());
                fParent = path.substring(0, indexOfLastSlash);
                if (fParent.isEmpty()) {
                    fParent = "/";
                }
            }
        }
    }
}
