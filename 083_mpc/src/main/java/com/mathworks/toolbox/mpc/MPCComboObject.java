/*
 * List access that MPCCombo casts its UDD object to; getItemAt takes one-based indices.
 */
package com.mathworks.toolbox.mpc;

/**
 * interface for combo boxes
 */
public interface MPCComboObject {

	public String getItemAt(Integer Index);

	public String getSelectedItem();

	public void setSelectedItem(String value);

	public Integer getCount();

}
