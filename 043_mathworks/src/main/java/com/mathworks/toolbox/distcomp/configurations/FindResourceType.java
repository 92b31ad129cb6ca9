/*
 * Pairs each scheduler resource type name with a class-name string, and maps a string back to its
 * constant in either direction by a linear scan over values(). Both lookups return null when
 * nothing matches, including for a null argument, since equals(null) is false.
 */
package com.mathworks.toolbox.distcomp.configurations;

public enum FindResourceType {
    hpcserver ("hpcserver", "ccsscheduler"),
    generic   ("generic",   "genericscheduler"),
    jobmanager("jobmanager","jobmanager"),
    local     ("local",     "localscheduler"),
    lsf       ("lsf",       "lsfscheduler"),
    mpiexec   ("mpiexec",   "mpiexec"),
    pbspro    ("pbspro",    "pbsproscheduler"),
    torque    ("torque",    "torquescheduler");
    
    private String fResourceType;
    private String fDistcompClassName;
    
    FindResourceType(String type, String distcompClass) {
        fResourceType = type;
        fDistcompClassName = distcompClass;
    }
    
    public String getResourceType() {
        return fResourceType;
    }
    public String getClassName() {
        return fDistcompClassName;
    }
    
    /**
     * Example: "lsf" returns lsf, while "ccsscheduler" returns null here because it appears only
     * as a class name.
     */
    public static FindResourceType createFromResourceType(String type) {
        for (FindResourceType f : FindResourceType.values()) {
            if (f.getResourceType().equals(type)) {
                return f;
            }
        }
        return null;
    }
    
    public static FindResourceType createFromClassName(String className) {
        for (FindResourceType f : FindResourceType.values()) {
            if (f.getClassName().equals(className)) {
                return f;
            }
        }
        return null;
    }
}
