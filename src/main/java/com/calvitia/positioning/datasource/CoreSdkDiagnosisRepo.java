/*
 * Stores diagnosis statuses and logger entries through a CoreSqliteHelper held by each instance,
 * stamping every new row with the current time as formatted text. The read methods return the
 * helper's lists as they come.
 */
package com.calvitia.positioning.datasource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CoreSdkDiagnosisRepo {

    private CoreSqliteHelper coreSqliteHelper = new CoreSqliteHelper();

    public List<CoreSqliteHelper.CoreSdkDiagnosisRow> getAllCoreSdkDiagnosisRow(){
        List<CoreSqliteHelper.CoreSdkDiagnosisRow> rows = coreSqliteHelper.getAllCoreSdkDiagnosisRow();
        rows.size();
        return rows;
    }
    public List<CoreSqliteHelper.CoreSdkLoggerRow> getAllCoreSdkLoggerRow(){
        List<CoreSqliteHelper.CoreSdkLoggerRow> rows = coreSqliteHelper.getAllCoreSdkLoggerRow();
        rows.size();
        return rows;
    }

 public boolean createCoreSdkDiagnosisRecord(String status,String createdFrom) {
     try {
         CoreSqliteHelper.CoreSdkDiagnosisRow
                 coreSdkDiagnosisRow = new CoreSqliteHelper.CoreSdkDiagnosisRow(status,formatTimestamp(String.valueOf(System.currentTimeMillis())), createdFrom);
         // False means either insert returned -1, for example a null status hitting the NOT NULL
         // column, or something in building or saving the row threw.
         return coreSqliteHelper.save(coreSdkDiagnosisRow);
     }catch (Exception x){return false;}
    }
    public boolean createCoreSdkLoggerRecord(String createdFrom ,String data) {
        try {
            CoreSqliteHelper.CoreSdkLoggerRow coreSdkLoggerRow = new CoreSqliteHelper.CoreSdkLoggerRow(createdFrom,formatTimestamp(String.valueOf(System.currentTimeMillis())), data);
            return coreSqliteHelper.save(coreSdkLoggerRow);
        }catch (Exception x){return false;}
    }
    /**
     * Uses the default time zone and locale; a clock time of 14:05:09 renders as 14:05:09 PM,
     * because HH gives the 24-hour value and aa still appends the marker.
     */
    private static String formatTimestamp(String timestamp) {
        DateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss aa");
        long millis = Long.parseLong(timestamp);
        System.out.println(millis);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        System.out.println(format.format(cal.getTime()));
        return format.format(cal.getTime());
    }
}
