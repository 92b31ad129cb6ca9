package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.toolbox.reqmgt.ui.Tree;
import com.mathworks.toolbox.reqmgt.ui.TreeModelInterface;
import com.mathworks.toolbox.reqmgt.ui.TreeNode;

import java.awt.Image;
import java.util.ResourceBundle;

/**TreeNode contains a userObject which contains different types of information
 * depending on the type of node.
 *   
 * <br>Requirements Browser displays a single Table as a list, but populates it 
 * differently according to the type of user selected. This class support file and model nodes.
 * This is an implementation class, hence package visible.
 * 
 * */
class ReqModel implements TreeModelInterface {
    final static transient ResourceBundle _resources = ReqUtil.getResourceBundle();

    /**
     * Cache for the class that locates the image files. Static initializers run in textual order,
     * so the first image's initializer loads it through classForName and every later one reuses
     * it.
     */
    static Class _modelClass;

    //Associate image info
    static MWImageResource _image1 = new MWImageResource("resources/mdl.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image2 = new MWImageResource("resources/subsystem.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image3 = new MWImageResource("resources/subsystem1.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image4 = new MWImageResource("resources/subsystem2.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image5 = new MWImageResource("resources/block.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image6 = new MWImageResource("resources/block1.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image7 = new MWImageResource("resources/block2.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image8 = new MWImageResource("resources/m.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image9 = new MWImageResource("resources/m1.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));
    static MWImageResource _image10 = new MWImageResource("resources/projectviewer_16x16C.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    // Stateflow images
    static MWImageResource _image11 = new MWImageResource("resources/chart.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image12 = new MWImageResource("resources/chart1.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image13 = new MWImageResource("resources/chart2.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image14 = new MWImageResource("resources/state.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image15 = new MWImageResource("resources/state1.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image16 = new MWImageResource("resources/state2.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image17 = new MWImageResource("resources/trans.gif",
            ((_modelClass == null) ? (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image18 = new MWImageResource("resources/trans1.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    static MWImageResource _image19 = new MWImageResource("resources/trans2.gif", ((_modelClass == null) ?
            (_modelClass = classForName("com.mathworks.toolbox.reqmgt.ReqModel")) : _modelClass));

    private Matlab _matlab = new Matlab();

    private String _model = new String();
    private String _fileName = new String();
    private String _requirementSystem = new String();
    /**
     * Shared by every ReqModel instance. The same node object is added under whichever node is
     * being expanded.
     */
    private static final TreeNode _messageNode = new TreeNode(_resources.getString("messageNodeText"),
            null, null);

    ReqModel(String fileName, String model, String requirementSystem) {
        _fileName = fileName;
        _model = model;
        _requirementSystem = requirementSystem;
        // Runs on every construction, but it always sets the same value on the shared node, so
        // repeating it changes nothing.
        _messageNode.setCanHaveChildren(false);
    }

    /**gets the model or system name */
    public String getSystem() {
        return _model;
    }

    /**populates the node with table information by taking in the remaining
     * information in userObject
     * @param node the parent node to be expanded
     * @param tree that contains the parent node to be expanded
     */
    public void populateNode(TreeNode node, Tree tree) {
        try {
            // Names ending in ".m" or ".M" take the file path. Every other name, including other
            // letter cases, is treated as a model.
            if (_fileName.endsWith(".m") || _fileName.endsWith(".M")) {
                populateNodeFile(node, tree);
            } else {
                populateNodeModel(node, tree);
            }
        } catch (Exception ex) {
            // Any failure in the MATLAB calls is reported through the error dialog and is not
            // propagated. The tree keeps whatever was added before the failure.
            ReqUtil.displayErrDialog(tree);
        }
    }

    /**renders the node as a cell with the image data and text data passed in
     * by userObject*/
    public TreeNode renderCell(TreeNode node, Tree tree) {
        Object[] userObject = (Object[]) node.getUserObject();
        boolean valid = false;

        try {
            // This checks the tree's selected node, not the node argument. If the check throws,
            // valid stays false.
            valid = hasRequirement(tree);
        } catch (Exception ex) {
            ReqUtil.displayErrDialog(tree);
        }

        // This flag must be written before getImage runs, because getImage and
        // hasRequirementParent both read userObject[0].
        userObject[0] = new Boolean(valid);

        if (_fileName.endsWith(".m") || _fileName.endsWith(".M")) {
            if (valid) {
                node.setImage(_image8.getImage());
            } else {
                node.setImage(_image9.getImage());
            }
        } else {
            node.setImage(getImage(node, tree));
        }

        return node;
    }

    /**populates the file node with table information by taking in the remaining
     * information in userObject
     * @param node the parent node to be expanded
     * @param tree that contains the parent node to be expanded
     */
    private void populateNodeFile(TreeNode node, Tree tree) throws Exception {
        // A null node means the root must be built. A file root's userObject has only two entries:
        // the flag and _model.
        if (node == null) {
            Object[] userObject = new Object[] { new Boolean(false), _model };
            TreeNode rootNode = new TreeNode("File", _image10.getImage(), userObject);

            tree.add(node, rootNode);
            tree.select(rootNode, true);
            tree.setExpanded(rootNode, true);

            return;
        }

        boolean hasReq = hasRequirement(tree);
        // Layout: [0] the requirement flag, [1] the full file name, [2] the type "File", [3] the
        // name without its directory.
        Object[] userObject = new Object[4];
        userObject[1] = _fileName;
        userObject[2] = "File";

        // The last entry holds the file name without its directory
        String separator = System.getProperty("file.separator");
        // With no separator, lastIndexOf returns -1 and substring(0) keeps the whole name. For
        // example, "/a/b/f.m" with "/" gives "f.m".
        int index = _fileName.lastIndexOf(separator);
        userObject[3] = _fileName.substring(index + 1);

        TreeNode fileNode = new TreeNode(_model, null, userObject);
        fileNode.setCanHaveChildren(false);

        if (hasReq) {
            fileNode.setImage(_image8.getImage());
            userObject[0] = new Boolean(true);
            tree.add(node, fileNode);
        } else {
            fileNode.setImage(_image9.getImage());
            userObject[0] = new Boolean(false);
            tree.add(node, fileNode);
        }
    }

    /**reverts the root to "lite" mode by replacing the userObject if Requirements Browser
     * requires it.  The result set in this mode is derived from rmlinked instead of rmreqs.
     * This mode is relevant only for the hierarchy view.    
     * @param node the node to be replaced
     */
    public void reloadRoot(final TreeNode node) {
        if (ReqUtil.isAllNodesVisible()) {
            CompletionObserver observer = new CompletionObserver() {
                public void completed(int status, Object value) {
                    boolean reqExist = false;

                    // Status 0 means the call succeeded. Here any non-null result counts as a
                    // requirement, unlike populateNodeModel, which parses the third output.
                    if (Matlab.getExecutionStatus(status) == 0) {
                        if (value != null) {
                            reqExist = true;
                        }
                    }

                    Object[] userObject = new Object[] { new Boolean(reqExist), _model, "blockdiagram",
                            _model };
                    node.setUserObject(userObject);
                }
            };

            // Asynchronous call with three outputs. The node keeps its old userObject until the
            // observer runs.
            new Matlab().feval("rmreqs",
                    new Object[] { _requirementSystem, _model, _model, _model }, 3, observer);
        } else {
            // When only linked items are shown, MATLAB is not queried and the flag is false.
            Object[] userObject = new Object[] { new Boolean(false), _model, "blockdiagram", _model };
            node.setUserObject(userObject);
        }
    }

    /**populates the model node with table information by taking in the remaining
     * information in userObject
     * @param node the parent node to be expanded
     * @param tree that contains the parent node to be expanded
     */
    private void populateNodeModel(TreeNode node, final Tree tree) throws Exception {
        // For model node, _model is model name
        if (node == null) {
            if (ReqUtil.isAllNodesVisible()) {
                CompletionObserver observer = new CompletionObserver() {
                    public void completed(int status, Object value) {
                        boolean reqExist = false;

                        if (Matlab.getExecutionStatus(status) == 0) {
                            if ((value != null) && (value instanceof Object[])) {
                                Object[] objValue = (Object[]) value;

                                if (objValue.length >= 2) {
                                    // The third output holds boolean strings, and only its first
                                    // entry is read.
                                    String[] exists = (String[]) objValue[2];

                                    if (exists.length > 0) {
                                        // new Boolean(String) is true only for "true", ignoring
                                        // case. Any other text gives false.
                                        reqExist = new Boolean(exists[0]).booleanValue();
                                    }
                                }
                            }
                        }

                        Object[] userObject = new Object[] { new Boolean(reqExist), _model, "blockdiagram",
                                _model };

                        // The root is added inside the observer, so it appears only after MATLAB
                        // replies.
                        TreeNode rootNode = new TreeNode(_model, _image1.getImage(), userObject);
                        tree.add((TreeNode) null, rootNode);
                        tree.setExpanded(rootNode, true);
                    }
                };

                new Matlab().feval("rmreqs", new Object[] { _requirementSystem, _model, _model,
                        _model }, 3, observer);
            } else {
                // In linked-only mode the root is built at once with the flag set to false.
                Object[] userObject = new Object[] { new Boolean(false), _model, "blockdiagram", _model };

                TreeNode rootNode = new TreeNode(_model, _image1.getImage(), userObject);
                tree.add((TreeNode) null, rootNode);
                tree.setExpanded(rootNode, true);
            }

            return;
        }

        // Added before the asynchronous children query is issued, so the expanded node has a child
        // while the query runs.
        tree.add(node, _messageNode);
        // children of all the model level subsystem

        Object[] userObject = (Object[]) node.getUserObject();
        // userObject[1] holds the system path and [2] holds the node type.
        String system = (String) userObject[1];
        String type = (String) userObject[2];

        if (ReqUtil.isAllNodesVisible()) {
            // Stateflow types need the model as well as the system. Other types query by system
            // alone.
            if (type.equals("StateflowSubsystem") || type.equals("StateflowState")) {
                _matlab.feval("rmsfchildren", new String[] { _model, system }, 4, new Populator(tree,
                        node));
            } else {
                _matlab.feval("rmslchildren", new String[] { system }, 4, new Populator(tree, node));
            }
        } else {
            // In linked-only mode children are looked up by the node's display text, not by
            // userObject[1].
            _matlab.feval("rmlinked", new String[] { _requirementSystem, _model, node.getText() }, 3,
                    new Populator(tree, node));
        }
    }

    /**
     * Description: checks whether the node selected in the tree has any requirement
     * Input: tree that contains the selected node
     */
    private boolean hasRequirement(Tree tree) throws Exception {
        // For model node, _model is model name
        TreeNode node = tree.getSelectedNode();
        Object[] userObject = (Object[]) node.getUserObject();
        String system = (String) userObject[1];

        // For files, the file name replaces the system. The fourth argument is null when
        // userObject has no fourth entry, as on the two-entry file root. This call waits for the
        // result.
        Object result = _matlab.feval("rmreqs", new Object[] { _requirementSystem,
                (_fileName.endsWith(".m") || _fileName.endsWith(".M")) ? _fileName : system,
                getSystem(), ((userObject.length > 3) ? userObject[3] : null) }, 3);

        // The third rmreqs output holds boolean strings
        Object[] exists = (Object[]) result;
        // Returns true if any entry reads "true". An empty array gives false.
        String[] stringExists = (String[]) exists[2];

        for (int i = 0; i < stringExists.length; i++) {
            if ((new Boolean(stringExists[i])).booleanValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Description: derives the requirement icon relative to its parent icons.  The
     *   images in the Requirements Browser imply the parents (for block-level items)
     *   the parents contain requirements.
     * Input: model-level TreeNode and tree
     */
    private Image getImage(TreeNode node, Tree tree) {
        Object[] userObject = (Object[]) node.getUserObject();
        // Unboxing requires userObject[0] to be a non-null Boolean. renderCell sets it just before
        // calling this.
        boolean hasReq = (Boolean) userObject[0];
        String nodeType = (String) userObject[2];

        // Three tiers: the node's own requirement, then a requirement on the path, then none. Each
        // tier has one icon per type, and unrecognised types fall back to the block icons.
        if (hasReq) {
            if (nodeType.equals("SubSystem")) {
                return _image2.getImage();
            } else if (nodeType.equals("StateflowSubsystem")) {
                return _image11.getImage();
            } else if (nodeType.equals("StateflowState")) {
                return _image14.getImage();
            } else if (nodeType.equals("StateflowTransition")) {
                return _image17.getImage();
            } else {
                return _image5.getImage();
            }
        } else if (hasRequirementParent(node, tree)) {
            if (nodeType.equals("SubSystem")) {
                return _image3.getImage();
            } else if (nodeType.equals("StateflowSubsystem")) {
                return _image12.getImage();
            } else if (nodeType.equals("StateflowState")) {
                return _image15.getImage();
            } else if (nodeType.equals("StateflowTransition")) {
                return _image18.getImage();
            } else {
                return _image6.getImage();
            }
        } else {
            if (nodeType.equals("SubSystem")) {
                return _image4.getImage();
            } else if (nodeType.equals("StateflowSubsystem")) {
                return _image13.getImage();
            } else if (nodeType.equals("StateflowState")) {
                return _image16.getImage();
            } else if (nodeType.equals("StateflowTransition")) {
                return _image19.getImage();
            } else {
                return _image7.getImage();
            }
        }
    }

    /**
     * Description: derive if its parent or grandparent has a requirement. If the parent or
     * grandparent has a requirement, its icon symbolizes that property.
     * @param model-level TreeNode, and tree Returns whether any parent has a requirement
     */
    private boolean hasRequirementParent(TreeNode node, Tree tree) {
        // The node's own flag is checked first, so a node with a requirement counts as its own
        // requirement parent.
        Object[] userObject = (Object[]) node.getUserObject();
        boolean hasReq = (Boolean) userObject[0];

        if (hasReq) {
            return hasReq;
        }

        TreeNode[] nodes = tree.getPath(node);

        // Every node returned by getPath is checked, not just the parent and grandparent. The
        // first true flag ends the search.
        for (int i = 0; (i < nodes.length) && !hasReq; i++) {
            userObject = (Object[]) nodes[i].getUserObject();
            hasReq = (Boolean) userObject[0];

            if (hasReq) {
                return hasReq;
            }
        }

        return false;
    }

    /**
     * Description: simple method to load a class object by name
     * @param className fully qualified class name
     * @returns the loaded class
     */
    static Class classForName(String className) {
        // The checked exception is turned into an error so this can be called from static field
        // initializers. A failure aborts class initialization.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
