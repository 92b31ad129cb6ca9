package org.openxml4j.opc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.openxml4j.exceptions.InvalidFormatException;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public class Package {
    private final OPCPackage fPoi;
    private final PackageAccess fAccess;
    private final Map<org.apache.poi.openxml4j.opc.PackagePart, PackagePart> fParts =
            new IdentityHashMap<org.apache.poi.openxml4j.opc.PackagePart, PackagePart>();

    private Package(OPCPackage poi, PackageAccess access) {
        fPoi = poi;
        fAccess = access;
    }

    public static Package open(String path) throws InvalidFormatException {
        return open(path, PackageAccess.READ_WRITE);
    }

    public static Package open(String path, PackageAccess access) throws InvalidFormatException {
        try {
            return new Package(OPCPackage.open(path, access.fPoi), access);
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new InvalidFormatException(e);
        }
    }

    /** Opens the package in the file, or a new empty package that close() writes to the file. */
    public static Package openOrCreate(File file) throws InvalidFormatException {
        if (file.exists()) {
            return open(file.getPath(), PackageAccess.READ_WRITE);
        }
        return new Package(OPCPackage.create(file), PackageAccess.READ_WRITE);
    }

    public PackageAccess getPackageAccess() {
        return fAccess;
    }

    private PackagePart wrap(org.apache.poi.openxml4j.opc.PackagePart part) {
        if (part == null) {
            return null;
        }
        PackagePart wrapper = fParts.get(part);
        if (wrapper == null) {
            wrapper = new PackagePart(this, part);
            fParts.put(part, wrapper);
        }
        return wrapper;
    }

    public PackagePart getPart(PackagePartName name) {
        return wrap(fPoi.getPart(name.fPoi));
    }

    public ArrayList<PackagePart> getParts() throws InvalidFormatException {
        ArrayList<PackagePart> parts = new ArrayList<PackagePart>();
        try {
            for (org.apache.poi.openxml4j.opc.PackagePart part : fPoi.getParts()) {
                parts.add(wrap(part));
            }
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new InvalidFormatException(e);
        }
        return parts;
    }

    public PackagePart createPart(PackagePartName name, String contentType) {
        return wrap(fPoi.createPart(name.fPoi, contentType));
    }

    public void removePart(PackagePartName name) {
        fPoi.removePart(name.fPoi);
    }

    public void removePart(PackagePart part) {
        fPoi.removePart(part.fPoi);
    }

    /** Removes the part and the part holding its relationships. */
    public void deletePart(PackagePartName name) {
        fPoi.deletePart(name.fPoi);
    }

    public PackageRelationshipCollection getRelationships() throws InvalidFormatException {
        return new PackageRelationshipCollection(fPoi.getRelationships());
    }

    public PackageRelationship addRelationship(PackagePartName target, TargetMode mode, String type, String id) {
        return new PackageRelationship(fPoi.addRelationship(target.fPoi, mode.fPoi, type, id));
    }

    public PackageRelationship addRelationship(PackagePartName target, TargetMode mode, String type) {
        return new PackageRelationship(fPoi.addRelationship(target.fPoi, mode.fPoi, type));
    }

    public void close() throws IOException {
        fPoi.close();
    }

    /** Closes the package without writing the changes. */
    public void revert() {
        fPoi.revert();
    }
}
