/*
 * Chooses a point size for a derived font from a reference font.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

interface FontSizeStrategy
{
    int getSize (Font input);
}
