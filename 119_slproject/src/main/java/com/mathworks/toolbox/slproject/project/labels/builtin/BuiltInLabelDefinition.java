package com.mathworks.toolbox.slproject.project.labels.builtin;

import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

/**
 * Groups built-in label definitions into categories. 
 */
public interface BuiltInLabelDefinition {

    /**
     * @return the name of this label - used in the user interface
     */
    public String getLabelName();

    /**
     * @return the name of the category to which this label belongs - used in
     * the user interface
     */
    public String getCategoryName();

    /**
     * @return the UUID of the category to which this label belongs
     */
    public String getCategoryUUID();
    
    /**
     * @return the data handler for this label
     */
    public LabelDataHandler getLabelDataHandler();
         
    /**
     * @return <code>true</code> if this label should restrict the number of 
     * labels from this category that may be assigned to the same project file
     * to one, <code>false</code> otherwise
     */
    public boolean getSingleValued();
          
    /**
     * Get the key which maps to data used in the user interface.
     * @return the key which maps to data used in the user interface
     */
    public String getKey();
    
    /**
     * @return the UUID of this label
     */
    public String getUUID();
}
