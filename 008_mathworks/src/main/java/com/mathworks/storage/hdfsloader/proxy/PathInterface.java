/*
 * Path view exposing its string form and URI alongside the inherited getRaw.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.net.URI;

public interface PathInterface extends HdfsObjectProxy {

    @Override
    String toString();

    URI toUri();
}
