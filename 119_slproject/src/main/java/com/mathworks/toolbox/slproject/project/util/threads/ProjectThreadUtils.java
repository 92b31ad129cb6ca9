/*
 * Runs work on the Swing event dispatch thread through ThreadUtils.callOnEDT and turns an
 * interruption or ExecutionException into project-level handling. The Callable and Runnable
 * overloads that throw wrap the failure in a CoreProjectException. The overload with a second
 * argument logs the failure instead of throwing.
 */
package com.mathworks.toolbox.slproject.project.util.threads;

import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ProjectThreadUtils
{
    private ProjectThreadUtils()
    {
    }

    public static <T> T callOnEDT(Callable<T> op) throws ProjectException {
        try {
            return ThreadUtils.callOnEDT(op);
        } catch (InterruptedException | ExecutionException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * On an interruption or ExecutionException the failure is logged and the given newConnection
     * value is returned in place of a result.
     */
    public static <T> T callOnEDT(Callable<T> op, T newConnection)
    {
        try {
            return ThreadUtils.callOnEDT(op);
        } catch (InterruptedException | ExecutionException e) {
            ProjectExceptionHandler.logException(e);
            return newConnection;
        }
    }

    public static void callOnEDT(Runnable op) throws ProjectException {
        try {
            ThreadUtils.callOnEDT(op);
        } catch (InterruptedException | ExecutionException e) {
            throw new CoreProjectException(e);
        }
    }
}
