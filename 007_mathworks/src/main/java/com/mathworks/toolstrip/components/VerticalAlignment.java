package com.mathworks.toolstrip.components;

public enum VerticalAlignment {
    TOP, CENTER, BOTTOM
}
