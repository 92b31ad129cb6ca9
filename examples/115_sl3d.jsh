// The host's part for the 3D world editor (115_sl3d), and no more: the engine reads the world
// given as -Dworld (a plain VRML97 reader here), fills the editor's scene tree with its nodes, routes and
// fields, and shows an item's edit pane when it is selected; the edits go back to the engine.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dworld=/tmp/wrl/box.wrl -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/115_sl3d.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.sl3d.editor.*;
import com.mathworks.toolbox.sl3d.editor.edit.*;
import com.mathworks.toolbox.sl3d.editor.tree.*;
import com.mathworks.toolbox.sl3d.editor.tree.item.*;
import java.util.*;
NativeMatlab.startEngine(false);
java.io.File world = new java.io.File(System.getProperty("world"));
List<String> tokens = new ArrayList<>();
String text = new String(java.nio.file.Files.readAllBytes(world.toPath()), "UTF-8");
java.util.regex.Matcher m = java.util.regex.Pattern.compile("#[^\\n]*|\"(?:[^\"\\\\]|\\\\.)*\"|[\\[\\]{}]|[^\\s\\[\\]{},#]+").matcher(text);
while (m.find()) if (!m.group().startsWith("#")) tokens.add(m.group());
Map<String, String> types = Map.of("children", "MFNode", "appearance", "SFNode", "geometry", "SFNode", "material", "SFNode",
    "translation", "SFVec3f", "size", "SFVec3f", "diffuseColor", "SFColor", "title", "SFString", "radius", "SFFloat", "rotation", "SFRotation");
int[] at = {0};
TreeItemNode readNode(SceneTree tree) {
    String name = "";
    if (tokens.get(at[0]).equals("DEF")) { name = tokens.get(at[0] + 1); at[0] += 2; }
    TreeItemNode node = new TreeItemNode(tree, name, tokens.get(at[0]));
    at[0] += 2;
    while (!tokens.get(at[0]).equals("}")) {
        String field = tokens.get(at[0]++);
        String type = types.getOrDefault(field, "MFFloat");
        TreeItemField item;
        if (type.endsWith("Node")) {
            item = new TreeItemField(tree, field, type, "exposedField", "", false);
            boolean list = tokens.get(at[0]).equals("[");
            if (list) at[0]++;
            do { item.add(readNode(tree)); } while (list && !tokens.get(at[0]).equals("]"));
            if (list) at[0]++;
        } else {
            StringBuilder value = new StringBuilder();
            while (at[0] < tokens.size() && !tokens.get(at[0]).matches("[a-z]\\w*") && !tokens.get(at[0]).equals("}")) value.append(tokens.get(at[0]++)).append(' ');
            item = new TreeItemField(tree, field, type, "exposedField", value.toString().trim().replace("\"", ""), false);
        }
        node.add(item);
    }
    at[0]++;
    return node;
}
int[] routes = {0};
TreeItemRoute readRoute(SceneTree tree) { // ROUTE node.eventOut TO node.eventIn
    String[] from = tokens.get(at[0] + 1).split("\\."), to = tokens.get(at[0] + 3).split("\\.");
    at[0] += 4;
    return new TreeItemRoute(tree, "ROUTE", routes[0]++, from[0], to[0], from[1], to[1]);
}
SceneTree[] tree = new SceneTree[1];
SplitPane[] pane = new SplitPane[1];
com.mathworks.mwswing.MJFrame[] frame = new com.mathworks.mwswing.MJFrame[1];
java.awt.EventQueue.invokeAndWait(() -> {
    tree[0] = new SceneTree("vr.edit.callback", world.getName(), 1);
    while (at[0] < tokens.size()) tree[0].getRootItem().add(tokens.get(at[0]).equals("ROUTE") ? readRoute(tree[0]) : readNode(tree[0]));
    ((javax.swing.tree.DefaultTreeModel)tree[0].getModel()).reload();
    tree[0].expandSubTree(new javax.swing.tree.TreePath(tree[0].getRootItem()));
    pane[0] = new SplitPane();
    pane[0].addToLeftTop(new TreeContainer(tree[0]));
    pane[0].addToBottom(new StatusBar());
    tree[0].addTreeSelectionListener(e -> {
        TreeItem item = (TreeItem)e.getPath().getLastPathComponent();
        pane[0].addToRightTop(new TreeItemEditPane(item, ""));
        pane[0].setVerticalDividerLocation(0.4);
    });
    frame[0] = new com.mathworks.mwswing.MJFrame("3D World Editor - " + world.getName());
    frame[0].getContentPane().add(pane[0]);
    frame[0].setSize(1000, 700);
    frame[0].setVisible(true);
    pane[0].setDividerLocation(0.85);
    tree[0].setSelectionRow(Integer.getInteger("row", 4));
});
System.out.println("editor shown: " + frame[0].isShowing() + "; " + tree[0].getRowCount() + " rows; select a field, edit its value and Apply");
Thread.sleep(Long.getLong("seconds", 5) * 1000);
System.out.println("sent to the engine: " + NativeMatlab.evaluated());
/exit
