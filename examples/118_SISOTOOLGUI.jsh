// The host's part for the SISO tool's response optimisation panel (118): the engine side builds
// the tuned parameters panel, gives it the compensators and their parameters, and shows it.
// A compensator row (row 0 here) is one merged, shaded cell over the value columns.
import com.mathworks.toolbox.sloptim.SISOTOOLGUI.*;
import javax.swing.*;

String[] columns = {"Tuned", "Parameter", "Value", "Initial", "Min", "Max", "Typical"};
String[] strings = {"Tuned parameters", "Format", "Use current values as initial", "Right-click to change the format"};
TunedParametersPanel[] p = new TunedParametersPanel[1];
SwingUtilities.invokeAndWait(() -> {
    p[0] = new TunedParametersPanel(columns, strings);
    JFrame f = new JFrame("Tuned parameters");
    f.add(p[0]);
    f.setSize(640, 260);
    f.setVisible(true);
});
p[0].setCompensatorIndices(new Integer[][] {{0}});
p[0].setFormatIndices(new Integer[][] {});
p[0].setParameterNames(new String[] {"C", "Gain of C", "Zero of C"});
p[0].setData(new Object[][] {
    {Boolean.TRUE, "C: compensator", "", "", "", "", ""},
    {Boolean.TRUE, "Gain of C", "2.5", "1", "-Inf", "Inf", "1"},
    {Boolean.FALSE, "Zero of C", "-3", "-3", "-Inf", "0", "1"}});
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
System.out.println("rows: " + p[0].getData().length);
/exit
