/*
 * Exception for a decorator class not found in the decorator hierarchy; one text naming the class,
 * through its toString, serves as both message and log string.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.slproject.project.managers.ProjectManagerDecorator;

public class MissingDecoratorException extends ProjectException
{
    public <T extends ProjectManagerDecorator> MissingDecoratorException(Class<T> clazz)
    {
        super(getMessage(clazz), getMessage(clazz));
    }

    private static <T extends ProjectManagerDecorator> String getMessage(Class<T> clazz)
    {
        return "No class of type " + clazz + " found in the decorator hierarchy.";
    }
}
