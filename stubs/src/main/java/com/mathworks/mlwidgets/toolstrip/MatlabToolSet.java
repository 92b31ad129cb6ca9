package com.mathworks.mlwidgets.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/*
 * Stand-in for the host desktop's tool set (com.mathworks.mlwidgets.toolstrip.MatlabToolSet), in
 * no part: a toolstrip tool set on the given contents, as the toolstrip framework's own.
 */
public class MatlabToolSet extends TSToolSet {
    public MatlabToolSet(TSToolSetContents contents) {
        super(contents);
    }
}
