package com.mathworks.mlwidgets.array;

/** Viewer panel for a StructureTable, with the variable's menu bar and tool bar. */
public class StructurePanel extends AbstractTypedViewer
{
    public StructurePanel(StructureTable table)
    {
        super(table, table.getVariableName());
    }
}
