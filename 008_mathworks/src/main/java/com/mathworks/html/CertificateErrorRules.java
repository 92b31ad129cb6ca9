package com.mathworks.html;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Decides whether a URL with a certificate problem may still be opened. Registered UrlFilters are
 * checked first, and only when none accepts is the user asked in a yes/no dialog. The class holds
 * only static state and cannot be instantiated.
 */
public class CertificateErrorRules {
    /**
     * Shared by every caller for the life of the class; filters can be added but never removed.
     */
    private static final List<UrlFilter> URL_FILTERS = new ArrayList<UrlFilter>();

    private CertificateErrorRules() {
    }

    public static void addUrlFilter(UrlFilter urlFilter) {
        URL_FILTERS.add(urlFilter);
    }

    public static boolean isSecurityIssueAllowed(Component invokingComponent, Url url) {
        // Short-circuits, so the dialog appears only when no filter accepts the URL.
        return isUrlAllowed(url) || showCertificateDialog(invokingComponent, url);
    }

    public static boolean isUrlAllowed(Url url) {
        for (UrlFilter urlFilter : URL_FILTERS) {
            if (urlFilter.acceptUrl(url)) {
                return true;
            }
        }
        return false;
    }

    private static boolean showCertificateDialog(Component invokingComponent, Url url) {
        ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        String message = MessageFormat.format(resources.getString("error.invalid_certificate_message"), url);
        String title = resources.getString("error.invalid_certificate_title");
        int result;
        // On Linux the dialog gets a null parent, so it is not attached to the invoking component.
        if (PlatformInfo.isLinux()) {
            result = JOptionPane.showConfirmDialog(null, message, title,
                    JOptionPane.YES_NO_OPTION);
        } else {
            result = JOptionPane.showConfirmDialog(invokingComponent, message, title,
                    JOptionPane.YES_NO_OPTION);
        }
        // Both "No" and closing the dialog without choosing give false.
        if (result == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }
}
