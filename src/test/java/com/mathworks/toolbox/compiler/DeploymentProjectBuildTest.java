package com.mathworks.toolbox.compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import com.mathworks.jmi.NativeMatlab;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older deployment project manager's Build (under Xvfb), twice: the engine's mcc hands the project file on to the
 * installation's compiler program (the compiler stand-in), whose lines show in the output window, and the user's own
 * main file stays in the project folder, so the second Build finds every file of the project. */
class DeploymentProjectBuildTest {

    private static Component find(Container c, Class<?> actionClass, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (actionClass == null
                    || actionClass.isInstance(((AbstractButton) child).getAction()))) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, actionClass, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String outputAfterBuild(AbstractButton build, JTextComponent[] output) throws Exception {
        EventQueue.invokeAndWait(build::doClick);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (output[0] == null) {
                EventQueue.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        JTextComponent text = (JTextComponent) find(w, null, com.mathworks.mwswing.MJTextPane.class);
                        output[0] = text != null && text.getText().contains("mcc -F") ? text : output[0];
                    }
                });
            }
            String text = output[0] == null ? "" : output[0].getText();
            // the build's last line: its end (success or failure), or why it did not start
            if (text.contains("Use Package") || text.contains("The build failed") || text.contains("does not exist")) {
                return text;
            }
        }
        return output[0] == null ? "" : output[0].getText();
    }

    @Test
    void buildHandsTheProjectToTheCompilerAndLeavesTheUsersFiles(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("host/bin"));
        Files.copy(Paths.get("stubs/bin/mcc"), dir.resolve("host/bin/mcc"), StandardCopyOption.COPY_ATTRIBUTES);
        System.setProperty("host.root", dir.resolve("host").toString());
        NativeMatlab.startEngine(false);
        Path project = Files.createDirectories(dir.resolve("prj"));
        Files.writeString(project.resolve("magicsum.m"), "function s = magicsum(n)\ns = sum(magic(n));\n");
        Files.writeString(project.resolve("opts.sh"), "# the compiler's options\n");
        ProjectDefinitions.getInstance();
        Project prj = new Project("magicsum.prj", project.toString(), Target.getTarget("main"));
        prj.getCategory(0).addFile(project.resolve("magicsum.m").toString());
        prj.getFlags().set_optsFilePath(project.resolve("opts.sh").toString());
        prj.save();
        EventQueue.invokeAndWait(() -> ProjectMgr.showMgr(prj, true));
        AbstractButton[] build = new AbstractButton[1];
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                build[0] = build[0] != null ? build[0]
                        : (AbstractButton) find(w, ProjectMgrActions.BuildPrjAction.class, AbstractButton.class);
            }
        });
        JTextComponent[] output = new JTextComponent[1];

        String first = outputAfterBuild(build[0], output);
        assertTrue(first.contains("mcc stand-in: -F " + project.resolve("magicsum.prj")), first);
        assertTrue(first.contains("Compilation completed"), first);
        assertTrue(Files.exists(project.resolve("magicsum.m")));
        String second = outputAfterBuild(build[0], output);
        assertFalse(second.contains("does not exist"), second);
        assertTrue(second.contains("Compilation completed"), second);
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void buildThatFindsAMissingFileCanBeStartedAgain(@TempDir Path dir) throws Exception {
        NativeMatlab.startEngine(false);
        Files.writeString(dir.resolve("opts.sh"), "# the compiler's options\n");
        ProjectDefinitions.getInstance();
        Project prj = new Project("gone.prj", dir.toString(), Target.getTarget("main"));
        prj.getCategory(0).addFile(dir.resolve("gone.m").toString());
        prj.getFlags().set_optsFilePath(dir.resolve("opts.sh").toString());
        EventQueue.invokeAndWait(() -> ProjectMgr.showMgr(prj, true));
        AbstractButton[] build = new AbstractButton[1];
        EventQueue.invokeAndWait(() -> build[0] = (AbstractButton) find(ProjectMgr.frameForMain,
                ProjectMgrActions.BuildPrjAction.class, AbstractButton.class));

        assertTrue(outputAfterBuild(build[0], new JTextComponent[1]).contains("does not exist"));
        boolean[] enabled = new boolean[1];
        EventQueue.invokeAndWait(() -> {
            enabled[0] = build[0].isEnabled();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        assertTrue(enabled[0]);
    }
}
