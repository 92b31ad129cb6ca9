/*
 * Supplies small icons that picture common Swing controls. On a Mac, four constants load a named
 * image resource. Otherwise, and for the other constants always, the constant builds a throwaway
 * component, sizes it and paints it into a transparent image. Only the painted no-argument icon is
 * cached per constant; the height-specific variant paints anew on each call.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A wrapper to return icons created from UI components.
 */
public enum ComponentIcon implements IconContainer {
    
    CHECK_BOX {
        JComponent createComponent() {
            JCheckBox check_box = new JCheckBox();
            check_box.setSelected(true);
            check_box.setOpaque(false);
            return check_box;
        }
    },
    
    /**
     * On a Mac the name is set, so getIcon loads a resource and createComponent runs only for
     * getIcon(int height).
     */
    COMBO_BOX(PlatformInfo.isMacintosh() ? "maccombobox" : null) {
        JComponent createComponent() {
            JComboBox combo_box = new JComboBox();
            
            final Dimension d = combo_box.getPreferredSize();
            
            // Caps the height at HEIGHT_LIMIT and forces the width to WIDTH_LIMIT; e.g. a
            // preferred 120 by 24 becomes 40 by 20, while 120 by 18 becomes 40 by 18.
            if (d.height > HEIGHT_LIMIT) {
                d.height = HEIGHT_LIMIT;
            }
            
            d.width = WIDTH_LIMIT;
            
            combo_box.setPreferredSize(d);
            return combo_box;
        }
    },
    
    EDITABLE_COMBO_BOX(PlatformInfo.isMacintosh() ? "maceditcombobox" : null) {
        JComponent createComponent() {
            JComboBox combo_box = new JComboBox();
            
            combo_box.setEditable(true);
            
            final Dimension d = combo_box.getPreferredSize();
            
            if (d.height > HEIGHT_LIMIT) {
                d.height = HEIGHT_LIMIT;
            }
            
            d.width = WIDTH_LIMIT;
            
            combo_box.setPreferredSize(d);
            return combo_box;
        }
    },
    
    /**
     * Selected and non-opaque, as with CHECK_BOX, so the marked state is drawn with no background
     * fill.
     */
    RADIO_BUTTON {
        JComponent createComponent() {
            JRadioButton radio_button = new JRadioButton();
            radio_button.setSelected(true);
            radio_button.setOpaque(false);
            return radio_button;
        }
    },
    
    SLIDER {
        JComponent createComponent() {
            JSlider slider = new JSlider();
            
            final Dimension d = slider.getPreferredSize();
            
            // Unlike the combo boxes, the width is only narrowed, never widened, and the height is
            // left as preferred.
            if (d.width > WIDTH_LIMIT) {
                d.width = WIDTH_LIMIT;
            }
            
            slider.setPreferredSize(d);
            
            slider.setOpaque(false);
            
            return slider;
        }
    },
    
    SEPARATOR {
        JComponent createComponent() {
            // The same fixed size goes to the separator and its preferred size, so createIcon
            // paints at exactly 12 by 16.
            final Dimension d = new Dimension(12, 16);
            
            JComponent separator = new MJToolBar.VisibleSeparator(SwingConstants.HORIZONTAL, d);
            
            separator.setPreferredSize(d);
            
            return separator;
        }
    },
    
    SPINNER(PlatformInfo.isMacintosh() ? "macspinner" : null) {
        JComponent createComponent() {
            JSpinner spinner = new JSpinner();
            
            final Dimension d = spinner.getPreferredSize();
            
            // Width is forced to WIDTH_LIMIT, but unlike the combo boxes the height is not capped.
            d.width = WIDTH_LIMIT;
            
            spinner.setPreferredSize(d);
            
            return spinner;
        }
    },
    
    EDITABLE_SPINNER(PlatformInfo.isMacintosh() ? "maceditspinner" : null) {
        JComponent createComponent() {
            JSpinner spinner = new JSpinner();
            
            spinner.setEditor(new JTextField(1));
            
            final Dimension d = spinner.getPreferredSize();
            
            d.width = WIDTH_LIMIT;
            
            spinner.setPreferredSize(d);
            
            return spinner;
        }
    },
    
    TEXT_FIELD {
        JComponent createComponent() {
            JTextField text_field = new JTextField(2);
            
            final Dimension d = text_field.getPreferredSize();
            
            // The preferred size is overridden only when the height needs clamping; otherwise the
            // two-column field keeps its own size.
            if (d.height > HEIGHT_LIMIT) {
                d.height = HEIGHT_LIMIT;
                text_field.setPreferredSize(d);
            }
            
            return text_field;
        }
    };
    
    // Size limits for the UI components.
    private static final int WIDTH_LIMIT = 40;
    
    private static final int HEIGHT_LIMIT = 20;
    
    private static final String RESOURCE_PKG_NAME = "/com/mathworks/widgets/desk/resources/";
    
    /**
     * Create an <code>ComponentIcon</code> corresponding to this enum constant.
     */
    ComponentIcon() {
    }
    
    /**
     * Create an <code>ComponentIcon</code> corresponding to this enum constant,
     * using the specified resource name.
     * 
     * @param name - resource name
     */
    ComponentIcon(final String name) {
        // Constants built with no argument, or with a null name off the Mac, leave _name null and
        // are painted instead.
        _name = name;
    }
    
    /**
     * Return the icon corresponding to this enum constant.
     * 
     * @return the corresponding icon.
     */
    public ImageIcon getIcon() {
        // A non-null name means a resource lookup on every call, with no caching here.
        if (_name != null) {
            return IconEnumerationUtils.getIcon(RESOURCE_PKG_NAME, _name);
        } else {
            // Paints once and keeps the image; enum constants are singletons, so the cache is
            // shared by all callers.
            if (_icon == null) {
                _icon = createIcon(createComponent());
            }
            
            return _icon;
        }
    }
    
    /**
     * Return the icon corresponding to this enum constant.
     * 
     * @return the corresponding icon.
     */
    public ImageIcon getIcon(final int height) {
        final JComponent comp = createComponent();
        
        // Keeps the preferred width but uses the caller's height, e.g. a 40 by 20 spinner asked
        // for 16 paints at 40 by 16; the Mac resource name is not used here.
        final Dimension size = new Dimension(comp.getPreferredSize().width, height);
        
        return createIcon(createComponent(), size);
    }
    
    abstract JComponent createComponent();
    
    private ImageIcon _icon;
    
    // The file name of the icon resource (only for the enum constants
    // that have a binary resource file).
    private String _name;
    
    /**
     * Return an icon with a size matching the preferred component size.
     * 
     * @param component - the component.
     * 
     * @return the corresponding icon.
     */
    public static ImageIcon createIcon(final JComponent component) {
        // A zero preferred width or height makes the BufferedImage constructor below throw
        // IllegalArgumentException.
        final Dimension size = component.getPreferredSize();
        
        return createIcon(component, size);
    }
    
    /**
     * Return an icon for the given component.
     * 
     * @param component - the component.
     * @param size - the icon size
     * 
     * @return the corresponding icon.
     */
    private static ImageIcon createIcon(final JComponent component, final Dimension size) {
        // ARGB so pixels the component leaves unpainted stay transparent.
        final BufferedImage buffer = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g2 = (Graphics2D)buffer.getGraphics();
        
        g2.setColor(component.getForeground());
        
        g2.setFont(component.getFont());
        
        // The component is never added to a shown window, so it must be sized and laid out here
        // before painting or it would have no size and unplaced children.
        component.setSize(size);
        
        component.validate();
        
        component.doLayout();
        
        component.paint(g2);
        
        g2.dispose();
        
        return (new ImageIcon(buffer));
    }
}
