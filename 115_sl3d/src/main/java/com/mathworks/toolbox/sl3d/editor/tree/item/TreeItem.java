package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.edit.table.TreeItemTableModel;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.icons.SL3DIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class TreeItem extends DefaultMutableTreeNode 
{
  /**
   * Base node of the scene tree. Subclasses supply labels, icon name and the name-change callback.
   */
  SceneTree fTree                    = null;                                                                                           // Scene tree item belongs to
  TreeItemTableModel editTableModel  = null;                                                                                           // Table items name/value displayed when selecting tree item
  String fName                       = "";                                                                                             // VRML node name
  String fType                       = "";                                                                                             // VRML node type  
  boolean fTagged                    = false;                                                                                          // True on built-in nodes which are parent and children of nodes modified in Proto prototypes (field or prototype name) 
  private double[] worldid;                                                                                                            // Id consisting of all parents levels and names and this node level and name/node_index and node_children_number
  String fLevelId                    = "";                                                                                             // Unique node identifier consisting of node level and node_index or node_name (used to update node table when changing tree selection)      
  
  // Statically define VRML nodes
  public static List<String> childNodeTypes = Arrays.asList(new String[] {"Anchor", "Background", "Billboard", "Collision", "ColorInterpolator",        
                                  "CoordinateInterpolator", "CylinderSensor", "DirectionalLight", "Fog", "Group", "Inline",
                                  "LOD", "NavigationInfo", "NormalInterpolator", "OrientationInterpolator", "PlaneSensor",
                                  "PointLight", "PositionInterpolator", "ProximitySensor", "ScalarInterpolator", "Script", "Shape",
                                  "Sound", "SpotLight", "SphereSensor", "Switch", "TimeSensor", "TouchSensor", "Transform", "Viewpoint", "VisibilitySensor", "WorldInfo"});
  public static List<String> builtInNodeTypes = Arrays.asList(new String[] {"Anchor", "Appearance", "AudioClip",
                                  "Background", "Billboard", "Box", "Collision", "Color", "ColorInterpolator", "Cone",
                                  "Coordinate", "CoordinateInterpolator", "Cylinder", "CylinderSensor", "DirectionalLight",
                                  "ElevationGrid", "Extrusion", "Fog", "FontStyle", "Group", "ImageTexture", "IndexedFaceSet", "IndexedLineSet",
                                  "Inline", "LOD", "Material", "MovieTexture", "NavigationInfo", "Normal", "NormalInterpolator",
                                  "OrientationInterpolator", "PixelTexture", "PlaneSensor", "PointLight", "PointSet",
                                  "PositionInterpolator", "ProximitySensor", "ScalarInterpolator", "Script", "Shape", "Sound", "Sphere",
                                  "SphereSensor", "SpotLight", "Switch", "Text", "TextureCoordinate", "TextureTransform",
                                  "TimeSensor", "TouchSensor", "Transform", "Viewpoint", "VisibilitySensor", "WorldInfo"});
  public static List<String> dataTypes = Arrays.asList(new String[] {"SFBool", "SFColor", "MFColor", "SFFloat", "MFFloat", "SFImage",
                                  "SFInt32", "MFInt32", "SFNode", "MFNode", "SFRotation", "MFRotation", "SFString", "MFString","SFTime",
                                  "MFTime", "SFVec2f", "MFVec2f", "SFVec3f", "MFVec3f"});

  // Define node icon names
  final static String sTaggedIconName    = "tagged";
  final static String sUntaggedIconName  = "untagged";
    
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////// Instantiation ////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  
  // Item instantiation prototype methods
  TreeItem(SceneTree tree, String name, String type)
  {
    super();
    
    // Store parent tree, node name and type
    fTree = tree;
    fName = name;
    fType = type;
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////// Methods to set/get data ////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
  // Method returning true if item has a non-empty name
  public boolean isNamed()
  {
    // Requires a non-null name; a null name throws NullPointerException here.
    if (getName().length() > 0)
      return true;
    else
      return false;
  }
  
  // Methods returning the tree item label shown in the tree and the label used for editing
  public abstract String getTreeLabel(boolean toDisplay);
  public abstract String getLabel(boolean toDisplay);
    
  // Method returning the tree item icon image
  public abstract String getBaseIconName();
  
  // Returns tree item name
  public String getName() 
  {
    return fName;
  }
  
  // Return item type in all cases
  public String getType()
  {
    return fType;
  }
  
  public String getParentName()
  {
    TreeItem parent = (TreeItem)getParent();
    if (parent != null)
      return parent.getName();
    else
      return "";
  }
  
  // Set tree item name
  public void setName(String name)
  {
    fName = name;
  }
      
  // Set tree item type in all cases
  public void setType(String type)
  {
    fType = type;
  }
  
  // Method returning the tree item id consisting of this node level and name, or level, node_index and parent's node_children_number
  public String getLevelId(boolean useName)
  {
    // With a name, level 2 and name "Box" give "2_Box". Without a name, the index among the
    // parent's children and the child count are used: the second of three children at level 2
    // gives "2_1_3". The root gives just "0".
    if (useName)
    {
      // Set node id with item level and name
      return String.valueOf(getLevel()) + "_" + fName;
    } 
    else
    {
      // Set node id with item index and level
      String id = String.valueOf(getLevel());
      TreeItem parent = (TreeItem)getParent();
      if (parent != null)
        id += "_" + String.valueOf(parent.getIndex(this)) + "_" + String.valueOf(parent.getChildCount());
            
      return id;
    }
  }
  
  // Method returning the tree item icon image
  public ImageIcon getIcon(boolean isEnabled)
  {
    // The upper-cased base name must match an SL3DIcon constant, or valueOf throws
    // IllegalArgumentException. For example, "externproto" maps to TREE_EXTERNPROTO.
    String iconName = "TREE_" + getBaseIconName().toUpperCase();
    return SL3DIcon.valueOf(iconName).getIcon();
  }
  
  // Overwrite toString() method to set the default text displayed in the tree for each node
  public String toString()
  {
    // JTree shows this text by default, so it returns the decorated display label.
    return getTreeLabel(true);
  }
  
  // Method returning the scene tree to which the item belongs 
  public SceneTree getTree()
  { 
    return fTree;
  }
 
  // Method setting the edit table model shown when selecting the tree node
  public void setEditTableModel(TreeItemTableModel tableModel)
  {
    editTableModel = tableModel;
  }
  
  // Method returning the edit table model shown when selecting the specified tree node
  public TreeItemTableModel getEditTableModel()
  {
    return editTableModel;
  }
  
  public boolean hasEditInstantResponse()
  {
    return false;
  }
  
  // Returns true if node has been tagged
  public boolean isTagged()
  {
    return fTagged;
  }
  
  public void setTagged()
  {
  } 
 
  // Raise tagged flag of current tree item and of its untagged parents
  public void setTagged(boolean tag)
  {
    fTagged = true;
    
    TreeItem parent = (TreeItem)getParent();
    // Propagation stops at the first ancestor that is already tagged, so each ancestor is set at
    // most once per chain.
    if (parent != null && parent.isTagged() == false)
        parent.setTagged(fTagged);
  }

  // Method used to store item world position identifier (current node name or index/node parents names or indexes)
  public void setWorldId(double[] id)
  {
    // The array is stored as given, not copied, so the caller and this item share it.
    worldid = id;
  }
  
  // Method used to gather item world position identifier (current node name or index/node parents names or indexes)
  public double[] getWorldId()
  {
    return worldid;
  }
  
  // Method returning the first TreeItemMultipleNodesParent among this item and its parents, or null if there is none
  public TreeItemMultipleNodesParent getScopeTopParent()
  {
    TreeItem item = this;        
    // The item itself counts. The result is null if neither it nor any ancestor matches.
    while (item != null && (item instanceof TreeItemMultipleNodesParent) == false)
      item = (TreeItem)item.getParent();
       
    return(TreeItemMultipleNodesParent)item;
  }    
  
  // Method returning the first same scope (parent prototype) parent item, returning null if doesn't belong to Proto
  public TreeItem getParentProto()
  {
    TreeItem item = this;
    while (item != null && (item instanceof TreeItemProto) == false)
      item = ((TreeItem)item.getParent());
    
    // The item itself counts as a match. A match that is the direct parent is reported as null,
    // and null is also returned when none is found.
    if (item == getParent())                                                                                                // Set null if the item found is the direct parent
      item = null;
       
    return item;
  } 
  
  public void setFieldDefaultValueFlag(boolean fieldDefaultValueFlag) 
  {}
  
  public boolean getFieldDefaultValueFlag()
  {
    return false;
  }
  
  public int getNodeIndex(TreeItemNode child)
  {
    // Get child index
    int index = getIndex(child); 
    // -1 means the child is not a child of this item.
    if (index == -1)
      return index;
    
    // Compute real index without counting non-node items before child
    TreeItem node = (TreeItem)child.getPreviousSibling();
    while (node != null)
    {
      // Skip non-node items (field child, route)
      if ((node instanceof TreeItemNode) == false)
        index--;
      
      // Get next node
      node = (TreeItem)node.getPreviousSibling();
    }
    
    return index; 
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////// Methods to call Matlab Callbacks ///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Method used to call tree.matlabCallback with instant response or asynchronous request
  public void callMatlabAsynchronously(Object[] infos)
  {
    // Defaults to instant response. infos holds the command name first and then its arguments.
    callMatlabAsynchronously(infos, true);
  }
  
  public void callMatlabAsynchronously(Object[] infos, boolean instantResponse)
  {
    fTree.callMatlabAsynchronously(infos, instantResponse);
  }
      
  // Method used to call tree.matlabShowItemEditPane with instant response
  public void matlabShowItemEditPane()
  {
    Object[] infos = new Object[2];
    infos[0]       = "showItemEditPane";
    infos[1]       = this;
    
    callMatlabAsynchronously(infos);          
  }
  
  // Method used to call tree.setComment with instant response
  public void matlabSetComment(String comment)
  {
    Object[] infos = new Object[3];
    infos[0]       = "setComment";
    infos[1]       = this;
    infos[2]       = comment;
      
    callMatlabAsynchronously(infos);
  }
  
  public void matlabSetName(String value)
  {}
  
  public void matlabLoadFieldsValues()
  {}  
  
  // Method used to call tree.optimizeGeometries with instant response
  public void matlabOptimizeGeometries()
  {
    Object[] infos = new Object[1];
    infos[0]       = "optimizeGeometries";
      
    callMatlabAsynchronously(infos);
  }

  public void matlabShowClipboardErrorDialog(String invalidNodeList)
  {
    Object[] infos  = new Object[2];
    infos[0]        = "showClipboardErrorDlg";
    infos[1]        = invalidNodeList;
    
    callMatlabAsynchronously(infos);
  }
}
