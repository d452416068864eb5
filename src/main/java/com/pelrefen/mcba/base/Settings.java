/*
 * Keeps app-wide constants behind one eagerly built singleton; only the server address can change,
 * and since callers reach it through getInstance, setServerAddress changes what every later
 * getServerAddress call returns, as the earn-and-spend test does.
 */
package com.pelrefen.mcba.base;

public class Settings {
    private static final Settings instance = new Settings();
    private String serverAddress = "https://app-backend.example/MCBA-MasterServer/";

    public static Settings getInstance() {
        return instance;
    }

    public String getAppName() {
        return "Reward Scanner";
    }

    public String getGcmKey() {
        return "4711";
    }

    public String getPREF_NAME() {
        return "rewards_prefs";
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
}
