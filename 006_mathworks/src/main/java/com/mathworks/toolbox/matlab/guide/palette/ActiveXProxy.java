/*
 * Stands in for an ActiveX control in the layout editor. It paints a white box crossed corner to
 * corner, and once a ProgID, a name and a component all exist it also writes the Tag and the
 * bracketed name. Proxy data moves in and out as an array holding the ProgID first and then the
 * name. updateProxy reads Tag from a UDDObject and schedules a repaint. Until the proxy is
 * complete, its preferred size stays at 100 by 100.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ActiveXProxy extends MObjectProxy {

	static final int STYLE_ACTIVEX = 0;	
	private static final int STYLE_NUMBER = 1;

	private static Dimension fMinimumSize = new Dimension(100, 100);
	
	static final String CONTROL_STYLE_NAMES[] = new String[] {"activex"};

	static final String CONTROL_STRINGARRAY[] = new String[CONTROL_STYLE_NAMES.length];	
	static final int CONTROL_STYLES[] = new int[CONTROL_STYLE_NAMES.length];
	static final String CONTROL_ICON_NAMES[] = new String[CONTROL_STYLE_NAMES.length];
		
	static {
		// Fills parallel arrays indexed by style. With the single style name, index 0 gets style
		// STYLE_ACTIVEX, the resource string for key "activex.activex", and an icon path ending in
		// "activexicon.gif".
		for (int i = 0; i < CONTROL_STYLE_NAMES.length; i++) {
			CONTROL_STYLES[i] = STYLE_ACTIVEX + i;

			CONTROL_STRINGARRAY[i] = ResourceManager.getString("activex." + CONTROL_STYLE_NAMES[i]);

			CONTROL_ICON_NAMES[i] = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/" + CONTROL_STYLE_NAMES[i] + "icon.gif";				
		}
	}

	private String fProgID;
	private String fName;
	
	private String fTag;
   
   	/**
   	 * str must hold at least the ProgID and then the name, and location needs at least one value.
   	 * location[0] is truncated to an int parent height.
   	 */
   	public ActiveXProxy(int style, String str[], Object parent, double location[]) {
		fProgID = str[0];
		fName = str[1];
		
		fTag = "";
		
		fParentHeight = (int) location[0];
		
		init(6, style, parent);
	}

	/**
	 * A null ProgID keeps isProxyCreated false until setProxyData supplies one.
	 */
	public ActiveXProxy(int style) {
		fProgID = null;
		fName = "";
		fTag = "";
		
		init(6, style);
	}

	protected Component buildComponent() {		
		return new ActiveXPanel();
    }

	public boolean isProxyCreated() {
		return ((fProgID != null) && (fName != null) && (fComponent != null));
	}

	public String getStyleString() {
		return CONTROL_STYLE_NAMES[getStyle()];	
	}

	public Object[] getProxyData() {
		return new Object[] {fProgID, fName};
	}
	
	/**
	 * A null or empty array changes nothing. A one-element array replaces only the ProgID and
	 * keeps the current name.
	 */
	public void setProxyData(Object data[]) {
		if ((data != null) && (data.length >= 1)) {
			fProgID = (String) data[0];
			if (data.length >= 2) {
				fName = (String) data[1];
			}
		}
	}
	
   	public void updateProxy(Object obj) {   		
		super.updateProxy(obj);
   		
   		if (obj instanceof UDDObject) {	
	  		UDDObject node = (UDDObject) obj;
	  		updateTag(node); 
		}
   	}
	
	/**
	 * The old tag is kept when Tag is neither a String nor a String array. For an array, only the
	 * first element is used.
	 */
	private void updateTag(UDDObject node) {   	
   		String[] val = new String[] {fTag};
   		Object propertyValue = node.getPropertyValue("Tag");
   		if (propertyValue instanceof String) {
   			val = new String[] {(String) propertyValue};
   		}
   		else if (propertyValue instanceof String[]) {
   			val = (String[]) propertyValue;
   		}
	    fTag = val[0];

		repaint(5L);
	}
 
	public Dimension getPreferredSize() {
		if (!isProxyCreated()) {
			return fMinimumSize;
		}
		else {
			return super.getPreferredSize();
		}
	}
	
	class ActiveXPanel extends JPanel {
		public ActiveXPanel() {
			setBorder(BorderFactory.createLineBorder(Color.black));
			setBackground(Color.white);
			setOpaque(true);
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Dimension d = getSize();

			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			
			g.setColor(Color.black);
			g.drawLine(0, 0, d.width, d.height);
			g.drawLine(0, d.height, d.width, 0);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
	
			if (isProxyCreated()) {
			   	g.drawString(fTag, d.width *1 /2 - getFontMetrics(getFont()).stringWidth(fTag) /2, d.height *1 /3);
			   	String name = "( " + fName + " )";
			   	g.drawString(name, d.width * 1 /2 - getFontMetrics(getFont()).stringWidth(name) /2, d.height *1 /3 + getFontMetrics(getFont()).getHeight() + 5);
			}
		}
	}	
}
