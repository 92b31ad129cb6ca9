package com.mathworks.toolbox.coder.web.comm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a messaging topic interface, or individual messaging methods of it, as mappable over the Connector bridge.
 * An annotated interface maps all of its methods in both directions. Annotated methods are mapped individually,
 * and allowInbound/allowOutbound constrain the direction of the mapped message traffic.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE, ElementType.METHOD})
public @interface AllowConnectorMapping {
    // These flags are read only from method annotations. An annotation on the interface maps every
    // method both ways, whatever its flags say.
    boolean allowOutbound() default true;
    boolean allowInbound() default true;
}
