package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;

/**
 * Menu action for performing some operation on files. Subclasses may target the children of the selected nodes.
 */
public abstract class ProcessChangesMenu<T extends Unique> implements HierarchicalNodeMenuItem<T, ProjectException> {

	private final String fProjectResourceString;
	private final String fID;
	private final Class<T> fType;
	
	/**
	 * getName looks up projectResourceString on every call, while getID returns the ID unchanged.
	 * The subclasses here pass the same key for both.
	 */
	protected ProcessChangesMenu(final String projectResourceString, String ID, Class<T> type) {
		fProjectResourceString = projectResourceString;
		fID = ID;
		fType = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<T> getValueType() {
		return fType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean needsSwing() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return SlProjectResources.getString(fProjectResourceString);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getID() {
		return fID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes) {
		// The item is enabled and applicable for any selection, including an empty one. A subclass
		// that needs a check must override these methods.
		return true;
	}

	@Override
    public boolean isApplicable(Collection<HierarchicalNode<?,ProjectException>> nodes)
    {
        return true;
    }

	@Override
    public Icon getIcon()
    {
        return null;
    }
	
	/**
	 * Convenience method for getting the files held by the children of a set of project nodes.
	 *
	 * @param hierarchicalNodes the selected project nodes
	 * @return a collection of files corresponding to the children of the nodes
	 * @throws ProjectException
	 */
	protected static Collection<File> getFilesFromProjectNodes(final Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes)
			throws ProjectException
	{
		// Only one level down is visited. The children of each project node are treated as file
		// nodes, and grandchildren are never reached.
		return getFilesFromFileNodes(getAllChildren(hierarchicalNodes));
	}

	/**
	 * Convenience method for getting the children of a set of nodes. The children must all be of the
	 * same type as the original nodes.
	 * @param hierarchicalNodes the parent nodes
	 * @return the children of the parent nodes
	 * @throws E an exception, if it occurs.
	 */
	private static <E extends Exception> Collection<HierarchicalNode<?, E>> getAllChildren(final Collection<HierarchicalNode<?, E>>
		hierarchicalNodes) throws E {
		// Children go into a HashSet, so a node reached from two parents appears only once. The
		// result follows hash order, not selection order.
		return ListTransformer.accumulateInto(
				new HashSet<HierarchicalNode<?, E>>(),
				hierarchicalNodes,
				new Transformer<HierarchicalNode<?, E>, Collection<HierarchicalNode<?, E>>, E>() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public Collection<HierarchicalNode<?, E>> transform(final HierarchicalNode<?, E> node) throws E {
						return node.getChildren();
					}
				}
		);
	}

	/**
	 * Gets all the files represented by the set of file nodes.
	 * @param nodes the selected file nodes.
	 * @return a collection of the files held by the selected nodes
	 * @throws ProjectException
	 */
	protected static Collection<File> getFilesFromFileNodes(final Collection<HierarchicalNode<?, ProjectException>> nodes)
			throws ProjectException {
		return ListTransformer.transform(
				nodes,
				new Transformer<HierarchicalNode<?, ProjectException>, File, ProjectException>() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public File transform(final HierarchicalNode<?, ProjectException> node) throws ProjectException {
						// Every node must hold a File. Any other contents throw ClassCastException
						// and abort the whole conversion.
						return (File) node.getContents();
					}
				});
	}

}
