/*
 * Keeps one shared property inspector window, a lightweight browser inside an MJFrame, placed
 * beside whichever figure window is current, and forwards inspector events to MATLAB functions.
 * All state lives in static fields, and most public entry points queue their work on the Swing
 * event thread with invokeLater. createPropertyInspectorManager must run first to build the
 * browser. showInspector then creates the frame, places it and installs its listeners, while
 * setCurrentFigure or setFigureWindowFrame attach listeners to the figure frame so the inspector
 * follows figure moves, resizes, maximizing and minimizing. hideInspector and restoreToDefault
 * detach these listeners and clear the remembered manual position and size.
 */
package com.mathworks.page.plottool.propertyinspectormanager;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PropertyInspectorManager {
    /**
     * Built by createPropertyInspectorManager; showInspector adds its component to the frame, so
     * it relies on that build having run first.
     */
    private static LightweightBrowser sInspectorBrowser;
    /**
     * Created on the first showInspector and reused across hide and show; volatile, so a write
     * made on the event thread is seen by reads from any thread.
     */
    private static volatile MJFrame sInspectorFrame;
    private static final String INSPECTOR_NAME = ResourceBundle.getBundle("com.mathworks.page.plottool.resources.RES_PropertyInspector")
                       .getString("mainframe.title");
    /**
     * Component name that marks a desktop client as a figure; the desktop client listeners ignore
     * every other client name.
     */
    private static final String FIGURE_CLIENT_NAME = "fClientProxy";
    /**
     * These four sizes start as unscaled pixels and are converted once by scaleConstantValues when
     * the frame is first created.
     */
    private static int sInspectorFigureMargin = 7;   /* margin between inspector and figure window */
    /**
     * Threshold in pixels that a move away from the computed default position must exceed to count
     * as a manual move.
     */
    private static int sDeltaVal = 5;
    /**
     * Also follows user resizes of the inspector, and restoreToDefault resets it to the scaled
     * base width.
     */
    private static int sInspectorWidth = 350;
    private static int sInspectorMinimumHeight = 513;   
    /**
     * Set by a manual drag or setLastManualPosition; while non-null it overrides the
     * figure-relative position in setInspectorWindowLocation.
     */
    private static java.awt.Point sLastManualPosition;
    /**
     * Set by a focused user resize; while non-null setInspectorWindowSize reuses it instead of
     * computing a height.
     */
    private static java.awt.Dimension sLastManualSize;
    /**
     * Last computed default spot, the baseline the inspector moved listener measures drags
     * against.
     */
    private static Point sDefaultInspectorPosition;
    /**
     * Frame of the current figure; every figure listener is attached to it and the placement math
     * reads its bounds.
     */
    private static MJFrame sFigureWindowFrame;
    /**
     * The figure object as handed over by MATLAB, sent back as the argument to undo and redo.
     */
    private static volatile Object sCurrentFigure;
    private static WindowAdapter sFigureWindowDeIconifiedListener;
    private static WindowAdapter sFigureWindowIconifiedListener;
    private static WindowAdapter sFigureWindowStateChangedListener;
    private static ComponentAdapter sFigureMovedListener;
    private static ComponentAdapter sFigureResizeListener;
    private static DTClientAdapter sFigureClientListeners;
    private static WindowAdapter sFigureWindowActivatedListener;
    private static ComponentAdapter sInspectorMovedListener;
    private static ComponentAdapter sInspectorResizeListener;
    private static WindowAdapter sInspectorWindowListener;
    private static String sUrlString = null;
    /**
     * Frames that have been current; the iconified listener minimizes the inspector only when
     * every frame in this list is minimized.
     */
    private static ArrayList<MJFrame> sFiguresArray = new ArrayList<MJFrame>();
    /**
     * Set when building the browser throws or yields a null component.
     */
    private static boolean sIsUnSupportedPlatform;
    
    public static String getInspectorURL() {
        return sUrlString;
    }

    public static void removeFigure(MJFrame frame) {
        sFiguresArray.remove(frame);
    }

    public static void addFigure(MJFrame frame) {
        // Skipping duplicates keeps each frame in the list once, so a frame set as current twice
        // is checked once by the iconified listener.
        if (!sFiguresArray.contains(frame)) {
            sFiguresArray.add(frame);
        }
    }
    /**
     * The build runs later on the event thread, so this returns at once and isPlatformUnSupported
     * can still read false until the queued task has run. Any exception from building or loading
     * is absorbed into the unsupported flag rather than thrown to the caller.
     */
    public static void createPropertyInspectorManager(final String urlString) {  
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    LightweightBrowserBuilder builder = new LightweightBrowserBuilder();
                    builder.setZoomEnabled(false);
                    sInspectorBrowser = builder.buildBrowser();
                    sInspectorBrowser.load(urlString);
                    // Recorded only after load returns, so a failing load leaves the previous URL
                    // in place.
                    sUrlString = urlString;
                    // Check if LWB was correctly built
                    if (sInspectorBrowser.getComponent()==null) {
                        sIsUnSupportedPlatform = true;
                    } 
                } catch (Exception e) {
                    sIsUnSupportedPlatform = true;
                }
            }
        });  
    }
    public static boolean isPlatformUnSupported() {
        return sIsUnSupportedPlatform;
    }
    /**
     * Rescales the current field values in place, not the original constants, so showInspector
     * calls it only when it first creates the frame.
     */
    private static void scaleConstantValues() {
         sInspectorWidth = getScaledValue(sInspectorWidth);
         sDeltaVal = getScaledValue(sDeltaVal);
         sInspectorMinimumHeight = getScaledValue(sInspectorMinimumHeight);   
         sInspectorFigureMargin = getScaledValue(sInspectorFigureMargin);    
    }
    private static int getScaledValue(int num) {
        return ResolutionUtils.scaleSize(num);
    }
    public static void showInspector() {          
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only the first call builds the frame; later calls reuse it, including after
                // hideInspector.
                if (sInspectorFrame == null) {
                    sInspectorFrame = new MJFrame(INSPECTOR_NAME);
                    sInspectorFrame.setName("PropertyInspectorFrame");
                    sInspectorFrame.add(sInspectorBrowser.getComponent());
                    scaleConstantValues();         
                }
                // A call while the inspector is already visible does nothing; each time it is
                // shown from hidden, the minimum size, location and listeners are set up again.
                if (!sInspectorFrame.isVisible()) {               
                    sInspectorFrame.setMinimumSize(new Dimension(sInspectorWidth,sInspectorMinimumHeight));
                    // Takes the frame's current spot as the baseline so the moved listener has a
                    // reference before getInspectorDefaultPosition replaces it.
                    sDefaultInspectorPosition = sInspectorFrame.getLocation(); 
                    // Calls setInspectorWindowLocation to set Location
                    setInspectorWindowLocation(); 
                    setUpFigureClientListeners();
                    // Assigns sInspectorMovedListener, which the removal and re-adding around
                    // setVisible below depend on.
                    addInspectorWindowListeners();
                    /* removed then re-added component listener to stop setInspector from triggering the listener componentMoved*/
                    sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                    /* temporarily non-focusable so that showing the window does not give it focus */
                    sInspectorFrame.setFocusableWindowState(false);
                    sInspectorFrame.setVisible(true);
                    sInspectorFrame.setFocusableWindowState(true);
                    sInspectorFrame.addComponentListener(sInspectorMovedListener);                 
                }   
            }
        });
    }
  
    /**
     * A null value or a zero-length double array counts as no current figure and also clears the
     * figure frame; any other value replaces only the figure object and leaves the frame as it is.
     */
    public static void setCurrentFigure(Object currentFigure) {
        if ((currentFigure == null) || ((currentFigure instanceof double[]) && (((double[])currentFigure).length ==0))){
            sCurrentFigure = null;
            sFigureWindowFrame = null;
        }else {
            sCurrentFigure= currentFigure; 
        }       
    }
  
    /**
     * Records the figure, then finds its frame from the peer's axis component and moves the figure
     * listeners onto that frame. Returns early when setCurrentFigure treated the value as no
     * figure.
     */
    public static void setCurrentFigure(Object currentFigure, FigurePeer fp) {  
        setCurrentFigure(currentFigure);
        if (sCurrentFigure == null) { // No figure is found
            return;
        }
        /* Jump from one figure to another */
        boolean outdated = (!currentFigure.equals(sCurrentFigure));
        // When no frame is found, all window work is skipped but the figure object stays recorded.
        sFigureWindowFrame = MJFrame.getFrame(fp.getAxisComponent());
        if (sFigureWindowFrame != null) {
            /* A focused figure is only raised; otherwise raise figure and inspector without focusing them */
            if (sFigureWindowFrame.isFocused()) {
                sFigureWindowFrame.toFront();               
            } else {
               bringFigureToFront();
               bringInspectorToFront(false);
            }
            // sFigureWindowFrame already holds the new frame here, so this strips any listeners
            // left on it by an earlier call before a fresh set is added, so the same figure
            // selected twice does not get duplicate listeners.
            removeFigureWindowListeners();
            addFigure(sFigureWindowFrame);
            addFigureWindowListeners();
        }
    }

    /**
     * Raises the figure without taking focus, so the inspector or any other focused window keeps
     * it.
     */
    private static void bringFigureToFront() {
        if (sFigureWindowFrame != null) {
            /* temporarily non-focusable so that raising the window does not give it focus */
            sFigureWindowFrame.setFocusableWindowState(false);   
            sFigureWindowFrame.toFront();      
            sFigureWindowFrame.setFocusableWindowState(true);      
        }
    }
    
    /**
     * Each call creates new adapter objects and stores them in the static fields, so
     * removeFigureWindowListeners can detach only the most recent set; callers remove before
     * adding. Requires sFigureWindowFrame to be non-null.
     */
    private static void addFigureWindowListeners() {
        sFigureWindowDeIconifiedListener = new WindowAdapter() {
            // Whenever the figure is restored, the inspector is restored to normal state too, with
            // the moved listener detached so the restore is not taken as a manual drag.
            public void windowDeiconified (WindowEvent event){
                /* detach the moved listener while restoring the inspector */
                if (sInspectorFrame != null) {
                    sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                    sInspectorFrame.setFocusableWindowState(false);
                    sInspectorFrame.setExtendedState(Frame.NORMAL);
                    /* temporarily non-focusable so that restoring the window does not give it focus */
                    sInspectorFrame.setFocusableWindowState(true);
                    sInspectorFrame.addComponentListener(sInspectorMovedListener);
                }
            }
        };
        sFigureWindowIconifiedListener = new WindowAdapter() {              
            public void windowIconified (WindowEvent event){
                if (sInspectorFrame != null) {
                    // Starts true and any frame that is not minimized clears it; with two figures
                    // where only one is minimized, the inspector stays open.
                    boolean minimized = true;
                    Iterator<MJFrame> it = sFiguresArray.iterator();
                    while (it.hasNext()) {
                        MJFrame frame = it.next();
                        if (!frame.isMinimized()) {
                            minimized = false;                            
                            break;
                        } 
                    }
                    if (minimized) {
                        /* All the figure windows were minimized so also minimize the inspector window */
                        minimizeInspector();
                    }
                }
            }
        };         
        sFigureWindowStateChangedListener = new WindowAdapter() {
            public void windowStateChanged (WindowEvent event){             
                // Only transitions between normal and maximized reposition the inspector;
                // minimizing and restoring are handled by the iconified and deiconified listeners.
                int oldState = event.getOldState();
                int newState = event.getNewState();
                /* React to switching between normal and maximized states */
                if (((oldState == Frame.NORMAL) && (newState == Frame.MAXIMIZED_BOTH)) ||
                    ((oldState == Frame.MAXIMIZED_BOTH) && (newState == Frame.NORMAL))) {   
                    setInspectorWindowLocation();
                    bringInspectorToFront(false);                               
                }
            }
        };
        sFigureMovedListener = new ComponentAdapter() {
            public void componentMoved(ComponentEvent event) {
                // Only moves of the focused figure pull the inspector along.
                if ((sFigureWindowFrame != null) && sFigureWindowFrame.isFocused()) {
                    setInspectorWindowLocation();
                    bringInspectorToFront(false);
                }    
            }
        };
        sFigureWindowActivatedListener = new WindowAdapter() {
            public void windowActivated(WindowEvent event) {
                // Activation of a minimized figure does not move the inspector.
                if ((sFigureWindowFrame != null) && !sFigureWindowFrame.isMinimized()) {
                    setInspectorWindowLocation();
                    bringInspectorToFront(false);
                }
            }
        };
        sFigureResizeListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                if (sFigureWindowFrame != null) {
                    setInspectorWindowLocation();
                    bringInspectorToFront(false);
                }
            }
        };
        // Six listeners in all; removeFigureWindowListeners detaches the same six from the current
        // frame.
        sFigureWindowFrame.addWindowListener(sFigureWindowDeIconifiedListener);
        sFigureWindowFrame.addWindowListener(sFigureWindowActivatedListener);
        sFigureWindowFrame.addWindowListener(sFigureWindowIconifiedListener);
        sFigureWindowFrame.addWindowStateListener(sFigureWindowStateChangedListener);
        sFigureWindowFrame.addComponentListener(sFigureResizeListener);
        sFigureWindowFrame.addComponentListener(sFigureMovedListener);      
    }

    private static void addInspectorWindowListeners() {
        sInspectorWindowListener = new WindowAdapter() {
            // Closing by the user resets the remembered layout and forgets all figures, then tells
            // MATLAB once it is idle; an exception from that call is logged and not rethrown.
            public void windowClosing (WindowEvent event){
                restoreToDefault();                
                sFiguresArray.clear();
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabIdle(new Runnable() {
                        public void run() {
                            try { 
                                Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyInspectorManager.setInspectorClosedManually",new Object[]{},0);
                            } catch (Exception e) {
                                Log.log(e.toString());
                            }
                        }
                    });  
                }                
            }
            // Pinning the inspector on top while the figure is raised keeps the figure from
            // covering it, so both come forward with the inspector uppermost; activation is
            // ignored while the figure is minimized.
            public void windowActivated(WindowEvent event) {
                if ((sFigureWindowFrame != null) && !sFigureWindowFrame.isMinimized()) {
                    sInspectorFrame.setAlwaysOnTop(true);
                    /* Bring figure to front without calling figure focus */
                    bringFigureToFront();
                    sInspectorFrame.setAlwaysOnTop(false);
                }
            }
            public void windowDeactivated(WindowEvent event) {
                // Losing activation asks MATLAB, when idle, to close any open drop-downs in the
                // inspector page.
                if (sInspectorFrame != null && Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabIdle(new Runnable() {
                        public void run() {
                            try { 
                                Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyInspectorManager.closeAllInspectorDropDowns",new Object[]{},0);
                            }catch (Exception e) {
                                Log.log(e.toString());
                            }
                        }
                    });
                }
            }
            // Restoring the inspector also raises the figure first, then the inspector, both
            // without taking focus.
            public void windowDeiconified (WindowEvent event){
                if ((sInspectorFrame != null) && (sFigureWindowFrame != null)) {
                    bringFigureToFront();
                    bringInspectorToFront(false);                        
                }
            }
        };
        
        sInspectorFrame.addWindowListener(sInspectorWindowListener);
        // Only resizes made while the inspector is focused count as the user's; the new size is
        // remembered and its width becomes the width used for later sizing and placement.
        sInspectorResizeListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                if ((sInspectorFrame != null) && sInspectorFrame.isFocused()) { 
                    sLastManualSize = event.getComponent().getSize();
                    sInspectorWidth= (int)sLastManualSize.getWidth();
                }
            }
        };
        sInspectorFrame.addComponentListener(sInspectorResizeListener);

        // Moves are ignored unless the inspector is focused, so programmatic moves of an unfocused
        // inspector are never recorded as manual.
        sInspectorMovedListener = new ComponentAdapter() {
            public void componentMoved(ComponentEvent event) {
                if ((sInspectorFrame != null) && sInspectorFrame.isFocused()) {
                    Component inspectorFrame = event.getComponent();                    
                    // Once a manual position exists, each focused move updates it with no
                    // threshold; before that, a maximized inspector's moves are ignored.
                    if ((sLastManualPosition != null))
                        {
                            sLastManualPosition = inspectorFrame.getLocation();
                        }else if (!(sInspectorFrame.isMaximized())) {                             
                                // Example with a default of (891, 50): a move to (894, 52) gives
                                // differences 3 and 2, within a delta of 5, so it is ignored; a
                                // move to (900, 50) gives 9 and is recorded as manual.
                                double diffX = Math.abs(inspectorFrame.getX())-Math.abs(sDefaultInspectorPosition.getX());
                                double diffY = Math.abs(inspectorFrame.getY())-Math.abs(sDefaultInspectorPosition.getY());
                                /* Only a move beyond the delta value in x or y counts as a manual move */
                                if ((Math.abs(diffX) > sDeltaVal) || (Math.abs(diffY) > sDeltaVal)) {
                                    /* user has done manual moving */
                                    sLastManualPosition = inspectorFrame.getLocation();
                                }                            
                            } 
                }
            }
        };        
        // Runs on each show; putting the same key strokes and action names again replaces the
        // earlier mappings.
        installInspectorKeyBindings();
    }

    /**
     * Detaches the moved listener while minimizing so the state change is not taken as a manual
     * drag.
     */
    public static void minimizeInspector() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sInspectorFrame != null) {
                    sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                    /* temporarily non-focusable so that minimizing the window does not give it focus */
                    sInspectorFrame.setFocusableWindowState(false);
                    sInspectorFrame.setMinimized(true);
                    sInspectorFrame.setFocusableWindowState(true);
                    sInspectorFrame.addComponentListener(sInspectorMovedListener);
                }
            }
        });
    }

    private static void installInspectorKeyBindings() {
        /* Undo/redo use Ctrl, or Cmd on Mac */
        int undoRedoModifier = InputEvent.CTRL_DOWN_MASK;
        // Any os.name containing "mac", in any case, switches the modifier to Meta.
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) {
            undoRedoModifier = InputEvent.META_DOWN_MASK;
        }

         // Bound on the root pane for WHEN_IN_FOCUSED_WINDOW, so the stroke works while any
         // component in the inspector window holds focus, unless that component consumes the key
         // first.
         sInspectorFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,undoRedoModifier),"Undo"); 
         sInspectorFrame.getRootPane().getActionMap().put("Undo",
                new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    if (Matlab.isMatlabAvailable()) {
                        Matlab.whenMatlabIdle(new Runnable() {
                            public void run() {
                                try { 
                                   // sCurrentFigure is read when MATLAB runs the task, not when
                                   // the key is pressed, so it may be null after restoreToDefault.
                                   Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyUndoRedoManager.performUndo",new Object[]{sCurrentFigure},0);
                                } catch (Exception e) {
                                    Log.log(e.toString());
                                }
                            }
                        });
                    }
                }
           });
           sInspectorFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,undoRedoModifier),"Redo"); 
           sInspectorFrame.getRootPane().getActionMap().put("Redo",
           new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    if (Matlab.isMatlabAvailable()) {
                        Matlab.whenMatlabIdle(new Runnable() {
                            public void run() {
                                try { 
                                    Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyUndoRedoManager.performRedo",new Object[]{sCurrentFigure},0);
                                } catch (Exception e) {
                                    Log.log(e.toString());
                                }
                            }
                        });
                    }
                }
        });
    }

    /**
     * Queued so the title change happens on the event thread; ignored when the frame has not been
     * created.
     */
    public static void setInspectorWindowTitle(final String titleString){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sInspectorFrame != null) {
                    sInspectorFrame.setTitle(titleString);
                }
            }
        });
    }  
 
    /**
     * Does nothing until both frames exist. A remembered manual size wins; otherwise the scaled
     * default height is clipped so the bottom edge stays within screen height minus the top and
     * bottom insets.
     */
    public static void setInspectorWindowSize(final int defaultPropertyInspectorHeight) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                /* Recalculate height of Inspector incase figure Size changes */
                 if ((sInspectorFrame != null) && (sFigureWindowFrame != null)) {
                     if (sLastManualSize != null) {
                        sInspectorFrame.setSize(sLastManualSize);
                    } else {
                         double inspectorFrameHeight = getScaledValue(defaultPropertyInspectorHeight);
                         int inspectorYPosition = sInspectorFrame.getY();
                         /* Get the size of the screen */
                         Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                         Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(sInspectorFrame.getGraphicsConfiguration());
                         int taskBarSize = screenInsets.top + screenInsets.bottom;
                         double useableScreenSpace = dim.getHeight() - taskBarSize;
                         // Example: height 600, top at 500, screen 1080, insets 0 and 40 give
                         // usable space 1040; 600 plus 500 is 1100, so the height becomes 1040
                         // minus 500, which is 540.
                         if (useableScreenSpace < (inspectorFrameHeight + inspectorYPosition)) {
                             inspectorFrameHeight = useableScreenSpace - inspectorYPosition;
                         }
                         sInspectorFrame.setSize(sInspectorWidth,(int)inspectorFrameHeight);
                     }     
                }
            } 
        });  
    }
    
    public static void moveInspectorTo(final int x, final int y) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Unlike the placement paths, this keeps the moved listener attached, so the
                // listener judges this move like any other.
                sInspectorFrame.setLocation(x,y);
            }
        });
    }
    /**
     * A remembered manual position wins; otherwise the inspector goes beside the figure with the
     * moved listener detached so the placement is not recorded as manual; with neither, nothing
     * moves.
     */
    public static void setInspectorWindowLocation() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sInspectorFrame != null) {
                    if (sLastManualPosition != null) {
                        /* move inspector to last known manually moved location */
                        sInspectorFrame.setLocation(sLastManualPosition);
                    } else if (sFigureWindowFrame != null) {
                        sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                        /* Set the Inspector position next to the figure */
                        sInspectorFrame.setLocation(getInspectorDefaultPosition());
                        sInspectorFrame.addComponentListener(sInspectorMovedListener);                
                    }
                }    
            }
        });  
    }
    public static void setLastManualPosition(double x, double y) {
        // Casting truncates toward zero, so 120.9 becomes 120.
        sLastManualPosition = new java.awt.Point((int)x,(int)y);
    }
    public static java.awt.Point getLastManualPosition(){
        return sLastManualPosition;
    }
    /**
     * Computes the inspector's top-left from the figure's bounds and the screen width and stores
     * it as the move baseline. Requires both frames to exist. The default spot is to the right of
     * the figure; otherwise the left side, and otherwise inside the figure at its bottom right.
     */
    private static Point getInspectorDefaultPosition() {
        Rectangle rect = sFigureWindowFrame.getBounds();      
        int figureMenuBarSize = sFigureWindowFrame.getContentPane().getWidth();
        /* Get the size of the screen */
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Example at scale 1: figure at x 100 with content width 784 and margin 7 gives x 891,
        // with y equal to the figure top.
        double inspectorTopLeftX = rect.getX() + (figureMenuBarSize + sInspectorFigureMargin);
        double inspectorTopLeftY = rect.getY();
        /* if inspector does not fit on the default right side, place it on the inside */
        double compressedTopLeftX = rect.getX() + (rect.getWidth()-sInspectorWidth);
        /* if inspector does not fit inside the docked window, place it at the bottom */
        double compressedTopLeftY = rect.getY() + rect.getHeight()-sInspectorFrame.getHeight();
        /* use this if inspector does not fit on default left side */
        double leftTopLeftX = rect.getX() - sInspectorFrame.getContentPane().getWidth() - sInspectorFigureMargin;
        // A maximized figure always gets the inside position, with no side checks.
        if (sFigureWindowFrame.isMaximized()){
            /* keep inspector inside the maximized docked window */
            inspectorTopLeftX = compressedTopLeftX;
            inspectorTopLeftY = compressedTopLeftY;
        } else {
            /* detached non maximized figure window */       
            boolean doesInspectorFitRight;
            boolean doesInspectorFitLeft;
            // True when the figure's right edge lies at positive x, so the normal screen-width
            // checks apply.
            if (sFigureWindowFrame.getX() + sFigureWindowFrame.getWidth() > 0) {  
                /* Don't want the inspector off the right side of the screen (other some secondary screen to the right of it) */ 
                double inspectorRighthandEdge = inspectorTopLeftX + sInspectorWidth;
                // True when the right-side spot would pass the screen width; with x 891 and width
                // 350 the edge is 1241, under 1920, so it stays false and the inspector stays
                // right.
                doesInspectorFitRight = inspectorRighthandEdge > dim.getWidth() ? true : false;
                /* Don't want inspector off the left hand side of the screen (or some secondary screen to the left of it) */
                double inspectorLeftHandEdge = rect.getX() - (sInspectorWidth - sInspectorFigureMargin);
                // True when a left-side spot, measured with the inspector width less the margin,
                // would start left of zero.
                doesInspectorFitLeft = inspectorLeftHandEdge < 0 ? true : false;
            } else {
                /* Checks the case of 2 screens (monitors) where figure window is in a negative space. */
               /* Don't want inspector off the left-hand side of the screen (or some secondary screen to the left of it) */ 
                doesInspectorFitRight = (inspectorTopLeftX + sInspectorWidth) > 0 ? true : false;
                 /* Don't want the inspector off the right side of the screen (other some secondary screen to the right of it) */
                double inspectorRighthandEdge = Math.abs(rect.getX()) + sInspectorWidth + sInspectorFigureMargin;
                // Uses the figure's distance from zero plus the inspector width and margin,
                // compared with the screen width.
                doesInspectorFitLeft = inspectorRighthandEdge > dim.getWidth()? true : false;
            }
            // Nothing changes unless the right-side flag is true; then the left spot is used when
            // its flag is false, and the inside spot when both are true.
            if (doesInspectorFitRight) {
                if (!doesInspectorFitLeft) {
                    /* fits on the left only */
                    inspectorTopLeftX = leftTopLeftX;
                } else {
                    /* does not fit on either side so place inside window (lowest priority) */
                    inspectorTopLeftX = compressedTopLeftX;
                    inspectorTopLeftY = compressedTopLeftY;
                }
            }
        }
        // Also becomes the baseline the moved listener compares drags against.
        sDefaultInspectorPosition = new java.awt.Point((int)inspectorTopLeftX,(int)inspectorTopLeftY);
        return sDefaultInspectorPosition;
    }

    /**
     * A minimized inspector is left alone. With focusIt false the window is made non-focusable
     * while raised so focus stays where it was; it ends focusable either way. The moved listener
     * is detached meanwhile.
     */
    private static void bringInspectorToFront(final boolean focusIt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if ((sInspectorFrame != null) && (!sInspectorFrame.isMinimized())) {
                    sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                    if (!focusIt) {
                        sInspectorFrame.setFocusableWindowState(false);
                    }
                    sInspectorFrame.toFront();
                    sInspectorFrame.setFocusableWindowState(true);
                    sInspectorFrame.addComponentListener(sInspectorMovedListener);
                }
            }
        });
    }

    /**
     * Registers a single desktop client listener, only while MATLAB is available;
     * removeFigureClientListeners clears the field so a later show registers again.
     */
    private static void setUpFigureClientListeners() {
        if (sFigureClientListeners == null && Matlab.isMatlabAvailable()) {
            sFigureClientListeners = new DTClientAdapter() {
                // Rechecked on the event thread: MATLAB is asked to show the inspector only for a
                // figure client whose window is a focused, non-minimized MJFrame.
                public void clientActivated(final DTClientEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            final Component dtClient = event.getClient();
                            if (PropertyInspectorManager.FIGURE_CLIENT_NAME.equals(dtClient.getName())) {
                                Window win = SwingUtilities.getWindowAncestor(dtClient);
                                if ((win != null) && (win instanceof MJFrame) && !((MJFrame)win).isMinimized() && win.isFocused()) {
                                    Matlab.whenMatlabIdle(new Runnable() {
                                        public void run() {
                                            try { 
                                                Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyInspectorManager.showPropertyInspectorIfNeeded",new Object[]{dtClient},0);
                                            } catch (Exception e) {
                                                Log.log(e.toString());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                public void clientDocked(DTClientEvent event) {
                    final Component dtClient = event.getClient();
                    if (PropertyInspectorManager.FIGURE_CLIENT_NAME.equals(dtClient.getName())) {
                        // The ancestor is cast to MJFrame and passed with the client so MATLAB can
                        // place the inspector for the docked figure.
                        final MJFrame figureWindowFrame = (MJFrame)SwingUtilities.getWindowAncestor(dtClient);
                        if (figureWindowFrame != null) {
                            Matlab.whenMatlabIdle(new Runnable() {
                                public void run() {
                                    try { 
                                        Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyInspectorManager.showInspectorForDockedFigure",new Object[]{dtClient, figureWindowFrame},0);
                                    } catch (Exception e) {
                                        Log.log(e.toString());
                                    }
                                }
                            });                            
                        }
                    }
                }
                public void clientUndocked(DTClientEvent event) {
                    final Component dtClient = event.getClient();
                    // Acts only when the undocked figure client has no window yet; a hierarchy
                    // listener waits until it gains one, then makes the same MATLAB call as
                    // docking.
                    if (PropertyInspectorManager.FIGURE_CLIENT_NAME.equals(dtClient.getName()) && SwingUtilities.getWindowAncestor(dtClient) == null) {
                        dtClient.addHierarchyListener(new HierarchyListener() {
                            public void hierarchyChanged(HierarchyEvent e) {
                                final MJFrame figureWindowFrame =  (MJFrame)SwingUtilities.getWindowAncestor(dtClient);
                                if (figureWindowFrame != null) {
                                    Matlab.whenMatlabIdle(new Runnable() {
                                        public void run() {
                                            try { 
                                                Matlab.mtFeval("matlab.graphics.internal.propertyinspector.PropertyInspectorManager.showInspectorForDockedFigure",new Object[]{dtClient, figureWindowFrame},0);
                                            } catch (Exception e) {
                                                Log.log(e.toString());
                                            }
                                        }
                                    });
                                    // Removed after the first call so later hierarchy changes do
                                    // not repeat it.
                                    dtClient.removeHierarchyListener(this);
                                }
                            }
                        });
                    }
                }
            };
            MatlabDesktopServices.getDesktop().addClientListener(sFigureClientListeners);
        }
    }

    /**
     * Detaches the six listeners last added and drops the frame from the figure list; does nothing
     * when there is no current frame.
     */
    private static void removeFigureWindowListeners() {
        if (sFigureWindowFrame != null) {
            sFigureWindowFrame.removeWindowListener(sFigureWindowDeIconifiedListener);
            sFigureWindowFrame.removeWindowListener(sFigureWindowIconifiedListener);
            sFigureWindowFrame.removeWindowStateListener(sFigureWindowStateChangedListener);
            sFigureWindowFrame.removeComponentListener(sFigureMovedListener);
            sFigureWindowFrame.removeComponentListener(sFigureResizeListener);
            sFigureWindowFrame.removeWindowListener(sFigureWindowActivatedListener);
            removeFigure(sFigureWindowFrame);            
        }
    }

    /**
     * Order matters: listeners leave the old frame before the field changes, so the stored
     * listener references match the frame they are removed from, and only then does the inspector
     * move beside the new frame.
     */
    public static void setFigureWindowFrame(final MJFrame figureWindowFrame) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                removeFigureWindowListeners();
                sFigureWindowFrame = figureWindowFrame;
                addFigure(sFigureWindowFrame);
                addFigureWindowListeners();            
                setInspectorWindowLocation();
            }
        });
    }

    /**
     * Detaches the inspector's listeners, resets the remembered layout and hides the frame, which
     * stays allocated for the next showInspector; figure listeners are detached even when no
     * inspector frame exists.
     */
    public static void hideInspector() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sInspectorFrame != null) {
                    sInspectorFrame.removeWindowListener(sInspectorWindowListener);
                    sInspectorFrame.removeComponentListener(sInspectorMovedListener);
                    sInspectorFrame.removeComponentListener(sInspectorResizeListener);
                    restoreToDefault();
                    sInspectorFrame.setVisible(false);                                        
                }
                removeFigureWindowListeners();
            }
        });
    }
    /**
     * Clears the figure, manual position and manual size, and resets the width to the scaled base
     * of 350, so the next placement is figure-relative again.
     */
    public static void restoreToDefault() {
        sCurrentFigure = null;
        sLastManualPosition = null;
        sLastManualSize = null;
        sInspectorWidth = getScaledValue(350);
    }

    /**
     * False both before the first show and after the frame is hidden.
     */
    public static boolean isInspectorVisible() {
        return ((sInspectorFrame != null) && sInspectorFrame.isVisible()); 
    }  
    /**
     * Only while MATLAB is available is the listener removed and the field cleared.
     */
    public static void removeFigureClientListeners(){        
        if (Matlab.isMatlabAvailable()) {
            MatlabDesktopServices.getDesktop().removeClientListener(sFigureClientListeners);
            sFigureClientListeners = null;
        }
    }
    /**
     * Raises the inspector without focus only when the current figure is focused.
     */
    public static void bringInspectorToFrontIfNeeded() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if ((sFigureWindowFrame != null) && sFigureWindowFrame.isFocused()) {
                      bringInspectorToFront(false);
                    }
                }
            });   
    }
    /**
     * Same check, but the raised inspector may take focus.
     */
    public static void bringInspectorToFrontIfNeededWithFocus() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if ((sFigureWindowFrame != null) && sFigureWindowFrame.isFocused()) {
                      bringInspectorToFront(true);
                    }
                }
            });   
    }
    /**
     * Focuses the frame, then the browser component inside it, so keyboard input reaches the page.
     */
    public static void requestFocus() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sInspectorFrame != null) {
                        sInspectorFrame.requestFocus();
                        sInspectorBrowser.getComponent().requestFocus();                        
                    }
                }
            });
    }
    
}
