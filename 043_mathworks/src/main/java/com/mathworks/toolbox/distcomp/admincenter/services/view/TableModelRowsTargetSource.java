package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceTableModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A {@link TargetSource} backed by the rows of a service table model, which
 * notifies its listeners whenever the table model changes.
 */
public class TableModelRowsTargetSource<SI extends ServiceInfo>
    extends TargetSource {

    private final ServiceTableModel<SI, ?> fTableModel;
    private final boolean fMustBeRunning;

    /**
     * Constructor. Targets must be running.
     * @param tableModel The table model whose rows are the targets.
     */
    public TableModelRowsTargetSource(final ServiceTableModel<SI, ?> tableModel) {
        // Defaults to counting only rows whose service is running.
        this(tableModel, true);
    }
   
    /**
    * Constructor. Targets must be running, unless mustBeRunning is false 
    * @param tableModel The table model whose rows are the targets.
    */
     public TableModelRowsTargetSource(final ServiceTableModel<SI, ?> tableModel, final boolean mustBeRunning) {
         fTableModel = tableModel;
         fMustBeRunning = mustBeRunning;
         // Every table change, including row updates and status changes, is forwarded, so
         // listeners re-check the targets after each one.
         fTableModel.addTableModelListener(new TableModelListener() {
             public void tableChanged(TableModelEvent e) {
                 fireTargetsChanges();
             }
         });
     }

    /**
     * @return an empty collection.
     */
    @Override
    public Collection<ServiceInfo> getTargets() {
        return new ArrayList<ServiceInfo>();
    }

    @Override
    protected boolean areTargetsProper() {
        // When targets need not be running, any row at all makes the targets proper.
        if (!fMustBeRunning) {
            return fTableModel.getRowCount() > 0;
        }
        // Otherwise at least one row must have RUNNING status; an empty table gives false.
        for (ServiceInfo info : fTableModel.getInfoList()) {
            if (info.getStatus() == ServiceStatus.RUNNING) {
                return true;
            }
        }
        return false;
    }

}
