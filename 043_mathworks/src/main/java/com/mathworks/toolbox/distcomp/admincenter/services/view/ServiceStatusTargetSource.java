/*
 * Narrows a table target source so that an action counts as applicable only when the selection
 * passes the count rule of the parent and every selected service reports the single status given
 * at construction.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;

public class ServiceStatusTargetSource extends ServiceInfoTableTargetSource {


   private ServiceStatus fStatus;

   public ServiceStatusTargetSource(ClientMonitor model, ServiceInfoTable<?> serviceInfoTable, ServiceStatus status) {
      super(model, serviceInfoTable);
      fStatus = status;
   }

   public ServiceStatusTargetSource(ClientMonitor model, ServiceInfoTable<?> serviceInfoTable, ServiceStatus status, CountQuality quality) {
      super(model, serviceInfoTable, quality);
      fStatus = status;
   }

   @Override
   protected boolean areTargetsProper() {
      // The count check runs first because the loop below returns true for an empty selection, so
      // with no rows selected the result is false here.
      if(!super.areTargetsProper()) {
         return false;
      }

      // Check the status of the target. It is proper only if all targets have the status.
      for(ServiceInfo info : getTargets()) {
         if(info.getStatus() != fStatus) {
            return false;
         }
      }
      return true;
   }

}
