/*
 * Single data window. showData builds the frame on first use and brings it to the front. dispose
 * clears the static reference, so the next showData builds a new window.
 */
package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;

public class Data extends DFFrame {

    private static Data sData = null;

    private DistributionFitting df;

    public static void showData() {
        if (sData == null) sData = new Data();
        sData.show();
        sData.toFront();
    }

    public static Data getData() { return sData; }

    private Data() {
        DataPanel dp = new DataPanel();
        this.df = DistributionFitting.getDistributionFitting();
        setTitle( df.getString("title.data") );
        setName("Data");
        getContentPane().add(dp,BorderLayout.CENTER);
        pack();
        center();
    }

    public void dispose() {
        super.dispose();
        sData = null;
    }
}
