package com.mathworks.widgets.messagepanel;

/**
 * Interface to receive notification of when a message in a {@link com.mathworks.widgets.messagepanel.MessagePanel} has been clicked.
 */
public interface MessagePanelListener
{

    void messageClicked(Object message);

    /**
     * goForward is false when Shift was held during the click.
     */
    void summarySquareClicked(boolean goForward);
}
