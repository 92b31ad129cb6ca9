package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.liveeditor.DirtyStateSupport;
import com.mathworks.mde.liveeditor.LiveEditor;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.LiveEditorRepresentative;
import com.mathworks.mde.liveeditor.LiveEditorToolstripContributor;
import com.mathworks.mde.liveeditor.ToolstripRepresentative;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichTextComponent;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.messageservice.builders.MessageServiceBuilder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Run and Edit Tests in the live editor (080, under Xvfb). Run: the registrar offers the tools for
 * the editor tab's quick access; the contributor, called by the live editor for a saved test file,
 * puts Run Tests and Run Current Test before Step in place of Run; the live editor page's request
 * "run-all-tests" on the document's channel runs the file's tests, strict, through the engine.
 * Edit: for a class-based test the Test section appears and Test Method runs the live editor's
 * insert action.
 */
class LiveRunTestsToolstripTest {

    @Test
    void runTestsTabOfALiveTestFileRunsItsTestsThroughTheEngine(@TempDir Path dir) throws Exception {
        TSRegistry registry = new TSRegistry();
        new RunTestsToolstripInfoRegistrar().registerToolstripInfo(registry);
        TSTabConfiguration quickAccess = registry.getTabConfigurations().get(0);
        assertEquals("editor", quickAccess.getContributeToName());
        assertEquals(List.of("LiveRunTests.Tool.RunAllTests", "LiveRunTests.Tool.RunCurrentTest"),
                names(quickAccess.getSections().get(0)));
        assertNotNull(registry.getToolSet("LiveRunTests.ToolSet"));

        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        Bus bus = new Bus();
        MessageServiceFactory.setMessageServiceBuilder(bus);
        Path file = Files.writeString(dir.resolve("tLive.m"), "function tests = tLive\ntests = functiontests(localfunctions);\n");

        RunnerOptions options = new RunTestsRunnerOptions();
        // The engine's verdict on the saved file: a test file, valid, not class-based.
        TestsToolSetMatlabCommandSender engine = new TestsToolSetMatlabCommandSender() {
            @Override
            public void requestFileInfo(TestsToolSetCommandReceiver receiver, String fullFileName) {
                receiver.receiveFileInfo(fullFileName.equals(file.toString()), true, false);
            }
        };
        RunTestsLiveEditorToolstripContributor contributor =
                new RunTestsLiveEditorToolstripContributor(engine, options, new RunTestsKeyBinder());
        LiveDocument doc = new LiveDocument(file.toFile(), contributor, new ActionManager());
        SwingUtilities.invokeAndWait(() -> {
            contributor.contributeToLiveEditorToolstrip(doc.fToolstrip, doc);
            assertNull(doc.fToolstrip.getToolSet("editor", "LiveRunTests.ToolSet"));
            doc.saved();
        });

        TSTabConfiguration.Section run = doc.fToolstrip.getTabConfiguration("editor").getSection("run_section");
        assertEquals(java.util.Arrays.asList("LiveRunTests.Tool.RunAllTests", null, "LiveRunTests.Tool.RunCurrentTest", null, "step"),
                names(run));
        assertEquals(List.of(Map.of("validTest", true, "classBasedTest", false)),
                bus.published("/matlabunit/toolstrip/mlxChanged/doc1"));

        TSToolSet tools = doc.fToolstrip.getToolSet("editor", "LiveRunTests.ToolSet");
        String expected = "runtests(\"" + file + "\",\"Strict\",true)";
        try {
            SwingUtilities.invokeAndWait(() -> {
                MJAbstractAction strict = (MJAbstractAction) tools.getAction(LiveRunTestsToolSet.TOOL_NAME_STRICT);
                strict.setSelected(true);
                strict.actionPerformed(null);
            });
            Map<String, String> request = new HashMap<>();
            request.put("actionId", "run-all-tests");
            bus.publish("/matlabunit/runtests/javaActions/execute/doc1", request);
            for (int i = 0; i < 100 && !NativeMatlab.evaluated().toString().contains(expected); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().toString().contains(expected), NativeMatlab.evaluated().toString());
        } finally {
            options.setStrictValue(false);
        }
    }

    @Test
    void testSectionOfAClassBasedLiveTestInsertsATestMethod(@TempDir Path dir) throws Exception {
        MessageServiceFactory.setMessageServiceBuilder(new Bus());
        Path file = Files.writeString(dir.resolve("tClass.m"), "classdef tClass < matlab.unittest.TestCase\nend\n");
        List<String> inserted = new CopyOnWriteArrayList<>();
        ActionManager liveEditorActions = new ActionManager() {
            @Override
            public MJAbstractAction getAction(final String id) {
                return new MJAbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        inserted.add(id);
                    }
                };
            }
        };
        // The engine's verdict on the saved file: a class-based test.
        TestsToolSetCommandSender engine = new TestsToolSetMatlabCommandSender() {
            @Override
            public void requestFileInfo(TestsToolSetCommandReceiver receiver, String fullFileName) {
                receiver.receiveFileInfo(true, true, true);
            }
        };
        EditTestsLiveEditorToolstripContributor contributor =
                new EditTestsLiveEditorToolstripContributor(engine, new EditTestsKeyBinder());
        LiveDocument doc = new LiveDocument(file.toFile(), contributor, liveEditorActions);
        SwingUtilities.invokeAndWait(() -> {
            contributor.contributeToLiveEditorToolstrip(doc.fToolstrip, doc);
            doc.saved();
        });

        assertEquals(java.util.Arrays.asList(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD, null,
                LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER),
                names(doc.fToolstrip.getTabConfiguration("editor").getSection("test_section")));
        TSToolSet tools = doc.fToolstrip.getToolSet("editor", "LiveEditTests.ToolSet");
        SwingUtilities.invokeAndWait(() -> tools.getAction(LiveEditTestsToolSet.TOOL_NAME_TEST_METHOD).actionPerformed(null));
        assertEquals(List.of("matlabunit_insert_test_method"), inserted);
    }

    @Test
    void leavingTheTestContextDisablesEveryInsertTool(@TempDir Path dir) throws Exception {
        ActionManager liveEditorActions = new ActionManager() {
            @Override
            public MJAbstractAction getAction(final String id) {
                return new MJAbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                    }
                };
            }
        };
        LiveEditTestsToolSet tools = LiveEditTestsToolSet.withDefaultTools();
        LiveEditTestsToolSetActionController controller =
                new LiveEditTestsToolSetActionController(tools, new EditTestsKeyBinder());
        LiveDocument doc = new LiveDocument(dir.resolve("tClass.m").toFile(), null, liveEditorActions);
        SwingUtilities.invokeAndWait(() -> {
            controller.setupActions(new LiveEditorLiaison(doc));
            controller.teardownActions();
        });

        List<String> enabled = new ArrayList<>();
        for (String name : new String[] {LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD,
                LiveEditTestsToolSet.TOOL_NAME_TEST_METHOD, LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP,
                LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP, LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER,
                LiveEditTestsToolSet.TOOL_NAME_TEST_PARAMETER, LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP_PARAMETER,
                LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP_PARAMETER}) {
            if (tools.getAction(name).isEnabled()) {
                enabled.add(name);
            }
        }
        assertEquals(List.of(), enabled);
    }

    private static List<String> names(TSTabConfiguration.Section section) {
        List<String> names = new ArrayList<>();
        for (TSTabConfiguration.Tool tool : section.getTools()) {
            names.add(tool.getName());
        }
        return names;
    }

    /** The live editor's toolstrip: its editor tab with the document's run section. */
    private static final class LiveToolstrip implements ToolstripRepresentative {
        private final TSTabConfiguration fEditorTab = new TSTabConfiguration("editor", "Live Editor");
        private final Map<String, TSToolSet> fToolSets = new HashMap<>();

        LiveToolstrip(String docToolSetName) {
            TSToolSetContents contents = new TSToolSetContents(docToolSetName);
            for (String name : new String[] {"run", "split_run", "step", "continue", "pause_execution"}) {
                contents.addTool(new TSToolSetContents.ToolParameters(name)
                        .setType(TSToolSetContents.ToolType.BUTTON).setLabel(name));
            }
            fToolSets.put(docToolSetName, new TSToolSet(contents));
            fEditorTab.addSection("run_section", "Run");
            for (String name : new String[] {"run", "split_run", "step"}) {
                fEditorTab.addTool("run_section", new TSTabConfiguration.ToolParameters(name, docToolSetName));
            }
        }

        public TSTabConfiguration getTabConfiguration(String tabName) {
            return "editor".equals(tabName) ? fEditorTab : null;
        }

        public TSToolSet getToolSet(String tabName, String toolSetName) {
            return "editor".equals(tabName) ? fToolSets.get(toolSetName) : null;
        }

        public void contributeToolsetToTab(String tabName, TSToolSet... toolSets) {
            for (TSToolSet toolSet : toolSets) {
                fToolSets.put(toolSet.getName(), toolSet);
            }
        }
    }

    /** A live script open in the live editor, loaded and saved. */
    private static final class LiveDocument implements LiveEditorRepresentative {
        private final File fFile;
        private final LiveEditorToolstripContributor fContributor;
        private final ActionManager fActions;
        private final Map<String, Object> fProperties = new HashMap<>();
        private final List<DirtyStateSupport.DirtyStateListener> fDirtyListeners = new CopyOnWriteArrayList<>();
        final LiveToolstrip fToolstrip = new LiveToolstrip("doc1_tools");
        private final RichDocument fDocument = new RichDocument() {
            public String getUniqueKey() {
                return "doc1";
            }

            public boolean isLoaded() {
                return true;
            }

            public void addDocumentListener(DocumentEvent.EventType type, DocumentListener listener) {
            }

            public void removeDocumentListener(DocumentEvent.EventType type, DocumentListener listener) {
            }
        };
        private final LiveEditorClient fClient = new LiveEditorClient() {
            public LiveEditor getLiveEditor() {
                return () -> fFile;
            }

            @Override
            public ActionManager getActionManager() {
                return fActions;
            }

            public RichTextComponent getRichTextComponent() {
                return () -> fDocument;
            }

            public String getLongName() {
                return fFile.getPath();
            }

            public boolean isDirty() {
                return false;
            }

            public void save() {
            }

            public void bringToFront() {
            }

            public void closeNoPrompt() {
            }
        };

        LiveDocument(File file, LiveEditorToolstripContributor contributor, ActionManager actions) {
            fFile = file;
            fContributor = contributor;
            fActions = actions;
        }

        /** The document was saved: no unsaved changes. */
        void saved() {
            for (DirtyStateSupport.DirtyStateListener listener : fDirtyListeners) {
                listener.dirtyStateChanged(false);
            }
        }

        public Object getProperty(String key) {
            return fProperties.get(key);
        }

        public void putProperty(String key, Object value) {
            fProperties.put(key, value);
        }

        public String getToolsetName() {
            return "doc1_tools";
        }

        public boolean isInBusyState() {
            return false;
        }

        public boolean isInDebuggingState() {
            return false;
        }

        public void refreshToolstrip() {
            fContributor.contributeToLiveEditorToolstrip(fToolstrip, this);
        }

        public boolean isUsingUntitledBuffer() {
            return false;
        }

        public File getFile() {
            return fFile;
        }

        public void addDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
            fDirtyListeners.add(listener);
        }

        public void removeDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
            fDirtyListeners.remove(listener);
        }

        public Component getLiveEditorComponent() {
            return fClient;
        }

        public boolean negotiateSave() {
            return true;
        }
    }

    /** The host connector's message service, in this process. */
    private static final class Bus implements MessageService, MessageServiceBuilder {
        private final Map<String, List<Subscriber>> fSubscribers = new HashMap<>();
        private final List<Message> fPublished = new CopyOnWriteArrayList<>();

        public MessageServiceOpaque getMessageServiceOpaque() {
            return null;
        }

        public MessageService getMessageService() {
            return this;
        }

        public void publish(final String channel, final Object data) {
            Message message = new Message() {
                public String getChannel() {
                    return channel;
                }

                public Object getData() {
                    return data;
                }
            };
            fPublished.add(message);
            handleMessage(message);
        }

        List<Object> published(String channel) {
            return fPublished.stream().filter(m -> m.getChannel().equals(channel))
                    .map(Message::getData).collect(Collectors.toList());
        }

        public synchronized void subscribe(String channel, Subscriber subscriber) {
            fSubscribers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(subscriber);
        }

        public synchronized void unsubscribe(String channel, Subscriber subscriber) {
            fSubscribers.getOrDefault(channel, Collections.emptyList()).remove(subscriber);
        }

        public void handleMessage(Message message) {
            List<Subscriber> subscribers;
            synchronized (this) {
                subscribers = new ArrayList<>(fSubscribers.getOrDefault(message.getChannel(), Collections.emptyList()));
            }
            for (Subscriber subscriber : subscribers) {
                subscriber.handle(message);
            }
        }
    }
}
