/*
 * A log display that also groups output into sections, each opened with an optional command name
 * and color and later closed. It adds echo control, the Swing component to show, and disposal.
 */
package com.mathworks.toolbox.coder.proj.logui;

import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.toolbox.coder.util.Nappable;

import java.awt.Color;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface SectionedLogDisplay extends LogDisplay, Nappable {
    void beginSection(@Nullable String commandName, @Nullable Color color);

    void endSection();

    void setEcho(boolean argOn);

    JComponent getComponent();

    void dispose();
}
