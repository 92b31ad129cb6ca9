// The engine's web window (008 matlabwindowjava, on 007's jcefapp): the host opens a WebWindow on a
// URL; here on a page of your own. The Chromium engine is the host's: its stand-in (stubs/org/cef)
// shows the page in a Swing HTML pane. Plays the host's call and no more. Run (under Xvfb):
//   jshell --class-path target/classes:$(cat cp.txt) -R-Dweb.page=/tmp/page.html examples/008_webwindow.jsh
import com.mathworks.toolbox.matlab.matlabwindowjava.WebWindow;
import java.nio.file.Paths;

String page = System.getProperty("web.page");
WebWindow window = new WebWindow(Paths.get(page).toUri().toString());
Thread.sleep(4000);
System.out.println("Web window: " + window.isVisible() + " " + window.getTitle());
