/*
 * Exposes a configuration's target workflow to a Swing tree: a private placeholder object stands
 * as root, its children are the workflow's top-level steps, and each step's children are its
 * sub-steps filtered through the WorkflowModel's visibility check. Children are recomputed from
 * the configuration on every query, so getChild, getChildCount and getIndexOfChild all see the
 * same current list.
 */
package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStep;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of the workflow steps of a configuration's target.
 */
final class WorkflowTreeModel implements TreeModel {
    private final Object fRoot;
    private final Configuration fConfiguration;
    private final WorkflowModel fModel;

    WorkflowTreeModel(Configuration configuration, WorkflowModel model) {
        // A fresh Object whose equals is identity, so only this exact instance is recognised as
        // the root in getChildren.
        fRoot = new Object();
        fConfiguration = configuration;
        fModel = model;
    }

    public Object getRoot() {
        return fRoot;
    }

    public Object getChild(Object parent, int index) {
        return getChildren(parent).get(index);
    }

    private List<WorkflowStep> getChildren(Object parent) {
        // Any node other than the root must be a WorkflowStep, or the cast below fails; top-level
        // steps are returned without the visibility filter.
        if (parent.equals(fRoot)) {
            return fConfiguration.getTarget().getWorkflow().getSteps();
        } else {
            List<WorkflowStep> subSteps = ((WorkflowStep) parent).getSubSteps();
            List<WorkflowStep> result = new LinkedList<WorkflowStep>();
            for (WorkflowStep step : subSteps) {
                if (fModel.isVisible(step)) {
                    result.add(step);
                }
            }
            return result;
        }
    }

    public int getChildCount(Object parent) {
        return getChildren(parent).size();
    }

    public boolean isLeaf(Object node) {
        // Every node, including a step with no visible sub-steps, reports as non-leaf; emptiness
        // shows only through getChildCount returning 0.
        return false;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return getChildren(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        // Listeners are not tracked.
    }

    public void removeTreeModelListener(TreeModelListener l) {
        // Listeners are not tracked.
    }
}
