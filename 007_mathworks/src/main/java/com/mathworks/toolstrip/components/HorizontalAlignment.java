package com.mathworks.toolstrip.components;

public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT
}
