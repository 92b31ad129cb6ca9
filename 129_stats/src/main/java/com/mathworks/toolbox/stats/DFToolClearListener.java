/*
 * Callback run on each registered listener when the tool clears.
 */
package com.mathworks.toolbox.stats;

public interface DFToolClearListener {

    public void dfToolClearing();

}
