package com.mathworks.toolbox.coder.mi;

/**
 * Java translations of runtime input types.
 *
 */
public final class InputTypesMI
{
    public static class VarInfo
    {
        public String name;
        /**
         * A double[] source is truncated to int per element when filled through translate.
         */
        public int[] dimensions;
        public String matlabClass;
        public boolean complex;
    }
}
