package com.github.shadowsocks;

import android.app.Application;

/** Stand-in for the shadowsocks core library's Application class, which the app's extends. */
public class App extends Application {
}
