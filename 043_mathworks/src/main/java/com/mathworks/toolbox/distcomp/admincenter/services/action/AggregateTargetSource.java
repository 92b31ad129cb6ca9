/*
 * Combines several target sources into one. Its targets are the concatenation of theirs, and a
 * change in any of them is re-fired to this source's own listeners.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.ArrayList;
import java.util.Collection;

public class AggregateTargetSource extends TargetSource {

    private final TargetSource[] fTargetSources;
    
    public AggregateTargetSource(TargetSource... targetSources) {
        fTargetSources = targetSources;
        
        // One shared listener forwards every child change. fireTargetsChanges then asks this
        // aggregate's areTargetsProper, so listeners get the combined verdict rather than the
        // child's flag.
        final TargetSourceListener targetSourceListener = new TargetSourceListener() {
            public void targetUpdated(boolean success) {
                fireTargetsChanges();
            }
        };
        
        for(TargetSource targetSource : targetSources) {
            targetSource.addTargetSourceListener(targetSourceListener);
        }
    }
    
    @Override
    public Collection<ServiceInfo> getTargets() {
        ArrayList<ServiceInfo> serviceInfoList = new ArrayList<ServiceInfo>();
        // Targets are appended in the order the sources were passed, and duplicates across sources
        // are kept.
        for( TargetSource targetSource : fTargetSources ) {
            if (targetSource != null) {
                serviceInfoList.addAll(targetSource.getTargets());
            }
        }
        return serviceInfoList;
    }

    @Override
    protected boolean areTargetsProper() {
        // True only when every source agrees; with no sources the loop is skipped and the result
        // is true.
        for( TargetSource targetSource : fTargetSources ) {
            if( !targetSource.areTargetsProper() )
                return false;
        }
        return true;
    }

}
