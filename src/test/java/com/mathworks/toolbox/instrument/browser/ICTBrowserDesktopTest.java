package com.mathworks.toolbox.instrument.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.instrument.Bluetooth;
import com.mathworks.toolbox.instrument.SerialComm;
import com.mathworks.toolbox.instrument.browser.hardware.NetworkPage;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instrument control browser's desktop (under Xvfb), opened as the host's tool command opens
 * it: its frame shows the tree view docked, the detail view hidden until a node has a panel;
 * closing it lets the next open build a new desktop. Its tree lists the hardware and the
 * instrument objects; a node's page sends the typed command to the instrument and shows the answer.
 * The instruments added and the history of the objects made are saved as the desktop closes and
 * listed again on the next open.
 */
class ICTBrowserDesktopTest {

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    @Test
    void opensWithTheTreeViewAndClosesForANewOne(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        ICTBrowserDesktop desktop = ICTBrowserDesktop.getInstance();
        assertTrue(waitFor(() -> desktop.getMainFrame() != null && desktop.getMainFrame().isShowing()));
        assertTrue(waitFor(() -> desktop.isClientsReady));
        assertTrue(desktop.isClientShowing(ICTTreeviewPanel.getInstance()));
        assertTrue(desktop.isClientDocked(ICTTreeviewPanel.getInstance()));
        assertFalse(desktop.isClientShowing(ICTDetailviewPanel.getInstance()));

        SwingUtilities.invokeAndWait(() -> desktop.close(true));
        assertFalse(ICTBrowserDesktop.hasInstance());
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        assertNotSame(desktop, ICTBrowserDesktop.getInstance());
        assertTrue(waitFor(() -> ICTBrowserDesktop.getInstance().isClientsReady));
        SwingUtilities.invokeAndWait(() -> ICTBrowserDesktop.getInstance().close(true));
    }

    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(root, type, name));
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName())))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static BrowserTreeNode node(BrowserTreeNode parent, String name) {
        for (int i = 0; parent != null && i < parent.getChildCount(); i++)
            if (((BrowserTreeNode) parent.getChildAt(i)).getName().equals(name))
                return (BrowserTreeNode) parent.getChildAt(i);
        return null;
    }

    @Test
    void listsTheHardwareAndTalksToAnInstrument(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Bluetooth emulated = new Bluetooth("Emulator", 1);
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    for (String line; (line = in.readLine()) != null; )
                        out.println(line);
                } catch (Exception e) {
                    // the server closes
                }
            });
            echo.setDaemon(true);
            echo.start();

            SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
            ICTBrowserDesktop desktop = ICTBrowserDesktop.getInstance();
            assertTrue(waitFor(() -> desktop.isClientsReady));
            ICTTreeView tree = find(desktop.getMainFrame(), ICTTreeView.class, null);
            BrowserTreeNode root = (BrowserTreeNode) tree.getModel().getRoot();
            BrowserTreeNode hardware = node(root, "Hardware");
            assertEquals(SerialComm.findAllPorts().length, node(hardware, "Serial").getChildCount());

            // Hardware > TCPIP: the instrument added at the echo server's port, then its page.
            BrowserTreeNode tcpip = node(hardware, "TCPIP");
            SwingUtilities.invokeAndWait(() -> ((NetworkPage) tcpip.getPanel()).add("127.0.0.1", "" + server.getLocalPort()));
            BrowserTreeNode instrument = node(tcpip, "127.0.0.1:" + server.getLocalPort());
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(instrument.getPath())));
            assertTrue(waitFor(() -> desktop.isClientShowing(ICTDetailviewPanel.getInstance())));
            Container page = ICTDetailviewPanel.getInstance();
            JTextField command = find(page, JTextField.class, "Command Field");
            JButton query = find(page, JButton.class, "Query Button");
            JLabel status = find(page, JLabel.class, "Communication Status");
            JTable history = find(page, JTable.class, "Communication History");

            SwingUtilities.invokeAndWait(query::doClick);
            assertEquals("A command must be specified.", status.getText());
            // The TCPIP object is made only behind the licence check, which refuses it here.
            SwingUtilities.invokeAndWait(() -> { command.setText("*IDN?"); query.doClick(); });
            assertEquals("Undefined function or variable 'tcpip'.", status.getText());

            // Instrument Objects > Interface Objects: the emulated Bluetooth object answers.
            BrowserTreeNode object = node(node(node(root, "Instrument Objects"), "Interface Objects"), emulated.getName());
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(object.getPath())));
            SwingUtilities.invokeAndWait(() -> { command.setText("*IDN?"); query.doClick(); });
            assertEquals(2, history.getRowCount());
            assertEquals("*IDN?", history.getValueAt(1, 1));
            SwingUtilities.invokeAndWait(() -> desktop.close(true));
        } finally {
            try {
                emulated.dispose();
            } catch (NullPointerException e) {
                // the object is off the list; the engine stand-in gave it no terminator to release
            }
        }
    }

    @Test
    void listsTheInstrumentsAddedAgainOnTheNextOpen(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Bluetooth emulated = new Bluetooth("Emulator", 2);
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        assertTrue(waitFor(() -> ICTBrowserDesktop.getInstance().isClientsReady));
        BrowserTreeNode udp = node(node(root(), "Hardware"), "UDP");
        SwingUtilities.invokeAndWait(() -> ((NetworkPage) udp.getPanel()).add("127.0.0.1", "9090"));
        SwingUtilities.invokeAndWait(() -> ICTBrowserDesktop.getInstance().close(true));
        try {
            emulated.dispose();
        } catch (NullPointerException e) {
            // the object is off the list; the engine stand-in gave it no terminator to release
        }

        // The UDP instrument and the object made before (in the history of the objects made).
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        assertTrue(waitFor(() -> ICTBrowserDesktop.getInstance().isClientsReady));
        assertEquals("127.0.0.1:9090", node(node(root(), "Hardware"), "UDP").getChildAt(0).toString());
        BrowserTreeNode objects = node(root(), "Instrument Objects");
        SwingUtilities.invokeAndWait(() -> find(ICTBrowserDesktop.getInstance().getMainFrame(), ICTTreeView.class, null)
                .setSelectionPath(new TreePath(objects.getPath())));
        JTable history = find(ICTDetailviewPanel.getInstance(), JTable.class, "Object History Table");
        int rows = 0;
        for (int i = 0; i < history.getRowCount(); i++)
            if (history.getValueAt(i, 2).equals("Bluetooth('Emulator', 2);"))
                rows++;
        assertEquals(1, rows);
        SwingUtilities.invokeAndWait(() -> ICTBrowserDesktop.getInstance().close(true));
    }

    private static BrowserTreeNode root() {
        return (BrowserTreeNode) find(ICTBrowserDesktop.getInstance().getMainFrame(), ICTTreeView.class, null)
                .getModel().getRoot();
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
