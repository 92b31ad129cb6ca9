package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is the basic main panel for the Explorer.
 * 
 */
public class Explorer extends MJFrame 
	implements TreePanelInterface, DialogPanelInterface, 
		StatusAreaInterface, StatusBarInterface, DTWindowCloser
{
	private static final long	serialVersionUID = 24362462L;
	
	/** The resource bundle for the Explorer */
	private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
	/**
	 * getBundle throws MissingResourceException at construction if the bundle cannot be found.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);
	
	/** Static utility class containing various static method */
	private final ExplorerUtilities utils = ExplorerUtilities.getInstance();
	
	/** The registry for Object -> Action mappings */
	private final ActionRegistry registry = new ActionRegistry();

	/** The minimum width of the Explorer */
	private int min_width = 400;
	
	/** The minimum height of the Explorer */
	private int min_height = 300;
	
	/** The main panel of the Explorer */
	private ExplorerPanel mainPanel;
	
	/** The menubar in the Explorer */
	private MJMenuBar menuBar;

	/** The toolbar in the Explorer */
	private MJToolBar toolBar;
	
	/** The status bar in the Explorer */
	private StatusBar statusBar;


	/**
	 * Create a new Explorer panel.
 	 * 
	 * @param newPanel The main panel shown in this frame.
	 */
	public Explorer(ExplorerPanel newPanel) 
	{
		// This must be set before initWidgets, which adds it to the content pane; a null panel
		// throws there.
		mainPanel = newPanel;
		
		// Create the various widgets for the Explorer
		createWidgets();
		
		// Initialize the various widgets in the Explorer
		initWidgets();
	}

	/**
	 * Create the various widgets for the Explorer.
	 */
	public void createWidgets() 
	{
		// Create a blank menubar for the Explorer
		menuBar = new MJMenuBar();

		// Create a status bar for this version of the Explorer
		statusBar = new StatusBar();
				
		// Create a blank toolbar for this version of the Explorer
		toolBar = new MJToolBar();
	}
	

	/**
	 * Initialize the various widgets for the Explorer.
	 */
	public void initWidgets() 
	{
		// Get the menubar and connect as the menubar of this frame
		setJMenuBar(menuBar);
	
		// Get content pane from the frame
		JPanel contentPane = (JPanel)getContentPane();
		// setToolBar relies on this BorderLayout and re-adds the new toolbar at NORTH.
		contentPane.setLayout(new BorderLayout());
		
		// Add the Toolbar and status bar to this content pane.
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(mainPanel, BorderLayout.CENTER);			
		contentPane.add(statusBar, BorderLayout.SOUTH);			
		
		// Set the glass pane for this Frame
		setGlassPane(new ExplorerGlassPane(this));
		
		// Closing from the title bar only notifies window listeners. Swing neither hides nor
		// disposes the frame, so any real closing has to come from a listener or from dispose.
		setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );

		// Register with window registry
		DTWindowRegistry.getInstance().addCloser(this);
		
		// Listens for a closing of this dialog
		this.addWindowListener(new WindowHandler(this));
		
		// Listens for a change of size this dialog
		this.addComponentListener(new ComponentHandler(this));

		// Set the title of the Explorer
		setTitle("Control and Estimation Tools Manager");
		
		// Set the name of the Explorer
		setName("CETM Frame");
		
		// Set the size of the Explorer
		setSize(2 * min_width, 2 * min_height);

		// Set the location of the Explorer on the screen
		setLocationRelativeTo(null);
		
		Image img = new ImageIcon(getClass()
			.getResource("/com/mathworks/toolbox/control/resources/simulinkicon48.gif"))
			.getImage();
		setIconImage(img);

		Image smimg = new ImageIcon(getClass()
			.getResource("/com/mathworks/toolbox/control/resources/simulinkicon16.gif"))
			.getImage();
		// The 16-pixel image is the small icon, and the 48-pixel image set above is the large one.
		setSmallIconImage(smimg);
	}

	
	/**
	 * Get the instantiated ActionRegistry.
	 * @return the Action Registry.
	 */
	public ActionRegistry getRegistry()
	{
		return registry;
	}

	/**
	 * Close the view.  
	 */
	public void doClose() 
	{
		Runnable task = new Runnable() 
		{
			public void run() 
			{
				WindowEvent event = new WindowEvent(Explorer.this, WindowEvent.WINDOW_CLOSING);
				// A synthetic WINDOW_CLOSING goes through the frame's own event processing, so
				// listeners get the same event as when the user closes the window.
				Explorer.this.processWindowEvent(event);
			}
		};
		// The task is handed to invokeInEventThread, so doClose may be called from any thread.
		utils.invokeInEventThread(task);
	}

	/** 
	 * Sets whether or not this component is visible.
	 */
	public void setVisible(final boolean flag)
	{
		// Make sure we only do repaints on the AWT thread.
		Runnable task = new Runnable() 
		{
			public void run()
			{
				// Explorer.super is required here. An unqualified call would re-enter this
				// override and queue another task each time.
				Explorer.super.setVisible(flag);
			}
		};
		utils.invokeInEventThread(task);
	}


	/**
	 * Set the glass pane to be enabled/disabled and add componentDisableList to the glass pane
	 * so that the components in it do not get disabled. This is used to create a  
	 * modal dialog for widgets.
	 * 
	 * @param nb true if we need to show the glass pane, and false if we need to hide it.
	 * @param componentDisableList the array of components (may be null) that needs to be excepted from
	 * 		 		 being disabled.
	 */
	public void setBlocked(final boolean nb, final JComponent[] componentDisableList)
	{				
		// The cast inside needs the ExplorerGlassPane installed in initWidgets; any other glass
		// pane type makes it throw ClassCastException. The active list is set before the pane is
		// shown, so the first forwarded event already sees it.
		Runnable task = new Runnable() 
		{
			public void run()
			{
				// Get the glass pane from this frame
				ExplorerGlassPane glassPane = (ExplorerGlassPane)getGlassPane();
				
				// Set the list of all active components in the ExplorerGlassPane
				glassPane.setActiveComponents(componentDisableList);
				
				// Show or hide the glass pane
				glassPane.setVisible(nb);
			}
		};
		utils.invokeInEventThread(task);
	}
	
	/**
	 * Set the glass pane to be enabled/disabled and add componentToDisable to the glass pane
	 * so that the components in it do not get disabled. This is used to create a  
	 * modal dialog for widgets.
	 * 
	 * @param nb true if we need to show the glass pane, and false if we need to hide it.
	 * @param componentToDisable the component (may be null) that needs to be excepted from
	 * 		 		 being disabled.
	 */
	public void setBlocked(boolean nb, JComponent componentToDisable)
	{				
		// A null component gives a one-element array holding null. The glass pane skips nulls, so
		// then no component is excepted.
		setBlocked(nb, new JComponent[] {componentToDisable});
	}
	
	/** 
	 * Enables/Disables this component.
	 * 
	 * @param flag true (default) to enable this component; false to disable it. 
	 */
	public void setEnabled(final boolean flag)
	{
		// Make sure we only do repaints on the AWT thread.
		Runnable task = new Runnable() 
		{
			public void run()
			{
				// Explorer.super keeps this from re-entering the setEnabled override.
				Explorer.super.setEnabled(flag);
			}
		};
		utils.invokeInEventThread(task);
	}
	
	/** 
	 * Sets the cursor image to the specified cursor.
	 * 
	 * @param cursor The cursor used over this frame.
	 */
	public void setCursor(final Cursor cursor)
	{
		// Make sure we only do repaints on the AWT thread.
		Runnable task = new Runnable() 
		{
			public void run()
			{
				// Explorer.super keeps this from re-entering the setCursor override, which the
				// glass pane also calls through parent.setCursor.
				Explorer.super.setCursor(cursor);
			}
		};
		utils.invokeInEventThread(task);
	}

	/**
	 * This method is called to set the minimum size of the explorer.
	 * 
	 * @param min_width The minimum width of the explorer.
	 * @param min_height The minimum height of the explorer.
	 */
	public void setMinimumSize(int min_width, int min_height)
	{
		// These are read only by the resize handler, so the current size changes at the next
		// resize event, not here. The initial size was taken from the defaults, 800 by 600.
		this.min_width = min_width;
		this.min_height = min_height;
	}


	/**
	 * This method is called to get the minimum width of the explorer.
	 * @return The minimum width of the explorer.
	 */
	public int getMinimumWidth()
	{
		return min_width;
	}
	
	
	/**
	 * This method is called to get the minimum height of the explorer.
	 * @return The minimum height of the explorer.
	 */
	public int getMinimumHeight()
	{
		return min_height;
	}
	
	
	/**
	 * This method is called to set the set the toolbar, menubar, and status
	 * panel.
	 * 
	 * @param menubar the menubar would be displayed on the frame.
	 * @param toolbar the toolbar displayed on the frame.
	 * @param status the status text to be displayed on the status panel.
	 */
	public void setExplorerComponents(final MJMenuBar menubar, final MJToolBar toolbar, 
									final String status)
	{				
		Runnable task = new Runnable() 
		{
			// The menubar is set first, then the toolbar, then the status text, all in one
			// event-thread task.
			public void run()
			{
				// Set the menubar 
				setMenuBar(menubar);
				
				// Set the toolbar 
				setToolBar(toolbar);
				
				// Set the status
				postStatus(status);
			}
		};
		utils.invokeInEventThread(task);
	}
	
	
	/**
	 * Get the main panel of the explorer.
	 * 
	 * @return the main panel of the explorer.
	 */
	public ExplorerPanel getPanel()
	{
		return mainPanel;
	}

   /**
     * Return the toolbar displayed on the frame.
     * 
     * @return the toolbar displayed on the frame.
     */
    public MJToolBar getToolBar()
    {
		return toolBar;
    }

    /**
     * Sets the toolbar displayed on the frame.
     * 
     * @param toolbar the toolbar to be displayed on the frame.
     */
    public void setToolBar(MJToolBar toolbar)
    {		
    		// If the toolbars change and are not the same
		if(!toolbar.equals(toolBar))
		{
			// Set up the content pane of the Explorer
			JPanel contentPane = (JPanel)getContentPane();
			
			// Remove the old toolbar
			contentPane.remove(toolBar);
			
			// Put the new toolbar at the top of this panel
			contentPane.add(toolbar, BorderLayout.NORTH);
			
			// The field is updated after the swap so that the next call removes this toolbar. A
			// null argument throws NullPointerException at the equals check above.
			toolBar = toolbar;
			
			// Refresh the toolbar
			toolBar.revalidate();
			toolBar.repaint();
    		}
    }
    
    /**
     * Sets the menubar displayed on the explorer.
     * 
     * @param menubar the menubar to be displayed on the explorer and is required 
     * to be non-null for the Explorer to function correctly.
     */
    public void setMenuBar(MJMenuBar menubar)
    {
    	
    	// If the menubars are different
		if(!menubar.equals(getJMenuBar()))
		{
			// menuBar is kept in step with the frame's bar. The check compares against
			// getJMenuBar, so a bar set by other code is compared too, and a null argument throws
			// NullPointerException.
			menuBar = menubar;
  			// Set the menubar of this Explorer
			setJMenuBar(menubar);
		}
    }

	/////////////////////////
	// Window Event Handler
	/////////////////////////


	/**
	 * This class provides default implementations of the WindowListener methods
	 * @see java.awt.event.WindowAdapter
	 */
	private class WindowHandler extends WindowAdapter
	{
		/** The frame to handle */
		Explorer frame;

		/** Create a new WindowHandler for frame */
		public WindowHandler(Explorer frame)
		{
			this.frame = frame;
		}

		/** Window shutdown callback method */
		public void windowClosing(WindowEvent event)
		{
		}
	}
	
	/////////////////////////
	// Component Event Handler
	/////////////////////////


	/**
	 * This class provides default implementations of the ComponentListener methods
	 * @see java.awt.event.ComponentAdapter
	 */
	private class ComponentHandler extends ComponentAdapter
	{
		/** The frame to handle */
		Explorer frame;

		/** Create a new ComponentHandler for frame */
		public ComponentHandler(Explorer frame)
		{
			this.frame = frame;
		}

		/** change the size of the Explorer to conform to the minimum size **/
		public void componentResized(ComponentEvent event)
		{
			// Grow the frame back to the minimum size if it got smaller
			Dimension dim = getSize(); 
			if(dim.height < min_height || dim.width < min_width)
			{
				if(dim.height < min_height)
				{
					dim.height = min_height;
				}
				if(dim.width < min_width)
				{
					dim.width = min_width;
				}
				// setSize fires componentResized again, but the new size already meets both
				// minimums, so the check above ends the loop. Example: minimums 400 by 300 and a
				// drag to 350 by 500 give 400 by 500.
				frame.setSize(dim);
			}
		}
	}
	
	public void setStatusArea(boolean newStatus)
	{
		mainPanel.setStatusArea(newStatus);
	}

	/**
	 * Add source text to the current interface.
	 */
	public void postText(String newtext)
	{
		mainPanel.postText(newtext);
	}

	public void clearText()
	{
		mainPanel.clearText();
	}

	public void postStatus(String text)
	{
		statusBar.postStatus(text);
	}

	public void restoreStatus()
	{
		statusBar.restoreStatus();
	}

	public void clearStatus()
	{
		statusBar.clearStatus();
	}
	
	public void setSelected(ExplorerTreeNode newSel)
	{
		mainPanel.setSelected(newSel);
	}

	public ExplorerTreeNode getSelected()
	{
		return mainPanel.getSelected();
	}

	public void setRoot(ExplorerTreeNode newSel)
	{
		mainPanel.setRoot(newSel);
	}

	public ExplorerTreeNode getRoot()
	{
		return mainPanel.getRoot();
	}

	public void collapseNode(ExplorerTreeNode node)
	{
		mainPanel.collapseNode(node);
	}

	public void expandNode(ExplorerTreeNode node)
	{
		mainPanel.expandNode(node);
	}

	public void setDialog(JComponent dialog)
	{
		mainPanel.setDialog(dialog);
	}

	/**
	 * Queries to see if the Explorer shown in this frame can be closed.  
	 *
	 * @return true if the Explorer can be closed, and false otherwise.
	 */
	public boolean canClose()
	{
		// Default values
		Object[] options = { resources.getString("button.ok"),
								resources.getString("button.cancel")};
		
		// Message to display to the user
		String message = resources.getString("explorer.unsavedproject");

		// Creates a dialog box to ask the users what to do with the unsaved information
		if(isVisible())
		{
			// YES_OPTION and OK_OPTION share the value 0, so only picking the first option,
			// "button.ok", returns true. Cancel, which is also the default, or closing the dialog
			// returns false.
			return (MJOptionPane.showOptionDialog(this, message,
			getTitle(), MJOptionPane.OK_CANCEL_OPTION,
			MJOptionPane.WARNING_MESSAGE, null, options, options[1]) 
			== MJOptionPane.YES_OPTION);
		}
		else
		{
			// Return true since there is no window to worry about
			return true;	
		}
	}

	/**
	 * Close the frame without any calls to canClose().
	 */
	public void close()
	{
		// Do nothing right now;
	}

    public void dispose()
    {
		// This undoes the addCloser from initWidgets. Overrides must still reach super.dispose.
		DTWindowRegistry.getInstance().removeCloser(this);
		super.dispose();
    }

}
