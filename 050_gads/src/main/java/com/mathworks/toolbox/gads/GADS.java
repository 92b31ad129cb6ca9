package com.mathworks.toolbox.gads;

import java.util.Hashtable;

/**
 * Interface for reporting option changes.
 * This interface manages the interaction between the Pattern Search
 * application and other elements of the GADs Tool.
 */


public interface GADS
{

    public void setChangedState(boolean b);

    public void FPPItemChanged(String newFn);

    public Hashtable getChangedModel();

    /**
     * Called with the option's property name and its full string value after each edit.
     */
    public void updateModels(String key, String val);



}
