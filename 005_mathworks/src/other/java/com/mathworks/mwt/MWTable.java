/*
 * A table component whose constructors only hand their arguments to Table. Most of the code is a
 * demo main. It builds a 12x12 table in a frame, fills it with image, boolean and text cells, and
 * then changes the data's rows and columns. Above the table it places a color popup and a button,
 * each wired to a listener. The color listener and column 3 share one Style object. Changing that
 * style and repainting the table is how the popup recolors the column.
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
 * A table component.
 */
public class MWTable extends Table {

    /**
     * Writes the chosen color into the Style it holds, then repaints the table. The table has no
     * notice that the style changed, so without the repaint the cells that use this style would
     * keep the old color.
     */
    private static class
    MyColorListener implements ItemListener {
        private Style  fStyle;
        private MWTable fTable;
        MyColorListener(Style style, MWTable table) {
            super();
            fStyle = style;
            fTable = table;
        }
        public void
        itemStateChanged(ItemEvent ev) {
            // The cast assumes this listener is only registered on an MWColorChoice.
            MWColorChoice list = (MWColorChoice)ev.getItemSelectable();
            Color selColor = list.getSelectedColor();
            fStyle.setForeground(selColor);
            fTable.repaint();
        }
    }

    // Test listener used by main.
    private static class
    MyListener implements ItemListener, ValueListener, ActionListener {
        private Table fTable;
        MyListener(Table table) {
            super();
            fTable = table;
        }
        /**
         * Reports the selection's bounds. The first and last entries of each array are taken as
         * the top-left and bottom-right corners.
         */
        public void
        itemStateChanged(ItemEvent ev) {
            MWTable t = (MWTable)ev.getSource();
            
            int sel[];
            sel = t.getSelectedRows();
            int r1 = sel[0];
            int r2 = sel[sel.length - 1];

            sel = t.getSelectedColumns();
            int c1 = sel[0];
            int c2 = sel[sel.length - 1];

            System.out.println("the selection has changed");
            System.out.println("(r1,c1,r2,c2) = (" + r1 + ", " + c1 + ", " + r2 + ", " + c2 + ")");
            System.out.println("---------------------------------");
        }
        public void
        valueChanged(ValueEvent ev) {
            MWTable t = (MWTable)ev.getSource();
            int r = ev.getRow();
            int c = ev.getColumn();
            System.out.println("a value has changed");
            System.out.println("(r,c) = (" + r + ", " + c + ")");
            System.out.println("---------------------------------");
        }
        /**
         * The "Clear Selection" button in main is wired here, so a click clears the table's whole
         * selection.
         */
        public void
        actionPerformed(ActionEvent ev) {
            fTable.deselectAll();
        }
    }

    /**
     *  Constructs a table based on the given TableData.
     */
    public
    MWTable(TableData data) {
        super(data);
    }

    /**
     *  Constructs a table of dimension (rows x columns).
     */
    public
    MWTable(int rows, int columns) {
        super(rows, columns);
    }

    /**
     *  Constructs a 10x10 table.
     */
    public
    MWTable() {
        // Fixes the default size at 10 rows by 10 columns.
        this(10, 10);
    }


    public static void
    main(String args[]) {
        try {
            int cols = 12;
            int rows = 12;
            MWTable t = new MWTable(rows, cols);
            MWFrame f = new MWFrame("Table Test");

            MyListener list = new MyListener(t);
            
            // Rows take these images in turn through r % urls.length. For example, row 5 gets
            // index 1, the second entry.
            String urls[] = {"resources/copy.gif",
                             "resources/cut.gif",
                             "resources/debugger.gif",
                             "resources/history.gif"};

            t.setPreferredTableSize(10,2);
            t.addItemListener(list);
            t.addValueListener(list);
            t.setBorderStyle(0);
            
            t.getTableStyle().setEditable(true);

            t.setAnchorVisible(true);

            // column header options
            t.getColumnOptions().setHeaderSelectable(true);
            t.getColumnOptions().setResizable(true);
            t.getColumnOptions().setAutoLabel(1);


            // row header options
            t.getRowOptions().setHeaderSelectable(true);
            t.getRowOptions().setResizable(true);
            t.getRowOptions().setAutoLabel(1);

            t.getSelectionOptions().setMode(3);

            // vertical scrollbar options
            t.getVScrollbarOptions().setOverlappingHeader(false);

            // ditto for horiz scrollbar
            t.getHScrollbarOptions().setOverlappingHeader(false);
            t.getHScrollbarOptions().setMode(1);

            // Column 1 is made as wide as a default row is tall, which gives its boolean cells
            // roughly square bounds.
            t.setColumnWidth(1, t.getRowOptions().getDefaultHeight());

            Style aStyle = new Style(768);
            aStyle.setHAlignment(1);
            aStyle.setVAlignment(1);
            t.setColumnStyle(1, aStyle);

            Style stts = new Style(2048);
            stts.setCustomHilite(true);

            t.setColumnStyle(0, stts);

            // This flag flips after each row of column 1, so the values alternate: row 0 false,
            // row 1 true, row 2 false, and so on.
            boolean init = false;
            
            for (int c=0; c<cols; c++) {
                for (int r=0; r<rows; r++) {
                    if (c == 1) {
                        t.setCellData(r, c, new Boolean(init));
                        init = !init;
                    }
                    else if (c == 0) {
                        t.setCellData(r, c, new LabeledImageResource(urls[r%urls.length], "Image " + r));
                    }
                    else {
                        t.setCellData(r, c, "R" + r +   ", C" + c);
                    }
                }
            }

            // The data is changed after it has been filled. The table therefore shows a different
            // shape from the 12x12 grid just set up.
            t.getData().addRows(-1, 3);
            t.getData().removeColumns(3, 3);
            t.getData().removeRows(3, 3);

            f.add(t, BorderLayout.CENTER);

            //New Panel with gui items for testing stuff.
            MWPanel pnl = new MWPanel(new FlowLayout(FlowLayout.LEFT));
            pnl.add(new MWLabel("Column D Color:"));
            MWColorChoice colorPopup =  new MWColorChoice();
            colorPopup.addColor(new Color(0x000000));
            colorPopup.addColor(new Color(0xFF8080));
            colorPopup.addColor(new Color(0x80FF80));
            colorPopup.addColor(new Color(0x8080FF));
            colorPopup.addColor(new Color(0x404040));
            colorPopup.addColor(new Color(0x808080));
            colorPopup.addColor(new Color(0xc0c0c0));
            
            // The variable is reused for a new Style. The column 1 style set earlier stays
            // attached to that column.
            aStyle = new Style(2);
            // Starting from the popup's current selection makes the column's color match the popup
            // before the user changes anything.
            aStyle.setForeground(colorPopup.getSelectedColor());
            colorPopup.addItemListener(new MyColorListener(aStyle, t));
            pnl.add(colorPopup);
            
            MWButton b = new MWButton("Clear Selection");
            b.addActionListener(list);
            pnl.add(b);
            f.add(pnl, BorderLayout.NORTH);

            // This is the same Style object the color listener mutates, so a change in the popup
            // recolors column 3.
            t.setColumnStyle(3, aStyle);
            
            f.pack();
            f.setVisible(true);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
