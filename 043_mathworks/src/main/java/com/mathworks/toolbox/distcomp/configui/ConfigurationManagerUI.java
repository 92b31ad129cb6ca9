package com.mathworks.toolbox.distcomp.configui;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.configui.properties.PropertyDialogManager;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configurations.ConfigUndoStateListener;
import com.mathworks.toolbox.distcomp.configurations.ConfigurationChangeListener;
import com.mathworks.toolbox.distcomp.configurations.FindResourceType;
import com.mathworks.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This class sets up the entire user interface for the configurations execution engine. This
 * includes creating the frame, creating the menu items, creating the
 * {@link ConfigurationTable} and {@link ValidationPanel}, and providing static methods necessary
 * for interaction with MATLAB code.
 */
public class ConfigurationManagerUI
{

    
    /** Internationalization */
    static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.configui.resources.RES_configui");
    
    /** Singleton instance of {@link ConfigurationManagerUI} */
    private static ConfigurationManagerUI sManagerUI;  
    
    /** Used to track position of this UI relative to screen, and remember position between runs */
    private static Point sUILocation = new Point(400, 250);
    
    /* Used to keep track of last size, so we can restore that on returns. */
    private static Dimension sUIDimension = null;
    
    /** Used to keep track of maximized/normal state, restore it on returns. */
    private static Boolean sUIMaximized = null;

    /** The ConfigurationFrame for displaying this UI */
    private MJFrame fConfigFrame;
    
    /** Menu item to pop up a list of resource types on which to create configurations. */
    private NewConfigMenu fNewConfigMenu = new NewConfigMenu();
    
    /** Action to close this UI */
    private MJAbstractAction fExitAction = new ExitAction();
    
    /** Action to import a new configuration */
    private MJAbstractAction fImportAction = new ImportAction();
    
    /** Implementation of configuration change listener */
    private ConfigurationChangeListener fChangeListener = new ChangeListenerImpl();
    
    /**
     * The "glass pane" is an invisible panel provided to catch input (e.g. mouse clicks, keyboard
     * events, etc.) and swallow all input events. The pane is used when we wish to put this UI into
     * application-modal state, and thus we do not want the user to be able to interact with
     * elements of the frame. The pane remains hidden until displayed via the
     * fFrameInputBlocker.requestGlassPaneVisible() method.
     */
    private MJPanel fGlassPane = createGlassPane();
    
    /** Validation Panel */
    private ValidationPanel fValidationPanel;
    
    /** Tracks mutual exclusion between ConfigurationManagerUI and PropertyDialogManager */
    private FrameInputBlocker fFrameInputBlocker;
    /** Tracks the selected validation model for validation panel */
    private ValidationModelSelection fValidationModelSelection;
    /** Listener for selected validation model changes */ 
    private PropertyChangeListener fSelectionConfigChangeListenerForValidation;

    /**
     * Static initialization block holds JIDE initialization.
     */
    static
    {
        // This runs at class load, before any instance can build the JideSplitPane.
        MJUtilities.initJIDE();
    }
    
    /**
     * Private constructor - this class is used as a singleton via the showConfigurationUI method.
     */
    private ConfigurationManagerUI()
    {
    }
    
    /**
     * Perform all of the non-static initialization required in order to instantiate and display the
     * initial user interface. This method should be called exactly once for each valid
     * ConfigurationManagerUI instance.
     */
    private void initialize()
    {
        // The frame must exist before FrameInputBlocker, which is constructed with it.
        fConfigFrame = initializeFrame();
        fConfigFrame.setGlassPane( fGlassPane );
        
        fFrameInputBlocker = new FrameInputBlocker( fConfigFrame );
        
        // We need to hold onto the instance, as we will need it later.
        final ConfigurationTable table = ConfigurationTable.instance();
        // The menu takes most of its actions from the table instance.
        final JMenuBar menu = initializeMenuBar();
        final JComponent tableScroll = table.getComponent();
     
        // Set up the validation model selection, clients can add property change listeners to react
        // to selection changes.
        fValidationModelSelection = new ValidationModelSelection();
        
        // Create the validation panel using the model selection and frame input blocker.
        fValidationPanel = new ValidationPanel( fValidationModelSelection,
                                                fFrameInputBlocker );
         
        // Create a property change listener for the configuration table that updates the selected
        // model when a new config is selected. 
        fSelectionConfigChangeListenerForValidation = new PropertyChangeListener()
        {
            /**
             * Update the selected model whenever a new config is selected in the {@link ConfigurationTable}
             */
            public void propertyChange( final PropertyChangeEvent evt )
            {
                // The new value of the selection event is cast to String, so the table must report
                // config names.
                final String selectedConfig = (String) evt.getNewValue();
                final ValidationModel validationModel = table.getValidationModel( selectedConfig );
                fValidationModelSelection.setModel( validationModel );
            }  
        };
        
        // Add the property change listener to the ConfigurationTable.
        table.addSelectedConfigChangeListener( fSelectionConfigChangeListenerForValidation );
        
        // Split Pane
        final JideSplitPane split = new JideSplitPane( JideSplitPane.VERTICAL_SPLIT );
        // Vertical split, added in order: table on top, validation panel below.
        split.add( tableScroll );
        split.add( fValidationPanel );
        
        fConfigFrame.getContentPane().add( split );
        fConfigFrame.setJMenuBar( menu );
        
        // Listen for configuration changes.
        table.addConfigurationChangeListener( fChangeListener );
        
        // This callable will handle pack() and ultimately show the frame after table initialization.
        final Callable<Object> showFrameAfterInitialization = new Callable<Object>()
        {
            // Runs only after the table has been initialized, once per instance. The order
            // matters: reset the preferred size and pack, pin the minimum height, restore the
            // saved size and maximized state, then start tracking, then show.
            public Object call()
            {
                // Use a null dimension to force resetting the preferred size before pack()
                // [increases in the number of rows, or addition of validation panel may make
                // preferred size larger]
                fConfigFrame.setPreferredSize(null);

                // This call will pack to minimum size. If the previous size was
                // larger, it will get expanded below.
                fConfigFrame.pack();
                // But also ensure a minimum height of zero, so pack() doesn't change nom. height
                // when switching configs, because of the addition or removal of validation
                // messages, which alter preferred height (but not minimum height).
                fConfigFrame.setMinimumSize(
                    new Dimension(fConfigFrame.getSize().width, 0));
                                                
                // A null sUIDimension means no earlier window was sized, so the packed size is
                // kept.
                if (sUIDimension != null)
                {
                    //Restore the previous size.
                    fConfigFrame.setPreferredSize(sUIDimension);
                    fConfigFrame.pack();
                }
                
                // Null means the maximized state was never recorded. This is treated as not
                // maximized.
                if (sUIMaximized != null && sUIMaximized.booleanValue())
                {
                    //Restore the maximized state.
                    fConfigFrame.setMaximized(true);
                }
                
                //Keep track of size and maximized state
                fConfigFrame.addComponentListener(new ComponentAdapter()
                {
                    public void componentMoved(ComponentEvent event)
                    {
                        resetInfo(event);
                    }

                    public void componentResized(ComponentEvent event)
                    {
                        resetInfo(event);
                    }

                    private void resetInfo(ComponentEvent event)
                    {
                        // Bounds are not saved while maximized. A later window therefore reopens
                        // at the last normal size and position.
                        if (!fConfigFrame.isMaximized())
                        {
                            sUILocation = fConfigFrame.getLocation();
                            sUIDimension = fConfigFrame.getSize();
                        }
                    }

                });

                fConfigFrame.addWindowStateListener(new WindowStateListener()
                {
                    public void windowStateChanged(WindowEvent event)
                    {
                        // This static state outlives the instance, so the next window created in
                        // this JVM reopens maximized.
                        sUIMaximized = fConfigFrame.isMaximized();
                    }
                });
                
                // Finally make the frame visible.
                fConfigFrame.setVisible( true );
                // Called after setVisible so that a reopened frame also comes to the front.
                fConfigFrame.toFront();
                return null;
            }
        };
        // Initialize the Configuration Table, and finally show the UI.
        table.initializeTable( showFrameAfterInitialization );
                
        // clearConfigurationUI removes these same registrations when the window closes.
        addConfigUndoListeners();
    }
    
    /**
     * Register the undo and redo listeners with MATLAB
     */
    private void addConfigUndoListeners()
    {
        // We need to hold onto the config table reference
        final ConfigurationTable table = ConfigurationTable.instance();
        
        // Registration is asynchronous and its result is dropped, so a failure in MATLAB is not
        // reported here.
        final ConfigUndoStateListener undoListener = table.getUndoAllListener();

        // Register the undo listener on MATLAB
        UIToMATLAB.instance().asyncAddUndoListener( 
            // We just ignore the results of this call
            new UIUpdater<Object>()
        {
            public void updateUI( final Object result ) 
            { }
        }, undoListener );       
        
        final ConfigUndoStateListener redoListener = table.getRedoAllListener();

        // Register the redo listener on MATLAB
        UIToMATLAB.instance().asyncAddUndoListener( 
            // We just ignore the results of this call
            new UIUpdater<Object>()
        {
            public void updateUI( final Object result ) 
            { }
        }, redoListener );
    }
    
    /**
     * Unregister the undo and redo listeners from MATLAB
     */
    private void removeConfigUndoListeners()
    {
        final ConfigurationTable table = ConfigurationTable.instance();
        
        final ConfigUndoStateListener undoListener = table.getUndoAllListener();
                
        // Mirrors addConfigUndoListeners, with the results also dropped.
        UIToMATLAB.instance().asyncRemoveUndoListener( 
            new UIUpdater<Object>()
        {
            public void updateUI( final Object result ) 
            { }
        }, undoListener );
        
        final ConfigUndoStateListener redoListener = table.getRedoAllListener();
                
        UIToMATLAB.instance().asyncRemoveUndoListener( 
            new UIUpdater<Object>()
        {
            public void updateUI( final Object result ) 
            { }
        }, redoListener );       
    }
    
    /**
     * Set up the main {@link MJFrame} that contains this UI.
     * @return the new {@link MJFrame}
     */
    private MJFrame initializeFrame()
    {
        final MJFrame frame = new MJFrame();
        frame.setTitle( sRes.getString( "frame.title" ) );
        frame.setName( "ConfigurationFrame" );
        // The position is static, so it carries over from the previous window in this JVM; it
        // starts at (400, 250).
        frame.setLocation( sUILocation );
        frame.getContentPane().setLayout( new BorderLayout() );
        // Disposing fires windowClosed, which clears the singleton so the next showConfigurationUI
        // builds a new UI.
        frame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        frame.addWindowListener( new WindowAdapter() {
            // This fires for both a window close request and dispose(), including ExitAction.
            public void windowClosed( final WindowEvent e )
            {
                // The window has closed - we should prepare for a new ConfigurationManagerUI to
                // be created.
                clearConfigurationUI();
            }
            
            // This fires only for a close request from the window system, not for a direct
            // dispose() call.
            public void windowClosing( final WindowEvent e )
            {
                // This is a pre-close - close the validation panel before the window goes away.
                fValidationPanel.close();
            }
        } );
        return frame;
    }
    
    /**
     * Initialize the menu items for this UI. Most actions are retrieved from the
     * ConfigurationTable, except for a few shared actions.
     * @return a new JMenuBar containing menus and menu items
     */
    private JMenuBar initializeMenuBar()
    {
        // Table instance is a singleton
        final ConfigurationTable table = ConfigurationTable.instance();
        // Each call returns a new Menu bar
        final MJMenuBar menu = new MJMenuBar();
        
        final MJMenu fileMenu = new MJMenu( sRes.getString( "menu.File" ) );
        // Add New Configuration w/o separator
        fileMenu.add( fNewConfigMenu );
        // Add separator
        fileMenu.addSeparator();
        // Import, export
        fileMenu.add( fImportAction );
        fileMenu.add( table.getExportAction() );
        // Add separator
        fileMenu.addSeparator();
        // Set properties
        fileMenu.add( table.getPropertiesAction() );
        // Add separator
        fileMenu.addSeparator();
        // Exit
        fileMenu.add( fExitAction );
        
        // Edit Menu with delete, duplicate
        final MJMenu editMenu = new MJMenu( sRes.getString( "menu.Edit" ) );
        editMenu.add( table.getDeleteAction() );
        editMenu.add( table.getDuplicateAction() );
        // Separator to split undo actions
        editMenu.addSeparator();
        
        // Add undo/redo
        editMenu.add( table.getUndoAllAction() );
        editMenu.add( table.getRedoAllAction() );
        
        menu.add( fileMenu );
        menu.add( editMenu );
        
        return menu;
    }
    
    /**
     * Creates a glass pane for this frame. A glass pane is an invisible panel provided to catch
     * input (e.g. mouse clicks, keyboard events, etc.) and swallow all input events. The pane is
     * used when we wish to put this UI into application-modal state, and thus we do not want the
     * user to be able to interact with elements of the frame. The pane is
     * hidden by default, and is made visible with the
     * fFrameInputBlocker.requestGlassPaneVisible() method.
     * 
     * @return a new glass pane panel.
     */
    private MJPanel createGlassPane()
    {
        final MJPanel glassPane = new MJPanel();
        // Focus traversal stays inside the pane, so Tab cannot move focus to components
        // underneath.
        glassPane.setFocusCycleRoot( true );
        glassPane.setOpaque( false );
        
        // This is a listener that swallows all mouse events
        glassPane.addMouseListener( new MouseAdapter() { } );
        
        // Key events reach this listener only while the pane holds focus. That is why callers call
        // requestFocus after showing it.
        glassPane.addKeyListener( new KeyListener() {
            public void keyPressed( final KeyEvent e )
            {
                e.consume();
            }
            
            public void keyReleased( final KeyEvent e )
            {
                e.consume();
            }
            
            public void keyTyped( final KeyEvent e )
            {
                e.consume();
            }
        } );
        glassPane.setVisible( false );
        return glassPane;
    }
    
    // ---------------------------------------------------------------------------
    // Static Accessor Methods
    // ---------------------------------------------------------------------------
    /**
     * Launch a new property dialog for the selected configuration.
     * @param name the name of the config
     */
    static void launchConfigDialog( final String name )
    {
        // This does nothing once the UI has been closed.
        assert ( EventQueue.isDispatchThread() ): "Must be on dispatch thread";
        
        // If this UI is not visible (or has been disposed) then this method is a NOP.
        if( null == sManagerUI )
        {
            return;
        }
        
        // We need to hold a reference to the current frame and a callable for onDispose() support.
        final MJFrame anchorComponent = sManagerUI.fConfigFrame;
        // Request that the FrameInputBlocker make the glass pane visible within
        // the fConfigFrame.
        sManagerUI.fFrameInputBlocker.requestGlassPaneVisible( anchorComponent, true );
        // Focus must be on the glass pane for its key listener to swallow keystrokes.
        sManagerUI.fFrameInputBlocker.getGlassPane().requestFocus();
        // And now define the onDispose callable, which will be called when the PropertyDialogManager
        // dialog is disposed.
        final Callable<Object> blockerOnDispose = new Callable<Object>()
        {
            public Object call()
            {
                // Releases the same frame that was blocked above.
                sManagerUI.fFrameInputBlocker.requestGlassPaneVisible( anchorComponent, false );
                return null;
            }
        };
        // Now we can create and show the property dialog. 
        PropertyDialogManager.createAndShow( anchorComponent, name, sManagerUI.fChangeListener,
                                            blockerOnDispose );
    }

    /**
     * Show the given dialog, taking care of the registering the panel with the blocker
     * @param dialog
     */
    static void showQuasiModalDialog(final MJDialog dialog)
    {
        // This does nothing if the UI is not open. In that case the dialog is not shown at all.
        assert ( EventQueue.isDispatchThread() ): "Must be on dispatch thread";
        
        if( null == sManagerUI )
        {
            return;
        }
        sManagerUI.fFrameInputBlocker.requestGlassPaneVisible( dialog, true );
        sManagerUI.fFrameInputBlocker.getGlassPane().requestFocus();
        // Attached before setVisible. If the dialog is modal, setVisible does not return until the
        // dialog closes.
        dialog.addWindowListener( new WindowAdapter() {
            // Only a close request from the window system releases the blocker. Hiding or
            // disposing the dialog directly does not fire windowClosing.
            public void windowClosing( final WindowEvent e )
            {
                // This is a pre-close - release the input blocker for this dialog.
                sManagerUI.fFrameInputBlocker.requestGlassPaneVisible( dialog, false );
            } } );            
        dialog.setVisible(true);
    }
    
    /**
     * Prepares this singleton instance of this UI for disposal. This method should only be called
     * as a result of disposing the frame - to do otherwise would be erroneous.
     */
    private static void clearConfigurationUI()
    {
        // Precondition: sManagerUI is not null. Every step reads it, so it is nulled only at the
        // end.
        assert ( EventQueue.isDispatchThread() ): "Must be on dispatch thread";
       
        sManagerUI.removeConfigUndoListeners();
        
        // Remove the validation model selection object.
        sManagerUI.fValidationModelSelection.setModel( null );
        
        // Unregister the selected validation model configuration.
        ConfigurationTable.instance().removeSelectedConfigChangeListener( 
                sManagerUI.fSelectionConfigChangeListenerForValidation );
        // Unregister the listener.
        ConfigurationTable.instance().removeConfigurationChangeListener( sManagerUI.fChangeListener );
        // We are done with the old sManagerUI, null it so it can be GC'd.
        sManagerUI = null;
    }
    
    // ---------------------------------------------------------------------------
    // Public Static Accessor Methods
    // ---------------------------------------------------------------------------
    /**
     * Show the Configuration UI. This step is done through the static instance of
     * {@link ConfigurationManagerUI}; if the UI is already shown, its frame is brought to the front.
     */
    public static void showConfigurationUI()
    {
        // EDT-only access is what keeps sManagerUI free of races; no locking is used.
        assert ( EventQueue.isDispatchThread() ): "Must be on dispatch thread";
        
        if( null == sManagerUI )
        {
            // The Configuration UI is not currently shown - create it and show the frame.
            sManagerUI = new ConfigurationManagerUI();
            // sManagerUI is assigned before initialize runs, so static helpers called during setup
            // see this instance.
            sManagerUI.initialize();
        }
        else
        {
            // Simply bring the frame to the top of the Z-order.
            sManagerUI.fConfigFrame.toFront();
        }
    }
    
    /**
     * Refreshes the Configuration Table and selects the specified config if the UI is currently visible
     * 
     * @param configToSelect config to select after the table is refreshed.
     */
    private static void refreshAndSelectConfigIfVisible( final String configToSelect )
    {
        // Callers reach this through refreshAndSelectConfig, which moves the call onto the EDT.
        assert ( EventQueue.isDispatchThread() ): "Must be on dispatch thread";
        
        if( null == sManagerUI )
        {
            // If the Configuration UI is not currently shown then do nothing.
            return;
        }
        
        // Initialize the table, and then select the specified config.
        final Callable<Object> selectConfig = new Callable<Object>()
        {
            public Object call()
            {
                // After the table is refreshed, select the appropriate config
                if( null != configToSelect )
                {
                    ConfigurationTable.instance().selectConfig( configToSelect );
                }
                return null;
            }
        };
        // Selection waits for the callable, because initializeTable runs it only after the
        // refresh.
        ConfigurationTable.instance().initializeTable( selectConfig );
    }
    
    private class NewConfigMenu extends MJMenu implements MenuListener
    {
        NewConfigMenu()
        {
            super( ConfigurationManagerUI.sRes.getString( "menu.NewConfig" ) );
            addMenuListener( this );
        }
        
        public void menuSelected( final MenuEvent e )
        {
            // This block of code will construct the children menu items the
            // first time around.
            if( 0 == getMenuComponentCount() )
            {
                final Vector<String> resourceTypes = new Vector<String>();
                for( FindResourceType t : FindResourceType.values() )
                {
                    resourceTypes.add( t.getResourceType() );
                }
                // Sort the resource type names case-insensitively
                final String[] resourceTypesArray = resourceTypes.toArray(
                        new String[resourceTypes.size()] );
                // Names are sorted case-insensitively, so upper- and lower-case names are ordered
                // together rather than capitals first.
                Arrays.sort( resourceTypesArray, String.CASE_INSENSITIVE_ORDER );
                
                for( String rt : resourceTypesArray )
                {
                    add( new MJMenuItem( new CreateAction( rt ) ) );
                }
            }
        }
        
        public void menuDeselected( final MenuEvent e )
        { }
        
        public void menuCanceled( final MenuEvent e )
        { }
    }
    
    /**
     * An action for creating a new default configuration for the specified resource type.
     */
    private class CreateAction extends MJAbstractAction
    {
        private String iResourceType;
        
        CreateAction( final String resourceType )
        {
            // The label key is "createAction." followed by the resource type. A missing key throws
            // MissingResourceException while the menu is being built.
            super( ConfigurationManagerUI.sRes.getString( "createAction." + resourceType ) );
            iResourceType = resourceType;
            setEnabled( true );
        }
        
        public void actionPerformed( final ActionEvent e )
        {
            // Send a request to create a default configuration with a resource of the type
            // specified. This request is sent asynchronously to MATLAB, and the result can be picked
            // up within an UIUpdater code block.
            UIToMATLAB.instance().asyncCreateConfig( new UIUpdater<Object>()
            {
                // An Exception means failure; a String is the new config's name. Any other result
                // is ignored.
                public void updateUI( final Object result )
                {
                    final ConfigurationTable table = ConfigurationTable.instance();
                    // If something went wrong we should display this error in a modal dialog.
                    if( result instanceof Exception )
                    {
                        final String msg = MessageFormat.format(
                            sRes.getString( "message.FailedToCreate" ), iResourceType );
                        final String title = sRes.getString( "title.Create" );
                        MJOptionPane.showMessageDialog( table.getComponent(), msg, title,
                                                        JOptionPane.ERROR_MESSAGE );
                    }
                    // If the result is a string then that string should contain the ConfigName for
                    // the newly created configuration - we can now launch the configuration dialog
                    // for that config.
                    else if( result instanceof String )
                    {
                        // Refresh the table and select the new configuration
                        fChangeListener.configurationChanged( (String)result );
                        // The table refresh is requested first. The dialog then opens for the new
                        // name, but only if the UI is still open.
                        launchConfigDialog( (String) result );
                    }
                }
            }, iResourceType );
        }
    }
    
    /**
     * An action to close our Configuration UI.
     */
    private class ExitAction extends MJAbstractAction
    {
        ExitAction()
        {
            super( ConfigurationManagerUI.sRes.getString( "action.ExitSelection" ) );
            setEnabled( true );
        }
        
        public void actionPerformed( final ActionEvent e )
        {
            // dispose() fires windowClosed, which tears down the singleton, but not windowClosing.
            fValidationPanel.close();
            fConfigFrame.dispose();
        }
    }

    /**
     * An action for importing a selected configuration file.
     */
    private class ImportAction extends MJAbstractAction
    {
        /**
         * Used only as the parent of the file chooser dialog; it is never added to the frame.
         */
        private MJButton iImportButton = new MJButton( ConfigurationManagerUI.sRes.getString( "action.Import" ) );
        
        ImportAction()
        {
            super( ConfigurationManagerUI.sRes.getString( "action.ImportSelection" ) );
            setEnabled( true );
        }
        
        public void actionPerformed( final ActionEvent e )
        {
            // Show a FileChooser that handles importing to the DistComp Configuration infrastructure
            final ConfigFileChooser ifc = new ConfigFileChooser();
            ifc.setDialogTitle( sRes.getString( "title.ChooseImportFile" ) );
            ifc.setFileMustExist( true );
            ifc.showOpenDialog( iImportButton );
            
            // Cancel or error leaves the state different from APPROVE_OPTION, and nothing is
            // imported.
            if( ifc.getState() == JFileChooser.APPROVE_OPTION )
            {
                //manufacture the fullfilename
                if( null == ifc.getSelectedFile() )
                {
                    // There was no actual file selected by the user.
                    final String msg = MessageFormat.format( sRes.getString("message.EmptyConfigFileName"), 
                                                             new Object[]{} );
                    MJOptionPane.showMessageDialog( fConfigFrame, msg,
                            sRes.getString( "title.ChooseImportFile" ), JOptionPane.ERROR_MESSAGE );
                    return;
                }
                
                // Normalize the filename, giving an absolute path.
                final String fullFilename = FileUtils.normalizePathname(
                        ifc.getSelectedFile().getAbsolutePath() );

                // Import the configs from the fullFilename.
                UIToMATLAB.instance().asyncImportConfigFromFile( 
                    new UIUpdater<Object>() {
                        public void updateUI( final Object result )
                        {
                            // An Exception means the load failed. A BasicConfigurationInfo is
                            // added straight to the table without a full refresh.
                            if( result instanceof Exception )
                            {
                                final String msg = MessageFormat.format(
                                    sRes.getString( "message.FailedToLoad" ), fullFilename );
                                MJOptionPane.showMessageDialog( fConfigFrame, msg,
                                    sRes.getString( "title.ChooseImportFile" ), JOptionPane.ERROR_MESSAGE );
                            }
                            else if( result instanceof BasicConfigurationInfo )
                            {
                               ConfigurationTable.instance().addToTable( (BasicConfigurationInfo) result ); 
                            }
                        }
                    }, fullFilename );
            }
        }
    }
    
    /**
     * Implementation of {@link ConfigurationChangeListener} that will refresh the table in the
     * event of a possible configuration change.
     */
    private class ChangeListenerImpl implements ConfigurationChangeListener
    {  
		@Override
		public void configurationChanged() {
			// The table refreshes and leaves the selection alone.
			ConfigurationTable.instance().initializeTable( new Callable() {
	            public Object call() throws Exception
	            {
	                // No need to do anything, nor is a selected item desired
	                return null;
	            }
	        } );
		}

		/**
		 * Configurations changed or a new configuration was added
		 * @param configName name of the config that needs to be selected when the table is updated
		 */
		@Override
		public void configurationChanged(final String configName) {
			 // Selection waits until the table has been rebuilt, which initializeTable signals by
			 // calling this callable.
			 ConfigurationTable.instance().initializeTable( new Callable() {
	            public Object call() throws Exception
	            {
	                ConfigurationTable.instance().selectConfig( configName );
	                return null;
	            }
	        } );
		}
    }
    
    /**
     * A convenience method for launching the configuration manager UI in a
     * standalone environment.
     * @param args ignored
     */
    public static void main( final String[] args )
    {
        // Desktop startup is done here only when not running inside MATLAB.
        if( !Matlab.isMatlabAvailable() )
        {
            MJStartup.init();
        }
        
        // showConfigurationUI asserts that it is on the EDT, so the call is moved there.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run()
            {
                showConfigurationUI();
            }
        } );
    }

    
    /**
     * Update the ConfigurationManagerUI if it is showing
     * 
     * @param configToSelect the name of the config to select after the refresh
     */
    public static void refreshAndSelectConfig( final String configToSelect )
    {
        // Safe to call from any thread; the refresh is moved to the EDT and does nothing if the UI
        // is closed.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
        	public void run() {
        		ConfigurationManagerUI
        				.refreshAndSelectConfigIfVisible( configToSelect );
        	}
        } );
    }
 
}
