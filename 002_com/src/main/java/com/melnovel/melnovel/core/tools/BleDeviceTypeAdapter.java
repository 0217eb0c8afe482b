/*
 * Converts a BleDevice to and from JSON as a Gson-style TypeAdapter. write emits model, mac, an
 * empty cUuid, protocolType, state and a nested advertisementData object whose manufacturer bytes
 * are URL-safe Base64 without padding. read accepts that shape back, and also accepts padded
 * standard Base64 and a comma-joined UUID string. It rebuilds the device from mac, model and a
 * key-to-value map passed to AdvertisementData. state and cUuid are not restored from JSON, and
 * protocolType is always set to ble.
 */
package com.melnovel.melnovel.core.tools;

import android.util.Base64;

import com.melnovel.gson.TypeAdapter;
import com.melnovel.gson.stream.JsonReader;
import com.melnovel.gson.stream.JsonToken;
import com.melnovel.gson.stream.JsonWriter;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleDeviceTypeAdapter extends TypeAdapter<BleDevice> {
    @Override
    public void write(JsonWriter out, BleDevice value) throws IOException {
        out.beginObject();

        out.name("model").value(value.getModel());
        out.name("mac").value(value.getMac());

        // cUuid is always written as an empty string, and read skips it.
        out.name("cUuid").value("");
        out.name("protocolType").value(value.protocolType.name());
        out.name("state").value(value.state);

        out.name("advertisementData");
        out.beginObject();
        out.name("kCBAdvDataLocalName").value(value.advertisementData.getkCBAdvDataLocalName());
        out.name("kCBAdvDataRxPrimaryPHY").value(value.advertisementData.getkCBAdvDataRxPrimaryPHY());
        out.name("kCBAdvDataRxSecondaryPHY").value(value.advertisementData.getkCBAdvDataRxSecondaryPHY());
        out.name("kCBAdvDataIsConnectable").value(value.advertisementData.iskCBAdvDataIsConnectable());
        out.name("kCBAdvDataTimestamp").value(value.advertisementData.getkCBAdvDataTimestamp());
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_PADDING drops trailing '='
        // characters, so 2 bytes encode to 3 characters instead of 4. read uses the absence of '='
        // to choose this decoding.
        String s = Base64.encodeToString(value.advertisementData.getkCBAdvDataManufacturerData(), Base64.URL_SAFE | Base64.NO_PADDING);
        out.name("kCBAdvDataManufacturerData").value(s);

        out.name("kCBAdvDataServiceUUIDs");
        out.beginArray();
        // A null UUID list still writes an empty array, so this key always holds an array in the
        // output.
        if(value.advertisementData.getkCBAdvDataServiceUUIDs()!= null){
            value.advertisementData.getkCBAdvDataServiceUUIDs().forEach(uuid -> {
                // The forEach lambda cannot throw the checked IOException, so it is wrapped and
                // leaves write as an unchecked RuntimeException.
                try {
                    out.value(uuid.toString());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        out.endArray();

        out.name("kCBAdvDataRemoteId").value(value.advertisementData.getkCBAdvDataRemoteId());
        out.endObject();
        out.endObject();
    }

    @Override
    public BleDevice read(JsonReader in) throws IOException {
        // Each of these stays null if its key is absent, and the BleDevice constructor then
        // receives null for it.
        String mac = null;
        String model = null;
        AdvertisementData advertisementData = null;
        in.beginObject();
        while (in.hasNext()) {
            String nextName = in.nextName();
            switch (nextName) {
                case "model":{
                    model = in.nextString();
                    break;
                }
                case "mac":{
                    mac = in.nextString();
                    break;
                }
                case "advertisementData":{
                    // Values are stored under their JSON key with the type each case reads:
                    // byte[], List<String>, Boolean, Double, String or Integer. AdvertisementData
                    // receives this map as it stands.
                    Map<String,Object> map = new HashMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        String key = in.nextName();
                        switch (key) {
                            case "kCBAdvDataManufacturerData":{
                                String value = in.nextString();
                                byte[] b;
                                // A trailing '=' marks padded standard Base64. A value without it
                                // is decoded as the URL-safe unpadded form that write produces.
                                if(value.endsWith("=")){
                                    b = Base64.decode(value, Base64.DEFAULT);
                                }else {
                                    b = Base64.decode(value, Base64.URL_SAFE | Base64.NO_PADDING);
                                }
                                map.put(key,b);
                                break;
                            }
                            case "kCBAdvDataServiceUUIDs":{
                                // write emits an array, but a single comma-separated string such
                                // as "a,b" is also accepted and becomes ["a","b"]. A null or any
                                // other token is skipped, which leaves the key out of the map.
                                if (in.peek() == JsonToken.BEGIN_ARRAY) {
                                    List<String> strings = new ArrayList<>();
                                    in.beginArray(); // 开始解析数组
                                    while (in.hasNext()) {
                                        strings.add(in.nextString()); // 读取数组中的每个字符串
                                    }
                                    in.endArray(); // 结束解析数组
                                    map.put(key,strings);
                                } else if(in.peek() == JsonToken.STRING){
                                    String str = in.nextString();
                                    List<String> strings = Arrays.asList(str.split(","));
                                    map.put(key,strings);
                                } else {
                                    in.skipValue();
                                }
                                break;
                            }
                            case "kCBAdvDataIsConnectable":{
                                map.put(key,in.nextBoolean());
                                break;
                            }
                            case "kCBAdvDataTimestamp":{
                                map.put(key,in.nextDouble());
                                break;
                            }
                            case "kCBAdvDataRemoteId":{
                                map.put(key,in.nextString());
                                break;
                            }
                            case "kCBAdvDataLocalName":{
                                map.put(key,in.nextString());
                                break;
                            }
                            case "kCBAdvDataRxPrimaryPHY":{
                                map.put(key,in.nextInt());
                                break;
                            }
                            case "kCBAdvDataRxSecondaryPHY":{
                                map.put(key,in.nextInt());
                                break;
                            }
                            // Unknown keys inside advertisementData are skipped so they do not
                            // stop parsing. The missing break has no effect because default is the
                            // last case.
                            default:{
                                in.skipValue();
                            }
                        }
                    }
                    in.endObject();
                    advertisementData = new AdvertisementData(map);
                    break;
                }
                // Top-level keys that read does not use, including cUuid, protocolType and state,
                // are skipped.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        BleDevice bleDevice = new BleDevice(mac,model,advertisementData);
        // protocolType is not read from JSON, so every device built here is marked ble.
        bleDevice.protocolType = ProtocolType.ble;
        return bleDevice;
    }
}
