package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.util.productinfo.HelpAddonItem;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The documentation of the installed products, as the products declare it (ProductInfoUtils):
 * one HelpInfoItem per product with a help location. Pages are found by product, by file name and
 * by URL prefix. Listeners hear when the products are read again (e.g. a new doc root).
 * Without installed documentation every lookup finds nothing.
 */
public class HelpInfo
{
    private static final String HELP_JAR = "help.jar";

    private static HelpInfoItem[] sItems = null;
    private static final List sListeners = new ArrayList();
    private static boolean sListening = false;

    private HelpInfo()
    {
    }

    /** @param listener told (with this class's name as command) when the products change */
    public static void addHelpInfoChangedListener(ActionListener listener)
    {
        synchronized (sListeners)
        {
            sListeners.add(listener);
        }
    }

    /** @return the installed products that have documentation, in product order */
    public static synchronized HelpInfoItem[] getInstalledProductHelpInfo()
    {
        if (!sListening)
        {
            sListening = true;
            ProductInfoUtils.registerInfoListener(new InfoListener() {
                public void infoChanged(Product[] products)
                {
                    synchronized (HelpInfo.class)
                    {
                        sItems = null;
                    }
                    fireHelpInfoChanged();
                }
            });
        }
        if (sItems == null)
            sItems = makeItems(ProductInfoUtils.getAllProductsInfo());
        return sItems;
    }

    public static HelpInfoItem[] getToplevelProductHelpInfo()
    {
        HelpInfoItem[] items = getInstalledProductHelpInfo();
        List toplevel = new ArrayList();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].isToplevel())
                toplevel.add(items[i]);
        }
        return (HelpInfoItem[]) toplevel.toArray(new HelpInfoItem[toplevel.size()]);
    }

    public static int getNumProductsInstalled()
    {
        return getInstalledProductHelpInfo().length;
    }

    /** @return the product at the given position of the path, or null if none is there */
    public static HelpInfoItem getHelpInfoItemAtPathPos(int pathPos)
    {
        HelpInfoItem[] items = getInstalledProductHelpInfo();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getPathPos() == pathPos)
                return items[i];
        }
        return null;
    }

    public static boolean shouldShowProduct(String productName)
    {
        return HelpPrefs.shouldShowProduct(productName);
    }

    /** @return the short name of the named product, or null if it has no documentation */
    public static String getProductShortName(String productName)
    {
        HelpInfoItem item = findByProductName(productName);
        return item == null ? null : item.getShortName();
    }

    /** @return the documentation folder of the named product, or null */
    public static String getHelpLocation(String productName)
    {
        HelpInfoItem item = findByProductName(productName);
        return item == null ? null : item.getHelpLoc();
    }

    public static String getPrefixForProductName(String productName)
    {
        HelpInfoItem item = findByProductName(productName);
        return item == null ? null : item.getUrlPrefix();
    }

    public static String getPrefixForProductShortName(String shortName)
    {
        HelpInfoItem[] items = getInstalledProductHelpInfo();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getShortName().equals(shortName))
                return items[i].getUrlPrefix();
        }
        return null;
    }

    /**
     * @return the path read through the URL prefix of the product whose documentation folder
     * holds it (so pages kept in help.jar are read from there), else the path unchanged
     */
    public static String getPrefixForHtmlPath(String path)
    {
        if (path == null)
            return null;
        HelpInfoItem item = findByFilename(path);
        if (item != null)
        {
            String relative = getRelativePath(path);
            if (relative != null)
                return item.getUrlPrefix() + relative;
        }
        return path;
    }

    /** @return the product whose documentation holds the file, or null */
    public static String getProductNameForFilename(String filename)
    {
        HelpInfoItem item = findByFilename(filename);
        return item == null ? null : item.getProductName();
    }

    /** @return the file's path below its product's documentation folder or URL prefix, or null */
    public static String getRelativePath(String filename)
    {
        if (filename == null)
            return null;
        String name = normalize(filename);
        HelpInfoItem item = findByFilename(filename);
        if (item == null)
            return null;
        String prefix = normalize(item.getUrlPrefix());
        if (name.startsWith(prefix))
            return name.substring(prefix.length());
        String loc = withSlash(normalize(item.getHelpLoc()));
        return name.substring(loc.length());
    }

    /** @return prefix + page if that page exists, else null */
    public static String getReferencePage(String urlPrefix, String page)
    {
        if (urlPrefix == null || page == null)
            return null;
        String location = urlPrefix + page;
        if (urlPrefix.startsWith("jar:"))
        {
            try
            {
                InputStream in = new URL(location).openStream();
                in.close();
                return location;
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return new File(location).exists() ? location : null;
    }

    private static HelpInfoItem findByProductName(String productName)
    {
        HelpInfoItem[] items = getInstalledProductHelpInfo();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getProductName().equals(productName))
                return items[i];
        }
        return null;
    }

    private static HelpInfoItem findByFilename(String filename)
    {
        if (filename == null)
            return null;
        String name = normalize(filename);
        HelpInfoItem[] items = getInstalledProductHelpInfo();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getHelpLoc().equals(""))
                continue;
            if (name.startsWith(normalize(items[i].getUrlPrefix()))
                || name.startsWith(withSlash(normalize(items[i].getHelpLoc()))))
                return items[i];
        }
        return null;
    }

    /** Forward slashes, no "file:" scheme. */
    private static String normalize(String path)
    {
        String p = path.replace('\\', '/');
        if (p.startsWith("file://localhost"))
            p = p.substring("file://localhost".length());
        else if (p.startsWith("file:"))
            p = p.substring("file:".length());
        while (p.startsWith("//"))
            p = p.substring(1);
        return p;
    }

    private static String withSlash(String path)
    {
        return path.endsWith("/") ? path : path + "/";
    }

    private static HelpInfoItem[] makeItems(Product[] products)
    {
        List items = new ArrayList();
        for (int i = 0; i < products.length; i++)
        {
            String helpLoc = ProductInfoUtils.getAbsolutePath(products[i].getHelpLoc(),
                                                              products[i].getFilename());
            if (helpLoc == null || helpLoc.length() == 0)
                continue;
            HelpAddonItem[] addonItems = products[i].getHelpAddonItems();
            HelpInfoItem[] addons = new HelpInfoItem[addonItems == null ? 0 : addonItems.length];
            for (int j = 0; j < addons.length; j++)
                addons[j] = makeItem(addonItems[j].getLabel(),
                    ProductInfoUtils.getAbsolutePath(addonItems[j].getLocation(),
                                                     products[i].getFilename()),
                    null, products[i].getPathPos(), false, null, new ArrayList());
            items.add(makeItem(products[i].getName(), helpLoc, products[i].getHelpIconLoc(),
                               products[i].getPathPos(), true, addons, items));
        }
        return (HelpInfoItem[]) items.toArray(new HelpInfoItem[items.size()]);
    }

    private static HelpInfoItem makeItem(String name, String helpLoc, String iconLoc, int pathPos,
                                         boolean toplevel, HelpInfoItem[] addons, List earlier)
    {
        String loc = helpLoc == null ? "" : helpLoc.replace('\\', '/');
        while (loc.length() > 1 && loc.endsWith("/"))
            loc = loc.substring(0, loc.length() - 1);
        // The short name is the help folder's name; where an earlier product has that name, the
        // name of the folder above it (and so on up), so that each product keeps its own.
        String shortName = loc.substring(loc.lastIndexOf('/') + 1);
        for (String up = loc; taken(earlier, shortName) && up.lastIndexOf('/') > 0; )
        {
            up = up.substring(0, up.lastIndexOf('/'));
            shortName = up.substring(up.lastIndexOf('/') + 1);
        }
        String prefix = new File(loc, HELP_JAR).isFile()
            ? "jar:file:" + loc + "/" + HELP_JAR + "!/"
            : loc + "/";
        return new HelpInfoItem(name, shortName, loc.length() == 0 ? loc : withSlash(loc), iconLoc, prefix,
                                pathPos, toplevel, addons);
    }

    private static boolean taken(List items, String shortName)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (((HelpInfoItem) items.get(i)).getShortName().equals(shortName))
                return true;
        }
        return false;
    }

    private static void fireHelpInfoChanged()
    {
        Object[] listeners;
        synchronized (sListeners)
        {
            listeners = sListeners.toArray();
        }
        ActionEvent e = new ActionEvent(HelpInfo.class, ActionEvent.ACTION_PERFORMED, "HelpInfo");
        for (int i = 0; i < listeners.length; i++)
            ((ActionListener) listeners[i]).actionPerformed(e);
    }
}
