/*
 * Pairs a bean with one flag per event, telling whether a callback is assigned to that event.
 */
package com.mathworks.jmi.bean;

class BeanWrapper 
{
    public Object bean;
    /*
    * an array specifiying whether an event handle have been assigned to a 
    * call back
    */
    public boolean[] eventHandlers;
    
    public BeanWrapper(Object obj, int numberOfEvents) 
    {
        bean = obj;
        eventHandlers = new boolean[numberOfEvents];
        for (int i = 0; i < numberOfEvents; ++i) 
        {
            eventHandlers[i] = false;
        }
    }
    
    /**
     * Stops at the first set flag; an empty array gives false.
     */
    public boolean anyEventsInUse()
    {
        boolean retVal = false;
        for (int loop = 0, len = eventHandlers.length; loop < len; ++loop)
        {
            if (eventHandlers[loop]) 
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    
}
