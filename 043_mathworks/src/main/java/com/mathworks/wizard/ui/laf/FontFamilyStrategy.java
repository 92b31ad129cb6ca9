package com.mathworks.wizard.ui.laf;

import java.awt.Font;

/**
 * Chooses the family for derived fonts; LookAndFeelModule picks the Japanese or the default one.
 */
interface FontFamilyStrategy
{
    /**
     * Return the other desired font family, for installers derived
     * from this class, that font should display the specified
     * locale's language.
     * @param input the original font
     * @return the installer-specific font family
     */
    String getFamily (Font input);
}
