package com.mathworks.mwswing.binding;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Expands bindings so that arrow keys and keypad arrow keys both trigger them.
 */
public class NavigationalBindingUtils
{
    private NavigationalBindingUtils()
    {
    }

    static boolean hasNavigationalStrokes(KeyStrokeList binding)
    {
        // Either kind of arrow key is enough to need both variants.
        return hasKeypadNavigationalStrokes(binding) || hasRegularNavigationalStrokes(binding);
    }

    public static boolean hasKeypadNavigationalStrokes(KeyStrokeList binding)
    {
        for (KeyStroke stroke : binding.getKeyStrokes())
        {
            if ((stroke.getKeyCode() == KeyEvent.VK_KP_DOWN ||
                 stroke.getKeyCode() == KeyEvent.VK_KP_UP ||
                 stroke.getKeyCode() == KeyEvent.VK_KP_LEFT ||
                 stroke.getKeyCode() == KeyEvent.VK_KP_RIGHT))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean hasRegularNavigationalStrokes(KeyStrokeList binding)
    {
        for (KeyStroke stroke : binding.getKeyStrokes())
        {
            if ((stroke.getKeyCode() == KeyEvent.VK_DOWN ||
                 stroke.getKeyCode() == KeyEvent.VK_UP ||
                 stroke.getKeyCode() == KeyEvent.VK_LEFT ||
                 stroke.getKeyCode() == KeyEvent.VK_RIGHT))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a version of the given binding that replaces all navigational keys with keypad versions.
     * Returns the binding unchanged if it has no regular navigational strokes.
     * @param binding To transform navigational bindings.
     * @return The binding with navigational keys replaced.
     */
    private static KeyStrokeList getVersionWithKeypad(KeyStrokeList binding)
    {
        // A binding without regular arrows is returned as the same instance, with no new list
        // built.
        if (hasRegularNavigationalStrokes(binding))
        {
            final KeyStroke[] newStrokes = new KeyStroke[binding.getKeyStrokes().size()];
            for (int i = 0; i != newStrokes.length; ++i)
            {
                KeyStroke oldStroke = binding.getKeyStrokes().get(i);
                KeyStroke newStroke;
                if (oldStroke.getKeyCode() == KeyEvent.VK_DOWN)
                {
                    // The modifiers are kept; the new stroke is a key press built from the keypad
                    // code.
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_UP)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_LEFT)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_RIGHT)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, oldStroke.getModifiers());
                }
                else
                {
                    // Non-arrow strokes, and strokes already on the keypad, pass through
                    // unchanged.
                    newStroke = oldStroke;
                }

                newStrokes[i] = newStroke;
            }
            return new KeyStrokeList(newStrokes);
        }
        else
        {
            return binding;
        }
    }
    /**
     * Returns a version of the given binding that replaces all keypad navigational keys with non-keypad
     * versions.
     * Returns the binding unchanged if it has no keypad navigational strokes.
     * @param binding To transform navigational bindings.
     * @return The binding with navigational keys replaced.
     */
    private static KeyStrokeList getVersionWithoutKeypad(KeyStrokeList binding)
    {
        // A binding without keypad arrows is returned as the same instance.
        if (hasKeypadNavigationalStrokes(binding))
        {
            final KeyStroke[] newStrokes = new KeyStroke[binding.getKeyStrokes().size()];
            for (int i = 0; i != newStrokes.length; ++i)
            {
                KeyStroke oldStroke = binding.getKeyStrokes().get(i);
                KeyStroke newStroke;
                if (oldStroke.getKeyCode() == KeyEvent.VK_KP_DOWN)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_KP_UP)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_KP_LEFT)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, oldStroke.getModifiers());
                }
                else if (oldStroke.getKeyCode() == KeyEvent.VK_KP_RIGHT)
                {
                    newStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, oldStroke.getModifiers());
                }
                else
                {
                    newStroke = oldStroke;
                }

                newStrokes[i] = newStroke;
            }
            return new KeyStrokeList(newStrokes);
        }
        else
        {
            return binding;
        }
    }

    /**
     * Returns the non-keypad and keypad versions of the given keybinding.
     * Two versions will be returned.
     * @param binding To expand to include both navigational key variants.
     * @return A list of KeyStrokeLists.
     */
    static List<KeyStrokeList> getAllVersions(KeyStrokeList binding)
    {
        assert (hasNavigationalStrokes(binding)) :
               "This method should only be called if the binding contains navigation strokes";

        // The list always has two entries: the version without keypad keys, then the keypad
        // version. Example: [Ctrl+KP_UP] gives [Ctrl+UP, Ctrl+KP_UP]. A mixed binding [UP,
        // KP_DOWN] gives [UP, DOWN] and [KP_UP, KP_DOWN].
        return Arrays.asList(getVersionWithoutKeypad(binding), getVersionWithKeypad(binding));
    }
}
