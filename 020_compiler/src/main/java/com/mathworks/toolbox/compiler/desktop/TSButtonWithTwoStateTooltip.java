package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.toolstrip.components.TSButton;

import javax.swing.Icon;

/**
 * A subclass of <code>TSButton</code> with the ability to set a toolstrip button's tooltip to different and specific
 * text depending upon if the button is enabled or disabled.
 */
public class TSButtonWithTwoStateTooltip extends TSButton
{
    private final String fEnabledTooltip;
    private final String fDisabledTooltip;
    
    /**
     * Constructor for <code>TSButtonWithTwoStateTooltip</code>
     * @param text Text to display on the button.
     * @param icon The icon to display on the button.
     * @param enabledTooltip The tooltip to be displayed if the button is enabled.
     * @param disabledTooltip The tooltip to be displayed if the button is disabled.
     */
    public TSButtonWithTwoStateTooltip(final String text, final Icon icon, final String enabledTooltip, final String disabledTooltip)
    {
        super(text, icon);
        // The initial tooltip assumes the button starts enabled; a later setEnabled(false)
        // switches to the disabled text.
        setToolTipText(enabledTooltip);
        fEnabledTooltip = enabledTooltip;
        fDisabledTooltip = disabledTooltip;
    }
   
    /**
     * @param enabled If true, the button is enabled, else false.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);           
        // Runs on every setEnabled call, so it replaces any tooltip set directly through
        // setToolTipText.
        setToolTipText((enabled) ? fEnabledTooltip : fDisabledTooltip);
    }
}
