package com.mathworks.mwt.latex.nodes.fontFactory;

import java.awt.Font;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class MicrosoftFontFactory implements FontFactory {

    /**
     * Creates a font from a given name, style and size
     *
     * @param name the font name
     * @param style the font style
     * @param size the point size
     * @return a com.ms.awt.FontX instance, or a bold serif font if it can't be created
     */
    @Override
    public Font createFont(String name, int style, int size)
    {
        // Primitive int.class is needed to match a (String, int, int) constructor; newInstance
        // unboxes the Integer arguments.
        Class<?>[] argTypes = new Class[]{ String.class, int.class, int.class };
        Integer styleInteger = new Integer(style);
        Integer sizeInteger = new Integer(size);
        Object[] args = new Object[]{ name, styleInteger, sizeInteger };

        try {
            // Loading by name avoids a compile-time link to com.ms.awt; a missing class or
            // constructor falls through to the default font.
            Class<?> fontx = Class.forName("com.ms.awt.FontX");
            Constructor<?> fontxConstructor = fontx.getConstructor(argTypes);
            try {
                Font fontX = (Font) fontxConstructor.newInstance(args);
                return fontX;
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {

            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {

        }

        // Fall back to a fixed default font if FontX can't be created
        return new Font(Font.SERIF, Font.BOLD, 20);

    }

}
