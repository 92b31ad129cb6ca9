// App management (hosted: the host's app management fills the toolstrip's My Apps gallery). The
// apps root (-Dapps.root, default a new temporary folder) gets one installed app, "Magic Square",
// made here as an installation leaves it: its metadata file and its code. The gallery shows a
// tile for each installed app; right-click on it offers Uninstall.
//   xvfb-run -a jshell -R-Dseconds=20 --class-path target/classes:$(cat cp.txt) examples/002_appmanagement.jsh
import com.mathworks.appmanagement.AppManagementApi;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.*;
import com.mathworks.toolstrip.factory.*;
import javax.swing.*;
import java.io.File;
import java.nio.file.*;

String dir = System.getProperty("example.dir", "examples/appmanagement");
Path root = System.getProperty("apps.root") != null ? Paths.get(System.getProperty("apps.root")) : Files.createTempDirectory("apps");
Path app = Files.createDirectories(root.resolve("magic-1").resolve("code"));
Files.writeString(app.resolve("magicsquare.m"), "function magicsquare\ndisp(magic(4))\n");
Files.writeString(root.resolve("magic-1").resolve("appmetadata.properties"),
    "guid=magic-1\nname=Magic Square\nentrypoint=magicsquare.m\nentries=magicsquare.m\ndescription=Shows a magic square\n");

TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File(dir, "appstools.xml").toURI().toURL())));
DefaultToolstrip toolstrip = new DefaultToolstrip();
new AppManagementApi(root.toFile()).showInGallery(toolSet);
Thread.sleep(1000);
TSTabConfiguration tabConfiguration = new TSTabConfiguration(SimpleDOMUtils.read(new File(dir, "appstab.xml").toURI().toURL()));
ToolstripTab tab = TSFactory.createTab(tabConfiguration, toolSet);
// An app taken out of the tool set (Uninstall): the tab is made again from it, so its gallery shows the apps left.
TSToolSetContents.Listener update = new TSToolSetContents.Listener() {
    public void toolAdded(TSToolSetContents contents, String name) { }
    public void toolRemoved(TSToolSetContents contents, String name) {
        toolstrip.getModel().remove(tab);
        TSFactory.disposeTab(tab);
        tab = TSFactory.createTab(tabConfiguration, toolSet);
        toolstrip.getModel().add(tab);
        toolstrip.setCurrentTab("apps");
    }
};
toolSet.getContents().addListener(update);
JFrame frame = new JFrame("Apps");
SwingUtilities.invokeAndWait(() -> {
    toolstrip.getModel().add(tab);
    toolstrip.setCurrentTab("apps");
    frame.add(toolstrip.getComponent(), java.awt.BorderLayout.NORTH);
    com.mathworks.toolstrip.accessories.ToolstripContextMenu.install(toolstrip);
    frame.setSize(700, 250);
    frame.setVisible(true);
});
System.out.println("My Apps: " + toolSet.getContents().getTool("my_apps").getChildren().size() + " app(s) from " + root);
Thread.sleep(Long.getLong("seconds", 5) * 1000);
frame.dispose();
System.exit(0);
/exit
