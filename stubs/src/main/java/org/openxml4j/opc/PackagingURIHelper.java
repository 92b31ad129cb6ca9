package org.openxml4j.opc;

import java.net.URI;

import org.openxml4j.exceptions.InvalidFormatException;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public final class PackagingURIHelper {
    private PackagingURIHelper() {
    }

    public static PackagePartName createPartName(String name) throws InvalidFormatException {
        try {
            return new PackagePartName(org.apache.poi.openxml4j.opc.PackagingURIHelper.createPartName(name));
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new InvalidFormatException(e);
        }
    }

    public static PackagePartName createPartName(URI uri) throws InvalidFormatException {
        try {
            return new PackagePartName(org.apache.poi.openxml4j.opc.PackagingURIHelper.createPartName(uri));
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new InvalidFormatException(e);
        }
    }
}
