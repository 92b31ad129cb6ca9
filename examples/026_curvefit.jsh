// The host's part for the curve fitting tool (026_curvefit), and no more: the engine (the stand-in)
// holds the tool's databases; it is given a data set and what its quadratic fit gives, opens the tool
// and its Fitting window on its own thread, as the engine does; then a user makes a new fit, picks
// the data set and the fit type poly2, presses Apply, and shows two more columns in Table Options.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/026_curvefit.jsh
import com.mathworks.jmi.*;
import java.awt.*;
import java.util.*;
import javax.swing.*;
NativeMatlab.startEngine(false);
NativeCurveFitting.addDataSet("squares", new double[] {0, 1, 2, 3, 4}, new double[] {0, 1.1, 3.9, 9.2, 15.8});
NativeCurveFitting.giveOutcome("squares", "poly2", Map.of("results", "Linear model Poly2:\n  f(x) = p1*x^2 + p2*x + p3\nCoefficients:\n  p1 = 1.007\n  p2 = -0.0629\n  p3 = 0.08286",
    "sse", 0.1451, "rsquare", 0.9993, "dfe", 2.0, "adjsquare", 0.9986, "rmse", 0.2694, "ncoeff", 3.0));
Class<?> fittingClass = Class.forName("com.mathworks.toolbox.curvefit.Fitting");
java.lang.reflect.Method create = fittingClass.getMethod("createFitting"); create.setAccessible(true);
Matlab.whenMatlabIdle(() -> { try { com.mathworks.toolbox.curvefit.CurveFitting.showCurveFitting(); create.invoke(null); } catch (Exception e) { e.printStackTrace(); } });
Thread.sleep(3000);
Frame fitting = null; for (Frame f : Frame.getFrames()) if ("Fitting".equals(f.getName())) fitting = f;
void walk(Component c, java.util.List<Component> out) { out.add(c); if (c instanceof Container) for (Component k : ((Container) c).getComponents()) walk(k, out); }
Component named(String n) { java.util.List<Component> l = new ArrayList<>(); walk(fitting, l); for (Component c : l) if (n.equals(c.getName())) return c; return null; }
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named("action.newFit")).doClick());
Thread.sleep(2000);
JComboBox<?>[] combos = { null, null }; { java.util.List<Component> l = new ArrayList<>(); walk(named("CreateAFit"), l); int i = 0; for (Component c : l) if (c instanceof JComboBox && i < 3) { if (i == 0) combos[0] = (JComboBox<?>) c; if (i == 2) combos[1] = (JComboBox<?>) c; i++; } }
SwingUtilities.invokeAndWait(() -> { combos[0].setSelectedItem("squares"); combos[1].setSelectedItem("poly2"); ((AbstractButton) named("button.apply")).doClick(); });
Thread.sleep(2000);
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named("action.tableOptions")).doClick());
Thread.sleep(1000);
for (Frame f : Frame.getFrames()) if ("Table Options".equals(f.getName())) { java.util.List<Component> l = new ArrayList<>(); walk(f, l); for (Component c : l) if ("checkbox.RMSE".equals(c.getName()) || "checkbox.Coeff".equals(c.getName())) SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick()); }
Thread.sleep(1000);
JTable table = (JTable) named("FitsTable");
for (int r = 0; r < table.getRowCount(); r++) { System.out.print("fit row:"); for (int k = 0; k < table.getColumnCount(); k++) System.out.print(" | " + table.getColumnName(k) + " " + table.getValueAt(r, k)); System.out.println(); }
System.out.println("engine got: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
