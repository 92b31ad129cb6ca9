package com.mathworks.toolbox.sl3d.editor.tree;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.sl3d.editor.edit.ColorChooser;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemMultipleNodesParent;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemProto;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoot;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The scene tree of the VRML editor: a tree of TreeItems under one TreeItemRoot for the edited
 * world. The engine builds its items and answers the commands that items and menus send through
 * callMatlabAsynchronously: each goes to the engine function named at construction as
 * (tree, command, arguments...).
 */
public class SceneTree extends MJTree
{
  /**
   * The node types that the editor offers, by category: index 0 of a row is the category name,
   * the others are node types (a null entry stands for a separator).
   */
  public static final String[][] GUI_NODES_STRUCTURE = {
    {"Group", "Anchor", "Billboard", "Collision", "Group", "Transform"},
    {"Special Group", "Inline", "LOD", "Switch"},
    {"Common", "AudioClip", "DirectionalLight", "PointLight", "Script", "Shape", "Sound", "SpotLight", "WorldInfo"},
    {"Sensor", "CylinderSensor", "PlaneSensor", "ProximitySensor", "SphereSensor", "TimeSensor", "TouchSensor", "VisibilitySensor"},
    {"Geometry", "Box", "Cone", "Cylinder", "ElevationGrid", "Extrusion", "IndexedFaceSet", "IndexedLineSet", "PointSet", "Sphere", "Text"},
    {"Geometric Properties", "Color", "Coordinate", "Normal", "TextureCoordinate"},
    {"Appearance", "Appearance", "FontStyle", "ImageTexture", "Material", "MovieTexture", "PixelTexture", "TextureTransform"},
    {"Interpolator", "ColorInterpolator", "CoordinateInterpolator", "NormalInterpolator", "OrientationInterpolator", "PositionInterpolator", "ScalarInterpolator"},
    {"Bindable", "Background", "Fog", "NavigationInfo", "Viewpoint"}
  };

  private final String fCallback;
  private final double fMainWorldId;
  private double[] fClipboardContentsID = {0};
  private final List<TreeItemProto> fModifiedProtos = new ArrayList<TreeItemProto>();
  private ColorChooser fColorChooser = null;

  public SceneTree(String callback, String worldName, double mainWorldId)
  {
    fCallback = callback;
    fMainWorldId = mainWorldId;
    setModel(new DefaultTreeModel(new TreeItemRoot(this, worldName, new double[] {mainWorldId})));
    setName("SceneTree");
    setRootVisible(true);
    setShowsRootHandles(true);
    TreeCellRenderer renderer = new TreeCellRenderer();
    setCellRenderer(renderer);
    setCellEditor(new TreeCellEditor(this, renderer, new TreeItemEditorTextField()));
    setEditable(true);
  }

  public TreeItemRoot getRootItem()
  {
    return (TreeItemRoot)getModel().getRoot();
  }

  public double getMainWorldId()
  {
    return fMainWorldId;
  }

  /** Sends a command with its arguments to the engine; now, or once the events queued before it are done. */
  public void callMatlabAsynchronously(Object[] infos, boolean instantResponse)
  {
    final Object[] args = new Object[infos.length + 1];
    args[0] = this;
    System.arraycopy(infos, 0, args, 1, infos.length);
    Runnable call = new Runnable() {
      public void run() {
        new Matlab().fevalNoOutput(fCallback, args);
      }
    };
    if (instantResponse)
      call.run();
    else
      SwingUtilities.invokeLater(call);
  }

  /** World id of the node that the engine holds copied ({0} when none). */
  public double[] getClipboardContentsID()
  {
    return fClipboardContentsID;
  }

  public void setClipboardContentsID(double[] id)
  {
    fClipboardContentsID = id;
  }

  public void addModifiedProto(TreeItemProto proto)
  {
    if (!fModifiedProtos.contains(proto))
      fModifiedProtos.add(proto);
  }

  public void removeModifiedProto(TreeItemProto proto)
  {
    fModifiedProtos.remove(proto);
  }

  public List<TreeItemProto> getModifiedProtos()
  {
    return fModifiedProtos;
  }

  /** One color chooser serves every color field's edit pane. */
  public ColorChooser getColorChooser()
  {
    if (fColorChooser == null)
      fColorChooser = new ColorChooser();
    return fColorChooser;
  }

  /** Nodes can be wrapped together when they are siblings under a node list (an MFNode field or the root). */
  public boolean isNodesMultiSelectionValid(ArrayList<TreeItemNode> nodes)
  {
    if (nodes == null || nodes.isEmpty())
      return false;
    Object parent = nodes.get(0).getParent();
    if (!(parent instanceof TreeItemMultipleNodesParent ||
          (parent instanceof TreeItem && ((TreeItem)parent).getType().equals("MFNode"))))
      return false;
    for (TreeItemNode node : nodes)
      if (node.getParent() != parent)
        return false;
    return true;
  }

  public void expandSubTree(TreePath path)
  {
    expandPath(path);
    Object last = path.getLastPathComponent();
    for (Enumeration<?> e = ((TreeItem)last).children(); e.hasMoreElements(); )
      expandSubTree(path.pathByAddingChild(e.nextElement()));
  }
}
