/*
 * Converts label values between stored text and Double, treating null and empty text as no value.
 * Unparsable text is reported as a NumberParsingException that names this handler's type.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations;

import com.mathworks.toolbox.slproject.Exceptions.NumberParsingException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class DoubleLabelDataHandler implements LabelDataHandler<Double> {

    @Override
    public Double convertFromString(final String data) throws ProjectException {
        // Empty text is mapped to null here because Double.valueOf would reject it.
        if (data == null || data.isEmpty()) {
            return null;
        }
        
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "2.5", " 1e3"
            // (giving 1000.0) or "NaN"; text like "abc" reaches the catch.
            return Double.valueOf(data);
        } catch (NumberFormatException nfe) {
            throw new NumberParsingException(data, getTypeName(), nfe);
        }
    }

    @Override
    public String convertToString(final Double data) throws ProjectException {
        if (data == null) {
            return null;
        } else {
            // Double.toString gives text that convertFromString reads back to the same value, e.g.
            // 1000.0 becomes "1000.0".
            return data.toString();
        }
    }
    
    @Override
    public String display(final Double data) {
        if (data == null) {
            return "";
        } else {
            return String.valueOf(data);
        }
    }

    @Override
    public String getTypeName() {
        return "Double";
    }

    @Override
    public Class<?> getHandledClass() {
        return Double.class;
    }

    @Override
    public String getMatlabDataType() {
        return "double";
    }

    @Override
    public String getDisplayTypeName() {
        return SlProjectResources.getString("label.data.type.double");
    }

}
