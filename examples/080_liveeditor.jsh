// Run and Edit Tests in the live editor (080; hosted: the host's live editor calls its toolstrip
// contributors, RunTestsLiveEditorToolstripContributor and EditTestsLiveEditorToolstripContributor,
// for each document, and again when a document asks for a refresh). This script plays that host:
// one live script, a class-based test written to -Dtest.dir (default a new temporary folder), its
// "editor" tab with a Run section (Run, Step), shown in a frame; the engine's verdict on the file
// (the host engine's getFileInfoForToolstrip) is "a class-based test". After the save, Run Tests
// and Run Current Test stand in place of Run, and the Test section offers Insert Test Method and
// Insert Test Parameter (the live editor's insert actions print their name). Run Tests sends
// runtests for the file to the engine stand-in, whose lines are printed at the end; so does the
// live editor page's request "run-all-tests" on the document's channel, sent here once.
//   xvfb-run -a jshell -R-Djava.library.path=target/native -R-Dseconds=20 --class-path target/classes:$(cat cp.txt) examples/080_liveeditor.jsh
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.liveeditor.*;
import com.mathworks.mde.liveeditor.widget.rtc.*;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.matlab.testframework.ui.toolstrip.*;
import com.mathworks.toolstrip.*;
import com.mathworks.toolstrip.factory.*;
import javax.swing.*;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.*;
import java.util.*;

System.setProperty("prefdir", Files.createTempDirectory("prefs").toString());
host.HostLauncher.startEngine();
host.HostConnector.load();
JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
JniMessageServiceAdaptor.start();

Path dir = System.getProperty("test.dir") != null ? Files.createDirectories(Paths.get(System.getProperty("test.dir"))) : Files.createTempDirectory("live");
File file = Files.writeString(dir.resolve("tLive.m"), "classdef tLive < matlab.unittest.TestCase\n    methods (Test)\n        function testA(testCase)\n            testCase.verifyEqual(1, 1);\n        end\n    end\nend\n").toFile();

TestsToolSetCommandSender engine = new TestsToolSetMatlabCommandSender() {
    public void requestFileInfo(TestsToolSetCommandReceiver receiver, String fullFileName) {
        receiver.receiveFileInfo(true, true, true);
    }
};
List<LiveEditorToolstripContributor> contributors = List.of(
    new RunTestsLiveEditorToolstripContributor(engine, RunTestsRunnerOptions.getSharedInstance(), new RunTestsKeyBinder()),
    new EditTestsLiveEditorToolstripContributor(engine, new EditTestsKeyBinder()));

// The live editor's tab of the document and the tool sets on it.
class Strip implements ToolstripRepresentative {
    TSTabConfiguration tab = new TSTabConfiguration("editor", "Live Editor");
    Map<String, TSToolSet> toolSets = new LinkedHashMap<>();
    public TSTabConfiguration getTabConfiguration(String name) { return tab; }
    public TSToolSet getToolSet(String tabName, String name) { return toolSets.get(name); }
    public void contributeToolsetToTab(String tabName, TSToolSet... sets) { for (TSToolSet t : sets) toolSets.put(t.getName(), t); }
}
Strip strip = new Strip();
TSToolSetContents own = new TSToolSetContents("doc1_tools");
for (String id : new String[] {"run", "split_run", "step", "continue", "pause_execution"})
    own.addTool(new TSToolSetContents.ToolParameters(id).setType(TSToolSetContents.ToolType.BUTTON).setLabel(id.substring(0, 1).toUpperCase() + id.substring(1).replace('_', ' ')));
TSToolSet ownTools = new TSToolSet(own);
for (String id : new String[] {"run", "split_run", "step"}) ownTools.configureAndAdd(id, new AbstractAction(id) { public void actionPerformed(ActionEvent e) { System.out.println("live editor: " + id); } });
strip.contributeToolsetToTab("editor", ownTools);
strip.tab.addSection("run_section", "Run");
for (String id : new String[] {"run", "split_run", "step"}) strip.tab.addTool("run_section", new TSTabConfiguration.ToolParameters(id, "doc1_tools"));

DefaultToolstrip toolstrip = new DefaultToolstrip();
JFrame frame = new JFrame("tLive.m - Live Editor");
List<DirtyStateSupport.DirtyStateListener> dirtyListeners = new ArrayList<>();
RichDocument document = new RichDocument() {
    public String getUniqueKey() { return "doc1"; }
    public boolean isLoaded() { return true; }
    public void addDocumentListener(DocumentEvent.EventType type, DocumentListener listener) { }
    public void removeDocumentListener(DocumentEvent.EventType type, DocumentListener listener) { }
};
ActionManager liveActions = new ActionManager() {
    public MJAbstractAction getAction(String id) {
        return new MJAbstractAction() { public void actionPerformed(ActionEvent e) { System.out.println("live editor inserts: " + id); } };
    }
};
LiveEditorClient client = new LiveEditorClient() {
    public LiveEditor getLiveEditor() { return () -> file; }
    public ActionManager getActionManager() { return liveActions; }
    public RichTextComponent getRichTextComponent() { return () -> document; }
    public String getLongName() { return file.getPath(); }
    public boolean isDirty() { return false; }
    public void save() { }
    public void bringToFront() { }
    public void closeNoPrompt() { }
};
class Doc implements LiveEditorRepresentative {
    Map<String, Object> properties = new HashMap<>();
    public Object getProperty(String key) { return properties.get(key); }
    public void putProperty(String key, Object value) { properties.put(key, value); }
    public String getToolsetName() { return "doc1_tools"; }
    public boolean isInBusyState() { return false; }
    public boolean isInDebuggingState() { return false; }
    public boolean isUsingUntitledBuffer() { return false; }
    public File getFile() { return file; }
    public void addDirtyListener(DirtyStateSupport.DirtyStateListener l) { dirtyListeners.add(l); }
    public void removeDirtyListener(DirtyStateSupport.DirtyStateListener l) { dirtyListeners.remove(l); }
    public Component getLiveEditorComponent() { return client; }
    public boolean negotiateSave() { return true; }
    public void refreshToolstrip() {
        for (LiveEditorToolstripContributor c : contributors) if (c.isApplicable(this)) c.contributeToLiveEditorToolstrip(strip, this);
        ToolstripTab tab = TSFactory.createTab(strip.tab, strip.toolSets.values().toArray(new TSToolSet[0]));
        while (toolstrip.getModel().size() > 0) toolstrip.getModel().remove(toolstrip.getModel().get(0));
        toolstrip.getModel().add(tab);
        toolstrip.setCurrentTab("editor");
        frame.revalidate();
    }
}
Doc doc = new Doc();
String text = Files.readString(file.toPath());
SwingUtilities.invokeAndWait(() -> {
    frame.add(toolstrip.getComponent(), java.awt.BorderLayout.NORTH);
    frame.add(new JScrollPane(new JTextArea(text, 10, 60)), java.awt.BorderLayout.CENTER);
    doc.refreshToolstrip();
    frame.setSize(900, 400);
    frame.setVisible(true);
});
Thread.sleep(1000);
SwingUtilities.invokeAndWait(() -> { for (DirtyStateSupport.DirtyStateListener l : dirtyListeners) l.dirtyStateChanged(false); });
System.out.println("run section: " + strip.tab.getSection("run_section").getTools().stream().map(t -> t.isSeparator() ? "|" : t.getName()).toList());
System.out.println("test section: " + strip.tab.getSection("test_section").getTools().stream().map(t -> t.isSeparator() ? "|" : t.getName()).toList());
MessageServiceFactory.getMessageService().publish("/matlabunit/runtests/javaActions/execute/doc1", new HashMap<>(Map.of("actionId", "run-all-tests")));
Thread.sleep(Long.getLong("seconds", 5) * 1000);
System.out.println("engine: " + NativeMatlab.evaluated().stream().filter(l -> l.contains("runtests")).toList());
frame.dispose();
System.exit(0);
/exit
