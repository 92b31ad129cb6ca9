// The embedded browser panel (008 html.HtmlPanel, through 007's MJHtmlPanel, on the stand-in of the
// host's Chromium renderer) in a window of its own, on a local page with a find bar; plays a tool
// that embeds the panel and no more. Then the web map browser (051) in the desktop. Run (under Xvfb):
//   jshell -R-Dseconds=20 --class-path target/classes:$(cat cp.txt) examples/008_htmlpanel.jsh
import com.mathworks.html.*;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.toolbox.geoweb.webmap.WebMapBrowser;
import javax.swing.*;
import java.awt.*;
import java.io.File;

MJHtmlPanel panel = new MJHtmlPanel();
JFrame frame = new JFrame("HtmlPanel");
SwingUtilities.invokeAndWait(() -> {
    frame.getContentPane().add(panel.getComponent());
    frame.setBounds(20, 20, 600, 400);
    frame.setVisible(true);
});
panel.addTitleChangedListener(t -> frame.setTitle("HtmlPanel: " + t));
panel.setCurrentLocation(new FileUrl(new File("examples/webpages/a.html").getAbsoluteFile()));
Thread.sleep(2000);
panel.findInPage("page", java.util.EnumSet.noneOf(FindOption.class), found -> System.out.println("find 'page': " + found));
System.out.println("HtmlPanel at " + panel.getCurrentLocation() + ", title " + panel.getTitle());

// The web map browser, in the desktop the host starts.
System.setProperty("prefdir", System.getProperty("java.io.tmpdir") + "/webmap-prefs");
com.mathworks.util.PostVMInit.perform(true, false);
WebMapBrowser browser = WebMapBrowser.createBrowser();
browser.setCurrentLocation(new File("examples/webpages/b.html").getAbsolutePath());
Thread.sleep(Integer.getInteger("seconds", 20) * 1000L);
System.out.println("web map browser loaded: " + browser.isPageLoaded() + ", at " + browser.getCurrentLocation());
/exit
