package com.mathworks.widgets.messagepanel;

/**
 * <b>This API has not been finalized. Some or all of it may change in future releases.</b><br>
 * <p>
 * A listener that can be notified when the user clicks on a MessagePanel
 * </p>
 */
public interface MessagePanelListener<T> {

    /**
     * Will be called when a Message is clicked. Will not be called if the user clicks on an area of
     * a MessagePanel where no Messages are present.
     * 
     * @param message The message which was clicked
     */
    public void messageClicked(T message);

    /**
     * Will be called when a MessagePanel's summary is clicked.
     * 
     * @param shiftIsUp Whether the "shift" key is currently not pressed.
     */
    public void summarySquareClicked(boolean shiftIsUp);
}
