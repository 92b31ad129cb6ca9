package com.mathworks.instutil.services;

import com.mathworks.instutil.WaitObject;
import com.mathworks.instutil.WaitObjectInterface;
import com.mathworks.mlwebservices.mwaws.MWMessage;

import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * The basic thread class that all service thread derive from.
 * Deals with dispatching the thread, and all the generic messaging etc
 * for the result types that the services return
 * <p/>
 */
public abstract class AbstractServiceThread<T> implements ServiceThread<T>
{
    private final ServiceThreadView fView;
    private final String fTitle, fMsg;
    private final Status fStatus = new Status();
    private Future<?> fTask;
    private boolean fCancellable = true;
    private WaitObjectInterface fWaitObject = new WaitObject();

    private final boolean background;

    /**
     * Title and message are localised once here. When background is true, no progress dialog is
     * shown and connection errors go only to the view's exception handler.
     */
    public AbstractServiceThread(ServiceThreadView nView, String nTitle, String nMsg, boolean background)
    {
        fTitle = nView.intlString(nTitle);
        fMsg = nView.intlString(nMsg);
        fView = nView;

        this.background = background;

    }

    /**
     * Fire off the execution. Returns when the task is  done or cancelled.
     */
    public void startAndWait()
    {
        try
        {
            // A rejected submission is retried once. The progress dialog is shown after
            // submitting, and the call then blocks until finish() releases the wait object.
            fTask = getExecutor().submit(this);
        }
        catch (RejectedExecutionException e)
        {
            //handle a one off withRunnable being rejected.
            fTask = null;
            retry();
            if (fTask == null)
                return;
        }

        if(!background)
            fView.serviceCallStarted(this, fTitle, fMsg);

        //Wait for this task to finish
        fWaitObject.waitUntilNotifiedofCompletion();
    }

    private void retry()
    {
        //retry once
        try
        {
            // If the second submission is also rejected, the error goes to the view.
            fTask = getExecutor().submit(this);
        }
        catch (RejectedExecutionException e)
        {
            //if it fails again give up
            fView.exception(e, false);
        }
    }

    protected ExecutorService getExecutor()
    {
        return fView.getExecutor();
    }

    /**
     * Attempt to interrupt the executing task and return true if it was successfully cancelled.
     * Remember this is not guaranteed to succeed
     */
    public boolean cancel()
    {
        if (isCancellable())
        {
            setStatus(ServiceThreadState.CANCELLED);
            finish();
            // Status becomes CANCELLED before finish(), so the released caller already sees it and
            // run() skips its own finish(). The return value is Future.cancel's, which is false if
            // the task had already completed.
            return fTask.cancel(true);
        }
        else
        {
            return false;
        }
    }

    public final ServiceThreadState getStatus()
    {
        return fStatus.get();
    }

    public final void setStatus(ServiceThreadState nStatus)
    {
        fStatus.set(nStatus);
    }

    public boolean isCancelled()
    {
        return fStatus.get() == ServiceThreadState.CANCELLED;
    }

    protected void finish()
    {
        fView.serviceCallDone();
        fWaitObject.stopwaiting();
    }

    void showError(MWMessage nMsg)
    {
        String errorMsg = fView.intlString("error");
        // The "error" pattern receives the code as {0} and the description as {1}.
        String fmtMsg = new MessageFormat(errorMsg).format(new Object[]{nMsg.getCode(), nMsg.getDescription()});
        String title = fView.intlString("error.title");
        fView.error(title, fmtMsg);
    }

    /**
     * Same as the other overload, but for the loginws message type.
     */
    void showError(com.mathworks.mlwebservices.loginws.MWMessage nMsg)
    {
        String errorMsg = fView.intlString("error");
        String fmtMsg = new MessageFormat(errorMsg).format(new Object[]{nMsg.getCode(), nMsg.getDescription()});
        String title = fView.intlString("error.title");
        fView.error(title, fmtMsg);
    }

    ServiceThreadView getView()
    {
        return fView;
    }

    String getClientString()
    {
        return fView.getClientString();
    }

    protected void handleThrowable(Throwable thr)
    {
        // Failures after a cancel are ignored, because cancel(true) interrupts the task and that
        // can surface as a remote error.
        if (!isCancelled())
        {
            fView.exception(thr, true);
            if (!background)
                showConnectionError();
        }
    }

    public void showConnectionError()
    {
        String errorMsg = fView.intlString("error.connection");
        String title = fView.intlString("error.connect.title");
        fView.error(title, errorMsg);
    }

    public void setCancellable(boolean nCancellable)
    {
        this.fCancellable = nCancellable;
    }

    public boolean isCancellable()
    {
        return fCancellable;
    }
    
    /**
     * Must be set before startAndWait, which waits on whichever object is current.
     */
    protected void setWaitObject(WaitObjectInterface wo)
    {
        fWaitObject = wo;
    }


    /**
     * Default for services that have no result. Subclasses override it.
     */
    public T getResult()
    {
        return null;
    }
}
