// Plot tools' property editor (043_mathworks, hosted code): plays the host, which starts its
// engine and desktop, makes a figure with a line, adds the property editor to the desktop and
// hands it the line's bean as its selection; it prints the line's LineWidth at the end. Run under a display; the window stays up for -R-Dseconds (60).
import host.Graphics;
host.HostLauncher.startEngine();
com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(false, false, false);
Graphics.Handle fig = Graphics.figure("Name", "Line");
Graphics.Handle line = Graphics.line(fig);
com.mathworks.page.plottool.PropertyEditor[] pe = new com.mathworks.page.plottool.PropertyEditor[1];
javax.swing.SwingUtilities.invokeAndWait(() -> pe[0] = new com.mathworks.page.plottool.PropertyEditor());
javax.swing.SwingUtilities.invokeAndWait(() -> com.mathworks.mde.desk.MLDesktop.getInstance().addClient(pe[0], "Property Editor"));
pe[0].setObject(Graphics.bean(line));
Thread.sleep(1000L * Integer.getInteger("seconds", 60));
System.out.println("LineWidth " + Graphics.get(line, "LineWidth"));
System.exit(0);
