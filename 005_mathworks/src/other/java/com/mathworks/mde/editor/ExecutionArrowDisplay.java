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

/**
 * Draws the gutter beside a text pane. Bookmarks use 0-based lines, and execution lines for fFile
 * use 1-based lines. Execution lines are shown only when this is the execution arrow display.
 * Every panel made by getView reads this same state.
 */
class ExecutionArrowDisplay implements SyntaxTextPaneMultiView.ViewProvider {
	
    private static final int ARROW_WIDTH = 10;
    private static final int EXEC_ARROW = 1; // regular execution arrows
    private static final int OUT_ARROW = 2;  // border to draw over regular execution arrow.
    private static final int AFTER_ARROW = 3; //when execution arrow is after current line 

  // arrowX and arrowY define an arrow when arrowX[0], arrowY[0] as the origin.
  private static int sArrowX[] = { 0, 4, 4,  8, 4,  4, 0, 0 };
  /**
   * Together with sArrowX this is a closed eight-point polygon whose last point repeats the first.
   * It points right, spans x 0 to 8 and sits at y -10 to -2 from the origin.
   */
  private static int sArrowY[] = { -4,-4,-2, -6,-10,-8,-8,-4 };
  
  //used to draw arrows for stop after lines.  These arrows should point upward,
  //so define them pointing upward. 
  private static int sArrow2X[] = { 0,  2,  2,6,6,8,4, 0 };
  /**
   * Together with sArrow2X this is a closed polygon spanning x 0 to 8 and y 1 to 9 from the
   * origin, with its tip at (4, 9).
   */
  private static int sArrow2Y[] = { 4, 4, 1,1 ,4,4,9, 4 };
    
    // The file shown in the text pane this display is tied to.
    private File fFile;
    private int fCurrentLine; // current execution line.
    private boolean fIsAfterLine; // used to draw the current execution arrow below current line
    private Vector fExecLines; // other execution lines.

    /**
     * When fCurrentLine equals this, no current arrow is painted; prevBookmark and nextBookmark
     * return it when there are no bookmarks.
     */
    private static final int NO_LINE = -1;
    /**
     * toggleBookmark keeps this ascending, and adjustBookmarks, prevBookmark and nextBookmark rely
     * on that order. It stays null until setBookmarks or toggleBookmark creates it.
     */
    private Vector fBookmarks;

    private DebugInterests fDebugObserver;
    private boolean fIsExecutionArrowDisplay = false;
    private STPInterface fSyntaxPane;
    private TextEventHandler fTextListener = new TextEventHandler();
    private GutterClicker fGutterClicker = new GutterClicker();

    private static Color ARROW_COLOR = Color.GREEN;
    private static Color BOOKMARK_COLOR = Color.CYAN;
    private static Color BORDER_COLOR = Color.BLACK;

    private Color fBackgroundColor; // background color of the panel.
    
    
    /**
     * Maps each view key to its ExecutionPanel.
     */
    private Map fExecutionPanels = new HashMap();
    
    /**
      * Constructor
      * @param doc   The text pane that this display is tied to
      *
      * @param isExecutionArrowDisplay  true if this is for the debug arrow
      *
      * @param bookmarks   If non-null, the vector of line numbers to initialize the bookmarks
      */
    ExecutionArrowDisplay(STPInterface doc,
                          boolean isExecutionArrowDisplay,
                          Vector bookmarks) {
        fSyntaxPane = doc;
        fIsExecutionArrowDisplay = isExecutionArrowDisplay;

        fCurrentLine = NO_LINE;
        fIsAfterLine = false;
        fExecLines = new Vector();
        // Does nothing unless isExecutionArrowDisplay is true and MATLAB is available.
        registerMatlabListeners();

        // register to listen to document changes (text insert and removal).
        // this is for bookmarks.
        fSyntaxPane.getDocument().addDocumentListener(fTextListener);

        // Bookmarks at or beyond the pane's current line count are dropped.
        if (bookmarks != null) setBookmarks(bookmarks);
    }


    
    
    /** ViewProvider interface */
    public Component getView(SyntaxTextPaneMultiView.ViewProviderKey key) {
    	// Panels are cached per key, so repeated calls return the same component.
    	if (fExecutionPanels.containsKey(key)) {
    		return (Component) fExecutionPanels.get(key);
    	}
    	// The index only names the panel: the first is "ExecutionArrowDisplay", the second
    	// "ExecutionArrowDisplay2".
    	ExecutionPanel panel = new ExecutionPanel(key, fExecutionPanels.size());
    	fExecutionPanels.put(key, panel);
    	return panel;
    }
    
    public Component clearView(SyntaxTextPaneMultiView.ViewProviderKey key) {
    	// Detaches the gutter mouse listeners before returning the panel; an unknown key returns
    	// null.
    	Object retVal = fExecutionPanels.remove(key);
    	if (retVal instanceof ExecutionPanel) {
    		((ExecutionPanel) retVal).cleanup();
    	}
    	return (Component) retVal;
    }
    
    void setColors(Color bgColor, Color borderColor) {
        fBackgroundColor = bgColor;
        // BORDER_COLOR is static, so this changes the border for every display, not only this
        // one's panels.
        ExecutionArrowDisplay.BORDER_COLOR = borderColor;

        for (Iterator it = fExecutionPanels.entrySet().iterator(); it.hasNext(); ) {
        	ExecutionPanel panel = (ExecutionPanel) ((Map.Entry) it.next()).getValue();
            panel.setBackground(bgColor);
            panel.repaint();
        }
    }




    public Dimension getPreferredSize() {
        // 14 px wide, which is the 10 px arrow plus 4 px padding.
        return new Dimension(ARROW_WIDTH+4, 100);  // width is arrow width and padding 
    }

    /**
     * remove debug and stack listeners
     */
    private static synchronized void removeMatlabListeners(DebugInterests regEd) {
        if (regEd != null) {
            MatlabDebugServices.removeDefaultObserverListener(regEd);
            StackInfoRegistry.removeListener(regEd);
        }
    }


    /**
     * set whether this instance of the display is the execution
     * arrow display.
     */
    void setAsExecutionDisplay(boolean isExecutionArrowDisplay) {
        // Acts only on a change of state, so repeated calls never register or remove listeners
        // twice.
        if (isExecutionArrowDisplay && !fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = isExecutionArrowDisplay;
            registerMatlabListeners();
        }
        else if (!isExecutionArrowDisplay && fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = isExecutionArrowDisplay;
            if (fDebugObserver != null) {
                removeMatlabListeners(fDebugObserver);
                fDebugObserver = null;
            }
        }        
    }

    // add debug and stack listeners
    private void registerMatlabListeners() {
        // The null check on fDebugObserver prevents a second registration. The last known stack is
        // applied at once, so arrows appear without waiting for an event.
        if (Matlab.isMatlabAvailable() &&
            (fIsExecutionArrowDisplay) &&
            (fDebugObserver == null)) {
            fDebugObserver = new DebugInterests();
            StackInfoRegistry.addListener(fDebugObserver);
            MatlabDebugServices.addDefaultObserverListener(fDebugObserver);

            // try to grab the currrent stack
            stackReply(StackInfoRegistry.getLastStackInfo());
        }
    }

    /**
     * Paint or repaint the section after the timeInMillis number of ms.
     */
    private void repaintAll(int timeInMillis) {
    	for (Iterator it = fExecutionPanels.entrySet().iterator(); it.hasNext(); ) { 
    		((ExecutionPanel) ((Map.Entry) it.next()).getValue()).repaint(timeInMillis);
    	}
    }
    
    /**
     * Updates the execution arrows on debug and stack events.
     */
    private class DebugInterests implements StackInfoRegistry.StackInfoChange, MatlabDebugObserver {
        /// BEGIN   MatlabDebugObserver Methods

        // debugging in
        public void doDBStop(final String fileName, final int lineNo) {
            // reset because we are debugging in somewhere
            fCurrentLine = NO_LINE;
            // fCurrentLine is cleared on the calling thread right away; the new line is set later
            // on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // interestDebugStop takes one-based lines, so one is added here.
                        interestDebugStop(fileName, lineNo + 1);
                    }
                });
        }

        public void doDBClearAll() {}

        public void doDBCont() {
            // continue, reset current and other execution arrows.
            SwingUtilities.invokeLater(new Runnable() {
                    // State is changed on the event thread, the same thread that paints it.
                    public void run() {
                        fCurrentLine = NO_LINE;
                        fExecLines.removeAllElements();
                        repaintAll(5);
                    }
                });
        }

        public void doDBQuit() {} // no-op

        public void doSetBreakpoints(String fileName, int[] lineNumbers) {}

        public void doRemoveBreakpoints(String fileName, int[] lineNumbers) {}

        public void doStopConditions(int conditions) {}

        /**
         * Leaving debug mode clears the arrows just as continue does.
         */
        public void doDebugMode(boolean on) { if (!on)  doDBCont(); }

        public void doWorkspaceChange(MatlabDebugServices.StackInfo newStack) {}

        public void doDbupDbdownChange(String fileName, int lineNo) {
            fCurrentLine = NO_LINE;
        }

        /// END MatlabDebugObserver methods

        public void stackChanged(MatlabDebugServices.StackInfo newStack) {
            stackReply(newStack);
        }
    }

    
    /**
     * Clean up existing listeners. 
     */
    void cleanup() {
        // Unregisters first so no further stack or debug events reach this display.
        if (fDebugObserver != null) {
            removeMatlabListeners(fDebugObserver);
            fDebugObserver = null;
        }

        if (fSyntaxPane != null) {
            fSyntaxPane.getDocument().removeDocumentListener(fTextListener);
            fTextListener = null;
        }
        
        for (Iterator it = fExecutionPanels.entrySet().iterator(); it.hasNext(); ) { 
    		((ExecutionPanel) ((Map.Entry) it.next()).getValue()).cleanup();
    	}
    	fExecutionPanels.clear();
        fGutterClicker = null;	
    }


    /////////////////////////////////////////////////////
    //////////////////// Bookmark Stuff /////////////////
    /////////////////////////////////////////////////////

    /** Initialize the bookmarks based on a vector of previous
     * bookmarks.
     */
    private void setBookmarks(Vector oldBookmarks) {
        if (oldBookmarks != null) {
            fBookmarks = new Vector();
            // Bookmarks at or past the line count are dropped. The kept ones stay in input order.
            for (int i = 0; i != oldBookmarks.size(); i++) {
                int lineCount = fSyntaxPane.getNumLines();
                Integer bookmark = (Integer) oldBookmarks.elementAt(i);
                if (bookmark.intValue() < lineCount) {
                    fBookmarks.add(bookmark);
                }
            }

            // repaint so we can see the bookmarks
            repaintAll(5);
        }        
    }
    


    /** Return the vector of bookmarks */
    Vector getBookmarks() {
        // Returns the live vector, not a copy; it is null if no bookmarks were ever set.
        return fBookmarks;
    }
   
    private class TextEventHandler implements DocumentListener {
        public void changedUpdate(DocumentEvent docEv) {
            // no-op for now.
        }
        
        public void insertUpdate(DocumentEvent ev) {
            adjustBookmarks(ev, true);
        }
        
        public void removeUpdate(DocumentEvent ev) {
            adjustBookmarks(ev, false);
        }
    }


    private class GutterClicker extends MouseAdapter implements MouseMotionListener {

        public void mousePressed(final MouseEvent finalEv) {
            ((ExecutionPanel)finalEv.getSource()).key.requestFocusInWindow();
            
            // this is for pasting in linux. 
            if (PlatformInfo.isXWindows()) { 
                int x = finalEv.getModifiers();
                // 1 << 3 is the AWT InputEvent.BUTTON2_MASK value. On X Windows a middle-button
                // press pastes instead of moving the caret.
                if ( (x & (1 << 3)) != 0) {
                    fSyntaxPane.paste();
                    return;
                }
            }            
            
        // Shift extends the selection to the end of the clicked line; otherwise the caret moves to
        // the start of that line.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        if (finalEv.isShiftDown()) {
                            fSyntaxPane.getCaret().moveDot(lineEndFromEvent(finalEv));  
                        } else {
                            fSyntaxPane.getCaret().setDot(lineStartFromEvent(finalEv));
                        }

                    } catch (BadLocationException ble) {}
                }   
            });
        }

        public void mouseDragged(MouseEvent ev) {
            // this is for pasting in linux. 
            if (PlatformInfo.isXWindows()) { 
                int x = ev.getModifiers();
                // Middle-button drags are ignored so a paste does not also extend the selection.
                if ( (x & (1 << 3)) != 0) {
                    return;
                }
            }            
            
            try {
                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(ev));                  
            } catch(BadLocationException ble) { }

        }

        public void mouseMoved(MouseEvent ev) {
            // no-op
        }

        public void mouseReleased(MouseEvent ev) {
            try {
                // Extends the selection to the end of the line under the pointer, except after a
                // middle-button paste on X, then returns focus to the text pane.
                if (!PlatformInfo.isXWindows() || (ev.getModifiers() & (1 << 3)) == 0)
                    fSyntaxPane.getCaret().moveDot(lineEndFromEvent(ev));
            } catch(BadLocationException ble) { }
            
            fSyntaxPane.requestFocus();
        }


        /**
         * Get the offset of the starting line clicked on, based
         * on a mouse event.
         */
        private int lineStartFromEvent(MouseEvent ev) throws BadLocationException {
            // Clamps to 0..getNumLines()-1, so a click below the last line picks the last line;
            // with zero lines the result is 0.
            int lineAtY = Math.max(Math.min(fSyntaxPane.getLineFromY(ev.getPoint().y),
                                            fSyntaxPane.getNumLines() - 1), 0);
            return fSyntaxPane.getLineStart(lineAtY);
        }
        
        private int lineEndFromEvent(MouseEvent ev) throws BadLocationException {
            int lineAtY = Math.max(Math.min(fSyntaxPane.getLineFromY(ev.getPoint().y),
                                            fSyntaxPane.getNumLines() - 1), 0);
            return fSyntaxPane.getLineEnd(lineAtY);
        }
    }



    
    private class ExecutionPanel extends MJPanel {

    	private SyntaxTextPaneMultiView.ViewProviderKey key;
    	
    	private ExecutionPanel(SyntaxTextPaneMultiView.ViewProviderKey key, int index) {
    		this.key = key;
    		
    		getAccessibleContext().setAccessibleName(EditorApplication.intlString
    	                ("editor.acc.executionArrow"));
    		if (index == 0) {
    			setName("ExecutionArrowDisplay");
    		} else {
    			setName("ExecutionArrowDisplay" + (index + 1));
    		}

    		// Every panel shares this display's GutterClicker, so cleanup must remove both
    		// listeners.
    		addMouseListener(fGutterClicker);
    		addMouseMotionListener(fGutterClicker);

    		if (fBackgroundColor != null) setBackground(fBackgroundColor);	
    	}
    	
    	private void cleanup() {
    		removeMouseListener(fGutterClicker);
    		removeMouseMotionListener(fGutterClicker);
    	}
    	
    	/**
    	 * Draw arrow at specified position, 1-indexed
    	 */
        private void drawArrowAt(Graphics g, int lineNum, int type, int rightX) {
            // find x coord to draw the arrow based on width
            drawArrow(g, (rightX-ARROW_WIDTH)/2, (lineNum)*fSyntaxPane.getLineHeight(), type);
        }

        //find the point for top left corner of the arrow, determine from the specified location
    private void drawArrow(Graphics g, int x, int y, int type) {

        int [] arrowX = null; 
        int [] arrowY = null;
        
        //If an after arrow, put above the line, otherwise put on the line. 
        if (type == AFTER_ARROW) {
            // Example: with line height 16, y drops by 4. For line 3, y = 48 - 4 = 44, and the
            // polygon covers rows 45 to 53. That straddles the boundary below line 3, which spans
            // rows 32 to 47.
            y -= ((fSyntaxPane.getLineHeight()/2) - 4);
            arrowX = sArrow2X;
            arrowY = sArrow2Y;
        }
        else {
            // Example: with line height 16, y drops by 2. For line 3, y = 46, and the polygon
            // covers rows 36 to 44, inside line 3's rows 32 to 47.
            y -= (((fSyntaxPane.getLineHeight()-ARROW_WIDTH)/2) - 1);
            arrowX = sArrowX;
            arrowY = sArrowY;
        }
            
        // A computed x of 0 happens for panel widths 10 or 11; it is moved one pixel right.
        if(x == 0){
        	x++;
        }

        // Offsets are copied so the shared static shapes are never modified.
        int newX[] = new int[arrowX.length];
        int newY[] = new int[arrowY.length];
        int len = newX.length;
        for (int i = 0; i < len; i++) {
            newX[i] = x + arrowX[i];
            newY[i] = y + arrowY[i];
        }

        // Other stack frames get an outline only; current arrows are filled and then outlined.
        if (type == OUT_ARROW) {
            g.setColor(BORDER_COLOR);
            g.drawPolygon(newX, newY, newX.length); 
        }
        else {
            g.setColor(ARROW_COLOR);
            g.fillPolygon(newX, newY, newX.length);
            g.setColor(BORDER_COLOR);
            g.drawPolygon(newX, newY, newX.length); 
        }
    }

        /**
         * draw a bookmark in the line specified by lineNum.
         * lineNum is 0 based.
         */
        private void drawBookmarkAt(Graphics g, int lineNum, int rightX) {
            int left  = 0;
            
            // get y-coord by graphically placing bookmark onto the lineNum line.
            int top   = lineNum*fSyntaxPane.getLineHeight();
            
            // The outline of drawRoundRect spans width + 1 pixels, so one pixel less keeps it
            // inside the panel.
            int width    = rightX - 1;
            int percent = 3; // height is three quarters of the panel width
            
            // Three quarters of the panel width: a width of 14 gives 42 >> 2 = 10.
            int height    = (rightX*percent) >> 2;

            int lineHeight = fSyntaxPane.getLineHeight();
            // Capped at the line height so the mark stays within its own line.
            if (height > lineHeight) height = lineHeight;
            // Example: line height 16 and height 10 move top down by (16 - 10 + 1) / 2 = 3.
            top   += (lineHeight-height+1)/2; // center
            
            int arc   = 6;

            g.setColor(BOOKMARK_COLOR);
            g.fillRoundRect(left, top, width, height, arc, arc);
            g.setColor(BORDER_COLOR);
            g.drawRoundRect(left, top, width, height, arc, arc);
        }
        
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setFont(getFont());

            // Bookmarks are painted first so arrows on the same line draw over them.
            if (fBookmarks != null) {
                // loop through all the stored bookmarks and draw
                // bookmark on each of those lines
                for (int i = 0; i <fBookmarks.size(); i++) {
                    drawBookmarkAt(g, ((Integer)fBookmarks.elementAt(i)).intValue(), getWidth());
                }
            }

            if (fCurrentLine != NO_LINE) {
            	if (fIsAfterLine) {
                	drawArrowAt(g, fCurrentLine, AFTER_ARROW, getWidth());
            	} else {
                	drawArrowAt(g, fCurrentLine, EXEC_ARROW, getWidth());
            	}
            }

            // loop through all execution lines and draw them.
            for (int i=0; i < fExecLines.size(); i++) {
                // Lines of other stack frames are drawn last, as outlines.
                drawArrowAt(g,
                            ((Integer) fExecLines.elementAt(i)).intValue(),
                            OUT_ARROW,
                            getWidth());
            }
    	}
    }

    /**
     * Adjust the bookmarks vector to account for the text change
     * described by the specified document event
     * @param changeEvent a document event describing the insertion or removal
     * @param isInsert use isInsert is true if text is inserted, false otherwise
     */
     private void adjustBookmarks(DocumentEvent changeEvent, boolean isInsert) {
         // With no bookmarks there is nothing to shift, and the pane is never queried.
         if( fBookmarks == null || fBookmarks.size() <= 0) return;
         // get the start and end lines in the document which are affected by the change
         int startline = fSyntaxPane.getMinLineFromDocEvent(changeEvent);
         // deltaLines counts the line breaks the edit spans; an edit within one line leaves every
         // bookmark alone.
         int endline   = fSyntaxPane.getMaxLineFromDocEvent(changeEvent);
         // compute the net change in number of lines after the change
         int   deltaLines = endline - startline;
         
         // These stay '\0' unless a one-character insert is examined. In that case the
         // keep-in-place test below fails and the bookmark shifts.
         char c1 = '\0', c2 = '\0';
         // If no change in line count, just return
         if (deltaLines == 0) {
             return;
         }

         // Walks from the highest bookmark down and stops at the first one below startline, which
         // relies on ascending order.
         if (isInsert) {
             // insert:
             // For each bookmark after endline , increment it by the change
             for (int i = fBookmarks.size()-1; i >= 0; i--) {
                 int line = ((Integer)fBookmarks.elementAt(i)).intValue();
                 if (line < startline) {
                     break;
                 }
                 try {
                     // For a one-character insert, c2 is the inserted character and c1 the
                     // character after it.
                     if (changeEvent.getLength() == 1) {
                         c1 = fSyntaxPane.getCharAt(changeEvent.getOffset()+changeEvent.getLength());
                         c2 = fSyntaxPane.getCharAt(changeEvent.getOffset());
                     }
                 }
                 catch (BadLocationException ex) {
                     if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                         ex.printStackTrace();
                     }
                 }                
                 // Bookmarks after the edited range move down by the number of lines added.
                 if (endline < line) {
                     fBookmarks.setElementAt(new Integer(line + deltaLines), i);
                 } else {
                     // a single newline typed between two newlines leaves
                     // bookmarks inside the changed range in place
                     if (c1 != '\n' || c2 != '\n' || endline == line) {
                         // Example: inserting one newline right before another keeps a bookmark on
                         // startline in place, while one on endline moves down by one.
                         fBookmarks.setElementAt(new Integer(line + deltaLines), i);
                     }
                 }

             }
         } else {
             // remove
             // remove any bookmarks if they were in between the startline and endline
             // change the bookmarks after end by the delta lines after removal
             deltaLines = startline - endline;
             // deltaLines is now negative: startline 4 and endline 6 give -2.
             for (int i = 0;i < fBookmarks.size();i++) {
                 int line = ((Integer)fBookmarks.elementAt(i)).intValue();
                 if (line >= startline) {
                     // Bookmarks inside the removed range are dropped unless exactly one line
                     // break went away; in that case one on startline stays. i steps back to
                     // revisit the shifted element.
                     if (line < endline && deltaLines != -1) {
                         fBookmarks.removeElementAt(i);
                         i--;
                     } else
                     // only if we didn't delete a duplicate line which is one we needed
                     // to keep since the code was duplicated in the start line
                     if (deltaLines == -1 && line == startline) {
                         
                     } else {
                         // -999 stands for "no previous bookmark" for the first element.
                         int lastLine = -999;
                         if(i > 0) 
                             lastLine  = ((Integer)fBookmarks.elementAt(i-1)).intValue();
                         // If the shifted line would equal the previous bookmark, the entry is
                         // removed instead, which keeps entries unique.
                         if (lastLine == line + deltaLines) {
                             fBookmarks.removeElementAt(i);
                             i--;
                         } else {
                             fBookmarks.setElementAt(new Integer(line + deltaLines), i);
                         }
                     }
                 }
             }
         }             
             
         repaintAll(5);
     }

    /**
     * Method to clear all bookmarks from the bookmark vector.
     */
     void clearBookmarks() {
         // Empties the vector but leaves it non-null; nothing is repainted here.
         if (fBookmarks != null)
             fBookmarks.setSize(0);
     }

    /**
     * Method to find and return the line number of the
     * previous bookmarked line above the current line of the
     * text cursor, wrapping to the last one.  0 based.
     */
     int prevBookmark(int line) {
         // Example with bookmarks {2, 5, 9}: line 5 gives 2, and line 1 wraps to 9. With no
         // bookmarks the result is NO_LINE.
         int prevBookmark = NO_LINE;
         if (fBookmarks != null) {
             int last = fBookmarks.size();
             if (last > 0) {
                 for (int i = last-1; i >= 0 ; i--) {
                     int bkmrk = ((Integer)fBookmarks.elementAt(i)).intValue();
                     if (line > bkmrk) {
                         prevBookmark = bkmrk;
                         break;
                     }
                 }
                 if (prevBookmark == NO_LINE)
                     prevBookmark = ((Integer)fBookmarks.elementAt(last-1)).intValue();
             }
         }
         return prevBookmark;
     }

    /**
     * Method to find and return the line number of the
     * next bookmarked line below the current line of the
     * text cursor, wrapping to the first one.
     */
     int nextBookmark(int line) {
         // Example with bookmarks {2, 5, 9}: line 5 gives 9, and line 9 wraps to 2. With no
         // bookmarks the result is NO_LINE.
         int nextBookmark = NO_LINE;
         if (fBookmarks != null) {
             int last = fBookmarks.size();
             if (last > 0) {
                 for (int i = 0; i < last; i++) {
                     int bkmrk = ((Integer)fBookmarks.elementAt(i)).intValue();
                     if (line < bkmrk) {
                         nextBookmark = bkmrk;
                         break;
                     }
                 }
                 if (nextBookmark == NO_LINE)
                     nextBookmark = ((Integer)fBookmarks.elementAt(0)).intValue();
             }
         }
         return nextBookmark;
     }

    /**
     * Set/clear bookmark on specified line. 0-indexed.
     */
    void toggleBookmark(int line) {	
        // allocate if this is the first
        if (fBookmarks == null) {
            fBookmarks = new Vector();
        }


        // insert or remove from bookmark vector depending
        // on whether it already exists
        int pos;
        int last = fBookmarks.size();

        // Keeps the vector ascending. The first entry not below line is removed if equal;
        // otherwise line is inserted before it.
        if(last == 0) { 
            fBookmarks.addElement(new Integer(line));
        }
        else {
            for (pos = 0;pos < last; pos++) {
                int bkmrk = ((Integer)fBookmarks.elementAt(pos)).intValue();
                if (line > bkmrk) {
                    continue;
                }
                if (bkmrk == line) {
                    fBookmarks.removeElementAt(pos);
                } else {
                    fBookmarks.insertElementAt(new Integer(line), pos);
                }
                break;
            }
            // pos reaches last only when every bookmark is below line; after a removal or insert
            // the break leaves pos below last.
            if (pos == last) { // not match, add it
                fBookmarks.addElement(new Integer(line));
            }
        }

        // repaint so we can see the bookmarks
        repaintAll(5);
    }


    /** 
     * Notify the display of a debug stop in the specified file, at the specified line 
     * Assumes that fileName has already been converted to a full filename (absolute path)
     * @param mFileName full absolute path name of file debugging in, in MATLAB name (using '/')
     * @param currentLine one-based line being debugged into
     */
    private void interestDebugStop(String mFileName, int currentLine) {
        // Without a file nothing can match, so the arrow state is left unchanged.
        if (fFile == null) {
            return;
        }
        boolean repaintNeeded = true;
        String javaPathStr = MFilePathUtil.mFileToJavaPath(mFileName);
        // && binds tighter than ||, so paths compare case-sensitively on Unix and
        // case-insensitively elsewhere.
        if (PlatformInfo.isUnix() &&
            javaPathStr.equals(fFile.getPath()) ||
            !PlatformInfo.isUnix() &&
            (javaPathStr.equalsIgnoreCase(fFile.getPath()))) {
            
            fCurrentLine = currentLine;
            // A negative line marks a stop after that line. Its absolute value is stored and
            // fIsAfterLine is set, so -12 draws the after-line arrow at line 12.
            if (fCurrentLine < 0) {
                fCurrentLine = -fCurrentLine;
                fIsAfterLine = true;
            }
            else {
                fIsAfterLine = false;
            }
        }
        else {
            // A stop in another file removes this file's current arrow.
            fCurrentLine = NO_LINE;
        }
        if (repaintNeeded) {
            repaintAll(5);
        }
    }


    /**
     * Notify the Debug arrow display that a new file has been opened.
     * Assumes that the stack has been updated before the
     * setFile is called
     * @param file is the java.io.File object for the file that was opened
     */
    void setFile(File file) {
        // Clears the current arrow, then applies the last known stack to the new file.
        fFile = file;
        fCurrentLine = NO_LINE;
        // reply to stack since we know that lastStackInfo is set
        stackReply(StackInfoRegistry.getLastStackInfo());

        // a new file was opened, repaint all
        repaintAll(5);
    }

    /**
     * When the stack info is changed, there might be new execution lines
     * to display for the file that is currently in focus (editor's focus).
     */
    private void stackReply(MatlabDebugServices.StackInfo newStack) {
        // Without a stack or a file, the previous arrows stay as they are.
        if ( (newStack == null) ||
             (fFile == null) ) {
            return;
        }
        
        // updates should be based on the java path names
        fExecLines.removeAllElements();

        // Both sides are compared as java.io.File objects, so File.equals decides, and it ignores
        // case on Windows.
        String currentPath = MFilePathUtil.getFullPathname(fFile.getPath()); // fFile is java path
        File currentFile = new File(currentPath);

        int currentEntry = newStack.getCurrentEntryIndex();
        String[] files = newStack.getFullFilenames(); // files are in MATLAB path
        int[] lineNos = newStack.getLineNumbers();
        for (int i = 0; i < files.length; i++) {
            String javaPath = MFilePathUtil.mFileToJavaPath(files[i]);
            if (currentFile.equals(new File(javaPath))) {
                // Only the current frame sets fCurrentLine, and fIsAfterLine is left unchanged.
                // Other frames in this file become outline arrows.
                if (currentEntry == i) {
                    fCurrentLine = lineNos[i];
                }
                else {
                    fExecLines.addElement(new Integer(lineNos[i]));
                }
            }
        }
        
        repaintAll(5);
    }





}
