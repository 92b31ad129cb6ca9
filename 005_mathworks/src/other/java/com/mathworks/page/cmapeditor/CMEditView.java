package com.mathworks.page.cmapeditor;

import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

// Package-protected class

class CMEditView extends JComponent implements Observer {
    private CMEditor editor;
    private int viewHeight;
    
    private java.awt.Rectangle viewBounds = new Rectangle();
    
    MouseHandler mhandler;
    KeyHandler khandler;
    
    private boolean disposed = false;
    /**
     * The queued resize in updateViewSize checks this flag, so it does nothing if it runs after
     * dispose().
     */
    public boolean isDisposed() { return disposed; }
    
    /**
     * Sets the disposed flag before anything else, so a resize already queued skips its work.
     * Listeners are removed before editor is cleared because both handlers dereference editor on
     * every event. The view must still have a parent when this is called, since getParent() is
     * used without a null check.
     */
    void dispose() {
        disposed = true;
        removeListeners();
        this.getParent().remove(this);
        mhandler = null;
        khandler = null;
        editor = null;
    }
    
    public CMEditView(CMEditor editor) {
        super();
        this.editor = editor;
        
        // A component that has not been sized yet reports a height of 0, so the preferred and
        // minimum height start at 0 here. The width holds 64 cells plus an X0 margin on each side.
        viewHeight = getHeight();
        // Same formula as updateViewSize, so updateViewSize(64) reproduces this width.
        Dimension viewDim = new Dimension(2*CMED.X0 + 64*CMED.CELL_W, viewHeight);
        setPreferredSize(viewDim);
        setMinimumSize(viewDim);
        
        setBorder(BorderFactory.createLoweredBevelBorder());
        
        mhandler = new MouseHandler();
        addMouseListener(mhandler);
        addMouseMotionListener(mhandler);
        khandler = new KeyHandler();
        addKeyListener(khandler);        
    }
    
    private void removeListeners() {
        removeKeyListener(khandler);
        removeMouseListener(mhandler);
        removeMouseMotionListener(mhandler);
    }
    
    /**
     * Observers pass either null (repaint everything) or a Rectangle; any other argument type
     * fails the cast below.
     */
    public void update(Observable target, Object arg) {
        /*
         If the argument is null, repaint the whole thing,
         else just repaint the Rectangle specified by arg
         */
        if (arg == null) {
            this.repaint();
        } else {
            Rectangle dirtyRect = (Rectangle) arg;
            // Grows the rectangle by 2 pixels on every side so that strokes drawn outside a shape
            // are repainted too, including the 2-pixel selection stroke. For example, (10, 20, 8,
            // 12) becomes (8, 18, 12, 16). This changes the caller's Rectangle in place.
            dirtyRect.setBounds(dirtyRect.x - 2, dirtyRect.y - 2, dirtyRect.width + 4, dirtyRect.height + 4);
            this.repaint(dirtyRect);
        }
    }
    
    // Resizes the view so that it holds the given number of ColorCells
    public void updateViewSize(int newCellCount) {
        // Calculate the new size
        final Dimension d = new Dimension(2*CMED.X0 + newCellCount*CMED.CELL_W, this.getHeight());
        // Runs on the event queue through SynchronousInvokeUtility and may run after dispose(),
        // hence the isDisposed() check.
        Runnable r = new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    CMEditView.this.setPreferredSize(d);
                    CMEditView.this.setMinimumSize(d);
                    // Setting the preferred and minimum size of a swing
                    // component has no real effect until the layoutManager
                    // is invoked again, which may not always happen.
                    // Therefore, call setSize() to force it to take effect.
                    CMEditView.this.setSize(d);
                    // Rectangle(d) starts at (0,0) and has the new size, so an enclosing viewport
                    // is asked to show the view from its origin.
                    CMEditView.this.scrollRectToVisible(new Rectangle(d));
                }
            }
        };
        
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(r));
    }
    
    /**
     * Holds the view's own monitor for the whole paint, and the cell or marker list lock while
     * each list is walked.
     */
    public synchronized void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
        
        // Do some pretty stuff
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        // Fill the background with a light gray
        g2.setPaint(new Color(224, 224, 224));
        
        // Reuses the same Rectangle on every paint instead of allocating a new one.
        viewBounds = getBounds(viewBounds);
        // just fill the sucker
        g2.fillRect(viewBounds.x, viewBounds.y, 2*(this.getWidth()), this.getHeight());
        
        if (editor.getModel().colorCellList != null) {
            Iterator lit = editor.getModel().getColorCellIterator();
            
            // Use synchronized(obj) otherwise we get a ConcurrentModificationException
            // when some other thread adds or removes a list element behind our back
            synchronized (editor.getModel().getColorCellList()) {
                while (lit.hasNext()) {
                    CMColorCell currentCell = null;
                    // If another thread changes the list anyway, this paint pass stops. Cells
                    // already drawn stay, and the rest appear on the next repaint.
                    try { currentCell = (CMColorCell) lit.next(); }
                    catch (ConcurrentModificationException cme) { return; };
                    // Paint up the cell
                    g2.setPaint(currentCell.getColor());
                    g2.fill(currentCell.getShape());
                    g2.setPaint(Color.black);
                    if (!currentCell.isSelected()) {
                        // Unselected cells get a 1-pixel solid outline. Selected cells get a
                        // 2-pixel outline dashed 1 on, 1 off.
                        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f));
                    } else {
                        g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {1.0f, 1.0f}, 0.0f));
                    }
                    g2.draw(currentCell.getShape());
                }
            }
        }
        
        if (editor.getModel().colorMarkerList != null) {
            ListIterator mit = editor.getModel().getColorMarkerIterator();
            // Use synchronized(obj) otherwise we get a ConcurrentModificationException
            // when some other thread adds or removes a list element behind our back
            synchronized (editor.getModel().getColorMarkerList()) {
                while (mit.hasNext()) {
                    CMColorMarker currentMarker = (CMColorMarker)mit.next();
                    // Null entries in the marker list are skipped while painting.
                    if (currentMarker != null) {
                        // Paint up the marker
                        g2.setPaint(currentMarker.getColor());
                        g2.fill(currentMarker.getShape());
                        g2.setPaint(Color.black);
                        if (!currentMarker.isSelected()) {
                            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f));
                        } else {
                            // Selected markers use a 2 on, 1 off dash, so they look different from
                            // selected cells.
                            g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {2.0f, 1.0f}, 0.0f));
                        }
                        g2.draw(currentMarker.getShape());
                    }
                }
            }
        }
    }
    
    
    /**
     * Updates the frame's feedback text for the point p. Over the cell band it reports the cell
     * under p; elsewhere it reports a marker whose shape contains p. If nothing is hit, it blanks
     * the text.
     */
    public void processDatatipPoint(Point p) {
        double x0 = CMED.X0;
        double ccy = CMED.CCELL_Y;
        double cw = CMED.CELL_W;
        double ch = CMED.CELL_H;
        
        // Extract the datatip coordinates
        double xt = p.getX();
        double yt = p.getY();
        
        float fr, fg, fb; // rgb color values scaled 0-1.0
        float fh, fs, fv; // hsv color values, scaled 0-1.0
        float[] rgb;
        
        // If the point lies within the color cells, the datatip
        // shows the values of the cell under it
        if (yt >= ccy - 2 * ch && yt <= ccy + 2 * ch && xt >= x0 && xt <= x0 + cw * editor.getModel().ccSize ) {
            // Get the cell index
            double idx = Math.floor((xt - x0) / cw);
            
            // Grab the colormap array value which corresponds to the selected cell
            boolean found = false;
            Iterator lit = editor.getModel().getColorCellIterator();
            synchronized (editor.getModel().getColorCellList()) {
                // Stops at the first cell whose index matches.
                while (lit.hasNext() && !found) {
                    CMColorCell currentCell = (CMColorCell)lit.next();
                    if (currentCell.getIndex() == (int)idx) {
                        double d, hsvArray[][], rgbArray[][];
                        rgbArray = new double[2][3];
                        // getComponents also returns alpha, so the array needs four slots; only
                        // the first three (red, green, blue) are copied.
                        float[] sHsv = new float[4];
                        hsvArray = new double[2][3];
                        found = true;
                        // Grab the rgb values of this ColorCell, convert to HSV
                        
                        rgb = currentCell.getColor().getComponents(sHsv);
                        for (int i = 0; i < 3; i++) rgbArray[0][i] = rgb[i];
                        d = editor.getModel().getCDataAtColormapIndex((int)Math.floor(idx));
                        hsvArray = CMEditModel.cmedRGB2HSV(rgbArray, hsvArray);
                        int ih, is, iv, ir, ig, ib;
                        // Scales by 1000 and casts to int, which truncates rather than rounds. For
                        // example, 0.45678 becomes 456, shown as 0.456.
                        ih = (int)(1000.0 * hsvArray[0][0]);
                        is = (int)(1000.0 * hsvArray[0][1]);
                        iv = (int)(1000.0 * hsvArray[0][2]);
                        fh = (float) ih / 1000;
                        fs = (float) is / 1000;
                        fv = (float) iv / 1000;
                        ir = (int)(1000.0 * rgbArray[0][0]);
                        ig = (int)(1000.0 * rgbArray[0][1]);
                        ib = (int)(1000.0 * rgbArray[0][2]);
                        fr = (float) ir / 1000;
                        fg = (float) ig / 1000;
                        fb = (float) ib / 1000;
                        
                        // The index is shown 1-based, so cell 3 is displayed as 4.
                        editor.getFrame().setFeedbackText((int)(idx + 1), d, fr, fg, fb, fh, fs, fv);
                    }
                }
            }
            
            if (!found) editor.getFrame().setFeedbackTextBlank();
            
        } else {
            // We're into the color markers
            Iterator lit = editor.getModel().getColorMarkerIterator();
            boolean found = false;
            synchronized (editor.getModel().getColorMarkerList()) {
                // There is no early exit here. If several marker shapes contain p, each one writes
                // the feedback text and the last match in list order is what stays.
                while (lit.hasNext()) {
                    CMColorMarker currentMarker = (CMColorMarker)lit.next();
                    if (currentMarker.getShape().contains(p)) {
                        double d, hsvArray[][], rgbArray[][];
                        rgbArray = new double[2][3];
                        float[] sHsv = new float[4];
                        hsvArray = new double[2][3];
                        found = true;
                        // Grab the rgb values of this ColorMarker, convert to HSV
                        Color c = currentMarker.getColor();
                        int idx = currentMarker.getCellindex();
                        rgb = c.getComponents(sHsv);
                        for (int i = 0; i < 3; i++) rgbArray[0][i] = rgb[i];
                        d = editor.getModel().getCDataAtColormapIndex(idx);
                        hsvArray = CMEditModel.cmedRGB2HSV(rgbArray, hsvArray);
                        
                        // Truncate the displayed values to three decimal places
                        int ih, is, iv, ir, ig, ib;
                        ih = (int)(1000.0 * hsvArray[0][0]);
                        is = (int)(1000.0 * hsvArray[0][1]);
                        iv = (int)(1000.0 * hsvArray[0][2]);
                        
                        fh = (float) ih / 1000;
                        fs = (float) is / 1000;
                        fv = (float) iv / 1000;
                        ir = (int)(1000.0 * rgbArray[0][0]);
                        ig = (int)(1000.0 * rgbArray[0][1]);
                        ib = (int)(1000.0 * rgbArray[0][2]);
                        fr = (float) ir / 1000;
                        fg = (float) ig / 1000;
                        fb = (float) ib / 1000;
                        
                        // The marker's cell index is shown 1-based, the same as for cells.
                        editor.getFrame().setFeedbackText((int)(idx + 1), d, fr, fg, fb, fh, fs, fv);
                    }
                }
            }
            
            if (!found) editor.getFrame().setFeedbackTextBlank();
        }
        
    }
    
    
    /**
     * Left-button handling. Shift-click extends the selection from the current anchor marker,
     * Ctrl-click adds one marker, and a plain click selects only the markers hit, or inserts a new
     * marker on empty space.
     */
    class MouseHandler extends MouseInputAdapter {
        
        private Point start, last;
        private Point tipPoint;
        
        private Graphics2D g2;
        
        public void mousePressed(MouseEvent e) {
            // Takes focus so that KeyHandler receives the arrow and Delete keys that follow a
            // click.
            CMEditView.this.requestFocus();
            
            int mods = e.getModifiers();
            if ( (mods & InputEvent.BUTTON1_MASK) != 0 ) {
                if ( (mods & InputEvent.SHIFT_MASK) != 0 ) {
                    start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
                    
                    ListIterator lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                    // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                    // when some other thread adds behind our back
                    synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                        while (lit.hasNext()) {
                            CMColorMarker currentMarker = (CMColorMarker)lit.next();
                            if (currentMarker.getShape().contains(start)) {
                                // we've got our selected marker
                                
                                g2 = (Graphics2D) CMEditView.this.getGraphics();
                                g2.setPaintMode();
                                
                                // Set its selection status
                                CMEditView.this.editor.getModel().setColorMarkerSelected(currentMarker, true);
                                
                                // Now, select any other markers between this marker and the
                                // current selected marker, if any
                                Point p1 = null;
                                Point p2 = null;
                                
                                // Read after the clicked marker is marked selected but before
                                // setSelectedColorMarker, so ccm is still the previous anchor.
                                // Moving the setSelectedColorMarker call above this line would
                                // make ccm the clicked marker and the range below empty.
                                CMColorMarker ccm = CMEditView.this.editor.getModel().getSelectedColorMarker();
                                if (ccm != null) {
                                    // There is a current selected marker
                                    // Are we between ccm, and the newly selected marker?
                                    int idx_submit = currentMarker.getCellindex();
                                    int idx_current = ccm.getCellindex();
                                    
                                    ListIterator lit2 = CMEditView.this.editor.getModel().getColorMarkerIterator();
                                    // This second iterator walks the same list inside the held
                                    // lock and only changes selection flags, not the list itself.
                                    while (lit2.hasNext()) {
                                        CMColorMarker cm2 = (CMColorMarker)lit2.next();
                                        int idx = cm2.getCellindex();
                                        
                                        // Strict bounds leave out both ends, which are already
                                        // selected. For example, with the anchor at cell 5 and a
                                        // click on cell 12, markers at cells 6 to 11 become
                                        // selected.
                                        if ( (idx_submit > idx_current) & (idx > idx_current) & (idx < idx_submit) ) {
                                            CMEditView.this.editor.getModel().setColorMarkerSelected(cm2, true);
                                        } else if ( (idx_current > idx_submit) & (idx > idx_submit) & (idx < idx_current) ) {
                                            CMEditView.this.editor.getModel().setColorMarkerSelected(cm2, true);
                                        }
                                    }
                                }
                                // Set this current marker to be selected.
                                CMEditView.this.editor.getModel().setSelectedColorMarker(currentMarker);
                                g2.dispose();
                                g2 = null;
                            }
                        }
                    }
                } else if ( (mods & InputEvent.CTRL_MASK) != 0 ) {
                    // Extract the datatip coordinates
                    start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
                    ListIterator lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                    // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                    // when some other thread adds behind our back
                    synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                        while (lit.hasNext()) {
                            CMColorMarker currentMarker = (CMColorMarker)lit.next();
                            if (currentMarker.getShape().contains(start)) {
                                g2 = (Graphics2D) CMEditView.this.getGraphics();
                                g2.setPaintMode();
                                
                                // Set its selection status
                                CMEditView.this.editor.getModel().setColorMarkerSelected(currentMarker, true);
                                // Set this current marker to be selected.
                                CMEditView.this.editor.getModel().setSelectedColorMarker(currentMarker);
                                g2.dispose();
                                g2 = null;
                            }
                        }
                    }
                } else { // Just a plain left-click
                    start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
                    ListIterator lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                    // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                    // when some other thread adds or removes a list element behind our back
                    synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                        boolean found = false;
                        // Meddle with the selected ColorMarker (stored in CMEditModel), NOT anything else
                        CMEditView.this.editor.getModel().setSelectedColorMarker(null);
                        while (lit.hasNext()) {
                            CMColorMarker currentMarker = (CMColorMarker)lit.next();
                            if (currentMarker.getShape().contains(start)) {
                                found = true;
                                g2 = (Graphics2D) CMEditView.this.getGraphics();
                                g2.setPaintMode();
                                
                                // Set its selection status
                                CMEditView.this.editor.getModel().setColorMarkerSelected(currentMarker, true);
                                // Set this current marker to be selected.
                                CMEditView.this.editor.getModel().setSelectedColorMarker(currentMarker);
                                g2.dispose();
                                g2 = null;
                            } else if (currentMarker.isSelected()) {
                                g2 = (Graphics2D) CMEditView.this.getGraphics();
                                g2.setPaintMode();
                                CMEditView.this.editor.getModel().setColorMarkerSelected(currentMarker, false);
                                g2.dispose();
                                g2 = null;
                            }
                        }
                        // We've checked them all and didn't find anything
                        // a couple of other things must be true to insert
                        // a new color marker.
                        
                        if (found == false &&
                                start.x > CMED.X0 + CMED.CELL_W &&
                                start.x < CMED.X0 + (CMEditView.this.editor.getModel().getColorCellListSize() - 1) * CMED.CELL_W &&
                                start.y >= CMED.CMKR_Y &&
                                start.y <= CMED.CMKR_Y + CMED.MKR_H + 5) {
                            // cellindex is the position in the marker list, not a cell number. It
                            // is where the new marker is inserted.
                            int cellindex = 0;
                            boolean added = false;
                            
                            // find and insert here a new color marker on the sorted list
                            ListIterator ctit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                            
                            // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                            // when some other thread adds or removes a list element behind our back
                            synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                                while (ctit.hasNext() && !added) {
                                    CMColorMarker currentMarker = (CMColorMarker)ctit.next();
                                    int idx = currentMarker.getCellindex();
                                    // Inserts before the first marker whose cell index is greater
                                    // than the clicked cell, which keeps the list sorted by cell
                                    // index. If no marker lies to the right, nothing is inserted.
                                    if (idx > (start.x - CMED.X0) / CMED.CELL_W) {
                                        // make a new marker
                                        int cellidx = (start.x - CMED.X0) / CMED.CELL_W;
                                        Color cellColor = ((CMColorCell)CMEditView.this.editor.getModel().colorCellList.get(cellidx)).getColor();
                                        currentMarker = new CMColorMarker(false, CMED.X0 + cellidx * CMED.CELL_W, CMED.CMKR_Y, cellidx, cellColor);
                                        // Add at the index position cellindex
                                        CMEditView.this.editor.getModel().addColorMarker(cellindex, currentMarker);
                                        // select the new marker
                                        CMEditView.this.editor.getModel().setColorMarkerSelected(currentMarker, true);
                                        CMEditView.this.editor.getModel().setSelectedColorMarker(currentMarker);
                                        added = true;
                                    }
                                    cellindex++;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Drags at most one selected marker per event. The first and last markers in the list
         * never move, because a marker needs a neighbour on each side.
         */
        public void mouseDragged(MouseEvent e) {
            if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 ) {
                last = e.getPoint();
                CMEditView.this.editor.getView().processDatatipPoint(last);
                
                ListIterator lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                boolean found = false;
                CMColorMarker prevCCM = null;
                CMColorMarker thisCCM = null;
                CMColorMarker nextCCM = null;
                int count = 0;
                
                // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                // when some other thread adds or removes a list element behind our back
                synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                    while (lit.hasNext() && !found) {
                        // prevCCM is built from the previous element with the
                        // CMColorMarker(CMColorMarker) constructor rather than referring to the
                        // list entry.
                        if (count > 0) prevCCM = new CMColorMarker(thisCCM);
                        thisCCM = (CMColorMarker)lit.next();
                        if (thisCCM.isSelected() && count > 0 && lit.hasNext()) {
                            nextCCM = (CMColorMarker)lit.next();
                            lit.previous();
                            
                            // Get the cellindices
                            int idx_prev = prevCCM.getCellindex();
                            int idx_next = nextCCM.getCellindex();
                            
                            // Calculate a new cellindex based on the current cursor position
                            int idx_new = (last.x - CMED.X0) / CMED.CELL_W;
                            
                            // Test to see if we can use the idx_new value
                            // Do not let the currently selected marker move beyond its neighbors
                            if (idx_new <= idx_prev) {
                                idx_new = idx_prev + 1;
                            } else if (idx_new >= idx_next) {
                                idx_new = idx_next - 1;
                            }
                            
                            if (idx_new != thisCCM.getCellindex()) {
                                // since we'll be rearranging the ColorCells
                                // we need to pretend like this is an image
                                // for this looping paint() operation
                                g2 = (Graphics2D) CMEditView.this.getGraphics();
                                g2.setXORMode(CMEditView.this.getBackground());
                                
                                // Now, move it.
                                CMEditView.this.editor.getModel().setColorMarkerCellindex(thisCCM, idx_new);
                                
                                g2.setPaintMode();
                                
                                // The moved marker ends one colour range and starts the next, so
                                // the cells on both sides are recomputed.
                                CMEditView.this.editor.getModel().updateColorCellsBetweenMarkers(prevCCM, thisCCM, false);
                                CMEditView.this.editor.getModel().updateColorCellsBetweenMarkers(thisCCM, nextCCM, true);
                                g2.dispose();
                                g2 = null;
                                found = true;
                            }
                        }
                        count++;
                    }
                }
            }
            
        }
        
        public void mouseMoved(MouseEvent e) {
            tipPoint = e.getPoint();
            CMEditView.this.editor.getView().processDatatipPoint(tipPoint);
        }
        
        public void mouseExited(MouseEvent e) {
            CMEditView.this.editor.getFrame().setFeedbackTextBlank();
        }
        
        /**
         * Releases any Graphics still held and clears the press and drag points.
         */
        public void mouseReleased(MouseEvent e) {
            if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 ) {
                if (g2 != null) {
                    g2.dispose();
                    g2 = null;
                }
                last = null;
                start = null;
            }
        }
        
        /**
         * mousePressed runs before this, so the first click of a double-click has already made the
         * marker under the point the selected one. The colour chooser opens only if the point is
         * inside that marker.
         */
        public void mouseClicked(MouseEvent e) {
            // Showing the Editor.  Double-click on the marker, bring
            // up the modal editor, allow the user to choose a new
            // colormarker color.
            int clickCount = e.getClickCount();
            int mods = e.getModifiers();
            Point p = null;
            
            if (clickCount >= 2 && (mods & InputEvent.BUTTON1_MASK) != 0) {
                start = e.getPoint();
                // Test to see if this point is contained by the current
                // selected marker
                CMColorMarker scm = CMEditView.this.editor.getModel().getSelectedColorMarker();
                int index = CMEditView.this.editor.getModel().getSelectedColorMarkerIndex();
                if (scm != null && index >= 0) {
                    if (scm.getShape().contains(start)) {
                        // let the user choose a new color for the marker
                        CMEditView.this.editor.getModel().chooseSelectedMarkerColor();
                    }
                }
            }
        }
    };
    
    /**
     * Arrow keys shift all selected markers together by one cell, or do nothing at all. Delete
     * removes every selected marker.
     */
    class KeyHandler extends KeyAdapter {
        /*
         Include key handlers.  When a selected marker(s) are present,
         pushing the left and right arrow keys will move the position
         of all selected markers by one cell index.  Push the DEL and
         all selected markers are deleted
         */
        
        public void keyPressed(KeyEvent e) {
            Point previousPoint = null;
            Point thisPoint = null;
            Point nextPoint = null;
            
            ListIterator lit = null;
            CMColorMarker currentMarker = null;
            CMColorMarker prevMarker = null;
            CMColorMarker nextMarker = null;
            int idx_prev, idx_next;
            
            boolean done = false;
            int index = 0;
            
            switch ( e.getKeyCode() ) {
                case KeyEvent.VK_LEFT:
                    // get the list of SELECTED color markers
                    lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                    index = 0;
                    done = true;
                    // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                    // when some other thread adds or removes a list element behind our back
                    synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                        // First pass only validates. Every selected marker must have a neighbour
                        // on both sides in the list, and must not sit right next to an unselected
                        // left neighbour. If any marker fails, no marker moves. Adjacent selected
                        // markers are allowed because they shift together. For example, markers at
                        // 2, 5, 6, 9 with 5 and 6 selected move to 4 and 5.
                        while (lit.hasNext() & done) {
                            currentMarker = (CMColorMarker)lit.next();
                            if (currentMarker.isSelected()) {
                                if (lit.hasNext() && index > 0) {
                                    // we're neither the first nor the last one
                                    nextMarker = (CMColorMarker)lit.previous();
                                    prevMarker = (CMColorMarker)lit.previous();
                                    idx_prev = prevMarker.getCellindex();
                                    
                                    // is there a gap between "this" and "prev"
                                    // are we already up next to the left of another
                                    // color marker?
                                    if (currentMarker.getCellindex() == idx_prev + 1 && !prevMarker.isSelected()) {
                                        done = false;
                                    }
                                    // Restore the state of the iterator
                                    nextMarker = (CMColorMarker)lit.next();
                                    currentMarker = (CMColorMarker)lit.next();
                                } else {
                                    // this is the first or the last marker
                                    done = false;
                                }
                            }
                            index++;
                        }
                    }
                    
                    if (done) {
                        lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                        // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                        // when some other thread adds or removes a list element behind our back
                        synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                            // All moves are applied first, and the cells are recalculated once
                            // afterwards.
                            while (lit.hasNext()) {
                                currentMarker = (CMColorMarker)lit.next();
                                if (currentMarker.isSelected()) {
                                    // Okay to move
                                    int newCellindex = currentMarker.getCellindex() - 1;
                                    CMEditView.this.editor.getModel().setColorMarkerCellindex(currentMarker, newCellindex);
                                }
                            }
                        }
                        // fire a recalc
                        CMEditView.this.editor.getModel().recalcCells();
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    // get the list of SELECTED color markers
                    lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                    index = 0;
                    done = true;
                    // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                    // when some other thread adds or removes a list element behind our back
                    synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                        while (lit.hasNext() & done) {
                            currentMarker = (CMColorMarker)lit.next();
                            if (currentMarker.isSelected()) {
                                // Same check as the left arrow, mirrored. For example, markers at
                                // 2, 5, 6, 9 with 5 and 6 selected move to 6 and 7; 6 is allowed
                                // because 9 leaves a gap.
                                if (lit.hasNext() && index > 0) {
                                    // we're neither the first nor the last one
                                    nextMarker = (CMColorMarker)lit.next();
                                    idx_next = nextMarker.getCellindex();
                                    
                                    // is there a gap between "this" and "next"
                                    // are we already up next to the right of another
                                    // color marker?
                                    if (currentMarker.getCellindex() == idx_next - 1 && !nextMarker.isSelected()) {
                                        done = false;
                                    }
                                    // Restore the state of the iterator
                                    currentMarker = (CMColorMarker)lit.previous();
                                } else {
                                    // this is the first or the last marker
                                    done = false;
                                }
                            }
                            index++;
                        }
                    }
                    
                    if (done) {
                        lit = CMEditView.this.editor.getModel().getColorMarkerIterator();
                        // Use synchronized(obj) otherwise we get a ConcurrentModificationException
                        // when some other thread adds or removes a list element behind our back
                        synchronized (CMEditView.this.editor.getModel().getColorMarkerList()) {
                            while (lit.hasNext()) {
                                currentMarker = (CMColorMarker)lit.next();
                                if (currentMarker.isSelected()) {
                                    // Okay to move
                                    int newCellindex = currentMarker.getCellindex() + 1;
                                    CMEditView.this.editor.getModel().setColorMarkerCellindex(currentMarker, newCellindex);
                                }
                            }
                        }
                        // fire a recalc
                        CMEditView.this.editor.getModel().recalcCells();
                    }
                    break;
                case KeyEvent.VK_DELETE:
                    CMEditView.this.editor.getModel().deleteSelectedMarkers();
                    break;
                default:
            }
            
        }
        
        public void keyReleased(KeyEvent e) { }
        public void keyTyped(KeyEvent e) { }
    };
}
