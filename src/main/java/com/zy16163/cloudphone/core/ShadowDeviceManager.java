/*
 * Tracks named groups of shadow devices taken from game launch parameters, and which of those
 * groups have been handled. startShadowDevices fills a map from group name to ShadowInfo. Each
 * device list is split into a primary device and backups, and an auth request is built for them.
 * Callers then mark names handled, gather the devices of handled groups, or remove groups from the
 * map. The two collections are separate, so a name stays handled after its info is removed.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.hex.AuthRequest;
import com.quavino.gaming.hex.GameLaunchParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 记录启动的备用设备及其中已处理的设备
 */
public class ShadowDeviceManager {
    /**
     * Becomes true on the first startShadowDevices call and is never cleared, so isIdle only
     * reports whether start has ever run.
     */
    private boolean started=false;
    public ShadowDeviceManager(){}
    /**
     *在有备用设备的情况下，搜集，启动过的设备信息
     */
    private final HashMap<String, ShadowInfo> shadowInfos= new HashMap<>();
    /**
     * 已处理的备用设备名称集合
     */
    private final HashSet<String> handledDevices = new HashSet<>();
    public void startShadowDevices(GameLaunchParams launchParams){
        this.started=true;
        Iterator<String> iterator = launchParams.shadowDevices.keySet().iterator();
        while (iterator.hasNext()) {
            String shadowDeviceName=iterator.next();
            ShadowInfo shadowInfo = new ShadowInfo();
            List<String> realShadowDevice=launchParams.shadowDevices.get(shadowDeviceName);
            //备用设备列表为空时，跳过该项
            if(realShadowDevice==null||realShadowDevice.isEmpty()){
                Logger2.logArgs("Shadow", "no shadow devices, skip startOne",shadowDeviceName);
                // Skipped names get no map entry, so they never appear in getShadowDeviceNames.
                continue;
            }
            // The ShadowInfo keeps the same list object from launchParams. Example: [A, B, C]
            // gives device A, backups [B, C], and devices holding all three; a one-item list
            // leaves backups null.
            shadowInfo.devices =realShadowDevice;
            shadowInfo.device=realShadowDevice.get(0);
            if(realShadowDevice.size()<=1){
                shadowInfo.backupDevices=null;
            }else{
                /**
                 * 排除第一个，剩下的是备用
                 */
                shadowInfo.backupDevices=new ArrayList<>();
                for (int i = 1; i < realShadowDevice.size(); i++) {
                    shadowInfo.backupDevices.add(realShadowDevice.get(i));
                }
            }
            shadowInfo.auth= launchParams.getMobileAuth("30", shadowInfo.device, shadowInfo.backupDevices);
            // A name already in the map is overwritten, so calling start again replaces matching
            // groups and keeps the others.
            shadowInfos.put(shadowDeviceName,shadowInfo);
        }
    }
    /**
     * 可以认为是申请启动的备用设备
     */
    public Set<String> getShadowDeviceNames(){
        // Returns the map's live key view, which shrinks as groups are removed.
        return shadowInfos.keySet();
    }
    public boolean isIdle(){
        return !this.started;
    }
    public boolean isHandled(String name){
        return this.handledDevices.contains(name);
    }

    public static final class ShadowInfo{
        String device;
        List<String> devices;
        /**
         *在这里的备用
         */
        List<String> backupDevices;
        AuthRequest auth;
        PermissionResultListener callback =null;

    }
    /**
     * 收集所有已处理备用设备的设备列表
     */
    public List<String> collectHandledDevices(){
        List<String> allDevice =new ArrayList<>();
        // Handled names with no entry left in the map, such as ones already removed, add nothing.
        for(String shadowName: handledDevices){
            ShadowInfo powerKey=this.shadowInfos.get(shadowName);
            if(powerKey!=null&&powerKey.devices!=null){
                allDevice.addAll(powerKey.devices);
            }
        }
        return allDevice;
    }
    public void markHandled(String name){
       handledDevices.add(name);
    }
    public void clearHandled(){
        handledDevices.clear();
    }
    public ShadowInfo getShadowInfo(String name){
        return shadowInfos.get(name);
    }
    public Set<String> getHandledDevices(){
        return handledDevices;
    }
    /**
     * Names not in the map are ignored; the returned list holds only the entries actually removed,
     * and the handled set is left untouched.
     */
    public List<ShadowInfo> removeShadowInfos(Set<String> names){
        List<ShadowInfo> shadowUnused=new ArrayList<>();
        for(String name:names){
            ShadowInfo one =shadowInfos.remove(name);
            if(one!=null){
                shadowUnused.add(one);
            }
        }
        return shadowUnused;
    }
    /**
     * Live view of the map's values, not a snapshot.
     */
    public Collection<ShadowInfo> getShadowInfos(){
        return shadowInfos.values();
    }

}
