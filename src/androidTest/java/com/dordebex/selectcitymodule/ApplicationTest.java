/*
 * Instrumentation test shell that builds a test case around the plain Application class.
 */
package com.dordebex.selectcitymodule;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {

    public ApplicationTest(){
        super(Application.class);
    }
}
