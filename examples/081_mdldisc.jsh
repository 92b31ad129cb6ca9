// The host's part for the model discretizer (081_mdldisc), and no more: the engine (the stand-in)
// opens the discretizer window; Load model lists the models of the folder given as -Dmodels.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/081_mdldisc.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.mdldisc.*;
NativeMatlab.startEngine(false);
MdlDiscWindow[] w = new MdlDiscWindow[1];
java.awt.EventQueue.invokeAndWait(() -> { w[0] = new MdlDiscWindow(); w[0].setVisible(true); });
Util.WORK_FOLDER = new java.io.File(System.getProperty("models", System.getProperty("user.dir")));
w[0].click(w[0].getToolButtonAt(1)); // Load model (the tool bar's first child is its overflow button)
Thread.sleep(1500);
System.out.println("discretizer shown: " + w[0].isShowing() + " " + w[0].getTitle());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
