package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * This is a base class for desktop find clients that make use of the {@link FindUI} and
 * {@link FindController} for use in the parallel UI.
 */
public abstract class DesktopFindClient extends DTClientAdapter implements FindClientInterface
{

    /** Title of the find client - used by the find framework. */
    protected String fClientTitle;
    /** Component associated with the find client - this component to provide invoker to {@link FindUI} */
    protected Component fClientComponent;
    /** {@link Desktop} with which the client is docked - this component to route messages. */
    protected Desktop fDesktop;
    /** {@link FindParentListener} which should be messaged about state changes. */
    protected FindParentListener fParentListener;
    /** Boolean indicating if registered with the find framework.*/
    protected boolean fIsRegistered;

    /**
     * Constructs a new find client - this is called and setup within the constructor.
     * @param aClientTitle Title to be registered with the find framework.
     * @param aClientComponent Component to use as invoker and owner of the find UI.
     * @param aDesktop Desktop in which this component is contained. 
     */
    public DesktopFindClient( String aClientTitle, Component aClientComponent, Desktop aDesktop )
    {
        // Save the inputs.
        fClientTitle = aClientTitle;
        fClientComponent = aClientComponent;
        fDesktop = aDesktop;
        // Add a listener to the desktop.
        if ( fDesktop != null )
        {
            // Without a desktop no client events arrive, so registration comes only from the open
            // below. That open passes a null event and runs during construction, so an override
            // sees subclass fields before their initialisers have run.
            fDesktop.addClientListener( aClientComponent, this );
        }
        // Do the open.
        clientOpened( null );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.widgets.find.FindClientInterface#addFindParentListener(com.mathworks.widgets.find
     * .FindParentListener)
     */
    public void addFindParentListener( FindParentListener aLVL )
    {
        // Holds one listener, and adding another replaces it.
        fParentListener = aLVL;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.widgets.find.FindClientInterface#removeFindParentListener(com.mathworks.widgets
     * .find.FindParentListener)
     */
    public void removeFindParentListener( FindParentListener aLVL )
    {
        // Removing a listener that was already replaced leaves the current one in place.
        if ( fParentListener == aLVL )
        {
            fParentListener = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.widgets.find.FindClientInterface#getInvoker()
     */
    public Component getInvoker()
    {
        return fClientComponent;
    }

    public java.awt.Frame getParentFrame()
    {
        return (java.awt.Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, fClientComponent);
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.widgets.find.FindClientInterface#bringForward()
     */
    public void bringForward()
    {
        if ( fDesktop != null )
        {
            // With a desktop, the desktop raises the client. Otherwise the owning window is
            // raised, and nothing happens if the component is not in a window.
            fDesktop.toFront( fClientComponent );
        }
        else
        {
            final Window ownerWindow = SwingUtilities.windowForComponent( fClientComponent );
            if ( ownerWindow != null )
            {
                ownerWindow.toFront();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientActivated(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientActivated( DTClientEvent aEvent )
    {
        // Forward the event to the parent listener of the find UI.
        if ( fParentListener != null )
        {
            // Find events are dropped while no parent listener is set.
            fParentListener.focusGained( this );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientDocked(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientDocked( DTClientEvent aEvent )
    {
        // Forward the event to the parent listener of the find UI.
        if ( fParentListener != null )
        {
            fParentListener.docked( this );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientUndocked(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientUndocked( DTClientEvent aEvent )
    {
        // Forward the event to the parent listener of the find UI.
        if ( fParentListener != null )
        {
            fParentListener.undocked( this );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientOpened(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientOpened( DTClientEvent aEvent )
    {
        // On a client open - we need to register with the framework exactly once.
        if ( !fIsRegistered )
        {
            // Registers under the single title. The flag makes repeated opens a no-op, and a close
            // followed by an open registers again.
            FindClientRegistry.register( this, new String[] { fClientTitle }, false );
            fIsRegistered = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientClosing(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientClosing( DTClientEvent aEvent )
    {
        // Forward this message to the parent listener of the find UI.
        if ( fParentListener != null )
        {
            fParentListener.closing( this );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mwswing.desk.DTClientAdapter#clientClosed(com.mathworks.mwswing.desk.DTClientEvent)
     */
    @Override
    public void clientClosed( DTClientEvent aEvent )
    {
        // Whenever the client closes, we need to unregister (exactly once) with the find
        // framework.
        if ( fIsRegistered )
        {
            // Skipped when never registered, so a close without an open does not call unregister.
            FindClientRegistry.unregister( this );
            fIsRegistered = false;
        }
    }
    
}
