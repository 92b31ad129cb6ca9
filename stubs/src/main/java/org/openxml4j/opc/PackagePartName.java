package org.openxml4j.opc;

import java.net.URI;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public final class PackagePartName implements Comparable<PackagePartName> {
    final org.apache.poi.openxml4j.opc.PackagePartName fPoi;

    PackagePartName(org.apache.poi.openxml4j.opc.PackagePartName poi) {
        fPoi = poi;
    }

    public String getName() {
        return fPoi.getName();
    }

    public URI getURI() {
        return fPoi.getURI();
    }

    public String getExtension() {
        return fPoi.getExtension();
    }

    @Override
    public int compareTo(PackagePartName other) {
        return fPoi.compareTo(other.fPoi);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PackagePartName && fPoi.equals(((PackagePartName) other).fPoi);
    }

    @Override
    public int hashCode() {
        return fPoi.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
