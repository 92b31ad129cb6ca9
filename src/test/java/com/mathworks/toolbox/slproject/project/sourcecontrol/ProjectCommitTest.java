package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CMStatusCacheUtil;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.retrieval.CMCommitterBase;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: in a project kept in a Git sandbox, an edited file is
 * seen as modified; the project's committer asks for a comment and commits it, and the file is
 * clean again.
 */
class ProjectCommitTest {

    @Test
    void anEditedFileIsModifiedAndTheCommitWithTheTypedCommentCleansIt(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("sandbox")).toFile().getCanonicalFile();
        File file = Files.writeString(root.toPath().resolve("a.m"), "disp(1)\n").toFile();
        try (Git git = Git.init().setDirectory(root).call()) {
            new ProjectCreator().setProjectDirectory(root).setProjectName("Tracked").create(false)
                    .add(Collections.singleton(file));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("first").call();

            ProjectControlSet controlSet = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet();
            try {
                CmStatusCache cache = controlSet.getProjectCMStatusCache();
                assertTrue(cache.usingCM(), "the project sees its Git sandbox");
                Files.writeString(file.toPath(), "disp(2)\n");
                cache.refresh();
                assertEquals(LocalStatus.MODIFIED, CMStatusCacheUtil.getLocalStatusForFile(file, cache));

                Thread answer = new Thread(() -> answerCommentDialog("second"));
                answer.start();
                new CMCommitterBase(controlSet).commitRoot();
                answer.join(10000);

                assertEquals("second", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
                cache.refresh();
                assertEquals(LocalStatus.UNMODIFIED, CMStatusCacheUtil.getLocalStatusForFile(file, cache));
            } finally {
                SingletonProjectStore.getInstance().removeTopLevelProject(root);
            }
        }
    }

    /** Types the comment into the dialog that asks for it, and presses OK. */
    private static void answerCommentDialog(String comment) {
        try {
            for (int i = 0; i < 100; i++) {
                Thread.sleep(100);
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        SwingUtilities.invokeAndWait(() -> {
                            find(window, JTextField.class).setText(comment);
                            find(window, JButton.class).doClick();
                        });
                        return;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
