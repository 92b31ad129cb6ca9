/*
 * Empty common supertype, so IniEvent.Data can hold any kind of event data.
 */
package com.mathworks.toolbox.instrument;

public class IniEventDataField
{
}
