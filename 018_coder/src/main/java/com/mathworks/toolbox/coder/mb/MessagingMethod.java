/*
 * Method annotation kept at runtime, so reflection can read its array of parameter strings while
 * the program runs.
 */
package com.mathworks.toolbox.coder.mb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.Nullable;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MessagingMethod
{
    @Nullable
    String[] parameters();
}
