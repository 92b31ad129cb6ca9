package com.mathworks.wizard.model;

/**
 * A value that a wizard page shows and stores: the product's launcher hands one in for each answer
 * it wants back from the page.
 */
public interface Model<T> {

    T get();

    void set(T value);
}
