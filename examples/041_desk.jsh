// The host's part for the docking desktop (041 widgets.desk), and no more: a Desktop with a tool
// client "Tools", a document group "Notes" with two documents, the Tools client undocked and
// docked again, the documents tiled side by side, tabbed, one undocked and docked again, tiled
// again; the layout is saved to a file and restored in a second Desktop. Layouts go to the preferences folder (-Dprefdir).
// Run (under a display): jshell -R-Dprefdir=/tmp/deskprefs \
//     --class-path target/classes:$(cat cp.txt) examples/041_desk.jsh
import com.mathworks.widgets.desk.*;
import java.awt.Dimension;
import java.io.File;
import javax.swing.*;

void onEdt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); Thread.sleep(500); }

JComponent document(String text) {
    JTextArea area = new JTextArea(text);
    area.setName(text);
    area.putClientProperty(DTClientProperty.GROUP, "Notes");
    area.putClientProperty(DTClientProperty.MULTIPLE_INSTANCES, Boolean.TRUE);
    return area;
}

Desktop desktop(String name) throws Exception {
    Desktop[] d = new Desktop[1];
    onEdt(() -> { d[0] = new Desktop(name, true); d[0].getMainFrame().setSize(900, 600); });
    return d[0];
}

Desktop first = desktop("Example");
JLabel tools = new JLabel("Tools: the desktop's tool client");
onEdt(() -> {
    first.addGroup("Notes");
    first.addClient(tools, "Tools");
    first.addClient(document("First note"), "Note 1");
    first.addClient(document("Second note"), "Note 2");
});
onEdt(() -> first.setClientDocked("Tools", false));
System.out.println("Tools docked after undock: " + first.isClientDocked("Tools"));
onEdt(() -> first.setClientDocked("Tools", true));
System.out.println("Tools docked after dock: " + first.isClientDocked("Tools"));
onEdt(() -> first.setDocumentArrangement("Notes", Desktop.TILED, new Dimension(2, 1)));
System.out.println("Notes arrangement (2 = tiled): " + first.getDocumentArrangement("Notes"));
onEdt(() -> first.setDocumentArrangement("Notes", Desktop.MAXIMIZED, null));
System.out.println("Notes arrangement (1 = tabbed): " + first.getDocumentArrangement("Notes"));
onEdt(() -> first.setClientDocked("Note 2", false));
System.out.println("Note 2 docked after undock: " + first.isClientDocked("Note 2"));
onEdt(() -> first.setClientDocked("Note 2", true));
System.out.println("Note 2 docked after dock: " + first.isClientDocked("Note 2"));
onEdt(() -> first.setDocumentArrangement("Notes", Desktop.TILED, new Dimension(2, 1)));
onEdt(() -> first.saveLayout("Example"));
File layout = new File(com.mathworks.util.FileUtils.getPreferencesDirectory(), "ExampleExampleLayout.xml");
System.out.println("Layout saved: " + layout + " " + layout.exists());

// A second desktop with the same clients takes the saved layout.
Desktop second = desktop("Restored");
onEdt(() -> {
    second.addGroup("Notes");
    second.addClient(new JLabel("Tools: restored"), "Tools");
    second.addClient(document("First note (restored)"), "Note 1");
    second.addClient(document("Second note (restored)"), "Note 2");
});
onEdt(() -> second.restoreLayout(layout));
System.out.println("Restored: Tools docked " + second.isClientDocked("Tools") + ", Notes arrangement "
    + second.getDocumentArrangement("Notes"));
Thread.sleep(Long.getLong("hold", 0L));
/exit
