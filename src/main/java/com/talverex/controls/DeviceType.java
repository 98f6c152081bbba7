/*
 * Device kinds; the controls screens filter on room and tank sensors.
 */
package com.talverex.controls;

public enum DeviceType {
    ROOM_SENSOR,
    TANK_SENSOR,
    RELAY_UNIT
}
