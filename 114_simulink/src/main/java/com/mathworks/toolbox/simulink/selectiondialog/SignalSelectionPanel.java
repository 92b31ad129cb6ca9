package com.mathworks.toolbox.simulink.selectiondialog;

/**
 * <p><code>SignalSelectionPanel</code> is the <code>SelectionPanel</code>
 * associated with the Signal Selection Dialog in Simulink.</p>
 *
 */

public final class SignalSelectionPanel extends SelectionPanel {
    
    /**
     * Default constructor.
     *
     */
    public SignalSelectionPanel() {
        // Adds nothing to SelectionPanel; its content comes from the set*Subpanel methods.
        super();
    }
}
