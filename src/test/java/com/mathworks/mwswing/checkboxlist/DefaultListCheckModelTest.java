package com.mathworks.mwswing.checkboxlist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.concurrent.atomic.AtomicReference;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Check marks of a list (run under Xvfb): removing a checked row leaves only the other checked rows. */
class DefaultListCheckModelTest {

    @Test
    void removingACheckedRowLeavesTheOtherCheckedRows() throws Exception {
        AtomicReference<int[]> checked = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            DefaultListModel<String> data = new DefaultListModel<>();
            data.addElement("alpha");
            data.addElement("beta");
            data.addElement("gamma");
            JList<String> list = new JList<>(data);
            DefaultListCheckModel checks = new DefaultListCheckModel(3);
            checks.setOwner(list);
            checks.checkIndex(0);
            checks.checkIndex(2);
            data.remove(0);
            checked.set(checks.getCheckedIndicies());
        });
        assertArrayEquals(new int[] {1}, checked.get());
    }
}
