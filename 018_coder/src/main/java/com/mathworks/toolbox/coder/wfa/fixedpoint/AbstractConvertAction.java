/*
 * Base action for the convert button. Both constructors look up the label and tooltip from
 * resource keys and attach an 18x18 build icon; one of them reads those keys from a
 * ViewCustomizer.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.fixedpoint.ViewCustomizer;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractConvertAction extends MJAbstractAction
{
    protected AbstractConvertAction(@NotNull ViewCustomizer customizer) {
        this(customizer.keyConvertButton(), customizer.keyConvertButtonTooltip());
    }

    protected AbstractConvertAction(@NotNull String actionLabelKey, @NotNull String tooltipKey) {
        super(CoderResources.getString(actionLabelKey),
                GuiDefaults.createBuildIcon(18, 18, false));
        // The same fixed component name is given to every subclass instance.
        setComponentName("wfa.button.convert");
        setTip(CoderResources.getString(tooltipKey));
    }
}
