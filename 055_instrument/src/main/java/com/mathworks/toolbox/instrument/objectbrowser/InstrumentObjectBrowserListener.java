package com.mathworks.toolbox.instrument.objectbrowser;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * Told when an object browser's selection changes or an object shows in it.
 */
public interface InstrumentObjectBrowserListener {

    void selectedObjectUpdated(Instrument instrument, InstrumentObjectBrowserClient client);

    void objectVisibilityUpdated(Instrument instrument, InstrumentObjectBrowserClient client);
}
