package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ChildAction;

public class DTChildAction extends ChildAction {
    
    public DTChildAction() {
        // Passes null to ChildAction in both constructors.
        super(null);
    }

    public DTChildAction(final DTMenuMergeTag tag) {
        super(null);
        
        // The given tag must not be null; it is handed this action.
        tag.setTag(this);
    }
}
