// The host's part for the curve fitting tool (026_curvefit), and no more: the engine (the stand-in)
// holds the base workspace and the tool's databases; x and y are put in the workspace and what a
// quadratic fit of them gives is given to the engine; it opens the tool, its Data and Fitting windows
// on its own thread, as the engine does. Then a user picks X x and Y y in the Data window, creates the
// data set, makes a new fit of it with the fit type poly2, presses Apply, shows two more columns in
// Table Options and saves the fit to the workspace as "quadratic".
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/026_curvefit.jsh
import com.mathworks.jmi.*;
import java.awt.*;
import java.util.*;
import javax.swing.*;
NativeMatlab.startEngine(false);
NativeWorkspace.assign("x", new double[] {0, 1, 2, 3, 4});
NativeWorkspace.assign("y", new double[] {0, 1.1, 3.9, 9.2, 15.8});
NativeCurveFitting.giveOutcome("y vs. x", "poly2", Map.of("results", "Linear model Poly2:\n  f(x) = p1*x^2 + p2*x + p3\nCoefficients:\n  p1 = 1.007\n  p2 = -0.0629\n  p3 = 0.08286",
    "sse", 0.1451, "rsquare", 0.9993, "dfe", 2.0, "adjsquare", 0.9986, "rmse", 0.2694, "ncoeff", 3.0));
Class<?> fittingClass = Class.forName("com.mathworks.toolbox.curvefit.Fitting");
java.lang.reflect.Method create = fittingClass.getMethod("createFitting"); create.setAccessible(true);
Matlab.whenMatlabIdle(() -> { try { com.mathworks.toolbox.curvefit.CurveFitting.showCurveFitting(); com.mathworks.toolbox.curvefit.DataManager.showDataManager(); create.invoke(null); } catch (Exception e) { e.printStackTrace(); } });
Thread.sleep(3000);
void walk(Component c, java.util.List<Component> out) { out.add(c); if (c instanceof Container) for (Component k : ((Container) c).getComponents()) walk(k, out); }
Component named(Component root, String n) { java.util.List<Component> l = new ArrayList<>(); walk(root, l); for (Component c : l) if (n.equals(c.getName())) return c; return null; }
Frame data = com.mathworks.toolbox.curvefit.DataManager.getDataManager();
SwingUtilities.invokeAndWait(() -> { ((JComboBox<?>) named(data, "combo.Xdata")).setSelectedItem("x"); ((JComboBox<?>) named(data, "combo.Ydata")).setSelectedItem("y"); });
Thread.sleep(1000);
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(data, "button.createDataSet")).doClick());
Thread.sleep(2000);
JList<?> dataSets = (JList<?>) named(data, "DataSetsList");
for (int i = 0; i < dataSets.getModel().getSize(); i++) System.out.println("data set: " + dataSets.getModel().getElementAt(i));
Frame fitting = null; for (Frame f : Frame.getFrames()) if ("Fitting".equals(f.getName())) fitting = f;
Frame ff = fitting;
SwingUtilities.invokeAndWait(() -> { ff.toFront(); ((AbstractButton) named(ff, "action.newFit")).doClick(); });
Thread.sleep(2000);
JComboBox<?>[] combos = { null, null }; { java.util.List<Component> l = new ArrayList<>(); walk(named(ff, "CreateAFit"), l); int i = 0; for (Component c : l) if (c instanceof JComboBox && i < 3) { if (i == 0) combos[0] = (JComboBox<?>) c; if (i == 2) combos[1] = (JComboBox<?>) c; i++; } }
SwingUtilities.invokeAndWait(() -> { combos[0].setSelectedItem("y vs. x"); combos[1].setSelectedItem("poly2"); ((AbstractButton) named(ff, "button.apply")).doClick(); });
Thread.sleep(2000);
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(ff, "action.tableOptions")).doClick());
Thread.sleep(1000);
for (Frame f : Frame.getFrames()) if ("Table Options".equals(f.getName())) { java.util.List<Component> l = new ArrayList<>(); walk(f, l); for (Component c : l) if ("checkbox.RMSE".equals(c.getName()) || "checkbox.Coeff".equals(c.getName())) SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick()); }
Thread.sleep(1000);
JTable table = (JTable) named(ff, "FitsTable");
for (int r = 0; r < table.getRowCount(); r++) { System.out.print("fit row:"); for (int k = 0; k < table.getColumnCount(); k++) System.out.print(" | " + table.getColumnName(k) + " " + table.getValueAt(r, k)); System.out.println(); }
SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
SwingUtilities.invokeLater(() -> ((AbstractButton) named(ff, "action.exportFit")).doClick());
Thread.sleep(2000);
for (Window w : Window.getWindows()) if ("Save To Workspace".equals(w.getName()) && w.isShowing()) SwingUtilities.invokeAndWait(() -> { ((JTextField) named(w, "Text Field1")).setText("quadratic"); ((AbstractButton) named(w, "OK")).doClick(); });
Thread.sleep(2000);
for (String n : NativeWorkspace.names()) System.out.println("workspace: " + n + " = " + NativeWorkspace.value(n));
System.out.println("engine got: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
