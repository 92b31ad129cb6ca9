package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>A DTMultipleClientFrame is a single window
 * on the desktop which can display multiple DTClients at once.
 * It is used for the main frame and for frames holding a single group.
 */

public class DTMultipleClientFrame extends DTFrame implements DTDocumentContainer.ArrangementListener,
                                                              ItemListener {
    protected String fBaseTitle;
    protected DTGroup fGroup;
    protected boolean fIsMainFrame;
    protected DTNestingContainer fNestingContainer;
    protected DTDocuments fSharedDocuments;
    /**
     * Client holding this frame's selection. It is cleared when a selected client arrives while
     * the frame is inactive, so windowActivated selects fMergedClient instead.
     */
    protected DTClient fSelectedClient;
    /**
     * Client whose title, menus, tool bar and status bar the frame shows. It may be set while
     * fSelectedClient is null.
     */
    protected DTClient fMergedClient;
    /**
     * Selection and merge of a singleton client that belongs to a group (see isSecondary). These
     * are kept apart from the primary selection and merge.
     */
    protected DTClient fSecondarySelection;
    protected DTClient fSecondaryMerge;
    protected DTDocumentContainer fMergedContainer;
    /**
     * Merges requested while closing. They are replayed only if the close transaction is
     * cancelled, and cleared either way.
     */
    protected DTClient fClientToMergeIfNotClosed;
    protected DTDocumentContainer fContainerToMergeIfNotClosed;
    protected DTToolBar fToolBar;
    protected DTToolBarContainer fToolBarContainer;
    protected MJStatusBar fSharedStatusBar;
    protected FocusTracker fFocusTracker = new FocusTracker();
    /**
     * A clone, so State resizing it never alters the shared default location.
     */
    protected DTNestedLocation fSharedDocumentLocation
            = (DTNestedLocation)DTLocation.clone(DEFAULT_DOC_CONTAINER_LOCATION);
    protected DTFloatingLocation fFrameLocation;
    /**
     * Set when the merged client should get focus once the frame opens or becomes active.
     */
    protected boolean fFocusRequestPending;
    protected boolean fHideDocumentContainerWhenEmpty = false;
    protected boolean fAreTitlesShowing = true;
    /**
     * Guards addGroup against reentry from item events fired by the group's internal frame.
     */
    protected boolean fIsAddingGroup;
    protected MJAbstractAction fToggleTitlesAction, fCloseAction;
    protected JComponent fCornerButtonPanel;
    protected JComponent fCornerSeparatorPanel;
    protected Box fDockButtonBox;
    protected DropTargetListener fDropTargetListener;
    protected DTClientFrame fExpectedFocusFrame;

    /** The merged in menu bar and associated info when fMergedClient
     *  does not allow menu merging
     */
    protected ClientMenuInfo fClientMenuInfo;
    /**
     * Template only; every use in this class clones it first.
     */
    private static final DTNestedLocation DEFAULT_DOC_CONTAINER_LOCATION
            = (DTNestedLocation)DTLocation.create("EN");

    static final String FRAME_TAG = "Frame";

    private static final String STATUS_BAR_ATTRIBUTE = "StatusBarShowing";
    private static final String TITLES_ATTRIBUTE = "TitlesShowing";
    private static final String YES_VALUE = "yes";
    private static final String NO_VALUE = "no";

    /**
     * Create a new DTMultipleClientFrame for a group in a given
     * desktop.  If this DTMultipleClientFrame represents a group,
     * the small icon of the desktop frame mirrors that of
     * the group and the initial location is the group's last out
     * location.
     */

    public DTMultipleClientFrame(Desktop desktop, String baseTitle,
                                 Icon icon, DTGroup group, boolean isMainFrame) {
        super(desktop, baseTitle, false);
        if (group != null) {
            setName(group.getTitle() + FRAME_TAG);
        }
        else if (isMainFrame) {
            setName("MainDesktopFrame");
        }

        if (fTitleBar != null && group != null) {
            fTitleBar.setDockListener(group.getDockAction(), false);
        }
        fBaseTitle = baseTitle;
        fGroup = group;
        fIsMainFrame = isMainFrame;
        // The refined location is the source of the initial bounds and is given to the group too.
        DTFloatingLocation location = refineLocation(group == null ? null : group.getLastOutLocation());
        location.setFrame(this);
        if (group != null) {
            group.setLocation(location);
            group.setContainingFrame(this);
        }
        fFrameLocation = location;

        setIcon(icon);

        if (group != null) {
            setSmallIcon(group.getSmallIcon());
        }

        if (fIsMainFrame) {
            fToolBar = desktop.createToolBar(this);
            fToolBarContainer = new DTToolBarContainer();
            fToolBarContainer.addToolBar(fToolBar, Desktop.sRes.getString("menuitem.ToolBar"));
            getContentPane().add(fToolBarContainer, BorderLayout.NORTH);
        }

        if (fGroup != null) {
            // A group frame uses the group's status bar as its shared one, or a new one if the
            // group has none.
            fSharedStatusBar = fGroup.getStatusBar();
        }
        if (fSharedStatusBar == null) {
            fSharedStatusBar = new MJStatusBar();
        }
        setStatusBar(fSharedStatusBar);

        // The first menu bar has no client; it is rebuilt on every merge.
        setJMenuBar(createMenuBar(null, fGroup));

        if (fGroup != null) {
            fCornerButtonPanel = Box.createHorizontalBox();

            // Borrowed from the group's internal frame and returned in dispose.
            DTMaximizedButtonPanel maxPanel = fGroup.getGroupFrame().borrowMaximizedButtons();

            // On the Mac the corner panel goes on the tool bar's left corner with the maximize
            // buttons first. Elsewhere it sits beside the menu bar with them last.
            if (PlatformInfo.isMacintosh()) {
                fCornerButtonPanel.add(maxPanel);
            }

            if (!isMainFrame()) {
                DTTitleButton dockButton
                    = new DTTitleButton(0,
                                       group.getTitle(),
                                       false);
                dockButton.addActionListener(group.getDockAction());
                // Place the dock button in a vertical box between glue.
                fDockButtonBox = Box.createVerticalBox();
                fDockButtonBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                fDockButtonBox.add(Box.createVerticalGlue());
                fDockButtonBox.add(dockButton);
                fDockButtonBox.add(Box.createVerticalGlue());

                fCornerSeparatorPanel = new MJPanel(new BorderLayout());
                fCornerSeparatorPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
                fCornerSeparatorPanel.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.CENTER);

                if (PlatformInfo.isMacintosh()) {
                    fCornerButtonPanel.add(fCornerSeparatorPanel);
                    fCornerButtonPanel.add(fDockButtonBox);

                    fCornerSeparatorPanel = new MJPanel(new BorderLayout());
                    fCornerSeparatorPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
                    fCornerSeparatorPanel.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.CENTER);
                    fCornerButtonPanel.add(fCornerSeparatorPanel);
                } else{
                    fCornerButtonPanel.add(fDockButtonBox);
                    fCornerButtonPanel.add(fCornerSeparatorPanel);
                }

                // The dock button is only shown while there is a main frame.
                fCornerSeparatorPanel.setVisible(fDesktop.hasMainFrame());
                fDockButtonBox.setVisible(fDesktop.hasMainFrame());

            }
            if (!PlatformInfo.isMacintosh()) {
                fCornerButtonPanel.add(maxPanel);
            }
            if (PlatformInfo.isMacintosh()) {
                getToolBarContainer().setLeftCorner(fCornerButtonPanel);
            } else {
                setMenuBarNeighbor(fCornerButtonPanel);
            }
        }

        // Put the nesting container in the frame.

        fNestingContainer = new DTNestingContainer(this);
        // Must exist before addGroup below, which docks the group into it.
        getContentPane().add(fNestingContainer, BorderLayout.CENTER);

        // If this is a group frame, add the group to the nesting
        // container just created.

        if (fGroup != null) {
            addGroup(fGroup, null);
            // Status bar visibility saved in the group by saveState is reused.
            State state = (State)fGroup.savedFrameState();
            if (state != null) {
                setStatusBarVisible(state.fIsStatusBarVisible);
            }
        }

        // Closing is handled by the window listener.

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // One listener handles window events and window state changes.
        LocalWindowListener windowListener = new LocalWindowListener();
        addWindowListener(windowListener);
        addWindowStateListener(windowListener);

        addComponentListener(new LocalComponentListener());

        // Set the initial frame bounds and state from the location.

        setBounds(location.getFrameBounds());
        if (location.isMaximized()) {
            setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        else if (location.isMinimized() && !isMainFrame()) {
            setExtendedState(Frame.ICONIFIED);
        }
    } // end of DTMultipleClientFrame constructor

    /**
     * Specify default location if none is given and change relative
     * locations to absolute ones.
     */

    private DTFloatingLocation refineLocation(DTFloatingLocation location) {

        Rectangle screenBounds = MJUtilities.getScreenBounds();
        // Create initial bounds for the main client frame.  Take four
        // fifths of the screen width and five sixths of the screen height.

        if (location == null || !location.isSizeInitialized()) {
            Dimension initialSize;

            if (fIsMainFrame) {
                // The main frame starts at four fifths of the screen width and five sixths of its
                // height. Multiplying before dividing truncates only once, so a 1920 by 1080
                // screen gives 1536 by 900.
                initialSize = new Dimension(4 * screenBounds.width / 5, 5 * screenBounds.height / 6);
            }
            else {
                // Other frames start at nine sixteenths of the width and five eighths of the
                // height. A 1920 by 1080 screen gives 1080 by 675.
                initialSize = new Dimension(9 * screenBounds.width / 16, 5 * screenBounds.height / 8);
            }

            if (location == null) {
                location = new DTFloatingLocation(initialSize.width, initialSize.height, true);
            }
            else if (location.hasNormalizedSize()) {
                location.initializeSize(screenBounds.getSize());
            }
            else {
                location.setFrameSize(initialSize);
            }
        }

        if (!location.isLocationInitialized()) {
            if (location.hasNormalizedLocation()) {
                location.initializeLocation(screenBounds);
            }
            else {
                // For the main frame, the shift binds looser than the minus, so the offset is half
                // the leftover space. A 1536 wide frame on a 1920 wide screen at x 0 lands at x
                // 192. A frame wider than the screen gets a negative offset.
                Dimension size = location.getFrameSize();

                // The main frame is centered on the screen, other frames cascade.

                location.setFrameLocation(fIsMainFrame
                                     ? new Point(screenBounds.x
                                                 + (screenBounds.width-size.width >> 1),
                                                 screenBounds.y
                                                 + (screenBounds.height-size.height >> 1))
                                     : getCascadeLocation(size));
            }
        }
        else {
            // Saved positions are checked against the virtual bounds of all screens, while default
            // sizes come from getScreenBounds. This lets a frame saved on another monitor stay
            // there.
            location.ensureVisible(MJUtilities.getVirtualScreenBounds());
            // On Linux, keep the frame from starting left of the screen.
            if (location.getFrameX() < 0 && PlatformInfo.isLinux()) {
                location.setFrameLocation(0, location.getFrameY());
            }
        }
        return location;
    }

    /**
     * Return true if this frame is the main client frame (a frame that
     * contains all docked groups).
     */

    public boolean isMainFrame() {
        return fIsMainFrame;
    }


    /**
     * Get the nest child.
     */

    DTContainer getNestChild() {
        return fNestingContainer.getChild();
    }


    /**
     * Get the shared document container (if any).
     */

    DTDocumentContainer getSharedDocumentContainer() {
        return fSharedDocuments == null
                   ? null
                   : fSharedDocuments.getDocumentContainer();
    }


    /**
     * Add a client to this client frame, either directly in the nesting
     * container or in the document container of its group or of the
     * shared documents.
     */

    public void addClient(DTClient client, DTLocation location) {
        super.addClient(client, location);

        // An ungrouped client goes straight into the nesting container when it has a location or
        // is a singleton and is not bound for a document container.
        if (client.getGroup() == null
                && (location != null || client.isSingleton())
                && (location == null || !location.isInDocumentContainer())) {

            fNestingContainer.add(client, location);
            client.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);
        }
        else if (fIsMainFrame
                     && fDesktop.getDocumentContainment() == 1
        ) {
            // With document containment 1, the main frame puts every document into the shared
            // documents, creating them and docking them on first use.
            if (fSharedDocuments == null) {
                fSharedDocuments = createSharedDocuments();
            }
            if (!contains(fSharedDocuments)) {
                addDocuments(fSharedDocuments, fSharedDocuments.getLastLocation());
            }
            client.getGroup().setLocation(fSharedDocuments.getLocation());
            fSharedDocuments.getInternalFrame().add(client, location);
        }
        else {
            // Otherwise the client goes into its group's internal frame, docking the group at its
            // last in location first.
            if (!contains(client.getGroup())) {
                addGroup(client.getGroup(), client.getGroup().getLastInLocation());
            }
            if (fDesktop.isRestoringLayout()) {
                 client.getGroup().getGroupFrame().beginRestore();
            }
            client.getGroup().getInternalFrame().add(client, location);
        }

        // A selected client is either selected now or merged so that it
        // gets the selection when this frame is activated.

        if (client.isSelected() && !fDesktop.isRestoringLayout()) {
            // An active frame selects the client at once. Otherwise the client is only merged and
            // fSelectedClient is cleared, so windowActivated selects it and requests focus.
            if (isActive()) {
                 setSelectedClient(client);
                 fFocusRequestPending = false;
            }
            else {
                fSelectedClient = null;
                mergeClient(client);
                fFocusRequestPending = true;
            }

            if (!isActive()) {
                toFront();
            }
            else if (fMergedClient != null ) {
                fMergedClient.requestFocus();
            }
        }

        // Adding a client to a minimized visible frame restores it.
        if (isVisible() && getState() == Frame.ICONIFIED) {
            setState(Frame.NORMAL);
        }
    } // end of addClient()

    public void removeClient(DTClient client) {
        DTLocation location = client.getLocation();
        // Clients docked in another frame are left alone.
        if (location.getFrame() != this) {
            return;
        }
        client.isSelected();

        DTNestedLocation nestedLocation = null;
        if (!fIsMainFrame && !client.isSingleton()) {
            // A non-singleton client leaving a group frame gets its tool bar shown again.
            client.getInternalFrame().setToolBarVisible(0, true);
        }

        // Change the selection before unmerging the client from the
        // frame.
        clearSelectedClient(client);
        // clearSelectedClient only unmerges a secondary client; this unmerges a primary one.
        unmergeClient(client);

        super.removeClient(client);
        if (client.getGroup() != null) {
            DTDocumentContainer container =
                   location.isInDocumentContainer()
                       ? (DTDocumentContainer)location.getContainer()
                       : null;

            // Checked before removal, while the container still reports the client as maximized. A
            // group frame's title may include that client and must be updated.
            boolean wasMaximized = container != null && client == container.getMaximizedDocument();

            if (fIsMainFrame
                    && fDesktop.getDocumentContainment() == 1) {
                fSharedDocuments.getInternalFrame().remove(client);
            } else {
                client.getGroup().getInternalFrame().remove(client);
            }

            if (wasMaximized && !fIsMainFrame) {
                updateTitle();
            }

            if (container != null) {
                // An emptied container is only taken out when fHideDocumentContainerWhenEmpty is
                // set. Its nested location is then kept to pass on the selection.
                if (container.isEmpty()) {
                    if (fHideDocumentContainerWhenEmpty) {
                        if (contains(fSharedDocuments)) {
                            nestedLocation = (DTNestedLocation)fSharedDocuments.getLocation();
                            removeDocuments(fSharedDocuments);
                        }
                        else {
                            nestedLocation = (DTNestedLocation)client.getGroup().getLocation();
                            removeGroup(client.getGroup());
                        }
                    }
                }
                else {
                    // Otherwise the top remaining document is merged and marked to get focus.
                    DTClient replacement = container.getTopDocument();
                    if (replacement != null) {
                        mergeClient(replacement);
                        fFocusRequestPending = true;
                    }
                }
            }
      }
      else if (location.isIn(fNestingContainer)) {
          fNestingContainer.remove(client);
          nestedLocation = (DTNestedLocation)client.getLastLocation();
      }

      if (client.isSelected()) {
          if (client.isClosing()) {
              // A closing client gives up its selection.
              client.setSelected(false);
          }

          // nestedLocation is only set when a container was removed or the client sat in the
          // nesting container. The selection then passes to the nearest neighbour of that spot.
          if (nestedLocation != null) {
              devolveSelection(nestedLocation);
          }
      }

    } // end of removeClient()


    /**
     * Start tracking selection and menu merge for a client.
     */

    void beginTracking(DTClient client) {
        client.addPropertyListener(this);

        // Same select-or-merge policy as addClient; nothing is selected during layout restore.
        if (client.isSelected() && client.isSelected() && !fDesktop.isRestoringLayout()) {
            if (isActive()) {
                setSelectedClient(client);
                fFocusRequestPending = false;
            }
            else {
                fSelectedClient = null;
                mergeClient(client);
                fFocusRequestPending = true;
            }
        }
    } // end of beginTracking()


    /**
     * Stop tracking selection and menu merge for a client.
     */

    void endTracking(DTClient client) {
        // The order matters: selection is cleared, then the client is unmerged, then listening
        // stops.
        clearSelectedClient(client);
        unmergeClient(client);
        client.removePropertyListener(this);
    }


    /**
     * Move a client to the front or back of such clients in the
     * frame or its document container.
     */

    public void moveToFront(DTClient client, boolean isToFront) {
        DTLocation location = client.getLocation();
        if (location == null) {
            return;
        }

        if (location.isInDocumentContainer() || client.getGroup() != null) {
            if (client.getGroup() != null) {
                client.getGroup().getGroupFrame().toFront(client, isToFront);
            }
            else {
                // A client in a document container without a group belongs to the shared
                // documents.
                fSharedDocuments.getDocumentsFrame().toFront(client, isToFront);
            }
            // Sending a client to the back also sends its group or the shared documents to the
            // back of the nesting container.
            if (!isToFront) {
                if (client.getGroup() != null) {
                    fNestingContainer.toFront(client.getGroup(), isToFront);
                }
                else if (fSharedDocuments != null) {
                    fNestingContainer.toFront(fSharedDocuments, isToFront);
                }
            }
        }
        else if (location.isIn(fNestingContainer)) {
             fNestingContainer.toFront(client, isToFront);
        }

        // With nothing selected, the moved client becomes the merged one.
        if (fSelectedClient == null) {
            mergeClient(client);
        }
    } // end of moveToFront()


    /**
     * Add a group to the client frame.
     */

    public void addGroup(DTGroup group, DTLocation location) {

        // Reentrancy protection.  Internal frame can fire off
        // an item change when added.

        if (fIsAddingGroup) {
            return;
        }

        // Cleared again only at the end of this method.
        fIsAddingGroup = true;

        if (location == null && fIsMainFrame) {

            // Use the location of some group that is already in the frame.

            List groups = fDesktop.getGroups();
            // In the main frame, a new group takes the location of the first group already there,
            // so it joins that group.
            for (int i = 0, size = groups.size(); location == null && i < size; ++i) {
                DTGroup g = (DTGroup)groups.get(i);
              if (contains(g)) {
                  location = g.getLocation();
              }
            }
        }

        // If we still don't have a location, just
        // use the doc container location.

        if (location == null) {
            location = (DTNestedLocation)DTLocation.clone(DEFAULT_DOC_CONTAINER_LOCATION);
        }

        if (fIsMainFrame) {
            // Only the main frame toggles group titles.
            group.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);
        }


        fNestingContainer.add(group, location);

        // Listen to selection in the group.

        group.getInternalFrame().addItemListener(this);
        group.addPropertyListener(this);

        // A group frame always merges the group's document container;
        // the main frame only does so if the group is selected.

        DTDocumentContainer container
                = group.getDocumentContainer();

        // The document container border is shown only in the main frame.
        container.setBorderVisible(fIsMainFrame);

        if (!fIsMainFrame) {
            // Only group frames listen for arrangement changes, because their title depends on the
            // arrangement.
            container.addArrangementListener(this);
        }

        // A group frame always merges its group's container; the main frame only does so for a
        // selected group.
        if (!fIsMainFrame
                || group.getInternalFrame().isSelected()) {

            mergeContainer(container);
        }

        if (fDesktop.isRestoringLayout()) {
            group.getGroupFrame().beginRestore();
        }

        // If any of the clients in the group claim to be docked to
        // another frame, set their frame to this frame and listen
        // to them here.

        List clients = group.getClients();
        // Clients of the group that still name another frame are moved over. The old frame stops
        // listening to them and this one starts.
        for (int i = 0, size = clients.size(); i < size; ++i) {
            DTClient client = (DTClient)clients.get(i);
            DTLocation loc = client.getLocation();
            if (loc != null && loc.isDocked() && loc.getFrame() != this) {
                 DTFrame frame = loc.getFrame();
                 if (frame != null) {
                     client.removePropertyListener(frame);
                 }
                 loc.setFrame(this);
                 client.addPropertyListener(this);
            }
        }
        group.setContainingFrame(this);
        fIsAddingGroup = false;

    } // end of addGroup()


    /**
     * Remove a group from the client frame.  This is a no-op if the group is
     * not in the client frame.
     */

    public void removeGroup(DTGroup group) {
        DTInternalFrame iframe = group.getInternalFrame();
        // An internal frame with no parent is not shown, so there is nothing to remove.
        if (iframe.getParent() == null) {
            return;
        }

        // Remember whether the group was selected, to pass on the selection.

        boolean isClosing = group.getInternalFrame().isSelected();

        iframe.removeItemListener(this);
        group.removePropertyListener(this);

        // Remember the last size.

        DTDocumentContainer container = group.getDocumentContainer();
        // Size is read from the internal frame before it leaves the nesting container.
        if (group.getLocation() instanceof DTNestedLocation) {
            ((DTNestedLocation)group.getLocation())
               .setFrameSize(iframe.getWidth(), iframe.getHeight());
        }

        if (!fIsMainFrame) {
            container.removeArrangementListener(this);
        }

        // Deselect the group and any secondary selection in it.

        group.setSelected(false);
        if (fSecondarySelection != null && fSecondarySelection.getGroup() == group) {
            fSecondarySelection.setSelected(false);
        }

        fNestingContainer.remove(group);
        // The container is unmerged after removal, so menus fall back to whatever remains.
        if (container == fMergedContainer) {
            mergeContainer(null);
        }

        // Only the main frame passes the selection on.

        if (fIsMainFrame && isClosing) {

            // Decide where to put selection.

            DTLocation lastInLocation = group.getLastInLocation();
            // The selection goes to whatever is nearest the group's last docked position.
            if (lastInLocation instanceof DTNestedLocation) {
                devolveSelection((DTNestedLocation)lastInLocation);
            }
        }

    } // end of removeGroup()


    /**
     * Move a group's internal frame to the front of the group frames of the
     * groups in this client frame.
     */

    public void moveToFront(DTGroup group) {
        if (group.getLocation() != null) {
            fNestingContainer.toFront(group, false);
        }
    } // end of moveToFront()


    /**
     * Add the shared documents to the client frame.
     * Do not add if this client frame is not the main client window.
     */

    public void addDocuments(DTDocuments documents, DTLocation location) {

       // Only the main frame holds the shared documents.
       if (!fIsMainFrame) {
            return;
        }

        if (location == null) {
            location = (DTNestedLocation)DTLocation.clone(DEFAULT_DOC_CONTAINER_LOCATION);
        }

        fNestingContainer.add(documents, location);

        documents.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);

        // Listen to selection in the documents.

        documents.getInternalFrame().addItemListener(this);

        // Merge the document container.

        DTDocumentContainer container
                = documents.getDocumentContainer();

        container.setBorderVisible(true);

        mergeContainer(container);

        updateSharedDocumentControls();

        if (fDesktop.isRestoringLayout()) {
            container.beginRestore();
        }

   } // end of addDocuments()


    /**
     * Remove the shared documents from the client frame.  This is a no-op if
     * they are not in the client frame.
     */

    public void removeDocuments(DTDocuments documents) {

      DTInternalFrame iframe = documents.getInternalFrame();
      if (iframe.getParent() == null) {
          return;
      }

        // Remember whether the documents were selected, to pass on the selection.

        boolean isClosing = iframe.isSelected();

        iframe.removeItemListener(this);

        // Remember the last size.

        DTDocumentContainer container = documents.getDocumentContainer();
        if (documents.getLocation() instanceof DTNestedLocation) {
            ((DTNestedLocation)documents.getLocation())
               .setFrameSize(iframe.getWidth(), iframe.getHeight());
        }

        // Unlike removeGroup, the container is unmerged before the documents leave the nesting
        // container.
        if (container == fMergedContainer) {
            mergeContainer(null);
        }

        fNestingContainer.remove(documents);
        updateSharedDocumentControls();

        if (fIsMainFrame && isClosing) {

            // Decide where to put selection and put it there.

            documents.setSelected(false);
            DTLocation lastLocation = documents.getLastLocation();
            if (lastLocation instanceof DTNestedLocation) {
                devolveSelection((DTNestedLocation)lastLocation);
            }
        }
    } // end of removeDocuments()


    /**
     * Get the shared documents (if they have been created yet).
     */

    DTDocuments getSharedDocuments() {
        return fSharedDocuments;
    }


    /**
     * Create the shared documents.
     */

    DTDocuments createSharedDocuments() {
        return createSharedDocuments(null);
    }


    /**
     * Create the shared documents.
     */

    DTDocuments createSharedDocuments(Object documentContainerState) {
        // Created at most once and only in the main frame. Elsewhere the current value is
        // returned, which may be null. A drop listener registered earlier is attached on creation.
        if (fSharedDocuments == null && fIsMainFrame) {
            fSharedDocuments =  new DTDocuments(fDesktop, documentContainerState);
            if (fDropTargetListener != null) {
                fSharedDocuments.addDropTargetListener(fDropTargetListener);
            }
        }
        return fSharedDocuments;
    }


    /**
     * Return whether or not this client frame contains an occupant.
     */

    boolean contains(DTOccupant occupant) {
        if (occupant == null) {
            return false;
        }
        DTLocation location = occupant.getLocation();

        // A null occupant, or one with no location, is never contained.
        return location != null && location.getFrame() == this;
    }


    /**
     * Get the desktop menu for the frame.
     */

    public DTDesktopMenu getDesktopMenu() {
        // Built lazily. The document container comes from the shared documents in the main frame,
        // else the merged container, else the merged grouped client's group.
        if (fDesktopMenu == null) {
            fDesktopMenu = new DTDesktopMenu(fDesktop, this, getLastMergedClient(), fGroup);

            if (fIsMainFrame &&  contains(fSharedDocuments)) {
                fDesktopMenu.setDocumentContainer(
                            fSharedDocuments.getDocumentContainer());
            }
            else if (fMergedContainer != null) {
                fDesktopMenu.setDocumentContainer(fMergedContainer);
            }
            else if (fMergedClient != null && !fMergedClient.isSingleton()) {
                fDesktopMenu.setDocumentContainer(
                          fMergedClient.getGroup().getDocumentContainer());
            }
        }
        return fDesktopMenu;
    }

    /**
     * Remove all document containers of this frame, after saving
     * whether they were showing and empty.
     */

    void beginClear() {
        fNestingContainer.beginClear();

        // Remove groups from this frame.

        List groups = fDesktop.getGroups();
        for (int i = 0, size = groups.size(); i < size; ++i) {
            DTGroup group = (DTGroup)groups.get(i);
            if (group.getContainingFrame() == this && group.hasDocumentContainer()) {
                DTDocumentContainer container = group.getDocumentContainer();
                // Saved before removal, so endRestore can reopen a container that was showing even
                // though it was empty.
                container.saveShowingAndEmpty();
                if (group.getLocation() != null) {
                     removeGroup(group);
                 }
            }
        }

        // Remove the shared documents.

        if (fSharedDocuments != null && fSharedDocuments.getLocation() != null) {
            fSharedDocuments.getDocumentContainer().saveShowingAndEmpty();
            removeDocuments(fSharedDocuments);
        }

    } // end beginClear()


    /**
     * The counterpart to beginClear().
     */

    void endClear() {
        fNestingContainer.endClear();
    } // end endClear()


    /**
     * The session layout has been restored, do the following:
     * - Put document containers that should be showing back in their last
     *   locations, if not already there.
     * - Fix selection and menu merging.
     */

    void endRestore() {
        List groups = fDesktop.getGroups();
        for (int i = 0, size = groups.size(); i < size; ++i) {
            DTGroup group = (DTGroup)groups.get(i);
            if (group.getContainingFrame() == this && group.hasDocumentContainer()) {
                DTDocumentContainer container = group.getDocumentContainer();

                if (group.hasInternalFrame()) {
                     group.getGroupFrame().endRestore();
                }

                // Add the group if it should be showing, or remove it
                // if it shouldn't.

                boolean isReopening = !container.isEmpty()
                                        || (container.wasShowing() && container.wasEmpty())
                                        || (group.reopenEvenIfEmpty() && contains(group));
                // A group's container is reopened if it has documents, was showing while empty, or
                // may reopen empty and is still docked here.
                if (isReopening != contains(group)) {
                    if (isReopening) {
                        addGroup(group, group.getLastInLocation());
                    }
                    else {

                        // The group is open but should be closed.

                        if (fDesktop.isInitializingMain()) {
                            // Unwanted groups are only removed while the main frame is being
                            // initialized.
                            removeGroup(group);
                        }
                    }
                }

                // A group frame with nothing merged merges the container's most recently selected
                // document.
                if (!isMainFrame() && fMergedClient == null) {
                    DTClient selectedClient = container.getMostRecentlySelected();
                    if (selectedClient != null) {
                        mergeClient(selectedClient);
                    }
                }
            }
        }

        if (fSharedDocuments != null) {
            DTDocumentContainer container = fSharedDocuments.getDocumentContainer();

            if (container.isRestoringDocuments()) {
                 container.endRestore();
            }

            // Add the shared documents if they should be showing, or remove
            // them if they shouldn't.

            boolean includeContainer = !container.isEmpty()
                                           || (container.wasShowing() && container.wasEmpty());
            if (includeContainer != contains(fSharedDocuments)) {
                if (includeContainer) {
                    addDocuments(fSharedDocuments, fSharedDocuments.getLastLocation());
                }
                else if (fDesktop.isInitializingMain()) {
                    removeDocuments(fSharedDocuments);
                }
            }
        }

        // Select heavy document containers in their tabbed panes.

        for (int i = 0, groupCount = groups.size(); i < groupCount; ++i) {
             DTGroup group = (DTGroup)groups.get(i);
             // Heavy document containers in a tabbed pane are brought to the front of their tabs.
             if (contains(group) && group.getDocumentContainer().isHeavy()) {
                 DTInternalFrame iframe = group.getInternalFrame();
                 Container iparent = iframe.getParent();
                 if (iparent instanceof DTTabbedPane) {
                     ((DTTabbedPane)iparent).setSelectedComponent(iframe);
                 }
             }
        }
        if (contains(fSharedDocuments) && fSharedDocuments.getDocumentContainer().isHeavy()) {
            DTInternalFrame iframe = fSharedDocuments.getInternalFrame();
            Container iparent = iframe.getParent();
            if (iparent instanceof DTTabbedPane) {
                ((DTTabbedPane)iparent).setSelectedComponent(iframe);
            }
        }

        // Make sure selection and menu merging is correct at the top level.

        if (isMainFrame()) {
            DTClient selectedClient = fDesktop.getSelectionManager().getSelectedClient();
            if (selectedClient != null
                      && selectedClient.getLocation() != null
                      && selectedClient.getLocation().getFrame() == this) {
                // fSelectedClient is set directly, skipping the toFront and deselection steps of
                // setSelectedClient.
                mergeClient(selectedClient);
                fSelectedClient = selectedClient;
            }
            if( fMergedClient != null )
                fMergedClient.requestFocus();

        }
    } // end of endRestore


    /**
     * Set the status bar shown when no client or group provides one.
     */

    public void setSharedStatusBar(MJStatusBar statusBar) {
        if (fSharedStatusBar != statusBar) {
            // The displayed status bar is swapped only if the shared one is showing. A client or
            // group bar in view stays.
            if (fStatusBar == fSharedStatusBar) {
                setStatusBar(statusBar);
            }
            fSharedStatusBar = statusBar;
        }
    }

    /**
     * Return the tool bar container: the group's for a group frame with
     * a document container, otherwise this frame's.
     */

    protected DTToolBarContainer getToolBarContainer()
    {
        // A group frame with a document container uses the tool bar container of the group's
        // internal frame.
        if( !isMainFrame() && fGroup != null && fGroup.hasDocumentContainer() )
        {
            return fGroup.getInternalFrame().getToolBarContainer();
        }

        else
        {
            return fToolBarContainer;
        }
    }


    /**
     * Set the selected client.
     */

    private void setSelectedClient(DTClient client) {
        boolean changed = false;
        // Singleton clients in a group are tracked as the secondary selection and do not replace
        // the primary one.
        if (isSecondary(client)) {
            if (client != fSecondarySelection) {
                fSecondarySelection = client;
                changed = true;
                mergeClient(client);
            }
        }
        else {
            if (client != fSelectedClient) {
                fSelectedClient = client;
                changed = true;
                mergeClient(client);

                if (!isActive()) {
                    // Bringing the frame to the front is deferred. The selection is checked again
                    // when the call runs, since it may have been cleared by then.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (fSelectedClient != null) {
                                 toFront();
                            }
                        }
                    });
                }
            }
        }

        if (changed && fIsMainFrame) {

            // Make sure only the group that got the selection has it
            // and redo document container merge.

            List groups = fDesktop.getGroups();
            for (int i = 0, size = groups.size(); i < size; ++i) {
                DTGroup group = (DTGroup)groups.get(i);

                // In the main frame, only the new client's group may stay selected. Any other
                // selected group is deselected and its container unmerged if it was merged.
                if (contains(group)
                        && group.getInternalFrame().isSelected()
                        && client.getGroup() != group) {
                    group.getInternalFrame().setSelected(false);
                    if (group.getDocumentContainer() == fMergedContainer) {
                        mergeContainer(null);
                    }
                }
            }

            if (contains(fSharedDocuments)) {
                // Deselect the shared document container unless the
                // client is in it.

                DTDocumentContainer container
                      = fSharedDocuments.getDocumentContainer();

                // The shared document container stays selected only if the client is inside it.
                if (client.getLocation() == null
                        || !client.getLocation().isIn(container)) {
                    container.setSelected(false);
                }
            }
        }
    }


    /**
     * Clear the selected client.
     */

    private void clearSelectedClient(DTClient client) {
        if (client == fSelectedClient) {
            fSelectedClient = null;
        }

        // A secondary client is unmerged at once. A primary client stays merged so its menus
        // remain until something else merges.
        if (client == fSecondarySelection) {
            fSecondarySelection = null;
            unmergeClient(client);
        }
    }


    /**
     * Return true if a given client needs to be dealt internally
     * as a secondary.
     */

    private boolean isSecondary(DTClient client) {
        return client.isSingleton() && client.getGroup() != null;
    }


    /**
     * Return the selected client, or null if there is none.
     */

    DTClient getSelectedClient() {
        return fSelectedClient;
    }


    /**
     * Return the selection occupant in the frame.  This may be a group, document
     * container, or DTClient.
     */

    DTSelectable getSelection() {
        // Order of precedence: the secondary selection's group, the selected client, a selected
        // group, then the shared documents.
        if (fSecondarySelection != null) {
            return fSecondarySelection.getGroup();
        }
        else if (fSelectedClient != null) {
            return fSelectedClient;
        }

        List groups = fDesktop.getGroups();
        for (int i = 0, size = groups.size(); i < size; ++i) {
            DTGroup group = (DTGroup)groups.get(i);
            if (contains(group) && group.isSelected()) {
                return group;
            }
        }

        return contains(fSharedDocuments) && fSharedDocuments.isSelected()
                   ? (DTSelectable)fSharedDocuments
                   : (DTSelectable)null;
    }


    /**
     * Return the last merged client in the frame.  This may be
     * a client from the group or a singleton client.
     */

    private DTClient getLastMergedClient() {
        // A secondary merge takes precedence for the desktop menu.
        return fSecondaryMerge != null ? fSecondaryMerge : fMergedClient;
    }


    /**
     * Return the merged client, or else the group or shared documents
     * of the merged document container, or null.
     */

    DTSelectable getMerged() {
        if (fMergedClient != null) {
            return fMergedClient;
        }
        if (fMergedContainer != null) {
            DTGroup g = fMergedContainer.getGroup();
            // A merged container without a group is the shared documents' container.
            return g != null ? (DTSelectable)g : fSharedDocuments;
        }
        return null;
    }


    /**
     * Merge a client's menus, tool bar and status bar into the frame.
     */

    void mergeClient(DTClient client) {

        if (isSecondary(client)) {
            if (client != fSecondaryMerge) {
                fSecondaryMerge = client;
                // A secondary client without a menu bar only changes the desktop menu. Otherwise
                // menus and tool bar are rebuilt, but not the title or status bar.
                if (client.getMenuBar() == null) {
                    if (fDesktopMenu != null) {
                        fDesktopMenu.setClient(client);
                    }
               }
               else {
                   updateMenuBar();
                   updateToolBar();
                   getRootPane().revalidate();
                   repaint();
               }
            }
        }
        else {
            if (client != fMergedClient) {
                // Same deferral as mergeContainer. The client is parked in
                // fClientToMergeIfNotClosed and nothing stays merged until the close finishes or
                // is cancelled.
                if (isClosing() || fDesktop.isClosing()) {
                    fClientToMergeIfNotClosed = client;
                    fMergedClient = null;
                    return;
                }
                fMergedClient = client;

                // A merged client that is not selected is sent a client event.
                if (!client.isSelected()) {
                    client.fireClientEvent(
                              new DTClientEvent(client.getComponent(),
                                                1));
                }
                updateTitle();
                updateMenuBar();
                updateToolBar();
                updateStatusBar();
                getRootPane().revalidate();
                repaint();
            }
        }
    } // end of mergeClient()


    /**
     * Unmerge a client
     */

    void unmergeClient(DTClient client) {
        if (client == fSecondaryMerge) {
            fSecondaryMerge = null;
            // Unmerging a secondary client sets the desktop menu back to the primary merged
            // client.
            if (client.getMenuBar() == null) {
                if (fDesktopMenu != null) {
                    fDesktopMenu.setClient(fMergedClient);
                }
            }
            else {
                updateMenuBar();
                getRootPane().revalidate();
                repaint();
            }
        }
        else if (client == fMergedClient) {
            fMergedClient = null;
            updateTitle();
            updateMenuBar();
            updateToolBar();
            updateStatusBar();
            getRootPane().revalidate();
            repaint();
        }
    }


    /**
     * Merge a document container.
     */

    private void mergeContainer(DTDocumentContainer container) {
        if (container != fMergedContainer) {
            // While this frame or the desktop is closing, a container is not merged but parked in
            // fContainerToMergeIfNotClosed and the merge is cleared. attemptClose replays it if
            // the close is cancelled.
            if (isClosing() || fDesktop.isClosing()) {
                fContainerToMergeIfNotClosed = container;
                fMergedContainer = null;
                return;
            }

            fMergedContainer = container;

            // Unmerge the merged client if it belongs to another group.

            if (fMergedContainer != null
                     && fMergedClient != null
                     && fMergedContainer.getGroup() != null
                     && fMergedContainer.getGroup() != fMergedClient.getGroup()) {
                // A merged client from a different group is unmerged, so the menus never mix two
                // groups. The shared documents' container has no group and keeps the client.
                unmergeClient(fMergedClient);
            }

            if (fDesktopMenu != null) {
                fDesktopMenu.setDocumentContainer(container);
            }
            if (fWindowMenu != null) {
                fWindowMenu.setDocumentContainer(container);
            }
            updateMenuBar();
            updateToolBar();
            updateStatusBar();
            getRootPane().revalidate();
            repaint();
        }
    }


    /**
     * Set the controls for the shared documents area (the tool bar
     * and menus).
     */

    private void updateSharedDocumentControls() {
        DTDocumentContainer container = contains(fSharedDocuments)
                                            ? fSharedDocuments.getDocumentContainer()
                                            : (DTDocumentContainer)null;

        // fToolBar exists only in the main frame, which is the only frame that holds shared
        // documents.
        fToolBar.setDocumentContainer(container);
        if (fDesktopMenu != null) {
            fDesktopMenu.setDocumentContainer(container);
        }
        if (fWindowMenu != null) {
            fWindowMenu.setDocumentContainer(container);
        }
    }


    /**
     * Pass the selection to the selectable nearest to the nested location.
     */

    private void devolveSelection(DTNestedLocation nestedLocation) {
        // No selection is passed on while closing.
        if (isClosing() || fDesktop.isClosing()) {
            return;
        }

        DTSelectable selectable = fNestingContainer
                                       .getNearestSelectable(nestedLocation);
        if (selectable instanceof DTClient) {
            DTClient client = (DTClient)selectable;

            // While a group is being undocked or some client is already selected, the neighbour is
            // only merged and marked for focus. This keeps the existing selection; otherwise the
            // neighbour is selected outright.
            if (fDesktop.isUndockingGroup()
                    || fDesktop.getSelectionManager().getSelectedClient() != null) {
                mergeClient(client);
                fFocusRequestPending = true;
            }
            else {
                fDesktop.getSelectionManager().selectClient(client, true);
            }
        }
        else if (selectable instanceof DTGroup) {
            DTGroup group = (DTGroup)selectable;
            if (fDesktop.isUndockingGroup()
                    || fDesktop.getSelectionManager().getSelectedClient() != null) {
                mergeContainer(group.getDocumentContainer());
                fFocusRequestPending = true;
            }
            else {
                group.setSelected(true);
            }
        }
        else if (selectable instanceof DTDocuments) {
            DTDocuments documents = (DTDocuments)selectable;

            if (fDesktop.isUndockingGroup()
                    || fDesktop.getSelectionManager().getSelectedClient() != null) {
                mergeContainer(documents.getDocumentContainer());
                fFocusRequestPending = true;
            }
            else {
                documents.setSelected(true);
            }
        }
    } // end of devolveSelection()


    /**
     * Set the flag indicating the visibility of titles in internal frames
     */

    protected void setTitlesShowing(boolean show)
    {
        if (show != fAreTitlesShowing)
        {
            fAreTitlesShowing = show;

            //
            // Keep the action in sync.
            //

            if (fToggleTitlesAction != null)
            {
                fToggleTitlesAction.setSelected(show);
            }

            //
            // Handle each client in this frame which is not in a document container.
            //

            List clients = fDesktop.getClients();

            for (int i = 0, clientCount = clients.size(); i < clientCount; i++)
            {
                DTClient client = (DTClient)clients.get(i);
                DTLocation location = client.getLocation();
                // Only clients outside document containers get the title setting directly.
                // Documents follow the setting of their group or shared documents.
                if (location != null && location.getFrame() == this && !location.isInDocumentContainer())
                {
                    client.getInternalFrame().getTitleBar().setTitleShowing(show);
                }
            }

            //
            // Set the titles showing state of each group in this frame.
            //

            List groups = fDesktop.getGroups();

            for (int i = 0, groupCount = groups.size(); i < groupCount; i++)
            {
                DTGroup group = (DTGroup)groups.get(i);
                if (contains(group))
                {
                    group.getInternalFrame().getTitleBar().setTitleShowing(show);
                }
            }

            //
            // The shared documents area.
            //

            if (contains(fSharedDocuments))
            {
                fSharedDocuments.getInternalFrame().getTitleBar().setTitleShowing(show);
            }
        }
    }


    /**
     * Get an action to toggle the titles on the clients and groups in this frame.
     */

    public Action getToggleTitlesAction()
    {
        if (fToggleTitlesAction == null)
        {
            fToggleTitlesAction = new ToggleTitlesAction();
        }

        return fToggleTitlesAction;
    }


    /**
     * Get the attached close action
     */

    public Action getCloseAction()
    {
     if ( fCloseAction == null )
          fCloseAction = new CloseAction();

        return fCloseAction;
    }


    /**
     * The saved state of a client frame.
     */

    private static class State implements DTRecoverableState
    {
        DTFloatingLocation fLocation;
        boolean fIsStatusBarVisible;
        boolean fAreTitlesShowing;
        List fToolBarStates;
        Object fNestState;
        Object fDocumentContainerState;
        DTNestedLocation fDocumentContainerLocation;

        /**
         * Create a state from a DTMultipleClientFrame.  If useGroupState
         * is true, the frame location is not saved.
         */

        State(DTMultipleClientFrame frame, boolean useGroupState) {
            // With useGroupState the frame location is left null and is not saved.
            if (!useGroupState) {
                // A copy with frame and container cleared, so the saved state holds no reference
                // to live frames.
                fLocation = new DTFloatingLocation(frame.fFrameLocation);
                fLocation.setFrame(null);
                fLocation.setContainer(null);
                int extendedState = frame.getExtendedState();
                // A minimized main frame is never recorded as minimized.
                fLocation.setMinimized(
                     extendedState == Frame.ICONIFIED && !frame.isMainFrame());
            }

            // Save UI state.

            fIsStatusBarVisible = frame.isStatusBarVisible();
            fAreTitlesShowing = frame.fAreTitlesShowing;

            // Save the tool bar states.

            DTToolBarContainer toolBarContainer = frame.fToolBarContainer;
            if (toolBarContainer != null) {
                fToolBarStates = new ArrayList();
                for (int i = 0, size = toolBarContainer.getToolBarCount(); i < size; ++i) {
                    fToolBarStates.add(toolBarContainer.getState(i));
                }
            }

            // Save the state of the nesting container.

            fNestState = frame.fNestingContainer.getState(useGroupState);

            // Save the shared document container state and location.
            // If the shared documents are in the frame, update the
            // location's size from their internal frame.

            fDocumentContainerState = frame.fSharedDocuments == null
                                          ? null
                                          : frame.fSharedDocuments.getDocumentContainer().getState();
            // This is the frame's own location object, not a copy. Resizing it below also changes
            // fSharedDocumentLocation.
            fDocumentContainerLocation = frame.fSharedDocumentLocation;
            if (frame.contains(frame.fSharedDocuments)) {
                fDocumentContainerLocation.setFrameSize(
                      frame.fSharedDocuments.getInternalFrame().getWidth(),
                      frame.fSharedDocuments.getInternalFrame().getHeight());
            }

        }


        /**
         * Create a state given an element (constructed from XML)
         * that has this state's data.
         */

        State(SimpleElement frameElement) throws DataFormatException {
            Assert._assert(FRAME_TAG.equals(frameElement.getTagName()));

            String statusBarShowing = frameElement.getAttribute(STATUS_BAR_ATTRIBUTE);
            // A missing or empty attribute means yes. Any value other than yes, ignoring case,
            // means no.
            fIsStatusBarVisible = statusBarShowing == null
                                    || statusBarShowing.length() == 0
                                    || YES_VALUE.equalsIgnoreCase(statusBarShowing);

            String titlesShowing = frameElement.getAttribute(TITLES_ATTRIBUTE);
            fAreTitlesShowing = titlesShowing == null
                                    || titlesShowing.length() == 0
                                    || YES_VALUE.equalsIgnoreCase(titlesShowing);

            SimpleNodeList frameElementChildren = frameElement.getChildElements();

            // ToolBar children build the list in order, and a later nesting element replaces an
            // earlier one. Unknown children are ignored.
            for (int i = 0, len = frameElementChildren.getLength(); i < len; ++i) {
                SimpleElement child =(SimpleElement)frameElementChildren.item(i);
                String nodeName = child.getNodeName();
                if ("Location".equals(nodeName)) {
                    DTLocation location = DTLocation.fromXML(child);
                    if (!(location instanceof DTFloatingLocation)) {
                        throw new DataFormatException("Incorrect Location Type");
                    }
                    fLocation = (DTFloatingLocation)location;
                }
                else if ("ToolBar".equals(nodeName)) {
                    if (fToolBarStates == null) {
                        fToolBarStates = new ArrayList();
                    }
                    fToolBarStates.add(DTToolBarContainer.stateFromXML(child));
                }
                else if ("Split".equals(nodeName)
                            || "View".equals(nodeName)
                            || "Tabbed".equals(nodeName)
                            || "Documents".equals(nodeName))
                {
                    fNestState = DTNestingContainer.stateFromXML(child);
                }
                else if ("DocumentArea".equals(nodeName)) {
                    fDocumentContainerState = DTDocumentContainer.stateFromXML(child);

                    SimpleNodeList locationNodes
                          = child.getChildrenByTagName("Location");
                    // Only the first Location under DocumentArea is used, and it must be nested.
                    if (locationNodes.getLength() > 0) {
                        DTLocation nestedLocation
                            = DTLocation.fromXML((SimpleElement)locationNodes.item(0));
                        if (!(nestedLocation instanceof DTNestedLocation)) {
                            throw new DataFormatException("Invalid Location for DocumentArea");
                        }
                        fDocumentContainerLocation = (DTNestedLocation)nestedLocation;
                    }
                }
            }
        }


        Element toXML(Document result) {
            Element frameElement = result.createElement(FRAME_TAG);

            // These literals match YES_VALUE and NO_VALUE read back by the XML constructor.
            frameElement.setAttribute(STATUS_BAR_ATTRIBUTE, fIsStatusBarVisible ? "yes" : "no");
            frameElement.setAttribute(TITLES_ATTRIBUTE, fAreTitlesShowing ? "yes" : "no");

            // Add the tool bar states.

            if (fToolBarStates != null) {
                for (int i = 0, size = fToolBarStates.size(); i < size; ++i) {
                    frameElement.appendChild(
                          DTToolBarContainer.stateToXML(fToolBarStates.get(i), result));
                }
            }

            // Add the location.

            if (fLocation != null) {
                frameElement.appendChild(fLocation.toXML(result));
            }

            // Add the nesting container state.

            if (fNestState != null) {
                Element splitElement
                      = DTNestingContainer.stateToXML(fNestState, result);
                if (splitElement != null) {
                    frameElement.appendChild(splitElement);
                }
            }

            // Add the document container state.

            if (fDocumentContainerState != null) {
                Element documentAreaElement
                      = DTDocumentContainer.stateToXML(fDocumentContainerState, result);

                // Add the document container location.

                documentAreaElement.appendChild(fDocumentContainerLocation.toXML(result));
                frameElement.appendChild(documentAreaElement);
            }

            return frameElement;

        } // end of toXML()

    } // end of class State


    /**
     * Preserved information about a client menu bar that was augmented
     * with the desktop and window menus.
     */

    protected class ClientMenuInfo
    {
        JMenu fClientDesktopMenu;
        JMenu fClientWindowMenu;
        /**
         * Positions of the client's own desktop and window menus before they were replaced.
         */
        int fClientDesktopIndex, fClientWindowIndex;

        DTDesktopMenu fTrueDesktopMenu;
        DTWindowMenu fTrueWindowMenu;
        Border fBorder;
    }

    /**
     * The selection of a group or documents internal frame changed.
     * Merge the newly selected document container or unmerge the old one.
     */

    public void itemStateChanged(ItemEvent e) {
        // Get the document container.

        DTInternalFrame iframe = (DTInternalFrame)e.getItem();
        DTDocumentContainer container = null;
        // Any other internal frame gives a null container.
        if (iframe instanceof DTGroupFrame) {
            DTGroupFrame gframe = (DTGroupFrame)iframe;
            container = gframe.getDocumentContainer();
        }
        else if (iframe instanceof DTDocumentsFrame) {
            DTDocumentsFrame dframe = (DTDocumentsFrame)iframe;
            container = dframe.getDocumentContainer();
        }

        if (e.getStateChange() == ItemEvent.SELECTED) {
            mergeContainer(container);
        }
        else if (fMergedContainer == container && isActive()) {
            mergeContainer(null);
        }
    }


    /**
     * Part of DTDocumentContainer.ArrangementListener.
     * Make sure the title in the frame title bar is
     * right.
     */

    public void arrangementChanged(DTDocumentContainer documentContainer,
                                   int oldArrangement,
                                   int newArrangement) {
        updateTitle();
    }


    /**
     * Update the frame title.  The main frame's title is not changed here.
     */

    protected void updateTitle() {
        if (fIsMainFrame) {
            return;
        }

        String title = fBaseTitle;

        if (fMergedClient != null
                && !fMergedClient.isSingleton()
                && fMergedClient.getGroup().getDocumentContainer().getArrangement()
                       == 1) {
            // The merged client's title is appended only for arrangement 1. Base title "Base" and
            // client "Doc1" give "Base - Doc1".
            title += " - " + fMergedClient.getTitle();

        }
        if (getTitle() != title) {
            setTitle(title);
        }
    }


    /**
     * Replace the menu bar with one for the current merged client and group.
     */

    protected void updateMenuBar() {

        JMenuBar old = getJMenuBar();

        // The old bar is detached before it is disposed or restored, so the frame never shows a
        // bar that is being changed.
        setJMenuBar(null);

        // Dispose an old DTMenuBar; otherwise restore the old client
        // menu bar to its former self.

        if (old instanceof DTMenuBar) {
            ((DTMenuBar)old).dispose();
        }
        else if (old != null) {
            restoreClientMenuBar(old);
        }

        // Get rid of the desktop and window menus on the Mac.
        // Otherwise just inform the desktop menu of the client.

        if (PlatformInfo.isMacintosh()) {
            // On the Mac the desktop and window menus are dropped on every update. getDesktopMenu
            // and getWindowMenu create them again when asked.
            if (fDesktopMenu != null) {
                fDesktopMenu.dispose();
                fDesktopMenu = null;
            }
            if (fWindowMenu != null) {
                fWindowMenu.dispose();
                fWindowMenu = null;
            }
        }
        else if (fDesktopMenu != null) {
            fDesktopMenu.setClient(getLastMergedClient());
        }

        // No new menu bar while closing.

        if (isClosing() || fDesktop.isClosing()) {
            // While closing, the frame is left without a menu bar.
            return;
        }

        // Use the client's own menu bar if it does not merge menus and
        // is not empty, otherwise create a new menu bar.

        DTGroup displayGroup = fGroup;

        // A main frame has no fGroup, so it uses the group of the merged container for the menus.
        if (displayGroup == null && fMergedContainer != null) {
            displayGroup = fMergedContainer.getGroup();
        }

        JMenuBar menuBar;
        // The client's own bar is used only when it refuses merging and has at least one menu. It
        // is then augmented with the frame's desktop and window menus and undone by
        // restoreClientMenuBar next time.
        if (fMergedClient == null || fMergedClient.isMenuMergeEnabled()) {
            menuBar = createMenuBar(fMergedClient, displayGroup);
        }
        else {
            menuBar = fMergedClient.getMenuBar();
            if (menuBar == null || menuBar.getMenuCount() == 0) {
                menuBar = createMenuBar(fMergedClient, displayGroup);
            }
            else {
                augmentClientMenuBar(menuBar);
            }
        }

        // take care of the secondary client if present.
        if( fSecondaryMerge != null && fSecondaryMerge.isMenuMergeEnabled() && fSecondaryMerge.getMenuBar() != null )
        {
            // The secondary client's menus can only be merged into a bar built by the frame.
            if( menuBar instanceof DTMenuBar )
                ((DTMenuBar)menuBar).merge(fSecondaryMerge.getMenuBar());
        }
        setJMenuBar(menuBar);
    } // end of updateMenuBar()


    /**
     * Get the window menu for the frame.
     */

    public DTWindowMenu getWindowMenu() {
        if (fWindowMenu == null) {
            fWindowMenu = new DTWindowMenu(fDesktop, this);
            fWindowMenu.setDocumentContainer(fMergedContainer);
        }
        return fWindowMenu;
    }


    /**
     * Replace any desktop and window menus of a client menu bar with
     * this frame's, placed before the "Help" menu if there is one.
     * The replaced menus are remembered for restoreClientMenuBar.
     */

    protected void augmentClientMenuBar(JMenuBar menuBar) {
        if (fClientMenuInfo == null) {
            fClientMenuInfo = new ClientMenuInfo();
        }

        // The client's border is kept so restoreClientMenuBar can put it back.
        fClientMenuInfo.fBorder = menuBar.getBorder();
        menuBar.setBorder(DTBorderFactory.createMenuBarBorder());

        // Turn off the more menu while changing the menus and
        // turn it back on afterwards.
        boolean needToRestoreMoreMenu = false;
        MJMenuBar mjMenuBar = null;
        // The more menu is switched off while menus are removed and inserted, so menu counts and
        // indexes refer only to real menus. It is switched back on at the end.
        if (menuBar instanceof MJMenuBar) {
            mjMenuBar = (MJMenuBar)menuBar;
            needToRestoreMoreMenu = mjMenuBar.hasMoreMenu();
            if (needToRestoreMoreMenu) {
                mjMenuBar.setMoreMenuEnabled(false);
            }
        }

        // Make the true desktop and window menu.

        fClientMenuInfo.fTrueDesktopMenu
            = new DTDesktopMenu(fDesktop, this, getLastMergedClient(), fGroup);
        fClientMenuInfo.fTrueWindowMenu = new DTWindowMenu(fDesktop, this);

        // Precondition: fMergedClient is not null, which updateMenuBar guarantees. A singleton
        // client gets menus with no document container.
        if (!fMergedClient.isSingleton()) {
            DTDocumentContainer container = contains(fSharedDocuments)
                                                ? fSharedDocuments.getDocumentContainer()
                                                : fMergedClient.getGroup().getDocumentContainer();
            fClientMenuInfo.fTrueDesktopMenu.setDocumentContainer(container);
            fClientMenuInfo.fTrueWindowMenu.setDocumentContainer(container);
        }

        // Find the client's menus with the same names and the help menu.

        int helpIndex = -1;
        // Menus are matched by text, ignoring case, against the frame's desktop and window menus
        // and the localized Help label.
        for (int i = 0; i < menuBar.getMenuCount(); ++i) {
             JMenu menu = menuBar.getMenu(i);
             String menuString = menu.getText();

             if (fClientMenuInfo.fTrueDesktopMenu.getText().equalsIgnoreCase(menuString)) {
                 fClientMenuInfo.fClientDesktopMenu = menu;
                 fClientMenuInfo.fClientDesktopIndex = i;
             }
             else if (fClientMenuInfo.fTrueWindowMenu.getText().equalsIgnoreCase(menuString)) {
                 fClientMenuInfo.fClientWindowMenu = menu;
                 fClientMenuInfo.fClientWindowIndex = i;
             }
             else if (MJUtilities.intlString("labelHelp").equalsIgnoreCase(menuString)) {
                 helpIndex = i;
             }
        }

        if (fClientMenuInfo.fClientDesktopMenu != null) {
            menuBar.remove(fClientMenuInfo.fClientDesktopMenu);
            --helpIndex;
        }

        if (fClientMenuInfo.fClientWindowMenu != null) {
            menuBar.remove(fClientMenuInfo.fClientWindowMenu);
            --helpIndex;
        }

        // Example: File, Desktop, Window, Help gives helpIndex 3, and removing the client's two
        // menus brings it to 1. The frame's menus then go in at 1 and 2, just before Help. With no
        // Help menu the index stays negative and both are appended.
        if (helpIndex >= 0) {
            menuBar.add(fClientMenuInfo.fTrueDesktopMenu, helpIndex);
            menuBar.add(fClientMenuInfo.fTrueWindowMenu, helpIndex + 1);
        }
        else {
            menuBar.add(fClientMenuInfo.fTrueDesktopMenu);
            menuBar.add(fClientMenuInfo.fTrueWindowMenu);
        }

        if (needToRestoreMoreMenu) {
            ((MJMenuBar)menuBar).setMoreMenuEnabled(true);
        }

    } // end of augmentClientMenuBar()


    /**
     * Undo the changes made by augmentClientMenuBar.
     */

    protected void restoreClientMenuBar(JMenuBar menuBar) {
        if (fClientMenuInfo == null) {
            return;
        }

        // Without a prior augmentation there is nothing to undo.
        menuBar.setBorder(fClientMenuInfo.fBorder);

        boolean needToRestoreMoreMenu = false;
        MJMenuBar mjMenuBar = null;
        if (menuBar instanceof MJMenuBar) {
            mjMenuBar = (MJMenuBar)menuBar;
            needToRestoreMoreMenu = mjMenuBar.hasMoreMenu();
            if (needToRestoreMoreMenu) {
                mjMenuBar.setMoreMenuEnabled(false);
            }
        }

        // The frame's menus are removed and disposed before the client's own menus go back at
        // their old indexes.
        if (fClientMenuInfo.fTrueWindowMenu != null) {
            menuBar.remove(fClientMenuInfo.fTrueWindowMenu);
            fClientMenuInfo.fTrueWindowMenu.dispose();
            fClientMenuInfo.fTrueWindowMenu = null;
        }
        if (fClientMenuInfo.fTrueDesktopMenu != null) {
            menuBar.remove(fClientMenuInfo.fTrueDesktopMenu);
            fClientMenuInfo.fTrueDesktopMenu.dispose();
            fClientMenuInfo.fTrueDesktopMenu = null;
        }
        // If the window menu sat before the desktop menu, the desktop index is lowered by one
        // because the window menu is not back yet. For example, File, Window, Desktop, Help is
        // stripped to File, Help. Desktop goes in at 1, then Window at 1, which rebuilds the
        // original order.
        if (fClientMenuInfo.fClientDesktopMenu != null) {
            if (fClientMenuInfo.fClientWindowMenu != null
                    && fClientMenuInfo.fClientWindowIndex
                           < fClientMenuInfo.fClientDesktopIndex) {
                --fClientMenuInfo.fClientDesktopIndex;
            }
            if (menuBar.getMenuCount() > fClientMenuInfo.fClientDesktopIndex) {
                menuBar.add(fClientMenuInfo.fClientDesktopMenu,
                              fClientMenuInfo.fClientDesktopIndex);
            } else if( menuBar.getMenuCount() == fClientMenuInfo.fClientDesktopIndex )
                menuBar.add(fClientMenuInfo.fClientDesktopMenu);
            fClientMenuInfo.fClientDesktopMenu = null;
        }

        if (fClientMenuInfo.fClientWindowMenu != null) {
            if (menuBar.getMenuCount() > fClientMenuInfo.fClientWindowIndex) {
                menuBar.add(fClientMenuInfo.fClientWindowMenu,
                              fClientMenuInfo.fClientWindowIndex);
            } else if( menuBar.getMenuCount() == fClientMenuInfo.fClientWindowIndex )
                menuBar.add(fClientMenuInfo.fClientWindowMenu);
            fClientMenuInfo.fClientWindowMenu = null;
        }

          if (needToRestoreMoreMenu) {
              mjMenuBar.setMoreMenuEnabled(true);
          }

    } // end of restoreClientMenuBar()


    /**
     * Configure the tool bar for the merged client and the secondary merge.
     */

    protected void updateToolBar() {
        if (fToolBar != null) {
            fToolBar.setClient(fMergedClient);
            // Only a secondary client with a menu bar adds to the tool bar.
            if( fSecondaryMerge != null && fSecondaryMerge.getMenuBar() != null )
                fToolBar.merge(fSecondaryMerge.getMenuBar());
        }
    } // end of updateToolBar()


    /**
     * Configure the status bar given the current configuration.
     */

    protected void updateStatusBar() {
        MJStatusBar statusBar = null;
        // Precedence: the merged client's bar, then the merged group's bar, then the shared one.
        if (fMergedClient != null) {
            statusBar = fMergedClient.getStatusBar();
        }
        else if (fMergedContainer != null && fMergedContainer.getGroup() != null) {
            statusBar = fMergedContainer.getGroup().getStatusBar();
        }

        if (statusBar == null) {
            statusBar = fSharedStatusBar;
        }
        setStatusBar(statusBar);
    }

    /**
     * Add a drop target listener.  It is added to the shared documents
     * now if they exist, and when they are created later.  Only one
     * listener is kept.
     */

    public void addDropTargetListener(DropTargetListener listener) {
        // Only one listener is kept. A second add is ignored until the first is removed.
        if (fDropTargetListener == null) {
            if (fSharedDocuments != null) {
                fSharedDocuments.addDropTargetListener(listener);
            }
            fDropTargetListener = listener;
        }
    }

    /**
     * Remove a drop target listener.
     */

    public void removeDropTargetListener(DropTargetListener listener) {
        // Only the registered listener can be removed.
        if (fDropTargetListener == listener) {
            if (fSharedDocuments != null) {
                fSharedDocuments.removeDropTargetListener(listener);
            }
            fDropTargetListener = null;
        }
    }


    /**
     * Close this frame.  The main frame, or any frame when there can be
     * no main frame, closes the desktop.  A group frame closes its group's
     * docked clients and is disposed if that succeeds.
     */

    void attemptClose() {
        // The main frame, or any frame when no main frame is possible, closes the whole desktop.
        if (fIsMainFrame || !fDesktop.canHaveMainFrame()) {
            fDesktop.attemptClose();
        }
        else if (fGroup != null) {
                // Set before the transaction starts, so merges during it are deferred.
                fIsClosing = true;
            DTCloseTransaction transaction = fGroup.getCloseDockedTransaction();
            transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
                public void closeTransactionDone(boolean closed) {
                    if (closed) {
                       // Disposed before the group's frame and location are cleared.
                       dispose();
                        fGroup.setContainingFrame(null);
                        fGroup.setLocation(null);
                        fGroup.setClosed();
                        fIsClosing = false;
                    }
                    else {
                        // A cancelled close replays the deferred merges, container first.
                        fIsClosing = false;

                        // Merge what was deferred while closing.

                        if (fContainerToMergeIfNotClosed != null) {
                            mergeContainer(fContainerToMergeIfNotClosed);
                        }
                        if (fClientToMergeIfNotClosed != null) {
                            mergeClient(fClientToMergeIfNotClosed);
                        }
                    }
                    // Both deferred merges are cleared whether or not the close succeeded.
                    fClientToMergeIfNotClosed = null;
                    fContainerToMergeIfNotClosed = null;
                }
            });
            transaction.start();
        }
    } // end of attemptClose()


    /**
     * Reset the menu bar, tool bar and status bar, remove the groups
     * contained in this frame and dispose it.
     */

    public void dispose() {

        // Clearing the merged client first makes the updates below fall back to frame menus, tool
        // bar and status bar.
        fMergedClient = null;
        updateMenuBar();
        updateToolBar();
        updateStatusBar();
        if (fGroup != null) {
            // Gives back the maximize buttons borrowed in the constructor.
            fGroup.getGroupFrame().returnMaximizedButtons();
        }

        if (fToolBar != null) {
            fToolBar.dispose();
        }

        // Remove all groups contained in this frame.

        List groups = fDesktop.getGroups();
        // Groups are removed while the frame still exists, before the superclass disposes it.
        for (int i = 0, size = groups.size(); i < size; ++i) {
            DTGroup group = (DTGroup)groups.get(i);
            if (group.getLocation() != null && group.getContainingFrame() == this) {
                removeGroup(group);
            }
        }

        super.dispose();
    }


    /**
     * Save the frame state in the group.
     */

    void saveState() {
        if (fGroup != null) {
            // Group state excludes nothing, so the frame location is saved too.
            fGroup.saveFrameState(getRecoverableState(false));
        }
    }


    /**
     * Show the dock button and separator when
     * the main frame is created.
     */
    protected void mainFrameCreated() {
        super.mainFrameCreated();
        if (fDockButtonBox != null) {
           fDockButtonBox.setVisible(true);
        }
        if (fCornerSeparatorPanel != null) {
           fCornerSeparatorPanel.setVisible(true);
        }
    }

    /**
     * Hide the dock button and separator when
     * the main frame is destroyed.
     */
    protected void mainFrameDestroyed() {
        super.mainFrameDestroyed();
        if (fDockButtonBox != null) {
           fDockButtonBox.setVisible(false);
        }
        if (fCornerSeparatorPanel != null) {
           fCornerSeparatorPanel.setVisible(false);
        }
    }

    /**
     * Get a snapshot of this client frame that can be used
     * later to recover its layout.
     */

    DTRecoverableState getRecoverableState(boolean useGroupState) {
        return new State(this, useGroupState);
    }


    /**
     * Restore a state, as returned from getRecoverableState.
     */

    void restoreState(Object state) {
        if (state != null) {
            State lastState = (State)state;

            // Shared documents are built from the saved state only under document containment 1,
            // and only if none exist yet.
            if (fSharedDocuments == null
                    && lastState.fDocumentContainerState != null
                    && fDesktop.getDocumentContainment() == 1) {
                fSharedDocuments = new DTDocuments(fDesktop, lastState.fDocumentContainerState);
                if (fDropTargetListener != null) {
                    fSharedDocuments.addDropTargetListener(fDropTargetListener);
                }
            }

            if (lastState.fNestState != null) {
                fNestingContainer.restoreState(lastState.fNestState);
            }

            // A saved position is applied only to shared documents that are not docked.
            if (fSharedDocuments != null
                    && !contains(fSharedDocuments)
                    && lastState.fDocumentContainerLocation != null) {
                fSharedDocuments.setLastLocation(
                                         lastState.fDocumentContainerLocation);
            }

            setStatusBarVisible(lastState.fIsStatusBarVisible);
            setTitlesShowing(lastState.fAreTitlesShowing);

            if (fToolBarContainer != null && lastState.fToolBarStates != null) {
                for (int i = 0, len = lastState.fToolBarStates.size(); i < len; ++i) {
                    fToolBarContainer.restoreState(i, lastState.fToolBarStates.get(i));
                }
            }

            // If there is a non-null location in the state, restore it.

            if (lastState.fLocation != null) {

                DTFloatingLocation location = refineLocation(lastState.fLocation);
                location.setFrame(this);
                if (fGroup != null) {
                    fGroup.setLocation(location);
                }

                fFrameLocation = location;

                // The main frame gets its bounds before its extended state. A group frame gets
                // them only when it is neither maximized nor minimized.
                if (isMainFrame()) {
                    setBounds(location.getFrameBounds());
                }

                if (lastState.fLocation.isMaximized()) {
                    setExtendedState(Frame.MAXIMIZED_BOTH);
                }
                else if (lastState.fLocation.isMinimized()) {
                    setExtendedState(Frame.ICONIFIED);
                }
                else {
                    if (!isMainFrame()) {
                         setBounds(location.getFrameBounds());
                    }
                }
            }
        }

        // Relayout runs even when the state is null.
        invalidate();
        validate();
        repaint();
    } // end of restoreState()


    /**
     * Convert a state from getRecoverableState to XML
     */

    static Element stateToXML(Object state, Document document) {
        return ((State)state).toXML(document);
    }


    /**
     * Convert XML from stateToXML to a state.
     */

    static DTRecoverableState stateFromXML(SimpleElement frameElement)
                      throws DataFormatException {
        State result = new State(frameElement);
        return result;
    }


    /**
     * Listen to changes in DTClient and DTGroup.
     */

    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        if (source instanceof DTClient) {
            DTClient client = (DTClient)source;
            // Property names are compared by identity, so the firing code must pass these same
            // constant strings.
            if (e.getPropertyName() == "Client Selected") {
                if (((Boolean)e.getNewValue()).booleanValue()) {
                    fIsClosing = false;
                    setSelectedClient(client);
                    // Remember which client frame should receive focus for this selection.
                    // FocusTracker then ignores focus that passes through other client frames
                    // first. The expectation is dropped if the focus is already inside that frame
                    // or nobody has focus.
                    fExpectedFocusFrame = client.getClientFrame();
                    Component focusComponent =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    if (focusComponent == null
                        || SwingUtilities.isDescendingFrom(focusComponent, fExpectedFocusFrame))
                    {
                        // no focus owner, or the client frame already has the focus
                        fExpectedFocusFrame = null;
                    }
                }
                else {
                    clearSelectedClient(client);
                    // A deselected client stays merged unless this frame is active and no client
                    // is selected anywhere on the desktop. Menus therefore stay put when the
                    // selection moves to another window.
                    if (isActive() && fDesktop.getSelectionManager().getSelectedClient() == null) {
                        unmergeClient(client);
                    }
                }
            }
            else if (fMergedClient != client) {
                // Events other than selection are only of interest for the merged client.
                // Selection events fall through, but their name matches none of the checks below.
                return;
            }

            if (e.getPropertyName() == DTClientProperty.TITLE.toString()) {
                updateTitle();
            }
            else if (e.getPropertyName() == DTClientProperty.MENU_BAR.toString()
                         || e.getPropertyName() == DTClientProperty.DONT_MERGE_MENU.toString()) {
                updateMenuBar();
                updateToolBar();
                getRootPane().revalidate();
                repaint();
            }
            else if (e.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
                if (fDesktopMenu != null) {
                    fDesktopMenu.refreshClient(getLastMergedClient());
                }
            }

            else if (e.getPropertyName() == DTClientProperty.STATUS_BAR.toString()) {
                updateStatusBar();
                getRootPane().revalidate();
                repaint();
            }
            else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_CLOSE.toString()) {
                updateMenuBar();
            }
            else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_UNDOCK.toString()
                     && fDesktopMenu != null) {
                fDesktopMenu.refreshClient(getLastMergedClient());
            }
        }
        else if (source == fGroup
                     || (fMergedContainer != null
                          && source == fMergedContainer.getGroup())) {
            if (e.getPropertyName() == DTGroupProperty.MENU_BAR.toString()) {
                updateMenuBar();
                updateToolBar();
                getRootPane().revalidate();
                repaint();
            }
            else if (e.getPropertyName() == DTGroupProperty.STATUS_BAR.toString()) {
                if (source == fGroup) {
                    // A new status bar from this frame's own group becomes the shared status bar,
                    // used whenever no client or merged group supplies one.
                    fSharedStatusBar = (MJStatusBar)e.getNewValue();
                }
                updateStatusBar();
                getRootPane().revalidate();
                repaint();
            }
            else if (e.getPropertyName() == DTGroupProperty.PERMIT_USER_CLOSE.toString()) {
                updateMenuBar();
            }
            else if (e.getPropertyName() == DTGroupProperty.PERMIT_USER_UNDOCK.toString()
                         && fDesktopMenu != null) {
                fDesktopMenu.refreshClient(getLastMergedClient());
            }
        }
    } // end of propertyChange()


    /**
     * The action giving the "Titles" menu item.
     */

    class ToggleTitlesAction extends MJAbstractAction
    {
        public ToggleTitlesAction()
        {
            super(Desktop.sRes.getString("menuitem.Titles"));
            setComponentName("ToggleTitles");
            setSelected(fAreTitlesShowing);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The new setting is read from the source button, so the action must be attached to a
            // toggle button.
            AbstractButton b = (AbstractButton)e.getSource();

            setTitlesShowing(b.isSelected());
        }
    } // end of class ToggleTitlesAction

    /**
     * The action giving the "Close" menu item.  It attempts to close
     * this frame.
     */
    class CloseAction extends MJAbstractAction
    {
        public CloseAction()
        {
            // Name the action after the group, or else the desktop.

            Object[] nameArgs = new Object[1];

            if ( fGroup != null )
                nameArgs[0] = fGroup.getTitle();
            else
                nameArgs[0] = fDesktop.getDesktopName();

            // Named after the group title, or the desktop name when there is no group.
            setName(MessageFormat.format(Desktop.sRes.getString("menuitem.CloseThis"), nameArgs));
            setComponentName("Close"+nameArgs[0]);
            putValue(Action.SMALL_ICON, Desktop.CLOSE_ICON);
        }

        public void actionPerformed(ActionEvent e)
        {
             attemptClose();
        }
    } // end of class CloseAction


    /**
     * Handles opening, activation, iconification, state changes and
     * closing of this frame.
     */

    class LocalWindowListener extends WindowAdapter {

        // Invoked when a window has been opened.

        public void windowOpened(WindowEvent e) {
            // Request focus for the merged client once the window is shown.

            fFocusRequestPending = true;
            // Focus is requested after the window is shown. During a layout restore only the main
            // frame asks for it.
            if (fMergedClient != null
                    && (!fDesktop.isRestoringLayout() || fIsMainFrame)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fMergedClient != null && isActive()) {
                            fMergedClient.requestFocus();
                            fFocusRequestPending = false;
                        }
                    }
                });
            }
        } // end of windowOpened


       /**
        * Select the merged container or client when the frame becomes active.
        * Also tell the focus tracker when the window becomes active.
        */

        public void windowActivated(WindowEvent e) {
            // Activation ends any pending close state.
            fIsClosing = false;
            if (!fDesktop.isRestoringLayout()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The frame may have become inactive by the time
                        // this runs; then don't do anything.
                        if (!isActive())
                        {
                            fFocusRequestPending = false;
                            return;
                        }

                        // Deferred so focus changes settle first. With no merged client the merged
                        // container is selected; otherwise an unselected merged client is selected
                        // via the selection manager.
                        if (fMergedClient == null && fMergedContainer != null)
                        {
                            fMergedContainer.setSelected(true);
                        }
                        else if (fSelectedClient == null && fMergedClient != null)
                        {
                             // A client still marked selected is only reselected locally, with
                             // focus if requested.
                             if (fMergedClient.isSelected()) {
                                setSelectedClient(fMergedClient);
                                if (fFocusRequestPending) {
                                    fMergedClient.requestFocus();
                                }
                            }
                             else {
                               fDesktop.getSelectionManager().selectClient(fMergedClient, fFocusRequestPending);
                            }
                        }
                        fFocusRequestPending = false;
                    }
                });
            }

            // let the focus tracker know about window activation
            fFocusTracker.frameActivated();
        }


       /**
        * In order to maintain correct selection and merge, deselect
        * all the clients and documents.
        */

        public void windowDeactivated(WindowEvent e) {
            // If we have a secondary selection, remember to give focus to it when we come back.
            if (fSecondarySelection != null)
            {
                fSecondarySelection.setSelected(false);
                fFocusRequestPending = true;
             }
            // Selections are dropped on deactivation but merges stay, so windowActivated can
            // restore them.
            if (fSelectedClient != null) fSelectedClient.setSelected(false);
            if (fMergedContainer != null) fMergedContainer.setSelected(false);
            // let the focus tracker know about window deactivation
            fFocusTracker.frameDeactivated();
        }


        /**
         * Record the minimized state and, on Unix, hide the owned
         * on-top client windows.
         */

        public void windowIconified(WindowEvent e) {
            // The minimized state is recorded in the group's last out location.
            if( fGroup != null )
                fGroup.getLastOutLocation().setMinimized(true);
            if (PlatformInfo.isUnix()) {
                Window ownedWindows[]
                     = DTMultipleClientFrame.this.getOwnedWindows();
                for (int i = 0; i < ownedWindows.length; ++i) {
                    // On Unix, owned on-top client windows are hidden with the frame.
                    if (ownedWindows[i] instanceof DTOnTopClientWindow) {
                        ownedWindows[i].setVisible(false);
                    }
                }
            }
        }


        /**
         * Record the restored state and, on Unix, show the owned
         * on-top client windows that have a client.
         */

        public void windowDeiconified(WindowEvent e) {
            if( fGroup != null )
                fGroup.getLastOutLocation().setMinimized(false);
            if (PlatformInfo.isUnix()) {
                Window ownedWindows[]
                         = DTMultipleClientFrame.this.getOwnedWindows();
                for (int i = 0; i < ownedWindows.length; ++i) {
                    // Only on-top windows that still have a client are shown again.
                    if (ownedWindows[i] instanceof DTOnTopClientWindow
                            && ((DTOnTopClientWindow)ownedWindows[i]).getClient() != null) {
                        ownedWindows[i].setVisible(true);
                    }
                }
            }
        }


        // Called when the window's state changes.  Record whether the
        // frame is maximized.

        public void windowStateChanged(WindowEvent e) {

            int state = getExtendedState();
            // -1 is treated as not maximized; otherwise both maximize bits must be set.
            boolean isMaximized = state != -1 && (state & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;

            // These calls update the saved frame layout

            fFrameLocation.setMaximized(isMaximized);
            if (fGroup != null) {
                fGroup.getLastOutLocation().setMaximized(isMaximized);
            }
        } // end of windowStateChanged


        // Ask the Desktop to do all the usual work.

        public void windowClosing(WindowEvent e) {

            // Ignore the close while any frame is closing.

            if (fDesktop.isAnyFrameClosing()) return;

            // Close requests are ignored while any frame is closing.
            attemptClose();
        }
    } // end of class LocalWindowListener


    /**
     * Tracks the focus owner within this frame and selects the client
     * whose frame gets the focus.
     */

    private class FocusTracker implements FocusListener {
        private Component fFocusOwner = null;

        public void frameActivated() {
            // On activation, start listening on the component that had focus last in this frame. A
            // component outside the frame is not tracked.
            fFocusOwner = DTMultipleClientFrame.this.getMostRecentFocusOwner();
            if (fFocusOwner != null && !SwingUtilities.isDescendingFrom(fFocusOwner, DTMultipleClientFrame.this)) {
                fFocusOwner = null;
            }
            if (fFocusOwner != null) {
                fFocusOwner.addFocusListener(this);
            }
        }

        public void frameDeactivated() {
            if (fFocusOwner != null) {
                fFocusOwner.removeFocusListener(this);
                fFocusOwner = null;
            }
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            // temporary focus changes don't change our selection
            if (e.isTemporary()) return;

            // Follow the focus to the component that gets it.

            if (fFocusOwner != null) {
                fFocusOwner.removeFocusListener(this);
                fFocusOwner = null;
            }
            // The listener follows the focus. It moves to the component that received it, but only
            // if that component is inside this frame.
            fFocusOwner = e.getOppositeComponent();
            if (fFocusOwner != null && !SwingUtilities.isDescendingFrom(fFocusOwner, DTMultipleClientFrame.this)) {
                fFocusOwner = null;
            }
            if (fFocusOwner != null) {
                fFocusOwner.addFocusListener(this);

                if (isActive()) {
                    DTClientFrame toLeave = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, fFocusOwner);
                    // Focus leaving the secondary selection's client frame ends that secondary
                    // selection.
                    if (fSecondarySelection != null && fSecondarySelection.getClientFrame() != toLeave) {
                        fSecondarySelection.setSelected(false);
                    }
                    // Only the expected client frame, or any client frame when none is expected,
                    // takes the selection from a focus change. Other client frames the focus
                    // passes through on the way are ignored.
                    if (toLeave != null && (fExpectedFocusFrame == null || toLeave == fExpectedFocusFrame)) {
                        // a lightweight client frame is selected here
                        if (toLeave.getParent() != null && toLeave.getParent().isLightweight()) {
                            // Only client frames hosted in a lightweight parent are selected from
                            // here.
                            fDesktop.getSelectionManager().selectClient(toLeave.getClient(), false);
                        }
                        fExpectedFocusFrame = null;
                    }
                }
            }
        } // end of focusLost()
    } // end of class FocusTracker


    /**
     * Keeps the frame location up to date when the frame is moved or
     * resized while not maximized.
     */

    class LocalComponentListener extends ComponentAdapter {
        /**
         * Invoked when component's position changes.
         */

        public void componentMoved(ComponentEvent e) {
            boolean maximized = (getExtendedState() & MAXIMIZED_BOTH)
                                    == MAXIMIZED_BOTH;
            // Moves made while maximized are not recorded, so the normal bounds survive for
            // restoring.
            if (!maximized) {
                fFrameLocation.setFrameLocation(getX(), getY());
            }
        }

        /**
         * Invoked when component's size changes.
         */

        public void componentResized(ComponentEvent e) {
            boolean maximized = (getExtendedState() & MAXIMIZED_BOTH)
                                    == MAXIMIZED_BOTH;
            if (!maximized) {
                // Same rule for size.
                fFrameLocation.setFrameSize(getWidth(), getHeight());
            }
        }
    } // end of class LocalComponentListener


    private void logFocus(Component c) {
        if (c == null) {
           System.out.println("No focus owner");
        }
        else {
            DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, c);
            if (frame != null) {
                System.out.println("Focus in " + frame.getClient().getShortTitle());
            }
            else if (c.getName() != null) {
                System.out.println(c.getName() + " has focus");
            }
            else {
                System.out.println(c.toString() + " has focus");
            }
        }
    }

} // end of class DTMultipleClientFrame
