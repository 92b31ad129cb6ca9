/*
 * Re-dispatches popup-trigger mouse events from a child component to the table given by setTable,
 * shifting the point into table coordinates; setTable must run before any event arrives.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class PopupListenerEdit extends MouseAdapter {
	
	private JTable table; 
	
	 public void mousePressed(MouseEvent e) {
	        maybeShowPopup(e);
	 }

	 public void mouseReleased(MouseEvent e) {
	        maybeShowPopup(e);
	  }
	 
	 /**
	  * Adds up each getLocation offset from c up its parent chain until root; a child at (5,3) in
	  * a panel at (10,20) within the table gives (15,23).
	  */
	 private Point getLocationOnRoot(Component root, Component c) {
			Component parent = c;
			int x = 0;
			int y = 0;
			while (parent != null && parent != root) {
				Point p = parent.getLocation();
				x += p.x;
				y += p.y;
				parent = parent.getParent();
			}
			
			return new Point(x, y);
		}

	 /**
	  * Disabled tables get nothing; press and release are both checked because platforms differ on
	  * which one reports isPopupTrigger.
	  */
	 private void maybeShowPopup(MouseEvent e) {
		 
		 if (!table.isEnabled()) {
			 return;
		 }
	     
		 if (e.isPopupTrigger()) {
			    Point locationOnRoot = getLocationOnRoot(table, e.getComponent());
			    e.setSource(table);
	        	e.translatePoint(locationOnRoot.x , locationOnRoot.y);
	        	table.dispatchEvent(e);
	        }
	    }
	 
	 public void setTable(JTable table) {
		this.table = table;
	}
}
