// The host's part for the time-series tools' preprocess dialog (133): the engine keeps a
// preprocessing object on the time series to modify and opens the dialog on it (the dialog class
// is the engine's to make, hence the reflection). The first series' samples show in the raw data
// table; choose the other series in "Modify data from", or right-click selected cells and Exclude.
import com.mathworks.jmi.*;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJFrame;
import javax.swing.*;
import java.util.Map;

NativeMatlab.startEngine(false);
UDDObject flow = new UDDObject(Map.of("Name", "flow", "Time", new double[] {0, 0.5, 1, 1.5, 2},
    "Data", new double[][] {{1.2}, {1.4}, {1.9}, {2.3}, {2.2}}, "TimeUnits", "seconds"));
UDDObject temp = new UDDObject(Map.of("Name", "temp", "Time", new double[] {0, 10, 20},
    "Data", new double[][] {{20.5, 18.0}, {21.0, 18.4}, {21.7, 19.1}}, "TimeUnits", "minutes"));
UDDObject object = NativeTimeSeries.preprocess(flow, temp);
SwingUtilities.invokeAndWait(() -> {
    try {
        var c = Class.forName("com.mathworks.toolbox.timeseries.Preprocess").getDeclaredConstructor(MJFrame.class, UDDObject.class);
        c.setAccessible(true);
        JDialog d = (JDialog) c.newInstance(null, object);
        for (String m : new String[] {"reset", "showPreprocess"}) {
            var open = m.equals("reset") ? d.getClass().getMethod(m, UDDObject.class) : d.getClass().getMethod(m);
            open.setAccessible(true);
            open.invoke(d, m.equals("reset") ? new Object[] {object} : new Object[0]);
        }
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
});
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
System.out.println("current series: " + object.getPropertyValue("Position"));
boolean[] excluded = (boolean[]) temp.getPropertyValue("Excluded");
System.out.println("temp excluded: " + (excluded == null ? "none" : java.util.Arrays.toString(excluded)));
/exit
