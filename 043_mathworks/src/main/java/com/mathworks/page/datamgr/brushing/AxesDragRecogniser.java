/*
 * Starts a drag programmatically from a plot canvas and shows a small window next to the pointer
 * as feedback. dragGestureRecognized moves the work to the event dispatch thread. There, a
 * SeriesProxy gets a window showing a legend icon and a message, a VariableDragImage gets a window
 * showing its colored name, and the other window is hidden; both windows are static and reused
 * across drags. A synthetic drag gesture event then starts a move drag carrying varString as plain
 * text. Static listeners, added to the default DragSource for each drag, move or hide the window
 * while the pointer moves and remove themselves when the drop ends or the drag cannot start.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class AxesDragRecogniser {
    public static int IMAGE_ROWCOUNT = 10;
    public static int IMAGE_COLUMNCOUNT = 20;
    private static DragImageWindow fDragImageWindow = null;
    private static DragTextWindow fDragTextWindow = null;
    private static DragSourceListener sDragSourceListener = null;
    private static DragSourceAdapter sDragSourceMotionListener = null;
    /**
     * Decides which window the motion listener moves: the text window when true, the legend window
     * when false.
     */
    private static boolean fVariableDrag = false;
    public static LegendIcon sIcon = null;
    /**
     * Together with fSourceOrigin, this gives the canvas rectangle in screen coordinates that the
     * motion listener tests the pointer against.
     */
    private static Rectangle fSourceBounds;
    private static Point fSourceOrigin;
    
    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "AxesDragRecogniser.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);
           
    /**
     * Lets callers outside this class get an instance of the private VariableDragImage class to
     * pass in as dragObj.
     */
    public static VariableDragImage createVariableDragImage(String varString, Color color){
        return new VariableDragImage(varString, color);
    }
    
    public static void dragGestureRecognized(final Component axCanvas, final Object dragObj, final String varString) {
        Runnable run = new Runnable() {
            public void run() {
                utdragGestureRecognized(axCanvas, dragObj, varString);
            }};
        MJUtilities.runOnEventDispatchThread(run);
    }
    
    private static void utdragGestureRecognized(Component comp, Object dragObj, String varString) {
            // This screen position places a newly created window and is also used as the drag
            // origin.
            Point point = MouseInfo.getPointerInfo().getLocation();
            fSourceBounds = comp.getBounds();
            fSourceOrigin = comp.getLocationOnScreen();
            // A dragObj of any other type shows neither window, but the drag still starts with
            // varString.
            if(dragObj instanceof ChartObjectProxyFactory.SeriesProxy){
                fVariableDrag = false;
                if( fDragTextWindow != null)
                    fDragTextWindow.setVisible(false);
                ChartObjectProxyFactory.SeriesProxy sProxy = (ChartObjectProxyFactory.SeriesProxy)dragObj;
                if (fDragImageWindow == null) {
                    fDragImageWindow = new DragImageWindow(sProxy);
                    // Only a new window is placed here; drag() then moves it 20 pixels to the
                    // right of and below the pointer.
                    fDragImageWindow.setLocation((int) point.getX(), (int) point.getY());
                }else
                    fDragImageWindow.setSeriesProxy(sProxy);
                
                fDragImageWindow.drag();
            }else if(dragObj instanceof VariableDragImage){
                fVariableDrag = true;
                if (fDragImageWindow != null)
                    fDragImageWindow.setVisible(false);
                VariableDragImage vImage = (VariableDragImage)dragObj;
                if (fDragTextWindow == null) {
                    fDragTextWindow = new DragTextWindow(vImage);
                    fDragTextWindow.setLocation((int) point.getX(), (int) point.getY());
                }else
                    fDragTextWindow.setVarImage(vImage);
                
                fDragTextWindow.drag();
            }
            final DragSource ds = DragSource.getDefaultDragSource();
            
            // Both listeners are created once and kept, so the same instances that are added for
            // each drag can be removed by reference when it ends.
            if (sDragSourceListener == null) {
                sDragSourceListener = new DragSourceAdapter() {
                    public void dragDropEnd(DragSourceDropEvent dsde) {
                        if (fDragImageWindow != null)
                            fDragImageWindow.setVisible(false);
                        
                        if (fDragTextWindow != null)
                            fDragTextWindow.setVisible(false);
                        
                        ds.removeDragSourceListener(sDragSourceListener);
                        ds.removeDragSourceMotionListener(sDragSourceMotionListener);
                        
                    }
                };
            }
            
            if (sDragSourceMotionListener == null) {
                sDragSourceMotionListener = new DragSourceAdapter() {
                    public void dragMouseMoved(DragSourceDragEvent e) {
                        Point position = e.getLocation();
                        // For example, with the origin at (100, 200) and bounds of 400 by 300, a
                        // pointer at (550, 250) is outside, because 550 is greater than 100 + 400.
                        boolean in = (position.x >= fSourceOrigin.x) && (position.x <= fSourceOrigin.x + fSourceBounds.width)&& (position.y >= fSourceOrigin.y) && (position.y <= fSourceOrigin.y + fSourceBounds.height);
                        // The window is hidden only when no drop target accepts the drag and the
                        // pointer has also left the canvas. Otherwise the active window follows
                        // the pointer.
                        if ((e.getTargetActions() == DnDConstants.ACTION_NONE) && (!in)) {
                            if (fDragImageWindow != null)
                                fDragImageWindow.setVisible(false);
                            
                            if (fDragTextWindow != null)
                                fDragTextWindow.setVisible(false);
                            e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
                        }else {
                            if (fDragImageWindow != null && !fVariableDrag)
                                fDragImageWindow.drag();
                            
                            if (fDragTextWindow != null && fVariableDrag)
                                fDragTextWindow.drag();

                            e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
                        }
                    }
                };
            }
            ds.addDragSourceListener(sDragSourceListener);
            ds.addDragSourceMotionListener(sDragSourceMotionListener);
            // The DragGestureEvent needs a list of triggering events, so a single button-1 drag
            // event at the pointer position is built for it.
            MouseEvent evt = new MouseEvent(comp, MouseEvent.MOUSE_DRAGGED, new java.util.Date().getTime(), java.awt.event.InputEvent.BUTTON1_DOWN_MASK, point.x, point.y, 0, false);
            Vector v = new Vector();
            v.add(evt);
           
            // This recognizer exists only so the event can be constructed; its listener does
            // nothing.
            DragGestureRecognizer dgr = ds.createDefaultDragGestureRecognizer( comp, DnDConstants.ACTION_MOVE, new DragGestureListener() {
                public void dragGestureRecognized( DragGestureEvent dge ) {}});
            final LocDragGestureEvent dge = new LocDragGestureEvent(dgr, point, comp, v);
            try{
                // The dragged data is varString as plain text. If the drag can't start, for
                // example while another is in progress, the windows are hidden, the listeners
                // are removed and the method returns.
                dge.startDrag(DragSource.DefaultMoveDrop, new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB ), new Point(0, 0), new StringSelection(varString), null);
            }catch(InvalidDnDOperationException e){
                if (fDragImageWindow != null)
                    fDragImageWindow.setVisible(false);
                if (fDragTextWindow != null)
                    fDragTextWindow.setVisible(false);
                ds.removeDragSourceListener(sDragSourceListener);
                ds.removeDragSourceMotionListener(sDragSourceMotionListener);
            }
            return;
        
    }
    /**
     * getTriggerEvent is overridden to return a new button-1 MOUSE_MOVED event at the stored point
     * on each call, instead of an event from the list.
     */
    private static class LocDragGestureEvent extends DragGestureEvent {
        Component fComponent;
        Point fPt;
        public LocDragGestureEvent( 
            DragGestureRecognizer dgr, Point pt, Component c, Vector v ) {
                super( dgr, DnDConstants.ACTION_MOVE, pt, v );
                fComponent = c;
                fPt = pt;
        }
        
        public InputEvent getTriggerEvent() {
            return 
                new MouseEvent( 
                    fComponent, MouseEvent.MOUSE_MOVED, 
                    new java.util.Date().getTime(), 
                    java.awt.event.InputEvent.BUTTON1_DOWN_MASK, fPt.x, fPt.y, 0, false );
        }
        
    }
    
    /**
     * An undecorated white window holding a label. drag() shows it offset from the pointer, so a
     * pointer at (300, 400) puts the window at (320, 420).
     */
    private static class DragWindow extends JWindow {
        protected JLabel fLabel = new MJLabel();
        
        DragWindow() {
            fLabel.setBackground(Color.white);
            getContentPane().add(fLabel, "Center");
            getContentPane().setBackground(Color.white);
            setBackground(Color.white);
        }
        
        public void drag() {
            this.setVisible(true);
            Point point = MouseInfo.getPointerInfo().getLocation();
            point.x += 20;
            point.y += 20;
            this.setLocation(point);
            repaint();
        }
    }
    /**
     * The legend icon sits on the west side and the italic message in the center; pack sizes the
     * window to fit them.
     */
    private static class DragImageWindow extends DragWindow {
        private LegendIcon fIcon;
        
        public DragImageWindow(final ChartObjectProxyFactory.SeriesProxy plotRef) {
            super();
            fIcon = new LegendIcon();
            fIcon.setSeriesProxy(plotRef);
            fLabel.setText(resources.getString(key+"DragMsg"));
            Font font = fLabel.getFont().deriveFont(java.awt.Font.ITALIC);
            fLabel.setFont(font);
            getContentPane().add(fLabel, "Center");
            getContentPane().add(fIcon, "West");
            fIcon.setBackground(Color.white);
            pack();
        }
        
        /**
         * Only the icon changes; the message text and the window size stay as they were.
         */
        public void setSeriesProxy(ChartObjectProxyFactory.SeriesProxy plotRef) {
            fIcon.setSeriesProxy(plotRef);
        }
    }
    private static class DragTextWindow extends DragWindow {
        
        public DragTextWindow(final VariableDragImage varImage) {
            super();
            setVarImage(varImage);
        }
        
        /**
         * pack runs again, so the window is resized to fit the new variable name.
         */
        public void setVarImage(VariableDragImage varImage) {
            fLabel.setText(varImage.getVarName());
            fLabel.setForeground(varImage.getColor());
            pack();
        }
    }
    
   /**
    * Holds the text and color that the text window displays.
    */
   private static class VariableDragImage {
        private String fVarString;
        private Color fColor;
        
        public VariableDragImage(String varString, Color color){
            fVarString = varString;
            fColor = color;
        }
        public Color getColor(){
            return fColor;
        }
        public String getVarName(){
            return fVarString;
        }
        
    }
    
}
