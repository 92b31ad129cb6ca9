/*
 * Shows a PrefsModel's node hierarchy as a single-selection Swing tree and switches the active
 * preferences node when the user selects, expands or collapses rows, or when other code calls the
 * embedded navigator. Every switch goes through changeNode, which runs on the event dispatch
 * thread and asks the current node to validate its changes before leaving it; if validation fails,
 * the selection is put back. PrefsTreeModel mirrors the PrefsNode hierarchy with PrefsTreeNode
 * wrappers, using SelectableNode for toggleable nodes, and rebuilds or repaints them when the
 * navigator refreshes or the PrefsModel reports nodes turned on or off. fActiveNode is the state
 * shared by the listeners, the navigator and changeNode.
 */
package com.mathworks.widgets.prefs;

import com.jidesoft.navigation.NavigationTree;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The main tree for navigating preferences panels.
 */
public class PrefsNavigationTree extends NavigationTree {
   private final DefaultTreeCellRenderer fRenderer;
   private final PrefsTreeModel fModel;
   private final AbstractPrefsNavigator fNavigator;

   private final Semaphore fChangeLock;
   private final ColorListener fColorListener;
   private final PrefsModelListener fModelListener;
   private final PrefsModel fPrefsModel;

   /**
    * The tree node whose editor is currently shown; it stays null until the first successful
    * changeNode.
    */
   private PrefsTreeNode fActiveNode;

   public PrefsNavigationTree(final PrefsModel model) {
      // The tree model must be built before the superclass constructor runs, so fModel is read
      // back from getModel() further down rather than assigned here.
      super(new PrefsTreeModel(model.getRoot()));
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      fPrefsModel = model;
      // Used to ensure that only one node change can execute at a time.
      fChangeLock = new Semaphore(1);
      fColorListener = new ColorListener();

      ColorPrefs.addColorListener("ColorsText", fColorListener);
      ColorPrefs.addColorListener("ColorsBackground", fColorListener);

      // Allow other classes to control the navigation tree using this
      // navigator.
      fNavigator = new AbstractPrefsNavigator() {
         public JComponent getComponent() {
            return PrefsNavigationTree.this;
         }

         public PrefsNode getSelectedNode() {
            // Reports null before any node has been activated.
            return fActiveNode == null ? null : fActiveNode.getNode();
         }

         public void refresh() {
            // Callers may come from any thread, so the call is reposted to the event dispatch
            // thread, where Swing state may be changed.
            if (!SwingUtilities.isEventDispatchThread()) {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     refresh();
                  }
               });
            } else {
               // Rebuilds the whole wrapper tree from the root PrefsNode, picking up added or
               // removed children.
               fModel.refresh();
               if (getRowCount() > 0) {
                  // Selecting row 0 fires the selection listener, which makes the first visible
                  // node active; the step is skipped when the tree has no rows.
                  setSelectionRow(0);
               }
            }
         }

         public void show(final PrefsNode node) {
            // Maps the PrefsNode to its wrapper by an identity search from the current root, then
            // selects the row through changeNode.
            PrefsTreeNode activeNode = getTreeNode((PrefsTreeNode) fModel.getRoot(), node);
            changeNode(activeNode, true);
         }

         // Unregisters the three listeners added in the constructor, so color or model changes
         // stop calling into this tree.
         public void dispose() {
            ColorPrefs.removeColorListener("ColorsText",
                                           fColorListener);
            ColorPrefs.removeColorListener("ColorsBackground",
                                           fColorListener);
            fPrefsModel.removePrefsModelListener(fModelListener);
         }
      };
      fModel = (PrefsTreeModel) getModel();
      // PrefsTreeModel's navigator stays null until this line, because the navigator could not
      // exist when the model was created.
      fModel.setNavigator(fNavigator);
      setRootVisible(false);
      setShowsRootHandles(true);
      fRenderer = new DefaultTreeCellRenderer();
      setBackgroundColor();
      setTextColor();

      // With all icons cleared, rows show only the node text, and no border is drawn around the
      // selected row.
      fRenderer.setLeafIcon(null);
      fRenderer.setOpenIcon(null);
      fRenderer.setClosedIcon(null);
      fRenderer.setBorderSelectionColor(null);
      setCellRenderer(fRenderer);
      // Rows are two pixels taller than the font; for example, a 15-pixel font height gives
      // 17-pixel rows.
      setRowHeight(this.getFontMetrics(this.getFont()).getHeight() + 2);

      fModelListener = new PrefsModelListener() {
         // Model events may arrive off the event dispatch thread, so the repaint work is posted
         // there.
         private void refresh(final PrefsNode argNode) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  clearSelection();
                  // The active node is remembered before the model refresh so that it can be
                  // restored after clearSelection.
                  PrefsNode selectedNode =
                     getNavigator().getSelectedNode();

                  // This only fires treeNodesChanged for the parent's path and does not rebuild
                  // the wrappers, so the existing tree nodes stay valid.
                  fModel.refresh(argNode);

                  if (selectedNode != null) {
                     getNavigator().show(selectedNode);

                     PrefsTreeNode rootNode =
                        (PrefsTreeNode) fModel.getRoot();
                     PrefsTreeNode selectedTreeNode =
                        getTreeNode(rootNode, selectedNode);
                     // When the remembered node still maps to the active tree node, show() changes
                     // nothing, so this explicit selection is what restores the highlight that
                     // clearSelection removed.
                     TreePath selectedPath = getPath(selectedTreeNode);
                     setSelectionPath(selectedPath);
                  }

                  revalidate();
                  repaint();
               }
            });
         }

         public void nodeTurnedOn(PrefsModelEvent event) {
            refresh(event.getNode());
         }

         public void nodeTurnedOff(PrefsModelEvent event) {
            refresh(event.getNode());
         }
      };

      model.addPrefsModelListener(fModelListener);

      this.addTreeExpansionListener(new TreeExpansionListener() {
         public void treeExpanded(TreeExpansionEvent event) {
            PrefsTreeNode node = (PrefsTreeNode)
               event.getPath().getLastPathComponent();
            // Expanding a row makes it active unless it is already active, no node is active yet,
            // or the active node is a leaf child of it; for example, expanding parent P while its
            // leaf L is shown keeps L.
            if (fActiveNode != node &&
                fActiveNode != null &&
                !(fActiveNode.isLeaf() && fActiveNode.getParent() == node)) {

               changeNode(node, true);
            }
         }

         public void treeCollapsed(TreeExpansionEvent event) {
            PrefsTreeNode node = (PrefsTreeNode)
               event.getPath().getLastPathComponent();
            // Collapsing the parent of the active leaf hides that leaf, so the collapsed parent
            // becomes the active node; a non-leaf active node is left unchanged.
            if (fActiveNode != null &&
                fActiveNode.isLeaf() &&
                fActiveNode.getParent() == node) {

               changeNode(node, true);
            }
         }
      });

      this.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent event) {
            PrefsTreeNode node = (PrefsTreeNode)
               event.getPath().getLastPathComponent();
            // The tree already holds this selection, so false avoids setting the selection path
            // again.
            changeNode(node, false);

            // We want to restore the focus to the navigator after
            // the current event has been dispatched.  This ensures
            // that focus stays with the navigation tree.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  requestFocus();
               }
            });
         }
      });
   }

   /**
    * Change to the editor panel for the specified node.
    *
    * @param argNode the node which has been clicked.
    */
   private void changeNode(final PrefsTreeNode argNode,
                           final boolean argSetSelectionPath) {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               changeNode(argNode, argSetSelectionPath);
            }
         });

         return;
      }

      // tryAcquire does not block. Because changeNode only proceeds on the dispatch thread, a
      // failed acquire comes from a nested call fired by this method's own setSelectionPath or
      // expandPath through the listeners, and that nested request is dropped; blocking there would
      // deadlock the thread on itself.
      if (fChangeLock.tryAcquire()) {
         try {
            if (fActiveNode == argNode) {
               // Nothing to do if the node is already active.
               return;
            }

            // If we have an active node, then
            // validate the current changes and only
            // accept this new node if it validates,
            // otherwise stay on the current node.
            if (fActiveNode == null ||
                fActiveNode.getNode().validateChanges()) {

               PrefsTreeNode actionNode;
               actionNode = fActiveNode;
               // The new node is recorded before selecting and expanding its path, so the
               // navigator's getSelectedNode already returns it while listeners run.
               fActiveNode = argNode;

               Cursor cursor = PrefsNavigationTree.this.getCursor();
               // The current cursor is saved so it can be restored after the wait cursor shown
               // during the switch.
               PrefsNavigationTree.this.setCursor(Cursor.getPredefinedCursor(
                     Cursor.WAIT_CURSOR));

               TreePath path = getPath(argNode);
               if (argSetSelectionPath) {
                  PrefsNavigationTree.this.setSelectionPath(path);
               }
               // Expanding also fires treeExpanded, but the held lock makes that nested changeNode
               // return at once.
               PrefsNavigationTree.this.expandPath(path);

               fNavigator.fireNodeDisplayed(argNode.getNode());

               // The editor notification is skipped only when the previously active node is the
               // current root wrapper; on the first switch actionNode is null, so the notification
               // is sent.
               if (actionNode != fModel.getRoot()) {
                  argNode.getNode().notifyEditorDisplayed();
               }

               PrefsNavigationTree.this.setCursor(cursor);

               PrefsNavigationTree.this.repaint();
            } else {
               // Force return to the current node.
               PrefsNavigationTree.this.clearSelection();
               // Reselecting the still-active node undoes the user's click on a node that failed
               // to validate.
               TreePath fActiveNodePath = getPath(fActiveNode);
               PrefsNavigationTree.this.setSelectionPath(fActiveNodePath);
            }
         } finally {
            fChangeLock.release();
         }
      }
   }

   /**
    * Depth-first, parent-before-children search comparing PrefsNodes by identity; it returns the
    * first match, or null if the node is not in the subtree.
    */
   private static PrefsTreeNode getTreeNode(final PrefsTreeNode treeNode,
                                            final PrefsNode node) {
      if (treeNode.getNode() == node) {
         return treeNode;
      }

      for (int i = 0; i < treeNode.getChildCount(); i++) {
         PrefsTreeNode iNode = getTreeNode(treeNode.getChild(i), node);
         if (iNode != null) {
            return iNode;
         }
      }

      return null;
   }

   /**
    * Walks parent links upward onto a stack, then pops into the array so that the root comes
    * first; for example, leaf C under B under root A pushes C, B, A and yields the path A, B, C.
    */
   private static TreePath getPath(final PrefsTreeNode item) {
      Stack<PrefsTreeNode> stack = new Stack<PrefsTreeNode>();
      PrefsTreeNode current = item;
      while (current != null) {
         // push
         stack.push(current);
         current = current.getParent();
      }

      Object[] pathArray = new Object[stack.size()];
      for (int i = 0; i < pathArray.length; ++i) {
         // pop
         pathArray[i] = stack.pop();
      }

      return new TreePath(pathArray);
   }

   public PrefsNavigator getNavigator() {
      return fNavigator;
   }

   private void setBackgroundColor() {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               setBackgroundColor();
            }
         });
      } else {
         // Both the tree and the renderer's unselected-row background take the color, so empty
         // space and rows match.
         Color bg = ColorPrefs.getBackgroundColor();
         setBackground(bg);
         fRenderer.setBackgroundNonSelectionColor(bg);
         repaint();
      }
   }

   private void setTextColor() {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               setTextColor();
            }
         });
      } else {
         // The renderer's unselected text color is set alongside the tree foreground; selected
         // rows keep the renderer's own selection colors.
         Color fg = ColorPrefs.getTextColor();
         setForeground(fg);
         fRenderer.setTextNonSelectionColor(fg);
         repaint();
      }
   }

   private class ColorListener implements PrefListener {
      public void prefChanged(PrefEvent event){
         // Only the two keys registered in the constructor are handled; any other key is ignored.
         if (event.getPrefKey().equals("ColorsText")) {
            setTextColor();
         } else if (event.getPrefKey().equals("ColorsBackground")) {
            setBackgroundColor();
         }
      }
   }

   /**
    * Wraps one PrefsNode and builds its whole subtree eagerly in the constructor, so later changes
    * to a PrefsNode's children appear only after PrefsTreeModel.refresh() creates new wrappers.
    */
   private static class PrefsTreeNode {
      private final PrefsTreeModel fModel;
      private final PrefsTreeNode fParent;
      private final PrefsNode fNode;
      private final List<PrefsTreeNode> fChildren;

      public PrefsTreeNode(final PrefsTreeModel model, final PrefsTreeNode parent, final PrefsNode node) {
         fNode = node;
         fModel = model;
         fChildren = new Vector<PrefsTreeNode>(node.getChildCount());
         for (PrefsNode child : node.getChildren()) {
            // Children receive this as their parent before fParent is assigned below; that works
            // because they only store the reference.
            fChildren.add(createTreeNode(model, this, child));
         }
         fParent = parent;
      }

      protected PrefsTreeNode createTreeNode(final PrefsTreeModel model, final PrefsTreeNode parent, final PrefsNode node) {
         // Toggleable nodes get a SelectableNode, which implements the checkbox tree's Selectable
         // interface; all other nodes are plain wrappers.
         if (node.canBeToggled()) {
            return new SelectableNode(model, parent,  node);
         } else {
            return new PrefsTreeNode(model, parent, node);
         }
      }

      public PrefsTreeNode(final PrefsTreeModel model, final PrefsNode node) {
         this(model, null, node);
      }

      public PrefsNode getNode() {
         return fNode;
      }

      public int getChildCount() {
         return fChildren.size();
      }

      public PrefsTreeNode getChild(final int index) {
         return fChildren.get(index);
      }

      public int getIndexOfChild(final PrefsTreeNode node) {
         return fChildren.indexOf(node);
      }

      public PrefsTreeNode getParent() {
         return fParent;
      }

      public boolean isLeaf() {
         return (getChildCount() == 0);
      }

      @Override
      public String toString() {
         // The tree renderer shows this text as the row label, with leading and trailing
         // whitespace of the name removed.
         return getNode().getName().trim();
      }

      public AbstractPrefsNavigator getNavigator() {
         return fModel.getNavigator();
      }
   }

   private static class SelectableNode extends PrefsTreeNode implements Selectable {
      public SelectableNode(final PrefsTreeModel model, final PrefsTreeNode parent,  final PrefsNode node) {
         super(model, parent, node);
      }

      public void setSelectionState(SelectionState state) {
         // Any state other than SELECTED turns the node off.
         if (state == SelectionState.SELECTED) {
            getNode().turnOn();
         } else {
            getNode().turnOff();
         }
      }

      public SelectionState getSelectionState() {
         // canBeToggled is checked again, so a node that cannot be toggled reports NOT_SELECTED
         // whatever isOn returns.
         if (getNode().canBeToggled() && getNode().isOn()) {
            return SelectionState.SELECTED;
         } else {
            return SelectionState.NOT_SELECTED;
         }
      }
   }

   private static class PrefsTreeModel implements TreeModel {
      /**
       * Vector methods lock the list itself, so the synchronized blocks below share a monitor with
       * add and remove, and iteration cannot overlap a change to the list.
       */
      private final List<TreeModelListener> fListeners;
      private PrefsTreeNode fRoot;
      private AbstractPrefsNavigator fNavigator;

      public PrefsTreeModel(final PrefsNode root) {
         fRoot = new PrefsTreeNode(this, root);
         fListeners = new Vector<TreeModelListener>(4);
      }

      public void setNavigator(final AbstractPrefsNavigator navigator) {
         fNavigator = navigator;
      }

      public AbstractPrefsNavigator getNavigator() {
         return fNavigator;
      }

      public void refresh() {
         PrefsTreeNode oldRoot = fRoot;
         // A new wrapper tree is built from the same root PrefsNode, and the old wrappers are
         // discarded.
         fRoot = new PrefsTreeNode(this, fRoot.getNode());
         TreeModelEvent event;
         synchronized (fListeners) {
            for (TreeModelListener listener : fListeners) {
               event = new TreeModelEvent(this,
                     new TreePath(new Object[]{oldRoot}));
               listener.treeStructureChanged(event);
            }
         }
      }

      public void refresh(final PrefsNode node) {
         synchronized (fListeners) {
            for (TreeModelListener listener : fListeners) {
               PrefsTreeNode treeNode = fRoot;
               // The parent's wrapper is the one notified, so the row of the toggled node and its
               // siblings is redrawn.
               PrefsTreeNode modelNode = getTreeNode(treeNode, node.getParent());

               TreePath refreshPath = getPath(modelNode);
               TreeModelEvent event =
                  new TreeModelEvent(this, refreshPath);
               listener.treeNodesChanged(event);
            }
         }
      }

      public void addTreeModelListener(final TreeModelListener listener) {
         fListeners.add(listener);
      }

      public void removeTreeModelListener(final TreeModelListener listener) {
         fListeners.remove(listener);
      }

      public Object getChild(final Object parent, final int index) {
         return ((PrefsTreeNode) parent).getChild(index);
      }

      public int getChildCount(final Object parent) {
         return ((PrefsTreeNode) parent).getChildCount();
      }

      public int getIndexOfChild(final Object parent, final Object child) {
         return ((PrefsTreeNode) parent).getIndexOfChild((PrefsTreeNode) child);
      }

      public Object getRoot() {
         return fRoot;
      }

      public boolean isLeaf(final Object node) {
         return ((PrefsTreeNode) node).isLeaf();
      }

      /**
       * In-place edits are ignored; row labels always come from the PrefsNode names.
       */
      public void valueForPathChanged(final TreePath path, final Object newValue) {}
   }

   // PUBLIC METHODS
   @Override
   public Dimension getMinimumSize() {
      // The minimum and maximum widths are pinned to the preferred width, so only the height can
      // vary in a layout.
      return new Dimension(((int) getPreferredSize().getWidth()),
                           ((int) super.getMinimumSize().getHeight()));
   }
   @Override
   public Dimension getMaximumSize() {
      return new Dimension(((int) getPreferredSize().getWidth()),
                           ((int) super.getMaximumSize().getHeight()));
   }

   @Override
   public Dimension getPreferredSize() {
      FontMetrics fm = this.getFontMetrics(getFont());
      // The width is 23 times the width of 'M' in the current font; for example, a 10-pixel 'M'
      // gives 230 pixels, while the height comes from the superclass.
      double width = 23 * fm.charWidth('M');
      return new Dimension((int) width,
                           ((int) super.getPreferredSize().getHeight()));
   }
}
