// The host's part for the linearization options dialog (116), and no more: the engine opens it on
// its control design explorer (here on an empty workspace) and wires its buttons itself.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell --class-path target/classes:$(cat cp.txt) examples/116_slcontrol.jsh
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.control.explorer.*;
import com.mathworks.toolbox.slcontrol.Dialogs.LinOptionsDialog;
import javax.swing.SwingUtilities;
import java.util.Map;

UDDObject ws = new UDDObject(Map.of("Label", "Workspace", "Description", "", "Status", "", "Editable", false, "AllowsChildren", true));
LinOptionsDialog[] d = new LinOptionsDialog[1];
SwingUtilities.invokeAndWait(() -> { d[0] = new LinOptionsDialog(new Explorer(new ExplorerPanel(new ExplorerTreeNode(ws)))); d[0].setVisible(true); });
for (int i = 0; i < d[0].getTabbedPane().getTabCount(); i++) System.out.println("tab: " + d[0].getTabbedPane().getTitleAt(i));
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
/exit
