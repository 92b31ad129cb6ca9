/*
 * Carries a parfor execution ID plus an optional payload wrapped in a BufferHelper, exposes that
 * payload as byte buffers for transfer, and frees those buffers once in dispose.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.BufferHelper;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for parfor messages.
 */
public abstract class AbstractParforMessage extends MCommand implements BufferTransferrable, ParforMessage
{
    private static final long serialVersionUID = 6831222977031277373L;

    // Holds the message data.
    private final BufferHelper fBufferHelper;

   /**
    * Set once by dispose so that the buffers are freed at most once, even when dispose is called
    * concurrently.
    */
   private final AtomicBoolean fDisposed = new AtomicBoolean(false);

    AbstractParforMessage(final long parforID)
    {
        this(parforID, /*data*/null);
    }

    AbstractParforMessage(final long parforID, final Object data)
    {
        fParforId = parforID;
        fBufferHelper = new BufferHelper(data);
    }

    public ByteBufferHandle[] getByteBuffers()
    {
        return fBufferHelper.getByteBuffers();
    }

    public void setByteBuffers(final ByteBufferHandle[] buffers)
    {
        fBufferHelper.setByteBuffers(buffers);
    }

    Object[] getAllData()
    {
        return fBufferHelper.getAll();
    }

   public final void dispose()
   {
       // compareAndSet lets exactly one caller free the buffers; any repeat call frees nothing and
       // fails the assertion only when assertions are enabled.
       if (fDisposed.compareAndSet(false, true)) {
           // The buffers are fetched through the overridable getByteBuffers at dispose time, so an
           // override changes what gets freed.
           ByteBufferHandle.freeBuffers(getByteBuffers());
       } else {
           assert false : "dispose() called multiple times.";
       }
   }

    public final long getParforID()
    {
        return fParforId;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[fParforId=" + fParforId + "]";
    }

    // Identifies the execution of parfor this message belongs to.
    private final long fParforId;

}
