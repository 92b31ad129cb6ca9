/*
 * Defines typed keys for the attributes of an input type: class name, complexity, constancy, size
 * list, struct naming, fixed-point numeric type and fimath settings, each held as a shared
 * constant. Each key pairs a cast, which turns an untyped stored value into the key's type, with a
 * toString, which renders such a value as text. Every key is a DefaultTypeAttribute, so cast is an
 * unchecked cast and toString uses the value's own toString. DIMENSIONLIST is the one key that
 * overrides rendering, to format a size list.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel;

import java.util.List;

public interface TypeAttribute<T> {
    TypeAttribute<String> CLASSNAME = new DefaultTypeAttribute<String>();
    TypeAttribute<Boolean> COMPLEX = new DefaultTypeAttribute<Boolean>();
    TypeAttribute<Boolean> CONSTANT = new DefaultTypeAttribute<Boolean>();
    /**
     * Joins the dimensions with " x ". A variable-size dimension gets a ":" prefix and shows "inf"
     * when unbounded, else its bound. For example, fixed 1, variable bounded 10 and variable
     * unbounded give "1 x :10 x :inf". An empty list gives "".
     */
    TypeAttribute<List<Dimension>> DIMENSIONLIST = new DefaultTypeAttribute<List<Dimension>>() {
        @Override
        public String toString(final Object value) {
            final List<Dimension> sizes = cast(value);
            final StringBuilder s = new StringBuilder();
            for (final Dimension dim : sizes) {
                if (s.length() > 0) {
                    s.append(" x ");
                }
                if (dim.isVariableSize()) {
                    s.append(":");
                    if (dim.isUnbounded()) {
                        s.append("inf");
                    } else {
                        s.append(dim.getSize());
                    }
                } else {
                    s.append(dim.getSize());
                }
            }
            return s.toString();
        }
    };

    TypeAttribute<String> STRUCTNAME = new DefaultTypeAttribute<String>();
    TypeAttribute<Boolean> STRUCTEXTERN = new DefaultTypeAttribute<Boolean>();
    TypeAttribute<String> STRUCTHEADERFILE = new DefaultTypeAttribute<String>();
    TypeAttribute<Integer> STRUCTALIGNMENT = new DefaultTypeAttribute<Integer>();

    TypeAttribute<Boolean> HOMOGENEOUS = new DefaultTypeAttribute<Boolean>();
    TypeAttribute<NumericTypePanel.DataTypeMode> DATATYPEMODE = new DefaultTypeAttribute<NumericTypePanel.DataTypeMode>();
    TypeAttribute<CoderSignedMode> SIGNEDNESS = new DefaultTypeAttribute<CoderSignedMode>();
    TypeAttribute<Integer> WORDLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> FRACTIONLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<String> SLOPE = new DefaultTypeAttribute<String>();
    TypeAttribute<String> BIAS = new DefaultTypeAttribute<String>();

    TypeAttribute<FimathPanel.RoundingMethod> ROUNDINGMETHOD = new DefaultTypeAttribute<FimathPanel.RoundingMethod>();
    TypeAttribute<FimathPanel.OverflowAction> OVERFLOWACTION = new DefaultTypeAttribute<FimathPanel.OverflowAction>();
    TypeAttribute<FimathPanel.PrecisionMode> PRODUCTMODE = new DefaultTypeAttribute<FimathPanel.PrecisionMode>();
    TypeAttribute<FimathPanel.PrecisionMode> SUMMODE = new DefaultTypeAttribute<FimathPanel.PrecisionMode>();
    TypeAttribute<Boolean> CASTBEFORESUM = new DefaultTypeAttribute<Boolean>();
    TypeAttribute<Integer> PRODUCTWORDLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> MAXPRODUCTWORDLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> PRODUCTFRACTIONLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> SUMWORDLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> MAXSUMWORDLENGTH = new DefaultTypeAttribute<Integer>();
    TypeAttribute<Integer> SUMFRACTIONLENGTH = new DefaultTypeAttribute<Integer>();

    TypeAttribute<Boolean> FIMATHISLOCAL = new DefaultTypeAttribute<Boolean>();

    T cast(final Object value);
    String toString(final Object value);

    class DefaultTypeAttribute<T> implements TypeAttribute<T> {
        /**
         * The cast is unchecked, so a value of the wrong type is not caught here; a
         * ClassCastException appears only where the caller uses the result as T. Null passes
         * through as null.
         */
        public T cast(final Object value) { return (T) value; }
        public String toString(final Object value) {
            // A null value throws NullPointerException here.
            return value.toString();
        }
    }
}
