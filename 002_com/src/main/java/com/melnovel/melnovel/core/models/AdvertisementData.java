/*
 * Holds one Bluetooth LE advertisement, built either from a map keyed by "kCBAdvData…" strings or
 * from an Android ScanResult, and turned back into a map of the same keys by toMap. When the map
 * carries no manufacturer data, the map constructor builds raw advertisement bytes itself from the
 * device type (the localName part before CommConfig.SPLITSTR) and remoteId. When the map has no
 * service UUIDs, it fills in a fixed pair for some of those types. The getters and setters just
 * read and write the public fields under the key-style names.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.melnovel.melnovel.core.configs.CommConfig;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementData implements Serializable {
    public String localName;
    public int rxPrimaryPhy;
    public int rxSecondaryPhy;
    public boolean connectable;
    /**
     * Units depend on the source: whatever the map held, or the scan result's nanosecond count.
     */
    public double timestamp;
    /**
     * Holds raw advertisement bytes: the map's value, a record built below, the whole scan record,
     * or an empty array, and never null after the map constructor.
     */
    public byte[] manufacturerData;
    /**
     * Holds ParcelUuid elements from both constructors; stays null when the map has none and the
     * type has no default pair.
     */
    public List serviceUuids;
    public String remoteId;

    public AdvertisementData(Map<String, Object> map){
        // Each default applies only when the key is absent; a key mapped to null or to a value of
        // another type makes its cast or unboxing throw.
        localName = (String) map.getOrDefault("kCBAdvDataLocalName", "");
        rxPrimaryPhy = (int) map.getOrDefault("kCBAdvDataRxPrimaryPHY", 0);
        rxSecondaryPhy = (int) map.getOrDefault("kCBAdvDataRxSecondaryPHY", 0);
        connectable = (boolean) map.getOrDefault("kCBAdvDataIsConnectable", false);
        timestamp = (double) map.getOrDefault("kCBAdvDataTimestamp", 0.0);
        remoteId = (String) map.getOrDefault("kCBAdvDataRemoteId", "");
        byte [] manufacturerDatd = (byte[])map.getOrDefault("kCBAdvDataManufacturerData", new byte []{});
        if(manufacturerDatd.length > 0){
            manufacturerData = manufacturerDatd;
        }else {
            // No manufacturer data supplied: build a synthetic advertisement record for known device types
            String type = localName.split(CommConfig.SPLITSTR)[0];
            switch (type) {
                case "AAA002": {
                    byte[] bleAddr = ByteTool.hexStringToByteArray("0201060303B0FF0A09453236332D3030353409FFAC27");
                    // Colons are stripped so "AA:BB:…" parses as hex; the result goes through
                    // ByteTool.revertBytes before ByteTool.zipBytes joins it with the fixed
                    // prefix. This branch and the icomon/E263/MY_SCALE branch build identical
                    // bytes.
                    byte[] revMacAddr = ByteTool.revertBytes(ByteTool.hexStringToByteArray(remoteId.replace(":","")));
                    manufacturerData = ByteTool.zipBytes(bleAddr, revMacAddr);
                }
                break;
                case "E22017":
                case "22071": {
                    // getBytes() uses the platform default charset, and the name's bytes are
                    // spliced into the record as hex.
                    String nameHex = ByteTool.bytesToHex(this.localName.getBytes());
                    byte[] revMacAddr = ByteTool.revertBytes(ByteTool.hexStringToByteArray(remoteId.replace(":","")));
                    String bleAddr = "0201060C09" + nameHex + "0302B0FF0302301511FFAC28" + ByteTool.bytesToHex(revMacAddr) + "337102230A0119190000000000000000000000000000000000000000";
                    manufacturerData = ByteTool.hexStringToByteArray(bleAddr);
                }
                break;
                case "icomon":
                case "E263":
                case "MY_SCALE": {
                    byte[] bleAddr = ByteTool.hexStringToByteArray("0201060303B0FF0A09453236332D3030353409FFAC27");
                    byte[] revMacAddr = ByteTool.revertBytes(ByteTool.hexStringToByteArray(remoteId.replace(":","")));
                    manufacturerData = ByteTool.zipBytes(bleAddr, revMacAddr);
                }
                break;
                case "E5100YC":
                case "E5200YC":
                case "E5200YA":
                case "E5100YD1": {
                    String nameHex = ByteTool.bytesToHex(this.localName.getBytes());
                    // Unlike the other branches, this hex-encodes remoteId's characters, colons
                    // included, rather than parsing it as hex.
                    String macHex = ByteTool.bytesToHex(remoteId.getBytes());
                    Map enterallIdMap = new HashMap();
                    enterallIdMap.put("E5200YC", "5434");
                    enterallIdMap.put("E5100YC", "5431");
                    enterallIdMap.put("E5200YA", "5433");
                    enterallIdMap.put("E5100YD1", "5441");
                    // The byte after the fixed prefix is "13" only for E5100YD1 and "12"
                    // otherwise; the four-character id comes from the map above, one entry per
                    // type of this case.
                    String bleAddr = "02010603020F18" + (type.equals("E5100YD1") ? "13" : "12") + "09" + nameHex + "1DFF" + enterallIdMap.getOrDefault(type, "5404") + "3030303030303030303030303000" + macHex;
                    byte[] addressBytes = ByteTool.hexStringToByteArray(bleAddr);

                    manufacturerData = addressBytes;
                }
                break;
                default:
                    // Unknown types get an empty array rather than null, so callers reading
                    // manufacturerData never see null from this constructor.
                    manufacturerData = new byte[]{};
            }
        }
        List<String> services = (List<String>) map.getOrDefault("kCBAdvDataServiceUUIDs", new ArrayList<>());
        if(!services.isEmpty()){
            serviceUuids = new ArrayList<>();
            for (String uuid:services) {
                // ParcelUuid.fromString throws IllegalArgumentException on a malformed string,
                // which aborts construction.
                ParcelUuid serviceUuid = ParcelUuid.fromString(uuid);
                serviceUuids.add(serviceUuid);
            }
        }else{
            String type = localName.split(CommConfig.SPLITSTR)[0];
            switch (type){
                case "icomon":
                case "E263":
                case "22071":
                case "E22017":
                case "MY_SCALE":
                case "AAA002":
                    // Arrays.asList gives a fixed-size list, so later add calls on serviceUuids
                    // would throw. The E5… types are not listed, so their serviceUuids stay null.
                    serviceUuids = Arrays.asList(ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"), ParcelUuid.fromString("00001530-0000-1000-8000-00805f9b34fb"));
                    break;
            }
        }
    }

    public AdvertisementData(ScanResult scanResult) {
        localName = scanResult.getScanRecord().getDeviceName();
        // Both PHY values are fixed constants and are not read from the scan result.
        rxPrimaryPhy = BluetoothDevice.PHY_LE_1M;
        rxSecondaryPhy = BluetoothDevice.PHY_LE_2M;
        connectable = true;
        // getTimestampNanos is nanoseconds since boot, stored as a double.
        timestamp = scanResult.getTimestampNanos();
        // getBytes returns the whole raw scan record, not just the manufacturer-specific section.
        manufacturerData = scanResult.getScanRecord().getBytes();
        remoteId = scanResult.getDevice().getAddress();
        List<ParcelUuid> services= scanResult.getScanRecord().getServiceUuids();
        serviceUuids = services;
    }
    public String getkCBAdvDataLocalName() {
        return localName;
    }

    public void setkCBAdvDataLocalName(String kCBAdvDataLocalName) {
        this.localName = kCBAdvDataLocalName;
    }

    public int getkCBAdvDataRxPrimaryPHY() {
        return rxPrimaryPhy;
    }

    public void setkCBAdvDataRxPrimaryPHY(int kCBAdvDataRxPrimaryPHY) {
        this.rxPrimaryPhy = kCBAdvDataRxPrimaryPHY;
    }

    public int getkCBAdvDataRxSecondaryPHY() {
        return rxSecondaryPhy;
    }

    public void setkCBAdvDataRxSecondaryPHY(int kCBAdvDataRxSecondaryPHY) {
        this.rxSecondaryPhy = kCBAdvDataRxSecondaryPHY;
    }

    public boolean iskCBAdvDataIsConnectable() {
        return connectable;
    }

    public void setkCBAdvDataIsConnectable(boolean kCBAdvDataIsConnectable) {
        this.connectable = kCBAdvDataIsConnectable;
    }

    public double getkCBAdvDataTimestamp() {
        return timestamp;
    }

    public void setkCBAdvDataTimestamp(double kCBAdvDataTimestamp) {
        this.timestamp = kCBAdvDataTimestamp;
    }

    public byte[] getkCBAdvDataManufacturerData() {
        return manufacturerData;
    }

    public void setkCBAdvDataManufacturerData(byte[] kCBAdvDataManufacturerData) {
        this.manufacturerData = kCBAdvDataManufacturerData;
    }

    public List<ParcelUuid> getkCBAdvDataServiceUUIDs() {
        return serviceUuids;
    }

    public void setkCBAdvDataServiceUUIDs(List<ParcelUuid> kCBAdvDataServiceUUIDs) {
        this.serviceUuids = kCBAdvDataServiceUUIDs;
    }

    public String getkCBAdvDataRemoteId() {
        return remoteId;
    }

    public void setkCBAdvDataRemoteId(String kCBAdvDataRemoteId) {
        this.remoteId = kCBAdvDataRemoteId;
    }

    /**
     * Reverses the map constructor under the same keys, so a map produced here can be passed back
     * to it.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kCBAdvDataLocalName", localName);
        map.put("kCBAdvDataRxPrimaryPHY", rxPrimaryPhy);
        map.put("kCBAdvDataRxSecondaryPHY", rxSecondaryPhy);
        map.put("kCBAdvDataIsConnectable", connectable);
        map.put("kCBAdvDataTimestamp", timestamp);
        // The array is put by reference, so changing it through the map also changes this object's
        // field.
        map.put("kCBAdvDataManufacturerData", manufacturerData);
        ArrayList<String> services = new ArrayList<>();
        // Null serviceUuids becomes an empty list. UUIDs are stored as strings, which the map
        // constructor parses back with ParcelUuid.fromString.
        if (serviceUuids != null) {
            for (ParcelUuid uuid : (List<ParcelUuid>) serviceUuids) {
                services.add(uuid.toString());
            }
        }
        map.put("kCBAdvDataServiceUUIDs", services);
        map.put("kCBAdvDataRemoteId", remoteId);
        return map;
    }
}
