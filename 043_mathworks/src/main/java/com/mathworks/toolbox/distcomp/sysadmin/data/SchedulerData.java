/*
 * Serializable scheduler details with no fields; JobManagerData extends it with a base port.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.Scheduler;

import java.io.Serializable;

public class SchedulerData implements Scheduler, Serializable {
    
    // Currently has no state.
    
}
