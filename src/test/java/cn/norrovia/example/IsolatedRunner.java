package cn.norrovia.example;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so every test starts from a fresh process, as the app does.
 */
public class IsolatedRunner extends RobolectricTestRunner {
    public IsolatedRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The name added is unique to each test method, so every method gets its own
        // configuration, and Robolectric gives each distinct configuration its own sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("isolated." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
