package com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * An XML Document interface hiding the details of the Xerces
 * DocumentImpl class.
 */
public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl implements
		ComparisonDocument {

	/**
	 * The comparison partner of this document.
	 */
	private transient ComparisonDocument fPartner;
	
	/**
	 * A Map of the node sub types to their document
	 * instances. This is used for fast look-ups of sub types
	 * within the DOM.
	 */
	private final transient Map<SubTypeID, List<ComparisonNode>> fNodeTypeCache;

	/**
	 * Default Constructor
	 */
	public DocumentImpl() {
		super();
		fPartner = null;
		fNodeTypeCache = new HashMap<SubTypeID, List<ComparisonNode>>();
	}

	public DocumentImpl(boolean aAllowGrammarAccess) {
		super(aAllowGrammarAccess);
		fPartner = null;
		fNodeTypeCache = new HashMap<SubTypeID, List<ComparisonNode>>();
	}

	/**
	 * @param aDocType
	 *            the document type associated with this document
	 */
	public DocumentImpl(DocumentType aDocType) {
		super(aDocType);
		fPartner = null;
		fNodeTypeCache = new HashMap<SubTypeID, List<ComparisonNode>>();
	}

	/**
	 * @param aDocType
	 *            the document type associated with this document
	 */
	public DocumentImpl(DocumentType aDocType, boolean aAllowGrammarAccess) {
		super(aDocType, aAllowGrammarAccess);
		fPartner = null;
		fNodeTypeCache = new HashMap<SubTypeID, List<ComparisonNode>>();
	}

	// CHECKSTYLE:OFF
	/**
	 * Create a new element.
	 * 
	 * @param aTagName
	 *            the name of the new element
	 */
	public Element createElement(String aTagName) {
		// Every element made through this document is an ElementImpl, and the ComparisonNode casts
		// in this package depend on that.
		return new ElementImpl(this, aTagName);
	}

	@Override
	public ComparisonNode.VisibilityMask createComparisonNodeMask(
			List<Integer> aFilters,
			EnumSet<ComparisonNode.MatchState> aMatchState) {
		return ElementImpl.createMask(aFilters, aMatchState);
	}

	@Override
	public int getMaxComparisonNodeFilters() {
		return ElementImpl.getMaxFilters();
	}

	/**
	 * Factory method for ComparisonAttribute
	 * 
	 * @param aName
	 *            name of the attribute
	 * @return a new ComparisonAttribute
	 */
	@Override
	public Attr createAttribute(String aName) {
		// Every attribute made here is likewise an AttrImpl.
		return new AttrImpl(this, aName);
	}

	@Override
	public ComparisonAttribute.VisibilityMask createComparisonAttributeMask(
					List<Integer> aFilters, EnumSet<ComparisonAttribute.MatchState> aMatchState) {
		return AttrImpl.createMask(aFilters, aMatchState);
	}

	@Override
	public int getMaxComparisonAttributeFilters() {
		return AttrImpl.getMaxFilters();
	}
	// CHECKSTYLE:ON

	@Override
	public void clearLabelNodes() {
		// After clearing, the overload of getNodesBySubTypeID that takes a parent falls back to
		// walking the tree. The other overload returns empty lists.
		fNodeTypeCache.clear();
	}

	@Override
	public void cacheLabelNode(ComparisonNode aNode) {
		final SubTypeID nodeTypeID = aNode.getSubTypeID();

		// There is no duplicate check, so a node cached twice is returned twice.
		if (!fNodeTypeCache.containsKey(nodeTypeID)) {
			fNodeTypeCache.put(nodeTypeID, new ArrayList<ComparisonNode>());
		}
		fNodeTypeCache.get(nodeTypeID).add(aNode);
	}

	/**
	 * Retrieve the cached nodes in this document that have the given sub type.
	 * 
	 * @param aId
	 *            the type to look for
	 * @return the cached nodes that match the type passed in.
	 */
	public List<ComparisonNode> getNodesBySubTypeID(SubTypeID aId) {
		// Returns a copy, so callers can change the list without touching the cache. An uncached
		// type gives an empty list.
		final List<ComparisonNode> matches = new ArrayList<ComparisonNode>();

		if (fNodeTypeCache.containsKey(aId)) {
			matches.addAll(fNodeTypeCache.get(aId));
		}

		return matches;
	}

	/**
	 * Retrieve the nodes below the given parent that have the given sub type.
	 * 
	 * @param aTypeID
	 *            the type to use to look for child nodes
	 * @param aParent
	 *            the parent to look for child nodes of
	 * @return the descendant nodes of the parent that match the type passed in.
	 */
	public List<ComparisonNode> getNodesBySubTypeID(SubTypeID aTypeID,
			ComparisonNode aParent) {
		final List<ComparisonNode> matches = new ArrayList<ComparisonNode>();

		// Once a type has any cache entry, the cache alone answers the query. Nodes of that type
		// that were never cached are not found.
		if (fNodeTypeCache.containsKey(aTypeID)) {
			for (ComparisonNode n : fNodeTypeCache.get(aTypeID)) {
				// compareDocumentPosition(aParent) reports CONTAINS when aParent is an ancestor of
				// n, so only strict descendants pass and aParent itself never does. Results keep
				// the order in which nodes were cached.
				if ((n.compareDocumentPosition(aParent) & Node.DOCUMENT_POSITION_CONTAINS) == Node.DOCUMENT_POSITION_CONTAINS) {
					matches.add(n);
				}
			}
		} else {
			// Without a cache entry, the subtree is walked in preorder over elements only. The
			// loop ends when the traversal reports no current node.
			final TreeTraversal trav = TreeTraversalRegister.getInstance(
					TreeTraversalType.PREORDER, this, aParent,
					NodeFilter.SHOW_ELEMENT, null);

			ComparisonNode currentNode;

			while ((currentNode = (ComparisonNode) trav.getCurrentNode()) != null) {
				// The walk starts at aParent, which is excluded so that both branches return only
				// descendants.
				if (!currentNode.equals(aParent)
						&& currentNode.isSubTypeID(aTypeID)) {
					matches.add(currentNode);
				}
				trav.goToNextNode();
			}
		}

		return matches;
	}
	
	/**
	 * Set the comparison partner for this comparison tree
	 */
	@Override
	public void setPartner(ComparisonDocument aNode) {
		// Sets one direction only; the partner's own link is not set here.
		this.fPartner = aNode;
	}
	
	/**
	 * Will reset the partner to NULL.
	 */
	@Override
	public void resetPartner() {
		fPartner = null;
	}
	
	/**
	 * Returns the document that this document is compared with.
	 * @return the partner of this document.
	 */
	@Override
	public ComparisonDocument getPartner() {
		return fPartner;
	}
	
	/**
	 * Lets you know if the partner property is set.
	 */
	@Override
	public boolean hasPartner() {
		return (fPartner != null);
	}

}
