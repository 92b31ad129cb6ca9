/*
 * Declares the typed workflow data key under which a ConversionModel is published and looked up by
 * its identifier string; the private constructor keeps the class a holder of constants.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDataKey;

import org.jetbrains.annotations.NotNull;

public final class HDLFixedPointDataKeys {
    public static final WorkflowDataKey<ConversionModel> CONVERSION_MODEL = new WorkflowDataKey<ConversionModel>() {
        @NotNull
        public Class<ConversionModel> getDataType() {
            return ConversionModel.class;
        }

        @NotNull
        public String getIdentifier() {
            return "data.f2f.conversionModel";
        }
    };

    private HDLFixedPointDataKeys() {
    }
}
