// The host's part for the mask editor (114_simulink), and no more: the engine (the stand-in)
// creates the editor for a block, fills it with the block's mask and shows it, as its maskedit function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_maskeditor.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.maskeditor.*;
NativeMatlab.startEngine(false);
MaskEditor[] m = new MaskEditor[1];
String[] one(String s) { return new String[] {s}; }
java.awt.EventQueue.invokeAndWait(() -> {
    m[0] = MaskEditor.CreateMaskEditor(System.getProperty("block", "untitled/Subsystem"));
    m[0].setBlockHandle(5.0);
    m[0].setMaskDisplay("disp('k')");
    m[0].setMaskParameters(one("Gain"), one("k"), one("edit"), one(""), one("on"), one("on"), one("k"),
        one("2"), one(""), one("on"), one("on"), one(""), one(""));
    m[0].setMaskType("Scaled gain");
    m[0].setVisible(true);
    m[0].getMaskTabs().setSelectedIndex(Integer.getInteger("tab", 1));
});
Thread.sleep(1500);
System.out.println("mask editor shown: " + m[0].isShowing() + ", parameters: " + m[0].getMaskParameters().getRowCount());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
