package com.mathworks.wizard.ui.laf;

import java.awt.Font;

/**
 * Derives the single UI font that DefaultUIProperties applies across components.
 */
interface FontProvider
{
    /**
     * Return a {@code Font} based on {@code input}.
     * @param input a reference {@code Font}
     * @return a different {@code Font} based on {@code input}
     */
    Font getFont (Font input);
}
