package com.mathworks.toolbox.shared.computils.widgets.jtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tree view over files (run under Xvfb): a folder's files are shown in the file browser's name
 * order, a folder opens to its own files, and a double-click runs the action for the file.
 */
class FileTreeViewTest {

    @Test
    void filesAreListedInNameOrderAndDoubleClickRunsTheAction(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("file10.txt"), "");
        Files.writeString(root.resolve("File2.txt"), "");
        Files.createDirectory(root.resolve("sub"));
        Files.writeString(root.resolve("sub").resolve("x.m"), "");
        List<String> opened = new CopyOnWriteArrayList<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ExceptionHandler handler = e -> {
            throw new AssertionError(e);
        };

        AtomicReference<JTree> treeRef = new AtomicReference<>();
        AtomicReference<JFrame> frameRef = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            HierarchicalNodeTreeView<RuntimeException> view = new HierarchicalNodeTreeView<>(
                    new HierarchicalNodeConditionallySelectableJTreeNodeFactory<RuntimeException>(),
                    new FileNode(root.toFile()),
                    new BasicHierarchicalNodeMenuProvider<RuntimeException>(),
                    new NullHierarchicalNodeTransferableProvider<RuntimeException>(),
                    new BasicHierarchicalNodeDoubleClickActionProvider<RuntimeException>(new OpenAction(opened)),
                    node -> null, handler, executor, new NodeComparator<RuntimeException>());
            JFrame frame = new JFrame("files");
            frame.add(view.getComponent());
            frame.setSize(300, 300);
            frame.setVisible(true);
            frameRef.set(frame);
            treeRef.set(find(frame.getContentPane()));
        });
        JTree tree = treeRef.get();
        waitFor(() -> rows(tree).equals("File2.txt|file10.txt|sub"));

        SwingUtilities.invokeAndWait(() -> tree.expandRow(2));
        waitFor(() -> rows(tree).equals("File2.txt|file10.txt|sub|x.m"));

        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getRowBounds(1);
            int x = row.x + 5;
            int y = row.y + row.height / 2;
            for (int click = 1; click <= 2; click++) {
                long when = System.currentTimeMillis();
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, click, false, MouseEvent.BUTTON1));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, when, 0, x, y, click, false, MouseEvent.BUTTON1));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, when, 0, x, y, click, false, MouseEvent.BUTTON1));
            }
        });
        waitFor(() -> !opened.isEmpty());
        assertEquals(Arrays.asList("file10.txt"), opened);
        SwingUtilities.invokeAndWait(() -> frameRef.get().dispose());
        executor.shutdown();
    }

    @Test
    void aFileAddedToAShownFolderJoinsTheFilesShown(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("b.txt"), "");
        Files.writeString(root.resolve("c.txt"), "");
        FileNode folder = new FileNode(root.toFile());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ExceptionHandler handler = e -> {
            throw new AssertionError(e);
        };

        AtomicReference<JTree> treeRef = new AtomicReference<>();
        AtomicReference<JFrame> frameRef = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            HierarchicalNodeTreeView<RuntimeException> view = new HierarchicalNodeTreeView<>(
                    new HierarchicalNodeConditionallySelectableJTreeNodeFactory<RuntimeException>(),
                    folder,
                    new BasicHierarchicalNodeMenuProvider<RuntimeException>(),
                    new NullHierarchicalNodeTransferableProvider<RuntimeException>(),
                    new BasicHierarchicalNodeDoubleClickActionProvider<RuntimeException>(new OpenAction(new ArrayList<>())),
                    node -> null, handler, executor, new NodeComparator<RuntimeException>());
            JFrame frame = new JFrame("files");
            frame.add(view.getComponent());
            frame.setSize(300, 300);
            frame.setVisible(true);
            frameRef.set(frame);
            treeRef.set(find(frame.getContentPane()));
        });
        JTree tree = treeRef.get();
        waitFor(() -> rows(tree).equals("b.txt|c.txt"));

        // The folder hands out new nodes for the files it already had, as a folder read again does.
        Files.writeString(root.resolve("a.txt"), "");
        for (HierarchyChangeListener listener : folder.fListeners) {
            listener.childrenChanged();
        }
        waitFor(() -> rows(tree).equals("a.txt|b.txt|c.txt"));
        SwingUtilities.invokeAndWait(() -> frameRef.get().dispose());
        executor.shutdown();
    }

    /** A file, unique by its path. */
    private static final class UniqueFile implements Unique {
        final File fFile;

        UniqueFile(File file) {
            fFile = file;
        }

        public String getUUID() {
            return fFile.getPath();
        }
    }

    /** A file or folder of the disk as a node; a folder's children are its files. */
    private static final class FileNode implements HierarchicalNode<UniqueFile, RuntimeException> {
        private final File fFile;
        private final List<HierarchyChangeListener> fListeners = new CopyOnWriteArrayList<>();

        FileNode(File file) {
            fFile = file;
        }

        public List<HierarchicalNode<?, RuntimeException>> getChildren() {
            List<HierarchicalNode<?, RuntimeException>> children = new ArrayList<>();
            for (File child : fFile.listFiles()) {
                children.add(new FileNode(child));
            }
            return children;
        }

        public UniqueFile getContents() {
            return new UniqueFile(fFile);
        }

        public boolean isLeaf() {
            return !fFile.isDirectory();
        }

        public String getName() {
            return fFile.getName();
        }

        public String getEditableName() {
            return getName();
        }

        public Class<UniqueFile> getType() {
            return UniqueFile.class;
        }

        public void rename(String name) {
        }

        public boolean canEdit() {
            return false;
        }

        public boolean hideEdit() {
            return true;
        }

        public void addListener(HierarchyChangeListener listener) {
            fListeners.add(listener);
        }

        public void dispose() {
        }
    }

    /** Records the names of the files it is run on. */
    private static final class OpenAction implements HierarchicalNodeDoubleClickAction<UniqueFile, RuntimeException> {
        private final List<String> fOpened;

        OpenAction(List<String> opened) {
            fOpened = opened;
        }

        public Class<UniqueFile> getValueType() {
            return UniqueFile.class;
        }

        public boolean needsSwing() {
            return false;
        }

        public void performAction(Collection<HierarchicalNode<?, RuntimeException>> nodes) {
            for (HierarchicalNode<?, RuntimeException> node : nodes) {
                fOpened.add(node.getName());
            }
        }

        public boolean canPerform(Collection<HierarchicalNode<?, RuntimeException>> nodes) {
            return true;
        }

        public boolean isApplicable(Collection<HierarchicalNode<?, RuntimeException>> nodes) {
            return true;
        }
    }

    private static JTree find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTree) {
                return (JTree) child;
            }
            if (child instanceof Container) {
                JTree tree = find((Container) child);
                if (tree != null) {
                    return tree;
                }
            }
        }
        return null;
    }

    private static String rows(JTree tree) {
        AtomicReference<String> out = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    text.append(i == 0 ? "" : "|").append(tree.getPathForRow(i).getLastPathComponent());
                }
                out.set(text.toString());
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out.get();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
