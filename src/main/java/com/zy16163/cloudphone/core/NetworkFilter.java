/*
 * Keeps network handles unique by remembering which name owns each handle and rewriting entries
 * whose handle is already taken. filter and filterList pass each entry through resolveInformation.
 * It tries the reported handle, then the name's hash, then the hash of handle plus name, and
 * registers the first that is free or already owned by the same name. Entries where all three
 * collide are dropped. The map lasts until clear; bypassFilter, first read from RtcConfig2, turns
 * filter, filterList and clear into pass-throughs.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtcncg.NetworkChangeDetector.NetworkInformation;

public class NetworkFilter {

    private final HashMap<Long, String> handleNames = new HashMap<>();

    public boolean bypassFilter = RtcConfig2.getConfig().networkFilterBypass;

    /**
     * Returns true when the handle is new (it is then recorded) or already maps to the same name.
     * Example: handle 100 registered as wlan0 makes a later rmnet0 on handle 100 return false.
     */
    private synchronized boolean registerHandle(long handle, String name) {
        if (!this.handleNames.containsKey(handle)) {
            this.handleNames.put(handle, name);
            RtcConfig2.getConfig().log("NetworkFilter", "inserted, name = " + name + ", handle = " + handle);
            return true;
        }
        String exists = this.handleNames.get(handle);
        if (exists != null && exists.equals(name)) {
            RtcConfig2.getConfig().log("NetworkFilter", "existed, name = " + name + ", handle = " + handle);
            return true;
        }
        return false;
    }

    // Tries the original handle first, then handles derived from the name; null if all collide.
    private NetworkInformation resolveInformation(NetworkInformation information) {
        String name = information.a;
        if (name == null || name.length() == 0) {
            // An empty or null name becomes "wlan" plus field d, e.g. d = 5 gives wlan5, so a
            // registered name is never empty.
            name = "wlan" + information.d;
        }
        if (registerHandle(information.d, name)) {
            return new NetworkInformation(name, information.b, information.c, information.d, information.e);
        }
        long nameHandle = name.hashCode();
        if (registerHandle(nameHandle, name)) {
            return new NetworkInformation(name, information.b, information.c, nameHandle, information.e);
        }
        // The fallback key concatenates before hashing, e.g. 100 and rmnet0 hash the string
        // 100rmnet0; the int hash is widened to long.
        long lastHandle = (information.d + name).hashCode();
        if (registerHandle(lastHandle, name)) {
            return new NetworkInformation(name, information.b, information.c, lastHandle, information.e);
        }
        RtcConfig2.getConfig().log("NetworkFilter", "wrong network-handle, skipping name = " + name + ", handle = " + information.d);
        return null;
    }

    public synchronized void clear() {
        if (this.bypassFilter) {
            return;
        }
        this.handleNames.clear();
    }

    public List<NetworkInformation> filterList(List<NetworkInformation> information) {
        if (this.bypassFilter) {
            return information;
        }
        List<NetworkInformation> out = new ArrayList<>();
        for (NetworkInformation info : information) {
            NetworkInformation result = resolveInformation(info);
            if (result != null) {
                out.add(result);
            }
        }
        return out;
    }

    public NetworkInformation filter(NetworkInformation information) {
        if (this.bypassFilter) {
            return information;
        }
        return resolveInformation(information);
    }
}
