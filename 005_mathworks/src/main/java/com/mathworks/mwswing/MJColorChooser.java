package com.mathworks.mwswing;

import javax.swing.JColorChooser;

/**
 * The toolkit's color chooser: a JColorChooser, starting at white.
 */
public class MJColorChooser extends JColorChooser
{
    public MJColorChooser()
    {
        super();
    }
}
