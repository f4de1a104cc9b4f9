/*
 * Map providers VMapView.getMap accepts; GOOGLE is the only one.
 */
package com.dalterex.app.core.libs.maps.modle;

public enum MapType {
    GOOGLE
}
