package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;

import java.util.Locale;
import java.util.ResourceBundle;

public class HelpUtils {

    private static boolean sIsJapanese = false;

    static
    {
        // Read once at class load, so later changes to the default locale are not seen.
        sIsJapanese = Locale.getDefault().getLanguage().equals("ja");
    }
	
    /**
     * Get the path of the named map file under the doc root. The product
     * short name is not used.
     */
    public static String getMapfileName(String productShortName, String mapName)
    {
        // Create name of mapfile.
        return MLHelpServices.getDocRoot()+"/mapfiles/"+mapName+".map";
    }

    /** @return the text of the key in the help resources */
    public static String getLocalizedString(String key)
    {
        return ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo").getString(key);
    }

    /**
     * Some help utilities run a different mode if installed for a Japanese 
     * language version of MATLAB
     */
    public static boolean isJapanese()
    {
        return sIsJapanese;
    }

}
