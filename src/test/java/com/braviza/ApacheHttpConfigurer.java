package com.braviza;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Loads the app's Apache HTTP client (httpclient 4.5, listed before android-all in the pom) whole from the class path.
 * Otherwise Robolectric takes the few org.apache.http classes that android-all also holds from android-all, and their
 * older SSLSocketFactory breaks the client's https (AddNews' upload). Found through META-INF/services.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {
    public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // Robolectric's default rules stay in place; this only adds one exclusion.
        super.configure(builder, interceptors);
        // Classes in this package are loaded by the parent loader, not Robolectric's. They then
        // come from the test class path, where httpclient precedes android-all.
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
