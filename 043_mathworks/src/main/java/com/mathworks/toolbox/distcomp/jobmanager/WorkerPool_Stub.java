package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub to enable remote WorkerRegistration invocations.
 *
 */
public final class WorkerPool_Stub
    extends RemoteStub
        implements WorkerRegistration
{
    /** Stub version number. */
    private static final long serialVersionUID = 2L;

    /** Remote method operations. */
    private static Method registerAsBusyMethod;
    private static Method registerAsIdleMethod;

    /**
     * Cached Class references, filled on first use by class$ from the static initializer.
     */
    static Class workerRegistrationClass;
    static Class workerTaskInfoClass;
    static Class workerClass;

    /** Aid static initialization. */
    static
    {
        // Each remote method is looked up by name and parameter types on WorkerRegistration. If
        // one is renamed or retyped, NoSuchMethodError makes loading this stub class fail.
        try
        {
            // Obtain Method objects for each of the remote methods.  They are
            // used to communicate the method to invoke to the server.
            registerAsBusyMethod = (workerRegistrationClass != null ? workerRegistrationClass : (workerRegistrationClass = class$("com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration"))).getMethod(
                "registerAsBusy",
                new Class[] {workerTaskInfoClass != null ? workerTaskInfoClass : (workerTaskInfoClass = class$("com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo"))});
            registerAsIdleMethod = (workerRegistrationClass != null ? workerRegistrationClass : (workerRegistrationClass = class$("com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration"))).getMethod(
                "registerAsIdle",
                new Class[] {workerClass != null ? workerClass : (workerClass = class$("com.mathworks.toolbox.distcomp.worker.Worker"))});
        }
        catch (NoSuchMethodException nsme)
        {
            // Should never happen!
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /** Generated RMI constructor. */
    public WorkerPool_Stub(RemoteRef ref)
    {
        // Pass along to superclass.
        super(ref);
    }

    /** Generated RMI helper method. */
    static Class class$(String className)
    {
        // Load a Class reference.
        try
        {
            // Uses this class's loader. A missing class becomes NoClassDefFoundError, so static
            // initialization fails.
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Should never happen!
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /** Remote stub for WorkerRegistration.registerAsBusy(). */
    public double registerAsBusy(WorkerTaskInfo workerTaskInfo)
        throws RemoteException
    {
        // The remote double comes back boxed as a Double. RemoteException and runtime exceptions
        // pass through unchanged; other checked exceptions are wrapped because only
        // RemoteException is declared.
        try
        {
            // Send the remote call via RemoteCall.
            Object result = ref.invoke(
                this,
                registerAsBusyMethod,
                new Object[] {workerTaskInfo},
                5383783738035307674L);

            // Return the result.
            return ((Double) result).doubleValue();
        }
        catch (RuntimeException e)
        {
            // Must be caught before Exception so that it is rethrown as is rather than wrapped.
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /** Remote stub for WorkerRegistration.registerAsIdle(). */
    public double registerAsIdle(Worker worker)
        throws RemoteException
    {
        // Same call pattern and exception handling as registerAsBusy.
        try
        {
            // Send the remote call via RemoteCall.
            Object result = ref.invoke(
                this,
                registerAsIdleMethod,
                new Object[] {worker},
                5529306348367686275L);

            // Return the result.
            return ((Double) result).doubleValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
