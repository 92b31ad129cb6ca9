// Basic Fitting and Data Statistics (043_mathworks, hosted code): plays the host, which starts its
// engine and listens on Basic Fitting's callback as its basicfit code does: bfitopen answers with
// the figure's one line, every other request goes to the engine's basicfitdatastat. Then the
// dialogs open for figure 1. Run under a display; the windows stay up for -R-Dseconds (60).
import com.mathworks.page.basicfit.*;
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
        int nargout = (Integer) get(data, "getNargout");
        com.mathworks.jmi.CompletionObserver obs = (com.mathworks.jmi.CompletionObserver) get(data, "getObserver");
        System.out.println("basicfitdatastat " + java.util.Arrays.toString(args));
        if ("bfitopen".equals(args[0]))
            obs.completed(10, new Object[] {new Object[] {7.5}, new String[] {"data 1"}, new double[] {1},
                new boolean[12], new double[] {0, 0, 4, 0, 0, 0, 0, 0, 1}, null, "", "", new double[] {12}, null});
        else
            new com.mathworks.jmi.Matlab().fevalConsoleOutput("basicfitdatastat", args, nargout, obs);
    } catch (Exception e) { e.printStackTrace(); }
});
BasicFit.showBasicFit(1);
DataStatistics.showDataStats(1);
Thread.sleep(1000L * Integer.getInteger("seconds", 60));
System.exit(0);
