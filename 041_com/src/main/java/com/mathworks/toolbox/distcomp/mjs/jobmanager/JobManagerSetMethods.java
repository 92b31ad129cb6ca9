/*
 * Defines three property setters for the job manager service. Each one ties a property name from
 * JobManagerPropertyName to a JobManagerService.Access setter and an access level.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyAccessLevel;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySetMethod;

public class JobManagerSetMethods {
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private JobManagerSetMethods() {}

    /**
     * The log level and log spec setters require ADMIN access, while MAX_CAPACITY below is allowed
     * at the ANY level.
     */
    public static final PropertySetMethod<Integer,JobManagerService.Access> LOG_LEVEL = createSet(JobManagerPropertyName.CLUSTER_LOG_LEVEL, JobManagerService.Access::setClusterLogLevel, PropertyAccessLevel.ADMIN);

    public static final PropertySetMethod<String, JobManagerService.Access> LOG_SPEC = createSet(JobManagerPropertyName.CLUSTER_LOG_SPEC, JobManagerService.Access::setClusterLogSpec, PropertyAccessLevel.ADMIN);

    public static final PropertySetMethod<int[], JobManagerService.Access> MAX_CAPACITY = createSet(JobManagerPropertyName.MAX_CAPACITY, JobManagerService.Access::setMaxCapacity, PropertyAccessLevel.ANY);

    /**
     * Returns a raw PropertySetMethod, so each constant's typed declaration is accepted through an
     * unchecked conversion. The name stored is the string from getPropertyName, not the enum
     * constant.
     */
    private static <T> PropertySetMethod createSet(JobManagerPropertyName propertyName,
                                                   PropertySetMethod.ApplySet<T, JobManagerService.Access> set,
                                                   PropertyAccessLevel accessLevel) {
        return new PropertySetMethod<T, JobManagerService.Access>(propertyName.getPropertyName(), set, accessLevel);
    }
}
