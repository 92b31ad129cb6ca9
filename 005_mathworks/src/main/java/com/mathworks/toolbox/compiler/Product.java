package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.util.Vector;

import javax.swing.Icon;

/**
 * This class represents a Product in the Products Tree, this class also contains the Targets  
 */

class Product implements INamedTree{
    private String m_name;//Name of the product
    private Vector m_targets;//List of possible Targets in this product
    private boolean m_hasLicense = false, licChecked = false;
    private final String m_licenseName;
    Icon m_icon;
    boolean m_isInstalled = false;
    /**
    * Constructor, where the code checks for the license for the specified product before creating the possible
    * targets in each product.
    */
    public Product(String sName, String sLicense, Icon icon)
    {
      m_name = sName;
      m_targets = new Vector(1);
      m_licenseName = sLicense;
      m_icon = icon;
      // Here we are checking for the license for the specified product if the user does
      // not have the specified license then we are setting up the bool flag to false. 
      Matlab matlab = new Matlab(); 
      // Without MATLAB the checks are skipped and the product counts as licensed and installed.
      // licChecked is set to true only on this path.
      if ( ! matlab.isMatlabAvailable() )
        { m_hasLicense = true; licChecked = true; m_isInstalled=true; }
      else
        { m_hasLicense = MLLicenseChecker.hasLicense(m_licenseName);
          // The install check uses the product name; the license check uses the separate license
          // name.
          m_isInstalled=ProductInfoUtils.isProductInstalled(m_name); }
    }
        
    public Product(String sName, String sLicense) {
        this(sName, sLicense, null);
    }
        
    public String getLicenseName() {
        return m_licenseName;
    }
    
    public String getName() {
        return m_name;
    }
        
    public void add(Target Target)
    {
        m_targets.add(Target);
    }
    
    public boolean isLicChecked()
    {
        return licChecked;
    }
    
    
    /**
     * True only when the product is both licensed and installed. ProductPanel leaves out products
     * for which this is false.
     */
    public boolean getLicense()
    {
        return (m_hasLicense && m_isInstalled);
    }
        
    public Target getTarget(int i)
    {
        return ((Target)m_targets.elementAt(i));
    }
    
    public int getNumOfTargets()
    {
        return m_targets.size();
    }
    
    /**
     * Returns the live Vector of targets, not a copy.
     */
    public Vector getChildren()
    {
        return m_targets;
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
