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
 * Utilities for translating MWComponents and MWMenus.
 *
 */
public class MWTranslate {
    // Resource bundle from which system MWT resources are loaded
    private static ResourceBundle sRes = 
       ResourceBundle.getBundle("com.mathworks.mwt.resources.RES_mwt");   

    // Character buffer used for internal string manipulations. 
    private static CharBuffer sBuffer;

    /**
     * Retrieve a MWT-internal string.
     */
    public static String intlString(String key) {
        // Throws MissingResourceException when the key is absent. sRes is loaded when the class
        // initializes, so a missing RES_mwt bundle makes the class itself fail to load.
        return sRes.getString(key);
    }
      
    // ----------------------------
    // Components
    // ----------------------------

    /**
     * Translate all the MWComponents within a container. This method
     * traverses a container and all the containers that are
     * contained within that container searching for named
     * components. For each component found, all the String
     * properties of the component will be translated.
     * 
     * Note that this method does not translate MWMenuBars. To
     * translate the MWMenuBars associated with a frame or applet,
     * please see translateMenuBar().
     *
     * @param Container c The container that contains the components to
     * be translated.
     *
     * @param ResourceBundle r The resource bundle containing the
     * resources needed for the translation.
     */
    public static void translateContainer(Container c, ResourceBundle r) {
	// Two passes: all named direct children are translated before any child container is descended
	// into. A named container is therefore translated itself and then walked for its own children.
	Component[] children = c.getComponents(); 
        
        // Translate all named components
	for (int i = 0; i < children.length; i++) {
          // The resource key is built from the component name, so unnamed components are skipped.
          // Their children are still visited by the second loop, which does not check names.
          if (children[i].getName() != null)
            translateComponent(children[i], r);
        }
        
        // Then translate all the children containers.
	for (int i = 0; i < children.length; i++) {
          // Recursion has no depth limit or cycle check; it relies on the AWT hierarchy being a
          // tree.
          if (children[i] instanceof Container)
            translateContainer((Container)children[i], r);
        }
    }

    /**
     * Translate an individual component.
     */
    private static void translateComponent(Component c, ResourceBundle res) {
        // Get the BeanInfo for the component in question
        BeanInfo bi = null;
        // Any failure in introspection or in invoking a setter is printed to stdout and ends
        // translation of this component's remaining properties. A missing resource is caught per
        // property below, so the loop continues.
        try { 
            bi = Introspector.getBeanInfo(c.getClass());

            // Retrieve properties for the component
            java.beans.PropertyDescriptor[] props = 
                bi.getPropertyDescriptors();
            
            // Traverse the properties and find String properties with
            // get and set methods.
            for (int i = 0; i < props.length; i++) {

                // Skip name.
                if (props[i].getName().equals("name"))
                    continue;

                // Skip non-string properties.
                if (props[i].getPropertyType() != String.class)
                    continue;

                // Skip read or write-only properties
                if (props[i].getWriteMethod() == null ||
                    props[i].getReadMethod() == null) {
                    continue;
                }
                
                // The key is "componentName.propertyName". For example, a component named
                // "okButton" with property "label" looks up "okButton.label", the same form
                // scanComponent records.
                String componentName = c.getName();
                String propertyName = props[i].getName();
                
                try { 
                    // Retrieve the resource using a well defined
                    // naming convention: 
                    // componentName.propertyName. 
                    String resource = res.getString(componentName + "." + 
                                                    propertyName);
                    
                    // Set the property
                    String args[] = new String[1];
                    args[0] = resource;
                    // The setter receives the looked-up string as its only argument.
                    props[i].getWriteMethod().invoke(c, args);
                }
                // If no resource was found for this property, 
                // print a message to stderr. 
                catch (MissingResourceException e) { 
                    // A property without a resource keeps its current value; only a warning goes
                    // to stderr.
                    System.err.println("Missing resource: " +  
                                       componentName + "." + propertyName); 
                }
                
            }
        } catch (Exception e) { 
            System.out.println(e); 
        }

    }

    // ----------------------------
    // MWMenuBars
    // ----------------------------

    /**
     * Translate an MWMenuBar, including all the menus contained within
     * the menu bar.  
     * 
     * This method walks all the menu components searching for the name
     * and label properties. Each name property becomes an identifier
     * used to construct a key into the resource bundle, prefixed by
     * the identifier of the parent menu.
     *
     * <p>
     * For example, consider the following menu heirarchy:
     * 
     * <pre>
     * MWMenuBar mb   = MWMenuBar();
     * MWMenu    m1   = new MWMenu("One");
     * MWMenu    sub1 = new MWMenu("Two");
     * m1.add(sub1);
     * mb.add(m1);
     * </pre>
     * 
     * The keys formed by the menu components in the heirarchy
     * above would be:
     * 
     * <pre>
     * one.label          -- maps to "One"
     * one.two.label      -- maps to "Two"
     * </pre>
     *
     */
    public static void translateMenuBar(MWMenuBar menubar,
                                        ResourceBundle r) { 
        // identifierFor(String) locks and reuses sBuffer, so it must exist before any menu walk.
        // Only this method and scanMenuBar create it.
        if (sBuffer == null)
            sBuffer = new CharBuffer(128,128);

        // The bar itself is passed through identifierFor. If it has a name or a non-separator
        // label, that identifier prefixes the keys of its direct menus.
        translateMenuComponent(menubar, r, "");
    }

    private static void translateMenuComponent(MWMenuComponent parent, 
                                               ResourceBundle r, 
                                               String prefix) {
        // Compute the full menu key.
        String key = identifierFor(parent);

        // A null key means a separator, or no name and no label. No lookup is done and no warning
        // is printed, but its children are still walked.
        if (key != null) {
            try {
                // Translate the menu. Set the label of this menu component.
                String resource = r.getString(prefix+key+".label");
                parent.setLabel(resource);
            }
            catch (MissingResourceException e) {
                System.err.println("Missing resource: " + prefix+key+".label");
            }
            
        }
        
        // Translate its children
        if (parent.getMenuComponentCount() != 0) {
            Enumeration e = parent.children();
            // The prefix for children is only this component's key, not prefix+key, so keys carry
            // one level of parent. Under "File", a "Recent" submenu item "Clear" gets
            // "recent.clear.label", matching scanMenuComponent.
            String pfx = ""; 
            if (key != null)
                pfx += key + ".";
            
            while (e.hasMoreElements()) {
                MWMenuComponent child = (MWMenuComponent)e.nextElement();
                translateMenuComponent(child, r, pfx);
            }
        }

    }

    // ----------------------------
    // Components
    // ----------------------------

    /**
     * Scan all the MWComponents within a container. This method
     * traverses a container and all the containers that are
     * contained within that container searching for named
     * components. For each component found, all the non-empty String 
     * properties of the component will be scanned.
     * 
     * Note that this method does not scan MWMenuBars. To
     * scan the MWMenuBars associated with a frame or applet,
     * please see scanMenuBar().
     *
     * @param Container c The container that contains the components to
     * be scanned.
     *
     * @param Vector v A vector to hold the scan results. 
     */
    public static void scanContainer(Container c, Vector v) {
	// Same traversal order and skip rules as translateContainer, so the recorded keys are the ones
	// translation will look up.
	Component[] children = c.getComponents(); 

        // Scan all named components
	for (int i = 0; i < children.length; i++) {
          if (children[i].getName() != null)
            scanComponent(children[i], v);
        }
        
        // Then scan all the children containers.
	for (int i = 0; i < children.length; i++) {
          if (children[i] instanceof Container)
            scanContainer((Container)children[i], v);
        }
    }

    /**
     * Scan a component for internationalizable properties.
     */
    private static void scanComponent(Component c, Vector v) {
        // Get the BeanInfo for the component in question
        BeanInfo bi = null;
        // On any exception the component's remaining properties are not recorded and the message
        // goes to stdout.
        try { 
            bi = Introspector.getBeanInfo(c.getClass());

            // Retrieve properties for the component
            java.beans.PropertyDescriptor[] props = 
                bi.getPropertyDescriptors();
            
            // Traverse the properties and find String properties with
            // get and set methods.
            for (int i = 0; i < props.length; i++) {
                // Skip non-string properties.
                if (props[i].getPropertyType() != String.class)
                    continue;

                // Skip read or write-only properties
                if (props[i].getWriteMethod() == null ||
                    props[i].getReadMethod() == null) {
                    continue;
                }
                
                // Skip name.
                if (props[i].getName().equals("name"))
                    continue;
                
                String propertyName = props[i].getName();
                // Invokes the getter with no arguments.
                String propertyValue = 
                    (String)props[i].getReadMethod().invoke(c, null);

                // Add this component
                if (propertyValue == null || 
                    propertyValue.equals("")) {
                    // Null and empty values are not recorded, so they produce no key.
                    continue;
                }
                else {
                    // The vector holds alternating key and value entries, e.g. "okButton.label",
                    // "OK", "cancelButton.label", "Cancel".
                    v.addElement(c.getName() + "." + propertyName);
                    v.addElement(propertyValue); 
                }

            }
        } catch (Exception e) { 
          System.out.println(e); 
        }

    }

    // ----------------------------
    // MWMenuBars
    // ----------------------------

    /**
     * Scan an MWMenuBar, including all the menus contained within
     * the menu bar.  
     *
     * This method walks all the menu components searching for the name
     * and label properties. Each name property becomes an identifier
     * used to construct a key into the resource bundle, prefixed by
     * the identifier of the parent menu. For each menu component the
     * key and the label are added to the vector. A tab character in
     * a label is written as the two characters "\t".
     *
     * @param MWMenuBar menuBar -- the MenuBar to scan.
     * @param Vector    v       -- the vector containing the scan results.
     */
    public static void scanMenuBar(MWMenuBar menubar,
                                   Vector            v) {
        if (sBuffer == null)
            sBuffer = new CharBuffer(128,128);

        // Only top-level menus are handled here; their labels are added as returned by getLabel.
        // Deeper levels go through scanMenuComponent.
        for(int i = 0; i < menubar.getMenuComponentCount(); i++) { 
            MWMenuComponent mc = menubar.getMenuComponent(i);
            String identifier = identifierFor(mc);
                
            // Scan the menu itself.
            v.addElement(identifier + ".label");
            v.addElement(mc.getLabel());
            
            // Now since this is a menu, scan all its children.
            if (mc.getMenuComponentCount() != 0) {
                String prefix = identifier + ".";
                scanMenuComponent(mc, v, prefix);
            }
        }
    }

    /**
     * First records every direct child of parent, then descends into submenus. All entries of a
     * menu therefore precede those of its submenus.
     */
    private static void scanMenuComponent(MWMenuComponent   parent,
                                          Vector            v,
                                          String            prefix) { 
        for(int i = 0; i < parent.getMenuComponentCount(); i++) { 
            MWMenuComponent mc = parent.getMenuComponent(i);
            String identifier = identifierFor(mc);
            
            if (identifier != null) {
                // Separators (null identifier) add nothing, so the vector stays in key/value
                // pairs.
                v.addElement(prefix + identifier + ".label");

                // Generate a proper string for the menu label.
                String label = mc.getLabel();
                // Only the first tab is replaced. "Open\tCtrl+O" becomes "Open\\tCtrl+O", a
                // backslash followed by 't', and any later tab is kept as is.
                int tabIndex = (label == null) ? -1 : label.indexOf('\t');

                if (tabIndex != -1) {
                    label = label.substring(0,tabIndex) + 
                            "\\t" + 
                            label.substring(tabIndex+1,
                                            label.length());
                }
                
                v.addElement(label);
            }
            
        }
        
        // For all submenus, recurse looking for items/submenus 
        // within those submenus.
        for(int i = 0; i < parent.getMenuComponentCount(); i++) { 
            // Only items with children are descended into, each with just its own identifier as
            // prefix, as in translateMenuComponent.
            MWMenuComponent mc = parent.getMenuComponent(i);
            
            if (mc.getMenuComponentCount() != 0) {
                String identifier = identifierFor(mc);
                String pfx = identifier+".";
                scanMenuComponent(mc, v, pfx);
            }

        }
    }
        
    // ----------------------------
    // Common to MWMenus and MWComps
    // ----------------------------

    /**
     * Return a characters that can be used to identity the MWMenu or
     * MWMenuItem.  If a name is found, return the name as the 
     * identifier. Otherwise, make up a valid name from the menu label.
     */
    private static String identifierFor(MWMenuComponent mc) { 
        // Get the name of the component, if it has one.
        String identifier = mc.getName();
        
        // An explicit name always wins over a label-derived identifier.
        if (identifier == null) { 
            String label = mc.getLabel();

            // Returns null for a separator ("-") and for a component with neither name nor label.
            // Callers treat null as "no key".
            if (label != null) { 
                // Don't translate separator menu item
                if (!label.equals("-")) { 
                    identifier = identifierFor(label);
                }
                // identifier = null for separators.
            } 
        }
        
        return identifier;
    }

    /**
     * Builds an identifier from a label. The first letter keeps no capital, the case after
     * whitespace is kept, and text from the first tab on is dropped. Example: "Save As...\tCtrl+S"
     * gives "saveAs". Note that "Open file" gives "openfile", because the case is kept, not
     * raised.
     */
    private static String identifierFor(String label) { 
        // sBuffer is a single static buffer shared by all calls, so it is cleared and filled only
        // while holding its lock.
        synchronized(sBuffer) { 
            sBuffer.delete(0,sBuffer.length());
                
            boolean capitalize = false;
            for (int i = 0; i < label.length(); i++) {
                char c = label.charAt(i);
                        
                // A tab separates the label from its accelerator text, which is not part of the
                // identifier.
                if (c == '\t')
                    break;
                        
                // Whitespace itself is dropped. The flag stays set across skipped punctuation
                // until the next letter or digit.
                if (Character.isWhitespace(c)) {
                    // Found whitespace
                    capitalize = true;
                }
                else if (Character.isJavaLetterOrDigit(c)) {
                    // Keep the case of a character after whitespace,
                    // lower-case all others.
                    if (capitalize) { 
                        // Characters that are neither whitespace nor Java letters or digits are
                        // dropped; '_' and '$' count as Java letters and are kept.
                        capitalize = false;
                    }
                    else 
                        c = Character.toLowerCase(c);
                    sBuffer.append(c);
                }
            }
            // Empty when the label has no letters or digits before its first tab.
            return sBuffer.toString();
        } 
    }
}
