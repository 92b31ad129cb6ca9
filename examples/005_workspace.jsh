// Workspace browser: plays the host, and no more. The engine starts, its base workspace holds
// three variables (as after x = magic(3), t = 1:3, s = 'hello'), the desktop starts, and the
// workspace browser opens (as View > Workspace does); it lists each variable's name, value, size
// and class. Run under a display; close the main window to end.
//   jshell --class-path target/classes:$(cat cp.txt) examples/005_workspace.jsh
host.HostLauncher.startEngine();
com.mathworks.jmi.NativeWorkspace.assign("x", new double[][] {{8, 1, 6}, {3, 5, 7}, {4, 9, 2}});
com.mathworks.jmi.NativeWorkspace.assign("t", new double[] {1, 2, 3});
com.mathworks.jmi.NativeWorkspace.assign("s", "hello");
com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(false, false, false);
com.mathworks.mde.workspace.WorkspaceBrowser.invoke();
while (com.mathworks.mde.desk.MLDesktop.getInstance().getMainFrame().isDisplayable()) Thread.sleep(1000);
/exit
