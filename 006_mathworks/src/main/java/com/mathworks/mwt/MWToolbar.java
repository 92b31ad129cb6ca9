package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A toolbar contains a row of controls.
 * <p>
 * Controls typically are of type MWButton. Using addImageButton(), a
 * component name can be all that's necessary to add a button.
 */
public class MWToolbar extends MWPanel
{

    //========================================================
    // Public constants

    /**
     * Place new widget on left side of previous widget
     */
    public static final int LEFT = 1;

    /**
     * Place new widget on right side of previous widget
     */
    public static final int RIGHT = 2;

    //========================================================
    // Private constants
    //

    private static final int BORDER_WIDTH = 2;

    private static final int DEFAULT_INSET = 1;
    private static final int DEFAULT_MARGIN = 6;

    //========================================================
    // Variables
    //
    //
    private MWCommandCenter fCenter;

    private Vector fToolList;

    //-----------------
    // DEFAULT VALUES
    //-----------------

    private int fMargin = DEFAULT_MARGIN;
    private int fTopInset = DEFAULT_INSET;
    private int fLeftInset = DEFAULT_INSET;
    private int fBottomInset = DEFAULT_INSET;
    private int fRightInset = DEFAULT_INSET;

    //========================================================
    // Methods
    //

    public MWToolbar()
    {
		this(null);
    }

	/**
	 * Instantiate a toolbar.
	 */
    public MWToolbar(MWCommandCenter center)
    {
        this(center, null);
	}

    /**
     * Instantiate a toolbar
	 * MWToolbar uses a ToolbarLayout by default. Passing in a LayoutManager
	 * for 'layout' allows the user to have tighter control.
     */
    public MWToolbar(MWCommandCenter center, LayoutManager layout)
    {
        setOpaqueInsets(false);	// Make transparent
        fCenter = center;

		// This must run before the layout is built, because ToolbarLayout copies fMargin when it
		// is constructed. Later changes to fMargin do not reach it.
		if (PlatformInfo.getAppearance() == 1)
		{
			fMargin = 4;
			fRightInset = 0;
			fLeftInset = 0;
		}

		// A caller-supplied layout does not receive fMargin.
		if (layout == null)
			setLayout(new ToolbarLayout(fMargin));
		else
			setLayout(layout);

        fToolList = new Vector();
    }

    /**
     * On a state change it propagates the state to all of the components in this toolbar.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Only components added through addComponent are in fToolList and get enabled or disabled
        // here.
        Enumeration e = fToolList.elements();
        while (e.hasMoreElements())
        {
            Component comp = (Component)e.nextElement();
            comp.setEnabled(enabled);
        }
    }

	/**
	 * Dynamically return the inset sizes.
	 */
    public Insets getInsets()
    {
        // A new Insets is built on every call, so the inset setters take effect at the next layout
        // or paint.
        return new Insets(fTopInset, fLeftInset, fBottomInset, fRightInset);
    }

    public final void setTopInset(int topInset)
    {
        fTopInset = topInset;
    }

    /**
     * Set the left inset of a toolbar
     */
    public final void setLeftInset(int leftInset)
    {
        fLeftInset = leftInset;
    }

    /**
     * Set the bottom inset of a toolbar
     */
    public final void setBottomInset(int bottomInset)
    {
        fBottomInset = bottomInset;
    }

    /**
     * Set the right inset of a toolbar
     */
    public final void setRightInset(int rightInset)
    {
        fRightInset = rightInset;
    }

    /**
     * Add an image button to the toolbar
	 * @return Return the added MWButton
     */
    public MWButton addImageButton(String name, int command)
    {
        return (addImageButton(name, command, null, fCenter));
    }


    /**
     * Add an image button to the toolbar
	 * @return Return the added MWButton
     */
    public MWButton addImageButton(String name, int command, String toolTip)
    {
		return (addImageButton(name, command, toolTip, fCenter));
    }


    /**
     * Add an image button to the toolbar
	 * @return Return the added MWButton
     */
    public MWButton addImageButton(String name, int command, MWCommandCenter commandCenter)
    {
		return (addImageButton(name, command, null, commandCenter));
    }


    /**
     * Add an image button to the toolbar
	 * @return Return the added MWButton
     */
    public MWButton addImageButton(String name, int command, String toolTip, MWCommandCenter commandCenter)
    {
        MWImageResource image = new MWImageResource(name);
        MWButton button = new MWButton(image);
        button.setFocusBehavior(false);
        if (commandCenter != null)
            commandCenter.addCommandSource(button, command);
        button.setHideBevel(true);
        button.setToolbarBevel(true);
		if (toolTip != null)
		{
			Rectangle r = button.getBounds();
			// With x and y zeroed, the region is relative to the button's own origin rather than
			// to its place in the toolbar.
			r.y = 0;
			r.x = 0;
			new MWToolTip(button, toolTip, r);
		}
        // The tooltip text also becomes the component name, so removeComponent(toolTip) can find
        // the button. Without a tooltip, the name is null.
        addComponent(button, toolTip);
		return button;
    }


    /**
     * Add any component to the toolbar.
     */
    public void addComponent(Component component)
    {
        addComponent(component, LEFT);
    }


    /**
     * Add any component to the toolbar, including a name.
     */
    public void addComponent(Component component, String name)
    {
		component.setName(name);
        addComponent(component, LEFT);
    }


    /**
     * Add any component to the toolbar.
     *
     * Normally the component is added by itself, however a container can be
     * passed in as well.
     * This allows the user to compose a more complex widget (ie combo box) before
     * passing it in as one unit.
     */
    public void addComponent(Component component, int direction)
    {
        fToolList.addElement(component);
        add(component);
        // validate re-lays out the toolbar after each addition.
        validate();
    }

    public void removeComponent(String name)
    {
        Enumeration e = fToolList.elements();
        while (e.hasMoreElements())
        {
            Component comp = (Component)e.nextElement();

            // Components with a null name never match.
            if (name.equals(comp.getName()) )
            {
                fToolList.removeElement(comp);
                remove(comp);
                validate();
                // Returning right after the removal removes only the first match and stops the
                // enumeration once the Vector has changed.
                return;
            }
        }
    }

    /**
     * Add a spacer of the given width to the toolbar.
     */
    public void addSpacer(int width)
    {
        MWToolbarSpacer spacer = new MWToolbarSpacer(width);

        addComponent(spacer);
    }


    public void addSpacer(int width, String name)
    {
        MWToolbarSpacer spacer = new MWToolbarSpacer(width);
        addComponent(spacer, name);
    }

    public void addSpacer()
    {
        // The default spacer is 10 pixels wide.
        addSpacer(10);
    }

    public void addSpacer(String name)
    {
        addSpacer(10, name);
    }

    public void addBandSpacer()
    {
        addComponent(new MWToolbarSpacer(16,true));
    }

    public void addBandSpacer(String name)
    {
        addComponent(new MWToolbarSpacer(16,true),name);
    }

    /**
     * Retrieve a tool from the tool bar
     */
    public Component getTool(String szCommand)
    {
        for (int i = 0; i < fToolList.size(); i++)
        {
            Component tool = (Component)fToolList.elementAt(i);
            // Non-button tools are skipped. The first matching button wins, and null means none
            // matched.
            if (tool instanceof MWButton)
                if (((MWButton)tool).getActionCommand().equals(szCommand))
                    return tool;
        }

        return(null);
    }

    /**
     * Retrieve a tool from the tool bar
     */
    public Component getTool(int id)
    {
        for (int i = 0; i < fToolList.size(); i++)
        {
            Component tool = (Component)fToolList.elementAt(i);
            if (tool instanceof MWButton)
                if (((MWButton)tool).getCommand() == id)
                    return tool;
        }

        return(null);
    }


    /**
     * Paint a toolbar.  Basically draw a raised border around the toolbar.
     */
    public void paint(Graphics g)
    {
        Color hilite = Decorations.getColor(7);
        Color shadow = Decorations.getColor(9);

        super.paint(g);

        Dimension size = getSize();

        //
        // Determine width of window
        //
        int xStart = - BORDER_WIDTH + fLeftInset;
        // The bevel is drawn BORDER_WIDTH outside the inset rectangle. For a 200x30 toolbar with
        // insets of 1: xStart=-1, xFinish=201, yStart=-1, yFinish=31.
        int yStart = - BORDER_WIDTH + fTopInset;
        int yFinish = size.height + BORDER_WIDTH - fBottomInset;
        int xFinish = size.width + BORDER_WIDTH - fRightInset;

        //
        // Manually set bevel colors
        //
        g.setColor(hilite);

        // In that example, lines at x=-1, x=200, y=-1 and y=30 fall outside the component and are
        // clipped. What remains is the hilite at x=0 and y=0 and the shadow at x=199 and y=29.
        g.drawLine(xStart+1, yStart+1, xFinish-2, yStart+1);
        g.drawLine(xStart+1, yStart+2, xStart+1, yFinish-2);

        g.drawLine(xStart+1, yFinish-1, xFinish-1, yFinish-1);
        g.drawLine(xFinish-1, yFinish-2, xFinish-1, yStart+1);

        g.setColor(shadow);
        g.drawLine(xStart+2, yFinish-2, xFinish-2, yFinish-2);
        g.drawLine(xFinish-2, yFinish-3, xFinish-2, yStart+2);

        g.drawLine(xStart, yStart, xFinish-1, yStart);
        g.drawLine(xStart, yStart+1, xStart, yFinish-1);

        g.setColor(Color.black);
        // The black line overdraws the bottom hilite line at yFinish-1.
        g.drawLine(xStart, yFinish-1, xFinish-1, yFinish-1);
    }

    private static class ToolbarLayout implements LayoutManager
	{
		private static final int LEFT_MARGIN = 5;
		private static final int DIVIDER_MARGIN = 4;
        private int fMargin;

        ToolbarLayout(int margin)
        {
            fMargin = margin;
		}

        /**
         * These do nothing because the layout reads its children directly from the container.
         */
        public void addLayoutComponent(String name, Component comp)
        {
		}

		public void removeLayoutComponent(Component comp)
        {
		}

        public Dimension preferredLayoutSize(Container target)
        {
            Dimension size = new Dimension(LEFT_MARGIN,0);

            int numComponents = target.getComponentCount();
            int componentNum = 0;
            while (componentNum < numComponents)
            {
                Component component = target.getComponent(componentNum);

                Dimension componentSize = component.getPreferredSize();
                size.width += componentSize.width;
                size.height = Math.max(size.height, componentSize.height);

                componentNum++;
			}

            Insets insets = target.getInsets();
            size.width += insets.left + insets.right;
            // Example: two 24x22 buttons with insets of 1 give a width of 5+48+2=55 and a height
            // of 22+2+6=30.
            size.height += insets.top + insets.bottom + fMargin;

            return(size);
		}

        public Dimension minimumLayoutSize(Container target)
        {
            Dimension size = new Dimension(LEFT_MARGIN,0);

            int numComponents = target.getComponentCount();
            int componentNum = 0;
            while (componentNum < numComponents)
            {
                Component component = target.getComponent(componentNum);

                Dimension componentSize = component.getMinimumSize();
                size.width += componentSize.width;
                size.height = Math.max(size.height, componentSize.height);

                componentNum++;
			}

            Insets insets = target.getInsets();
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom + fMargin;

            return(size);
		}

        public void layoutContainer(Container target)
        {
            Insets insets = target.getInsets();

            Dimension size = target.getSize();

            int numComponents = target.getComponentCount();
            int componentNum = 0;
            // Components are placed left to right, starting LEFT_MARGIN pixels past the left
            // inset.
            int componentLeftMargin = LEFT_MARGIN + insets.left;
            int visibleHeight = size.height - insets.top - insets.bottom;

            while (componentNum < numComponents)
            {
                Component component = target.getComponent(componentNum);
                Dimension componentSize = component.getPreferredSize();

				// A right-justified component sits fMargin pixels from the right inset and does
				// not advance componentLeftMargin. Later components are placed as if it were
				// absent.
				if (component instanceof MWRightJustifiedIcon)
                {
                    // Right justify the component, keeping some margin
                    component.setBounds(size.width-insets.right-componentSize.width - fMargin,
                        insets.top + (visibleHeight - componentSize.height) / 2,
                        componentSize.width, componentSize.height);
                }
				else if (component instanceof MWSizeComponentToFit)
				{
					// Resize the component to fit
                    int top = insets.top + (visibleHeight - componentSize.height) / 2;

					int width = componentSize.width;
					// maxWidth is the room left between the current position and the right inset,
					// less fMargin.
					int maxWidth = size.width - insets.right - fMargin - componentLeftMargin;
					// Determine if we are too wide
					if (width > maxWidth)
						width = maxWidth;

                    component.setBounds(componentLeftMargin, top,
                                    width,componentSize.height);
                    componentLeftMargin += componentSize.width;
				}
				else
				{
                    if (component instanceof MWToolbarSpacer)
                    {
                        // Spacers are stretched to the toolbar height less DIVIDER_MARGIN. At
                        // height 30 with insets of 1, the spacer is 26 tall and its top is
                        // 1+(28-26)/2=2.
                        componentSize.height = size.height - DIVIDER_MARGIN;
                    }

					// Move the component into position
                    component.setBounds(componentLeftMargin, insets.top + (visibleHeight - componentSize.height) / 2,
                                    componentSize.width,componentSize.height);
                    componentLeftMargin += componentSize.width;
				}

                componentNum++;
            }


        }

    }

}
