/*
 * Lazily creates and returns the single comparison parameter named JavaClassPath, which holds
 * Collection values. getInstance is synchronized, so concurrent first calls cannot create two
 * instances.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.util.Collection;

public class ComparisonParameterJavaClassPath extends ComparisonParameter {

    private  static ComparisonParameterJavaClassPath sInstance = null;

    private  ComparisonParameterJavaClassPath() {
        super("JavaClassPath", Collection.class);
    }

    public static synchronized  ComparisonParameterJavaClassPath getInstance(){
        if (sInstance == null){
            sInstance = new ComparisonParameterJavaClassPath();
        }
        return sInstance;
    }
}
