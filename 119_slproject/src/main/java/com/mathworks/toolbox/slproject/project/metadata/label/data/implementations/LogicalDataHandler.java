/*
 * Converts label values between stored text and Boolean, with null and empty text meaning no
 * value; conversion never throws.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LogicalDataHandler implements LabelDataHandler<Boolean> {

    @Override
    public Boolean convertFromString(final String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        
        // Boolean.valueOf returns true only for "true" in any letter case. So "TRUE" gives true,
        // while "yes" or "1" give false rather than an error.
        return Boolean.valueOf(data);
    }
    
    @Override
    public String convertToString(final Boolean data) throws ProjectException {
        if (data == null) {
            return null;
        } else {
            // Writes "true" or "false", which convertFromString reads back unchanged.
            return data.toString();
        }
    }
    
    @Override
    public String display(final Boolean data) {
        if (data == null) {
            return "";
        } else {
            return String.valueOf(data);
        }
    }

    @Override
    public String getTypeName() {
        return "Logical";
    }

    @Override
    public Class<?> getHandledClass() {
        return Boolean.class;
    }

    @Override
    public String getMatlabDataType() {
        return "logical";
    }

    @Override
    public String getDisplayTypeName() {
        return SlProjectResources.getString("label.data.type.logical");
    }

}
