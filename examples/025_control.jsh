// The host's part for the control design explorer (025): the engine builds its workspace and a
// project as objects, wraps them in tree nodes and opens the explorer on them; it shows a node's
// panel when the node is selected and takes a renamed node's label back into the engine object.
// Try: click the project, edit its title; select the project row and press F2 to rename it (the
// workspace itself is not editable).
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.control.explorer.*;
import com.mathworks.toolbox.control.project.ProjectPanel;
import com.mathworks.toolbox.control.workspace.Workspace;
import java.util.Map;

UDDObject ws = new UDDObject(Map.of("Label", "Workspace", "Description", "The design workspace",
        "Status", "Workspace.", "Editable", false, "AllowsChildren", true));
UDDObject prj = new UDDObject(Map.of("Label", "Project - DC motor", "Description", "Speed loop of a DC motor",
        "Status", "Project: DC motor speed loop.", "Editable", true, "AllowsChildren", true));
ws.connect(prj);
ExplorerTreeNode root = new ExplorerTreeNode(ws);
ExplorerTreeNode project = new ExplorerTreeNode(prj);
root.add(project);
project.addPropertyChangeListener(e -> prj.setPropertyValue("Label", e.getNewValue()));
Explorer f = new Explorer(new ExplorerPanel(root));
ProjectPanel pp = new ProjectPanel();
pp.getTitleTextField().setText((String) prj.getPropertyValue("Label"));
pp.getNotesTextArea().setText((String) prj.getPropertyValue("Description"));
Workspace wp = new Workspace();
f.getPanel().getSelector().addTreeActionListener(new TreeActionListener() {
    public void selectionChanged(TreeActionEvent e) {
        ExplorerTreeNode n = (ExplorerTreeNode) e.getPath().getLastPathComponent();
        f.setDialog(n == root ? wp : pp);
        f.postStatus(n.getStatus());
    }
    public void popupTriggered(TreeActionEvent e) { }
});
f.setVisible(true);
f.setSelected(project);
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
System.out.println("project label in the engine: " + prj.getPropertyValue("Label"));
/exit
