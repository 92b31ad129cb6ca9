// The host's part for the diagnostic viewer (027_dastudio diagView), and no more: the engine's
// viewer object holds the messages (here three made up ones) and opens the window on itself; the
// window reads them, and sends the row selected or opened and the columns shown back to it.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/027_diagview.jsh
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.dastudio.diagView.*;
class Contents implements DiagnosticMsgContentsInterface {
    String type, summary, details;
    Contents(String type, String summary, String details) { this.type = type; this.summary = summary; this.details = details; }
    public String getType() { return type; }
    public String getSummary() { return summary; }
    public String getDetails() { return details; }
}
class Msg extends UDDObject implements DiagnosticMsgInterface {
    String type, source, component; Contents contents;
    Msg(String type, String source, String component, Contents contents) { this.type = type; this.source = source; this.component = component; this.contents = contents; }
    public String getType() { return type; }
    public String getSourceName() { return source.substring(source.lastIndexOf('/') + 1); }
    public String getSourceFullName() { return source; }
    public String getComponent() { return component; }
    public Object getContents() { return contents; }
}
class Viewer implements DiagnosticViewerInterface {
    UDDObject[] messages = {
        new Msg("Error", "engine/Gain", "Model", new Contents("Block", "Invalid gain 'k'", "Error evaluating parameter 'Gain' in 'engine/Gain': undefined variable k.")),
        new Msg("Warning", "engine/Integrator", "Solver", new Contents("Solver", "Step size is small", "The solver reduced the step size below 1e-10 at t=2.5.")),
        new Msg("Info", "engine", "Build", new Contents("Build", "Model built", "The model was built in 1.2 s."))};
    int selected; boolean message = true, source = true, report = true, summary = true;
    public UDDObject[] getMessages() { return messages; }
    public int getrowSelected() { return selected; }
    public void setrowSelected(int row) { selected = row; System.out.println("row selected: " + row); }
    public void setrowOpen(int row) { System.out.println("open row: " + row); }
    public void setsortColumn(int column) { System.out.println("sort by column: " + column); }
    public boolean getmessageVisible() { return message; }
    public void setmessageVisible(boolean v) { message = v; }
    public boolean getsourceVisible() { return source; }
    public void setsourceVisible(boolean v) { source = v; }
    public boolean getreportVisible() { return report; }
    public void setreportVisible(boolean v) { report = v; }
    public boolean getsummaryVisible() { return summary; }
    public void setsummaryVisible(boolean v) { summary = v; }
    public void setVisible(boolean v) { System.out.println("viewer visible: " + v); }
    public void helpButton() { System.out.println("help"); }
    public void hypergate() { System.out.println("hypergate"); }
}
DiagnosticViewerWindow[] w = new DiagnosticViewerWindow[1];
java.awt.EventQueue.invokeAndWait(() -> {
    w[0] = DiagnosticViewerWindow.CreateDiagnosticViewerWindow(new Viewer());
    try { w[0].addDiagnosticMsgs(); } catch (Exception e) { throw new RuntimeException(e); }
    w[0].setVisible(true);
});
Thread.sleep(1000);
java.awt.EventQueue.invokeAndWait(() -> { w[0].setSelectedRow(1); w[0].selectDiagnosticMsg(1); });
Thread.sleep(500);
java.awt.EventQueue.invokeAndWait(() -> System.out.println("viewer shown: " + w[0].isShowing() + "; " + w[0].numRows() + " messages; row 1: " + w[0].getCellValue(2, 1) + " | " + w[0].getCellValue(5, 1)));
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
