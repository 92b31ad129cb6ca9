package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads what the installed products declare about themselves: each product's info.xml (below
 * the toolbox folder of the installation) names the product, its category ("matlab", "toolbox",
 * "simulink", "blockset", "internal"), its icon and its Start menu items.
 */
public class ProductInfoUtils {
    private static final String INFO_FILE = "info.xml";
    /** How deep below the toolbox folder info.xml files are looked for. */
    private static final int MAX_DEPTH = 3;

    private static Product[] sProducts = null;
    /** The installation root when running without the engine, else null. */
    private static String sStandaloneMatlabRoot = null;
    private static final List sListeners = new ArrayList();

    private ProductInfoUtils() {
    }

    /** Reads the products of the installation at root (for tools started without the engine). */
    public static synchronized void setStandaloneMatlabRoot(String root) {
        sStandaloneMatlabRoot = root;
        sProducts = null;
    }

    /** @return the installed products, read at the first call */
    public static synchronized Product[] getAllProductsInfo() {
        if (sProducts == null) {
            sProducts = readProducts();
        }
        return sProducts;
    }

    /** Reads the products again and tells the listeners. */
    public static void clearAndReparseProducts() {
        Product[] products;
        synchronized (ProductInfoUtils.class) {
            sProducts = readProducts();
            products = sProducts;
        }
        Object[] listeners;
        synchronized (sListeners) {
            listeners = sListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((InfoListener) listeners[i]).infoChanged(products);
        }
    }

    public static void registerInfoListener(InfoListener listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    public static void unregisterInfoListener(InfoListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /** @return the categories of the products that have Start menu items */
    public static Vector getCategoriesWithDisplayItems() {
        Vector categories = new Vector();
        Product[] products = getAllProductsInfo();
        for (int i = 0; i < products.length; i++) {
            String category = products[i].getCategory().toLowerCase();
            if (products[i].hasItems() && !categories.contains(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public static boolean areaContainsProducts(String category) {
        Product[] products = getAllProductsInfo();
        for (int i = 0; i < products.length; i++) {
            if (products[i].getCategory().equalsIgnoreCase(category)) {
                return true;
            }
        }
        return false;
    }

    /** @return the icon of a Start menu category, beside this class */
    public static String getIconLocationForCategory(String category) {
        return "/com/mathworks/mlwidgets/util/productinfo/resources/" + category.toLowerCase() + ".gif";
    }

    /** @param name a product name in lower case */
    /**
     * @return the location with a leading "$toolbox" replaced by the installation's toolbox folder
     */
    public static String getToolboxDirectory(String location) {
        if (location == null || !location.startsWith("$toolbox")) {
            return location;
        }
        String root = sStandaloneMatlabRoot != null ? sStandaloneMatlabRoot : Matlab.matlabRoot();
        return new File(root, "toolbox").getPath() + location.substring("$toolbox".length());
    }

    public static boolean isProductInstalled(String name) {
        Product[] products = getAllProductsInfo();
        for (int i = 0; i < products.length; i++) {
            if (products[i].getName().toLowerCase().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** @return location resolved against the folder of file, unless it is absolute already */
    public static String getAbsolutePath(String location, String file) {
        if (location == null || location.length() == 0 || new File(location).isAbsolute()) {
            return location;
        }
        File parent = new File(file).getParentFile();
        return new File(parent, location).getPath();
    }

    /** @return the names of the classes that give confirmation dialog preferences */
    public static Vector getDialogPanelRegistrants() {
        Vector registrants = new Vector();
        Product[] products = getAllProductsInfo();
        for (int i = 0; i < products.length; i++) {
            String[] items = products[i].getDialogPrefsPanelItems();
            if (items != null) {
                registrants.addAll(Arrays.asList(items));
            }
        }
        return registrants;
    }

    /** @return the preference panels (PrefPanelItem) that the installed products declare */
    public static Vector getAllPrefPanels() {
        Vector panels = new Vector();
        Product[] products = getAllProductsInfo();
        for (int i = 0; i < products.length; i++) {
            PrefPanelItem[] items = products[i].getPrefsPanelItems();
            if (items != null) {
                panels.addAll(Arrays.asList(items));
            }
        }
        return panels;
    }

    private static Product[] readProducts() {
        List files = new ArrayList();
        String root = sStandaloneMatlabRoot != null ? sStandaloneMatlabRoot : Matlab.matlabRoot();
        findInfoFiles(new File(root, "toolbox"), 0, files);
        List products = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            Product product = readProduct(i, (File) files.get(i));
            if (product != null) {
                products.add(product);
            }
        }
        Product[] result = (Product[]) products.toArray(new Product[products.size()]);
        Arrays.sort(result);
        return result;
    }

    private static void findInfoFiles(File folder, int depth, List files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory() && depth < MAX_DEPTH) {
                findInfoFiles(children[i], depth + 1, files);
            } else if (children[i].getName().equals(INFO_FILE)) {
                files.add(children[i]);
            }
        }
    }

    private static Product readProduct(int pathPos, File file) {
        try {
            Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
            String name = text(doc, "name");
            String category = text(doc, "type");
            if (name == null || category == null) {
                return null;
            }
            return new Product(pathPos, file.getPath(), name, category, false,
                               text(doc, "icon"), text(doc, "help_location"),
                               text(doc, "help_icon"), new HelpAddonItem[0],
                               new PrefPanelItem[0], new String[0], null, doc);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
            return null;
        }
        return nodes.item(0).getFirstChild().getNodeValue().trim();
    }
}
