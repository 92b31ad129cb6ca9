/*
 * Bases the hashing, equality, ordering and text of an artifact on its getData() value.
 */
package com.mathworks.toolbox.coder.functionbrowser;

public abstract class AbstractArtifact<T extends Comparable<T>> implements Artifact<T> {

    public AbstractArtifact() {
    }

    public int hashCode() {
        return getData().hashCode();
    }

    public boolean equals(Object that) {
        // Any Artifact with equal data counts as equal, whatever its class; null yields false
        // through instanceof.
        return that instanceof Artifact && getData().equals(((Artifact<?>)that).getData());
    }

    public int compareTo(Artifact<T> that) {
        return getData().compareTo(that.getData());
    }

    public String toString() {
        return getData().toString();
    }

}
