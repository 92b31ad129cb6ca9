package com.mathworks.util.collections;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host's util library (com.mathworks.util.collections.CopyOnWriteList), not
 * served by any registry: a list whose iterators see a snapshot, so listeners may be added or
 * removed while it is iterated.
 */
public class CopyOnWriteList<E> extends CopyOnWriteArrayList<E> {
}
