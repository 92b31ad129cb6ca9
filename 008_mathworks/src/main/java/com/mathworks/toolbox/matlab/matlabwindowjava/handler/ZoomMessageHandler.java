package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

/**
 * Takes the zoom changes that the page asks for: a step up or down, or a level in percent.
 */
public interface ZoomMessageHandler {

    void changeZoomLevel(int delta);

    void setZoomLevel(int zoomLevelPercent);
}
