// The instrument control browser, opened as the host's instrument tool command opens it. Its desktop
// shows the menus, the toolbar and the tree view and help docked; the tree stays empty while the
// browser's client is out (README, issue 38).
// Run: xvfb-run -a jshell --class-path target/classes:$(cat cp.txt) -R-Dhold=60000 examples/055_browser.jsh
import com.mathworks.toolbox.instrument.browser.*;

javax.swing.SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
Thread.sleep(Long.getLong("hold", 3000));
System.out.println(ICTBrowserDesktop.getInstance().getMainFrame().getTitle());
/exit
