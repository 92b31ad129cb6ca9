/*
 * Highlights, in a Simulink model, the block where a search match was found, when search-result
 * tree nodes are double-clicked. performAction takes each node that is a model search match
 * instance and finds its loadsave match in the model's match data. When that match's location is a
 * block-diagram location, it opens the model file through SearchActionUtils and asks MATLAB to run
 * hilite_system on the block path. isApplicable, which canPerform also uses, accepts a selection
 * once it finds at least one such node. Nodes of other kinds are skipped without error.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.actions;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SimulinkBlockDiagramMatchLocation;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SimulinkLoadsaveMatch;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.ModelSearchDataMatchInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public class ReverseAnnotationDoubleClickAction implements HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException> {
    public ReverseAnnotationDoubleClickAction() {
    }

    public Class<AbstractSearchDataMatch> getValueType() {
        return AbstractSearchDataMatch.class;
    }

    /**
     * Returns false; the action's work goes to the MATLAB executor rather than to Swing
     * components.
     */
    public boolean needsSwing() {
        return false;
    }

    public void performAction(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes) throws ProjectException {
        Iterator<HierarchicalNode<?, ProjectException>> iterator = hierarchicalNodes.iterator();

        while(iterator.hasNext()) {
            HierarchicalNode hierarchicalNode = (HierarchicalNode)iterator.next();
            if (hierarchicalNode instanceof ModelSearchDataMatchInstanceHierarchicalNode) {
                ModelSearchDataMatchInstanceHierarchicalNode modelNode = (ModelSearchDataMatchInstanceHierarchicalNode)hierarchicalNode;
                ModelSearchData modelData = modelNode.getModelSearchData();
                File file = modelData.getFile();
                SimulinkLoadsaveMatch loadSaveMatch = (SimulinkLoadsaveMatch)SearchActionUtils.extractData(modelNode, SimulinkLoadsaveMatch.class);
                // A location exists only for matches recorded in this model's match data, so any
                // other match is skipped.
                if (modelData.getMatchData().containsKey(loadSaveMatch)) {
                    final MatchLocation matchLocation = (MatchLocation) modelData.getMatchData().get(loadSaveMatch);
                    // Only block-diagram locations provide a path to highlight; every other
                    // location kind is ignored.
                    if (matchLocation != null && matchLocation instanceof SimulinkBlockDiagramMatchLocation) {
                        final String blockPath = ((SimulinkBlockDiagramMatchLocation)matchLocation).getLocationForHighlighting();
                        // The highlight is passed as a callback so SearchActionUtils can run it as
                        // part of opening the file.
                        SearchActionUtils.openSystemAndAct(file, new ExceptionThrowingRunnable() {
                            @Override
                            public void run() throws ProjectException {
                                // Builds an feval request for hilite_system with the block path as
                                // its only argument.
                                MatlabFevalRequest request = new MatlabFevalRequest("hilite_system", Integer.valueOf(0), null, null, new Object[]{blockPath});
                                // Submits the request to the current MVM executor and hands the
                                // result to MatlabUtils.getUserMVMResult inside run(), which may
                                // throw ProjectException.
                                MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit((MatlabRequest)request));
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Uses exactly the same test as isApplicable.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes) {
        return this.isApplicable(hierarchicalNodes);
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes) {
        Iterator iterator = hierarchicalNodes.iterator();

        HierarchicalNode hierarchicalNode;
        // Scans until the first model match node. An empty collection returns false at once; for a
        // selection of [other node, match node], the loop passes the first and returns true on the
        // second.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            hierarchicalNode = (HierarchicalNode)iterator.next();
        } while(!(hierarchicalNode instanceof ModelSearchDataMatchInstanceHierarchicalNode));

        return true;
    }
}
