// The host's part for the distribution fitting tool (129_stats), and no more: the engine (the stand-in)
// holds the fit, data set and exclusion databases; here it is given one data set, one good fit and one
// exclusion rule, then the tool's Fit Manager, Exclude and Evaluate dialogs open as the engine opens them.
// Last the Data dialog: the workspace variable x is chosen, previewed, and made the data set "x data".
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/129_stats.jsh
import com.mathworks.jmi.*;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.stats.*;
import java.awt.*;
import java.util.*;
import javax.swing.*;
NativeMatlab.startEngine(false);
UDDObject db(String which, Map<String, ?>... objects) throws Exception { UDDObject d = (UDDObject) Matlab.mtFeval("dfswitchyard", new Object[] {"dftoolgetudd", which}, 1); for (Map<String, ?> o : objects) d.connect(new UDDObject(o)); return d; }
db("getdsdb", Map.of("name", "heights", "plotok", 1, "plot", 1, "showbounds", 0));
db("getfitdb", Map.of("name", "fit normal", "dataset", "heights", "fittype", "param", "distname", "normal", "isGood", true, "plot", 1, "showbounds", 0, "enablebounds", 1.0));
db("getoutlierdb", Map.of("name", "below 150"));
SwingUtilities.invokeAndWait(() -> { DistributionFitting.showDistributionFitting(); FitManager.showFitManager(); });
Thread.sleep(2000);
void walk(Component c, java.util.List<Component> out) { out.add(c); if (c instanceof Container) for (Component k : ((Container) c).getComponents()) walk(k, out); }
java.util.List<Component> all = new ArrayList<>(); walk(FitManager.getFitManager(), all);
for (Component c : all) if (c instanceof JTable) { JTable t = (JTable) c; for (int r = 0; r < t.getRowCount(); r++) { System.out.print("fit row:"); for (int k = 0; k < t.getColumnCount(); k++) System.out.print(" | " + t.getValueAt(r, k)); System.out.println(); } }
System.out.println("good fits: " + FitsManager.getFitsManager().getGoodFitNames());
SwingUtilities.invokeAndWait(() -> Exclude.showExclude());
Thread.sleep(1000);
SwingUtilities.invokeAndWait(() -> Evaluate.showEvaluate("pdf", ""));
Thread.sleep(1000);
NativeWorkspace.assign("x", new double[][] {{1.2}, {0.3}, {-0.5}, {2.1}, {0.8}, {1.1}, {0.9}, {1.6}});
Matlab.whenMatlabIdle(() -> Data.showData());
Thread.sleep(2000);
java.util.List<Component> parts = new ArrayList<>(); walk(Data.getData(), parts);
for (Component c : parts) if ("combo.data".equals(c.getName())) SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) c).setSelectedIndex(1));
Thread.sleep(2000);
for (Component c : parts) if ("button.createDataSet".equals(c.getName())) SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick());
Thread.sleep(2000);
for (Component c : parts) if ("dataSetTable".equals(c.getName())) { JTable t = (JTable) c; for (int r = 0; r < t.getRowCount(); r++) System.out.println("data set row: " + t.getValueAt(r, 2)); }
System.out.println("engine got: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
