package com.mathworks.wizard.ui.laf;

/**
 * The font style (a java.awt.Font style) of the wizard's texts.
 */
interface FontStyleStrategy
{

    int getStyle();
}
