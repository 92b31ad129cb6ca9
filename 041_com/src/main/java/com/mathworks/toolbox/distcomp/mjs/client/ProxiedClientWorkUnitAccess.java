/*
 * Supplies the task-independent part of client access to work units by forwarding each call to a
 * WorkUnitAccessLocal under a fixed authorisation context. Most calls are wrapped with
 * InterruptibleUtils.execute, so their failures reach the caller as CallableExecutionException;
 * the two data-store queries are called directly and throw NullLargeDataInvokerException instead.
 * ensureDestroyed builds on destroy and ignores only a not-found failure. Subclasses pass in their
 * more specific local access type and add their own calls on top.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;

import java.util.Date;

import net.jini.id.Uuid;

public abstract class ProxiedClientWorkUnitAccess implements ClientWorkUnitAccess {
    private final WorkUnitAccessLocal fWorkUnitAccessLocal;
    private final AuthorisationContext fAuthorisationContext;

    protected ProxiedClientWorkUnitAccess(final WorkUnitAccessLocal workUnitAccess, final AuthorisationContext authorisationContext) {
        fWorkUnitAccessLocal = workUnitAccess;
        fAuthorisationContext = authorisationContext;
    }

    /**
     * Returns the wrapped object itself, so a caller can reach the local access directly, without
     * InterruptibleUtils and without the stored context.
     */
    @Override
    public WorkUnitAccessLocal getAccessLocal() {
        return fWorkUnitAccessLocal;
    }

    @Override
    public void setName(final Uuid[] itemIDs, final String[] newValues) throws CallableExecutionException {
        // Writes pass the authorisation context and reads such as getName do not; every mutating
        // call in this class except rerunOrCancel follows that pattern.
        InterruptibleUtils.execute(() ->  fWorkUnitAccessLocal.setName(fAuthorisationContext, itemIDs, newValues));
    }

    @Override
    public String[] getName(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getName(itemIDs));
    }

    @Override
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        // Called directly rather than through InterruptibleUtils.execute, so there is no
        // CallableExecutionException wrapping and the declared NullLargeDataInvokerException
        // reaches the caller as is.
        return fWorkUnitAccessLocal.getDataStoreSize();
    }

    @Override
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return fWorkUnitAccessLocal.getDataStoreExportPort();
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] itemIDs) throws CallableExecutionException {
        // The small-items variant forwards only the IDs, while getWorkUnitInfo below also passes
        // the authorisation context.
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getWorkUnitInfoSmallItems(itemIDs));
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfo(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getWorkUnitInfo(fAuthorisationContext, itemIDs));
    }

    @Override
    public void setTimeout(final Uuid[] itemIDs, final long[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.setTimeout(fAuthorisationContext, itemIDs, newValues));
    }

    @Override
    public void cancel(final Uuid[] itemIDs, final String[] errorStructs) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.cancel(fAuthorisationContext, itemIDs, errorStructs));
    }

    @Override
    public void destroy(final Uuid[] itemIDs) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.destroy(fAuthorisationContext, itemIDs));
    }

    /**
     * Treats an already-missing work unit as success, so calling this again on the same IDs does
     * not fail for that reason alone.
     */
    @Override
    public void ensureDestroyed(final Uuid[] itemIDs) throws CallableExecutionException {
        try {
            // Goes through the public destroy method, so a subclass that overrides destroy also
            // changes what this method does.
            destroy(itemIDs);
        } catch (final CallableExecutionException e) {
            final boolean ignoreThisException;

            // The real failure sits in the cause, because InterruptibleUtils.execute wraps it in
            // CallableExecutionException.
            Throwable cause = e.getCause();

            if (cause instanceof WorkUnitNotFoundException) {
                ignoreThisException = true;
            } else if (cause instanceof TransferableMJSException) {
                // A not-found error can arrive as a TransferableMJSException that records the
                // original class by name, so it is matched against the fully qualified name of
                // WorkUnitNotFoundException rather than by instanceof.
                ignoreThisException = ((TransferableMJSException) cause).getOriginalExceptionClass().equals(WorkUnitNotFoundException.class.getName());
            } else {
                ignoreThisException = false;
            }
            if (!ignoreThisException) {
                // Rethrows the original wrapper, not its cause, so callers get the same exception
                // type that destroy throws.
                throw e;
            }
        }
    }

    @Override
    public long[] getTimeout(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getTimeout(itemIDs));
    }

    @Override
    public long[] getNum(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getNum(itemIDs));
    }

    @Override
    public int[] getState(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getState(itemIDs));
    }

    @Override
    public Date[] getCreateTime(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getCreateTime(itemIDs));
    }

    @Override
    public Date[] getStartTime(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getStartTime(itemIDs));
    }

    @Override
    public Date[] getFinishTime(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getFinishTime(itemIDs));
    }

    @Override
    public long[] getRunningDuration(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.getRunningDuration(itemIDs));
    }

    @Override
    public void rerunOrCancel(final Uuid[] itemIDs, final String[] errorStructs) throws CallableExecutionException {
        // Unlike cancel and destroy, this forwards no authorisation context; only the IDs and
        // error structs go to the local access.
        InterruptibleUtils.execute(() -> fWorkUnitAccessLocal.rerunOrCancel(itemIDs, errorStructs));
    }
}
