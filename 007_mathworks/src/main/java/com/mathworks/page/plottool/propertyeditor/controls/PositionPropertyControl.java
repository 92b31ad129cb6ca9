/*
 * Keeps a property control in step with the "Position" property of each target bean. When a bean's
 * "Position" changes, its listener posts a queue event and reads that bean's "Location" value on
 * the MATLAB thread through BeanManager. It then passes the result to the control's setValue on
 * the AWT event thread. addPropertyControlListeners wires one such listener per bean back to this
 * control, beside the inherited listeners. The factory method builds a listener without wiring or
 * adding it, which leaves setPropertyControl and add to the caller.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.util.QueueEvent;

import java.beans.PropertyChangeEvent;

import javax.swing.event.CellEditorListener;

/**
 * An <code>PositionPropertyControl</code> is a custom subclass of
 * PropertyControl which handles Position props.
 */
public abstract class PositionPropertyControl extends PropertyControl {

    public PositionPropertyControl(String propertyName, CellEditorListener cellListener) {
        super(propertyName, cellListener);
    }

    /**
     * addPropertyControlListeners:
     * Adds a PositionPropertyChangeListener to each target object
     * in addition to the inherited listeners.
     */
    public void addPropertyControlListeners(Object[] targetBeans) {
        super.addPropertyControlListeners(targetBeans);
        // Each bean gets its own listener, and every element must be a UDDObject or the cast
        // throws ClassCastException.
        for (Object bean : targetBeans) {
            PositionPropertyChangeListener thePos = new PositionPropertyChangeListener((UDDObject)bean);
            // The control is set before add, so the listener already has a control to update once
            // it is registered.
            thePos.setPropertyControl(this);
            thePos.add();
        }
    }

    /**
     * We create a PositionPropertyChangeListener but do not add it
     */
    public static PositionPropertyChangeListener createPositionPropertyChangeListener(Object bean) {
        return new PositionPropertyChangeListener((UDDObject)bean);
    }

    /**
     * class PositionPropertyChangeListener:
     * Handles position changes by reading the "Location" property.
     */
    public static class PositionPropertyChangeListener extends UDDPropertyChangeListener {
        public PositionPropertyChangeListener(UDDObject bean) {
            super(bean, "Position");
        }

        /**
         * Returns at once while the inherited enabled flag is off; otherwise the read is deferred
         * through the queue instead of being done inside the change callback.
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            if (!fEnabled)
                return;
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    new MatlabWorker<Object>() {
                        public Object runOnMatlabThread() {
                            return BeanManager.getPropertyValue(fbean, BeanManager.getProperty(fbean, "Location"));
                        }

                        public void runOnAWTEventDispatchThread(Object obj) {
                            // A listener built by the factory with no control set simply drops the
                            // value.
                            if (fpc != null)
                                fpc.setValue(obj);
                        }
                    }.start();
                }
            });
        }
    }

}
