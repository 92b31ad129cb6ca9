package com.mathworks.cmlink.util.icon;

/* Stand-in for the host's source-control link library (not in any part): makes the file icon factory a source-control view uses. */
public interface FileIconFactoryProducer {
    FileIconFactory produce();
}
