package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.util.Predicate;
import java.awt.AWTEvent;
import java.awt.Component;

/**
 * Accepts an event whose source is part of a toolstrip.
 */
public class IsOnToolstripPredicate implements Predicate<AWTEvent> {
    @Override
    public boolean accept(AWTEvent event) {
        return event.getSource() instanceof Component && TSUtil.isPartOfToolstrip((Component) event.getSource());
    }
}
