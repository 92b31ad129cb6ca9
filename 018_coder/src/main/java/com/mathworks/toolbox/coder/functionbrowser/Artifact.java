/*
 * A named item with an icon, tied to a file and ordered by its comparable data value.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import java.io.File;

import javax.swing.Icon;

public interface Artifact<T extends Comparable<T>> extends Comparable<Artifact<T>> {

    File getFile();

    T getData();

    String getName();

    Icon loadIcon();

}
