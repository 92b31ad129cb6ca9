package com.mathworks.toolbox.rptgen.ooxwriter;

/**
 * The WordprocessingML attribute names this package reads and writes: the same names as the
 * report writer of rptgencore.
 */
public interface AttributeType extends com.mathworks.toolbox.rptgencore.ooxwriter.AttributeType
{
}
