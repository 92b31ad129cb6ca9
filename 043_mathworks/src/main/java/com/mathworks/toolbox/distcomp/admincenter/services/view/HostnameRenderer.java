/*
 * Turns host names into display text, both for table cells and for other callers through the
 * static methods. The renderer replaces any Hostname cell value with a string before handing it to
 * the default Swing cell rendering. The public overloads reduce either a Hostname or a ServiceInfo
 * to a pair of user and MDCS host names. One private method then formats that pair: the MDCS name
 * is shown when there is one, and with showBoth the user name is added in parentheses when the two
 * names differ.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.services.model.Hostname;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom cell renderer for handling {@link Hostname}s.
 */
@SuppressWarnings("serial")
public class HostnameRenderer extends DefaultTableCellRenderer {
    
    /**
     * Fixed at construction; when true, each Hostname cell shows both names wherever they differ,
     * otherwise only the preferred name.
     */
    private final boolean fShowBoth;

    //==============================================================================================
    public HostnameRenderer() {
        // The no-argument form shows only the preferred name, never both.
        this(false);
    }
    
    public HostnameRenderer(boolean showBoth) {
        fShowBoth = showBoth;
    }

    //==============================================================================================
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Turn the value into a more descriptive form before handing it over
        // to super.
        if (value instanceof Hostname) {
            Hostname hostname = (Hostname)value;
            // Only Hostname values are rewritten; any other value, including null, goes to the
            // superclass unchanged.
            value = getDisplayHostname(hostname, fShowBoth);
        } 
        
        // The superclass builds the label from whatever value holds now, so Hostname cells appear
        // as the formatted string.
        return super.getTableCellRendererComponent(table,
                                                   value,
                                                   isSelected,
                                                   hasFocus,
                                                   row,
                                                   column);
    }

    //==============================================================================================
    public static String getDisplayHostname(Hostname hostname) {
        return getDisplayHostname(hostname, false);
    }

    //==============================================================================================
    public static String getDisplayHostname(Hostname hostname, boolean showBoth) {
        // Null input gives null output rather than an exception, for both the Hostname and the
        // ServiceInfo forms.
        if (hostname == null) {
            return null;
        }
        
        return getDisplayHostname(hostname.getUserHostname(),
                                  hostname.getMDCSHostname(),
                                  showBoth);
    }

    //==============================================================================================
    public static String getDisplayHostname(ServiceInfo serviceInfo) {
        return getDisplayHostname(serviceInfo, false);
    }

    //==============================================================================================
    public static String getDisplayHostname(ServiceInfo serviceInfo, boolean showBoth) {
        if (serviceInfo == null) {
            return null;
        }

        // Stays null when the lookup throws, which makes the formatter fall back to the plain host
        // name instead of failing.
        String MDCSHostname = null;
        try {
            MDCSHostname = serviceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException e) {
            //This is okay, just leave it as null and go on.
        }

        return getDisplayHostname(serviceInfo.getHostName(),
                                  MDCSHostname,
                                  showBoth);
    }

    //==============================================================================================
    private static String getDisplayHostname(String userHostname,
                                             String MDCSHostname,
                                             boolean showBoth) {
        // Example: MDCS name nodeA with user name a1 gives "nodeA (a1)" when showBoth is true and
        // "nodeA" when it is false; if the user name is also nodeA, the result is just "nodeA".
        if (MDCSHostname != null) {
            StringBuffer buf = new StringBuffer(MDCSHostname);
            if (showBoth
                    && userHostname != null
                    && !userHostname.equals(MDCSHostname)) {
                buf.append(" (").append(userHostname).append(")");
            }
            return buf.toString();
        } else { //MDCSHostname == null
            // Without an MDCS name the user name is returned as it is, which may itself be null.
            return userHostname;
        }
    }
}
