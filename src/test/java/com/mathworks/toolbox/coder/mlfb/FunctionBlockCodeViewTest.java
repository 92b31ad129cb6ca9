package com.mathworks.toolbox.coder.mlfb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.mlfb.impl.SimpleMlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.impl.SimpleSimulinkBlockInfo;

import org.junit.jupiter.api.Test;

/**
 * The function block code view, launched as the host launches it for a subsystem with two function blocks, begins
 * behind the licence check of the code generation target, which the stand-in refuses: it shows why and opens no view.
 */
class FunctionBlockCodeViewTest {

    @Test
    void launchBeginsBehindTheRefusedLicence() throws Exception {
        BlockId sud = DefaultBlockId.newBlockId("1", 5.0);
        BlockId gain = DefaultBlockId.newBlockId("2", 5.0);
        BlockId offset = DefaultBlockId.newBlockId("3", 5.0);
        new CodeViewLauncher(new SimpleSimulinkBlockInfo(sud, "Controller", "model/Controller", "model", 1, false), true)
                .withBlock(new SimpleMlfbBlockInfo(gain, "model/Controller/gain", "gain", "model", 10, 11, 1, 2),
                        "function y = gain(u)\ny = 2*u;\n", null, null)
                .withBlock(new SimpleMlfbBlockInfo(offset, "model/Controller/offset", "offset", "model", 20, 21, 1, 3),
                        "function y = offset(u)\ny = u + 1;\n", null, null)
                .withHierarchy(new BlockHierarchyBuilder()
                        .addBlock(null, sud, "Controller", BlockType.SUBSYSTEM)
                        .addBlock(sud, gain, "gain", BlockType.FUNCTION_BLOCK)
                        .addBlock(sud, offset, "offset", BlockType.FUNCTION_BLOCK).build())
                .markInitialBlock(gain)
                .launch();

        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog, "no dialog");
        JDialog shown = dialog;
        String text = onEdt(() -> texts(shown));
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertTrue(text.contains("No licensed code generation target is available."), text);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof Frame && w.isShowing(), "a code view opened");
        }
    }

    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            sb.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
