package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;

/* Stand-in for the host's source-control link library (not in any part): an interactor that can stop the processes an adapter started. */
public interface MonitoringApplicationInteractor extends ApplicationInteractor {
    TriggerableTerminator getTerminator();
}
