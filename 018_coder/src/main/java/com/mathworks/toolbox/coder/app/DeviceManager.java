/*
 * Asks MATLAB for hardware vendor and device type names through asynchronous emlcprivate calls,
 * and passes each result to a ParameterRunnable continuation instead of returning it.
 * getDefaultCDevice chains two calls: it fetches the vendor names, then fetches the type names for
 * the vendor read from that result, and builds one CDevice from the two. Each call asks for two
 * outputs. The default lookups read the second output, and the list lookups read the first.
 * Callers must expect the continuation to run after the method has returned.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.coder.model.CDevice;
import com.mathworks.util.ParameterRunnable;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides access to c device parameters.
 *
 */
public final class DeviceManager
{
    // Singleton access to this class
    private static final DeviceManager sInstance = new DeviceManager();

    /**
     * Omit the default constructor
     */
    private DeviceManager()
    {
        // noop
    }

    /**
     * @return singleton instance of {@link DeviceManager}
     */
    public static synchronized DeviceManager getInstance()
    {
        // The instance is created when the class loads, so this getter only returns it and never
        // builds a new one.
        return sInstance;
    }

    /**
     * Passes the default device to the continuation, or null if it could not be determined.
     */
    public void getDefaultCDevice(final ParameterRunnable<CDevice> continuation)
    {
        // The request returns at once, and completed runs later with the result, so nothing can be
        // read from this method's return.
        Matlab matlab = new Matlab();

        matlab.fevalConsoleOutput(
            // Get vendor type list
            "emlcprivate", new Object[] { "getHardwareVendorNames", "Production" }, 2,

            new CompletionObserver()
            {
                @Override
                public void completed(int i, Object o)
                {
                    // A nonzero status means the call failed, and the continuation gets null, so
                    // callers must handle a missing default device.
                    if (Matlab.getExecutionStatus(i) == 0)
                    {
                        Object[] ret = (Object[])o;
                        // Final so that the nested observer below can capture it and use it both
                        // as the argument of the second call and in the resulting device.
                        final String vendor = (String)ret[1]; // Cannonical vendor name

                        // Get the default device
                        (new Matlab()).fevalConsoleOutput(
                            // Get hardware device type list for the cannonical vendor
                            "emlcprivate", new Object[] { "getHardwareTypeNames", vendor }, 2,

                            new CompletionObserver()
                            {
                                @Override
                                public void completed(int i, Object o)
                                {
                                    if (Matlab.getExecutionStatus(i) == 0)
                                    {
                                        Object[] ret = (Object[])o;
                                        final String type = (String)ret[1]; // Cannonical type name

                                        // The device pairs the vendor from the first call with the
                                        // type name from the second call's second output.
                                        CDevice cDevice = new CDevice(vendor, type);
                                        continuation.run(cDevice);
                                    }
                                    else
                                    {
                                        continuation.run(null);
                                    }
                                }
                        });
                    }
                    else
                    {
                        // If the vendor lookup fails, the type lookup is never made, and the
                        // continuation still runs exactly once, with null.
                        continuation.run(null);
                    }
                }
        });
    }

    public void getAvailableCDeviceVendors(final ParameterRunnable<List<String>> continuation)
    {
        Matlab matlab = new Matlab();

        matlab.fevalConsoleOutput(
            // Get vendor type list
            "emlcprivate", new Object[] { "getHardwareVendorNames", "Production" }, 2,

            new CompletionObserver()
            {
                @Override
                public void completed(int i, Object o)
                {
                    // The list is created before the status check, so a failed call passes an
                    // empty list and never null.
                    List<String> vendors = new LinkedList<String>();
                    if (Matlab.getExecutionStatus(i) == 0)
                    {
                        Object[] ret = (Object[])o;
                        // Reads the first output, the full name list, whereas getDefaultCDevice
                        // reads the second.
                        String[] retVendors = (String[])ret[0];

                        // Force generic to the top.
                        vendors.add("Generic");

                        // "Generic" is always added first, even if MATLAB did not return it, and
                        // is skipped here so it appears only once; a result of {"A", "Generic",
                        // "B"} becomes [Generic, A, B].
                        for (String vendor : retVendors)
                        {
                            if (!vendor.equals("Generic"))
                            {
                                vendors.add(vendor);
                            }
                        }
                    }

                    continuation.run(vendors);
                }
            });
    }

    public void getAvailableCDevices(final String vendor,
                                     final ParameterRunnable<List<CDevice>> continuation)
    {
        Matlab matlab = new Matlab();

        matlab.fevalConsoleOutput(
            // Get hardware device type list for the cannonical vendor
            "emlcprivate", new Object[] { "getHardwareTypeNames", vendor }, 2,

            new CompletionObserver()
            {
                @Override
                public void completed(int i, Object o)
                {
                    // Stays empty when the call fails, so the continuation always gets a list.
                    List<CDevice> ret = new LinkedList<CDevice>();
                    if (Matlab.getExecutionStatus(i) == 0)
                    {
                        Object[] typesVector = (Object[])o;
                        // Each type name becomes a CDevice under the vendor passed in, and the
                        // devices keep the order MATLAB returned them in.
                        String[] types = (String[])typesVector[0];
                        for (String type : types)
                        {
                            CDevice cdev = new CDevice(vendor, type);
                            ret.add(cdev);
                        }
                    }

                    continuation.run(ret);
                }
            });
    }
}
