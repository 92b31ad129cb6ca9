package com.mathworks.toolstrip.components;

import org.jetbrains.annotations.NotNull;

/**
 * A control that the toolstrip section layouts can place: the layouts it supports and its width
 * in each of them.
 */
public interface TSComponent {
    @NotNull
    LayoutMode getSupportedLayoutMode();

    int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight);

    /** Whether this control may share a row with the given one. */
    boolean canBeGroupedWith(@NotNull TSComponent component);
}
