/*
 * Placeholder proxy for an ActiveX control in the layout editor: it holds a ProgID, a display name
 * and a tag, and draws a white box crossed by two diagonals. The tag and the name in parentheses
 * are drawn only once the ProgID, the name and the component are all set. One constructor takes
 * the ProgID and the name from a string array along with a UDD control. The other leaves the
 * ProgID null until setProxyData supplies it. getProxyData and setProxyData exchange the same
 * two-element {ProgID, name} array, and updateProxy copies the Tag property from UDDObject
 * controls.
 */
package com.mathworks.ide.layout;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class AControlProxy extends MObjectProxy {

	//These must be consecutive because they are used as array indices.
	static final int STYLE_ACTIVEX = 0;

    /**
     * Returned by getPreferredSize while isProxyCreated is false, so an empty proxy still takes a
     * 100 by 100 area.
     */
    private static Dimension fMinimumSize = new Dimension(100, 100);
	static final String[] CONTROL_STYLE_NAMES = { "activex" };
	static final String[] CONTROL_STRINGARRAY = new String[1];
	static final int[] CONTROL_STYLES = new int[1];

    // Number of ActiveX control styles
	private static final int STYLE_NUMBER = 1;
	private static final String ICON_DIR_PATH = "/com/mathworks/ide/layout/lowidgets/resources/";
	static final String[] CONTROL_ICON_NAMES = new String[1];

	static {
		// One pass for the single style: style 0, the label read from the bundle key
		// "activex.activex", and the icon path ICON_DIR_PATH + "activexicon.gif".
		for (int i = 0; i < 1; i++) {
			CONTROL_STYLES[i] = STYLE_ACTIVEX + i;
			CONTROL_STRINGARRAY[i] = LayoutEditor.sLayoutBundle.getString("activex."
                    + CONTROL_STYLE_NAMES[i]);
			CONTROL_ICON_NAMES[i] = ICON_DIR_PATH + CONTROL_STYLE_NAMES[i] + "icon.gif";
		}
	}

    private String fProgID;
    private String fName;
    private String fTag;

    /**
     * actxStrings needs at least two entries: index 0 is the ProgID and index 1 is the name;
     * currentSize[0] is truncated to an int for fParentHeight.
     */
    public AControlProxy(int style, String[] actxStrings, Object aUDDControl, double[] currentSize) {
        super();
        fProgID = actxStrings[0];
        fName = actxStrings[1];
        fTag = "";
        fParentHeight = (int)currentSize[0];
        init(STYLE_ACTIVEX + 6, style, aUDDControl);
    }

	public AControlProxy(int style) {
		super();
        // A null ProgID keeps isProxyCreated false, so the preferred size stays fMinimumSize and
        // paintComponent draws no text until setProxyData fills it in.
        fProgID = null;
        fName = "";
        fTag = "";
        init(STYLE_ACTIVEX + 6, style);
	}

	protected Component buildComponent() {
        return new ActiveXPanel();
	}

    boolean isProxyCreated() {
        return (fProgID != null && fName != null && fComponent != null);
    }

	protected String getStyleString() {
		return CONTROL_STYLE_NAMES[getStyle()];
	}

    protected Object[] getProxyData() {
        Object[] retVal = new Object[2];
        retVal[0] = fProgID;
        retVal[1] = fName;
        return retVal;
    }

    public void updateProxy(Object aUDDControl) {
        super.updateProxy(aUDDControl);

        if (aUDDControl instanceof UDDObject)
            updateTag((UDDObject)aUDDControl);
    }

    private void updateTag(UDDObject aUDDControl) {
        // Starts from the current tag, so a Tag value that is neither a String nor a String[]
        // leaves fTag unchanged; for a String[] only element 0 is kept.
        String[] newTag = {fTag};
        Object tagOrTags = aUDDControl.getPropertyValue("Tag");
        if (tagOrTags instanceof String)
            newTag = new String[] {(String)tagOrTags};
        else if (tagOrTags instanceof String[])
            newTag = (String[])tagOrTags;
        fTag = newTag[0];
        // Asks for a repaint within 5 ms so the new tag text shows.
        repaint(5);
    }

    public Dimension getPreferredSize() {
        if (!isProxyCreated()) {
            return fMinimumSize;
        } else {
            return super.getPreferredSize();
        }
    }

    protected void setProxyData(Object[] aData) {
        // A null array or one with fewer than two entries is ignored and the current ProgID and
        // name are kept.
        if (aData != null && aData.length >= 2) {
            fProgID = (String)aData[0];
            fName = (String)aData[1];
        }
    }

    class ActiveXPanel extends JPanel {
        public ActiveXPanel() {
            super();
            setBorder(BorderFactory.createLineBorder(Color.black));
            setBackground(Color.white);
            setOpaque(true);
        }
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension size = getSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(Color.black);
            g.drawLine(0, 0, size.width, size.height);
            g.drawLine(0, size.height, size.width, 0);
            g.drawRect(0, 0, size.width - 1, size.height - 1);
            if (isProxyCreated()) {
                // Centred by subtracting half the text width from half the panel width; for
                // example, width 100 and text width 30 give x = 35, with the baseline at a third
                // of the height and the name line one font height plus 5 pixels lower.
                g.drawString(fTag, size.width * 1 / 2 - getFontMetrics(getFont()).stringWidth(fTag) / 2, size.height * 1 / 3);
                String shortProgID = new String("( " + fName + " )");
                g.drawString(shortProgID, size.width * 1 / 2 - getFontMetrics(getFont()).stringWidth(shortProgID) / 2, 
                        size.height * 1 / 3 + getFontMetrics(getFont()).getHeight() + 5);
            }
        }
    }
}
