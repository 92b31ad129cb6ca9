package com.mathworks.widgets.find;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * A modeless dialog that displays a <code>FindPanel</code>. Clients can access these dialogs to
 * obtain search and replace text, options, and invoke a reaction to notions of find and replace.
 * This singleton dialog has the look in replaced depending on which client is displaying the dialog.
 *
 * @see FindPanel
 */
public final class FindDialog
{
    public static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle( "com.mathworks.widgets.find.resources.RES_FindDialog" );
    public static final String LOOKIN_COMBOBOX_NAME = "Look In Field";
    public static final String FIND_COMBOBOX_NAME = "Find Field";
    public static final String FIND_NEXT_BUTTON_NAME = "Find Button";
    public static final String FIND_PREVIOUS_BUTTON_NAME = "Find Back Button";
    public static final String REPLACE_BUTTON_NAME = "Replace Button";
    public static final String REPLACE_ALL_BUTTON_NAME = "ReplaceAll Button";
    public static final String CLOSE_BUTTON_NAME = "Close Button";
    public static final String REPLACE_COMBOBOX_NAME = "Replace Field";

    /**
     * Bit flags that are combined with OR, e.g. MATCH_CASE | WHOLE_WORD = 0x0005.
     */
    public static final int MATCH_CASE = 0x0001;
    public static final int WRAP_AROUND = 0x0002;
    public static final int WHOLE_WORD = 0x0004;
    public static final int REVERSE = 0x0008;
    public static final int LIMIT_SEARCH_TO_SELECTION = 0x0010;

    /**
     * Values for the int replaceAllowed arguments. Only FIND_REPLACE enables replace; FIND or any
     * other value means find only.
     */
    public static final int FIND_REPLACE = 0x0001;
    public static final int FIND = 0x0002;

    public static final int HISTORY_LIMIT = 20;

    private static FindDialog sInstance;
    /**
     * True only while attachToClient runs.
     */
    private static boolean sReparenting;

    private final FindParentListener fParentListener = new FindParentListener()
    {
        public void focusGained( FindClientInterface client )
        {
        }

        public void docked( FindClientInterface client )
        {
            // Deferred so reattaching happens after the docking event has been fully handled.
            attachToClientLater( client );
        }

        public void undocked( FindClientInterface client )
        {
            attachToClientLater( client );
        }

        public void closing(FindClientInterface client)
        {
            FindDialog.this.close();
        }

        public void setSearchString(String searchString)
        {
            fPanel.setSearchText(searchString);
        }

        public Window getWindow()
        {
            return fDialog;
        }
    };

    private FindPanel fPanel;
    private MJDialog fDialog;
    private Point fDefaultLocation;
    /**
     * Set while invoke changes the look-in, because invoke attaches the client and calls
     * prepareForInput itself. Reacting here as well would pack and attach a second time.
     */
    private boolean fSuppressPropertyChangeReaction;

    private final PropertyChangeListener fPanelListener = new PropertyChangeListener()
    {
        private final List<String> iHeavyProperties = Arrays.asList( "look-in", "replace-allowed" );

        public void propertyChange( PropertyChangeEvent event )
        {
            if( fSuppressPropertyChangeReaction )
            {
                return;
            }
            // These properties change the title and the layout, so the dialog is repacked.
            if( iHeavyProperties.contains( event.getPropertyName() ) )
            {
                prepareForInput();
            }
            else if( event.getPropertyName().equals( "default-button" ) )
            {
                fDialog.getRootPane().setDefaultButton( fPanel.getDefaultButton() );
            }
            else if( event.getPropertyName().equals( "client" ) )
            {
                // A new client may live in a different window, so the dialog may be rebuilt under
                // a new owner.
                attachToClient( (FindClientInterface)event.getOldValue(),
                                (FindClientInterface)event.getNewValue() );
            }
        }
    };

    private final WindowListener fWindowListener = new WindowAdapter()
    {
        public void windowClosing( WindowEvent event )
        {
            close();
        }
    };

    private FindDialog()
    {
    }

    static FindDialog getInstance()
    {
        // The dialog and panel are created only by attachToClient, not here.
        assert SwingUtilities.isEventDispatchThread();
        if( sInstance == null )
        {
            sInstance = new FindDialog();
        }
        return sInstance;
    }

    /**
     * Brings the find/replace dialog to the front and constructs or reconstructs it before doing so
     * depending on whether the passed in client is different from the client
     * associated with the find/replace dialog. Returns the find/replace dialog.
     *
     * @param client Instance of <code>FindClientInterface</code>.
     * @param searchFor Text to search for; if null or empty, the last searched text is used.
     * @param options Find/replace options (see the option constants of this class); 0 uses the
     *     saved options.
     *
     * @return singleton/instance of <code>FindDialog</code>
     */
    public static FindDialog invoke( FindClientInterface client, String searchFor,
                                     final int options )
    {
        if( client == null )
            throw new IllegalArgumentException( "'client' cannot be null" );

        FindDialog instance = getInstance();
        // Before the first invoke and after close there is no panel, so the old client is null and
        // a new dialog is built.
        instance.attachToClient( instance.getClient(), client );

        FindPanel panel = instance.getPanel();
        panel.setSearchHistory( FindPrefs.getSearchHistory() );
        panel.setReplaceHistory( FindPrefs.getReplaceHistory() );

        // A null or empty search string falls back to the first entry of the saved search history.
        String initText = (searchFor != null && searchFor.length() != 0) ? searchFor :
            FindPrefs.getSearchHistory().get( 0 );
        panel.setSearchText( initText );

        // Zero means "use saved options", so callers cannot ask for all options cleared.
        panel.setOptions( options == 0 ? FindPrefs.getOptions() : options );

        Component invoker = client.getInvoker();
        // The client window is raised only when it is not already focused.
        if( invoker != null
            && SwingUtilities.windowForComponent( invoker ) != null
            && !SwingUtilities.windowForComponent( invoker ).isFocused() )
        {
            client.bringForward();
        }

        instance.fSuppressPropertyChangeReaction = true;
        panel.setLookIn( client );
        instance.fSuppressPropertyChangeReaction = false;

        // Packs before showing so the dialog opens at its final size.
        instance.prepareForInput();
        instance.show();
        panel.notifyInvokeOrRun();
        return instance;
    }

    private void prepareForInput()
    {
        fDialog.setTitle( BUNDLE.getString( fPanel.isReplaceAllowed() ? "title.FindAndReplace" :
                                                "title.Find" ));
        fDialog.pack();
        fDialog.getRootPane().setDefaultButton( fPanel.getDefaultButton() );
        fPanel.requestFocusInWindow();
    }

    private FindPanel getPanel()
    {
        return fPanel;
    }

    /**
     * Options and histories are saved even when the search string is empty. The runnable gets the
     * client of the selected look-in, which may differ from the client that invoked the dialog.
     */
    static void runWithCurrentSettings( FindRunnable runnable )
    {
        FindDialog instance = getInstance();
        FindEvent event =
            new FindEvent( instance, instance.getText(), instance.getReplaceText(),
                           instance.getOptions() );

        FindPanel panel = instance.getPanel();
        FindPrefs.save( instance.getOptions(), panel.getSearchHistory(), panel.getReplaceHistory() );

        if( event.getFindString().length() > 0 )
        {
            runnable.run( getInstance().getPanel().getLookIn().getClient(), event );
        }

        instance.getPanel().notifyInvokeOrRun();
    }

    /**
     * Registers a <code>FindClientInterface</code> with list of display names for look in dropdown
     * menu contained in the find view.
     *
     * @param client Non-null find/replace client.
     * @param lookins List of display names.
     * @param replaceAllowed Whether to support replace text and element.
     */
    public static void registerComponent( final FindClientInterface client, final String[] lookins,
                                          final int replaceAllowed )
    {
        FindClientRegistry.register( client, lookins, replaceAllowed == FIND_REPLACE );
    }

    /**
     * Unregisters a <code>FindClientInterface</code>.
     *
     * @param client Non-null find/replace client.
     */
    public static void unregister( FindClientInterface client )
    {
        FindClientRegistry.unregister( client );
    }

    /**
     * Registers a dynamic <code>FindClientInterface</code> with display names for the look-in
     * drop down menu contained in the find view.
     *
     * @param key Non-null component key.
     * @param client Non-null find/replace client.
     * @param lookins List of display names for the client to be associated with.
     * @param replaceAllowed Specifies whether to support replace text and element.
     */
    public static void registerDynamicComponent( String key, FindClientInterface client,
                                                 String[] lookins, int replaceAllowed )
    {
        FindClientRegistry.register( key, client, lookins, replaceAllowed == FIND_REPLACE );
    }

    /**
     * Unregisters a dynamic component.
     *
     * @param key Non-null component key.
     */
    public static void unregisterDynamicComponent( String key )
    {
        FindClientRegistry.unregister( key );
    }

    /**
     * Indicates if the find dialog is currently being attached to a client, e.g. while a docking
     * or undocking event is being processed.
     * 
     * @return true if attaching is in progress, false otherwise.
     * */
    public static boolean isReparenting()
    {
    	return sReparenting;
    }
    
    /**
     * Retrieves the client associated with the find/replace dialog.
     * @return The client, or null if there is no panel.
     */
    public FindClientInterface getClient()
    {
        // Null before the first invoke and after close.
        return fPanel != null ? fPanel.getLookIn().getClient() : null;
    }

    private void show()
    {
        fDialog.setVisible( true );

       // Deferred until after the dialog is shown. The null check covers a close that runs before
       // this does.
       SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                if( fDialog != null )
                {
                    fDialog.toFront();
                    fPanel.requestFocus();
                }
            }
        } );
    }

    void close()
    {
        // Preferences are saved before the panel is disposed. After close, getText and
        // getReplaceText need a new invoke because they read the panel.
        FindPanel panel = fPanel;
        if( panel != null )
        {
            FindPrefs.save( getOptions(), panel.getSearchHistory(), panel.getReplaceHistory() );
        }

        FindClientInterface client = getClient();
        if( client != null )
        {
            client.removeFindParentListener( fParentListener );
        }

        MJUtilities.runOnEventDispatchThread( new Runnable()
        {
            public void run()
            {
                if( fDialog != null )
                {
                    fDialog.setFocusTraversalPolicy( null );
                    fDialog.dispose();
                    fDialog = null;
                }

                if( fPanel != null )
                {
                    fPanel.removePropertyChangeListener( fPanelListener );
                    fPanel.dispose();
                    fPanel = null;
                }
            }
        } );
    }

    private void attachToClientLater( final FindClientInterface newClient )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                // The old client is read when the task runs, not when it was scheduled.
                attachToClient( getClient(), newClient );
            }
        } );
    }

    /**
     * Carries the options and texts into a fresh panel. With no old panel, it returns a default
     * panel with no look-in, which invoke sets afterwards.
     */
    private static FindPanel copy( FindPanel panel, FindClientInterface client )
    {
        FindPanel newPanel = new FindPanel();
        if( panel != null )
        {
            newPanel.setOptions( panel.getOptions() );
            newPanel.setLookIn( client );
            newPanel.setReplaceText( panel.getReplaceText() );
            newPanel.setSearchText( panel.getSearchText() );
        }
        return newPanel;
    }

    private void attachToClient( FindClientInterface oldClient, FindClientInterface newClient )
    {
        sReparenting = true;
        if( fDialog != null )
        {
            // Remembered so a rebuilt dialog reappears in the same place.
            fDefaultLocation = fDialog.getLocation();
        }

        Component invoker = newClient.getInvoker();
        // The invoker may itself be the owner window.
        Window window = invoker instanceof Window ? (Window)invoker :
            SwingUtilities.windowForComponent( invoker );

        Window oldOwner = fDialog != null ? fDialog.getOwner() : null;
        if( oldClient != null )
        {
            if( oldClient != newClient )
            {
                oldClient.removeFindParentListener( fParentListener );
                newClient.bringForward();
            }
        }

        // The dialog is rebuilt when it doesn't exist yet or its owner window has changed
        if( fDialog == null || window != oldOwner )
        {
            // Detached first so events from the discarded panel no longer reach this dialog.
            if( fPanel != null )
            {
                fPanel.removePropertyChangeListener( fPanelListener );
            }

            // Any existing dialog counts as visible, so a rebuilt dialog is always shown again.
            boolean wasVisible = false;
            if( fDialog != null )
            {
                wasVisible = true;
                fDialog.removeWindowListener( fWindowListener );
                fDialog.setFocusTraversalPolicy( null );
                fDialog.dispose();
            }

            fPanel = copy( fPanel, newClient );
            String title = fPanel.isReplaceAllowed() ?
                BUNDLE.getString( "title.FindAndReplace" ) : BUNDLE.getString( "title.Find" );
            
            // The owner must be a Dialog or a Frame, so other windows are mapped to their frame.
            if( window instanceof Dialog )
            {
                fDialog = new MJDialog( (Dialog)window, title, false );
            }
            else
            {                
                Frame frameForComponent = WindowUtils.getFrameForComponent(window);
                fDialog = new MJDialog( frameForComponent, title, false );
            }
            fDialog.catchPrematureKeyEvents(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            fDialog.setName("MyFindFrame");
            fDialog.getContentPane().add( fPanel.getComponent() );
            fDialog.setResizable( false );
            fDialog.pack();
            fDialog.getRootPane().setDefaultButton( fPanel.getDefaultButton() );
            fDialog.setFocusTraversalPolicy( fPanel.createFocusTraversalPolicy() );
            fDialog.addWindowListener( fWindowListener );
            fPanel.addPropertyChangeListener( fPanelListener );

            // The first build is centred on the owner. Later builds reuse the last location, kept
            // on screen if the owner has moved.
            if( fDefaultLocation == null )
            {
                fDialog.setLocationRelativeTo( window );
            }
            else
            {
                fDialog.setLocation( fDefaultLocation );
                WindowUtils.ensureOnScreen( fDialog );
            }
            if( wasVisible )
            {
                show();
            }
        }
        // On the first attach the old client is null, so the listener is added. When the client is
        // unchanged it is already listening.
        if( oldClient != newClient )
        {
            newClient.addFindParentListener( fParentListener );
        }
        sReparenting = false;
    }

    private static void resetSingleton()
    {
        sInstance = null;
        FindClientRegistry.clear();
    }

    /**
     * Returns the singleton instance, or null if it has not been created.
     * @return DialogInstance
     */
    public static FindDialog getReplaceDialog()
    {
        return sInstance;
    }

    /**
     * Returns the text to search on.
     * @return Search string.
     */
    public String getText()
    {
        return fPanel.getSearchText();
    }

    /**
     * Returns the text to replace the selected text with on replace operations.
     * @return Replace string.
     */
    public String getReplaceText()
    {
        return fPanel.getReplaceText();
    }

    /**
     * Returns the current settings of the find/replace dialog.
     * @return Find/replace settings.
     */
    public int getOptions()
    {
        // Zero when there is no panel, which invoke treats as "use saved options".
        return fPanel != null ? fPanel.getOptions() : 0;
    }
}
