package org.openxml4j.opc;

import java.io.InputStream;
import java.io.OutputStream;

import org.openxml4j.exceptions.InvalidFormatException;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public class PackagePart {
    final org.apache.poi.openxml4j.opc.PackagePart fPoi;
    private final Package fPackage;

    PackagePart(Package owner, org.apache.poi.openxml4j.opc.PackagePart poi) {
        fPackage = owner;
        fPoi = poi;
    }

    public Package getPackage() {
        return fPackage;
    }

    public PackagePartName getPartName() {
        return new PackagePartName(fPoi.getPartName());
    }

    public String getContentType() {
        return fPoi.getContentType();
    }

    public InputStream getInputStream() throws java.io.IOException {
        return fPoi.getInputStream();
    }

    public OutputStream getOutputStream() {
        try {
            return fPoi.getOutputStream();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public PackageRelationshipCollection getRelationships() throws InvalidFormatException {
        try {
            return new PackageRelationshipCollection(fPoi.getRelationships());
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new InvalidFormatException(e);
        }
    }

    public PackageRelationship addRelationship(PackagePartName target, TargetMode mode, String type, String id) {
        return new PackageRelationship(fPoi.addRelationship(target.fPoi, mode.fPoi, type, id));
    }

    public PackageRelationship addRelationship(PackagePartName target, TargetMode mode, String type) {
        return new PackageRelationship(fPoi.addRelationship(target.fPoi, mode.fPoi, type));
    }

    public PackageRelationship addExternalRelationship(String target, String type, String id) {
        return new PackageRelationship(fPoi.addExternalRelationship(target, type, id));
    }

    public PackageRelationship addExternalRelationship(String target, String type) {
        return new PackageRelationship(fPoi.addExternalRelationship(target, type));
    }

    public void removeRelationship(String id) {
        fPoi.removeRelationship(id);
    }
}
