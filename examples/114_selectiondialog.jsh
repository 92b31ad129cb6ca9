// The host's part for the signal selection dialog (114_simulink), and no more: the engine (the stand-in)
// loads the model NAME.mdl of the models folder, which becomes the current system, and asks the launcher
// for the dialog by its name; once OK has closed it, it reads the chosen signals from the dialog.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dmodels=/tmp/models -R-Dmodel=plant -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_selectiondialog.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.selectiondialog.*;
NativeMatlab.startEngine(false);
System.out.println("model loaded: " + NativeSimulink.loadSystem(System.getProperty("model", "vdp")));
ObjectSelectorLauncher launcher = new ObjectSelectorLauncher("Signal Selection", 1600, 1000);
long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
boolean shown = false;
while (System.currentTimeMillis() < end && !(shown && java.util.Arrays.stream(java.awt.Frame.getFrames()).noneMatch(f -> f.isShowing() && "Select Signals".equals(f.getTitle())))) { shown |= java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isShowing() && "Select Signals".equals(f.getTitle())); Thread.sleep(200); }
System.out.println("chosen signals: " + java.util.Arrays.toString(launcher.getSelectionDialog().getSelectionData()));
/exit
