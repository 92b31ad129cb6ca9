package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Wrapper for <code>javax.swing.JProgressBar</code>
 *
 * @see javax.swing.JProgressBar
 */

public class MJProgressBar extends JProgressBar {
//--------------------------------------------------------------------------
/**
 * Creates a horizontal progress bar using the <tt>default</tt> value
 * for the minimum and maxiumum.
 *
 * @see #setOrientation
 * @see #setMinimum
 * @see #setMaximum
 */
    public MJProgressBar() {
        super();
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates a progress bar with the specified orienation.
 *
 * @see #setOrientation
 */
    public MJProgressBar(int newOrientation) {
        super(newOrientation);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates a horizontal, non-indeterminate progress bar
 * with the specified minimum and maximum.
 *
 * @see #setOrientation
 * @see #setIndeterminate
 */
    public MJProgressBar(int min, int max) {
        super(min, max);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates a progress bar with the specified orientation, minimum,
 * and maximum.
 *
 * @see #setOrientation
 * @see #setIndeterminate
 */
    public MJProgressBar(int newOrientation, int min, int max) {
        super(newOrientation, min, max);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates a horizontal progress bar that uses the specified
 * model to hold the progress bar's data.
 *
 * @see #setOrientation
 */
    public MJProgressBar(BoundedRangeModel newModel) {
        super(newModel);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Sets whether the progress bar goes into "indeterminate" mode or not.
 * This method also installs a UI delegate in certain situations where
 * one is needed.
 *
 * @param newValue If true, the progress bar is put in "indeterminate"
 *                 mode.  If false, this progress bar functions as
 *                 it always has.
 *
 **/
    public void setIndeterminate(boolean newValue) {
        // On the Mac, a BasicProgressBarUI is installed before indeterminate mode is turned on,
        // unless one is already in place. Turning the mode off never swaps the UI back, so the
        // basic delegate stays installed afterwards.
        if (PlatformInfo.isMacintosh() && newValue && !(getUI() instanceof BasicProgressBarUI)) {
            setUI(new BasicProgressBarUI());
        }

        // The UI swap comes first, so the delegate that is installed is the one notified of the
        // change.
        super.setIndeterminate(newValue);
    }

//--------------------------------------------------------------------------
/**
 * Adds the listeners which perform safety checks.  In the event that a problem is
 * detected with the model state, the contextual data in violation is printed.
 *
 **/
    private void addSafetyListeners() {
        // Nothing is attached unless threading checks are enabled. In that case
        // fModelSafetyListener stays null and setModel does not touch the listeners.
        if (MJUtilities.threadingChecksEnabled()) {
            // Kept in a field so setModel can move it to a replacement model. The property
            // listener is not stored because it stays on the component itself.
            fModelSafetyListener = new ChangeSafetyListener(this);
            getModel().addChangeListener(fModelSafetyListener);

            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

//--------------------------------------------------------------------------
/**
 * Adds the model to the progress bar and wires in the safety listener.
 *
 **/
    public void setModel(BoundedRangeModel newModel) {
        // The safety listener follows the model. getModel() must be read before super.setModel
        // replaces it, otherwise the listener would never be removed from the old model.
        if (fModelSafetyListener != null) {
            getModel().removeChangeListener(fModelSafetyListener);
            newModel.addChangeListener(fModelSafetyListener);
        }

        super.setModel(newModel);
    }

//--------------------------------------------------------------------------
    private ChangeListener fModelSafetyListener;
//--------------------------------------------------------------------------
}
