/*
 * Process-wide holder of the VPN server list, the selected server and the last VPN state.
 * Construction starts a server fetch on a background thread. Parsing and listener callbacks are
 * posted back to the thread that built the manager. registerListener replays the current load
 * state, selection and VPN state, so late listeners catch up. The Shadowsocks service reports
 * state through stateChanged, and startOrStop and startOrReload act only once a server is
 * selected.
 */
package net.prinono.ace.vpn.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService.State;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.prinono.ace.vpn.app.AceApplication;
import net.prinono.ace.vpn.model.ServerInfo;

public class VpnConnectionManager implements ShadowsocksConnection.Callback {
    public ServerInfo currentServer;
    public State state= State.Idle;
    public List<ServerInfo> serverConfigs=new ArrayList<>();
    private static VpnConnectionManager instance;
    private Context context;
    /**
     * Records load progress so registerListener can replay the matching callback to listeners
     * added later.
     */
    private int apiState=API_STATE_NOTLOAD;
    private final static int API_STATE_NOTLOAD=0,API_STATE_LOADING=1,API_STATE_SUCCESS=2,API_STATE_FAIL=3;
    private List<ConnectManagerListener> listeners=new ArrayList<>();
    /**
     * A no-argument Handler binds to the constructing thread's Looper and throws if that thread
     * has none. Posted load results therefore run on the thread that first called getInstance.
     */
    private Handler handler=new Handler();
    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static synchronized VpnConnectionManager getInstance(Context context){
        if (instance==null) instance=new VpnConnectionManager(context);
        return instance;
    }
    public VpnConnectionManager(Context context){
        this.context=context;
        // The load starts before any listener can register, so early listeners learn the result
        // through the replay in registerListener.
        loadVpnServers();
    }
    /**
     * Builds and saves a profile the first time a server is chosen. It notifies listeners with
     * isUserSelect=true, then makes that profile active by id. A null server throws.
     */
    public void changeServer(ServerInfo server){
        this.currentServer =server;
        if (currentServer.getProfile() == null)
            currentServer.setProfile(createProfileByServer(currentServer));
        for(ConnectManagerListener listener:listeners)listener.onSelectServer(server,true);
        Core.INSTANCE.switchProfile(currentServer.getProfile().getId());
    }

    public void loadVpnServers(){
        apiState=API_STATE_LOADING;
        // Runs synchronously on the caller's thread before the fetch starts.
        for(ConnectManagerListener listener:listeners) {
            listener.onServersLoading();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apiResult = Utils.getUrlContent(Constants.API_SERVERS+"&usetime="+ AceApplication.getUseTime(context));
                Log.e("peace","servers="+(apiResult==null?null:apiResult.length()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ServerInfo> loaded = null;
                        try {
                            // Gson returns null for null or empty input, so a failed fetch reaches
                            // the failure branch.
                            loaded = new Gson().fromJson(apiResult, new TypeToken<List<ServerInfo>>() {}.getType());
                        } catch (JsonParseException e) {
                            // not a server list: a failure, as below
                        }
                        if (loaded != null) {
                            // The same list object is refilled, so references handed out earlier
                            // see the new contents.
                            serverConfigs.clear();
                            serverConfigs.addAll(loaded);
                            for (ServerInfo serverConfig : serverConfigs) {
                                // Each share code is shifted back before use;
                                // createProfileByServer parses the shifted result, and a null code
                                // throws.
                                serverConfig.setShareCode(decryptKaiser(serverConfig.getShareCode(),911));
                                // Every recommended server gets a saved profile, and the last
                                // recommended one in list order becomes current. With none
                                // recommended, currentServer keeps its earlier value, which may be
                                // null.
                                if (serverConfig.isRecommend()) {
                                    serverConfig.setProfile(createProfileByServer(serverConfig));
                                    currentServer = serverConfig;
                                    Core.INSTANCE.switchProfile(currentServer.getProfile().getId());
                                }
                            }
                            apiState=API_STATE_SUCCESS;
                            for (ConnectManagerListener listener : listeners) {
                                listener.onServersLoaded(serverConfigs);
                                // toResult/isUserSelect false marks this as an automatic
                                // selection, and the server passed may be null.
                                listener.onSelectServer(currentServer,false);
                            }
                        } else {
                            apiState=API_STATE_FAIL;
                            for(ConnectManagerListener listener:listeners) listener.onServersLoadFail("");
                        }
                    }
                });
            }
        }).start();
    }
    public void registerListener(ConnectManagerListener listener){
        // A duplicate is not added twice, but the replay below still runs for it.
        if (!listeners.contains(listener)) listeners.add(listener);
        switch (apiState){
            case API_STATE_NOTLOAD:
                break;
            case API_STATE_FAIL:
                listener.onServersLoadFail("");
                break;
            case API_STATE_LOADING:
                listener.onServersLoading();
                break;
            case API_STATE_SUCCESS:
                listener.onServersLoaded(serverConfigs);
                break;
        }
        if (currentServer!=null) {
            listener.onSelectServer(currentServer,false);
            // toResult=false separates this replay of stored state from live changes, which
            // changeState sends with true.
            listener.onVpnStateChange(state,currentServer,false);
        }
    }
    public boolean unRegisterListener(ConnectManagerListener listener){return listeners.remove(listener);}
    private Profile createProfileByServer(ServerInfo server){
        // Uses the first profile parsed from the share code; a code that yields none makes next()
        // throw NoSuchElementException. The profile is returned even when saving fails.
        Profile p = Profile.Companion.findAllUrls(server.getShareCode(), null).iterator().next();
        p.setName(server.getName());
        try {
            ProfileManager.INSTANCE.createProfile(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return p;
    }
    private void changeState(State state) {
        this.state = state;
        for(ConnectManagerListener listener:listeners)listener.onVpnStateChange(state,currentServer,true);
    }
    /**
     * Only state changes are acted on; the other service callbacks are left empty.
     */
    @Override public void stateChanged(State state, @Nullable String profileName, @Nullable String msg) { changeState(state);}
    @Override public void onServiceConnected(@NotNull IShadowsocksService service) {}
    @Override public void onServiceDisconnected() {}
    @Override public void onBinderDied() {}
    @Override public void trafficUpdated(long profileId, @NotNull TrafficStats stats) {}
    @Override public void trafficPersisted(long profileId) {}
    public boolean getCanStop() {return state.getCanStop();}

    public boolean startOrStop(Activity activity, ActivityResultLauncher<Void> vpnLaucher) {
        if (currentServer==null){
            Toast.makeText(activity,"Servers not loaded!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // A state that can be stopped stops the service; otherwise starting is handed to the
        // launcher. The method returns false only when no server is selected.
        if (state.getCanStop()) Core.INSTANCE.stopService();
        else vpnLaucher.launch(null);
        return true;
    }
    public boolean startOrReload(Activity activity, ActivityResultLauncher<Void> vpnLaucher) {
        if (currentServer==null){
            Toast.makeText(activity,"Servers not loaded!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reloading a running service is how a newly switched profile takes effect without a stop
        // and start.
        if (state.getCanStop()) Core.INSTANCE.reloadService();
        else vpnLaucher.launch(null);
        return true;
    }

    private static String decryptKaiser(String from, int key) {
        char[] characters = from.toCharArray();
        StringBuilder moved_text = new StringBuilder();
        for (char c : characters) {
            // Subtracts key from each UTF-16 unit, and the char cast wraps modulo 65536. For
            // example, a unit of 1000 with key 911 becomes 89.
            moved_text.append((char) (c - key));
        }
        return moved_text.toString();
    }
}
