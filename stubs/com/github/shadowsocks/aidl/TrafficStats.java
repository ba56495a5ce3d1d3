package com.github.shadowsocks.aidl;

/** Stand-in for the shadowsocks core library's traffic figures; the stand-in service counts none. */
public class TrafficStats {
}
