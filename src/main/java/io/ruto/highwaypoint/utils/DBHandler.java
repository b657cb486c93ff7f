/*
 * Keeps a route-following app's trip data in one SQLite file, with one table each for route
 * waypoints, rest points, the route polyline, the route's start and end details, location history,
 * push notifications and draft reviews. Callers get the shared instance from getHelper. The helper
 * creates all seven tables on first open and drops and recreates every one of them on a version
 * upgrade. Waypoint, rest point and route text fields pass through AesUtil.encrypt on the way in
 * and AesUtil.decrypt on the way out, while the other tables keep values as given. Most methods
 * take the static Lock monitor and run one insert, update, delete or full-table read, and many
 * close the connection before returning. Several inserts open the file directly by path into the
 * shared db field, so the file must already exist, which an earlier getWritableDatabase or
 * getReadableDatabase call ensures.
 */
package io.ruto.highwaypoint.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.ruto.highwaypoint.Model.DBWayPointModel;
import io.ruto.highwaypoint.Model.LocHistoryModel;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.Model.RatingModel;
import io.ruto.highwaypoint.Model.WayPointsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate on a file without a schema and calls
 * onUpgrade when the stored schema version is lower than DATABASE_VERSION.
 */
public class DBHandler extends SQLiteOpenHelper {

    // Logcat tag
    public static final String TAG = "DBHandler";
    /**
     * Monitor for the synchronized blocks below. It holds a string literal, which Java interns, so
     * every block that names Lock waits on the same object. The field is public and not final, so
     * it must keep this value while any thread may be inside one of these blocks, or callers would
     * lock on different objects.
     */
    public static String Lock = "dblock";
    /**
     * Absolute folder of the database file. Joined with DATABASE_NAME, it gives the one path that
     * the constructor, checkDataBase and every direct openDatabase call use, so they all reach the
     * same file.
     */
    public static String DB_PATH = "/data/data/io.ruto.highwaypoint/databases/";
    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "RutoNavigationMap";
    /**
     * Route waypoints. Unlike RestPoints, this table has an isAdded column but no isReached or
     * isRatingShown column, so the two tables are written and read by separate methods.
     */
    public static final String TABLE_NAVROUTES = "RouteNavigation";
    public static final String TABLE_PATH = "PathPolyline";
    public static final String TABLE_ROUTE = "RouteDetail";
    public static final String TABLE_PUSH_NOTIFICATIONS = "pushTable";
    /**
     * Location history rows hold a time string plus latitude and longitude kept as text.
     * addLocEntry writes them and getLocHistory parses the coordinates back to doubles.
     */
    public static final String TABLE_LOC_HISTORY = "LocHistory";
    public static final String TABLE_RESTPOINTS = "RestPoints";
    /**
     * Draft reviews are keyed by wayid as INTEGER PRIMARY KEY, so at most one draft exists per way
     * ID.
     */
    public static final String TABLE_DRAFT_REVIEWS = "DraftReviews";

    // Column names
    public static final String KEY_Bill = "bill";
    public static final String KEY_Coupon = "coupon";
    public static final String KEY_DATE_EXPIRY = "date_expiry";
    public static final String KEY_DATE_RECEIVED = "date_received";
    public static final String KEY_DUM_Lat = "d_lat";
    public static final String KEY_DUM_Lng = "d_lng";
    public static final String KEY_FUEL_PUSH = "fuel_push";
    /**
     * Autoincrement row id of most tables, distinct from KEY_wayId. getWaypoints looks rows up by
     * this id, while the update and delete methods match on wayid.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LONG = "lng";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_Offer_used = "offerused";
    public static final String KEY_PUSH_CLICKED = "push_click";
    public static final String KEY_PUSH_ID = "pushID";
    public static final String KEY_Path = "path";
    /**
     * Column "rating" holds the draft review's own rating. It is a different column from
     * KEY_rating ("ratings"), which holds the shop's rating, and DraftReviews has both.
     */
    public static final String KEY_Rating = "rating";
    public static final String KEY_Review = "review";
    public static final String KEY_Ruto_offer = "ruto_offer";
    public static final String KEY_TIME_EXPIRY = "time_expiry";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_VistType = "visittype";
    public static final String KEY_address = "address";
    public static final String KEY_average = "average";
    public static final String KEY_categoryID = "categoryid";
    public static final String KEY_category_id = "category_id";
    public static final String KEY_distance = "distance";
    public static final String KEY_endPlace = "endPlace";
    public static final String KEY_endaddress = "endaddress";
    public static final String KEY_enddate = "enddate";
    public static final String KEY_endlat = "endlat";
    public static final String KEY_endlng = "endlng";
    public static final String KEY_endtime = "endtime";
    public static final String KEY_fulltime = "fulltime";
    public static final String KEY_g_rating = "g_rating";
    public static final String KEY_isAdded = "isAdded";
    public static final String KEY_isAlerted = "isAlerted";
    public static final String KEY_isCrossed = "isCrossed";
    public static final String KEY_isRatingShown = "isRatingShown";
    public static final String KEY_isReached = "isReached";
    public static final String KEY_latitude = "latitude";
    public static final String KEY_longitude = "longitude";
    public static final String KEY_name = "name";
    /**
     * Note the plural: "ratings" is a separate column from KEY_Rating's "rating". The waypoint and
     * rest point tables use only this one.
     */
    public static final String KEY_rating = "ratings";
    public static final String KEY_ruto_suggest = "ruto_suggest";
    public static final String KEY_side = "side";
    public static final String KEY_startPlace = "startPlace";
    public static final String KEY_startaddress = "startaddress";
    public static final String KEY_startdate = "startdate";
    public static final String KEY_startlat = "stlat";
    public static final String KEY_startlng = "stlng";
    public static final String KEY_starttime = "starttime";
    public static final String KEY_status = "status";
    /**
     * Column "time" is used by both LocHistory and DraftReviews. In DraftReviews it defaults to
     * the local time of insertion.
     */
    public static final String KEY_timestamp = "time";
    public static final String KEY_timings = "timings";
    public static final String KEY_wayId = "wayid";

    // create_table SQL statement
    private static final String CREATE_TABLE_NAVROUTES = "CREATE TABLE "
            + TABLE_NAVROUTES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_wayId +
            " INTEGER" + "," + KEY_category_id + " TEXT"
            + "," + KEY_latitude + " TEXT" + "," + KEY_longitude + " TEXT" + "," + KEY_DUM_Lat + " TEXT"
            + "," + KEY_DUM_Lng + " TEXT" + "," + KEY_address + " TEXT" + "," + KEY_name
            + " TEXT" + "," + KEY_fulltime + " TEXT" + "," + KEY_timings
            + " TEXT" + "," + KEY_side + " TEXT" + "," + KEY_status + " TEXT"
            + "," + KEY_isCrossed + " INTEGER" + "," + KEY_isAlerted + " INTEGER"
            + "," + KEY_distance + " TEXT" + "," + KEY_rating + " TEXT"
            + "," + KEY_average + " TEXT" + "," + KEY_g_rating + " TEXT"
            + "," + KEY_ruto_suggest + " TEXT" + "," + KEY_Ruto_offer + " TEXT"
            + "," + KEY_isAdded + " INTEGER"+")";

    /**
     * Rest points copy the waypoint columns, add isRatingShown and isReached, and drop isAdded.
     * Text columns receive AesUtil.encrypt output and flags are stored as 1 or 0. wayid has no
     * unique constraint, so each addRestPoints call appends a row even for a way ID already
     * present. The update and delete methods keyed on wayid then touch every matching row.
     */
    private static final String CREATE_TABLE_RESTPOINTS = "CREATE TABLE "
            + TABLE_RESTPOINTS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_wayId
            + " INTEGER" + "," + KEY_category_id + " TEXT" + "," + KEY_latitude + " TEXT" + "," + KEY_longitude
            + " TEXT" + "," + KEY_DUM_Lat + " TEXT" + "," + KEY_DUM_Lng + " TEXT" + ","
            + KEY_address + " TEXT" + "," + KEY_name + " TEXT" + "," + KEY_fulltime + " TEXT" + ","
            + KEY_timings + " TEXT" + "," + KEY_side + " TEXT" + "," + KEY_status + " TEXT" + ","
            + KEY_rating + " TEXT" + "," + KEY_average + " TEXT" + ","
            + KEY_g_rating + " TEXT" + "," + KEY_ruto_suggest + " TEXT" + ","
            + KEY_distance + " TEXT" + "," + KEY_isCrossed + " INTEGER" + ","
            + KEY_isAlerted + " INTEGER" + "," + KEY_isRatingShown + " INTEGER" + ","
            + KEY_Ruto_offer + " TEXT" + "," + KEY_isReached + " INTEGER"+")";

    // create_table SQL statement
    private static final String CREATE_TABLE_PATH = "CREATE TABLE "
            + TABLE_PATH + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LAT + " TEXT"
            + "," + KEY_LONG + " TEXT"+")";
    // create table sql query
    private static final String CREATE_TABLE_ROUTE = "CREATE TABLE "
            + TABLE_ROUTE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_startPlace +
            " TEXT" + "," + KEY_endPlace + " TEXT" + "," + KEY_startlat
            + " TEXT" + "," + KEY_startlng + " TEXT"
            + "," + KEY_endlat + " TEXT" + "," + KEY_endlng + " TEXT" + "," +
            KEY_startaddress + " TEXT" + "," + KEY_startdate + " TEXT" + "," + KEY_starttime
            + " TEXT" + "," + KEY_endaddress + " TEXT" + "," + KEY_enddate + " TEXT"+ "," + KEY_endtime
            + " TEXT" +")";

    // create table sql query
    private static final String CREATE_TABLE_PUSH_NOTIFICATIONS = "CREATE TABLE "
            + TABLE_PUSH_NOTIFICATIONS + "(" + KEY_TITLE + " TEXT"+ ","
            + KEY_MESSAGE + " TEXT" + ","+ KEY_URL + " TEXT" + "," + KEY_DATE_RECEIVED + " TEXT"
            + "," + KEY_DATE_EXPIRY + " TEXT" + "," + KEY_PUSH_CLICKED + " INTEGER" + ","
            + KEY_PUSH_ID + " INTEGER PRIMARY KEY" + "," + KEY_TIME_EXPIRY + " TEXT" + ","
            + KEY_FUEL_PUSH + " TEXT"+")";

    // create table sql query
    private static final String CREATE_TABLE_LOC_HISTORY = "CREATE TABLE "
            + TABLE_LOC_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_timestamp +
            " TEXT" +","+KEY_latitude+" TEXT"+ ","+KEY_longitude+" TEXT"+")";

    // create table sql query
    private static final String CREATE_TABLE_DRAFT_REVIEWS = "CREATE TABLE "
            + TABLE_DRAFT_REVIEWS + "(" + KEY_wayId + " INTEGER PRIMARY KEY," +KEY_rating+" TEXT"
            +","+KEY_average+" TEXT" + "," + KEY_Coupon + " TEXT" + "," + KEY_name + " TEXT"
            + "," + KEY_category_id + " TEXT" + "," + KEY_Rating + " TEXT"
            + "," + KEY_Review + " TEXT" + "," + KEY_timestamp + " DATE DEFAULT (datetime('now','localtime'))"
            + "," + KEY_VistType + " INTEGER" + "," + KEY_Offer_used + " INTEGER"
            + "," + KEY_Bill + " TEXT"+")";

    /**
     * Shared helper returned by getHelper. The constructor is public too, so code that calls new
     * DBHandler gets a separate helper over the same file, with its own db field.
     */
    public static DBHandler instance;
    /**
     * Connection last stored by addRestPoints, addWayPoints, addLocEntry, addDraftReview,
     * insertPushMessage or openDataBase. Each of these overwrites it, and all but openDataBase
     * close it again before returning. The other methods use a local connection instead of this
     * field.
     */
    public SQLiteDatabase db;

    /**
     * Creates the helper on the first call and returns the same object afterwards. The static
     * synchronized modifier locks on the class, so two threads calling at once cannot create two
     * instances. Only the first caller's context reaches the constructor; contexts passed later
     * are ignored.
     */
    public static synchronized DBHandler getHelper(Context context) {
        if (instance == null) {
            instance = new DBHandler(context);
        }
        return instance;
    }

    public DBHandler(Context context) {
        // Passes the full path as the database name, so the helper opens DB_PATH plus
        // DATABASE_NAME rather than a name under the default folder. It uses the default cursor
        // factory and schema version DATABASE_VERSION.
        super(context, DB_PATH+DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs once, on the first open of a file that has no schema, inside the transaction the helper
     * opens around it.
     */
    @Override
    public void onCreate(SQLiteDatabase SQLiteDatabase) {
        // creating required tables
        SQLiteDatabase.execSQL(CREATE_TABLE_PUSH_NOTIFICATIONS);
        // The parameter is named SQLiteDatabase, which hides the class name inside this method, so
        // these calls go to the passed connection. No table refers to another, so the seven
        // statements can run in any order.
        SQLiteDatabase.execSQL(CREATE_TABLE_NAVROUTES);
        // PathPolyline stores each polyline point as lat and lng text with an autoincrement id.
        // addPathforPolyline fills it and getAllPath reads it back whole.
        SQLiteDatabase.execSQL(CREATE_TABLE_PATH);
        // getRoutePath reads RouteDetail by column position 0 to 12: id, startPlace, endPlace,
        // stlat, stlng, endlat, endlng, startaddress, startdate, starttime, endaddress, enddate,
        // endtime. Adding or moving a column in CREATE_TABLE_ROUTE shifts those positions.
        SQLiteDatabase.execSQL(CREATE_TABLE_ROUTE);
        SQLiteDatabase.execSQL(CREATE_TABLE_RESTPOINTS);
        // LocHistory keeps latitude and longitude as TEXT. Numbers bound by addLocEntry are stored
        // in text form, so 12.5 becomes "12.5", which getLocHistory parses with
        // Double.parseDouble.
        SQLiteDatabase.execSQL(CREATE_TABLE_LOC_HISTORY);
        // In DraftReviews, wayid is the primary key. When addDraftReview leaves the time column
        // unset, it defaults to datetime('now','localtime'), a text of the form yyyy-MM-dd
        // HH:mm:ss.
        SQLiteDatabase.execSQL(CREATE_TABLE_DRAFT_REVIEWS);
    }

    /**
     * Reports whether the database file can be opened read-write at the fixed path. A missing file
     * makes openDatabase throw SQLiteException, which is caught and leaves checkDB null. When the
     * open succeeds the connection is closed at once, so the method only probes and holds nothing
     * open.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            checkDB.close();
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        // A non-null checkDB means the open call returned, so the result is true. The ternary
        // gives the same result as the comparison alone.
        return checkDB != null ? true : false;
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAVROUTES);
        // Every table is dropped, not migrated, so any upgrade, such as version 7 to 8, loses all
        // waypoints, routes, history, notifications and draft reviews. IF EXISTS lets this run on
        // a file where some table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTPOINTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOC_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRAFT_REVIEWS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH_NOTIFICATIONS);

        // Creating tables again
        onCreate(db);
    }

    /**
     * Appends one PathPolyline row per map, storing the values under "lat" and "lng" as they are,
     * without AesUtil. All inserts share one transaction. If an exception stops the loop,
     * setTransactionSuccessful is never reached and endTransaction rolls back every row added by
     * this call. A map without a key yields null from get, which is stored as NULL. Existing rows
     * are kept, so replacing a path takes deleteAllPath first.
     */
    public void addPathforPolyline(ArrayList<HashMap<String, String>> path) {
        synchronized (Lock) {
            // This local variable shares the class name and hides it, so SQLiteDatabase below
            // means this connection, not the type.
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();
            SQLiteDatabase.beginTransaction();
            String len = String.valueOf(path.size());

            try {

                // One ContentValues object is reused. Each pass overwrites both keys, so a row
                // never carries values left from the previous point. For a path of three maps the
                // loop inserts three rows, whose ids are higher than any used before.
                ContentValues cv = new ContentValues();
                for (int i = 0; i < path.size(); i++) {

                    cv.put(KEY_LAT, path.get(i).get(KEY_LAT));
                    cv.put(KEY_LONG, path.get(i).get(KEY_LONG));
                    SQLiteDatabase.insert(TABLE_PATH, null, cv);
                }
                SQLiteDatabase.setTransactionSuccessful();


            } catch (Exception e) {
                // Failures are only printed, so the caller gets no signal, and the finally block
                // rolls back.
                e.printStackTrace();
            } finally {
                // Commits when setTransactionSuccessful ran and rolls back otherwise; the
                // connection is then closed.
                SQLiteDatabase.endTransaction();
                SQLiteDatabase.close(); // Closing database connection
            }
        }

    }


    /**
     * Appends one rest point. The way ID is stored as an integer, each text field goes through
     * AesUtil.encrypt, and the four flags (crossed, reached, alerted, rating shown) become 1 or 0.
     * The row is written through the shared db field inside a transaction begun with
     * beginTransactionNonExclusive. isAdded is not stored; getAllRestPoints sets it to true for
     * every row it reads.
     */
    public void addRestPoints(WayPointsModel dbWayPointModel) {
        synchronized (Lock) {
            String myPath = DB_PATH + DATABASE_NAME;

            // Stores the helper's connection in the shared field, replacing any connection another
            // method left there.
            db = this.getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_wayId, dbWayPointModel.getId());
                values.put(KEY_category_id, AesUtil.encrypt(dbWayPointModel.getcategory_id()));
                values.put(KEY_latitude, AesUtil.encrypt(dbWayPointModel.getlatitude()));
                values.put(KEY_longitude, AesUtil.encrypt(dbWayPointModel.getlongitude()));
                values.put(KEY_DUM_Lat, AesUtil.encrypt(dbWayPointModel.getLat()));
                values.put(KEY_DUM_Lng, AesUtil.encrypt(dbWayPointModel.getLng()));
                values.put(KEY_rating, AesUtil.encrypt(dbWayPointModel.getRating()));
                values.put(KEY_average, AesUtil.encrypt(dbWayPointModel.getAverage()));
                values.put(KEY_g_rating, AesUtil.encrypt(dbWayPointModel.getG_rating()));
                values.put(KEY_Ruto_offer, AesUtil.encrypt(dbWayPointModel.getRuto_offer()));
                values.put(KEY_ruto_suggest, AesUtil.encrypt(dbWayPointModel.getIsRutoSuggest()));
                values.put(KEY_address, AesUtil.encrypt(dbWayPointModel.getAddress()));
                values.put(KEY_name, AesUtil.encrypt(dbWayPointModel.getName()));
                values.put(KEY_fulltime, AesUtil.encrypt(dbWayPointModel.getfulltime()));
                values.put(KEY_timings, AesUtil.encrypt(dbWayPointModel.gettimings()));
                values.put(KEY_side, AesUtil.encrypt(dbWayPointModel.getside()));
                values.put(KEY_status, AesUtil.encrypt(dbWayPointModel.getStatus()));
                values.put(KEY_distance, AesUtil.encrypt(dbWayPointModel.getdistance()));
                values.put(KEY_isCrossed, dbWayPointModel.isCrossed() ? 1 : 0);
                values.put(KEY_isReached, dbWayPointModel.isReached() ? 1 : 0);
                values.put(KEY_isAlerted, dbWayPointModel.isAlerted() ? 1 : 0);
                // getIsRatingShown, like the other three flags, becomes 1 for true and 0 for
                // false, the form that getAllRestPoints compares with 1.
                values.put(KEY_isRatingShown, dbWayPointModel.getIsRatingShown() ? 1 : 0);
                // Inserting Row
                db.insert(TABLE_RESTPOINTS, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // An exception while encrypting or inserting is logged and printed, not rethrown.
                // Without setTransactionSuccessful, the finally block rolls the insert back.
                LogUtil.d(TAG, "addRestPoints error" + e.getMessage());
                e.printStackTrace();
            } finally {
                // endTransaction and close run only while the connection is still open.
                if (db != null && db.isOpen()) {
                    db.endTransaction();
                    db.close(); // Closing database connection
                }
            }
        }
    }

    /**
     * Appends one RouteDetail row holding the route's start and end names, coordinates, addresses,
     * dates and times, each passed through AesUtil.encrypt. No transaction is opened, so the
     * single insert commits on its own. Column order matters only when reading; see getRoutePath.
     */
    public void addStartEndPlace(Pathlatlong pathlatlong) {
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();
                values.put(KEY_startPlace, AesUtil.encrypt(pathlatlong.getStartName()));
                values.put(KEY_endPlace, AesUtil.encrypt(pathlatlong.getEndname()));
                values.put(KEY_startlat, AesUtil.encrypt(pathlatlong.getStartlatitude()));
                values.put(KEY_startlng, AesUtil.encrypt(pathlatlong.getStartlongitude()));
                values.put(KEY_endlat, AesUtil.encrypt(pathlatlong.getEndlatitude()));
                values.put(KEY_endlng, AesUtil.encrypt(pathlatlong.getEndlongitude()));
                values.put(KEY_startaddress, AesUtil.encrypt(pathlatlong.getStartAddress()));
                values.put(KEY_startdate, AesUtil.encrypt(pathlatlong.getStartDate()));
                values.put(KEY_starttime, AesUtil.encrypt(pathlatlong.getStartTime()));
                values.put(KEY_endaddress, AesUtil.encrypt(pathlatlong.getEndaddress()));
                values.put(KEY_enddate, AesUtil.encrypt(pathlatlong.getEnddate()));
                values.put(KEY_endtime, AesUtil.encrypt(pathlatlong.getEndtime()));
                SQLiteDatabase.insert(TABLE_ROUTE, null, values);

            } catch (Exception e) {
                // Errors are printed and dropped, and the connection is closed in finally either
                // way.
                e.printStackTrace();
            } finally {
                SQLiteDatabase.close(); // Closing database connection
            }
        }
    }

    /**
     * Appends one waypoint to RouteNavigation with its isAdded flag, encrypting each text field as
     * addRestPoints does. Unlike that method, it opens the file directly by path with
     * OPEN_READWRITE and no create flag, so the file must already exist. If it does not,
     * openDatabase throws SQLiteException before the try block. The exception reaches the caller,
     * and the lock is released as the synchronized block exits.
     */
    public void addWayPoints(WayPointsModel dbWayPointModel) {
        synchronized (Lock) {

            String myPath = DB_PATH + DATABASE_NAME;

            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            // The non-exclusive begin starts an immediate transaction, which takes the write lock
            // at once but lets readers continue.
            db.beginTransactionNonExclusive();

            try {
                ContentValues values = new ContentValues();
                values.put(KEY_wayId, dbWayPointModel.getId());
                values.put(KEY_category_id, AesUtil.encrypt(dbWayPointModel.getcategory_id()));
                values.put(KEY_latitude, AesUtil.encrypt(dbWayPointModel.getlatitude()));
                values.put(KEY_longitude, AesUtil.encrypt(dbWayPointModel.getlongitude()));
                values.put(KEY_DUM_Lat, AesUtil.encrypt(dbWayPointModel.getLat()));
                values.put(KEY_DUM_Lng, AesUtil.encrypt(dbWayPointModel.getLng()));
                values.put(KEY_rating, AesUtil.encrypt(dbWayPointModel.getRating()));
                values.put(KEY_average, AesUtil.encrypt(dbWayPointModel.getAverage()));
                values.put(KEY_g_rating, AesUtil.encrypt(dbWayPointModel.getG_rating()));
                values.put(KEY_Ruto_offer, AesUtil.encrypt(dbWayPointModel.getRuto_offer()));
                values.put(KEY_ruto_suggest, AesUtil.encrypt(dbWayPointModel.getIsRutoSuggest()));
                values.put(KEY_address, AesUtil.encrypt(dbWayPointModel.getAddress()));
                values.put(KEY_name, AesUtil.encrypt(dbWayPointModel.getName()));
                values.put(KEY_fulltime, AesUtil.encrypt(dbWayPointModel.getfulltime()));
                values.put(KEY_timings, AesUtil.encrypt(dbWayPointModel.gettimings()));
                values.put(KEY_side, AesUtil.encrypt(dbWayPointModel.getside()));
                values.put(KEY_status, AesUtil.encrypt(dbWayPointModel.getStatus()));
                values.put(KEY_isCrossed, dbWayPointModel.isCrossed() ? 1 : 0);
                values.put(KEY_distance, AesUtil.encrypt(dbWayPointModel.getdistance()));
                // isAdded exists only in this table; updateWaypointStatus changes it later by way
                // ID.
                values.put(KEY_isAdded, dbWayPointModel.isAdded() ? 1 : 0);
                values.put(KEY_isAlerted, dbWayPointModel.isAlerted() ? 1 : 0);
                // Inserting Row
                db.insert(TABLE_NAVROUTES, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block always ends the transaction, rolling back unless the insert
                // was marked successful, then closes this direct connection.
                db.endTransaction();
                db.close(); // Closing database connection
            }
        }
    }

    //delete all the records from the table
    public void deleteAllWaypoints() {
        // A null where clause deletes every row. AUTOINCREMENT keeps its counter in
        // sqlite_sequence, so rows added later get ids that continue from the highest ever used
        // rather than restarting at 1.
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_NAVROUTES, null, null);
            db.close();
        }
    }

    //delete all the path points from the table
    public void deleteAllPath() {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Clears the stored polyline. addPathforPolyline only appends, so replacing a path
            // takes this call followed by a new addPathforPolyline.
            db.delete(TABLE_PATH, null, null);
            db.close();
        }
    }

    //delete all the route details from the table
    public void deleteAllRoute() {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every route row, after which getRoutePath returns an empty list.
            db.delete(TABLE_ROUTE, null, null);
            db.close();
        }
    }

    //delete all the rest points from the table
    public void deleteAllRestPoints() {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every rest point, including duplicates of one way ID.
            db.delete(TABLE_RESTPOINTS, null, null);
            db.close();
        }
    }

    //delete the rest point with the given way ID
    public void deleteRestWaypoint(WayPointsModel dbWayPointModel) {
        // Deletes every rest point whose wayid equals the model's id, so rows added twice with the
        // same way ID are removed together. The int id is passed as a string, which SQLite
        // converts to a number when comparing with the INTEGER column, so an id of 42 matches the
        // stored 42.
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_RESTPOINTS, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
            db.close(); // Closing database connection
        }
    }

    //delete all the location history entries
    public void deleteLocHistory() {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes every LocHistory row without a transaction; the single DELETE statement
            // commits on its own.
            db.delete(TABLE_LOC_HISTORY, null, null);
            db.close(); // Closing database connection
        }
    }

    //delete the push notification with the given push ID
    public void deletePushNotification(String pushId) {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // pushId arrives as a string, but pushID is an INTEGER PRIMARY KEY. SQLite applies the
            // column's integer affinity to the argument, so "15" matches row 15. A non-numeric
            // string matches nothing and deletes no row.
            db.delete(TABLE_PUSH_NOTIFICATIONS, KEY_PUSH_ID + " = ?", new String[]{pushId});
            db.close(); // Closing database connection
        }
    }

    //delete the draft review with the given way ID
    public void deleteDraftReview(String wayId) {
        synchronized (Lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes the draft for this way ID, if any. wayid is the primary key, so at most one
            // row is deleted, and an unknown ID deletes nothing and raises no error.
            db.delete(TABLE_DRAFT_REVIEWS, KEY_wayId + " = ?", new String[]{wayId});
            db.close(); // Closing database connection
        }
    }

    /**
     * Sets isAdded to 1 or 0 on every RouteNavigation row with this way ID. Returns the number of
     * rows changed, which is 0 when none match. Unlike the delete methods, it leaves the
     * connection open.
     */
    public int updateWaypointStatus(WayPointsModel dbWayPointModel, boolean added) {
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // true writes 1 and false writes 0, the values getAllWaypoints compares with 1.
            values.put(KEY_isAdded, added ? 1 : 0);

            // updating row
            update = SQLiteDatabase.update(TABLE_NAVROUTES, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }

    /**
     * Marks every waypoint row with this way ID as crossed and returns how many rows changed. Only
     * inserting a new row stores isCrossed as 0 in this class. Once set, the waypoint appears in
     * getAllCrossedWaypoints until the table is cleared.
     */
    public int updateWaypointCrossed(WayPointsModel dbWayPointModel) {
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_isCrossed, 1);

            // updating row
            update = SQLiteDatabase.update(TABLE_NAVROUTES, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }


    /**
     * Same as updateWaypointCrossed but on RestPoints. Returns the number of matching rows set to
     * crossed, or 0 when the way ID is not stored.
     */
    public int updateRestpointCrosssed(WayPointsModel dbWayPointModel) {
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_isCrossed, 1);

            // updating row
            update = SQLiteDatabase.update(TABLE_RESTPOINTS, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }

    /**
     * Sets isReached to 1 for every rest point with this way ID; getAllRestPoints maps it back
     * through setReached.
     */
    public int updateRestpointReached(WayPointsModel dbWayPointModel) {
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_isReached, 1);

            // updating row
            update = SQLiteDatabase.update(TABLE_RESTPOINTS, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }

    // Checking whether a push notification is already stored
    public boolean checkPushAvailable(String pushId) {
        // Looks for a push row with this pushID and returns true when the cursor has at least one
        // row. pushID is the primary key, so the count is 0 or 1. A caller can use the answer to
        // choose insertPushMessage for a new ID or updatePushNotification for a stored one,
        // because a second insert with the same ID adds no row.
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getReadableDatabase();

            // check if a row with same push ID exists
            Cursor cursor = SQLiteDatabase.query(TABLE_PUSH_NOTIFICATIONS, null, KEY_PUSH_ID + " = ?",
                    new String[]{pushId}, null, null, null, null);
            // The cursor is closed on both branches before the result is returned.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                if (cursor != null)
                    cursor.close();
                return false;
            }
        }
    }

    // Updating Push as clicked
    public void updatePushClick(String pushId) {
        // Writes false to push_click, which is bound as 0. getNotSeenPushCount counts only rows
        // with push_click 1, so this call removes the notification from that count.
        // getAllPushNotifications then reports it with pushClick false.
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_PUSH_CLICKED, false);

            // updating row
            SQLiteDatabase.update(TABLE_PUSH_NOTIFICATIONS, values, KEY_PUSH_ID + " = ?",
                    new String[]{String.valueOf(pushId)});
        }
    }

    // Updating rating shown status for DBWayPointModel
    public int updateisRatingShown(WayPointsModel dbWayPointModel) {
        // Sets isRatingShown to 1 on every rest point with this way ID and returns the number of
        // rows changed. The waypoint table has no such column.
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_isRatingShown, 1);

            // updating row
            update = SQLiteDatabase.update(TABLE_RESTPOINTS, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }

    /**
     * Sets isAlerted to 1 on matching rest points only; waypoint rows with the same way ID are
     * left unchanged.
     */
    public int updateRestpointAlerted(WayPointsModel dbWayPointModel) {
        int update = 0;
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_isAlerted, 1);

            // updating row
            update = SQLiteDatabase.update(TABLE_RESTPOINTS, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(dbWayPointModel.getId())});
        }
        return update;
    }

    /**
     * Appends one location entry in its own transaction, through a direct read-write open of a
     * file that must already exist. Latitude and longitude are bound as doubles and stored as text
     * by the TEXT columns. strDate goes into the time column unchanged.
     */
    public void addLocEntry(Double lat, Double lng, String strDate) {
        synchronized (Lock) {
            String myPath = DB_PATH + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            db.beginTransactionNonExclusive();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_latitude, lat);
                values.put(KEY_longitude, lng);
                values.put(KEY_timestamp, strDate);

                // Inserting Row
                db.insert(TABLE_LOC_HISTORY, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the transaction, committing only if the insert was marked successful, then
                // closes the direct connection.
                db.endTransaction();
                db.close(); // Closing database connection
            }

        }
    }

    /**
     * Stores a new draft review from the model's public fields as given, without AesUtil. The time
     * column is left out, so SQLite fills it with the local time of the insert. wayid is the
     * primary key, so a second draft for the same shop_id makes insert return -1 without throwing,
     * and the stored draft is kept. updateDraftReview overwrites an existing draft, and
     * recordCheck tells which case applies.
     */
    public void addDraftReview(RatingModel ratingModel) {
        synchronized (Lock) {
            String myPath = DB_PATH + DATABASE_NAME;

            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransactionNonExclusive();
            try {
                ContentValues values = new ContentValues();
                // shop_id becomes the row's INTEGER PRIMARY KEY. A value SQLite cannot store as an
                // integer makes the insert fail and return -1.
                values.put(KEY_wayId, ratingModel.shop_id);
                values.put(KEY_category_id, ratingModel.category_id);
                values.put(KEY_name, ratingModel.shop_name);
                values.put(KEY_Rating, ratingModel.rating);
                values.put(KEY_Review, ratingModel.review);
                values.put(KEY_VistType, ratingModel.visittype);
                values.put(KEY_rating, ratingModel.shop_rating);
                values.put(KEY_Coupon, ratingModel.coupon);
                // offerused becomes 1 or 0, which getAllDraftReviews and getDraftReview turn back
                // into a boolean by comparing with 1.
                values.put(KEY_Offer_used, ratingModel.offerused ? 1 : 0);
                values.put(KEY_Bill, ratingModel.bill_image);


                db.insert(TABLE_DRAFT_REVIEWS, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close(); // Closing database connection
            }

        }
    }

    /**
     * Overwrites every column of the draft whose wayid equals shop_id, including the time column,
     * which is set to the current local time. If no draft with that ID exists, update changes no
     * row and nothing is inserted. The connection is left open.
     */
    public void updateDraftReview(RatingModel ratingModel) {
        Calendar c = Calendar.getInstance();
        // This pattern, in the default time zone, gives the same text layout as
        // datetime('now','localtime'); for example, 14:05:09 becomes "14:05:09" at the end.
        // Updated and newly inserted drafts therefore sort on one scale in getAllDraftReviews.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_wayId, ratingModel.shop_id);
            values.put(KEY_category_id, ratingModel.category_id);
            values.put(KEY_name, ratingModel.shop_name);
            values.put(KEY_Rating, ratingModel.rating);
            values.put(KEY_Review, ratingModel.review);
            values.put(KEY_timestamp, formattedDate);
            values.put(KEY_rating, ratingModel.shop_rating);
            values.put(KEY_Coupon, ratingModel.coupon);
            values.put(KEY_VistType, ratingModel.visittype);
            values.put(KEY_Offer_used, ratingModel.offerused ? 1 : 0);
            values.put(KEY_Bill, ratingModel.bill_image);


            // updating row
            SQLiteDatabase.update(TABLE_DRAFT_REVIEWS, values, KEY_wayId + " = ?",
                    new String[]{String.valueOf(ratingModel.shop_id)});

        }
    }

    /**
     * Inserts one notification as given, inside a transaction on a direct connection to the
     * existing file. pushID is an INTEGER PRIMARY KEY, so inserting an ID that is already stored
     * makes insert return -1 and keeps the old row. checkPushAvailable and updatePushNotification
     * cover that case.
     */
    public void insertPushMessage(PushNotificationModel push) {
        synchronized (Lock) {
            String myPath = DB_PATH + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransactionNonExclusive();
            try {
                ContentValues values = new ContentValues();

                values.put(KEY_TITLE, push.getTitle());
                values.put(KEY_MESSAGE, push.getMessage());
                values.put(KEY_URL, push.getUrl());
                values.put(KEY_DATE_RECEIVED, push.getDate_received());
                values.put(KEY_DATE_EXPIRY, push.getDate_expiry());
                values.put(KEY_PUSH_ID, push.getId());
                values.put(KEY_TIME_EXPIRY, push.getmExpiryTime());
                // push_click takes push.getPushClick() as given; only rows stored with 1 count in
                // getNotSeenPushCount.
                values.put(KEY_PUSH_CLICKED, push.getPushClick());
                values.put(KEY_FUEL_PUSH, push.getFuel());

                db.insert(TABLE_PUSH_NOTIFICATIONS, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close(); // Closing database connection
            }

        }
    }

    /**
     * Opens the existing file read-write into the shared db field without taking Lock, and leaves
     * it open. The next insert method that assigns db replaces this reference with its own
     * connection.
     */
    public void openDataBase() {
        String myPath = DB_PATH + DATABASE_NAME;

        db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Updating a stored push notification
    public void updatePushNotification(PushNotificationModel push) {
        // Rewrites every column of the notification whose pushID equals push.getId(). pushID is
        // rewritten with the same value, so the row keeps its key. No row changes when the ID is
        // not stored, and the connection stays open.
        synchronized (Lock) {
            SQLiteDatabase SQLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_TITLE, push.getTitle());
            values.put(KEY_MESSAGE, push.getMessage());
            values.put(KEY_URL, push.getUrl());
            values.put(KEY_DATE_RECEIVED, push.getDate_received());
            values.put(KEY_DATE_EXPIRY, push.getDate_expiry());
            values.put(KEY_PUSH_ID, push.getId());
            values.put(KEY_TIME_EXPIRY, push.getmExpiryTime());
            values.put(KEY_PUSH_CLICKED, push.getPushClick());
            values.put(KEY_FUEL_PUSH, push.getFuel());

            // updating row
            SQLiteDatabase.update(TABLE_PUSH_NOTIFICATIONS, values, KEY_PUSH_ID + " = ?",
                    new String[]{String.valueOf(push.getId())});
        }
    }

    /**
     * Returns all stored location history entries
     */
    public ArrayList<LocHistoryModel> getLocHistory() {
        // Reads every LocHistory row and parses latitude and longitude back into doubles. A value
        // that does not parse throws NumberFormatException, which stops the loop. The method then
        // returns the entries read before that row, and the connection is closed in finally.
        synchronized (Lock) {
            ArrayList<LocHistoryModel> dbpoiModels = new ArrayList<>();

            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_LOC_HISTORY;

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                Cursor c = db.rawQuery(selectQuery, null);
                if (c.moveToFirst()) {

                    do {
                        LocHistoryModel model = new LocHistoryModel();
                        // Stored text such as "12.5" becomes 12.5 again. No ORDER BY is given, so
                        // entries come in whatever order the full-table query returns.
                        model.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex(KEY_latitude))));
                        model.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex(KEY_longitude))));
                        model.setTime(c.getString(c.getColumnIndex(KEY_timestamp)));

                        dbpoiModels.add(model);

                    } while (c.moveToNext());
                }
                // The cursor is closed whether or not any row was read.
                c.close();

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }

            return dbpoiModels;
        }
    }

    /**
     * Returns all drafts, newest first. datetime(time) turns both the SQLite default and the value
     * written by updateDraftReview into one comparable form. A time text it cannot read gives
     * NULL, and NULL sorts lowest, so such rows come last in DESC order. Values are read back as
     * stored, with no AesUtil step.
     */
    public ArrayList<RatingModel> getAllDraftReviews() {
        synchronized (Lock) {
            ArrayList<RatingModel> labels = new ArrayList<>();
            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_DRAFT_REVIEWS + " ORDER BY datetime(time) DESC";
            SQLiteDatabase db = this.getWritableDatabase();
            try {

                Cursor c = db.rawQuery(selectQuery, null);
                // looping through all rows and adding to list

                if (c.moveToFirst()) {
                    do {

                        RatingModel rating = new RatingModel();
                        rating.setShop_id(c.getString(c
                                .getColumnIndex(KEY_wayId)));
                        rating.setCategory_id(c
                                .getString(c
                                        .getColumnIndex(KEY_category_id)));
                        rating.setShop_name(c.getString(c
                                .getColumnIndex(KEY_name)));
                        rating.setRating(c
                                .getString(c
                                        .getColumnIndex(KEY_Rating)));
                        rating.setReview( c
                                .getString(c
                                        .getColumnIndex(KEY_Review)));
                        rating.setDate(c.getString(c
                                .getColumnIndex(KEY_timestamp)));
                        rating.setShop_rating(c
                                .getString(c
                                        .getColumnIndex(KEY_rating)));
                        rating.setCoupon(c.getString(c
                                .getColumnIndex(KEY_Coupon)));
                        // visittype is an INTEGER column but is read as a string, so a stored 2
                        // arrives as "2".
                        rating.setVisittype( c
                                .getString(c
                                        .getColumnIndex(KEY_VistType)));
                        rating.setBill_image(c.getString(c
                                .getColumnIndex(KEY_Bill)));
                        rating.setOfferused(c
                                .getInt(c
                                        .getColumnIndex(KEY_Offer_used)) == 1);

                        labels.add(rating);

                    } while (c.moveToNext());
                }
                c.close();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } finally {
                // The connection is closed whether the loop finished or a NumberFormatException
                // stopped it.
                db.close();
            }

            return labels;
        }
    }

    /**
     * Returns the draft for this way ID, or null when none is stored. It takes no lock and does
     * not close the connection. wayid is the primary key, so the cursor holds at most one row,
     * which moveToFirst selects.
     */
    public RatingModel getDraftReview(String id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_DRAFT_REVIEWS, null, KEY_wayId + "=?",
                new String[]{id}, null, null,
                null, null);
        RatingModel ratingModel = null;
        if (cursor != null && cursor.getCount() > 0) {


            cursor.moveToFirst();

            ratingModel = new RatingModel();
            try {
                ratingModel.setShop_id(cursor.getString(cursor.getColumnIndex(KEY_wayId)));
                ratingModel.setCategory_id(cursor.getString(cursor.getColumnIndex(KEY_category_id)));
                ratingModel.setShop_name(cursor.getString(cursor.getColumnIndex(KEY_name)));
                ratingModel.setRating(cursor.getString(cursor.getColumnIndex(KEY_Rating)));
                ratingModel.setReview(cursor.getString(cursor.getColumnIndex(KEY_Review)));
                ratingModel.setDate(cursor.getString(cursor.getColumnIndex(KEY_timestamp)));
                ratingModel.setShop_rating(cursor.getString(cursor.getColumnIndex(KEY_rating)));
                ratingModel.setCoupon(cursor.getString(cursor.getColumnIndex(KEY_Coupon)));
                ratingModel.setVisittype(cursor.getString(cursor.getColumnIndex(KEY_VistType)));
                ratingModel.setBill_image(cursor.getString(cursor.getColumnIndex(KEY_Bill)));
                ratingModel.setOfferused(cursor.getInt(cursor.getColumnIndex(KEY_Offer_used)) == 1);
            } catch (CursorIndexOutOfBoundsException e) {
                // If a read falls outside the cursor, the partly filled model is dropped and null
                // is returned.
                e.printStackTrace();
                // The cursor is closed before returning.
                cursor.close();
                return null;
            }

        }
        // Reached with a filled model or when no row matched; the cursor is closed in both cases.
        if (cursor != null)
            cursor.close();

        return ratingModel;
    }

    /**
     * Tells whether a draft exists for this way ID, without taking Lock. String.valueOf returns a
     * String unchanged and turns null into "null", which matches no row, so a null id gives false.
     */
    public boolean recordCheck(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // check if a row with same way ID exists
        Cursor cursor = db.query(TABLE_DRAFT_REVIEWS, null, KEY_wayId + "=?",
                new String[]{String.valueOf(id)}, null, null,
                null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
            return false;
        }


    }

    /**
     * Returns every PathPolyline row as a map from column name to text value, so each map has the
     * keys "id", "lat" and "lng". The lat and lng keys match what addPathforPolyline reads. An
     * exception inside the loop is printed, and the rows read before it are returned.
     */
    public ArrayList<HashMap<String, String>> getAllPath() {
        synchronized (Lock) {
        ArrayList<HashMap<String, String>> string_list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_PATH;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try {

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    map = new HashMap<String, String>();
                    // Columns are copied by index up to getColumnCount, so a column added to the
                    // path table would appear in every map without changes here.
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        map.put(c.getColumnName(i), c.getString(i));
                    }

                    string_list.add(map);
                } while (c.moveToNext());
            }
            c.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string_list;
        }
    }

    /**
     * Returns the waypoints whose isCrossed is 1, with each text field passed back through
     * AesUtil.decrypt and each flag compared with 1. Any exception while reading or decrypting is
     * printed and ends the loop, so the list then holds only the rows read before it.
     */
    public ArrayList<WayPointsModel> getAllCrossedWaypoints() {
        synchronized (Lock) {
            ArrayList<WayPointsModel> dbpoiModels = new ArrayList<WayPointsModel>();
            SQLiteDatabase db = this.getWritableDatabase();
            String myPath = DB_PATH + DATABASE_NAME;
            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_NAVROUTES
                    + " WHERE " + KEY_isCrossed + " = 1 ";

            try {
                Cursor c = db.rawQuery(selectQuery, null);

                if (c.moveToFirst()) {
                    do {
                        WayPointsModel model = new WayPointsModel();
                        // wayid is read as text and parsed, so a stored 42 gives the int 42.
                        model.setId(Integer.parseInt(c.getString(c
                                .getColumnIndex(KEY_wayId))));
                        model.setcategory_id(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_category_id))));
                        model.setlatitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_latitude))));
                        model.setlongitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_longitude))));
                        model.setLat(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lat))));
                        model.setLng(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lng))));
                        model.setAddress(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_address))));
                        model.setName(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_name))));
                        model.setfulltime(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_fulltime))));
                        model.settimings(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_timings))));
                        model.setside(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_side))));
                        model.setStatus(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_status))));
                        model.setdistance(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_distance))));
                        model.setRating(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_rating))));
                        model.setAverage(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_average))));
                        model.setGRating(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_g_rating))));
                        model.setRuto_offer(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_Ruto_offer))));
                        model.setIsRutoSuggest(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_ruto_suggest))));
                        model.setIsCrossed(c
                                .getInt(c
                                        .getColumnIndex(KEY_isCrossed)) == 1);
                        model.setIsAdded(c
                                .getInt(c
                                        .getColumnIndex(KEY_isAdded)) == 1);
                        model.setIsAlerted(c
                                .getInt(c
                                        .getColumnIndex(KEY_isAlerted)) == 1);
                        dbpoiModels.add(model);

                    } while (c.moveToNext());
                }
                c.close();
                // closing connection
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbpoiModels;
        }
    }

    /**
     * Looks up one RouteNavigation row by its autoincrement id, not by way ID, and returns only
     * id, name and address. Cursor indexes 0, 1 and 2 follow that projection order, not the
     * table's column order. It takes no lock and leaves the connection open.
     */
    public DBWayPointModel getWaypoints(int navId) {
        // Get reference of readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // Build query Cursor
        Cursor cursor = db.query(TABLE_NAVROUTES,
                new String[]{KEY_ID, KEY_name, KEY_address}, KEY_ID + "=?", new String[]{String.valueOf(navId)}, null,
                null, null, null);
        // moveToFirst returns false when no row has this id, so the cursor is closed and null
        // returned.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        // prepare note object
        DBWayPointModel dbWayPointModel = new DBWayPointModel(
                Integer.parseInt(cursor.getString(0)),
                cursor.getString(1),
                cursor.getString(2));

        cursor.close();
        return dbWayPointModel;

    }

    /**
     * Returns every waypoint, decrypted as in getAllCrossedWaypoints but without the isCrossed
     * filter. rating, average and g_rating are not read here, so those fields keep whatever a new
     * WayPointsModel holds.
     */
    public ArrayList<WayPointsModel> getAllWaypoints() {
        synchronized (Lock) {
            ArrayList<WayPointsModel> dbpoiModels = new ArrayList<>();

            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_NAVROUTES;
            String myPath = DB_PATH + DATABASE_NAME;

            SQLiteDatabase db = this.getWritableDatabase();


            try {
                Cursor c = db.rawQuery(selectQuery, null);

                // moveToFirst is false on an empty table, which leaves the list empty.
                if (c.moveToFirst()) {
                    do {
                        WayPointsModel model = new WayPointsModel();
                        model.setId(Integer.parseInt(c.getString(c
                                .getColumnIndex(KEY_wayId))));
                        model.setcategory_id(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_category_id))));
                        model.setlatitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_latitude))));
                        model.setlongitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_longitude))));
                        model.setLat(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lat))));
                        model.setLng(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lng))));
                        model.setAddress(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_address))));
                        model.setName(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_name))));
                        model.setfulltime(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_fulltime))));
                        model.settimings(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_timings))));
                        model.setside(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_side))));
                        model.setStatus(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_status))));
                        model.setdistance(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_distance))));
                        model.setRuto_offer(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_Ruto_offer))));
                        model.setIsRutoSuggest(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_ruto_suggest))));
                        model.setIsCrossed(c
                                .getInt(c
                                        .getColumnIndex(KEY_isCrossed)) == 1);
                        model.setIsAdded(c
                                .getInt(c
                                        .getColumnIndex(KEY_isAdded)) == 1);
                        model.setIsAlerted(c
                                .getInt(c
                                        .getColumnIndex(KEY_isAlerted)) == 1);
                        dbpoiModels.add(model);
                    } while (c.moveToNext());
                }
                c.close();
                // closing connection
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbpoiModels;
        }
    }

    /**
     * Returns every rest point, with its text fields decrypted and its four stored flags mapped
     * back to booleans. The cursor is created before the try, so an error from rawQuery reaches
     * the caller. An error inside the loop is printed, and the rows read so far are returned.
     */
    public ArrayList<WayPointsModel> getAllRestPoints() {
        synchronized (Lock) {
            ArrayList<WayPointsModel> dbpoiModels = new ArrayList<WayPointsModel>();
            SQLiteDatabase db = this.getWritableDatabase();
            String myPath = DB_PATH + DATABASE_NAME;
            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_RESTPOINTS;

            Cursor c = db.rawQuery(selectQuery, null);
            try {

                if (c.moveToFirst()) {
                    do {
                        WayPointsModel model = new WayPointsModel();
                        model.setId(Integer.parseInt(c.getString(c
                                .getColumnIndex(KEY_wayId))));
                        model.setcategory_id(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_category_id))));
                        model.setlatitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_latitude))));
                        model.setlongitude(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_longitude))));
                        model.setLat(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lat))));
                        model.setLng(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_DUM_Lng))));
                        model.setAddress(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_address))));
                        model.setName(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_name))));
                        model.setfulltime(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_fulltime))));
                        model.settimings(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_timings))));
                        model.setside(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_side))));
                        model.setdistance(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_distance))));
                        model.setStatus(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_status))));
                        model.setRating(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_rating))));
                        model.setAverage(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_average))));
                        model.setGRating(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_g_rating))));
                        model.setIsRutoSuggest(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_ruto_suggest))));
                        // A constant rather than a read, since RestPoints has no isAdded column.
                        model.setIsAdded(true);
                        model.setReached(c.getInt(c
                                .getColumnIndex(KEY_isReached)) == 1);
                        model.setIsCrossed(c
                                .getInt(c
                                        .getColumnIndex(KEY_isCrossed)) == 1);
                        model.setIsAlerted(c
                                .getInt(c
                                        .getColumnIndex(KEY_isAlerted)) == 1);
                        model.setIsRatingShown(c
                                .getInt(c
                                        .getColumnIndex(KEY_isRatingShown)) == 1);
                        model.setRuto_offer(AesUtil.decrypt(c.getString(c
                                .getColumnIndex(KEY_Ruto_offer))));

                        dbpoiModels.add(model);

                    } while (c.moveToNext());
                }
                c.close();
                // closing connection
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbpoiModels;
        }
    }

    /**
     * Returns all notifications ordered by pushID from highest to lowest, so ids 3, 7 and 5 come
     * back as 7, 5, 3. Values come back as stored, and push_click becomes true only when it is 1.
     */
    public ArrayList<PushNotificationModel> getAllPushNotifications() {
        synchronized (Lock) {
            ArrayList<PushNotificationModel> labels = new ArrayList<PushNotificationModel>();

            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_PUSH_NOTIFICATIONS + " ORDER BY " + KEY_PUSH_ID + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                Cursor c = db.rawQuery(selectQuery, null);

                // looping through all rows and adding to list
                if (c.moveToFirst()) {
                    do {
                        PushNotificationModel model = new PushNotificationModel();
                        model.setTitle(c
                                .getString(c
                                        .getColumnIndex(KEY_TITLE)));

                        model.setMessage(c
                                .getString(c

                                        .getColumnIndex(KEY_MESSAGE)));
                        model.setUrl(c.getString(
                                c.getColumnIndex(KEY_URL)));
                        model.setDate_received(c
                                .getString(
                                        c.getColumnIndex(KEY_DATE_RECEIVED)));
                        model.setDate_expiry(c.getString(
                                c.getColumnIndex(KEY_DATE_EXPIRY)));
                        // pushID is an INTEGER column read as text, so 7 arrives as "7".
                        model.setId(c.getString(
                                c.getColumnIndex(KEY_PUSH_ID)));
                        model.setmExpiryTime(c.getString(
                                c.getColumnIndex(KEY_TIME_EXPIRY)));
                        model.setPushClick((c
                                .getInt(c
                                        .getColumnIndex(KEY_PUSH_CLICKED)) == 1));
                        model.setFuel(
                                c.getString(c.getColumnIndex(KEY_FUEL_PUSH)));
                        labels.add(model);

                    } while (c.moveToNext());
                }
                c.close();

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } finally {
                // Closed in finally, whether the loop ended or a NumberFormatException stopped it.
                db.close();
            }

            return labels;
        }
    }

    /**
     * Returns every RouteDetail row, reading columns by position in the order the route table
     * declares them and decrypting all but the id. Any exception is printed, and the rows read
     * before it are returned.
     */
    public ArrayList<Pathlatlong> getRoutePath() {
        synchronized (Lock) {
        ArrayList<Pathlatlong> string_list = new ArrayList<Pathlatlong>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_ROUTE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    Pathlatlong pathlatlong = new Pathlatlong();
                    // Position 0 is the autoincrement id, stored unencrypted and parsed to an int.
                    // Positions 1 to 12 are the encrypted fields written by addStartEndPlace.
                    pathlatlong.setId(Integer.parseInt(cursor.getString(0)));
                    pathlatlong.setStartName(AesUtil.decrypt( cursor.getString(1)));
                    pathlatlong.setEndname(AesUtil.decrypt(cursor.getString(2)));
                    pathlatlong.setStartlatitude(AesUtil.decrypt( cursor.getString(3)));
                    pathlatlong.setStartlongitude(AesUtil.decrypt( cursor.getString(4)));
                    pathlatlong.setEndlatitude(AesUtil.decrypt(cursor.getString(5)));
                    pathlatlong.setEndlongitude(AesUtil.decrypt(cursor.getString(6)));
                    pathlatlong.setStartAddress(AesUtil.decrypt(cursor.getString(7)));
                    pathlatlong.setStartDate(AesUtil.decrypt(cursor.getString(8)));
                    pathlatlong.setStartTime(AesUtil.decrypt(cursor.getString(9)));
                    pathlatlong.setEndAddress(AesUtil.decrypt(cursor.getString(10)));
                    pathlatlong.setEndDate(AesUtil.decrypt(cursor.getString(11)));
                    pathlatlong.setEndTime(AesUtil.decrypt(cursor.getString(12)));
                    string_list.add(pathlatlong);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string_list;
        }
    }

    /**
     * Counts notifications by running a full SELECT and taking the cursor's row count. The 0
     * branch runs only if rawQuery returns no cursor.
     */
    public int getPushCount() {
        synchronized (Lock) {
            String countQuery = "SELECT * FROM " + TABLE_PUSH_NOTIFICATIONS;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;

            } else
                return 0;
        }
    }

    /**
     * Counts every rest point row, duplicates of a way ID included. It takes no lock and leaves
     * the connection open.
     */
    public int getRestpointsCount() {
        String countQuery = "SELECT * FROM " + TABLE_RESTPOINTS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Counts stored drafts, at most one per way ID since wayid is the primary key.
     */
    public int getDraftReviewCount() {
        String countQuery = "SELECT * FROM " + TABLE_DRAFT_REVIEWS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Counts notifications whose push_click is 1. insertPushMessage stores the value from the
     * model and updatePushClick writes 0, so a notification leaves this count once updatePushClick
     * runs for its ID.
     */
    public int getNotSeenPushCount() {
        synchronized (Lock) {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "SELECT * FROM " + TABLE_PUSH_NOTIFICATIONS + " WHERE " +
                    KEY_PUSH_CLICKED + " = 1 ";

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else
                return 0;

        }
    }

    /**
     * Counts every waypoint row regardless of its flags, without taking a lock.
     */
    public int getWaypointsCount() {

        String countQuery = "SELECT * FROM " + TABLE_NAVROUTES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }
}
