/*
 * Visitor contract with one visit overload for each of seven MW array types, each returning a
 * result of type T.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWCellArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.MWLogicalArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStringArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;

public interface MWArrayVisitor<T>
{
    /**
     * Java picks the overload at compile time from the argument's declared type, so a value held
     * only as a plain MWArray matches none of these.
     */
    public T visit(MWCharArray array);
    public T visit(MWNumericArray array);
    public T visit(MWJavaObjectRef array);
    public T visit(MWLogicalArray array);
    public T visit(MWStructArray array);
    public T visit(MWCellArray array);
    public T visit(MWStringArray array);
}
