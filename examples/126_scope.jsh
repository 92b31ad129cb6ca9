// The host's part for the software oscilloscope (126_scope), and no more: start the engine (the
// stand-in), build the scope as the engine's softscope function does (one hardware channel of an
// analog-input object at 1000 samples/s, one display, its channel and trigger panes) and hand the channel the
// samples an acquisition gives, as the engine's helper does: here a 5 Hz sine from a stand-in
// acquisition, delivered in blocks of 100 samples.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/126_scope.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.softinstruments.daq.scope.*;
import javax.swing.SwingUtilities;

NativeMatlab.startEngine(false);
Scope[] scope = new Scope[1];
SwingUtilities.invokeAndWait(() -> {
    Scope s = new Scope();
    s.createHardwareChannel("CH1", "AnalogInput", 0, 0, 1000.0);
    s.addToFrame();
    ScopeDisplay display = s.defineDisplay("Display1");
    s.setDisplayXScale(0.05);
    s.addChannel("CH1", display);
    s.addTriggerPane("Trigger");
    scope[0] = s;
});
Channel ch1 = scope[0].getChannelSet().getChannel("CH1");
for (int block = 0; block < 5; block++) {
    double[] y = new double[100];
    for (int i = 0; i < y.length; i++)
        y[i] = Math.sin(2 * Math.PI * 5 * (block * 100 + i) / 1000.0);
    double t = block * 0.1;
    SwingUtilities.invokeAndWait(() -> ch1.plot(y, t));
}
SwingUtilities.invokeAndWait(() -> scope[0].autoscale());
System.out.println("displays: " + scope[0].getDisplays().size() + ", CH1 samples shown: "
    + (ch1.getTrace().getYData() == null ? 0 : ch1.getTrace().getYData().length));
