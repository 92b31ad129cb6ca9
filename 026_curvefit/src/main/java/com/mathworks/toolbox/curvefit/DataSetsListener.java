package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.bean.UDDObject;

/**
 * This is an interface for widgets which need to listen for changes caused by
 * addition/removal of datasets.
 */
public interface DataSetsListener {
	/**
	 * Called when the state of a data set has changed.
	 * 
	 * @param ds
	 *            This is a proxy of the the varList object in Matlab. It
	 *            represents a particular data set.
	 * @param order
	 *            The index used to specify which data set has changed.
	 * @param propName
	 *            This specifies which UDDProperty has changed.
	 * @param value
	 *            The new value of the property.
	 */
	public void dataSetsStateChanged(UDDObject ds, int order, String propName,
			String value);

	/**
	 * Called when a list of datasets has been deleted.
	 * 
	 * @param dataSetNames
	 *            - An array of names of data sets that have been deleted.
	 */
	public void dataSetsStateChangedDeleted(String[] dataSetNames);
}
