package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.decorator.impl.AbstractComparisonAction;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindUtils;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.comparisons.util.ResourceManager;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.XMLCompActionFind;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.TreeModelUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodeGUIUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.FindXmlComparisonToolstripContributor;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Comparison report decorator for XML comparisons that searches for a string supplied by the user.
 *
 */
public class SearchableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {

    /**
     * Created in the field initializer so it exists before initializeAction passes it to the find
     * action in the constructor.
     */
    private final FindClientInterface fFindClient = new XMLCompFind();
    private FindParentListener fFindListener;

    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;

    private AbstractComparisonAction fFindAction;

    private Object fLeftLastClickedNode;
    private Object fRightLastClickedNode;
    
    /**
     * Construct a new instance that is searchable.
     *
     * @throws NullPointerException if any of the arguments are null
     */
    public SearchableXMLComparisonReport(XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> report) {
        super(report);

        initializeAction();

        //initialize find process after all the panels have been populated
        report.addListener(new ComparisonReportAdapter() {
            public void finishedDecoration() {
                registerFindClient();
                addListenersToTrees();
            }
        });

        fToolstripConfigurationContributor = new FindXmlComparisonToolstripContributor(fFindAction);
    }

    /** {@inheritDoc} */
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(configuration);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfig);
        return toolstripConfig;
    }

    /**
     * {@inheritDoc}
     *
     * Disables the controls associated with searching for text in the comparison report (and table panel).
     */
    @Override
    public void disableControls() {
        super.disableControls();
        fFindAction.setEnabled(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        // fFindListener is non-null only while a find parent is attached. That parent is told the
        // client is closing before the client is unregistered.
        if (fFindListener != null){
            fFindListener.closing(fFindClient);
        }
        FindClientRegistry.unregister(fFindClient);
    }

    /**
     * {@inheritDoc}
     *
     * Enables the controls associated with searching for text in the comparison report (and table panel).
     */
    @Override
    public void enableControls() {
        super.enableControls();
        fFindAction.setEnabled(true);
    }

    /**
     * This method resets the fLeftLastClickedNode and fRightLastClickedNode variables used for keeping track of what tree
     * node was clicked last (searching is done starting here).
     */
    @Override
    public void reset() {
        super.reset();
        // This stops a node clicked in the previous trees from being used as the search start.
        fLeftLastClickedNode = null;
        fRightLastClickedNode = null;
    }

    private void addListenersToTrees(){
        getLeftTree().addMouseListener(new LeftTreeNodeClickedListener());
        getRightTree().addMouseListener(new RightTreeNodeClickedListener());
    }

    private void initializeAction() {
        fFindAction = new XMLCompActionFind(fFindClient);
        fFindAction.setEnabled(false);
    }

    private void registerFindClient() {
        FindClientRegistry.register(fFindClient,
                new String[]{GUIUtil.getOwningComparisonReport(getCentralComponent()).getShortTitle()}, false);
    }

    /**
     * This class is responsible for setting the fLeftLastClickedNode variable so that the find method knows what
     * tree node to start searching from. This variable is set when the mouse is pressed in the left tree.
     *
     */
    private class LeftTreeNodeClickedListener extends MouseAdapter{

        public void mousePressed(MouseEvent e) {
            // The closest row is used even when the press is beside a row. A null path occurs when
            // the tree shows no rows.
            TreePath path = getLeftTree().getClosestPathForLocation(e.getX(), e.getY());
            if (path == null){
                return;
            }
            fLeftLastClickedNode = path.getLastPathComponent();
        }
    }

    /**
     * This class is responsible for setting the fRightLastClickedNode variable so that the find method knows what
     * tree node to start searching from. This variable is set when the mouse is pressed in the right tree.
     *
     */
    private class RightTreeNodeClickedListener extends MouseAdapter{

        public void mousePressed(MouseEvent e) {
            TreePath path = getRightTree().getClosestPathForLocation(e.getX(), e.getY());
            if (path == null){
                return;
            }
            fRightLastClickedNode = path.getLastPathComponent();
        }
    }

    /**
     * Find client for the comparison.
     * When a user searches for text in a comparison this class is primarily responsible for reading the contents of the
     * trees and table and looking for text.
     *
     */
    private class XMLCompFind implements FindClientInterface{

        /**
         * The previous indices mark where the last match was found. Integer.MIN_VALUE and
         * Integer.MAX_VALUE mean no position. fCheckNode true means the next step checks a node's
         * name; false means it checks that node's parameters.
         */
        private int fPreviousNodeIndex;
        private int fPreviousParameterIndex;
        private boolean fCheckNode;

        protected XMLCompFind(){
            initializeVariables();
        }

        public void findForward(FindEvent event) {
            findStringInTrees(event.getFindString(), event.getOptions(), true);
        }

        public void findBack(FindEvent event) {
            findStringInTrees(event.getFindString(), event.getOptions(), false);
        }

        public Component getInvoker() {
            return getCentralComponent();
        }

        /**
         * Closing the find parent resets the position and highlighting, so the next search starts
         * from a click or the selection.
         */
        public void removeFindParentListener(FindParentListener findParentListener) {
            fFindListener = null;
            initializeVariables();
            clearTreeHighlighting();
            clearTableHighlighting();
        }

        public void addFindParentListener(FindParentListener findParentListener) {
            fFindListener = findParentListener;
        }

        public void replace(FindEvent findEvent) {
            // Not implemented

        }

        public void replaceAll(FindEvent findEvent) {
            // Not implemented

        }

        public void bringForward() {
            // Not implemented

        }

        public Frame getParentFrame() {
            return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, getCentralComponent());
        }

        //This method is responsible for finding the users search string in both the trees and table.
        // Nodes are visited one after another; for each node its name in the tree is checked first,
        // then its visible parameters in the table.

        private void findStringInTrees(String toFind, int options, boolean forward) {

            // Option flags: 1 = match case, 4 = whole word, 2 = wrap around.
            boolean match = (options & 1) != 0;
            boolean wholeWord = (options & 4) != 0;
            boolean wrap = (options & 2) != 0;

            // Left-tree nodes come first, then right-tree nodes. A forward search therefore runs
            // from the end of the left tree into the start of the right tree.
            List<Object> allNodes = getAllNodes();
            int indexOfNodeToSearchFrom = getIndexOfNodeToSearchFrom(allNodes);
            int step = forward ? 1 : -1;
            int nodeIndex = determineNextNodeIndex(indexOfNodeToSearchFrom, forward);

            boolean matchFound = false;
            int localParameterIndex;
            // This budget allows one pass over the nodes and falls by one each time a node is
            // passed without a match. It stops a wrapping search from looping forever. An empty
            // list never enters the loop and goes straight to the not-found message.
            int index = allNodes.size();
            int startingIndex = fPreviousParameterIndex;

            //index limits how many nodes can be stepped past before the search gives up.
            while(index > 0){
                //if the index was previously set to the beginning and the user is going back, set the index
                // towards the end.
                if (nodeIndex < 0){
                    if(wrap){
                        nodeIndex = allNodes.size() - 1;
                    } else{
                        break;
                    }
                }
                //Track whether the user has reached the end of the tree, and the user's search wants to wrap, reset the index
                //to the beginning of the tree.  If user is at the end an doesn't want to wrap, break.
                else if (nodeIndex >= allNodes.size()){
                    if(wrap){
                        nodeIndex = 0;
                    }
                    else{
                        break;
                    }
                }

                LightweightNode node = (LightweightNode)allNodes.get(nodeIndex);

                // Forward order per node is name, then parameters, then the next node. Backward
                // order is parameters from last to first, then the name, then the previous node.
                // Backward is the exact reverse of forward.
                if (!fCheckNode){
                    List<String> parameters = getParameterStringsToSearch(node);
                    startingIndex = getIndexOfParameterToSearchFrom(forward, startingIndex, parameters);
                    // The bounds stop at either end of the list, whichever direction step takes.
                    for (localParameterIndex = startingIndex; localParameterIndex < parameters.size()&& localParameterIndex >= 0; localParameterIndex += step){
                        startingIndex = localParameterIndex;
                        String parameter = parameters.get(localParameterIndex);
                        matchFound = isMatchFoundInString(parameter, new StringFindCriteria(toFind, match, wholeWord));
                        if(matchFound){
                            clearTreeHighlighting();
                            getTreeForNode(node).setSelectionPath(TreeModelUtils.getTreePathForNode(node));
                            //Parameters come in name/value pairs: pass the name and whether the match is in the value.
                            getTable().setHighlight(node, parameters.get(localParameterIndex - localParameterIndex % 2), toFind, localParameterIndex % 2 != 0);
                            break;
                        }
                    }
                    if (!matchFound){
                        fCheckNode = true;
                        if (forward){
                            nodeIndex++;
                            index--;
                        }
                    }
                }
                else{
                    fCheckNode = false;
                    startingIndex = forward ? Integer.MIN_VALUE : Integer.MAX_VALUE; //reset parameter index so the node's parameters are searched from the start
                    matchFound = isMatchFoundInString(node.getName(), new StringFindCriteria(toFind, match, wholeWord));
                    if(matchFound){
                        clearTableHighlighting();
                        DeltaMJTree tree = getTreeForNode(node);
                        tree.setSelectionPath(TreeModelUtils.getTreePathForNode(node));
                        DeltaMJTree partnerTree = getPartnerTree(tree);
                        partnerTree.removeHighlighting();
                        tree.highlightNode(node, toFind);
                    }
                    else if (!forward){
                        nodeIndex += step;
                        index--;
                    }
                }
                if (matchFound){
                    // Saving the position lets the next search resume just past this match. After
                    // a name match, startingIndex holds a sentinel, so that node's parameters are
                    // searched from their first or last entry.
                    fPreviousNodeIndex = nodeIndex;
                    fPreviousParameterIndex = startingIndex;
                    break;
                }
            }
            // The saved position is left as it was when nothing is found.
            if (!matchFound){
                clearTableHighlighting();
                clearTreeHighlighting();
                MJOptionPane.showMessageDialog((Component)getCentralComponent(), (ResourceManager.format("find.nothingfound", new Object[]{toFind})), ResourceManager.getString("find.title"), JOptionPane.INFORMATION_MESSAGE);
            }
        }

        
        boolean isMatchFoundInString(String originalFoundStr, StringFindCriteria findCriteria){
            // Newlines become spaces so a value that spans lines is matched as one line of text.
            String foundStr = GUIUtil.replaceNewlineCharactersWithSpaces(originalFoundStr);
            return StringFindUtils.isMatchFoundInString(foundStr,findCriteria);
        }

        private void clearClickedNodes(){
            fLeftLastClickedNode = null;
            fRightLastClickedNode = null;
        }

        private List<Object> getAllNodes(){
            List<Object> allNodes = new ArrayList<Object>();
            allNodes.addAll(getLeftTree().getNodeList());
            allNodes.addAll(getRightTree().getNodeList());
            return allNodes;
        }

        /**
         * Priority: a clicked node, used once and then cleared; then the position of the last
         * match; then the current selection in the left tree, then the right; otherwise node 0.
         */
        private int getIndexOfNodeToSearchFrom(List<Object> allNodes){
            int startNodeIndex;
            Object node = getClickedNode();
            if (node != null){
                startNodeIndex = allNodes.indexOf(node);
                clearClickedNodes();
            }
            else{
                if (!isInitializedValue(fPreviousNodeIndex)){
                    startNodeIndex = fPreviousNodeIndex;
                }
                else {
                    node = getSelectedNode();
                    if (node == null){
                        startNodeIndex = 0;
                    }
                    else {
                        startNodeIndex = allNodes.indexOf(node);
                    }
                }
            }
            return startNodeIndex;
        }

        /**
         * A sentinel start means beginning at the first parameter going forward or the last going
         * back. Otherwise the start moves one past the previous match. For example, previous 2
         * gives 3 forward or 1 backward.
         */
        private int getIndexOfParameterToSearchFrom(boolean forward, int startIndex, Collection parameters) {
            int parameterIndex;
            if(!forward && isInitializedValue(startIndex)){
                parameterIndex = parameters.size() - 1;
            }
            else if (forward && isInitializedValue(startIndex)){
                parameterIndex = 0;                
            }
            else {
                parameterIndex  = startIndex + (forward ? 1: -1);
            }
            return parameterIndex;
        }

        /**
         * If both trees were clicked since the last search, the left click wins.
         */
        private Object getClickedNode() {
            Object node;
            if (fLeftLastClickedNode != null){
                node = fLeftLastClickedNode;
            }
            else {
                node = fRightLastClickedNode;
            }
            return node;
        }

        //return value is in the format of Name, value, Name, value.  This list contains visible parameters only.
        private List<String> getParameterStringsToSearch(LightweightNode node){

            Collection<LightweightParameter> parameters = NodeGUIUtils.getVisibleParameters(node);
            List<String> parameterStrings = new ArrayList<String>();
            for(LightweightParameter param: parameters){
                parameterStrings.add(param.getName());
                parameterStrings.add(param.getValue());
            }
            return parameterStrings;
        }

        private Object getSelectedNode(){
            Object selectedNode = getSelectedNodeFromTree(getLeftTree());

            if (selectedNode == null){
                selectedNode = getSelectedNodeFromTree(getRightTree());
            }
            return selectedNode;
        }

        private Object getSelectedNodeFromTree(JTree tree){
            Object selectedNode = null;
            if (tree.getSelectionPath() != null){
                selectedNode = tree.getSelectionPath().getLastPathComponent();
            }
            return selectedNode;
        }

        private DeltaMJTree<TwoSourceDifference<LightweightNode>> getTreeForNode(LightweightNode selectedNode){
            DeltaMJTree<TwoSourceDifference<LightweightNode>> tree = null;
            List<LightweightNode> leftTreeList = getLeftTree().getNodeList();
            List<LightweightNode> rightTreeList = getRightTree().getNodeList();
            // Returns null when the node is in neither tree.
            if (leftTreeList.contains(selectedNode)){
                tree = getLeftTree();
            }
            else if (rightTreeList.contains(selectedNode)){
                tree = getRightTree();
            }
            return tree;
        }

        private DeltaMJTree<TwoSourceDifference<LightweightNode>> getPartnerTree(DeltaMJTree<TwoSourceDifference<LightweightNode>> tree){
            //XMLComp only has 2 trees
            return (tree.equals(getLeftTree())) ? getRightTree() : getLeftTree();
        }

        private void clearTreeHighlighting(){
            getLeftTree().removeHighlighting();
            getRightTree().removeHighlighting();
        }

        private void clearTableHighlighting(){
            getTable().removeHighlight();
        }

        /**
         * Moves the start by one node: past the node of the previous stop when its name check is
         * due, or back one node when searching backward with parameters due and no saved parameter
         * position.
         */
        private int determineNextNodeIndex(int nodeIndex, boolean forward) {
            if(fCheckNode && nodeIndex == fPreviousNodeIndex){
                nodeIndex += forward ? 1 : -1;
            }
            else if (!forward && !fCheckNode && isInitializedValue(fPreviousParameterIndex)){
                    nodeIndex--;
            }
            return nodeIndex;
        }


        /**
         * True for the sentinels, which mean no position is recorded. This is the opposite of what
         * the name suggests.
         */
        private boolean isInitializedValue(int index){
            return index == Integer.MAX_VALUE || index == Integer.MIN_VALUE;

        }

        /**
         * Clears the saved position and makes the next step a name check.
         */
        private void initializeVariables() {
            fPreviousParameterIndex = Integer.MIN_VALUE;
            fPreviousNodeIndex = Integer.MIN_VALUE;
            fCheckNode = true;
        }
    }
}
