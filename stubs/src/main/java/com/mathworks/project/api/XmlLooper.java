package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (XmlLooper): visits each element of a loop. */
public interface XmlLooper {
    void iterate(XmlReader reader);
}
