package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWScrollbar;

public class LOScrollbar extends MWScrollbar {
    /**
     * Set at the field, so both constructors get an events object.
     */
    private LOEvents fEvents = new LOEvents(this);

    public LOScrollbar() {
        super();
    }
    
    public LOScrollbar(int orientation) {
        super(orientation);
    }
    
    public LOEvents getEvents() {
        return fEvents;
    }
    
    public void setEvents(LOEvents events) {
        if (fEvents != null) { fEvents.unwireEvents(); }
        fEvents = events;
        if (fEvents != null) { fEvents.wireEvents(); }
    }
    
    // Keep the thickness at the preferred width and orient the
    // scrollbar along its longer side.
    public void setBounds(int x, int y, int width, int height) {
        // A square request (width == height) takes this branch and has its width forced.
        boolean horizontal = width > height;
        if (horizontal) {
            height = getPreferredWidth();
        } else {
            width = getPreferredWidth();
        }
        super.setBounds(x, y, width, height);
        // Orientation is tested on the requested size, not the clamped one. With a preferred width
        // of 15, a 10x8 request becomes 10x15 but still takes the first branch.
        if (horizontal) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }
    }
}
