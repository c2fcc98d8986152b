package com.talbevio.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddRemoteServiceTest {

    @Test
    public void boundServiceTellsWhetherSetupIsNeededAndCancelsOrContinuesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds with the service's own action and goes through the AIDL stub, as a client would.
        IRemoteService setup = IRemoteService.Stub.asInterface(Robolectric.buildService(AddRemoteService.class)
                .create().get().onBind(new Intent("com.talbevio.service.IRemoteService")));

        // Setup starts as not needed; cancelling it marks it as needed.
        assertFalse(setup.isSetupNeeded());
        setup.cancelSetup();
        assertTrue(setup.isSetupNeeded());

        setup.continueSetup();
        // Continuing setup starts a home-category activity.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
