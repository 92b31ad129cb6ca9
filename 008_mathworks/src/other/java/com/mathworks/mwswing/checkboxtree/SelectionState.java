package com.mathworks.mwswing.checkboxtree;

/**
 * The three types of states an end user may set the check boxes to in a
 * {@link CheckBoxTree}. Designed as a typesafe-enum.
 */
public class SelectionState {
	/**
     * A node in a {@link CheckBoxTree} which should be rendered as selected.
     */
	public static final SelectionState SELECTED = new SelectionState("selected");
	
	/**
     * A node in a {@link CheckBoxTree} which should be rendered as not
     * selected.
     */
    public static final SelectionState NOT_SELECTED = new SelectionState("not selected");
    
	/**
     * A node in a {@link CheckBoxTree} which should be rendered as partially
     * selected. This mixed state is only meaningful on intermediate nodes.
     */
    public static final SelectionState MIXED = new SelectionState("mixed");
    
	private final String fToString;

	public String toString() {
		return fToString;
	}
    
	/**
	 * The constructor is private, so SELECTED, NOT_SELECTED and MIXED are the only instances.
	 * Comparing states with == is therefore valid; the description string plays no part in it.
	 */
	private SelectionState(String description) { 
		fToString = description;
    }
}
