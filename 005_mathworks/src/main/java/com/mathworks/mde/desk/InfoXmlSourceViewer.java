/*
 * Shows a window listing each installed product that has an info file, with its display name and
 * file path, and lets the user open selected files in the editor, re-parse product info, sort by
 * clicking a column header, or open help. invoke builds one shared window lazily, registers it for
 * product-info changes and centres it on the screen; infoChanged then rebuilds the rows on the
 * Swing event thread. The table reads through SortDecorator, which maps each displayed row to a
 * row of the read-only CustomModel, so selected row indexes must go through the table's model to
 * reach file names. closeWindow removes both kinds of listener and clears the shared instance.
 */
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

public class InfoXmlSourceViewer
    extends MJFrame
    implements InfoListener
{
    /**
     * Set by the constructor; invoke and the constructor of each action read it, so nothing may
     * use it before the first InfoXmlSourceViewer is built.
     */
    private static ResourceBundle sRes;
    /**
     * The single live window; null until invoke first runs and again after closeWindow, so the
     * next invoke builds a fresh one.
     */
    private static InfoXmlSourceViewer sSv;
    
    private MJTable                 fTable;
    /**
     * The table is given this wrapper instead of the CustomModel, so header clicks can reorder the
     * displayed rows without moving data in the model.
     */
    private SortDecorator           fSorter;
    private MJPopupMenu             fPop;
    private MJButton                fRefreshButton;
    private MJButton                fHelpButton;
    private EditAction              fEditAction;
    private RefreshAction           fRefreshAction;
    private MJScrollPane            fScrollpane;
    /**
     * Kept so closeWindow can remove the same instance that was registered for both colour keys.
     */
    private MyColorListener         fColorListener;
    
    private InfoXmlSourceViewer()
    {
        // Must run first: the column headers, the accessible names and the action constructors
        // below all read strings from this bundle.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_InfoEditor");
        getContentPane().setLayout(new BorderLayout());
        setName("XmlSrcViewer");
        getAccessibleContext().setAccessibleName(sRes.getString("WindowTitle"));
        
        String[] columnNames = new String[2];
        String[][] data;
        
        columnNames[0] = sRes.getString("header.product");
        columnNames[1] = sRes.getString("header.filename");
        // One row per product with a file name; see formatData.
        data = getData();

        CustomModel model = new CustomModel(data, columnNames);

        fTable = new MJTable(model);
        
        // The sorter listens to the model, so any later change to the model resets its row order
        // to the identity mapping.
        fSorter = new SortDecorator(model);
        fTable.setModel(fSorter);
        
        fTable.setName("XmlSourceTable");
        fTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.Table"));
        
        fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
        // These preferred widths (200 + 300 = 500) are the total that parentResized compares with
        // the scroll pane width.
        fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        fTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        fTable.addMouseListener(new ClickMouseListener());
        fTable.addKeyListener(new MyKeyListener());
        
        
        fPop = new MJPopupMenu();
        fPop.setName("popup menu");
        fPop.getAccessibleContext().setAccessibleName(sRes.getString("acc.Pop"));
			    
        fEditAction = new EditAction();
        fRefreshAction = new RefreshAction();
        
        fPop.add(fEditAction);

        fScrollpane = new MJScrollPane(fTable);
        
        fScrollpane.getViewport().setBackground(Color.white);
        fScrollpane.setName("scrollpane");
        fScrollpane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ScrollPane"));
        fScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        getContentPane().add(fScrollpane, BorderLayout.CENTER);
        // Starts with auto-resize off so the columns keep their widths and the horizontal scroll
        // bar can appear; parentResized changes this once the window has a size.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Both setters check their fields for null, so they also work when called from a colour
        // event; here the table and scroll pane already exist.
        setBackgroundColor();
        setTextColor();
        
        MJPanel bp = new MJPanel();
        bp.setName("button panel");

        MJButton cb = new MJButton(new CloseAction());
        cb.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        cb.setName("close button");

        MJButton eb = new MJButton(fEditAction);
        eb.setName("edit button");
        eb.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.Edit")));
	
        fRefreshButton = new MJButton(fRefreshAction);
        fRefreshButton.setName("refresh button");
        fRefreshButton.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.Refresh")));
	
        fHelpButton = new MJButton(new HelpAction());
        fHelpButton.setName("help button");
        fHelpButton.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.Help")));

        bp.add(fRefreshButton);
        bp.add(eb);
        bp.add(cb);
        bp.add(fHelpButton);
        
        getContentPane().add(bp, BorderLayout.SOUTH);

        // Stays disabled until a mouse press finds at least one selected row.
        fEditAction.setEnabled(false);

        MyColorListener cl = fColorListener = new MyColorListener();
        // Both registrations are removed again in closeWindow.
        ColorPrefs.addColorListener("ColorsText", cl);
        ColorPrefs.addColorListener("ColorsBackground", cl);
        
        // Re-evaluates the column resize mode every time the frame changes size.
        addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e) {
                    parentResized();
                }
            });
    }

    /**
     * Reuses the existing window if there is one, otherwise builds it, then sets the size to
     * 500x300 and centres it. For a 1920x1080 screen the location is ((1920-500)/2, (1080-300)/2)
     * = (710, 390). The info listener is registered on every call, not only when the window is
     * built.
     */
    public static void invoke()
    {
        if (sSv == null) {
            sSv = new InfoXmlSourceViewer();
        }
        ProductInfoUtils.registerInfoListener(sSv);
        sSv.setTitle(sRes.getString("WindowTitle"));

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        sSv.setSize(500, 300);
        
        Rectangle curBounds = sSv.getBounds();
        sSv.setLocation((screenSize.width - curBounds.width) / 2,
                               (screenSize.height - curBounds.height) / 2);
        
        sSv.setVisible(true);
    }
    
    /**
     * Stretches the columns to fill the view when they are narrower than it, otherwise keeps their
     * widths and lets the table scroll sideways. With preferred widths 200 and 300 the sum is 500,
     * so a 600-pixel-wide scroll pane gives AUTO_RESIZE_ALL_COLUMNS and a 450-pixel one gives
     * AUTO_RESIZE_OFF. A width of 0, as before layout, always gives AUTO_RESIZE_OFF.
     */
    private void parentResized()
    {
        int width = 0;
        TableColumnModel model;
        int n;

        model = fTable.getColumnModel();
        
        for (n = 0 ; n < model.getColumnCount() ; n++) {
            width += model.getColumn(n).getPreferredWidth();
        }

        if (fScrollpane.getWidth() > 0 && width < fScrollpane.getWidth()) {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }

    /**
     * Undoes the registrations made by the constructor and invoke, disposes the frame and clears
     * the shared instance so that invoke will build a new one.
     */
    private void closeWindow()
    {
        ProductInfoUtils.unregisterInfoListener(this);
        ColorPrefs.removeColorListener("ColorsText", fColorListener);
        ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
        dispose();
        sSv = null;
    }

    /**
     * Read-only model: isCellEditable returns false for every cell, so no cell can be edited from
     * the table.
     */
    class CustomModel extends DefaultTableModel {
        public CustomModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * The rows are formatted on the calling thread, and only the model changes run later on the
     * Swing event thread. Each removal and addition fires a model event that resets the sorter's
     * order, so after a refresh the rows appear unsorted.
     */
    public void infoChanged(Product[] products)
    {
        final String[][] data = formatData(products);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSorter.removeAllRows();
                for (int i = 0 ; i < data.length ; i++) {
                    // Each row is copied into a fresh two-element array for addRow.
                    String[] rowData = {data[i][0], data[i][1]};
                    fSorter.addRow(rowData);
                }
            }
        });
    }


    private String [][] getData()
    {
        return formatData(ProductInfoUtils.getAllProductsInfo());
    }

    /**
     * Builds a two-column array of display name and file name, keeping input order and skipping
     * products whose file name is null. The two AWT lists grow in step, one entry each per kept
     * product, so index n in both refers to the same product. When getProductNameEndsWithType is
     * true and the category is toolbox or blockset, a space and the matching word from the bundle
     * are appended; any other category keeps the bare name. An empty input gives an array with no
     * rows.
     */
    private String [][] formatData(Product[] products)
    {
        List nameList = new List();
        List fileList = new List();
        String [][] data;
        String name;
        int n;
        
        for (n = 0 ; n < products.length ; n++) {
            String filename = products[n].getFilename();
 
            if (filename != null) {
                name = products[n].getName();
                if (products[n].getProductNameEndsWithType()) {
                    if (products[n].getCategory().equals("toolbox")) {
                        name = name.concat(" ").
                                concat(sRes.getString("name.toolbox"));
                    } else if (products[n].getCategory().equals
                               ("blockset")) {
                        name = name.concat(" ").
                                concat(sRes.getString("name.blockset"));
                    }
                }
                nameList.add(name);
                fileList.add(products[n].getFilename());
            }
        }
        
        data = new String[nameList.getItemCount()][2];
        for (n = 0 ; n < nameList.getItemCount() ; n++) {
            data[n][0] = nameList.getItem(n);
            data[n][1] = fileList.getItem(n);
        }
        return data;
    }
    
    /**
     * Opens the file in column 1 of each selected row in the editor, one call per row, with the
     * wait cursor shown meanwhile.
     */
    private void editSelectedFiles()
    {
        // Set the wait cursor while the documents open.
        sSv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        int [] selection = fTable.getSelectedRows();
        int n;
        
        for (n = 0 ; n < selection.length ; n++) {
            // fTable.getModel() is the SortDecorator, so the displayed row index is translated to
            // the underlying model row before the file name is read.
            String file = (String) fTable.getModel().getValueAt(selection[n], 1);
            
            MLEditorServices.openDocument(file);
        }
        sSv.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Only asks for the product info to be re-parsed; the table changes when infoChanged is called
     * back on this window, which invoke registered as an info listener.
     */
    private void refreshMenu()
    {
        ProductInfoUtils.clearAndReparseProducts();
    }

    private void setTextColor()
    {
        if (fTable != null) {
            fTable.setForeground(ColorPrefs.getTextColor());
        }
    }

    private void setBackgroundColor()
    {
        Color c = ColorPrefs.getBackgroundColor();
        
        if (fTable != null) {
            fTable.setBackground(c);
        }
        if (fScrollpane != null) {
            fScrollpane.getViewport().setBackground(c);
        }
    }
    
    /**
     * Moves focus out of the table: forward goes to the refresh button, the first in the button
     * panel, and backward to the help button, the last.
     */
    private void tabFromResults(boolean forward)
    {
        if (forward) {
            fRefreshButton.requestFocus();
        } else {
            fHelpButton.requestFocus();
        }
    }
    
    /**
     * Sorts by the model column under the click, converting from view order in case the columns
     * were dragged. The repaint is needed because sort only permutes the index array and fires no
     * model event.
     */
    class HeaderMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e)
        {
            TableColumnModel colModel = fTable.getColumnModel();
            int index = colModel.getColumnIndexAtX(e.getX());
            int modelIndex = fTable.convertColumnIndexToModel(index);
            
            fSorter.sort(modelIndex);
            fTable.repaint();
        }
    }
    
    /**
     * A TableModel view over a CustomModel whose indexes array maps each displayed row to a model
     * row. Reads and writes go through that mapping; listener calls go straight to the real model.
     */
    class SortDecorator implements TableModel, TableModelListener 
    {
    
        private CustomModel realModel;
        private int[] indexes;
        /**
         * Starts true, so the first sort of any column is ascending; the flag is shared by all
         * columns and flips on each sort.
         */
        private boolean fSortedInReverse = true;
    
        public SortDecorator(CustomModel realTableModel) 
        {
            if (realTableModel == null) {
                throw new IllegalArgumentException("null models are not allowed");
            }
            realModel = realTableModel;
            realModel.addTableModelListener(this);
            allocate();
        }
    
        public Object getValueAt(int row, int column) 
        {
            // Rebuilds the mapping if the model has gained rows the array does not cover, which
            // also drops any sort order.
            if (realModel.getRowCount() > indexes.length) {
                allocate();
            }
            return realModel.getValueAt(indexes[row], column);
        }
    
        public void setValueAt(Object value, int row, int column) 
        {
            realModel.setValueAt(value, indexes[row], column);
            if (realModel.getRowCount() > indexes.length) {
                allocate();
            }
        }
    
        /**
         * Removes the front row as many times as there were rows at the start; each removal fires
         * an event that reallocates indexes.
         */
        public void removeAllRows()
        {
            int n;
            int nRows = fSorter.getRowCount();

            for (n = 0 ; n < nRows ; n++) {
                realModel.removeRow(0);
            }
        }

        public void tableChanged(TableModelEvent tableModelEvent) 
        {
            allocate();
        }
    
        /**
         * In-place exchange sort on indexes with O(n²) comparisons, alternating direction on each
         * call. compare(a, b) is negative when b's value sorts before a's, so the forward pass
         * swaps the smaller value into position p and gives ascending order: b, a, c becomes a, b,
         * c. The reverse pass moves the smaller value toward the end instead, giving c, b, a.
         */
        public void sort(int column)
        {
            int c;
            int p;
            int rowCount = getRowCount();

            if (!fSortedInReverse) {
                /*
                 * Sort in reverse order.
                 */
                for (p = rowCount ; p > 0 ; p--) {
                    for (c = p - 1 ; c > 0 ; c--) {
                        int result = compare(indexes[p - 1], indexes[c - 1], column);
                        if (result < 0) {
                            swap(c - 1, p - 1);
                        }
                    }
                }
                fSortedInReverse = true;
                return;
            }

            /*
             * Sort in forward order.
             */
            for (p = 0 ; p < rowCount ; p++) {
                for (c = p + 1 ; c < rowCount ; c++) {
                    int result = compare(indexes[p], indexes[c], column);
                    if (result < 0) {
                        swap(p, c);
                    }
                }
            }
            fSortedInReverse = false;
        }
    
        /**
         * Swaps only the two mapping entries; the real model's rows stay where they are.
         */
        public void swap(int n, int m)
        {
            int i = indexes[n];
            indexes[n] = indexes[m];
            indexes[m] = i;
        }
    
        /**
         * Compares the string forms of two model cells in reversed order and clamps the result to
         * -1, 0 or 1; for values a and b, b.compareTo(a) is 1, so the result is 1. Both cells must
         * be non-null.
         */
        public int compare(int row1, int row2, int column)
        {
            Object o1 = realModel.getValueAt(row1, column);
            Object o2 = realModel.getValueAt(row2, column);
            int result = o2.toString().compareTo(o1.toString());

            return (result < 0) ? -1 : (result > 0) ? 1 : 0;
        }

        /**
         * Resets the mapping to the identity for the current row count, discarding any sort order.
         */
        private void allocate()
        {
            indexes = new int[getRowCount()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = i;
            }
        }
    
        public int getRowCount() { return realModel.getRowCount(); }
    
        public int getColumnCount() { return realModel.getColumnCount(); }
    
        public String getColumnName(int column) { return realModel.getColumnName(column); }
    
        public Class getColumnClass(int column) { return realModel.getColumnClass(column); }
    
        public boolean isCellEditable(int row, int column) { return realModel.isCellEditable(row, column); }
    
        /**
         * Listeners are attached to the real model, so they receive its row indexes, not the
         * sorted ones.
         */
        public void addTableModelListener(TableModelListener listener) 
        {
            realModel.addTableModelListener(listener);
        }
    
        public void removeTableModelListener(TableModelListener listener) 
        {
            realModel.removeTableModelListener(listener);
        }
    
        public void addRow(Object[] rowData)
        {
            realModel.addRow(rowData);
        }
    
    }    // End class SortDecorator
    
    class ClickMouseListener extends MouseAdapter
    {        
        /**
         * Enables the edit action from the selection at press time. The popup is checked here and
         * on release because platforms differ in which event they mark as the popup trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            int [] rows = fTable.getSelectedRows();

            fEditAction.setEnabled(rows.length > 0);
            
            if (e.isPopupTrigger()) {
                Object o = e.getSource();
                
                if (o instanceof Component) {
                    fPop.show((Component) o, e.getX(), e.getY());
                }
            }
        }
        
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger()) {
                Object o = e.getSource();
                
                if (o instanceof Component) {
                    fPop.show((Component) o, e.getX(), e.getY());
                }
            } else if (e.getClickCount() == 2) {
                // A double click that is not a popup trigger opens the selected files.
                editSelectedFiles();
            }
        }
    };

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
    
    class HelpAction extends MJAbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("button.Help"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Opens the start_button_config topic from the matlab_env map file of the matlab help.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "start_button_config");
        }
    }
    
    private class MyKeyListener implements KeyListener 
    {
        public void keyTyped(KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }

        public void keyPressed(KeyEvent e)
        {
            int key = e.getKeyCode();
            
            // Enter is consumed on press so the table does not move the selection to the next row;
            // the files open on release instead.
            if (key == KeyEvent.VK_ENTER) {
                e.consume();
            } else if (key == KeyEvent.VK_TAB) {
                // Only a plain Shift modifier moves backward; Shift together with any other
                // modifier moves forward.
                tabFromResults(e.getModifiers() != KeyEvent.SHIFT_MASK);
                e.consume();
            }
        }

        public void keyReleased(KeyEvent e)
        {
            int key = e.getKeyCode();

            if (key == KeyEvent.VK_ENTER) {
                editSelectedFiles();
            }
            // Every released key is consumed, not only Enter.
            e.consume();
        }
    }  

    private class MyColorListener implements PrefListener
    {        
        public void prefChanged(PrefEvent event)
        {
            // One listener serves both keys registered in the constructor, so the key decides
            // which colour to reapply.
            if (event.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

}
