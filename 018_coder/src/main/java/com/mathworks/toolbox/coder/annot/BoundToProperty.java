package com.mathworks.toolbox.coder.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-data describing which propert(y/ies) a given field/method is associated
 * with.  This is used to build a type profile in which the object will respond
 * properting when change event are fired.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface BoundToProperty
{
	/**
	 * Property strings to associate with annotated method.
	 */
	String[] value();
}
