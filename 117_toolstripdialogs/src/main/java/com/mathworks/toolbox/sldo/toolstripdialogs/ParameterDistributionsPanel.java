package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ResourceBundle;

/**
 * The ParameterDistributionsPanel class is the UI component that displays
 * the Parameter Distribution table and contains all its functionality.
 */
public class ParameterDistributionsPanel extends MJPanel {
  /* Private class data */
  /** Serial number. */
  private static final long serialVersionUID = 24362462;

  /** Table to display the parameter distributions. */
  private ParameterDistributionsTable fTable;

  /** Message bundle with the localized strings. */
  private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");


  /* Class constructor */
  /**
   * Constructor of the class.
   */
  public ParameterDistributionsPanel() {
    setName("pnlParameterDistributions");
    setLayout(new BorderLayout(5,5));

    // Nine columns: parameter, distribution, three unnamed label/value pairs (columns 2 to 7), and
    // cross-correlated. The table's width array expects exactly nine.
    String[] columnNames = {msgBundle.getString("lblParameterDistributionsTable_Parameter"),
                            msgBundle.getString("lblParameterDistributionsTable_Distribution"),
                            "", "", "", "", "", "",
                            msgBundle.getString("lblParameterDistributionsTable_CrossCorrelated")};
    fTable = new ParameterDistributionsTable(columnNames);

    // The table sits in a scroll pane so its column headers are shown and extra rows can scroll.
    MJScrollPane spTable = new MJScrollPane(fTable);
    spTable.setBackground(Color.white);
    setBackground(Color.white);
    add(spTable, BorderLayout.CENTER);
  } // ParameterDistributionsPanel()


  /* Public methods */
  /**
   * Accessor method to get the table component
   *
   * @return table Table of the parameter distributions
   */
  public ParameterDistributionsTable getTable() {
    return fTable;
  } // getTable()


  /**
   * Main method for unit-testing.
   */
  public static void main(String[] args) {
    ParameterDistributionsPanel pnl = new ParameterDistributionsPanel();
    ParameterDistributionsTable tbl = pnl.getTable();

    // Each row follows the column layout. An unused pair holds empty strings, which leaves its
    // value cell unboxed and not editable.
    Object[][] data = {{"Delay", "Uniform", "lower:", "0.0045", "upper:", "0.0055", "", "", true},
                       {"Gain", "Uniform", "lower:", "0.72", "upper:", "0.88", "", "", false},
                       {"Tc", "Uniform", "lower:", "13.5", "upper:", "16.5", "", "", false},
                       {"P", "Poisson", "lambda:", "0.5", "", "", "", "", false},
                       {"Delay", "Normal", "mu:", "0.02", "sigma:", "0.005", "", "", true},
                       {"Foo", "Bar", "a:", "[1.1 2]", "b:", "[2.2 3.14]", "c:", "3.1", false}
    };
    // These names fill the combo box editor of the distribution column.
    String[] distrs = {"Uniform", "Normal", "Bar", "Poisson"};

    tbl.setData(data);
    tbl.setDistributions(distrs);

    MJFrame frame = new MJFrame("Unit Test - Parameter Distributions Panel");
    frame.getContentPane().add("Center", pnl);
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  } // main()

} // ParameterDistributionsPanel
