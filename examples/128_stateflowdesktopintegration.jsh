// The state-chart file plug-in of the Current Folder browser, hosted: plays the host, which
// registers the plug-in by class name with the browser's extensions and opens the browser on the
// folder the program runs in. An .sfx file there shows the chart icon and the type "State chart
// file"; select it and the details below tell the release it was saved in (a file that is no
// chart package says so). Close the window to end. Run from the folder that holds the charts:
//   cd /tmp/charts && jshell -R-Djava.library.path=$OLDPWD/target/native \
//       --class-path $OLDPWD/target/classes:$(cat $OLDPWD/cp.txt) $OLDPWD/examples/128_stateflowdesktopintegration.jsh
import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.widgets.desk.Desktop;
import javax.swing.SwingUtilities;

ExplorerExtensionRegistry.getInstance().addExtension(
        "com.mathworks.toolbox.stateflow_desktop_integration.StateflowFileInfoProvider");
Desktop[] desktop = new Desktop[1];
SwingUtilities.invokeAndWait(() -> {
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
