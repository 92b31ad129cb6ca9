/*
 * Shows an STableModelInterface model as a spreadsheet. Clicking a column header selects that
 * whole column, blank rows and the leading column cannot be selected, and a right-click menu is
 * built from the model's menu names. Key releases, selection changes and menu choices are reported
 * through the model's javasend. setModel wires everything: the header listener, two restricted
 * selection models, the key listener, the model's UDD listener and the popup.
 * initialColumnRenderer styles column 0 like the header and is reapplied on every tableChanged,
 * because a structure change rebuilds the columns and drops their renderers.
 */
package com.mathworks.toolbox.control.spreadsheet;

import com.mathworks.mwswing.MJTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class STable extends MJTable
    implements MouseListener, ActionListener,
    KeyListener {
  // To allow for right mouse calls and other types of popdown menus.
  private JPopupMenu rmenu;
  /**
   * Indexed in step with the model's menu names and getMenuStatus flags; null when there is no
   * popup.
   */
  private JMenuItem[] menu;
  // to mark the current entry.
  private boolean userentry = false;
  protected JTableHeader h1;
  protected TableColumn leftColumn;
  /**
   * Rows selected at the last acknowledge that found a change; null before then.
   */
  protected int[] selectedRows;
  private SheetObjectListener listener;
  private DefaultTableCellRenderer noEditRenderer =
      new DefaultTableCellRenderer();

  public STable(STableModelInterface model) {
    super();
    // An alpha of 0.1 gives blank cells a faint dark-blue tint over the normal background.
    noEditRenderer.setBackground(new Color(0.0f, 0.0f, 0.2f, 0.1f));
    setModel(model);
  }

  public void setModel(STableModelInterface model) {
    super.setModel((javax.swing.table.TableModel) model);
    h1 = getTableHeader();
    h1.setReorderingAllowed(false);
    h1.setVisible(true);
    setCellSelectionEnabled(true);
    setRowSelectionAllowed(true) ;
    setColumnSelectionAllowed(true);
    h1.addMouseListener(this);
    // Swapping in these models lets the model's blank-row and leading-column rules govern which
    // cells count as selected.
    setSelectionModel(new limitRowSelectionModel());
    getColumnModel().setSelectionModel(new limitColSelectionModel());
    this.addKeyListener((KeyListener) this);
    // The model may attach a UDD listener that reloads its data and repaints this table.
    model.addSheetObjectListener(this);
    rmenu = new JPopupMenu();
    String[] rightmenus =
        ((STableModelInterface)(getModel())).getMenus();
    // Only the first name is tested: if it is empty, no popup is built even when later names are
    // not, and the array must have at least one entry.
    if (rightmenus[0].length() > 0) {
      menu = new JMenuItem[rightmenus.length];
      for (int i = 0; i <= rightmenus.length - 1; i++) {
        menu[i] = new JMenuItem(rightmenus[i]);
        menu[i].addActionListener(this);
        rmenu.add(menu[i]);
      }
      this.add(rmenu);
      rmenu.setLightWeightPopupEnabled(false);
      addMouseListener(new PopupListener());
    }
    initialColumnRenderer();
  }

  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    initialColumnRenderer();
  }

  public void actionPerformed(ActionEvent e) {
    JMenuItem source = (JMenuItem) (e.getSource());
    ((STableModelInterface)(getModel())).javasend("rightmenuselect",source.getText()) ;
  }

  /**
   * Cells the model marks blank get the tinted renderer; all others keep the default.
   */
  public TableCellRenderer getCellRenderer(int Row, int Col) {
    if (((STableModelInterface)(getModel())).getBlankCell(Row, Col)) {
      return noEditRenderer;
    }else{
      return super.getCellRenderer(Row,Col);
    }
  }

  /**
   * Returns null when the model supplied no menu names.
   */
  public JMenuItem[] getContextMenus() {
    return menu;
  }

  public void mousePressed(MouseEvent e) {
    if (e.getSource() == h1) {
      // Reordering is disabled, so view and model indices coincide here.
      int vColIndex = columnModel.getColumnIndexAtX(e.getX()) ;
      int mColIndex = convertColumnIndexToModel(vColIndex);
      // Clicking the header of model column 0 selects nothing.
      if (e.getClickCount() == 1 && mColIndex > 0) {
        int vColIndexS = getSelectedColumn() ;
        // Shift extends from the currently selected column to the clicked one across all rows; for
        // example, with column 2 selected, a shift-click on 5 adds columns 2 to 5. An anchor of 0
        // or none (-1) falls through to a plain click.
        if (e.isShiftDown() && vColIndexS > 0) {
          if (getRowCount() > 0) {
            addRowSelectionInterval(0, getRowCount() - 1);
          }
          addColumnSelectionInterval(vColIndexS, mColIndex);
        } else {
          // Ctrl keeps the existing selection and adds the clicked column to it.
          if (!e.isControlDown()) {
            clearSelection();
          }
          if (getRowCount() > 0) {
            addRowSelectionInterval(0, getRowCount() - 1);
          }
          addColumnSelectionInterval(mColIndex, mColIndex);
        }
      }
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void keyPressed(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}

  /**
   * Every key release sends "userentry", whatever the key.
   */
  public void keyReleased(KeyEvent e) {
    ((STableModelInterface)(getModel())).javasend("userentry","");
  }

  public void initialColumnRenderer() {
    // h1 is null until setModel(STableModelInterface) runs, for example when the superclass
    // constructor triggers tableChanged.
    if (h1 != null && this.getColumnCount() > 0) {
      DefaultTableCellRenderer cellRenderer =
          new DefaultTableCellRenderer();
      // Only the RGB part of the header colour is copied, so the renderer's background is opaque.
      cellRenderer.setBackground(new Color(h1.getBackground().getRed(),
          h1.getBackground().getGreen(),
          h1.getBackground().getBlue() ));
      if (((STableModelInterface)(getModel())).getLeadingCol()) {
        cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      }else{
        cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
      }
      getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
    }
  }

  /**
   * Reports a selection change only once: the rows are compared element by element with the last
   * stored set. For {1,2} against {1,2}, the match count of 2 equals the length, so the method
   * returns. For {1,2} against {1,3}, the count is 1, so it repaints and sends "userentry".
   */
  public void acknowledge() {
    int[] thisSelectedRows = getSelectedRows();
    int numberMatchRows = 0;
    if (selectedRows != null &&
        selectedRows.length == thisSelectedRows.length) {
      for (int i = 0; i <= selectedRows.length - 1; i++) {
        if (selectedRows[i] == thisSelectedRows[i]) {
          numberMatchRows++;
        }
      }
    }
    // With no stored rows and an empty selection, 0 equals 0, so the method returns without
    // storing anything.
    if (thisSelectedRows.length == numberMatchRows) {
      return;
    }
    if (this.getModel() != null) {
      this.repaint();
      ((STableModelInterface)(getModel())).javasend("userentry","");
    }
    selectedRows = thisSelectedRows;
  }

  class PopupListener extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      // Called on release so that the selection made by the press is already in place.
      acknowledge();
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        boolean[] menuEnabler =
          ((STableModelInterface)(getModel())).getMenuStatus();
        // The model's flags apply only when something is selected; otherwise every item is
        // disabled. The loop runs over the flags, so there must not be more flags than menu items.
        if (getSelectedRowCount() > 0 || getSelectedColumnCount() > 0) {
          for (int i = 0; i < menuEnabler.length; i++) {
            menu[i].setEnabled(menuEnabler[i]);
          }
        }else{
          for (int i = 0; i < menuEnabler.length; i++) {
            menu[i].setEnabled(false);
          }
        }
        rmenu.show(e.getComponent(),
            e.getX(), e.getY());
      }
    }
  }

  /**
   * Blank rows are never reported as selected, and a selection request that ends on a negative
   * index or on a blank row is ignored.
   */
  class limitRowSelectionModel extends DefaultListSelectionModel {

    public boolean isSelectedIndex(int rowIndex) {
      if (rowIndex < 0 ||
          ((STableModelInterface)(getModel())).getBlankRow(rowIndex)) {
        return false;
      }else{
        return super.isSelectedIndex(rowIndex);
      }
    }

    /**
     * Only index1 is checked: blank rows between index0 and index1 are still stored, but
     * isSelectedIndex hides them.
     */
    public void setSelectionInterval(int index0, int index1) {
      if (index1 >= 0 &&
          !((STableModelInterface)(getModel())).getBlankRow(index1)) {
        super.setSelectionInterval(index0, index1);
      }
    }
  }

  /**
   * When the model has a leading column, column 0 is never reported as selected, even after it has
   * been added to the selection.
   */
  class limitColSelectionModel extends DefaultListSelectionModel {

    public boolean isSelectedIndex(int colIndex) {
      if (((STableModelInterface)(getModel())).getLeadingCol() && colIndex == 0) {
        return false;
      }else{
        return super.isSelectedIndex(colIndex);
      }
    }
  }
}
