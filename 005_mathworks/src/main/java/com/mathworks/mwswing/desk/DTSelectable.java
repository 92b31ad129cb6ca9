package com.mathworks.mwswing.desk;

/**
 * This interface is used internally by the Desktop implementation
 * to encapsulate the selection state of an object.
 */
interface DTSelectable {
   /**
    * Return the selection state of the selectable.
    * @return the selection state of the selectable.
    */
    boolean isSelected();

    /**
     * Set the selection state of the selectable.
     * @param selected new state of the selectable.
     */
    void setSelected(boolean selected);


}
