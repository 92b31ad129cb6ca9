package com.mathworks.cmlink.management.pool.shared.aggregators;

import com.mathworks.cmlink.api.ProgressIndicator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): a progress indicator that hands each message on to the indicators added to it. */
public class AggregatingProgressIndicator implements ProgressIndicator {

    private final Collection<ProgressIndicator> fIndicators = new CopyOnWriteArrayList<>();

    public void add(ProgressIndicator indicator) {
        fIndicators.add(indicator);
    }

    public void remove(ProgressIndicator indicator) {
        fIndicators.remove(indicator);
    }

    @Override
    public void setProgress(double progress) {
        for (ProgressIndicator indicator : fIndicators) {
            indicator.setProgress(progress);
        }
    }

    @Override
    public void setCurrentMessage(String message) {
        for (ProgressIndicator indicator : fIndicators) {
            indicator.setCurrentMessage(message);
        }
    }
}
