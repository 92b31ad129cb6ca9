/*
 * Converts label values between stored text and LabelIntegerPackage, whose text form is the
 * number, optionally followed by a colon and a type. Null and empty text mean no value. Text with
 * a fractional part is cut at its first dot before LabelIntegerPackage.deSerialize parses it. A
 * package holding no number is saved as null and shown as empty text.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.util.LabelIntegerPackage;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class IntegerLabelDataHandler implements LabelDataHandler<LabelIntegerPackage> {

    @Override
    public LabelIntegerPackage convertFromString(final String data) throws ProjectException {
        if (data == null || data.isEmpty()) {
            return null;
        }
        
        // The empty check above matters, since deSerialize calls methods on its argument and would
        // fail on null.
        return LabelIntegerPackage.deSerialize(removeAnyDecimals(data));
    }

    /**
     * Truncates the text rather than rounding: "7.9" gives "7" and "-2.9" gives "-2". Everything
     * after the first dot is dropped, including any ":type" part.
     */
    private static String removeAnyDecimals(final String data) {
        final int dotIndex = data.indexOf('.');
        
        String trimmedData = data;
        if (dotIndex >= 0) {
            trimmedData = data.substring(0, dotIndex);
        }
        
        return trimmedData;
    }
    
    @Override
    public String convertToString(final LabelIntegerPackage data) throws ProjectException {
        // A package with a type but no number is also saved as null, so its type is not kept.
        if (data == null || data.getData() == null) {
            return null;
        } else {
            return data.serialize();
        }
    }

    @Override
    public String display(final LabelIntegerPackage data) {
        if (data == null || data.getData() == null) {
            return "";
        } else {
            // Shows only the number; the type part of the package is never displayed.
            return String.valueOf(data.getData());
        }
    }
    
    @Override
    public String getTypeName() {
        return "Integer";
    }

    @Override
    public Class<?> getHandledClass() {
        return LabelIntegerPackage.class;
    }

    @Override
    public String getMatlabDataType() {
        return "integer";
    }

    @Override
    public String getDisplayTypeName() {
        return SlProjectResources.getString("label.data.type.integer");
    }

}
