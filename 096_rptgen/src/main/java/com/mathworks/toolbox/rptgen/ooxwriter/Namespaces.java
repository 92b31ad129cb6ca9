package com.mathworks.toolbox.rptgen.ooxwriter;

/**
 * The Office Open XML namespaces this package writes: the same as the report writer of rptgencore.
 */
public class Namespaces extends com.mathworks.toolbox.rptgencore.ooxwriter.Namespaces
{
}
