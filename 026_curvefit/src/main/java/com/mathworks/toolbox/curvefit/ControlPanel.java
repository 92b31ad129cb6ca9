/*
 * Links the Java views to MATLAB. The constructor stores itself and the MATLAB handle in static
 * fields. It then fetches the dataset, fit and outlier databases and the newOptions property, and
 * finally creates the fits, data sets and outliers managers. All the state is static, so a later
 * instance replaces the stored instance and MATLAB handle but keeps objects that were already
 * fetched.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

import java.util.ResourceBundle;

/**
 * The ControlPanel is the interface for the model to get/send
 * information to and from the View components and the MATLAB
 * calculation engine.
 */
class ControlPanel
{
    public static ControlPanel controlPanel = null;
    public static Matlab MATLAB = null;
    public static ResourceBundle fRes = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");
    public static UDDObject datasetList = null;
    public static UDDObject fitList = null;
    public static UDDObject outlierList = null;
    public static UDDObject newOptions = null;

    ControlPanel(Matlab mat)
    {
        controlPanel = this;
        MATLAB = mat;

        try
        {
            // Each lookup runs only while its field is still null. If one lookup throws, the later
            // fields stay null, the next instance retries them, and the managers below are still
            // created.
            if (datasetList == null)
                datasetList = (UDDObject) MATLAB.mtFeval("cftoolgetudd", new Object[] {"getdsdb"}, 1);
            if (fitList == null)
                fitList = (UDDObject) MATLAB.mtFeval("cftoolgetudd", new Object[] {"getfitdb"}, 1);
            if (outlierList == null)
                outlierList = (UDDObject) MATLAB.mtFeval("cftoolgetudd", new Object[] {"getoutlierdb"}, 1);
            if (newOptions == null)
                newOptions = (UDDObject) MATLAB.mtFeval("cftoolgetudd", new Object[]{"findprop(getfitdb,'newOptions')"}, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        FitsManager.getFitsManager();
        DataSetsManager.getDataSetsManager();
        OutliersManager.getOutliersManager();
    }
}
