// The host's part for the signal selector (114_simulink), and no more: the engine (the stand-in)
// loads the model NAME.mdl of the models folder and creates the selector for a scope block of it,
// with the model's and the block's handles, as its signalselector function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dblock=plant/Speed -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_signalselector.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.signalselector.*;
NativeMatlab.startEngine(false);
String block = System.getProperty("block", "vdp/Scope");
System.out.println("model loaded: " + NativeSimulink.loadSystem(block.split("/")[0]));
SignalSelector[] s = new SignalSelector[1];
java.awt.EventQueue.invokeAndWait(() -> s[0] = SignalSelector.CreateSignalSelector(block, NativeSimulink.handle(block.split("/")[0]), NativeSimulink.handle(block), 1, 1, "Axis", 1, block, false, true, false));
Thread.sleep(1500);
System.out.println("selector asked the engine: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
