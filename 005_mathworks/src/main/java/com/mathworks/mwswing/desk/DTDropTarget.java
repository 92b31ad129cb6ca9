package com.mathworks.mwswing.desk;

/**
 * The DTDropTarget interface is implemented by classes that can display drop
 * indicators and perform the drop operation for docking occupants.
 */
interface DTDropTarget
{
    /**
     * Return the drop location based on the specified x,y position and object
     * being dropped.
     *
     * @param aLoad         the object being dropped
     * @param aX            the x position of the drop
     * @param aY            the y position of the drop
     * @param fPrefLocation the preferred location for the object being dropped
     * @return the associated drop location
     */
    public DTLocation getDropLocation(Object aLoad, int aX, int aY, DTLocation fPrefLocation);

    /**
     * Return the drop hint for load/location pair.
     *
     * @param aLoad     the object being dropped
     * @param aDropLocation the drop location
     * @return the drop hint
     */
    public String getDropHint(Object aLoad, DTLocation aDropLocation);

    /**
     * Draw the drop outline for the specified drop location.
     *
     * @param aDropLocation drop location to draw
     */
    public void drawDropOutline(DTLocation aDropLocation);

    /**
     * Drop the load at the specified location.
     *
     * @param aLoad     the object being dropped
     * @param aLocation the drop location
     */
    public void drop(Object aLoad, DTLocation aLocation);
}
