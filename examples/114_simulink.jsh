// The host's part for the block finder (114_simulink), and no more: the engine (the stand-in)
// loads the model NAME.mdl of the models folder, creates the Find window on it, gives it the
// look-for list and the loaded models, and shows its frame, as its find function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dsystem=f14 -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_simulink.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.finder.*;
NativeMatlab.startEngine(false);
Finder[] f = new Finder[1];
String system = System.getProperty("system", "vdp");
System.out.println("model loaded: " + NativeSimulink.loadSystem(system.split("/")[0]));
java.awt.EventQueue.invokeAndWait(() -> { f[0] = Finder.CreateFindDlg(system); f[0].addObjectList(NativeSimulink.LOOK_FOR); f[0].setSystems(NativeSimulink.loadedModels()); f[0].setSystemField(system); f[0].getFrame().setVisible(true); });
Thread.sleep(1500);
System.out.println("finder shown: " + f[0].isShowing() + " " + f[0].getFrame().getTitle());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
