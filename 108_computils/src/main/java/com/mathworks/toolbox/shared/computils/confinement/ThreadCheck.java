package com.mathworks.toolbox.shared.computils.confinement;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The thread constraint under which this class, method, or constructor can be accessed.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({
    // Runtime retention lets the annotation be read by reflection on types, methods and
    // constructors.
    ElementType.CONSTRUCTOR,
    ElementType.METHOD,
    ElementType.TYPE,
})
public @interface ThreadCheck {
    // The class of the thread predicate that describes the allowed calling threads.
    public Class access();
}
