/*
 * Defines the comparison data type "OpcPackageMlapp" with the binary data type as its parent, and
 * exposes it as a lazily created singleton.
 */
package com.mathworks.toolbox.matlab.appdesigner.comparison;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;

public final class CDataTypeMlappFile extends ComparisonDataType {

    private static CDataTypeMlappFile mSingletonInstance = null;

    /**
     * Synchronized so two threads making the first call cannot build two instances; every later
     * call gets the same object.
     */
    public static synchronized CDataTypeMlappFile getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new CDataTypeMlappFile();
        }
        return mSingletonInstance;
    }

    private CDataTypeMlappFile (){
        super("OpcPackageMlapp", CDataTypeBinary.getInstance());
    }

}
