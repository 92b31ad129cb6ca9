// The file views' table (the project tool's file view and the newer Current Folder build on it):
// plays the host, and no more. It shows the folder given as -R-Dfolder=... (else the working
// folder) with a name and a size column in a window; a click on a folder's handle opens it, a click
// on a column header sorts by it, a right click shows the actions (Open, Rename, Delete, New
// Folder, Refresh, ...) of the desktop's extension registry. Close the window to end.
//   jshell -R-Dfolder=/tmp/demo --class-path target/classes:$(cat cp.txt) examples/007_filetable.jsh
import com.mathworks.matlab.api.explorer.*;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.grouptable.*;
NavigationContext context = new NavigationContext(RealFileSystem.getInstance(), ExplorerExtensionRegistry.getInstance(),
        new FileLocation(System.getProperty("folder", System.getProperty("user.dir"))));
GroupingTableColumn<FileSystemEntry> name = new GroupingTableColumn<>("name", "Name", false, FileSystemEntry::getName);
GroupingTableColumn<FileSystemEntry> size = new GroupingTableColumn<>("size", "Size", true, e -> e.isFolder() ? "" : e.getSize() + " bytes");
GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(java.util.Arrays.asList(name, size));
configuration.addExpansionProvider(new FileSystemExpansionProvider(context));
javax.swing.JFrame frame = new javax.swing.JFrame(context.getLocation().toString());
javax.swing.SwingUtilities.invokeAndWait(() -> {
    FileTable table = new FileTable(context, null, new GroupingTableModel<>(configuration, null));
    new com.mathworks.mlwidgets.explorer.model.actions.ActionManager("Explorer", table,
            ExplorerExtensionRegistry.getInstance().getActionProviders());
    frame.add(new javax.swing.JScrollPane(table));
    frame.setSize(600, 400);
    frame.setVisible(true);
});
while (frame.isDisplayable()) Thread.sleep(1000);
/exit
