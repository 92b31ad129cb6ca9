package com.mathworks.widgets.desk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Timer;

/**
 * Keeps the desktop's default layout file current: while saving is enabled (from the end of the
 * main frame's build until the desktop closes), a client or group that docks, undocks, moves,
 * opens or closes, and a move of the main frame, save the layout once things have settled.
 */
class DTLayoutSaveManager
{
    private static final int SAVE_DELAY = 1000; // ms

    private final Desktop fDesktop;
    private final Timer fSaveTimer;
    private boolean fSaveEnabled;
    private DTFloatingLocation fMainFrameLocation;

    private final DTClientAdapter fClientListener = new DTClientAdapter() {
        public void clientDocked(DTClientEvent e) { requestSave(); }
        public void clientUndocked(DTClientEvent e) { requestSave(); }
        public void clientRelocated(DTClientEvent e) { requestSave(); }
        public void clientOpened(DTClientEvent e) { requestSave(); }
        public void clientClosed(DTClientEvent e) { requestSave(); }
    };

    private final DTGroupAdapter fGroupListener = new DTGroupAdapter() {
        public void groupDocked(DTGroupEvent e) { requestSave(); }
        public void groupUndocked(DTGroupEvent e) { requestSave(); }
        public void groupRelocated(DTGroupEvent e) { requestSave(); }
        public void groupOpened(DTGroupEvent e) { requestSave(); }
        public void groupClosed(DTGroupEvent e) { requestSave(); }
    };

    DTLayoutSaveManager(Desktop desktop)
    {
        fDesktop = desktop;
        fSaveTimer = new Timer(SAVE_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (fSaveEnabled)
                    fDesktop.saveLayout((String) null);
            }
        });
        fSaveTimer.setRepeats(false);
    }

    void setSaveEnabled(boolean enabled)
    {
        fSaveEnabled = enabled;
        if (!enabled)
            fSaveTimer.stop();
    }

    /** The main frame's location, which each saved layout records. */
    void setMainFrameLocation(DTFloatingLocation location)
    {
        fMainFrameLocation = location;
    }

    void addClient(DTClient client)
    {
        client.addClientListener(fClientListener);
        requestSave();
    }

    void removeClient(DTClient client)
    {
        client.removeClientListener(fClientListener);
        requestSave();
    }

    void addGroup(DTGroup group)
    {
        group.addListener(fGroupListener);
        requestSave();
    }

    void removeGroup(DTGroup group)
    {
        group.removeListener(fGroupListener);
        requestSave();
    }

    private void requestSave()
    {
        if (fSaveEnabled)
            fSaveTimer.restart();
    }
}
