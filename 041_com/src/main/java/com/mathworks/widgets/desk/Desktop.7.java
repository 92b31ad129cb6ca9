package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class Desktop implements DTWindowActivator
{
  protected final Vector<DTClient> fClients = new Vector<>();
  protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<>();
  protected DTMultipleClientFrame fMainFrame;
  protected final List<DTFrame> fFrames = new ArrayList<>();
  protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<>();
  protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);
  protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);
  protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager(this);
  protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<>());
  private final Set<DTClient> fFormerClients = new HashSet<>();
  protected boolean fRestoringLayout;
  protected boolean fUndockingGroup;
  protected boolean fUndockingGroups;
  private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance(this);

  // A client listener waiting for its target client to get a component.
  class ClientListenerData
  {
    DTClientListener fListener;
    Component fTargetComponent;
    String fTargetTitle;

    @Override
    public boolean equals( Object o )
    {
      if ( o instanceof ClientListenerData )
      {
        ClientListenerData data = (ClientListenerData) o;
        return fListener == data.fListener && fTargetComponent == data.fTargetComponent
            && fTargetTitle == data.fTargetTitle;
      }
      return false;
    }
  }

  @DeferredFacadeMethod
  protected void removeClient( DTClient client )
  {
    fSelectionManager.remove(client);
    fLayoutSaveManager.removeClient(client);
    // A showing client is taken out of its frame first.
    if ( client.getLocation() != null )
    {
      setClientShowing(client, false, null, false);
    }
    fClients.remove(client);
    Component component = client.getComponent();
    if ( component != null )
    {
      fComponentToClientMap.remove(component);
      if ( component instanceof DTClientBase )
      {
        ((DTClientBase) component).setParentDesktop(null);
      }
    }
    if ( client.isSingleton() )
    {
      if ( useToolstrip() )
      {
        fActionManager.removeAction(client.getSelectAction());
      }
      // Singleton indices follow list order. Removing B from [A, B, C] leaves C at position 1, so
      // its index is reset from 2 to 1.
      int index = fSingletons.indexOf(client);
      fSingletons.remove(client);
      // Renumber the singletons that followed the removed one.
      for ( ; index < fSingletons.size(); index++ )
      {
        fSingletons.get(index).setSingletonIndex(index);
      }
      // Guests that are not session guests are remembered after removal. The set is touched only
      // under its own lock.
      if ( client.isGuest() && !client.isSessionGuest() )
      {
        synchronized (fFormerClients)
        {
          fFormerClients.add(client);
        }
      }
    }
    DTGroup group = client.getGroup();
    if ( group != null )
    {
      group.remove(client);
    }
    // The client is flushed last, once it has left every structure.
    client.flush();
  }
  
  protected void showClient( DTClient client, DTLocation location, boolean select )
  {
    fDeferredFacade.setClientShowing(client, true, location, select);
  }
  
  
  protected void showClient( DTClient client, DTLocation location, boolean select, boolean hidden )
  {
    fDeferredFacade.setClientShowing(client, true, location, select, hidden);
  }
    
    
  @DeferredFacadeMethod
  protected void hideClient( DTClient client )
  {
    setClientShowing(client, false, null, false);
    client.setSelected(false);
  }
 

  @DeferredFacadeMethod
  protected void setClientShowing( DTClient client, boolean flag, DTLocation location, boolean selectFlag )
  {
    setClientShowing(client, flag, location, selectFlag, false);
  }
    

  // The internal logic for showing hidden clients and hiding showing clients.
  // Locating the client in the appropriate container is the overwhelming bulk of the logic here.
  @DeferredFacadeMethod
  protected void setClientShowing( DTClient client, boolean flag, DTLocation location, boolean selectFlag, boolean hiddenFlag )
  {
    if ( flag )
    {
      // Ignore show requests for single document interface applications.
      if ( !hasMainFrame() && mustHaveMainFrame() )
      {
        return;
      }

      // If the client doesn't have a component yet, wrap one around it now.  If one can't be
      // created, remove the client.
      if ( client.getComponent() == null )
      {
        Component comp = createClientComponentWrapper(client);
        if ( comp == null )
        {
          // The component stays null, so the check below returns without showing anything.
          removeClient(client);
        }
        else if ( client.getComponent() != comp )
        {
          // This is reached only when creating the wrapper did not already install it on the
          // client. Otherwise, registration and the pending listeners are skipped.
          client.setComponent(comp);
          registerClientComponent(client);
          if (client.getGroup() != null && client.getGroupPropertyProvider() != null) {
            client.getGroup().setPropertyProvider(client.getGroupPropertyProvider());
          }
        
          // Attach the pending listeners that target this client.
          synchronized (fPendingClientListeners) {
            // A synchronized list must be iterated while holding its lock. A matching entry is
            // removed, so its listener is attached to only one client and only once. Titles match
            // by equals and components by identity.
            for (Iterator iter = fPendingClientListeners.iterator(); iter.hasNext();) {
              ClientListenerData listenerData = (ClientListenerData) iter.next();
              if ((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) ||
                  (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                iter.remove();
                client.addClientListener(listenerData.fListener);
              }
            }
          }
        }
      }

      // Error checking.
      if ( client.getComponent() == null )
      {
        return;
      }

      // A hidden client that still has a location falls through and is added again.
      if ( client.getLocation() != null && !client.isHidden() )
      {
        // client is already showing
        if ( selectFlag )
        {
          client.setSelected(true, false);
          if ( !fRestoringLayout )
          {
            if( client.getLocation().isMinimized() )
            {
              client.requestFocusLater();
            }
            else if( client.getLocation().isAnchored() )
            {
              SwingUtilities.windowForComponent(client.getInternalFrame()).setVisible(true);
            }
            else
            {
              client.requestFocus();
            }
          }
        }
        return;
      }

      // Determine the frame (either local or on top) for the client.
      DTFrame container = null;
      Window onTopWindow = null;

      // Clients that can't dock always float.
      if ( !client.isDockable() )
      {
        // A client that can't dock falls back to its last location. If that location is absent or
        // docked, it gets a new floating location instead.
        if( location == null )
        {
          location = client.getLastLocation();
        }
        if ( location == null || location.isDocked() )
        {
          location = new DTFloatingLocation(true);
        }
      }
      
      DTGroup group = client.getGroup();
      if ( group != null )
      {
        if ( location == null )
        {
          // A docked maximized location gives way to the last nested one.
          location = client.getLastLocation();
          if( location != null && location.isDocked() && location.isMaximized() )
          {
            location = client.getLastNestedLocation();
          }
        }
        
        // An explicit location decides whether to dock; without one, shouldDock does.
        if ( (location != null) ? location.isDocked() : shouldDock(client) )
        {
          container = group.getContainingFrame();
          if ( container == null )
          {
            container = createUndockedFrame(group);
            group.setContainingFrame(container);
            // Creating the group's frame may already have shown the client.
            if ( client.getLocation() != null )
            {
              return;
            }
          }
        }
        else 
        {
          if ( location == null )
          {
            // Without a location, take the one of an undocked document of the group,
            // preferring the selected one.
            
            List undockedDocs = group.getUndockedDocuments();

            // The loop takes the location of the last document that isn't full screen, unless it
            // meets a selected one first. With documents A, B (selected) and C, none full screen,
            // B's location is used. With none selected, C's is used.
            if (undockedDocs.size() > 0) {
              Iterator docIt = undockedDocs.iterator();
              while (docIt.hasNext()) {
                DTClient doc = (DTClient) docIt.next();
                if (!doc.isFullScreen()) {
                  location = doc.getLocation();
                  if (doc.isSelected()) {
                    break;
                  }
                }
              }
            }
            else {
              location = group.getLastDocumentLocation();
              if (location != null && location.isDocked()) {
                location = null;
              }
            }
            
            // Work on a copy of the borrowed location.
            if ( location != null )
            {
              location = DTLocation.clone(location);
              
              if (location.isMinimized()) {
                ((DTFloatingLocation)location).setMinimized(false);
              }

              // Only when the group already has documents. Its first document keeps the borrowed
              // frame position.
              if ( group.getDocumentCount() > 0 && location instanceof DTFloatingLocation )
              {
                // Drop the absolute frame position.
                ((DTFloatingLocation)location).setFrameLocation(Integer.MIN_VALUE,Integer.MIN_VALUE);
              }
            }
          }
          
          if ( client.isSingleton() )
          {
            // Make sure the group is showing.
            if ( group.getLocation() == null )
            {
              setGroupShowing(group, true, null, false);
            }
            if ( client.getLocation() != null )
            {
              // Showing the group already showed the client.
              return;
            }
          }

          // Try to show undocked singletons on top if possible.
          if ( client.isSingleton() && client.onTopWhenUndocked() && group.getContainingFrame() != null )
          {
            onTopWindow = createOnTopWindow(client, location);
          }
          else
          {
            container = createUndockedFrame(client);
          }
        } // end of if group is undocked
      }
      else // group == null
      {
        if ( location == null )
        {
          location = client.getLastLocation();
          if( location != null && location.isDocked() && location.isMaximized() )
          {
            location = client.getLastNestedLocation();
          }
        }

        // This unminimizes the stored last undocked location in place, not a copy, but only when
        // the location passed in is that same object. During a layout restore, the minimized state
        // is kept.
        if (location != null && location == client.getLastUndockedLocation() && location.isMinimized() && ! fRestoringLayout) {
          ((DTFloatingLocation)location).setMinimized(false);
        }
        
        // Docked clients go back into the main frame.
        if ( fMainFrame != null && (location==null||location.isDocked()) &&
             (location!=null||!client.isDockableTearOff()) )
        {
          // Without a location, use the last docked one.
          container = fMainFrame;
          if( location == null )
          {
            location = client.getLastDockedLocation();
          }
        }
        else if ( client.isSingleton() && client.onTopWhenUndocked() && fMainFrame != null )
        {
          onTopWindow = createOnTopWindow(client, location);
        }
        else
        {
          container = createUndockedFrame(client);
        }
      }

      if ( onTopWindow != null )
      {
        if ( selectFlag )
        {
          // Anchored clients are not selected here.
          if ( !client.getLocation().isAnchored() )
          {
            client.setSelected(true, !fRestoringLayout);
            
            if ( !fRestoringLayout )
            {
              client.requestFocus();
            }
          }
        }
        // An anchored on-top window opened without selection stays invisible.
        onTopWindow.setVisible(selectFlag || !client.getLocation().isAnchored());
      }
      else if ( container != null )
      {
        // A new frame that should not take the focus opens unfocusable; once it has
        // opened, the frame that was active is brought back to front.
        if ( !fRestoringLayout &&
             container != fMainFrame &&
             !container.isVisible() && 
             !selectFlag && 
             !client.isSelected() &&
             ( client.getLastLocation() == null || !client.getLastLocation().isDocked() ) )
        {
          container.setFocusableWindowState(false);
          
          DTFrame activeFrame = null;
          
          // This finds the first active frame in fFrames. If no frame is active, nothing is
          // brought to front.
          for ( int i=0, count = fFrames.size(); i < count && activeFrame == null; i++ )
          {
            activeFrame = fFrames.get(i);
            if ( !activeFrame.isActive() )
            {
              activeFrame = null;
            }
          }
          
          final DTFrame frameToReactivate = activeFrame;
          container.addWindowListener(
            new WindowAdapter()
            {
              public void windowOpened(WindowEvent evt)
              {
                if( frameToReactivate != null )
                {
                  frameToReactivate.toFront();
                }
                evt.getWindow().setFocusableWindowState(true);
                evt.getWindow().removeWindowListener(this);
              }
            }
          );
        }
        
        if ( hiddenFlag )
        {
          // A hidden add skips selection, focus and showing the frame below.
          container.addClientHidden(client, location);
        }
        else
        {
          container.addClient(client, location);
        }
        
        if ( selectFlag )
        {
          if( !hiddenFlag )
          {
            // Whether selecting the client also activates it: for a docked client of a
            // minimized group, or for a client inside a tabbed pane.
            boolean frameActive = !fRestoringLayout
                && (group != null && isGroupMinimized(group) && client.getLocation() != null && client.getLocation().isDocked()
                    || SwingUtilities.getAncestorOfClass(DTTabbedPane.class, client.getComponent()) != null);

            // Frames that don't take part in desktop selection leave the client unselected, but
            // focus is still requested.
            if ( container.isParticipantInDesktopSelection() )
            {
              client.setSelected(true, frameActive);
            }
            
            if( !fRestoringLayout )
            {
              client.requestFocus();
            }
          }
        }

        // Show the frame.
        if ( !hiddenFlag && !fRestoringLayout && !container.isVisible() &&
        		(group == null || (container != group.getContainingFrame()) || !group.isOpening() && !group.isRestoringSingletons()) )
        {
          container.setVisible(true);

          // If the frame still isn't visible, mark a non-singleton client as not visible.
          if ( !container.isVisible() && !client.isSingleton() )
          {
            getWindowRegistry().setVisible(client, false);
          }
        }
      }
    }
    else if ( client.getLocation() != null )
    {
      // A docked client leaves the window null, so it is removed from its frame rather than having
      // a window disposed.
      Window window = null;
      if( ! client.getLocation().isDocked() )
      {
        window = SwingUtilities.windowForComponent(client.getInternalFrame());
      }
      if( window instanceof DTOnTopWindow )
      {
        window.dispose();
      }
      else
      {          
        DTFrame container = client.getLocation().getFrame();
        if ( container != null )
        {
          container.removeClient(client);
        }
      }
    }
  }

  protected boolean shouldDock( DTClient client )
  {
    // The client's last location always wins. Next, a non-singleton follows its group's rule, and
    // anything else docks.
    if ( client.getLastLocation() != null )
    {
      return client.getLastLocation().isDocked();
    }

    DTGroup group = client.getGroup();
    if ( group != null && (!client.isSingleton()) )
    {
      return shouldDockInGroup(group);
    }

    // Docked by default.
    return true;
  }

  private boolean shouldDockInGroup( DTGroup group )
  {
    // Check the most recently selected client.
    DTClient lastSelected = fSelectionManager.getMostRecentlySelected();
    // The most recently selected client of this group decides, if it is showing. A full-screen
    // client counts as docked when it was docked before going full screen.
    if ( lastSelected != null && lastSelected.getGroup() == group
        && lastSelected.getLocation() != null )
    {
      return lastSelected.getLocation().isDocked()
          || (lastSelected.isFullScreen() && lastSelected
              .wasDockedPriorToFullScreen());
    }
    
    if( getDocumentContainment() == 2 && group.getLocation() != null)
    {
    	return true;
    }
    else if (getDocumentContainment() == 1 && group.hasDockedDocuments()) {
      return true;
    }
    else if( group.getDocumentCount() == 1 && 
            ( group.getLastDocumentLocation() == null || group.getLastDocumentLocation().isDocked() ) )
    {
      return true;
    }
    
    
    return false;
  }

  /**
   * Show this client without first showing its frame if the frame
   * is not active.
   */
  protected void showClientWithoutActivatingFrame( DTClient client )
  {
    if ( !client.isShowing() )
    {
      setClientShowing(client, true, null, false);
    }
    
    DTFrame frame = client.getLocation().getFrame();
    // In an inactive multi-client frame, the client is merged without selecting or focusing it, so
    // the frame stays inactive.
    if( frame instanceof DTMultipleClientFrame && !frame.isActive() )
    {
      client.prepareToShow();
      ((DTMultipleClientFrame)frame).mergeClient(client);
    }
    else
    {
      client.setSelected(true, false);
      client.requestFocus();
    }
  }
  

  @DeferredFacadeMethod
  void setClientLocation( DTClient client, DTLocation location )
  {
    DTLocation oldLocation = client.getLocation();
    if ( location == null )
    {
      return;
    }

    // A client that isn't showing only records the location; it is used the next time the client
    // is shown.
    if ( oldLocation == null )
    {
      // If the location has not been set up yet, just keep track of it in
      // the client.
      client.setLastLocation(location);
    }
    // If the old and new locations are both undocked, just move the frame.
    else if ( !oldLocation.isDocked() && !location.isDocked() )
    {
      oldLocation.getFrame().setBounds(location.getFrameBounds());
    }
    else if (oldLocation.isDocked() && oldLocation instanceof DTFloatingLocation && location.isDocked() && location  instanceof DTFloatingLocation) {
      DTFloatingPane  floatingPane = (DTFloatingPane) SwingUtilities.getAncestorOfClass(DTFloatingPane.class, client.getInternalFrame());
      if (floatingPane != null) {
        DTFloatingLocation newLocation = null;
        // A bare minimized or maximized state is applied to a copy of the old location.
        if ((location.isMinimized() || location.isMaximized()) && !(((DTFloatingLocation)location).isLocationInitialized() || ((DTFloatingLocation)location).hasNormalizedLocation() || 
            ((DTFloatingLocation)location).isSizeInitialized() || ((DTFloatingLocation)location).hasNormalizedSize())) {
          newLocation = (DTFloatingLocation) DTLocation.clone(oldLocation);
          newLocation.setMinimized(location.isMinimized());
          newLocation.setMaximized(location.isMaximized());
        }
        else {
          newLocation = (DTFloatingLocation) location;
        }
        floatingPane.setLocation(client, newLocation);
        floatingPane.revalidate();
        floatingPane.repaint();
      }
    }
    else
    {
      if (oldLocation.isDocked() && !location.isDocked()) {
        // Listeners hear of the undock before it happens. They may remove the client or undock it
        // themselves, and both cases are checked below.
        client.fireClientEvent( new DTClientEvent( client.getComponent(), 6 ) );
        
        if( !fClients.contains(client) )
        {
          // The client was removed by a listener.
          return;
        }
        
        // If a listener already undocked the client, only adjust its frame bounds.
        oldLocation = client.getLocation();
        if ( oldLocation != null && !oldLocation.isDocked() )
        {
          Rectangle oldBounds = oldLocation.getFrameBounds();
          Rectangle newBounds = location.getFrameBounds();
          // The bounds are set only when they differ, so an identical request changes nothing.
          if ( oldBounds.x != newBounds.x ||
              oldBounds.y != newBounds.y ||
              oldBounds.width != newBounds.width ||
              oldBounds.height != newBounds.height )
          {
            oldLocation.getFrame().setBounds(newBounds);
          }
          return;
        }
      }
      
      // The client needs to be hidden in the old location and shown at the
      // new one.
      setClientShowing(client, false, null, false);
      // The hide must come first. A show request for a client that still has a location and isn't
      // hidden only reselects it and returns, so it would never move.
      setClientShowing(client, true, location, false);
    }
  }

  // The internal logic for showing hidden groups and hiding showing groups.
  @DeferredFacadeMethod
  void setGroupShowing( DTGroup group, boolean flag, DTLocation location, boolean selectFlag )
  {
    if ( flag )
    {
      // Ignore show requests for single document interface applications.
      if ( !hasMainFrame() && mustHaveMainFrame() )
      {
        return;
      }

      if ( group.getLocation() != null )
      {
        // Already showing.  Select on request.
        if ( selectFlag )
        {
          group.setSelected(true);
        }
      }
      else if ( group.isDockable() && ( (location != null && location.isDocked()) || ( location == null && fMainFrame != null && group.getContainingFrame() == fMainFrame ) ) )
      {
        // Dock it in the main frame.
        if ( location == null )
        {
          location = group.getLastDockedLocation();
          // A maximized docked location gives way to the last nested one.
          if( location != null && location.isMaximized() )
          {
            location = group.getLastNestedLocation();
          }
        }
        fMainFrame.addGroup(group, location);

        if ( selectFlag )
        {
          group.setSelected(true);
        }
      }
      else
      {
        // Create an undocked frame and add the group.
        DTFrame clientFrame = createUndockedFrame(group);
        group.setContainingFrame(clientFrame);
        if ( location != null )
        {
          clientFrame.setBounds(location.getFrameBounds());
        }
        clientFrame.setVisible(true);
      }
    }
    else if ( group.isShowing() )
    {
      DTMultipleClientFrame multipleFrame = (DTMultipleClientFrame)group.getContainingFrame();
      if ( multipleFrame != null )
      {
        // A closing group closes its singletons before its frame goes.
        if ( group.isClosing() )
        {
          group.closeSingletons();
        }
        
        // Hide the group and dispose the frame if it's not the main frame.
        if ( multipleFrame != fMainFrame )
        {
          multipleFrame.dispose();
          group.setContainingFrame(null);
        }
        else if (group.hasDocumentContainer())
        {
          multipleFrame.removeGroup(group);
        }
        // A null location marks the group as not showing.
        group.setLocation(null);
      }
    }
  }
  
  class GroupCloseDoneListener implements DTCloseTransaction.DoneListener {
    private DTGroup fGroup;
    private boolean fRemove;
    
    GroupCloseDoneListener(DTGroup group) {
      fGroup = group;
    }
    
    GroupCloseDoneListener(DTGroup group, boolean close) {
      fGroup = group;
      fRemove = close;
    }
    
    @Override
    public void closeTransactionDone(boolean actionDone) {
      // Nothing happens unless the close was carried out. A group built with the one-argument
      // constructor is hidden and closed but not removed.
      if (actionDone) {
        setGroupShowing(fGroup, false, null, false);
        fGroup.setClosed();
        
        if (fRemove) {
          removeGroup(fGroup);
        }
      }
    }
  }
  
 
  
  // Docks or undocks a group.  Does nothing without a main frame.
  @DeferredFacadeMethod
  void setGroupDocked( DTGroup group, boolean dockFlag )
  {
    // Without a main frame, neither docking nor undocking happens, and a group that can't dock is
    // never docked.
    if ( fMainFrame == null || ( dockFlag && !group.isDockable() ) )
    {
      // No place to dock to.
      return;
    }

    // Get the group's current containing window.
    DTLocation oldLocation = group.getLocation();
    // A group that isn't showing still has a containing frame, and that frame is the one left
    // behind.
    DTMultipleClientFrame oldFrame = (DTMultipleClientFrame) (( oldLocation == null )?group.getContainingFrame():oldLocation.getFrame());

    // Check if any action is necessary.
    if ( dockFlag )
    {
      // Docking.
      if ( oldLocation == null || oldLocation.isDocked() )
      {
        // Not showing or already docked: just mark the group as docked.
        group.setContainingFrame(fMainFrame);
        return;
      }
      else if ( !group.isDockable() )
      {
        return;
      }
    }
    else
    {
      if ( oldLocation == null )
      {
        // If no location exists, then all we have to do is mark the group as
        // undocked and get out.
        group.setContainingFrame(null);
        return;
      }
      else if( !oldLocation.isDocked() )
      {
	      // Ignore undock requests when the group is already undocked.
	      return;
	    }
	  }

	  if ( !dockFlag )
	  {
	    // This is cleared only after the new frame is shown at the end of the undock.
	    fUndockingGroup = true;
	  }

	  // Notify listeners that the group is changing state.
	  group.fireGroupEvent( new DTGroupEvent( group.getTitle(),
	                          ( dockFlag )?4:6 ) );

	  // Temporarily deselect the selected client of the group, if any.
	  DTClient singleToSelect = null;
           
	  DTClient selectedClient = fSelectionManager.getSelectedClient();
	  if ( selectedClient != null &&
	       selectedClient.getGroup() == group &&
	       selectedClient.getLocation() != null &&
	       selectedClient.getLocation().getFrame() == oldFrame )
	  {
      // The focus is saved before deselecting; the client is selected again after the move.
      selectedClient.saveFocus();
      selectedClient.setSelected(false);
	    singleToSelect = selectedClient;
	  }
    
    // Hide the on-top singletons while the group moves; they are shown again
    // afterwards, shifted along with the documents.
    List onTopSingletons = null;
    
    List singletons = group.getSingletons();	         
    if ( singletons.size() > 0 )
    {
      onTopSingletons = new ArrayList();

      Iterator is = singletons.iterator();
      while ( is.hasNext() )
      {
        DTClient singleton = (DTClient) is.next();
        DTLocation singletonLocation = singleton.getLocation();
        // Only undocked singletons in on-top windows are hidden. Docked ones move with the group.
        if ( singletonLocation != null && !singletonLocation.isDocked() &&
            SwingUtilities.windowForComponent(singleton.getInternalFrame()) instanceof DTOnTopWindow )
        {
          onTopSingletons.add(singleton);
          setClientShowing( singleton, false, null, false );
        }
      }
    }
    
    Point originalLocation = new Point();
    // This is the document container's screen origin before the move, compared with the origin
    // afterwards.
    SwingUtilities.convertPointToScreen( originalLocation, getDocumentContainer(group) );

    // Modify the location of the current document set.
    if ( getDocumentContainment() == 2 )
    {
      // The group leaves its old frame before the new one is chosen.
      oldFrame.removeGroup(group);

      // The group gets its new frame now, so that subsequent client changes
      // do not create another one.
      DTMultipleClientFrame newFrame = ( dockFlag ) ? fMainFrame
                         : createUndockedFrame(group);
      group.setContainingFrame(newFrame);
      
      if ( dockFlag )
      {
        DTLocation clientDockLocation = group.getLastDockedLocation();
        if( clientDockLocation != null && clientDockLocation.isMaximized() )
        {
          clientDockLocation = group.getLastNestedLocation();
        }
        newFrame.addGroup(group, clientDockLocation );
      }
    }
    else
    {
      // Document state to restore in the shared documents when docking.
      Object containerState = null;
      // Tabs edge to carry over; -2 means none.
      int tabsEdgeOfDocFrame = -2;
      // Arrangement for the group's own document container; -1 means none.
      int sharedDocumentContainerNewArrangement = -1;
      DTDocumentContainer sharedDocumentContainer = fMainFrame.getSharedDocumentContainer();
      if ( dockFlag ) {
        // Only an absent or empty shared container receives the group's saved state. Otherwise,
        // the documents join the existing arrangement.
        if ( sharedDocumentContainer == null || sharedDocumentContainer.isEmpty() ) {
          containerState = group.hasDocumentContainer() ? group.getDocumentContainer().getState() : group.savedDocumentState();
        }
      } else if ( sharedDocumentContainer != null ) {
        // When undocking just this group and it holds every shared document, their state is saved
        // with the group, and its own container is disposed so the state can be applied to a new
        // one.
        if ( !fUndockingGroups &&
             group.getDockedDocuments().size() == sharedDocumentContainer.getDocumentCount() ) {
          // The group holds all shared documents: take over their state.
          group.saveDocumentState(sharedDocumentContainer.getState());
          group.disposeDocumentContainer();
        } else if ( !group.hasDocumentContainer() && group.savedDocumentState() == null ) {
          // Copy the tabs edge and arrangement of the shared documents.
          tabsEdgeOfDocFrame = sharedDocumentContainer.getTabsEdge();
          sharedDocumentContainerNewArrangement = ( sharedDocumentContainer.getArrangement() == 3) ? 3 : 1;
        }
      }
      
      // Hide the group's docked documents.
      DTClient[] documents = new DTClient[group.getDockedDocuments().size()];
      group.getDockedDocuments().toArray(documents);
      for ( int i=0; i < documents.length; i++ )
      {
        setClientShowing(documents[i], false, null, false);
      }

      DTMultipleClientFrame newFrame = ( dockFlag )
                         ? fMainFrame
                         : createUndockedFrame(group);
      group.setContainingFrame(newFrame);

      if ( dockFlag )
      {
        oldFrame.removeGroup(group);
        if ( containerState != null )
        {
          fMainFrame.createSharedDocuments(containerState);
        } else {
          DTDocumentContainer docContainer = fMainFrame.createSharedDocuments().getDocumentContainer();
          if ( tabsEdgeOfDocFrame != -2 ) {
            docContainer.setTabsEdge(tabsEdgeOfDocFrame);
          }
        }
        // The shared documents are added to the main frame only if they aren't already in it.
        if (fMainFrame.contains(fMainFrame.getSharedDocuments()) == false) {
          fMainFrame.addDocuments(fMainFrame.getSharedDocuments(), null);
        }
      } else {
        if ( sharedDocumentContainerNewArrangement != -1 )
        {
          group.getDocumentContainer().setArrangement(sharedDocumentContainerNewArrangement, null);
        }
        if ( tabsEdgeOfDocFrame != -2 ) {
          group.getDocumentContainer().setTabsEdge(tabsEdgeOfDocFrame);
        }
      }
      
      // Show the documents again at their last docked locations.
      for ( int i=0; i < documents.length; i++ )
      {
        setClientShowing(documents[i], true, documents[i].getLastDockedLocation(), false);
      }
      
      // Select the non-singleton document with the highest selection order.
      DTClient docToSelect = null;
      // Starting at -1, any order of 0 or more qualifies. With orders 3, 7 and 7, the first
      // document with 7 wins because ties do not replace it.
      int maxSelectionOrder = -1;
      for ( int i=0; i < documents.length; i++ )
      {
        DTClient doc = documents[i];
        if ( !doc.isSingleton() )
        {
          int docSelectionOrder = doc.getSelectionOrder();
          if ( docSelectionOrder > maxSelectionOrder )
          {
            maxSelectionOrder = docSelectionOrder;
            docToSelect = doc;
          }
        }
      }
      if ( docToSelect != null )
      {
        toFront(docToSelect,DTContainer.Scope.FRAME);
        docToSelect.setSelected(true);
      }

      // An undock that leaves the shared container empty with arrangement 2 resets it to
      // arrangement 1.
      if (!dockFlag && getDocumentContainment() == 1 && sharedDocumentContainer != null && 
          sharedDocumentContainer.getDocumentCount() == 0 && sharedDocumentContainer.getArrangement() == 2) {
        sharedDocumentContainer.setArrangement(1, null);
      }
    }

    // Restore the previous selection.
    if( singleToSelect != null )
    {
      singleToSelect.setSelected(true);
    }
    // The group is selected after every dock or undock that gets this far.
    group.setSelected(true);

    // Destroy old frame if it is no longer needed.
    if( dockFlag )
    {
      // After docking, the old undocked frame is disposed. The main frame is never the one
      // disposed here.
      oldFrame.dispose();
    }
    else
    {
      group.getContainingFrame().setVisible(true);
      fUndockingGroup = false;
    }

    Point newLocation = new Point();
    SwingUtilities.convertPointToScreen( newLocation, getDocumentContainer(group) );
    // The offset is how far the group's document container moved on screen. For example, if it was
    // at (100, 200) before and is at (400, 250) now, dx is 300 and dy is 50. An on-top singleton
    // last undocked at (500, 500) then reopens at (800, 550) with its old width and height.
    int dx = newLocation.x - originalLocation.x;
    int dy = newLocation.y - originalLocation.y;

    // Show those singletons on top again in their new location.
    if ( onTopSingletons != null && onTopSingletons.size() > 0 )
    {
      Iterator is = onTopSingletons.iterator();
      while ( is.hasNext() )
      {
        DTClient singleton = (DTClient) is.next();
        DTFloatingLocation oldUndockedLocation = singleton.getLastUndockedLocation();
        // A singleton with no last undocked location is shown by the usual location rules.
        setClientShowing(singleton, true, ( oldUndockedLocation==null) ? null : DTLocation.createExternal(oldUndockedLocation.getFrameX() + dx, oldUndockedLocation.getFrameY() + dy, oldUndockedLocation.getFrameWidth(), oldUndockedLocation.getFrameHeight()), false );
      }
    }
  }

}
