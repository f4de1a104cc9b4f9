package com.dalterex.app.core;

/**
 * The brand edition the app is built as (one build = one mode; the current one is
 * DalterexSDK.appMode).
 */
public enum AppMode {
    Viidure, Viidure_daping, aiguozhe, akeeyo, asanicam, aspiring, carpotato, changma, comcam,
    faninso, feichang, feixiang, finalcamx, fitcamx, gaadicam, geqimo, gocam, gosafe, heaboli,
    helloxd, honourrobot, hpmizhi, joyhouse, km99, kycam2, lenovo, lincoln, lingjing, looking,
    mgdvrpro, motocam, mufuvideo, navycrest, nicedvr, onreal, papago, pasens, pelseedashcam,
    peztio, redtiger, sargo, skycamm, suichepai, theta, veecar, wolfbox, wuling, xbhk, xiaoshuai,
    xiaoshuai_daping, yilu, yilu_daping, zjty;

    /** feature family: 0 none, 1 or 2 (rewritten from the camera's capability string) */
    public int modeType = 0;
    /** modeType before the capability string changed it; -1 while not saved */
    public int originalModeType = -1;
    public String label;
    /** number of the edition (its position here) */
    public int code;

    AppMode() {
        label = name();
        code = ordinal();
    }
}
