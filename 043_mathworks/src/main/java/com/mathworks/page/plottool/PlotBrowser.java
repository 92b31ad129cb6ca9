package com.mathworks.page.plottool;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.plottool.plotbrowser.CheckBoxCellEditor;
import com.mathworks.page.plottool.plotbrowser.CheckBoxCellRenderer;
import com.mathworks.page.plottool.plotbrowser.IdentifierCellRenderer;
import com.mathworks.page.plottool.plotbrowser.PlotBrowserAction;
import com.mathworks.page.plottool.plotbrowser.PlotBrowserModel;
import com.mathworks.page.plottool.plotbrowser.PlotBrowserResources;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.ChartObjectProxy;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PlotBrowser extends AbstractPlotTool {

private boolean DEBUG_SELECTION_FLAG = false;

	protected Matlab fMatlab;
	protected PlotBrowserModel fModel;
	protected DefaultTreeModel fTreeModel;
	protected Color fBackground;
	protected MJTable fTable;
	protected MJScrollPane fSP;
	protected MJPanel fBtnPanel;
	protected MJButton fAddDataBtn;
	protected MJPopupMenu fPopupMenu;
	protected PlotBrowserAction fBrowserActions[];

	protected Vector fVisibleUIPanelClasses = new Vector();
	protected Vector fHiddenAxesUIPanelClasses = new Vector();
    
	// System state flags.
	private UDDListener fCloseListener;		// window close listener.
	private boolean fIgnoreAddDelete = false;
	private Object fLastThingAdded = null;
	private Selector fSelector = new Selector();
    
	/** A listener on the execution of a command from the PlotBrowser */
	protected String currentActionName;
	protected MatlabListener fBrowserActionLsnr = new MatlabListener() {
		public void matlabEvent(MatlabEvent ev) {
			if (ev.getStatus() != 0) {
				ErrorHandler.showMatlabError(currentActionName, ev, fMatlab);
			}
		}
	};

	private ActionListener fAddDataLsnr = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			Container top = getTopLevelAncestor();
			AddDataPanel.getInstance().showDialog(fCurrentlySelectedAxes, top);
		}
	};

	/**
	* Selection state shared between the table and MATLAB.
	*/    
	protected Vector fObjsToSelect = new Vector();
	protected Object fCurrentlySelectedAxes = null;
	protected boolean fForwardEventsToMatlab = true;
	protected boolean fRespondToMatlabEvents = true;

	/**
	 * Bridges selection changes made in MATLAB into the table. The table's own listener must not
	 * send these back, so forwarding is switched off while rows are changed here.
	 */
	private MatlabSelectionListener fSelectionLsnr = new MatlabSelectionListener() {
		public void selectionChanged(MatlabSelectionEvent ev) {
			Vector objs = ev.getSelectedObjs();
if (DEBUG_SELECTION_FLAG)
System.out.println("S  PlotBrowser.fSelectionLsnr:  objs = "+objs.size()+", fRespondToMatlabEvents = "+fRespondToMatlabEvents);
			// A false flag swallows exactly one MATLAB event and turns responding back on, so a
			// missed reset costs one event, not all later ones.
			if (!fRespondToMatlabEvents) {
				fRespondToMatlabEvents = true;
				return;
			}
			// Scan the list to find any objects which need to be highlighted.
			if (fObjsToSelect.equals(objs)) {
if (DEBUG_SELECTION_FLAG)
System.out.println("S     same objs, returning!");
				return;
			}
			if (fTable == null || fTable.getSelectionModel() == null) {
				return;
			}
			// Stops fListLsnr from calling selectObjs for rows selected on MATLAB's behalf.
			// Restored at the end of this method.
			fForwardEventsToMatlab = false;
			ListSelectionModel selModel = fTable.getSelectionModel();
			int rows[] = fTable.getSelectedRows();
			Vector currentRows = new Vector(rows.length);
			for (int i=0; i<rows.length; i++) {
				currentRows.add(new Integer(rows[i]));
			}
			// Computes the difference against the current selection. Example: rows {1,4} are
			// selected and MATLAB selects the objects in rows {4,6}. Row 4 is kept, row 6 is added
			// and row 1 is removed, so rows already in the target set are never toggled.
			synchronized (selModel) {
				Vector needToSelect = new Vector(objs.size());
				for (int i=0; i<objs.size(); i++) {
					int row = fModel.indexOfChartObject(objs.get(i));
					Integer rowObj = new Integer(row);
					if (currentRows.contains(rowObj)) {
						currentRows.remove(rowObj);
					} else {
						needToSelect.add(rowObj);
					}
				}
				// Batching the changes inside an adjusting block means fListLsnr, which ignores
				// adjusting events, rebuilds its state only once, when the flag is cleared.
				selModel.setValueIsAdjusting(true);
				for (int i=0; i<needToSelect.size(); i++) {
					int row = ((Integer)needToSelect.get(i)).intValue();
					selModel.addSelectionInterval(row, row);
				}
				// Any row left in currentRows was selected but has no matching object in the new
				// MATLAB selection.
				for (int i=0; i<currentRows.size(); i++) {
					int row = ((Integer)currentRows.get(i)).intValue();
					selModel.removeSelectionInterval(row, row);
				}
				selModel.setValueIsAdjusting(false);
			}
			fForwardEventsToMatlab = true;
		}
	};

	/**
	 * Rebuilds fObjsToSelect and the Add Data target axes from the table selection, then pushes
	 * that selection to MATLAB unless the change came from MATLAB.
	 */
	private ListSelectionListener fListLsnr = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent ev) {
			// Intermediate drag and batch events are skipped. Only the final state is processed.
			if (ev.getValueIsAdjusting()) {
				return;
			}
			int rows[] = fTable.getSelectedRows();
			// Both values are rebuilt from scratch, so an empty selection leaves no axes and no
			// objects.
			fCurrentlySelectedAxes = null;
			fObjsToSelect.clear();
			for (int i=0; i<rows.length; i++) {
				Object item = fModel.get(rows[i]);
				if (fTable.isRowSelected(rows[i]) && (item instanceof ChartObjectProxy)) {
					ChartObjectProxy proxy = (ChartObjectProxy)item;
					fObjsToSelect.addElement(proxy.getChartObject());
					// When several rows are selected, the axes used by Add Data comes from the
					// last axes row or series row. A series whose parent is not an AxesProxy
					// clears it.
					if (proxy instanceof AxesProxy) {
						Object axesObj = proxy.getChartObject();
						fCurrentlySelectedAxes = axesObj;
					} else if (proxy instanceof SeriesProxy) {
						ChartObjectProxy parent = proxy.parent;
						if (parent!=null &&  parent instanceof AxesProxy) {
						        Object axesObj = parent.getChartObject();
							fCurrentlySelectedAxes = axesObj;
							fAddDataBtn.setEnabled(true);
						} else {
							fCurrentlySelectedAxes = null;
							fAddDataBtn.setEnabled(false);
						}
					}
				}
			}
if (DEBUG_SELECTION_FLAG)
System.out.println("S  PlotBrowser.fListLsnr:  objs = "+fObjsToSelect.size()+", adj = "+ev.getValueIsAdjusting()+", forward = "+fForwardEventsToMatlab+", ev = "+ev.getFirstIndex() + "," + ev.getLastIndex());
			if (fForwardEventsToMatlab) {
				// Ignore the selection event MATLAB sends back for a
				// selection made here.
				if (fObjsToSelect.size() > 0) {
					// The flag is set back to true right after selectObjs returns. Only selection
					// events delivered during that call are ignored, and nothing is suppressed for
					// an empty selection.
					fRespondToMatlabEvents = false;
				}
				if (fSelectionMgr != null) {
					fSelectionMgr.selectObjs(fObjsToSelect);
				}
				fRespondToMatlabEvents = true;
			}
			// This decides the final button state and overrides the setEnabled calls made inside
			// the loop.
			if (fCurrentlySelectedAxes==null || fObjsToSelect.size()==0) {
				fAddDataBtn.setEnabled(false);
			} else {
				fAddDataBtn.setEnabled(true);
			}
		}
	};

		/**
		 * Build order matters. setupTable creates fTable and fModel, which the scroll pane needs.
		 * setDarkBackground runs only after fSP and fBtnPanel exist, because
		 * innerSetDarkBackground touches both.
		 */
		public PlotBrowser() {
				super();
				setName("Plot Browser");
				setShortTitle("Plot Browser");

				fMatlab = new Matlab();

				fAddDataBtn = new MJButton(PlotBrowserResources.getBundle().getString("adddata.button.launch"));
				if (PlatformInfo.getAppearance()!=0) {
					fAddDataBtn.setMnemonic('A');
				}
				fAddDataBtn.setName("AddDataButton");
				fAddDataBtn.setDefaultCapable(false);
				fAddDataBtn.setPreferredSize(new Dimension(120,
					fAddDataBtn.getPreferredSize().height));
				fAddDataBtn.addActionListener(fAddDataLsnr);
				fAddDataBtn.setEnabled(false);

				// Initialize context menu
				fBrowserActions = new PlotBrowserAction[] {
				new PlotBrowserAction(PlotBrowserResources.getBundle().getString("action.hide"), this),
				new PlotBrowserAction(PlotBrowserResources.getBundle().getString("action.show"), this),
				new PlotBrowserAction(PlotBrowserResources.getBundle().getString("action.delete"), this) 
				};
				fPopupMenu = new MJPopupMenu();
				for (int i = 0; i < fBrowserActions.length; i++) {
				fPopupMenu.add(new MJMenuItem(fBrowserActions[i]));
				// Puts a separator after index 1, so Hide and Show sit apart from Delete. The
				// getters and maybeShowPopup rely on this 0 hide, 1 show, 2 delete order.
				if (i == 1) fPopupMenu.addSeparator();
				}

				setupTreeModel();
				setupTable();
			
				fSP = new MJScrollPane();
				fSP.getViewport().add(fTable);
				fSP.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent ev) {
							// Clear the selection when the scroll pane is clicked
							// outside the rows of the table.
							fTable.clearSelection();
				}
				// Swing reports the popup trigger on press on some platforms and on release on
				// others, so both are checked.
				public void mousePressed(MouseEvent ev) {
				maybeShowPopup(ev);
				}
				public void mouseReleased(MouseEvent ev) {
				maybeShowPopup(ev);
				}
				});
				fBtnPanel = new MJPanel(new BorderLayout());
				fBtnPanel.add(fAddDataBtn, BorderLayout.EAST);
				fBtnPanel.setBorder(BorderFactory.createEmptyBorder(5,2,2,2));
				fSP.setBorder(BorderFactory.createEmptyBorder(2,1,1,1));

				MJPanel panel = new MJPanel(new BorderLayout());
				panel.add(fSP, BorderLayout.CENTER);
				panel.add(fBtnPanel, BorderLayout.SOUTH);
				setLayout(new BorderLayout());
				add(panel, BorderLayout.CENTER);
				setBorder(BorderFactory.createEtchedBorder());
				setPreferredSize(new Dimension(180,0));
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				setDarkBackground(false);	// set default color.

				// Default panel rules. discardPanelHidingInfo restores these same two entries.
				showUIPanels("tsguis_uitspanel");
				hideAxesInPanels("tsguis_uitspanel");
		}

		/**
		 * Empties both models, drops the figure from the tree root and stops listening to MATLAB
		 * selection. With a null root object, findTreeModelNode returns null for every lookup.
		 */
		protected void respondToNullFigure() {
			synchronized(this) {
				clearAll();
				((DefaultMutableTreeNode)fTreeModel.getRoot()).setUserObject(null);
				if (fSelectionMgr != null) {
					fSelectionMgr.removeMatlabSelectionListener(fSelectionLsnr);
				}
				revalidate();
			}
		}

	/**
	* Listens to the selection of the new figure and rebuilds the browser
	* contents for it.
	*/
	protected void respondToDifferentFigure() {
		// Without a selection manager there is no figure to show, and the old contents are left as
		// they are.
		if (fSelectionMgr == null) {
			return;
		}
	  synchronized(this) {
		// The listener is attached before the models are cleared. respondToNullFigure removes it
		// again.
		fSelectionMgr.addMatlabSelectionListener(fSelectionLsnr);
		clearAll();
	  Object figureProxy = fSelectionMgr.getFigureHandle();
	  ((DefaultMutableTreeNode)fTreeModel.getRoot()).setUserObject(figureProxy);
	  }
		revalidate();
	  try {
		// Passes this browser to MATLAB along with the figure. If the call throws, the error is
		// shown and the deferred revalidate below is skipped.
		Matlab.mtFeval("setupplotbrowser", new Object[] { fFigure, this }, 0);
	  } catch (Exception e) {
		ErrorHandler.showJavaException("setupplotbrowser", e);
		return;
	  }
	  // Queued on the event dispatch thread so the layout reflects rows added during the MATLAB
	  // call.
	  SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			revalidate();
		}
	  });
	}

	/**
	 * Duplicates are ignored. Entries are matched as class-name prefixes in isUIPanelHidden.
	 */
	public void showUIPanels(String uiPanelFullyQualifiedClass) {
		if (!fVisibleUIPanelClasses.contains(uiPanelFullyQualifiedClass)) {
			fVisibleUIPanelClasses.add(uiPanelFullyQualifiedClass);
		}
	}

	public void hideAxesInPanels(String uiPanelFullyQualifiedClass) {
		if (!fHiddenAxesUIPanelClasses.contains(uiPanelFullyQualifiedClass)) {
			fHiddenAxesUIPanelClasses.add(uiPanelFullyQualifiedClass);
		}
	}

	/**
	 * Resets both lists to the constructor defaults, so neither is ever left empty by this call.
	 */
	public void discardPanelHidingInfo() {
		fHiddenAxesUIPanelClasses.clear();
		fVisibleUIPanelClasses.clear();
		showUIPanels("tsguis_uitspanel");
		hideAxesInPanels("tsguis_uitspanel");
	}

	/**
	* Returns the MATLAB handles of the objects in the selected rows.
	*/
	public Object[] getSelectedMatlabObjects() {
		// Only proxy rows count. Separators are skipped, so the result can be shorter than the
		// selection.
		Vector objs = new Vector();
		int rows[] = fTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) {
			BrowserItem item = (BrowserItem)fTable.getValueAt(rows[i], 1);
			if (item instanceof ChartObjectProxy) {
				objs.add(((ChartObjectProxy)item).getChartObject());
			}
		}
		Object result [] = new Object[objs.size()];
		objs.copyInto(result);
		return result;
	}

	// Receives signal from context menu
	public void deleteSelectedMatlabObjects() {
		// Handles and rows are read before any row is removed, because removal changes what the
		// selected indices refer to.
		Object objArray1D[] = getSelectedMatlabObjects();
		// Look up the parent axes of the first selected series before
		// performing the delete.
		Object AxeObj = null;
		int rows[] = fTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) {
			BrowserItem item = (BrowserItem)fTable.getValueAt(rows[i], 1);
			if (item instanceof SeriesProxy) {
				Object chartObj = ((SeriesProxy)item).getChartObject();
				DefaultMutableTreeNode node = findTreeModelNode(chartObj);
				if (node != null) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
					Object parentObj = parentNode.getUserObject();

					if (parentObj instanceof AxesProxy) {
						AxeObj = ((AxesProxy) parentObj).getChartObject();
						break;
					}
				}
			}
		}

		Vector deleteVector = findContiguousRanges(rows);

		// Ranges are removed from the highest to the lowest, so removing one range does not shift
		// the row numbers of ranges still waiting.
		for (int i=deleteVector.size()-1; i>=0; i--) {
			int range[] = (int[])deleteVector.get(i);
			fModel.removeContiguousElements(range[0],range[1]);
		}
		// Rows are removed locally before MATLAB deletes the objects. A MATLAB error is reported
		// through fBrowserActionLsnr under currentActionName.
		fMatlab.feval("plottoolfunc",
					new Object[] { "deleteObjects", objArray1D },
					0, fBrowserActionLsnr);
	}

		// Return ranges as elements of Vector where each element is a 2 element
		// array with A[0]=start row ... A[1] = end row, both inclusive
		//
		private Vector findContiguousRanges(int[] rows) {
			int i;
			int maxind, minind;
			int rowInd;
			int []range;
			Vector rangeVector = new Vector();

			if (rows.length == 0)
				return rangeVector;

			// Sorting works on a copy, so the caller's array keeps its order.
			int[] rowsCopy = new int[rows.length];
			System.arraycopy(rows, 0, rowsCopy, 0, rows.length);			
			Arrays.sort(rowsCopy);
			rowInd = 0;

			while (rowInd < rowsCopy.length)	{
				int rangeStarted = rowInd;		
				minind = rowsCopy[rangeStarted];				
				range = new int[] {rowsCopy[rangeStarted], rowsCopy[rangeStarted]};
				rangeVector.add(range);
				maxind = minind;
				i = 1;
				// Extends the current range while the next sorted row is exactly one more than the
				// previous. range[1] is updated before moving on.
				while (i != 0)	{
					range[1] = maxind;
					rowInd++;
					maxind++;
					// rows.length equals rowsCopy.length, so this is the end-of-input check.
					if ((rowInd >= rows.length) || (rowsCopy[rowInd] != maxind))
						i = 0;
				}		// while (i != 0)
			}  // while (rowInd < rowsCopy.length)

			return rangeVector;
		}		
	
		/**
		 * This and the two setters below are safe to call off the event dispatch thread, but then
		 * the change happens later, not before the method returns.
		 */
		public void setVisible(final boolean isVis) {
				if (SwingUtilities.isEventDispatchThread()) {
						// Everything is OK
						super.setVisible(isVis);
				} else {
						// Launch on Swing thread
						SwingUtilities.invokeLater(new Runnable() {
								public void run() { PlotBrowser.super.setVisible(isVis); }
						});
				}
		}

		public void setAddDataButtonVisible(final boolean isVis) {
				if (SwingUtilities.isEventDispatchThread()) {
						// Everything is OK
						fAddDataBtn.setVisible(isVis);
				} else {
						// Launch on Swing thread
						SwingUtilities.invokeLater(new Runnable() {
								public void run() { fAddDataBtn.setVisible(isVis); }
						});
				}
		}

		/**
		 * Once called, all add and remove calls are ignored for the rest of this browser's life.
		 * The flag is private and nothing in this class clears it.
		 */
		public void turnOffAddDeleteListeners() {
				fIgnoreAddDelete = true;
		}

		/**
		* Switches between a dark color scheme and the default list colors.
		*/
		public void setDarkBackground(final boolean isDark) {
				if (SwingUtilities.isEventDispatchThread()) {
						// Everything is OK
						innerSetDarkBackground(isDark);
				} else {
						// Launch on Swing thread
						SwingUtilities.invokeLater(new Runnable() {
								public void run() { innerSetDarkBackground(isDark); }
						});
				}
		}

		private void innerSetDarkBackground(boolean isDark) {
				if (isDark) {
						fBackground = Color.black;
						fTable.setForeground(Color.white);
						fTable.setSelectionBackground(Color.white);
						fTable.setSelectionForeground(Color.black);
				} else {
						fBackground = UIManager.getColor("List.background");
						fTable.setForeground(UIManager.getColor("List.foreground"));
						fTable.setSelectionBackground(UIManager.getColor(
						"List.selectionBackground"));
						fTable.setSelectionForeground(UIManager.getColor(
						"List.selectionForeground"));
				}
				// The table, scroll pane, viewport and button panel all get the same color, so the
				// empty area below the rows matches the rows.
				fTable.setBackground(fBackground);
				fSP.setBackground(fBackground);
				fSP.getViewport().setBackground(fBackground);
				fBtnPanel.setBackground(fBackground);
		}

		/**
		 * Also supplies the swatch color that SurfaceProxy and PatchProxy use for a face color of
		 * null or style 0.
		 */
		public Color getBackground() {
				return fBackground;
		}

		public Vector getEntries() {
		Vector entries = new Vector(fModel.getRowCount());
				for (int i = 0; i < fModel.getRowCount(); i++) {
						Object item = fModel.getValueAt(i,1);
						entries.add(item.toString());
				}
				return entries;
		}

	public boolean getForwardEventsToMatlab() {
		return fForwardEventsToMatlab;
	}

	public void setForwardEventsToMatlab(boolean val) {
		fForwardEventsToMatlab = val;
	}

	/**
	 * With no model yet, this reports true so callers will not try to add a proxy.
	 */
	public boolean hasProxyAlready(Object ch) {
		 if (fModel == null) {
			return true;
		 }
		 return fModel.indexOfChartObject(ch) != -1;
	}

	public void addAxesProxy(final Object ch, Object axesObj, Object titleObj) {
		// Each add method silently drops the object when its parent has no node in the tree.
		// Children must therefore be added after their parents.
		if (fIgnoreAddDelete) return;
		DefaultMutableTreeNode root = findTreeModelNode(axesObj);
		// Ignore objects whose parent is not in the tree.
		if (root==null) {
			return;
		}
		// createAxesProxy throws an Error unless this runs on the MATLAB thread, and nothing here
		// catches it.
		AxesProxy proxy = createAxesProxy((UDDObject)ch, (UDDObject)titleObj);
		postAdd(proxy, root);
	    }

	public void addUIPanelProxy(final Object ch, Object uiPanelObj) {
		if (fIgnoreAddDelete) return;
		DefaultMutableTreeNode root = findTreeModelNode(uiPanelObj);
		// Ignore objects whose parent is not in the tree.
		if (root==null) {
			return;
		}
		UIPanelProxy proxy = createUIPanelProxy((UDDObject)ch);
		postAdd(proxy, root);
	    }

	public void addSeriesProxy(final Object ch, Object axesObj, String clsName) {
		if (fIgnoreAddDelete) return;
	    
		DefaultMutableTreeNode root = findTreeModelNode(axesObj);
	    
		// Ignore objects whose parent is not in the tree.
		if (root==null) {
			return;
		}

		// Exceptions from building or inserting the series proxy are printed, not passed to the
		// caller. This includes an unrecognized class name, where the proxy is null.
		try {
			ChartObjectProxy proxy = createSeriesProxy((UDDObject)ch, clsName);
			postAdd(proxy, root);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	private void postAdd(ChartObjectProxy proxy, DefaultMutableTreeNode root) {
		Object ch = proxy.getChartObject();
		if (root.getUserObject() instanceof ChartObjectProxy) {
			proxy.parent = (ChartObjectProxy)root.getUserObject();
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(proxy);
		// The new node is appended as the last child. insertNodeInto fires treeNodesInserted, and
		// that is what adds the table row.
		fTreeModel.insertNodeInto(node, root, root.getChildCount());
	}

	public void removeProxy(final Object ch) {
		if (fIgnoreAddDelete) return;
		DefaultMutableTreeNode node = findTreeModelNode(ch);
		if (node != null) {
			// removeNodeFromParent fires treeNodesRemoved, which removes the matching table row.
			fTreeModel.removeNodeFromParent(node);
		}
	}

	/**
	 * removeAllChildren on the root sends no tree model events, so the table model has to be
	 * cleared separately.
	 */
	public void clearAll() {
		if (fModel != null) {
			fModel.clearAll();
		}
		((DefaultMutableTreeNode)fTreeModel.getRoot()).removeAllChildren();
	}

	/**
	* Refreshes the proxy of the given object after the named property
	* changed, then revalidates the browser.
	*/
	public void updateProperty(Object ch, String pname) {
		// Property names are matched ignoring case. Unknown names change nothing but still trigger
		// the repaint below.
		DefaultMutableTreeNode node = findTreeModelNode(ch);
		if (node == null) {
			return;
		}
		ChartObjectProxy proxy = (ChartObjectProxy)node.getUserObject();
		// The same null or zero-hashCode test that findTreeModelNode treats as a deleted object.
		if (proxy == null || proxy.hashCode() == 0) {
			return;
		}
		
		// Handle the more critical properties first :
		if (pname.equalsIgnoreCase("HandleVisibility")) {
			proxy.updateHandleVisibility();
		} else if (pname.equalsIgnoreCase("Visible")) {
			proxy.updateVisible();
		} else 	if (pname.equalsIgnoreCase("DisplayName")) {
			proxy.updateDisplayName();
		} else if (pname.equalsIgnoreCase("Name")) {
			proxy.updateName();
		} else if (pname.equalsIgnoreCase("Title")) {
			proxy.updateTitle();
		} else if (pname.equalsIgnoreCase("Tag")) {
			proxy.updateTag();
		} else if (pname.equalsIgnoreCase("Color")) {
			proxy.updateColor();
		} else if (pname.equalsIgnoreCase("FaceColor")) {
			proxy.updateFaceColor();
		} else if (pname.equalsIgnoreCase("EdgeColor")) {
			proxy.updateEdgeColor();
		} else if (pname.equalsIgnoreCase("LineColor")) {
			proxy.updateLineColor();
		} else if (pname.equalsIgnoreCase("LineWidth")) {
			proxy.updateLineWidth();
		} else if (pname.equalsIgnoreCase("LineStyle")) {
			proxy.updateLineStyle();
		} else if (pname.equalsIgnoreCase("Marker")) {
			proxy.updateMarker();
		} else if (pname.equalsIgnoreCase("MarkerFaceColor")) {
			proxy.updateMarkerFaceColor();
		} else if (pname.equalsIgnoreCase("MarkerEdgeColor")) {
			proxy.updateMarkerEdgeColor();
		}
		
		// Deferred to the event dispatch thread so this method can be called from another thread.
		final PlotBrowser browser = this;
		SwingUtilities.invokeLater(
			new Runnable() { public void run() {
				browser.revalidate();	// REPAINT not good enough
				browser.repaint();
			}});
	}

	/**
	 * Only the first line of a String[] title is used. Any other type leaves the name unchanged.
	 */
	public void updateAxesTitle(Object ch, Object handle) {
		DefaultMutableTreeNode node = findTreeModelNode(ch);
		if (node == null) {
			return;
		}
		ChartObjectProxy proxy = (ChartObjectProxy)node.getUserObject();
		// in case the Title is a string of a character matrix.
		if (handle instanceof String[])	{	
			if (((String[])handle).length > 0) proxy.setTitleString(((String[])handle)[0]);
		}
		else if (handle instanceof String)	{
			proxy.setTitleString((String) handle);
		}
		else if (handle instanceof Character)	{
			proxy.setTitleString(((Character)handle).toString());
		}
				
		final PlotBrowser browser = this;
		SwingUtilities.invokeLater(
			new Runnable() { public void run() {
				browser.revalidate();	// REPAINT not good enough
				browser.repaint();
			}});
	}

	/**
	 * The tree is the master structure. Insert and remove events are copied into fModel, which
	 * supplies the table rows.
	 */
	private void setupTreeModel() {
		fTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
		fTreeModel.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent ev) {
				}
				
				public void treeNodesInserted(TreeModelEvent ev) {
						DefaultMutableTreeNode parent =
							(DefaultMutableTreeNode)ev.getTreePath().getLastPathComponent();

						// Each child goes to the table with its index under its parent, in event
						// order.
						int cIndexes[] = ev.getChildIndices();
						for (int i=0; i<cIndexes.length; i++) {
							int ind = cIndexes[i];
							DefaultMutableTreeNode child = (DefaultMutableTreeNode)ev.getChildren()[i];
							fModel.addTreeItem(child, parent, ind);
						}
				}
				
				public void treeNodesRemoved(TreeModelEvent ev) {
					if(fTreeModel == null || fModel == null){
						return;
					}
						DefaultMutableTreeNode parent =
								(DefaultMutableTreeNode)ev.getTreePath().getLastPathComponent();
						int cIndexes[] = ev.getChildIndices();
						for (int i=0; i<cIndexes.length; i++) {
							int ind = cIndexes[i];
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)ev.getChildren()[i];
							fModel.removeTreeItem(child);
			}
				}
				
				public void treeStructureChanged(TreeModelEvent ev) {
				}
		});
	}

	/**
	 * Breadth-first search from the root. Matching uses identity (==), not equals.
	 */
	private DefaultMutableTreeNode findTreeModelNode(Object ch) {
		DefaultMutableTreeNode node;
		Enumeration e;

		node = (DefaultMutableTreeNode)fTreeModel.getRoot();
		e = node.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			node = (DefaultMutableTreeNode)e.nextElement();
			Object obj = node.getUserObject();
			// The search stops at the first null or zero-hashCode user object, even if a later
			// node would match.
			if (obj == null || obj.hashCode() == 0) {
				// the child no longer exists because it was deleted.
				return null;
			}
			// Proxies are matched by the object they wrap.
			if (obj instanceof ChartObjectProxy) {
				// A proxy is matched by the chart object it wraps. A non-proxy user object, such
				// as the root's figure handle, is compared directly.
				if (ch == ((ChartObjectProxy)obj).getChartObject()) {
					return node;
				}
				continue;
			}
			if (obj == ch) {
				return node;
			}
		}
		return null;
	}

	public void printTree() {
		System.out.println("TreeModel:");
		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)fTreeModel.getRoot();
		Enumeration en = root.preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
			System.out.println("    node = "+node.getUserObject());
		}
	}

	// Returns false only if the class name of the UI panel starts with one
	// of the prefixes registered through showUIPanels().
	public boolean isUIPanelHidden(UIPanelProxy proxy) {
		String className = proxy.getChartObject().getClass().getName();
		for (int i = 0; i<fVisibleUIPanelClasses.size(); i++) {
			if (className.startsWith((String)fVisibleUIPanelClasses.get(i))) {
				return false;
			}
		}
		return true;
	}

	// Returns true if the class name of the UI panel starts with one of the
	// prefixes registered through hideAxesInPanels(); the axes inside such
	// panels are not shown in the Plot Browser.
	public boolean isChildAxesHidden(UIPanelProxy proxy) {
		String className = proxy.getChartObject().getClass().getName();
		for (int i = 0; i<fHiddenAxesUIPanelClasses.size(); i++) {
			if (className.startsWith((String)fHiddenAxesUIPanelClasses.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Columns are built by hand. Column 0 is the check box, fixed at its renderer's width. Column
	 * 1 holds the item and can be resized, with a minimum of 50.
	 */
	private void setupTable() {
		fModel = new PlotBrowserModel(this);

		fTable = new BrowserTable();
		fTable.setName("PlotBrowserTable");
		fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fTable.getSelectionModel().addListSelectionListener(fListLsnr);
		fTable.setAutoResizeMode(MJTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Must come before setModel, or the table would create its own columns from the model.
		fTable.setAutoCreateColumnsFromModel(false);
	fTable.setModel(fModel);
		fTable.setShowGrid(false);
		fTable.setTableHeader(null);
		fTable.setIntercellSpacing(new Dimension(0,0));
		fTable.setCellViewerEnabled(true);
		fTable.setRightSelectionEnabled(true);
		CheckBoxCellRenderer cellRen1 = new CheckBoxCellRenderer();
    		IdentifierCellRenderer cellRen2 = new IdentifierCellRenderer();
		fTable.setDefaultRenderer(Boolean.class, cellRen1);
		fTable.setDefaultRenderer(BrowserItem.class, cellRen2);
		
		// Size the check box column to its renderer.
		TableCellRenderer rend = fTable.getDefaultRenderer(fModel.getColumnClass(0));
		// A sample check box is rendered only to measure its preferred width.
		Component c = rend.getTableCellRendererComponent(fTable, Boolean.TRUE, false, false, 0, 0);
		int w1 = c.getPreferredSize().width;
		TableColumn col = new TableColumn(0, w1, null, null);
		col.setResizable(false);
		col.setMaxWidth(w1);
		col.setPreferredWidth(w1);
		col.setCellEditor(new CheckBoxCellEditor());
		fTable.getColumnModel().addColumn(col);

		// Create the 2nd column
		TableColumn col2 = new TableColumn(1,50,null,null);
		col2.setResizable(true);
		col2.setMinWidth(50);
		fTable.getColumnModel().addColumn(col2);
		fTable.setPreferredScrollableViewportSize(new Dimension(50,50));
		doLayout();

		final MouseListener handler = new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				onDoubleClick(ev);
			}
			public void mousePressed(MouseEvent ev) {
				maybeShowPopup(ev);
			}
			public void mouseReleased(MouseEvent ev) {
				maybeShowPopup(ev);
			}               
		};
		fTable.addMouseListener(handler);

		fTable.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
						deleteSelectedMatlabObjects();
						// Consumed so the table does not also handle Delete.
						ev.consume();
				}
				}
		});
	}

		/**
		 * Only a double-click opens the property editor. The MATLAB call is queued through
		 * whenMatlabReady, and its errors are reported under "propedit".
		 */
		private void onDoubleClick(MouseEvent ev) {
				if (ev.getClickCount() != 2) {
						return;
				}
				int row = fTable.rowAtPoint(ev.getPoint());
		Object obj = fModel.get(row);
				if (obj instanceof ChartObjectProxy) {
						ChartObjectProxy proxy = (ChartObjectProxy)obj;
						final Object ch = proxy.getChartObject();
						Runnable run = new Runnable() {
								public void run() {
										fMatlab.feval("propedit", new Object[] { ch },
																	0, new MatlabListener() {
										public void matlabEvent(MatlabEvent ev) {
											if (ev.getStatus() != 0) {
												ErrorHandler.showMatlabError("propedit", ev, fMatlab);
											}
										}
										});
								}
						};
						Matlab.whenMatlabReady(run);
				}
		}
    
		/**
		 * Index 0 is hide, 1 is show and 2 is delete, as set up in the constructor.
		 */
		public PlotBrowserAction getHideAction() {
				return fBrowserActions[0];
		}
    
		public PlotBrowserAction getShowAction() {
				return fBrowserActions[1];
		}

		public PlotBrowserAction getDeleteAction() {
				return fBrowserActions[2];
		}

		/**
		 * Actions are matched by prefix against the localized labels. The name is kept for error
		 * messages from fBrowserActionLsnr.
		 */
		public void doAction(final String action, Object[] objArray1D) {
			currentActionName = action;
			if (action.startsWith(PlotBrowserResources.getBundle().getString("action.hide"))) {
					fMatlab.feval("plottoolfunc", new Object[] {"setPropertyValue", objArray1D, "visible", "off"}, 0, fBrowserActionLsnr);
			} else if (action.startsWith(PlotBrowserResources.getBundle().getString("action.show"))) {
					fMatlab.feval("plottoolfunc", new Object[] {"setPropertyValue", objArray1D, "visible", "on"}, 0, fBrowserActionLsnr);
			} else if (action.startsWith(PlotBrowserResources.getBundle().getString("action.delete"))) {
					deleteSelectedMatlabObjects();
			}
		}
    
		/**
		 * objs has one slot per selected row, and non-proxy rows leave null in their slot. Every
		 * action gets the same array.
		 */
		private void maybeShowPopup(MouseEvent ev) {
				if (!ev.isPopupTrigger()) {
						return;
				}
				
				boolean anyVisible = false;
				boolean anyHidden = false;
				boolean anySelected = false;
				int rows[] = fTable.getSelectedRows();
		Object objs[] = new Object[rows.length];
				for (int i=0; i<rows.length; i++) {
					Object obj = fModel.get(rows[i]);
					if (obj instanceof ChartObjectProxy) {
						ChartObjectProxy proxy = (ChartObjectProxy)obj;
						objs[i] = proxy.getChartObject();
						anySelected = true;
						// Identity tests work because isVisible is only ever given Boolean.TRUE or
						// Boolean.FALSE.
						anyVisible  = anyVisible || proxy.isVisible == Boolean.TRUE;
						anyHidden   = anyHidden || proxy.isVisible == Boolean.FALSE;
					}
		}
		for (int i = 0; i < fBrowserActions.length; i++) {
				fBrowserActions[i].setMatlabObjects(objs);
		}
				fBrowserActions[0].setEnabled(anyVisible);
				fBrowserActions[1].setEnabled(anyHidden);
				fBrowserActions[2].setEnabled(anySelected);
				// The popup is placed in the coordinate system of the component
				// that generated the event.
				fPopupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
		}

		/**
		 * Both proxy factories refuse calls from any other thread than MATLAB's, so
		 * addUIPanelProxy and addAxesProxy carry the same requirement.
		 */
		protected UIPanelProxy createUIPanelProxy(UDDObject ch) {
			// All access to the MATLAB objects has to happen on the
			// MATLAB thread (even reading).
			if (!NativeMatlab.nativeIsMatlabThread())
				throw new Error("unexpected access from other than ML thread");

			UIPanelProxy obj = new UIPanelProxy(ch);
			obj.name = "UIPanel";

			return obj;
		}

		protected AxesProxy createAxesProxy(UDDObject ch, UDDObject titleTextProxy) {
			// All access to the MATLAB objects has to happen on the
			// MATLAB thread (even reading).
			if (!NativeMatlab.nativeIsMatlabThread())
				throw new Error("unexpected access from other than ML thread");

			AxesProxy obj = new AxesProxy(ch);
			obj.name = PlotBrowserResources.getBundle().getString("item.axes.notitle");
			if (titleTextProxy != null) {
			  Object titleStr = titleTextProxy.getPropertyValue("String");
			  if (titleStr instanceof String || titleStr instanceof Character) {
				obj.name = createAxesProxyName(new String[] { titleStr.toString() });
			  } else {
				obj.name = createAxesProxyName((String[])titleStr);
			  }
			}
			return obj;
		}

		/**
		 * Example: {"Results","Run 2"} gives "Results ...", and {"Results"} gives "Results". null,
		 * an empty array or an empty first line all fall back to the item.axes.notitle resource.
		 */
		private String createAxesProxyName(String[] titleLines) {
			String ret = null;

			if (titleLines != null) {
			  switch(titleLines.length) {
				default:
				  ret = titleLines[0] + " ...";
				  break;
				case 1:
				  ret = titleLines[0];
				  break;
				case 0:
				  ret = null;
				  break;
			  }
			}
			if ((ret==null) || (ret.length()==0)) {
				ret = PlotBrowserResources.getBundle().getString("item.axes.notitle");
			}

			return ret;
		}

		public SeriesProxy createSeriesProxy(Object ch, String clsName) {
			// The series proxies are made by the factory, by the class name.
			return ChartObjectProxyFactory.createSeriesProxy(ch, clsName);
		}

		public static Image createMarkerImage(String filename) {
				URL iconURL = PlotBrowser.class.getResource("resources/" + filename);
				ImageIcon icon = new ImageIcon(iconURL);
				return icon == null ? null : icon.getImage();
		}
    
		public static class BrowserItem { }

		public class BrowserSeparator extends BrowserItem {
			public String toString() {
				return "---";
			}
		}
    
		/**
		 * AxesProxy and the other proxy classes carry properties of MATLAB
		 * graphics objects, so the table can render them without calling
		 * back to MATLAB. MATLAB pushes changes through updateProperty().
		 */
		public static class AxesProxy extends ChartObjectProxy implements ParentProxy {
	    
		  private Vector children; // of XXXProxy's

		  AxesProxy(Object ch) {
			super(ch);
		  }

		  public void setTitleString(String text) {
			name = text;
		  }

		  public Vector getChildren() {
			return children;
		  }

		  public synchronized void addChild(ChartObjectProxy child) {
			if (children==null) { children = new Vector(); }
			if (children.contains(child)==false) { children.add(child); }
		  }
		  public synchronized void removeChild(ChartObjectProxy child) {
			if (children!=null && children.contains(child)) {
			  children.remove(child);
			}
		  }
		}

		public static class UIPanelProxy extends ChartObjectProxy implements ParentProxy {
			private Vector children; // of XXXProxy's

			UIPanelProxy(Object ch) {
				super(ch);
			}

			public void updateDisplayName() { 
			  name = "UI Panel";
			};

			public void updateName() {
			  name = (String) ((UDDObject) chartObject).getPropertyValue("Name");
			};

			public void updateTitle() {
			  Object titleObj = ((UDDObject) chartObject).getPropertyValue("Title");
			  if (titleObj instanceof String[]) {
				if (((String[]) titleObj).length == 0) {
					name = "UI Panel";
				} else {
					name = ((String[]) titleObj)[0];
				}
			  } else if (titleObj instanceof String) {
				name = (String) titleObj;
			  } else if (titleObj instanceof Character) {
				name = ((Character) titleObj).toString();
			  }
			};

			public Vector getChildren() {
				return children;
			}

			public synchronized void addChild(ChartObjectProxy child) {
				if (children == null) {
					children = new Vector();
				}
				if (children.contains(child) == false) {
					children.add(child);
				}
			}

			public synchronized void removeChild(ChartObjectProxy child)	{
				if (children != null && children.contains(child)) {
			  	children.remove(child);
				}
			}
		}
    
		interface ParentProxy {
				Vector getChildren();
		void addChild(ChartObjectProxy child);
		void removeChild(ChartObjectProxy child);
		}
    
		class BrowserTable extends MJTable {
				public void tableChanged(TableModelEvent e) {
						super.tableChanged(e);
			TableColumnModel cols = getColumnModel();
				// setModel fires this before the columns are added by hand, so fewer than two
				// columns means setup is not finished.
				if (cols.getColumnCount() < 2) {
						return;
				}
				
				// Implements auto-adjusting column widths after each table modification.
				TableCellRenderer rend = getDefaultRenderer(fModel.getColumnClass(0));
				Component c = rend.getTableCellRendererComponent(fTable, Boolean.TRUE, false, false, 0, 0);
				int col0Width = c.getPreferredSize().width;
				// The viewport's preferred width becomes the check box width plus the widest item
				// cell.
				int col1Width = widthOfWidestCell();

				TableColumn col2 = cols.getColumn(1);
				col2.setPreferredWidth(widthOfWidestCell());
				
				Dimension d = getPreferredSize();
				setPreferredScrollableViewportSize(
						new Dimension(col0Width + col1Width, d.height));
				doLayout();
				revalidate();
			}

			/**
			 * Computes the preferred width of the widest rendered cell in the
			 * right hand column.
			 */
			private int widthOfWidestCell() {
				int maxWidth = 0;
				int col1 = 1;
		// Lock the table while its rows are iterated over.
				synchronized(fTable) {
		// The loop also stops at the model's row count, in case the table reports more rows than
		// the model holds.
		for (int row = 0; row < fTable.getRowCount(); row++) {
							TableCellRenderer rend = getCellRenderer(0, col1);
							if (row>=fModel.getRowCount()) {
								break;
							}
					Component c = rend.getTableCellRendererComponent(this, fModel.get(row), false, false, row, col1);
							int width = c.getPreferredSize().width;
							maxWidth = (width > maxWidth) ? width : maxWidth;
				}
			}
				return maxWidth;
			}
		}
    
    /**
     * Runs on the Timer's background thread, not the event dispatch thread.
     */
    private class SelectorTask extends TimerTask {
				public void run() {
						if (fLastThingAdded != null && fSelectionMgr != null) {
						Vector v = new Vector();
						v.add(fLastThingAdded);
						fSelectionMgr.selectObjs(v);
				}
		}
	}
	
	private class Selector {
	private Timer fTimer;
	private TimerTask fTimerTask;
	
			public Selector() {
					fTimer = new Timer(true);
					fTimerTask = null;
			}

		/**
		 * Each call cancels the pending task. A burst of calls therefore produces one selection,
		 * 250 ms after the last call.
		 */
		public void scheduleSelection() {
				if (fTimerTask != null) {
						fTimerTask.cancel();
			}
				fTimerTask = new SelectorTask();
				fTimer.schedule(fTimerTask, 250);
		}
	}
}
