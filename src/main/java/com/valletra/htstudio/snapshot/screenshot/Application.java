/*
 * Application subclass that does nothing at startup beyond calling the superclass.
 */
package com.valletra.htstudio.snapshot.screenshot;

public class Application extends android.app.Application {


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
