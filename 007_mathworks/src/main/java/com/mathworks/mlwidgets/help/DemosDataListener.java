/*
 * Callbacks telling a listener that demo data was populated or cleared.
 */
package com.mathworks.mlwidgets.help;

public interface DemosDataListener {

    public void demosPopulated();

    public void demosCleared();

}
