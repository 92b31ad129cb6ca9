/*
 * Keeps the coder app's settings compatible with GPU code generation while the app's generic
 * artifact is GPU. overrideSettings drops fixed-point conversion to none, turns C++ off and resets
 * a fixed list of build parameters to their defaults. It runs when the facet is enabled, on each
 * configuration validation, and on each "generic-artifact" property change while the listener is
 * attached. It returns early when the artifact is not GPU, so those calls do nothing then. enable
 * attaches the listener; disable and dispose detach it.
 */
package com.mathworks.toolbox.coder.gpucoder;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderAppFacet;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

public final class GpuCoderAppFacet extends CoderAppFacet
{
    /**
     * Parameters returned to their defaults each time overrideSettings runs with a GPU artifact,
     * so any user value for these keys is discarded on the next validation or artifact change.
     */
    private static final Set<String> PARAMS_TO_RESET =
        Utilities.constantSet("param.gpu.Enabled",
                              "param.EnableJIT",
                              "param.RuntimeChecks",
                              "param.PassStructByReference",
                              "param.InitFltsAndDblsToZero",
                              "param.EnableOpenMP",
                              "param.EnableMemcpy",
                              "param.MemcpyThreshold",
                              "param.ResponsivenessChecks",
                              "param.IntegrityChecks");
    
    /**
     * Reacts only to "generic-artifact" events; every other model property change is ignored.
     */
    private final PropertyChangeListener fModelListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            if (event.getPropertyName().equals("generic-artifact"))
            {
                overrideSettings();
            }
        }
    };
    
    public GpuCoderAppFacet()
    {
        super(GenericArtifact.GPU, null);
    }
    
    private void overrideSettings()
    {
        // Guard so that validation and artifact events for non-GPU artifacts leave the model
        // untouched.
        if (getAppModel().getGenericArtifact() != GenericArtifact.GPU)
        {
            return;
        }
        
        if (getAppModel().getNumericConversionMode() == NumericConversionMode.FIXED_POINT)
        {
            // If in fixed point mode, downgrade to 'none' when switching to GPU Coder
            getAppModel().setNumericConversionMode(NumericConversionMode.NONE);
        }
        
        Configuration config = getAppModel().getConfiguration();
        Utilities.setCPlusPlus(config, false);
        
        for (String key : PARAMS_TO_RESET)
        {
            // Reset other build options to factory defaults
            config.resetParam(key);
        }
    }
    
    @Override
    protected void enable()
    {
        // Overrides are applied before the listener is added, so the current state is corrected at
        // once rather than only on the next artifact change.
        overrideSettings();
        getAppModel().addPropertyChangeListener(fModelListener);
    }
    
    @Override
    protected void disable()
    {
        getAppModel().removePropertyChangeListener(fModelListener);
    }

    @Override
    protected void validateConfiguration()
    {
        overrideSettings();
    }

    @Override
    protected void dispose()
    {
        // Disposal only detaches the model listener; the facet holds no other resources to
        // release.
        disable();
    }
}
