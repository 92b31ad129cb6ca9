/*
 * Declares a bean-style property interface on top of a tree object, with each property exposed as
 * a getter and setter pair. BeingDeleted and Type have only getters, so they can be read but not
 * set through this type. Most properties are plain ints or strings. Colour, position, parent and
 * context menu use dedicated HG types, and user data travels as an MLArrayRef.
 */
package com.mathworks.hg;

public interface Hgjavacomponent extends com.mathworks.jmi.bean.TreeObject {

    public int getOpaque();
    public void setOpaque(int  val);

    public com.mathworks.hg.types.HGColor getBackgroundColor();
    public void setBackgroundColor(com.mathworks.hg.types.HGColor  val);

    public com.mathworks.hg.types.HGRectangle getPosition();
    public void setPosition(com.mathworks.hg.types.HGRectangle  val);

    public String getResizeFcn();
    public void setResizeFcn(String val);

    public int getUnits();
    public void setUnits(int  val);

    public int getBeingDeleted();

    public String getButtonDownFcn();
    public void setButtonDownFcn(String val);

    /**
     * Children are exchanged as a plain double array, unlike Parent and UIContextMenu, which use
     * HGHandle.
     */
    public double[] getChildren();
    public void setChildren(double[]  val);

    public int getClipping();
    public void setClipping(int  val);

    public String getCreateFcn();
    public void setCreateFcn(String val);

    public String getDeleteFcn();
    public void setDeleteFcn(String val);

    public int getBusyAction();
    public void setBusyAction(int  val);

    public int getHandleVisibility();
    public void setHandleVisibility(int  val);

    public int getHitTest();
    public void setHitTest(int  val);

    public int getInterruptible();
    public void setInterruptible(int  val);

    public com.mathworks.hg.types.HGHandle getParent();
    public void setParent(com.mathworks.hg.types.HGHandle  val);

    public int getSelected();
    public void setSelected(int  val);

    public int getSelectionHighlight();
    public void setSelectionHighlight(int  val);

    public String getTag();
    public void setTag(String val);

    public int getType();

    public com.mathworks.hg.types.HGHandle getUIContextMenu();
    public void setUIContextMenu(com.mathworks.hg.types.HGHandle  val);

    public com.mathworks.jmi.types.MLArrayRef getUserData();
    public void setUserData(com.mathworks.jmi.types.MLArrayRef  val);

    public int getVisible();
    public void setVisible(int  val);

}
