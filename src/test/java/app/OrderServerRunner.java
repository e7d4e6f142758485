/*
 * A Robolectric runner whose sandbox class-loading rules are the default ones plus two exclusions
 * for org.apache.http, used by CheckoutTest.
 */
package app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests that talk to the order server with Apache httpclient 4.5.
 *
 * <p>android-all carries its own old org.apache.http classes; if the sandbox loads those next to
 * httpclient 4.5 from the class path, the mix fails with IncompatibleClassChangeError. So the
 * sandbox leaves org.apache.http to the ordinary class loader, which has only httpclient 4.5.
 */
public class OrderServerRunner extends RobolectricTestRunner {

    public OrderServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The package prefix ends with a dot, so only org.apache.http and its subpackages match,
        // not other packages whose names merely begin the same way.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
                .build();
    }
}
