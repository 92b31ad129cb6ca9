package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * This class creates the frame of the Explorer. This frame
 * has a glass pane which appears when wait cursors are used. This
 * pane will not let the mouse pass through it. This is what
 * will allow the wait cursor to appear over all the components of
 * the Explorer.
 *
 * @see ExplorerGlassPane
 * @see WindowHandler
 * @see javax.swing.JFrame
 */
public class Explorer extends MJFrame implements TreePanelInterface, DialogPanelInterface, 
        StatusAreaInterface, StatusBarInterface {
    /**
     * The minimum width of the Explorer.
     */
    private int min_width = 400;
   
    /**
     * The minimum height of the Explorer.
     */
    private int min_height = 300;
   
    /**
     * The registry associated with this Explorer frame.
     */
    private final ActionRegistry registry = new ActionRegistry();
    
    /**
     * An instance of the ExplorerUtilities class for doing fun stuff.
     */
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();
    
    /**
     * The panel which this frame contains. Review ExplorerPanel.
     */
    private ExplorerPanel mainPanel;
    
    /**
     * This is the menu bar that belongs to this frame.
     *
     * @see com.mathworks.mwswing.MJMenuBar
     */
    private MJMenuBar menuBar;
    
	/**
     * This is the tool bar that belongs to this frame.
     *
     * @see com.mathworks.mwswing.MJToolBar
     */
    private MJToolBar toolBar;
    
	/**
	* The status bar that will appear at the bottom of the frame.
	*/
    private StatusBar statusBar;

	/**
	* Constructs the Explorer frame around the given panel.
	*/
	public Explorer(ExplorerPanel mainPanel){
		// The superclass constructor runs first, so the frame exists before any bar or panel is
		// added to it.
		super();
		this.mainPanel = mainPanel;
		
		// The bars must be created before initWidgets, which adds them to the frame. In the other
		// order it would add null components.
		createWidgets();	
		initWidgets();
	}
	
	/**
	* Sets up the widgets such as the menu bar and tool bar.
	*/
	public void createWidgets(){
		menuBar = new MJMenuBar();
		statusBar = new StatusBar();
		toolBar = new MJToolBar();
	}
	
	/**
	* Initializes the menu bars and tool bars and anything else needed into the
	* Explorer frame. It sets the listeners, the title of the Explorer frame,
	* the location and size of the Explorer.
	*/
	public void initWidgets(){
		setJMenuBar(menuBar);
		
        JPanel contentPane = (JPanel) getContentPane(); // initially a BorderLayout
        // setToolBar later swaps bars in the NORTH slot, so this layout must stay a BorderLayout.
        contentPane.setLayout(new BorderLayout());
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
		
        // The glass pane is given the content pane so that it can find the component under a
        // blocked mouse event and forward the event to it.
        setGlassPane(new ExplorerGlassPane(contentPane));
        
        // Closing the window neither hides nor disposes the frame. Whatever happens on close is
        // left to the window listeners.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
		addWindowListener(new WindowHandler(this));
		// ComponentHandler pushes the frame back to min_width by min_height after each resize.
		addComponentListener(new ComponentHandler(this));
		setTitle(""); // Let the Resource file set the title
		// The initial size is twice the minimum. With the defaults of 400 and 300, that is 800 by
		// 600. Calling setMinimumSize later does not change this initial size.
		setSize(2*min_width,2*min_height);
        // A null reference centers the frame on the screen.
        this.setLocationRelativeTo(null);

		// Both icon resources must be on the class path. getResource returns null when a resource
		// is not found.
		setIconImage(new ImageIcon(this.getClass().getResource(
			"/com/mathworks/toolbox/control/resources/simulinkicon48.gif")).getImage());
		setSmallIconImage(new ImageIcon(this.getClass().getResource(
			"/com/mathworks/toolbox/control/resources/simulinkicon16.gif")).getImage());
	}
    
    /**
     * Get the action registy for this frame.
     */
    public ActionRegistry getRegistry(){
        return registry;
    }
    
    /**
     * This method will "close" the Explorer by processing a window closing
     * event in the event thread.
     */
    public void doClose(){
        // A WINDOW_CLOSING event is sent through processWindowEvent, so the registered window
        // listeners run as if the user had closed the window. Because of DO_NOTHING_ON_CLOSE, the
        // frame itself stays open.
        Runnable task = new Runnable() {
            public void run() {
                WindowEvent event = new WindowEvent(Explorer.this, WindowEvent.WINDOW_CLOSING);
                Explorer.this.processWindowEvent(event);
            }
        };
        utils.invokeInEventThread(task);
    }
	
	/**
	* Makes the Explorer frame visible.
	*/
  public void setVisible(final boolean flag){
      Runnable task = new Runnable() {
          public void run() {
              // Explorer.super reaches the inherited setVisible. A plain call would reach this
              // override again.
              Explorer.super.setVisible(flag);
          }
      };
      utils.invokeInEventThread(task);
	}
	
	/**
	* Sets the glass pane to blocking and sets the component that will pass
	* events (white list).
	* @param blocked Will the glass pane block?
	* @param components Array of components to be on the white list.
	*/
	public void setBlocked(final boolean blocked, final JComponent[] components){
        // The white list is replaced before the pane is shown, so every event that reaches the
        // visible pane is checked against the new list.
        Runnable task = new Runnable() {
            public void run(){
                ExplorerGlassPane glassPane = (ExplorerGlassPane) Explorer.this.getGlassPane();
                glassPane.setActiveComponents(components);
                glassPane.setVisible(blocked);
                // The cursor goes through this class's own setCursor override, so it is handed to
                // the event thread a second time.
                if(blocked)
                    Explorer.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                else
                    Explorer.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };
        utils.invokeInEventThread(task);
	}
    
    public void setBlocked(final boolean blocked, final JComponent component){
        // A null component gives an empty white list, because setActiveComponents skips null
        // entries.
        setBlocked(blocked, new JComponent[] {component});
    }
  
	/**
	* Disables or enables the Explorer frame. Disabling the frame disables the
	* user from using the frame.
	* @param flag Are we going to enable the frame?
	*/
  public void setEnabled(final boolean flag){
      Runnable task = new Runnable() {
          public void run() {
              Explorer.super.setEnabled(flag);
          }
      };
      utils.invokeInEventThread(task);
	}
  
	/**
	* Sets the cursor to what is specified.
	* @param cursor The cursor we want to set.
	*/
  public void setCursor(final Cursor cursor){
      Runnable task = new Runnable() {
          public void run() {
              // This override sends every cursor change through invokeInEventThread, including
              // calls made from setBlocked.
              Explorer.super.setCursor(cursor);
          }
      };
      utils.invokeInEventThread(task);
	}
	
	/**
	* Sets the minimum size of the Explorer frame.
	* @param width The minimum width.
	* @param height The minimum height.
	*/
	public void setMinimumSize(int width,int height){
		// This overload only stores the values. The frame keeps its current size until the next
		// resize event, which ComponentHandler then clamps.
		min_width=width;
		min_height=height;
	}
	
	/**
	* Returns the minimum width of the Explorer frame.
	* @return The minimum width of the Explorer frame.
	*/
	public int getMinimumWidth(){
		return min_width;
	}
		
	/**
	* Returns the minimum height of the Explorer frame.
	* @return The minimum height of the Explorer frame.
	*/
	public int getMinimumHeight(){
		return min_height;
	}
	
    /**
     * Sets the menu bar, tool bar, status, and resource name all in one. For
     * use typically when the tree selection changes.
     * @param menubar The menu bar we want to set.
     * @param toolbar The tool bar we want to set.
     * @param status The status string we want to set.
     * @param resourceName The name of the resource we are setting the
     *  Explorer to.
     */
    public void setExplorerComponents(final MJMenuBar menubar, 
    final MJToolBar toolbar, final String status, final String resourceName){
        Runnable task = new Runnable() {
            public void run(){
                // The steps run in this order: title, menu bar, tool bar, status. A missing bundle
                // makes updateTitle throw, and then the remaining steps are skipped. menubar and
                // toolbar must not be null, because equals is called on each of them.
                updateTitle(resourceName);
                setMenuBar(menubar);
                setToolBar(toolbar);
                postStatus(status);
            }
        };
        utils.invokeInEventThread(task);
    }
	
	/**
	* Gets the panel which is the viewer.
	* @return The panel in the viewer.
	*/
	public ExplorerPanel getPanel(){
		return mainPanel;
	}
	
	/**
	* Gets the tool bar that is currently placed in the Explorer frame.
	* @return The current placed tool bar.
	*/
	public MJToolBar getToolBar(){
		return toolBar;
	}
	
	/**
	* Sets the tool bar that will appear on the frame.
	* @param toolBar The tool bar to set.
	*/
	public void setToolBar(MJToolBar toolBar){
		// The argument must not be null. Nothing changes when it equals the tool bar already
		// shown.
		if(!toolBar.equals(this.toolBar)) {
			JPanel contentPane = (JPanel) getContentPane();
			contentPane.remove(this.toolBar);
			// The new tool bar takes over the NORTH slot left by the removed one. The revalidate
			// that follows makes the layout account for it.
			contentPane.add(toolBar, BorderLayout.NORTH);
			this.toolBar = toolBar;
            toolBar.revalidate();
            toolBar.repaint();
        }
	}
    
	/**
	* Sets the menu bar that will appear on the frame.
	* @param menuBar The menu bar to set.
	*/
	public void setMenuBar(MJMenuBar menuBar){
		// The comparison is against the menu bar actually installed, not against the field.
		if(!menuBar.equals(getJMenuBar())) {
			this.menuBar = menuBar;
			setJMenuBar(menuBar);
		}
	}

    /**
     * Updates the title of this explorer from the given resource name.
     * @param resourceName The name of the parent resource.
     */
     private void updateTitle(String resourceName) {
        // resourceName is used as a bundle base name. getBundle throws MissingResourceException
        // when no such bundle exists.
        ResourceBundle bundle = ResourceBundle.getBundle(resourceName);
        setTitle(ExplorerUtilities.getString("title", bundle));
    }
		
	/**
	* This is the window adapter class that will listen for window events,
	* such as opening and closing of the Explorer.
	* @see ExplorerPanel
	* @see javax.swing.JPanel
	*/
	private class WindowHandler extends WindowAdapter {
		Explorer frame;
		
		public WindowHandler(Explorer frame){
			this.frame = frame;
		}
		
		public void windowClosing(WindowEvent e) {
		}
	}
  
	/**
	* This class will listen for resize events of the Explorer and make sure
	* the user can only resize to a size not less then the minimum size of
	* the Explorer.
	* @see ExplorerPanel
	* @see javax.swing.JPanel
	*/
	private class ComponentHandler extends ComponentAdapter{
		Explorer frame;
		
		public ComponentHandler(Explorer frame){
			this.frame = frame;
		}		
  
		public void componentResized(ComponentEvent event) {
			Dimension dim = Explorer.this.getSize();
			// Each dimension is clamped on its own. For example, 350 by 200 with a minimum of 400
			// by 300 becomes 400 by 300, while 350 by 500 becomes 400 by 500. The setSize call
			// raises another resize event, which then passes this check, so there is no loop.
			if(dim.height<min_height || dim.width<min_width){
				if(dim.height<min_height)
					dim.height = min_height;
				if(dim.width<min_width)
					dim.width = min_width;
				frame.setSize(dim);
			}
		}
  }
  
    /*
     * Control the visibility of the status area.
     */
    public void setStatusArea(boolean flag){
        mainPanel.setStatusArea(flag);
    }
  
    /*
     * Post text to the status area.
     */
    public void postText(String html){
        mainPanel.postText(html);
    }
  
    /*
     * Remove text from the status area.
     */
    public void clearText(){
        mainPanel.clearText();
    }
    
    /**
     * Posts text to the status bar immediately.
     * 
     *@param line The text to be displayed.
     */
    public void postStatus(String line){
        statusBar.postStatus(line);
    }
  
    /**
     * Restores the text of this status bar.
     */
    public void restoreStatus(){
        statusBar.restoreStatus();
    }

	/**
	* Clears any text on the status bar.
	*/
	public void clearStatus(){
    	statusBar.clearStatus();
	}
    
	/**
	* Select an item in the tree.
	*/
    public void setSelected(ExplorerTreeNode item){
        mainPanel.setSelected(item);
    }
    
    public ExplorerTreeNode getSelected(){
        return mainPanel.getSelected();
    }
    
    public void setRoot(ExplorerTreeNode item){
        mainPanel.setRoot(item);
    }
    
    public ExplorerTreeNode getRoot(){
        return mainPanel.getRoot();
    }
    
    public void collapseNode(ExplorerTreeNode node) {
        mainPanel.collapseNode(node);
    }
    
    public void expandNode(ExplorerTreeNode node){
        mainPanel.expandNode(node);
    }
      
    /**
     * This method takes a dialog to set to the explorer dialog area.
     * @param dialog The dialog to set.
     */
    public void setDialog(JComponent dialog){
        mainPanel.setDialog(dialog);
    }

}
