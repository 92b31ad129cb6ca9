package com.mathworks.jmi;

import com.mathworks.mde.help.HelpBrowserRegistrar;
import com.mathworks.mde.webbrowser.WebBrowser;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.SwingUtilities;

/*
 * Part of the engine stand-in (NativeMatlab): the engine functions that the desktop's tools call
 * to open a tool or to learn about the installation, played plainly. web(url) (also "web url
 * -browser" and the other options) opens the program's own web browser on the location, with
 * -helpbrowser the help browser shows it, as the desktop shows a help page; web alone
 * opens it with no page. edit with no file opens an untitled editor document. ver answers the
 * products of the stand-in installation (each info.xml below <root>/toolbox, as the desktop reads
 * them), with the engine's version and release, as the engine's ver gives them to Java: an array
 * whose element is the list of products, each {name, version, release, date}; the comparison
 * report's getProductVersion, a product's version and release.
 */
final class NativeDesktopTools {
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");

    private NativeDesktopTools() {
    }

    /**
     * ver's answer to a call of the function (Matlab.mtFeval), or null when it is another. The
     * comparison report's getProductVersion answers the version and release that ver gives each product.
     */
    static Object answer(String function) {
        if ("xmlcomp.internal.report.getProductVersion".equals(function)) {
            return new String(NativeMatlab.GetMatlabVersion());
        }
        return "ver".equals(function) ? products() : null;
    }

    /** Opens the tool that an evaluated web or bare edit asks for: "" then, else null. */
    static Object open(String command, Object[] args) {
        if (command == null) {
            return null;
        }
        String call = command.trim().replaceAll(";$", "").trim();
        if (call.equals("edit") && (args == null || args.length == 0)) {
            SwingUtilities.invokeLater(() -> MLEditorServices.newDocument(null));
            return "";
        }
        if (!call.equals("web") && !call.startsWith("web ") && !call.startsWith("web(")) {
            return null;
        }
        List<String> words = new ArrayList<String>();
        if (call.equals("web") && args != null) {
            for (Object arg : args) {
                words.add(String.valueOf(arg));
            }
        } else if (call.startsWith("web(")) {
            Matcher m = QUOTED.matcher(call);
            while (m.find()) {
                words.add(m.group(1).replace("''", "'"));
            }
        } else {
            for (String word : call.substring(3).trim().split("\\s+")) {
                words.add(word);
            }
        }
        String location = null;
        for (String word : words) {
            if (location == null && !word.isEmpty() && !word.startsWith("-")) {
                location = word;
            }
        }
        final String page = location;
        final boolean help = words.contains("-helpbrowser");
        SwingUtilities.invokeLater(() -> {
            if (help) {
                new HelpBrowserRegistrar().getHelpBrowser(true).setCurrentLocation(page);
                return;
            }
            WebBrowser browser = WebBrowser.createBrowser();
            if (page != null) {
                browser.setCurrentLocation(page);
            }
        });
        return "";
    }

    private static Object[] products() {
        String version = NativeMatlab.GetMatlabVersion();
        int paren = version.indexOf(" (");
        String number = paren < 0 ? version : version.substring(0, paren);
        String release = paren < 0 ? "" : version.substring(paren + 1);
        List<Object> products = new ArrayList<Object>();
        for (Product product : ProductInfoUtils.getAllProductsInfo()) {
            products.add(new Object[] {product.getName(), number, release, ""});
        }
        return new Object[] {products.toArray()};
    }
}
