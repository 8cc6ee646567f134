package fiber.runtime.lib;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.rules.ExternalResource;

/**
 * Runs each test in UTC with Locale.US and restores the machine's defaults after it, so a test
 * that sets another zone leaves no trace.
 */
public class FixedZoneAndLocale extends ExternalResource {

    private TimeZone savedZone;
    private Locale savedLocale;

    @Override
    protected void before() {
        // Saved before anything is changed, so after() restores the machine's own values even when
        // a test set another zone.
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @Override
    protected void after() {
        // The zone and locale are JVM-wide defaults, so they must be restored for later tests.
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }
}
