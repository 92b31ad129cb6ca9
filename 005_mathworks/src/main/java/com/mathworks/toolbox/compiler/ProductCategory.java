package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

/**
 * This class represents a Vector of Products, each Product contains TargetTrees
 */

public class ProductCategory implements INamedTree {
    private String m_name;//Name of the category
    private Vector m_products;//List of Products in this category
    private Icon m_icon;
    /**
    * Constructor taking the category name and its icon.
    */
    public ProductCategory(String sName, Icon icon)
    {
        m_name = sName;
        m_products = new Vector(1);
        m_icon = icon;
    }
    
    /** Constructor without an icon */
    public ProductCategory(String sName) {
        this(sName, null);
    }
    
    public void add(Product Product)
    {
        m_products.addElement(Product);
    }
    
    
    public Vector getAllProducts()
    {
        // Returns the live Vector, the same one getChildren returns, so callers can change the
        // category's products.
        return m_products;
    }
    
    
    public int getNumOfProducts()
    {
        return m_products.size();
    }
    public Product getProduct(int i)
    {
        // i must lie in 0..getNumOfProducts()-1; elementAt throws otherwise.
        return ((Product)m_products.elementAt(i));
    }
    
    public String getName()
    {
     return m_name;
    }
    
    public Vector getChildren()
    {
        return m_products;
    }
    
    public Icon getIcon()
    {
        return m_icon;
    }
    
    public String toString()
    {
        return this.getName();
    }
}
