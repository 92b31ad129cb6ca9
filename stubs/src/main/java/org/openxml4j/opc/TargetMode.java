package org.openxml4j.opc;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public enum TargetMode {
    INTERNAL(org.apache.poi.openxml4j.opc.TargetMode.INTERNAL),
    EXTERNAL(org.apache.poi.openxml4j.opc.TargetMode.EXTERNAL);

    final org.apache.poi.openxml4j.opc.TargetMode fPoi;

    TargetMode(org.apache.poi.openxml4j.opc.TargetMode poi) {
        fPoi = poi;
    }

    static TargetMode of(org.apache.poi.openxml4j.opc.TargetMode poi) {
        return poi == org.apache.poi.openxml4j.opc.TargetMode.EXTERNAL ? EXTERNAL : INTERNAL;
    }
}
