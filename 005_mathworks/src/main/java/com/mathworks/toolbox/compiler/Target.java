package com.mathworks.toolbox.compiler;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A named tree node whose children are Categories. Every registered Target lives in one static
 * table.
 */
class Target implements INamedTree
{
    /**
     * This table is shared by all instances and keyed by wrapper, not by name. Adding a second
     * target with the same wrapper replaces the first.
     */
    private static Hashtable listOfAllTargets = new Hashtable();
    private String m_name;
    private Icon m_icon;
    private Vector m_categories;
    private final String m_wrapper;
    private final String m_link;
    private Vector additionalProperty;
    
    /**
     * Creates a target; room for additional properties is reserved
     * only when addPropNum is positive.
     */
    public Target(String name, Icon icon, String wrapper, int addPropNum, String link)
    {
        m_name = name;
        m_categories = new Vector();
        m_icon = icon;
        m_wrapper = wrapper;
        m_link = link;
        // addPropNum is only an initial capacity. When it is 0 or less, additionalProperty stays
        // null, so setAdditionalProperty cannot be used and getAdditionalProperties returns null.
        if (addPropNum>0) {
            additionalProperty = new Vector(addPropNum);
        }
    }
    
    /**
     * Copy constructor; the categories are copied as well.
     */
    public Target(Target tmp)
    {
        // Each category is copied through Category's copy constructor. The icon and the additional
        // property values are shared, not copied. A null additional property list stays null.
        this.m_name = new String(tmp.getName());
        this.m_categories = new Vector(tmp.getCateogires().size());
        for (int i=0;i<tmp.getCateogires().size();i++) {
            Category category = tmp.getCategory(i);
            this.m_categories.add(new Category(category));
        }
        
        this.m_icon = tmp.getIcon();
        this.m_wrapper = tmp.getWrapper();
        this.m_link = tmp.getLink();
        if (tmp.getAdditionalProperties() != null) {
            this.additionalProperty = new Vector(tmp.getAdditionalProperties().size());
            for (int i=0;i<tmp.getAdditionalProperties().size();i++) {
                this.additionalProperty.add(tmp.getAdditionalProperties().elementAt(i));
            }
        }
    }
    public static void addTarget(Target newTarget) {
        listOfAllTargets.put(newTarget.getWrapper() ,newTarget);
    }
    
    /**
     * The key is the wrapper given to addTarget. Returns null when nothing is registered under it.
     */
    public static Target getTarget(String name) {
        return (Target)listOfAllTargets.get(name);
    }
    
    /**
     * Creates a target with no icon and no room for additional properties.
     */
    public Target(String name, String wrapper, String link)
    {
        this(name, null, wrapper, 0, link);
    }
    
    /**
     * Obtain the name of the Target.
     *
     * @return desc the Target name.
     */
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Add a Category to the Target's
     * internal collection of categories.
     *
     * @param cat the Category to be added.
     */
    public void add(Category cat)
    {
        m_categories.addElement(cat);
    }
    
    /**
     * Obtain the Category located at the specified
     * index of the Target's collection of
     * categories.
     *
     * @param inIndex the index of the Category to be obtained.
     * @return cat the Category located at inIndex.
     */
    public Category getCategory(int inIndex)
    {
        return (Category)m_categories.elementAt(inIndex);
    }

    /**
     * Returns the live vector, so a caller's changes alter this target.
     */
    public Vector getCateogires() {
        return m_categories;
    }
    
    public void setAdditionalProperty(int index, String value) {
        // Inserts and shifts later entries rather than replacing one. The index must be between 0
        // and size(), or Vector throws ArrayIndexOutOfBoundsException.
        additionalProperty.insertElementAt((Object)value, index);
    }
    
    /**
     * Obtain the Categories associated with this Target.
     *
     * @return children the Categories associated with this Target.
     */
    public Vector getChildren()
    {
        return getCateogires();
    }
    
    /**
     * Obtain the Icon representing this Target.
     *
     * @return icon the Icon which represents this target.
     */
    public Icon getIcon()
    {
       return m_icon;
    }
    
    /**
     * Describe this Target as a String.
     *
     * @return desc the Targets name.
     */
    public String toString()
    {
        return getName();
    }
    /**
     * obtaion matlab wrapper name associated with this target
     * @return wrapper name
     */
    public String getWrapper() {
        return m_wrapper;
    }
    public String getLink() {
        return m_link;
    }
    public Vector getAdditionalProperties()
    {
        return additionalProperty;
    }
}
