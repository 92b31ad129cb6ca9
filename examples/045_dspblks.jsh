// The host's part for the fixed-point settings manager (045_dspblks), and no more: start the
// engine (the stand-in), add a model and one block's controller as the host's script does, and
// show the window.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/045_dspblks.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.dspblks.FixptUI;

NativeMatlab.startEngine(false);
UDDObject model = new UDDObject();
model.setPropertyValue("Name", "filters");
UDDObject block = new UDDObject();
block.setPropertyValue("Path", "filters/FIR");
// The block's fixed-point attributes: the output set here (16 bits, 15 fraction bits), the rest
// unset ("1").
UDDObject attrs = new UDDObject();
for (String row : new String[] {"Output", "Accum", "ProdOutput", "Memory"}) {
    boolean here = row.equals("Output");
    attrs.setPropertyValue(row + "Mode", here ? "3" : "1");
    attrs.setPropertyValue(row + "WordLength", "16");
    attrs.setPropertyValue(row + "FracLength", "15");
    attrs.setPropertyValue(row + "Source", here ? "filters/FIR" : "");
}
attrs.setPropertyValue("BoundaryMode", "1");
attrs.setPropertyValue("RoundingMode", "Floor");
attrs.setPropertyValue("OverflowMode", "Wrap");
attrs.setPropertyValue("BoundarySource", "");
block.setPropertyValue("Attributes", attrs);
FixptUI ui = FixptUI.getUI();
var node = ui.addModelInfoNode(model);
var blockNode = ui.addControllerNode(block, node);
ui.selectController(blockNode);
ui.showUI();
System.out.println("window shown");
Thread.sleep(Long.getLong("hold", 3000));
/exit
