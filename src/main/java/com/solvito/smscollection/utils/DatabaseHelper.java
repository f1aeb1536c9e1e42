/*
 * Serves the app's SQLite database, which SQLiteAssetHelper opens from a packaged asset, for two
 * purposes: browsing a catalogue of message texts (tables categories and data) and keeping
 * scheduled SMS (table shedule). The constructor adds the isnew column if it is missing, because
 * the catalogue queries select it and update() writes it. Catalogue readers return the live Cursor
 * and leave the database open. The shedule methods open the database, do their work and close it
 * before returning. changeStatus also reloads the changed row and posts a status notification
 * through SendNotification using the Context kept from the constructor.
 */
package com.solvito.smscollection.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.solvito.smscollection.SendNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatabaseHelper extends SQLiteAssetHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 7;
    // Database Name
    private static final String DATABASE_NAME = "database";
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // With the forced-upgrade version equal to DATABASE_VERSION, SQLiteAssetHelper replaces an
        // installed database of any older version with a fresh copy of the asset instead of
        // running upgrade scripts.
        setForcedUpgradeVersion(DATABASE_VERSION);
        // Opening the database here triggers the asset copy or forced upgrade before the column
        // check below runs against it.
        SQLiteDatabase db = getReadableDatabase();
        // A freshly copied asset may lack isnew, and getMessages, getFavorites and getSearchResult
        // all select it, so the column has to exist before any of them runs.
        if (!existsColumnInTable(db, "data", "isnew")) {
            db.execSQL("ALTER TABLE data ADD COLUMN isnew NUMERIC");
        }
    }

    /**
     * Top-level categories are the rows whose subid is 0; this query has no ORDER BY, so rows come
     * in whatever order SQLite returns them.
     */
    public Cursor getCategories() {
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"name", "_id"};
        String sqlTables = "categories";
        String where = "subid =?";
        String whereArgs[] = {"0"};

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, where, whereArgs, null, null, null);
        return c;
    }

    /**
     * Children of category id are the rows whose subid equals id, newest _id first.
     */
    public Cursor getSubCategories(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"name", "_id"};
        String sqlTables = "categories";
        String where = "subid = ?";
        String whereArgs[] = {Integer.toString(id)};
        String orderBy = "_id DESC";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, where, whereArgs, null, null, orderBy);
        return c;
    }

    /**
     * With type 0, id is a category id (cid). With any other type, id is a message _id, and the
     * subquery finds that message's category. For example, type 1 with id 42 in cid 5 returns
     * every message with cid 5, newest first.
     */
    public Cursor getMessages(int id, int type) {
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"data", "_id", "favorite", "isnew"};
        String sqlTables = "data";
        String where;
        if (type == 0) {
            where = "cid = " + Integer.toString(id);
        } else {
            where = "cid IN (SELECT cid FROM data WHERE _id=" + id + ")";
        }
        String orderBy = "_id DESC";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, where, null, null, null, orderBy);
        return c;
    }

    public Cursor getFavorites() {
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"data", "_id", "favorite", "isnew"};
        String sqlTables = "data";
        String where = "favorite = ?";
        String whereArgs[] = {"1"};

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, where, whereArgs, null, null, null);
        return c;
    }

    /**
     * Stores the given value as is, so any int can be written; getFavorites matches only rows
     * whose favorite is 1.
     */
    public void setFavorite(int id, int favorite) {
        SQLiteDatabase db = this.getReadableDatabase();
        String updateQuery = "UPDATE data SET favorite=" + favorite + " WHERE _id=" + id;
        db.execSQL(updateQuery);
    }

    /**
     * Returns the _id of the inserted row, read back as the largest _id in shedule. String.valueOf
     * turns a null argument into the text "null" rather than SQL NULL.
     */
    public int addShedule(String message, String time, String number, String name, String photo, int status) {
        SQLiteDatabase db = this.getReadableDatabase();
        String insertQuery = "INSERT INTO shedule (message, timestamp, number, name, photo, status) VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(insertQuery, new Object[]{String.valueOf(message), String.valueOf(time), String.valueOf(number),
                String.valueOf(name), String.valueOf(photo), status});
        Cursor c = db.rawQuery("SELECT _id FROM shedule ORDER BY _id DESC", null);
        c.moveToFirst();
        int result = c.getInt(c.getColumnIndex("_id"));
        c.close();
        db.close();
        return result;
    }

    /**
     * A status of -2 lists every row, and any other value filters to that status; rows are sorted
     * by status first and then by timestamp text. An empty result returns null, not an empty list,
     * so callers must check for null.
     */
    public List<Shedule> getShedules(int status) {
        List<Shedule> shedules = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // A single Calendar is reused for every row, so if a timestamp fails to parse, the row
        // shows the previous row's time, or the current time for the first row.
        Calendar cal = Calendar.getInstance();
        String where = "";
        if (status != -2) {
            where = "WHERE status = " + status;
        }
        Cursor c = db.rawQuery("SELECT * FROM shedule " + where + " ORDER BY status, timestamp ASC", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                try {
                    // timestamp is stored as yyyy-MM-dd HH:mm and turned into a day.month.year
                    // date string and an HH:mm time string; Calendar.MONTH is zero-based, hence
                    // the +1.
                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.getString(c.getColumnIndex("timestamp"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                shedules.add(new Shedule(
                        c.getString(c.getColumnIndex("message")),
                        zero(cal.get(Calendar.DAY_OF_MONTH)) + "." + zero((cal.get(Calendar.MONTH)+1)) + "." + cal.get(Calendar.YEAR),
                        zero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + zero(cal.get(Calendar.MINUTE)),
                        c.getString(c.getColumnIndex("number")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("photo")),
                        c.getString(c.getColumnIndex("timestamp")),
                        c.getInt(c.getColumnIndex("status")),
                        c.getInt(c.getColumnIndex("_id"))));
            }
        } else {
            shedules = null;
        }
        c.close();
        db.close();
        return shedules;
    }

    /**
     * Pads to two digits for the date and time strings: 7 becomes "07", while 12 stays "12".
     */
    private String zero(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return  i + "";
        }
    }

    /**
     * id must name an existing row, because the cursor is read straight after moveToFirst without
     * checking its result. A timestamp that fails to parse leaves the current time in the returned
     * date and time fields.
     */
    public Shedule getShedule(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Calendar cal = Calendar.getInstance();

        Cursor c = db.rawQuery("SELECT * FROM shedule WHERE _id = " + id, null);
        c.moveToFirst();
        try {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.getString(c.getColumnIndex("timestamp"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Shedule shedule = new Shedule(
                c.getString(c.getColumnIndex("message")),
                zero(cal.get(Calendar.DAY_OF_MONTH)) + "." + zero((cal.get(Calendar.MONTH)+1)) + "." + cal.get(Calendar.YEAR),
                zero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + zero(cal.get(Calendar.MINUTE)),
                c.getString(c.getColumnIndex("number")),
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("photo")),
                c.getString(c.getColumnIndex("timestamp")),
                c.getInt(c.getColumnIndex("status")),
                c.getInt(c.getColumnIndex("_id")));

        c.close();
        db.close();
        return shedule;
    }

    /**
     * message, timestamp, number, name and photo are bound as parameters, while status and id are
     * concatenated into the SQL. The method returns true whenever execSQL does not throw.
     */
    public boolean saveShedule(int id, String message, String time, String number, String name, String photo, int status) {
        SQLiteDatabase db = this.getReadableDatabase();
        String update = "UPDATE shedule SET " +
                "message = ?, " +
                "timestamp = ?, " +
                "number = ?, " +
                "name = ?, " +
                "photo = ?, " +
                "status = " + status +
                " WHERE _id = " + id;
        db.execSQL(update, new Object[]{String.valueOf(message), String.valueOf(time), String.valueOf(number),
                String.valueOf(name), String.valueOf(photo)});
        db.close();
        return true;
    }

    /**
     * Writes the new status, then reads the row back to build a Shedule for the notification. The
     * cursor is closed before notifying, and the database only after.
     */
    public boolean changeStatus(int id, int status) {
        SQLiteDatabase db = this.getReadableDatabase();

        String update = "UPDATE shedule SET status = " + status + " WHERE _id = " + id;
        db.execSQL(update);

        Calendar cal = Calendar.getInstance();
        Cursor c = db.rawQuery("SELECT * FROM shedule WHERE _id = " + id, null);
        c.moveToFirst();
        try {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.getString(c.getColumnIndex("timestamp"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Shedule shedule = new Shedule(
                c.getString(c.getColumnIndex("message")),
                zero(cal.get(Calendar.DAY_OF_MONTH)) + "." + zero((cal.get(Calendar.MONTH)+1)) + "." + cal.get(Calendar.YEAR),
                zero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + zero(cal.get(Calendar.MINUTE)),
                c.getString(c.getColumnIndex("number")),
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("photo")),
                c.getString(c.getColumnIndex("timestamp")),
                c.getInt(c.getColumnIndex("status")),
                c.getInt(c.getColumnIndex("_id")));

        c.close();
        setNotify(id, status, shedule);
        db.close();
        return true;
    }

    /**
     * Maps status codes 0 to 4 to a label for the notification; any other code keeps the initial
     * label, the same one used for 0.
     */
    private void setNotify(int id, int status, Shedule shedule) {
        String strStatus = "В очереди";
        if (status == 4) {
            strStatus = "Не отправлено";
        } else if (status == 0) {
            strStatus = "В очереди";
        } else if (status == 1) {
            strStatus = "Отправлено";
        } else if (status == 2) {
            strStatus = "Доставлено";
        } else if (status == 3) {
            strStatus = "Не доставлено";
        }
        SendNotification.notify(mContext, "Отчет об отправке сообщения", shedule.getNumber(), shedule.getName(), shedule.getPhoto(), strStatus);
    }

    /**
     * Deletes by _id; the result is true even when no row matched.
     */
    public boolean removeShedule(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String delete = "DELETE FROM shedule WHERE _id = " + id;
        db.execSQL(delete);
        db.close();
        return true;
    }

    /**
     * Matches case-insensitively by lowercasing both the stored text and the query, and wraps the
     * query in % so it can match anywhere. For example, "Love" becomes the pattern %love%. The log
     * line records only the WHERE template, not the search text.
     */
    public Cursor getSearchResult(String query) {
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"data", "_id", "favorite", "isnew"};
        String sqlTables = "data";
        String where = "lower(data) LIKE ?";
        String whereArgs[] = {"%" + query.toLowerCase() + "%"};
        Log.d("test", where);
        String orderBy = "_id DESC";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, where, whereArgs, null, null, orderBy);
        return c;
    }

    /**
     * Imports a batch of INSERT statements in one transaction. Existing rows first lose their new
     * flag, then each imported row is flagged isnew = 1. If any statement throws SQLException,
     * setTransactionSuccessful is skipped, so endTransaction rolls everything back, the earlier
     * flags survive, and the method returns false.
     */
    public boolean update(String data) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            String updateQuery = "UPDATE data SET isnew=0";
            db.execSQL(updateQuery);
            // Every received INSERT statement is rewritten to mark its row as new
            String[] queries = data.split("INSERT");
            for (int i = 0; i < queries.length; i++) {
                if (queries[i].trim().length() > 0) {
                    // For example, " INTO data (cid, data) VALUES (3,'x')" becomes "INSERT INTO
                    // data (isnew, cid, data) VALUES (1,3,'x')".
                    String insertQuery = "INSERT" + queries[i].replace("INTO data (", "INTO data (isnew, ").replace("VALUES (", "VALUES (1,");
                    db.execSQL(insertQuery);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * A LIMIT 0 query returns no rows but still exposes the table's column names to
     * getColumnIndex. Any exception, such as a missing table, leaves the result false.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean result = false;
        try {
            Cursor cursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            if (cursor.getColumnIndex(columnToCheck) != -1) {
                result = true;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }
}
