package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.recordlist.RecordlistTable;

/** The fields of a 1x1 structure variable and their values, in a record list. */
public class StructureTable extends RecordlistTable implements UpdatableData
{
    private final MatlabStructureModel fModel;

    public StructureTable(String varName)
    {
        this(new MatlabStructureModel(varName));
    }

    public StructureTable(MatlabStructureModel model)
    {
        super(model);
        fModel = model;
        model.refresh();
    }

    String getVariableName()
    {
        return fModel.getVariableName();
    }

    public void updateData()
    {
        fModel.refresh();
    }
}
