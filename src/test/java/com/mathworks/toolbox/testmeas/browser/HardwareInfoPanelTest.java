package com.mathworks.toolbox.testmeas.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The hardware browser's pieces: the info panel takes its title and shows the text of the device
 * chosen; a parameter's choice list is refilled and keeps the initial choice.
 */
class HardwareInfoPanelTest {

    @Test
    void infoPanelShowsTheDeviceTextAndAChoiceListIsRefilled() throws Exception {
        HardwareInfoPanel panel = onEdt(HardwareInfoPanel::getInstance);
        assertEquals("Hardware Information", onEdt(panel::getTitle));
        panel.updateLabelText("Dev1: 8 analog inputs");
        assertEquals("Dev1: 8 analog inputs", onEdt(() -> find(panel, MJLabel.class).getText()));

        MJComboBox box = onEdt(MJComboBox::new);
        SwingUtilities.invokeAndWait(() -> ParametersUtil.updateCombo(box,
            new String[] {"SingleEnded", "Differential"}, "Differential", new ActionListener[0]));
        assertEquals("Differential", onEdt(box::getSelectedItem));
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T inner = child instanceof Container ? find((Container) child, type) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
