// The host's part for the signal selector (114_simulink), and no more: the engine (the stand-in)
// creates the selector for a scope block of a model, as its signalselector function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_signalselector.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.signalselector.*;
NativeMatlab.startEngine(false);
String block = System.getProperty("block", "vdp/Scope");
SignalSelector[] s = new SignalSelector[1];
java.awt.EventQueue.invokeAndWait(() -> s[0] = SignalSelector.CreateSignalSelector(block, 1.0, 2.0, 1, 1, "Axis", 1, block, false, true, false));
Thread.sleep(1500);
System.out.println("selector asked the engine: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
