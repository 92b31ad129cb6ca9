package com.mathworks.mde.desk;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//===============================================================================================================
//
//				Class InfoXmlSourceViewer
//					A GUI which lists the products and their info XML files and lets the user open them.
//
//===============================================================================================================
public class InfoXmlSourceViewer extends MJFrame implements InfoListener
{
	//===========================================================================================================
	// Class Variables:
	//===========================================================================================================
	private static ResourceBundle sRes;
	private static InfoXmlSourceViewer sSv = null;

	private MJTable fTable;
	private SortDecorator fSorter;
	private MJPopupMenu fPop;
	private MJButton fRefreshButton;
	private MJButton fHelpButton;
	private EditAction		fEditAction;
	private RefreshAction  	fRefreshAction;

	private MJScrollPane fScrollpane;
	private MyColorListener fColorListener;

	//===========================================================================================================
	// Class Methods:
	//===========================================================================================================
  /**
   * Private constructor which sets up the viewer window.
   */
	private InfoXmlSourceViewer()
	{
		// The resource bundle is loaded before any action is created, because the action
		// constructors read their labels from it.
		sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_InfoEditor");
		getContentPane().setLayout(new BorderLayout());
		this.setName("XmlSrcViewer");
		this.getAccessibleContext().setAccessibleName(sRes.getString("WindowTitle"));

		// table
		String[] headers = {sRes.getString("header.product"),
			sRes.getString("header.filename")};

		String[][] data = getData();

		// use the custom data model to prevent the user from
		// editing the table cells
		CustomModel model = new CustomModel(data, headers);

		fTable = new MJTable(model);
		// use an intermediate model to handle the sorting
		fSorter = new SortDecorator(model);
		// set the model on the table to be the sort wrapper
		// of the custom model
		fTable.setModel(fSorter);
		fTable.setName("XmlSourceTable");
		fTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.Table"));
		// install a mouse listener which listens for column clicks
		fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
		// set preferred column widths
		fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		fTable.getColumnModel().getColumn(1).setPreferredWidth(300);
		// install mouse listeners on the table which will handle the
		// popup menu
		fTable.addMouseListener(new ClickMouseListener());
		fTable.addKeyListener(new MyKeyListener());
		ListColorUtils.setupForList(fTable);
		ListColorUtils.installListRenderer(fTable);

		// popup menu
		fPop = new MJPopupMenu();
		fPop.setName("popup menu");
		fPop.getAccessibleContext().setAccessibleName(sRes.getString("acc.Pop"));

		fEditAction 	 = new EditAction();
		fRefreshAction = new RefreshAction();

		fPop.add(fEditAction);

		fScrollpane = new MJScrollPane(fTable);
		fScrollpane.getViewport().setBackground(Color.white);
		fScrollpane.setName("scrollpane");
		fScrollpane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ScrollPane"));
		fScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(fScrollpane, BorderLayout.CENTER);
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setBackgroundColor();
		setTextColor();

		MJPanel panel = new MJPanel();
		panel.setName("button panel");
		MJButton closeButton = new MJButton(new CloseAction());
		closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
		closeButton.setName("close button");
		MJButton editButton = new MJButton(fEditAction);
		editButton.setName("edit button");
		editButton.getAccessibleContext().setAccessibleName(
			MJUtilities.exciseAmpersand(sRes.getString("button.Edit")));
		fRefreshButton = new MJButton(fRefreshAction);
		fRefreshButton.setName("refresh button");
		fRefreshButton.getAccessibleContext().setAccessibleName(
			MJUtilities.exciseAmpersand(sRes.getString("button.Refresh")));
		fHelpButton = new MJButton(new HelpAction());
		fHelpButton.setName("help button");
		fHelpButton.getAccessibleContext().setAccessibleName(
			MJUtilities.exciseAmpersand(sRes.getString("button.Help")));

		panel.add(fRefreshButton);
		panel.add(editButton);
		panel.add(closeButton);
		panel.add(fHelpButton);

		getContentPane().add(panel, BorderLayout.SOUTH);

		// Edit stays disabled until a mouse press finds at least one selected row.
		fEditAction.setEnabled(false);

		MyColorListener listener = fColorListener = new MyColorListener();
		ColorPrefs.addColorListener("ColorsText", listener);
		ColorPrefs.addColorListener("ColorsBackground", listener);

		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e)
			{
				parentResized();
			}
			});
	}

	//=======================================================================================================
	//	invoke()
	//		Allocate the viewer window if necessary and show it.
	//=======================================================================================================
  public static void invoke()
  {
    // Only one viewer exists at a time; later calls reuse it, then resize, recenter and show it
    // again.
    if (sSv == null)
    {
		sSv = new InfoXmlSourceViewer();
	 }

	 ProductInfoUtils.registerInfoListener(sSv);

    sSv.setTitle(sRes.getString("WindowTitle"));
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    sSv.setSize(500, 300);
    Rectangle r = sSv.getBounds();
    // Centers the 500x300 window. On a 1920x1080 screen it lands at (710, 390).
    int horizontalPos = (int) ((size.getWidth() - r.getWidth()) / 2);
    int verticalPos = (int) ((size.getHeight() - r.getHeight()) / 2);

    sSv.setLocation(horizontalPos, verticalPos);
    sSv.setVisible(true);
  }

	private void parentResized()
	{
		TableColumnModel model = fTable.getColumnModel();
		int totalColumnWidth = 0;

		// Example: widths 200 + 300 = 500. With a 600-pixel-wide scrollpane the columns stretch to
		// fill it; at 400 they keep their widths and the horizontal scrollbar appears.
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			int colPreferredWidth = model.getColumn(i).getPreferredWidth();
			totalColumnWidth += colPreferredWidth;
		}

		// if the total width of the columns is smaller than the width
		// of the scrollpane's viewport, then the scroll pane is wider
		// than the table is
		//
		// When the scrollpane is wider than the table, set the table's
		// resize mode to "auto resize all columns" so that the table
		// will fill the space no matter how wide/small the scroll pane
		// gets
		if ((fScrollpane.getWidth() > 0) && (totalColumnWidth < fScrollpane.getWidth()))
		{
			fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		else
		{
			fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
	}

	//=======================================================================================================
	//	closeWindow()
	//		Stop listening for product info changes and dispose of the window
	//=======================================================================================================
  private void closeWindow()
  {
  	// Product updates stop before disposal, so infoChanged does not refill a closed window.
  	ProductInfoUtils.unregisterInfoListener(this);
    ColorPrefs.removeColorListener("ColorsText", fColorListener);
    ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
    dispose();
    // Clearing the singleton makes the next invoke build a fresh window, since this one has been
    // disposed.
    sSv = null;
  }


	/**
	* The InfoListener implementation
	*/
	public void infoChanged(Product[] p)
	{
		// The rows are built here on the notifying thread and captured as a final array, so only
		// the Swing work is deferred to the event thread.
		final String[][] data = formatData(p);

		// InfoChanged gets called when someone changes the XML file.
		// However, we can't say with a high degree of certainty that
		// this is done on the same thread on which we were notified.
		// So put ourselves in the event queue such that the GUI
		// updates correctly.
		SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// remove all rows from the table and re-add them from the
					// current memory model
					fSorter.removeAllRows();
					for (int i = 0; i < data.length; i ++)
					{
						String[] row = {data[i][0], data[i][1]};
						fSorter.addRow(row);
					}
				}
			});
	}

	/**
	* Get and return informations about the products. The return is an array
	* of all the products in the table.
	*/
	private String[][] getData()
	{
		Product[] p = ProductInfoUtils.getAllProductsInfo();
		return formatData(p);
	}

	/**
	* Format the data and place it into a String[][].
	*/
	private String[][] formatData(Product[] p)
	{
		List fullName = new List();
		List filename = new List();

		for (int i = 0; i < p.length; i++)
		{
			// Products without an info file are left out. The two lists stay parallel, so entry j
			// in each belongs to the same product. An empty or all-null input gives a 0-by-2
			// array.
			if (p[i].getFilename() != null)
			{
				fullName.add(p[i].getFullName());
				filename.add(p[i].getFilename());
			}
		}

		String[][] data;
		int dataSize = fullName.getItemCount();
		data = new String[dataSize][2];

		for (int j = 0; j < fullName.getItemCount(); j++)
		{
			data[j][0] = fullName.getItem(j);
			data[j][1] = filename.getItem(j);
		}

		return data;
	}

	//	editSelectedFiles()
	//		Edit the current selected files in the editor
	//=======================================================================================================
  private void editSelectedFiles()
  {
    sSv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	 int[] selectedRows = fTable.getSelectedRows();
	 for (int i = 0; i < selectedRows.length; i++)
	 {
       	// getModel returns the sorter, so the view row goes through the sort mapping. Column 1
       	// holds the file name.
       	MLEditorServices.openDocument((String)fTable.getModel().getValueAt(selectedRows[i],1));
  	 }

    sSv.setCursor(Cursor.getDefaultCursor());
  }

	//====================================================================================================
	//	refreshMenu()
	//		Causes the product info to be cleared and reparsed.
	//====================================================================================================
	private void refreshMenu()
	{
		ProductInfoUtils.clearAndReparseProducts();
	}

//		setTextColor
//====================================================================================================
	private void setTextColor()
	{
        // The null checks let these run before the table or the scrollpane exists.
        if (fTable != null)
		{
            fTable.setForeground(ColorPrefs.getTextColor());
        }
	}

//		setBackgroundColor()
//====================================================================================================
	private void setBackgroundColor()
	{
		final Color backColor = ColorPrefs.getBackgroundColor();
        if (fTable != null)
		{
            fTable.setBackground(backColor);
        }
		if (fScrollpane != null)
		{
			fScrollpane.getViewport().setBackground(backColor);
		}
	}

//		tabFromResults()
//===============================================================================================================
	private void tabFromResults(boolean fwd)
	{
		if (fwd)
		{
			fRefreshButton.requestFocus();
		}
		else
		{
			fHelpButton.requestFocus();
		}
	}


	//===========================================================================================================
	// Class SortDecorator
	//===========================================================================================================
	class SortDecorator implements TableModel, TableModelListener
	{

		/** The real table model that underlies the SortDecorator */
		private CustomModel realModel;

		/** This is the array that holds the sorted mapping between the model
		 * and the view.  indexes[i] is the model row to be viewed at row i.
		 * i.e. the table displays whatever realModel has at indexes[i]
		 */
		private int[] indexes;

		private boolean fSortedInReverse;

		public SortDecorator(CustomModel realModel)
		{
			// Starting as true makes the first header click take the ascending branch below.
			fSortedInReverse = true;
			if (realModel == null)
			{
					throw new IllegalArgumentException("null models are not allowed");
			}
			// we listen to the real model for updates
			this.realModel = realModel;
			this.realModel.addTableModelListener(this);
			allocate();
		}

		/**
		 When we are requested for data, we fetch it from the real model
		*/
		public Object getValueAt(int row, int col)
		{
			// if the table model has changed size since the last request,
			// re-initialize the indices
			if (realModel.getRowCount() > indexes.length)
			{
				allocate();
			}
			return realModel.getValueAt(indexes[row], col);
		}

		public void setValueAt(Object o, int row, int col)
		{
			realModel.setValueAt(o, indexes[row], col);
			// if the table model has changed size since the last request,
			// re-initialize the indices
			if (realModel.getRowCount() > indexes.length)
			{
				allocate();
			}

		}

		public void removeAllRows()
		{
			// remove all rows from the table directly from the realModel
			int rowCount = fSorter.getRowCount();

			for (int i = 0; i < rowCount; i++)
			{
				realModel.removeRow(0);
			}
		}

		/**
		 We listen for updates from the real model
		*/
		public void tableChanged(TableModelEvent e)
		{
			// Any change to the real model resets the mapping to identity, so the view returns to
			// model order and a previous sort is lost.
			allocate();
		}

		/**
		 when we sort the data, we're actually just doing a bubble sort on the
		 mapping between the model and the view.  i.e. we permute the indexes
		 array
		*/
		public void sort(int col)
		{
			// Bubble sort O(n^2)
			int rowCount = getRowCount();

			if (fSortedInReverse == false)
			{
				for (int i = rowCount; i > 0; i--)
				{
					for (int j = i - 1; j > 0; j--)
					{
						if (compare(indexes[i - 1], indexes[j - 1], col) < 0)
						{
							swap(j - 1, i - 1);
						}
					}
				}
				fSortedInReverse = true;
			}
			else
			{
				for (int i = 0; i < rowCount; i++)
				{
					// Swaps when the value at i sorts after the value at j. For "b" at i and "a"
					// at j, compare gives -1 and the rows swap, so this branch yields ascending
					// order.
					for (int j = i + 1; j < rowCount; j++)
					{
						if (compare(indexes[i], indexes[j], col) < 0)
						{
							swap(i, j);
						}
					}
				}
				fSortedInReverse = false;
			}
		}

		/**
		 Swap the order of the provided rows
		*/
		public void swap(int i, int j)
		{
			int tmp = indexes[i];
			indexes[i] = indexes[j];
			indexes[j] = tmp;
		}

		/**
		 Compare two entries in the view to sort them by their string values
		*/
		public int compare(int row1, int row2, int col)
		{
			Object o1;
			int d;

			// get the data from the model directly
			o1 = realModel.getValueAt(row1, col);

			// Compares row2 against row1, so a negative result means row1's value is the greater
			// one. The result is clamped to -1, 0 or 1.
			d = realModel.getValueAt(row2, col).toString().compareTo(o1.toString());

			return (d < 0) ? -1 : (d > 0) ? 1 : 0;
		}

		/**
		 Allocate the indexes array
		*/
		private void allocate()
		{
			indexes = new int[getRowCount()];
			for (int i = 0; i < indexes.length; i++)
			{
				indexes[i] = i;
			}
		}

		// all the remaining methods illustrate the pattern for
		// this type of TableModel
		public int getRowCount()    { return realModel.getRowCount();    }
		public int getColumnCount() { return realModel.getColumnCount(); }

		public String getColumnName(int col)
		{
			return realModel.getColumnName(col);
		}

		public Class getColumnClass(int col)
		{
			return realModel.getColumnClass(col);
		}

		public boolean isCellEditable(int row, int col)
		{
			return realModel.isCellEditable(row, col);
		}
		/**
		 * The table registers through here, so it listens to the real model directly and gets its
		 * change events without going through this decorator.
		 */
		public void addTableModelListener(TableModelListener l)
		{
			realModel.addTableModelListener(l);
		}
		public void removeTableModelListener(TableModelListener l)
		{
			realModel.removeTableModelListener(l);
		}

		public void addRow(Object[] row)
		{
			realModel.addRow(row);
		}
	}


	//===========================================================================================================
	// Class CustomModel
	//===========================================================================================================
	/**
	* Use a local model to prevent the user from editing the cells of the
	* table.
	*/
	class CustomModel extends DefaultTableModel
	{
		public CustomModel(Object[][] data, Object[] headers)
		{
			super(data, headers);
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}

	//===========================================================================================================
	// Class HeaderMouseAdapter(): responds to a click on the column header
	//===========================================================================================================
	class HeaderMouseAdapter extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			// The view column is mapped to the model column, so sorting still uses the right data
			// after the user drags columns into a new order.
			int col = fTable.getColumnModel().getColumnIndexAtX(e.getX());
			col = fTable.convertColumnIndexToModel(col);

			// the column has changed, so sort accordingly
			fSorter.sort(col);
			fTable.repaint();
		}
	}


	//===========================================================================================================
	// Class ClickMouseListener()
	//===========================================================================================================
	class ClickMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			int[] selectedRows = fTable.getSelectedRows();
			if (selectedRows.length > 0)
			{
				fEditAction.setEnabled(true);
			}
			else
			{
				fEditAction.setEnabled(false);
			}

			// The popup trigger is checked on both press and release, because platforms differ on
			// which of the two events carries it.
			if (e.isPopupTrigger())
			{
				Object comp = e.getSource();

				if (comp instanceof Component)
				{
					fPop.show((Component)comp, e.getX(), e.getY());
				}
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				Object comp = e.getSource();

				if (comp instanceof Component)
				{
					fPop.show((Component)comp, e.getX(), e.getY());
				}
			}

			else if (e.getClickCount() == 2)
			{
				editSelectedFiles();
			}
		}
	}

	//===========================================================================================================
	// Buttons and Menu Items
	//===========================================================================================================

	//===========================================================================================================
	// Class CloseAction(): closes the window
	//===========================================================================================================
	class CloseAction extends AbstractAction
	{
		public CloseAction()
		{
			super(sRes.getString("button.Close"));
		}

		public void actionPerformed(ActionEvent e)
		{
			closeWindow();
		}
	}

	//===========================================================================================================
	// Class EditAction(): Opens a file for editing
	//===========================================================================================================
	class EditAction extends AbstractAction
	{
		public EditAction()
		{
			super(sRes.getString("button.Edit"));
		}

		public void actionPerformed(ActionEvent e)
		{
			editSelectedFiles();
		}
	}

	//===========================================================================================================
	// Class RefreshAction(): Reparses the product info
	//===========================================================================================================
	class RefreshAction extends AbstractAction
	{
		public RefreshAction()
		{
			super(sRes.getString("button.Refresh"));
		}

		public void actionPerformed(ActionEvent e)
		{
			refreshMenu();
		}
	}

	//===========================================================================================================
	// Class HelpAction
	//===========================================================================================================
	class HelpAction extends MJAbstractAction
	{
		public HelpAction()
		{
			super(sRes.getString("button.Help"));
		}

		public void actionPerformed(ActionEvent e)
      		{
			MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), "start_button_config");
    		}
	}

	//===========================================================================================================
	// Class MyKeyListener
	//===========================================================================================================
	private class MyKeyListener implements KeyListener
	{
		public void keyTyped(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				e.consume();
			}
		}

		public void keyPressed(KeyEvent e)
		{
			int key = e.getKeyCode();
			if (key == KeyEvent.VK_ENTER)
			{
				// Enter is consumed on press so the table does not move the selection to the next
				// row. The files are opened on release instead.
				e.consume();
			}
			else if (key == KeyEvent.VK_TAB)
			{
				// Plain Tab moves focus forward to the first button and any other modifier moves
				// it back to the last one. The event is consumed so that Tab leaves the table
				// instead of moving between cells.
				tabFromResults(e.getModifiers() != KeyEvent.SHIFT_MASK);
				e.consume();
			}
		}

		public void keyReleased(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				editSelectedFiles();
			}
			// Every key release is consumed here, not only Enter.
			e.consume();
		}
	}

	//===========================================================================================================
	// Class MyColorListener
	//===========================================================================================================

	private class MyColorListener implements PrefListener
	{
		public void prefChanged(PrefEvent evt)
		{
			if (evt.getPrefKey().equals("ColorsText"))
			{
				setTextColor();
			}
			else if (evt.getPrefKey().equals("ColorsBackground"))
			{
				setBackgroundColor();
			}
		}
	}

}
