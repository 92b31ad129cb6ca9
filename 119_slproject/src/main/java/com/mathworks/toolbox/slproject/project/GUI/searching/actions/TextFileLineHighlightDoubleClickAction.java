/*
 * Double-click handler for text-match nodes in search results. For each selected node that holds a
 * substring match in a text file, it looks up the match's location. It then asks MATLAB, on the
 * project executor, to run opentoline on the file path and that location. needsSwing reports true,
 * so the loop itself runs on the Swing thread. The handler applies when at least one selected node
 * is a text-file match node, and it ignores other nodes in the selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.actions;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileMatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileSubstringSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.TextFileSubstringSearchDataMatchInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;

public class TextFileLineHighlightDoubleClickAction implements HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException> {
    @Override
    public Class<AbstractSearchDataMatch> getValueType() {
        return AbstractSearchDataMatch.class;
    }

    @Override
    public boolean needsSwing() {
        return true;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        for(HierarchicalNode nodeWithWildData : nodes) {
            if (nodeWithWildData instanceof TextFileSubstringSearchDataMatchInstanceHierarchicalNode) {
                @SuppressWarnings("unchecked") final TextFileSubstringSearchDataMatchInstanceHierarchicalNode node = (TextFileSubstringSearchDataMatchInstanceHierarchicalNode) nodeWithWildData;

                final File textFile = node.getBasicSearchData().getResult();
                // The match object is the key into the parent search data's match map, and the
                // value stored under it gives the location.
                TextFileSubstringSearchDataMatch dataMatch = SearchActionUtils.extractData(node, TextFileSubstringSearchDataMatch.class);
                MatchLocation matchLocation = (MatchLocation) node.getBasicSearchData().getMatchData().get(dataMatch);
                // Matches whose location is of another kind, or missing (null fails instanceof),
                // are skipped without a message.
                if (matchLocation instanceof TextFileMatchLocation) {
                    final TextFileMatchLocation textFileMatchLocation = (TextFileMatchLocation) matchLocation;
                    // The MATLAB request is submitted from a project executor task, not from the
                    // Swing thread that runs this loop.
                    ProjectExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            openCommand(textFile, textFileMatchLocation);
                        }
                    });
                }
            }
        }
    }

    private void openCommand(File textFile, TextFileMatchLocation textFileMatchLocation) {
        // Requests zero output values from opentoline, with the file path and the highlight
        // location as its two arguments.
        MatlabFevalRequest matlabfevalRequest = new MatlabFevalRequest(
                "opentoline", Integer.valueOf(0),
                MatlabRequest.NULL_WRITER,
                MatlabRequest.NULL_WRITER,
                textFile.getPath(),
                textFileMatchLocation.getLocationForHighlighting());

        MvmContext.get().getExecutor().submit(matlabfevalRequest);
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        // Uses the same test as isApplicable: true as soon as one node is a text-file match node,
        // so a mixed selection can be performed, and only the matching nodes are acted on.
        return isApplicable(nodes);
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        for (HierarchicalNode node : nodes) {
            if (node instanceof TextFileSubstringSearchDataMatchInstanceHierarchicalNode) {
                return true;
            }
        }

        return false;
    }
}
