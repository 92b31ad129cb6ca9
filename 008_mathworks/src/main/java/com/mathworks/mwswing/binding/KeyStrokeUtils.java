package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Static helpers to turn key strokes into display or ASCII text, build strokes from modifier
 * flags, and add or remove every variation of a binding in a collection.
 */
public final class KeyStrokeUtils
{
    static final String SEQUENCE_TAG = "Sequence";
    static final String STROKE_TAG = "Stroke";
    // Attributes
    static final String CODE_ATTRIBUTE = "code";
    static final String ALT_ATTRIBUTE = "alt";
    static final String ALT_GRAPH_ATTRIBUTE = "altgraph";
    static final String CTRL_ATTRIBUTE = "ctrl";
    static final String SYSCTRL_ATTRIBUTE = "sysctrl";
    static final String META_ATTRIBUTE = "meta";
    static final String SHIFT_ATTRIBUTE = "shift";
    
    // Attribute values
    static final String ON_VALUE = "on";

    /**
     * Both maps are filled once in the static block below. If two VK_ names share a code, the name
     * stored last in this map wins.
     */
    static final Map<Object, String> sVK_ValueToNameMap = new HashMap<Object, String>();
    static final Map<String, Object> sVK_NameToValueMap = new HashMap<String, Object>();
    
    public static final char MAC_CONTROL_GLYPH = 0x2303;
    public static final char MAC_OPTION_GLYPH = 0x2325;
    public static final char MAC_COMMAND_GLYPH = 0x2318;
    public static final char MAC_SHIFT_GLYPH = 0x21e7;
    /**
     * Read once at class load. A headless environment has no toolkit to ask, so Ctrl is used.
     */
    public static final int MENU_SHORTCUT_KEY_MASK = GraphicsEnvironment.isHeadless() ?
            InputEvent.CTRL_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    
    static
    {
        try
        {
            // Map the names of the KeyEvent VK_ constants to their key codes and back
            final Field[] fields = KeyEvent.class.getFields();
            for (Field field : fields)
            {
                String name = field.getName();
                if (name.startsWith("VK_"))
                {
                    Object value = field.get(null);
                    // Field.get boxes int constants as Integer; VK_ fields of any other type are
                    // skipped.
                    if (value instanceof Integer)
                    {
                        sVK_ValueToNameMap.put(value, name);
                        sVK_NameToValueMap.put(name, value);
                    }
                }                    
            }
        }
        catch(IllegalAccessException ex)
        {
            // On an access failure the maps keep only the entries stored before the failure.
            Log.logException(ex);
        }
        
    }
   
    /**
     * Translates the given  <code>KeyStroke</code> into a readable string.
     * 
     * @param stroke The stroke to translate.
     * @return A readable translation of this stroke.
     * 
     * @throws IllegalArgumentException If <code>stroke</code> is <code>null</code>.
     */
    public static String translateKeyStroke(KeyStroke stroke)
    {
        if(stroke == null)
            throw new IllegalArgumentException("'stroke' cannot be null");
        
        // Wrapped in a one-stroke list so single strokes and sequences share one formatting path.
        return translateKeyStrokes(new KeyStrokeList(new KeyStroke[]{stroke}));
    }

    /**
     * Translate the key stroke list into a reasonable string.
     * @param strokes The <code>KeyStrokeList</code> to translate.
     * @return The <code>String</code> representation of these strokes.
     */
    public static String translateKeyStrokes(KeyStrokeList strokes)
    {
        if(strokes == null)
            throw new IllegalArgumentException("'strokes' cannot be null");

        final StringBuilder builder = new StringBuilder();
        final KeyStroke[] keyStrokes = strokes.toKeyStrokeArray();

        // An empty list gives an empty string.
        for(int i = 0; i != keyStrokes.length; i++)
        {
            KeyStroke stroke = keyStrokes[i];
            // Read from the look and feel on each pass. A null delimiter becomes empty, so
            // modifiers run straight into the key name.
            String delimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
            if(delimiter == null)
                delimiter = "";

            final String modifierText = getModifiersText(stroke.getModifiers());
            builder.append(modifierText);
            // The delimiter goes only between modifiers and key. With delimiter "+", Ctrl and S
            // give "Ctrl+S", while S alone gives "S".
            builder.append(modifierText.length() > 0 ? delimiter : "");
            // An undefined key code means the stroke carries a typed character instead of a key
            // code, so the character is printed.
            if (stroke.getKeyCode() != KeyEvent.VK_UNDEFINED)
            {
                builder.append(getKeyText(stroke.getKeyCode()));
            }
            else
            {
                builder.append(stroke.getKeyChar());
            }
            // Add the separator after each one unless it is the last one.
        	if(i != keyStrokes.length - 1)
        	    builder.append(", ");
        }

        return builder.toString();
    }

    public static String getModifiersText(int stroke)
    {
        final String modifiers;
        // Mac shows modifier glyphs; other platforms use KeyEvent's localized modifier text.
        if(PlatformInfo.isMacintosh())
        {
            modifiers = getMacKeyModifiersUnicode(stroke);
        }
        else
        {
            modifiers = KeyEvent.getModifiersExText(stroke);
        }
        return modifiers;
    }

    /**
     * Format keystroke as "+"-separated, case insensitive ASCII string. To be used by 
     * automated tools to match keystroke with sequence-like text input.
     * 
     * @param strokes The strokes to translate to ASCII.
     * @return The ASCII string representation.
     */
    public static String translateKeyStrokesToAscii(KeyStrokeList strokes)
    {
        // strokes must not be null; there is no explicit check here.
        List<String> keyStrings = new ArrayList<String>(strokes.getKeyStrokes().size());
        for (KeyStroke keyStroke : strokes.getKeyStrokes())
        {
            String keyString = keyStroke.toString();
            if (keyStroke.getModifiers() != 0)
            {
                // KeyStroke.toString gives text like "ctrl pressed PAGE_UP", which becomes
                // "ctrl+PAGE_UP". With no modifiers, "pressed PAGE_UP" becomes "PAGE_UP".
                keyString = keyString.replaceAll(" pressed ", "+");
            }
            else
            {
                keyString = keyString.replaceAll("pressed ", "");
            }
            keyStrings.add(keyString);
        }
        String joined = StringUtils.join(keyStrings, ", ");

        if(PlatformInfo.isMacintosh())
        {
            // This runs before upper-casing, so it matches only the lowercase modifier words from
            // toString and leaves uppercase key names alone.
            joined = joined.replaceAll(META_ATTRIBUTE, "cmd");
        }
        
        // Example: "ctrl+PAGE_UP" becomes "CTRL+PAGE UP".
        return joined.replaceAll("_", " ").toUpperCase();
    }

    /**
     * Get a String representation of the specified KeyStroke key code so that if it is a
     * punctuation character, it returns the character, otherwise it uses the method in KeyEvent
     * to get the name of the keystroke.
     *
     * @param keyCode the original keyCode to interpret (see {@link KeyStroke#getKeyCode()}).
     * @return String representation of the code.
     */
    private static String getKeyText(final int keyCode)
    {
        // The key codes of these punctuation keys equal their characters, e.g. VK_COMMA is ','. A
        // match is therefore shown as the character itself instead of KeyEvent's key name.
        final String PUNCTUATION_KEY_CODES = ",./;=[\\]";
        if(PUNCTUATION_KEY_CODES.indexOf(keyCode)>=0)
        {
            return String.valueOf((char)keyCode);
        }
        return KeyEvent.getKeyText(keyCode);
    }

    /**
     * Returns the modifiers as unicode on the Mac.
     * @param modifiers The modifiers to transform to a string.
     * @return The string representation of the modifiers.
     */
    public static String getMacKeyModifiersUnicode(int modifiers)
    {
        // The assertion applies only when assertions are enabled; otherwise the glyphs are
        // returned on any platform.
        assert PlatformInfo.isMacintosh() : "getMacKeyModifiersUnicode is only for use with Macintosh";
        // Glyph order is fixed: Control, Option, Shift, Command. Alt and AltGraph both show as the
        // Option glyph.
        final StringBuilder builder = new StringBuilder(2);
        if((modifiers & InputEvent.CTRL_DOWN_MASK) != 0)
        {
            builder.append(MAC_CONTROL_GLYPH);
        }
        if((modifiers & (InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_MASK)) != 0)
        {
            builder.append(MAC_OPTION_GLYPH);
        }
        if((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0)
        {
            builder.append(MAC_SHIFT_GLYPH);
        }
        if((modifiers & InputEvent.META_DOWN_MASK) != 0)
        {
            builder.append(MAC_COMMAND_GLYPH);
        }

        return builder.toString();
    }

    /**
     * Create a keystroke from the given fields.
     * @param key The key code.
     * @param alt True if alt should be used.
     * @param altgraph True if altgraph should be used.
     * @param sysctrl True if system control should be used.
     * @param ctrl True if ctrl should be used.
     * @param meta True if command/meta should be used.
     * @param shift True if shift should be used.
     * @return The keystroke from the specified fields.
     */
    public static KeyStroke createKeyStroke(int key,  boolean alt, boolean altgraph, 
            boolean sysctrl, boolean ctrl, boolean meta, boolean shift)
    {
        int modifiers = 0;
        if (alt)
            modifiers |= InputEvent.ALT_MASK;
        if (altgraph)
            modifiers |= InputEvent.ALT_GRAPH_MASK;
        // The menu shortcut mask may equal another flag's mask; OR-ing the same bit twice is
        // harmless.
        if (sysctrl)
            modifiers |= MENU_SHORTCUT_KEY_MASK;
        if (ctrl)
            modifiers |= InputEvent.CTRL_MASK;
        if (meta)
            modifiers |= InputEvent.META_MASK;
        if (shift)
            modifiers |= InputEvent.SHIFT_MASK;
        
        // Always a key-press stroke built from the key code.
        return KeyStroke.getKeyStroke(key, modifiers);
    }

    /**
     * Formats the description of the accelerator from the given action.
     *
     * @param description The description.  Returned unchanged if <code>null</code> or empty.
     * @param action Action to append.
     * @return The string with the proper formatting.
     *
     * @throws IllegalArgumentException If action is <code>null</code>.
     */
    public static String appendShortcut(String description, ExtendedAction action)
    {
        // A null action throws IllegalArgumentException even when description is empty.
        Validate.notNull(action);

        // Returned as is, before the action's accelerator is read.
        if(description == null || description.length() == 0)
            return description;

        final KeyStroke stroke = action.getAccelerator();
        // A single accelerator takes precedence over a sequence. With neither, the description
        // comes back unchanged.
        if(stroke != null)
        {
            return formatTipWithKeybinding(description, KeyStrokeUtils.translateKeyStroke(stroke));
        }
        else
        {
            final KeyStroke[] sequence = action.getAcceleratorSequence();
            return sequence != null ? formatTipWithKeybinding(description, 
                KeyStrokeUtils.translateKeyStrokes(new KeyStrokeList(sequence))) : description;
        }
    }

    /**
     * Formats key binding for <code>KeyStroke</code> for given description.
     *
     * @param description The description to be updated.
     * @param translation Translation for a key binding.
     * @return The string with formatted key binding.
     */
    private static String formatTipWithKeybinding(String description, String translation)
    {
        // Example: "Save" and "Ctrl+S" give "Save (Ctrl+S)".
        return description + " (" + translation + ")";
    }

    /**
     * Adds all variations of the given <code>KeyStrokeList</code> to the
     * given <code>Collection</code>.  This is useful to ensure that all
     * variations of a keybinding are in the set because not all of the variations
     * will be pressed.  For example, keybindings with navigational keypad keys must have
     * their regular keys as well as modifiers must have other variations.
     * @param binding The binding to add the variations of.
     * @param allKeys The collection of keybindings.
     */
    public static void addAllBindingVariations(KeyStrokeList binding, Collection<KeyStrokeList> allKeys)
    {
        for (KeyStrokeList strokeList : getAllBindingVariations(binding))
        {
            // The contains check keeps a list-backed collection free of duplicate variations; it
            // compares with KeyStrokeList.equals.
            if (!allKeys.contains(strokeList))
            {
                allKeys.add(strokeList);
            }
        }
    }

    /**
     * Removes all variations of the given <code>KeyStrokeList</code> from the
     * given <code>Collection</code>.  This is useful to remove all variations of a binding
     * when a new binding is being added.  This prevents nearly identical bindings from
     * causing conflict with each other.
     * @param binding The binding to remove the variations of.
     * @param allKeys The collection of keybindings.
     * @return True if the set changed.
     */
    static boolean removeAllBindingVariations(KeyStrokeList binding, Collection<KeyStrokeList> allKeys)
    {
        // Every element equal to any variation is removed; true if at least one was.
        return allKeys.removeAll(getAllBindingVariations(binding));
    }

    /**
     * Expands navigation keys first, then alt/meta for each result. A binding can therefore yield
     * up to four lists, and some may be equal to each other.
     */
    private static Collection<KeyStrokeList> getAllBindingVariations(KeyStrokeList binding)
    {
        final Collection<KeyStrokeList> withNavOrEmpty;
        if (NavigationalBindingUtils.hasNavigationalStrokes(binding))
        {
            withNavOrEmpty = NavigationalBindingUtils.getAllVersions(binding);
        }
        else
        {
            // With no arrow keys, the binding itself is the only starting entry.
            withNavOrEmpty = Arrays.asList(binding);
        }

        final List<KeyStrokeList> returnValues = new ArrayList<KeyStrokeList>();
        for (KeyStrokeList withNav : withNavOrEmpty)
        {
            if (MetaBindingUtils.hasAltOrMeta(withNav))
            {
                returnValues.addAll(MetaBindingUtils.getAllVersions(withNav));
            }
            else
            {
                returnValues.add(withNav);
            }
        }
        return returnValues;
    }

    private KeyStrokeUtils()
    {
        
    }
}
