// The host's part for the engine bridge (004_mathworks), and no more: start the engine (the
// stand-in), then use com.mathworks.jmi.Matlab as code inside the host does.
// Run: jshell --class-path target/classes examples/004_mathworks.jsh
import com.mathworks.jmi.*;

NativeMatlab.startEngine(false);
System.out.println("available: " + Matlab.isMatlabAvailable());

Matlab m = new Matlab();
java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
m.evalConsoleOutput("x = 1 + 1", (status, result) -> {
    System.out.println("completed: execution status " + Matlab.getExecutionStatus(status)
        + ", prompt " + Matlab.getInputRequester(status));
    done.countDown();
});
done.await();
System.out.println("eval(\"disp(2)\") -> \"" + m.eval("disp(2)") + "\"");
/exit
