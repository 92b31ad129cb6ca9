package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateProgressListener;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A captive class for managing targets located in a given ServiceInfoTable
 * instance, as bounded by a specific count quality.
 */
class ServiceInfoTableTargetSource extends TargetSource {
   /**
    * EXACTLY_ONE suits actions that act on a single service; AT_LEAST_ONE is the default.
    */
   public enum CountQuality {EXACTLY_ONE, AT_LEAST_ONE}

   private final ServiceInfoTable<?> fTable;
   private final CountQuality fCountQuality;

   ServiceInfoTableTargetSource(final ClientMonitor clientMonitor, final ServiceInfoTable<?> table) {
      this(clientMonitor, table, CountQuality.AT_LEAST_ONE);
   }

   ServiceInfoTableTargetSource(final ClientMonitor clientMonitor,
                                final ServiceInfoTable<?> table,
                                final CountQuality qualifier) {
      fTable = table;
      fCountQuality = qualifier;

      // Update the proper state of the various actions when the client selection in the table changes.
      fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(final ListSelectionEvent event) {
            // Fires only once the selection has settled. By then the table has already refreshed
            // the selected info returned by getTargets.
            if(!event.getValueIsAdjusting()) {
               fireTargetsChanges();
            }
         }
      });

      // Update the propriety of the various actions as the client availability changes.
      clientMonitor.addUpdateProgressListener(new UpdateProgressListener() {
         public void updateStarted(final boolean successful) {
            // Likely that the table will have been cleared.
         }

         public void updateFinished(final boolean successful) {
            // After a client update the data may have changed, so actions re-check whether their
            // targets are proper.
            fireTargetsChanges();
         }

         public void updateFinishing() {
            // Don't care.
         }
      });
   }

   @Override
   public Collection<ServiceInfo> getTargets() {
      return fTable.getSelectedInfo();
   }

   @Override
   protected boolean areTargetsProper() {
      // Counts the table's selected rows, not the entries of getTargets.
      return isProperCount(fTable.getSelectedRowCount());
   }

   // -----------------------------------------------------------

   private boolean isProperCount(final int count) {
      switch(fCountQuality) {
         case AT_LEAST_ONE:
            return count > 0;
         case EXACTLY_ONE:
            return count == 1;
         default:
            // An unknown quality is never proper.
            return false;
      }
   }

   protected ServiceInfoTable<?> getTable() {
      return fTable;
   }
}
