/*
 * Root node of the project tree, holding a name, an optional icon and ProductCategory children in
 * the order they were added. getChildren returns the live Vector itself, so changes made by
 * callers change the tree. toString returns the name, which is the text Swing lists and trees
 * display.
 */
package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

/**
 * The base of the Projects tree structure. This is the highest level of the
 * project tree.
 */
public class Projects implements INamedTree
{
    private final String      m_name;
    private final Icon        m_icon;
    private Vector            m_projCat;

    public Projects()
    {
        this("", null);
    }

    public Projects(String name)
    {
        this(name, null);
    }

    public Projects(String name, Icon icon)
    {
        m_name = name;
        m_icon = icon;
        m_projCat = new Vector(1);
    }

    public Icon getIcon()
    {
        return m_icon;
    }

    public String getName()
    {
        return m_name;
    }

    public void add(ProductCategory pc)
    {
        m_projCat.addElement(pc);
    }

    public ProductCategory getProductCategory(int index)
    {
        // An index outside 0 to size minus one throws ArrayIndexOutOfBoundsException.
        return (ProductCategory) m_projCat.elementAt(index);
    }

    public Vector getChildren()
    {
        return m_projCat;
    }

    public String toString()
    {
        return getName();
    }
}
