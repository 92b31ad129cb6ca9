// Toolstrip (hosted code: a tool or the desktop builds its toolstrip so). A tool set is read from
// its definition (examples/toolstrip/tools.xml), the actions of its tools are added in code, a
// tab is built from a tab configuration (examples/toolstrip/hometab.xml) and shown on a
// DefaultToolstrip in a frame. Each action prints its name; the test clicks "Run" itself.
//   xvfb-run -a jshell -R-Dseconds=20 --class-path target/classes:$(cat cp.txt) examples/007_toolstrip.jsh
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.*;
import com.mathworks.toolstrip.factory.*;
import javax.swing.*;
import java.awt.event.ActionEvent;
import java.io.File;

String dir = System.getProperty("toolstrip.dir", "examples/toolstrip");
DefaultToolstrip toolstrip = new DefaultToolstrip();
TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File(dir, "tools.xml").toURI().toURL())));
for (String id : new String[] {"run", "stop", "verbose", "plot", "stairs", "bar"}) {
    Action action = new AbstractAction(id) {
        public void actionPerformed(ActionEvent e) { System.out.println("action: " + id); }
    };
    toolSet.configureAndAdd(id, action);
    // a plain 24x24 icon in a colour of its own
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
    java.awt.Graphics2D g = image.createGraphics();
    g.setColor(java.awt.Color.getHSBColor(Math.abs(id.hashCode() % 360) / 360f, 0.6f, 0.8f));
    g.fillRoundRect(2, 2, 20, 20, 6, 6);
    g.dispose();
    action.putValue(Action.LARGE_ICON_KEY, new ImageIcon(image));
    action.putValue(Action.SMALL_ICON, new ImageIcon(image.getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH)));
}
ToolstripTab tab = TSFactory.createTab(new TSTabConfiguration(SimpleDOMUtils.read(new File(dir, "hometab.xml").toURI().toURL())), toolSet);
JFrame frame = new JFrame("Toolstrip");
SwingUtilities.invokeAndWait(() -> {
    toolstrip.getModel().add(tab);
    toolstrip.setCurrentTab("home");
    frame.add(toolstrip.getComponent(), java.awt.BorderLayout.NORTH);
    frame.setSize(900, 300);
    frame.setVisible(true);
});
Thread.sleep(1500);
System.out.println("tab " + tab.getName() + ", sections: " + tab.getModel().size());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
frame.dispose();
System.exit(0);
/exit
