package org.openxml4j.opc;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public enum PackageAccess {
    READ(org.apache.poi.openxml4j.opc.PackageAccess.READ),
    WRITE(org.apache.poi.openxml4j.opc.PackageAccess.WRITE),
    READ_WRITE(org.apache.poi.openxml4j.opc.PackageAccess.READ_WRITE);

    final org.apache.poi.openxml4j.opc.PackageAccess fPoi;

    PackageAccess(org.apache.poi.openxml4j.opc.PackageAccess poi) {
        fPoi = poi;
    }

    static PackageAccess of(org.apache.poi.openxml4j.opc.PackageAccess poi) {
        for (PackageAccess access : values()) {
            if (access.fPoi == poi) {
                return access;
            }
        }
        return READ_WRITE;
    }
}
