package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.reqmgt.ui.Tree;
import com.mathworks.toolbox.reqmgt.ui.TreeNode;

import java.awt.Image;

/**
 * This class implements the callback that populates the tree. The first time the user expands a
 * portion of the tree, a new populator object is created. When the callback is invoked due to
 * completion of the corresponding m-file execution, this class adds child nodes to the expanded
 * node from the results.
 */
class Populator implements CompletionObserver {
  
  private Tree _tree;
  private TreeNode _node;
   
  /**
   * Constructs a new Populator.
   * @param tree the tree that the RequirementBrowser holds
   * @param node the node of the tree that is expanded
   */
  Populator(Tree tree, TreeNode node) {
    
    _tree = tree;
    _node = node;
  }
  
  /**
   * This method is called when the corresponding m-file execution completes. Child nodes are
   * added to the expanded node from the results.
   * @param id the id of the Matlab execution
   * @param results an arrays of strings or objects
   */
  public void completed(int id, Object results) {

    // remove children nodes and twist expanded node down
    _tree.removeDescendants(_node);
    // The old children are removed and the node twisted before the status check. On error the node
    // stays expanded with no children.
    _tree.setItemTwisted(_node);
      
    // error occurred due to error in m-file
    if (Matlab.getExecutionStatus(id) != 0) {
      ReqUtil.displayErrDialog(_tree);
      return;
    }
      
    // The array length picks the format. Four arrays give nested nodes, three give leaves, and any
    // other length adds nothing.
    Object[] objResults = (Object[])results;
      
    // results with ids, requirement flags, child counts and link types
    if (objResults.length == 4) {
  
      // obtain data from results array
      String[] ids = (String[])objResults[0];
      // These arrays are parallel to ids. The flags are true only for "true" (any case), and
      // childCount must parse as an integer or NumberFormatException is thrown.
      String[] hasRequirement = (String[])objResults[1];
      String[] childCount = (String[])objResults[2];
      String[] linkType = (String[])objResults[3];
            
      // The child's path is the parent's path at [1] plus "/" plus the id. For example, "m/sub"
      // and "gain" give "m/sub/gain".
      Object[] userObject = (Object[]) _node.getUserObject();
       
      // The node is already emptied and twisted above, so a null id list leaves it expanded with
      // no children.
      if  (ids == null) {
          return;
      }
      
      for (int i =0; i < ids.length; i++) {  

          // hasRequirement, path, linkType, id
          Object[] userObj = {new Boolean(hasRequirement[i]), userObject[1] + "/" + ids[i], linkType[i], ids[i]};
          
          // create tree node with leaf node data
          TreeNode node = new TreeNode(ReqUtil.cleanUp(ids[i]), null, userObj);

          // The icon depends on the child's own flag and link type and on the requirement flags of
          // its ancestors.
          node.setImage(getImage(node, _tree, _node));
            
          // if no children set leaf
          if (new Integer(childCount[i]).intValue() == 0)  node.setCanHaveChildren(false);
          
          // add leaf to tree at correct position
          _tree.add(_node, node);
      }

    // results with paths, link types and full ids; these nodes have no children
    } else if (objResults.length == 3) {
              
      String[] path = (String[])objResults[0];
      String[] shortID = (String[])objResults[1];
      String[] fullID = (String[])objResults[2];

      // Iteration follows fullID, so path and shortID must be at least as long.
      for (int i = 0; i < fullID.length; i++) {
        // Every node in this format is flagged as a requirement, so it always gets a requirement
        // icon.
        boolean hasRequirement = true;
        // hasRequirement, path, linkType, id
        Object[] userObject = {new Boolean(hasRequirement), path[i], shortID[i], fullID[i]};
          
        // the node label is the last part of the full id
        TreeNode leafNode = new TreeNode(ReqUtil.cleanUp(getLastItem(fullID[i])), null, userObject);
        leafNode.setImage(getImage(leafNode, _tree, _node));
        leafNode.setCanHaveChildren(false);
          
        // add leaf to tree at correct position
        _tree.add(_node, leafNode);
      }
    }
  }
  
  /**
   * This method retrieves the appropriate icon image to be displayed in the tree based on the type
   * of tree node.
   * @param node the node whose user object holds the data in particular order
   * @param tree the tree being populated
   * @param parentNode the node the new node is added to
   * @return image the associated icon image to display next to the node in the tree
   */
  private Image getImage(TreeNode node, Tree tree, TreeNode parentNode) {

    // [0] must be a Boolean and [2] a non-null String, or this throws. Unknown link types fall
    // back to the default icon of each set.
    Object[] userObject = (Object[])node.getUserObject();
    boolean isRequirement = ((Boolean)userObject[0]).booleanValue();
    String linkType = (String)userObject[2];
    
    // if this object is a requirement, then return appropriate requirement based on link type
    if (isRequirement) {
      if (linkType.equals("SubSystem")) return ReqModel._image2.getImage();
      else if (linkType.equals("StateflowSubsystem")) return ReqModel._image11.getImage();
      else if (linkType.equals("StateflowState")) return ReqModel._image14.getImage();
      else if (linkType.equals("StateflowTransition")) return ReqModel._image17.getImage();
      else return ReqModel._image5.getImage();
    
    // if this object is not a requirement, check whether one of its parents is a requirement
    } else {
      // The parent's chain is checked, not the new node, whose flag is already known to be false
      // here.
      if (hasRequirementParent(parentNode, tree)) {
        if (linkType.equals("SubSystem")) return ReqModel._image3.getImage();
        else if (linkType.equals("StateflowSubsystem")) return ReqModel._image12.getImage();
        else if (linkType.equals("StateflowState")) return ReqModel._image15.getImage();
        else if (linkType.equals("StateflowTransition")) return ReqModel._image18.getImage();
        else return ReqModel._image6.getImage();
      } else {
        if (linkType.equals("SubSystem")) return ReqModel._image4.getImage();
        else if (linkType.equals("StateflowSubsystem")) return ReqModel._image13.getImage();
        else if (linkType.equals("StateflowState")) return ReqModel._image16.getImage();
        else if (linkType.equals("StateflowTransition")) return ReqModel._image19.getImage();
        else return ReqModel._image7.getImage();
      }
    }
  }
  
  // returns whether the node or any node on its path in the tree is a requirement
  private boolean hasRequirementParent(TreeNode node, Tree tree) {
  
      // The node itself counts, so a requirement parent returns true without walking the path.
      boolean hasRequirement = ((Boolean)((Object[])node.getUserObject())[0]).booleanValue();
      
      if (hasRequirement) return hasRequirement;
      
      // Every node returned by getPath must carry an Object[] user object with a Boolean at [0].
      TreeNode[] parentPath = tree.getPath(node);
      
      // check whether any parent node is a requirement
      for (int i = 0; i < parentPath.length && !hasRequirement; i++) {
        hasRequirement = ((Boolean)((Object[])parentPath[i].getUserObject())[0]).booleanValue();
        if (hasRequirement) return hasRequirement;
      }
      return false;
  }
  
  // returns the part after the last "/", or, if the name contains "//", the part before the last
  // "//" (after its last "/") followed by the rest from the last "//"
  private String getLastItem(String name) {
  
    // For example, "a/b/c" gives "c", "abc" gives "abc" (lastIndexOf is -1), and "a/b//c" gives
    // "b//c".
    if (name.indexOf("//") == -1) {
      return name.substring(name.lastIndexOf("/") + 1);
    } else {
      String newName = name.substring(name.lastIndexOf("//"));
      String temp = name.substring(0, name.lastIndexOf("//"));
      newName = temp.substring(temp.lastIndexOf("/") + 1) + newName;
      
      return newName;
    }
  }
}
