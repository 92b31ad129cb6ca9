/*
 * Runs a validation web-service call on a service thread and reports the state field of a
 * successful response as an Integer result. run sets the thread state from processResponse, stores
 * the state under the lock only on SUCCESS, and in its finally block either resets to -1 on
 * cancellation or calls finish to release the caller waiting in startAndWait.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class AbstractValidateThread extends BaseAwsServiceThread<Integer>
{
    /**
     * -1 means no result: the call failed, did not reach SUCCESS, or was cancelled.
     */
    private int fState = -1;
    private final Lock lock = new ReentrantLock();

    AbstractValidateThread(ServiceThreadView nView)
    {
        super(nView,"dialog.title","dialog.validation");
    }

    abstract MWAValidateResponse validate() throws RemoteException ;

    @SuppressWarnings("finally")
    public void run()
    {
        try
        {
            MWAValidateResponse response = validate();
            setStatus(processResponse(response));
            if (getStatus()== ServiceThreadState.SUCCESS)
            {
                try
                {
                    lock.lock();
                    fState = response.getState();
                }
                finally
                {
                    lock.unlock();
                }
            }
        }
        catch (RemoteException re)
        {
            handleThrowable(re);
        }
        finally
        {
            if (isCancelled()) {
                try {
                    lock.lock();
                    fState = -1;
                }
                finally {
                    lock.unlock();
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
            lock.lock();
            return fState;
        }
        finally
        {
            lock.unlock();
        }
    }
}
