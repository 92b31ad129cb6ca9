package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;

/**
 * A service thread that calls the activation web service.
 */
abstract class AwsActivationServiceThread<T> extends BaseAwsServiceThread<T> {

    private final ActivationService fService;

    AwsActivationServiceThread(ServiceThreadView dialog, ActivationService service, String titleIntlKey, String generalIntlKey) {
        super(dialog, titleIntlKey, generalIntlKey);
        fService = service;
    }

    ActivationService getActivationService() {
        return fService;
    }
}
