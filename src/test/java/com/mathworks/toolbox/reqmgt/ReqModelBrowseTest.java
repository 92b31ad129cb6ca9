package com.mathworks.toolbox.reqmgt;

import com.mathworks.toolbox.reqmgt.ui.Table;
import com.mathworks.toolbox.reqmgt.ui.Tree;
import com.mathworks.toolbox.reqmgt.ui.TreeNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The requirements browser on a model: opened on a model file, its tree lists the model's
 * blocks, a subsystem expands to its own blocks, and a block's links show in the link table. The
 * engine's rmsystem, rmslchildren and rmreqs answer from the model file.
 */
class ReqModelBrowseTest {

    @Test
    void aModelsBlocksAndTheirLinksAreListed(@TempDir Path dir) throws Exception {
        File model = Files.writeString(dir.resolve("plant.mdl"), String.join("\n",
                "Model { Name \"plant\" System {",
                "  Block { BlockType Gain Name \"Gain\" Requirement { Doc \"spec.txt\" Description \"Gain limit\" } }",
                "  Block { BlockType SubSystem Name \"Controller\" System {",
                "    Block { BlockType Sum Name \"Sum\" Requirement { Doc \"spec.txt#2\" Description \"Error sum\" } } } }",
                "  Block { BlockType Outport Name \"Out1\" } } }")).toFile();
        host.HostLauncher.startEngine();
        ReqMgtWindow frame = new ReqMgtWindow();
        try {
            ReqProjectViewer viewer = (ReqProjectViewer) RequirementBrowser.createBrowser("OTHERS");
            frame.setProjectViewer(viewer);
            viewer.setFile(model.getPath());
            Tree tree = viewer.getOutlineViewer();
            waitForItems(tree, List.of("plant", "Gain", "Controller", "Out1"));
            assertEquals(List.of("plant", "Gain", "Controller", "Out1"), items(tree));

            TreeNode controller = node(tree, "Controller");
            SwingUtilities.invokeAndWait(() -> tree.setExpanded(controller, true));
            waitForItems(tree, List.of("plant", "Gain", "Controller", "Sum", "Out1"));
            assertEquals(List.of("plant", "Gain", "Controller", "Sum", "Out1"), items(tree));

            TreeNode sum = node(tree, "Sum");
            Table links = (Table) ((ReqPropertyManagerInterface) viewer.getPropertyManager()).getPropertyViewer("LIST");
            SwingUtilities.invokeAndWait(() -> tree.select(sum, true));
            for (int i = 0; i < 100 && links.getItemString(0, 0) == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("spec.txt#2", links.getItemString(0, 0));
            assertEquals("Error sum", links.getItemString(0, 1));
        } finally {
            frame.dispose();
        }
    }

    @Test
    void aRunOfSlashesInABlockPathShowsAsOne() {
        assertEquals("plant/Controller/Sum", ReqUtil.cleanUp("plant///Controller//Sum"));
    }

    @Test
    void clearingTheTreeEndsTheSelectionOfItsTopNode() throws Exception {
        List<Integer> changes = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            Tree tree = new Tree();
            TreeNode model = new TreeNode("plant", null, null);
            tree.add((TreeNode) null, model);
            tree.select(model, true);
            tree.addItemListener(e -> changes.add(e.getStateChange()));
            tree.removeAll();
        });
        assertEquals(List.of(ItemEvent.DESELECTED), changes);
    }

    /**
     * Waits until the tree holds these items, as the engine's answers come in (an expanded node first shows a
     * message child until its children come).
     */
    private static void waitForItems(Tree tree, List<String> expected) throws Exception {
        for (int i = 0; i < 100 && !items(tree).equals(expected); i++) {
            Thread.sleep(50);
        }
    }

    private static List<String> items(Tree tree) throws Exception {
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int id = tree.getFirstItem(); id >= 0; id = tree.getNextItem(id)) {
                items.add(tree.getItemString(id));
            }
        });
        return items;
    }

    private static TreeNode node(Tree tree, String text) throws Exception {
        TreeNode[] node = new TreeNode[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int id = tree.getFirstItem(); id >= 0; id = tree.getNextItem(id)) {
                if (text.equals(tree.getItemString(id))) {
                    tree.selectItem(id);
                    node[0] = tree.getSelectedNode();
                }
            }
        });
        return node[0];
    }
}
