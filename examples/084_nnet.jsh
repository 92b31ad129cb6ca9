// The host's part for the neural-network manager (084_nnet), and no more: the engine (the stand-in)
// opens the Network/Data Manager through NNTGUI; user actions go back to it as nntool events.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/084_nnet.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.nnet.*;
NativeMatlab.startEngine(false);
java.awt.Frame[] m = new java.awt.Frame[1];
java.awt.EventQueue.invokeAndWait(() -> NNTGUI.openManager());
for (java.awt.Frame f : java.awt.Frame.getFrames()) if (f.isShowing()) m[0] = f;
Thread.sleep(1500);
System.out.println("manager shown: " + m[0].isShowing() + " " + m[0].getTitle());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
