package com.mathworks.toolbox.distcomp.mjs.worker;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Specifies the environment in which a task is executed.
 */
public final class TaskExecutionEnvironment {
    
    private final String fMatlabRelease;
    private final String fMatlabRoot;
    private final String[] fMatlabArguments;
    private final Map<String,String> fEnvironmentVariables;
    private final String fUsername;
    private final String fPassword;
    
    /**
     * Creates a task execution environment with the specified characteristics.
     * @param matlabRelease See {@link #getMatlabRelease()}
     * @param matlabRoot See {@link #getMatlabRoot()}
     * @param matlabArguments See {@link #getMatlabArguments()}
     * @param environmentVariables See {@link #getEnvironmentVariables()}
     * @param username See {@link #getUsername()}
     * @param password See {@link #getPassword()}
     */
    public TaskExecutionEnvironment(
            final String matlabRelease,
            final String matlabRoot,
            final String[] matlabArguments,
            final Map<String,String> environmentVariables,
            final String username,
            final String password) {
        fMatlabRelease = matlabRelease;
        fMatlabRoot = matlabRoot;
        // Cloned here and in the getter, so neither the caller's array nor a returned array can
        // change the stored arguments.
        fMatlabArguments = matlabArguments.clone();
        // An unmodifiable view, not a copy: changes the caller later makes to the passed map show
        // through here and affect isCompatibleWith.
        fEnvironmentVariables = Collections.unmodifiableMap(environmentVariables);
        fUsername = username;
        fPassword = password;
    }
    
    /**
     * Gets the MATLAB release.
     * @return the MATLAB release string
     */
    public String getMatlabRelease() {
        return fMatlabRelease;
    }
    
    /**
     * Gets the MATLAB distcomp installation root.
     * @return the MATLAB distcomp installation root
     */
    public String getMatlabRoot() {
        return fMatlabRoot;
    }
    
    /**
     * Gets the MATLAB arguments.
     * @return the MATLAB arguments
     */
    public String[] getMatlabArguments() {
        return fMatlabArguments.clone();
    }
    
    /**
     * Gets the environment variables.
     * @return the environment variables
     */
    public Map<String,String> getEnvironmentVariables() {
        return fEnvironmentVariables;
    }
    
    /**
     * Gets the name of the user under which to execute the task.
     * @return the username
     */
    public String getUsername() {
        return fUsername;
    }
    
    /**
     * Gets the password of the user under which to execute the task.
     * @return the password
     */
    public String getPassword() {
        return fPassword;
    }
    
    /**
     * Determines whether this task execution environment is compatible with
     * the specified other environment.
     * <p>
     * Two task execution environments are considered compatible if they
     * specify the same MATLAB release, MATLAB root, MATLAB arguments and
     * environment variables. Usernames and passwords are not compared.
     * @param that the task execution environment to compare with this one
     * @return true only if the two task execution environments are compatible
     */
    public boolean isCompatibleWith(final TaskExecutionEnvironment that) {
        // Arguments are compared element by element, since array equals on its own compares
        // identity. The environment maps are compared by content. Username and password are left
        // out, so environments for different users can still be compatible. that must not be null.
        return Objects.equals(fMatlabRelease, that.fMatlabRelease) &&
               Objects.equals(fMatlabRoot, that.fMatlabRoot) &&
               Arrays.equals(fMatlabArguments, that.fMatlabArguments) &&
               Objects.equals(fEnvironmentVariables, that.fEnvironmentVariables);
    }
}
