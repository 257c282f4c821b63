/*
 * Instrumentation test scaffold binding the test case to the base Application class.
 */
package com.jalnorio.taiji;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
