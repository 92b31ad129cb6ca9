package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * <p>The {@link CellViewer} class supports displaying cell values in a popup
 * window.  However, for cell values to be displayed in this window, you
 * must enable it for specific cells.  Cell viewers may be enabled with the
 * following utility methods, and are enabled until {@link Context#uninstall()}
 * is called. Each of the installation methods come in two forms.  Either a customizer can
 * be supplied or the component can implement the {@link CellViewerCustomizer}
 * interface.
 * 
 */
public final class CellViewerUtils {
	
	private CellViewerUtils() {
	}
	
	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given cell.
	 * <p>
	 * This method installs listeners on <code>pTable</code> onto the appropriate
	 * listener and model controllers.  These listeners are uninstalled if
	 * {@link Context#uninstall()} is called.
	 * 
	 * @param pTable 
	 * 		The table to install the cell viewer onto.
	 * @return
	 * 		Uninstallation context.
	 */
	public static Context installCellViewer(JTable pTable) {
		// A component that implements CellViewerCustomizer configures its own viewer. Any other
		// table gets a DefaultTableCellViewerCustomizer built for it.
		return installCellViewer(pTable, (pTable instanceof CellViewerCustomizer) ?
			(CellViewerCustomizer)pTable :
			new DefaultTableCellViewerCustomizer(pTable));
	}

	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given cell.
	 * <p>
	 * This method installs listeners on pTable onto the appropriate listener
	 * and model controllers.  These listeners are uninstalled if {@link Context#uninstall()} 
	 * is called.
	 * @param pTable
	 * 		The table to install the cell viewer onto.
	 * @param pCustomizer
	 * 		The customizer to appropriately configure the cell viewer on a cell-by-cell
	 * 		basis.
	 * @return
	 * 		The uninstallation context.
	 */
	public static Context installCellViewer(JTable pTable, CellViewerCustomizer<TableCell> pCustomizer) {
		// The customizer is checked before any listener is attached, so a null customizer leaves
		// the table untouched.
		if (pCustomizer == null) {
			throw new IllegalArgumentException("customizer must not be null");
		}
		return new TableContext(pTable, pCustomizer);
	}

	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given cell.
	 * <p>
	 * This method installs listeners on pList onto the appropriate listener
	 * and model controllers.  These listeners are uninstalled if {@link Context#uninstall()} 
	 * is called.
	 * @param pList 
	 * 		The list to install the cell viewer onto.
	 * @return
	 * 		Uninstallation context.
	 */
	public static Context installCellViewer(JList pList) {
		return installCellViewer(pList, (pList instanceof CellViewerCustomizer) ?
			(CellViewerCustomizer)pList :
			new DefaultListCellViewerCustomizer(pList));
	}
	
	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given cell.
	 * <p>
	 * This method installs listeners on pList onto the appropriate listener
	 * and model controllers.  These listeners are uninstalled if {@link Context#uninstall()} 
	 * is called.
	 * @param pList
	 * 		The list to install the cell viewer onto.
	 * @param pCustomizer
	 * 		The customizer to appropriately configure the cell viewer on a cell-by-cell
	 * 		basis.
	 * @return
	 * 		The uninstallation context.
	 */
	public static Context installCellViewer(JList pList, CellViewerCustomizer<Integer> pCustomizer) {
		if (pCustomizer == null) {
			throw new IllegalArgumentException("customizer must not be null");
		}
		return new ListContext(pList, pCustomizer);
	}
	
	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given row.
	 * <p>
	 * This method installs listeners on pTree onto the appropriate listener
	 * and model controllers.  These listeners are uninstalled if {@link Context#uninstall()} 
	 * is called.
	 * @param pTree 
	 * 		The tree to install the cell viewer onto.
	 * @return
	 * 		Uninstallation context.
	 */
	public static Context installCellViewer(JTree pTree) {
		return installCellViewer(pTree, (pTree instanceof CellViewerCustomizer) ?
			(CellViewerCustomizer)pTree :
			new DefaultTreeCellViewerCustomizer(pTree));
	}
	
	/**
	 * Enables the display of cell values when the mouse is hovered over a
	 * given row.
	 * <p>
	 * This method installs listeners on pTree onto the appropriate listener
	 * and model controllers.  These listeners are uninstalled if {@link Context#uninstall()} 
	 * is called.
	 * @param pTree
	 * 		The tree to install the cell viewer onto.
	 * @param pCustomizer
	 * 		The customizer to appropriately configure the cell viewer on a cell-by-cell
	 * 		basis.
	 * @return
	 * 		Uninstallation context.
	 */
	public static Context installCellViewer(JTree pTree, CellViewerCustomizer<Integer> pCustomizer) {
		if (pCustomizer == null) {
			throw new IllegalArgumentException("customizer must not be null");
		}
		return new TreeContext(pTree, pCustomizer);
	}
		
	/**
	 * One instance is both the mouse listener on the host component and the Context handed back to
	 * the caller. T identifies a cell: a TableCell for tables, a row index for lists and trees. A
	 * null fCurrentCell means the mouse is over no cell.
	 */
	private static abstract class AbstractContext<T> extends MouseInputAdapter implements Context {
		
		private final CellViewer fCellViewer;
		private final CellPainterProvider fProvider;
		private final JComponent fHostComponent;
		private final CellViewerCustomizer<T> fCustomizer;
		private T fCurrentCell;
		private Point fLastMousePoint;
		
		AbstractContext(JComponent hostComponent, CellViewerCustomizer<T> customizer) {
			fHostComponent = hostComponent;
			fCustomizer = customizer;
			fCellViewer = CellViewer.getInstance();
			// The provider reads fCurrentCell when the viewer asks for a painter, not when show is
			// called. So it paints whatever cell is current at that moment, or nothing once the
			// cell is cleared.
			fProvider = new CellPainterProvider() {
				public Component getCellPainter() {
					return (fCurrentCell == null) ? null : fCustomizer.getCellPainter(fCurrentCell);
				}
			};
			
			// Mouse listeners are attached through the event dispatch thread helper, like every
			// other listener change in this class.
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				public void run() {
					fHostComponent.addMouseListener(AbstractContext.this);
					fHostComponent.addMouseMotionListener(AbstractContext.this);
				}
			});
		}
		
		protected abstract T getCellAtPoint(Point pPoint);
		protected abstract Rectangle getCellRect(T pCell);
		
		/**
		 * The CellViewer comes from getInstance, and only a pending show or popup owned by this
		 * host component is cancelled or hidden. Popups of other components stay as they are.
		 */
		protected void hideViewer() {
			if (fCellViewer.isShowPending(fHostComponent)) {
				fCellViewer.cancelShow();
			}
			else if (fCellViewer.isShowing(fHostComponent)) {
				fCellViewer.hide();
			}
		}
		
		/**
		 * Handles when a mouse button is pressed.  When the mouse is pressed
		 * within the host component, the current pending show is cancelled.
		 * <p>
		 * {@inheritDoc}
		 */
	    public void mousePressed(MouseEvent pEvent) {
	    	// Any pending show is cancelled, whichever component requested it.
	    	if (fCellViewer.isShowPending()) {
	    		fCellViewer.cancelShow();
	    	}
	    }
	    
	    /**
	     * When the mouse enters the host component, the current cell is cleared
	     * unless the viewer was recently shown.  If neither the left nor the right
	     * mouse button is pressed at the time of entry, the mouse position is processed
	     * through {@link #mouseMoved(MouseEvent)}.
	     * <p>
	     * {@inheritDoc}
	     */
		public void mouseEntered(MouseEvent pEvent) {
			// After a recent show the current cell is kept. Coming back from the popup onto the
			// same cell then counts as no change in mouseMoved, so the viewer is not shown again.
			if (!fCellViewer.wasRecentlyShown(fHostComponent)) {
				fCurrentCell = null;
			}
			
			// Entering with the left or right button held, as in a drag, does not start a show.
			if (!SwingUtilities.isLeftMouseButton(pEvent) && !SwingUtilities.isRightMouseButton(pEvent)) {
				mouseMoved(pEvent);
			}
		}
	    
		/**
		 * {@inheritDoc}
		 */
	    public void mouseExited(MouseEvent pEvent) {
			//Cancel any pending show.
	    	if (fCellViewer.isShowPending()) {
	    		fCellViewer.cancelShow();
	    	}
	    	
	    	//Let the cell viewer handle the exit if it is still showing.
	    	if (fCellViewer.isShowing(fHostComponent)) {
	    		// While this host's popup is showing, fCurrentCell is kept and the viewer handles
	    		// the exit itself.
	    		fCellViewer.mouseExitedClient(pEvent);
	    	}
	    	else {
	    		fCurrentCell = null;
	    	}
	    }
	    
	    /**
	     * {@inheritDoc}
	     */
	    public void mouseMoved(MouseEvent pEvent) {
	    	Point p = pEvent.getPoint();
	    	T cell = getCellAtPoint(p);
	    	// The XOR holds when exactly one of the two cells is null. The second clause catches
	    	// two different non-null cells. For example, moving from list row 3 to row 4 is a
	    	// change, while moving within row 3 only updates the last mouse point. equals is used
	    	// because getCellAtPoint builds a new cell object on every move.
	    	if (cell == null ^ fCurrentCell == null ||
	    		(cell != null && !cell.equals(fCurrentCell))) {
	    		if (fCellViewer.isShowPending()) {
	    			fCellViewer.cancelShow();
	    		}

	    		if (cell == null) {
		    		if (fCellViewer.isShowing(fHostComponent)) {
		    			fCellViewer.hide();
		    		}
	    		}
	    		else {
	    			if (fCustomizer.shouldShowCellViewer(cell)) {
	    				Component comp = fCustomizer.getCellPainter(cell);
	    				// The painter's preferred size becomes the popup size. Its height may be
	    				// clamped to the cell height below.
	    				Dimension size = comp.getPreferredSize();
	    				Rectangle r = getCellRect(cell);
	    				Dimension offset = fCustomizer.getCellViewerOffset(cell);
	    				
	    				int hAlignment;
	    				// A JLabel painter passes its own horizontal alignment to the popup. Any
	    				// other painter is treated as left aligned.
	    				if (comp instanceof JLabel) {
	    					hAlignment = ((JLabel)comp).getHorizontalAlignment();
	    				}
	    				else {
	    					hAlignment = SwingConstants.LEFT;
	    				}

	    				if (fCustomizer.constrainViewerToCellHeight()) {
	    					size.height = r.height;
	    				}
    					
	    				// Later moves within the same cell update this Point in place (see the
	    				// else branch below). The Point passed to show therefore keeps tracking
	    				// the mouse.
	    				fLastMousePoint = p;
	    				fCellViewer.show(fHostComponent, fProvider, size, r,
	    					hAlignment, offset, p);
	    			}
	    			else {
	    				if (fCellViewer.isShowing(fHostComponent)) {
	    					fCellViewer.hide();
	    				}
	    			}
	    		}
	    		
	    		// The cell is recorded even when no viewer was shown. Further moves inside it then
	    		// skip the customizer.
	    		fCurrentCell = cell;
	    	}
	    	else if (fLastMousePoint != null) {
	    		fLastMousePoint.setLocation(p.x, p.y);
	    	}
	    }
	    
    	/**
    	 * Uninstalls this context's listeners from the host component.
    	 */
	    public void uninstall() {
	    	// The viewer is hidden first and then the listeners are removed, so no popup stays up
	    	// for a host that no longer tracks the mouse.
	    	MJUtilities.runOnEventDispatchThread(new Runnable() {
	    		public void run() {
	    			hideViewer();	    			
	    			fHostComponent.removeMouseListener(AbstractContext.this);
			    	fHostComponent.removeMouseMotionListener(AbstractContext.this);
	    		}
	    	});
	    }

		/**
		 * Returns a new event with the click count incremented if a mouse press,
		 * release or click arrives right after the cell viewer was clicked.
		 */
		public MouseEvent adjustMouseEvent(MouseEvent pEvent) {
			// After a click on the popup, the next press, release or click on the host gets its
			// click count raised by one. A count of 1 becomes 2, so the pair acts as a double
			// click. Other events come back as the same instance.
			if (fCellViewer.wasJustClicked(fHostComponent) &&
				(pEvent.getID() == MouseEvent.MOUSE_PRESSED
					|| pEvent.getID() == MouseEvent.MOUSE_RELEASED
					|| pEvent.getID() == MouseEvent.MOUSE_CLICKED)) {
				return new MouseEvent(pEvent.getComponent(),
					pEvent.getID(),
					pEvent.getWhen(),
					pEvent.getModifiers(),
					pEvent.getX(),
					pEvent.getY(),
					pEvent.getClickCount() + 1,
					pEvent.isPopupTrigger(),
					pEvent.getButton());
			}
			return pEvent;
		}
	}
	
	/**
	 * A change to the table data hides the viewer, because the cell under the popup may no longer
	 * hold what it shows. Swapping the model through the "model" property is followed too.
	 */
	private static class TableContext extends AbstractContext<TableCell> {
    	private final JTable fTable;
    	private final TableModelListener fModelListener;
	    private final PropertyChangeListener fModelChangeListener;

		TableContext(final JTable table, CellViewerCustomizer pCustomizer) {
			super(table, pCustomizer);
			fTable = table;
			fModelListener = new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					hideViewer();
				}
			};
			fModelChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
	        		// The data listener moves from the old model to the new one, so only the
	        		// current model can hide the viewer. Either side may be null.
	        		TableModel oldValue = (TableModel)e.getOldValue();
	        		TableModel newValue = (TableModel)e.getNewValue();
	        		if (oldValue != null) {
	        			oldValue.removeTableModelListener(fModelListener);
        			}
	        		if (newValue != null) {
	        			newValue.addTableModelListener(fModelListener);
	        		}
				}
			};
			
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				public void run() {
					fTable.addPropertyChangeListener("model", fModelChangeListener);
					fTable.getModel().addTableModelListener(fModelListener);
				}
			});
		}

		public void uninstall() {
	    	MJUtilities.runOnEventDispatchThread(new Runnable() {
	    		public void run() {
	    			TableContext.super.uninstall();
	    			// The property listener keeps fModelListener on the current model, so removing
	    			// it from getModel() finds it.
	    			fTable.getModel().removeTableModelListener(fModelListener);
	    			fTable.removePropertyChangeListener(fModelChangeListener);
	    		}
	    	});
	    }
		
		public TableCell getCellAtPoint(Point pPoint) {
			int row = fTable.rowAtPoint(pPoint);
			int col = fTable.columnAtPoint(pPoint);
			// A point outside the rows or outside the columns gives -1, and -1 on either axis
			// means no cell.
			return (row == -1 || col == -1) ? null : new TableCell(row, col);
		}
		
		public Rectangle getCellRect(TableCell pCell) {
		    // Passing false gives the cell bounds without the intercell spacing.
		    return fTable.getCellRect(pCell.getRow(), pCell.getColumn(), false);
		}
	}
	
	private static class ListContext extends AbstractContext<Integer> {
		private final JList fList;
		private final ListDataListener fDataListener;
	    private final PropertyChangeListener fModelChangeListener;
		
		ListContext(final JList list, final CellViewerCustomizer<Integer> pCustomizer) {
			super(list, pCustomizer);
			fList = list;
			
			fDataListener = new ListDataListener() {
				public void intervalAdded(ListDataEvent e) {
					hideViewer();
				}
				public void intervalRemoved(ListDataEvent e) {
					hideViewer();
				}
				public void contentsChanged(ListDataEvent e) {
					hideViewer();
				}
			};
			fModelChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent pEvent) {
	        		ListModel oldValue = (ListModel)pEvent.getOldValue();
	        		ListModel newValue = (ListModel)pEvent.getNewValue();
	        		if (oldValue != null) {
	        			oldValue.removeListDataListener(fDataListener);
	        		}
	        		if (newValue != null) {
	        			newValue.addListDataListener(fDataListener);
	        		}
				}
			};
			
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				public void run() {
					fList.getModel().addListDataListener(fDataListener);
					fList.addPropertyChangeListener("model", fModelChangeListener);
				}
			});
		}

		public void uninstall() {
	    	MJUtilities.runOnEventDispatchThread(new Runnable() {
	    		public void run() {
	    			ListContext.super.uninstall();
	    			fList.getModel().removeListDataListener(fDataListener);
	    			fList.removePropertyChangeListener(fModelChangeListener);
	    		}
	    	});
	    }
		
		protected Integer getCellAtPoint(Point pPoint) {
			int cell = fList.locationToIndex(pPoint);
			// locationToIndex returns the closest cell, so a point below the last item still maps
			// to that item. It gives -1 only when there is no cell, such as for an empty list.
			return (cell > -1) ? Integer.valueOf(cell) : null;
		}
		
		protected Rectangle getCellRect(Integer pCell) {
            return fList.getCellBounds(pCell, pCell);
		}
	}
	
	private static class TreeContext extends AbstractContext<Integer> {
		private final JTree fTree;
		private final TreeModelListener fModelListener;
	    private final PropertyChangeListener fModelChangeListener;
		
		TreeContext(final JTree tree, CellViewerCustomizer<Integer> pCustomizer) {
			super(tree, pCustomizer);
			fTree = tree;
			
			fModelListener = new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					hideViewer();
				}
				public void treeNodesInserted(TreeModelEvent e) {
					hideViewer();
				}
				public void treeNodesRemoved(TreeModelEvent e) {
					hideViewer();
				}
				public void treeStructureChanged(TreeModelEvent e) {
					hideViewer();
				}
			};
			
			fModelChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent pEvent) {
	        		TreeModel oldValue = (TreeModel)pEvent.getOldValue();
	        		TreeModel newValue = (TreeModel)pEvent.getNewValue();
	        		if (oldValue != null) {
	        			oldValue.removeTreeModelListener(fModelListener);
	        		}
	        		if (newValue != null) {
	        			newValue.addTreeModelListener(fModelListener);
	        		}
				}
			};
			
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				public void run() {
					fTree.getModel().addTreeModelListener(fModelListener);
					fTree.addPropertyChangeListener("model", fModelChangeListener);
				}
			});
		}
		
		protected Integer getCellAtPoint(Point pPoint) {
			// getRowForLocation returns -1 unless the point lies inside a displayed row's bounds.
			// The coordinates are truncated to int.
			int cell = fTree.getRowForLocation((int)pPoint.getX(), (int)pPoint.getY());
			return (cell == -1) ? null : Integer.valueOf(cell);
		}
		
		protected Rectangle getCellRect(Integer pCell) {
			return fTree.getRowBounds(pCell);
		}

		public void uninstall() {
	    	MJUtilities.runOnEventDispatchThread(new Runnable() {
	    		public void run() {
	    			TreeContext.super.uninstall();
	    			fTree.getModel().removeTreeModelListener(fModelListener);
	    			fTree.removePropertyChangeListener(fModelChangeListener);
	    		}
	    	});
	    }
	}
	
	/**
	 * Returned by any functions that enable {@link CellViewer} functionality
	 * for a given component.  {@link #uninstall()} removes the listeners
	 * installed by {@link #installCellViewer(JTable)} et al.
	 * 
	 */
	public static interface Context {
		/**
		 * Uninstalls the cell-viewer from all client-side listeners.
		 * <p>
		 * If the cell viewer is currently visible for the component, it is hidden.
		 */
		public void uninstall();
		
		/**
		 * Increases the click count of the given mouse event if the cell viewer
		 * was just clicked.
		 */
		public MouseEvent adjustMouseEvent(MouseEvent pEvent);
	}	

}
