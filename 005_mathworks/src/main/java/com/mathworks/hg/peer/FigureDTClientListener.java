package com.mathworks.hg.peer;

import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;

/**
* This class of event adapter for DTClientEvent events which fires a FigureDTClientEventNotification event when a DTClient
* sends an event.
*
* @see FigureDTClientEventNotification
*/
public class FigureDTClientListener extends DTClientAdapter implements FigureNotificationHandler {

    //
    // Member variables.
    //
    private FigureNotificationHandlerImpl fNotificationHandler =
    new FigureNotificationHandlerImpl();


    //
    //
    // METHOD
    // clientActivated
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) Activated.
    //
    public void clientActivated( DTClientEvent event ) {
        // Every callback is forwarded unchanged, wrapped in a new FigureDTClientEventNotification.
        // The logging calls are the only difference between them.
        DebugUtilities.logMessage(16928, "FigureDTClientListener.clientActivated", this);
        fireDTClientEventNotification(event);
    }


    //
    //
    // METHOD
    // clientDeactivated
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) Deactivated.
    //
    public void clientDeactivated( DTClientEvent event ) {
        DebugUtilities.logMessage(544,
        		"FigureDTClientListener.clientDeactivated", this);
        fireDTClientEventNotification(event);
    }


    //
    //
    // METHOD
    // clientOpened
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) Opened.
    //
    public void clientOpened( DTClientEvent event ) {
        DebugUtilities.logMessage(544,
        		"FigureDTClientListener.clientOpened", this);

        fireDTClientEventNotification(event);
    }


    //
    //
    // METHOD
    // clientClosing
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) is closing.
    //
    public void clientClosing( DTClientEvent event ) {
        DebugUtilities.logMessage(1568,
        		"FigureDTClientListener.clientClosing", this);
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    // METHOD
    // clientClosed
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) closed.
    //
    public void clientClosed( DTClientEvent event ) {
        DebugUtilities.logMessage(1568,
        		"FigureDTClientListener.clientClosed", this);
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    // METHOD
    // clientRelocated
    //
    //
    // Description: Fired when a Dock Vector client (frame or Window) is relocated.
    //
    public void clientRelocated( DTClientEvent event ) {
        // The relocation and docking callbacks forward the event without writing a debug log
        // entry.
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    //
    // METHOD
    // clientDocking
    //
    //
    // Description: Fired when a Dock Vector client is docking to the Desktop.
    //
    public void clientDocking( DTClientEvent event ) {
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    //
    // METHOD
    // clientDocked
    //
    //
    // Description: Fired when a Dock Vector client is docked to the Desktop.
    //
    public void clientDocked( DTClientEvent event ) {
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    //
    // METHOD
    // clientUndocking
    //
    //
    // Description: Fired when a Dock Vector client is undocking from the Desktop.
    //
    public void clientUndocking( DTClientEvent event ) {
        fireDTClientEventNotification(event);
    }


    //
    //
    //
    //
    // METHOD
    // clientUndocked
    //
    //
    // Description: Fired when a Dock Vector client is undocked from the Desktop.
    //
    public void clientUndocked( DTClientEvent event ) {
        fireDTClientEventNotification(event);
    }


    //
    //
    // METHOD
    // handleNotification
    //
    //
    public void handleNotification(FigureNotification event) {
        // Notifications passed in here and the ones fired by this listener go through the same
        // handler, so they share one successor chain.
        fNotificationHandler.handleNotification(event);
    }


    // METHOD
    // getNotificationSuccessor
    //
    //
    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }


    //
    //
    // METHOD
    // setNotificationSuccessor
    //
    //
    public void setNotificationSuccessor(FigureNotificationHandler successor_) {
        // The successor is held by the shared handler, so it receives both the notifications fired
        // here and those passed to handleNotification.
        fNotificationHandler.setNotificationSuccessor(successor_);
    }


    //
    //
    // METHOD
    // fireDTClientEventNotification
    //
    //
    private void fireDTClientEventNotification(DTClientEvent event) {
        // A new wrapper is built for each callback. The DT event is neither copied nor checked, so
        // a null event is wrapped as is.
        FigureDTClientEventNotification notifyEvent = new FigureDTClientEventNotification(event);
        fNotificationHandler.handleNotification(notifyEvent);
    }

}
