package com.mathworks.bde.elements.lines;

import com.mathworks.bde.elements.ConnectionPoint;

/** Told when an end of a line is connected to another point: from c1 to c2, at the start or the end. */
public interface LineConnectionListener {
    void connectionChanged(Line line, ConnectionPoint c1, ConnectionPoint c2, boolean start);
}
