package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an abstract base class that handles activation of a product. Subclasses will perform a
 * different type of activation appropriate to their contents. If the activation is successful, the
 * license file string from the response is kept in the <code>fLicenseString</code> instance
 * variable. If unsuccessful, the method <code>getResult()</code> will return null.
 */
abstract class ActivateServiceThread extends AwsActivationServiceThread<String> {

    private String fLicenseString;
    /**
     * The lock guards fLicenseString, which run() writes and getResult() may read from another
     * thread.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Initializes the class. Calling the <code>run()</code> function will begin activation using
     * the given <code>ActivationService</code> object.
     * 
     * <p>
     * This method requires strings for the <code>titleTextIntlKey</code> parameter and
     * <code>genericIntlKey</code> parameter, which specify Locale keys.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the activation.
     * @param service A Service object that provides the activation service.
     * @param titleTextIntlKey A String generating a dialog title using Locale keys.
     * @param genericIntlKey A String generating an error message to display if activation fails
     *        generally using Locale keys.
     */
    ActivateServiceThread(ServiceThreadView dialog,
                          ActivationService service,
                          String titleTextIntlKey,
                          String genericIntlKey) {
        super(dialog, service, titleTextIntlKey, genericIntlKey);
    }

    /**
     * This method must be overridden to make an activation call and return any response from the
     * activation service.
     * 
     * @throws RemoteException
     * 
     */
    protected abstract MWAActivateResponse activate() throws RemoteException;

    /**
     * Runs the activation call of the subclass, processes the response and, if successful, keeps
     * the returned license file string. If the thread was interrupted, the license string is
     * cleared; otherwise the thread is finished.
     */
    public void run() {
        try {
            // A RemoteException from activate() skips processResponse and the license step, so
            // fLicenseString stays unset.
            MWAActivateResponse response = activate();
            setStatus(processResponse(response));
            // The license string is kept only when processResponse reports SUCCESS, so a failed
            // response leaves getResult() returning null.
            if (getStatus() == ServiceThreadState.SUCCESS) {
                try {
                    lock.lock();
                    fLicenseString = response.getLicenseFileString();
                } finally {
                    lock.unlock();
                }
            }
        } catch (RemoteException e) {
            handleThrowable(e);
        } finally {
            // An interrupted thread drops any stored license string and does not call finish();
            // only an uninterrupted thread is finished.
            if (Thread.currentThread().isInterrupted()) {
                try {
                    lock.lock();
                    fLicenseString = null;
                } finally {
                    lock.unlock();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * If activation succeeds, a <code>String</code> containing the software license will be
     * returned here. Otherwise, if activation fails null will be returned.
     */
    @Override
    public String getResult() {
        // The field is read while the lock is held, so a reader never overlaps the write in run().
        try {
            lock.lock();
            return fLicenseString;
        } finally {
            lock.unlock();
        }
    }
}
