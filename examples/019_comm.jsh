// The host's part for the bit error rate tool (019_comm), and no more: start the engine (the
// stand-in) and do what the host's bertool command does: pick the default parameters and show the
// window (BERTool is package-private: the host reaches its public static methods by reflection).
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/019_comm.jsh
import com.mathworks.jmi.NativeMatlab;
import java.lang.reflect.Method;

NativeMatlab.startEngine(false);
Class<?> tool = Class.forName("com.mathworks.toolbox.comm.BERTool");
Method defaults = tool.getMethod("setDefaultParams", boolean.class);
defaults.setAccessible(true);
defaults.invoke(null, false);
Method show = tool.getMethod("show");
show.setAccessible(true);
show.invoke(null);
System.out.println("window shown");
Thread.sleep(Long.getLong("hold", 3000));
/exit
