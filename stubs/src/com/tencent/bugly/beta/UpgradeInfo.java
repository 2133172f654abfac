package com.tencent.bugly.beta;

/**
 * Stand-in for Bugly's description of a new version.
 */
public class UpgradeInfo {
    public String title;
    public String versionName;
    public long fileSize;
    public long publishTime;
    public String newFeature;
    public String apkUrl;
}
