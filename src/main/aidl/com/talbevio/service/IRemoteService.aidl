package com.talbevio.service;

/**
 * Lets a theme's own app ask this launcher whether its setup is still to be done, and continue or
 * cancel it.
 */
interface IRemoteService {
    boolean isSetupNeeded();
    void continueSetup();
    void cancelSetup();
}
