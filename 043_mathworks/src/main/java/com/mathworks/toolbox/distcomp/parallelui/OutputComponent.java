package com.mathworks.toolbox.distcomp.parallelui;

import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * OutputComponent provides access to all the common functionality
 * the display panels in ParallelUI must support
 */
interface OutputComponent {
    /**
     * Change the display of command text.
     * @param show command text is to be displayed
     */
    void setShowCommandText(boolean show);

    /**
     * @return true if command text is being displayed
     */
    boolean isShowingCommandText();

    /*
     * If there is output which corresponds to the specified command, then
     * select and highlight that text to the user by scrolling to it.
     *
     * @param cr command to be searched for
     */
    void showCorrespondingOutput(OutputCollection.CommandRecord cr);

    /**
     * Clear the contents of this component.  Does not remove this
     * component from its listeners.
     */
    void clear();

    /**
     * Allow keystrokes that happen when one of the text components has
     * the focus to be redirected.  It is up to the developer of the
     * OutputComponent to determine whether each keystroke should be rerouted
     * as the keystroke has already been consumed by the component when
     * the KeyEvent is received by the listener.
     * @param keyRedirector KeyListener to be notified of KeyEvents generated
     */
    void setKeyRedirector(KeyListener keyRedirector);

    /**
     * Return the JComponent that contains all the user interface for
     * this display component.
     * @return component for display
     */
    JComponent getComponent();
}
