/*
 * Draws a narrow gutter beside a syntax text pane, with one panel for each view key. Each panel
 * shows bookmarks as rounded rectangles and debugger arrows: a filled arrow at the current stop
 * line (a downward shape when the stop is after the line) and outlined arrows for other stack
 * frames in the same file. While acting as the execution display, it listens to MATLAB debug
 * services and the stack registry, updates fCurrentLine and fExecLines, and then repaints every
 * panel. A document listener shifts bookmark numbers as lines are inserted or removed, and one
 * shared mouse handler turns gutter clicks and drags into whole-line caret moves. cleanup detaches
 * all of these listeners.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

class ExecutionArrowDisplay implements SyntaxTextPaneMultiView.ViewProvider {
    /**
     * Arrow kinds passed to drawArrow: EXEC_ARROW is filled at the current line, OUT_ARROW is only
     * outlined and marks other stack frames in this file, and AFTER_ARROW is filled and uses the
     * alternate downward shape.
     */
    private static final int EXEC_ARROW = 1;
    private static final int OUT_ARROW = 2;
    private static final int AFTER_ARROW = 3;

    private File fFile;
    /**
     * Line where the debugger arrow is drawn, or -1 (NO_LINE) when there is none; drawArrowAt
     * multiplies it by the line height.
     */
    private int fCurrentLine;
    /**
     * True when the stop line arrived negative, which selects the AFTER_ARROW shape.
     */
    private boolean fIsAfterLine;
    /**
     * Integer line numbers of stack entries in this file other than the current one; drawn as
     * outlined arrows.
     */
    private Vector fExecLines;
    private static final int NO_LINE = -1;
    /**
     * Integer line numbers; stays null until setBookmarks or toggleBookmark creates it.
     * toggleBookmark, prevBookmark, nextBookmark and adjustBookmarks all assume ascending order.
     */
    private Vector fBookmarks;
    /**
     * Non-null only while registered with MatlabDebugServices and StackInfoRegistry, which
     * prevents double registration.
     */
    private DebugInterests fDebugObserver;

    private boolean fIsExecutionArrowDisplay = false;
    private STPInterface fSyntaxPane;
    private TextEventHandler fTextListener = new TextEventHandler();
    private GutterClicker fGutterClicker = new GutterClicker();
    /**
     * These colours are static, so setColors changing BORDER_COLOR affects every instance.
     */
    private static Color ARROW_COLOR = Color.green;
    private static Color BOOKMARK_COLOR = Color.cyan;
    private static Color BORDER_COLOR = Color.black;

    private Color fBackgroundColor;
    /**
     * Maps each view key to its ExecutionPanel; the map's size at creation time picks the new
     * panel's name suffix.
     */
    private Map fExecutionPanels = new HashMap();

    /**
     * Debug listeners are registered only when isExecArrowDisplay is true and MATLAB is available.
     * Given bookmarks are filtered against the pane's current line count.
     */
    ExecutionArrowDisplay(STPInterface tp, boolean isExecArrowDisplay, Vector bookmarks){
        fSyntaxPane = tp;
        fIsExecutionArrowDisplay = isExecArrowDisplay;
        fCurrentLine = -1;
        fIsAfterLine = false;
        fExecLines = new Vector();
        registerMatlabListeners();
        fSyntaxPane.getDocument().addDocumentListener(fTextListener);
        if (bookmarks != null) setBookmarks(bookmarks);
    }

    // View Provider implementation
    public Component getView(SyntaxTextPaneMultiView.ViewProviderKey viewKey) {
        // Panels are created lazily. The first is named "ExecutionArrowDisplay", the second
        // "ExecutionArrowDisplay2", and so on.
        if (fExecutionPanels.containsKey(viewKey)) {
            return (Component)fExecutionPanels.get(viewKey);
        } else {
            ExecutionPanel result = new ExecutionPanel(viewKey, fExecutionPanels.size());
            fExecutionPanels.put(viewKey, result);
            return result;
        }
    }

    public Component clearView(SyntaxTextPaneMultiView.ViewProviderKey viewKey) {
        // Detaches the shared mouse handler from the removed panel; returns null for an unknown
        // key.
        Component view = (Component)fExecutionPanels.remove(viewKey);
        if (view instanceof ExecutionPanel) {      
            ((ExecutionPanel)view).cleanup();
        }
        return view;
    }

    void setColors(Color backgroundColor, Color borderColor) {
        fBackgroundColor = backgroundColor;
        // Stored in the static field, so the border colour changes for all displays, while the
        // background is per instance.
        BORDER_COLOR = borderColor;

        for (Iterator i = fExecutionPanels.entrySet().iterator(); i.hasNext(); ){
            Map.Entry entry = (Map.Entry)i.next();
            ExecutionPanel panel = (ExecutionPanel)entry.getValue();
            panel.setBackground(backgroundColor);
            panel.repaint();
        }
    }

    public Dimension getPreferredSize() {
        // A fixed size for the provider itself; each ExecutionPanel computes its own width from
        // the line height.
        return new Dimension(14, 100);
    }   

    /**
     * Being static and synchronized, this locks on the class rather than on the instance.
     */
    private synchronized static void removeMatlabListeners(DebugInterests debugger){
		if (debugger != null) {
            MatlabDebugServices.removeDefaultObserverListener(debugger);
            StackInfoRegistry.removeListener(debugger);
        }
    }

    /**
     * Acts only on a real change of state: turning on registers and replays the last stack, and
     * turning off unregisters and drops the observer.
     */
    void setAsExecutionDisplay(boolean isExecArrowDisplay) {
        if (isExecArrowDisplay && !fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = isExecArrowDisplay;
            registerMatlabListeners();
        } else if (!isExecArrowDisplay && fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = isExecArrowDisplay;
            if (fDebugObserver != null) {
                removeMatlabListeners(fDebugObserver);
                fDebugObserver = null;
            }
        }
    }

    private void registerMatlabListeners(){
        // After registering, the last known stack is replayed so arrows appear at once instead of
        // waiting for the next stack change.
        if (Matlab.isMatlabAvailable() && fIsExecutionArrowDisplay && fDebugObserver == null) {
            fDebugObserver = new DebugInterests();
            StackInfoRegistry.addListener(fDebugObserver);
            MatlabDebugServices.addDefaultObserverListener(fDebugObserver);
            stackReply(StackInfoRegistry.getLastStackInfo());
        }
    }

    /**
     * The argument goes to Component.repaint(long), which treats it as the maximum delay in
     * milliseconds before the update.
     */
    private void repaintAll(int refresh) {
        for (Iterator i = fExecutionPanels.entrySet().iterator(); i.hasNext(); ){
            Map.Entry entry = (Map.Entry)i.next();
            ((ExecutionPanel)entry.getValue()).repaint(refresh);
        }
    }

    /**
     * Receives debugger callbacks. Only stop, continue, leaving debug mode, up/down and stack
     * changes have an effect; the rest are no-ops.
     */
    private class DebugInterests implements MatlabDebugObserver,
                                    StackInfoRegistry.StackInfoChange{

        public void doDBStop(final String fileName, final int lineNo) {
            fCurrentLine = -1;
            SwingUtilities.invokeLater(new Runnable() {
                    public void run(){
                        interestDebugStop(fileName, lineNo+1);
                    }
                });
        }
        public void doDBClearAll(){}

        /**
         * Clears both the current arrow and the outlined stack arrows on the Swing thread.
         */
        public void doDBCont() {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fCurrentLine = -1;
                        fExecLines.removeAllElements();
                        repaintAll(5);
                    }
                });
        }
        public void doDBQuit(){}
        public void doSetBreakpoints(String fileName, int[] lineNo){}
        public void doRemoveBreakpoints(String fileName, int[] lineNo){}
        public void doStopConditions(int stopIf){}

        /**
         * Leaving debug mode is handled exactly like a continue.
         */
        public void doDebugMode(boolean on) {
            if (!on)
                doDBCont();
        }

        public void doWorkspaceChange(MatlabDebugServices.StackInfo newStack){}

        /**
         * Only clears the arrow, without a repaint; a following stackChanged sets it again.
         */
        public void doDbupDbdownChange(String fcnName, int currLine){
            fCurrentLine = -1;
        }

        /**
         * Runs stackReply on the registry's calling thread, not through invokeLater.
         */
        public void stackChanged(MatlabDebugServices.StackInfo newStack){
            stackReply(newStack);
        }
    }


    /**
     * Unregisters debug listeners, removes the document listener, detaches the mouse handler from
     * every panel and forgets all panels.
     */
    void cleanup(){
        if (fDebugObserver != null){
            removeMatlabListeners(fDebugObserver);
            fDebugObserver = null;
        }
        if (fSyntaxPane != null){
            fSyntaxPane.getDocument().removeDocumentListener(fTextListener);
            fTextListener = null;
        }
        for (Iterator i = fExecutionPanels.entrySet().iterator(); i.hasNext(); ){
            Map.Entry entry = (Map.Entry)i.next();
            ((ExecutionPanel)entry.getValue()).cleanup();
        }
        fExecutionPanels.clear();
        fGutterClicker = null;
   }


    /**
     * Insertions and removals shift bookmarks; attribute-only changes are ignored.
     */
    private class TextEventHandler implements DocumentListener{
        TextEventHandler(){}

        public void changedUpdate(DocumentEvent e){}
        public void insertUpdate(DocumentEvent e){
            adjustBookmarks(e, true);
        }
        public void removeUpdate(DocumentEvent e){
            adjustBookmarks(e, false);
        }
    }

    /**
     * One instance is shared by every panel, and the event source tells which panel was clicked.
     * Clicks and drags select whole lines of the pane.
     */
    private class GutterClicker extends MouseAdapter implements MouseMotionListener{
        /**
         * Focus goes to the panel's view key. On X Windows a middle press pastes. Otherwise the
         * caret moves on the Swing thread: Shift extends the selection to the end of the clicked
         * line, and a plain press jumps to the line's start.
         */
        public void mousePressed(final MouseEvent finalEv){
            ((ExecutionPanel)finalEv.getSource()).iKey.requestFocusInWindow();

            if (PlatformInfo.isXWindows() && 
                    (finalEv.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                fSyntaxPane.paste();
            }       
            else {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        try{
                            if (finalEv.isShiftDown()){
                                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(finalEv));
                            } else {
                                fSyntaxPane.getCaret().setDot(lineStartFromEvent(finalEv));
                            }
                        } catch(BadLocationException e){}
                    }
                });
            }
        }

        /**
         * Extends the selection to the end of the line under the pointer; middle-button drags on X
         * are ignored so they don't disturb a paste.
         */
        public void mouseDragged(MouseEvent ev){
            if (PlatformInfo.isXWindows() && 
                    (ev.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                return;
            }       
            try{
                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(ev));
            } catch(BadLocationException e){}
        }

        public void mouseReleased(MouseEvent ev){
            try{
                // A middle-button release on X ends a paste and does not extend the selection.
                if (!PlatformInfo.isXWindows() || 
                        (ev.getModifiers() & MouseEvent.BUTTON2_MASK) == 0)
                    fSyntaxPane.getCaret().moveDot(lineEndFromEvent(ev));
            } catch(BadLocationException e){}

            // Hands keyboard focus back to the text pane after every release.
            fSyntaxPane.requestFocus();
        }

        public void mouseMoved(MouseEvent ev){}

        //gets the start of the line where the event occured
        private int lineStartFromEvent(MouseEvent ev) throws BadLocationException{
            // The panel's y coordinate is passed straight to the pane, so gutter rows line up with
            // text rows.
            int localY = ev.getPoint().y;
            int lineClicked = Math.max(Math.min(fSyntaxPane.getLineFromY(localY), fSyntaxPane.getNumLines() - 1), 0);
            return fSyntaxPane.getLineStart(lineClicked); 
        }


        //gets the end of the line where the mouse event occured
        private int lineEndFromEvent(MouseEvent ev) throws BadLocationException{
            int localY = ev.getPoint().y;
            // Same clamping as lineStartFromEvent, but returns the end offset of the line.
            int lineClicked = Math.max(Math.min(fSyntaxPane.getLineFromY(localY), fSyntaxPane.getNumLines() - 1), 0);
            return fSyntaxPane.getLineEnd(lineClicked);
        }     
    }

    /**
     * One gutter panel per view key; it paints from the outer display's shared bookmark and arrow
     * state.
     */
    private class ExecutionPanel extends MJPanel {
        private SyntaxTextPaneMultiView.ViewProviderKey iKey;

        private ExecutionPanel(SyntaxTextPaneMultiView.ViewProviderKey key, int i) {
            super();
            iKey = key;
            getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.executionArrow"));
            if (i == 0) {
                setName("ExecutionArrowDisplay");
            } else {
                setName("ExecutionArrowDisplay" + (i + 1));
            }

            addMouseListener(fGutterClicker);
            addMouseMotionListener(fGutterClicker);
            if (fBackgroundColor != null) {
                setBackground(fBackgroundColor);
            }

        }

        private void cleanup() {
            removeMouseListener(fGutterClicker);
            removeMouseMotionListener(fGutterClicker);
        }

        /**
         * Half the line height, rounded up to even and at least 10. A height of 27 gives 13, then
         * 14; a height of 16 gives 8, then 10.
         */
        private int getArrowWidth(){
            assert(fSyntaxPane != null);

            final int minWidth = 10;
            int height = fSyntaxPane.getLineHeight()/2;
            height = Math.max(minWidth, height%2 == 0 ? height : height+1);
            return height;
        }

        public Dimension getPreferredSize(){
            // Two pixels of padding on each side of the arrow; the height comes from the
            // superclass.
            int width = 4+getArrowWidth();

            Dimension d = new Dimension();
            d.setSize(width, super.getPreferredSize().getHeight());

            return d;
        }

        private void drawArrowAt(Graphics g, int index, int type, int panelWidth) {
            drawArrow(g,
                      (panelWidth-getArrowWidth())/2,
                      index*(fSyntaxPane.getLineHeight()),
                      type);
        }

        private void drawArrow(Graphics g, int x, int y, int type) {
            // The shapes are built on a grid of u = arrowWidth / 4. With width 12, u is 3 and the
            // right-pointing arrow spans x 0..12 and y -15..-3 around the base.
            int u = getArrowWidth()/4;
            int[] xArray = {0, 2*u, 2*u, 4*u, 2*u, 2*u, 0, 0};
            int[] yArray = {-2*u, -2*u, -u, -3*u, -5*u, -4*u, -4*u, -2*u};
            int[] outArray = {0, u, u, 3*u, 3*u, 4*u, 2*u, 0};
            int[] outYarray = {2*u, 2*u, u/2, u/2, 2*u, 2*u, 4*u + u/2, 2*u};

            int[] xPoly = xArray;

            // AFTER_ARROW swaps in the downward-pointing outline, which spans y from u/2 to 4u +
            // u/2 below the base.
            if (type == AFTER_ARROW){
                y -= (fSyntaxPane.getLineHeight()/2 - 4);
                xPoly = outArray;
                yArray = outYarray;
            }
            else{
                // Centres the arrow vertically; with line height 24 and arrow width 12 the base
                // moves up by 5.
                y -= (fSyntaxPane.getLineHeight() - getArrowWidth()) / 2 - 1;
            }

            // Moves a zero x to 1 so the outline's left edge stays inside the panel.
            if (x == 0) x++;

            int[] xAdjusted = new int[xPoly.length];
            int[] yAdjusted = new int[yArray.length];

            int len = xAdjusted.length;
            for (int j = 0; j < len; j++) {
                xAdjusted[j] = xPoly[j] + x;
                yAdjusted[j] = yArray[j] + y;
            }
            if (type == OUT_ARROW) {
                g.setColor(BORDER_COLOR);
                g.drawPolygon(xAdjusted, yAdjusted, xAdjusted.length);
            }
            else {
                g.setColor(ARROW_COLOR);
                g.fillPolygon(xAdjusted, yAdjusted, xAdjusted.length);
                g.setColor(BORDER_COLOR);
                g.drawPolygon(xAdjusted, yAdjusted, xAdjusted.length);
            }
        }

        /**
         * Bookmarks use zero-based rows, since the top is lineNum * lineHeight. The height is
         * three quarters of the panel width, capped at one line.
         */
        private void drawBookmarkAt(Graphics g, int lineNum, int w) {

            Object oldValue = null;
            RenderingHints.Key aaKey   = RenderingHints.KEY_ANTIALIASING;
            Object             aaValue = RenderingHints.VALUE_ANTIALIAS_ON;

            final int BOOKMARK_LEFT  = 0; // Bookmark's left pixel column
            final int BOOKMARK_WIDTH = w - 1; // Keeps the gutter's right edge unpainted
            final int roundedEdge     = 6; // Bookmark's rounded edge radious--also used for rounded arc's arc radious

            final int cntTop = lineNum * fSyntaxPane.getLineHeight();
            // When capped, the rectangle is aligned to the row's top; otherwise it is centred.
            // With w 14 and line height 16, the height is 10 and the top is row * 16 + 3.
            final int bkHeight = (w * 3) >> 2; // three quarters of the panel width

            final int BOOKMARK_HEIGHT;
            final int BOOKMARK_TOP;

            if (bkHeight > fSyntaxPane.getLineHeight()){
                BOOKMARK_HEIGHT = fSyntaxPane.getLineHeight();
                BOOKMARK_TOP    = cntTop;
            } else {
                BOOKMARK_HEIGHT = bkHeight;
                BOOKMARK_TOP    = cntTop+(fSyntaxPane.getLineHeight()-bkHeight+1)/2;
            }

            g.setColor(BOOKMARK_COLOR);  
            // Antialiasing is forced only off the Mac and only when the graphics already reports a
            // hint, which is restored afterwards.
            if (!PlatformInfo.isMacintosh()){
                if( (oldValue = ((Graphics2D)g).getRenderingHint(aaKey)) != null )
                    ((Graphics2D)g).setRenderingHint(aaKey, aaValue);
            }

            g.fillRoundRect(BOOKMARK_LEFT, BOOKMARK_TOP, BOOKMARK_WIDTH, BOOKMARK_HEIGHT, roundedEdge, roundedEdge);
            g.setColor(BORDER_COLOR);
            g.drawRoundRect(BOOKMARK_LEFT, BOOKMARK_TOP, BOOKMARK_WIDTH, BOOKMARK_HEIGHT, roundedEdge, roundedEdge);

            if (!PlatformInfo.isMacintosh() && oldValue != null)
                ((Graphics2D)g).setRenderingHint(aaKey, oldValue);
        }

        /**
         * Draw order is bookmarks, then the current-line arrow, then outlined stack arrows on top.
         */
        protected void paintComponent(Graphics g){
            super.paintComponent(g);

            g.setFont(getFont());

            if (fBookmarks != null) {
                for (int i = 0; i < fBookmarks.size(); i++)
                    drawBookmarkAt(g, ((Integer) fBookmarks.elementAt(i)).intValue(), getWidth());
            }

            if (fCurrentLine != -1) {
                if (fIsAfterLine) {
                    drawArrowAt(g, fCurrentLine, AFTER_ARROW, getWidth());

                } else {
                    drawArrowAt(g, fCurrentLine, EXEC_ARROW, getWidth());

                }
            }
            for (int i = 0; i < fExecLines.size(); i++)
                drawArrowAt(g, ((Integer) fExecLines.elementAt(i)).intValue(), OUT_ARROW, getWidth());

        }
    }


    /**
     * Replaces any previous list, keeping only entries below the pane's current line count.
     */
    private void setBookmarks(Vector bks){
        if (bks != null){
            fBookmarks = new Vector();
            for(int i = 0; i != bks.size(); i++){
                int numLines = fSyntaxPane.getNumLines();
                Integer bk = (Integer)bks.elementAt(i);

                if (bk.intValue() < numLines){
                    fBookmarks.add(bk);
                }

            }
            repaintAll(5);
        }
    }

    /**
     * Returns the live vector, so callers see and affect later changes.
     */
    Vector getBookmarks(){
        return fBookmarks;
    }

    /**
     * delta is the number of lines the edit spans; edits within one line return early. Insertions
     * walk bookmarks from the highest down and stop at the first one above the edit.
     */
    private void adjustBookmarks(DocumentEvent e, boolean isInsert){
        if (fBookmarks == null || fBookmarks.size() <= 0) return;

        int firstLine = fSyntaxPane.getMinLineFromDocEvent(e);
        int lastLine = fSyntaxPane.getMaxLineFromDocEvent(e);
        int delta = lastLine - firstLine;

        if (delta == 0) return;

        if (isInsert) {
            for (int i = fBookmarks.size() - 1;i >= 0;i--) {
                //special case for inserting lines.
                char charAfter = '\0';
                char charBefore = '\0';

                Integer bk = (Integer)fBookmarks.elementAt(i);
                int bookmarkOnLine = bk.intValue();
                if (bookmarkOnLine < firstLine){
                    break;
                }
                try {
                    if (e.getLength() == 1){
                        // After the insert, charBefore is the inserted character and charAfter the
                        // one following it. Typing a newline at the end of a bookmarked line keeps
                        // that bookmark in place; elsewhere it moves down.
                        charAfter = fSyntaxPane.getCharAt(e.getOffset() + e.getLength());
                        charBefore = fSyntaxPane.getCharAt(e.getOffset());
                    }
                } catch (BadLocationException ex) {
                     if (Boolean.getBoolean("netbeans.debug.exceptions")) ex.printStackTrace();
                }

                if (lastLine < bookmarkOnLine) {
                    fBookmarks.setElementAt(new Integer(bookmarkOnLine+delta), i);
                }
                else if (!(charAfter == '\n' && charBefore == '\n') ||
                         lastLine == bookmarkOnLine) {
                    fBookmarks.setElementAt(new Integer(bookmarkOnLine+delta), i);
                }
            }
        }
        else {
            // Removal: bookmarks inside a multi-line deleted span are dropped, and later ones move
            // up by delta. A one-line join leaves a bookmark at firstLine in place.
            int myDelta = -delta;
            for (int i = 0;i < fBookmarks.size();i++) {
                Integer bk = (Integer)fBookmarks.elementAt(i);
                int bookmarkOnLine = bk.intValue();

                if (bookmarkOnLine < firstLine){
                    continue;
                }

                //the bookmark lies within the deleted lines.
                if (bookmarkOnLine >= firstLine && bookmarkOnLine < lastLine &&
                    myDelta != -1) {

                    fBookmarks.removeElementAt(i);
                    i--;
                }
                else if (myDelta == -1 && bookmarkOnLine == firstLine) {
                    continue;
                }
                else {
                    int lastBookmarkDeletedLine = -999;
                    if (i > 0) {
                        lastBookmarkDeletedLine = ((Integer)fBookmarks.elementAt(i-1)).intValue();
                    }
                    //if we are goint to set two bookmarks the same line, that is bad, so remove a book mark
                    if (lastBookmarkDeletedLine == bookmarkOnLine + myDelta) {
                         fBookmarks.removeElementAt(i);
                         i--;
                    }
                    else {
                        fBookmarks.setElementAt(new Integer(bookmarkOnLine+myDelta), i);
                    }
                }
            }
        }
        repaintAll(5);
    }

    void clearBookmarks(){
        // Empties the list but keeps the vector, so later toggles reuse it.
        if(fBookmarks != null) fBookmarks.setSize(0);
    }

    int prevBookmark(int line){
        int result = -1;
        if (fBookmarks != null){
            int numBks = fBookmarks.size();

            if (numBks > 0){
                for(int i = numBks - 1; i >= 0; i--){
                    Integer curBk  = (Integer)fBookmarks.elementAt(i);
                    int curLoc = curBk.intValue();

                    if (line > curLoc){
                        result = curLoc;
                        break;
                    }
                }
                if (result == -1){
                    result = ((Integer)fBookmarks.elementAt(numBks - 1)).intValue();
                }

                return result;
            }
        }
        return result;
    }

    int nextBookmark(int line){
        int result = -1;
        if (fBookmarks != null){
            int numBks = fBookmarks.size();

            if (numBks > 0){
                for(int i = 0; i < numBks; i++){
                    Integer curBk  = (Integer)fBookmarks.elementAt(i);
                    int curLoc = curBk.intValue();

                    if (line < curLoc){
                        result = curLoc;
                        break;
                    }
                }
                if (result == -1){
                    result = ((Integer)fBookmarks.elementAt(0)).intValue();
                }

                return result;
            }
        }

        return result;
    }

    /**
     * Removes line if present, otherwise inserts it in ascending order. With [3, 8], toggling 5
     * gives [3, 5, 8], toggling 8 gives [3], and toggling 10 appends.
     */
    void toggleBookmark(int line){
        if (fBookmarks == null){
            fBookmarks = new Vector();
        }

        int numBks = fBookmarks.size();

        if (numBks == 0){
            fBookmarks.addElement(new Integer(line));
        }
        else {
            int i;
            for(i=0; i < numBks; i++){
                Integer curBk = (Integer)fBookmarks.elementAt(i);
                int curLoc = curBk.intValue();
                if (line > curLoc){
                    continue;
                }
                else if (curLoc == line){
                    fBookmarks.removeElementAt(i);
                }
                else{
                    fBookmarks.insertElementAt(new Integer(line), i);
                }
                break;
            }
            // i reaches numBks only when every bookmark is below line, so the new one goes at the
            // end.
            if (i == numBks){
                fBookmarks.addElement(new Integer(line));
            }
        }
        repaintAll(5);
    }


    /**
     * Matches the stopped file (with a .p path mapped to .m) against fFile, case-sensitively only
     * on Unix. Otherwise the arrow is cleared.
     */
    private void interestDebugStop(final String fileName, int lineNo){
        if (fFile == null) return;

        boolean needRepaint = true;
        String javaPath = MFilePathUtil.mFileToJavaPath(fileName);

        if ( PlatformInfo.isUnix() && javaPath.equals(fFile.getPath()) ||
             !PlatformInfo.isUnix() && javaPath.equalsIgnoreCase(fFile.getPath())) {
            fCurrentLine = lineNo;

            // A negative line marks a stop after that line: its absolute value is used and the
            // after-arrow is selected.
            if (fCurrentLine < 0) {
                fCurrentLine = -fCurrentLine;
                fIsAfterLine = true;
            } else {
                fIsAfterLine = false;
            }
        } else {
            fCurrentLine = NO_LINE;
        }

        if (needRepaint) {
            repaintAll(5);
        }
    }

    /**
     * Clears the arrow and reapplies the last known stack to the new file.
     */
    void setFile(File newFile) {
        this.fFile = newFile;
        fCurrentLine = NO_LINE;

        stackReply(StackInfoRegistry.getLastStackInfo());
        repaintAll(5);
    }

    /**
     * Rebuilds fExecLines from the stack by comparing absolute paths via File.equals. Only the
     * entry at currentEntryIndex sets fCurrentLine, which is left unchanged when that entry is in
     * another file.
     */
    private void stackReply(MatlabDebugServices.StackInfo newStack){

        if ((newStack == null) || (fFile == null)) return;

        fExecLines.removeAllElements();

        //this will take the stack info and dump it into a vector
        String curFile = MFilePathUtil.getFullPathname(fFile.getPath());
        File f = new File(curFile);

        int currentEntryIndex = newStack.getCurrentEntryIndex();
        String[] filenames  = newStack.getFullFilenames();
        int[] lineNums      = newStack.getLineNumbers();
        String matlabPath    = null;
        String javaFilePath  = null;

        for (int i = 0; i < filenames.length; i++) {
            javaFilePath  = MFilePathUtil.mFileToJavaPath(filenames[i]);
            matlabPath = javaFilePath;
            File file = new File(matlabPath);

            if (f.equals(file)){
                if (currentEntryIndex == i) {
                    fCurrentLine = lineNums[i];

                } else {
                    fExecLines.addElement(new Integer(lineNums[i]));
                }
            }
        }

        repaintAll(5);
    }
}
