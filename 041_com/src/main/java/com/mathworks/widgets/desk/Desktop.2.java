package com.mathworks.widgets.desk;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class Desktop implements DTWindowActivator
{
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    /**
     * Hashtable rejects null keys, so lookups by component are guarded by null checks on the
     * component first.
     */
    protected final Map<Component,DTClient> fComponentToClientMap = new Hashtable<Component,DTClient>();
    protected DTMultipleClientFrame fMainFrame;
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager( this );
    private DTClient fClientBeingCreated;
    protected boolean fRestoringLayout = false;
    private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance( this );

    /**
     * call() runs inside run(), and its value is kept in fResult for the caller to read
     * afterwards, so a query can be run as a Runnable.
     */
    private static abstract class CallableWrapper<T> implements Runnable
    {
        T fResult;

        public abstract T call();

        public CallableWrapper()
        {
        }

        public void run()
        {
            fResult = call();
        }
    }

    private static abstract class CallableClientWrapper<T> extends CallableWrapper<T>
    {
        DTClient fClient;
        T fDefaultResult;

        protected CallableClientWrapper( DTClient client, T defaultResult )
        {
            fClient = client;
            fDefaultResult = defaultResult;
        }

        @Override
        public void run()
        {
            // A flushed client is never queried: the wrapper returns the default given at
            // construction, and call() does not run.
            if( fClient != null && fClient.hasBeenFlushed() )
            {
                fResult = fDefaultResult;
            }
            else
            {
                fResult = call();
            }
        }
    }

    public void toFrontDontFurl( String title, String groupName )
    {
        DTClient client = getDTClient( title, groupName );
        // NEST scope is used here.
        fDeferredFacade.toFront( client, DTContainer.Scope.NEST );
    }

    @DeferredFacadeMethod
    protected void toFront( DTOccupant occupant, DTContainer.Scope scope )
    {
        // A title that matches no client arrives here as null and is ignored.
        if( occupant == null )
        {
            return; 
        }

        DTLocation location = occupant.getLocation();
        if( location != null )
        {
            DTFrame frame = location.getFrame();
            if( frame instanceof DTMultipleClientFrame )
            {
                // The selection manager is locked only when the frame is a DTMultipleClientFrame.
                // The unlock is posted with invokeLater, so it happens on a later event, not
                // straight after the move.
                fSelectionManager.lock();
                if( occupant instanceof DTClient )
                {
                    ( (DTMultipleClientFrame)frame ).moveToFront( (DTClient)occupant,
                                                                  scope );
                }
                else
                {
                    ( (DTMultipleClientFrame)frame ).moveToFront( (DTGroup)occupant,
                                                                  scope );
                }
                SwingUtilities.invokeLater( new DeferredRunnable( 3 ) {
                    public void doTask()
                    {
                        fSelectionManager.unlock();
                    }
                } );
            }
        }
    }

    public void setClientSelected( Component component, boolean isSelected )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        // An unmapped component gives a null client, which is passed on as is.
        fDeferredFacade.setClientSelected( client, isSelected );
    }

    public void setClientSelected( String title, boolean isSelected )
    {
        setClientSelected( title, "AnyGroup", isSelected );
    }

    public void setClientSelected( String title, String groupName,
                                   boolean isSelected )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientSelected( client, isSelected );
    }

    @DeferredFacadeMethod
    protected void setClientSelected( final DTClient client, boolean isSelected )
    {
        // A client with no location is not selected or deselected.
        if( client.getLocation() != null )
        {
            client.setSelected( isSelected );
        }
    }

    public boolean isClientSelected( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientSelected( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientSelected( String title )
    {
        return isClientSelected( getDTClient( title ) );
    }

    public boolean isClientSelected( String title, String groupName )
    {
        return isClientSelected( getDTClient( title, groupName ) );
    }

    protected boolean isClientSelected( final DTClient client )
    {
        return syncCall( new CallableClientWrapper<Boolean>( client, false ) {
            public Boolean call()
            {
                return ( client != null && client.isSelected() ? true : false );
            }
        } );
    }

    public void setClientDocked( Component component, boolean isDocked )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        // While a layout is being restored there is no fallback, so an unmapped component passes
        // null on.
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientDocked( client, isDocked );
    }

    public void setClientDocked( String title, boolean isDocked )
    {
        setClientDocked( title, "AnyGroup", isDocked );
    }

    public void setClientDocked( String title, String groupName, 
                                 boolean isDocked )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientDocked( client, isDocked );
    }

    public DTLocation getLastUndockedLocation( Component component )
    {
        if( component == null )
        {
            return null;
        }
        DTClient client = fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }
        return getLastUndockedLocation( client );
    }

    @DeferredFacadeMethod
    protected void setClientDocked( final DTClient client, boolean isDocked )
    {
        // A client that is not showing is not moved. Only its last location is set, and that
        // location is used when the client is next shown.
        DTLocation location = client.getLocation();
        if( location == null )
        {
            if( isDocked )
            {
                client.setLastLocation( client.getLastDockedLocation() );
            }
            else
            {
                DTLocation lastLocation = client.getLastUndockedLocation();
                if( lastLocation == null )
                {
                    lastLocation = DTLocation.createExternal();
                }

                // For a dockable tear-off, the last undocked location is treated as a
                // DTFloatingLocation and marked anchored.
                if( client.isDockableTearOff() )
                {
                    ( (DTFloatingLocation)lastLocation )
                        .setAnchored( true );
                }

                client.setLastLocation( lastLocation );
            }
            return;
        }

        if( isDocked )
        {
            if( location.isDocked() )
            {
                return;
            }

            client.saveFocus();
            DTGroup group = client.getGroup();
            // Whether the group's current tiling still resembles the one recorded right after
            // undocking. This is computed before the client is shown again, because re-adding it
            // changes the tiling. When it holds, the tiling from before the undock is put back
            // further down.
            boolean dockingInPreviousLocation = client.getTilingAfterUndock() != null
                && group.hasDocumentContainer() && 
                DTDocumentContainer.areTilingsSimilar( group.getDocumentContainer().getTiling(), client.getTilingAfterUndock() );


            if( group != null && group.isDockable() )
            {
                DTFrame frame = group.getContainingFrame();
                if( frame == null )
                {
                    // A dockable group with no frame is placed in the main frame, so the client
                    // has somewhere to dock.
                    group.setContainingFrame( fMainFrame );
                }
            }

            // The event is fired before the client moves. A listener may dock the client itself,
            // which is checked just below.
            client.fireClientEvent( new DTClientEvent( client.getComponent(),
                                                       4 ) );

            // A listener may already have docked the client
            DTLocation location2 = client.getLocation();
            if( location2 != null && location2.isDocked() )
            {
                return;
            }
                
            // The client is hidden and then shown again at the chosen location; the move is done
            // this way rather than in place.
            setClientShowing( client, false, null, false );

            DTLocation loc = client.getLastDockedLocation();
            // With no docked location recorded, a singleton gets a new nested location and any
            // other client a floating one. A maximized docked location is replaced by the last
            // nested location.
            if( loc == null )
            {
                if( client.isSingleton() )
                {
                    // Make a nested
                    loc = new DTNestedLocation();
                }
                else
                {
                    // Make a floating
                    loc = new DTFloatingLocation( false );
                }
            }
            else if( loc.isMaximized() )
            {
                loc = client.getLastNestedLocation();
            }

            setClientShowing( client, true, loc, false );
            if( dockingInPreviousLocation && client.getTilingBeforeUndock() != null )
            {
                group.getDocumentContainer().setTiling( client.getTilingBeforeUndock() );
            }
            // Both tilings are cleared after docking, so a later dock never restores a tiling from
            // an earlier undock.
            client.setTilingBeforeUndock( null );
            client.setTilingAfterUndock( null );

        }
        else
        {
            if( !location.isDocked() )
            {
                return;
            }

            client.saveFocus();
            // For non-singletons, the document container tiling is recorded before the client
            // leaves, so re-docking can restore it.
            if( !client.isSingleton() )
            {
                client.setTilingBeforeUndock( client.getGroup().getDocumentContainer().getTiling() );
            }

            // A listener may remove or undock the client, so both cases are checked before it is
            // moved.
            client.fireClientEvent( new DTClientEvent( client.getComponent(),
                                                       6 ) );

            // A listener may already have removed or undocked the client
            if( !fClients.contains( client ) )
            {
                return;
            }

            DTLocation location2 = client.getLocation();
            if( location2 != null && !location2.isDocked() )
            {
                return;
            }
                
            setClientShowing( client, false, null, false );
            DTFloatingLocation loc = client.getLastUndockedLocation();
            if( loc == null )
            {
                // Make a floating location
                loc = new DTFloatingLocation( true );
            }

            setClientShowing( client, true, loc, false );

            // The tiling is recorded after the client has left the container. When docking again,
            // it is compared with the current tiling to tell whether the layout changed meanwhile.
            if( !client.isSingleton() )
            {
                client.setTilingAfterUndock( client.getGroup().getDocumentContainer().getTiling() );
            }
        }
    }

    public boolean isClientDocked( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientDocked( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean willDockNewDocumentInGroup( String groupName )
    {
        assert EventQueue.isDispatchThread();
        
        DTGroup group = getGroup( groupName );
        return ( ( group == null ) ? false : shouldDockInGroup( group ) );
    }

    public boolean isClientDocked( String title )
    {
        return isClientDocked( getDTClient( title ) );
    }

    public boolean isClientDocked( String title, String groupName )
    {
        return isClientDocked( getDTClient( title, groupName ) );
    }

    protected boolean isClientDocked( final DTClient client )
    {
        // A null client counts as docked (true), and a flushed client as not docked (false). With
        // no current location the last location is used. With neither, the client counts as
        // docked.
        return syncCall( new CallableClientWrapper<Boolean>( client, false ) {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return !( location != null && !location.isDocked() );
            }
        } );
    }

    public void setClientMinimized( Component component, boolean isMinimized )
    {
        setClientMinimized( component, isMinimized, -1 );
    }

    public void setClientMinimized( Component component, boolean isMinimized,
                                    int titlePosition )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientMinimized( client, isMinimized, titlePosition );
    }

    public void setClientMinimized( String title, boolean isMinimized )
    {
        setClientMinimized( title, "AnyGroup", isMinimized );
    }

    public void setClientMinimized( String title, String groupName, 
                                    boolean isMinimized )
    {
        setClientMinimized( title, groupName, isMinimized, -1 );
    }

    public void setClientMinimized( String title, String groupName, 
                                    boolean isMinimized, int titlePosition )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientMinimized( client, isMinimized, titlePosition );
    }

    @DeferredFacadeMethod
    protected void setClientMinimized( final DTClient client, boolean isMinimized,
                                       int titlePosition )
    {
        // an internal frame client
        if( client.isSingleton() )
        {
            // Singletons take the occupant path. For other clients, only the undocked frame or the
            // stored last undocked location is changed; a docked non-singleton is left as it is.
            setOccupantMinimized( client, isMinimized, titlePosition );
        }
        else
        {
            DTLocation location = client.getLocation();
            if( location == null )
            {
                // set minimize state in last undocked location
                if( client.getLastUndockedLocation() != null )
                {
                    client.getLastUndockedLocation().setMinimized( isMinimized );
                }
            }
            else if( !location.isDocked() )
            {
                // this is an undocked client
                DTFrame frame = location.getFrame();
                if( frame != null )
                {
                    // try to set frame minimized state
                    int state = frame.getExtendedState();
                    // Only the ICONIFIED bit is tested and changed below; other bits, such as the
                    // maximized ones, are kept.
                    boolean minimized = ( ( state & Frame.ICONIFIED ) == Frame.ICONIFIED );
    
                    if( isMinimized && !minimized )
                    {
                        // set minimized state
                        state |= Frame.ICONIFIED;
                        frame.setExtendedState( state );
                    }
                    else if( !isMinimized && minimized )
                    {
                        // set restored state
                        state &= ~Frame.ICONIFIED;
                        frame.setExtendedState( state );
                    }
                }
            }
        }
    }

    public boolean isClientMinimized( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientMinimized( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientMinimized( String title )
    {
        return isClientMinimized( getDTClient( title ) );
    }

    public boolean isClientMinimized( String title, String groupName )
    {
        return isClientMinimized( getDTClient( title, groupName ) );
    }

    protected boolean isClientMinimized( final DTClient client )
    {
        // This uses CallableWrapper, so a flushed client is still evaluated. A null client reports
        // true, and no current or last location reports false.
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return ( location != null && location.isMinimized() ) ? true : false;
            }
        } );
    }

    public void setClientMaximized( Component component, boolean isMaximized )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientMaximized( client, isMaximized );
    }

    public void setClientMaximized( String title, boolean isMaximized )
    {
        setClientMaximized( title, "AnyGroup", isMaximized );
    }

    public void setClientMaximized( String title, String groupName, 
                                    boolean isMaximized )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientMaximized( client, isMaximized );
    }

    @DeferredFacadeMethod
    protected void setClientMaximized( final DTClient client, boolean isMaximized )
    {
        // an internal frame client
        if( client.isSingleton() )
        {
            setOccupantMaximized( client, isMaximized );
        }
        else // an external client or client docked as nested
        {
            DTLocation location = client.getLocation();
            if( location == null )
            {
                // set maximize state in last undocked location
                if( client.getLastUndockedLocation() != null )
                {
                    client.getLastUndockedLocation().setMaximized( isMaximized );
                }
            }
            else if( location.isDocked() )
            {
                // this is a docked client
                DTGroup group = client.getGroup();
                // A docked client is handled through its group's document container rather than
                // through a frame state: the arrangement is set, and the client is brought to the
                // front of its group.
                if( group != null )
                {
                    DTDocumentContainer container = group.getDocumentContainer();
                    container.setArrangement( 1, null );
                    container.toFront( client, DTContainer.Scope.GROUP );
                }
            }
            else
            {
                // this is an undocked client
                DTFrame frame = location.getFrame();
                if( frame != null )
                {
                    // try to set frame maximized state
                    int state = frame.getExtendedState();
                    // Maximized means both maximize bits are set and the frame is not iconified.
                    // For example, a state of 7 (MAXIMIZED_BOTH 6 | ICONIFIED 1) gives maxBoth
                    // true but maximized false.
                    boolean maxBoth = state != -1 &&
                                      ( ( state & ( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ ) ) == ( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ ) );
                    boolean iconified = ( ( state & Frame.ICONIFIED ) == Frame.ICONIFIED );
                    boolean maximized = maxBoth && !iconified;

                    if( isMaximized && !maximized )
                    {
                        // set maximized state
                        frame.setExtendedState( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ );
                    }
                    else if( !isMaximized && maximized )
                    {
                        // reset normal state
                        frame.setExtendedState( Frame.NORMAL );
                    }
                }
            }
        }
    }

    public boolean isClientMaximized( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientMaximized( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientMaximized( String title )
    {
        return isClientMaximized( getDTClient( title ) );
    }

    public boolean isClientMaximized( String title, String groupName )
    {
        return isClientMaximized( getDTClient( title, groupName ) );
    }

    protected boolean isClientMaximized( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                if( location == null )
                {
                    return false;
                }
                return location.isMaximized();
            }
        } );
    }

    public void setClientFullScreen( Component component, boolean isFullScreen )
    {
        if( component == null )
        {
            return; 
        }    
        // set full screen state in the current location
        DTClient client = fComponentToClientMap.get( component );
        fDeferredFacade.setClientFullScreen( client, isFullScreen );
    }

    public void setClientFullScreen( String title, String groupName, 
                                     boolean isFullScreen )
    {
        // set full screen state in the current location
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientFullScreen( client, isFullScreen );
    }

    @DeferredFacadeMethod
    protected void setClientFullScreen( DTClient client, boolean isFullScreen )
    {
        // an internal frame client, or already in the requested state
        if( client.isSingleton() || isClientFullScreen( client ) == isFullScreen )
        {
            return; 
        }

        DTLocation location = client.getLocation();
        if( location == null )
        {
            return; 
        }
        if( isFullScreen )
        {
            // This runs while the client is still in its current location, before any undock, so
            // the state from before full screen is known later.
            client.prepareForFullScreen();
            if( location.isDocked() )
            {
                setClientDocked( client, false );
            }
            // The location is read again because undocking replaced it with a floating one.
            client.getLocation().getFrame().setFullScreen( true );
        }
        else
        {
            // A client that was docked before full screen is docked again and its prior state
            // restored. Otherwise its frame just leaves full screen.
            if( client.wasDockedPriorToFullScreen() )
            {
                setClientDocked( client, true );
                restorePreFullScreenState( client );
            }
            else
            {
                client.clearPreFullScreenState();
                DTFrame frame = location.getFrame();
                frame.setFullScreen( false );
                
                // On Linux the frame bounds are set again from the last undocked location after
                // leaving full screen.
                if( PlatformInfo.isLinux() )
                {
                    // get last undocked location
                    DTFloatingLocation lastUndockedLocation = 
                        client.getLastUndockedLocation();

                    // restore bounds
                    frame.setBounds( lastUndockedLocation.getFrameX(),
                                     lastUndockedLocation.getFrameY(),
                                     lastUndockedLocation.getFrameWidth(),
                                     lastUndockedLocation.getFrameHeight() );
                }
            }
        }
    }

    /**
     * This re-docks the client if it was docked before full screen, and then always clears the
     * recorded state. If the group was not docked before and now holds only this one document, the
     * group is undocked again.
     */
    void restorePreFullScreenState( DTClient client )
    {
        if( client.wasDockedPriorToFullScreen() )
        {
            setClientDocked( client, true );
            if( !client.wasGroupDockedPriorToFullScreen() )
            {
                DTGroup g = client.getGroup();
                if( g.getDocumentCount() == 1 )
                {
                    setGroupDocked( g, false );
                }
            }
        }
        client.clearPreFullScreenState();
    }

    public boolean isClientFullScreen( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientFullScreen( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientFullScreen( String title, String groupName )
    {
        return isClientFullScreen( getDTClient( title, groupName ) );
    }

    protected boolean isClientFullScreen( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                // A singleton, an unknown client and a docked client all report false; only an
                // undocked frame can be full screen.
                if( client == null || client.isSingleton() )
                {
                    return false;
                }

                DTLocation location = client.getLocation();
                if( ( location == null ) || location.isDocked() )
                {
                    return false;
                }

                return location.getFrame().isFullScreen();
            }
        } );
    }

    public boolean isClientAnchored( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientAnchored( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientAnchored( String title )
    {
        return isClientAnchored( getDTClient( title ) );
    }

    public boolean isClientAnchored( String title, String groupName )
    {
        return isClientAnchored( getDTClient( title, groupName ) );
    }

    /**
     * A null client reports anchored (true). With no current location the last location is used.
     */
    protected boolean isClientAnchored( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return ( location != null && location.isAnchored() ) ? true : false;
            }
        } );
    }

    public void showAnchoredClient( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        if( client != null )
        {
            showAnchoredClient( client );
        }
    }

    public void hideAnchoredClient( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        if( client != null )
        {
            hideAnchoredClient( client );
        }
    }

    public boolean isAnchoredClientShowing( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        return client == null ? false : isAnchoredClientShowing( client );
    }

    protected void showAnchoredClient( DTClient client )
    {
        // This only acts on an anchored dockable tear-off. The window is given the anchored bounds
        // before it is made visible.
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            Window wind = SwingUtilities.windowForComponent( client.getComponent() );
            if( wind != null )
            {
                wind.setBounds( client.getAnchoredBounds() );
                wind.setVisible( true );
            }
        }
    }

    protected void hideAnchoredClient( DTClient client )
    {
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            Window wind = SwingUtilities.windowForComponent( client.getComponent() );
            if( wind != null )
            {
                wind.setVisible( false );
            }
        }
    }

    protected boolean isAnchoredClientShowing( DTClient client )
    {
        Window tearOffWind = null;
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            tearOffWind = SwingUtilities.windowForComponent( client.getComponent() );
        }
        return ( tearOffWind != null && tearOffWind.isVisible() );
    }

    protected void setClientAnchored( DTClient client, boolean anchored )
    {
        // Nothing changes unless the client is a showing dockable tear-off whose anchored state
        // differs from the request. A docked client is anchored by undocking it; a request to
        // unanchor a docked client does nothing. An undocked client's window is treated as a
        // DTOnTopWindow.
        if( client.isDockableTearOff() && client.isShowing() && 
            isClientAnchored( client ) != anchored )
        {
            if( client.getLocation().isDocked() )
            {
                if( anchored )
                {
                    setClientDocked( client, false );
                }
            }
            else
            {
                Window wind = SwingUtilities.windowForComponent( client.getComponent() );
                ( (DTOnTopWindow)wind ).setAnchored( anchored );
            }
        }
    }

    public boolean isClientUnfurled( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientUnfurled( (DTClient)fComponentToClientMap.get( component ) );
    }

    public boolean isClientUnfurled( String title )
    {
        return isClientUnfurled( getDTClient( title ) );
    }

    public boolean isClientUnfurled( String title, String groupName )
    {
        return isClientUnfurled( getDTClient( title, groupName ) );
    }

    protected boolean isClientUnfurled( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return false;
                }
                DTLocation location = client.getLocation();
                // Unfurled only when the container is a DTBorderContainer whose unfurled occupant
                // is this very client.
                return ( location != null && location.getContainer() instanceof DTBorderContainer && 
                         ( ( (DTBorderContainer)location.getContainer() ).getUnfurledOccupant() ) == client );
            }
        } );
    }

    public boolean hasClient( Component component )
    {
        return component == null ? false : fComponentToClientMap.get( component ) != null;
    }

    public boolean hasClient( String title )
    {
        return getDTClient( title ) != null;
    }

    public boolean hasClient( String title, String groupName )
    {
        return getDTClient( title, groupName ) != null;
    }

    public boolean hadClient( String title )
    {
        return getFormerClient( title, "AnyGroup" ) != null;
    }

    public boolean hadClient( String title, String groupName )
    {
        return getFormerClient( title, groupName ) != null;
    }

    public Component getSelected()
    {
        DTClient client = getSelectedClient();
        return client == null ? null : client.getComponent();
    }

    public Component getSelectedInGroup( String groupName )
    {
        // Returns null when the selected client belongs to a group other than the one named.
        DTClient client = getSelectedClient();
        return client == null || client.getGroup() != getGroup( groupName ) ? null
                : client.getComponent();
    }

    public Component getLastDocumentSelectedInGroup( final String groupName )
    {
        // An unknown group name returns null without querying any client.
        final DTGroup group = getGroup( groupName );
        if( group == null )
        {
            return null;
        }
        return syncCall( new CallableWrapper<Component>() {
            public Component call()
            {
                DTClient result = group.getMostRecentlySelected( true );
                return result == null ? null : result.getComponent();
            }
        } );
    }

    public DTFrame getContainingFrame( Component component )
    {
        if( component == null )
        {
            return null; 
        }
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }
        DTLocation loc = getClientLocation( client );
        return loc == null ? null : loc.getFrame();
    }

    public String getTitle( Component component )
    {
        if( component == null )
        {
            return null; 
        }    
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        return client == null ? null : client.getTitle();
    }

    public String getShortTitle( Component component )
    {
        if( component == null )
        {
            return null; 
        }    
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        return client == null ? null : client.getShortTitle();
    }

    public void setClientLocation( Component component, DTLocation loc )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        // Store a copy, separate from the location the caller holds
        fDeferredFacade.setClientLocation( client, DTLocation.clone( loc ) );
    }

    public void setClientLocation( String title, DTLocation loc )
    {
        setClientLocation( title, "AnyGroup", loc );
    }

    public void setClientLocation( String title, String groupName,
                                   DTLocation loc )
    {
        DTClient client = getDTClient( title, groupName );
        // The location is cloned here too, so the stored value is separate from the caller's.
        fDeferredFacade.setClientLocation( client, DTLocation.clone( loc ) );
    }

    public DTLocation getClientLocation( Component component )
    {
        if( component == null )
        {
            return null; 
        }
        DTClient client = (DTClient)fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }

        // The caller gets a detached copy, not the client's own location.
        return cloneLocation( getClientLocation( client ) );
    }

    public DTLocation getClientLocation( String title )
    {
        DTClient client = getDTClient( title );
        if( client == null )
        {
            return null; 
        }
        return cloneLocation( getClientLocation( client ) );
    }

    /**
     * Null passes through. The copy has its frame and container cleared, so changing it does not
     * affect the client.
     */
    private DTLocation cloneLocation( DTLocation loc )
    {
        if( loc != null )
        {
            loc = DTLocation.clone( loc );
            loc.setFrame( null );
            loc.setContainer( null );
        }
        return loc;
    }

    /**
     * This returns the client's live location, not a copy; the public overloads copy it through
     * cloneLocation.
     */
    DTLocation getClientLocation( final DTClient client )
    {
        return syncCall( new CallableWrapper<DTLocation>() {
            public DTLocation call()
            {
                return client.getLocation();
            }
        } );
    }
}
