package com.mathworks.toolbox.coder.plugin.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.app.CoderRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The function replacements table of the fixed-point settings. */
class FunctionReplacementsWidgetTest {

    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Delete key removes the selected row, as the Remove button does. */
    @Test
    void theDeleteKeyRemovesTheSelectedRow(@TempDir Path dir) throws Exception {
        File file = dir.resolve("fr.prj").toFile();
        Files.writeString(file.toPath(), "<deployment-project><configuration name=\"fr\" target=\"target.unifiedcoder\">"
                + "</configuration></deployment-project>");
        Project project = CoderRegistry.getInstance().loadAndRegisterProject(file);
        String[] data = new String[1];
        EventQueue.invokeAndWait(() -> {
            FunctionReplacementsWidget widget = new FunctionReplacementsWidget(null, project);
            try {
                widget.setData(XmlApi.getInstance().read("<FunctionReplacements>"
                        + "<Function name=\"sin\" replacement=\"mysin\"/><Function name=\"cos\" replacement=\"mycos\"/>"
                        + "</FunctionReplacements>"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JTable table = (JTable) find((Container) widget.getComponent(), "functionReplacementsTable");
            table.setRowSelectionInterval(0, 0);
            KeyEvent delete = new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
            // the table is in no window, so it has no focus to take the key; its listeners get it
            for (KeyListener listener : table.getKeyListeners()) {
                listener.keyPressed(delete);
            }
            data[0] = widget.getData().getXML();
            widget.dispose();
        });
        assertEquals("<FunctionReplacements><Function name=\"cos\" replacement=\"mycos\"/></FunctionReplacements>", data[0]);
    }
}
