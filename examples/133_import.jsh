// The host's part for the time-series import table and the time-series variable editor (133), and
// no more: the engine holds a matrix x and a time series ts in its workspace, makes its import
// object on x and opens the import table on it, and opens the variable editor on ts.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell --class-path target/classes:$(cat cp.txt) examples/133_import.jsh
import com.mathworks.jmi.*;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.timeseries.*;
import javax.swing.*;
import java.util.Map;

NativeMatlab.startEngine(false);
NativeWorkspace.assign("x", new double[][] {{0, 1.5}, {1, 2.5}, {2, 3.5}, {3, 4.5}});
NativeWorkspace.assign("ts", new UDDObject(Map.of("Name", "speed", "Time", new double[] {0, 1, 2, 3, 4, 5},
    "Data", new double[][] {{10}, {12}, {15}, {19}, {24}, {30}}, "TimeUnits", "seconds")));
ImportTable[] table = new ImportTable[1];
TimeSeriesArrayEditorProvider editor = new TimeSeriesArrayEditorProvider("ts");
SwingUtilities.invokeAndWait(() -> {
    table[0] = new ImportTable(new UDDObject(Map.of("Variable", "x")), new String[] {"Time", "Data"}, 4, 2);
    JFrame f = new JFrame("Import x");
    f.add(new JScrollPane(table[0]));
    f.setBounds(0, 0, 300, 200);
    f.setVisible(true);
    JFrame g = new JFrame("ts");
    g.add(editor.getComponent());
    g.setBounds(320, 0, 600, 450);
    g.setVisible(true);
    editor.updateData();
});
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
System.out.println("import cell (4,2): " + table[0].getModel().getValueAt(3, 1));
/exit
