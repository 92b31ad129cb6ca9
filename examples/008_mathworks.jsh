// The Swing kit (008/005 mwswing, beans, widgets) as a library for other programs: one window with
// its controls, a balloon tip, a wizard and the sign-in listener; plays a program that uses them and
// no more. Run (under Xvfb on these machines):
//   jshell --class-path target/classes:$(cat cp.txt) examples/008_mathworks.jsh
import com.mathworks.mwswing.*;
import com.mathworks.mwswing.checkboxlist.*;
import com.mathworks.mwswing.checkboxtree.*;
import com.mathworks.beans.editors.*;
import com.mathworks.widgets.tooltip.*;
import com.mathworks.widgets.wizard.*;
import com.mathworks.widgets.login.*;
import javax.swing.*;
import javax.swing.tree.*;
import java.awt.*;
import java.awt.event.*;

// Look and feel, key dispatch and tool tip setup, once per JVM.
SwingUtilities.invokeAndWait(() -> new MJStartup());

MJFrame frame = new MJFrame("Swing kit");
CheckBoxList list = new CheckBoxList(java.util.Arrays.asList("alpha", "beta", "gamma"));
DefaultCheckBoxNode root = new DefaultCheckBoxNode("all");
root.add(new DefaultCheckBoxNode("one"));
root.add(new DefaultCheckBoxNode("two"));
CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(root), true);
ColorPicker colors = new ColorPicker(Color.orange);
FontPicker fonts = new FontPicker(new Font(Font.SERIF, Font.BOLD, 14));
MJButton tipButton = new MJButton("Balloon");
SwingUtilities.invokeAndWait(() -> {
    JPanel p = new JPanel(new GridLayout(2, 3, 6, 6));
    p.add(new MJScrollPane(list)); p.add(new MJScrollPane(tree)); p.add(colors);
    p.add(fonts); p.add(tipButton);
    frame.getContentPane().add(p);
    frame.setSize(900, 600);
    frame.setVisible(true);
    tree.expandRow(0);
});

// A balloon tip pointing at the button.
Thread.sleep(1000);
SwingUtilities.invokeAndWait(() -> {
    Rectangle r = new Rectangle(tipButton.getLocationOnScreen(), tipButton.getSize());
    new BalloonToolTip(frame, new JLabel("A balloon tool tip"), BalloonToolTip.NORTH_SOUTH,
                       new Dimension(160, 40), r).show();
});

// A two-page wizard of my own in the wizard frame.
class Pages extends AbstractSimpleWizardContents {
    int page = 0;
    JPanel[] panels = { new JPanel(), new JPanel() };
    { panels[0].add(new JLabel("Page 1")); panels[1].add(new JLabel("Page 2")); }
    public String getName() { return "Wizard"; }
    public Dimension getPreferredSize() { return new Dimension(300, 150); }
    public JPanel getStartupPanel() { return panels[0]; }
    public JPanel getNextPanel() { page = 1; notifyNavigationListeners(); return panels[1]; }
    public JPanel getPreviousPanel() { page = 0; notifyNavigationListeners(); return panels[0]; }
    public boolean isNextAvailable() { return page == 0; }
    public boolean isBackAvailable() { return page == 1; }
    public boolean isFinishAvailable() { return page == 1; }
    public boolean needsBothNextAndFinish() { return true; }
    public boolean isHelpAvailable() { return false; }
    public void showHelp() { }
    public void cancel() { System.out.println("wizard cancelled"); }
    public boolean finish() { System.out.println("wizard finished"); return true; }
}
SwingUtilities.invokeAndWait(() -> { WizardFrame w = new WizardFrame(new Pages()); w.setLocation(600, 300); w.setVisible(true); });

// The sign-in listener: a registered listener hears the response a sign-in hands on.
AuthenticationRegistrar.addAuthenticationListener(new AuthenticationListener() {
    public void authenticated(AuthenticationResponse r) { System.out.println("signed in: " + r.getMwaUserName()); }
    public void notAuthenticated() { System.out.println("not signed in"); }
});
AuthenticationRegistrar.notifyAllAuthenticationListeners(new AuthenticationResponse("token-1", "user1"));
Thread.sleep(Integer.getInteger("example.wait", 2000));
System.exit(0);
