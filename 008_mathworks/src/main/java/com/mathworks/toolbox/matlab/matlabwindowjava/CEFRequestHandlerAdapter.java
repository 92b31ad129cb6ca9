package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.LightweightRequestHandlerAdapter;

/**
 * Connects the aggregate request handler of LightweightRequestHandlerAdapter
 * to the browser's request handler, or to the browser itself if it has none.
 */
class CEFRequestHandlerAdapter extends LightweightRequestHandlerAdapter {

    /**
     * Constructor.
     * @param lightweightCEFBrowser the browser to attach the request handler to
     */
    CEFRequestHandlerAdapter(LightweightCEFBrowser lightweightCEFBrowser) {
      // Runs after the superclass constructor, so the aggregate handler already exists. It goes to
      // the browser's request handler when there is one, otherwise to the browser itself.
      if (lightweightCEFBrowser.getRequestHandler() != null) {
          lightweightCEFBrowser.getRequestHandler().setLightweightRequestHandler(getAggregateRequestHandler());
      } else {
          lightweightCEFBrowser.setLightweightRequestHandler(getAggregateRequestHandler());
      }
    }

}
