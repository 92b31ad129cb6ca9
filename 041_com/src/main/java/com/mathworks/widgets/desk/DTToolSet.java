/*
 * Holds an ordered, keyed set of toolbar items and answers questions about each one: its label,
 * type, icon, whether a label goes beside it, and the Swing component that shows it. Each add
 * overload checks that the set is still mutable and that the key is new, then records an ItemInfo
 * in both the key list and the map. The getters resolve values with fallbacks: explicit fields
 * first, then the Action's properties, then defaults chosen by type. Components built from Actions
 * are created lazily and cached per key and owner. After setImmutable, every add throws, but
 * lookups and component creation still work.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Utility class to specify a set of tools that can be displayed either on the DTToolBar or in the
 * DTToolStrip.
 * <P>
 * A tool can be added to the DTToolSet as either an Action or a Component. An Action is generally
 * the first choice, since it supports encapsulating tooltips and associated icons. However, a
 * component is sometimes required in order to implement special behavior.
 */
public class DTToolSet
{
    /**
     * UNSPECIFIED is reported for unknown keys and null components; CUSTOM is for labeled icon
     * items and for components that match no known control class.
     */
    public static enum ItemType
    {
        CHECK_BOX,
        COMBO_BOX, EDITABLE_COMBO_BOX, EDITABLE_SPINNER,
        PUSH_BUTTON, PICKER_BUTTON,
        RADIO_BUTTON, TOGGLE_BUTTON,
        SLIDER, SPINNER, TEXT_FIELD,
        CUSTOM,
        UNSPECIFIED,
    }

    /**
     * Keeps insertion order, which is the order getKeys reports; the map alone would lose it.
     */
    protected List<String> fKeyList = new ArrayList<String>();

    protected Map<String, ItemInfo> fItemMap = new HashMap<String, ItemInfo>();

    /**
     * Only Action-based items are cached here; items added with a component return that stored
     * instance directly.
     */
    protected Map<KeyOwnerCombo, Component> fComponentCache = new HashMap<KeyOwnerCombo, Component>();

    /**
     * Which fields are set depends on the add overload used; the getters check them in a fixed
     * precedence.
     */
    protected static class ItemInfo
    {
        Action iAction;
        String iLabel;
        ItemType iType = ItemType.UNSPECIFIED;
        Icon iIcon;
        Component iComponent;
    }

    /**
     * Every type except these six, so COMBO_BOX, SLIDER, TEXT_FIELD, SPINNER, CUSTOM's neighbours
     * like UNSPECIFIED and the editable kinds all qualify for a separate label.
     */
    protected static final EnumSet<ItemType> sIncludeLabelSet = EnumSet.complementOf(EnumSet.of(
            ItemType.CHECK_BOX, ItemType.PICKER_BUTTON, ItemType.RADIO_BUTTON,
            ItemType.PUSH_BUTTON, ItemType.TOGGLE_BUTTON, ItemType.CUSTOM));
    private boolean fIsImmutable;

    public DTToolSet()
    {
    }

    /**
     * Defaults to PUSH_BUTTON, so createComponent builds a configured MJButton for it.
     */
    public void add(String key, Action iAction)
    {
        checkMutability();
        validateNewKey(key);
        ItemInfo info = new ItemInfo();
        info.iAction = iAction;
        info.iType = ItemType.PUSH_BUTTON;
        fKeyList.add(key);
        fItemMap.put(key, info);
    }

    /**
     * Only CHECK_BOX, RADIO_BUTTON, PUSH_BUTTON and TOGGLE_BUTTON produce a component from the
     * Action; with any other type getComponent returns null.
     */
    public void add(String key, Action iAction, ItemType iType)
    {
        checkMutability();
        validateNewKey(key);
        ItemInfo info = new ItemInfo();
        info.iAction = iAction;
        info.iType = iType;
        fKeyList.add(key);
        fItemMap.put(key, info);
    }

    public void add(String key, String iLabel, Component iComponent, Icon icon)
    {
        checkMutability();
        validateNewKey(key);
        ItemInfo info = new ItemInfo();
        info.iLabel = iLabel;
        info.iComponent = iComponent;
        // The type must be known before decorateIcon runs, because only PICKER_BUTTON icons get
        // the drop-down arrow.
        info.iType = getComponentType(iComponent);
        info.iIcon = decorateIcon(iComponent, info.iType, icon);
        fKeyList.add(key);
        fItemMap.put(key, info);
    }

    /**
     * With neither Action nor component, getComponent yields null and getIcon falls back to the
     * generic icon for the type.
     */
    public void add(String key, String iLabel, ItemType iType)
    {
        checkMutability();
        validateNewKey(key);
        ItemInfo info = new ItemInfo();
        info.iLabel = iLabel;
        info.iType = iType;
        fKeyList.add(key);
        fItemMap.put(key, info);
    }

    public void add(String key, String iLabel, Icon iIcon)
    {
        checkMutability();
        validateNewKey(key);
        ItemInfo info = new ItemInfo();
        info.iLabel = iLabel;
        info.iIcon = iIcon;
        info.iType = ItemType.CUSTOM;
        fKeyList.add(key);
        fItemMap.put(key, info);
    }

    /**
     * The guard keeps repeated calls from wrapping the collections again; fComponentCache stays
     * mutable so getComponent keeps working afterwards.
     */
    public void setImmutable()
    {
        if (!fIsImmutable)
        {
            fKeyList = Collections.unmodifiableList(fKeyList);
            fItemMap = Collections.unmodifiableMap(fItemMap);
            fIsImmutable = true;
        }
    }

    private void checkMutability()
    {
        if (fIsImmutable)
        {
            throw new IllegalStateException("Attempting to change immutable DTToolSet");
        }
    }

    public List<String> getKeys()
    {
        return Collections.unmodifiableList(fKeyList);
    }

    /**
     * Gets a label for a tool.
     *
     * @param key the item identifier
     * @return the label, or null if no such item
     */
    public String getLabel(String key)
    {
        ItemInfo info = fItemMap.get(key);
        if (info == null)
        {
            return null;
        }
        // Precedence is explicit label, then the Action's tooltip text, then its name, then the
        // component's name.
        if (info.iLabel != null)
        {
            return info.iLabel;
        }
        if (info.iAction != null)
        {
            String value = (String) info.iAction.getValue(Action.SHORT_DESCRIPTION);
            if (value != null)
            {
                return value;
            }

            return (String) info.iAction.getValue(Action.NAME);
        }
        if (info.iComponent != null)
        {
            return info.iComponent.getName();
        }
        return null;
    }

    public ItemType getType(String key)
    {
        // An unknown key and an item added with no type both report UNSPECIFIED.
        ItemInfo info = fItemMap.get(key);
        if (info == null)
        {
            return ItemType.UNSPECIFIED;
        }
        return info.iType;
    }

    /**
     * Gets an icon for a tool.
     *
     * @param key the item identifier
     * @return the icon, or null if no such icon
     */
    public Icon getIcon(String key)
    {
        ItemInfo info = fItemMap.get(key);
        if (info == null)
        {
            return null;
        }
        // Precedence is explicit icon, the Action's SMALL_ICON, the button-only icon of an
        // MJAbstractAction, then a generic image chosen by type.
        if (info.iIcon != null)
        {
            return info.iIcon;
        }
        if (info.iAction != null)
        {
            Icon value = (Icon) info.iAction.getValue(Action.SMALL_ICON);
            if (value == null && info.iAction instanceof MJAbstractAction)
            {
                value = ((MJAbstractAction) info.iAction).getButtonOnlyIcon();
            }
            if (value != null)
            {
                return value;
            }
        }
        // PUSH_BUTTON, TOGGLE_BUTTON, PICKER_BUTTON, CUSTOM and UNSPECIFIED have no generic image
        // and fall through to null.
        switch (info.iType)
        {
            case CHECK_BOX:
                return ComponentIcon.CHECK_BOX.getIcon();
            case COMBO_BOX:
                return ComponentIcon.COMBO_BOX.getIcon();
            case EDITABLE_COMBO_BOX:
                return ComponentIcon.EDITABLE_COMBO_BOX.getIcon();
            case EDITABLE_SPINNER:
                return ComponentIcon.EDITABLE_SPINNER.getIcon();
            case RADIO_BUTTON:
                return ComponentIcon.RADIO_BUTTON.getIcon();
            case SLIDER:
                return ComponentIcon.SLIDER.getIcon();
            case SPINNER:
                return ComponentIcon.SPINNER.getIcon();
            case TEXT_FIELD:
                return ComponentIcon.TEXT_FIELD.getIcon();
        }
        return null;
    }

    /**
     * Needs an explicit label, so an Action-only item gives false even though getLabel returns
     * text; for example add("z", "Zoom", ItemType.COMBO_BOX) gives true, while add("r", "Run",
     * icon) is CUSTOM and gives false.
     */
    public boolean includeLabelOnBar(String key)
    {
        ItemInfo info = fItemMap.get(key);
        return info != null && info.iLabel != null && sIncludeLabelSet.contains(info.iType);
    }

    /**
     * The owner does not affect what is built here; it only separates cache entries in
     * getComponent.
     */
    protected Component createComponent(String key, Object owner)
    {
        ItemInfo info = fItemMap.get(key);
        if (info == null || info.iAction == null)
        {
            return null;
        }
        switch (info.iType)
        {
            case CHECK_BOX:
                return new MJCheckBox(info.iAction);

            case RADIO_BUTTON:
                return new MJRadioButton(info.iAction);

            case PUSH_BUTTON:
            {
                MJButton button = new MJButton(info.iAction);
                // Push and toggle buttons get toolbar button configuration; check boxes and radio
                // buttons are returned as built.
                MJToolBar.configureButton(button);
                return button;
            }

            case TOGGLE_BUTTON:
            {
                MJToggleButton button = new MJToggleButton(info.iAction);
                MJToolBar.configureButton(button);
                return button;
            }
        }
        return null;
    }

    /**
     * A stored component is one instance shared by every owner, while an Action-based item gets a
     * separate component per key and owner pair, so two toolbars showing the same key never share
     * a button.
     */
    public Component getComponent(String key, Object owner)
    {
        ItemInfo info = fItemMap.get(key);
        if (info == null)
        {
            return null;
        }
        if (info.iComponent != null)
        {
            return info.iComponent;
        }
        KeyOwnerCombo combo = new KeyOwnerCombo(key, owner);
        Component component = fComponentCache.get(combo);
        if (component == null)
        {
            component = createComponent(key, owner);
            fComponentCache.put(combo, component);
        }
        return component;
    }

    // Cache key for components created separately for each key and owner.
    protected static class KeyOwnerCombo
    {
        private final String iKey;
        private final Object iOwner;

        KeyOwnerCombo(String key, Object owner)
        {
            iKey = key;
            iOwner = owner;
        }

        @Override
        public boolean equals(Object that)
        {
            if (!(that instanceof KeyOwnerCombo))
            {
                return false;
            }

            KeyOwnerCombo o = ((KeyOwnerCombo) that);
            // The owner is compared by identity, not equals; two null owners match.
            return iKey.equals(o.iKey) && iOwner == o.iOwner;
        }

        @Override
        public int hashCode()
        {
            // For key hash h and owner hash k the result is h * 37 + k; a null owner leaves h,
            // which stays consistent with equals because equal owners are the same object.
            int x = iKey.hashCode();
            if (iOwner != null)
            {
                x = x * 37 + iOwner.hashCode();
            }
            return x;
        }
    }

    /**
     * The duplicate check scans the key list linearly, so each add costs time proportional to the
     * items already present.
     */
    private void validateNewKey(String key)
    {
        if (key == null)
        {
            throw (new IllegalArgumentException("Null key"));
        }

        if (fKeyList.contains(key))
        {
            throw (new IllegalArgumentException("Duplicate key: " + key));
        }
    }

    /**
     * For a 16x16 icon and an arrow of width w and height a, the image is 16 + w + 5 wide and 16
     * high, with the arrow drawn at x = 21, leaving a 5-pixel gap, and at y = (16 - a) / 2,
     * rounded down.
     */
    private Icon decorateIcon(Component component, ItemType type, Icon icon)
    {
        if (icon != null && type == ItemType.PICKER_BUTTON)
        {
            ImageIcon arrowIcon = MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon();

            int imageWidth = icon.getIconWidth() + arrowIcon.getIconWidth() + 5;
            int iconHeight = icon.getIconHeight();
            int arrowY = (iconHeight - arrowIcon.getIconHeight()) / 2;
            BufferedImage image = new BufferedImage(imageWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = image.createGraphics();
            icon.paintIcon(component, graphics, 0, 0);
            graphics.drawImage(arrowIcon.getImage(), icon.getIconWidth() + 5, arrowY, null);
            graphics.dispose();
            return new ImageIcon(image);
        }
        return icon;
    }

    /**
     * JCheckBox and JRadioButton are subclasses of JToggleButton, so they must be tested before
     * it; any other AbstractButton falls through to the picker check and then CUSTOM.
     */
    private static ItemType getComponentType(Component component)
    {
        if (component == null)
        {
            return ItemType.UNSPECIFIED;
        }
        if (component instanceof AbstractButton)
        {
            if (component instanceof JButton)
            {
                return ItemType.PUSH_BUTTON;
            }
            if (component instanceof JCheckBox)
            {
                return ItemType.CHECK_BOX;
            }
            if (component instanceof JRadioButton)
            {
                return ItemType.RADIO_BUTTON;
            }
            if (component instanceof JToggleButton)
            {
                return ItemType.TOGGLE_BUTTON;
            }
        }
        else if (component instanceof JComboBox)
        {
            return ((JComboBox) component).isEditable() ? ItemType.EDITABLE_COMBO_BOX : ItemType.COMBO_BOX;
        }
        else if (component instanceof JSlider)
        {
            return ItemType.SLIDER;
        }
        else if (component instanceof JSpinner)
        {
            // A spinner counts as editable only when its editor is a DefaultEditor whose text
            // field is editable; a custom editor always gives SPINNER.
            JComponent c = ((JSpinner) component).getEditor();
            return c instanceof JSpinner.DefaultEditor && ((JSpinner.DefaultEditor) c).getTextField().isEditable() ?
                    ItemType.EDITABLE_SPINNER : ItemType.SPINNER;
        }
        else if (component instanceof JTextField)
        {
            return ItemType.TEXT_FIELD;
        }
        try
        {
            // The class is looked up by name, so this works when it is not on the classpath; a
            // ClassNotFoundException simply leads to CUSTOM.
            if (Class.forName("com.mathworks.widgets.PickerButton").isInstance(component))
            {
                return ItemType.PICKER_BUTTON;
            }
        }
        catch (ClassNotFoundException e)
        {
            // Pass through...
        }
        return ItemType.CUSTOM;
    }
}
