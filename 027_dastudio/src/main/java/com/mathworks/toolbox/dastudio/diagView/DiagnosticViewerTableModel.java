/*
 * Read-only, five-column table model for the diagnostic viewer, with ImageIcons in column 0 and
 * headers for columns 1 to 4 taken from a resource bundle. It also installs a header mouse
 * listener: a left single click queues a runnable for MATLAB with the 1-based column number, and a
 * right press shows the viewer window's popup menu. The viewer, its UDD counterpart and the table
 * view are static, so every instance shares them and the latest assignment wins.
 * addMouseListenerToHeaderInTable must run before removeMouseListener, because it sets tableView.
 */
package com.mathworks.toolbox.dastudio.diagView;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

class DiagnosticViewerTableModel extends DefaultTableModel
{    
    static DiagnosticViewerWindow viewer; 
    static DiagnosticViewerInterface viewerUDD;

    MouseAdapter listMouseListener;
    static JTable tableView;
    private static java.util.ResourceBundle res =
        ResourceBundle.getBundle("com.mathworks.toolbox.dastudio.diagView.resources.RES_diagViewer");

    public DiagnosticViewerTableModel(DiagnosticViewerWindow v){
        super(0,5);
        viewer = v;
    }
    
    /**
     * The class for column 0 is looked up once and cached, so the renderer draws icons there.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return imageIconClass!=null ? imageIconClass :
            (imageIconClass = classForName("javax.swing.ImageIcon"));
            default: return super.getColumnClass(columnIndex);
            
        }
    }


    public void setDiagnosticViewer(DiagnosticViewerWindow v){
      this.viewer = v;
    }

    /**
     * Column 0 gets a blank header. For example, column 3 reads the bundle key
     * "diagView.table.header3".
     */
    public String getColumnName(int column){
        if(column == 0) { 
                char[] colName = { ' '}; // place a space
                return new String(colName);
        } else {
            return res.getString("diagView.table.header"+(new Integer(column)).toString());
        }      
    }
    
    public int getColumnCount() {
        return 5;
    }
    
    public boolean isCellEditable(int row, int col) { return false;}
    
    /**
     * Removes a row with the given index from the model.
     */
    public void removeRow(int row) {
        // Only the deleted index is reported to listeners.
        dataVector.removeElementAt(row);
        fireTableRowsDeleted(  row,row);
    }

    public void  removeMouseListener() {
        tableView.getTableHeader().removeMouseListener(listMouseListener);
    }

    public void  addMouseListenerToHeaderInTable(JTable table) {
        tableView = table;
        tableView.setColumnSelectionAllowed(false);  
        listMouseListener = new MouseAdapter() {

            /* MouseListener methods */

            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    TableColumnModel columnModel = tableView.getColumnModel();
                    
                    // Converting the view column to a model column keeps the reported column right
                    // after reordering. A click outside any column gives -1 and is ignored.
                    int viewColumn =  columnModel.getColumnIndexAtX(e.getX());
                    int column = tableView.convertColumnIndexToModel(viewColumn);

                    if(e.getClickCount() == 1 && column!= -1) { // single click
                        viewerUDD = viewer.getUDDDiagnosticViewer();
                        // The runnable receives a 1-based number, so model column 2 is sent as 3.
                        Runnable r = new DiagnosticViewerSetRunnable(viewerUDD,column+1) ;
			Matlab.whenMatlabReady(r);  
                    }
                }
            }
            public void mousePressed(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e) ){
                    Window comp = SwingUtilities.windowForComponent(tableView);
                    // Assumes the table sits inside a DiagnosticViewerWindow.
                    DiagnosticViewerWindow dv = (DiagnosticViewerWindow)comp;
                    JPopupMenu p = dv.getVisibPopupMenu();
                    p.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        tableView.getTableHeader().addMouseListener(listMouseListener);
    }

 static private Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so callers need no checked exception
            // handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

private static Class imageIconClass;

    }
