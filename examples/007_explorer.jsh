// The newer Current Folder browser (mde.explorer.Explorer), hosted: plays the host's desktop, and
// no more. The host makes its docking desktop, hands the browser the adapter to it and shows the
// browser, which lists the folder the program runs in (the engine's current folder): address bar
// and toolbar above, the table (name, size, date, source control status, type) and the details
// below; in a Git working tree a line above the table names the branch and the status column
// tells each file's state. Type a folder in the address bar and Enter to go there (a path that is
// no folder is refused); the toolbar's Up goes to the parent; a header click sorts; the Search
// button searches below the folder as you type. Close the window to end. Run from the folder:
//   cd /tmp/demo && jshell -R-Djava.library.path=$OLDPWD/target/native \
//       --class-path $OLDPWD/target/classes:$(cat $OLDPWD/cp.txt) $OLDPWD/examples/007_explorer.jsh
import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.widgets.desk.Desktop;
import javax.swing.SwingUtilities;

Desktop[] desktop = new Desktop[1];
SwingUtilities.invokeAndWait(() -> {
    // the adapter comes first: the desktop's saved layout may bring the browser back as it starts
    desktop[0] = new Desktop("Explorer", false);
    DesktopExplorerAdapter adapter = new DesktopExplorerAdapter(desktop[0]);
    Explorer.setDesktopExplorerAdapter(adapter);
    desktop[0].initMainFrame(true);
    desktop[0].getMainFrame().setSize(900, 600);
    Explorer.createInstance(adapter);
    Explorer.invoke();
});
Thread.sleep(1500);
System.out.println("Current Folder: " + Explorer.getInstance().getContext().getLocation() + ", "
        + Explorer.getInstance().getTable().getRowCount() + " rows");
while (desktop[0].getMainFrame() != null && desktop[0].getMainFrame().isDisplayable()) Thread.sleep(1000);
/exit
