// The host's part for the data browser (114_simulink), and no more: the engine (the stand-in)
// starts with two variables in its base workspace, then opens the browser as its data-browser function
// does, by its launcher. The window shows the object list (filter, depth, New/Remove, Cut/Copy/Paste,
// the Name/Class list of the workspace's variables) and the property side; a second launch brings
// back the same window.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_databrowser.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.databrowser.*;
NativeMatlab.startEngine(false);
NativeWorkspace.assign("gain", 2.5);
NativeWorkspace.assign("label", "plant");
DataBrowserLauncher[] l = new DataBrowserLauncher[1];
java.awt.EventQueue.invokeAndWait(() -> { l[0] = new DataBrowserLauncher(800, 500); });
Thread.sleep(2000);
System.out.println("data browser shown: " + l[0].getDataBrowser().isShowing() + " " + l[0].getDataBrowser().getTitle());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
