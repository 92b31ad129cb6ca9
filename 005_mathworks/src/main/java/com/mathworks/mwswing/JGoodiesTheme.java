package com.mathworks.mwswing;

import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import java.awt.Font;

/**
 * Defines the Workbench Font for the JGoodies (plastic) Look and Feels
 */
class JGoodiesTheme extends ExperienceBlue 
{
    protected Font getFont0(int baseSize) 
    {
        // baseSize is ignored; the font is always Dialog, plain, 12 point.
        return new Font("Dialog", Font.PLAIN, 12); //$NON-NLS-1$    
    }
}
