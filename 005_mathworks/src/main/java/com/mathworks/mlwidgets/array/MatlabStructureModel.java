package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a 1x1 structure variable, one record each with its name and its value as the engine
 * displays it: refresh asks the engine to display the variable and reads each "name: value" line.
 */
public class MatlabStructureModel extends AbstractRecordlistModel
{
    public static final int FIELD = 0;
    public static final int VALUE = 1;

    private static Matlab sMatlab = new Matlab();

    private final String fVarName;
    private final Object fSemaphore = new Object();
    private List<String[]> fFields = new ArrayList<String[]>();

    public MatlabStructureModel(String varName)
    {
        fVarName = varName;
    }

    public String getVariableName()
    {
        return fVarName;
    }

    public void refresh()
    {
        sMatlab.eval("disp(" + fVarName + ")", new CompletionObserver() {
            public void completed(int status, Object result) {
                setDisplayText(result instanceof String ? (String) result : "");
            }
        });
    }

    /** Reads the fields from the text the engine displays for the structure. */
    void setDisplayText(String text)
    {
        List<String[]> fields = new ArrayList<String[]>();
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim();
                if (name.matches("[A-Za-z]\\w*")) {
                    fields.add(new String[] { name, line.substring(colon + 1).trim() });
                }
            }
        }
        synchronized (fSemaphore) {
            fFields = fields;
        }
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    public int getRecordCount()
    {
        synchronized (fSemaphore) {
            return fFields.size();
        }
    }

    public Object getValueAt(int row, int col)
    {
        synchronized (fSemaphore) {
            return row < fFields.size() ? fFields.get(row)[col] : null;
        }
    }

    public int getFieldCount()
    {
        return 2;
    }

    public String getFieldName(int fieldIndex)
    {
        return ArrayUtils.getResource(fieldIndex == FIELD ? "struct.field" : "struct.value");
    }

    public Class getFieldClass(int fieldIndex)
    {
        return String.class;
    }

    public int getPrimaryFieldIndex()
    {
        return FIELD;
    }

    public int getPresortFieldIndex()
    {
        return SORT_INDEX_NONE;
    }

    public int getPresortFieldOrder()
    {
        return SORT_ORDER_NONE;
    }

    public Object getSemaphore()
    {
        return fSemaphore;
    }
}
