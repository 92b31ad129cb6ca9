/*
 * Names three ways a message may travel: BUBBLE, CAPTURE, LOCAL.
 */
package com.mathworks.toolbox.coder.mb;

public enum MessagePropagationPolicy
{
    BUBBLE,
    CAPTURE,
    LOCAL;
}
