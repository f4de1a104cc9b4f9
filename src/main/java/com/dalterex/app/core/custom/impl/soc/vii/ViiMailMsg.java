package com.dalterex.app.core.custom.impl.soc.vii;

/**
 * Events the camera pushes on its mail-box socket (the names it sends).
 */
public enum ViiMailMsg {
    FILE_DEL
}
