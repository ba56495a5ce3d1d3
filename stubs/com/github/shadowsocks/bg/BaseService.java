package com.github.shadowsocks.bg;

/** Stand-in for the shadowsocks core library: the states that its VPN service goes through. */
public class BaseService {
    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped;

        public boolean getCanStop() {
            return this == Connecting || this == Connected;
        }
    }
}
