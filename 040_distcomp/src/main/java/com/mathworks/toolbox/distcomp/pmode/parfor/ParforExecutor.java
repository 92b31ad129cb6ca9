package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/** Dispatches messages to a parfor execution. */
interface ParforExecutor extends Dispatcher<ParforMessage> {}
