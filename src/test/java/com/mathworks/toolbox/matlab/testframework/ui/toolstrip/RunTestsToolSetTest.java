package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test toolstrip (080, run under Xvfb): in the started desktop, the Run Tests tools set up for an
 * editor's test file; ticking Strict and pressing Run Tests sends runtests for the file, strict,
 * to the Command Window, which hands it to the engine.
 */
class RunTestsToolSetTest {

    @Test
    void runAllWithStrictTickedRunsTheFilesTestsStrictly(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        Path file = Files.writeString(dir.resolve("tFoo.m"), "function tests = tFoo\ntests = functiontests(localfunctions);\n");

        RunnerOptions options = new RunTestsRunnerOptions();
        RunTestsToolSet toolSet = RunTestsToolSet.withDefaultTools();
        RunTestsToolSetActionController controller = new RunTestsToolSetActionController(toolSet,
                new TestsToolSetMatlabCommandSender(), options, new RunTestsKeyBinder());
        SwingUtilities.invokeAndWait(() -> {
            controller.setupActions(new TraditionalEditorLiaison(new OpenFile(file)));
            controller.enableContextualActions();
            MJAbstractAction strict = (MJAbstractAction) toolSet.getAction(RunTestsToolSet.TOOL_NAME_STRICT);
            strict.setSelected(true);
            strict.actionPerformed(null);
            toolSet.getAction(RunTestsToolSet.TOOL_NAME_RUN_ALL_TESTS).actionPerformed(null);
        });

        String expected = "runtests(\"" + file.toAbsolutePath() + "\",\"Strict\",true)";
        try {
            for (int i = 0; i < 100 && !NativeMatlab.evaluated().toString().contains(expected); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().toString().contains(expected), NativeMatlab.evaluated().toString());
        } finally {
            options.setStrictValue(false);
        }
    }

    @Test
    void debugTickedElsewhereShowsInTheToolsSetUpAgain(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("tBar.m"), "function tests = tBar\ntests = functiontests(localfunctions);\n");
        RunnerOptions options = new RunTestsRunnerOptions();
        RunTestsToolSet toolSet = RunTestsToolSet.withDefaultTools();
        RunTestsToolSetActionController controller = new RunTestsToolSetActionController(toolSet,
                new TestsToolSetMatlabCommandSender(), options, new RunTestsKeyBinder());
        TraditionalEditorLiaison editor = new TraditionalEditorLiaison(new OpenFile(file));
        SwingUtilities.invokeAndWait(() -> {
            controller.setupActions(editor);
            controller.teardownActions();
            controller.setupActions(editor);
        });
        try {
            SwingUtilities.invokeAndWait(() -> options.setDebugValue(true));
            assertTrue(((MJAbstractAction) toolSet.getAction(RunTestsToolSet.TOOL_NAME_DEBUG)).isSelected());
        } finally {
            options.setDebugValue(false);
        }
    }

    /** The host's editor with one file open, as the toolstrip sees it. */
    private static final class OpenFile implements Editor {
        private final Path fFile;
        private final JTextArea fText = new JTextArea();

        OpenFile(Path file) {
            fFile = file;
        }

        public EditorLanguage getLanguage() {
            return null;
        }

        public Component getComponent() {
            return new JPanel();
        }

        public JTextComponent getTextComponent() {
            return fText;
        }

        public void insertAndFormatTextAtCaret(String text) {
            fText.insert(text, fText.getCaretPosition());
        }

        public void addEventListener(EditorEventListener listener) {
        }

        public void removeEventListener(EditorEventListener listener) {
        }

        public void bringToFront() {
        }

        public String getLongName() {
            return fFile.toString();
        }

        public boolean negotiateSave() {
            return true;
        }

        public com.mathworks.matlab.api.datamodel.StorageLocation getStorageLocation() {
            return new FileStorageLocation(fFile.toFile());
        }
    }
}
