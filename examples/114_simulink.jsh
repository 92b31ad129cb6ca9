// The host's part for the block finder (114_simulink), and no more: the engine (the stand-in)
// creates the Find window on a system and shows its frame, as its find function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_simulink.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.finder.*;
NativeMatlab.startEngine(false);
Finder[] f = new Finder[1];
java.awt.EventQueue.invokeAndWait(() -> { f[0] = Finder.CreateFindDlg(System.getProperty("system", "vdp")); f[0].getFrame().setVisible(true); });
Thread.sleep(1500);
System.out.println("finder shown: " + f[0].isShowing() + " " + f[0].getFrame().getTitle());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
