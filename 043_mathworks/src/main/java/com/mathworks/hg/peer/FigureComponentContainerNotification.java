package com.mathworks.hg.peer;

/**
 * A notification about the component container of a figure or of a uicomponent container. The
 * container peers do not pass it on to their parents.
 */
public class FigureComponentContainerNotification extends FigureNotification {
}
