package com.mathworks.toolbox.coder.fixedpoint.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to associate a setter method in a {@link FixPtConfig} implementation with a
 * property name, to make it an adaptable property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface AdaptableProperty
{
    /**
     * The adapter property name that is bound to the annotated setter method.
     * 
     * @return The property name.
     */
    String value();
}
