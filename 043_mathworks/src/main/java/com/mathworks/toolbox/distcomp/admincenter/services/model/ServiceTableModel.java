package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a group of ServiceInfo objects of the same type
 *
 */
public abstract class ServiceTableModel<SI extends ServiceInfo, C extends ServiceTableModelColumn<C>> extends AbstractTableModel {

    // Map from serviceinfo "hash" to actual serviceinfo objects
    private final HashMap<ServiceInfoHashKey, SI> fInfoMap;
    /**
     * Enum whose constant order defines the column indexes.
     */
    private final Class<C> fColumnEnum;
    /**
     * Sentinel returned by getValueAt for empty values; detect it only by identity, via
     * isValueUnavailable.
     */
    private static final Object UNAVAILABLE = new Object();

    public ServiceTableModel() {
        fInfoMap = new HashMap<ServiceInfoHashKey, SI>();
        // Called from the constructor before subclass fields are set, so initColumnEnum must
        // return a class literal and use no instance state.
        fColumnEnum = initColumnEnum();
        assert fColumnEnum.isEnum() : "getColumnEnum implementation must return an Enum class.";
    }

    /**
     * Update the data stored in the table model.
     *
     * @param infos a new list of service info
     */
    public void updateInfo(final List<SI> infos) {
        // Replaces all rows. Infos with the same host and service name collapse into one row, and
        // the last one wins.
        fInfoMap.clear();
        for (ServiceInfo info : infos) {
            fInfoMap.put(new ServiceInfoHashKey(info), (SI) info);
        }

        fireTableDataChanged();
    }

    public SI getServiceInfoAt(final int row) {
        // Row order is HashMap iteration order, not input order, and may change after each
        // updateInfo. The key array is rebuilt per call, so each row lookup costs O(n).
        final ServiceInfoHashKey[] keys = fInfoMap.keySet().toArray(new ServiceInfoHashKey[0]);
        return fInfoMap.get(keys[row]);
    }

    public boolean isValueUnavailable(final Object value) {
        return UNAVAILABLE == value;
    }

    public int getRowCount() {
        return fInfoMap.size();
    }

    public int getColumnCount() {
        // One column per enum constant.
        final C[] values = getColumnEnum().getEnumConstants();

        return values.length;
    }

    @SuppressWarnings("unchecked")
    public Object getValueAt(final int row, final int column) {
        final SI info = getServiceInfoAt(row);
        final C columnId = getColumnEnum().getEnumConstants()[column];
        final Object retVal = getValue(info, columnId);

        // If columnId is configured with a major status column.
        final C majorStatusColumn = columnId.getMajorStatusColumn();
        // Skipped for columns with no status column and for the status column itself.
        if ((majorStatusColumn != null) && (majorStatusColumn != columnId)) {
            // The major status column's value must be a StatusModel, or this cast throws.
            final StatusModel statusModel = (StatusModel) getValue(info, majorStatusColumn);

            final boolean displayColumnData = (statusModel.getLevel() == StatusModel.Level.GOOD);

            // Empty values of a service that is not in good state are marked unavailable
            if (!displayColumnData && ((retVal == null) || ((retVal instanceof Integer)
                && ((Integer) retVal).intValue() == 0) || "".equals(retVal.toString()))) {
                return UNAVAILABLE;
            }
        }

        return retVal;
    }

    public Class getColumnClass(final int columnIndex) {
        return getColumnEnum().getEnumConstants()[columnIndex].getColumnClass();
    }

    public String getColumnName(final int column) {
        return getColumnEnum().getEnumConstants()[column].getColumnName();
    }

    public String getColumnGroup(final int columnIndex) {
        return getColumnEnum().getEnumConstants()[columnIndex].getGroup();
    }

    public String getColumnTooltip(final int columnIndex) {
        return getColumnEnum().getEnumConstants()[columnIndex].getTooltip();
    }

    /**
     * Return a list of the ServiceInfo objects contained within the model.
     * Changes made to the returned list will not be reflected in the model.
     * Calling updateInfo() on the model will result in a new brand list.
     *
     * @return a list of ServiceInfo objects
     */
    public List<SI> getInfoList() {
        // A copy in map iteration order, which is the same order as the rows.
        return new ArrayList<SI>(fInfoMap.values());
    }

    /**
     * Return the enum representing the column model. Useful for externally determining
     * the columns and their order without determining the column count and getting the
     * values every time.
     *
     * @return the enum used by the column model
     */
    public Class<C> getColumnEnum() {
        return fColumnEnum;
    }

    /**
     * Return the enum representing the column model. Implementations should return the result of
     * returning <code>&lt;columnEnumClass&gt;.class</code>.  The object will be used by
     * {@link #getColumnEnum()}.
     *
     * @return the enum used internally by the model
     */
    protected abstract Class<C> initColumnEnum();

    /**
     * Return the value of the given column for the service info.
     *
     * @param info the info in question
     * @param column the column in question
     * @return the value
     */
    protected abstract Object getValue(final SI info, final C column);

    /**
     * Class to uniquely identify ServiceInfo objects
     */
    private static class ServiceInfoHashKey {
        private static final Object NULL_TOKEN = new Object();
        private final Object fHostname;
        private final Object fServiceName;

        public ServiceInfoHashKey(final ServiceInfo info) {
            assert info != null : "service info may not be null.";
            // The host name must be non-null; equals and hashCode call methods on it, and asserts
            // only run when enabled.
            assert info.getHostName() != null : "Hostname may not be null.";
            fHostname = info.getHostName();
            fServiceName = (info.getServiceName() != null) ? info.getServiceName() : NULL_TOKEN;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof ServiceInfoHashKey)) {
                return false;
            }

            final ServiceInfoHashKey other = (ServiceInfoHashKey) o;

            return fHostname.equals(other.fHostname)
                && fServiceName.equals(other.fServiceName);
        }

        @Override
        public int hashCode() {
            // Sum of both hashes; equal keys always give equal sums, which keeps it consistent
            // with equals.
            return fHostname.hashCode() + fServiceName.hashCode();
        }
    }
}
