package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Process-wide help preferences held in static fields, loaded once when the class is first used.
 */
public class HelpPrefs
{
    private static String sDocRoot;
    private static String[] sSelectedProducts;
    private static boolean sProductFilterEnabled;

    public static final String FILTER_ENABLED = "FilterEnabled";

    //initialize my prefs.  Preferences are shared.
    static
    {
        // A Japanese default locale selects the jhelp tree instead of help. This is decided once,
        // at class load.
        if(Locale.getDefault().getLanguage().equals("ja"))
            sDocRoot = Matlab.matlabRoot()+File.separator+"jhelp";  
        else
            sDocRoot = Matlab.matlabRoot()+File.separator+"help";          
        sDocRoot = HTMLUtils.getCanonicalFilepath(sDocRoot);
        if (PlatformInfo.isWindows())
        {
            // Use forward slashes in the doc root on Windows
            sDocRoot = sDocRoot.replace('\\', '/');
        }
        sProductFilterEnabled = Prefs.getBooleanPref("HelpFilterEnabled",false);
        String defaultProducts = "MATLAB";
        if(Matlab.isStudentVersion())
        {
            defaultProducts = defaultProducts + ";Release Notes;Simulink;Symbolic Math Toolbox;Stateflow;Communications Toolbox;Control System Toolbox;DSP Blockset;Excel Link;Image Processing Toolbox;Neural Network Toolbox;Optimization Toolbox;Signal Processing Toolbox;Statistics Toolbox;Wavelet Toolbox";
        }
        String select = Prefs.getStringPref("HelpSelectedProducts",
                                               defaultProducts);
        // An empty stored list falls back to MATLAB.
        if (select.equals(""))
        {
            select="MATLAB";
        }
        // Parsing also assigns sSelectedProducts as a side effect.
        sSelectedProducts = getSelectedProducts(select);
    }

    public static void setDocRoot (String strDocRoot)
    {
        sDocRoot = HTMLUtils.getCanonicalFilepath(strDocRoot); 
        // remove all products from ProductInfoUtils since they 
        // were created with the OLD docroot 
        ProductInfoUtils.clearAndReparseProducts(); 
    }

    public static String getDocRoot()
    {
        return sDocRoot;
    }

    /** The path of a help topic (relative to the documentation) under the installed documentation. */
    public static String replacePathWithInstalledDocPath(String topic)
    {
        return new File(getDocRoot(), topic).getPath();
    }

    static  String[] getSelectedProducts()
    {
        return sSelectedProducts;
    }
    
    static  void setSelectedProducts(String[] selected)
    {
        sSelectedProducts = selected;
    }

	public static boolean getProductFilterEnabled()
    {
        return sProductFilterEnabled;
    }
    
    public static void setProductFilterEnabled(boolean enabled)
    {
        // The preference is written only when the value actually changes.
        if (enabled != sProductFilterEnabled)
        {
            sProductFilterEnabled = enabled;
            Prefs.setBooleanPref("HelpFilterEnabled", sProductFilterEnabled);
        }
    }
    
    public static boolean shouldShowProduct(String productName)
    {
        boolean shouldShow = true;
        // With filtering off every product is shown, selected or not.
        if (sProductFilterEnabled)
        {
            if (!isProductSelected(productName))
                shouldShow = false;
        }
        return shouldShow;
    }

    public static boolean isProductSelected(String productName)
    {
        boolean isSelected=false;
        for (int index=0; index<sSelectedProducts.length; index++)
        {
            // This won't match if the product name is right, but formatted differently.
            if (sSelectedProducts[index].equals(productName))
            {
                isSelected=true;
                break;
            }
        }
        return isSelected;
    }

    public static String[] getSelectedProducts(String str)
    {
        // "MATLAB;;Simulink" yields {"MATLAB", "Simulink"}, since empty tokens are skipped. A str
        // with no non-separator characters yields an empty array.
        StringTokenizer st = new StringTokenizer(str,";");

        Vector v = new Vector();
        while (st.hasMoreTokens())
        {
		    v.addElement(st.nextToken());
        }

        String[] stringArray = new String[v.size()];
        for (int index=0; index<v.size(); index++)
        {
            stringArray[index]=(String)v.elementAt(index);
        }
        
        // Parsing replaces the current selection as well; saveSelectedProducts relies on this.
        sSelectedProducts=stringArray;
        return stringArray;
    }
    
    /**
     * Save the passed product list to the preferences under the key
     * "HelpSelectedProducts".
     * 
     * 
     * @param products
     *            the list of products to save; the
     *            elements are separated by ';' chars.
     */
    public static void saveSelectedProducts(String products)
    {
        getSelectedProducts(products);
        String oldValue = Prefs.getStringPref("HelpSelectedProducts");
        // Skips the write when the stored string is unchanged.
        if (!products.equals(oldValue)) 
        {
            Prefs.setStringPref("HelpSelectedProducts", products);
        }
    }
}
