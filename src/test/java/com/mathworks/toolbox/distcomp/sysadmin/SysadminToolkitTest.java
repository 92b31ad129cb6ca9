package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.PersistenceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the cluster test toolkit opens on its overview; its sessions keep the cluster. */
class SysadminToolkitTest {

    @Test
    void toolkitOpensOnItsOverview() throws Exception {
        SysadminToolkit.main(new String[0]);
        Frame frame = null;
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) if (f.isShowing() && "Cluster Test Toolkit".equals(f.getTitle())) frame = f;
        }
        assertNotNull(frame);
        StringBuilder labels = new StringBuilder();
        Frame shown = frame;
        SwingUtilities.invokeAndWait(() -> collect(shown, labels));
        assertTrue(labels.toString().contains("|Overview|"), labels.toString());
        assertTrue(labels.toString().contains("Run Tests"), labels.toString());
    }

    @Test
    void exportedSessionKeepsTheNodesAndTheScheduler(@TempDir Path dir) throws Exception {
        ClusterData cluster = new ClusterData();
        NodeData head = new NodeData("head");
        cluster.addNode(head);
        cluster.addNode(new NodeData("node1"));
        cluster.setSchedulerNode(head);
        File file = dir.resolve("cluster.mps").toFile();
        PersistenceManager manager = new PersistenceManager();
        manager.exportSession(cluster, file);
        ClusterData back = manager.importSession(file);
        assertArrayEquals(new NodeData[] {head, new NodeData("node1")}, back.getAllNodes());
        assertEquals(head, back.getSchedulerNode());
    }

    private static void collect(Component c, StringBuilder labels) {
        if (c instanceof JLabel) labels.append('|').append(((JLabel) c).getText()).append('|');
        if (c instanceof javax.swing.AbstractButton) labels.append('|').append(((javax.swing.AbstractButton) c).getText()).append('|');
        if (c instanceof javax.swing.JList) {
            javax.swing.ListModel<?> m = ((javax.swing.JList<?>) c).getModel();
            for (int i = 0; i < m.getSize(); i++) labels.append('|').append(m.getElementAt(i)).append('|');
        }
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, labels);
    }
}
