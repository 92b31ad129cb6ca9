// The host's part for the simulation debugger (114_simulink), and no more: the engine (the stand-in)
// loads the model named by -Dmodel from the -Dmodels folder and opens the debugger on it, as its
// sldebug and sldebugui functions do; after Start the stack tree shows the model and its blocks.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dmodel=vdp -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_debugger.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.debugger.*;
NativeMatlab.startEngine(false);
System.out.println("model loaded: " + NativeSimulink.loadSystem(System.getProperty("model", "vdp")));
SimDebugger[] d = new SimDebugger[1];
java.awt.EventQueue.invokeAndWait(() -> d[0] = SimDebugger.CreateSimulinkDebugger(System.getProperty("model", "vdp")));
Thread.sleep(1500);
System.out.println("debugger shown: " + d[0].isShowing());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
