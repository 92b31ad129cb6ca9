/*
 * Shows the file system as a lazily loaded tree on the left and a list of chosen files on the
 * right, and lets the user move files between them with Add, Remove or a double-click. At
 * construction each file-system root becomes a node, and the branch leading to the starting
 * directory is built and expanded eagerly through expandDirectories and populateDirectories. Every
 * other directory gets an empty placeholder child, which is swapped for its real contents when the
 * user first expands it. Tree selection fills mJBrowseFileSelected, Add copies it into
 * mJPackageFiles, and each change to that Vector is pushed to the JList with setListData.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <strong>MWFileBrowser</strong> provides lists of files that are selectable for
 * packaging.
 */
public class MWFileBrowser extends MJPanel
{

  public MWFileBrowser()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Starting divider position of the split pane, in pixels, used when the panel has no parent
   * whose width could be halved.
   */
  private static int SPLIT_DIVIDER_LOCATION = 200;
  /**
   * Full paths of the leaf nodes currently selected in the tree; it is rebuilt on every selection
   * change and read by the Add button.
   */
  private Vector mJBrowseFileSelected;
  /**
   * mJDirName is the directory opened at startup and is matched by prefix against root paths and
   * canonical directory paths; mJFileNameFilter is the suffix handed to each new MJFileFilter.
   */
  private String mJDirName, mJFileNameFilter;
  private MJButton mJButtonAdd = new MJButton(Utils.sRes.getString("Add")),
      mJButtonRemove = new MJButton(Utils.sRes.getString("Remove"));
  private JLabel mJFileBrowserLabel = new JLabel(Utils.sRes
      .getString("MWFileBrowser.browserTitle")), mJFilePackageLabel = new JLabel(
      Utils.sRes.getString("MWFileBroswer.files2pack"));
  private JSplitPane mJSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  private JScrollPane mJFileBrowserPane, mJFilePackagePane;
  private DefaultMutableTreeNode mJBrowserTreeRoot;
  private JTree mJFileBrowserTree;
  /**
   * Backing Vector of the package list; the JList is not notified when it changes, so every edit
   * is followed by setListData.
   */
  private Vector mJPackageFiles;
  private JList mJFilePackageList;
  /**
   * Path from the hidden root down to the deepest node built on the way to mJDirName; it grows by
   * one node per matching directory and is expanded once the tree is built.
   */
  private TreePath mJExpanedPath;

  /**
   * MWFileBrowser constructor gets called with the dirname which file listing
   * needs to be displayed.
   * 
   * @param dirName
   *          is the directory which file listing needs to be displayed.
   */
  public MWFileBrowser(String dirName)
  {
    this(dirName, "", null);
  }

  /**
   * MWFileBrowser constructor gets called with the dirname which file listing
   * needs to be displayed and filefilter used for filtering the files which
   * needs to displayed.
   * 
   * @param dirName
   *          is the directory which file listing needs to be displayed.
   * @param fileFilter
   *          is the filter used for displaying specific files.
   */
  public MWFileBrowser(final String dirName, final String fileFilter,
      final Vector packFiles)
  {
    mJDirName = dirName;
    mJFileNameFilter = fileFilter;
    mJBrowseFileSelected = new Vector(10);
    // Both buttons start disabled; the listeners below enable them once there is something to add
    // or remove.
    mJButtonAdd.setEnabled(false);
    mJButtonRemove.setEnabled(false);
    // Copying packFiles means Add and Remove edit this panel's own Vector and never the caller's.
    if (packFiles != null)
      mJPackageFiles = new Vector(packFiles);
    else
      mJPackageFiles = new Vector();

    mJFilePackageList = new JList(mJPackageFiles)
    {
      // The following lines will show a tooltip of the complete
      // directory and file when the JList is very narrow and there is
      // not enough
      // space to display the full string.

      public String getToolTipText(MouseEvent e)
      {
        int index = locationToIndex(e.getPoint());
        if (index < 0)
        {
          return null;
        }
        // locationToIndex returns the nearest cell even when the pointer is below the last item,
        // so this bounds check suppresses the tooltip in that empty area; otherwise the tooltip is
        // the item's full path string.
        if (index == getLastVisibleIndex()
            && !getCellBounds(index, index + 1).contains(e.getPoint()))
          return null;
        else
        {
          return getModel().getElementAt(index).toString();
        }
      }
    };
    ToolTipManager.sharedInstance().registerComponent(mJFilePackageList);

    mJFilePackageList
        .addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
          public void valueChanged(javax.swing.event.ListSelectionEvent e)
          {
            // Remove is only enabled here; it is disabled again after a removal, not when the
            // selection is cleared.
            if (mJFilePackageList.getSelectedIndices().length > 0)
              mJButtonRemove.setEnabled(true);
          }
        });

    mJButtonAdd
        .addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(java.awt.event.ActionEvent e)
          {
            // Selected paths already in the package list are skipped, so each file appears once;
            // setListData runs only when something was selected.
            for (int i = 0; i < mJBrowseFileSelected.size(); i++)
            {
              if (!mJPackageFiles.contains(mJBrowseFileSelected.get(i)))
                mJPackageFiles.add(mJBrowseFileSelected.get(i));

            }
            if (mJBrowseFileSelected.size() > 0)
            {
              mJFilePackageList.setListData(mJPackageFiles);
            }
          }
        });

    mJButtonRemove
        .addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(java.awt.event.ActionEvent e)
          {
            int[] deleteSel = mJFilePackageList.getSelectedIndices();
            // getSelectedIndices is ascending, so deleting from the end keeps the remaining
            // indices valid: with [1, 3] selected, removing 1 first would shift item 3 to index 2.
            for (int i = deleteSel.length - 1; i >= 0; i--)
            {
              mJPackageFiles.removeElementAt(deleteSel[i]);
            }
            mJFilePackageList.setListData(mJPackageFiles);
            mJButtonRemove.setEnabled(false);
          }
        });

    // Every node path starts with this root and then a file-system root, which getNodeFullPath
    // depends on; the root itself is hidden later by setRootVisible(false).
    mJBrowserTreeRoot = new DefaultMutableTreeNode("My Computer");
    mJFileBrowserTree = new JTree(mJBrowserTreeRoot);
    // Discontiguous selection lets the user pick several scattered files for one Add.
    mJFileBrowserTree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    mJExpanedPath = new TreePath(mJBrowserTreeRoot);

    mJFileBrowserTree
        .addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
        {
          public void valueChanged(TreeSelectionEvent e)
          {
            // The list is cleared and refilled from all selected paths, so it mirrors the current
            // selection; only leaves are kept, so a directory that still holds a placeholder child
            // cannot be added.
            mJBrowseFileSelected.removeAllElements();
            TreePath[] paths = mJFileBrowserTree.getSelectionPaths();
            if (paths == null)
              return;
            DefaultMutableTreeNode node;
            for (int i = 0; i < paths.length; i++)
            {
              TreePath path = paths[i];
              node = (DefaultMutableTreeNode) path.getPathComponent(path
                  .getPathCount() - 1);
              if (node.isLeaf())
              {
                mJBrowseFileSelected.add(getNodeFullPath(node));
              }

            }
            // Add is usable only while at least one leaf is selected.
            if (mJBrowseFileSelected.size() > 0)
              mJButtonAdd.setEnabled(true);
            else
              mJButtonAdd.setEnabled(false);
          }
        });

    mJFileBrowserTree
        .addMouseListener(new java.awt.event.MouseListener()
        {
          public void mouseClicked(MouseEvent e)
          {
          }

          public void mouseEntered(java.awt.event.MouseEvent e)
          {
          }

          public void mouseExited(java.awt.event.MouseEvent e)
          {
          }

          public void mousePressed(java.awt.event.MouseEvent e)
          {
            // A double-click on a leaf adds its path at once, bypassing the selection list and the
            // Add button, and ignores duplicates the same way Add does.
            if (e.getClickCount() == 2)
            {
              TreePath path = mJFileBrowserTree.getPathForLocation(e.getX(),
                  e.getY());
              if (path != null)
              {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                    .getPathComponent(path.getPathCount() - 1);
                if (node.isLeaf())
                {
                  String tempPath = getNodeFullPath(node);
                  if (!mJPackageFiles.contains(tempPath))
                  {
                    mJPackageFiles.add(tempPath);
                    mJFilePackageList.setListData(mJPackageFiles);
                  }
                }
              }
            }

          }

          public void mouseReleased(java.awt.event.MouseEvent e)
          {
          }
        });

    mJFileBrowserTree
        .addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener()
        {
          public void treeWillCollapse(TreeExpansionEvent e)
              throws ExpandVetoException
          {
          }

          public void treeWillExpand(TreeExpansionEvent e)
              throws ExpandVetoException
          {
            TreePath path = e.getPath();
            JTree tree = (JTree) e.getSource();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                .getLastPathComponent();

            if (node == null)
              return;
            // A node never loaded holds exactly one child with no user object, whose toString is
            // null; only then is the directory read. If populateDirectories finds nothing or
            // fails, the expansion is vetoed and the placeholder stays, so the read is tried again
            // on the next expand.
            if (node.getChildCount() == 1)
            {
              TreeNode tempNode = node.getFirstChild();
              if (tempNode.toString() == null)
              {
                if (!populateDirectories(node))
                  throw (new ExpandVetoException(e));
              }
            }
          }
        });

    // -----------Setup File System Tree------------------------------
    File[] roots = File.listRoots();
    String rootName;
    int childIndex = 0;
    DefaultMutableTreeNode node;

    // Roots the start directory does not lie under get only a placeholder and are read lazily; a
    // matching root is added to mJExpanedPath and loaded fully when mJDirName is the root itself,
    // or else along the chain toward it.
    for (int i = 0; i < roots.length; i++)
    {
      rootName = roots[i].getAbsoluteFile().toString();
      node = new DefaultMutableTreeNode(rootName);
      mJBrowserTreeRoot.insert(node, childIndex++);
      if (mJDirName.startsWith(rootName))
      {
        mJExpanedPath = mJExpanedPath.pathByAddingChild(node);
        if (mJDirName.equals(rootName))
        {
          populateDirectories(node);
        }
        else
          expandDirectories(node, rootName);
      }
      else
        node.add(new DefaultMutableTreeNode());
    }

    // Expanding the collected path reveals the start directory; hiding the root afterwards leaves
    // the file-system roots as the top-level nodes.
    mJFileBrowserTree.expandPath(mJExpanedPath);
    mJFileBrowserTree.setRootVisible(false);

    mJFileBrowserPane = new JScrollPane(mJFileBrowserTree);
    mJFilePackagePane = new JScrollPane(mJFilePackageList);
    this.setOpaque(true); // ensure a background is painted
    this.setBackground(UIManager.getColor("control")); // standard Swing
    // background
    GridBagLayout gbag = new GridBagLayout();
    this.setLayout(gbag);
    // Grid rows: the labels in row 0, the split pane across both columns in row 1 taking all extra
    // space, and the buttons in row 2.
    this.add(mJFileBrowserLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10,
            5, 5), 0, 0));
    this.add(mJFilePackageLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5,
            5, 10), 0, 0));
    this.add(mJButtonAdd, new GridBagConstraints(0, 2, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
            5, 10, 10, 5), 0, 0));
    this.add(mJButtonRemove, new GridBagConstraints(1, 2, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
            5, 5, 10, 10), 0, 0));
    mJSplitPane.setLeftComponent(mJFileBrowserPane);
    mJSplitPane.setRightComponent(mJFilePackagePane);
    mJSplitPane.setDividerSize(1);
    int splitPaneLoc = SPLIT_DIVIDER_LOCATION;
    if (this.getParent() != null)
      splitPaneLoc = this.getParent().getSize().width / 2;
    mJSplitPane.setDividerLocation(splitPaneLoc);
    this.add(mJSplitPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10,
            5, 10), 0, 0));
    this.setPreferredSize(new Dimension(20, 20));
  }

  /**
   * Joins the node names below the hidden root into a file path. Index 1 is a file-system root
   * that already ends in a separator, each later name is appended with a separator, and the final
   * trailing one is cut off: [My Computer, C:\, Work, a.java] builds C:\Work\a.java\ and returns
   * C:\Work\a.java. A root node itself, with a path of length 2, is returned unchanged, separator
   * included.
   */
  private String getNodeFullPath(final DefaultMutableTreeNode node)
  {
    TreeNode[] nodes = node.getPath();
    int i;
    String tmpNode;
    if (nodes.length >= 1)
    {
      tmpNode = nodes[1].toString();
      if (nodes.length == 2)
        return tmpNode;
      for (i = 2; i < nodes.length; i++)
        tmpNode += nodes[i].toString() + File.separator;
    }
    else
    {
      tmpNode = nodes[0].toString();
    }
    return tmpNode.substring(0, tmpNode.length() - 1);
  }

  /**
   * Reads the directory behind node and replaces its children with one node per name the filter
   * accepts, giving each subdirectory a placeholder child for later expansion. Returns false with
   * children untouched when the path is not a directory, cannot be listed or yields no accepted
   * names; if adding a child throws, it returns false after the old children are already gone.
   */
  private boolean populateDirectories(final DefaultMutableTreeNode node)
  {

    String dirName = getNodeFullPath(node);
    File dirFile;
    try
    {
      dirFile = new File(dirName);
    }
    catch (SecurityException se)
    {
      return false;
    }
    catch (NullPointerException npe)
    {
      return false;
    }
    // isDirectory is also false for a path that does not exist, so such nodes are simply not
    // expanded.
    if (!dirFile.isDirectory())
      return false;
    String names[] = dirFile.list(new MJFileFilter(mJFileNameFilter));
    if (names == null || names.length == 0)
    {
      return false;
    }
    // Clearing removes the placeholder and happens only after a non-empty listing, so a failed
    // read keeps the node expandable.
    node.removeAllChildren();
    for (int i = 0; i < names.length; i++)
    {
      String tmpStr = names[i];
      File f = new File(dirName, tmpStr);
      try
      {
        DefaultMutableTreeNode tmpNode = new DefaultMutableTreeNode(tmpStr);
        node.add(tmpNode);
        if (f.isDirectory())
        {
          tmpNode.add(new DefaultMutableTreeNode());
        }
      }
      catch (Throwable t)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Builds the children of node for dirName during construction and recurses along the branch
   * leading to mJDirName. Files become leaves; a subdirectory matching mJDirName exactly is added
   * to mJExpanedPath and loaded, one that mJDirName lies under is added and descended into, and
   * any other gets a placeholder. Example: with mJDirName D:\Work\Projects, listing D:\ descends
   * into Work and then loads Projects. Existing children of node are kept.
   */
  private boolean expandDirectories(DefaultMutableTreeNode node, String dirName)
  {
    File dirFile = new File(dirName);
    String names[] = dirFile.list(new MJFileFilter(mJFileNameFilter));
    if (names == null)
      return false;
    for (int i = 0; i < names.length; i++)
    {
      String tmpStr = names[i];
      File f = new File(dirName, tmpStr);
      try
      {
        DefaultMutableTreeNode tmpNode = new DefaultMutableTreeNode(tmpStr);
        node.add(tmpNode);
        if (f.isDirectory())
        {
          String tmpDir = f.getCanonicalPath();
          // Canonical paths are compared, so mJDirName has to be in canonical form to match;
          // appending the separator in the next test keeps D:\Work from matching a target under
          // D:\Work2.
          if (mJDirName.equals(tmpDir))
          {
            mJExpanedPath = mJExpanedPath.pathByAddingChild(tmpNode);
            populateDirectories(tmpNode);
            continue;
          }
          else if (mJDirName.startsWith(tmpDir + File.separator))
          {
            mJExpanedPath = mJExpanedPath.pathByAddingChild(tmpNode);
            expandDirectories(tmpNode, tmpDir);
          }
          else
          {
            tmpNode.add(new DefaultMutableTreeNode());
          }

        }
      }
      catch (Throwable t)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the panel's own Vector, the one the list displays, not a copy, so it reflects later
   * Add and Remove actions.
   */
  public Vector getPackageFiles()
  {
    return mJPackageFiles;
  }

  /**
   * Allows you to specify a file name filter for searching, by changing the
   * value of this field.
   * 
   * @param filter
   *          Filter for searching directory contents.
   */
  public void setFileNameFilter(final String filter)
  {
    // Only directories read after this call use the new filter, since each listing builds a fresh
    // MJFileFilter; nodes already loaded keep their children.
    mJFileNameFilter = filter;
  }

  private void jbInit() throws Exception
  {
  }

  // Simple file filter which allows you to constrain which
  // files get displayed in the tree and list.
  public class MJFileFilter implements FilenameFilter
  {
    private String filter = "";

    public MJFileFilter(final String aFilter)
    {
      filter = aFilter;
    }

    /**
     * An empty filter accepts every name; otherwise directories always pass so the tree stays
     * navigable, and files pass when the name ends with the filter, so .java accepts A.java and
     * rejects A.txt. Each call checks the file system to tell directories apart.
     */
    public boolean accept(final File aDir, final String aName)
    {
      if (filter.length() == 0)
      {
        return true;
      }
      if ((new File(aDir, aName)).isDirectory())
      {
        return true;
      }
      return aName.endsWith(filter);
    }
  }

  /**
   * test method.
   * 
   * @param args
   *          arguments
   */
  public static void main(final String args[])
  {
    // Standalone check: shows the panel in a frame on a fixed directory with a .java filter, and
    // exits the VM when the window closes.
    MJFrame mjf = new MJFrame("Test Packing File Component");
    MWFileBrowser mjfb = new MWFileBrowser("D:\\Work\\Projects", ".java",
        null);
    mjf.getContentPane().add(mjfb);
    mjf.pack();
    mjf.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(final WindowEvent e)
      {
        System.exit(0);
      }
    });
    mjf.setVisible(true);
  }
}
