/*
 * Handles labels that carry no data: every conversion yields null and display yields empty text,
 * whatever the input. LabelDataHandlerFinder also returns a new instance of it for type names it
 * does not know.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations;

import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class NullLabelDataHandler implements LabelDataHandler<Object> {

    @Override
    public Object convertFromString(final String data) {
        return null;  // No data
    }

    @Override
    public String convertToString(final Object data) {
        return null;  // No data
    }
    
    @Override
    public String display(final Object data) {
        return "";
    }

    @Override
    public String getTypeName() {
        return "None";
    }

    @Override
    public Class<?> getHandledClass() {
        // No value is ever produced, so the handler reports its own class as the handled class.
        return NullLabelDataHandler.class;
    }

    @Override
    public String getMatlabDataType() {
        return "none";
    }

    @Override
    public String getDisplayTypeName() {
        return SlProjectResources.getString("label.data.type.none");
    }

}
