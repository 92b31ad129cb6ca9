/*
 * The message type the dispatcher accepts: invoke runs it against a context, and getResponseClass
 * names its reply type.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

public interface SparkIntegDriverRequest extends ObservableMessage {
    SparkIntegDriverResponse invoke(SparkIntegDriverContext context);

    Class<? extends SparkIntegDriverResponse> getResponseClass();
}
