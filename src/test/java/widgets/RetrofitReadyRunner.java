package widgets;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Test helper: Robolectric instruments the app's own android.* classes, giving an interface a
 * super-interface; Retrofit refuses such a service interface, so the weather service is left as
 * written, as it runs on Android.
 */
public class RetrofitReadyRunner extends RobolectricTestRunner {

    public RetrofitReadyRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("android.util.weather.WeatherService")
                // Sandboxes whose configurations differ only in what is left uninstrumented are
                // shared; not acquiring this runner, which no test code loads, keeps this one apart.
                .doNotAcquireClass(RetrofitReadyRunner.class.getName())
                .build();
    }
}
