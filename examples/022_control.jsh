// The host's part for the SISO tool's analysis plots table (022): the engine side builds the panel
// and gives it the responses of the system being designed (a loop with compensator C and plant G);
// the user picks a plot type per plot and ticks which response each plot shows.
import com.mathworks.toolbox.control.sisogui.*;
import javax.swing.*;

AnalysisPlotTablePanel[] p = new AnalysisPlotTablePanel[1];
SwingUtilities.invokeAndWait(() -> {
    p[0] = new AnalysisPlotTablePanel();
    ((JComboBox) p[0].getPlotCombos()[0]).setSelectedIndex(1);
    JFrame f = new JFrame("Analysis plots");
    f.add(p[0]);
    f.setSize(720, 360);
    f.setVisible(true);
});
p[0].UpdatePlotContentTable(new Object[][] {
    {Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Closed loop r to y"},
    {Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Closed loop r to u"},
    {Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Open loop L = C*G"}});
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
System.out.println("responses: " + p[0].getPlotContentTableModel().getRowCount());
/exit
