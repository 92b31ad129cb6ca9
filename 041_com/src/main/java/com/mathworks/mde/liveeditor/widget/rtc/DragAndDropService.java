/*
 * Listens on a per-component message channel for drop requests from a rich text component and
 * opens the dropped files in the editor. The constructor defers all setup until the connector is
 * ready. Each incoming message is handled on the Swing event thread, where the component's parent
 * client is selected first and any listed file paths are then opened. dispose removes the
 * subscription once one exists.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDesktopServices;

import java.io.File;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Class to handle the MATLAB side of drag and drop requests to a RichTextComponent.
 */
public class DragAndDropService {
    
    private MessageService fMessageService;
    private String fDropRequestNamespace;
    private Subscriber fHandleDropRequestSubscriber;
    private RichTextComponent fRichTextComponent;
    
    /**
     * Channel prefix; the id is appended with no separator, so id "42" gives
     * "/liveeditor/draganddrop/droprequest42".
     */
    private static final String DROP_REQUEST = "/liveeditor/draganddrop/droprequest";

    /**
     * Returns before any field is set; until the connector is ready the fields stay null and no
     * messages are received.
     */
    public DragAndDropService(final String id, final RichTextComponent rtc) {
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fMessageService = MessageServiceFactory.getMessageService();
                fDropRequestNamespace = DROP_REQUEST + id;
                fRichTextComponent = rtc;
                createSubscribers();
            }
        });
    }

    private void createSubscribers() {
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                // The subscriber for DROP_REQUEST messages; opens the dropped file paths in the editor.
                fHandleDropRequestSubscriber = new Subscriber() {
                    public void handle(Message message) {
                        // Message data is read as a map; an empty map still selects the client but
                        // opens nothing.
                        final Map<String, Object> messageData = (Map<String, Object>) message.getData();
                        // Desktop selection and file opening run on the event thread, not on the
                        // thread that delivers the message.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Select the parent client.
                                LiveEditorClient client = (LiveEditorClient) fRichTextComponent.getParent();
                                MatlabDesktopServices.getDesktop().setClientSelected(client, true);
                                
                                if (!messageData.isEmpty()) {
                                    // The file paths are expected as a String array under the
                                    // "filePaths" key.
                                    String[] filePaths = (String[])messageData.get("filePaths");
                                    openFiles(filePaths);
                                }
                            }
                        });

                    }
                };
                fMessageService.subscribe(fDropRequestNamespace, fHandleDropRequestSubscriber);
            }
        });
    }
    
    /**
     * Turns each path into a File in the same order and opens them all in one call.
     */
    private void openFiles(String[] filePaths) {
        int length = filePaths.length;
        File[] files = new File[length];
        for (int i = 0; i < length; i++) {
            files[i] = new File(filePaths[i]);
        }
        EditorUtils.openFiles(files);
    }
    
    public void dispose() {
        // The subscriber is null if the connector never became ready, in which case nothing was
        // subscribed.
        if (fHandleDropRequestSubscriber != null) {
            fMessageService.unsubscribe(fDropRequestNamespace, fHandleDropRequestSubscriber);
        }
    }

}
