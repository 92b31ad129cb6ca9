// The host's part for the truth-table editor (127_stateflow), and no more: the engine (the stand-in)
// opens the editor on a chart's truth table, as its sf function does (by JNI, which reaches the
// package-private class; here by reflection). Rows of the condition table: description, condition,
// then T/F/- per decision; its last row holds each decision's action rows. Edits go to sf.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/127_stateflow.jsh
import com.mathworks.jmi.*;
import javax.swing.JFrame;
NativeMatlab.startEngine(false);
String[][] conditions = {{"x is positive", "x > 0", "T", "F"}, {"y is zero", "y == 0", "-", "T"}, {"", "", "1", "2"}};
String[][] actions = {{"set a", "a = 1;"}, {"set b", "b = 2;"}};
Class<?> editorClass = Class.forName("com.mathworks.toolbox.stateflow.truthtable.TruthTableEditor");
var editor = editorClass.getDeclaredConstructor(int.class, String[][].class, String[][].class);
editor.setAccessible(true);
JFrame[] t = new JFrame[1];
java.awt.EventQueue.invokeAndWait(() -> {
    try { t[0] = (JFrame) editor.newInstance(7, conditions, actions); } catch (Exception e) { throw new RuntimeException(e); }
    t[0].setSize(900, 650);
    t[0].setVisible(true);
});
Thread.sleep(1500);
System.out.println("truth table editor shown: " + t[0].isShowing());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
System.out.println("sent to the engine: " + NativeMatlab.evaluated());
/exit
