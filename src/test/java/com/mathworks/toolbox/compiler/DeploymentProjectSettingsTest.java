package com.mathworks.toolbox.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older deployment project manager's Settings window (under Xvfb): what the user changes there and confirms with
 * OK is what the project keeps. */
class DeploymentProjectSettingsTest {

    private static Properties openSettings(Project prj) throws Exception {
        EventQueue.invokeAndWait(() -> {
            ProjectMgr.showMgr(prj, true);
            ProjectMgr.getInstance(true).m_btnProperties.doClick();
        });
        return Properties.m_sInstance;
    }

    private static JTree tree(Container c) {
        for (Component child : c.getComponents()) {
            JTree found = child instanceof JTree ? (JTree) child
                    : child instanceof Container ? tree((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TreeNode child(TreeNode node, String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (name.equals(node.getChildAt(i).toString())) {
                return node.getChildAt(i);
            }
        }
        return null;
    }

    @AfterEach
    void closeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void typedIncludeFoldersAreKept(@TempDir Path dir) throws Exception {
        ProjectDefinitions.getInstance();
        Project prj = new Project("inc.prj", dir.toString(), Target.getTarget("main"));
        Properties settings = openSettings(prj);
        EventQueue.invokeAndWait(() -> {
            settings.m_cProps.m_txtInclDir.setText("inc;" + dir);
            settings.m_btnOK.doClick();
        });
        assertEquals(List.of("inc", dir.toString()), prj.getFlags().get_CInclDirs());
    }

    @Test
    void untickedLogFileIsDropped(@TempDir Path dir) throws Exception {
        ProjectDefinitions.getInstance();
        Project prj = new Project("log.prj", dir.toString(), Target.getTarget("main"));
        prj.getFlags().get_MCRRuntimeOptions().setLogFile(dir.resolve("run.log").toString());
        Properties settings = openSettings(prj);
        EventQueue.invokeAndWait(() -> {
            settings.m_genProps.m_chkLogFile.doClick();
            settings.m_btnOK.doClick();
        });
        assertEquals("", prj.getFlags().get_MCRRuntimeOptions().getLogFile());
    }

    @Test
    void packagingBrowserListsEveryFolderBesideTheProjectFolder(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            Files.createDirectories(dir.resolve(name));
        }
        // the project folder is the first that its parent's listing gives
        Path location = dir.resolve(dir.toFile().list()[0]);
        ProjectDefinitions.getInstance();
        Properties settings = openSettings(new Project("pkg.prj", location.toString(), Target.getTarget("main")));
        List<String> shown = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            JTree tree = tree(settings.m_packProps.m_c_filesToPackagePanel);
            TreeNode node = child((TreeNode) tree.getModel().getRoot(), dir.getRoot().toString());
            for (Path part : dir) {
                node = child(node, part.toString());
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                shown.add(node.getChildAt(i).toString());
            }
        });
        assertTrue(shown.containsAll(List.of("a", "b", "c", "d", "e")), shown.toString());
    }
}
