/*
 * Stores per-app traffic records in SQLite and answers the queries that the service and the plan
 * store need. These are grouped sums over a time window, one app's rows over today's or this
 * month's range, the total for one kind of traffic, and deletion of rows before a cycle boundary.
 * A write whose package and time key match an existing row adds to that row instead of inserting
 * another. Every operation opens a database from the helper and closes it before returning. Errors
 * are printed and swallowed, so callers get an empty list, null or zero instead of an exception.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Single helper for trafficinfo.db at schema version 1. Each row holds a package, an app type
 * flag, mobile and WiFi bytes, and a time key. Each operation closes the shared database when it
 * is done, so the operations are synchronized: none closes it while another thread uses it.
 */
public class TrafficDbHelper extends SQLiteOpenHelper {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built helper;
     * close sets it back to null.
     */
    private static volatile TrafficDbHelper instance = null;

    private TrafficDbHelper(Context context) {
        super(context, "trafficinfo.db", null, 1);
    }

    public static TrafficDbHelper getInstance() {
        if (instance == null) {
            synchronized (TrafficDbHelper.class) {
                if (instance == null) {
                    instance = new TrafficDbHelper(CcmtApplication.getContext());
                }
            }
        }

        return instance;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the singleton makes the next getInstance build a new helper instead of
        // returning this closed one.
        instance = null;
    }

    public void onCreate(SQLiteDatabase db) {
        // The create statement runs in a transaction; if it throws, endTransaction runs without
        // setTransactionSuccessful and the transaction is rolled back.
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists TrafficInfo ( _id integer primary key,"
                    + "trafficPackageName text, trafficAppType integer, trafficMobile integer, trafficWifi " +
                    "integer, trafficTime integer)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty: the constructor always passes schema version 1, so there is no older version to
     * migrate from.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * 通过时间区间查询各应用的流量
     */
    public synchronized List<TrafficInfoEntity> queryTrafficInfoByTime(long startTime, long
            endTime) {
        List<TrafficInfoEntity> list = new ArrayList<TrafficInfoEntity>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Both bounds are exclusive. Rows are summed per package and sorted by WiFi total,
            // largest first. trafficAppType is not aggregated, so SQLite takes it from one row of
            // each group. Example: one package's rows with mobile 10 and 30 and WiFi 5 and 0 give
            // one entity with 40 and 5.
            String sql = "select trafficPackageName,sum(trafficMobile) mb,sum(trafficWifi) wb, " +
                    "trafficAppType from TrafficInfo where trafficTime > ? and trafficTime < ? " +
                    " group by trafficPackageName order by wb desc";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), String
                    .valueOf(endTime)});
            while (cursor.moveToNext()) {
                TrafficInfoEntity trafficInfoModel = new TrafficInfoEntity();
                trafficInfoModel.setPackageName(cursor.getString(0));       //trafficPackageName
                trafficInfoModel.setMobileTraffic(cursor.getLong(1));       //trafficMobile
                trafficInfoModel.setWifiTraffic(cursor.getLong(2));         //trafficWifi
                // saveTrafficInfo stores the flag as 1 or 0, so only 1 maps to true.
                trafficInfoModel.setAppType(cursor.getInt(3) == 1);         //trafficAppType
                list.add(trafficInfoModel);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("TrafficInfoHelper", "getTrafficInfoList stratTime=" + SizeFormatter.format
                (startTime) + "  endTime=" + SizeFormatter.format(endTime) + " list=" + list.size());
        return list;
    }

    /**
     * Types 1, 2 and 4 use today's range; 17, 18 and 20 use this month's range. Any other type
     * yields null. The order of the arguments must match the placeholders: package, lower bound,
     * upper bound.
     */
    private String[] buildQueryArgs(String trafficPackageName, int trafficType) {
        String[] selectionArgs = null;
        switch (trafficType) {
            case 1:
            case 2:
            case 4: {
                // Each range is a two-element array with the lower bound first, and the query
                // compares both ends exclusively.
                long[] range = TimeRangeUtils.getTodayRange();
                selectionArgs = new String[]{trafficPackageName, String.valueOf(range[0]),
                        String.valueOf(range[1])};
                break;
            }
            case 17:
            case 18:
            case 20: {
                long[] range = TimeRangeUtils.getMonthRange();
                selectionArgs = new String[]{trafficPackageName, String.valueOf(range[0]),
                        String.valueOf(range[1])};
                break;
            }
        }
        return selectionArgs;
    }

    /**
     * 通过应用名查询显示区间内的流量
     *
     * @param trafficPackageName 应用名
     * @param trafficType        显示区间类型
     */
    public synchronized List<TrafficInfoEntity> queryTrafficInfoByPackage
    (String trafficPackageName, int trafficType) {
        // An empty or null package name and an unsupported range type both return null, while a
        // database failure returns an empty list, so callers must handle both.
        if (TextUtils.isEmpty(trafficPackageName)) {
            return null;//包名为空则不查询
        }
        String[] selectionArgs = buildQueryArgs(trafficPackageName, trafficType);
        if (selectionArgs == null) return null;
        List<TrafficInfoEntity> list = new ArrayList<TrafficInfoEntity>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select  trafficMobile, trafficWifi, trafficTime from TrafficInfo " +
                    "where trafficPackageName = ? and trafficTime > ? and trafficTime < ? " +
                    " order by trafficTime";
            // Rows are not summed here: there is one entity per stored row, oldest first, and the
            // package is taken from the argument rather than from the row.
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            Logger.log("TrafficInfoHelper", "getTrafficInfoList sql=" + sql + "  " +
                    "selectionArgs=" + selectionArgs[0] + " " + selectionArgs[1] + " " +
                    "" + selectionArgs[2]);
            while (cursor != null && cursor.moveToNext()) {
                TrafficInfoEntity trafficInfoModel = new TrafficInfoEntity();
                trafficInfoModel.setPackageName(trafficPackageName);    //trafficPackageName
                trafficInfoModel.setMobileTraffic(cursor.getLong(0));   //trafficMobile
                trafficInfoModel.setWifiTraffic(cursor.getLong(1));     //trafficWifi
                trafficInfoModel.setTime(cursor.getLong(2));            //trafficTime
                Logger.log("TrafficInfoHelper", "getTrafficInfoList model=" + trafficInfoModel);
                list.add(trafficInfoModel);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存应用已使用流量.
     * 如果存在相同的应用,且相同的时间,则叠加流量值
     */
    public synchronized void saveTrafficInfo(TrafficInfoEntity model) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The package and time key pick the row to merge into; the same args are reused for
            // the update, so it changes the same rows the query matched.
            String[] args = {model.getPackageName(), String.valueOf(model.getTime())};
            Cursor cursor = db.query("TrafficInfo", new String[]{"trafficPackageName",
                            "trafficMobile", "trafficWifi"},
                    "trafficPackageName = ? and trafficTime = ?", args, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // Column 0 is the package, so the stored mobile and WiFi counts are at indexes 1
                // and 2. Example: a stored row with 100 mobile and 50 WiFi, plus a model with 10
                // and 5, becomes 110 and 55.
                long trafficMobile = model.getMobileTraffic() + cursor.getLong(1);
                long trafficWifi = model.getWifiTraffic() + cursor.getLong(2);
                ContentValues values = new ContentValues();
                values.put("trafficMobile", trafficMobile);  //3g流量
                values.put("trafficWifi", trafficWifi);  //wifi流量
                // A merge changes only the counts; the app type written by the first insert is
                // kept.
                db.update("TrafficInfo", values, "trafficPackageName = ? and trafficTime = ?",
                        args);
            } else {
                ContentValues values = new ContentValues();
                values.put("trafficPackageName", model.getPackageName());
                values.put("trafficMobile", model.getMobileTraffic());  //3g流量
                values.put("trafficWifi", model.getWifiTraffic());  //wifi流量
                values.put("trafficTime", model.getTime());
                // The app flag is stored as 1 or 0, and the grouped time query turns it back into
                // a boolean.
                values.put("trafficAppType", model.isAppType() ? 1 : 0);
                db.insert("TrafficInfo", null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除时间小于space的应用流量数据
     * <p>
     * delete from TrafficInfo where trafficTime < space;
     */
    private synchronized void deleteTrafficInfoBefore(long space) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The bound is exclusive, so a row whose time equals space is kept.
            db.delete("TrafficInfo", "trafficTime < ?", new String[]{String
                    .valueOf(space)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method takes no lock itself; only the delete step is synchronized. The boundary comes
     * from the plan store, which throws IllegalArgumentException for types other than 1 and 2.
     * Example: with start day 15, a call on 20 March with month -1 gives 15 February at midnight,
     * and every row before it is removed.
     */
    public void deleteExpiredTraffic(int month, int trafficType) {
        TrafficPackageStore store = TrafficPackageStore.getInstance();
        long time = store.getPeriodBoundary(month, trafficType);
        deleteTrafficInfoBefore(time);
    }

    public synchronized long getUsedTraffic(long startTime, long endTime, int trafficType) {
        String trafficTypeFrom;
        long total = 0;

        // 1: 移动流量, 其他: WIFI
        if (trafficType == 1) {
            trafficTypeFrom = "trafficMobile";
        } else {
            trafficTypeFrom = "trafficWifi";
        }

        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select trafficPackageName,sum(" + trafficTypeFrom + ") b from " +
                    "TrafficInfo " +
                    "where trafficTime > ? and trafficTime < ?  group by trafficPackageName order " +
                    "by b desc";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), String
                    .valueOf(endTime)});
            // Adding the per-package sums gives the sum over all rows in the window, both bounds
            // exclusive. Example: packages with 300 and 200 bytes give 500. No rows give 0, and so
            // does any failure.
            while (cursor.moveToNext()) {
                long traffic = cursor.getLong(1);
                total = total + traffic;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("NetworkService", "getUsedTrafficByType stratTime=" + SizeFormatter.format
                (startTime) + "  endTime=" + SizeFormatter.format(endTime) + " trafficType=" + trafficType + "  usedTraffic=" + total);

        return total;
    }
}
