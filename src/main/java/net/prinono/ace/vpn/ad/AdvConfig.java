/*
 * Gson-bound holder for the remote ad config, which AdUtil.init copies into its static fields.
 * Fields absent from the JSON keep Java defaults (0, false, null).
 */
package net.prinono.ace.vpn.ad;

public class AdvConfig {
    /**
     * When this is empty, AdUtil skips the Facebook SDK setup.
     */
    private String fbId;
    /**
     * 最大点击数
     */
    private int    clickLimit;
    /**
     * Minimum gap between interstitials in seconds, since AdUtil multiplies it by 1000.
     */
    private int    interval;
    /**
     * 最大展示数
     */
    private int    showLimit;
    /**
     * 关闭广告
     */
    private boolean closeAd;
    /**
     * 在这些版本里需要关闭广告
     */
    private int[] closeVersions;

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public int getClickLimit() {
        return clickLimit;
    }

    public void setClickLimit(int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    public boolean isCloseAd() {
        return closeAd;
    }

    public void setCloseAd(boolean closeAd) {
        this.closeAd = closeAd;
    }

    /**
     * Returns the stored array itself, which AdUtil then keeps as its version list.
     */
    public int[] getCloseVersions() {
        return closeVersions;
    }

    public void setCloseVersions(int[] closeVersions) {
        this.closeVersions = closeVersions;
    }
}
