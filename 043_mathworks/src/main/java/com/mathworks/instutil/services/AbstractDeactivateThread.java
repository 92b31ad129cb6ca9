/*
 * Runs a deactivation web-service call on a service thread and keeps the integer status of a
 * successful response as its result. run calls the subclass's deactivate, lets processResponse set
 * the thread state, and copies the response status only on SUCCESS; getResult, which other threads
 * read, shares statusLock with run.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class AbstractDeactivateThread extends BaseAwsServiceThread<Integer>
{
    /**
     * Stays -1 unless a successful response arrives, and is forced back to -1 if the thread ends
     * cancelled.
     */
    private int fStatus = -1;
    private Lock statusLock = new ReentrantLock();


    AbstractDeactivateThread(ServiceThreadView nView)
    {
        super(nView, "dialog.title", "dialog.deactivate");
    }

    abstract MWADeactivateResponse deactivate() throws RemoteException;

    @SuppressWarnings("finally")
    public void run()
    {
        try
        {
            MWADeactivateResponse response = deactivate();
            setStatus(processResponse(response));
            if (getStatus()==ServiceThreadState.SUCCESS)
            {
                try
                {
                    statusLock.lock();
                    fStatus = response.getStatus();
                }
                finally
                {
                    statusLock.unlock();
                }
            }

        }
        catch (RemoteException e)
        {
            handleThrowable(e);
        }
        finally
        {
            // cancel() has already called finish(), so a cancelled run only clears the status;
            // calling finish here as well would report the call done twice.
            if (isCancelled())
            {
                try
                {
                    statusLock.lock();
                    fStatus=-1;
                }
                finally
                {
                    statusLock.unlock();
                }
            }
            else
            {
                finish();
            }
        }

    }

    public Integer getResult()
    {
        try
        {
            statusLock.lock();
           return fStatus;
        }
        finally
        {
            statusLock.unlock();
        }
    }


}
