package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-ins of this folder before the first test (surefire's listener, see pom.xml).
 */
public class StandInsListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandIns.start();
    }
}
