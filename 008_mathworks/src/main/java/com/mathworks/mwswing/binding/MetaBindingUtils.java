package com.mathworks.mwswing.binding;

import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Expands bindings that use Alt or Meta into Alt and Meta variants on non-Mac platforms.
 */
public class MetaBindingUtils
{
    private MetaBindingUtils()
    {
    }
    
    static boolean hasAltOrMeta(KeyStrokeList binding)
    {
        return hasAlt(binding) || hasMeta(binding);
    }

    private static boolean hasAlt(KeyStrokeList binding)
    {
        return hasModifier(binding, InputEvent.ALT_MASK);
    }

    public static boolean hasMeta(KeyStrokeList binding)
    {
        return hasModifier(binding, InputEvent.META_MASK);
    }

    /**
     * True if any stroke has a bit of modifier set; false for an empty binding.
     */
    private static boolean hasModifier(KeyStrokeList binding, int modifier)
    {
        for (KeyStroke keystroke : binding.getKeyStrokes())
        {
            //Ignore meta on mac
            if (PlatformInfo.isMacintosh() &&
                modifier == KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)
            {
                // This test does not depend on the stroke. On Mac, asking for the menu shortcut
                // mask therefore skips every stroke and returns false.
                continue;
            }
            else if ((keystroke.getModifiers() & modifier) != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a list of key stroke bindings that have alt or meta modifiers
     * for the given keybinding, depending on the platform.
     * Two versions will be returned on non-Mac platforms.
     * On Mac, the original version will be returned.
     * @param binding To transform alt and or meta.
     * @return A list of KeyStrokeLists.
     */
    static List<KeyStrokeList> getAllVersions(KeyStrokeList binding)
    {
        assert (hasAltOrMeta(binding)) :
               "This method should only be called if the binding contains alt or meta modifiers";

        // On Mac no variants are made; the list holds only the original binding.
        if (PlatformInfo.isMacintosh())
        {
            return Arrays.asList(binding);
        }
        // Example on non-Mac: [Alt+X] gives [Alt+X, Meta+X]. The first entry is the unchanged
        // binding, because it has no Meta.
        return Arrays.asList(getVersionWithAlt(binding), getVersionWithMeta(binding));
    }

    /**
     * Returns a version of the given binding that replaces all command modifiers with alt.
     * Only call on non-Mac platforms will give useful results.
     * @param binding To transform command/meta.
     * @return The transformed binding.
     */
    private static KeyStrokeList getVersionWithAlt(KeyStrokeList binding)
    {
        assert (!PlatformInfo.isMacintosh()) : "This method should not be called on the Mac.";

        if (!hasMeta(binding))
        {
            return binding;
        }
        
        // Only strokes that carry Meta are rebuilt; the others are kept as they are.
        return transformBinding(binding, InputEvent.META_MASK, InputEvent.ALT_MASK);
    }

    /**
     * Returns a version of the given binding that replaces all alt modifiers with command.
     * Only call on non-Mac platforms will give useful results.
     * @param binding To transform alt.
     * @return The transformed binding.
     */
    private static KeyStrokeList getVersionWithMeta(KeyStrokeList binding)
    {
        assert (!PlatformInfo.isMacintosh()) : "This method should not be called on the Mac.";
        if (!hasAlt(binding))
        {
            return binding;
        }
        return transformBinding(binding, InputEvent.ALT_MASK, InputEvent.META_MASK);
    }

    /**
     * Returns a binding with a transformation of the given modifers.
     * @param binding The binding to transform.
     * @param fromModifier Modifiers to transform out.
     * @param toModifier Modifiers to transform into.
     * @return The transformed binding.
     */
    private static KeyStrokeList transformBinding(KeyStrokeList binding,
                                                  int fromModifier, int toModifier)
    {
        // Each stroke lacking fromModifier is kept as the same object; the others are rebuilt.
        final KeyStroke[] newStrokes = new KeyStroke[binding.getKeyStrokes().size()];
        for (int i = 0; i != newStrokes.length; ++i)
        {
            KeyStroke oldStroke = binding.getKeyStrokes().get(i);
            KeyStroke newStroke;
            if ((oldStroke.getModifiers() & fromModifier) != 0)
            {
                // The rebuilt stroke is a key press made from the key code. toModifier is forced
                // on and fromModifier forced off; this also holds for MENU_SHORTCUT_KEY_MASK when
                // it equals either one. All other modifiers are copied from the old stroke.
                newStroke = KeyStrokeUtils.createKeyStroke(oldStroke.getKeyCode(),
                        shouldModifierBeUsed(oldStroke, InputEvent.ALT_MASK, fromModifier, toModifier),
                        shouldModifierBeUsed(oldStroke, InputEvent.ALT_GRAPH_MASK, fromModifier, toModifier),
                        shouldModifierBeUsed(oldStroke, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, fromModifier, toModifier),
                        shouldModifierBeUsed(oldStroke, InputEvent.CTRL_MASK, fromModifier, toModifier),
                        shouldModifierBeUsed(oldStroke, InputEvent.META_MASK, fromModifier, toModifier),
                        shouldModifierBeUsed(oldStroke, InputEvent.SHIFT_MASK, fromModifier, toModifier));
            }
            else
            {
                newStroke = oldStroke;
            }
            newStrokes[i] = newStroke;
        }
        return new KeyStrokeList(newStrokes);
    }

    /**
     * After the binding is transformed, is the modifier used in it.
     *
     * @param stroke The original keystroke.
     * @param modifier Modifier to check.
     * @param fromModifier Modifier for transforming.
     * @param toModifier Modifier to transform.
     *
     * @return True, if the modifier should be used.
     */
    private static boolean shouldModifierBeUsed(KeyStroke stroke, int modifier, int fromModifier,
                                               int toModifier)
    {
        // When we are transforming to the modifier then we want to use it.
        if (modifier == toModifier)

        {
            return true;
        }
        // When we are transforming away from the modifier, it is dropped.
        else if (modifier == fromModifier)
        {
            return false;
        }
        // The stroke contains the modifier we are decoding, so use it.
        else
        {
            return (stroke.getModifiers() & modifier) != 0;
        }
    }

}
