package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.ProcessingStep;

import org.apache.commons.lang.Validate;

/**
 * <p>MatchingManager</p>
 *
 * <p>This class is responsible for the matching of two partnered comparison documents.
 * These documents must be partnered before calling any matching methods in this class.</p>
 *
 */
public class MatchingManager {

    private final ComparisonPattern fComparisonPattern;

    /**
     * The pattern is required. Its processing sequence is what matchNodes runs.
     */
    public MatchingManager(final ComparisonPattern comparisonPattern) {
        Validate.notNull(comparisonPattern);
        fComparisonPattern = comparisonPattern;
    }

    /**
     * <p>partnerDocs</p>
     *
     * <p>This method partners two comparison documents.</p>
     *
     * @param doc1 The first document.  May not be null.
     * @param doc2 The second document.  May not be null.
     */
    public static void partnerDocs(final ComparisonDocument doc1,
                                   final ComparisonDocument doc2) {
        Validate.notNull(doc1);
        Validate.notNull(doc2);

        // The link is set in both directions, which is what matchNodes checks.
        doc1.setPartner(doc2);
        doc2.setPartner(doc1);
    }

    /**
     * <p>matchNodes</p>
     *
     * <p>This method is used to perform matching on two comparison nodes which are children of the given
     * source and target documents.</p>
     *
     * @param sourceDocument         The source document.
     * @param targetDocument         The target document.
     * @param sourceRoot             The root node to start the matching from in the source document.
     * @param targetRoot             The root node to start the matching from in the target document.
     * @param allowDifferentRootType This flag specifies whether the root nodes are allowed to be of different type.
     *                               If not, and they differ, DIFFERENT_ROOT_TYPES is returned.
     *
     * @return The matching status.
     */
    public MatchingStatus matchNodes(final ComparisonDocument sourceDocument,
                                     final ComparisonDocument targetDocument,
                                     final ComparisonNode sourceRoot,
                                     final ComparisonNode targetRoot,
                                     final boolean allowDifferentRootType) {
        Validate.notNull(sourceDocument);
        Validate.notNull(targetDocument);

        MatchingStatus status;
        // The partner check runs first, so unpartnered documents throw even when a root is null.
        // Only the source's partner is compared with the target.
        if (!sourceDocument.hasPartner() || !targetDocument.hasPartner() || !(sourceDocument.getPartner().equals(targetDocument))) {
            throw new IllegalStateException("Documents must be partnered before calling this method");
        }
        if (sourceRoot == null || targetRoot == null) {
            status = MatchingStatus.ROOT_NODES_UNDEFINED;

        } else if (!sourceRoot.getTagName().equals(targetRoot.getTagName()) && !allowDifferentRootType) {
            status = MatchingStatus.DIFFERENT_ROOT_TYPES;

        } else {
            //Iterate through the processing steps in the pattern and execute them
            for (final ProcessingStep step : fComparisonPattern.getProcessingSequence()) {
                step.process(sourceDocument, targetDocument, sourceRoot, targetRoot);
            }
            status = MatchingStatus.MATCHING_PERFORMED;
        }

        return status;
    }

    public enum MatchingStatus {

        /**
         * <p>MATCHING_PERFORMED</p>
         *
         * <p>The matching was performed successfully.</p>
         */
        MATCHING_PERFORMED,

        /**
         * <p>DIFFERENT_ROOT_TYPES</p>
         *
         * <p>The matching was not performed because the node names
         * of the two nodes specified were different.</p>
         */
        DIFFERENT_ROOT_TYPES,

        /**
         * <p>ROOT_NODES_UNDEFINED</p>
         *
         * <p>The matching was not performed because one of the
         * two nodes specified was not defined.</p>
         */
        ROOT_NODES_UNDEFINED
    }
}
