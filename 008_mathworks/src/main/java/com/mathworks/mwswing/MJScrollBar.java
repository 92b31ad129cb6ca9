package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

/**
 * Wrapper for <code>javax.swing.JScrollBar</code>
 *
 * @see javax.swing.JScrollBar
 */

public class MJScrollBar extends JScrollBar {
//---------------------------------------------------------------------------
/**
 ** Creates a vertical scrollbar with the following initial values: <pre>
 ** minimum: 0 <br>
 ** maximum: 100 <br>
 ** value: 0 <br>
 ** extent: 10 </pre>
 *
 * @see BoundedRangeModel
 */
    public MJScrollBar() {
        super();
        addSafetyListeners();
    }

//---------------------------------------------------------------------------
/**
 * Creates a scrollbar with the specified orientation
 * and the following initial values: <pre>
 * minimum: 0 <br>
 * maximum: 100 <br>
 * value: 0 <br>
 * extent: 10 </pre>
 *
 * @param orientation  the desired orientation of the scrollbar
 *
 * @see BoundedRangeModel
 */
    public MJScrollBar(int orientation){
        super(orientation);
        addSafetyListeners();
    }

//---------------------------------------------------------------------------
/**
 * Creates a scrollbar with the specified orientation,
 * value, extent, minimum, and maximum.
 *
 * @param <code>orientation</code> the desired orientation of the scrollbar
 *
 * @param <code>value</code> the desired initial difference from the minimum
 *          or maximum, whichever makes the scrollbar "grow" in the desired
 *          direction when it gets resized.
 *
 * @param <code>extent</code> the initial extent of the scrollbar
 *
 * @param <code>min</code> the lowest value represented by the scrollbar
 *
 * @param <code>max</code> the highest value represented by the scrollbar
 *
 * @see BoundedRangeModel
 */
    public MJScrollBar(int orientation, int value, int extent, int min, int max) {
        super(orientation, value, extent, min, max);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Adds the listeners which perform safety checks.  In the event that a problem is
 * detected with the model state, the contextual data in violation is printed.
 *
 **/
    private void addSafetyListeners() {
        // Listeners are attached only when threading checks are enabled. Otherwise
        // fModelSafetyListener stays null and setModel skips moving it.
        if (MJUtilities.threadingChecksEnabled()) {
            // Stored so setModel can move it to a replacement model. The property listener stays
            // on the scroll bar and is not kept.
            fModelSafetyListener = new ChangeSafetyListener(this);
            getModel().addChangeListener(fModelSafetyListener);

            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

//--------------------------------------------------------------------------
/**
 * Adds the model to the scrollbar and wires in the safety listener.
 *
 **/
    public void setModel(BoundedRangeModel newModel) {
        // getModel() must be read before super.setModel, so the listener comes off the old model
        // and goes onto the new one.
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
