package com.mathworks.toolbox.coder.wfa.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.coder.app.ide.LegacyEditorFacade;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

/** The file-scoped tree model: children from a provider, with events for every change. */
class FileScopedTreeModelTest {

    private static final FileSetIntegrationContext CONTEXT = new FileSetIntegrationContext() {
        public UnifiedModel getSourceModel() { return null; }
        public LegacyEditorFacade getEditorFacade() { return null; }
        public NideAppModel getSidebarAppModel() { return null; }
        public Set<File> getFiles() { return Collections.emptySet(); }
        public SidebarDecorationContext getSidebarIntegrationContext() { return null; }
        public FileSetViewCustomizer getFileSetViewCustomizer() { return null; }
    };

    @Test
    void repopulatingWithFewerChildrenReportsTheRemovedOnes() {
        final FileScopedNode root = new FileScopedNode(CONTEXT);
        final List<String> values = new ArrayList<>(Arrays.asList("a", "b", "c"));
        final FileScopedTreeModel model = new FileScopedTreeModel(root, node -> {
            final List<FileScopedNode> children = new ArrayList<>();
            if (node == root) {
                for (final String value : values) {
                    children.add(new FileScopedNode(root, value));
                }
            }
            return children;
        }, false);
        final List<TreeModelEvent> removed = new ArrayList<>();
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(final TreeModelEvent e) { }
            public void treeNodesInserted(final TreeModelEvent e) { }
            public void treeNodesRemoved(final TreeModelEvent e) { removed.add(e); }
            public void treeStructureChanged(final TreeModelEvent e) { }
        });

        values.retainAll(Collections.singleton("a"));
        model.populate(root, false);

        assertEquals(1, removed.size());
        assertArrayEquals(new int[]{1, 2}, removed.get(0).getChildIndices());
        assertEquals(1, model.getChildCount(root));
    }
}
