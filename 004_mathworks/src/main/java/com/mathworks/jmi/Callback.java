package com.mathworks.jmi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A Java object class for use with MATLAB callbacks. <P>
 * It wraps the callback string so that it can be identified as a callback
 * rather than a plain string.
 */

public class Callback implements Cloneable, Serializable
{
    private String fCallbackString;
    private transient List<Consumer<Object[]>> fListeners = new ArrayList<Consumer<Object[]>>();
    
    /**
     * Creates a new empty instance of class Callback
     */
    public Callback() {
        fCallbackString = "";
    }
    
    /**
     * Creates a new instance of class Callback by converting
     * string <code>str</code> to a Callback object
     */
    public Callback(String str) {
        fCallbackString = str;
    }

    /**
     * Returns the internal string representation of this class
     */
    public String getString() {
        return fCallbackString;
    }
    
    /**
     * Sets the internal string representation of this class
     */
    public void setString(String str) {
        fCallbackString = str;
    }
    
    /**
     * Returns the string value of this class.
     */
    public String toString() {
        // Returns the raw callback text, which may be null if one was set.
        return fCallbackString;
    }
      
    /**
     * Method for cloning this class.
     */
    public Object clone() {
        // Copies through new String; a null string from the constructor or setString
        // stays null in the copy.
        String s = fCallbackString == null ? null : new String(fCallbackString);
        return new Callback(s);
    }

    /**
     * Hands the arguments to the callback's listeners (the engine side that set the callback).
     */
    public void postCallback(Object[] args) {
        for (Consumer<Object[]> l : new ArrayList<Consumer<Object[]>>(fListeners))
            l.accept(args);
    }

    /** Posts the callback with no arguments. */
    public void postCallback() {
        postCallback(new Object[0]);
    }

    /**
     * The engine's side: receives what postCallback posts.
     */
    public void addListener(Consumer<Object[]> listener) {
        fListeners.add(listener);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        fListeners = new ArrayList<Consumer<Object[]>>();
    }
}
