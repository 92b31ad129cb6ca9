package org.openxml4j.opc;

import java.net.URI;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public final class PackageRelationship {
    final org.apache.poi.openxml4j.opc.PackageRelationship fPoi;

    PackageRelationship(org.apache.poi.openxml4j.opc.PackageRelationship poi) {
        fPoi = poi;
    }

    public String getId() {
        return fPoi.getId();
    }

    public String getRelationshipType() {
        return fPoi.getRelationshipType();
    }

    public URI getTargetURI() {
        return fPoi.getTargetURI();
    }

    public URI getSourceURI() {
        return fPoi.getSourceURI();
    }

    public TargetMode getTargetMode() {
        return TargetMode.of(fPoi.getTargetMode());
    }
}
