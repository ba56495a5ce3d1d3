/*
 * Base listener whose callbacks all do nothing, so a subclass overrides only the events it needs;
 * VpnConnectionManager calls these on registration and on every load, selection or state change.
 */
package net.prinono.ace.vpn.util;

import com.github.shadowsocks.bg.BaseService;

import java.util.List;

import net.prinono.ace.vpn.model.ServerInfo;

public class ConnectManagerListener {
    public void onServersLoading(){};
    public void onServersLoadFail(String msg){};
    public void onServersLoaded(List<ServerInfo> servers){};
    public void onSelectServer(ServerInfo server,boolean isUserSelect){};
    public void onVpnStateChange(BaseService.State state, ServerInfo server,boolean toResult){};
}
