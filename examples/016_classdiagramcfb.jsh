// File browser's class diagram action (hosted code): the host's file browser loads the provider by
// name, lists a folder (-R-Ddir=..., default: a new one holding "classdef Foo") in a window, and
// right-clicking a classdef file or a folder offers "Open in Class Diagram Viewer" while the
// setting classviewer.cfb.JavaOn is true. Choosing it for Foo.m asks where to put its folder (the
// path dialog), then sends the viewer request to the engine stand-in, whose requests are printed.
// -R-Dseconds=N closes after N seconds. Needs the native stand-ins: -R-Djava.library.path=target/native.
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.*;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.widgets.grouptable.*;
import java.nio.file.*;
import javax.swing.*;

NativeMatlab.startEngine(false);
Path dir = System.getProperty("dir") != null ? Paths.get(System.getProperty("dir")) : Files.createTempDirectory("cfb");
if (System.getProperty("dir") == null) Files.writeString(dir.resolve("Foo.m"), "classdef Foo\nend\n");
new SettingPath("classviewer", "cfb").addSetting("JavaOn", true);
ExtensionRegistry registry = new ExtensionRegistry();
registry.addExtension("com.mathworks.toolbox.classdiagramcfb.ClassDiagramActionProvider");
NavigationContext context = new NavigationContext(RealFileSystem.getInstance(),
        ExplorerExtensionRegistry.getInstance(), new FileLocation(dir.toFile()));
GroupingTableConfiguration<FileSystemEntry> columns = new GroupingTableConfiguration<>(java.util.Arrays.asList(
        new GroupingTableColumn<FileSystemEntry>("name", "Name", false, FileSystemEntry::getName)));
columns.addExpansionProvider(new FileSystemExpansionProvider(context));
SwingUtilities.invokeAndWait(() -> {
    FileTable table = new FileTable(context, null, new GroupingTableModel<>(columns, null));
    new ActionManager("Explorer", table, registry.getActionProviders());
    JFrame frame = new JFrame("Current Folder: " + dir);
    frame.getContentPane().add(new JScrollPane(table));
    frame.setSize(480, 320);
    frame.setVisible(true);
});
long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 600);
while (System.currentTimeMillis() < end) {
    Thread.sleep(500);
    synchronized (NativeMatlab.evaluated()) {
        for (String line : NativeMatlab.evaluated()) System.out.println("engine: " + line);
        NativeMatlab.evaluated().clear();
    }
}
System.exit(0);
