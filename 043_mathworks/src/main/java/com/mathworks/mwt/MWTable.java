/*
 * MWTable is a thin subclass of Table whose constructors only pass data or a size to the
 * superclass. The main method builds a demo window. It makes a 12 by 12 table and sets its
 * options, then fills column 0 with image resources, column 1 with alternating Booleans and the
 * rest with text. One MyListener prints selection and value changes and clears the selection when
 * the button is pressed. MyColorListener recolors column 3 through a shared Style when the color
 * choice changes.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A table component; this class simply extends
 * com.mathworks.mwt.table.Table.
 */

public class MWTable extends Table {
    /**
     * Constructs a table using the provided TableData to represent
     * the contents.
     */
    public MWTable(TableData data) {
	super(data);
    }

    /**
     * Constructs a table with the provided size.
     */
    public MWTable(int rows, int cols) {
	super(rows, cols);
    }

    /**
     * Constructs a default table.
     */
    public MWTable() {
	// The default table delegates to the sized constructor with 10 rows and 10 columns.
	this(10, 10);
    }

    // For test app
    private static class MyColorListener implements ItemListener {
	private Style fStyle;
	private MWTable fTable;

	MyColorListener(Style style, MWTable table) {
	    fStyle = style;
	    fTable = table;
	}

	/**
	 * The cast means this listener only works when registered on an MWColorChoice. The Style is
	 * changed in place, so every column holding it picks up the color, and the repaint makes the
	 * change visible.
	 */
	public void itemStateChanged(ItemEvent e) {
	    MWColorChoice choice = (MWColorChoice) e.getItemSelectable();

	    fStyle.setForeground(choice.getSelectedColor());

	    fTable.repaint();
	}
    }

    /**
     * One instance serves as item, value and action listener; fTable is used only by
     * actionPerformed.
     */
    private static class MyListener implements ItemListener, ValueListener,
                                               ActionListener {
        private Table fTable;
        
        MyListener(Table table) {
	    fTable = table;
	}
        
	// For the item listener
        public void itemStateChanged(ItemEvent e) {
            // The event source must be an MWTable, or the cast throws ClassCastException.
            MWTable t = (MWTable) e.getSource();

            int[] r = t.getSelectedRows();
            int[] c = t.getSelectedColumns();

            System.out.println("the selection has changed");

            // This prints the first and last selected row and column as corners, e.g. rows {2,3,4}
            // and columns {1,2} print (2, 1, 4, 2). An empty selection array throws
            // ArrayIndexOutOfBoundsException here.
            System.out.println("(r1,c1,r2,c2) = (" + r[0] + ", " + c[0] + ", " +
                               r[r.length-1] + ", " + c[c.length-1] + ")");

            System.out.println("---------------------------------");
        }

        // For the value listener
        public void valueChanged(ValueEvent e) {
            MWTable t = (MWTable) e.getSource();

            int r = e.getRow();
            int c = e.getColumn();

            System.out.println("a value has changed");
            System.out.println("(r,c) = (" + r + ", " + c + ")");

            System.out.println("---------------------------------");
        }
        
        public void actionPerformed(ActionEvent e) {
            // This clears the selection of the table given to the constructor, not of the event
            // source.
            fTable.deselectAll();
        }
    }


    /** a simple test app - shows off most of the table options and features. */
    public static void main(String argv[]) {
        // Any Throwable raised while building the window is caught and only printed.
        try {
            int numCols = 12;
            int numRows = 12;

            MWTable table = new MWTable(numRows, numCols);

            MWFrame frame = new MWFrame("Table Test");

            MyListener listener = new MyListener(table);

	    // image :
	    String[] imageNameList =
		new String[] {"resources/copy.gif",
			      "resources/cut.gif",
			      "resources/debugger.gif",
			      "resources/history.gif"};

	    table.setPreferredTableSize(10, 2);
	    table.addItemListener(listener);
            table.addValueListener(listener);
	    table.setBorderStyle(0);

	    table.getTableStyle().setEditable(true);

	    table.setAnchorVisible(true);
	    
	    table.getColumnOptions().setHeaderSelectable(true);
	    table.getColumnOptions().setResizable(true);
	    table.getColumnOptions().setAutoLabel(1);

	    table.getRowOptions().setHeaderSelectable(true);
	    table.getRowOptions().setResizable(true);
	    table.getRowOptions().setAutoLabel(1);

	    table.getSelectionOptions().setMode(3);

	    table.getVScrollbarOptions().setOverlappingHeader(false);
	    table.getHScrollbarOptions().setOverlappingHeader(false);
	    
	    table.getHScrollbarOptions().setMode(1);

	    // Column 1 is made as wide as a default row is tall.
	    table.setColumnWidth(1, table.getRowOptions().getDefaultHeight());

	    // for column 1
	    Style colStyle = new Style(768);
	    colStyle.setHAlignment(1);
	    colStyle.setVAlignment(1);
	    // This style goes to column 1, which the loop below fills with Booleans.
	    table.setColumnStyle(1, colStyle);

	    Style clrStyle = new Style(2048);
	    clrStyle.setCustomHilite(true);
	    table.setColumnStyle(0, clrStyle);

	    boolean boolVal = false;

	    // In column 1, boolVal flips after each row, so rows alternate false, true, false and so
	    // on, starting at row 0. In column 0, images cycle by r % 4, e.g. row 5 gets
	    // "resources/cut.gif" labelled "Image 5".
	    for(int c = 0; c < numCols; c++) {
		for(int r = 0; r < numRows; r++) {
		    if(c == 1) {
			table.setCellData(r, c, new Boolean(boolVal));
			boolVal = !boolVal;
		    }
		    else if(c == 0) {
			table.setCellData(r, c, new LabeledImageResource(imageNameList[r %
							    imageNameList.length],
						     "Image " + r));
		    }
		    else {
			table.setCellData(r, c, "R" + r + ", C" + c);
		    }
		}
	    }

	    // The data model is edited after all cells are filled, adding rows and removing columns
	    // and rows.
	    table.getData().addRows(-1, 3);
	    table.getData().removeColumns(3, 3);
	    table.getData().removeRows(3, 3);

	    frame.add(table, BorderLayout.CENTER);

            MWPanel choicePanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
            MWLabel selectLabel = new MWLabel("Column D Color:");
            choicePanel.add(selectLabel);
	    
	    MWColorChoice colorChoice = new MWColorChoice();

	    colorChoice.addColor(new Color(0, 0, 0));
	    colorChoice.addColor(new Color(255, 128, 128));
	    colorChoice.addColor(new Color(128, 255, 128));
	    colorChoice.addColor(new Color(128, 128, 255));
	    colorChoice.addColor(new Color(64, 64, 64));
	    colorChoice.addColor(new Color(128, 128, 128));
	    colorChoice.addColor(new Color(192, 192, 192));

	    // The style starts with the choice's current color, so column 3 matches the choice before
	    // any change.
	    Style dStyle = new Style(2);
	    dStyle.setForeground(colorChoice.getSelectedColor());

	    // The listener holds the same dStyle object that is later set on column 3, so color
	    // changes reach that column.
	    colorChoice.addItemListener(new MyColorListener(dStyle, table));
            choicePanel.add(colorChoice);

            MWButton deselectButton = new MWButton("Clear Selection");

            deselectButton.addActionListener(listener);

            choicePanel.add(deselectButton);
	    
	    frame.add(choicePanel, BorderLayout.NORTH);
	  
	    // Index 3 refers to the column layout left after the removals above.
	    table.setColumnStyle(3, dStyle);

	    // The frame is sized to its components' preferred sizes before it is shown.
	    frame.pack();

	    frame.setVisible(true);
	}
	catch(Throwable t) {t.printStackTrace();}
    }
}
