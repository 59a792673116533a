package com.elmelia.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmelia.client.android.AdUtils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for retreiving and storing items in the local ad database (SQLite).
 * <p>
 * A playlist is considered current if now (in seconds) hasn't passed its validTo time.
 * <p>
 * An ad is considered current if now is after validFrom and before validTo (in seconds).
 * <p>
 * All operations are synchronous, and therefore should be called from a non-UI thread.
 */

final class AdDatabase {

    /** The db version. */
    private static final int dbVersion = 30;

    /** Database name. */
    private static final String dbName = "elmelia_2423779_adclient";

    /**
     * Settings database table.
     */
    public static final String TABLE_NAME_SETTINGS = "ch";

    /** Settings key. */
    public static final String CHANNEL_COLUMN_KEY = "key";

    /** Settings val. */
    public static final String CHANNEL_COLUMN_VAL = "val";

    /**
     * Database locks table.
     */
    public static final String TABLE_NAME_LOCKS = "lck";

    /** Database lock state. */
    public static final String ADLOCKS_COLUMN_LOCKSTATE = "lockState";

    /** Database lock updated at. */
    public static final String ADLOCKS_COLUMN_UPDATEDAT = "updatedAt";

    /**
     * Ads table.
     */
    public static final String TABLE_NAME_ADS = "ads";

    /** Ads database campaign url. */
    public static final String ADS_COLUMN_CAMPAIGNURL = "campaignUrl";

    /** Ads database md5. */
    public static final String ADS_COLUMN_MD5 = "md5";

    /** Ads database message. */
    public static final String ADS_COLUMN_VDOPIAMSG = "vdmsg";

    /** Id. */
    public static final String ADS_COLUMN_ID = "_id";

    /** Ads database adbytes. */
    public static final String ADS_COLUMN_ADBYTES = "adBytes";

    /** Ads database local file. */
    public static final String ADS_COLUMN_LOCALFILE = "localFile";

    /** Ads database valid to. */
    public static final String ADS_COLUMN_VALIDTO = "validTo";

    /** Ads database fileurl hi. */
    public static final String ADS_COLUMN_FILEURL = "fileUrl";

    /** Ads database fileurl low. */
    public static final String ADS_COLUMN_FILEURL_LQ = "fileUrlLq";

    /** Ads database channel. */
    public static final String ADS_COLUMN_CHANNEL = "cid";

    /** Ads database playlist. */
    public static final String ADS_COLUMN_PLAYLIST = "plid";

    /** Ads database adtype. */
    public static final String ADS_COLUMN_ADTYPE = "adType";

    /** Ads database adnet. */
    public static final String ADS_COLUMN_ADNET = "adid";

    /** Ads database close image url. */
    public static final String ADS_COLUMN_CLOSEIMAGEURL = "closeImageUrl";

    /** Ads database duration. */
    public static final String ADS_COLUMN_DURATION = "duration";

    /** Ads database valid from. */
    public static final String ADS_COLUMN_VALIDFROM = "validFrom";

    /** Ads talk2me url. */
    public static final String ADS_COLUMN_TALKTOMEURL = "talk2meUrl";

    /**
     * Tracking table.
     */
    public static final String TABLE_NAME_TRACKING = "trs";

    /** Tracking database id. */
    public static final String ADTRACKINGS_COLUMN_ID = "_id";

    /** Tracking database type. */
    public static final String ADTRACKINGS_COLUMN_TYPE = "type";

    /** Tracking database url. */
    public static final String ADTRACKINGS_COLUMN_URL = "url";

    /** Tracking database foreign key to ad. */
    public static final String ADTRACKINGS_COLUMN_AD = "adId";

    /**
     * Playlist table.
     */
    public static final String TABLE_NAME_PLAYLISTS = "pls";

    /** Playlist database id. */
    public static final String ADPLAYLISTS_COLUMN_ID = "_id";

    /** Playlist database valid to. */
    public static final String ADPLAYLISTS_COLUMN_VALIDTO = "validTo";

    /** The ad projection. */
    protected static final String[] adProjection = new String[] { ADS_COLUMN_ID,
        ADS_COLUMN_PLAYLIST, ADS_COLUMN_CHANNEL, ADS_COLUMN_ADNET, ADS_COLUMN_ADTYPE,
        ADS_COLUMN_FILEURL, ADS_COLUMN_FILEURL_LQ, ADS_COLUMN_CAMPAIGNURL, ADS_COLUMN_VALIDFROM,
        ADS_COLUMN_VALIDTO, ADS_COLUMN_LOCALFILE, ADS_COLUMN_MD5, ADS_COLUMN_ADBYTES,
        ADS_COLUMN_DURATION, ADS_COLUMN_CLOSEIMAGEURL, ADS_COLUMN_VDOPIAMSG,
        ADS_COLUMN_TALKTOMEURL };

    /** The valid to projection. */
    private static final String[] validToProjection = new String[] { ADPLAYLISTS_COLUMN_ID,
        ADPLAYLISTS_COLUMN_VALIDTO };

    /** The tracking projection. */
    private static final String[] trackingProjection = new String[] { ADTRACKINGS_COLUMN_ID,
        ADTRACKINGS_COLUMN_AD, ADTRACKINGS_COLUMN_URL, ADTRACKINGS_COLUMN_TYPE };

    /** The db helper. */
    private DatabaseHelper dbHelper;

    /** The database. */
    private SQLiteDatabase database;

    /** The context. */
    private final Context context;

    /**
     * The database created and upgraded using this helper class.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Instantiates a new database helper.
         * 
         * @param context
         *            the context
         */
        DatabaseHelper(Context context) {
            // Raising dbVersion makes onUpgrade run on existing installs, which drops every table
            // and loses all stored ads, playlists, trackings, settings and lock rows.
            super(context, dbName, null, dbVersion);
        }

        /*
         * (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite .SQLiteDatabase)
         */
        @Override
        public final void onCreate(final SQLiteDatabase db) {

            // validFrom and validTo hold seconds since epoch. The playlist id is a plain integer
            // with no foreign key, so removing a playlist leaves its ads in place until
            // deleteExpiredAds removes them.
            db.execSQL("create table " + TABLE_NAME_ADS + " (" + ADS_COLUMN_ID
                       + " integer primary key autoincrement, " + ADS_COLUMN_PLAYLIST
                       + " integer not null, " + ADS_COLUMN_CHANNEL + " text not null, "
                       + ADS_COLUMN_ADNET + " text not null, " + ADS_COLUMN_ADTYPE
                       + " text not null, " + ADS_COLUMN_CAMPAIGNURL + " text, "
                       + ADS_COLUMN_FILEURL + " text not null, " + ADS_COLUMN_FILEURL_LQ
                       + " text, " + ADS_COLUMN_VALIDFROM + " integer not null, "
                       + ADS_COLUMN_VALIDTO + " integer not null, " + ADS_COLUMN_LOCALFILE
                       + " text not null, " + ADS_COLUMN_MD5 + " text not null, "
                       + ADS_COLUMN_ADBYTES + " integer not null, " + ADS_COLUMN_DURATION
                       + " text, " + ADS_COLUMN_CLOSEIMAGEURL + " text, "
                       + ADS_COLUMN_VDOPIAMSG + " text, " + ADS_COLUMN_TALKTOMEURL + " text);");

            // A playlist stores only its expiry; ads point to it through their plid column.
            db.execSQL("create table " + TABLE_NAME_PLAYLISTS + " (" + ADPLAYLISTS_COLUMN_ID
                       + " integer primary key autoincrement, " + ADPLAYLISTS_COLUMN_VALIDTO
                       + " integer not null);");

            // Trackings refer to ads only by adId, so deleting an ad does not delete its tracking
            // rows.
            db.execSQL("create table " + TABLE_NAME_TRACKING + " (" + ADTRACKINGS_COLUMN_ID
                       + " integer primary key autoincrement, " + ADTRACKINGS_COLUMN_AD
                       + " integer not null, " + ADTRACKINGS_COLUMN_URL + " text not null, "
                       + ADTRACKINGS_COLUMN_TYPE + " text not null);");

            // The key is the primary key, which is what lets setChannelValue overwrite an existing
            // value through replace().
            db.execSQL("create table " + TABLE_NAME_SETTINGS + " (" + CHANNEL_COLUMN_KEY
                       + " text primary key not null, " + CHANNEL_COLUMN_VAL
                       + " text not null);");

            db.execSQL("create table " + TABLE_NAME_LOCKS + " (" + ADLOCKS_COLUMN_LOCKSTATE
                       + " integer not null, " + ADLOCKS_COLUMN_UPDATEDAT + " integer not null);");

            Logger.info(this, "Creating database " + dbName);
        }

        /*
         * (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite .SQLiteDatabase, int, int)
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Logger.info(this, "Upgrading db from v " + oldVersion + " to " + newVersion
                           + ", all data destroyed.");
            // The tables have no foreign keys, so the drop order does not matter. onCreate then
            // rebuilds the empty schema.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ADS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLISTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRACKING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCKS);
            onCreate(db);
        }

    }

    /**
     * Instantiates a new ad database.
     * 
     * @param context
     *            the context
     */
    AdDatabase(Context context) {
        this.context = context;
    }

    /**
     * Gets the column indexes.
     * 
     * @param cursor
     *            the cursor
     * @param columns
     *            the columns
     * @return the column indexes
     */
    static Map<String, Integer> getColumnIndexes(final Cursor cursor,
                                                 final String[] columns) {

        // A null cursor yields an empty map, so a later get() returns null instead of an index.
        Map<String, Integer> map = new HashMap<String, Integer>();
        if (cursor == null) {
            return map;
        }

        // Put the columns into a map to eliminate the need to worry about
        // optimization and readability with doing a lookup every time.
        for (String column : columns) {
            // Throws IllegalArgumentException if a column is not in the cursor's projection.
            map.put(column, cursor.getColumnIndexOrThrow(column));
        }
        return map;
    }

    /**
     * Open the database.
     * 
     * @return this database instance
     * @throws SQLException
     *             If the database could be neither opened or created
     */
    final AdDatabase open() throws SQLException {
        // getWritableDatabase runs onCreate or onUpgrade on first use and throws if the database
        // can be neither opened nor created.
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database.
     */
    final void close() {
        dbHelper.close();
    }

    /**
     * Begins a database transaction.
     */
    final void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Ends a database transaction.
     */
    final void endTransaction() {
        // Pair with beginTransaction in a finally block. Ending without setTransactionSuccessful
        // rolls back every change since the begin.
        database.endTransaction();
    }

    /**
     * Sets the database transaction successful.
     */
    final void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Gets a channel value from the channel table.
     * 
     * @param key
     *            The key for the value
     * @return The value retreived from the database
     */
    final String getChannelValue(final String key) {
        Cursor cursor = null;
        try {
            // String.valueOf turns a null key into the text "null", so a null key looks up that
            // literal key.
            cursor = database.query(TABLE_NAME_SETTINGS, new String[] { CHANNEL_COLUMN_VAL },
                                    CHANNEL_COLUMN_KEY + "="
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(key)),
                                    null, null, null, null);
            String val = null;
            // No matching row leaves val null.
            if (cursor.moveToFirst()) {
                final int idx = cursor.getColumnIndex(CHANNEL_COLUMN_VAL);
                if (idx >= 0) {
                    val = cursor.getString(idx);
                }
            }
            return val;
        } catch (Throwable e) {
            // Any Throwable is only logged, so callers get null both for a missing key and for a
            // failed query.
            Logger.info(this, "Exception while trying to retreive value from ch. " + e);
        } finally {
            // The cursor is closed on every path, including the return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets a value in the channel table.
     * 
     * @param key
     *            The key of the value
     * @param value
     *            The value
     */
    final void setChannelValue(final String key, final String value) {
        ContentValues values = new ContentValues();
        values.put(CHANNEL_COLUMN_KEY, key);
        values.put(CHANNEL_COLUMN_VAL, value);
        // replace() inserts, or overwrites the row with the same key; it returns -1 on failure,
        // which is only logged here.
        if (database.replace(TABLE_NAME_SETTINGS, null, values) < 0) {
            Logger.info(this, "The update to the channel settings table was not applied - ("
                           + key + "," + value + ")");
        }
    }

    /**
     * Inserts an add playlist with one field, validTo.
     * 
     * @param validTo
     *            The time in seconds since epoch when the playlist expires
     * @return The id of the newly inserted playlist
     */
    final long insertPlaylist(final long validTo) {

        ContentValues values = new ContentValues();
        values.put(ADPLAYLISTS_COLUMN_VALIDTO, validTo);
        // Returns the new row id, or -1 if the insert failed.
        return database.insert(TABLE_NAME_PLAYLISTS, null, values);
    }

    /**
     * Inserts an ad tracking row into the trackings table.
     * 
     * @param adId
     *            The id of the ad this trackign is for
     * @param type
     *            The type of tracking
     * @param url
     *            The url of the tracking
     * @return The new id of the inserted tracking
     */
    final long insertTracking(final long adId, final String type, final String url) {
        ContentValues values = new ContentValues();
        values.put(ADTRACKINGS_COLUMN_AD, adId);
        values.put(ADTRACKINGS_COLUMN_URL, url);
        values.put(ADTRACKINGS_COLUMN_TYPE, type);
        return database.insert(TABLE_NAME_TRACKING, null, values);
    }

    /**
     * Inserts an ad into the ads table.
     * 
     * @param playlistId
     *            The id of the ad's playlist
     * @param channel
     *            The channel of the ad
     * @param adnet
     *            The adnet of the ad
     * @param adType
     *            The type of ad
     * @param fileUrl
     *            The url of the ad file
     * @param fileUrlLq
     *            The low quality version of the ad file
     * @param campaignUrl
     *            The campaign url of the add
     * @param validFrom
     *            The time in seconds from epoch when the ad is valid from
     * @param validTo
     *            The time in seconds from epoch when the ad is valid untill
     * @param localFile
     *            The name of the local file
     * @param md5
     *            The md5 hash of the file
     * @param adBytes
     *            the ad bytes
     * @param duration
     *            The duration of the ad
     * @param closeImageUrl
     *            The skip ad image url
     * @param vdmsg
     *            The message to be displayed during the add
     * @param talk2meUrl
     *            the talk to me url
     * @return the new id of the inserted ad
     */
    final long insertAd(final long playlistId, final String channel, final String adnet,
                        final String adType, final String fileUrl, final String fileUrlLq,
                        final String campaignUrl, final long validFrom, final long validTo,
                        final String localFile, final String md5, final long adBytes,
                        final int duration, final String closeImageUrl, final String vdmsg,
                        final String talk2meUrl) {
        ContentValues values = new ContentValues();
        values.put(ADS_COLUMN_CHANNEL, channel);
        values.put(ADS_COLUMN_ADNET, adnet);
        values.put(ADS_COLUMN_ADTYPE, adType);
        values.put(ADS_COLUMN_PLAYLIST, playlistId);
        values.put(ADS_COLUMN_FILEURL, fileUrl);
        values.put(ADS_COLUMN_FILEURL_LQ, fileUrlLq);
        values.put(ADS_COLUMN_CAMPAIGNURL, campaignUrl);
        values.put(ADS_COLUMN_VALIDFROM, validFrom);
        values.put(ADS_COLUMN_VALIDTO, validTo);
        values.put(ADS_COLUMN_LOCALFILE, localFile);
        values.put(ADS_COLUMN_MD5, md5);
        values.put(ADS_COLUMN_ADBYTES, adBytes);
        values.put(ADS_COLUMN_DURATION, duration);
        values.put(ADS_COLUMN_CLOSEIMAGEURL, closeImageUrl);
        values.put(ADS_COLUMN_VDOPIAMSG, vdmsg);
        values.put(ADS_COLUMN_TALKTOMEURL, talk2meUrl);
        Logger.debug(this, "So the VALUES ARE = " + playlistId + "\t" + channel + "\t" + adnet
                       + "\t" + adType + "\t" + fileUrl + "\t" + fileUrlLq + "\t" + campaignUrl
                       + "\t" + validFrom + "\t" + validTo + "\t" + localFile + "\t" + md5 + "\t"
                       + adBytes);
        // insert() returns -1 instead of throwing when a not-null column such as channel, fileUrl,
        // localFile or md5 is null.
        return database.insert(TABLE_NAME_ADS, null, values);
    }

    /**
     * Gets all the trackings for the given ad.
     * 
     * @param adId
     *            The ad the trackings are for
     * @return the trackings
     */
    final Cursor getTrackings(final long adId) {
        // Ordered by type so that rows of the same type come out together.
        return database.query(TABLE_NAME_TRACKING, trackingProjection,
                              ADTRACKINGS_COLUMN_AD + "=" + adId, null, null, null,
                              ADTRACKINGS_COLUMN_TYPE);
    }

    /**
     * Gets the current ads based on ad type.
     * 
     * @param adType
     *            The ad type to fetch
     * @param randomMode
     *            Pass true to return ads in a random order
     * @return Cursor data referencing the ads in the playlist
     */
    final Cursor getCurrentAds(final AdType adType, final boolean randomMode) {
        Cursor ads = null;
        Cursor playlist = null;
        try {
            // Seconds, to match the stored validFrom and validTo; for example, 1700000000500 ms
            // becomes 1700000000.
            long now = System.currentTimeMillis() / 1000;
            playlist = getCurrentPlaylist(now);
            // Only the single current playlist with the latest expiry is used. With none, or on an
            // exception, ads stays null and the caller gets null.
            if (playlist.moveToFirst()) {
                final Map<String, Integer> columns =
                    getColumnIndexes(playlist, new String[] { ADPLAYLISTS_COLUMN_ID });
                long id = playlist.getLong(columns.get(ADPLAYLISTS_COLUMN_ID));
                // where
                final String adsTableWhereClause = ADS_COLUMN_ADTYPE + "='" + adType.toString()
                                                   + "' AND " + ADS_COLUMN_PLAYLIST + "=" + id
                                                   + " AND " + ADS_COLUMN_VALIDFROM + "<=" + now
                                                   + " AND " + ADS_COLUMN_VALIDTO + ">" + now;
                // order by
                final String adstablesOrderby = randomMode ? "RANDOM()" : null;
                // get the ads
                ads = database.query(TABLE_NAME_ADS, adProjection, adsTableWhereClause, null,
                                     null, null, adstablesOrderby);
            }
        } catch (Exception e) {
            Logger.info(this, "Exception while fetching current ads " + e);
        }
        // The playlist cursor is closed on both the normal and the exception path. The returned
        // ads cursor belongs to the caller, who must close it.
        if (playlist != null) {
            playlist.close();
        }
        return ads;
    }

    /**
     * Deletes an ad trackings row.
     * 
     * @param trackId
     *            The id of the tracking row
     * @return The number of deleted rows
     */
    final int deleteTracking(final long trackId) {
        // Returns 0 when no tracking has that id.
        return database.delete(TABLE_NAME_TRACKING, ADTRACKINGS_COLUMN_ID + "=" + trackId, null);
    }

    /**
     * Deletes the ads according to the given parameters.
     * 
     * @param channel
     *            the channel
     * @param adnet
     *            the adnet
     * @param adType
     *            the ad type
     * @return The number of deleted rows
     */
    final int deleteAd(final String channel, final String adnet, final String adType) {
        // All three values must match. Each one is escaped, and a null argument becomes the text
        // "null".
        return database.delete(TABLE_NAME_ADS, ADS_COLUMN_CHANNEL + "="
                                               + DatabaseUtils.sqlEscapeString(String.valueOf(channel))
                                               + " AND " + ADS_COLUMN_ADNET + "="
                                               + DatabaseUtils.sqlEscapeString(String.valueOf(adnet))
                                               + " AND " + ADS_COLUMN_ADTYPE + "="
                                               + DatabaseUtils.sqlEscapeString(String.valueOf(adType)),
                               null);
    }

    /**
     * Gets all the trackings.
     * 
     * @return the all trackings
     */
    final Cursor getAllTrackings() {
        return database.query(TABLE_NAME_TRACKING, trackingProjection, null, null, null, null,
                              null);
    }

    /**
     * Gets all the ads.
     * 
     * @return the all ads
     */
    final Cursor getAllAds() {
        return database.query(TABLE_NAME_ADS, adProjection, null, null, null, null, null);
    }

    /**
     * Gets the current playlist referenced by the given time.
     * 
     * @param dateValue
     *            The current time in seconds from epoch
     * @return Cursor data referencing the current playlist
     */
    final Cursor getCurrentPlaylist(final long dateValue) {
        // Strict ">" plus "desc" with a limit of "1" returns the one future playlist that expires
        // last. A playlist whose validTo equals dateValue is already not current.
        return database.query(TABLE_NAME_PLAYLISTS, validToProjection,
                              ADPLAYLISTS_COLUMN_VALIDTO + ">" + dateValue, null, null, null,
                              ADPLAYLISTS_COLUMN_VALIDTO + " desc", "1");
    }

    /**
     * Delete expired playlists.
     * 
     * @param dateValue
     *            The current time in seconds from epoch
     * @return The number of deleted rows
     */
    final int deleteExpiredPlaylists(final long dateValue) {
        // Strict "<" keeps a playlist whose validTo equals dateValue. It is not current either, so
        // it goes on the next call with a later time. Its ads are not removed here.
        return database.delete(TABLE_NAME_PLAYLISTS, ADPLAYLISTS_COLUMN_VALIDTO + "<" + dateValue,
                               null);
    }

    /**
     * Delete expired ads.
     * 
     * @param dateValue
     *            The current time in seconds from epoch
     * @return The number of deleted rows.
     */
    final int deleteExpiredAds(final long dateValue) {
        // Same strict comparison as for playlists: an ad expiring exactly at dateValue survives
        // this call.
        return database.delete(TABLE_NAME_ADS, ADS_COLUMN_VALIDTO + "<" + dateValue, null);
    }
}
