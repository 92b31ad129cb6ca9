/*
 * Stand-in for the host comparison tool's ID of a package part in a comparison
 * (com.mathworks.comparisons.opc.PartPartnerIDGenerator): the side's prefix and the part's path,
 * so that the same part on both sides gets IDs that differ only by prefix.
 */
package com.mathworks.comparisons.opc;

public final class PartPartnerIDGenerator {
    private PartPartnerIDGenerator() {
    }

    public static String generateID(PartComparisonSource partSource, String prefix) {
        return partSource == null ? null : prefix + partSource.getPart().getPath();
    }
}
