// Basic Fitting and Data Statistics (043_mathworks, hosted code): plays the host, which starts its
// engine, plots y = 2x + 1 at x = 1..4 in figure 1 (its graphics layer, the stand-in host.Graphics)
// and listens on Basic Fitting's callback as its basicfit code does: every request goes to the
// engine's basicfitdatastat. Then the dialogs open for figure 1. Run under a display; the windows
// stay up for -R-Dseconds (60).
import com.mathworks.page.basicfit.*;
import host.Graphics;
host.HostLauncher.startEngine();
// The request (BasicFit.EventData) is package-private: its getters are reached by reflection.
Object get(Object data, String getter) throws Exception {
    java.lang.reflect.Method m = data.getClass().getMethod(getter);
    m.setAccessible(true);
    return m.invoke(data);
}
BasicFit.getCallback().addListener(data -> {
    try {
        Object[] args = (Object[]) get(data, "getArgs");
        System.out.println("basicfitdatastat " + java.util.Arrays.toString(args));
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("basicfitdatastat", args, (Integer) get(data, "getNargout"),
            (com.mathworks.jmi.CompletionObserver) get(data, "getObserver"));
    } catch (Exception e) { e.printStackTrace(); }
});
Graphics.Handle fig = Graphics.figure("Name", "Data");
Graphics.line(fig, "XData", new double[] {1, 2, 3, 4}, "YData", new double[] {3, 5, 7, 9});
BasicFit.showBasicFit(fig.number);
DataStatistics.showDataStats(fig.number);
Thread.sleep(1000L * Integer.getInteger("seconds", 60));
System.exit(0);
