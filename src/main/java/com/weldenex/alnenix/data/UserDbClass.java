/*
 * Keeps user profiles in one SQLite table, table_user, keyed by patient id, and maps its rows to
 * User objects. The constructor opens nothing, so initialize() must run before any other instance
 * method, because every query and write goes through the db field it sets. onCreate builds the
 * table from CREATE_TABLE_USER, while onUpgrade and logout drop and rebuild it, discarding every
 * row. Writes run inside transactions that roll back as a whole on error. Reads copy cursor
 * columns into a new User per row and differ mainly in their WHERE clause and whether the list is
 * reversed.
 */
package com.weldenex.alnenix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;

import java.util.ArrayList;
import java.util.Collections;

public class UserDbClass extends SQLiteOpenHelper {
  public static final String COL_PRIMARY_KEY = "_id";
  private static final String TAG = "UserDbClass";
  // db table
  public static final String TABLE_USER = "table_user";
  // user db col
  public static final String USER_COL_ISSIGNEDIN = "is_signedin";
  public static final String USER_COL_AREA = "area";
  public static final String USER_COL_CREATION = "created_on";
  public static final String USER_COL_NAME = "name";
  public static final String USER_COL_PIC = "profile_image";
  public static final String USER_COL_APPKEY = "appkey";
  public static final String USER_COL_PHONE_NO = "phoneno";
  public static final String USER_COL_DOB = "dob";
  public static final String USER_COL_AGE = "age";
  public static final String USER_COL_GENDER = "gender";
  public static final String USER_COL_RELATION = "relation";
  /**
   * Primary key of the table, so a second row with the same patient id conflicts on insert and is
   * resolved by the conflict flag given to insertUser or insertUserlist.
   */
  public static final String USER_COL_PATIENTID = "patientid";
  public static final String USER_COL_EMAIL = "email";
  public static final String USER_COL_TYPE = "type";
  public static final String USER_COL_REFERRAL = "referral";
  public static final String USER_COL_REFERRAL_SENTENCE = "referral_sentence";
  public static final String USER_COL_REFERRAL_PRICE = "referral_price";
  /**
   * Read back only by getUser; the list methods and getProfileUser never copy this column into a
   * User.
   */
  public static final String USER_COL_CHAT_CONFIG = "chat_config";
  public static final String USER_COL_ALT_PHONE_NO = "altphoneno";
  // user db
  private static final String CREATE_TABLE_USER = "CREATE TABLE "
          + TABLE_USER + " ( " + USER_COL_PATIENTID + " text PRIMARY KEY, " +
          USER_COL_ISSIGNEDIN + " integer, " + USER_COL_AREA + " text, " +
          USER_COL_CREATION + " text, " + USER_COL_NAME + " text, " +
          USER_COL_PIC + " text, " + USER_COL_APPKEY + " text, " +
          USER_COL_PHONE_NO + " text, " + USER_COL_DOB + " text, " +
          USER_COL_AGE + " integer, " + USER_COL_GENDER + " text, " +
          USER_COL_RELATION + " text, " + USER_COL_EMAIL + " text, " +
          USER_COL_TYPE + " integer, " + USER_COL_REFERRAL + " text, " +
          USER_COL_REFERRAL_SENTENCE + " text, " + USER_COL_REFERRAL_PRICE + " text, " +
          USER_COL_CHAT_CONFIG + " text, " + USER_COL_ALT_PHONE_NO + " text ); ";
  // db info
  private static final String DB_NAME = "alnenix_patient_user_db.db";
  /**
   * Raising this number makes the next open call onUpgrade, which drops the table and loses every
   * stored user.
   */
  private static final int DB_VERSION = 3;
  /**
   * Null until initialize() runs; every query and write method below dereferences it, so calling
   * any of them first throws NullPointerException.
   */
  private SQLiteDatabase db;

  /**
   * Opens nothing yet; SQLiteOpenHelper defers creating or opening the file until
   * getWritableDatabase is called in initialize.
   */
  public UserDbClass(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Opens the database for writing, running onCreate on first use or onUpgrade when the stored
   * version is lower than DB_VERSION, and keeps the handle for all later calls.
   */
  public void initialize() {
    db = this.getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only when the database file is new, creating the table with patientid as its primary
    // key.
    db.execSQL(CREATE_TABLE_USER);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // No migration: an upgrade from an older file drops the table, so users stored under version 1
    // or 2 are gone and the table is rebuilt with the current columns.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
    db.execSQL(CREATE_TABLE_USER);
  }

  /**
   * deleting all registered user from db
   * This logout all user, so one should be remove logout all profile
   * after delete table user recreate
   */
  public void logout() {
    // Dropping and recreating, rather than deleting rows, also resets the table to the current
    // CREATE_TABLE_USER schema.
    String CLEAR_TABLE_USER = "DROP TABLE IF EXISTS "
            + TABLE_USER;
    db.execSQL(CLEAR_TABLE_USER);
    db.execSQL(CREATE_TABLE_USER);
    // App.logoutUser is called only after the table has been rebuilt empty.
    App.logoutUser();
  }

  /**
   * Deletes every row but keeps the table; it runs the same statement as logoutUser.
   */
  public void deleteUser() {
    db.execSQL("delete from " + TABLE_USER);
  }

  /**
   * Beginning transaction to insert multiple users with in db
   *
   * @param cons user row values to be insert
   * @param flag To determine statement is conflicts
   */
  public void insertUserlist(ArrayList<ContentValues> cons, int flag) {
    // All entries share one transaction. With a flag such as SQLiteDatabase.CONFLICT_ABORT, a
    // duplicate patientid makes insertWithOnConflict throw, setTransactionSuccessful is skipped,
    // and endTransaction rolls back every row inserted so far. An empty list commits an empty
    // transaction.
    try {
      db.beginTransaction();
      try {
        for (ContentValues entry : cons) {
          // The flag is one of the SQLiteDatabase CONFLICT_ constants: CONFLICT_REPLACE overwrites
          // a stored row with the same patientid, while CONFLICT_IGNORE keeps the old row and
          // moves on without throwing.
          db.insertWithOnConflict(TABLE_USER, null, entry, flag);
        }

        // Reached only when every insert returned without throwing; without this call
        // endTransaction rolls the whole batch back.
        db.setTransactionSuccessful();
      } finally {
        // Runs on success and on exception, so the connection is never left inside an open
        // transaction.
        db.endTransaction();
      }
    } catch (Exception e) {
      // Failures are only logged; the caller receives no result and cannot tell whether any row
      // was stored.
      Log.e("", "Problem inserting relations: " + e);
    }

  }

  /**
   * Beginning transaction to insert single user with in db
   *
   * @param cons user row values to be insert
   * @param flag To determine statement is conflicts
   */
  public void insertUser(ContentValues cons, int flag) {

    try {
      // Uses the same transaction pattern as insertUserlist for one row, so a throwing insert
      // leaves the table unchanged.
      db.beginTransaction();

      try {
        db.insertWithOnConflict(TABLE_USER, null, cons, flag);

        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } catch (Exception e) {
      // As in insertUserlist, the exception is logged and not rethrown.
      Log.e("", "exception inserting user : " + e);
    }

  }

  /**
   * Clears every row like deleteUser; unlike logout, it keeps the table definition and does not
   * call App.logoutUser.
   */
  public void logoutUser() {
    db.execSQL("delete from " + TABLE_USER);
  }

  /**
   * @return all stored users, in reverse order
   */
  public ArrayList<User> getAllUsers() {
    Log.v(TAG, "getAllUsers()");
    // There is no ORDER BY, so rows arrive in whatever order SQLite scans them, and the list is
    // only reversed from that order at the end.
    String query = "SELECT * from " + UserDbClass.TABLE_USER + " ;";
    Cursor result = db.rawQuery(query, null);
    ArrayList<User> users = new ArrayList<>();
    try {
      // On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
      // runs and an empty list is returned.
      result.moveToFirst();

      while (result.isAfterLast() == false) {
        // Only profile columns are copied; signedIn, createdOn and chatConfig are not set on users
        // built here.
        User user = new User();

        user.setPatientid(result.getString(result
                .getColumnIndex(USER_COL_PATIENTID)));
        user.setName(result.getString(result
                .getColumnIndex(USER_COL_NAME)));
        user.setEmail(result.getString(result
                .getColumnIndex(USER_COL_EMAIL)));
        user.setPhone(result.getString(result
                .getColumnIndex(USER_COL_PHONE_NO)));
        user.setAreaName(result.getString(result
                .getColumnIndex(USER_COL_AREA)));
        user.setProfilePic(result.getString(result
                .getColumnIndex(USER_COL_PIC)));
        user.setAppkey(result.getString(result
                .getColumnIndex(USER_COL_APPKEY)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));
        // age is an integer column, and getInt returns 0 for a NULL value, so a user stored
        // without an age gets the string "0".
        user.setAge(""+result.getInt(result
                .getColumnIndex(USER_COL_AGE)));

        user.setGender(result.getString(result
                .getColumnIndex(USER_COL_GENDER)));
        user.setRelation(result.getString(result
                .getColumnIndex(USER_COL_RELATION)));

        user.setReferralSentence(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

        user.setReferral(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL)));

        // type is read with getInt, so a NULL type also arrives as 0.
        user.setUserType(result.getInt(result
                .getColumnIndex(USER_COL_TYPE)));

        user.setReferralPrice(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_PRICE)));

        user.setAltphoneno(result.getString(result
                .getColumnIndex(USER_COL_ALT_PHONE_NO)));


        users.add(user);

        result.moveToNext();
      }
    } finally {
      // Closing in finally releases the cursor even when a column read throws.
      result.close();
    }
    // Reverses the cursor order: rows read as A, B, C are returned as C, B, A.
    Collections.reverse(users);
    return users;
  }

  /**
   * @return all relations of logged in user
   */
  public ArrayList<User> getAllRelation() {
    Log.v(TAG, "inside getAllRelation()");
    // SQL three-valued logic applies here. A row whose relation is NULL fails <> 'other' just like
    // a row equal to 'other', so only rows with a non-null relation other than 'other' are
    // returned.
    String query = "SELECT * FROM " + UserDbClass.TABLE_USER
        + " where relation  <> 'other'";
    Cursor result = db.rawQuery(query, null);
    ArrayList<User> allUser = new ArrayList<>();
    try {
      result.moveToFirst();

      while (result.isAfterLast() == false) {
        User user = new User();

        user.setPatientid(result.getString(result
                .getColumnIndex(USER_COL_PATIENTID)));
        user.setName(result.getString(result
                .getColumnIndex(USER_COL_NAME)));
        user.setEmail(result.getString(result
                .getColumnIndex(USER_COL_EMAIL)));
        user.setPhone(result.getString(result
                .getColumnIndex(USER_COL_PHONE_NO)));
        user.setAreaName(result.getString(result
                .getColumnIndex(USER_COL_AREA)));
        user.setProfilePic(result.getString(result
                .getColumnIndex(USER_COL_PIC)));
        user.setAppkey(result.getString(result
                .getColumnIndex(USER_COL_APPKEY)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));
        user.setAge(""+result.getInt(result
                .getColumnIndex(USER_COL_AGE)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));

        user.setGender(result.getString(result
                .getColumnIndex(USER_COL_GENDER)));
        user.setRelation(result.getString(result
                .getColumnIndex(USER_COL_RELATION)));

        user.setReferralSentence(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

        user.setReferral(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL)));

        user.setUserType(result.getInt(result
                .getColumnIndex(USER_COL_TYPE)));

        user.setReferralPrice(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_PRICE)));

        user.setAltphoneno(result.getString(result
                .getColumnIndex(USER_COL_ALT_PHONE_NO)));

        // Logs each mapped user at verbose level through User.toString.
        Log.v(TAG, "all user: " + user.toString());
        allUser.add(user);
        result.moveToNext();
      }
    } finally {
      result.close();
    }
    // Unlike getAllUsers, this list is returned in cursor order without reversing.
    return allUser;
  }

  public ArrayList<User> getUserForSwitchProfile() {
    // Keeps rows whose is_signedin is not 1. Rows with a NULL is_signedin are dropped too, since
    // NULL != 1 is not true. The filter, mapping and reversal match getUserForBooking.
    String query = "SELECT * from " + UserDbClass.TABLE_USER + " WHERE " +
            USER_COL_ISSIGNEDIN +
            " != 1 ;";
    Cursor result = db.rawQuery(query, null);
    ArrayList<User> users = new ArrayList<>();
    try {
      result.moveToFirst();

      while (result.isAfterLast() == false) {
        User user = new User();

        user.setPatientid(result.getString(result
                .getColumnIndex(USER_COL_PATIENTID)));
        user.setName(result.getString(result
                .getColumnIndex(USER_COL_NAME)));
        user.setEmail(result.getString(result
                .getColumnIndex(USER_COL_EMAIL)));
        user.setPhone(result.getString(result
                .getColumnIndex(USER_COL_PHONE_NO)));
        user.setAreaName(result.getString(result
                .getColumnIndex(USER_COL_AREA)));
        user.setProfilePic(result.getString(result
                .getColumnIndex(USER_COL_PIC)));
        user.setAppkey(result.getString(result
                .getColumnIndex(USER_COL_APPKEY)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));
        user.setAge(""+result.getInt(result
                .getColumnIndex(USER_COL_AGE)));

        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));

        user.setGender(result.getString(result
                .getColumnIndex(USER_COL_GENDER)));
        user.setRelation(result.getString(result
                .getColumnIndex(USER_COL_RELATION)));

        user.setReferralSentence(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

        user.setReferral(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL)));

        user.setUserType(result.getInt(result
                .getColumnIndex(USER_COL_TYPE)));

        user.setReferralPrice(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_PRICE)));


        user.setAltphoneno(result.getString(result
                .getColumnIndex(USER_COL_ALT_PHONE_NO)));

        users.add(user);

        result.moveToNext();
      }
    } finally {
      result.close();
    }
    // Reversed like getAllUsers before returning.
    Collections.reverse(users);
    return users;
  }

  public User getUser(int isSignedIn) {
    // The int is concatenated into the SQL and cannot carry quotes, so getUser(1), for example,
    // runs WHERE is_signedin = 1 ;.
    String selectQuery = "SELECT  * FROM " + TABLE_USER + " WHERE "
            + USER_COL_ISSIGNEDIN + " = " + isSignedIn + " ;";
    Cursor factsResults = db.rawQuery(selectQuery, null);
    User sModel = null;
    // With no match moveToFirst is false and null is returned; with several matching rows only the
    // first is mapped.
    if (factsResults.moveToFirst()) {
      sModel = new User();
      // Unlike the list methods, this copies signedIn, createdOn and chatConfig as well.
      sModel.setSignedIn(factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_ISSIGNEDIN)));
      sModel.setAreaName(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_AREA)));
      sModel.setCreatedOn(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_CREATION)));
      sModel.setRelation(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_RELATION)));
      sModel.setAge(""+factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_AGE)));
      sModel.setProfilePic(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PIC)));
      sModel.setName(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_NAME)));
      sModel.setPatientid(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PATIENTID)));
      sModel.setAppkey(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_APPKEY)));
      sModel.setPhone(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PHONE_NO)));

      sModel.setAltphoneno(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_ALT_PHONE_NO)));

      sModel.setDob(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_DOB)));
      sModel.setGender(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_GENDER)));
      sModel.setEmail(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_EMAIL)));

      sModel.setUserType(factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_TYPE)));

      sModel.setReferral(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL)));

      sModel.setReferralPrice(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL_PRICE)));

      sModel.setReferralSentence(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

      sModel.setChatConfig(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_CHAT_CONFIG)));

    }
    // The cursor is closed on both the match and the no-match path before returning.
    factsResults.close();
    return sModel;
  }

  public User getProfileUser(String userID) {
    // Uses a bound ? parameter, so the id is passed as data and any characters in it are matched
    // literally.
    String selectQuery = "SELECT  * FROM " + TABLE_USER + " WHERE "
            + USER_COL_PATIENTID + " = ? ;";
    // String.valueOf turns a null userID into the text "null", so the query looks for that literal
    // id rather than failing on a null binding.
    Cursor factsResults = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});
    User sModel = null;
    // patientid is the primary key, so at most one row matches; null is returned when none does.
    if (factsResults.moveToFirst()) {
      sModel = new User();
      // Copies signedIn and createdOn like getUser, but not chatConfig.
      sModel.setSignedIn(factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_ISSIGNEDIN)));
      sModel.setAreaName(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_AREA)));
      sModel.setCreatedOn(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_CREATION)));
      sModel.setRelation(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_RELATION)));
      sModel.setAge(""+factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_AGE)));
      sModel.setProfilePic(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PIC)));
      sModel.setName(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_NAME)));
      sModel.setPatientid(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PATIENTID)));
      sModel.setAppkey(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_APPKEY)));
      sModel.setPhone(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_PHONE_NO)));

      sModel.setAltphoneno(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_ALT_PHONE_NO)));

      sModel.setDob(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_DOB)));
      sModel.setGender(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_GENDER)));
      sModel.setEmail(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_EMAIL)));

      sModel.setUserType(factsResults.getInt(factsResults
              .getColumnIndex(USER_COL_TYPE)));

      sModel.setReferral(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL)));

      sModel.setReferralPrice(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL_PRICE)));

      sModel.setReferralSentence(factsResults.getString(factsResults
              .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

    }
    factsResults.close();
    return sModel;
  }


  /**
   * @return all register user registered on Alnenix App under logged in user and not include loggedIn
   */
  public ArrayList<User> getUserForBooking() {

    // Same query as getUserForSwitchProfile: rows with is_signedin equal to 1 or NULL are
    // excluded.
    String query = "SELECT * from " + UserDbClass.TABLE_USER +
            " WHERE " +
            USER_COL_ISSIGNEDIN + " != 1 ;";
    Cursor result = db.rawQuery(query, null);
    ArrayList<User> users = new ArrayList<>();
    try {
      result.moveToFirst();

      while (result.isAfterLast() == false) {
        User user = new User();

        user.setPatientid(result.getString(result
                .getColumnIndex(USER_COL_PATIENTID)));
        user.setName(result.getString(result
                .getColumnIndex(USER_COL_NAME)));
        user.setEmail(result.getString(result
                .getColumnIndex(USER_COL_EMAIL)));
        user.setPhone(result.getString(result
                .getColumnIndex(USER_COL_PHONE_NO)));
        user.setAreaName(result.getString(result
                .getColumnIndex(USER_COL_AREA)));
        user.setProfilePic(result.getString(result
                .getColumnIndex(USER_COL_PIC)));
        user.setAppkey(result.getString(result
                .getColumnIndex(USER_COL_APPKEY)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));
        user.setAge(""+result.getInt(result
                .getColumnIndex(USER_COL_AGE)));
        user.setDob(result.getString(result
                .getColumnIndex(USER_COL_DOB)));
        user.setGender(result.getString(result
                .getColumnIndex(USER_COL_GENDER)));
        user.setRelation(result.getString(result
                .getColumnIndex(USER_COL_RELATION)));

        user.setReferralSentence(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_SENTENCE)));

        user.setReferral(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL)));

        user.setUserType(result.getInt(result
                .getColumnIndex(USER_COL_TYPE)));

        user.setReferralPrice(result.getString(result
                .getColumnIndex(USER_COL_REFERRAL_PRICE)));


        user.setAltphoneno(result.getString(result
                .getColumnIndex(USER_COL_ALT_PHONE_NO)));


        users.add(user);

        result.moveToNext();
      }
    } finally {
      result.close();
    }
    // Reversed before returning, as in getAllUsers and getUserForSwitchProfile.
    Collections.reverse(users);
    return users;
  }

}
