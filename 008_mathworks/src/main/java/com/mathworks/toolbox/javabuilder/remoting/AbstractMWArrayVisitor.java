/*
 * Partial visitor over the MW array types: the char, numeric, logical and string overloads all
 * route to defaultVisit, so a subclass must supply defaultVisit plus the cell, struct and Java
 * object reference cases, and may override any routed overload to handle that type separately.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCellArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.MWLogicalArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStringArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;

public abstract class AbstractMWArrayVisitor<T> implements MWArrayVisitor<T>
{
    public T visit(MWCharArray array)
    {
        return defaultVisit(array);
    }

    public T visit(MWNumericArray array)
    {
        return defaultVisit(array);
    }
    
    public T visit(MWLogicalArray array)
    {
        return defaultVisit(array);
    }
    
    public T visit(MWStringArray array)
    {
        return defaultVisit(array);
    }
    
    public abstract T visit(MWCellArray array);

    public abstract T visit(MWStructArray array);
    
    public abstract T visit(MWJavaObjectRef array);
    
    /**
     * Receives the four routed types only as MWArray, so an implementation that needs the concrete
     * type must test for it itself.
     */
    public abstract T defaultVisit(MWArray array);
}
