package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.KeyStroke;

/**
 * Defines an interface for objects which keep track of keystrokes
 * and also of components amenable to handling them.
 */
public interface ControlKeyOverride
{
  /**
   * Returns true if the specified component accepts the specified keystroke.
   * @param keyStroke the keyStroke that would like an action by the component
   * @param component the component to treat the keystroke as input
   * @return true if the specified component desires to handle the specified keystroke as input
   */
  boolean wantKey( final KeyStroke keyStroke, Component component);
}
