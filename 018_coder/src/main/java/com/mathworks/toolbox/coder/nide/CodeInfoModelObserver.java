package com.mathworks.toolbox.coder.nide;

/**
 * This class represents something interested in changes to the
 * <code>CodeInfoModel</code> object.
 * 
 * @see CodeInfoModel
 */
public interface CodeInfoModelObserver {
    /**
     * Notifies the listener that info associated with the indicated support class
     * type has been updated.
     *
     * @param codeInfoModel The model that has sent the notification.
     * @param infoType      The type of the specific code info item that has been updated.
     */
    void infoTypeUpdated(CodeInfoModel codeInfoModel, Class<?> infoType);

    /** Notifies the listener that all info has been updated. */
    void infoTypesAllUpdated(CodeInfoModel codeInfoModel);
}
