package com.mathworks.widgets.desk;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DataFormatException;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Desktop implements DTWindowActivator {
    
    public enum LayoutSavePolicy {
        NEVER, UPON_EXIT, UPON_CHANGE
    };

    protected final Vector<DTClient> fClients = new Vector<DTClient>();

    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    protected DTMultipleClientFrame fMainFrame;

    protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();

    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);

    /**
     * Guest clients and groups read from a shared layout but not added; they are kept only for
     * archive saves.
     */
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();

    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();

    protected static final DTLocation DEFAULT_GROUP_DOCK_LOCATION = DTLocation.create("EN");

    protected boolean fInitializingMain;    // true when restoring layout before main frame is shown

    protected boolean fRestoringLayout;     // true while we are restoring a layout

    protected boolean fUndockingGroup;      // true while a group is being undocked

    protected boolean fUndockingGroups;     // true while all groups are being undocked

    protected boolean fIsClearingLayout;    // true during clearLayout()

    protected boolean fIsAttemptingClose;

    protected volatile boolean fIsClosing;

    /**
     * Counted in isRestoringLayout, so a restore stays in progress until these frames are shown.
     */
    protected int fUnopenedFrameCount;      // the number of frames not yet shown which will
                                            // resume restoring of layout when shown

    protected int fMajorVersionBeingRestored;

    protected int fMinorVersionBeingRestored;

    private void clearMainFrame() {
        if(fMainFrame == null) {
            return;
        }

        for(DTGroup group : fGroups) {
            if(group.getContainingFrame() == fMainFrame) {
                group.setContainingFrame(null);
            }
        }

        fMainFrame = null;
    }

    private class DeferredCloser implements Runnable {
        boolean fSaveLayout;

        DeferredCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            close(fSaveLayout);
        }
    }

    protected class DesktopCloseTransaction extends DTCloseTransaction implements Runnable {

        public DesktopCloseTransaction() {
            super(null);
        }

        /**
         * Collect all the closers for the whole desktop into one list and start closing.
         */
        @Override
        public void start() {

            Collection wregistryClosers = null;

            fClosers = new ArrayList();

            // Add showing groups.
            for(DTGroup group : fGroups) {
                if(group.isShowing()) {
                    fClosers.add(group);
                }
                
                // Be sure to save off any showing document elements.
                if(group.hasDocumentContainer()) {
                    // Done for every group with a document container, showing or not.
                    group.getDocumentContainer().saveShowingAndEmpty();
                }
            }

            // If we own the window registry then fetch the closers from that.
            if(ownsWindowRegistry()) {
                wregistryClosers = getWindowRegistry().getClosers();
                //Remove desktop shutdown excluded clients from the list
                for(Iterator it = wregistryClosers.iterator(); it.hasNext();) {
                    if(it.next() instanceof DTShutdownExcludedCloser) {
                        it.remove();
                    }
                }
            }

            // Add showing singletons.
            for(DTClient client : fSingletons) {
                if(client.isShowing()) {
                    fClosers.add(client);
                }
            }

            // Add window registry closers if we own the window registry.
            if(ownsWindowRegistry()) {
                fClosers.addAll(wregistryClosers);
            } else {
            // Otherwise add non singleton clients.
                if(fClients.size() > 0) {
                    for(DTClient client : fClients) {
                        // Singletons were already added above; fClients also holds them.
                        if(!client.isSingleton()) {
                            fClosers.add(client);
                        }
                    }
                }
            }

            super.start();
        }

        @Override
        protected void close() {
            Desktop.this.close();
        }

        public void run() {
            start();
        }
    }

    public void closeMainFrame() {
        if(!hasMainFrame()) {
            return;
        }

        // NEVER means the layout is not saved on close.
        closeMainFrame(getLayoutSavePolicy() != LayoutSavePolicy.NEVER);
    }

    public void closeMainFrame(boolean saveLayout) {
        if(fMainFrame == null) {
            return;
        }

        // Set before the hop to the event thread. It is reset only at the end of a run on that
        // thread.
        fIsClosing = true;
        if(!SwingUtilities.isEventDispatchThread()) {
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredMainFrameCloser(saveLayout)));
            return;
        }

        // Saving is switched off before clients close and is not switched back on in this method.
        fLayoutSaveManager.setSaveEnabled(false);

        if(saveLayout) {
            saveLayout(null);
        }

        // close singletons that are docked in the closing fMainFrame.
        for(DTClient client : fSingletons) {
            DTLocation location = client.getLocation();
            if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                client.close();
            }
        }

        // close Clients that are docked in the closing fMainFrame.
        if(fClients.size() > 0) {
            // Closing a client can remove it from fClients, so the loop works over an array copy.
            DTClient[] clients = new DTClient[fClients.size()];
            fClients.toArray(clients);
            for(DTClient client : clients) {
                DTLocation location = client.getLocation();
                if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    client.close();
                }
            }
        }

        // dispose fMainFrame
        fMainFrame.dispose();
        // Run after dispose: detaches groups that pointed at the main frame, then drops the
        // reference.
        clearMainFrame();

        // when fMainFrame disposed, tell remaining undocked frames
        for(DTFrame frame : fFrames) {
            if(!frame.isMainFrame()) {
                frame.mainFrameDestroyed();
            }
        }

        getWindowRegistry().removeDesktop(this);

        fIsClosing = false;
    }

    private class DeferredMainFrameCloser implements Runnable {
        boolean fSaveLayout;

        DeferredMainFrameCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            closeMainFrame(fSaveLayout);
        }
    }

    protected class MainFrameCloseTransaction extends DTCloseTransaction implements Runnable {

        public MainFrameCloseTransaction() {
            super(null);
        }

        /**
         * Collect all clients to close from the main frame into one list and start closing.
         */
        @Override
        public void start() {

            // Be sure to save off any showing document elements which are docked.
            for(DTGroup group : fGroups) {
                if((group.getLocation() != null) && group.getLocation().isDocked()) {
                    group.getDocumentContainer().saveShowingAndEmpty();
                }
            }

            fClosers = new ArrayList();

            // Add docked singletons.
            for(DTClient client : fSingletons) {
                DTLocation location = client.getLocation();
                if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    fClosers.add(client);
                }
            }

            // Add docked non singleton clients.
            for(DTClient client : fClients) {
                DTLocation location = client.getLocation();
                // fClients also holds singletons; filtering them here keeps them from being added
                // twice.
                if(!client.isSingleton() && location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    fClosers.add(client);
                }
            }

            super.start();
        }

        @Override
        protected void close() {
            closeMainFrame();
        }

        public void run() {
            start();
        }
    }

    protected void setDefaultDesktop() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Shift binds looser than multiplication, so this is (3 * width) >> 2, the same as the
        // height term. On a 1920x1080 screen the frame is 1440x810, placed at (240, 135) by the
        // centering below.
        Dimension frameSize = new Dimension(3 * screenSize.width >> 2, (3 * screenSize.height) / 4);
        fMainFrame.setBounds((screenSize.width - frameSize.width) >> 1, (screenSize.height - frameSize.height) >> 1, frameSize.width, frameSize.height);
    }

    protected DTLocation getDefaultGroupDockLocation() {
        return DTLocation.clone(DEFAULT_GROUP_DOCK_LOCATION);
    }

    protected void clearLayout() {
        fIsClearingLayout = true;
        // Be sure to save any showing document elements.
        for(DTGroup group : fGroups) {
            group.saveShowing();
        }

        if(fMainFrame != null) {
            fMainFrame.beginClear();
        }
        // Hide singletons
        for(DTClient client : fClients) {
            if(client.isSingleton() && client.isShowing()) {
                // Unless the main frame is initializing, only hide singletons without a group.
                if(fInitializingMain || client.getGroup() == null) {
                    setClientShowing(client, false, null, false);
                    if(!client.permitCloseUponLayout()) {
                        // The pending flag makes restoreLayout show the client again after the new
                        // layout is applied.
                        client.setShowPending();
                    }
                }
            }
        }

        if(fMainFrame != null) {
            fMainFrame.endClear();
        }

        fIsClearingLayout = false;
    }

    protected void saveLayout(OutputStream os, boolean isClose, boolean reopenable, boolean isArchive,
                              boolean longTermState) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element layout = doc.createElement("Layout");
            doc.appendChild(layout);

            // Save version number so we can know what version we should restore with
            Element version = doc.createElement("Version");
            version.setAttribute("Major", Integer.toString(getMajorVersion()));
            version.setAttribute("Minor", Integer.toString(getMinorVersion()));
            layout.appendChild(version);

            saveLayout(doc, layout, isClose, reopenable, isArchive, longTermState);
            // Written as UTF-8, the same encoding parseLayout reads with.
            XMLUtils.serializeXML(doc, new OutputStreamWriter(os, "utf-8"), "utf-8");

        } catch(ParserConfigurationException exc) {
            Log.logException(exc);
        } catch(TransformerConfigurationException exc) {
            Log.logException(exc);
        } catch(Exception exc) {
            throw new IOException(exc.getMessage());
        }
    }

    protected void saveLayout(OutputStream os, boolean isClose, boolean reopenable, boolean isArchive)
        throws IOException {
        // The long-term state is recorded except when saving on close.
        saveLayout(os, isClose, reopenable, isArchive, !isClose);
    }

    protected void saveLayout(Document doc,
                              Element layout,
                              boolean isClose,
                              boolean reopenable,
                              boolean isArchive,
                              boolean longTermState) {

        if(fMainFrame != null) {
            layout.appendChild(DTMultipleClientFrame.stateToXML(fMainFrame.getRecoverableState(isClose, longTermState), doc));
        }

        // save state of undocked frames
        for(DTFrame frame : fFrames) {
            if(!frame.isMainFrame()) {
                // Undocked frames keep their state themselves; nothing is appended to the XML for
                // them here.
                frame.saveState();
            }
        }

        // save Groups that are present in the current layout or have last been in the current layout
        for(DTGroup group : fGroups) {
            layout.appendChild(group.toXML(doc, isArchive));
        }

        // save Groups that are present in a shared layout but not in the current layout
        if(isArchive) {
            for(DTGroup group : fFormerGroups) {
                layout.appendChild(group.toXML(doc, isArchive));
            }
        }

        // get all client and groups so they can be saved in correct order
        List selectables = new ArrayList(fClients);
        selectables.addAll(fGroups);
        fSelectionManager.normalizeSelectionOrder(selectables);

        List<DTGroup> groups = new ArrayList<DTGroup>(fGroups);
        List<DTClient> tokenClients = new ArrayList<DTClient>(fClients);

        // save singletons that are present in the current layout or have last been in the current layout
        for(DTClient client : fSingletons) {
            // Singletons never go through the token client path; they are removed from it whether
            // written or not.
            if(client.isShowing() || isArchive) {
                layout.appendChild(client.toXML(doc, isArchive));
            }
            tokenClients.remove(client);
        }

        // save singletons that are present in a shared layout but not in the current layout
        if(isArchive) {
            for(DTClient client : fFormerClients) {
                layout.appendChild(client.toXML(doc, isArchive));
            }
        }

        // save groups and clients that are showing or worth recreating.
        if(reopenable) {
            // extract dt clients that don't have windows to auto reopen.
            for(Iterator it = tokenClients.iterator(); it.hasNext();) {
                DTClient client = (DTClient)it.next();
                // For archives, clients that disabled auto-reopen are dropped; every kept client
                // must also accept reopening.
                if(isArchive) {
                    if(!client.isAutoReopenEnabled()) {
                        it.remove(); // DTClient specifically asked to not have itself automatically reopened.
                        continue;
                    }
                }
                if(!client.canReopen()) {
                    it.remove(); // dt client window doesn't accept auto opening
                }
            }

            // Document container handling:
            // Put any documents that are in an expanded group. The groups that
            // are in the doc container get saved at the end.
            if((fMainFrame != null) && fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                for(Iterator it = fMainFrame.getSharedDocumentContainer().getGroupIterator(); it.hasNext();) {
                    DTGroup group = (DTGroup)it.next();
                    for(Iterator clientIt = group.getClientIterator(); clientIt.hasNext();) {
                        DTClient client = (DTClient)clientIt.next();
                        if(tokenClients.contains(client)) {
                            layout.appendChild(client.toXML(doc));
                            tokenClients.remove(client);
                        }
                    }
                    groups.remove(group);
                }
            }

            // iterate over groups and save clients present. then remove from list so next group
            // knows to check updated list.
            // Note : Only loop over regular groups, those still in the regular group list.
            for(DTGroup group : groups) {
                for(Iterator it = group.getClientIterator(); it.hasNext();) {
                    DTClient client = (DTClient)it.next();
                    // Removal ensures a client reached through several groups is written only
                    // once.
                    if(tokenClients.contains(client)) {
                        layout.appendChild(client.toXML(doc));
                        tokenClients.remove(client);
                    }
                }
            }
            // iterate over remaining clients and save
            // (these clients aren't in any group)
            for(DTClient client : tokenClients) {
                layout.appendChild(client.toXML(doc));
            }
        }
    }

    protected boolean restoreLayout(InputStream is) throws IOException {

        // The only path that returns false; every other failure is thrown as an IOException.
        if(!hasMainFrame()) {
            return false;
        }

        boolean ret = true;
        fRestoringLayout = true;
        try {
            DTClient[] formerSingletons = null;
            int count = 0;

            if(!isInitializingMain()) {
                // Sized for all singletons; count tracks how many of them were showing.
                formerSingletons = new DTClient[fSingletons.size()];
                // update showing property for DTClients that have already been created.
                for(DTClient client : fSingletons) {
                    if(client.isShowing()) {
                        formerSingletons[count++] = client;
                    }
                }

                // Only the first showing, docked, maximized group is unmaximized before the layout
                // is cleared.
                for(DTGroup group : fGroups) {
                    if(group.isShowing()) {
                        if(isGroupDocked(group) && isGroupMaximized(group)) {
                            setGroupMaximized(group, false);
                            break;
                        }
                    }
                }
                clearLayout();
            }

            SimpleElement layoutElement = parseLayout(is);

            SimpleNodeList versions = layoutElement.getChildrenByTagName("Version");
            if(versions.getLength() < 1) {
                throw new DataFormatException("Missing Version tag");
            }

            SimpleElement version = (SimpleElement)versions.item(0);
            // Stays -1 if the attribute does not parse; the DataFormatException is then wrapped
            // into an IOException below.
            fMajorVersionBeingRestored = -1;
            String majorString = version.getAttribute("Major");
            try {
                fMajorVersionBeingRestored = Integer.parseInt(majorString);
            } catch(NumberFormatException exc) {
                throw new DataFormatException("Invalid Major: " + majorString);
            }
            fMinorVersionBeingRestored = -1;
            String minorString = version.getAttribute("Minor");
            try {
                fMinorVersionBeingRestored = Integer.parseInt(minorString);
            } catch(NumberFormatException exc) {
                throw new DataFormatException("Invalid Minor: " + minorString);
            }

            if(!canRestoreLayout(fMajorVersionBeingRestored, fMinorVersionBeingRestored)) {
                throw new DataFormatException(getString("error.ObsoleteConfigFile"));
            }

            restoreLayout(layoutElement); // may throw DataFormatException

            // delete any leftover DTClients for restored singletons
            if(!isInitializingMain()) {
                // Singletons that were showing before and are hidden after the restore are
                // deselected and closed.
                for(int i = 0; i < count; ++i) {
                    if(!formerSingletons[i].isShowing()) {
                        if(formerSingletons[i].isSelected()) {
                            formerSingletons[i].setSelected(false);
                        }
                        formerSingletons[i].close();
                    }
                }

                DTClient seletion = fSelectionManager.getSelectedClient();
                if((seletion != null) && (seletion.getComponent() != null) && !seletion.getComponent().isShowing()) {
                    seletion.setSelected(false);
                }

                // if there is no selection then choose.
                DTClient selectable = fSelectionManager.getSelectedClient();
                if(selectable == null) {
                    int nsingle = fSingletons.size();
                    for(int icl = 0; icl < nsingle; icl++) {
                        DTClient client = fSingletons.get(icl);
                        if(client.isShowing() && client.getComponent().isShowing()) {
                            client.setSelected(true);
                            return ret;
                        }
                    }
                }
            }
        // Report initializer errors as well as exceptions as an IOException
        } catch(ExceptionInInitializerError exc) {
            throw new IOException(exc.getMessage());
        } catch(Exception exc) {
            throw new IOException(exc.getMessage());
        } finally {
            // Cleared on every exit path, including the early return and thrown errors.
            fRestoringLayout = false;
        }

        return ret;
    }

    /**
     * Get the layout document as a SimpleElement from the InputStream
     *
     * @param is The InputStream to read from
     * @return SimpleElement of XML read as a part of an input stream
     * @throws IOException
     */
    protected SimpleElement parseLayout(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

        SimpleDOMParser parser = new SimpleDOMParser();
        SimpleElement layoutElement;

        try {
            layoutElement = parser.parse(reader);
        } catch(IOException exc) {
            // Parse failures are rethrown with a prefix naming the desktop restore XML.
            throw new IOException("Problem parsing Desktop restore xml: " + exc.getMessage());
        }

        return layoutElement;
    }

    /**
     * Restore the layout for the groups and clients that appear in the layout XML, then
     * restore the frames and show the clients and frames of the restored layout.
     *
     * @param layoutElement SimpleElement layout XML read in as from an inputstream.
     * @throws DataFormatException
     */
    protected void restoreLayout(SimpleElement layoutElement) throws DataFormatException {

        // Remember which Frames exist before restoring, so that of the
        // single client frames only newly created ones are shown.
        List<DTFrame> frames = new ArrayList<DTFrame>(fFrames);

        // create layout state for main window
        Object mainFrameState = null;
        SimpleNodeList frameElements = layoutElement.getChildrenByTagName("Frame");
        if(frameElements.getLength() > 0) {
            SimpleElement frameElement = (SimpleElement)frameElements.item(0);
            // Only a Frame that is a direct child of the layout counts as main frame state.
            // saveLayout writes it first.
            if(frameElement.getParentNode() == layoutElement) {
                mainFrameState = DTMultipleClientFrame.stateFromXML(frameElement);
            }
        }

        List<DTGroup> dockList = new ArrayList<DTGroup>();
        List<DTGroup> undockList = new ArrayList<DTGroup>();

        // create groups
        SimpleNodeList groups = layoutElement.getChildrenByTagName("Group");
        for(int i = 0, n = groups.getLength(); i < n; ++i) {
            SimpleElement grpElement = (SimpleElement)groups.item(i);
            DTGroup xGroup = new DTGroup(this, grpElement);
            DTGroup tmpGroup = xGroup;
            boolean xWas = false;
            boolean xIs = false;
            int xInMain = 0;
            int iGroup = fGroups.indexOf(tmpGroup);
            // While the main frame initializes, a guest group that is not yet known is kept only
            // in fFormerGroups and never added. Archive saves write it back.
            if(fInitializingMain && (iGroup == -1) && xGroup.isGuest()) {
                // we've encountered group that wasn't in the previous shared layout so we need to save it
                fFormerGroups.add(xGroup);
                continue;
            }
            xWas = xGroup.wasShowing();
            if(iGroup == -1) {
                // A guest or former group that is not present is not added and is treated as not
                // having been showing, so no docking change is made for it.
                if(xGroup.isGuest() || fFormerGroups.contains(xGroup)) {
                    xWas = false;
                } else {
                    addGroup(xGroup);
                }
            } else {
                xGroup = fGroups.get(iGroup);
                xInMain = ((xGroup.getContainingFrame() == fMainFrame) && (fMainFrame != null)) ? 1 : 0;
                xIs = xGroup.isShowing() || ((xInMain == 1) && xGroup.wasShowing());
                // With the toolstrip, the group's current state overrides the wasShowing value
                // read from the XML.
                if(useToolstrip()) {
                    // with the toolstrip, the current showing state of the group decides
                    xWas = xIs;
                }
                // only update the existing group when needed
                if(fInitializingMain || xWas || xIs) {
                    xGroup.updateFrom(tmpGroup);
                }
            }
            if(xWas) {
                // 1 when the group is dockable and the parsed layout placed it in the existing
                // main frame; a null main frame always gives 0.
                int xIsDockable = (xGroup.isDockable() && (tmpGroup.getContainingFrame() == fMainFrame) && (fMainFrame != null))
                    ? 1
                    : 0;
                // The layout has the group in the main frame, but it is showing in its own frame.
                // Containment 2 moves it at once. Otherwise docking waits until the main frame
                // state is restored.
                if((xInMain == 0) && xIs && (xIsDockable == 1)) {
                    if(getDocumentContainment() == 2) {
                        xGroup.getContainingFrame().dispose();
                        xGroup.setContainingFrame(fMainFrame);
                    } else {
                        dockList.add(xGroup);
                    }
                } else if((xInMain == 1) && xIs && (xIsDockable == 0)) {
                    if(getDocumentContainment() == 2) {
                        xGroup.setContainingFrame(createUndockedFrame(xGroup));
                    } else {
                        undockList.add(xGroup);
                    }
                } else if(!xIs && (xIsDockable == 0) && !fInitializingMain && (getDocumentContainment() == 2)) {
                    xGroup.setContainingFrame(createUndockedFrame(xGroup));
                }
            } else if(xIs && (xInMain == 0)) {
                xGroup.saveFrameState(null);
                xGroup.clearSavedSingletonState();
            }
        }

        // create clients
        SimpleNodeList clients = layoutElement.getChildrenByTagName("Client");
        for(int i = 0, n = clients.getLength(); i < n; ++i) {
            SimpleElement clntElement = (SimpleElement)clients.item(i);
            DTClient xClient = new DTClient(this, clntElement);
            DTClient tmpClient = null;
            if(xClient.isSingleton()) {
                // Singletons are matched by name and group, then by component class and group.
                // Non-singletons are matched through equals in fClients.
                tmpClient = getDTClient(xClient.getName(), xClient.getGroupName());
                if(tmpClient == null) {
                    tmpClient = findClientOfClass(xClient.getComponentClassName(), xClient.getGroupName());
                }
            } else {
                int iClient = fClients.indexOf(xClient);
                if(iClient != -1) {
                    tmpClient = fClients.get(iClient);
                }
            }
            if(tmpClient == null) {
                // A guest singleton missing from the previous shared layout is only remembered for
                // archive saves, not created.
                if(fInitializingMain && xClient.isSingleton() && xClient.isGuest()) {
                    // we've encountered guest singleton that isn't in the previous shared layout
                    // so we need to save it
                    fFormerClients.add(xClient);
                } else {
                    addClient(xClient, false, null, false);
                }
            } else {
                tmpClient.updateFrom(xClient);
            }
        }

        // restore main frame layout
        if((fMainFrame != null) && (mainFrameState != null)) {
            fMainFrame.restoreState(mainFrameState);
        }

        // The dock and undock lists are filled only when containment is not 2, and they are
        // applied only for containment 1.
        if(getDocumentContainment() == 1) {
            // redock groups that have changed
            for(DTGroup xGroup : dockList) {
                setGroupDocked(xGroup, true);
            }

            // undock groups that have changed
            for(DTGroup xGroup : undockList) {
                setGroupDocked(xGroup, false);
            }
        }

        // "render" (undocked) groups from saved state
        for(DTGroup xGroup : fGroups) {
            DTFrame frame = xGroup.getContainingFrame();
            // Every containing frame other than the main frame is cast to DTMultipleClientFrame
            // here.
            if((frame != null) && (frame != fMainFrame)) {
                ((DTMultipleClientFrame)frame).restoreState(xGroup.savedFrameState());
            }
        }

        // restore singletons of groups whose singletons were showing
        for(DTGroup xGroup : fGroups) {
            if(xGroup.singletonsWereShowing() && (xGroup.getLocation() != null)) {
                xGroup.restoreSingletons();
            }
        }

        // The size is cached in nClient, so the check below is what keeps the loop in range when
        // the list shrinks.
        for(int iClient = 0, nClient = fClients.size(); iClient < nClient; ++iClient) {
            DTClient client = fClients.get(iClient);

            // Re-show a client only when its show is pending or it is a non-singleton without a
            // component. Singletons that belong to a group are excluded because restoreSingletons
            // above already handled them.
            if((client.showPending() || (!client.isSingleton() && (client.getComponent() == null))) && (!client.isSingleton() || (client.getGroup() == null))) {
                setClientShowing(client, true, client.getLastLocation(), false);
            }

            // if we removed a client while showing another, then check the same index again
            if(fClients.size() < nClient) {
                --iClient;
                nClient = fClients.size();
            }
        }

        // restore rendered groups and show frames
        // if docked in main, this will be over ridden by endClear
        boolean frameWasShown = false;
        for(DTFrame frame : fFrames) {
            if(frame instanceof DTMultipleClientFrame) {
                ((DTMultipleClientFrame)frame).endRestore();
            }
            // First we test to see if frame was just recently created.
            if((!fInitializingMain) && !frame.isVisible()) {
                // Next we make sure the client that the frame is displaying is a singleton because
                // we don't want to restore undocked clients that should have been closed without saving
                // layout.
                if((!(frame instanceof DTSingleClientFrame)) ||
                   !frames.contains(frame) ||
                   ((DTSingleClientFrame)frame).getClient() != null &&
                   ((DTSingleClientFrame)frame).getClient().isSingleton()) {

                    frame.setVisible(true);
                    frameWasShown = true;
                }
            }
        }
        // The main frame is brought to the front only if some restored frame was shown.
        if(frameWasShown && (fMainFrame != null)) {
            // Bring the main frame to the front after showing the restored frames.
            fMainFrame.toFront();
        }
    }

    /**
     * Malformed group elements are logged and skipped; groups already present are left unchanged.
     */
    protected void addGroups(SimpleElement layoutElement) {
        // add groups that are not already present
        SimpleNodeList groups = layoutElement.getChildrenByTagName("Group");
        for(int i = 0, n = groups.getLength(); i < n; ++i) {
            SimpleElement grpElement = (SimpleElement)groups.item(i);
            try {
                DTGroup xGroup = new DTGroup(this, grpElement);
                int iGroup = fGroups.indexOf(xGroup);
                if(iGroup == -1) {
                    // group not present so add it
                    addGroup(xGroup);
                }
            } catch(DataFormatException ex) {
                Log.logException(ex);
            }
        }
    }

    /**
     * Non-singleton clients are ignored. A singleton is added only when neither name nor class
     * lookup finds it.
     */
    protected void addSingletons(SimpleElement layoutElement) {
        // add singletons that are not already present
        SimpleNodeList singletons = layoutElement.getChildrenByTagName("Client");
        for(int i = 0, n = singletons.getLength(); i < n; ++i) {
            SimpleElement clntElement = (SimpleElement)singletons.item(i);
            try {
                DTClient xClient = new DTClient(this, clntElement);
                if(xClient.isSingleton()) {
                    DTClient tmpClient = getDTClient(xClient.getName(), xClient.getGroupName());
                    if(tmpClient == null) {
                        tmpClient = findClientOfClass(xClient.getComponentClassName(), xClient.getGroupName());
                    }
                    if(tmpClient == null) {
                        addClient(xClient, false, null, false);
                    }
                }
            } catch(DataFormatException ex) {
                Log.logException(ex);
            }
        }
    }

    protected boolean isRestoringLayout() {
        // A restore counts as running while any frame that will resume restoring has not been
        // shown yet.
        return fRestoringLayout || (fUnopenedFrameCount > 0);
    }

    /**
     * @return major version number of the layout being restored.
     */
    protected int getMajorVersionBeingRestored() {
        return fMajorVersionBeingRestored;
    }

    /**
     * @return minor version number of the layout being restored.
     */
    protected int getMinorVersionBeingRestored() {
        return fMinorVersionBeingRestored;
    }

    boolean isUndockingGroup() {
        return fUndockingGroup;
    }

    boolean isClearingLayout() {
        return fIsClearingLayout;
    }

    public boolean isAttemptingClose() {
        return fIsAttemptingClose;
    }

    public boolean isClosing() {
        return fIsClosing;
    }

    boolean isInitializingMain() {
        return fInitializingMain;
    }

    void setUndockingGroups(boolean undockingGroups) {
        fUndockingGroups = undockingGroups;
    }
}
