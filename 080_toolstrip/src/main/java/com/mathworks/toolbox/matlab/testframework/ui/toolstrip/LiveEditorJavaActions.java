package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * This class listens on a document-specific message channel and executes the
 * registered Java action whose identifier is received in a message.
 */
public class LiveEditorJavaActions {
    /**
     * One channel per document: the prefix followed by an id such as "doc42" gives
     * "/matlabunit/runtests/javaActions/execute/doc42".
     */
    private static final String EVENTS_CHANNEL_PREFIX =
            "/matlabunit/runtests/javaActions/execute/";
    private static final String ACTION_ID_PROPERTY = "actionId";

    private final String fChannel; // The channel on which to listen for Java actions
    private Subscriber fEventsSubscriber = null;
    // A Map which stores an action identifier linked to an action
    private Map<String, Action> fActionMap = new HashMap<String, Action>();


    // Subscribes to the channel for the given identifier once the connector is ready
    public LiveEditorJavaActions(final String uniqueId) {
        fChannel = EVENTS_CHANNEL_PREFIX + uniqueId;

        // Subscription waits for the connector. Until the runnable has run, fEventsSubscriber
        // stays null and nothing on the channel is received.
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fEventsSubscriber = createSubscriber();
                MessageServiceFactory.getMessageService().subscribe(fChannel, fEventsSubscriber);
            }
        });
    }

    // Creates a subscriber that runs the action named in each message on the event dispatch thread
    private Subscriber createSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                // The assert only runs with assertions enabled. The cast below sits outside the
                // try, so a payload that is not a map throws out of handle.
                assert message.getData() instanceof HashMap : "The data in message should be a hashmap";
                Map<String, String> data = (Map<String, String>) message.getData();
                try {
                    final String actionId = data.get(ACTION_ID_PROPERTY);

                    // Only the lookup and scheduling happen here. The action runs later on the
                    // event dispatch thread, outside this try block.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            executeAction(actionId);
                        }
                    });
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    // Register an action ID to look for in the hashmap message
    void registerAction(String actionId, Action action) {
        // Registering an identifier again replaces the earlier action.
        fActionMap.put(actionId, action);
    }

    // Call the associated action after retrieving it from the hashmap given the action identifier
    private void executeAction(String actionId) {
        // Each call builds a new event with this object as source and no command string.
        fActionMap.get(actionId).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }
}
