package com.mathworks.widgets.text;

import java.awt.Component;

/**
 * Common SyntaxTextPane capabilities.
 */
public interface STPInterface extends STPModelInterface, STPBaseInterface  {

    /**
     * Declares no checked exceptions, so implementations cannot throw any.
     */
    public void cleanup();

    /**
     * The only Component that should be added to the stp
     */
    public Component getDisplayComponent();
}
