package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckResult;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckStatus;
import com.mathworks.toolbox.slproject.project.integrity.ProjectChecker;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Check project > Details beside "Derived files are up to date": with no dependency graph yet the
 * check asks whether to run the dependency analysis, with Analyze and Cancel; Analyze runs the analysis and the
 * check, run again, passes.
 */
class OutOfDateDerivedCheckTest {

    @Test
    void detailsAsksToRunTheAnalysisAndAnalyzeRunsIt(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File main = Files.writeString(root.toPath().resolve("main.m"), "function main\nx = helper(2);\n").toFile();
        File helper = Files.writeString(root.toPath().resolve("helper.m"), "function y = helper(x)\ny = x + 1;\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Derived").create(false);
        created.add(List.of(main, helper));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectControlSet controlSet = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet();
        try {
            ProjectChecker checker = new ProjectChecker(controlSet);
            Map<String, ProjectCheckStatus> statuses = new ConcurrentHashMap<>();
            AtomicReference<ProjectCheck> derived = new AtomicReference<>();
            checker.addListener(new AbstractJobRunnerListener<Boolean, ProjectCheck, ProjectCheckResult>() {
                @Override
                public void completed(ProjectCheck check, ProjectCheckResult result) {
                    statuses.put(check.getID(), result.getStatus());
                    if (check.getID().equals("Project:Checks:OutOfDateDerivedFiles")) {
                        derived.set(check);
                    }
                }
            });
            checker.init(false);
            checker.run();
            assertEquals(ProjectCheckStatus.FAILED, statuses.get("Project:Checks:OutOfDateDerivedFiles"), statuses.toString());

            // What the Details button runs, off the event thread: ask, then fix (which runs the check again).
            CompletableFuture<Void> details = CompletableFuture.runAsync(() -> {
                try {
                    if (derived.get().shouldFix(null)) {
                        derived.get().fix();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog question = waitFor(() -> onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing() && button(window, "Analyze") != null) {
                        return (Dialog) window;
                    }
                }
                return null;
            }));
            assertEquals("Run Dependency Analysis", onEdt(question::getTitle));
            assertTrue(onEdt(() -> button(question, "Cancel") != null), "the question offers Cancel");
            SwingUtilities.invokeAndWait(() -> button(question, "Analyze").doClick());
            details.get(60, TimeUnit.SECONDS);

            assertFalse(controlSet.getExtension(DependencyExtension.class).getDependencyManager()
                    .getDependencyGraph().getAllVertices().isEmpty(), "the analysis ran");
            assertEquals(ProjectCheckStatus.SUCCESS, statuses.get("Project:Checks:OutOfDateDerivedFiles"), statuses.toString());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T waitFor(java.util.concurrent.Callable<T> probe) throws Exception {
        for (int i = 0; i < 150; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> read) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                value.set(read.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return value.get();
    }
}
