package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.build.Builder;
import com.mathworks.toolbox.rptgenxmlcomp.build.BuilderRegister;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.filter.DefaultVisibilityParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.util.Disposable;

import java.util.List;

/**
 * This class is responsible for directing the classes in the comparison package to compare two XML
 * documents. Its public methods may be used from builders.
 */
public class ComparisonDriver implements Disposable {

    /** reference to the left Document node in the tree */
    private ComparisonDocument fLeftDocument;

    /** reference to the right Document node in the tree */
    private ComparisonDocument fRightDocument;

    /** reference to the class managing different node types in XML */
    private NodeTypeManager fNodeTypeManager;

    /** manager responsible for matching different nodes from the two documents */
    private MatchingManager fMatchingManager;

    /** class responsible for edit analysis */
    private EditManager fEditManager;

    /** class responsible for filter evaluation */
    private FilterManager fFilterManager;

    /** pattern used in the comparison */
    private ComparisonPattern fPattern;

    /** whether visibility of nodes and attributes should be applied in the comparison */
    private boolean fApplyVisibility = true;

    /**
     * creates instance of ComparisonDriver
     * This is a public API accessed by builders
     * @param args comparison arguments
     * @return the created driver
     */
    public static ComparisonDriver createDriver(ComparisonArguments args) {
        // The driver is created by the BuilderRegister singleton from args. Every method below
        // uses the documents, managers and pattern set on the driver, so those setters must run
        // before any analysis.
        Builder reg = BuilderRegister.getInstance();
        return reg.create(args);
    }

    /**
     * analyses document for nodes requiring special attention (e.g. ComparisonElements encoding names)
     * This is a public API accessed by builders
     * @param matchAfterAnalysis true if matching should follow
     * @param nodeCustomizer class that modifies nodes within ComparisonElement based on their type
     */
    public void analyzeNodeTypes(boolean matchAfterAnalysis,
            DOMNodeCustomizer nodeCustomizer) {
        // Assertions only run with -ea. Without it, a missing document shows up as a
        // NullPointerException on first use.
        assert ((fLeftDocument != null) && (fRightDocument != null)) :
                "ComparisonDocuments should exist";

        // The left side is analysed before the right, and both use the same customizer.
        fNodeTypeManager.analyzeTypes(fLeftDocument, Side.LEFT, nodeCustomizer);
        fNodeTypeManager.analyzeTypes(fRightDocument, Side.RIGHT, nodeCustomizer);
        if (matchAfterAnalysis) {
            // Passes true, so matching runs the whole chain: edits, then filters, then visibility
            // unless setApplyVisibility(false).
            matchDocuments(true);
        }
    }

    /**
     * analyses document for nodes requiring special attention (e.g. ComparisonElements).
     * This is a public API accessed by builders.
     * This overload of the method does not do any file-specific customization.
     * @param matchAfterAnalysis true if matching should follow
     */
    public void analyzeNodeTypes(boolean matchAfterAnalysis) {
        // This customizer declines every node and does nothing when called.
        DOMNodeCustomizer defaultCustomizer = new DOMNodeCustomizer() {
            @Override public boolean canCustomizeNode(ComparisonNode node) {
                return false; // default customizer doesn't customize any nodes
            }

            @Override public void customizeNode(ComparisonNode node, Side side) {
                // default customizer doesn't do anything
            }
        };
        analyzeNodeTypes(matchAfterAnalysis, defaultCustomizer);
    }

    /**
     * Compares two documents
     * @param evaluateEdits whether edits should be evaluated together with node matching
     */
    public void matchDocuments(boolean evaluateEdits) {
        assert ((fLeftDocument != null) && (fRightDocument != null)) :
                "ComparisonDocuments should exist";

        // partner the two documents
        MatchingManager.partnerDocs(fLeftDocument, fRightDocument);

        // Matching starts at the two document elements. partnerDocs must have run first, because
        // markEdits asserts that the documents are partners of each other.
        matchNodes(
                (ComparisonNode) fLeftDocument.getDocumentElement(),
                (ComparisonNode) fRightDocument.getDocumentElement(),
                evaluateEdits
                );
    }

    /**
     * Marks edits between two documents -- does not perform matching
     * @param filterAssessment true if filter should also be applied
     */
    public void markEdits(boolean filterAssessment) {
        assert ((fLeftDocument != null) && (fRightDocument != null)) :
                    "ComparisonDocuments should exist";
        // Does no matching. Nodes without a partner from an earlier match are all marked UNMATCHED
        // by the EditManager.
        markEdits(
                (ComparisonNode) fLeftDocument.getDocumentElement(),
                (ComparisonNode) fRightDocument.getDocumentElement(),
                filterAssessment);
    }

    /**
     * dispatches matching based on the requested to-be-matched nodes' types
     * @param leftNode node in the left ComparisonDocument
     * @param rightNode node in the right ComparisonDocument
     * @param evaluateEdits whether edits should be evaluated together with node matching
     * @throws UnsupportedOperationException if node types for left and right do not match
     */
    private void matchNodes(final ComparisonNode leftNode,
                final ComparisonNode rightNode, boolean evaluateEdits) {
        assert ((fLeftDocument != null) && (fRightDocument != null)) :
                "ComparisonDocuments should exist";

        MatchingManager.MatchingStatus matchingStatus = fMatchingManager.matchNodes(fLeftDocument, fRightDocument,
                leftNode, rightNode, false);
        switch (matchingStatus) {
            case MATCHING_PERFORMED:
                if (evaluateEdits) {
                    // evaluateEdits is also passed on as the filter flag, so evaluating edits
                    // always evaluates filters too.
                    markEdits(leftNode, rightNode, evaluateEdits);
                }
                break;
            // Documents whose roots are different types cannot be compared. The message uses both
            // root tag names.
            case DIFFERENT_ROOT_TYPES:
                throw new UnsupportedOperationException(LocalFormatter.format(
                        "exception.differentroot", // NON-NLS
                        leftNode.getTagName(), rightNode.getTagName()));
            // An undefined root, or any other status, ends in an IllegalStateException with no
            // message.
            case ROOT_NODES_UNDEFINED:
                throw new IllegalStateException();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Assesses edits in the tree -- after initial matching has been performed
     * assumes that the appropriate MatchingManager classes has finished its work
     * @param leftNode root of the sub-tress of the left document to be compared
     * @param rightNode root of the sub-tress of the right document to be compared
     * @param evaluateFilter whether filter rules should be applied after edits
     */
    private void markEdits(final ComparisonNode leftNode, final ComparisonNode rightNode,
            boolean evaluateFilter) {
        assert ((fLeftDocument != null) && (fRightDocument != null)) :
                "ComparisonDocuments should exist";
        // Requires the two documents to be partnered with each other, which matchDocuments does.
        // This is only checked when assertions are enabled.
        assert (fLeftDocument.hasPartner()) && (fRightDocument.hasPartner()) &&
                (fLeftDocument.getPartner().equals(fRightDocument));
        fEditManager.markEdits(fLeftDocument, fRightDocument, leftNode, rightNode);

        // evaluate filters on matched trees -- after edits
        if (evaluateFilter) {
            // Filters run only after all edits are marked. The same flag then enables visibility.
            analyzeFilters(leftNode, rightNode, evaluateFilter);
        }
    }

    /**
     * Evaluates filters on the matched trees after matching and node modifications have been done
     * @param leftNode root of the sub-tress of the left document to be compared
     * @param rightNode root of the sub-tress of the right document to be compared
     * @param evaluateVisibility whether visibility should be applied together with filters
     */
    private void analyzeFilters(final ComparisonNode leftNode,
            final ComparisonNode rightNode, boolean evaluateVisibility) {

        fFilterManager.evaluateFiltersOnHierarchy(fLeftDocument, leftNode);
        fFilterManager.evaluateFiltersOnHierarchy(fRightDocument, rightNode);

        // Visibility is applied only when the caller asks for it and setApplyVisibility has not
        // turned it off.
        if (evaluateVisibility && fApplyVisibility) {
            applyVisibilityManager(leftNode, rightNode, getElementFilters(), getAttributeFilters());
        }
    }

    /**
     * sends filters and DOM nodes to VisibilityManager and lets it set visibility based on filters
     * @param leftNode node of the left document which should have visibility applied
     * @param rightNode node of the right document which should have visibility applied
     * @param filterDefinitions element filters used to evaluate visibility
     * @param attrFilterDefinitions attribute filters used to evaluate visibility
     */
    public void applyVisibilityManager(final ComparisonNode leftNode, final ComparisonNode rightNode,
            Iterable<FilterDefinition> filterDefinitions, Iterable<FilterDefinition> attrFilterDefinitions) {
        // One parameter set is shared by both sides, so both use the same filters.
        DefaultVisibilityParameterSet parameters = new DefaultVisibilityParameterSet(
                fFilterManager, filterDefinitions, attrFilterDefinitions);
        VisibilityManager.evaluateVisibility(fLeftDocument, leftNode, parameters);
        VisibilityManager.evaluateVisibility(fRightDocument, rightNode, parameters);
    }

    /** returns the left document */
    public ComparisonDocument getLeftComparisonDocument() {
        return fLeftDocument;
    }

    /** returns the right document */
    public ComparisonDocument getRightComparisonDocument() {
        return fRightDocument;
    }

    /**
     * Delegates to the filter manager, which must have been set with setFilterManager.
     */
    public List<FilterDefinition> getElementFilters() {
        return fFilterManager.getElementFilters();
    }

    public List<FilterDefinition> getAttributeFilters() {
        return fFilterManager.getAttributeFilters();
    }

    /**
     * method that sets if visibility needs to be applied to nodes after comparison is done
     * @param applyVisibility flag on whether filter should be applied
     */
    public void setApplyVisibility(boolean applyVisibility) {
        fApplyVisibility = applyVisibility;
    }

    /**
     * method that stores the pointer to left document for further analysis
     * @param leftDoc a pointer to the left document
     */
    public void setLeftDocument(final ComparisonDocument leftDoc) {
        fLeftDocument = leftDoc;
    }

    /**
     * method that stores the pointer to right document for further analysis
     * @param rightDoc a pointer to the right document
     */
    public void setRightDocument(final ComparisonDocument rightDoc) {
        fRightDocument = rightDoc;
    }

    /**
     * setting method for node type manager
     * @param nodeTypeMgr node type manager pointer
     */
    public void setNodeTypeManager(final NodeTypeManager nodeTypeMgr) {
        fNodeTypeManager = nodeTypeMgr;
    }

    /**
     * method that stores the pointer to transform pattern for further analysis
     * @param refXMLTransformPattern pattern to be used in compare
     */
    public void setPattern(ComparisonPattern refXMLTransformPattern) {
        // Replaces the MatchingManager every time. Matching therefore needs setPattern to have
        // been called first.
        fMatchingManager = new MatchingManager(refXMLTransformPattern);
        fPattern = refXMLTransformPattern;
    }

    /**
     * setting method for edit manager
     * @param editManager edit manager pointer
     */
    public void setEditManager(final EditManager editManager) {
        fEditManager = editManager;
    }

    /**
     * setting method for filter manager
     * @param filterMgr filter manager pointer
     */
    public void setFilterManager(final FilterManager filterMgr) {
        fFilterManager = filterMgr;
    }

    @Override
    public void dispose() {
        // Releases only the pattern. It relies on setPattern having been called.
        fPattern.dispose();
    }

    public FilterManager getFilterManager() {
        return fFilterManager;
    }
}
