/*
 * Carries the settings the driver needs to schedule initialization. These are an application name,
 * the class names of two factories, the names of MATLAB serialize and deserialize functions, two
 * boolean switches and an opaque function handle for file-split conversion. Each field is a plain
 * property with a getter, a setter and a chaining with method, and nothing validates the values.
 * invoke passes the whole request to SparkIntegDriverContext.scheduleInitialize, and
 * getResponseClass names ScheduleInitializeResponse as the reply. String fields and the handle
 * start null, and the booleans start false.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * Schedules the initialization of the MATLAB worker and iterator factories.
 */
public final class ScheduleInitializeRequest extends AbstractSparkIntegDriverRequest<ScheduleInitializeResponse> {
    
    private static final long serialVersionUID = 1L;
    
    /** The name associated with this application. */
    private String fApplicationName = null;
    
    /** The fully qualified classname of the MATLAB worker factory. */
    private String fMatlabWorkerFactoryClassname = null;
    /** The fully qualified classname of the MATLAB iterator factory. */
    private String fMatlabIteratorFactoryClassname = null;
    
    /** The name of the MATLAB function used for serialization. */
    private String fSerializeFunctionName = null;
    /** The name of the MATLAB function used for deserialization. */
    private String fDeserializeFunctionName = null;
    
    /** Indicates a MATLAB job is using a single worker instead of multiple workers. */
    private boolean fUseSingleWorker = false;

    /** Flag denoting whether to use output redirection. */
    private boolean fUseOutputRedirection = false;
    
    /** The handle of the function used to convert to a file split. */
    private Object fConvertToFileSplitFunctionHandle = null;
    
    public ScheduleInitializeRequest() {
    }
    
    /**
     * The request does no work itself; the context's scheduleInitialize decides what
     * initialization happens.
     */
    @Override
    public ScheduleInitializeResponse invoke(final SparkIntegDriverContext context) {
        return context.scheduleInitialize(this);
    }
    
    @Override
    public Class<ScheduleInitializeResponse> getResponseClass() {
        return ScheduleInitializeResponse.class;
    }

    public String getApplicationName() {
        return fApplicationName;
    }
    /**
     * The name is stored as given; null and empty names are both accepted here.
     */
    public void setApplicationName(final String name) {
        fApplicationName = name;
    }
    
    public ScheduleInitializeRequest withApplicationName(final String name) {
        setApplicationName(name);
        return this;
    }
    

    public String getMatlabWorkerFactoryClassname() {
        return fMatlabWorkerFactoryClassname;
    }
    /**
     * The class name is kept as a plain string, and nothing here loads or checks the class it
     * names.
     */
    public void setMatlabWorkerFactoryClassname(final String name) {
        fMatlabWorkerFactoryClassname = name;
    }
    
    public ScheduleInitializeRequest withMatlabWorkerFactoryClassname(final String name) {
        setMatlabWorkerFactoryClassname(name);
        return this;
    }
    
    
    public String getMatlabIteratorFactoryClassname() {
        return fMatlabIteratorFactoryClassname;
    }
    public void setMatlabIteratorFactoryClassname(final String name) {
        fMatlabIteratorFactoryClassname = name;
    }

    public ScheduleInitializeRequest withMatlabIteratorFactoryClassname(final String name) {
        setMatlabIteratorFactoryClassname(name);
        return this;
    }

    public String getSerializeFunctionName() {
        return fSerializeFunctionName;
    }
    /**
     * Only the function's name travels in the request. The serialize and deserialize names are set
     * separately, so one can be set without the other.
     */
    public void setSerializeFunctionName(final String name) {
        fSerializeFunctionName = name;
    }

    public ScheduleInitializeRequest withSerializeFunctionName(final String name) {
        setSerializeFunctionName(name);
        return this;
    }

    public String getDeserializeFunctionName() {
        return fDeserializeFunctionName;
    }
    public void setDeserializeFunctionName(final String name) {
        fDeserializeFunctionName = name;
    }

    public ScheduleInitializeRequest withDeserializeFunctionName(final String name) {
        setDeserializeFunctionName(name);
        return this;
    }
    
    public boolean isUseSingleWorker() {
        return fUseSingleWorker;
    }
    /**
     * This is a plain flag with no link to the other settings; setting it changes no other field.
     */
    public void setUseSingleWorker(final boolean useSingleWorker) {
        fUseSingleWorker = useSingleWorker;
    }

    /**
     * Chaining example: new
     * ScheduleInitializeRequest().withApplicationName(name).withUseSingleWorker(true) returns the
     * same object with both values set.
     */
    public ScheduleInitializeRequest withUseSingleWorker(final boolean useSingleWorker) {
        setUseSingleWorker(useSingleWorker);
        return this;
    }
    
    /**
     * Defaults to false, so output redirection stays off unless withUseOutputRedirection(true) or
     * the setter is called.
     */
    public boolean isUseOutputRedirection() {
        return fUseOutputRedirection;
    }
    public void setUseOutputRedirection(final boolean useOutputRedirection) {
        fUseOutputRedirection = useOutputRedirection;
    }

    public ScheduleInitializeRequest withUseOutputRedirection(final boolean useOutputRedirection) {
        setUseOutputRedirection(useOutputRedirection);
        return this;
    }

    /**
     * The handle is typed as Object, so the setter accepts any value and readers must cast the
     * result to the type they expect.
     */
    public Object getConvertToFileSplitFunctionHandle() {
        return fConvertToFileSplitFunctionHandle;
    }
    public void setConvertToFileSplitFunctionHandle(final Object handle) {
        fConvertToFileSplitFunctionHandle = handle;
    }

    public ScheduleInitializeRequest withConvertToFileSplitFunctionHandle(final Object handle) {
        setConvertToFileSplitFunctionHandle(handle);
        return this;
    }
    
    /**
     * String fields are wrapped in single quotes so that empty and unset values differ: an empty
     * name prints as '' while an unset one prints as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ScheduleInitializeRequest{")
               .append("fApplicationName='")
               .append(fApplicationName)
               .append('\'')
               .append(", fMatlabWorkerFactoryClassname='")
               .append(fMatlabWorkerFactoryClassname)
               .append('\'')
               .append(", fMatlabIteratorFactoryClassname='")
               .append(fMatlabIteratorFactoryClassname)
               .append('\'')
               .append(", fSerializeFunctionName='")
               .append(fSerializeFunctionName)
               .append('\'')
               .append(", fDeserializeFunctionName='")
               .append(fDeserializeFunctionName)
               .append('\'')
               .append(", fUseSingleWorker=")
               .append(fUseSingleWorker)
               .append(", fConvertToFileSplitFunctionHandle=")
               .append(fConvertToFileSplitFunctionHandle)
               .append('}');

        return builder.toString();
    }
}
