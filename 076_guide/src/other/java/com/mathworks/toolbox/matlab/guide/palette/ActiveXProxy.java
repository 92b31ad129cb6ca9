package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * ActiveX proxy.
 */
public class ActiveXProxy extends MObjectProxy
{
    //=================================================================
    // static members

    // styles and lists (singleton components)   
    static final int STYLE_ACTIVEX    = 0;
    /**
     * Must equal the length of CONTROL_STYLE_NAMES, since the loops below index that array up to
     * this count.
     */
    private static final int STYLE_NUMBER = 1;

    // style names
    static final String[] CONTROL_STYLE_NAMES = {
        "activex",
    };

    // style strings
    static final String[] CONTROL_STRINGARRAY; 
    static { 
        // Only sized here; the next static block fills it, which works because static initializers
        // run in source order.
        CONTROL_STRINGARRAY = new String[STYLE_NUMBER];
    }

    // style ints
    static final int[] CONTROL_STYLES = new int[STYLE_NUMBER];
    static { 
        for (int i = 0; i < STYLE_NUMBER; i++) {
            // Styles are consecutive from STYLE_ACTIVEX, so style i matches name index i;
            // getStyleString relies on this.
            CONTROL_STYLES[i] = STYLE_ACTIVEX + i;
            // The key is the style name with an "activex." prefix, e.g. "activex.activex".
            CONTROL_STRINGARRAY[i] =
                ResourceManager.getString("activex." + CONTROL_STYLE_NAMES[i]);
        }
    }

 
    // style => icon mapping
    static final String[] CONTROL_ICON_NAMES = new String[STYLE_NUMBER];
    static {
        for (int i = 0; i < STYLE_NUMBER; i++) {
            // E.g. ".../lowidgets/resources/activexicon.gif" for the single style.
            CONTROL_ICON_NAMES[i] = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/" +
                                    CONTROL_STYLE_NAMES[i] + "icon.gif";
        }
    }
    //=================================================================

    //=================================================================
    // content ...

    // the ActiveX control id and name
    private String fProgID;
    private String fName;
    // the Tag
    private String fTag;

    /**
     * Creates a new ActiveX object.
     *
     * @param style the ActiveX style flag
     * @param activeXInfo the prog id and the name of the control
     * @param parent the reference parent
     * @param position the position data, the first entry is the parent height
     */
    public ActiveXProxy(int style, String [] activeXInfo, Object parent, double [] position) {       

        // Initialize the name
        fProgID = activeXInfo[0];
        // activeXInfo needs at least two entries (prog id, then name), and position at least one
        // (the parent height).
        fName   = activeXInfo[1];
        
        // Tag set later
        fTag = "";
        
        // Grab the parent height from the position array before init is called
        fParentHeight = (int) position[0];
        
        // Initialize the object
        init(6, style, parent);
    }	
    
    /**
     * Creates a new ActiveX object placed at the origin.
     *
     * @param style the ActiveX style flag
     */
    public ActiveXProxy(int style) {
        
        // Initialize the name
        fProgID = null;
        // A null prog id keeps isProxyCreated false until setProxyData supplies one.
        fName   = "";
        
        // Tag set later
        fTag = "";
        
        // Initialize the object
        init(6, style);
    } // end ActiveXProxy

    /**
     * Builds the actual lightweight component.
     *
     * @return the component
     */
    protected Component buildComponent() 
    {
       Component c =  new ActiveXPanel();
       // Style names double as component names, here "activex".
       c.setName(CONTROL_STYLE_NAMES[STYLE_ACTIVEX]);
       return c;
    } // end

    /**
     * Returns if the proxy data has been created.
     *
     */
    public boolean isProxyCreated() {
	// All three must be set; until then the panel draws no text and the preferred size is the
	// fixed minimum.
	return (fProgID != null) && (fName != null) && (fComponent != null);
    } // end isProxyCreated

    /**
     * Retrieves the style string associated with this lowidget.
     */
    public String getStyleString() {
        // getStyle() is used directly as an index, so only style 0 is valid.
        return CONTROL_STYLE_NAMES[getStyle()];
    } // end getStyleString
    
    /**
     * Returns an arrary of all the data needed for a call to createObject
     *
     * @return data used for creation
     */
    public Object[] getProxyData() {
		return new Object[] {fProgID, fName};
    } // end getProxyData

    /**
     * Sets the proxy data
     *
     * @param data data used for createObject
     */
    public void setProxyData(Object[] data) {
        // Null or shorter arrays are ignored and extra entries are unused; both of the first two
        // entries must be Strings or the casts throw.
        if ((data != null) && (data.length >= 2)) {
	    // Grab the values
	    fProgID = (String) data[0];
	    fName = (String) data[1];
	}
    } // end setProxyData

    /**
     * Updates this proxy given the object that it represents.
     *
     * @param object the object
     */
    public void updateProxy(Object object) {

        // update the common properties such as visible or selected
        super.updateProxy(object);

        // take the data specific to the object to update
        if (object instanceof UDDObject) {
            updateTag((UDDObject) object);
        } // end if
    } // end updateProxy

    /**
     * Updates the tag.
     */
    private void updateTag(UDDObject object) {
        // The current tag is the fallback, kept when the property is neither a String nor a
        // String[].
        String[] text = new String[1];
        text[0] = fTag;
        Object mtext = object.getPropertyValue("Tag");
        if (mtext instanceof String) {
            text = new String[1];
            text[0] = (String) mtext;
        } else if (mtext instanceof String[]) {
            // For a String[] only the first element becomes the tag.
            text = (String[]) mtext;
        } // end if
        fTag = text[0];
        // Repaint is requested within 5 ms so the new tag is drawn.
        repaint(5);
    } // end updateTag
    

    /**
     * Overrides the preferred size with a minimum size ...
     */
    public Dimension getPreferredSize() {
        if (!isProxyCreated()) {
            // The same static Dimension is returned to every caller.
            return fMinimumSize;
        } else {
            return super.getPreferredSize();
        } // end if
    } // end getPreferredSize

    // preferred min size
    private static Dimension fMinimumSize = new Dimension(100, 100);

    /**
     * The proxy panel.
     */
    class ActiveXPanel extends JPanel {
        
        /**
         * Creates the panel.
         */
        public ActiveXPanel() {
            // set default border and opaque true
            setBorder(BorderFactory.createLineBorder(Color.black)); 
            setBackground(Color.white);             
            setOpaque(true);
        }
        
        public void paintComponent(Graphics g)
        {
            // The whole area is filled before the cross and border are drawn, so nothing painted
            // earlier shows through.
            super.paintComponent(g);

            // draw the box
            Dimension content = getSize();
            g.setColor(getBackground());
            g.fillRect(0,0,content.width,content.height);
            g.setColor(Color.black);
            g.drawLine(0,0,content.width,content.height);
            g.drawLine(0,content.height,content.width,0);
            // Width and height are reduced by 1 so the right and bottom edges of the border fall
            // inside the panel.
            g.drawRect(0,0,content.width - 1,content.height - 1);
            // draw the string
            if(isProxyCreated())
            {
                 // The tag is centered horizontally with its baseline at one third of the height,
                 // e.g. width 100 and text width 40 give x=30, and height 90 gives y=30.
                 g.drawString(fTag,
                     (1*content.width/2) - getFontMetrics(getFont()).stringWidth(fTag)/2,
                     (1*content.height/3));
                String name = "( " + fName + " )";
                 // The name line sits one font height plus 5 pixels below the tag's baseline.
                 g.drawString(name,
                     (1*content.width/2) - getFontMetrics(getFont()).stringWidth(name)/2,
                     (1*content.height/3) + getFontMetrics(getFont()).getHeight() +5);    //hardcode spacing 
            }
        } // end paintComponent
 
    } // end ActiveXPanel
}
