package com.mathworks.toolbox.simulink.preferences;

// Empty placeholder class.
class CardPrefsDescriptor$1 {}
