package com.evrimex.example;

import android.app.Application;

import com.evrimex.core.ovm.OVMController;

/**
 * The game's Application: its only SDK call is applicationInit.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OVMController.get().applicationInit(this);
    }
}
