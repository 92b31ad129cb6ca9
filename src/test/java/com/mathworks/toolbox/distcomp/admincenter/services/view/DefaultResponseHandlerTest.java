package com.mathworks.toolbox.distcomp.admincenter.services.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A failed job manager start shows the Service Errors dialog with its summary. */
class DefaultResponseHandlerTest {

    @Test
    void failedStartShowsTheServiceErrorsDialog() throws Exception {
        ServiceRequestResponse failed = new ServiceRequestResponse(
            JobManagerServiceRequest.createStartRequest("jm1", new Host("nosuchhost")), false,
            new Exception("The host does not answer."), null);
        SwingUtilities.invokeLater(() -> new DefaultResponseHandler().handleResponses(
            new ActionEvent(new JPanel(), 0, "start"), List.of(failed)));
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && "Service Errors".equals(((Dialog) w).getTitle())) dialog = (Dialog) w;
        }
        assertNotNull(dialog, "no Service Errors dialog");
        StringBuilder labels = new StringBuilder();
        Dialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> { collect(shown, labels); shown.dispose(); });
        assertTrue(labels.toString().contains("|1 error occurred.|"), labels.toString());
    }

    @Test
    void addHostsIgnoresLeadingAndRepeatedSeparators() throws Exception {
        String[][] value = new String[1][];
        SwingUtilities.invokeAndWait(() -> {
            AddHostsDialog dialog = new AddHostsDialog(null);
            textArea(dialog).setText(" hostA  hostB");
            dialog.getRootPane().getDefaultButton().doClick();
            value[0] = dialog.getValue();
        });
        assertArrayEquals(new String[] {"hostA", "hostB"}, value[0]);
    }

    private static JTextArea textArea(Component c) {
        if (c instanceof JTextArea) return (JTextArea) c;
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) if (textArea(child) != null) return textArea(child);
        return null;
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel) texts.append('|').append(((JLabel) c).getText()).append('|');
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, texts);
    }
}
