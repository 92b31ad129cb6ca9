/*
 * Adapts a project Configuration for block-based conversion. Storage of the mex checksum and the
 * instrumented mex file is disabled. The function block sid and a signedness flag are read from
 * configuration params. The advanced settings list swaps in the block-specific signedness param.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.fixedpoint.CCoderDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class MlfbDataAdapter extends CCoderDataAdapter {

    public static final String PARAM_FPT_SIGNEDNESS = "param.fptSignedness";

    public MlfbDataAdapter(Configuration config) {
        super(config);
    }

    @Override
    public String generateMexInputChecksum() {
        // getMexInputChecksum returns a constant empty string and the setter discards its input,
        // so the generated checksum is always that same value.
        return getMexInputChecksum();
    }

    @Override
    public String getMexInputChecksum() {
        return "";
    }

    @Override
    public void setMexInputChecksum(String checksum) {
    }

    @Override
    public void setInstrumentedMexFile(File mexFile) {

    }

    @Override
    public File getInstrumentedMexFile() {
        // Nothing is stored, so this returns null whatever setInstrumentedMexFile received.
        return null;
    }

    @Override
    public String fileToReference(File file) {
        return super.fileToReference(file);
    }

    @Override
    public File referenceToFile(String reference) {
        return super.referenceToFile(reference);
    }

    @Override
    @Nullable
    public String getFunctionBlockSid() {
        return getConfiguration().getParamAsString("var.functionBlockSid");
    }

    public boolean isProposeSignedness() {
        return getConfiguration().getParamAsBoolean(PARAM_FPT_SIGNEDNESS);
    }
    
    public void setProposeSignedness(boolean propose) {
        getConfiguration().setParamAsBoolean(PARAM_FPT_SIGNEDNESS, propose);
    }
    
    @Override
    public Map<FixedPointDataAdapter.SettingsCategory, List<Param>> getCategorizedAdvancedSettings() {
        final Map<FixedPointDataAdapter.SettingsCategory, List<Param>> categorizedSettings = super.getCategorizedAdvancedSettings();
        
        final List<Param> advancedParams = categorizedSettings.get(FixedPointDataAdapter.SettingsCategory.ADVANCED);
        assert advancedParams != null;

        // Replace the default signedness setting with the block-specific one
        int signednessIndex = -1;
        // Starts at -1 and is incremented before the test, so the first param gets index 0. For a
        // list of A, default signedness, B, the match yields index 1.
        int i = -1;
        for (Param param : advancedParams) {
            i++;
            if (param.getKey().equals(fDefaultSignednessKey)) {
                signednessIndex = i;
                break;
            }
        }
        
        // The replacement keeps the original position in the list. When the default key is absent,
        // the list is returned unchanged.
        if (signednessIndex != -1) {
            Param proposeSignedness = getConfiguration().getTarget().getParam(MlfbDataAdapter.PARAM_FPT_SIGNEDNESS);
            assert proposeSignedness != null;
            advancedParams.set(signednessIndex, proposeSignedness);
        }
        return categorizedSettings;
    }
}
