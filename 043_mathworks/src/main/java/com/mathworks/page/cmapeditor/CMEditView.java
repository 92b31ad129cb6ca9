/*
 * Draws a colormap editor strip of color cells and color markers taken from the editor's model,
 * and turns mouse and key input into edits on that model. The model reaches the view through
 * update, which schedules a full or clipped repaint, and paint then reads the cell and marker
 * lists while holding each list's lock. The inner MouseHandler selects, inserts and drags markers
 * and passes every pointer position to processDatatipPoint, which shows the index, data value, RGB
 * and HSV of the cell or marker under the pointer in the frame's feedback text. The inner
 * KeyHandler shifts selected markers by one cell or deletes them. After dispose the editor
 * reference is null, so no other method may be called.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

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
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

class CMEditView extends JComponent implements Observer {
    /**
     * Back reference used for the model, the frame and the view; cleared by dispose, so every
     * later use would throw a NullPointerException.
     */
    private CMEditor editor;

    /**
     * Reused by paint through getBounds(Rectangle), which fills this object rather than allocating
     * a new rectangle on each repaint.
     */
    private Rectangle viewBounds = new Rectangle();

    /**
     * Kept in a field so removeListeners can detach the same instance that the constructor
     * registered.
     */
    MouseHandler mhandler;

    KeyHandler khandler;
    
    /**
     * Checked by the queued resize task, which may run after dispose has already detached the
     * view.
     */
    private boolean disposed = false;
    
    /**
     * 
     * @return true if this component has been disposed of.
     */
    public boolean isDisposed() {
    	return disposed;
    }

    void dispose() {
		// The flag is set first so that a resize task still waiting in the queue sees it and does
		// nothing.
		disposed = true;
    	// Listeners must be removed while mhandler and khandler still hold their instances;
    	// nulling the fields first would leave the handlers attached.
    	removeListeners();
		// Requires the view to still have a parent; a second call, or a call before the view is
		// added to a container, would fail here.
		getParent().remove(CMEditView.this);
    	mhandler = null;
    	khandler = null;
    	editor = null;
    }
    
    public CMEditView(CMEditor e) {
        super();
        editor = e;

        // A component that has not been laid out yet reports a height of 0, so the initial
        // preferred and minimum height is normally 0.
        int h = this.getHeight();
        // Width is 64 cells plus an X0 margin on each side; updateViewSize applies the same
        // formula once the actual cell count is known.
        Dimension d = new Dimension(64 *  CMED.CELL_W + 2*CMED.X0,h);
        this.setPreferredSize(d);
        this.setMinimumSize(d);
        this.setBorder(BorderFactory.createLoweredBevelBorder());

        mhandler = new MouseHandler();
        this.addMouseListener(mhandler);
        this.addMouseMotionListener(mhandler);
        
        khandler = new KeyHandler();
        this.addKeyListener(khandler);
    }

    /** Remove all of the mouse- and key-listeners from the edit view. */
    private void removeListeners() {
    	this.removeKeyListener(khandler);
    	this.removeMouseListener(mhandler);
    	this.removeMouseMotionListener(mhandler);
    }
        
    /** For a full repaint, pass a null arg; for a more restrictive 
    ** repaint pass a rectangle arg. */
    public void update(Observable o, Object clip) {
        // A null argument asks for a full repaint; any other argument must be a Rectangle, or the
        // cast below throws ClassCastException.
        if (clip == null) {
		/* full repaint */
            this.repaint();
            return;
        }

	    /* damage rectangle */
        Rectangle cliprect = (Rectangle) clip;
        // Grows the damaged area by 2 pixels on every side so that the outline strokes, up to 2
        // pixels wide, are repainted too; for example (10,20,30,8) becomes (8,18,34,12). The
        // caller's rectangle is modified in place.
        cliprect.setBounds(cliprect.x-2, cliprect.y-2,
                           cliprect.width+4, cliprect.height+4);
        this.repaint(cliprect);
    }

    /**Resizes the view on the Swing thread*/
    public void updateViewSize (final int size) {
        // The size is computed on the calling thread, and the height stays at the view's current
        // height; for a size of n cells the width is n*CELL_W + 2*X0.
        final Dimension d = new Dimension(size *  CMED.CELL_W + 2*CMED.X0,this.getHeight());
        Runnable updt = new Runnable() {
    		public void run() {
    			if (!isDisposed()) {
			        CMEditView.this.setPreferredSize(d);
			    	CMEditView.this.setMinimumSize(d);
			        CMEditView.this.setSize(d);
			        // Scrolling to the whole new area keeps the enlarged strip visible when the
			        // view sits in a scroll pane.
			        CMEditView.this.scrollRectToVisible(new Rectangle(d));
    			}
    		}
    	};
		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(updt));
    }

    /**
     * Synchronized on the view, and it then takes each list's lock in turn, so a model thread
     * holding a list lock cannot change that list during the iteration below.
     */
    public synchronized void paint(Graphics ga) {
        Graphics2D g2 = (Graphics2D) ga;
        g2.setFont(new Font("SansSerif",Font.PLAIN,10));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2.setPaint(new Color(224,224,224));
        // The rectangle's position is relative to the parent, but the fill below is drawn in the
        // view's own coordinates.
        viewBounds = this.getBounds(viewBounds);
		/* background is filled twice as wide as the view */
        g2.fillRect((int) viewBounds.getX(),(int) viewBounds.getY(),
                    this.getWidth()*2, this.getHeight());
				
		/* color cells */
        if (editor.getModel().colorCellList != null) {
			List colorcells = editor.getModel().getColorCellList();
			synchronized(colorcells) {
    		    ListIterator i = colorcells.listIterator();
    		    while (i.hasNext()) {
    		    	CMColorCell c = null;
					try {
				    // A ConcurrentModificationException here ends painting early, leaving the
				    // cells drawn so far and no markers; the next repaint draws the whole strip
				    // again.
				    c = (CMColorCell) i.next();
					} catch (ConcurrentModificationException cme) {
				    // toss this and get out
				    return;
					}
    		        // Each shape is filled first and outlined second, so the black outline always
    		        // sits on top of the fill.
    		        g2.setPaint(c.getColor());
    		        g2.fill(c.getShape());
    		        g2.setPaint(Color.black);
    		        if (!c.isSelected()) {
    		            g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,
    		                                         BasicStroke.JOIN_BEVEL,0.0f));
    		        } else {
    		            // Selected cells get a 2-pixel dotted outline (1 on, 1 off); unselected
    		            // cells get a solid 1-pixel outline.
    		            float dash[] = {1.0f,1.0f};
    		            g2.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_BUTT,
    		                                         BasicStroke.JOIN_BEVEL,0.0f,
    		                                         dash,0.0f));
    		        }
    		        g2.draw(c.getShape());
    		    }
			}
        }
		
		/* color markers */
        if (editor.getModel().colorMarkerList != null) {
			List colormarkers = editor.getModel().getColorMarkerList();
			synchronized(colormarkers) {
    		    ListIterator i = colormarkers.listIterator();
    	        while (i.hasNext()) {
    		        CMColorMarker c = (CMColorMarker)i.next();
    		        // Null entries in the marker list are skipped rather than drawn.
    		        if (c != null) {
    		            g2.setPaint(c.getColor());
    		            g2.fill(c.getShape());
    		            g2.setPaint(Color.black);
    		            if (!c.isSelected()) {
    		                g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,
    		                                             BasicStroke.JOIN_BEVEL,0.0f));
    		            } else {
    		                // Selected markers use a longer dash pattern (2 on, 1 off) than
    		                // selected cells, so the two kinds can be told apart.
    		                float dash[] = {2.0f,1.0f};
    		                g2.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_BUTT,
    		                                             BasicStroke.JOIN_BEVEL,0.0f,
    		                                             dash,0.0f));
    		            }
    		            g2.draw(c.getShape());
    		        }
    		    }
			}
        }
    }

	/**
	 * Maps a pointer position to a feedback line: a point in the cell band shows the cell under
	 * it, and any other point shows a marker whose shape contains it; if nothing is hit the
	 * feedback is cleared.
	 */
	public void processDatatipPoint(Point pt) {
		double tol = 2;
		double x0 = CMED.X0;
		double ccy = CMED.CCELL_Y;
		double w = CMED.CELL_W;
		double h = CMED.CELL_H;
		double x = pt.getX();
		double y = pt.getY();
		// check for color cell
		if ( y >= ccy-tol*h && y <= ccy+tol*h && x >= x0 && x <= x0+w*editor.getModel().ccSize ) {
			// Example: a point 3.5 cell widths right of X0 gives xcell 3, and it is reported as
			// cell 4 because the feedback index is 1-based.
			double xcell = Math.floor((x-x0)/w);
			boolean found = false;
			List colorcellstemp = editor.getModel().getColorCellList();
			synchronized (colorcellstemp) {
				ListIterator i = colorcellstemp.listIterator();
		// The loop stops at the first cell whose index matches, so only one cell's feedback is
		// shown.
		while (i.hasNext() && !found) {
					CMColorCell c = (CMColorCell)i.next();
					if (c.getIndex() == (int)xcell) {
						double [][] C = new double [2][3];
						float [] fca = new float[4];
						double [][] HSV = new double [2][3];
						found = true;
						Color colr = c.getColor();
						// getComponents fills red, green, blue and alpha; only the first three go
						// into row 0 of C, and row 0 of the result is read back as H, S and V.
						colr.getComponents(fca);
						for(int jj=0; jj<3; jj++)
							C[0][jj] = (double)(fca[jj]);
						double cval = editor.getModel().getCDataAtColormapIndex((int)Math.floor(xcell));
						HSV = CMEditModel.cmedRGB2HSV(C,HSV);
						// Scaling by 1000 and casting truncates each value to three decimals, for
						// example 0.12345 becomes 123 and then 0.123; this is truncation, not
						// rounding.
						int hh = (int)(1000.0*HSV[0][0]);
						int s = (int)(1000.0*HSV[0][1]);
						int v = (int)(1000.0*HSV[0][2]);
						float h1 = (float)hh / 1000.0f;
						float s1 = (float)s / 1000.0f;
						float v1 = (float)v / 1000.0f;
						int rr = (int)(1000.0*C[0][0]);
						int gg = (int)(1000.0*C[0][1]);
						int bb = (int)(1000.0*C[0][2]);
						float r1 = (float)rr / 1000.0f;
						float g1 = (float)gg / 1000.0f;
						float b1 = (float)bb / 1000.0f;
						editor.getFrame().setFeedbackText( (int)(xcell + 1.0), cval, r1, g1, b1, h1, s1, v1);
					}
				}
			}// synchronized
			if (!found) {
				editor.getFrame().setFeedbackTextBlank();
			}
		} else { // check for color markers
			List colorms = editor.getModel().getColorMarkerList();
			boolean found = false;
			synchronized (colorms) {
				ListIterator i = colorms.listIterator();
		// Unlike the cell search, this loop does not stop at a hit, so when marker shapes overlap
		// the last matching marker's values end up in the feedback.
		while (i.hasNext()) {
					CMColorMarker c = (CMColorMarker)i.next();
					if (c.getShape().contains(pt)) {
						double [][]C = new double [2][3];
						float []  fca = new float[4];
						double [][] HSV = new double [2][3];
						found = true;
						Color color = c.getColor();
						int cellindex = c.getCellindex();
						color.getComponents(fca);
						for(int jj=0; jj<3; jj++)
							C[0][jj] = (double)(fca[jj]);
						// The data value comes from the marker's own cell index, not from the
						// pointer's x position.
						double cval = editor.getModel().getCDataAtColormapIndex(cellindex);
						HSV = CMEditModel.cmedRGB2HSV(C,HSV);
						int hh = (int)(1000.0*HSV[0][0]);
						int s = (int)(1000.0*HSV[0][1]);
						int v = (int)(1000.0*HSV[0][2]);
						float h1 = (float)hh / 1000.0f;
						float s1 = (float)s / 1000.0f;
						float v1 = (float)v / 1000.0f;
						int rr = (int)(1000.0*C[0][0]);
						int gg = (int)(1000.0*C[0][1]);
						int bb = (int)(1000.0*C[0][2]);
						float r1 = (float)rr / 1000.0f;
						float g1 = (float)gg / 1000.0f;
						float b1 = (float)bb / 1000.0f;
						editor.getFrame().setFeedbackText( cellindex+1, cval, r1, g1, b1, h1, s1, v1);
					}
				}
				if (!found) {
					editor.getFrame().setFeedbackTextBlank();
				}
			}// synchronized
		}
	}
        
/**
 * Handles selection, insertion and dragging of markers. start and last hold the most recent press
 * and drag points; g2 is a short-lived graphics context that is disposed after each use, and
 * mouseReleased disposes any that is left.
 */
class MouseHandler extends MouseInputAdapter {
        private Point start;
        private Point last;
		private Graphics2D g2;

        public MouseHandler() {
            super();
        }

        public void mousePressed(MouseEvent e) {
            // Taking focus on every press is what lets KeyHandler receive the arrow and Delete
            // keys for the markers just selected.
            CMEditView.this.requestFocus();
            int modifier = e.getModifiers();
            /* handle left mouse button */
            if ((modifier & InputEvent.BUTTON1_MASK) != 0) {
                /* handle shift-click */
                if ((modifier & InputEvent.SHIFT_MASK) != 0) {
                    // Shift-click extends the selection from the current anchor marker to the
                    // clicked marker.
                    start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
                    
                    List colormarkers = CMEditView.this.editor.getModel().getColorMarkerList();
					synchronized(colormarkers) {
                        ListIterator i = colormarkers.listIterator();
                        while (i.hasNext()) {
                        	CMColorMarker c = (CMColorMarker)i.next();
                        	if (c.getShape().contains(start)) {
                        		g2 = (Graphics2D)CMEditView.this.getGraphics();
                        		g2.setPaintMode();
                        		CMEditView.this.editor.getModel().setColorMarkerSelected(c, true);
                        		// The anchor is read after the clicked marker has been marked
                        		// selected; markers with a cell index strictly between the two are
                        		// then selected. Example: an anchor at cell 10 and a click at cell
                        		// 30 select markers at 15 and 25.
                        		CMColorMarker selectedMarker = CMEditView.this.editor.getModel().getSelectedColorMarker();
                        		if (selectedMarker != null) {
                        		int selectedcellindex = c.getCellindex();
                        		int anothercellindex = selectedMarker.getCellindex();
								ListIterator j = colormarkers.listIterator();
								while (j.hasNext()) {
									CMColorMarker cb = (CMColorMarker)j.next();
									int ncellindex = cb.getCellindex();
									// The non-short-circuit & and | evaluate every operand, but
									// give the same results as && and ||.
									boolean bigrange = (selectedcellindex  > anothercellindex)&(ncellindex < selectedcellindex)&(ncellindex > anothercellindex);
									boolean smallrange = (anothercellindex  > selectedcellindex)&(ncellindex < anothercellindex)&(ncellindex > selectedcellindex);
									if ((bigrange) | (smallrange)) 
										CMEditView.this.editor.getModel().setColorMarkerSelected(cb, true);
								}
                        		}
                        		// The clicked marker becomes the new anchor for the next
                        		// shift-click.
                        		CMEditView.this.editor.getModel().setSelectedColorMarker(c);
                        		g2.dispose();
                        		g2 = null;
                        	}
                        }
                    }
                /* handle control-click */
                } else if ((modifier & KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK) != 0) {
                    // Control-click (or the platform menu shortcut) adds the clicked marker to the
                    // selection without clearing the others.
                    start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
 					List colormarkers = CMEditView.this.editor.getModel().getColorMarkerList();
					synchronized(colormarkers) {
                        ListIterator i = colormarkers.listIterator();
                    	while (i.hasNext()) {
                        	CMColorMarker c = (CMColorMarker)i.next();
                        	if (c.getShape().contains(start)) {
                        		g2 = (Graphics2D)CMEditView.this.getGraphics();
                        		g2.setPaintMode(); 
                        		CMEditView.this.editor.getModel().setColorMarkerSelected(c, true);
                        		CMEditView.this.editor.getModel().setSelectedColorMarker(c);
                        		g2.dispose();
                        		g2 = null;
                        	}
                        }
					}
				// plain-old click
                } else {
                	start = e.getPoint();
                    CMEditView.this.editor.getView().processDatatipPoint(start);
                    boolean deleteifnotcaught = true;
                    List colormarks = CMEditView.this.editor.getModel().getColorMarkerList();
                    synchronized(colormarks) {
                    	ListIterator i = colormarks.listIterator();
						// A plain click resets the anchor; the loop then selects every marker
						// under the point and deselects all other selected markers.
						CMEditView.this.editor.getModel().setSelectedColorMarker(null); // clears last selection
                    	while (i.hasNext()) {
		            		CMColorMarker c = (CMColorMarker)i.next();
							if (c.getShape().contains(start)) {
		                		deleteifnotcaught = false;
		                		g2 = (Graphics2D)CMEditView.this.getGraphics();
		                		g2.setPaintMode(); 
		                		CMEditView.this.editor.getModel().setColorMarkerSelected(c,true);
							    CMEditView.this.editor.getModel().setSelectedColorMarker(c);
							    g2.dispose();
		                		g2 = null;
		                	} else if (c.isSelected()) {
								g2 = (Graphics2D)CMEditView.this.getGraphics();
				                g2.setPaintMode(); 
				                CMEditView.this.editor.getModel().setColorMarkerSelected(c,false);
				                g2.dispose();
		                		g2 = null;
							}
		                }
                    // check for click on editview
                    if (deleteifnotcaught) {
                    	// A miss inserts a new marker only inside the marker band and strictly
                    	// between the first and the last cell, so the computed cellindex cannot
                    	// fall on the first cell.
                    	if (start.x > CMED.X0+CMED.CELL_W && 
                    		start.x < CMED.X0+(CMEditView.this.editor.getModel().getColorCellListSize()-1)*CMED.CELL_W &&
                    		start.y >= CMED.CMKR_Y && start.y <= CMED.CMKR_Y+CMED.MKR_H+5) {
                    		boolean newmarker = false;
                    		int itemp=0;
                    		// Integer division gives the cell under the pointer; for example a
                    		// click 5.7 cell widths right of X0 gives cell 5.
                    		int cellindex=(start.x - CMED.X0)/CMED.CELL_W;
                    		ListIterator li = colormarks.listIterator();
                    		List collist = CMEditView.this.editor.getModel().getColorMarkerList();							
							synchronized(collist) {
				                while (li.hasNext() && !newmarker) {
				                	// The new marker is inserted before the first marker with a
				                	// larger cell index, keeping the list ordered by cell index.
				                	// Example: with markers at cells 0, 3 and 8, a click at cell 5
				                	// inserts at position 2. If no marker lies to the right,
				                	// nothing is added.
				                	if (((CMColorMarker)li.next()).getCellindex() > cellindex) {
								        // use currently showing colorcell info
				                		Color colr = ((CMColorCell)CMEditView.this.editor.getModel().colorCellList.get(cellindex)).getColor();
				                		int x = CMED.X0+cellindex*CMED.CELL_W;
				                        int y = CMED.CMKR_Y;
				                        CMColorMarker anotherm = new CMColorMarker(false,x,y,cellindex,colr);
				                        CMEditView.this.editor.getModel().addColorMarker(itemp,anotherm);
										CMEditView.this.editor.getModel().setColorMarkerSelected(anotherm,true);
				                        CMEditView.this.editor.getModel().setSelectedColorMarker(anotherm);
				                        newmarker = true;										
				                	}
				                	itemp++;
				                }
				            }
						}
                    }// delete if not caught
					}
				}
			}
        } 
            
        /**
         * Drags only the first selected marker that has markers on both sides; the first and last
         * markers never move because i must be above 0 and a following marker must exist.
         */
        public void mouseDragged(MouseEvent e) {
        	CMColorMarker c = null;
    		CMColorMarker ca = null;
    		
    		int modifier = e.getModifiers();
    		if ((modifier & InputEvent.BUTTON1_MASK) != 0) {
	            last = e.getPoint();
			    CMEditView.this.editor.getView().processDatatipPoint(last);

                boolean found = false;
	            int i=0;
	            List colorms = CMEditView.this.editor.getModel().getColorMarkerList();
	            synchronized(colorms) {
					ListIterator li = colorms.listIterator();
	                while (li.hasNext() && !found) {
	                    if (i>0)
	                        c = new CMColorMarker(ca);
	                    ca = (CMColorMarker)li.next();
	                    if ((ca.isSelected()) && (i > 0)) {
	                        if (li.hasNext()) {
	                            // Reading the next marker and stepping back peeks at the right
	                            // neighbour without advancing the iteration.
	                            CMColorMarker cb = (CMColorMarker)li.next();
	                            li.previous();
	                            /* guard against a missing previous marker */
	                            int lowercellindex = (c == null) ? 0 : c.getCellindex();
	                            int uppercellindex = cb.getCellindex();
	                            int cellindex = (last.x - CMED.X0)/CMED.CELL_W;
	                            // The target cell is clamped to lie strictly between the
	                            // neighbours; with neighbours at cells 4 and 9, a pointer over
	                            // cell 12 gives 8 and a pointer over cell 2 gives 5.
	                            if (cellindex <= lowercellindex) {
	                                cellindex = lowercellindex+1;
	                            } else if (cellindex >= uppercellindex) {
	                                cellindex = uppercellindex-1;
	                            }
	                            // found is set only when the cell actually changes, so small
	                            // pointer moves within the same cell cause no model update and the
	                            // loop goes on to later markers.
	                            if (cellindex != ca.getCellindex()) {
	                                found = true;
	                                g2 = (Graphics2D)CMEditView.this.getGraphics();
	                                g2.setXORMode(CMEditView.this.getBackground()); 
	                                CMEditView.this.editor.getModel().setColorMarkerCellindex(ca,cellindex);
	                                g2.setPaintMode(); 
	                                // Both spans next to the moved marker are recomputed, the one
	                                // on its left and the one on its right.
	                                CMEditView.this.editor.getModel().updateColorCellsBetweenMarkers(c,ca,false);
	                        		CMEditView.this.editor.getModel().updateColorCellsBetweenMarkers(ca,cb,true);
	                        		g2.dispose();
	                        		g2 = null;
	                            }
	                        }
	                    }
	                    i++;
	                }
				}
            }
        }
        
        public void mouseMoved(MouseEvent e) {
            Point loc = e.getPoint();
			CMEditView.this.editor.getView().processDatatipPoint(loc);
        }
            
        public void mouseExited(MouseEvent e) {
            CMEditView.this.editor.getFrame().setFeedbackTextBlank();
        }

        public void mouseReleased(MouseEvent e) {
            /* handle left mouse button */
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
	            // Clears any graphics context left by a press or drag, so one is not held past the
	            // gesture.
	            if (g2 != null) {
	                g2.dispose();
	                g2 = null;
				}
                last = null;
                start = null;
            }
        }

        public void mouseClicked(MouseEvent e) {
			CMColorMarker cp;
			int markerindex;
			boolean bringupdialog = false;
			int nclicks = e.getClickCount();
        	int modifier = e.getModifiers();
        	
			// Only double (or more) clicks with the left button are handled; every other click
			// returns at once.
			if (nclicks < 2 || ((modifier & InputEvent.BUTTON1_MASK) == 0)) {
				return;
			}
			
			start = e.getPoint();
			// mousePressed runs first for the same click, so a plain double-click on a marker has
			// already made it the selected marker by the time it is tested here.
			cp = CMEditView.this.editor.getModel().getSelectedColorMarker();
			markerindex = CMEditView.this.editor.getModel().getSelectedColorMarkerIndex();
			if (cp == null || markerindex < 0)
				bringupdialog = false;
			else 
				bringupdialog = cp.getShape().contains(start); 
			if (bringupdialog) { // although cp could change while we are in this method... 
				CMEditView.this.editor.getModel().chooseSelectedMarkerColor();
			}
        }
    }

class KeyHandler extends KeyAdapter {
        public KeyHandler() {
            super();
        }

        public void keyTyped(KeyEvent e) {
        }
        
        /**
         * Arrow keys move every selected marker one cell, but only after a first pass confirms
         * that no move would break the marker order; Delete removes the selected markers, and all
         * other keys are ignored.
         */
        public void keyPressed(KeyEvent e) {
            int code = e.getKeyCode();
            List colorms = CMEditView.this.editor.getModel().getColorMarkerList();
            
            switch (code) {
                case KeyEvent.VK_LEFT: // to go left
                    int i = 0;
                    boolean ok = true;
                    CMColorMarker ca, cb;
            		synchronized (colorms) {
                        ListIterator li = colorms.listIterator();
                        while (li.hasNext() & ok) {
                            ca = (CMColorMarker)li.next();
                            if (ca.isSelected()) {
                                // A selected marker that is the first or the last in the list
                                // blocks the move, so the end markers never shift.
                                if (li.hasNext() && i>0) {
                                    // Two previous() calls step back to the left neighbour, and
                                    // the two next() calls afterwards return the cursor to just
                                    // after ca.
                                    li.previous();
                                    cb = (CMColorMarker)li.previous();
                                    // The move is blocked when an unselected neighbour sits in the
                                    // adjacent cell. Example: with markers at 5 and 6 and only 6
                                    // selected, Left is refused; if both are selected, they move
                                    // to 4 and 5.
                                    if ((ca.getCellindex() == (cb.getCellindex()+1)) && !cb.isSelected())
                                        ok = false;
                                    li.next();
                                    li.next();
                                } else
                                    ok = false;
                            }
                            i++;
                        }
					}
                    if (ok) {
            			synchronized (colorms) {
                        ListIterator li = colorms.listIterator();
                        while (li.hasNext()) {
                            ca = (CMColorMarker) li.next();
                            if (ca.isSelected()) {
                                // i is reused here to hold each marker's cell index, which is then
                                // decremented by one.
                                i = ca.getCellindex();
                                        i--;
                                CMEditView.this.editor.getModel().setColorMarkerCellindex(ca,i);
                            }
                        }
            			}
            			// recalcCells runs once, after all selected markers have moved, rather
            			// than once per marker.
            			CMEditView.this.editor.getModel().recalcCells();
					}
                    break;
                    
                case KeyEvent.VK_RIGHT: // to go right
                    i = 0;
                    ok = true;
                	synchronized (colorms) {
                        ListIterator li = colorms.listIterator();
                        while (li.hasNext() & ok) {
                            ca = (CMColorMarker) li.next();
                            if (ca.isSelected()) {
                                // Same rule as for Left, mirrored: the first and last markers
                                // block the move, and the right neighbour is peeked with next()
                                // and then previous().
                                if (li.hasNext() && i>0) {
                                    cb = (CMColorMarker) li.next();
                                    // Example: with markers at 7 and 8 and only 7 selected, Right
                                    // is refused because the unselected marker at 8 is adjacent.
                                    if ((ca.getCellindex() == (cb.getCellindex()-1)) && !cb.isSelected())
                                        ok = false;
                                    li.previous();
                                } else
                                    ok = false;
                            }
                            i++;
                        }
					}
                    if (ok) {
            			synchronized (colorms) {
                        ListIterator li = colorms.listIterator();
                        while (li.hasNext()) {
                            ca = (CMColorMarker) li.next();
                            if (ca.isSelected()) {
                                i = ca.getCellindex();
                                        i++;
                                CMEditView.this.editor.getModel().setColorMarkerCellindex(ca,i);
                            }
                        }
            			}
            			CMEditView.this.editor.getModel().recalcCells();
					}
                    break;
                    
                case KeyEvent.VK_DELETE: // to delete
                	// Deletion is left entirely to the model, which decides which selected markers
                	// it removes.
                	CMEditView.this.editor.getModel().deleteSelectedMarkers();
                	break;
                                
                default:
                    break;
            }
        }

        public void keyReleased(KeyEvent e) {
        }

    }
}
