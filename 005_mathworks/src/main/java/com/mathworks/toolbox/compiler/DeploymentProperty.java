package com.mathworks.toolbox.compiler;

/**
 * <p>Description: An interface for pane based panels like C/C++ Options, Icons and Paths etc.</p>
 * 
 */
public interface DeploymentProperty
{
    /**
     * C_CPP_Properties writes its field values into the project flags here.
     */
    void updateProperty();
    
    boolean getDirtyFlag();
    
    void setDirtyFlag(boolean b);
    
    void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException;
}
