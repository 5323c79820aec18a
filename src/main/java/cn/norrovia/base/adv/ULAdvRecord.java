/*
 * Joins record fields with "|" into one line and writes each record to the log under the tag
 * ULAdvRecord, through one shared instance.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/**
 * 广告记录：每条记录为一行日志
 */
public class ULAdvRecord {
    private static final ULAdvRecord instance = new ULAdvRecord();

    public static ULAdvRecord getInstance() {
        return instance;
    }

    public String getRecordFormat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The separator goes only between parts: ("a","b","c") gives "a|b|c".
            sb.append(sb.length() == 0 ? "" : "|").append(part);
        }
        return sb.toString();
    }

    public void upDateAdvRecord(String record) {
        ULLog.i("ULAdvRecord", record);
    }
}
