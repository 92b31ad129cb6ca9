/*
 * Moves user-visible strings between component trees and resource bundles. translateContainer and
 * translateMenuBar walk AWT containers or MW menus and set string properties or labels from a
 * ResourceBundle. scanContainer and scanMenuBar walk the same structures and append key and value
 * pairs to a Vector using the same key format. Keys come from component names or, for menus, from
 * identifiers derived from labels and prefixed by the parent menu's identifier. The shared sBuffer
 * is created by translateMenuBar or scanMenuBar, which must run before the menu identifier code
 * that locks and fills it.
 */
package com.mathworks.mwt;

import com.mathworks.util.CharBuffer;

import java.awt.Component;
import java.awt.Container;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
	 A class with information about translation-related tasks.
*/
public class MWTranslate
{
    /**
     * Scratch buffer for identifierFor(String), created lazily by the two menu entry points. All
     * access to it is synchronized on the buffer itself.
     */
    private static CharBuffer sBuffer;

    /** Resource bundle of the MWT package, used by MWTranslate.intlString().  */
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwt.resources.RES_mwt");


	/**
	 * Returns an internationalized string from the MWT resource bundle.
	 *    
	 * @param key Key into resource bundle to retrieve string.
	 * @return Internationalized string
	 * @exception MissingResourceException is thrown if <code>key</code> is not
	 *    found in the resource bundle. */
	public static String intlString(String key)
	{
		return sRes.getString(key);
	}


    /**
     * Translates the named direct children first, then recurses into every child container. A
     * component's key therefore uses only its own name, not its path: a button named ok gets keys
     * such as ok.label wherever it sits. Unnamed components are skipped, but their children are
     * still visited.
     */
    public static void translateContainer(Container c, ResourceBundle res)
    {
        Component[] comps = c.getComponents();

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i].getName() != null)
                translateComponent(comps[i], res);
        }

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof Container)
                translateContainer((Container)comps[i], res);
        }
    }


    /**
     * Cached Class for String, filled on first use by the property checks below.
     */
    static Class stringClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Sets every readable and writable String property except name from the key name.property. A
     * missing key is reported on standard error and the loop goes on. Any other exception, such as
     * one from introspection or the setter, is printed to standard output and ends this
     * component's loop.
     */
    private static void translateComponent(Component c, ResourceBundle res)
    {
        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(c.getClass());
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < props.length; i++)
            {
                // The name property is the key itself, so it must not be overwritten.
                if (props[i].getName().equals("name"))
                    continue;

                if (props[i].getPropertyType() == (stringClass==null?
                    (stringClass = classForName("java.lang.String")): stringClass) &&
                    props[i].getWriteMethod() != null && props[i].getReadMethod() != null)
                {
                    String name = c.getName();
                    String propertyName = props[i].getName();

                    try
                    {
                        Object[] args = { res.getString(name + "." + propertyName) };
                        props[i].getWriteMethod().invoke(c, args);
                    }
                    catch (MissingResourceException noResource)
                    {
                        System.err.println("Missing resource: " + name + "." + propertyName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }


    /**
     * sBuffer is created before the walk because identifierFor(String) locks on it. The bar itself
     * starts with an empty prefix, so when the bar has no name or label, top-level menus get keys
     * like file.label.
     */
    public static void translateMenuBar(MWMenuBar bar, ResourceBundle res)
    {
        if (sBuffer == null)
        {
            sBuffer = new CharBuffer(128,128);
        }

        translateMenuComponent(bar, res, "");
    }


    /**
     * Sets the label from prefix + identifier + .label, then passes its own identifier plus a dot
     * as the prefix for its children. The prefix is one level deep: in File > Save As... the item
     * key is file.saveAs.label, and items of a submenu under it are prefixed with saveAs. only.
     * Separators (label -) get no label and pass an empty prefix.
     */
    private static void translateMenuComponent(MWMenuComponent menuComponent,
                                               ResourceBundle res,
                                               String keyPrefix)
    {
        // set label of menu component
        {
            String identifier = identifierFor(menuComponent);

            if (identifier != null)
            {
                try
                {
                    String label = res.getString(keyPrefix + identifier + ".label");
                    menuComponent.setLabel(label);
                }
                catch (MissingResourceException noResource)
                {
                    System.err.println("Missing resource: "
                        + keyPrefix + identifier + ".label");
                }
            }
        }


        if (menuComponent.getMenuComponentCount() != 0)
        {

            String localKeyPrefix;

            {
                String identifier = identifierFor(menuComponent);

                if (identifier != null)
                {
                    localKeyPrefix = identifier + ".";
                }
                else
                {
                    localKeyPrefix = "";
                }
            }


            for (Enumeration e = menuComponent.children(); e.hasMoreElements(); )
            {
                translateMenuComponent((MWMenuComponent)e.nextElement(),
                    res,
                    localKeyPrefix);
            }
        }
    }


    /**
     * Same walk order as translateContainer, but it collects instead of setting values.
     */
    public static void scanContainer(Container c, Vector result)
    {
        Component[] comps = c.getComponents();

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i].getName() != null)
                scanComponent(comps[i], result);
        }

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof Container)
                scanContainer((Container)comps[i], result);
        }
    }


    /**
     * Uses the same property filter as translateComponent and records only non-null, nonempty
     * values, each as two elements: key, then current value. Any exception is printed and ends
     * this component's loop.
     */
    private static void scanComponent(Component c, Vector result)
    {
        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(c.getClass());
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < props.length; i++)
            {
                if (props[i].getPropertyType() == (stringClass==null?
                    (stringClass = classForName("java.lang.String")): stringClass) &&
                    props[i].getWriteMethod() != null && props[i].getReadMethod() != null &&
                    !props[i].getName().equals("name"))
                {
                    String propertyName = props[i].getName();
                    // The getters take no arguments, so no argument array is passed.
                    String value = (String)(props[i].getReadMethod().invoke(c, null));

                    // Limit resources to nonblank, non-null strings
                    if( value != null && !value.equals(""))
                    {
                        result.addElement(c.getName() + "." + propertyName);
                        result.addElement(value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }


    /**
     * Every top-level menu is recorded with its label; deeper items go through scanMenuComponent
     * with the menu's identifier plus a dot as prefix. Each entry is two Vector elements, key then
     * value.
     */
    public static void scanMenuBar(MWMenuBar bar, Vector result)
    {
        if (sBuffer == null)
        {
            sBuffer = new CharBuffer(128,128);
        }

        for (int i = 0; i < bar.getMenuComponentCount(); i++)
        {
            MWMenuComponent topLevelMenu = bar.getMenuComponent(i);

            String menuIdentifier = identifierFor(topLevelMenu);

            result.addElement(menuIdentifier + ".label");
            result.addElement(topLevelMenu.getLabel());

            if (topLevelMenu.getMenuComponentCount() != 0)
            {
                scanMenuComponent(topLevelMenu,
                    result,
                    menuIdentifier + ".");
            }
        }
    }


    /**
     * Records every direct child's key and label first, then recurses into children that have
     * their own items. A menu's items are therefore listed before its submenus' items.
     */
    private static void scanMenuComponent(MWMenuComponent menuComponent,
                                          Vector result,
                                          String keyPrefix)
    {
        for (int i = 0; i < menuComponent.getMenuComponentCount(); i++)
        {
            MWMenuComponent menuChild = menuComponent.getMenuComponent(i);
            String identifier = identifierFor(menuChild);

            if (identifier != null)
            {
                result.addElement(keyPrefix + identifier + ".label");
                String label = menuChild.getLabel();

                // Only the first tab is rewritten, as a backslash followed by t. For example,
                // Open, a tab, then Ctrl+O is stored with a literal backslash-t in place of the
                // tab, so the value stays on one line.
                int tab = (label == null) ? -1 : label.indexOf('\t');

                if (tab != -1)
                {
                    label = label.substring(0, tab) + "\\t"
                        + label.substring(tab + 1, label.length());
                }

                result.addElement(label);
            }
        }

        for (int i = 0; i < menuComponent.getMenuComponentCount(); i++)
        {
            MWMenuComponent menuChild = menuComponent.getMenuComponent(i);

            if (menuChild.getMenuComponentCount() != 0)
            {
                String identifier = identifierFor(menuChild);

                scanMenuComponent(menuChild,
                    result,
                    identifier + ".");
            }
        }
    }


    /**
     * The name wins. With no name, a null label or a - label yields null, which callers treat as
     * having no key.
     */
    private static String identifierFor(MWMenuComponent component)
    {
        // the component's name takes precedence over an identifier derived from its label
        String name = component.getName();

        if (name == null)
        {
            String label = component.getLabel();

            if (label == null || label.equals("-"))
                return null;

            name = identifierFor(label);
        }

        return name;
    }


    /**
     * Builds a camel-case key from a label. The text stops at the first tab; whitespace is dropped
     * and marks the next kept character to keep its case; other non-letter-or-digit characters are
     * dropped; every other character is lowercased. Save As... gives saveAs. page setup gives
     * pagesetup, because a marked character is kept as is, not uppercased. Save & Exit gives
     * saveExit, because the skipped & leaves the mark in place.
     */
    private static String identifierFor(String label)
    {
        boolean capNext = false;
        char c;

        synchronized (sBuffer)
        {
            sBuffer.delete(0, sBuffer.length());

            for (int i = 0; i < label.length(); i++)
            {
                c = label.charAt(i);

                if (c == '\t')
                {
                    break;
                }

                if (Character.isWhitespace(c))
                {
                    capNext = true;
                    continue;
                }

                if (!Character.isJavaLetterOrDigit(c))
                {
                    continue;
                }

                if (capNext)
                {
                    capNext = false;
                }
                else
                {
                    c = Character.toLowerCase(c);
                }

                sBuffer.append(c);
            } // for

            return sBuffer.toString();
        }
    }
}
