package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.google.common.util.concurrent.Futures;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.main.ServiceSetDecorator;
import com.mathworks.comparisons.opc.PartPartnerIDGenerator;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.ConcurrentTaskExecutor;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.CompoundPartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.ImmutablePartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.LightweightNodeDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightXMLNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.DefaultNodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.XMLCompTree;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.CParameterSideIDPrefixUtil;
import com.mathworks.toolbox.shared.computils.progress.NullProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Merges the results of many part comparisons into one left tree and one right tree, each under
 * its own synthetic root. Call performSubComparisons() before buildResults(). dispose() releases
 * the sub-comparisons still held in the map.
 */
public abstract class OPCComparisonAssembly implements Disposable {
	public static final String ROOT_NODE_NAME = "Comparison Root";
	
	/**
	 * Keys are differences and values are sub-comparisons. The value is null for the root
	 * difference and for any part that has no hierarchical comparison. Insertion order is kept:
	 * the root comes first, then the parts in fPartComparisons order.
	 */
	private final Map<TwoSourceDifference<LightweightNode>, XMLComparison> fHierarchicalPartComparisons;
	private final Collection<PartComparison> fPartComparisons;
	
	/**
	 * These fields are volatile so a thread calling the getters sees the trees and retriever
	 * assigned by another thread.
	 */
	private volatile Tree fLeftTree;
	private volatile Tree fRightTree;
	private volatile CompoundPartnerIDRetriever fPartnerNodeIDRetriever;
	
	protected final ComparisonParameterSet fComparisonParameters;
	protected final CustomizationHandler<TwoSourceDifference<LightweightNode>> fCustomizationHandler;
	protected final ComparisonSource fLeftSource;
	protected final ComparisonSource fRightSource;
	protected final ComparisonServiceSet fComparisonServiceSet;
	
	public OPCComparisonAssembly(
			CustomizationHandler<TwoSourceDifference<LightweightNode>> aCustomizationHandler,
			Collection<PartComparison> aPartComparisons,
			ComparisonParameterSet aComparisonParameters,
			ComparisonSource aLeftSource,
			ComparisonSource aRightSource,
			ComparisonServiceSet aComparisonServiceSet) {
		fCustomizationHandler = aCustomizationHandler;
		fLeftSource = aLeftSource;
		fComparisonServiceSet = aComparisonServiceSet;
		
		// This is a separate set, so the setValue calls made during construction change it and
		// never touch aComparisonParameters.
		fComparisonParameters = new ComparisonParameterSetImpl();
		fHierarchicalPartComparisons = new LinkedHashMap<TwoSourceDifference<LightweightNode>, XMLComparison>();
		// A snapshot of the parts. Later changes to the caller's collection are not seen here.
		fPartComparisons = new CopyOnWriteArrayList<PartComparison>(aPartComparisons);
		fRightSource = aRightSource;
		
		fComparisonParameters.addAll(aComparisonParameters);
		
		// The sub-comparisons are executed concurrently.
		// There's no need to forward progress messages of the sub-comparisons
		// to the main progress reporter.
		discardSubcomparisonProgressMessages();
		
		// assembleResults throws IllegalStateException unless both side prefixes are non-empty.
		// They are set here, after the caller's parameters have been copied in.
		decorateIDPrefixes(fLeftSource, fRightSource);
	}
	
	/**
	 * Mute the progress reporting of the sub-comparisons.
	 */
	protected void discardSubcomparisonProgressMessages() {
		// Only the progress controller is replaced. The decorator wraps the existing service set
		// for everything else.
		final ComparisonServiceSet parameterServiceSet = (ComparisonServiceSet) fComparisonParameters.getValue(CParameterServiceSet.getInstance());
		fComparisonParameters.setValue(CParameterServiceSet.getInstance(), new ServiceSetDecorator(parameterServiceSet) {
			private final ProgressController fNullProgressController = new NullProgressController();
			@Override
			public ProgressController getProgressController() {
				return fNullProgressController;
			}
		});
	}
	
	/**
	 * Update the part ID prefixes to be based on the parts being compared.
	 * 
	 * @param aLeftPackage The left package being compared.
	 * @param aRightPackage The right package being compared.
	 */
	protected void decorateIDPrefixes(ComparisonSource aLeftPackage, ComparisonSource aRightPackage) {
		decorateIDPrefix(aLeftPackage, Side.LEFT);
		decorateIDPrefix(aRightPackage, Side.RIGHT);
	}
	
	/**
	 * Update the decorated part ID prefixes in the comparison parameter set for a specific side.
	 * 
	 * @param aPackage The package being compared.
	 * @param aSide The side corresponding to the package.
	 */
	private void decorateIDPrefix(final ComparisonSource aPackage, final ComparisonSide aSide) {
		CParameterSideIDPrefixUtil.updateSideIDPrefix(fComparisonParameters, aPackage, aSide);
	}
	
	/**
	 * Process the parts results and accumulate them into a tree structure.
	 * 
	 * @throws com.mathworks.comparisons.exception.ComparisonException If an error occurs while assembling the results of sub-comparisons to produce a single comparison.
	 */
	public void buildResults() throws ComparisonException {
		// Order matters. assembleResults creates the trees and the map. modifyTrees may prune
		// them. addCustomizationHandlers then reads the pruned map, so data types of removed
		// sub-comparisons are not registered. With XMLPartComparison parts that have both sides,
		// calling this before performSubComparisons throws IllegalStateException.
		assembleResults(fPartComparisons);
		modifyTrees();
		addCustomizationHandlers();
	}
	
	/**
	 * Get the left tree after comparison has been performed.
	 * 
	 * @return The left tree.
	 */
	public Tree getLeftTree() {
		return fLeftTree;
	}
	
	/**
	 * Get the right tree after comparison has been performed.
	 * 
	 * @return The right tree.
	 */
	public Tree getRightTree() {
		return fRightTree;
	}
	
	/**
	 * Get the map of part comparison differences to sub-comparison result.
	 * 
	 * @return The map of differences to sub-comparison results.
	 */
	public Map<TwoSourceDifference<LightweightNode>, XMLComparison> getDifferenceToSubComparisonMap() {
		// Read-only view of the live map. Later changes, including reset(), show through.
		return Collections.unmodifiableMap(fHierarchicalPartComparisons);
	}

	/**
	 * Get the map of part comparison differences to the results of their sub-comparisons, run by
	 * {@link #performSubComparisons()}; a part without a sub-comparison maps to {@code null}.
	 *
	 * @return The map of differences to sub-comparison results.
	 */
	public Map<TwoSourceDifference<LightweightNode>, DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> getDifferenceToResultMap() {
		final Map<TwoSourceDifference<LightweightNode>, DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> results =
				new LinkedHashMap<TwoSourceDifference<LightweightNode>, DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>();
		for (Map.Entry<TwoSourceDifference<LightweightNode>, XMLComparison> entry : fHierarchicalPartComparisons.entrySet()) {
			results.put(entry.getKey(), entry.getValue() == null ? null : Futures.getUnchecked(entry.getValue().getResult()));
		}
		return results;
	}
	
	/**
	 * Get the hierarchical part comparisons created for two corresponding parts
	 * 
	 * @return hierarchical part comparisons
	 */
	public Collection<XMLComparison> getHierarchicalPartComparisons() {
		// Returns a copy, so removing the nulls leaves the map unchanged.
		final Collection<XMLComparison> ret = new ArrayList<XMLComparison>(fHierarchicalPartComparisons.values());
		
		// Since parts that have been deleted or added have no hierarchical comparison,
		// remove all null values
		ret.removeAll(Collections.singleton(null));
		return ret;
	}
	
	/**
	 * Get the retriever for partner IDs.
	 * 
	 * @return The retriever for partner IDs.
	 */
	public PartnerIDRetriever getRetriever() {
		return fPartnerNodeIDRetriever;
	}
	
	/**
	 * Reset the assembled trees and map of differences to sub-comparison results.
	 */
	public void reset() {
		fLeftTree = null;
		fRightTree = null;
		fHierarchicalPartComparisons.clear();
	}
	
	/**
	 * Add the customization handlers used by all parts in the comparison.
	 */
	private void addCustomizationHandlers() {
		fCustomizationHandler.addDataTypes(getDataTypes());
	}

	/**
	 * The data types of every part's sub-comparison, together. Duplicates are not filtered here.
	 */
	public Collection<ComparisonDataType> getDataTypes() {
		final Collection<ComparisonDataType> dataTypes = new ArrayList<ComparisonDataType>();
		for (XMLComparison comparison : fHierarchicalPartComparisons.values()) {
			if (comparison != null) {
				dataTypes.addAll(comparison.getCustomizationHandler().getDataTypes());
			}
		}
		return dataTypes;
	}
	
	/**
	 * Runs one task per part on the service set's executor and blocks until all have finished.
	 * Every task shares the same fComparisonParameters.
	 */
	public void performSubComparisons() throws ComparisonException {
		final Collection<Callable<Void>> subComparisonTasks = new ArrayList<Callable<Void>>(fPartComparisons.size());
		for (final PartComparison partComparison : fPartComparisons) {
			subComparisonTasks.add(
					new Callable<Void>() {
						@Override public Void call() throws ComparisonException {
							partComparison.performComparison(fComparisonParameters);
							return null;
						}
					});
		}
		final ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(fComparisonServiceSet.getExecutorService());
		
		try {
			// A failure in any task, or an interrupt while waiting, is rethrown as
			// ComparisonException.
			taskExecutor.executeAndWait(subComparisonTasks);
		} catch (ExecutionException e) {
			throw new ComparisonException(e);
		} catch (InterruptedException e) {
			throw new ComparisonException(e);
		}
	}
	
	/**
	 * Assemble a large XML comparison from the values of many separate comparisons of XML
	 * fragments. Each part comparison is a single instance of the class {@link LightweightNode}
	 * of given trees. These differences are then copied into the left and right trees, mimicking
	 * the hierarchy of the original files.
	 * 
	 * @param aPartComparisons {@link PartComparison}s whose results are to be assembled.
	 */
	private void assembleResults(Iterable<PartComparison> aPartComparisons) {
		// Previous results are dropped and the retriever is rebuilt, so repeated calls rebuild
		// rather than append.
		fHierarchicalPartComparisons.clear();
		fPartnerNodeIDRetriever = new CompoundPartnerIDRetriever();
		
		final String leftFileIDPrefix = getFileIDPrefixOrThrow(Side.LEFT);
		final String rightFileIDPrefix = getFileIDPrefixOrThrow(Side.RIGHT);
		
		final LightweightNode leftComparisonRoot = createRootNode(leftFileIDPrefix);
		final LightweightNode rightComparisonRoot = createRootNode(rightFileIDPrefix);
		
		// Pairs the two roots as partners. The root difference is mapped to null because it has no
		// sub-comparison.
		final TwoSourceDifference<LightweightNode> difference = createDifference(leftComparisonRoot, rightComparisonRoot);
		
		fLeftTree = new XMLCompTree(leftComparisonRoot);
		fRightTree = new XMLCompTree(rightComparisonRoot);
		
		fHierarchicalPartComparisons.put(difference, null);
		
		for (PartComparison part : aPartComparisons) {
			// Part IDs combine the part source with the side prefix. The retriever maps each left
			// part ID to its right counterpart.
			final String partLeftID = PartPartnerIDGenerator.generateID(part.getLeftPartSource(), leftFileIDPrefix);
			final String partRightID = PartPartnerIDGenerator.generateID(part.getRightPartSource(), rightFileIDPrefix);
			
			final ImmutablePartnerIDRetriever retriever =
					new ImmutablePartnerIDRetriever(partLeftID, partRightID);
			fPartnerNodeIDRetriever.addRetriever(retriever);
			
			// Copies are attached to the roots rather than the part's own root nodes. Either copy
			// is null when that side has no part.
			LightweightNode customizedLeftNode = copyAndCustomize(part.getLeftRootNode());
			LightweightNode customizedRightNode = copyAndCustomize(part.getRightRootNode());
			
			if (customizedLeftNode != null) {
				customizedLeftNode.setCrossComparisonID(partLeftID);
				leftComparisonRoot.addChild(customizedLeftNode);
				customizedLeftNode.setParent(leftComparisonRoot);
			}
			if (customizedRightNode != null) {
				rightComparisonRoot.addChild(customizedRightNode);
				customizedRightNode.setParent(rightComparisonRoot);
				customizedRightNode.setCrossComparisonID(partRightID);
			}
			
			final XMLComparison hierarchicalComparison = part.getHierarchicalComparison();
			// A part with no node on either side gets no map entry. A part with only one side gets
			// an entry whose other node is null.
			if (customizedLeftNode != null || customizedRightNode != null) {
				TwoSourceDifference<LightweightNode> partDifference =
						createDifference(customizedLeftNode, customizedRightNode);
				fHierarchicalPartComparisons.put(partDifference, hierarchicalComparison);
			}
			
			// Null when the part has no hierarchical comparison, in which case there are no
			// node-level partner IDs to add.
			if (hierarchicalComparison != null) {
				// Add the retriever for the sub comparison on sides were partner IDs exist
				fPartnerNodeIDRetriever.addRetriever(hierarchicalComparison.getPartnerIDRetriever());
			}
		}
	}
	
	/**
	 * Get the file ID prefix for the given side and throw if it is not set.
	 * 
	 * @param aSide The side of the file which will use the ID prefix
	 * @return The file ID prefix.
	 * @throws IllegalStateException if the parameter has not been set.
	 */
	private String getFileIDPrefixOrThrow(ComparisonSide aSide) {
		final String prefix = CParameterSideIDPrefixUtil.getSideIDPrefix(fComparisonParameters, aSide);
		
		if (prefix.isEmpty()) {
			throw new IllegalStateException();
		}
		
		return prefix;
	}
	
	/**
	 * Create a root node in which to place the difference.
	 * 
	 * @param fileIDPrefix The prefix to identify the side of this root node.
	 * @return The created root node, never {@code null}.
	 */
	public static LightweightNode createRootNode(String fileIDPrefix) {
		// Every call builds a new root. Its cross-comparison ID is the prefix followed by
		// ROOT_NODE_NAME; for example, prefix "L:" gives "L:Comparison Root".
		LightweightXMLNode baseNode = new LightweightXMLNode(
				ROOT_NODE_NAME,
				false,
				new ArrayList<LightweightParameter>(),
				null);
		
		LightweightNode addedNode = new DefaultNodeDecorator(baseNode);
		// fileIDPrefix alone would appear to uniquely identify the side, but ROOT_NODE_NAME is appended as well
		addedNode.setCrossComparisonID(fileIDPrefix + ROOT_NODE_NAME);
		return addedNode;
	}
	
	/**
	 * Create a difference between two nodes that each belong to a different tree.
	 * 
	 * @param aLeftNode The left node of the difference.
	 * @param aRightNode The right node of the difference.
	 * @return The created difference.
	 */
	private TwoSourceDifference<LightweightNode> createDifference(LightweightNode aLeftNode, LightweightNode aRightNode) {
		// Partners are set in both directions. If one side is null, the other node's partner
		// becomes null.
		if (aLeftNode != null) {
			aLeftNode.setPartner(aRightNode);
		}
		if (aRightNode != null) {
			aRightNode.setPartner(aLeftNode);
		}
		return new LightweightNodeDiff(aLeftNode, aRightNode, fLeftSource, fRightSource);
	}
	
	/**
	 * Create copies of given nodes and assign the same ID to these copies.
	 * 
	 * @param node The node to be copied and customized.
	 * @return The created copy, potentially with customizations applied.
	 */
	private LightweightNode copyAndCustomize(LightweightNode node) {
		LightweightNode ret = null;
		
		if (node != null) {
			ret = node.copy();
			// The copy keeps the original node's ID so IDs still line up with the sub-comparison.
			ret.setID(node.getID());
			// Apply the customization rules (if any) to the inserted nodes.
			ret = fCustomizationHandler.applyBaseNodeDecoration(ret);
		}
		
		return ret;
	}
	
	/**
	 * Perform any modifications to the overall Trees.
	 * Note that overriding methods should be careful not to remove any nodes contained within the sub-comparisons.
	 */
	protected void modifyTrees() {
		// Do nothing
	}
	
	/**
	 * Remove the {@code aDiffNodeToRemove} from the list of entries contained within the map.
	 * 
	 * @param aDiffNodeToRemove node to be removed
	 * @see #fHierarchicalPartComparisons
	 */
	protected void removeSubComparisonEntry(LightweightNode aDiffNodeToRemove) {
		// Use a copy of the keyset since we may modify the map during iteration
		final Collection<TwoSourceDifference<LightweightNode>> copyOfTwoSourceDiffKeySet =
				new HashSet<TwoSourceDifference<LightweightNode>>(fHierarchicalPartComparisons.keySet());
		
		// Every entry whose difference involves the node is removed, not just the first. Removed
		// sub-comparisons are no longer disposed by dispose().
		for (TwoSourceDifference<LightweightNode> twoSourceDiff : copyOfTwoSourceDiffKeySet) {
			if (twoSourceDiff.isPartOfDifference(aDiffNodeToRemove)) {
				fHierarchicalPartComparisons.remove(twoSourceDiff);
			}
		}
	}
	
	@Override
	public void dispose() {
		// Only sub-comparisons still in the map are disposed. Null values for added or deleted
		// parts are skipped.
		for (final XMLComparison hierarchicalPartComparison : fHierarchicalPartComparisons.values()) {
			if (hierarchicalPartComparison != null) {
				hierarchicalPartComparison.dispose();
			}
		}
	}
}
