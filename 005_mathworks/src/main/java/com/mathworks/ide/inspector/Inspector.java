package com.mathworks.ide.inspector;

import com.mathworks.ide.filtermgr.FilterManager;
import com.mathworks.ide.filtermgr.FilterManagerEvent;
import com.mathworks.ide.filtermgr.FilterManagerListener;
import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

public class Inspector extends MWPanel implements ItemListener,
                                                  MWCommandTarget,
                                                  FilterManagerListener
  {

  private static final String BOUNDS_PREF = "InspectorWindowBounds";
  /**
   * Sentinel meaning no objects are shown or they differ in class. updateControls disables the
   * filter popup and both filter commands for it.
   */
  private static final String NO_CLASS    = "!_NO_CLASS_!";
  private static final String PREFS_KEY   = "Inspector";
  private static final String MWT_RES     = "/com/mathworks/mwt/resources/";
  private static final int    INSPECTOR   = 0;
  private static final int    NUM_ICONS   = 1;
  private static final int    DUMP_PROPERTIES = 101;

  private static final boolean SHOW_CHECKBOXES = false;

  /**
   * These statics hold the one shared window and inspector used by the static entry points.
   * createInspector fills them and closeWindow clears them.
   */
  private static Image[]  sIcons = null;

  private static MWFrame          sInspectorWin = null;
  private static Inspector        sInspector = null;

  private MWCheckbox              fReadOnlyCheckbox;
  private MWCheckbox              fToolbarCheckbox;
  private SelectedBeanDisplay     fSelBeanDisplay;
  private PropertyView            fPropView;
  private MWFrame                 fFrame;
  private MWToolbar               fToolbar;
  private MWChoice                fFilterPopup;
  private MWPanel                 fMainPanel;
  private boolean                 fToolbarVisible;
  private FilterManager           fFilterManager;
  private MWCommandCenter         fCommandCenter;


    public Inspector(MWFrame theFrame)
    /* ------------------------------------------------------------------
        Create an Inspector window with the given frame.
    ------------------------------------------------------------------ */
    {
        this(theFrame, ObjectRegistry.getRegistry());
    }


    public Inspector(MWFrame theFrame, ObjectRegistry inReg)
    /* ------------------------------------------------------------------
        Create a property inspector.
    ------------------------------------------------------------------ */
    {
        fFrame = theFrame;

        // The command center must exist before the toolbar buttons below register with it.
        fCommandCenter = new MWCommandCenter(this);
        fFilterManager = new FilterManager(PREFS_KEY);
        // The listener is removed again only in closeWindow, and only when a frame was given.
        fFilterManager.addFilterManagerListener(this);

        fToolbarVisible = false;

        setOpaque(false);
        setFont(new Font("SansSerif", Font.PLAIN, 10));

        /* ********************************************************************
            TOOL BAR PANEL
        ******************************************************************** */

        // Add the toolbar.

        fToolbar = new MWToolbar();
        fToolbar.addImageButton(MWT_RES + "new.gif", -101, fCommandCenter);
        fToolbar.addImageButton(MWT_RES + "open.gif", -102, fCommandCenter);
        fToolbar.addSpacer();

        MWPanel aPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        aPanel.add(new MWLabel("Filter:"));

        fFilterPopup = new MWChoice();
        fFilterPopup.addItemListener(this);
        aPanel.add(fFilterPopup);
        fToolbar.addComponent(aPanel);


        // Property View

        fPropView = new PropertyView(inReg);
        fPropView.setName("Properties Panel");

        // Selected Bean Display

        fSelBeanDisplay = new SelectedBeanDisplay(inReg); 

        // Main pane

        fMainPanel = new MWPanel(new BorderLayout());
        fMainPanel.setOpaque(false);
        fMainPanel.add(fPropView, "Center");
        fMainPanel.add(fSelBeanDisplay, "North");

        // This needs fPropView, so it must follow the property view's creation.
        setShowReadOnly(true);

        // Assemble the inspector

        setLayout(new BorderLayout());
        // fToolbarVisible was set false above, so the toolbar is built but only added when the
        // toolbar checkbox turns it on.
        if(fToolbarVisible)
          add(fToolbar, "North");
        add(fMainPanel, "Center");

        setName("Property Inspector");


        // An inspector without a frame is embedded in another container, so it gets no window
        // handler.
        if (fFrame != null)
            {
            fFrame.setName(getName());
            new WindowHandler(fFrame);
            }

        // This runs last because it reads fPropView and fills fFilterPopup and the command center,
        // which must all exist.
        updateControls();
    }


    public Inspector()
    /* ------------------------------------------------------------------
        Create an inspector window without a frame.
    ------------------------------------------------------------------ */
    {
        this(null);
    }


    public ObjectRegistry getRegistry()
    /* ------------------------------------------------------------------
        Return the property inspector's registry.
    ------------------------------------------------------------------ */
    {
        return fPropView.getRegistry();
    }


    public void setRegistry(ObjectRegistry inReg)
    /* ------------------------------------------------------------------
        Set the inspector's registry.  The registry is where the objects
        being inspected are obtained.  See ObjectRegistry for more details.
    ------------------------------------------------------------------ */
    {
        fPropView.setRegistry(inReg);
        fSelBeanDisplay.setRegistry(inReg);
    }


    public void selectProperty(String inName)
    /* ------------------------------------------------------------------
        Select the property with the given name.  Only the name string
        must match.  Thus several properties can be selected if they all
        have the same name.
    ------------------------------------------------------------------ */
    {
        fPropView.selectProperty(inName);
    }

    /* ************************************************************************
        Command Handlers
    ************************************************************************ */


    private void doNew()
    /* ------------------------------------------------------------------
        Bring up a blank filter editor for the current class.
    ------------------------------------------------------------------ */
    {
        //
        // Send the current class name and no filter.
        //
        fFilterManager.editFilter(getClassName(), null);
    }

    /**
     * Popup index 0 is "Show All", so filter i sits at index i + 1 and index 0 gives -1 here.
     */
    private void doEditFilter()
    /* ------------------------------------------------------------------
        Bring up a filter editor for the filter selected in the popup.
        Nothing happens when "Show All" is selected.
    ------------------------------------------------------------------ */
    {
        if(fFilterPopup.getSelectedIndex() - 1 > -1)
          {
          //
          // Send the current class name and the current filter.
          //
          fFilterManager.editFilter(getClassName(),
                                    fFilterPopup.getSelectedItem());
          }
    }


    private void doClose()
    /* ------------------------------------------------------------------
        Close the inspector window.  If the inspector is embedded in
        another container, the caller can't use this.
    ------------------------------------------------------------------ */
    {
        closeWindow();
    }


    private void doDumpProperties()
    /* ------------------------------------------------------------------
        Dump the current properties to a file.
    ------------------------------------------------------------------ */
    {
        // The dump goes to System.out unless a file was picked and opened, so a cancelled dialog
        // or a failed open still dumps to the console.
        PrintStream         thePS = System.out;
        FileOutputStream    theOutputFile = null;
        MWFileDialog        theFileDlg;


        //
        // We only ask for a file name if this Inspector is running
        // as a top-level window; otherwise the dump goes to System.out.
        //
        if (fFrame != null)
            {
            //
            // Ask for a file name to save.
            //
            theFileDlg = new MWFileDialog(
                fFrame, "Save Property List:", FileDialog.SAVE,
                new MWFileFilter());
            theFileDlg.setFile("PropertyDump.txt");
            theFileDlg.show();
 
            // Create a print stream if the dialog returned a file name.

            if (theFileDlg.getFile() != null)
                {
                try
                    {
                    // The file name is resolved against the directory the dialog returned.
                    File theFile = new File(
                        theFileDlg.getDirectory(), 
                        theFileDlg.getFile() );
        
                    theOutputFile = new FileOutputStream(theFile);
                    thePS = new PrintStream(theOutputFile);
                    }
                catch(Exception e)
                    {
                    System.out.println("error opening file");
                    }
                } // end if a file name                   
            }


        fPropView.dumpProperties(thePS);


        // Close the stream.

        if(theOutputFile != null)
            {
            // Only a stream this method opened is closed; System.out is never closed here.
            try
                {
                theOutputFile.close();
                }
            catch(IOException e)
                {
                System.out.println("error closing file");
                }
            }
    }
    


    /* ************************************************************************
        Controller/Command Center interface
    ************************************************************************ */


    public void doCommand(int theCommand)
    /* ------------------------------------------------------------------
        Process the given command.
    ------------------------------------------------------------------ */
    {
        // Commands not listed here are ignored.
        switch (theCommand)
            {
            case -101:
                doNew();
                break;

            case -102:
                doEditFilter();
                break;

            case DUMP_PROPERTIES:
                doDumpProperties();
                break;

            case -103:
                doClose();
                break;
            }
    }


    /* ************************************************************************
        Internal calls
    ************************************************************************ */


    private void showDumpButton()
    /* ------------------------------------------------------------------
        Add a "Dump Properties" button to our panel.  This method is
        useful for testing and debugging the inspector.
    ------------------------------------------------------------------ */
    {
        MWButton theButton = new MWButton("Dump Properties...");
        MWPanel theButtonPanel = new MWPanel();

        // The button goes through the command center, so clicks reach doCommand as
        // DUMP_PROPERTIES.
        fCommandCenter.addCommandSource(theButton, DUMP_PROPERTIES);
        theButtonPanel.add(theButton);

        add(theButtonPanel, "South");
        validate();
        repaint();
    }


    private void growPopup()
    /* ------------------------------------------------------------------
        Prevent the Choice Popup from truncation by resizing the
        popup's container panel to its preferred size and
        revalidating the toolbar.
     ------------------------------------------------------------------ */
    {
          Component theParent = fFilterPopup.getParent(); //Panel that hold the Popup Choice
 
          fFilterPopup.invalidate();  //Mark the Choice Popup for validation in next cycle.
          // The popup's width changes with the filter names, so its panel is resized before the
          // toolbar is laid out again.
          theParent.setSize( theParent.getPreferredSize() );
          fToolbar.validate(); //Force toolbar layout.
          theParent.repaint( 5 );
          
    }


    private void updateControls()
    /* ------------------------------------------------------------------
        Update the controls for the currently selected property and
        filter.
    ------------------------------------------------------------------ */
    {
        // This rebuilds the popup from the filter manager for the current class and sets which
        // filter commands are enabled.
        final String            theClassName = getClassName();
        final PropertyFilter[]  theFilters;
        final int               theActiveFilterIndex;
        final boolean           theHasObject =
            !theClassName.equals(NO_CLASS);


        // Form the list of filters for the current class.

        if (theHasObject)
            {
            theFilters = fFilterManager.getFilters(theClassName);
            // +1 skips "Show All" at index 0. An active index of -1, which itemStateChanged stores
            // for "Show All", maps back to 0.
            theActiveFilterIndex =
                fFilterManager.getActiveFilterIndex(theClassName) + 1;
            }
        else
            {
            // With no single class, the popup holds only "Show All" and is disabled.
            theFilters = new PropertyFilter[0];
            theActiveFilterIndex = 0;
            }


        // Update the filter popup menu.

        fFilterPopup.removeAll();

        // The filter for the "all" item is always the null for now.
        
        fFilterPopup.add("Show All");

        for (int i = 0; i < theFilters.length; ++i)
            {
            fFilterPopup.add(theFilters[i].getName());
            }

        // This select works because of the way the popup list was built

        fFilterPopup.select(theActiveFilterIndex);

        fFilterPopup.setEnabled(theHasObject);
        fCommandCenter.setCommandEnabled(-101, theHasObject);
        // Edit is enabled only when a real filter, not "Show All", is selected.
        fCommandCenter.setCommandEnabled(-102, theHasObject &&
                                         fFilterPopup.getSelectedIndex() != 0);
        growPopup();
          

    }


    private String getClassName()
    /* ------------------------------------------------------------------
        Return the class name of the currently displayed objects, or
        NO_CLASS if there are none or they differ in class.  This is the
        key used by the filter manager to look up the filters.
    ------------------------------------------------------------------ */
    {
        // The exact runtime class is compared, so a subclass and its superclass count as
        // different. For example [String, String] gives "java.lang.String", while [String,
        // Integer] gives NO_CLASS.
        Object[]    theObjects = fPropView.getObjects();
        String      theName = NO_CLASS;

        // Find the class of the first object.

        if (theObjects != null && theObjects.length > 0)
            {
            theName = theObjects[0].getClass().getName();

            int i = 1;
            while (i < theObjects.length)
                {
                  if (!theName.equals( theObjects[i].getClass().getName()))
                  break;
                  i++;
                }

            // The loop ended early, so a class differed.
            if( i < theObjects.length )
              theName = NO_CLASS;
                }

        return theName;
    }


    public String getWindowTitle()
    /* ------------------------------------------------------------------
        Return the inspector window's title string.
    ------------------------------------------------------------------ */
    {
        return PropertyViewUtils.getResource("frame.title");
    }



    public void setShowReadOnly(boolean inShowReadOnly)
    /* ------------------------------------------------------------------
        Show or hide the read only properties.
    ------------------------------------------------------------------ */
    {
        fPropView.setShowReadOnly(inShowReadOnly);
    }


    /* ************************************************************************
        Active filter manager listener
    ************************************************************************ */


    public void filterAdded(FilterManagerEvent theEvent)
    /* ------------------------------------------------------------------
        Handle a filter added event.
    ------------------------------------------------------------------ */
    {
        updateControls();
    }


    public void filterRemoved(FilterManagerEvent theEvent)
    /* ------------------------------------------------------------------
        Handle a filter removed event.
    ------------------------------------------------------------------ */
    {
        // The class name is read before updateControls. The active filter is then applied again,
        // because the removed filter may have been the one shown.
        final String theClassName = getClassName();

        updateControls();

        if (!theClassName.equals(NO_CLASS))
            {
            fPropView.setFilter(
                fFilterManager.getActiveFilter(theClassName));
            }
    }


    public void filterSelected(FilterManagerEvent theEvent)
    /* ------------------------------------------------------------------
        Handle a filter selected event.
    ------------------------------------------------------------------ */
    {
        // The event's filter is applied directly; the popup is not rebuilt.
        fPropView.setFilter(theEvent.getFilter());
    }


    public void filterChanged(FilterManagerEvent theEvent)
    /* ------------------------------------------------------------------
        Handle a filter changed event.
    ------------------------------------------------------------------ */
    {
        final String theClassName = getClassName();

        updateControls();

        if (!theClassName.equals(NO_CLASS))
            {
            fPropView.setFilter(
                fFilterManager.getActiveFilter(theClassName));
            }
    }


    /* ************************************************************************
        Event handlers
    ************************************************************************ */


    public void itemStateChanged(ItemEvent theEvent)
    /* ------------------------------------------------------------------
        An item was selected in the filter popup or a checkbox changed.
    ------------------------------------------------------------------ */
    {
        final ItemSelectable theItemSelectable = theEvent.getItemSelectable();


        if (theItemSelectable == fFilterPopup)
            {
            final String theClassName = getClassName();

            if (!theClassName.equals(NO_CLASS))
                {
                // This turns the popup index into a filter index; "Show All" at 0 becomes -1.
                final int theActiveFilter = 
                    fFilterPopup.getSelectedIndex() - 1;
    
                fFilterManager.setActiveFilter(theClassName, theActiveFilter);
                }

            updateControls();
            }
        else 
          if (theItemSelectable == fReadOnlyCheckbox)
             setShowReadOnly(fReadOnlyCheckbox.getState());
         else if (theItemSelectable == fToolbarCheckbox)
            {
            fToolbarVisible = fToolbarCheckbox.getState();
            if(fToolbarVisible)
              this.add(fToolbar, "North");
            else
              this.remove(fToolbar);
            this.validate();
            this.repaint(5);
            }
    }


    class WindowHandler extends DTWindowHandler
        {
        WindowHandler(Window theWindow)
            {
            super(theWindow);
            }

        public void close()
            {
            Inspector.this.closeWindow();
            }

        public void windowActivated(WindowEvent e)
            {
            Inspector.this.setActive(true);
            }

        public void windowDeactivated(WindowEvent e)
            {
            Inspector.this.setActive(false);
            }
        }


    public int closeWindow()
    /* ------------------------------------------------------------------
        Close the inspector's window.  If we are running in our own frame,
        this will dispose the frame.
    ------------------------------------------------------------------ */
    {
        if (fFrame != null)
        {
          fFilterManager.removeFilterManagerListener(this);
          // Bounds are saved only for the shared window, so the next createInspector opens it in
          // the same place.
          if( fFrame == sInspectorWin)
            {
            Dimension d = sInspectorWin.getRestoredSize();
            Point p = sInspectorWin.getRestoredLocation();
            Prefs.setRectanglePref( BOUNDS_PREF, new Rectangle( p.x, p.y,
                                                                d.width, d.height) );
            sInspectorWin = null;
            }
          if( this == sInspector )
            sInspector = null;
          fFrame.dispose();
          fPropView.dispose();
        }
        
        // This runs even for an inspector without a frame, detaching it from its registry.
        setRegistry(null);

        return 0;
    }


    public void setActive(boolean inActive)
    /*------------------------------------------------------------------
        Called when the frame is activated or deactivated.
    ------------------------------------------------------------------*/
    {
      if( inActive ) {
        // Focus moves to the property view on activation only when getPlatform() returns 1.
        if( PlatformInfo.getPlatform() == 1 ) {
          fPropView.requestFocusInWindow();
        }
      }

      // The view refreshes on both activation and deactivation.
      notifyPanels();
    }


    void notifyPanels()
    /*------------------------------------------------------------------
        Ask the property view to refresh.
    ------------------------------------------------------------------*/
    {
        fPropView.triggerRefresh();
      }

  private void initIcons()
    {
    // Icons load once and are shared by every inspector.
    if( sIcons == null ) {
      MWImageResource icon = new MWImageResource("/com/mathworks/ide/inspector/resources/inspectoricon.gif");
      sIcons = new Image[NUM_ICONS];
      sIcons[INSPECTOR] = icon.getImage();
    }
  }

  private static void createInspector() {
    // If only one of the pair is set, both are created again.
    if( sInspector != null && sInspectorWin != null ) return;

    sInspectorWin = new MWFrame();

    // The shared inspector uses the layout registry, not the default registry.
    sInspector = new Inspector(sInspectorWin, ObjectRegistry.getLayoutRegistry() );
    sInspectorWin.setTitle( sInspector.getWindowTitle() );
    sInspector.initIcons();
    // initIcons must run before this line, or sIcons is still null.
    sInspectorWin.setIconImage( sIcons[INSPECTOR] );

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension prefSize = sInspector.getPreferredSize();
    sInspectorWin.add("Center", sInspector);
    // On Macintosh an empty panel with a 10 pixel bottom inset pads the window's bottom edge.
    if( PlatformInfo.isMacintosh() )
      {
      MWPanel buttonpanel = new MWPanel();
      buttonpanel.setInsets( new Insets(0, 0, 10, 0) );
      sInspectorWin.add( "South",  buttonpanel );
      }
    
    if( Prefs.exists( BOUNDS_PREF ) ) {
      Rectangle r = Prefs.getRectanglePref( BOUNDS_PREF );
      sInspectorWin.setBounds( r );
    } else {
      // Without saved bounds the window goes near the top right corner. For example a 1280 pixel
      // wide screen and a 300 pixel preferred width give x = 970, y = 10.
      sInspectorWin.setLocation( screenSize.width - prefSize.width - 10, 10 );
      sInspectorWin.setContentSize( new Dimension( prefSize.width, prefSize.height ) );
    }
  }

  public static Inspector getInspector() {
    createInspector();
    return sInspector;
  }

  static private class ActivateInspector implements Runnable
    {
    public void run()
      {
      if (!sInspectorWin.isVisible())
        sInspectorWin.setVisible(true);
      else
        sInspectorWin.toFront();
      }
    }

    public static void activateInspector() {
      if( sInspectorWin == null || sInspector == null ) {
        createInspector();
      }
    final ActivateInspector r = new ActivateInspector();
    // On the MATLAB thread the show is queued for the event thread; on any other thread it runs at
    // once.
    if (NativeMatlab.nativeIsMatlabThread())
      {
      SwingUtilities.invokeLater(r);
      }
    else
      { 
      r.run(); //otherwise we need to call it directly.
      }

  
    }

    /**
     * This never opens the window. With no inspector, the selection goes to the layout registry,
     * which a later createInspector also uses.
     */
    public static void inspectIfOpen( Object toInspect ) {
    ObjectRegistry reg;
    if( sInspector != null ) {
      reg = sInspector.getRegistry();
    } else {
      reg = ObjectRegistry.getLayoutRegistry();
    }
    Object[] objs;
    // An Object[] is passed as is; any other value, null included, is wrapped in a one-element
    // array.
    if( toInspect instanceof Object[] ) {
      objs = (Object[]) toInspect;
    } else {
      objs = new Object[1];
      objs[0] = toInspect;
    }
    reg.setSelected( objs, true );
  }


  public static void refreshIfOpen() {
    if( sInspector != null ) {
      ObjectRegistry reg;
      reg = sInspector.getRegistry();
      // Setting the same selection again makes the view refresh.
      reg.setSelected( reg.getSelectedObjects(), true );
    }
  }

  public static void inspectObject( Object toInspect ) {
    Object[] objs;
    objs = new Object[1];
    objs[0] = toInspect;
    inspectObjectArray(objs);
  }

  public static void inspectObjectArray(Object[] objectsToInspect)
  /*------------------------------------------------------------------
      Activates (creates if necessary) the property inspector and displays
      the given objects in the inspector. 
  ------------------------------------------------------------------*/
  {
    // When called on the MATLAB thread, showing is queued, so the window may not be visible yet
    // when toFront and setSelected run.
    if( sInspectorWin == null || !sInspectorWin.isVisible() ) {
      activateInspector();

    }
    sInspectorWin.toFront();
    sInspector.getRegistry().setSelected( objectsToInspect, true );
  }

  public static void main(String[] args)
  /* ------------------------------------------------------------------
      Test driver.
  ------------------------------------------------------------------ */
  {
      try
          {
          activateInspector();
          getInspector().showDumpButton();
          }
      catch(Throwable t)
          {
          t.printStackTrace();
          }
  }
  public static boolean isInspectorOpen()
  /*------------------------------------------------------------------
      Returns whether the inspector is open;
  ------------------------------------------------------------------*/
  {
    boolean activated = false;
    
    // This checks that the pair exists, not that the window is visible.
    if( sInspectorWin != null && sInspector != null ) {
      activated = true;
    }

    return activated;
  }

}
