package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Depth-first, pre-order walk that starts at the root node given to the constructor.
 */
public final class ProjectNodeCollator
{
    private final ProjectNode fRootNode;

    public ProjectNodeCollator(ProjectNode root)
    {
        fRootNode = root;
    }

    /**
     * canContinue decides whether a node's children are visited, and false prunes only that
     * subtree. The terminator is polled before each node's children and before each sibling. Once
     * it returns true, the walk stops.
     */
    public void traverse(TraversalContinuationCondition canContinue, TraversalTerminator terminator) throws ProjectException
    {
        traverse(fRootNode, canContinue, terminator);
    }

    public void traverse(TraversalContinuationCondition canContinue) throws ProjectException
    {
        traverse(canContinue, new NullTerminator());
    }

    private void traverse(ProjectNode current, TraversalContinuationCondition canContinue, TraversalTerminator terminator) throws ProjectException
    {
        // moveForward runs before the terminator check, so the current node is still seen even
        // when the walk is about to halt.
        if(canContinue.moveForward(current) && !terminator.run())
        {
            traverse(current.getAllChildren(), canContinue, terminator);
        }
    }

    private void traverse(Iterable<ProjectNode> children, TraversalContinuationCondition canContinue, TraversalTerminator terminator) throws ProjectException
    {
        for(ProjectNode child : children)
        {
            // Siblings after the halt point are skipped.
            if(terminator.run())
            {
                break;
            }

            traverse(child, canContinue, terminator);
        }
    }

    /**
     * The root is never added, but it is still tested. If the criteria reject it, the result is
     * empty.
     */
    public Collection<ProjectNode> recursivelyGetChildrenWithAcceptanceCriteria(final ProjectNodeCollationCondition criteria) throws ProjectException
    {
        final Collection<ProjectNode> children = new ArrayList<ProjectNode>();
        traverse(new TraversalContinuationCondition()
        {
            @Override
            public boolean moveForward(ProjectNode currentNode) throws ProjectException
            {
                final boolean acceptNode = criteria.accept(currentNode);
                // Identity comparison, so only the exact root instance is excluded.
                if(acceptNode && fRootNode != currentNode)
                {
                    children.add(currentNode);
                }
                return acceptNode;
            }
        }, new NullTerminator());
        return children;
    }

    /**
     * Return all children of the receiver that satisfy a certain condition.
     * This method behaves like
     * <code>recursivelyGetChildFiles</code> except for the fact that it
     * filters children based on a criterion that can be specified.
     * @param criteria An implementation of the
     * <code>ProjectNodeCollationCondition</code> interface which declares
     * whether a given <code>ProjectNode</code> is 'acceptable' as a child of
     * the receiver.  The <code>accept</code> method contained within the
     * declaration of <code>ProjectNodeCollationCondition</code> returns
     * <code>true</code> if the given <code>ProjectNode</code> is acceptable as
     * a child, and <code>false</code> if it is not.
     * @return A collection of <code>File</code> instances, each of which
     * represents the absolute path of a descendant of the receiver and
     * satisfies the conditions specified in the <code>criteria</code> argument.
     * @throws ProjectException If the children of a node cannot be obtained
     * during traversal.
     */
    public Collection<File> recursivelyGetChildFilesWithAcceptanceCriteria(final ProjectNodeCollationCondition criteria) throws ProjectException
    {
        final ArrayList<File> allChildFiles = new ArrayList<File>();
        // Same rules as above, but collects file paths. The list is not de-duplicated.
        traverse(fRootNode, new TraversalContinuationCondition()
        {
            @Override
            public boolean moveForward(ProjectNode currentNode)
            {
                final boolean acceptNode = criteria.accept(currentNode);
                if(acceptNode && fRootNode != currentNode)
                {
                    allChildFiles.add(currentNode.toFile());
                }
                return acceptNode;
            }
        }, new NullTerminator());
        return allChildFiles;
    }

    /**
     * Every descendant's file, excluding the root itself.
     */
    public Collection<File> recursivelyGetChildFiles() throws ProjectException
    {
        return recursivelyGetChildFilesWithAcceptanceCriteria(new ProjectNodeCollationCondition()
        {
            @Override
            public boolean accept(ProjectNode childNode)
            {
                return true;
            }
        });
    }

    /**
     * Never halts, so traversal is limited only by the continuation condition.
     */
    private static class NullTerminator implements TraversalTerminator
    {
        @Override
        public Boolean run()
        {
            return false;
        }
    }
}
