package com.mathworks.toolbox.rptgencore.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.rptgencore.output.OutputFormat;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The report generator's preferences page: picking an output format shows that format's file extension. */
class RptgenPrefsPanelTest {

    @Test
    void pickingAFormatShowsItsExtension() throws Exception {
        RptgenPrefsPanel panel = onEdt(RptgenPrefsPanel::new);
        List<String> labels = new ArrayList<String>();
        List<String> fields = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox box : all(panel, JComboBox.class)) {
                if (box.getSelectedItem() instanceof OutputFormat)
                    box.setSelectedItem(OutputFormat.getFormat("pdf-fop"));
            }
            for (JLabel label : all(panel, JLabel.class))
                labels.add(label.getText());
            for (JTextField field : all(panel, JTextField.class))
                fields.add(field.getText());
        });
        assertTrue(labels.contains("File extension:"), labels.toString());
        assertTrue(fields.contains("pdf"), fields.toString());
    }

    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
