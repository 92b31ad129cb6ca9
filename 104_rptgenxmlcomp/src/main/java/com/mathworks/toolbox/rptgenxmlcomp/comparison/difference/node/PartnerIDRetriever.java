package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

/**
 * Representation of a utility that takes an ID as a String and determines if the ID has partner.
 * A "partner" can be considered as a LightweightNode that corresponds to the same LightweightNode, but
 * in the "other source".
 * PartnerIDRetrievers should consider themselves stateless. Underlying state management, such as
 * storing what partnerships exist, or whether a Difference has been merged or not, should be
 * placed on another object class.
 */
public interface PartnerIDRetriever {
    /**
     * Takes an ID of a LightweightNode and return the ID of its partner in the "other source".
     * If no partner ID can be found, null should be returned.
     * This method should behave like a mathematical function and be stateless where possible.
     * It cannot be assumed that the ID-to-partner-ID mapping will not change between calls.
     *
     * @param id The ID to lookup the partner ID of.
     * @return The partner ID; a String representation of the partner node in the "other source".
     */
    String getPartnerID(String id);
}
