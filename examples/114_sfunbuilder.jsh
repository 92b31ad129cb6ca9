// The host's part for the S-function builder (114_simulink), and no more: the engine (the stand-in)
// creates the builder window for a block, hands it the block and shows it, as its wizard function does.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_sfunbuilder.jsh
import com.mathworks.jmi.*;
import com.mathworks.toolbox.simulink.sfunbuilder.*;
NativeMatlab.startEngine(false);
SFunctionBuilder[] b = new SFunctionBuilder[1];
java.awt.EventQueue.invokeAndWait(() -> {
    b[0] = SFunctionBuilder.CreateSfunctionBuilder("S-Function Builder: untitled/S-Function Builder", 0);
    b[0].setBlockHandle(12.0);
    b[0].updateBuildButton(System.getProperty("name", "mysfun"));
    b[0].setVisible(true);
});
Thread.sleep(1500);
java.awt.EventQueue.invokeAndWait(() -> b[0].setSettingsPanel("0", "0", "0", "0", "1", "Inherited", ""));
Thread.sleep(500);
System.out.println("builder shown: " + b[0].isShowing() + ", parameters: " + b[0].getDelimitedParameterString());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
