package com.mathworks.mwswing.desk;

/**
 * A snapshot of a frame's layout (its tool bars, nesting and document area), taken when a layout
 * is saved and given back to the frame when the layout is restored.
 */
interface DTRecoverableState {
}
