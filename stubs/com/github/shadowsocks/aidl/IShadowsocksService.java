package com.github.shadowsocks.aidl;

/** Stand-in for the shadowsocks core library's service interface, handed to onServiceConnected. */
public interface IShadowsocksService {
}
