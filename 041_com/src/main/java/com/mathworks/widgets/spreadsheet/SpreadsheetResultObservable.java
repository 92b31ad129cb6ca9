package com.mathworks.widgets.spreadsheet;

import java.util.Observable;

/**
 * An observable used to pass result messages from the spreadsheet to registered observers.
 */
public class SpreadsheetResultObservable extends Observable {

    /**
     * Marks this observable as changed and passes the message to its observers.
     * 
     * @param errMessage the error message to notify the registered observers of.
     */
    public void notifyRegisteredObservers(String errMessage) {
        // Observable.notifyObservers does nothing unless the changed flag is set. It clears the
        // flag after notifying.
        this.setChanged();         
        this.notifyObservers(errMessage); // will notify any observers that have registered themselves to this observable.
    }
}
