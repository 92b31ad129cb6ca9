package com.mathworks.jmi.bean;

/**
 * An engine object that stands in a tree of objects: its first child and its next sibling.
 */
public interface TreeObject {
    TreeObject firstDown();

    TreeObject right();
}
