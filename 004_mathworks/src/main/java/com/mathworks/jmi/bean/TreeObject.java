package com.mathworks.jmi.bean;

/**
 * The engine's objects that sit in its object tree (a parent and children), as their Java bean
 * interfaces extend it; it adds no member of its own.
 */
public interface TreeObject {
}
