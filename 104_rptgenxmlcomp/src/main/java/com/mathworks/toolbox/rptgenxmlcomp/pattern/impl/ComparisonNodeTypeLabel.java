package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.impl.CountPairImpl;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.MatchItem;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node type whose selection is delegated to a Label and whose similarity score combines a list
 * of MatchItems. Name, subtypes and the processing-sequence flag come from the MainTypeID, and the
 * threshold is stored as given. score sends a fresh CountPair through every item in list order and
 * returns its combined score. The cache and dispose calls pass through to every item.
 */
public class ComparisonNodeTypeLabel implements ComparisonNodeType {

    private final MainTypeID fTypeID;
    private final Label fLabel;
    private final double fThreshold;
    private final List<MatchItem> fItemsToMatchOn;


    public ComparisonNodeTypeLabel(MainTypeID typeID, double threshold, Label classification, List<MatchItem> itemsToMatchOn) {
        fTypeID = typeID;
        fThreshold = threshold;
        fLabel = classification;
        // Copying into a CopyOnWriteArrayList means later changes to the caller's list do not
        // affect this type, and each loop below iterates over a snapshot.
        fItemsToMatchOn = new CopyOnWriteArrayList<MatchItem>(itemsToMatchOn);
    }

    @Override
    public double score(ComparisonNode node1, ComparisonNode node2) {
        // With no items there is nothing to count, so the score is 0 without consulting a
        // CountPair.
        if (fItemsToMatchOn.isEmpty()) {
            return 0;
        }

        // A new CountPair for each call keeps the counts of different node pairs apart.
        CountPair countPair = new CountPairImpl();
        for (MatchItem matchItem : fItemsToMatchOn) {
            matchItem.score(node1, node2, countPair);
        }

        return countPair.getScore();
    }

    @Override
    public void removeFromCache(ComparisonNode node1, ComparisonNode node2) {
        for (MatchItem matchItem : fItemsToMatchOn) {
            matchItem.removeFromCache(node1, node2);
        }
    }

    @Override
    public void clearCache() {
        for (MatchItem matchItem : fItemsToMatchOn) {
            matchItem.clearCache();
        }
    }

    @Override
    public void dispose() {
        // Caches are cleared before the items are disposed.
        clearCache();
        for (MatchItem matchItem : fItemsToMatchOn) {
            matchItem.dispose();
        }
    }

    @Override
    public boolean isInProcessingSequence() {
        return fTypeID.isInProcessingSequence();
    }

    @Override
    public String getName() {
        return fTypeID.getName();
    }

    @Override
    public MainTypeID getMainTypeID() {
        return fTypeID;
    }

    @Override
    public double getThreshold() {
        return fThreshold;
    }

    @Override
    public Collection<SubTypeID> getSubTypeIDs(){
        return fTypeID.getSubTypeIDs();
    }

    @Override
    public boolean testSelect(ComparisonNode node){
      // Whether a node belongs to this type is decided entirely by the label.
      return fLabel.testSelect(node);
    }

    @Override
    public String getRestrict(ComparisonNode node){
      return fLabel.getRestrict(node);
    }
}
