/*
 * Runs a refresh-rights web-service call on a service thread and keeps the license file text of a
 * successful response as its result, null otherwise. Reads and writes of fLicenseString go through
 * one lock because run fills it on the worker thread while getResult is called from others.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class AbstractRefreshThread extends BaseAwsServiceThread<String>
{                  

    private String fLicenseString;

    private Lock lock = new ReentrantLock();

    AbstractRefreshThread(ServiceThreadView nView)
    {
        super(nView,"dialog.title","dialog.refresh");

    }

    abstract MWARefreshRightsResponse refresh() throws RemoteException;

    @SuppressWarnings("finally")
    public void run()
    {
        try
        {
            MWARefreshRightsResponse response = refresh();
            setStatus(processResponse(response));
            if (getStatus()==ServiceThreadState.SUCCESS)
            {
                try {
                    lock.lock();
                    fLicenseString = response.getLicenseFile();
                }
                finally {
                    lock.unlock();
                }
            }

        }
        catch (RemoteException e)
        {
            // Only RemoteException is caught here; handleThrowable reports it unless the thread
            // was already cancelled.
            handleThrowable(e);
        }
        finally
        {
            // A cancelled run discards any license text already stored and skips finish(), which
            // cancel() has already called.
            if (isCancelled()) {
                try {
                    lock.lock();
                    fLicenseString = null;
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

    public String getResult()
    {
        try {
            lock.lock();
            return fLicenseString;
        }
        finally {
            lock.unlock();
        }
    }

}
