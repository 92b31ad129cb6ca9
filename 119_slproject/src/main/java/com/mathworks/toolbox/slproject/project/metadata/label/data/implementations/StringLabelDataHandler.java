/*
 * Passes label text through unchanged in both directions, so stored text and the value are the
 * same string.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class StringLabelDataHandler implements LabelDataHandler<String> {

    @Override
    public String convertFromString(final String data) {
        // Unlike the numeric and logical handlers, empty text stays empty rather than becoming
        // null, and null stays null.
        return data;
    }

    @Override
    public String convertToString(final String data) throws ProjectException {
        return data;
    }
    
    @Override
    public String display(final String data) {
        // Only display maps null to empty text; both conversions keep null.
        if (data == null) {
            return "";
        } else {
            return data;
        }
    }

    @Override
    public String getTypeName() {
        return "String";
    }

    @Override
    public Class<?> getHandledClass() {
        return String.class;
    }

    @Override
    public String getMatlabDataType() {
        return "char";
    }

    @Override
    public String getDisplayTypeName() {
        return SlProjectResources.getString("label.data.type.string");
    }

}
