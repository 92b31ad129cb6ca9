/*
 * Lets listeners subscribe to, and unsubscribe from, reports of a result count given as a number
 * of children.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

public interface ResultsBroadcaster
{
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);
    
    public interface Listener
    {
        void reportNumberOfChildren(int numberOfChildren);
    }
}
