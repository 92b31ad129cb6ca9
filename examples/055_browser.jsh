// The instrument control browser, opened as the host's instrument tool command opens it. Its tree
// lists the hardware (the machine's serial ports, the TCPIP and UDP instruments added, the scanned
// interfaces) and the instrument objects. Here an emulated Bluetooth object is made first; its node
// is selected and *IDN? queried on its page, which shows the answer. A TCPIP instrument at a port of
// this machine is added too: querying it makes its TCPIP object, which the licence check refuses.
// Run: xvfb-run -a jshell --class-path target/classes:$(cat cp.txt) -R-Dhold=60000 examples/055_browser.jsh
import com.mathworks.toolbox.instrument.*;
import com.mathworks.toolbox.instrument.browser.*;
import com.mathworks.toolbox.instrument.browser.hardware.NetworkPage;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import javax.swing.*;
import javax.swing.tree.TreePath;

Bluetooth emulated = new Bluetooth("Emulator", 1);
SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
ICTBrowserDesktop desktop = ICTBrowserDesktop.getInstance();
while (!desktop.isClientsReady) Thread.sleep(100);

<T extends java.awt.Component> T find(java.awt.Container root, Class<T> type, String name) {
    for (java.awt.Component c : root.getComponents()) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) return type.cast(c);
        if (c instanceof java.awt.Container) { T f = find((java.awt.Container) c, type, name); if (f != null) return f; }
    }
    return null;
}
BrowserTreeNode child(BrowserTreeNode parent, String name) {
    for (int i = 0; i < parent.getChildCount(); i++)
        if (((BrowserTreeNode) parent.getChildAt(i)).getName().equals(name)) return (BrowserTreeNode) parent.getChildAt(i);
    return null;
}
void query(ICTTreeView tree, BrowserTreeNode node, String command) throws Exception {
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
    java.awt.Container page = ICTDetailviewPanel.getInstance();
    SwingUtilities.invokeAndWait(() -> {
        find(page, JTextField.class, "Command Field").setText(command);
        find(page, JButton.class, "Query Button").doClick();
    });
    JTable history = find(page, JTable.class, "Communication History");
    System.out.println(node.getName() + ": " + command + " -> "
        + (history.getRowCount() > 1 ? history.getValueAt(1, 1) : find(page, JLabel.class, "Communication Status").getText()));
}

ICTTreeView tree = find(desktop.getMainFrame(), ICTTreeView.class, null);
BrowserTreeNode root = (BrowserTreeNode) tree.getModel().getRoot();
BrowserTreeNode hardware = child(root, "Hardware");
for (int i = 0; i < hardware.getChildCount(); i++)
    System.out.println("Hardware > " + hardware.getChildAt(i) + ": " + hardware.getChildAt(i).getChildCount() + " instrument(s)");
BrowserTreeNode tcpip = child(hardware, "TCPIP");
SwingUtilities.invokeAndWait(() -> ((NetworkPage) tcpip.getPanel()).add("127.0.0.1", "5025"));
query(tree, child(tcpip, "127.0.0.1:5025"), "*IDN?");
query(tree, child(child(child(root, "Instrument Objects"), "Interface Objects"), emulated.getName()), "*IDN?");
Thread.sleep(Long.getLong("hold", 3000));
/exit
