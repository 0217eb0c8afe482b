/*
 * Decodes one UTF-8 JSON message held in the amount bytes into a result map, plus a CmdType stored
 * in balance, then hands the map to the callback. Every non-empty message gets the check name and
 * code of LocalCheckEnum.Ch. The "Type" field then selects start, battery, an error, message or
 * result by mode, or a history record. Any other Type leaves balance as unknown.
 */
package com.melnovel.melnovel.platforms.ld;

import com.melnovel.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import melnovel.d;

public class DecodeLd extends d {

    public final Gson gson = new Gson();

    public DecodeLd(byte[] datas) {
        amount = datas;
    }

    @Override
    public final void alpha(DecodeInterface decodeInterface) {

        ByteTool.bytesToHex(amount);

        // An empty payload returns early, so the callback is not called and balance keeps its
        // earlier value.
        if (amount.length == 0) return;
        String string = ByteTool.bytesToUtf8(amount);
        HashMap<String, String> map = gson.fromJson(string, HashMap.class);
        HashMap<String, Object> resultMap = new HashMap<>();
        LocalCheckEnum checkFrom = LocalCheckEnum.Ch;
        resultMap.put("check", checkFrom.getZhName());
        resultMap.put("checkCode", String.valueOf(checkFrom.getCode()));
        balance = CmdType.unknown;
        // A message without "Type" throws NullPointerException here, after the check fields were
        // filled but before the callback.
        switch (Objects.requireNonNull(map.get("Type"))) {
            case "0":
                balance = CmdType.start;
                break;
            case "3": {
                balance = CmdType.battery;
                String[] batteries = {"0", "5", "20", "90", "100"};
                // A missing BATT defaults to "2", which selects "20"; a non-numeric BATT throws
                // NumberFormatException.
                Integer index = Integer.valueOf(map.getOrDefault("BATT", "2"));
                // Clamps the index to 0..4, e.g. BATT 7 gives "100" and BATT -1 gives "0".
                index = Math.max(0, Math.min(index, batteries.length - 1));
                resultMap.put("battery", batteries[index]);
                break;
            }
            case "4": {
                Integer currentStatus = Integer.valueOf(map.getOrDefault("mode", "0"));
                // Modes 1 to 4 are errors and 100 to 104 are messages. Both look up the mode
                // string in InfoLd.alpha and copy that ErrorObj's map, with ErrorObj.noFound for
                // absent keys.
                if (currentStatus == 1 || currentStatus == 2 || currentStatus == 3 || currentStatus == 4) {
                    balance = CmdType.error;


                    String key = currentStatus.toString();
                    ErrorObj errorObj = (ErrorObj) InfoLd.alpha.getOrDefault(key, ErrorObj.noFound);
                    resultMap.putAll(errorObj.toMap());
                } else if (currentStatus == 100 || currentStatus == 101 || currentStatus == 102 || currentStatus == 103 || currentStatus == 104) {
                    balance = CmdType.message;

                    String key = currentStatus.toString();
                    ErrorObj errorObj = (ErrorObj) InfoLd.alpha.getOrDefault(key, ErrorObj.noFound);
                    resultMap.putAll(errorObj.toMap());
                } else if (currentStatus == 105) {
                    // Result becomes value with an ng/ml unit, and Item, defaulting to "CRP",
                    // fills both strip and stripName.
                    balance = CmdType.result;
                    resultMap.put("value", map.getOrDefault("Result", "0"));
                    resultMap.put("unit", new KV("0", "ng/ml", ""));
                    resultMap.put("strip", map.getOrDefault("Item", "CRP"));
                    resultMap.put("stripName", map.getOrDefault("Item", "CRP"));
                }
                // Any mode outside 1 to 4, 100 to 104 and 105 leaves balance unknown and adds
                // nothing beyond the check fields.
                break;
            }
            case "5": {
                balance = CmdType.history;
                // With Max "0" or missing, check_data is an empty map; otherwise it holds the same
                // value, unit and strip fields as a mode 105 result.
                if (!map.getOrDefault("Max", "0").equals("0")) {
                    HashMap<String, Object> currResultMap = new HashMap<>();
                    currResultMap.put("value", map.getOrDefault("Result", "0"));
                    currResultMap.put("unit", new KV("0", "ng/ml", ""));
                    currResultMap.put("strip", map.getOrDefault("Item", "CRP"));
                    currResultMap.put("stripName", map.getOrDefault("Item", "CRP"));

                    resultMap.put("check_data", currResultMap);
                } else {
                    resultMap.put("check_data", new HashMap<String, Object>());
                }

                String datetime = map.getOrDefault("Date", "");
                long historySeconds;
                try {
                    // Date must match "yyyy/MM/dd HH:mm:ss" in the default time zone; a missing or
                    // unparsable date gives 0, and a valid one is cut from milliseconds to whole
                    // epoch seconds.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = dateFormat.parse(datetime);
                    historySeconds = date.getTime() / 1000;
                } catch (Exception e) {
                    historySeconds = 0;
                }

                resultMap.put("history_timestrmp", historySeconds);
                // A missing Cur gives -1; a non-numeric one throws NumberFormatException.
                resultMap.put("history_index", Integer.valueOf(map.getOrDefault("Cur", "-1")));
                resultMap.put("machine_user", "用户1");
                break;
            }
        }

        // Reached for every Type that doesn't throw, so each non-empty message produces one
        // callback.
        decodeInterface.alpha(resultMap);
    }
}
