/*
 * Holds one BLE advertisement in a platform-neutral form keyed by iOS-style names. One constructor
 * fills it from a map of kCBAdvData keys. When that map carries no manufacturer data or service
 * UUIDs, it builds them for certain model names from the local name and remote ID, so downstream
 * parsing sees the same shape for those models. The other constructor copies an Android
 * ScanResult. toMap writes the same keys back, with UUIDs as strings, so its output can be fed to
 * the map constructor again.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.m;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementData implements Serializable {

    // core fields
    public String localName;                                  // iOS: 系统名; Android: 系统名

    public int rxPrimaryPhy;                                  // iOS only, Android = 1
    public int rxSecondaryPhy;                                // iOS only, Android = 2

    public boolean connectable;                               // iOS only, Android = true
    public double timestamp;

    public byte[] manufacturerData;

    public List serviceUuids;

    public String remoteId;

    /**
     * Absent keys take the defaults given; a key present with a value of the wrong boxed type
     * fails the cast with ClassCastException, so the PHY values must be Integer, the flag Boolean
     * and the timestamp Double.
     */
    public AdvertisementData(Map<String, Object> map) {
        // iOS params
        this.localName = (String) map.getOrDefault("kCBAdvDataLocalName", "");
        this.rxPrimaryPhy = (int) map.getOrDefault("kCBAdvDataRxPrimaryPHY", 0);
        this.rxSecondaryPhy = (int) map.getOrDefault("kCBAdvDataRxSecondaryPHY", 0);
        this.connectable = (Boolean) map.getOrDefault("kCBAdvDataIsConnectable", false);
        this.timestamp = (double) map.getOrDefault("kCBAdvDataTimestamp", 0.0);
        // Upper-casing here means the MAC text used below is uppercase, e.g. aa:bb:cc:dd:ee:ff
        // becomes AA:BB:CC:DD:EE:FF before the colons are stripped.
        this.remoteId = ((String) map.getOrDefault("kCBAdvDataRemoteId", "")).toUpperCase();

        // 没有厂商数据时按型号构造广播数据
        byte[] manuBytes = (byte[]) map.getOrDefault("kCBAdvDataManufacturerData", new byte[0]);
        // Caller-supplied manufacturer bytes are kept as they are; the bytes are built only for an
        // empty or missing array.
        if(manuBytes.length > 0) {
            this.manufacturerData = manuBytes;
        } else {
            // The model key is element 0 of m.alpha applied to the local name, which defaults to
            // the empty string when absent.
            switch (m.alpha(this.localName) [0]) {
                case "E5100YD1":
                case "E5200YA":
                case "E5200YC":
                case "E5100YC":{
                    String localNameHex = ByteTool.bytesToHex(this.localName.getBytes());
                    String remoteIdHex = ByteTool.bytesToHex(this.remoteId.getBytes());
                    Map<String, String> companyMap = new HashMap<>();{
                        companyMap.put("E5200YC", "5434");
                        companyMap.put("E5100YC", "5431");
                        companyMap.put("E5200YA", "5433");
                        companyMap.put("E5100YD1", "5441");
                    }
                    // All four case labels are keys of companyMap, so the 5404 default is never
                    // used in this branch; E5200YC, for example, yields 5434.
                    String company = companyMap.getOrDefault(m.alpha(this.localName) [0], "5404");

                    String standField = "02010603020F18";
                    // Only E5100YD1 appends 13; the other three models append 12.
                    standField += m.alpha(this.localName) [0].equals("E5100YD1") ? "13" : "12";

                    String localNameField = "09";
                    localNameField += localNameHex;

                    String standField0 = "1DFF";
                    standField0 += company;
                    standField0 += "3030303030303030303030303000";
                    standField0 += remoteIdHex;

                    // Segment order is fixed: stand field, then name field, then the block
                    // carrying the company code and the remote ID's text bytes.
                    String hex = standField + localNameField + standField0;
                    this.manufacturerData = ByteTool.hexStringToByteArray(hex);
                }
                break;
                case "E263":
                case "MY_SCALE":
                case "AAA002":
                case "icomon": {
                    String hex = "0201060303B0FF0A09453236332D3030353409FFAC27";
                    byte[] bytes0 = ByteTool.hexStringToByteArray(hex);
                    // Stripping colons turns a remote ID such as AA:BB:CC:DD:EE:FF into
                    // AABBCCDDEEFF, which is parsed to bytes and passed through
                    // ByteTool.revertBytes before ByteTool.zipBytes joins it after the fixed
                    // template.
                    String mac = this.remoteId.replace(":", "");
                    byte[] macBytes = ByteTool.revertBytes(ByteTool.hexStringToByteArray(mac));
                    byte[] zip = ByteTool.zipBytes(bytes0, macBytes);
                    this.manufacturerData = zip;
                }
                break;
                case "22071":
                case "E22017": {
                    String localNameHex = ByteTool.bytesToHex(this.localName.getBytes());
                    String mac = this.remoteId.replace(":", "");
                    byte[] macBytes = ByteTool.revertBytes(ByteTool.hexStringToByteArray(mac));

                    String pre1 = "0201060C09";
                    String pre2 = "0302B0FF0302301511FFAC28";
                    String pre3 = "337102230A0119190000000000000000000000000000000000000000";
                    // The MAC bytes, handled as in the scale branch, sit between the second and
                    // third fixed hex segments, after the name's text bytes.
                    String hex = pre1 + localNameHex + pre2 + ByteTool.bytesToHex(macBytes) + pre3;
                    byte[] bytes0 = ByteTool.hexStringToByteArray(hex);
                    this.manufacturerData = bytes0;
                }
                break;
                default:
                    // Unrecognised models get an empty array rather than null, so manufacturerData
                    // is set on every path through this constructor.
                    this.manufacturerData = new byte[] {};
                    break;
            }
        }

        // service uuids
        List uuids = (List<String>) map.getOrDefault("kCBAdvDataServiceUUIDs", new ArrayList<>());
        // Each supplied UUID string goes through ParcelUuid.fromString, which throws
        // IllegalArgumentException for malformed text.
        if(!uuids.isEmpty()){
            this.serviceUuids = new ArrayList<>();
            for(String uuid : (List<String>) uuids) {
                this.serviceUuids.add(ParcelUuid.fromString(uuid));
            }
        } else {
            // With no supplied UUIDs, only the scale-type names get the two fixed service UUIDs;
            // every other name leaves serviceUuids null. Arrays.asList gives a fixed-size list, so
            // adding to it throws UnsupportedOperationException.
            switch (m.alpha(this.localName) [0]) {
                case "E263":
                case "22071":
                case "E22017":
                case "MY_SCALE":
                case "AAA002":
                case "icomon": {
                    this.serviceUuids = Arrays.asList(ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"),
                            ParcelUuid.fromString("00001530-0000-1000-8000-00805f9b34fb"));
                }
                break;
                default: break;
            }
        }
    }

    /**
     * Android path: PHY values and connectable are fixed, timestamp is the scan time in
     * nanoseconds widened to double, and manufacturerData holds the whole raw scan record rather
     * than only the manufacturer field.
     */
    public AdvertisementData(ScanResult scanResult) {
        this.localName = scanResult.getScanRecord().getDeviceName();
        this.rxPrimaryPhy = 1;
        this.rxSecondaryPhy = 2;
        this.connectable = true;
        this.timestamp = scanResult.getTimestampNanos();
        this.manufacturerData = scanResult.getScanRecord().getBytes();
        this.remoteId = scanResult.getDevice().getAddress().toUpperCase();
        // service uuids
        this.serviceUuids = scanResult.getScanRecord().getServiceUuids();
    }

    public String getkCBAdvDataLocalName() {
        return localName;
    }

    public void setkCBAdvDataLocalName(String localName) {
        this.localName = localName;
    }

    public int getkCBAdvDataRxPrimaryPHY() {
        return rxPrimaryPhy;
    }

    public void setkCBAdvDataRxPrimaryPHY(int rxPrimaryPhy) {
        this.rxPrimaryPhy = rxPrimaryPhy;
    }

    public int getkCBAdvDataRxSecondaryPHY() {
        return rxSecondaryPhy;
    }

    public void setkCBAdvDataRxSecondaryPHY(int rxSecondaryPhy) {
        this.rxSecondaryPhy = rxSecondaryPhy;
    }

    public boolean iskCBAdvDataIsConnectable() {
        return connectable;
    }

    public void setkCBAdvDataIsConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public double getkCBAdvDataTimestamp() {
        return timestamp;
    }

    public void setkCBAdvDataTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getkCBAdvDataManufacturerData() {
        return manufacturerData;
    }

    public void setkCBAdvDataManufacturerData(byte[] manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    public List<ParcelUuid> getkCBAdvDataServiceUUIDs() {
        return serviceUuids;
    }

    public void setkCBAdvDataServiceUUIDs(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public String getkCBAdvDataRemoteId() {
        return remoteId;
    }

    public void setkCBAdvDataRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Map<String, Object> toMap() {
        // 初始化 Map
        Map<String, Object> map = new HashMap<>();

        // 设置属性
        map.put("kCBAdvDataLocalName", this.localName);
        map.put("kCBAdvDataRxPrimaryPHY", this.rxPrimaryPhy);
        map.put("kCBAdvDataRxSecondaryPHY", this.rxSecondaryPhy);
        map.put("kCBAdvDataIsConnectable", this.connectable);
        map.put("kCBAdvDataTimestamp", this.timestamp);
        map.put("kCBAdvDataManufacturerData", this.manufacturerData);
        List<String> serviceUuidsList = new ArrayList<String>();
        // A null serviceUuids, as the map constructor leaves for unrecognised names, is written as
        // an empty list.
        if (this.serviceUuids != null) {
            for(ParcelUuid uuid : (List<ParcelUuid>) this.serviceUuids) {
                serviceUuidsList.add(uuid.toString());
            }
        }
        map.put("kCBAdvDataServiceUUIDs", serviceUuidsList);
        map.put("kCBAdvDataRemoteId", this.remoteId);

        return map;
    }
}
