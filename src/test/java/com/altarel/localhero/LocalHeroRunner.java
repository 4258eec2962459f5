package com.altarel.localhero;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.StubServer;

/**
 * Robolectric with the real HttpClient (not android-all's stubs of org.apache.http) and with the
 * stand-in backend, started once per JVM, outside the sandbox.
 */
public class LocalHeroRunner extends RobolectricTestRunner {

    public LocalHeroRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("backend")
                .build();
    }
}
