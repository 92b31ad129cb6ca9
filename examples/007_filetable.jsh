// The file views' table (the project tool's file view and the newer Current Folder build on it):
// plays the host, and no more. It shows the folder given as -R-Dfolder=... (else the working
// folder) with its icon, name, size, date and type columns in a window; a click on a folder's
// handle opens it, a click on a column header sorts by it, a right click shows the actions (Open,
// Rename, Delete, New Folder, Refresh, ...) of the desktop's extension registry; F2 renames in place
// (a taken name is refused), Delete deletes after a confirmation. Close the window to end.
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
FileSystemExpansionProvider provider = new FileSystemExpansionProvider(context);
GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<>(java.util.Arrays.asList(
        new com.mathworks.mlwidgets.explorer.model.table.IconColumn(provider).getColumn(),
        new com.mathworks.mlwidgets.explorer.model.table.NameColumn(provider).getColumn(),
        new com.mathworks.mlwidgets.explorer.model.table.SizeColumn(provider).getColumn(),
        new com.mathworks.mlwidgets.explorer.model.table.DateColumn(provider).getColumn(),
        new com.mathworks.mlwidgets.explorer.model.table.TypeColumn(provider).getColumn()));
configuration.addExpansionProvider(provider);
javax.swing.JFrame frame = new javax.swing.JFrame(context.getLocation().toString());
javax.swing.SwingUtilities.invokeAndWait(() -> {
    FileTable table = new FileTable(context, null, new GroupingTableModel<>(configuration, null));
    table.setAddedToClient(); // shown, as the project tool tells it: a header drag moves its cells too
    new com.mathworks.mlwidgets.explorer.model.actions.ActionManager("Explorer", table,
            ExplorerExtensionRegistry.getInstance().getActionProviders());
    frame.add(new javax.swing.JScrollPane(table));
    frame.setSize(700, 400);
    frame.setVisible(true);
});
while (frame.isDisplayable()) Thread.sleep(1000);
/exit
