/*
 * Gives each Live Editor document a TestToolstripStateImpl, stored as a property on its
 * representative, and a receiver that records file-analysis results from the sender. When the
 * state says tools must be added or removed, the receiver refreshes the toolstrip and publishes a
 * message on a channel unique to that document. Analysis is requested when the document becomes
 * clean and when its client is activated, waiting for loading if needed. Listeners are stored as
 * representative properties so that clientClosing can find and detach them.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.DirtyStateSupport;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorRepresentative;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the test toolstrip state of a Live Editor document up to date.
 */
public class TestsLiveEditorToolstripContributor {

    /**
     * Property key for the document's TestToolstripState. It is protected so that subclasses can
     * read the state back from the representative.
     */
    protected static final String TOOLSTRIPSTATE_ID = "TestingFramework.TestToolstripState";

    /**
     * Property keys for listeners kept on the representative. Each *_SETTING key holds the Setting
     * paired with the adapter stored under the matching *_LISTENER key; clientClosing reads both
     * keys of a pair to detach that adapter.
     */
    private static final String DOCUMENT_LOADED_LISTENER = "TestDocumentLoadedListener";
    private static final String DOCUMENT_DIRTY_LISTENER = "TestsDocumentDirtyListener";
    private static final String CLEAR_COMMAND_WINDOW_LISTENER = "ClearCommandWindowListener";
    private static final String CLEAR_COMMAND_WINDOW_SETTING = "ClearCommandWindowSetting";
    private static final String USE_STRICT_LISTENER = "UseStrictListener";
    private static final String USE_STRICT_SETTING = "UseStrictSetting";
    private static final String OUTPUT_DETAIL_LISTENER = "OutputDetailListener";
    private static final String OUTPUT_DETAIL_SETTING = "OutputDetailSetting";
    private static final String LOGGING_LEVEL_LISTENER = "LoggingLevelListener";
    private static final String LOGGING_LEVEL_SETTING = "LoggingLevelSetting";
    private static final String USE_PARALLEL_LISTENER = "UseParallelListener";
    private static final String USE_PARALLEL_SETTING = "UseParallelSetting";
    private static final String USE_DEBUG_LISTENER = "UseDebugListener";
    private static final String USE_DEBUG_SETTING = "UseDebugSetting";

    /**
     * Base channel; initializeDocument appends the document's unique key, so a key K gives
     * "/matlabunit/toolstrip/mlxChanged/K".
     */
    private final static String MLXCHANGED_CHANNEL = "/matlabunit/toolstrip/mlxChanged/";

    protected final TestsToolSetCommandSender fTestsToolSetCommandSender;

    /**
     * The sender is used for every file-info request this contributor makes.
     */
    public TestsLiveEditorToolstripContributor(TestsToolSetCommandSender testsToolSetCommandSender) {
        fTestsToolSetCommandSender = testsToolSetCommandSender;
    }

    protected void initializeDocument(final LiveEditorRepresentative liveEditorRep) {
        final TestToolstripState toolstripState = new TestToolstripStateImpl();
        // The new state is stored before the already-initialized check at 340, so every call
        // replaces the state property.
        liveEditorRep.putProperty(TOOLSTRIPSTATE_ID, toolstripState);
        // Create the MLX_CHANGED_CHANNEL string from the MessageChannel base + the unique key
        String uniqueKey = (new LiveEditorLiaison(liveEditorRep)).getUniqueKey();
        final String MLX_CHANGED_CHANNEL = MLXCHANGED_CHANNEL + uniqueKey;

        // Only the three file flags are updated here; the controls-available flags are left as
        // they are, and the refresh decision is made from the combination.
        final TestsToolSetCommandReceiver receiver = new TestsToolSetCommandReceiver() {
            @Override public void receiveFileInfo(boolean isTestFile, boolean isValidFile, boolean classBasedTest){
                    toolstripState.setIsTestFile(isTestFile);
                    toolstripState.setIsValidFile(isValidFile);
                    toolstripState.setIsClassBasedTest(classBasedTest);
                    // Refresh and publish happen only when tools must be added or removed. For
                    // example, a valid test file whose Run Tests controls are not yet marked
                    // available makes needToRefreshToolstrip true; once the controls are marked
                    // available, the same file info triggers neither a refresh nor a message.
                    if(toolstripState.needToRefreshToolstrip()){

                            liveEditorRep.refreshToolstrip();

                            // Send Message
                            final boolean validTest = isTestFile && isValidFile;
                            // The message carries two booleans: validTest, true only for a valid
                            // test file, and classBasedTest as received.
                            Map msgMap = new HashMap();
                            msgMap.put("validTest", validTest);
                            msgMap.put("classBasedTest", classBasedTest);
                            MessageServiceFactory.getMessageService().publish(MLX_CHANGED_CHANNEL, msgMap);

                    }
                }
        };

        // The stored dirty listener marks a representative as initialized, so a second call never
        // adds duplicate dirty or client listeners.
        if (liveEditorRep.getProperty(DOCUMENT_DIRTY_LISTENER) != null){
            return; // We've already been inititalized
        }

        // Fires on every dirty-state change, but a request is sent only when the document turns
        // clean and has a real file behind it.
        DirtyStateSupport.DirtyStateListener listener = dirty -> {
            // Only analyze a clean document that is not an untitled buffer.
            if (dirty || liveEditorRep.isUsingUntitledBuffer()) {
                return;
            }
            fTestsToolSetCommandSender.requestFileInfo(receiver, liveEditorRep.getFile().getAbsolutePath());
        };
        liveEditorRep.addDirtyListener(listener);
        // Stored so that clientClosing can remove exactly this listener instance.
        liveEditorRep.putProperty(DOCUMENT_DIRTY_LISTENER, listener);

        installClientListener(liveEditorRep, receiver);
    }

    /**
     * Get the Document object for a representative.
     */
    private RichDocument getDocument(LiveEditorRepresentative representative){
        // Expects the live editor component to be a LiveEditorClient; any other type throws
        // ClassCastException.
        return ((LiveEditorClient)representative.getLiveEditorComponent()).getRichTextComponent().getDocument();
    }

    /**
     * Schedules a task to let the code be analyzed after it is done loading
     */
    private void analyzeCodeAfterLoading(final LiveEditorRepresentative representative, final TestsToolSetCommandReceiver receiver) {
        // Each call for a loaded document creates a new single-thread daemon executor, so the
        // request runs off the caller's thread.
        if(getDocument(representative).isLoaded()){

            // If we are already loaded, we can just analyze the text immediately.
            final ExecutorService theExecutor = ThreadUtils.newSingleDaemonThreadExecutor("matlabunitEditorAnalyzeAfterLoad");
            theExecutor.submit(() -> {
                fTestsToolSetCommandSender.requestFileInfo(receiver, representative.getFile().getAbsolutePath());
            });
            // shutdown does not cancel the task already submitted; it lets that task finish and
            // then lets the thread end.
            theExecutor.shutdown();
        } else {

            // Only one loading-complete listener is installed per representative, so repeated
            // activations before loading finishes add no more listeners.
            if (representative.getProperty(DOCUMENT_LOADED_LISTENER) != null) {
                return;
            }

            // The request runs whenever a LOADING_COMPLETE event reaches this listener.
            final DocumentListener listener = event -> fTestsToolSetCommandSender.requestFileInfo(receiver, representative.getFile().getAbsolutePath());
            getDocument(representative).addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, listener);
            representative.putProperty(DOCUMENT_LOADED_LISTENER, listener);
        }
    }

    /**
     * Given a Live Editor representative, adds listeners to the client.
     * These listeners redo the analysis when the file gets activated.  Additionally, on closing
     * they clean up the document, dirty and setting listeners.
     * @param liveEditorRep LiveEditorRepresentative
     */
    private void installClientListener(final LiveEditorRepresentative liveEditorRep, final TestsToolSetCommandReceiver receiver){
        // Only clientActivated and clientClosing do anything; the other callbacks are empty.
        DTClientAdapter clientListener = new DTClientAdapter(){
            public void clientOpened(final DTClientEvent event){
            }
            // Every activation of a titled document requests a new analysis, so switching back to
            // a tab refreshes its test tools.
            public void clientActivated(final DTClientEvent event){
                // Only perform analysis if this is not an untitled buffer
                if (liveEditorRep.isUsingUntitledBuffer()) {
                    return;
                }
                // Analyze once the document has finished loading.
                analyzeCodeAfterLoading(liveEditorRep, receiver);
            }
            public void clientDeactivated(final DTClientEvent event){
            }
            public void clientDocking(DTClientEvent event) {
            }
            public void clientDocked(DTClientEvent event) {
            }
            public void clientUndocked(DTClientEvent event) {
            }
            public void clientRelocated(DTClientEvent event) {
            }
            // Each listener found under its property key is detached. A SettingNotFoundException
            // is logged rather than thrown, so the later removals still run.
            public void clientClosing(DTClientEvent event){
                //Remove the leftover documentListener
                if(liveEditorRep.getProperty(DOCUMENT_LOADED_LISTENER) != null){
                    final DocumentListener documentListener = (DocumentListener) liveEditorRep.getProperty(DOCUMENT_LOADED_LISTENER);
                    getDocument(liveEditorRep).removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, documentListener);
                }
                //Remove the leftover dirtyListener
                if(liveEditorRep.getProperty(DOCUMENT_DIRTY_LISTENER) != null){
                    final DirtyStateSupport.DirtyStateListener dirtyListener = (DirtyStateSupport.DirtyStateListener) liveEditorRep.getProperty(DOCUMENT_DIRTY_LISTENER);
                    liveEditorRep.removeDirtyListener(dirtyListener);
                }

                // Detaches the clear-command-window settings adapter from the Setting stored under
                // its paired key.
                if(liveEditorRep.getProperty(CLEAR_COMMAND_WINDOW_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(CLEAR_COMMAND_WINDOW_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(CLEAR_COMMAND_WINDOW_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }

                // Same pattern for the strict setting.
                if(liveEditorRep.getProperty(USE_STRICT_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(USE_STRICT_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(USE_STRICT_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }

                // Same pattern for the parallel setting.
                if(liveEditorRep.getProperty(USE_PARALLEL_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(USE_PARALLEL_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(USE_PARALLEL_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }
                // Same pattern for the debug setting.
                if(liveEditorRep.getProperty(USE_DEBUG_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(USE_DEBUG_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(USE_DEBUG_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }

                // Same pattern for the output detail setting.
                if(liveEditorRep.getProperty(OUTPUT_DETAIL_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(OUTPUT_DETAIL_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(OUTPUT_DETAIL_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }

                // Same pattern for the logging level setting.
                if(liveEditorRep.getProperty(LOGGING_LEVEL_LISTENER) != null){
                    final SettingAdapter settingAdapter = (SettingAdapter) liveEditorRep.getProperty(LOGGING_LEVEL_LISTENER);
                    final Setting theSetting = (Setting) liveEditorRep.getProperty(LOGGING_LEVEL_SETTING);
                    try {
                        theSetting.removeListener(settingAdapter);
                    } catch (SettingNotFoundException e) {
                        Log.logException(e);
                    }
                }

            }
            public void clientClosed(DTClientEvent event) {
            }
        };
        // The listener is registered with the desktop for this document's component, so its events
        // cover only this document.
        MatlabDesktopServices.getDesktop().addClientListener(liveEditorRep.getLiveEditorComponent(), clientListener);
    }
}
