/*
 * Loads, through a MatlabWorker on the MATLAB thread, the enum values of every type the MATLAB
 * type checker reports, and keeps them in a concurrent map that getEnumValues reads from any
 * thread.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the SafeTypeChecker interface.
 */
public class SafeTypeCheckerImpl implements SafeTypeChecker
{
    /**
     * Only types whose enum list is non-null and non-empty are stored, so any other type,
     * including a non-enum one, looks up as null.
     */
    private final ConcurrentHashMap<String, String[]> fEnumMap;

    public SafeTypeCheckerImpl()
    {
        assert NativeMatlab.nativeIsMatlabThread() : "Object can only be constructed on the MATLAB main thread.";

        fEnumMap = new ConcurrentHashMap<String, String[]>();

        final MatlabWorker worker = new MatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                final String[] typeNames = (String[])feval( "distcomp.typechecker.getAllTypes",
                                                            null,
                                                            1 );
                for ( String typeName : typeNames )
                {
                    final Object o = feval( "distcomp.typechecker.getEnumValues",
                                            new Object[]{ typeName },
                                            1 );
                    if ( o != null )
                    {
                        final String[] values = (String[])o;
                        if ( values.length > 0 )
                        {
                            // ConcurrentHashMap lets these writes from the MATLAB thread run
                            // alongside reads on other threads.
                            fEnumMap.put( typeName, values );
                        }
                    }
                }

                return null;
            }

            public void runOnAWTEventDispatchThread( final Object result )
            {
            }
        };

        worker.start();
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.SafeTypeChecker#getEnumValues(java.lang.String)
     */
    public String[] getEnumValues( final String type )
    {
        // Returns the stored array itself, and null for any type that has not been stored.
        return fEnumMap.get( type );
    }
}
