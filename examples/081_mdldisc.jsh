// The host's part for the model discretizer (081_mdldisc), and no more: the engine (the stand-in)
// reads the model named by -Dmodel from the -Dmodels folder and opens the discretizer on it, as the
// host constructs it; Load model lists the models of that folder.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dmodel=vdp -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/081_mdldisc.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.mdldisc.*;
NativeMatlab.startEngine(false);
MdlDisc disc = new MdlDisc(System.getProperty("model", "vdp"));
while (!MdlDisc.isCompleted) Thread.sleep(50); // the engine's getdiscdata has answered
MdlDiscWindow[] w = new MdlDiscWindow[1];
java.awt.EventQueue.invokeAndWait(() -> { w[0] = new MdlDiscWindow(disc); w[0].setVisible(true); });
Util.WORK_FOLDER = new java.io.File(System.getProperty("models", System.getProperty("user.dir")));
w[0].click(w[0].getToolButtonAt(1)); // Load model (the tool bar's first child is its overflow button)
Thread.sleep(1500);
System.out.println("discretizer shown: " + w[0].isShowing() + " " + w[0].getTitle() + "; " + w[0].mdlDiscTree.getRowCount() + " rows");
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
