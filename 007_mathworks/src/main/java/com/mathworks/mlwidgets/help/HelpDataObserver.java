/*
 * Single callback that receives populated data of type T.
 */
package com.mathworks.mlwidgets.help;

public interface HelpDataObserver<T> {
    
    public void dataPopulated(T data);

}
