package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Disposable;
import com.mathworks.widgets.BusyAffordance;

/**
 * A spinning busy indicator that stops its animation when disposed.
 */
public class DisposableBusyAffordance extends BusyAffordance implements Disposable {
    public DisposableBusyAffordance() {
    }

    public DisposableBusyAffordance(AffordanceSize size) {
        super(size);
    }

    @Override
    public void dispose() {
        stop();
    }
}
