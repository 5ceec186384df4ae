/*
 * Stand-in for Firebase Realtime Database's GenericTypeIndicator: GeoFire's code names this type
 * (to read a location back), so it must exist for GeoFire to load; the app reads no value through it.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
