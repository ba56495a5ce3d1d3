/*
 * Fixed settings for the app: its id, backend endpoint URLs built from a host that a system
 * property can replace, and ad unit ids. IS_PRODUCTION chooses between the production and test
 * unit for each ad slot when the class initializes.
 */
package net.prinono.ace.vpn.util;

public class Constants {
    public final static boolean IS_PRODUCTION = true;

    public final static int APP_ID=901;
    //API: the system property ace.host points the app at other servers, such as a stand-in
    public final static String API_HOST = System.getProperty("ace.host", "https://api.example");
    /**
     * The query string ends with appId so that VpnConnectionManager can append "&usetime=..."
     * directly.
     */
    public final static String API_SERVERS=
            API_HOST+"/api/v1/vp/servers?appId="+APP_ID;
    public final static String API_ADV_CONFIG=
            API_HOST+"/api/v1/system-config/find-name?name=adv_config_vpn_"+APP_ID;

    //Ad
    public final static String AD_NATIVE_MAIN_TEST = "ca-app-pub-3940256099942544/2247696110";
    public final static String AD_NATIVE_MAIN_PRO = "ca-app-pub-0000000000000000/0000000001";

    public final static String AD_NATIVE_RESULT_TEST = "ca-app-pub-3940256099942544/2247696110";
    public final static String AD_NATIVE_RESULT_PRO = "ca-app-pub-0000000000000000/0000000002";

    public final static String AD_INTER_TEST = "ca-app-pub-3940256099942544/1033173712";
    public final static String AD_INTER_PRO = "ca-app-pub-0000000000000000/0000000003";

    /**
     * Because IS_PRODUCTION is a compile-time true, these three take the _PRO ids; setting it to
     * false switches every slot to its _TEST id at once.
     */
    public final static String AD_NATIVE_MAIN = IS_PRODUCTION?AD_NATIVE_MAIN_PRO:AD_NATIVE_MAIN_TEST;
    public final static String AD_NATIVE_RESULT = IS_PRODUCTION?AD_NATIVE_RESULT_PRO:AD_NATIVE_RESULT_TEST;
    public final static String AD_INTER = IS_PRODUCTION?AD_INTER_PRO:AD_INTER_TEST;

}
