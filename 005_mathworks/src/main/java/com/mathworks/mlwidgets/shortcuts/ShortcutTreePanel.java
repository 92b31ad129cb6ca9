package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The shortcuts organizer's tree: the shortcut categories with their shortcuts (and the
 * shortcuts outside any category). It removes, edits, moves and reorders the selected shortcut
 * through ShortcutUtils, and renames or removes the selected category.
 */
public class ShortcutTreePanel extends MJPanel {
    private final MJTree fTree = new MJTree();

    public ShortcutTreePanel() {
        super(new BorderLayout());
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.setName("ShortcutTree");
        add(new MJScrollPane(fTree), BorderLayout.CENTER);
        refreshTree();
        ShortcutUtils.addFavoritesListener(e -> refreshTree()); // a shortcut added, edited or removed
        // the organizer's buttons act on a selected shortcut; Edit and Delete also on a category,
        // but not on the tool bar's or the Help browser's, which they find by their fixed names
        fTree.addTreeSelectionListener(e -> {
            boolean shortcut = getSelectedShortcut() != null;
            Category selected = getSelectedCategoryItem();
            boolean category = selected != null;
            boolean editable = shortcut || category && !selected.getLabel().equals(ShortcutUtils.getDefaultToolbarCategoryName())
                                                     && !selected.getLabel().equals(ShortcutUtils.getDefaultHelpCategoryName());
            ShortcutsOrganizer.enableDisableEditButton(editable);
            ShortcutsOrganizer.enableDisableMoveToCatButton(shortcut);
            ShortcutsOrganizer.enableDisableDeleteButton(editable, category);
            ShortcutsOrganizer.enableDisableMoveUpButton(shortcut);
            ShortcutsOrganizer.enableDisableMoveDownButton(shortcut);
        });
    }

    public MJTree getTree() {
        return fTree;
    }

    /** Builds the tree again from the saved shortcuts. */
    public void refreshTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ShortcutUtils.getTopLevelNodeName());
        Shortcut[] items = ShortcutUtils.getTopLevelItems();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(items[i]);
                if (items[i] instanceof Category) {
                    Vector shortcuts = ((Category) items[i]).getItems();
                    for (int j = 0; j < shortcuts.size(); j++) {
                        node.add(new DefaultMutableTreeNode(shortcuts.elementAt(j)));
                    }
                }
                root.add(node);
            }
        }
        fTree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < fTree.getRowCount(); i++) {
            fTree.expandRow(i);
        }
    }

    /** Removes the selected shortcut, or the selected category with its shortcuts. */
    public void removeFavorite() {
        Shortcut shortcut = getSelectedShortcut();
        Category category = getSelectedCategoryItem();
        if (category != null) {
            ShortcutUtils.removeShortcutCategory(category.getLabel());
        } else if (shortcut != null) {
            ShortcutUtils.removeShortcut(getSelectedCategory(), shortcut.getLabel());
            refreshTree();
        }
    }

    /** Opens the shortcut editor on the selected shortcut, or renames the selected category. */
    public void editSelectedFavorite() {
        Shortcut shortcut = getSelectedShortcut();
        Category category = getSelectedCategoryItem();
        if (category != null) {
            ShortcutsOrganizer.editCategory(category);
        } else if (shortcut != null) {
            ShortcutEditor.invoke(shortcut.getLabel(), shortcut.getCallback(), shortcut.getIconPath(),
                                  getSelectedCategory(), false);
        }
    }

    /** Moves the selected shortcut to the bottom of another category. */
    public void moveSelectedFavorite(String category) {
        Shortcut shortcut = getSelectedShortcut();
        if (shortcut != null && !category.equals(getSelectedCategory())) {
            ShortcutUtils.removeShortcut(getSelectedCategory(), shortcut.getLabel());
            ShortcutUtils.addShortcutToBottom(shortcut.getLabel(), shortcut.getCallback(),
                                              shortcut.getIconPath(), category,
                                              String.valueOf(shortcut.isEditable()));
            refreshTree();
        }
    }

    public void moveUp() {
        move(-1);
    }

    public void moveDown() {
        move(1);
    }

    /** Moves the selected shortcut by one place within its category. */
    private void move(int step) {
        Shortcut shortcut = getSelectedShortcut();
        if (shortcut == null) {
            return;
        }
        TreePath moved = fTree.getSelectionPath();
        java.awt.Component pressed = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        String category = getSelectedCategory();
        Vector shortcuts = ShortcutUtils.getShortcutsByCategory(category);
        int index = indexOf(shortcuts, shortcut.getLabel());
        int target = index + step;
        if (shortcuts == null || index < 0 || target < 0 || target >= shortcuts.size()) {
            return;
        }
        // The category is written again in the new order: every shortcut from the first one
        // that changes place is removed and added back at the bottom.
        Vector reordered = new Vector(shortcuts);
        reordered.remove(index);
        reordered.insertElementAt(shortcut, target);
        int first = Math.min(index, target);
        for (int i = first; i < reordered.size(); i++) { // not shortcuts: removeShortcut shrinks that list
            ShortcutUtils.removeShortcut(category, ((Shortcut) reordered.elementAt(i)).getLabel());
        }
        for (int i = first; i < reordered.size(); i++) {
            Shortcut s = (Shortcut) reordered.elementAt(i);
            ShortcutUtils.addShortcutToBottom(s.getLabel(), s.getCallback(), s.getIconPath(), category,
                                              String.valueOf(s.isEditable()));
        }
        refreshTree();
        for (int r = 0; r < fTree.getRowCount(); r++) { // the moved shortcut stays selected
            if (fTree.getPathForRow(r).toString().equals(moved.toString())) {
                fTree.setSelectionRow(r);
            }
        }
        if (pressed != null) { // the rebuilt tree's empty selection turned the arrow off and moved the focus on
            pressed.requestFocusInWindow();
        }
    }

    private static int indexOf(Vector shortcuts, String label) {
        for (int i = 0; shortcuts != null && i < shortcuts.size(); i++) {
            if (((Shortcut) shortcuts.elementAt(i)).getLabel().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    private Shortcut getSelectedShortcut() {
        TreePath path = fTree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return item instanceof Shortcut && !(item instanceof Category) ? (Shortcut) item : null;
    }

    private Category getSelectedCategoryItem() {
        TreePath path = fTree.getSelectionPath();
        Object item = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return item instanceof Category ? (Category) item : null;
    }

    private String getSelectedCategory() {
        TreePath path = fTree.getSelectionPath();
        if (path == null || path.getPathCount() < 3) {
            return ShortcutUtils.getTopLevelNodeName();
        }
        Object parent = ((DefaultMutableTreeNode) path.getPathComponent(path.getPathCount() - 2)).getUserObject();
        return parent instanceof Category ? ((Category) parent).getLabel() : ShortcutUtils.getTopLevelNodeName();
    }
}
