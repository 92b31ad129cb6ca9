package com.mathworks.toolbox.rptgenxmlcomp.postprocess.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.LabelProcessingStep;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.MatchingProcessingStep;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.MatchingProcessingStepBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.ProcessingStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Matching processing post-processing step to find and match cousin nodes by label.
 */
public class MisMatchedCousins extends MatchingProcessingStep {
	public static final String NAME = "MisMatchedCousins";
	
	/**
	 * Maps a left node to the right node it will be partnered with. fillMisMatchStack keeps keys
	 * and values unique, so no node is paired twice in one pass.
	 */
	private final Map<ComparisonNode, ComparisonNode> fMisMatchStack;
	
	public MisMatchedCousins(MatchingProcessingStepBuilder builder) {
		super(NAME, builder);
		fMisMatchStack = new HashMap<ComparisonNode, ComparisonNode>();
	}
	
	@Override
	public void process(ComparisonDocument document1, ComparisonDocument document2, ComparisonNode root1, ComparisonNode root2) {
		// Label steps are handled one after another in the order of the pattern's processing
		// sequence.
		Iterable<ProcessingStep> processingSequence = getComparisonPattern().getProcessingSequence();
		Collection<LabelProcessingStep> labelStepCollection = getAllLabelSteps(processingSequence);
		for(LabelProcessingStep step : labelStepCollection) {
			processLabel(document1, document2, root1, root2, step);
		}
	}
	
	/**
	 * Collects and returns all standalone label patterns.
	 * @param processingStackCollection Collection of processing steps
	 * @return Collection of all stand-alone label processing steps
	 */
	private static Collection<LabelProcessingStep> getAllLabelSteps(Iterable<ProcessingStep> processingStackCollection) {
		Collection<LabelProcessingStep> labelStepCollection = new ArrayList<LabelProcessingStep>();
		for(ProcessingStep labelStack : processingStackCollection) {
			// The name alone decides the cast, so a step named "LABEL" that is not a
			// LabelProcessingStep fails here.
			if(labelStack.getName().equals("LABEL")) labelStepCollection.add((LabelProcessingStep)labelStack);
		}
		return labelStepCollection;
	}

	/**
	 * Processes a single labeled node. Adds all mismatched candidates to the mismatch stack and then processes them after the entire tree has been examined.
	 * This internal storage setup guarantees that any node being processed here has not already been involved in a mismatch.
	 * @param document1 Left document
	 * @param document2 Right document
	 * @param root1 Left root node
	 * @param root2 Right root node
	 * @param labelStep Label processing step to process
	 */
	private void processLabel(ComparisonDocument document1, ComparisonDocument document2, ComparisonNode root1, ComparisonNode root2, LabelProcessingStep labelStep) {
		ComparisonNodeType nodeType = labelStep.getNodeType();
		double threshold = nodeType.getThreshold();
		Iterable<SubTypeID> typeIDCollection = nodeType.getSubTypeIDs();
		
		for(SubTypeID subTypeID : typeIDCollection) {
			// The map is emptied for each sub-type, so pairings found for one sub-type are never
			// applied again for the next.
			fMisMatchStack.clear();
			fMisMatchStack.clear();
			// Only left-side elements are scanned. Right-side nodes come in through their
			// partners.
			Iterable<ComparisonNode> elements = getSubTypeList(document1, root1, subTypeID);
			populateMisMatchStacks(elements, threshold);
			processMisMatchStack(nodeType);
		}
	}
	
	/**
	 * Fills the mismatch stack with any and all mismatched nodes.
	 * (Mismatched cousins are nodes with matching parents that share a label of the type established in the pattern but fail to match one another.)
	 * @param elements List of elements to process
	 * @param threshold Matching threshold
	 */
	private void populateMisMatchStacks(Iterable<ComparisonNode> elements, double threshold) {
		for(ComparisonNode currentElement : elements) {
			// Candidates are unlocked, partnered nodes whose partner sits under a different parent
			// than this node's parent's partner, meaning they were matched across parents.
			if(!currentElement.hasMatchState(ComparisonNode.MatchState.LOCK)) {
				if(currentElement.hasPartner()) {
					if(currentElement.parentHasPartner()) {
						if(!currentElement.parentsPartnered(currentElement.getPartner())) {
							// Each side searches for a cousin under its own parent's partner.
							fillMisMatchStack(Side.LEFT, currentElement, threshold);
							fillMisMatchStack(Side.RIGHT, currentElement.getPartner(), threshold);
						}
					}
				}
			}
		}
	}

	private void fillMisMatchStack(Side side, ComparisonNode baseNode, double threshold) {
		// This is null when the parent's partner has no unlocked child of the same type that
		// scores at least the threshold.
		ComparisonNode possibleCousin = getBestMatchCandidate(baseNode, getCompareFunctionForLabelNodes(), threshold);
		if(possibleCousin != null) {
			switch (side) {
			case LEFT:
				// Skip if either node is already paired, which keeps the map one-to-one. If the
				// chosen cousin was partnered elsewhere, that former partner is searched from in
				// turn. The chain stops at a cousin with no partner or one already in the map.
				if((!fMisMatchStack.containsKey(baseNode)) && (!fMisMatchStack.containsValue(possibleCousin))) {
					fMisMatchStack.put(baseNode, possibleCousin);
					if(possibleCousin.hasPartner()) {
						ComparisonNode possibleCousinPartner = possibleCousin.getPartner();
						if(!fMisMatchStack.containsValue(possibleCousinPartner)) {
							fillMisMatchStack(side, possibleCousinPartner, threshold);
						}
					}
				}
				break;
			case RIGHT:
				// This mirrors LEFT. Here baseNode is on the right side, so it is stored as the
				// value.
				if((!fMisMatchStack.containsValue(baseNode)) && (!fMisMatchStack.containsKey(possibleCousin))) {
					fMisMatchStack.put(possibleCousin, baseNode);
					if(possibleCousin.hasPartner()) {
						ComparisonNode possibleCousinPartner = possibleCousin.getPartner();
						if(!fMisMatchStack.containsKey(possibleCousinPartner)) {
							fillMisMatchStack(side, possibleCousinPartner, threshold);
						}
					}
				}
				break;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Processes the mismatch stack by unpartnering all nodes currently descending from either of the two nodes being reconciled.
	 * Any nodes with matching label types will in this step be repartnered by their respective label processing steps.
	 * @param stackType Stack type from which to process labels
	 */
	private void processMisMatchStack(ComparisonNodeType stackType) {
		for(Map.Entry<ComparisonNode, ComparisonNode> entry : fMisMatchStack.entrySet()) {
			ComparisonNode key = entry.getKey();
			ComparisonNode value = entry.getValue();
			// Both nodes lose their current partner links before being paired with each other.
			// Their non-label descendants are left unmatched.
			resetPartnerAndDescendants(key);
			resetPartnerAndDescendants(value);
			setPartners(key, value, stackType);
		}
	}

	/**
	 * Resets the partners of the descendants of two partnered nodes.
	 * @param node Node whose partner and partner's descendants to reset
	 */
	private static void resetPartnerAndDescendants(ComparisonNode node) {
		if(node.hasPartner()) {
			ComparisonNode partner = node.getPartner();
			// Descendants on both sides are cleared first, while the partner link is still
			// available to find the other side.
			resetNonLabelDescendants(node);
			resetNonLabelDescendants(partner);
			node.resetPartner();
			partner.resetPartner();
		}
	}

	/**
	 * Sets all descendant nodes to unmatched.
	 * @param node Root for unmatching nodes
	 */
	private static void resetNonLabelDescendants(Node node) {
		DocumentTraversal traverser = (DocumentTraversal) node.getOwnerDocument();
		int whatToShow = NodeFilter.SHOW_ELEMENT;
		NodeFilter filter = FilterRegister.getInstance(FilterType.NONLABEL);
		TreeTraversal treeTraversal = TreeTraversalRegister.getInstance(TreeTraversalType.PREORDER, traverser, node, whatToShow, filter);
		ComparisonNode currentNode;
		// This is a pre-order walk over elements accepted by the NONLABEL filter.
		while((currentNode = (ComparisonNode)treeTraversal.getCurrentNode()) != null) {
			currentNode.resetPartner();
			treeTraversal.goToNextNode();
		}
	}

	/**
	 * Finds the best scoring unlocked child of the node's parent's partner that has the same type as the node.
	 * @param node Node to find a cousin candidate for
	 * @param compareFn Function used to score candidates
	 * @param threshold Minimum score a candidate must reach
	 * @return Best cousin candidate, or null if there is none
	 */
	private static ComparisonNode getBestMatchCandidate(ComparisonNode node, CompareFunction<ComparisonNode> compareFn, double threshold) {
		ComparisonNode cousinCandidate = null;
		ComparisonNode parentNode1 = (ComparisonNode) node.getParentNode();
		ComparisonNode parentNode2 = parentNode1.getPartner();
		if (parentNode2 != null && parentNode2.hasChildNodes()) {
			double score;
			// Because the best score starts at 0.0 and the comparison is strict, a score of 0
			// never wins, even with a threshold of 0. On a tie, the first child in document order
			// is kept.
			double currentBestScore = 0.0;
			ComparisonNode currentCandidate = null;
			Node nextSibling = parentNode2.getFirstChild();
			while (nextSibling != null) {
				if (nextSibling.getNodeType() == Node.ELEMENT_NODE) {
					ComparisonNode currentNodeOption = (ComparisonNode) nextSibling;
					// Locked children and children of a different type are never candidates.
					if (!currentNodeOption.hasMatchState(ComparisonNode.MatchState.LOCK) && node.compareTypeID(currentNodeOption)) {
						score = compareFn.score(node, currentNodeOption);
						if (score >= threshold && score > currentBestScore) {
							currentCandidate = currentNodeOption;
							currentBestScore = score;
						}
					}
				}
				nextSibling = nextSibling.getNextSibling();
			}
			cousinCandidate = currentCandidate;
		}
		return cousinCandidate;
	}
}
