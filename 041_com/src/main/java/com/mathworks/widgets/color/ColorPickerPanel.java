/*
 * Lays out the shared ColorPicker palette as a grid of swatch buttons above a More Colors button,
 * and keeps the chosen color in fCurrentColor. Clicking a swatch stores its color and gives that
 * swatch focus. Pressing Enter on a swatch sends each registered listener an ActionEvent whose
 * command encodes fCurrentColor. Listeners are held through weak references, so a listener with no
 * other strong reference may be dropped silently. The More Colors button can hide the parent and
 * fire before the color chooser opens, and the chooser's result becomes the current color.
 */
package com.mathworks.widgets.color;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

/**
 * A Simple panel with a grid of color swatch buttons and a more colors button.
 *  ActionListeners can be added and receive an action whose command is the current color.
 *
 */
public class ColorPickerPanel extends MJPanel
{
    /**
     * Two parallel icon sets built once and shared by every panel: plain swatches for the normal
     * state, and selected ones with a blue frame for rollover.
     */
    private static final HighlightColorSwatch[] HIGHLIGHT_COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.getColors().length];
    private static final HighlightColorSwatch[] ROLLOVER_COLOR_SWATCHES;
    /**
     * When true, More Colors hides the parent container and fires the current color before the
     * chooser opens.
     */
    private final boolean fDismissOnMoreColors;
    /**
     * Starts as red until a swatch or the chooser sets it.
     */
    protected Color fCurrentColor = Color.red;
    private final MJPanel fColorPanel;
    /**
     * The list holds weak references, so owners must keep their listeners reachable. Entries whose
     * referent was collected stay in the list and are skipped when firing.
     */
    private List<WeakReference<ActionListener>> fListeners = new Vector<WeakReference<ActionListener>>();

    static
    {

        for (int i = 0; i < ColorPicker.getColors().length; i++)
        {
            HIGHLIGHT_COLOR_SWATCHES[i] = new HighlightColorSwatch(ColorPicker.getColors()[i]);
        }

        ROLLOVER_COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.getColors().length];
        for (int i = 0; i < ColorPicker.getColors().length; i++)
        {
            ROLLOVER_COLOR_SWATCHES[i] = new HighlightColorSwatch(ColorPicker.getColors()[i]);
            ROLLOVER_COLOR_SWATCHES[i].setSelected(true);
        }
    }


    public ColorPickerPanel()
    {
        this(true);
    }

    public ColorPickerPanel(final boolean dismissOnMoreColors)
    {
        super(new BorderLayout());
        fDismissOnMoreColors = dismissOnMoreColors;
        setName("ColorPickerPanel");

        fColorPanel = new MJPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 1, 1, 1);

        gbc.gridx = 0;
        gbc.gridwidth = 1;

        // Rows follow the same rule as the menu. gbc.gridy starts at GridBagConstraints.RELATIVE,
        // which is -1, so the first row is 0. At indexes 16 and 32 one extra row number is
        // skipped, so swatches 16 to 23 go on row 3 and 32 to 39 on row 6.
        for (int i = 0;  i < ColorPicker.getColors().length;  ++i)
        {
	        // Leave an empty row before the third and fifth rows of swatches
            if (i % ColorPicker.NUM_COLS == 0)
            {
                gbc.gridy++;
                gbc.gridx = 0;
                if (i == 16 || i == 32)
                {
                    gbc.gridy++;
                }
            }
            else
            {
                gbc.gridx++;
            }
            final MJButton b = new SwatchButton(HIGHLIGHT_COLOR_SWATCHES[i],
                                                ROLLOVER_COLOR_SWATCHES[i]);
            // Enter fires the listeners; a mouse click only selects and focuses the swatch,
            // through addSwatchSelectionListener.
            b.addKeyListener(new KeyAdapter(){
                @Override
                public void keyPressed(final KeyEvent e)
                {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        fireAction();
                    }
                }});
            addSwatchSelectionListener(b);
            fColorPanel.add(b, gbc);
        }
            add(fColorPanel, BorderLayout.CENTER);

        final MJButton moreColorsButton = new MJButton(ColorPickerUtils.getBundle().getString("label.morecolors"));
        moreColorsButton.setMnemonic(KeyEvent.VK_M);
        addMoreColorsButtonListener(moreColorsButton);
        add(moreColorsButton, BorderLayout.SOUTH);
    }

    /**
     * Casts the event source to SwatchButton, which holds for the buttons the constructor builds.
     */
    protected void addSwatchSelectionListener(final MJButton button)
    {
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                fCurrentColor = ((SwatchButton)e.getSource()).getColor();
                setMatlabColor(fCurrentColor);
            }
        });
    }

    protected void addMoreColorsButtonListener(final MJButton moreColorsButton)
    {
        moreColorsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                showColorDialog();
            }
        });
    }

    /**
     * Overridable hook; the default stores the color and moves focus to its button when one
     * matches.
     */
    protected void setMatlabColor(final Color color)
    {
        fCurrentColor = color;
        setFocusOnColor(color);
    }

    /**
     * The event's source is the inner grid panel, not this panel, and listeners run in the order
     * they were added.
     */
    private void fireAction()
    {
        final ActionEvent e = new ActionEvent(fColorPanel, 0, ColorPickerUtils.colorToActionCommand(fCurrentColor));
        for (Iterator<WeakReference<ActionListener>> iter = fListeners.iterator(); iter.hasNext(); )
        {
            final WeakReference<ActionListener> ref = iter.next();
            final ActionListener listener = ref.get();
            // Skip listeners that have already been garbage collected
            if (listener != null)
            {
                listener.actionPerformed(e);
            }
        }
    }

    public void addActionListener(final ActionListener listener)
    {
        fListeners.add(new WeakReference<ActionListener>(listener));
    }

    /**
     * Matches by identity and removes only the first matching entry, so a listener added twice
     * needs two calls.
     */
    public void removeActionListener(final ActionListener listener)
    {
        WeakReference<ActionListener> ref = null;
        for (Iterator<WeakReference<ActionListener>> i = fListeners.iterator(); i.hasNext(); )
        {
            final WeakReference<ActionListener> element = i.next();
            if (element.get() == listener)
            {
                ref = element;
                break;
            }
        }

        if (ref != null)
        {
            fListeners.remove(ref);
        }
    }

    private void setFocusOnColor(final Color color)
    {
        final SwatchButton b = findButtonForColor(color);
        if (b != null)
        {
            b.requestFocus();
        }
    }


    /**
     * Find the button for a particular colour
     * @param desiredColor
     * @return the desired button, or null if it doesn't exist
     */
    public SwatchButton findButtonForColor(final Color desiredColor)
    {
        // Buttons are matched by name, which SwatchButton sets to this same tool-tip text, and the
        // first match in grid order wins. For (80, 80, 80), listed at palette indexes 6 and 38,
        // the button at index 6 is returned if both names match.
        final String toolTip = ColorPickerUtils.createToolTipText(desiredColor);
        final Component[] buttons = fColorPanel.getComponents();
        Component c = null;
        for (int i = 0; i < buttons.length; i++)
        {
            c = buttons[i];
            if (c.getName().equals(toolTip))
            {
                break;
            }
            else
            {
                c = null;
            }
        }
        // c is null when nothing matched, so the cast returns null.
        return (SwatchButton)c;
    }

    public Color getCurrentColor()
    {
        return fCurrentColor;
    }


    protected void showColorDialog()
    {
        // With dismissal on, listeners receive the color that was current before the chooser
        // opens; the chooser's own pick is then only stored.
        if (fDismissOnMoreColors)
        {
            getParent().setVisible(false);
            fireAction();
        }

        createColorDialog();
    }

    protected void createColorDialog()
    {
        // Cancelling returns null and leaves the current color unchanged.
        final Color newColor =
            JColorChooser.showDialog(
                    SwingUtilities.getWindowAncestor(this),
                    ColorPickerUtils.getBundle().getString("label.morecolors"),
                    fCurrentColor);
        if (newColor != null)
        {
            fCurrentColor = newColor;
            setMatlabColor(newColor);
        }
    }

    public static class SwatchButton extends MJButton
    {
        protected Color fColor;

        /**
         * Private, so only this panel creates swatch buttons. The one-pixel empty border and the
         * unfilled content area leave room for the rollover swatch's outer frame.
         */
        private SwatchButton(final HighlightColorSwatch icon, final HighlightColorSwatch rollover_icon)
        {
            super(icon);
            fColor = icon.getColor();

            setContentAreaFilled(false);
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setRolloverIcon(rollover_icon);

            this.setToolTipText(ColorPickerUtils.createToolTipText(fColor));
            this.setName(ColorPickerUtils.createToolTipText(fColor));
        }


        public Color getColor()
        {
            return fColor;
        }
    }

    /**
     * When selected, adds a two-pixel blue frame: one rectangle on the icon's edge and one a pixel
     * outside it.
     */
    public static class HighlightColorSwatch extends ColorPicker.ColorSwatch
    {
        private boolean fSelected = false;

        HighlightColorSwatch(final Color c)
        {
            super(c);
        }

        public void setSelected(final boolean selected)
        {
            fSelected = selected;
        }


        @Override
        public void paintIcon(final Component component,
                              final Graphics g,
                              final int x,
                              final int y)
        {
            //
            // Draws a square at (x,y) of the color given to the constructor.
            //
            Color color = getColor();
            if (color == null)
            {
                return;
            }
            super.paintIcon(component, g, x, y);

            if (fSelected)
            {
                g.setColor(Color.blue);
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
                g.drawRect(x - 1, y - 1, getIconWidth() + 1, getIconHeight() + 1);
            }
        }
    }

    public static Color[] getColors()
    {
        // Returns the same shared array as ColorPicker.getColors.
        return ColorPicker.getColors();
    };

    public static HighlightColorSwatch[] getSwatches()
    {
        // Returns a new array holding the same shared swatch objects, unlike
        // ColorPicker.getSwatches, which hands out its own array.
        return Collections.unmodifiableList(Arrays.asList(HIGHLIGHT_COLOR_SWATCHES)).toArray(new HighlightColorSwatch[HIGHLIGHT_COLOR_SWATCHES.length]);
    };

}
