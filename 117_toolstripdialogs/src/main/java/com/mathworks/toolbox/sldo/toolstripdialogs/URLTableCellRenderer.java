/*
 * Renders a table cell holding a String[] as one link-styled label that shows only the first
 * entry, cut from the left with "..." to fit and followed by ", ..." when more entries exist,
 * while the tooltip lists every entry. getTableCellRendererComponent stores the cell value in
 * myData and sets colours and tooltip; the panel UI then reads that array back through getData and
 * getLabel while painting, to build the label text. Added to a table as a mouse listener, it posts
 * the model row and column of each click through its Callback.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.table.TableCellRenderer;

public class URLTableCellRenderer extends MJPanel 
  implements TableCellRenderer, MouseListener, MouseMotionListener {

		private static final long serialVersionUID = 24362462L;
		
		private final Callback clientCallback = new Callback();	    // callback notified of cell clicks
		private MJLabel myLabel;
		private String [] myData;
		
		public URLTableCellRenderer() {
			super();
			this.setName("rendererURL");
			
			this.setLayout(new BorderLayout());
		    myLabel = new MJLabel("");
		    myLabel.setName("lblURL");
		    add(myLabel,BorderLayout.CENTER);
						
			setOpaque(true);
			setUI(new URLTableCellUI());
		}
		
		public Component getTableCellRendererComponent(
		                        JTable table, Object value,
		                        boolean isSelected, boolean hasFocus,
		                        int row, int column) {
			// The value is cast to String[], the class the model gives column 1; each entry
			// becomes one tooltip line, so {"a","b"} gives "<html>a<BR>b</html>".
			myData = (String [])(value);

			String rowLabel = new String("<html>");
			for (int i = 0; i < myData.length; i++) {
				if (i > 0) {
					rowLabel = rowLabel + "<BR>" + myData[i];
				} else {
					rowLabel = rowLabel + myData[i];
				}
			}
			
			this.setToolTipText(rowLabel
 					 + "</html>");

			// Both the panel and its label get the colours, so the opaque panel and the label
			// agree on selected and unselected rows.
			if (isSelected) {
		        setForeground(table.getSelectionForeground());
		        setBackground(table.getSelectionBackground());
		        myLabel.setForeground(table.getSelectionForeground());
		        myLabel.setBackground(table.getSelectionBackground());
		    } else {
		    	setForeground(table.getForeground());
		    	setBackground(table.getBackground());
		        myLabel.setForeground(table.getForeground());
		        myLabel.setBackground(table.getBackground());
		    }
						
			// One instance serves every cell, so myData holds only the most recently rendered cell
			// until the next call.
			return this;
		}


	 /*
	  * Panel UI drawing the label as an embedded link with an empty target, meaning the link is disabled
	  */
		private class URLTableCellUI extends BasicPanelUI {
			private static final long serialVersionUID = 24362462L;

			@Override
		   public void paint(Graphics g, JComponent c) {
				// Painting follows the renderer call for the same cell, so getData returns that
				// cell's array.
				String [] data = ((URLTableCellRenderer) c).getData();
				MJLabel tLabel = ((URLTableCellRenderer) c).getLabel();
				
			
				Font tLabelFont = tLabel.getFont();
				// The link target is empty. font-style is italic or normal, following the label font.
				String labelText = "<html><a href=\"\", style=\"" +
									"font-family: " + tLabelFont.getFamily() + ";" + 
									"font-size: " + tLabelFont.getSize() + "pt;" + 
									"font-style: " + (tLabelFont.isItalic() ? "italic" : "normal") +
									"\">";
				
				// Needs at least one entry; the text is fitted to the width of myLabel.
				labelText = labelText + TruncateString(data[0], myLabel);
				labelText = labelText + "</a>";
				if (data.length > 1) {
					labelText = labelText + ", ...";
				}
				
				tLabel.setText(labelText+"</html>");			
			     super.paint(g, c);
		   }
		}
		
		/**
		 * 
		 * Truncate a given string from the left to fit within a JComponent
		 */
		private String TruncateString(String s, JComponent c) {
		  
		  String rString = s;
		  Graphics g = c.getGraphics();
		  // With no Graphics yet, the string is returned unchanged.
		  if (g == null) {    //this may happen if this component has not been painted yet
		    return s;
		  }
		  
		  int w = c.getSize().width;
		  FontMetrics fm = g.getFontMetrics();
		  
		  Insets i = c.getInsets();
		  int leftAndRightBorder = i.left + i.right;
		  
		  if ((fm != null) && (fm.stringWidth(rString) >= (w - leftAndRightBorder))) { //string takes up more space than we have
		    
		    String dotdotdot = "...";
		    int dotdotdotWidth = fm.stringWidth(dotdotdot);
		    int currentWidth = dotdotdotWidth;
		    
		    int currentLength;
		    // Starting from the width of "...", characters are added from the end until the total
		    // reaches the room left; with 50 pixels, "..." at 9 and 10-pixel characters, four fit
		    // (49), the fifth reaches 59, and the result is "..." plus the last four characters.
		    for (currentLength=rString.length()-1; currentLength >= 0; currentLength--) {
		      currentWidth += fm.charWidth(rString.charAt(currentLength));
		      
		      if (currentWidth >= (w - leftAndRightBorder))
		        break;
		    }
		    
		    rString = dotdotdot + rString.substring(currentLength+1,rString.length());
		  }
		  
		  // getGraphics handed out its own context, so it is released here.
		  g.dispose();
		  return rString;
		}

		
		public MJLabel getLabel() {
			return myLabel;
		}


		public String [] getData() {
			return myData;
		}


		public Callback getCallback() {
			return clientCallback;
		}

		public void mouseClicked(MouseEvent e) {
			JTable target = (JTable)e.getSource();
			Point point = e.getPoint();
			int row = target.rowAtPoint(point);
			int col = target.columnAtPoint(point);
			// post the model cell address of the click to the client
			int [] cellAddress = new int[] {target.convertRowIndexToModel(row), 
											target.convertColumnIndexToModel(col)};
			this.clientCallback.postCallback(new Object [] {cellAddress});
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		/**
		 * Repainting the whole table when the mouse leaves or moves redraws the link cells.
		 */
		public void mouseExited(MouseEvent e) {
			JTable target = (JTable)e.getSource();
			target.repaint();

		}

		public void mouseMoved(MouseEvent e) {
			JTable target = (JTable)e.getSource();
			target.repaint();
		}

		public void mouseDragged(MouseEvent e) {
		}


	}
