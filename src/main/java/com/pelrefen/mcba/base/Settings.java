package com.pelrefen.mcba.base;

public class Settings {
    private static final Settings instance = new Settings();
    private final String appName = "Reward Scanner";
    private final String gcmKey = "4711";
    private final String PREF_NAME = "rewards_prefs";

    public static Settings getInstance() {
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getGcmKey() {
        return gcmKey;
    }

    public String getPREF_NAME() {
        return PREF_NAME;
    }
}
