package com.mathworks.mwswing;

/* synthetic */ class MJSplitPane$1 {
}
