// The host's part for the optimization tool (085_optim), and no more: the engine (the stand-in) opens
// the tool with the solvers it has; then a user picks a solver, fills the problem and presses Start.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/085_optim.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.optim.*;
import java.awt.*;
import java.util.*;
import javax.swing.*;
NativeMatlab.startEngine(false);
OptimGUI[] gui = new OptimGUI[1];
SwingUtilities.invokeAndWait(() -> gui[0] = new OptimGUI(new Hashtable<>(), new Hashtable<>(), "fgoalattain fminbnd fmincon fminimax fminsearch fminunc fseminf fsolve fzero linprog lsqcurvefit lsqlin lsqnonlin lsqnonneg quadprog", false));
void walk(Component c, java.util.List<Component> out) { out.add(c); if (c instanceof Container) for (Component k : ((Container) c).getComponents()) walk(k, out); }
Component named(String n) { java.util.List<Component> l = new ArrayList<>(); walk(gui[0], l); for (Component c : l) if (n.equals(c.getName())) return c; return null; }
java.util.List<String> shownOptions() { java.util.List<Component> l = new ArrayList<>(); walk(gui[0], l); java.util.List<String> r = new ArrayList<>(); for (Component c : l) if (c.isShowing() && c.getName() != null && c.getName().endsWith("TF") && !c.getName().startsWith("X0")) r.add(c.getName()); return r; }
JComboBox solver = (JComboBox) named("SolverCombo");
System.out.print("solvers: "); for (int i = 0; i < solver.getItemCount(); i++) System.out.print(solver.getItemAt(i) + " | ");
System.out.println();
SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < solver.getItemCount(); i++) if (solver.getItemAt(i).toString().startsWith("fminsearch")) solver.setSelectedIndex(i); });
Thread.sleep(1000);
System.out.println("selected " + solver.getSelectedItem() + "; fminsearch options: " + shownOptions());
SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < solver.getItemCount(); i++) if (solver.getItemAt(i).toString().startsWith("fmincon")) solver.setSelectedIndex(i); });
Thread.sleep(1000);
System.out.println("fmincon options: " + shownOptions());
SwingUtilities.invokeAndWait(() -> {
    JComboBox obj = (JComboBox) named("objectiveComboBox");
    ((JTextField) obj.getEditor().getEditorComponent()).setText("@(x) x(1)^2+x(2)^2");
    obj.setSelectedItem("@(x) x(1)^2+x(2)^2");
    ((JTextField) named("X0V1TF")).setText("[1 1]");
    ((JTextField) named("X0V1TF")).postActionEvent();
    ((JTextField) named("lbTF")).setText("[-5 -5]");
    ((JTextField) named("ubTF")).setText("[5 5]");
});
Thread.sleep(1000);
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named("Start")).doClick());
Thread.sleep(2000);
System.out.println("engine got: " + NativeMatlab.evaluated());
JTable results = (JTable) named("DisplayTable");
System.out.println("final point: " + results.getValueAt(0, 0) + " " + results.getValueAt(0, 1) + "; Start enabled: " + named("Start").isEnabled());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
