package com.mathworks.installer;

final class UtilAdapter implements UtilIntf {

    public void setTypical(boolean typical) {
        util.setTypical(typical);
    }

    public boolean isTypical() {
        return util.isTypical();
    }
}
