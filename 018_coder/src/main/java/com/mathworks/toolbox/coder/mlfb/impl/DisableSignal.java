/*
 * Names two busy conditions as constants and carries no other state.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

enum DisableSignal {
    SIMULINK_BUSY,
    CALLBACK_BUSY
}
