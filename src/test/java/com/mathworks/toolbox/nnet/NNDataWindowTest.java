package com.mathworks.toolbox.nnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWTextArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Network/Data Manager's data: a value the engine finds bad is refused with a warning, a good
 * one becomes an input, and View opens its window on the value the engine holds.
 */
class NNDataWindowTest {
    @Test
    void newDataIsCheckedAndViewedThroughTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        SwingUtilities.invokeAndWait(NNTGUI::openManager);
        NNManager manager = NNTGUI.nnManager;
        SwingUtilities.invokeAndWait(() -> click(manager, manager, "New Data..."));
        NNNewDataDialog dialog = (NNNewDataDialog) visible(NNNewDataDialog.class);
        SwingUtilities.invokeAndWait(() -> find(dialog, MWTextArea.class, null).setText("[1 2"));
        SwingUtilities.invokeLater(() -> click(dialog, dialog, "Create"));
        Window warning = visible(Dialog.class);
        SwingUtilities.invokeAndWait(() -> {
            warning.dispose();
            assertEquals(0, manager.inputList.getItemCount());
            find(dialog, MWTextArea.class, null).setText("[12 15 21 30]");
            click(dialog, dialog, "Create");
            assertEquals(1, manager.inputList.getItemCount());
            manager.inputList.setSelectedIndex(0);
            click(manager, manager, "View");
        });
        NNDataWindow window = (NNDataWindow) visible(NNDataWindow.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("[12 15 21 30]", find(window, MWTextArea.class, null).getText());
            window.dispose();
            manager.dispose();
        });
    }

    private static void click(Container in, ActionListener listener, String label) {
        listener.actionPerformed(new ActionEvent(find(in, MWButton.class, label), 0, ""));
    }

    private static Window visible(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()
                        && (type != Dialog.class || "Incorrectly Entered Information".equals(((Dialog) w).getTitle())))
                    return w;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (label == null || label.equals(((MWButton) child).getLabel().trim())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
