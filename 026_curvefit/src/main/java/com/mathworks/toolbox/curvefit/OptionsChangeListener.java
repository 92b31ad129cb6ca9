package com.mathworks.toolbox.curvefit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tells the owning CreateAFit that a fitting option has changed.
 */
class OptionsChangeListener implements ActionListener
{
    private final CreateAFit createAFit;
    OptionsChangeListener(CreateAFit cafit)
    {
        this.createAFit = cafit;
    }

    /**
     * Forwards every action event to the owning CreateAFit; the event itself is not used.
     */
    public void actionPerformed(ActionEvent e)
    {
        this.createAFit.optionsChanged();
    }
}
