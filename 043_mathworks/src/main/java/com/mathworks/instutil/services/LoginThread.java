/*
 * Logs a user in through a LoginService on a service thread and keeps the returned token as the
 * result. run first checks the connection. If it is connected, run calls login with the email
 * address, password and client string, and shows every returned message whose severity is below 2.
 * If any such message arrived, the status becomes FAIL and the token null; otherwise the status
 * becomes SUCCESS and the token comes from the response. fLock guards fToken for getResult.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.loginws.ArrayOfMWMessage;
import com.mathworks.mlwebservices.loginws.LoginReturn;
import com.mathworks.mlwebservices.loginws.MWMessage;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class LoginThread extends AbstractServiceThread<String> {
    private final LoginService fLoginService;
    private final String fEmailAddress;
    private final String fPassword;
    private String fToken;
    private Lock fLock = new ReentrantLock();

    LoginThread(ServiceThreadView view, LoginService loginService, String emailAddress, String password) {
        super(view, "dialog.title", "dialog.service", false);

        fEmailAddress = emailAddress;
        fPassword = password;
        fLoginService = loginService;
    }

    public void run() {
        LoginService loginService = fLoginService;
        if (loginService.isConnected()) {
            try {
                String clientString = getClientString();
                LoginReturn lr = loginService.login(fEmailAddress, fPassword, clientString);
                ArrayOfMWMessage messageList = lr.getMessages();
                boolean errorReturned = false;

                if (messageList != null) {
                    MWMessage[] messages = messageList.getMessage();
                    if (messages != null) {
                        for (MWMessage message : messages) {
                            // Severities 0 and 1 count as errors; 2 and above are neither shown
                            // nor treated as failure. Every error-level message is shown, not only
                            // the first.
                            if (message.getSeverity() < 2) {
                                errorReturned = true;
                                showError(message);
                            }
                        }
                    }
                }

                if (errorReturned) {
                    setStatus(ServiceThreadState.FAIL);
                    try {
                        fLock.lock();
                        fToken = null;
                    } finally {
                        fLock.unlock();
                    }
                } else {
                    setStatus(ServiceThreadState.SUCCESS);
                    try {
                        fLock.lock();
                        fToken = lr.getToken();
                    } finally {
                        fLock.unlock();
                    }
                }
            } catch (Throwable e) {
                handleThrowable(e);
            }
            finally {
                // A cancelled thread drops any token and skips finish. Otherwise finish runs
                // whatever the outcome was.
                if (isCancelled()) {
                    try {
                        fLock.lock();
                        fToken = null;
                    } finally {
                        fLock.unlock();
                    }
                } else {
                    finish();
                }
            }
        }
        else {
            // No status is set on this path, and finish still runs.
            showConnectionError();
            finish();
        }
    }

    /**
     * Returns null before run stores a token, after an error-level message and after cancellation.
     */
    public String getResult() {
        try {
            fLock.lock();
            return fToken;
        } finally {
            fLock.unlock();
        }
    }
}
