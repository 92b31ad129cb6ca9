/*
 * Pairs a series proxy with an error flag and, in the error state, a small warning icon loaded
 * from the class path. Both constructors go through init, which callers can also use later to
 * repoint an existing entry. getErrorIcon returns null whenever the entry is not in error.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LegendEntry {
    public ImageIcon fErrorIcon = null;
    public boolean fErrorState = false;
    public ChartObjectProxyFactory.SeriesProxy fGraphicProxy;

    // Error icon creation
    static ImageIcon createErrorIcon() {
        URL url = LegendEntry.class.getResource("/com/mathworks/page/datamgr/resources/warning_small.gif");
        return new ImageIcon(url);
    }


    //Constructor
    public LegendEntry(ChartObjectProxyFactory.SeriesProxy inGraphicProxy, boolean inErrorState){
        init(inGraphicProxy, inErrorState);
    }

    public LegendEntry(ChartObjectProxyFactory.SeriesProxy inGraphicProxy){
        init(inGraphicProxy, false);
    }

    public void init(ChartObjectProxyFactory.SeriesProxy inGraphicProxy, boolean inErrorState){

        fErrorState = inErrorState;
        fGraphicProxy = inGraphicProxy;

        // A new icon is loaded on each init in the error state and cleared otherwise, so the icon
        // always matches the flag.
        if (fErrorState)
            fErrorIcon = createErrorIcon();
        else
            fErrorIcon = null;
    }

    public Icon getErrorIcon(){
        return fErrorIcon;
    }

    public ChartObjectProxyFactory.SeriesProxy getGraphicProxy(){
        return fGraphicProxy;
    }

    public boolean getErrorState(){
        return fErrorState;
    }
}
