package com.mathworks.toolbox.control.spreadsheet;

/**
 * The model of a spreadsheet table (STable): its popup menu, which cells are blank, whether the
 * first column is a leading (row-number) column, and the commands it sends on to its engine object.
 */
public interface STableModelInterface {
    String[] getMenus();

    void javasend(String command, String arg);

    boolean getBlankCell(int rowIndex, int columnIndex);

    boolean getLeadingCol();

    boolean getBlankRow(int rowIndex);

    boolean[] getMenuStatus();

    void writeUDDdata();

    void addSheetObjectListener(STable thisTable);
}
