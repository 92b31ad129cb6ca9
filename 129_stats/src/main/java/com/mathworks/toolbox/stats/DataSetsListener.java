package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Listens for changes in a Data Sets' values, and for sets being deleted. <p>
 * Used by other DFtool dialogs to keep their lists of current sets updated. <p>
 */
public interface DataSetsListener {
   
   /**
    * Called when a property of a Data Set changes.
    * @param dsUDDObj The data set whose state has changed.
    * @param idx The index of the data set.
    * @param prop The name of the changed property.
    * @param val The new value of the property.
    */
   void dataSetsStateChanged(UDDObject dsUDDObj, int idx, String prop, String val);
   
   /**
    * Called after Data Sets have been deleted.
    * @param dsUDDObjs The deleted data sets.
    * @param names The names of the deleted data sets.
    */
   void dataSetsDeleted(UDDObject[] dsUDDObjs, String[] names);
}
