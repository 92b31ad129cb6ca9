package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link PartnerIDRetriever} implementation that looks within an underlying collection of retrievers for the first retriever that reflects a particular ID (left or right).
 * This class allows several {@link PartnerIDRetriever} objects, added at any time, to work together.
 */
public class CompoundPartnerIDRetriever implements PartnerIDRetriever {
    private final Collection<PartnerIDRetriever> fPartnerIDRetrievers;

    public CompoundPartnerIDRetriever() {
        // Copy-on-write list: retrievers can be added while a lookup iterates, and a running loop
        // sees the list as it was when the loop started.
        fPartnerIDRetrievers = new CopyOnWriteArrayList<PartnerIDRetriever>();
    }

    /**
     * Adds the specified retriever to the underlying storage.
     *
     * @param retriever Source that turns Strings into Strings.
     */
    public void addRetriever(PartnerIDRetriever retriever) {
        fPartnerIDRetrievers.add(retriever);
    }

    /**
     * Goes through underlying {@link PartnerIDRetriever} instances to retrieve a partner name.
     * This method uses the first non-null returned value as the definitive partner name (if one can be found).
     *
     * @param id Name to find the partner name of.
     * @return First non-null partner name found.
     */
    public String getPartnerID(String id) {
        String partnerID;
        // Retrievers are asked in the order they were added, so earlier ones take precedence.
        for (PartnerIDRetriever retriever : fPartnerIDRetrievers) {
            partnerID = retriever.getPartnerID(id);
            if (partnerID != null) {
                return partnerID;
            }
        }
        // Reached when no retriever is registered or none of them knows the ID.
        return null;
    }
}
