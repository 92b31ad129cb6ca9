package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.testmeas.guiutil.AboutWindow;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Oscilloscope component: a display panel of ScopeDisplays and a channel panel of ScopePanes, all
 * sharing one ChannelSet. Work that must run in MATLAB is queued through Matlab.whenMatlabReady,
 * which sets typeOfMATLABOperation before run() carries it out. Displays, panes and channels are
 * registered in the ObjectRegistry while alive and unregistered on delete or cleanup.
 */
public class Scope
    extends JComponent
    implements ActionListener, Runnable, ChannelSetListener, ComponentListener, WindowListener, MenuListener
{  
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    // scope menubar options enums
    private static final int EDIT_SCOPE             = 0;
    private static final int EDIT_CHANNEL           = 1;
    private static final int EDIT_MEASUREMENT       = 2;
    private static final int EDIT_SAMPLERATE        = 3;
    private static final int EDIT_HW                = 4;
    private static final int SHOW_NAMES             = 5;
    private static final int SAVE                   = 6;
    private static final int SAVE_AS                = 7;
    private static final int EXPORT_CHANNEL         = 8;
    private static final int EXPORT_MEASUREMENT     = 9;
    private static final int PRINT_SCOPE            = 10;
    private static final int PRINT_DISPLAY          = 11;
    private static final int CLOSE                  = 12;
    private static final int HELP_TOOL              = 13;
    private static final int HELP_TOOLBOX           = 14;
    private static final int HELP_SCOPE_EDITOR      = 15;
    private static final int HELP_CHANNEL_EDITOR    = 16;
    private static final int HELP_MEAS_EDITOR       = 17;
    private static final int HELP_CHANNEL_EXPORT    = 18;
    private static final int HELP_MEAS_EXPORT       = 19;
    private static final int DEMOS                  = 20;
    private static final int ABOUT                  = 21;
    // context menu options enums
    private static final int ADD_DISPLAY            = 22;
    
    /**
     * The codes below never come from the menu bar; they only select work in run(). Menu actions
     * and pending operations share one int space, with HELP_TOOLBOX, DEMOS, EDIT_HW and
     * EDIT_SAMPLERATE serving as both, so every value must stay distinct.
     */
    private static final int DELETE_OBJECT          = 23;
    private static final int SHOW_HELP              = 24;
    private static final int STOP_OBJECT            = 25;
    private static final int CLEANUP                = 26;
    // marks that no MATLAB operation is pending for run()
    private static final int NO_RUN_OPERATION       = 27;
    
    private static Object[]                 args                    = new Object[1]; // array of arguments passed to MATLAB
    /**
     * Holds the single MATLAB request that run() will carry out. The starting value -1 matches no
     * case. Each new request overwrites the previous one, so if two requests are made before run()
     * executes, only the later one is carried out.
     */
    private int                             typeOfMATLABOperation   = -1;
    /**
     * Element 0 is the reference for horizontal settings and for getPixelsPerDivision,
     * getDisplayRightEdgeTime and getDisplayInterval.
     */
    private Vector                          displays;                   // a vector of displays on the scope   
    /**
     * Kept parallel to displays by createDisplay and deleteDisplay, and used only for the
     * uniqueness check.
     */
    private Vector                          displayNames;               // vector of the unique display names       
    private JPanel                          displayPanel;           
    /**
     * Keyed by "ChannelPane", "MeasurementPane" and "TriggerPane", so it holds at most one pane of
     * each kind. It stays null until channelAdded or addTriggerPane creates it. addChannelPane,
     * createChannelPane and addMeasurementPane require it to exist.
     */
    private Hashtable                       scopePanes;
    private JPanel                          channelPanel;               // panel for displaying ChannelPane, MeasurementPane and TriggerPane in scope 
    private ChannelSet                      channelSet;                 // the set of channels of the scope
    private JSplitPane                      pane;                       // a split pane for separating scope displays and control panes
    private MJFrame                         frame;                      // a frame for hosting the scope pane
    private JMenuBar                        menubar;                    // a menu bar associated with the frame
    private String                          title                   = "Oscilloscope";
    private JMenuItem                       editSampleRate;             // must be a global variable to enforce menu enabling/disabling
    private JMenuItem                       editHw;                     // must be a global variable to enforce menu enabling/disabling 
    /**
     * Disposed by setObject when it is replaced, and by cleanup.
     */
    private MLArrayRef                      object;                     // object asssociated to this object in MATLAB
    private double                          samplerate              = 8000.0; // must be a global variable to access dialog entered value after run() called
    /**
     * An empty string means nothing has been saved yet, so Save opens the dialog. createSaveDialog
     * sets it to null when the dialog is cancelled.
     */
    private String                          filename                = "";
    private RandomAccessFile                appendWriter;
    private String                          directoryName;              // directory in which to save the file
    private ObjectRegistry                  registry;
    private String                          helpTopic;                  // html help topic to show if help menu item selected
    private boolean                         deleteOnClose           = true; // delete analog input when GUI object is closed
    private String                          analoginputName;            // name of analoginput associated with this object
    private boolean                         isDisplayNamesShown     = false; // by default, the display names are not shown on display pane
    private ScopeContextMenu                contextMenu;
    /**
     * Set by the EDIT_HW case in run(), and passed to privateCleanup by CLEANUP and DELETE_OBJECT.
     */
    private String                          updateHardwareTag       = ""; // tag needed in handshaking operation
    
    /**
     * layoutScope must run first because it creates displayPanel, channelPanel and contextMenu.
     * scopePanes is not created here.
     */
    public Scope ()
    {
        // lay out the scope 
        layoutScope(); 
        // initialize the ChannelSet
        channelSet = new ChannelSet();
        // initialize the vectors and other instance variables to new objects
        displays = new Vector();
        displayNames = new Vector();
        // initialize the ObjectRegistry
        registry = new ObjectRegistry();
        // register this scope as a listener to the channel set       
        channelSet.addChannelSetListener(this);
    }
    
    /**
     * Overrides the component's location with the frame's, so dialogs given this point open at the
     * window. frame must already be set by addToFrame.
     */
    public Point getLocation()
    {
      return frame.getLocation();
    }
      
    /**
     *  Add the scope to its associated frame.
     */
    public void addToFrame()
    {
        // createMenuBar must come before setJMenuBar, since it is what assigns menubar.
        frame = new MJFrame();
        // create the menubar
        createMenuBar();
        frame.getContentPane().add(this);
        // enable the menu bar
        frame.setJMenuBar(menubar);       
        // set the title of the frame
        frame.setTitle(title);
        frame.pack();
        // The fixed 745 by 392 size replaces the packed size. Later resizes are bounded by
        // componentResized once the listener below is added.
        frame.setSize(745, 392);
        frame.getSize();
        frame.show();
        frame.addWindowListener(this);
        frame.addComponentListener(this);
    }
    
        /**
     *  Add the scope to its associated frame.
     */
    public void addToFrame2()
    {
        // Builds a new frame and stores it in the frame field.
        frame = new MJFrame();
        // create the menubar
        createMenuBar();
        frame.getContentPane().add(this);
        // enable the menu bar
        frame.setJMenuBar(menubar);       
        // set the title of the frame
        frame.setTitle(title);
        frame.pack();
        frame.setSize(745, 392);
        frame.getSize();
        frame.show();
        frame.addWindowListener(this);
        frame.addComponentListener(this);
    }
    
    /**
     *  Add the scope at a specified location on the desktop.
     */
    public void addToFrame(int x, int y, int width, int height)
    {
        frame = new MJFrame();
        // create the menubar
        createMenuBar();
        frame.getContentPane().add(this);
        // enable the menu bar
        frame.setJMenuBar(menubar);
        // set the title of the frame
        frame.setTitle(title);     
        // There is no pack here; the caller's size and location are used as given.
        frame.setSize(width, height);
        frame.setLocation(x, y);
        frame.show();
        frame.addWindowListener(this);
        frame.addComponentListener(this);
    }
    
    /**
     *  Get the scope's MJFrame
     */
    protected MJFrame getScopeFrame()
    {
        return frame;
    }
    
    /**
     *  Get the scopes size.
     */
    public Dimension getScopeSize()
    {
        return frame.getSize();
    }
    
    /**
     *  Get the scope's location.
     */
    protected Point getScopeLocation()
    {
        return frame.getLocation();
    }
    
    /**
     *  @return The divider location for the JSplitPane in the Scope.
     */
    protected double getScopeDividerLocation()
    {
        return pane.getDividerLocation();
    }
    
    /**
     *  Create a new <code>ScopeDisplay</code>.  To make the 
     *  <code>ScopeDisplay</code> visible on the screen, use 
     *  <code>addDisplay</code>.
     *
     *  @param displayName  the <code>String</code> name of the new 
     *         <code>ScopeDisplay</code>
     *  @return true if the <code>ScopeDisplay</code> was successfully created,
     *          false otherwise 
     */
    public boolean createDisplay(String displayName)
    {        
        // ensure that the displayName passed in is valid
        if (!isValidDisplayName(displayName))
            return false; 
        // instantiate a new display                                        
        ScopeDisplay display = new ScopeDisplay(displayName, channelSet, this);
        // register the display object with the object registry so that the object appropriately handles it's
        // proper callback.
        registry.register(display, null);
        // make sure the new display has the same x starting location and xscale settings
        // as all other the other displays
        updateDisplaysHorizontalProperties(display);
        // add the ScopeDisplay to the Vector
        displays.addElement(display);
        // add the name of the newly added display to the list of display names
        displayNames.addElement(displayName);          
        // The display is now registered, named, and carries the shared horizontal settings, but it
        // is not on the panel until addDisplay is called. Its settings were copied before it was
        // appended, so it never seeds from itself.
        return true;
    }    
    
    public void updateDisplaysHorizontalProperties(ScopeDisplay display)
    {
        // With no displays yet, the new one keeps its own defaults and becomes the reference.
        if (displays.size() > 0)
        {
            // The first display is the reference for horizontal settings. The set and adjust
            // methods below apply to every display, so all of them stay in step.
            ScopeDisplay dSeed = (ScopeDisplay)displays.elementAt(0);
            display.setXOffset(dSeed.getXOffset());
            display.setXScale(dSeed.getXScale());
            display.setStartTime(dSeed.getDisplayInterval().start);
        }
    }
    
    /**
     *  Add a new <code>ScopeDisplay</code> to the <code>Scope</code>.  
     *  This method assumes that the <code>Scope</code> already exists and all
     *  vectors and arrays have been instantiated.
     *
     *  @param  displayName  the <code>String</code> name associated with the display to add
     */
    public void addDisplay(String displayName)
    {
        // Requires a display already created under this name; otherwise findScopeDisplay returns
        // null and getPanel throws.
        ScopeDisplay display = findScopeDisplay(displayName);
        // add the newly instantiated display to the scope
        displayPanel.add(display.getPanel());
        // remove the context menu from the display panel
        if (contextMenu != null)
            contextMenu.removeContextMenu(this.displayPanel);
        // configure the scope for new trigger object if a single TriggerPane added
        Vector vectorTP = findTriggerPanes();
        // Sizing from the trigger happens only with exactly one trigger pane. With none, the
        // display keeps its own sizeToPaint.
        if (vectorTP.size() == 1)
        {
            Trigger triggerTemp  = ((TriggerPane)vectorTP.elementAt(0)).getTrigger();
            display.setSizeToPaint(triggerTemp.getDisplaySizeToPaint());
            triggerTemp.configureSequenceFixedLengthCount();
        }      
        // ensure that all displays show or do not show names of the displays according to the value 
        // of showNames
        if (isDisplayNamesShown)
            display.setShowName(true);
        // revalidate the display panel
        validate();   
    }
    
    /**
     *  Create a new ScopeDisplay and add it to the Scope.
     *
     *  @param  displayName  the <code>String</code> name associated with the display to add
     *  @returns the new <code>ScopeDisplay</code>, or null if the name is not unique
     */
    public ScopeDisplay defineDisplay(String displayName)
    {
        // make sure the new display name is unique
        if (!createDisplay(displayName))
            TMStringUtil.error("Duplicate Display Name", "The display must have a unique name.");
        else
        { 
            addDisplay(displayName);
            return findScopeDisplay(displayName);
	}
	// On a duplicate name an error is shown and null is returned; no display is created.
	return null;
	}
    
    /**
     *  Remove the named <code>ScopeDisplay</code>
     *  displayed on the Scope.
     *
     */
    public void removeDisplay(String displayName)
    { 
        // find the display object associated with the display name passed in
        ScopeDisplay display = findScopeDisplay(displayName);
        // Unknown names are ignored. The display is only hidden: it stays in displays,
        // displayNames and the registry, so addDisplay can show it again.
        if (display == null)
            return;
        // remove the panel associated with the ScopeDisplay from the Scope
        displayPanel.remove(display.getPanel());
        // if all displays removed from the panel, add context menu to panel so that user may add new 
        // displays back.
        if (displayPanel.getComponentCount() == 0)
            contextMenu.addContextMenu(this.displayPanel);
        // update the scope        
        revalidate();
        repaint();
    }
    
    /**
     *  Checks whether the <code>ScopeDisplay</code> is currently visible
     *  on the <code>Scope</code>.
     *
     *  @param  display the <code>ScopeDisplay</code> to check
     *  @return true if the <code>ScopeDisplay</code> is currently visible on
     *          the display, false otherwise.
     */
    public boolean isDisplayShown(ScopeDisplay display)
    {
        // Compares against the display's panel, not the display object itself.
        Component components[] = displayPanel.getComponents();
        for (int i = 0; i < components.length; i++)
            if (components[i].equals(display.getPanel()))
                return true; 
        return false;
    }
    
    /**
     *  Delete a <code>ScopeDisplay</code> passed in <code>displayName</code>.
     *
     *  @param  displayName the <code>String</code> name of the display to delete
     */
    public void deleteDisplay(String displayName)
    {    
        // remove the display from the panel
        removeDisplay(displayName);
        // find the display associated with the name
        ScopeDisplay display = findScopeDisplay(displayName);
        // removeDisplay runs first, while the display is still in displays, because both methods
        // find it by name. An unknown name makes both return without change.
        if (display == null)
            return;
        // unregister the display
        registry.unregister(display);
        // remove the display from the scope's vector of displays
        displays.removeElement(display);
        // remove the name of the display from the vector of display names
        displayNames.removeElement(displayName);
        // delete the display            
        display.delete();
    }

    
    /**
     *  Force a repaint of all displays in the scope.
     */
    public void repaintDisplays()
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).repaint();
    }
    /**
     *  Verify whether a <code>ScopeDisplay</code> has a valid name.
     *  The name of the <code>ScopeDisplay</code> must be unique.
     *
     *  @param  displayName  the <code>String</code> name associated with the display
     *  @return true if the name is valid, false otherwise.
     */
    public boolean isValidDisplayName(String displayName)
    {
        // Names are compared with equals. A deleted display's name becomes free again because
        // deleteDisplay drops it from displayNames, while a hidden display keeps its name
        // reserved.
        return !displayNames.contains(displayName);
    }
    
    /**
     *  Adjust the x offset of all <code>ScopeDisplay</code>'s on the scope
     *  by <code>offset</code>.
     *
     *  @param  offset  the <code>double</code> amount to adjust the x offset of
     *          the <code>ScopeDisplay</code>'s by
     */
    public void adjustDisplayXOffset(double offset)
    {     
        for (int i = 0; i < displays.size(); i++)
        {
            ScopeDisplay display = (ScopeDisplay)displays.elementAt(i);
            // The offset is subtracted: an x offset of 2.0 adjusted by 0.5 becomes 1.5, and a
            // negative argument moves it the other way.
            display.setXOffset(display.getXOffset()-offset);
        }
    }

    /*
     * Return the xScale of the first display.
     */
    protected double getDisplayXScale()
    {
      // With no displays, the neutral factor 1 is returned instead of reading element 0.
      if (displays.size() == 0)
        return 1d;
      return ( ((ScopeDisplay)displays.elementAt(0)).getXScale() );
    }

    /**
     *  Adjust the x scale of all <code>ScopeDisplay</code>'s on the scope
     *  by <code>scale</code>.
     *
     *  @param  scale  the <code>double</code> scaling factor to adjust the x 
     *          scale of the <code>ScopeDisplay</code>'s by
     */
    public void adjustDisplayXScale(double scale)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ScopeDisplay display = (ScopeDisplay)displays.elementAt(i);
            // The change is multiplicative: an xScale of 0.01 with scale 2 becomes 0.02. A scale
            // of 0 sets every display's xScale to 0.
            display.setXScale(display.getXScale()*scale);
        }
    }
        
    
    /**
     *  Set the start time for all <code>ScopeDisplay</code>'s on the scope.
     *
     *  @param  startTime  the <code>double</code> value to set the start time
     *          of the <code>ScopeDisplay</code>'s to
     */
    public void setDisplayStartTime(double startTime)
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).setStartTime(startTime);
    }
    
    
    /**
     *  Increment the start time of the display.
     */
    public void incrementDisplayStartTime()
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).incrementStartTime();
    }
    
    
    /**
     *  Get the right edge time of the display.
     *
     *  @return A <code>double</code> value representing the right edge time
     *          of the display. This value will be met or exceeded by the next 
     *          time value
     */
    public double getDisplayRightEdgeTime()
    {
        // With no displays the right edge is 0; otherwise the first display stands for all of
        // them.
        if (displays == null || displays.size() == 0)
            return 0;
        else
            return ((ScopeDisplay)displays.elementAt(0)).getRightEdgeTime();        
    }
    
    /**
     *  Get the interval specifying the boundaries of the displays buffer.
     *
     *  @return the <code>Interval</code> that is the displays buffer boundaries
     */
    public Interval getDisplayInterval()
    {
        // Callers must handle null when there are no displays.
        if (displays == null || displays.size() == 0)
            return null;
        else
            return ((ScopeDisplay)displays.elementAt(0)).getDisplayInterval();        
    }

    
    /**
     *  Set the offset of all <code>ScopeDisplay</code>'s on the scope.
     *
     *  @param  offset  the <code>double</code> value to set the offset of the
     *          <code>ScopeDisplay</code>/'s to
     */
    public void setDisplayXOffset(double offset)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ((ScopeDisplay)displays.elementAt(i)).setXOffset(offset);
        }
    }
    
    /**
     *  Set the <code>xScale</code> of all <code>ScopeDisplay</code>'s
     *  on the scope.
     */
    public void setDisplayXScale(double xScale)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ((ScopeDisplay)displays.elementAt(i)).setXScale(xScale);
        }    
    }
    
    public void adjustDisplayPixelsPerDivision(double factor)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ScopeDisplay display = ((ScopeDisplay)displays.elementAt(i));
            // The cast truncates toward zero: 25 pixels times 1.5 is 37.5, stored as 37. Scaling
            // back by 1/1.5 gives 24.67, stored as 24, so repeated zooming in and out drifts.
            display.setPixelsPerDivision( (int)(display.getPixelsPerDivision() * factor) );
	}
    }
        
    /**
     *  Set the <code>pixelsPerDivision</code> or all displays on the scope.  This
     *  property is the amount of horizontal pixel space within the displays to
     *  reserve for each division.
     *
     *  @param pixelsPerDivision  the pixel space to associate with each interval
     *         on the display.
     */
    public void setDisplayPixelsPerDivision(int pixelsPerDivision)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ((ScopeDisplay)displays.elementAt(i)).setPixelsPerDivision(pixelsPerDivision);
        }
    }
    
    /**
     *  Return the <code>pixelsPerDivision</code> of the first
     *  display on the scope.
     *
     *  @returns the amount pixel space to associate with each interval
     *         on the display.
     */ 
    public int getPixelsPerDivision()
    {
        // Requires at least one display; with none, elementAt(0) throws
        // ArrayIndexOutOfBoundsException.
        return ((ScopeDisplay)displays.elementAt(0)).getPixelsPerDivision();
    }
    
    /**
     *  Set the <code>sizeToPaint</code> associated with all the
     *  displays.
     */
    public void setDisplaySizeToPaint(int sizeToPaint)
    {
        for (int i = 0; i < displays.size(); i++)
        {
            ((ScopeDisplay)displays.elementAt(i)).setSizeToPaint(sizeToPaint);
        }
   }  
    
    
    /**
     *  Set the YScale of all scope's displays appropriately for each display's
     *  channel.
     */
    public void autoscale()
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).autoscale();                
    }
    
    
    /**
     *  Diplay the trigger information on all displays.
     *
     *  @param horizontalPosition
     *  @param verticalPosition
     */
    protected void setShowTriggerInfo(int horizontalPosition, int verticalPosition)
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).setShowTriggerInfo(horizontalPosition, verticalPosition);                
    }
    
    /**
     *  Add a new <code>ChannelPane</code> to the  <code>Scope</code>.  
     *
     *  @param  paneName  the <code>String</code> name associated with the control pane
     *          to add to the <code>Scope</code>
     */
    public void addChannelPane(String paneName)
    {  
        // create the ChannelPane if there is none yet
        if (!scopePanes.containsKey("ChannelPane"))
            createChannelPane(paneName);
        // get the ChannelPane         
        ChannelPane channelPane = (ChannelPane)scopePanes.get("ChannelPane");
        // add the control pane to the scope
        if (!containsPane(channelPane))
        {
            // add the control pane
            channelPanel.add(channelPane);
            // revalidate the scope
            revalidate();
            repaint();
        }
    } 
    
    /**
     *  Create a non-visible ChannelPane.
     */
    public void createChannelPane(String paneName)
    {
        // instantiate the new channel pane
        ChannelPane channelPane = new ChannelPane(this);    
        // register the object with the object registry so that the object appropriately handles it's 
        // proper callback.
        registry.register(channelPane, null);
        channelPane.setChannelSet(channelSet);
        channelPane.setName(paneName);           
        // Listens to the channel set for channel changes. The pane is stored but not placed on
        // channelPanel until addChannelPane.
        channelSet.addChannelSetListener(channelPane); 
        // add the pane to the scope panes            
        this.scopePanes.put("ChannelPane", channelPane);                  
    }
    
    /**
     *  Remove the <code>ChannelPane</code> from the scope.
     */
    public void removeChannelPane()
    {        
        ChannelPane channelPane = (ChannelPane)scopePanes.get("ChannelPane");
        if (channelPane == null)
            return;
        // remove the control pane from the scope
        channelPanel.remove(channelPane);
        // revalidate the scope
        revalidate();
        repaint();
    }
    
    /**
     *  Add a new <code>MeasurementPane</code> to the scope. Creates an 
     *  associates the given pane with the <code>Scope</code>'s
     *  <code>ChannelSet</code>.
     *
     *  @param  paneName  the <code>String</code> name associated with the control pane
     *
     */
    public void addMeasurementPane(String paneName)
    {
        // if this is the first measurement added, add a MeasurementPane to the list           
        if (!scopePanes.containsKey("MeasurementPane"))
            createMeasurementPane(paneName);
        // get the measurement pane
        MeasurementPane measurementPane = (MeasurementPane)scopePanes.get("MeasurementPane");  
        // add the control pane to the scope
        if (!containsPane(measurementPane))
        {
            // add the control pane
            channelPanel.add(measurementPane);
            // revalidate the scope's UI
            revalidate();
            repaint();
        }                                 
    }
    
    /**
     *  Create and associate a new <code>MeasurementPane</code>
     *  with the scope's <code>ChannelSet</code>.
     */
    public void createMeasurementPane()
    {
        // instantiate control pane
        MeasurementPane measurementPane = new MeasurementPane(this);
        // register the object with the object registry so that the object appropriately handles it's 
        // proper callback.
        registry.register(measurementPane, null);
        // set the channel set of the pane
        measurementPane.setChannelSet(channelSet);
        // add the new pane to the scope panes
        scopePanes.put("MeasurementPane", measurementPane);
    }
    
    /**
     *  Create a new <code>MeasurementPane</code>
     *  and give it a name.
     *
     *  @param  paneName  the <code>String</code> name to associate with 
     *          the <code>MeasurementPane</code>
     */
    public void createMeasurementPane(String paneName)
    {
        // instantiate control pane
        MeasurementPane measurementPane = new MeasurementPane(this);
        // register the object with the object registry so that the object appropriately handles it's 
        // proper callback.
        registry.register(measurementPane, null);
        // set the channel set of the pane
        measurementPane.setChannelSet(channelSet);
        // set the name of the new control pane
        measurementPane.setName(paneName);
        // add the new pane to the scope panes
        scopePanes.put("MeasurementPane", measurementPane);
        // add a measurement if a channel already present
        Vector channels = channelSet.getChannels();
        // The pane is stored above before this measurement is added, so a channelAdded call for it
        // finds that pane instead of building another. Only the first channel gets a default
        // measurement, of type "None".
        if (channels != null && channels.size() > 0)
        {
            // the first channel is given a measurement of type "None"
            Channel channel = (Channel)channels.elementAt(0);
            addMeasurement(channel.getName(), "None");
        }            
    }
    
    /**
     *  Remove the <code>MeasurementPane</code> from the scope.
     */
    public void removeMeasurementPane()
    {
        // find the measurement pane
        MeasurementPane measurementPane = (MeasurementPane)scopePanes.get("MeasurementPane");  
        if (measurementPane == null)
            return;          
        // remove the control pane from the scope
        channelPanel.remove(measurementPane);
        // revalidate the scope
        revalidate();
        repaint();
    }
    
    /**
     *  Reset the <code>MeasurementPane</code>.
     */
    protected void resetMeasurementPane()
    {
        // find the measurement pane
        MeasurementPane measurementPane = (MeasurementPane)scopePanes.get("MeasurementPane");  
        if (measurementPane == null)
            return;          
        // delegate the reset notification to the pane
        measurementPane.reset();
    }
    
    protected void updateMeasurementPaneChannels()
    {
        // find the measurement pane
        MeasurementPane measurementPane = (MeasurementPane)scopePanes.get("MeasurementPane");  
        if (measurementPane == null)
            return;          
        // delegate the channel update to the pane
        measurementPane.updateChannels();
    }
    
    /**
     *  Adds and configures a new <code>TriggerPane</code> to the 
     *  <code>Scope</code>.  
     *
     *  @param  paneName  the <code>String</code> name associated with the control pane
     *          to add to the <code>Scope</code>
     */
    public TriggerPane addTriggerPane(String paneName)
    {
        // The trigger pane may be the first pane created, so the table is made here if needed.
        if (scopePanes == null)
            scopePanes = new Hashtable();
        // if this is the first trigger pane added, add a TriggerPane to the list           
        if (!scopePanes.containsKey("TriggerPane"))
            createTriggerPane(paneName);
        // get the TriggerPane
        TriggerPane triggerPane = (TriggerPane)scopePanes.get("TriggerPane");
        // add the control pane to the scope
        if (!containsPane(triggerPane))
        {
            // add the control pane
            channelPanel.add(triggerPane);
            // revalidate the scope
            revalidate();
            repaint();
        }
        // return it
        return triggerPane;
    } 
    
    /**
     *  Create a non-visible TriggerPane.
     */
    public void createTriggerPane(String paneName)
    {
        // instantiate control pane
        TriggerPane triggerPane = new TriggerPane(this);
        // set the AnalogInput object
        if (object != null)
            triggerPane.setAnalogInputObject(object);
        // register the object with the object registry so that the object appropriately handles it's 
        // proper callback.
        registry.register(triggerPane, null);
        // set the channel set of the pane
        triggerPane.setChannelSet(channelSet);
        // object may still be null here; setObject later passes its value to the first trigger
        // pane.
        triggerPane.setName(paneName);   
        // add the new pane to the scope panes            
        scopePanes.put("TriggerPane", triggerPane);     
    }
    
    /**
     *  Remove the <code>TriggerPane</code> from the scope.
     */
    public void removeTriggerPane()
    {
        TriggerPane triggerPane = (TriggerPane)scopePanes.get("TriggerPane");  
        if (triggerPane == null)
            return;          
        // remove the control pane from the scope
        channelPanel.remove(triggerPane);
        // revalidate the scope
        revalidate();
        repaint();
    }
    
    /**
     *  Verify the presence of a <code>ScopePane</code> on the scope.
     *
     *  @param  pane  the <code>ScopePane</code> to look for
     *
     *  @returns <code>true</code> if the <code>ScopePane</code> is present on the
     *           scope, <code>false</code> otherwise.
     */ 
    protected boolean containsPane(ScopePane pane)
    {
        // Searches only what is currently shown, so a pane that was created but never added
        // returns false.
        Component components[] = channelPanel.getComponents();
        for (int i = 0; i < components.length; i++)
            if (components[i].equals(pane))
                return true; 
        return false;
    }
    
    /**
     *  Verify the presence of a <code>ScopeDisplay</code> on the scope.
     *
     *  @param  display  the <code>ScopeDisplay</code> to look for
     *  @returns <code>true</code> if the <code>ScopeDisplay</code> is present on the
     *           scope, <code>false</code> otherwise.
     *
     */
    protected boolean containsDisplay(ScopeDisplay display)
    {
        JPanel displayPanel = display.getPanel();
        Component components[] = this.displayPanel.getComponents();
        for (int i = 0; i < components.length; i++)
            if (components[i].equals(displayPanel))
                return true; 
        return false;
    }    
    
    /**
     *  Retrieve the <code>Component</code>'s currently present in 
     *  the <code>channelPanel</code>.
     *
     *  @returns an array of <code>Component</code>'s currently present
     *           in the <code>channelPanel</code>.
     */
    protected Component[] getChannelPanelComponents()
    {
        return channelPanel.getComponents();
    }
    
    /**
     *  Remove all <code>Component</code>'s from the <code>channelPanel</code>.
     */
    protected void removeAllChannelPanelComponents()
    {
        channelPanel.removeAll();
    }
    
    /**
     *  Create a hardware channel in the scope's channel set.
     *
     *  @param name        the <code>String</code> name to associate with the channel
     *  @param subsystem   the <code>String</code> type of subsystem associated with the channel
     *  @param channelID   the <code>int</code> ID number associated with the physical channel
     *  @param boardID     the <code>int</code> ID number associated with the physical board
     *  @param rate        the <code>double</code> rate to associate with the channel
     */
    public void createHardwareChannel(String  name, 
				      String  subsystem, 
				      int     channelID, 
				      int     boardID, 
				      double  rate)
    {
        // add the channel to the channel set
        channelSet.createHardwareChannel(name, subsystem, channelID, boardID, rate);
    } 
    
    
    /**
     *  Add a channel with a given name to the channel set associated with the scope
     *
     *  @param channelName   the <code>String</code> name of the channel
     *  @param currentDisplay the <code>ScopeDisplay</code> for the channel
     */
    public void addChannel(String channelName, ScopeDisplay currentDisplay)
    {
        // add the channel to the channel vector
        channelSet.addChannel(channelName, currentDisplay);                                                  
    }
    
    /**
     *  Add a reference channel to the scope's channel set.
     *
     *  @param channelName  The <code>String</code> name to associate with the channel
     *  @param dcsToReferenceFrom  The <code>String</code> source to reference 
     *  @param currentDisplay  The <code>ScopeDisplay</code> for the channel
     */
    public void addReferenceChannel(String channelName, String dcsToReferenceFrom, ScopeDisplay currentDisplay)
    {   
        // The channel is created under this name first; the second call then refers to it by name.
        channelSet.createReferenceChannel(channelName, dcsToReferenceFrom);
        channelSet.addReferenceChannel(channelName, currentDisplay);
    }
    
    /**
     *  Add a mathematical channel to the scope's channel set.
     *
     *  @param channelName  The <code>String</code> name to associate with the channel
     *  @param expression  The <code>String</code> expression of the channel
     *  @param display  The <code>ScopeDisplay</code> for the channel
     */
    public void addMathChannel(String channelName, String expression, ScopeDisplay display)
    {   
        channelSet.createMathChannel(channelName, expression);
        channelSet.addMathChannel(channelName, display);
    }

    /**
     *  Add a measurement to the scope's channel set.
     *
     *  @param channelName  The <code>String</code> name of the measured channel
     *  @param measurementType  The <code>String</code> type of the measurement
     */
    public void addMeasurement(String channelName, String measurementType)
    {   
        // createMeasurement returns the channel that addMeasurement then adds to the set.
        MeasurementChannel measurement = channelSet.createMeasurement(channelName, measurementType);
        channelSet.addMeasurement(measurement);
    }
    
    
    /**
     *  Delete the specified channel.
     *
     *  @param channelName the <code>String</code> name associated with the 
     *                     channel to be deleted
     *
     */
    public void deleteChannel(String channelName)
    {
        // remove the channel from the <code>ChannelSet</code> of the <code>Scope</code>
        channelSet.delete(channelName);                                        
    } 
    
    /**
     *  Method from <code>ChannelSetListener</code> interface implemented.
     *  Adds the channel to the matching pane, creating the pane if needed.
     *
     *  @param channel the <code>Channel</code> that was added.
     */
    public void channelAdded(Channel channel)
    {
        //  add the channel to the appropriate control pane and scope
        if (scopePanes == null)
            scopePanes = new Hashtable();
        // get the key to the pane to which the channel needs to be added
        String key = "ChannelPane";
        // Measurement channels go to the MeasurementPane. Every other kind uses the ChannelPane
        // key.
        if (channel instanceof MeasurementChannel)
            key = "MeasurementPane";
        // get the pane associated with the channel
        if (scopePanes.containsKey(key))
        {      
            // add the channel to the appropriate channel pane
            if (channel instanceof DataChannel || channel instanceof MathChannel || channel instanceof ReferenceChannel)
            {
                // An existing ChannelPane receives the channel but is not put back on channelPanel
                // if it was removed. Only the measurement pane is re-added below.
                ChannelPane channelPane = (ChannelPane)scopePanes.get(key);
                channelPane.add(channel);
            }
            else if (channel instanceof MeasurementChannel)
            {
                // add the measurement channel                
                MeasurementPane measurementPane = (MeasurementPane)scopePanes.get(key);
                // Each measurement gets the scope's current object, which is null if setObject has
                // not run yet. setObject only updates the trigger pane, so measurements added
                // earlier keep what they were given.
                measurementPane.add((MeasurementChannel)channel);
                // set the analog input object associated with the measurement
                ((MeasurementChannel)channel).setAnalogInputObject(object);
                // add the measurement pane to the scope if not already there
                if (!containsPane(measurementPane))
                {
                    // add the control pane
                    channelPanel.add(measurementPane);
                    // revalidate the scope
                    revalidate();
                    repaint();  
                }            
            }
            registry.register(channel, null);
            // The early return skips the revalidate at the end. The measurement branch revalidates
            // on its own when it re-adds its pane.
            return;
        }
        else
        {
            // add the channel to the appropriate pane
            if (channel instanceof DataChannel || channel instanceof MathChannel || channel instanceof ReferenceChannel)
            {                
                // instantiate control pane
                ChannelPane channelPane = new ChannelPane(this);
                // set the channel set 
                channelPane.setChannelSet(channelSet);
                // add the channel to the channelPane
                channelPane.add(channel);
                // register the channel pane with the channel set ChannelSetListener
                channelSet.addChannelSetListener(channelPane);
                // add the new pane to the scope panes
                scopePanes.put(key, channelPane);
                // add the pane to the channel panel
                channelPanel.add(channelPane);
            }
            else if (channel instanceof MeasurementChannel)
            {
                // instantiate control pane
                MeasurementPane measurementPane = new MeasurementPane(this);
                // set the channel set 
                measurementPane.setChannelSet(channelSet);
                // add the channel to the Pane
                measurementPane.add((MeasurementChannel)channel);
                ((MeasurementChannel)channel).setAnalogInputObject(object);
                // add the new pane to the scope panes
                scopePanes.put(key, measurementPane);
                // add the pane to the channel panel
                channelPanel.add(measurementPane);
            }              
        }
        // Reached only when a new pane was built. Every added channel is registered on both paths,
        // even one that matched neither type branch.
        registry.register(channel, null);
        revalidate();    
        repaint();           
    }    
    
    /**
     *  Method from <code>ChannelSetListener</code> interface implemented.
     *
     *  @param channel the <code>Channel</code> that has been removed.
     */
    public void channelRemoved(Channel channel)    
    {
        // Only the registry entry is dropped here.
        registry.unregister(channel);
    }
    
    public void channelRenamed()
    {
    }
    
    /**
     *  Method from <code>ChannelSetListener</code> interface implemented.
     *
     *  @param display the <code>ScopeDisplay</code> that has been removed.
     */
    public void displayRemoved(JComponent display)    
    {
      // deleteDisplay hides, unregisters and deletes the display by name; unknown names are
      // ignored.
      deleteDisplay(((ScopeDisplay)display).getName());
      // unregister the display with the object registry
      registry.unregister((ScopeDisplay)display);
    }
    
    /**
     *  Get the <code>ChannelSet</code> associated with the scope.
     *
     *  @return the <code>ChannelSet</code> associated with the scope.
     */
    public ChannelSet getChannelSet()
    {
        return channelSet;
    }
    
    /**
     * Reads the rate from the channel set, not from the samplerate field, which only carries a
     * dialog value to run().
     */
    public double getSampleRate()
    {
        return channelSet.getSampleRate();
    }
    
    /**
     *   Check whether the <code>AnalogInput</code> ojbect associated with the 
     *   <code>Scope</code> is currently running.
     *
     *   @return true if the scope's <code>AnalogInput</code> object is currently
     *           running, false otherwise.
     */
    public boolean isRunning()
    {
        Vector triggerPanes = findTriggerPanes();
        // No trigger pane means nothing can be running. Only the first trigger pane is consulted.
        if (triggerPanes == null || triggerPanes.size() <= 0)
            return false;
        return ((TriggerPane)triggerPanes.elementAt(0)).isRunning(); 
    }
    
   /**
     *  Stop the <code>AnalogInput</code> object associated with the 
     *  scope.
     */ 
   public void stop()
   {
       Vector triggerPanes = findTriggerPanes();
       if (triggerPanes != null && triggerPanes.size() > 0)
       {
           TriggerPane triggerPane = ((TriggerPane)triggerPanes.elementAt(0));
           if (triggerPane.isRunning())
               triggerPane.stop();
       }
       // run the MATLAB cleanup for the scope
       // CLEANUP is queued even when no trigger pane exists or nothing was running. A request
       // still pending runs as well.
       queueOperation(CLEANUP);
  }
  
  public void setAnalogInputName(String analoginputName)
  {
    this.analoginputName = analoginputName;
  }
  
  public String getAnalogInputName()
  {
    return analoginputName;
  }
  
  public void setDeleteOnClose(boolean deleteOnClose)
  {
    this.deleteOnClose = deleteOnClose;
  }
  
  public boolean getDeleteOnClose()
  {
      return this.deleteOnClose;
  }
  
  public String getDirectoryName()
  {
    return directoryName;
  }
  
  public void setDirectoryName(String directoryName)
  {
    this.directoryName = directoryName;
  }
  
    
    public String getShortName()
    {
        return "Oscilloscope";
    }
    
    public String getLongName()
    {
        return "Oscilloscope";
    }
    
    /**
     *  Set the title of the scope.
     *
     *  @param title the <code>String</code> scope title to set for the scope
     */
    public void setTitle(String title)
    {
        // Needs frame, so it cannot be called before addToFrame.
        this.title = title;
        frame.setTitle(this.title);
        repaint();
    }
    
    /**
     *  Get the title of the scope.
     *
     *  @return the <code>String</code> scope title for the scope
     */
    public String getTitle()
    {
        return title;
    }
    
    /**
     *  Lay out the all of the necessary GUI elements of the scope.  This is an 
     *  internal method used by the constructor.
     */
    public void layoutScope()
    {
        // set the scope layout
        this.setLayout(new ScopeLayout());
        // instantiate new panel for displays and channel panel
        displayPanel = new JPanel(new GridLayout(0,1));
        // The grid has zero rows and one column, so any number of displays stack vertically with
        // equal heights.
        displayPanel.setName("Display Panel");
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        channelPanel = new JPanel(new ScopePaneLayout());
        // channelPanel fills the center of a BorderLayout wrapper panel.
        panel.add(channelPanel);
        panel.setName("Channel Panel");
        // add the scope panel components
        this.add(displayPanel);
        // displayPanel is added before the wrapper, so ScopeLayout sees it as the first child.
        this.add(panel);
        // add the context menu to the display panel
        contextMenu = new ScopeContextMenu(this, "Add Display", ADD_DISPLAY);
        // The Add Display menu starts on the empty display panel. addDisplay removes it, and
        // removeDisplay restores it when the last display panel goes.
        contextMenu.addContextMenu(this.displayPanel);
    }
    
    
    /**
     *  Create the <code>Scope</code>'s <code>JMenuBar</code> including menu 
     *  items and listeners.
     */
    private void createMenuBar()
    {
        // create the menubar
        menubar = new JMenuBar();
        /* Create and set up the File menu and add to menubar. File menu
         * contains menu items:
         *
         *    - Export Channels ( EXPORT_CHANNEL )
         *    - Export Measurements ( EXPORT_MEASUREMENT )
         *    - Save, Save As (SAVE)
         *    - Print Scope, Print Displays (PRINT)
         *    - Close Window (CLOSE)
         */
        JMenu file = new JMenu("File");
        file.setMnemonic('F');
        menubar.add(file);
        JMenu exportSubmenu = new JMenu("Export");          
        JMenuItem exportSubmenuChannel = new JMenuItem("Channels...");
        // Every item must carry an Integer under the client property ACTION, because menuCallback
        // reads and unboxes it unconditionally; the value selects the switch case.
        exportSubmenuChannel.putClientProperty("ACTION", new Integer(EXPORT_CHANNEL));
        exportSubmenuChannel.addActionListener(this);
        JMenuItem exportSubmenuMeas = new JMenuItem("Measurements...");
        exportSubmenuMeas.putClientProperty("ACTION", new Integer(EXPORT_MEASUREMENT));
        exportSubmenuMeas.addActionListener(this); 
        exportSubmenu.add(exportSubmenuChannel);
        exportSubmenu.add(exportSubmenuMeas);
        JMenuItem saveCfg = new JMenuItem("Save");
        saveCfg.putClientProperty("ACTION", new Integer(SAVE));
        saveCfg.addActionListener(this);
        JMenuItem saveCfgAs = new JMenuItem("Save As...");
        saveCfgAs.putClientProperty("ACTION", new Integer(SAVE_AS));
        saveCfgAs.addActionListener(this);
        JMenuItem fileMenuPrintScope = new JMenuItem("Print Scope...");
        fileMenuPrintScope.putClientProperty("ACTION", new Integer(PRINT_SCOPE));
        fileMenuPrintScope.addActionListener(this);
        JMenuItem fileMenuPrint = new JMenuItem("Print Displays...");
        fileMenuPrint.putClientProperty("ACTION", new Integer(PRINT_DISPLAY));
        fileMenuPrint.addActionListener(this);
        JMenuItem fileMenuClose = new JMenuItem("Close");
        fileMenuClose.putClientProperty("ACTION", new Integer(CLOSE));
        fileMenuClose.addActionListener(this);        
        file.add(exportSubmenu);
        file.addSeparator();
        file.add(saveCfg);
        file.add(saveCfgAs);
        file.addSeparator();
        file.add(fileMenuPrintScope);
        file.add(fileMenuPrint);
        file.addSeparator();
        file.add(fileMenuClose);
        /* Create and set up the Edit menu and add to menubar. Edit menu
         * contains menu items:
         *
         *   - Edit Sample Rate ( EDIT_SAMPLERATE )
         *   - Edit Harware ( EDIT_HW )
         *   - Edit Display Properties ( EDIT_SCOPE )
         *   - Edit Channel properties ( EDIT_CHANNEL )
         */
        JMenu edit = new JMenu("Edit");
        edit.setMnemonic('E');
        menubar.add(edit);
        // a menu listener disables editing of hardware and sample rate
        // while the scope is running
        edit.addMenuListener(this);
        this.editSampleRate = new JMenuItem("Sample Rate...");
        editSampleRate.putClientProperty("ACTION", new Integer(EDIT_SAMPLERATE));
        editSampleRate.addActionListener(this);
        this.editHw = new JMenuItem("Hardware...");
        editHw.putClientProperty("ACTION", new Integer(EDIT_HW));
        editHw.addActionListener(this);
        JMenuItem editScope = new JMenuItem("Scope...");
        editScope.putClientProperty("ACTION", new Integer(EDIT_SCOPE));
        editScope.addActionListener(this);
        JMenuItem editChannel = new JMenuItem("Channel...");
        editChannel.putClientProperty("ACTION", new Integer(EDIT_CHANNEL));
        editChannel.addActionListener(this);
        JMenuItem editMeasurements = new JMenuItem("Measurement...");
        editMeasurements.putClientProperty("ACTION", new Integer(EDIT_MEASUREMENT));
        editMeasurements.addActionListener(this);
        // Starts unchecked to match the default of isDisplayNamesShown.
        JCheckBoxMenuItem editNames = new JCheckBoxMenuItem("Show Display Labels", false);
        editNames.putClientProperty("ACTION", new Integer(SHOW_NAMES));
        editNames.addActionListener(this);       
        edit.add(editSampleRate);          
        edit.add(editHw);
        edit.addSeparator();
        edit.add(editScope);
        edit.add(editChannel);
        edit.add(editMeasurements);
        edit.addSeparator();
        edit.add(editNames);        
        /* Create and set up the Help menu and Help items.
         * in a menubar.  The Help menu is where all of the 
         * help items are located
         */
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('H');
        menubar.add(helpMenu);
        JMenuItem helpMenuTool = new JMenuItem("Softscope Help");
        helpMenuTool.putClientProperty("ACTION", new Integer(HELP_TOOL));
        helpMenuTool.addActionListener(this);
        JMenuItem helpMenuTlbx = new JMenuItem("Data Acquisition Toolbox Help");
        helpMenuTlbx.putClientProperty("ACTION", new Integer(HELP_TOOLBOX));
        helpMenuTlbx.addActionListener(this);      
        JMenuItem helpMenuScopeConfig = new JMenuItem("Scope Editor");
        helpMenuScopeConfig.putClientProperty("ACTION", new Integer(HELP_SCOPE_EDITOR));
        helpMenuScopeConfig.addActionListener(this);
        JMenuItem helpMenuChannelConfig = new JMenuItem("Channel Editor");
        helpMenuChannelConfig.putClientProperty("ACTION", new Integer(HELP_CHANNEL_EDITOR));
        helpMenuChannelConfig.addActionListener(this);
        JMenuItem helpMenuMeasurementConfig = new JMenuItem("Measurement Editor");
        helpMenuMeasurementConfig.putClientProperty("ACTION", new Integer(HELP_MEAS_EDITOR));
        helpMenuMeasurementConfig.addActionListener(this);
        JMenuItem helpMenuChannelExport = new JMenuItem("Channel Exporter");
        helpMenuChannelExport.putClientProperty("ACTION", new Integer(HELP_CHANNEL_EXPORT));
        helpMenuChannelExport.addActionListener(this);
        JMenuItem helpMenuMeasurementExport = new JMenuItem("Measurement Exporter");
        helpMenuMeasurementExport.putClientProperty("ACTION", new Integer(HELP_MEAS_EXPORT));
        helpMenuMeasurementExport.addActionListener(this);
        JMenuItem helpMenuDemo = new JMenuItem("Demos");
        helpMenuDemo.putClientProperty("ACTION", new Integer(DEMOS));
        helpMenuDemo.addActionListener(this);    
        JMenuItem helpMenuAbout = new JMenuItem("About Data Acquisition Toolbox");
        helpMenuAbout.putClientProperty("ACTION", new Integer(ABOUT));
        helpMenuAbout.addActionListener(this);        
        helpMenu.add(helpMenuTool);
        helpMenu.add(helpMenuTlbx);
        helpMenu.addSeparator();        
        helpMenu.add(helpMenuScopeConfig);
        helpMenu.add(helpMenuChannelConfig);
        helpMenu.add(helpMenuMeasurementConfig);
        helpMenu.add(helpMenuChannelExport);
        helpMenu.add(helpMenuMeasurementExport);
        helpMenu.addSeparator();
        helpMenu.add(helpMenuDemo);
        helpMenu.addSeparator();
        helpMenu.add(helpMenuAbout);    
    }
    
    /**
     *  Provide access to the Scopes registry
     *
     *  @returns the <code>ObjectRegistry</code> associated with this object.
     */
    public ObjectRegistry getRegistry()
    {
        return registry;
    }
    
    /**
     *  Methods used to handle all scope menubar callbacks. MATLAB operations are
     *  handled by queueing the appropriate enum with <code>queueOperation</code>.
     *
     *  @param item The <code>JMenuItem</code> upon which the user action occured.
     */
    public void menuCallback(JMenuItem item)
    {
        switch (((Integer)item.getClientProperty("ACTION")).intValue())
        {
            // Help items set helpTopic before queueing SHOW_HELP, because run() reads it later.
            case HELP_TOOL :
                helpTopic = "softscope_tut";
                queueOperation(SHOW_HELP);
                break;
            case HELP_SCOPE_EDITOR :
                helpTopic = "softscope_scope_editor";
                queueOperation(SHOW_HELP);
                break;
            case HELP_CHANNEL_EDITOR :
                helpTopic = "softscope_channel_editor";
                queueOperation(SHOW_HELP);
                break;
            case HELP_MEAS_EDITOR :
                helpTopic = "softscope_measurement_editor";
                queueOperation(SHOW_HELP);
                break;
            case HELP_CHANNEL_EXPORT :
                helpTopic = "softscope_channel_exporter";
                queueOperation(SHOW_HELP);
                break;
            case HELP_MEAS_EXPORT :
                helpTopic = "softscope_measurement_exporter";
                queueOperation(SHOW_HELP);
                break;
            case HELP_TOOLBOX :
                queueOperation(HELP_TOOLBOX);
                break;
            case DEMOS :
                queueOperation(DEMOS);
                break;
            case ABOUT :              
                // About is shown directly, since it needs no MATLAB call.
                new AboutWindow(0, frame);
                break;
            case EXPORT_CHANNEL : 
                // verify that channel exist
                TraceExporter exporter = new TraceExporter(this, findChannelPanes());
                // valid() decides whether there is anything to export; if not, no dialog is shown.
                if (exporter.valid())
                {
                    // import channels from the scope if present
                    exporter.showAsDialog(frame);
                }
                else
                    exporter = null;
                break;    
            case EXPORT_MEASUREMENT : 
                // verify that measurements exist
                MeasurementExporter measurementExporter = new MeasurementExporter(this, findMeasurementPanes());
                if (measurementExporter.valid())
                {
                    // import measurements from the scope if present
                    measurementExporter.showAsDialog(frame);
                }
                else
                    measurementExporter = null;
                break;     
            case PRINT_SCOPE : 
                PrintScope print = new PrintScope(this);
                print.print(frame);
                break;
            case PRINT_DISPLAY : 
                Print printer = new Print(displayPanel, this);
                printer.print(frame);
                break;
            case SAVE_AS :
                createSaveDialog();
                // A cancelled dialog leaves filename null, and nothing is written.
                if (filename == null)
                  return;
                ScopeXMLWriter xmlWriter = new ScopeXMLWriter(this, filename);
                xmlWriter.createXMLFile();
                break;
            case SAVE :
                // Save asks for a file only the first time; after that it writes to the same
                // filename.
                if (filename == null || filename.equals(""))
                    createSaveDialog();
                if (filename == null)
                    return;
                xmlWriter = new ScopeXMLWriter(this, filename);
                xmlWriter.createXMLFile();
                break;
            case CLOSE :
                cleanup();
                // dispose fires windowClosed rather than windowClosing, so cleanup runs once on
                // this path. windowClosing covers closing from the title bar.
                frame.dispose();
                break;
            case EDIT_SAMPLERATE :
                // The dialog is seeded with the channel set's current rate and placed at the frame
                // location.
                SampleRateDialog sampleRateDialog = new SampleRateDialog(String.valueOf(channelSet.getSampleRate()), getLocation());
                sampleRateDialog.showAsDialog(frame);
                if (sampleRateDialog.didUserEnterValue()) 
                {
                    // The value is stored in the field because run() reads it after this method
                    // returns.
                    samplerate = sampleRateDialog.getEnteredValue();
                    queueOperation(EDIT_SAMPLERATE);
                }           
                break;
            case EDIT_HW :
                queueOperation(EDIT_HW);
                break;
            case EDIT_SCOPE :
                new ScopeEditor(this, findAddedChannelPanes(), getDisplays(), channelSet, registry);
                break;
            case EDIT_CHANNEL : 
                Vector vc = findChannelPanes();
                // The editor is not opened when there is no ChannelPane.
                if (vc.size() == 0)
                {
                  TMStringUtil.error("No channels", "There are no channels to edit.");
                  return;
                }
                new ChannelPaneEditor(this, vc, getDisplays(), channelSet, registry);
                break;
            case EDIT_MEASUREMENT :
                // if a measurement pane has not been created, create one
                if (findMeasurementPanes().size() == 0)
                    createMeasurementPane();
                // A pane made by createMeasurementPane() just above is unnamed, stored but not
                // shown, and gets no default measurement.
                Vector mp = findMeasurementPanes();
                new MeasurementPaneEditor(this, mp, getDisplays(), channelSet, registry);
                break;
            case SHOW_NAMES :
                // The flag is kept so that displays added later pick up the same setting in
                // addDisplay.
                isDisplayNamesShown = ((JCheckBoxMenuItem)item).isSelected();
                showDisplayNames(isDisplayNamesShown);
                break;
            case ADD_DISPLAY :  
                CreateNewDisplayDialog createNewDisplayDialog = new CreateNewDisplayDialog(this);
                createNewDisplayDialog.showAsDialog(getLocation());
                if (createNewDisplayDialog.wasDisplayAdded())
                    addDisplay(createNewDisplayDialog.getDisplayName());
            default : 
        }
    }
    
    /**
     *  Instantiate a <code>MWFileDialog</code> so that the user can specify in
     *  which directory and with what file name to save the <code>Scope</code>
     */
    private void createSaveDialog()
    {
        // A modal parent dialog hosts the file chooser, and the default file name is Untitled.si.
        MWDialog dlg = new MWDialog(frame, true);
        MWFileDialog saveDialog = new MWFileDialog(dlg, "Save Softscope", 1, 1);
        saveDialog.setFile("Untitled.si");
        saveDialog.show();
        // A null file means the user cancelled. Otherwise the directory and file name are
        // concatenated without adding a separator.
        if (saveDialog.getFile() == null)
            filename = null;
        else
            filename = saveDialog.getDirectory() + saveDialog.getFile();
    }
    
    /**
     *  Set the <code>AnalogInput</code> <code>object</code> associated with
     *  the scope.
     */
    public void setObject(MLArrayRef object)
    {
        // dispose ofthe current MLarrayRefObject
        if (this.object != null)
            this.object.dispose();
        // set the new object
        this.object = object;
        // set the object associated with the trigger pane
        Vector triggerPanes = findTriggerPanes();
        // The old reference is disposed before the new one is stored, so passing the reference
        // already held disposes it. Only the first trigger pane is told about the new object.
        if (triggerPanes != null && triggerPanes.size() > 0)
            ((TriggerPane)triggerPanes.elementAt(0)).setAnalogInputObject(this.object);
    }
    
    public MLArrayRef getAnalogInputObject()
    {
        return this.object;
    }

    public void updateSampleRate(double rate)
    {
        // The channel set is updated first, then every display is reset, then the trigger pane
        // gets the new rate.
        channelSet.updateSampleRate(rate);
        // loop through each display and reset them
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).reset();
        
        // updat the trigger pane
        Vector triggerPanes = findTriggerPanes();
        if (triggerPanes != null && triggerPanes.size() > 0)
            ((TriggerPane)triggerPanes.elementAt(0)).updateSampleRate(rate);
    }
    
    /**
     *  Prepare the scope for new hardware.
     */ 
    public void cleanupForNewHardware()
    {
        // Requires a trigger pane; with none, elementAt(0) throws. Trigger level indicators are
        // removed before the channel set drops its hardware.
        TriggerPane triggerPane = (TriggerPane)findTriggerPanes().elementAt(0);
        triggerPane.removeTriggerLevelIndicators();
        channelSet.cleanupForNewHardware();
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).reset();    
    }
    
    /**
     * Requires a trigger pane. Its trigger listener is added before it configures itself for the
     * new hardware.
     */
    public void configureForNewHardware()
    {
        ((TriggerPane)findTriggerPanes().elementAt(0)).addTriggerListener();
        ((TriggerPane)findTriggerPanes().elementAt(0)).configureForNewHardware();
    }
        
    
    public void actionPerformed(ActionEvent e)
    {
            Object object = e.getSource();
            // Menu items are dispatched by their ACTION code. Any other source re-queues whatever
            // operation is currently pending.
            if (object instanceof JMenuItem)
                menuCallback((JMenuItem)object);
            else 
                Matlab.whenMatlabReady(this);
    }    
    
    /**
     * Queues operation on its own; its runnable sets typeOfMATLABOperation just before it calls
     * run.
     */
    private void queueOperation(final int operation)
    {
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                typeOfMATLABOperation = operation;
                Scope.this.run();
            }
        });
    }

    public void run()
    {
        // args is static, so slot 0 is refreshed with this scope's object on every run before
        // DELETE_OBJECT passes the array to stop and delete.
        args[0] = this.object;
        try
        {
            // Every case resets the code to NO_RUN_OPERATION, so a later run() with no new request
            // reaches default and makes no MATLAB call.
            switch (typeOfMATLABOperation)
            {
                case EDIT_HW :
                    Object[] o1 = new Object[3];
                    o1[0] = "privateUpdateHardware";
                    o1[1] = this;
                    o1[2] = this.object;
                    // keep the tag returned by MATLAB; it is passed back on cleanup
                    updateHardwareTag = (String)Matlab.mtFeval("daqguisgate", o1, 1);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case EDIT_SAMPLERATE :  
                    Object[] o2 = new Object[4];
                    o2[0] = "privateUpdateSampleRate";
                    o2[1] = this.object;
                    // samplerate was stored by menuCallback when the dialog closed, because this
                    // call happens later through whenMatlabReady.
                    o2[2] = new Double(samplerate);
                    o2[3] = this;
                    Matlab.mtFeval("daqguisgate", o2, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case HELP_TOOLBOX : 
                    // show the toolbox documentation
                    Object[] o3 = new Object[1];
                    o3[0] = "daq";
                    Matlab.mtFeval("doc", o3, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case DEMOS :
                    // show the toolbox demos
                    Object[] o4 = new Object[2];
                    o4[0] = "toolbox";
                    o4[1] = "data acquisition";
                    Matlab.mtFeval("demo", o4, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case SHOW_HELP :
                    Object[] o6 = new Object[3];
                    o6[0] = "privateShowHelp";
                    o6[1] = this.helpTopic;
                    o6[2] = null;
                    Matlab.mtFeval("daqguisgate", o6, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case CLEANUP : 
                    Object[] o7 = new Object[2];
                    o7[0] = "privateCleanup";
                    o7[1] = updateHardwareTag;
                    Matlab.mtFeval("daqguisgate", o7, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                case DELETE_OBJECT :
                    // The object is stopped before it is deleted, and privateCleanup runs last
                    // with the tag from the hardware edit.
                    Matlab.mtFeval("stop", this.args, 0);
                    Matlab.mtFeval("delete", this.args, 0);
                    if (this.object != null)
                        this.object.dispose();
                    Object[] o5 = new Object[2];
                    o5[0] = "privateCleanup";
                    o5[1] = this.updateHardwareTag;
                    Matlab.mtFeval("daqguisgate", o5, 0);
                    typeOfMATLABOperation = this.NO_RUN_OPERATION;
                    break;
                default : 
                    break;
            }
        }
        catch (Exception exception)
        {
            typeOfMATLABOperation = NO_RUN_OPERATION;
            TMStringUtil.error("Oscilloscope Error", exception.toString());
        }
    }    
    
    /**
     *  This method retieves the children of the Scope object which is all of the
     *  displays registered with the object and the panes,  ChannelPanes, 
     *  MeasurementPanes and TriggerPanes.
     */
    public Object[] getChildren()
    {
        Vector scopePanes = getScopePanes();
        // Displays come first, then panes. For example, 2 displays and 3 panes give 5 entries:
        // indices 0-1 are displays and 2-4 are panes. Hidden displays and panes not on the panel
        // are included.
        Object[] children = new Object[displays.size()+scopePanes.size()];
        for (int i = 0; i < displays.size(); i++)
            children[i] = displays.elementAt(i);
        for (int i = displays.size(); i < children.length; i++)
            children[i] = scopePanes.elementAt(i-displays.size());
        return children;
    }
    
    /**
     *  Display display names on the plots themselves.
     *
     *  @param showDisplayNames true to show display names on the scope,
     *         false to not.
     */
    private void showDisplayNames(boolean showDisplayNames)
    {
        for (int i = 0; i < displays.size(); i++)
            ((ScopeDisplay)displays.elementAt(i)).setShowName(showDisplayNames);
    }      
    
    /**
     *  Get a <code>Vector</code> of all panes added to the scope.
     *
     *  @return a <code>Vector</code> of all panes added to the scope
     */
    public Vector getScopePanes()
    { 
        Vector panes = new Vector();
        if (scopePanes == null)
            return panes;
        // The order is whatever the Hashtable enumerates, so callers must not rely on it.
        Enumeration elements = scopePanes.elements();
        while (elements.hasMoreElements())
            panes.addElement(elements.nextElement());
        return panes;
    }
    
    /**
     *  Get the <code>Vector</code> of scope displays.
     *
     *  @return the <code>Vector</code> of scope displays
     */
    public Vector getDisplays()
    { 
        // Returns the scope's own Vector, not a copy, so changes made through it affect the scope.
        return displays;  
    }
     
    /**
     *  Returns a <code>Vector</code> of the scope's <code>ChannelPane</code>
     *  children.
     *
     *  @returns A <code>Vector</code> of the scope's <code>ChannelPane</code>
     *           children.
     */
    public Vector findChannelPanes()
    { 
        // Searches all children, so a pane that is stored but not shown is still returned. At most
        // one exists, because panes are keyed by kind.
        Vector channelPanes = new Vector();
        Object [] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof ChannelPane)
                channelPanes.addElement(children[i]);              
        }
        return(channelPanes);
    }
    
    
    /**
     *  Returns a <code>Vector</code> of the panes that have
     *  actually been added to the scope's channel panel.
     *
     *  @returns a <code>Vector</code> of the scope's panes added to
     *           the scope.
     */
    public Vector findAddedChannelPanes()
    {
        Component[] components = channelPanel.getComponents();
        Vector channelPanes = new Vector();
        // Every component on channelPanel is cast to ScopePane, so only panes may be added there.
        for (int i = 0; i < components.length; i++)
            channelPanes.addElement((ScopePane)components[i]);
        return channelPanes;
    }
    
    /**
     *  Get the children of the <code>ChannelPane</code>, i.e., 
     *  the <code>Channel</code>'s that it encloses.
     */
    public Object[] getChannelPaneChildren()
    {
        // Requires a ChannelPane to exist; otherwise elementAt(0) throws.
        ChannelPane channelPane = (ChannelPane)findChannelPanes().elementAt(0);
        return channelPane.getChildren();
        
    }
    
    /**
     *  Returns a <code>Vector</code> of the scope's <code>MeasurementPane</code>
     *  children.
     *
     *  @returns a vector of the scope's <code>MeasurementPane</code>
     *           children.
     */
    public Vector findMeasurementPanes()
    { 
        // As with channel panes, at most one is found, and it may not be on the panel.
        Vector measurementPanes = new Vector();
        Object [] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof MeasurementPane)
                measurementPanes.addElement(children[i]);              
        }
        return measurementPanes;
    }
    
    /**
     *  Returns a <code>Vector</code> of the scope's <code>TriggerPane</code>
     *  children.
     *
     *  @returns a vector of the scope's <code>TriggerPane</code>
     *           children.
     */
    public Vector findTriggerPanes()
    { 
        // At most one trigger pane exists; callers use element 0.
        Vector triggerPanes = new Vector();
        Object [] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof TriggerPane)
                triggerPanes.addElement(children[i]);              
        }
        return triggerPanes;
    }
    
    /**
     *  Finds a <code>ScopeDisplay</code> corresponding to the string <code>displayName</code>.
     *
     *  @param displayName the <code>String</code> name associated with the display to find
     *
     *  @return the <code>ScopeDisplay</code> corresponding to <code>displayName</code>
     */
    public ScopeDisplay findScopeDisplay(String displayName)
    {
        // Linear search by name; returns null when no display has that name.
        for (int i = 0; i < displays.size(); i++)
        {
            ScopeDisplay display = (ScopeDisplay)displays.elementAt(i);
            if (display.getName().equals(displayName))
                return display;
        }
        return null;
    }
    
    
    // event listeners
    
    /**
     *  This method ensures that the frame never becomes smaller than
     *  a minimum size that depends on the number of panes shown.
     */
    public void componentResized(ComponentEvent e) 
    {
        // Sizes below the minimum are undone by setBounds. That call raises one more resize event,
        // in which the bounds already meet the minimum.
        Rectangle bounds = frame.getBounds();
        // With three panes on the channel panel, for example, the minimum width is 175 + 3*165 =
        // 670 pixels. The height never drops below 210.
        int minWidth = 175+channelPanel.getComponents().length*165;
        frame.setBounds(bounds.x, bounds.y, Math.max(bounds.width, minWidth), 
                        Math.max(bounds.height, 210));
    }
    
    
    /**
     *  Clean up the scope when its window is closing.
     *
     *  @param evt the <code>WindowEvent</code>
     */
    public void windowClosing(WindowEvent evt)
    {     
        cleanup();
    }
    
    public void cleanup()
    {
        // stop the channel set from listening to it's object
        channelSet.cleanupForNewHardware();
        // delete the analog input if deleteOnClose set
        if (deleteOnClose)
        {
            // With deleteOnClose the object is stopped and deleted in run(). Otherwise stop()
            // leaves it alive and only queues CLEANUP.
            queueOperation(DELETE_OBJECT);
        }
        else
            stop(); // calls stop, then cleans up
        // release the MATLAB object reference unless run() still needs it for the delete
        if (!deleteOnClose && object != null)
            object.dispose();
        // unregister all of the objects
        Object children[] = getChildren();
        // getChildren must run before displays is set to null below. After this loop registry is
        // null, so nothing more can be registered on this scope.
        for (int i = 0; i < children.length; i++)
            registry.unregister(children[i]);
        registry = null;
        // destroy the trigger pane's listener
        Vector triggerPanes = findTriggerPanes();
        // Trigger panes are looked up while displays is still non-null, because findTriggerPanes
        // goes through getChildren.
        if (triggerPanes != null && triggerPanes.size() > 0)
        {
            ((TriggerPane)triggerPanes.elementAt(0)).delete();
            triggerPanes = null;            
        }
        // clear the panels and drop the displays and context menu
        displayPanel.removeAll();
        channelPanel.removeAll();
        // From here on, methods that loop over displays or displayNames throw, so a cleaned-up
        // scope cannot be used again.
        displays = null;
        displayNames = null;
        contextMenu = null;
        // dispose of the channel set
        channelSet.dispose();
        // Requests a collection after the displays and panes are dropped; the JVM may ignore the
        // request.
        System.gc();
    }
    
    /**
     *  If the the MLArrayRef object associated with the GUI object
     *  is running, disable editing of sample rate and hardware.
     */ 
    public void menuSelected(MenuEvent evt)
    {
        ((JMenu)evt.getSource()).requestFocus();
        // disable Menu Items if the scope is running
        if (this.isRunning())
        {
            // Checked each time the Edit menu opens, so the items reflect whether acquisition is
            // running at that moment.
            editSampleRate.setEnabled(false);
            editHw.setEnabled(false);
        }
        else
        {
            editSampleRate.setEnabled(true);
            editHw.setEnabled(true);
        }
    }
    
    public void componentHidden(ComponentEvent evt) {}
    public void componentMoved(ComponentEvent evt) {}    
    public void componentShown(ComponentEvent evt) {}       
    public void windowOpened(WindowEvent evt) {} 
    public void windowClosed(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowActivated(WindowEvent evt) {} 
    public void windowDeactivated(WindowEvent evt) {}
    public void menuCanceled(MenuEvent evt){}
    public void menuDeselected(MenuEvent evt){}

}
