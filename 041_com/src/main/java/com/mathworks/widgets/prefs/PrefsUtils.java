/*
 * Offers static helpers around PrefsNode trees: viewing a node hierarchy as a generic Tree,
 * adapting editor panels of any supported version to the current PrefsEditorPanel interface, and
 * finding nodes by name path from a PrefsModel's root. The delimited lookups split a string into
 * names, and both end in findByPath, which matches one name per level against the children of the
 * node above.
 */
package com.mathworks.widgets.prefs;

import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Utility-class providing additional functionality for other Prefs classes.
 */
public final class PrefsUtils {
    private PrefsUtils() { }

    /**
     * Convert param node to a <code>Tree</code>, with a virtual root node.
     *
     * @param node node to convert
     * @return     the converted Tree
     */
    public static Tree<PrefsNode> toTree(final PrefsNode node) {
        // The anonymous Tree keeps no state of its own: counts, children and parents come straight
        // from the PrefsNode accessors. Its getRoot returns null, and the given node is passed
        // separately to TreeUtils.createWithUnknownRoot.
        return TreeUtils.createWithUnknownRoot(node,
            new Tree<PrefsNode>() {
                public PrefsNode getRoot() { return null; }

                public int getChildCount(final PrefsNode parent) {
                    return parent.getChildCount();
                }

                public PrefsNode getChild(final PrefsNode parent, final int index) {
                    return parent.getChild(index);
                }

                public PrefsNode getParent(final PrefsNode node) {
                    return node.getParent();
                }
            }
        );
    }

    public static PrefsEditorPanel convertToCurrentVersion(final
                                                           VersionedPrefsEditorPanel panel) {
        // A panel already on the current interface is returned unchanged, and a V1 panel is
        // wrapped in an adapter that forwards every call to it. Anything else ends in
        // IllegalArgumentException, including null, since instanceof is false for null.
        if (panel instanceof PrefsEditorPanel) {
            return (PrefsEditorPanel) panel;
        }

        if (panel instanceof PrefsEditorPanelV1) {
            final PrefsEditorPanelV1 prefsEditorPanelV1 = (PrefsEditorPanelV1) panel;
            return new PrefsEditorPanel() {
                public void commitChanges(final PrefsNode node) {
                    prefsEditorPanelV1.commitChanges(node);
                }

                public boolean validateChanges(final PrefsNode node) {
                    return prefsEditorPanelV1.validateChanges(node);
                }

                public void cancelChanges(final PrefsNode node) {
                    prefsEditorPanelV1.cancelChanges(node);
                }

                public boolean canDetectPendingEdits(final PrefsNode node) {
                    return prefsEditorPanelV1.canDetectPendingEdits(node);
                }

                public boolean hasPendingEdits(final PrefsNode node) {
                    return prefsEditorPanelV1.hasPendingEdits(node);
                }

                public JComponent getComponent(final PrefsNode node) {
                    return prefsEditorPanelV1.getComponent(node);
                }

                public PrefsHelp getHelp() {
                    return prefsEditorPanelV1.getHelp();
                }

                public void doHelp() {
                    prefsEditorPanelV1.doHelp();
                }

                public void dispose() {
                    prefsEditorPanelV1.dispose();
                }
            };
        }

        throw new IllegalArgumentException();
    }

    public static PrefsNode findParentByDelimitedPath(final PrefsModel model, final String fullName,
                                                      final String delim) {
        // StringTokenizer skips empty tokens, so with delimiter "/" the input "/A//B/C" gives the
        // names [A, B, C].
        final StringTokenizer st = new StringTokenizer(fullName, delim);
        final List<String> path = new Vector<String>(st.countTokens());

        while (st.hasMoreTokens()) {
            path.add(st.nextToken());
        }

        // Dropping the last name turns [A, B, C] into [A, B], so the node above C is found.
        // fullName needs at least one token, because this removal throws on an empty list.
        path.remove(path.size() - 1);

        return findByPath(model.getRoot(), path);
    }

    public static PrefsNode findByDelimitedPath(final PrefsModel model, final String fullName,
                                                final String delim) {
        final StringTokenizer st = new StringTokenizer(fullName, delim);
        final List<String> path = new Vector<String>(st.countTokens());

        while (st.hasMoreTokens()) {
            path.add(st.nextToken());
        }

        return findByPath(model.getRoot(), path);
    }

    public static PrefsNode findByPath(final PrefsNode grandParent, final List<String> path) {
        // An empty path matches nothing and gives null rather than grandParent itself.
        if (path.isEmpty()) {
            return null;
        }
        final String name = path.get(0);
        // The first child whose name equals the head wins. Later siblings with the same name are
        // never searched, so if the rest of the path fails below the first match, null is
        // returned.
        for (PrefsNode node : grandParent.getChildren()) {
            if (node.getName().equals(name)) {
                if (path.size() == 1) {
                    return node;
                } else {
                    return findByPath(node, path.subList(1, path.size()));
                }
            }
        }

        return null;
    }

}
