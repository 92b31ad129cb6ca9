package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

/**
 * Implementation of the {@link PartnerIDRetriever} that uses two IDs to calculate if there are partner names.
 * Since this implementation is immutable, it will never change over time.
 */
public class ImmutablePartnerIDRetriever implements PartnerIDRetriever {
    private final String fLeftID;
    private final String fRightID;

    /**
     * Constructor where mapping between left and right IDs is set.
     *
     * @param leftID  Representative of "left snippets" in the NodeDifferences.
     * @param rightID Representative of "right snippets" in the NodeDifferences.
     */
    public ImmutablePartnerIDRetriever(String leftID, String rightID) {
        // Either ID may be null. A null side never matches a lookup.
        fLeftID = leftID;
        fRightID = rightID;
    }

    /**
     * Determines partner name of the given ID. As this Retriever has fixed, immutable information about the
     * relationship between partner IDs, then the first non-null comparison wins.
     *
     * @param lwnID LightweightNode ID whose partner ID is returned.
     * @return ID of given LightweightNode's partner node; null if partner not found.
     */
    public String getPartnerID(String lwnID) {
        String returnValue = null;
        // Left is checked first, so if both IDs are equal the right ID is returned. A null lwnID
        // matches neither side and yields null.
        if (fLeftID != null && fLeftID.equals(lwnID)) {
            returnValue = fRightID;
        } else if (fRightID != null && fRightID.equals(lwnID)) {
            returnValue = fLeftID;
        }
        return returnValue;
    }
}
