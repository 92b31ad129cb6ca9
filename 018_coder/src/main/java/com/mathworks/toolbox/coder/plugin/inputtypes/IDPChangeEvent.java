/*
 * Change notice whose source is the InputDataProperty, carrying which field changed and its value
 * before the change, typed by E.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import javax.swing.event.ChangeEvent;

public class IDPChangeEvent<E> extends ChangeEvent {
    IDPChangeEvent(InputDataProperty property, IDPFieldID fieldId, E oldValue) {
        super(property);
        fFieldId = fieldId;
        fOldValue = oldValue;
    }

    IDPFieldID getFieldId() {
        return fFieldId;
    }

    E getOldValue() {
        return fOldValue;
    }

    private IDPFieldID fFieldId;
    private E fOldValue;
}
