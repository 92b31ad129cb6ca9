package com.mathworks.hg.peer;

/**
 * Marks a panel that wraps one component of a figure (a Java component or a uicontrol) so that
 * the figure removes the wrapper together with the component.
 */
public interface HGContainer {
}
