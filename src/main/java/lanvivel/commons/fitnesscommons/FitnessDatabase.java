/*
 * Stores fitness data in a local SQLite database with two tables: one holds rows of steps and
 * target per date, the other holds received notifications with a read flag. The class is a
 * process-wide singleton created lazily from AppContext. Writes are ContentValues inserts, plus
 * updates and deletes matched by date, _id, sender or read flag. Reads map cursor rows into
 * FitnessData or FitnessNotificationData and close each cursor before returning. The total queries
 * group rows by year and month or week using SQLite's strftime. Every column except _id is
 * declared TEXT, so ordering and comparisons on dates and read flags work on strings.
 */
package lanvivel.commons.fitnesscommons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.fitnesscommons.model.FitnessNotificationData;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.AppLogger;

public class FitnessDatabase extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 1;
    // Database Name
    public static final String DATABASE_NAME = "CloveFitnessDataManager";
    /**
     * Column names shared by both tables' SQL; _id is the autoincrement key of each table and
     * grows with insertion order.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_IS_SENT_TO_SERVER = "is_Sent_to_server";
    public static final String KEY_ACTIVITY_ID = "activityId";
    public static final String KEY_ACTIVITY_TYPE = "activityType";
    public static final String KEY_TARGET_BASE_UNIT = "targetBaseUnit";
    public static final String KEY_STEPS = "steps";
    public static final String KEY_TARGET_SET = "target";
    public static final String KEY_DATE = "task_date";
    public static final String KEY_SENDER_USER_ID = "senderUserId";
    public static final String KEY_SENDER_USER_NAME = "senderUserName";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_IS_READ = "is_read";
    public static final String KEY_NOTIFICATION_DATE = "notification_date";

    // Table Names
    private static final String TABLE_FITNESS_DATA = "FitnessData";
    private static final String TABLE_FITNESS_NOTIFICATION = "FitnessNotification";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FitnessDatabase mInstance;
    /**
     * Every column but _id has TEXT affinity, so numbers put in as ints are converted to text when
     * stored.
     */
    String CREATE_FITNESS_TABLE = "CREATE TABLE " + TABLE_FITNESS_DATA + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ACTIVITY_ID + " TEXT,"
            + KEY_ACTIVITY_TYPE + " TEXT,"
            + KEY_TARGET_BASE_UNIT + " TEXT,"
            + KEY_STEPS + " TEXT,"
            + KEY_TARGET_SET + " TEXT,"
            + KEY_DATE + " TEXT,"
            + KEY_IS_SENT_TO_SERVER + " TEXT"
            + ");";
    String CREATE_FITNESS_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_FITNESS_NOTIFICATION + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SENDER_USER_ID + " TEXT,"
            + KEY_SENDER_USER_NAME + " TEXT,"
            + KEY_TYPE + " TEXT,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_IS_READ + " TEXT,"
            + KEY_NOTIFICATION_DATE + " TEXT"
            + ");";

    /**
     * Private so that instances come only from getInstance.
     */
    private FitnessDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    /**
     * synchronized so that concurrent first calls from different threads create only one helper;
     * AppContext must already be able to supply a context at that point.
     */
    public static synchronized FitnessDatabase getInstance() {

        if (mInstance == null) {
            mInstance = new FitnessDatabase(AppContext.getContext());
        }
        return mInstance;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {


        // Runs when the database file is first created, making both tables together.
        db.execSQL(CREATE_FITNESS_TABLE);
        db.execSQL(CREATE_FITNESS_NOTIFICATION_TABLE);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FITNESS_DATA);
        // Any version change drops both tables and rebuilds them empty, so stored steps and
        // notifications do not survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FITNESS_NOTIFICATION);
        // Create tables again
        onCreate(db);
    }

    /**
     * isFromServer chooses the sources of steps and date: server data uses getAndSyncSteps and the
     * text of getCreatedDate before the first T, so a "day T time" timestamp keeps only the day;
     * local data uses getSteps and getDate unchanged. Each call adds a new row, even when a row
     * for that date already exists.
     */
    public void insertFitnessData(FitnessData fitnessData, boolean isFromServer) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVITY_ID, fitnessData.getActivityId());
        values.put(KEY_ACTIVITY_TYPE, fitnessData.getActivityType());
        values.put(KEY_TARGET_BASE_UNIT, fitnessData.getActivityBaseUnit());
        if (isFromServer)
            values.put(KEY_STEPS, fitnessData.getAndSyncSteps());
        else
            values.put(KEY_STEPS, fitnessData.getSteps());
        values.put(KEY_TARGET_SET, fitnessData.getTarget());
        if (isFromServer)
            values.put(KEY_DATE, fitnessData.getCreatedDate().split("T")[0]);
        else
            values.put(KEY_DATE, fitnessData.getDate());

        // Inserting Row
        db.insert(TABLE_FITNESS_DATA, null, values);
    }

    /**
     * New notifications start unread with is_read "0"; markNotificationsRead and
     * getUnreadNotificationCount both match exactly this string.
     */
    public void insertNotification(String id, String name, String notif_type, String notif_msg, String notif_Date) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SENDER_USER_ID, id);
        values.put(KEY_SENDER_USER_NAME, name);
        values.put(KEY_TYPE, notif_type);
        values.put(KEY_MESSAGE, notif_msg);
        values.put(KEY_IS_READ, "0");
        values.put(KEY_NOTIFICATION_DATE, notif_Date);

        db.insert(TABLE_FITNESS_NOTIFICATION, null, values);


    }

    // Getting the five most recent fitness entries
    public ArrayList<FitnessData> getRecentFitnessData() {
        ArrayList<FitnessData> fitnessDataList = new ArrayList<>();
        // Ordering uses the TEXT date, so rows come out newest first only when dates are stored in
        // a form whose text order matches time order; several rows sharing one date all count
        // toward the five.
        String selectQuery = "SELECT  * FROM " + TABLE_FITNESS_DATA + " ORDER BY " + KEY_DATE + " DESC LIMIT 5";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        FitnessData fitnessData = null;
        // A missing or empty cursor yields an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                fitnessData = new FitnessData(cursor);

                // Adding fitness data to list
                fitnessDataList.add(fitnessData);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // return fitness data list
        return fitnessDataList;
    }

    /**
     * With no ORDER BY, rows come back in whatever order SQLite scans them.
     */
    public ArrayList<FitnessData> getAllFitnessData() {
        ArrayList<FitnessData> fitnessDataList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FITNESS_DATA;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        FitnessData fitnessData = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                fitnessData = new FitnessData(cursor);

                // Adding fitness data to list
                fitnessDataList.add(fitnessData);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // return fitness data list
        return fitnessDataList;
    }

    /**
     * BETWEEN includes both ends and compares text, so both bounds must use the stored date
     * format; passing the same string twice returns only rows of that date.
     */
    public ArrayList<FitnessData> getFitnessDataBetween(String stDt, String endDt) {
        ArrayList<FitnessData> fitnesDataList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_FITNESS_DATA
                + " WHERE " + KEY_DATE + " BETWEEN ?  AND ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{stDt, endDt});
        FitnessData fitnessData = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                fitnessData = new FitnessData(cursor);
                fitnesDataList.add(fitnessData);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return fitnesDataList;
    }

    public FitnessData getLatestFitnessData() {

        // Latest means the highest _id, which is the last inserted row and not necessarily the
        // latest date; recordSteps uses this to pick the row it updates.
        String selectQuery = "SELECT  * FROM " + TABLE_FITNESS_DATA + " ORDER BY _id DESC LIMIT 1";

        FitnessData fitnessData = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            fitnessData = new FitnessData(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        // null when the table has no rows.
        return fitnessData;
    }

    public ArrayList<FitnessNotificationData> getAllNotifications() {

        ArrayList<FitnessNotificationData> notificationsList = new ArrayList<>();

        // Newest first by insertion, since _id grows with each insert.
        String selectQuery = "SELECT  * FROM " + TABLE_FITNESS_NOTIFICATION + " ORDER BY _id DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        FitnessNotificationData fitnessData = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                fitnessData = new FitnessNotificationData(cursor);

                // Adding notification to list
                notificationsList.add(fitnessData);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // return notification list
        return notificationsList;


    }

    /**
     * Updates the steps of the entry with the same date.
     *
     * @param stepsValue entry holding the date and the new steps
     * @return number of updated rows
     */
    public int updateFitnessSteps(FitnessData stepsValue) {
        // updating row
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STEPS, stepsValue.getSteps());

        // Matches every row whose date string equals the entry's date, so all rows sharing that
        // date receive the new steps; a date with no row changes nothing, returns 0 and inserts
        // nothing.
        int i = sqLiteDatabase.update(TABLE_FITNESS_DATA, contentValues, KEY_DATE + " = ?", new String[]{stepsValue.getDate()});
        AppLogger.debug("jdoe", "update id" + i);
        return i;
    }


    /**
     * Marks all unread notifications as read.
     *
     * @return number of updated notifications
     */
    public int markNotificationsRead() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, "1");
        // Only rows holding exactly "0" change, so the count equals the number that were unread.
        int count = db.update(TABLE_FITNESS_NOTIFICATION, values, KEY_IS_READ + " = ?", new String[]{"0"});
        return count;
    }


    /**
     * Deletes at most one notification, since _id is unique; an unknown id deletes nothing.
     */
    public void deleteNotification(int id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_FITNESS_NOTIFICATION, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every notification whose sender id equals userId.
     */
    public void deleteNotificationsBySender(String userId) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_FITNESS_NOTIFICATION, KEY_SENDER_USER_ID + " = ?", new String[]{userId});

    }

    /**
     * The table argument is used as the column name in the WHERE clause. Only the text of tmp
     * before its first space is the LIKE pattern, so "abc def" matches on "abc". Without % or _ in
     * it, LIKE acts as an equality test that ignores ASCII case. Returns true when at least one
     * fitness row matches.
     */
    public boolean hasMatchingRecord(String table, String tmp) {
        String query = "Select * from " + TABLE_FITNESS_DATA + " where " + table + " LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{tmp.split(" ")[0]});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * This method gets the number of unread notifications
     *
     * @return notification count
     */
    public int getUnreadNotificationCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Loads the matching rows and takes the cursor's row count rather than running COUNT(*).
        Cursor cu = db.query(TABLE_FITNESS_NOTIFICATION, null, KEY_IS_READ + " = ?", new String[]{"0"}, null, null, null);
        int count = cu.getCount();
        cu.close();
        return count;
    }


    /**
     * Sums steps for each calendar year and month of task_date. strftime returns NULL for dates it
     * cannot parse, so such groups have a null year or month and are left out of the list.
     */
    public ArrayList<FitnessModel> getMonthlyTotals() {
        ArrayList<FitnessModel> monthlyTotalList = new ArrayList<>();

        String month_query = "SELECT DISTINCT strftime(\"%Y\", " + KEY_DATE + ") year, " +
                "strftime(\"%m\", " + KEY_DATE + ") month, " +
                "sum(" + KEY_STEPS + ") total_steps " +
                "FROM " + TABLE_FITNESS_DATA + " GROUP BY year, month";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(month_query, null);

        // looping through all rows and adding to list
        FitnessModel monthlyTotal;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                monthlyTotal = new FitnessModel();
                monthlyTotal.setYear(cursor.getString(cursor.getColumnIndex("year")));
                monthlyTotal.setMonth(cursor.getString(cursor.getColumnIndex("month")));
                monthlyTotal.setSteps(Integer.parseInt(cursor.getString(cursor.getColumnIndex("total_steps"))));

                // Adding monthly total to list
                if (monthlyTotal.getYear() != null && monthlyTotal.getMonth() != null) {
                    monthlyTotalList.add(monthlyTotal);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // return monthly totals
        return monthlyTotalList;
    }

    /**
     * Works like getMonthlyTotals but groups by %W, the week of the year from 00 to 53 with Monday
     * as the first day; because year is also grouped, a week spanning the new year becomes two
     * entries.
     */
    public ArrayList<FitnessModel> getWeeklyTotals() {
        ArrayList<FitnessModel> weeklyTotalList = new ArrayList<>();

        String weekQuery = "SELECT DISTINCT strftime(\"%Y\", " + KEY_DATE + ") year, " +
                "strftime(\"%W\", " + KEY_DATE + ") week, " +
                "sum(" + KEY_STEPS + ") total_steps " +
                "FROM " + TABLE_FITNESS_DATA + " GROUP BY year, week";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(weekQuery, null);

        // looping through all rows and adding to list
        FitnessModel weeklyTotal;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                weeklyTotal = new FitnessModel();
                weeklyTotal.setYear(cursor.getString(cursor.getColumnIndex("year")));
                weeklyTotal.setWeek(cursor.getString(cursor.getColumnIndex("week")));
                weeklyTotal.setSteps(Integer.parseInt(cursor.getString(cursor.getColumnIndex("total_steps"))));

                // Adding weekly total to list
                if (weeklyTotal.getYear() != null && weeklyTotal.getWeek() != null) {
                    weeklyTotalList.add(weeklyTotal);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // return weekly totals
        return weeklyTotalList;
    }

    /**
     * DISTINCT compares whole rows including the unique _id, so each row is returned, ordered by
     * date text descending.
     */
    public ArrayList<FitnessData> getDistinctFitnessData() {
        ArrayList<FitnessData> fitnessDataList = new ArrayList<>();
        String selectQuery = "SELECT DISTINCT * FROM " + TABLE_FITNESS_DATA + " ORDER BY " + KEY_DATE + " DESC";
        queryFitnessData(fitnessDataList, selectQuery);
        return fitnessDataList;
    }

    /**
     * Appends to the caller's list instead of returning a new one, and closes the cursor before
     * returning.
     */
    private void queryFitnessData(ArrayList<FitnessData> fitnessDataList, String selectQuery) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FitnessData fitnessData = new FitnessData(cursor);
                // Adding fitness data to list
                fitnessDataList.add(fitnessData);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

}
