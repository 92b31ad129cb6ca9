/*
 * Shows one level of the project tree as a single-selection list of named entries with icons. A
 * ProductCategory shows only the products that pass the license check, and a Product shows its own
 * children. Double-clicking a Product clears the panel and rebuilds it through jbInit with that
 * product's children, which lets the user drill down one level. getSelectedTarget reports whatever
 * entry is currently selected.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * The project selection list. 
 */
public class ProjectLayout extends MJPanel
{
    MJList          list;

    public ProjectLayout(INamedTree nt)
    {
        jbInit(nt);
    }
    
    /**
     * The project list component.
     */
    private void jbInit(INamedTree nt)
    {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);

        // The node's type picks how the list is filled: a Product lists its children as they are,
        // while a ProductCategory filters its children first.
        if (nt instanceof Product)
            list = new MJList(nt.getChildren());
        else if (nt instanceof ProductCategory )
        {
			// Only display products that have a license
			Vector projects = new Vector();
					
			for ( int i = 0; i < nt.getChildren().size(); i++ )
			{
				// Each child of a category is cast to Product, so any other kind of child would
				// throw a ClassCastException here.
				Product product = (Product)nt.getChildren().elementAt(i);
				// This means not in Matlab, so we cannot check which license
				if ( !Matlab.isMatlabAvailable()
					 || MLLicenseChecker.hasLicense(product.getLicenseName()) )
				{
					projects.add(product);
				}
			}
					
			list = new MJList(projects);  
        }                  

        list.setBackground(this.getBackground());

        new ImageListRenderer();
        // Preselecting the first entry gives getSelectedTarget a value before any click; on an
        // empty list JList ignores index 0 and nothing is selected.
        list.setSelectedIndex(0);
        list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ImageListRenderer());

        this.add(list);
	    
        // The handler acts only on double clicks. The first click of the pair has already set the
        // selection that getSelectedValue reads.
        list.addMouseListener(new MouseAdapter() {
                public void mouseClicked( MouseEvent evt )
                {
                    if ( evt.getClickCount() >= 2)  
                    {
                        int index = list.locationToIndex( evt.getPoint() );
                        Object item = list.getSelectedValue();
                        if (index >= 0)
                            list.getModel().getElementAt(index);
                        // Only a Product leads to drill-down. The old list is removed before
                        // jbInit builds a new list and listener, and revalidate and repaint then
                        // refresh the layout.
                        if (item instanceof Product)
                        {
                            ProjectLayout.this.remove(list);
                            jbInit((Product) item);
                            ProjectLayout.this.revalidate();
                            ProjectLayout.this.repaint();
                        }
                    }
                }
            }
            );
    }

    /**
     * @return the selected list item
     */
    public Object getSelectedTarget()
    {
         // Returns null when nothing is selected.
         return list.getSelectedValue();
    }
    
	class ImageListRenderer extends MJLabel
	   implements ListCellRenderer
	{
		public ImageListRenderer()
       {
          setOpaque(true);
          setHorizontalAlignment(LEFT);
          setVerticalAlignment(CENTER);
        }

		/**
		 * One label instance is reused for every cell. The colours follow the cell's selection
		 * state, and the icon is cleared when a node has none, so it never carries over from the
		 * previously painted cell.
		 */
		public Component getListCellRendererComponent(
		  JList list,
		  Object value,            // value to display
		  int index,               // cell index
		  boolean isSelected,      // is the cell selected
		  boolean cellHasFocus)    // the list and the cell have the focus
      {
           if (isSelected)
           {
              setBackground(list.getSelectionBackground());
              setForeground(list.getSelectionForeground());
           }
           else
           {
              setBackground(list.getBackground());
              setForeground(list.getForeground());
           }
           
           INamedTree current = (INamedTree) value;
           setText(current.getName().trim());
           if ( current.getIcon() != null )
              setIcon(current.getIcon());
           else
              setIcon(null);

           return this;
        }
    }
    
}
