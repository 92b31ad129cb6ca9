// The host's part for the simulation debugger (114_simulink), and no more: the engine (the stand-in)
// opens the debugger on a model, as its sldebugui function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_debugger.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.debugger.*;
NativeMatlab.startEngine(false);
SimDebugger[] d = new SimDebugger[1];
java.awt.EventQueue.invokeAndWait(() -> d[0] = SimDebugger.CreateSimulinkDebugger(System.getProperty("model", "vdp")));
Thread.sleep(1500);
System.out.println("debugger shown: " + d[0].isShowing());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
