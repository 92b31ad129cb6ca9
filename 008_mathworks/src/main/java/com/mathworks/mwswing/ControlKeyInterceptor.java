package com.mathworks.mwswing;

import java.awt.event.KeyEvent;

/**
 * Defines methods required by objects which intercept specific Ctrl-Key combinations
 * from other components and handle them with an action specific to this component.
 *
 * The KeyEvent is given to the component to process, and action is taken in the component.
 */
public interface ControlKeyInterceptor
{
    /**
	 * Invoke an event to process a Ctrl-Key combination specific to this component
     *
     * @param e
     */
    public void processControlKey( KeyEvent e );
}
