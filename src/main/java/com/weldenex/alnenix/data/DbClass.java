/*
 * Keeps the app's local SQLite cache: the CREATE strings define the tables, the SQLiteOpenHelper
 * callbacks build them on first open and drop and rebuild them when DB_VERSION rises, and the
 * other methods insert, delete and query rows in those tables. Every helper goes through the
 * single database handle that initialize() opens, so initialize() must run before any other call.
 * Batch inserts take a list of ContentValues plus a SQLiteDatabase conflict flag and write the
 * list inside one transaction. Reads either return an open Cursor that the caller must close, or
 * turn the rows into model objects from the pojo package. logout() empties a fixed set of tables
 * by re-creating them and then calls App.logoutUser().
 */
package com.weldenex.alnenix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.pojo.AppointmentModel;
import com.weldenex.alnenix.pojo.BillModel;
import com.weldenex.alnenix.pojo.Contact;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.FeedCategory;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.pojo.MySubscription;
import com.weldenex.alnenix.pojo.ParticularPackage;
import com.weldenex.alnenix.pojo.PaymentModel;
import com.weldenex.alnenix.pojo.PharmacyOrdersModel;
import com.weldenex.alnenix.pojo.PrescriptionModel;
import com.weldenex.alnenix.pojo.RecentTransaction;
import com.weldenex.alnenix.pojo.SubService;
import com.weldenex.alnenix.pojo.WalletTransaction;
import com.weldenex.alnenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Open-helper subclass that owns the whole schema. Table and column names are public constants so
 * callers can build ContentValues whose keys match the column names exactly, because
 * insertWithOnConflict writes each key into the column of the same name. Several constants share a
 * column string across tables, such as "email" or "status"; that is harmless because each table
 * has its own columns.
 */
public class DbClass extends SQLiteOpenHelper {

    private static final String TAG = "DbClass";
    //db other properties.
    public static final String COL_PRIMARY_KEY = "_id";
    /**
     * Table names. Each name is used in its CREATE string and again in the DROP TABLE IF EXISTS
     * statements of onUpgrade and logout, so a renamed constant changes every one of those
     * statements together.
     */
    public static final String TABLE_CHATLOGIN = "table_chat";
    public static final String TABLE_CITIES = "table_cities";
    public static final String TABLE_EQUIPMENTS = "table_equipments";
    public static final String TABLE_HEALTH_DIAGNOSTICS = "table_diagnostic";
    public static final String TABLE_PAYMENT_HISTORY = "table_payment_history";
    public static final String TABLE_DIAGNOSTICS = "table_diagnostics";
    public static final String TABLE_SUBSCRIPTION = "table_subscription";
    public static final String TABLE_ADDRESS = "table_address";
    public static final String TABLE_LOCALITIES = "table_localities";
    public static final String TABLE_NOTIFICATION = "table_notification";
    public static final String TABLE_EXTERNAL_NOTIFICATION = "table_ext_notification";
    public static final String TABLE_WALLET = "table_wallet";
    public static final String TABLE_FEEDBACK = "table_feedback";
    public static final String TABLE_CITIES_SERVICE = "table_cities_service";
    public static final String TABLE_SETTINGS = "table_settings";
    public static final String TABLE_OFFERS = "table_offers";
    public static final String TABLE_DIAG_PRICE = "table_diag_price";
    public static final String TABLE_PRESCRIPTION = "table_prescription";
    public static final String TABLE_PHARMACY = "table_pharmacy";
    public static final String TABLE_CONTACT = "table_contact";
    public static final String TABLE_MYSUBSCRIPTION = "table_my_subscription";
    public static final String TABLE_MYSUBSCRIPTION_APPOINTMENT = "table_mysubscription_appointment";
    public static final String TABLE_NURSINGSUBSERVICE = "table_nursingsub";
    public static final String TABLE_HEALTH_FEED = "table_health_feed";
    public static final String TABLE_HEALTH_FEED_CATEGORY = "table_health_feed_category";
    public static final String TABLE_HEALTH_FEED_TRENDING_ID = "table_healthfeed_trending_id";
    public static final String TABLE_RECENTTRANSACTION = "table_recent_transaction";
    public static final String TABLE_MYTICKET = "table_ticket";
    public static final String TABLE_BILLING_HISTORY = "table_billing_history";

    public static final String CHATLOGIN_FULL_NAME = "full_name";
    public static final String CHATLOGIN_PATIENT_ID = "patient_id";
    public static final String CHATLOGIN_EMAIL = "email";
    public static final String CHATLOGIN_MOBILE_NO = "mobile_no";


    /**
     * Prescription columns. pres_isdeleted and pres_id are INTEGER columns and getPrescription
     * reads them with getInt, so a missing value comes back as a number rather than as text.
     */
    public static final String PRES_ID = "pres_id";
    public static final String PRES_NAME = "pres_name";
    public static final String PRES_IMAGE = "pres_image";
    public static final String PRES_PATIENT_ID = "pres_patient_id";
    public static final String PRES_IS_DELETED = "pres_isdeleted";

    /**
     * Billing-history columns. invoice_id is declared UNIQUE in the table, and billing_page holds
     * a page number that getBillingHistory filters on, so each page can be stored and read back on
     * its own.
     */
    public static final String BILLING_HISTORY_ID = "invoice_id";
    public static final String BILLING_HISTORY_PAGE = "billing_page";
    public static final String BILLING_HISTORY_INVOICE_NUMBER = "invoice_number";
    public static final String BILLING_HISTORY_AMOUNT = "bill_amount";
    public static final String BILLING_HISTORY_DATE = "billing_date";
    public static final String BILLING_HISTORY_URL = "billing_url";

    /**
     * Ticket columns. request_id is UNIQUE in the ticket table and is the key getTicket looks up,
     * so inserting a ticket with an existing request_id is settled by the conflict flag passed to
     * insertMyTickets.
     */
    public static final String MYTICKET_GENDER = "gender";
    public static final String MYTICKET_AGE = "age";
    public static final String MYTICKET_SERVICE_NAME = "service";
    public static final String MYTICKET_PATIENT_NAME = "patient_name";
    public static final String MYTICKET_REQUEST_ID = "request_id";
    public static final String MYTICKET_DATE = "date";
    public static final String MYTICKET_CREATEDON = "created";
    public static final String MYTICKET_TIME = "time";
    public static final String MYTICKET_COST = "cost";
    public static final String MYTICKET_EMAIL = "email";
    public static final String MYTICKET_PHONE = "phone";
    public static final String MYTICKET_SUBSTATUS = "sub_status";
    public static final String MYTICKET_STATUS = "ticket_status";
    public static final String MYTICKET_SERVICEID = "service_id";
    public static final String MYTICKET_COMMENT_EQUIPMENT = "equipment_comment";


    /**
     * External-notification columns. ex_id carries a UNIQUE ... ON CONFLICT REPLACE constraint,
     * and ex_type is the column deleteUsernotification tests for the value 'app'.
     */
    public static final String EXT_NOTIFICATION_COL_TITLE = "ex_title";
    public static final String EXT_NOTIFICATION_COL_MESSAGE = "ex_message";
    public static final String EXT_NOTIFICATION_COL_NOTIFICATION_ID = "ex_id";
    public static final String EXT_NOTIFICATION_COL_CREATED_AT = "ex_createdat";
    public static final String EXT_NOTIFICATION_COL_IMAGEURL = "ex_imageurl";
    public static final String EXT_NOTIFICATION_COL_DEEPLINK_URL = "ex_deeplink";
    public static final String EXT_NOTIFICATION_COL_TYPE = "ex_type";

    /**
     * Offer columns. offer_id is the UNIQUE key that makes a re-sent offer replace its earlier row
     * instead of adding a second one.
     */
    public static final String OFFERS_COL_TEMPLATE = "offer_template";
    public static final String OFFERS_COL_TYPE = "offer_type";
    public static final String OFFERS_COL_TITLE = "offer_title";
    public static final String OFFERS_COL_MESSAGE = "offer_message";
    public static final String OFFERS_COL_IMAGEURL = "offer_imageurl";
    public static final String OFFERS_COL_DEEPLINK_URL = "offer_deeplink";
    public static final String OFFERS_COL_START_DATE = "offer_startdate";
    public static final String OFFERS_COL_END_DATE = "offer_enddate";
    public static final String OFFERS_COL_COUPON = "offer_coupon";
    public static final String OFFERS_COL_OFFER_ID = "offer_id";
    public static final String OFFERS_COL_SERVICEID = "offer_serviceid";

    /**
     * Recent-transaction columns, all stored as text. getRecentTransaction copies each of them
     * into a RecentTransaction.
     */
    public static final String RECENT_TRANSACTION_ID = "transaction_id";
    public static final String RECENT_TRANSACTION_AMOUNT = "transaction_amount";
    public static final String RECENT_TRANSACTION_PAYMENT_METHOD = "payment_method";
    public static final String RECENT_TRANSACTION_STATUS = "status";
    public static final String RECENT_TRANSACTION_GATEWAY = "gateway";
    public static final String RECENT_TRANSACTION_DATE = "created_on";
    public static final String RECENT_TRANSACTION_PACKAGE_NAME = "package_name";

    /**
     * Address columns. address_id is separate from the local _id key, and methods differ on which
     * one they match: UpdateAddressBasedOnId and deleteTitle use _id, while getAddress,
     * getServiceAddress(int) and UpdateAddressPincodeBasedOnId use address_id. isprimary and
     * isdeleted are INTEGER flags that the queries compare with 1 and 0.
     */
    public static final String ADDRESS_ID = "address_id";
    public static final String ADDRESS_PATIENT_ID = "patient_id";
    public static final String ADDRESS_ADDR = "address";
    public static final String ADDRESS_LOCATION = "location";
    public static final String ADDRESS_LOCALITY = "locality";
    public static final String ADDRESS_CITYNAME = "cityname";
    public static final String ADDRESS_CITYID = "cityid";
    public static final String ADDRESS_PINCODE = "pincode";
    public static final String ADDRESS_LONGITUDE = "longitude";
    public static final String ADDRESS_LATITUDE = "latitude";
    public static final String ADDRESS_IS_PRIMARY = "isprimary";
    public static final String ADDRESS_IS_DELETED = "isdeleted";
    public static final String ADDRESS_TYPE = "address_type";
    public static final String ADDRESS_UPDATED_ON = "updateon";


    public static final String USER_COL_NAME = "name";
    public static final String USER_COL_GENDER = "gender";
    public static final String USER_COL_EMAIL = "email";
    public static final String USER_COL_PHONE_NO = "phoneno";
    public static final String USER_COL_ALT_PHONE_NO = "altphoneno";
    public static final String USER_COL_PIC = "profile_image";
    public static final String USER_COL_APPKEY = "appkey";
    public static final String USER_COL_ISSIGNEDIN = "is_signedin";
    public static final String USER_COL_AGE = "age";
    public static final String USER_COL_DOB = "dob";
    public static final String USER_COL_AREA = "area";
    public static final String USER_COL_RELATION = "relation";
    public static final String USER_COL_TYPE = "type";
    public static final String USER_COL_CREATION = "created_on";
    public static final String USER_COL_PATIENTID = "patientid";
    public static final String USER_COL_REFERRAL = "referral";
    public static final String USER_COL_CHAT_CONFIG = "chat_config";
    public static final String USER_COL_REFERRAL_SENTENCE = "referral_sentence";
    public static final String USER_COL_REFERRAL_PRICE = "referral_price";


    /**
     * Locality columns. city_id links a locality to a city, which getLocalities(int) filters on,
     * and pincode is what getPincode returns for a matched name.
     */
    public static final String LOCALITY_ID = "loc_id";
    public static final String LOCALITY_CITY_ID = "city_id";
    public static final String LOCALITY_PINCODE = "pincode";
    public static final String LOCALITY_NAME = "loc_name";

    /**
     * Equipment columns. All of them, including deposit and rents, are stored as text.
     */
    public static final String EQUIP_IMAGE_URL = "equip_image_url";
    public static final String EQUIP_CODE = "equip_code";
    public static final String EQUIP_NAME = "equip_name";
    public static final String EQUIP_DESC = "equip_desc";
    public static final String EQUIP_DEPOSIT = "equip_deposit";
    public static final String EQUIP_RENT_DAY = "equip_rent_day";
    public static final String EQUIP_RENT_MONTH = "equip_rent_month";

    /**
     * Columns of the health-diagnostic table. Several of these strings, such as "name" and "type",
     * are reused by other tables.
     */
    public static final String DIAGNOSTIC_COL_NAME = "name";
    public static final String DIAGNOSTIC_COL_TYPE = "type";
    public static final String DIAGNOSTIC_COL_SERVICE = "service";
    public static final String DIAGNOSTIC_COL_SPECIALITY = "speciality";
    public static final String DIAGNOSTIC_COL_DOWNLOAD_URL = "downloadurl";
    public static final String DIAGNOSTIC_COL_CATEGORY = "category";
    public static final String DIAGNOSTIC_COL_PREPARED_AT = "preparedat";
    public static final String DIAGNOSTIC_COL_CREATED_AT = "createdat";

    /**
     * Columns of the diagnostics catalogue. diag_ispackage holds the text 'true' or 'false', and
     * the queries compare it as a string. diag_package_id groups the individual test rows that
     * belong to one package, which is how getDataforPackage, getprerequiste and getSample collect
     * a package's rows.
     */
    public static final String DIAG_LABTEST = "diag_labtest";
    public static final String DIAG_LABCODE = "diag_labcode";
    public static final String DIAG_PRICE = "diag_price";
    public static final String DIAG_CITYID = "diag_cityid";
    public static final String DIAG_CITYNAME = "diag_cityname";
    public static final String DIAG_PACKAGE_DESCRIPTION = "diag_package_description";
    public static final String DIAG_PACKAGE = "diag_package_name";
    public static final String DIAG_PACKAGE_MAX_DISCOUNT = "diag_package_max_discount";
    public static final String DIAG_ISPACKAGE = "diag_ispackage";
    public static final String DIAG_PACKAGE_ID = "diag_package_id";
    public static final String DIAG_SAMPLE = "diag_sample";
    public static final String DIAG_PREREQUISTE = "diag_prerequiste";
    public static final String DIAG_TAT = "diag_tat";
    public static final String DIAG_IMG_URL = "img_url";
    public static final String DIAG_PRICE_ID = "diag_price_id";
    public static final String DIAG_FREQUENCY = "diag_frequency";
    public static final String DIAG_TEMP = "diag_temp";
    public static final String DIAG_SPECIMEN = "diag_specimen";
    public static final String DIAG_SPECIMEN_VOL = "diag_specimen_vol";
    public static final String DIAG_REPORTED = "diag_reported";
    public static final String DIAG_METHOD = "diag_method";
    public static final String DIAG_STATUS = "diag_status";

    /**
     * Lab-price columns, all text; the price table has no key of its own.
     */
    public static final String DIAG_PRICE_LABCODE = "diag_price_labcode";
    public static final String DIAG_PRICE_CITYID = "diag_price_cityId";
    public static final String DIAG_PRICE_PRICE = "diag_price_price";

    public static final String TREATMENT_COL_TYPE = "type";
    public static final String TREATMENT_COL_SPECIALITY = "speciality";
    public static final String TREATMENT_COL_DOWNLOAD_URL = "downloadurl";
    public static final String TREATMENT_COL_PREPARED_AT = "preparedat";

    /**
     * City columns. city_id is stored as text, which is why getCity quotes the number it compares
     * against.
     */
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";

    /**
     * City-service columns giving a cost for each pair of city name and service id. getServiceCost
     * also falls back to rows whose city name is "Default".
     */
    public static final String CITY_SERVICE_SERVICE_NAME = "service_name";
    public static final String CITY_SERVICE_SERVICE_ID = "service_id";
    public static final String CITY_SERVICE_SERVICE_COST = "cost";
    public static final String CITY_SERVICE_ID = "id";

    /**
     * Columns of the subscription table. Fees and visit count default to 0 and the others to NULL.
     */
    public static final String SUBSCRIPTION_COL_NAME = "name";
    public static final String SUBSCRIPTION_COL_STARTDATE = "startdate";
    public static final String SUBSCRIPTION_COL_SUBSCRIBEDON = "subscribedon";
    public static final String SUBSCRIPTION_COL_FEES = "fees";
    public static final String SUBSCRIPTION_COL_NOOFVISITS = "noofvisits";
    public static final String SUBSCRIPTION_COL_STATUS = "status";

    /**
     * Appointment columns. appointmentId is UNIQUE in the table. type holds values such as
     * 'upcoming', which getUpcomingAppointmentForHome selects. status values 'successful' and
     * 'cancelled' are left out of getTotalUnbilledAmount.
     */
    public static final String MYSUBSCIPTION_APPOINTMENT_SUBSCRIPTION_TYPE = "subscription_type";

    public static final String MYSUBSCRIPTION_APPOINTMENT_ADDRESS_ID = "address_id";
    public static final String MYSUBSCRIPTION_APPOINTMENT_SUB_SERVICES = "sub_services";
    public static final String MYSUBSCRIPTION_APPOINTMENT_SERVICE_ID = "service_id";
    public static final String MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_TRACK = "track";
    public static final String MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_ID = "clinician_id";
    public static final String MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_NUMBER = "clinician_number";
    public static final String MYSUBSCRIPTION_APPOINTMENT_PATIENT_PACKAGE_ID = "patientPackageId";
    public static final String MYSUBSCRIPTION_APPOINTMENT_SERVICE = "service";
    public static final String MYSUBSCRIPTION_APPOINTMENT_TYPE = "type";
    public static final String MYSUBSCRIPTION_APPOINTMENT_DISCOUNT = "discount";
    public static final String MYSUBSCRIPTION_APPOINTMENT_COST = "cost";
    public static final String MYSUBSCRIPTION_APPOINTMENT_STATUS = "status";
    public static final String MYSUBSCRIPTION_APPOINTMENT_DATE = "startDateTime";
    public static final String MYSUBSCRIPTION_APPOINTMENT_SERVEDBY = "servedby";
    public static final String MYSUBSCRIPTION_APPOINTMENT_RATING = "rating";
    public static final String MYSUBSCRIPTION_APPOINTMENT_COMMENT = "comment";
    public static final String MYSUBSCRIPTION_APPOINTMENT_ID = "appointmentId";
    public static final String MYSUBSCRIPTION_APPOINTMENT_TIMESTAMP = "timestamp";
    public static final String MYSUBSCRIPTION_APPOINTMENT_ISTRIAL = "isTrial";


    /**
     * Nursing sub-service columns. Every value, including cost and city id, is text, and
     * getAllSubServiceList filters on nurse_sub_cityId.
     */
    public static final String NURSE_SUB_NAME = "nurse_sub_name";
    public static final String NURSE_SUB_ID = "nurse_sub_id";
    public static final String NURSE_SUB_COST = "nurse_sub_cost";
    public static final String NURSE_SUB_CITYID = "nurse_sub_cityId";
    public static final String NURSE_SUB_CITYNAME = "nurse_sub_cityName";

    /**
     * My-subscription columns. packageId is UNIQUE. The four cost columns are DOUBLE, and
     * getTotalPendingAmount and getTotalAdvanceAmount sum pending_amount and advanceCost over
     * every row.
     */
    public static final String MYSUBSCRIPTION_COL_PACKAGE = "package";
    public static final String MYSUBSCRIPTION_COL_NAME = "name";
    public static final String MYSUBSCRIPTION_COL_SUBSCRIBED_DATE = "subscribedDate";
    public static final String MYSUBSCRIPTION_COL_START_DATE = "startDate";
    public static final String MYSUBSCRIPTION_COL_IS_PACKAGE = "isPackage";
    public static final String MYSUBSCRIPTION_COL_PACKAGE_ID = "packageId";
    public static final String MYSUBSCRIPTION_COL_SUBSCRIPTION_COST = "subscriptioncost";
    public static final String MYSUBSCRIPTION_COL_PENDING_AMOUNT = "pending_amount";
    public static final String MYSUBSCRIPTION_COL_ADVANCE_COST = "advanceCost";
    public static final String MYSUBSCRIPTION_COL_COST = "cost";
    public static final String MYSUBSCRIPTION_COL_NO_OF_VISIT = "noOfVisit";
    public static final String MYSUBSCRIPTION_COL_SERVICETYPE_ID = "servicetypeId";
    public static final String MYSUBSCRIPTION_COL_STATUS = "status";

    /**
     * Notification columns. The constant named for a patient id maps to a column named just "id".
     */
    public static final String NOTIFICATION_COL_PATIENT_ID = "id";
    public static final String NOTIFICATION_COL_TITLE = "title";
    public static final String NOTIFICATION_COL_MESSAGE = "message";
    public static final String NOTIFICATION_COL_CREATED_AT = "createdat";
    public static final String NOTIFICATION_COL_TYPE = "type";

    /**
     * Wallet columns. The payment-method constant maps to the column wallet_action, which
     * getOnlyWalletTransactions tests for 'WALLET'; the type constant maps to wallettype, which it
     * tests for 'WALLET_LOAD'.
     */
    public static final String WALLET_COL_ID = "wallet_id";
    public static final String WALLET_COL_AMOUNT = "wallet_amt";
    public static final String WALLET_COL_PAYMENT_METHOD = "wallet_action";
    public static final String WALLET_COL_STATUS = "walletstatus";
    public static final String WALLET_COL_TYPE = "wallettype";
    public static final String WALLET_CREATED_ON = "wallet_createdon";

    /**
     * Feedback columns. The feedback table reuses "_id" as its INTEGER PRIMARY KEY, and parent_id
     * points at another feedback row by that key.
     */
    public static final String FEEDBACK_ID = "_id";
    public static final String FEEDBACK_TITLE = "title";
    public static final String FEEDBACK_DESC = "desc";
    public static final String FEEDBACK_STATUS = "status";
    public static final String FEEDBACK_DATE = "created_on";
    public static final String FEEDBACK_PARENT_ID = "parent_id";

    /**
     * Pharmacy-order columns. pharmacy_order_id is UNIQUE, and cost is an INTEGER that
     * getPharmacyOrders reads with getInt.
     */
    public static final String PHARMACY_ORDERS_COST = "pharmacy_order_cost";

    public static final String PHARMACY_ORDERS_STATUS = "pharmacy_order_status";
    public static final String PHARMACY_ORDERS_DATE = "pharmacy_order_date";
    public static final String PHARMACY_ORDER_ID = "pharmacy_order_id";
    public static final String PHARMACY_ORDER_PATIENT_AGE = "pharmacy_order_patient_age";
    public static final String PHARMACY_ORDER_PATIENT_PHONE = "pharmacy_order_patient_phone";
    public static final String PHARMACY_ORDER_PATIENT_EMAIL = "pharmacy_order_patient_mail";
    public static final String PHARMACY_ORDER_PATIENT_GENDER = "pharmacy_order_patient_gender";
    public static final String PHARMACY_ORDER_PATIENT_NAME = "pharmacy_order_patient_name";

    /**
     * Payment-history columns. payment_id is UNIQUE, and payment_page is the page number
     * getPaymentHistory filters on.
     */
    public static final String PAYMENT_HISTORY_ID = "payment_id";
    public static final String PAYMENT_HISTORY_PAGE = "payment_page";
    public static final String PAYMENT_HISTORY_MODE = "payment_mode";
    public static final String PAYMENT_HISTORY_AMOUNT = "payment_amount";
    public static final String PAYMENT_HISTORY_DATE = "transaction_date";


    /**
     * Health-feed columns. The like, view and share counts are declared TEXT, but the
     * three-argument updateHealthFeed writes an integer into whichever of them it is given; SQLite
     * keeps either kind of value in a TEXT column.
     */
    public static final String FEED_ID = "feed_id";
    public static final String FEED_PAGE = "feed_page";
    public static final String FEED_TITLE = "feed_title";
    public static final String FEED_DESCRIPTION = "feed_description";
    public static final String FEED_IMAGE = "feed_image";
    public static final String FEED_LINK = "feed_link";
    public static final String FEED_CATEGORY = "feed_category";
    public static final String FEED_ATTRIBUTION = "feed_attribution";
    public static final String FEED_COMMENT = "feed_comment";
    public static final String FEED_LIKE = "feed_like";
    public static final String FEED_TAG = "feed_tag";
    public static final String FEED_VIEW = "feed_view";
    public static final String FEED_SHARE = "feed_share";
    public static final String FEED_MY_LIKE = "feed_mylike";
    public static final String FEED_MY_VIEW = "feed_myview";
    public static final String FEED_MY_SHARE = "feed_myshare";
    public static final String FEED_MY_BOOKMARK = "feed_mybookmark";
    public static final String FEED_IS_TRENDING = "feed_istrending";
    public static final String FEED_IS_CATEGORY = "feed_iscategory";

    /**
     * Feed-category columns. feed_cat_selected is set to 0 by updateHealthFeedCategory and
     * compared with 1 or "1" by the readers.
     */
    public static final String FEED_CAT_ID = "feed_cat_id";
    public static final String FEED_CAT_NAME = "feed_cat_name";
    public static final String FEED_CAT_IMAGE = "feed_cat_image";
    public static final String FEED_CAT_SELECTED = "feed_cat_selected";


    // Database Version
    private static final int DB_VERSION = 96;

    // Database Name
    private static final String DB_NAME = "alnenix_patient_db.db";

    //table create statements
    private static final String CREATE_TABLE_CITIES = "CREATE TABLE " + TABLE_CITIES + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + CITY_ID + " text" + ", " + CITY_NAME + " text" + " ); ";

    /**
     * SQLite does not enforce the length in VARCHAR(15), so longer strings such as URLs are stored
     * whole.
     */
    private static final String CREATE_TABLE_DIAGNOSTIC = "CREATE TABLE " + TABLE_HEALTH_DIAGNOSTICS + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + DIAGNOSTIC_COL_NAME + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_TYPE + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_SERVICE + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_SPECIALITY + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_DOWNLOAD_URL + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_CATEGORY + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_PREPARED_AT + " VARCHAR(15) DEFAULT NULL" + ", " + DIAGNOSTIC_COL_CREATED_AT + " VARCHAR(15) DEFAULT NULL" + ");";

    /**
     * The diagnostics catalogue has no key and no UNIQUE column, so the conflict flag never comes
     * into play and each insert adds a row. Rows leave only through deleteDiagnostics,
     * deleteAllLabPackage, deleteAllIndividualtest, a logout or an upgrade.
     */
    private static final String CREATE_TABLE_DIAGNOSTICS = "CREATE TABLE " + TABLE_DIAGNOSTICS + " (" + DIAG_LABTEST + " text" + ", " + DIAG_LABCODE + " text" + ", " + DIAG_PRICE + " text" + ", " + DIAG_CITYID + " text" + ", " + DIAG_ISPACKAGE + " text" + ", " + DIAG_PACKAGE_DESCRIPTION + " text" + ", " + DIAG_PACKAGE_MAX_DISCOUNT + " text" + ", " + DIAG_PACKAGE + " text" + ", " + DIAG_PACKAGE_ID + " text" + ", " + DIAG_SAMPLE + " text" + ", " + DIAG_PREREQUISTE + " text" + ", " + DIAG_TAT + " text" + ", " + DIAG_IMG_URL + " text" + ", " + DIAG_CITYNAME + " text" + "); ";

    /**
     * Localities keep their own loc_id apart from the _id key. city_id is an INTEGER, so
     * getLocalities(int) compares it with an unquoted number.
     */
    private static final String CREATE_TABLE_LOCALITIES = "CREATE TABLE " + TABLE_LOCALITIES + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + LOCALITY_ID + " integer" + ", " + LOCALITY_CITY_ID + " integer" + ", " + LOCALITY_PINCODE + " text" + ", " + LOCALITY_NAME + " text" + " ); ";

    /**
     * Equipment rows keyed by _id; insertEquipments relies on the conflict flag only when a caller
     * supplies _id values.
     */
    private static final String CREATE_TABLE_EQUIPMENTS = "CREATE TABLE " + TABLE_EQUIPMENTS + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + EQUIP_IMAGE_URL + " text" + ", " + EQUIP_CODE + " text" + ", " + EQUIP_NAME + " text" + ", " + EQUIP_DESC + " text" + ", " + EQUIP_DEPOSIT + " text" + ", " + EQUIP_RENT_DAY + " text" + ", " + EQUIP_RENT_MONTH + " text" + " ); ";

    /**
     * Subscription rows; getAllSubscriptions reads back only the rows whose _id is above 50.
     */
    private static final String CREATE_TABLE_SUBSCRIPTION = "CREATE TABLE " + TABLE_SUBSCRIPTION + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + SUBSCRIPTION_COL_NAME + " VARCHAR(15) DEFAULT NULL" + ", " + SUBSCRIPTION_COL_STARTDATE + " VARCHAR(15) DEFAULT NULL" + ", " + SUBSCRIPTION_COL_SUBSCRIBEDON + " VARCHAR(15) DEFAULT NULL" + ", " + SUBSCRIPTION_COL_FEES + " INTEGER DEFAULT 0" + ", " + SUBSCRIPTION_COL_NOOFVISITS + " INTEGER DEFAULT 0" + ", " + SUBSCRIPTION_COL_STATUS + " VARCHAR(15) DEFAULT NULL" + ");";

    /**
     * AUTOINCREMENT keeps _id values from being reused after a delete, so an _id that
     * UpdateAddressBasedOnId or deleteTitle was given cannot later point at a different address
     * while the table exists.
     */
    private static final String CREATE_TABLE_ADDRESS = "CREATE TABLE " + TABLE_ADDRESS + " ( " + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + ADDRESS_ID + " INTEGER" + ", " + ADDRESS_PATIENT_ID + " TEXT" + ", " + ADDRESS_ADDR + " TEXT" + ", " + ADDRESS_LOCATION + " TEXT" + ", " + ADDRESS_LOCALITY + " TEXT" + ", " + ADDRESS_CITYNAME + " TEXT" + ", " + ADDRESS_CITYID + " INTEGER" + ", " + ADDRESS_PINCODE + " TEXT" + ", " + ADDRESS_LATITUDE + " TEXT" + ", " + ADDRESS_LONGITUDE + " TEXT" + ", " + ADDRESS_IS_PRIMARY + " INTEGER" + ", " + ADDRESS_IS_DELETED + " INTEGER" + ", " + ADDRESS_TYPE + " TEXT" + ", " + ADDRESS_UPDATED_ON + " TEXT" + "); ";

    /**
     * Notification rows, read back whole by getAllNotifications.
     */
    private static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE " + TABLE_NOTIFICATION + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + NOTIFICATION_COL_TITLE + " VARCHAR(15) DEFAULT NULL" + ", " + NOTIFICATION_COL_MESSAGE + " VARCHAR(15) DEFAULT NULL" + ", " + NOTIFICATION_COL_PATIENT_ID + " VARCHAR(15) DEFAULT NULL" + ", " + NOTIFICATION_COL_CREATED_AT + " VARCHAR(15) DEFAULT NULL" + ", " + NOTIFICATION_COL_TYPE + " VARCHAR(15) DEFAULT NULL" + ");";

    /**
     * Feedback rows keyed directly by "_id". Inserting an existing _id is settled by the conflict
     * flag given to insertFeedback.
     */
    private static final String CREATE_TABLE_FEEDBACK = "CREATE TABLE " + TABLE_FEEDBACK + " (" + FEEDBACK_ID + " INTEGER PRIMARY KEY" + ", " + FEEDBACK_TITLE + " text" + ", " + FEEDBACK_DESC + " text" + ", " + FEEDBACK_STATUS + " text" + ", " + FEEDBACK_DATE + " timestamp" + ", " + FEEDBACK_PARENT_ID + " integer" + ");";

    /**
     * Wallet rows, with every value stored as text, amount included.
     */
    private static final String CREATE_TABLE_WALLET = "CREATE TABLE " + TABLE_WALLET + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + WALLET_COL_ID + " VARCHAR(15) DEFAULT NULL" + ", " + WALLET_CREATED_ON + " VARCHAR(15) DEFAULT NULL" + ", " + WALLET_COL_PAYMENT_METHOD + " VARCHAR(15) DEFAULT NULL" + ", " + WALLET_COL_STATUS + " VARCHAR(15) DEFAULT NULL" + ", " + WALLET_COL_TYPE + " VARCHAR(15) DEFAULT NULL" + ", " + WALLET_COL_AMOUNT + " VARCHAR(15) DEFAULT NULL" + ");";

    /**
     * City-service rows. getCityList groups them by city name, and getServiceCost looks up the
     * cost for one city name and service id.
     */
    private static final String CREATE_TABLE_CITIES_SERVICE = "CREATE TABLE " + TABLE_CITIES_SERVICE + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + CITY_NAME + " text" + ", " + CITY_SERVICE_SERVICE_COST + " integer" + ", " + CITY_SERVICE_ID + " integer" + ", " + CITY_SERVICE_SERVICE_ID + " integer" + ", " + CITY_SERVICE_SERVICE_NAME + " text" + " ); ";

    /**
     * With ON CONFLICT REPLACE on offer_id, an insert that brings no conflict algorithm of its own
     * deletes the older row with that offer_id and adds the new one. The new row gets a fresh
     * AUTOINCREMENT _id, so a re-sent offer moves to the front of getAllOffers, which sorts by _id
     * descending.
     */
    private static final String CREATE_TABLE_OFFERS = "CREATE TABLE " + TABLE_OFFERS + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + OFFERS_COL_OFFER_ID + " TEXT DEFAULT NULL" + ", " + OFFERS_COL_TYPE + " TEXT DEFAULT NULL" + ", " + OFFERS_COL_COUPON + " TEXT DEFAULT NULL" + ", " + OFFERS_COL_START_DATE + " TIMESTAMP DEFAULT NULL" + ", " + OFFERS_COL_END_DATE + " TIMESTAMP DEFAULT NULL" + ", " + OFFERS_COL_IMAGEURL + " VARCHAR(15) DEFAULT NULL" + ", " + OFFERS_COL_DEEPLINK_URL + " VARCHAR(15) DEFAULT NULL" + ", " + OFFERS_COL_TEMPLATE + " TEXT DEFAULT NULL" + ", " + OFFERS_COL_SERVICEID + " TEXT DEFAULT NULL" + ",  UNIQUE (" + OFFERS_COL_OFFER_ID + ") ON CONFLICT REPLACE" + ");";

    /**
     * Price rows with no key, so every insert appends; deleteDiagnosticsPrice is how they are
     * cleared.
     */
    private static final String CREATE_TABLE_DIAG_PRICE = "CREATE TABLE " + TABLE_DIAG_PRICE + " (" + DIAG_PRICE_LABCODE + " text" + ", " + DIAG_PRICE_CITYID + " text" + ", " + DIAG_PRICE_PRICE + " text);";


    /**
     * Prescription rows keyed locally by _id; pres_id is a separate INTEGER that getPrescription
     * copies into the model.
     */
    private static final String CREATE_TABLE_PRESCRIPTION = "CREATE TABLE " + TABLE_PRESCRIPTION + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + PRES_ID + " INTEGER" + ", " + PRES_NAME + " TEXT" + ", " + PRES_PATIENT_ID + " INTEGER" + ", " + PRES_IS_DELETED + " INTEGER" + ", " + PRES_IMAGE + " TEXT" + "); ";

    /**
     * pharmacy_order_id is UNIQUE, so re-sending an order with the same id conflicts, and the flag
     * passed to insertPharmacyOrders decides whether it is replaced, ignored or rejected.
     */
    private static final String CREATE_TABLE_PHARMACY_ORDERS = "CREATE TABLE " + TABLE_PHARMACY + " ("
            + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + PHARMACY_ORDER_PATIENT_NAME + " TEXT"
            + ", " + PHARMACY_ORDER_PATIENT_AGE + " TEXT"
            + ", " + PHARMACY_ORDER_PATIENT_GENDER + " TEXT"
            + ", " + PHARMACY_ORDER_PATIENT_EMAIL + " TEXT"
            + ", " + PHARMACY_ORDER_PATIENT_PHONE + " TEXT"
            + ", " + PHARMACY_ORDER_ID + " TEXT UNIQUE"
            + ", " + PHARMACY_ORDERS_DATE + " TEXT"
            + ", " + PHARMACY_ORDERS_COST + " INTEGER"
            + ", " + PHARMACY_ORDERS_STATUS + " TEXT"
            + "); ";

    /**
     * Contact columns. contact_sync is an INTEGER that getContacts reads with getInt.
     */
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String CONTACT_SYNC = "contact_sync";
    public static final String CONTACT_NAME = "contact_name";

    /**
     * Contact rows. deleteContact drops and re-creates this table rather than deleting rows from
     * it.
     */
    private static final String CREATE_TABLE_CONTACTS = "CREATE TABLE " + TABLE_CONTACT + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", " + CONTACT_NAME + " TEXT" + ", " + CONTACT_SYNC + " INTEGER" + ", " + CONTACT_NUMBER + " TEXT" + "); ";

    /**
     * packageId is UNIQUE, so a second insert of one subscription package is settled by the
     * conflict flag in insertMySubscriptions.
     */
    private static final String CREATE_TABLE_MYSUBSCRIPTION = "CREATE TABLE " + TABLE_MYSUBSCRIPTION + " ( " + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + MYSUBSCRIPTION_COL_PACKAGE_ID + " TEXT UNIQUE" + ", " + MYSUBSCRIPTION_COL_PACKAGE + " TEXT" + ", " + MYSUBSCRIPTION_COL_NAME + " TEXT" + ", " + MYSUBSCRIPTION_COL_NO_OF_VISIT + " TEXT" + ", " + MYSUBSCRIPTION_COL_SUBSCRIBED_DATE + " TEXT" + ", " + MYSUBSCRIPTION_COL_START_DATE + " TEXT" + ", " + MYSUBSCRIPTION_COL_IS_PACKAGE + " TEXT" + ", " + MYSUBSCRIPTION_COL_SUBSCRIPTION_COST + " DOUBLE" + ", " + MYSUBSCRIPTION_COL_PENDING_AMOUNT + " DOUBLE" + ", " + MYSUBSCRIPTION_COL_COST + " DOUBLE" + ", " + MYSUBSCRIPTION_COL_ADVANCE_COST + " DOUBLE" + ", " + MYSUBSCRIPTION_COL_SERVICETYPE_ID + " TEXT" + ", " + MYSUBSCRIPTION_COL_STATUS + " TEXT" + " );";


    /**
     * appointmentId is UNIQUE, so a refreshed appointment carrying the same id conflicts with its
     * old row, and the flag in insertMySubscriptionAppointments decides the outcome. timestamp is
     * BIGINT, and cost and discount are DOUBLE, although the readers fetch them as strings.
     */
    private static final String CREATE_TABLE_MYSUBSCRIPTION_APPOINTMENT = "CREATE TABLE " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " ( " + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + MYSUBSCRIPTION_APPOINTMENT_ID + " INTEGER UNIQUE" + ", " + MYSUBSCRIPTION_APPOINTMENT_PATIENT_PACKAGE_ID + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_SERVICE + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_TYPE + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_DISCOUNT + " DOUBLE" + ", " + MYSUBSCRIPTION_APPOINTMENT_COST + " DOUBLE" + ", " + MYSUBSCRIPTION_APPOINTMENT_STATUS + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_DATE + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_SERVEDBY + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_RATING + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_COMMENT + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_TIMESTAMP + " BIGINT" + ", " + MYSUBSCRIPTION_APPOINTMENT_ISTRIAL + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_ID + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_NUMBER + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_ADDRESS_ID + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_SUB_SERVICES + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_TRACK + " TEXT" + ", " + MYSUBSCRIPTION_APPOINTMENT_SERVICE_ID + " TEXT" + ", " + MYSUBSCIPTION_APPOINTMENT_SUBSCRIPTION_TYPE + " TEXT" + " ); ";

    /**
     * Nursing sub-service rows with no key; deleteNursingSubService clears them before a reload.
     */
    private static final String CREATE_TABLE_NURSTRING = "CREATE TABLE " + TABLE_NURSINGSUBSERVICE + " (" + NURSE_SUB_NAME + " text" + ", " + NURSE_SUB_ID + " text" + ", " + NURSE_SUB_COST + " text" + ", " + NURSE_SUB_CITYID + " text" + ", " + NURSE_SUB_CITYNAME + " text); ";


    /**
     * ex_id is UNIQUE ON CONFLICT REPLACE, so a notification received twice keeps only its latest
     * copy. ex_createdat is the column getAllExtNotifications sorts on, newest first.
     */
    private static final String CREATE_TABLE_EXT_NOTIFICATION = "CREATE TABLE " + TABLE_EXTERNAL_NOTIFICATION + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + EXT_NOTIFICATION_COL_TITLE + " VARCHAR(15) DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_MESSAGE + " VARCHAR(15) DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_NOTIFICATION_ID + " VARCHAR(15) DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_CREATED_AT + " TIMESTAMP DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_IMAGEURL + " VARCHAR(15) DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_DEEPLINK_URL + " VARCHAR(15) DEFAULT NULL" + ", " + EXT_NOTIFICATION_COL_TYPE + " VARCHAR(15) DEFAULT NULL" + ", " + "UNIQUE (" + EXT_NOTIFICATION_COL_NOTIFICATION_ID + ") ON CONFLICT REPLACE" + ");";

    /**
     * feed_id is an INTEGER PRIMARY KEY, which makes it the table's rowid. The trending-id and
     * category-id tables join to it on that value.
     */
    private static final String CREATE_TABLE_HEALTH_FEED = "CREATE TABLE " + TABLE_HEALTH_FEED + " ("

            + FEED_ID + " INTEGER PRIMARY KEY "
            + ", " + FEED_TITLE + " TEXT"
            + ", " + FEED_DESCRIPTION + " TEXT"
            + ", " + FEED_IMAGE + " TEXT"
            + ", " + FEED_LINK + " TEXT"
            + ", " + FEED_CATEGORY + " TEXT"
            + ", " + FEED_ATTRIBUTION + " TEXT"
            + ", " + FEED_COMMENT + " TEXT"
            + ", " + FEED_LIKE + " TEXT"
            + ", " + FEED_VIEW + " TEXT"
            + ", " + FEED_SHARE + " TEXT"
            + ", " + FEED_MY_LIKE + " TEXT"
            + ", " + FEED_MY_VIEW + " TEXT"
            + ", " + FEED_MY_SHARE + " TEXT"
            + ", " + FEED_MY_BOOKMARK + " TEXT"
            + ", " + FEED_IS_TRENDING + " TEXT"
            + ", " + FEED_IS_CATEGORY + " TEXT"
            + ", " + FEED_TAG + " TEXT"
            + "); ";

    /**
     * Holds only feed ids plus the page each came in on. getHealthFeedList and the trending
     * readers join it to the feed table, and getTrendingHealthFeedList keeps only rows whose page
     * is above 1.
     */
    private static final String CREATE_TABLE_HEALTH_FEED_TRENDING_ID = "CREATE TABLE " + TABLE_HEALTH_FEED_TRENDING_ID + " ("
            + FEED_ID + " INTEGER  PRIMARY KEY "
            + ", " + FEED_PAGE + " INTEGER"
            + "); ";

    /** The personalised feed's ids, kept as the trending ones are; getFormeHealthFeedList joins it. */
    private static final String CREATE_TABLE_HEALTH_FEED_CATEGORY_ID = "CREATE TABLE table_healthfeed_category_id ("
            + FEED_ID + " INTEGER  PRIMARY KEY "
            + ", " + FEED_PAGE + " INTEGER"
            + "); ";

    /**
     * Feed categories with a selection flag. updateHealthFeedCategory resets the flag to 0 on
     * every row; getSelectedCategory and getSelectedCategoryName read the rows where it equals 1.
     */
    private static final String CREATE_TABLE_HEALTH_FEED_CATEGORY = "CREATE TABLE " + TABLE_HEALTH_FEED_CATEGORY + " ("
            + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + FEED_CAT_ID + " TEXT"
            + ", " + FEED_CAT_IMAGE + " TEXT"
            + ", " + FEED_CAT_NAME + " TEXT"
            + ", " + FEED_CAT_SELECTED + " TEXT DEFAULT false"
            + "); ";

    /**
     * Recent transactions, appended in insertion order and read back without sorting by
     * getRecentTransaction.
     */
    private static final String CREATE_TABLE_RECENTTRANSACTION = "CREATE TABLE " + TABLE_RECENTTRANSACTION + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + RECENT_TRANSACTION_ID + " text" + ", " + RECENT_TRANSACTION_AMOUNT + " text" + ", " + RECENT_TRANSACTION_DATE + " text" + ", " + RECENT_TRANSACTION_GATEWAY + " text" + ", " + RECENT_TRANSACTION_PAYMENT_METHOD + " text" + ", " + RECENT_TRANSACTION_STATUS + " text" + ", " + RECENT_TRANSACTION_PACKAGE_NAME + " text" + "); ";

    /**
     * payment_id is UNIQUE, so re-fetching a page that was already stored conflicts on each known
     * payment, and insertPaymentHistory's flag decides the result.
     */
    private static final String CREATE_TABLE_PAYMENT_HISTORY = "CREATE TABLE " + TABLE_PAYMENT_HISTORY + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + PAYMENT_HISTORY_ID + " text UNIQUE" + ", " + PAYMENT_HISTORY_AMOUNT + " text" + ", " + PAYMENT_HISTORY_MODE + " text" + ", " + PAYMENT_HISTORY_PAGE + " INTEGER" + ", " + PAYMENT_HISTORY_DATE + " text" + "); ";


    /**
     * invoice_id is UNIQUE for the same reason, and billing_page lets getBillingHistory return
     * just one page.
     */
    private static final String CREATE_TABLE_BILLING_HISTORY = "CREATE TABLE " + TABLE_BILLING_HISTORY + " ("
            + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + BILLING_HISTORY_ID + " text UNIQUE"
            + ", " + BILLING_HISTORY_INVOICE_NUMBER + " text"
            + ", " + BILLING_HISTORY_AMOUNT + " text"
            + ", " + BILLING_HISTORY_PAGE + " INTEGER"
            + ", " + BILLING_HISTORY_URL + " text"
            + ", " + BILLING_HISTORY_DATE + " text"
            + "); ";
    /**
     * request_id is UNIQUE, and getTicket returns the single row for a given request id.
     */
    private static final String CREATE_TABLE_MYTICKETS = "CREATE TABLE " + TABLE_MYTICKET + " (" + COL_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + MYTICKET_SERVICE_NAME + " TEXT" + ", " + MYTICKET_AGE + " TEXT" + ", " + MYTICKET_COMMENT_EQUIPMENT + " TEXT" + ", " + MYTICKET_GENDER + " TEXT" + ", " + MYTICKET_PATIENT_NAME + " TEXT" + ", " + MYTICKET_REQUEST_ID + " TEXT UNIQUE" + ", " + MYTICKET_DATE + " TEXT" + ", " + MYTICKET_CREATEDON + " TEXT" + ", " + MYTICKET_TIME + " TEXT" + ", " + MYTICKET_COST + " TEXT" + ", " + MYTICKET_EMAIL + " TEXT" + ", " + MYTICKET_PHONE + " TEXT" + ", " + MYTICKET_SUBSTATUS + " TEXT" + ", " + MYTICKET_STATUS + " TEXT" + ", " + MYTICKET_SERVICEID + " TEXT" + "); ";
    /**
     * Shared handle that every helper uses. It stays null until initialize() runs; onCreate and
     * onUpgrade use the handle passed to them instead, because they run while that handle is still
     * being opened.
     */
    private SQLiteDatabase db;


    /**
     * Only records the file name and version. No file is opened until initialize() or another call
     * to getWritableDatabase.
     */
    public DbClass(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * getWritableDatabase creates the file and calls onCreate on first use. If the stored version
     * is below DB_VERSION it calls onUpgrade before returning, so the field is set only after the
     * schema is current.
     */
    public void initialize() {
        db = this.getWritableDatabase();
    }

    /**
     * Runs once when the file does not yet exist and builds every table from its CREATE string.
     * The parameter hides the field, which is still null at this point.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement must succeed in turn. The framework runs this callback inside a
        // transaction, so a failing CREATE leaves no partly built schema behind.
        db.execSQL(CREATE_TABLE_CITIES);
        db.execSQL(CREATE_TABLE_DIAGNOSTIC);
        db.execSQL(CREATE_TABLE_DIAGNOSTICS);
        db.execSQL(CREATE_TABLE_LOCALITIES);
        db.execSQL(CREATE_TABLE_EQUIPMENTS);
        db.execSQL(CREATE_TABLE_SUBSCRIPTION);
        db.execSQL(CREATE_TABLE_ADDRESS);
        db.execSQL(CREATE_TABLE_NOTIFICATION);
        db.execSQL(CREATE_TABLE_FEEDBACK);
        db.execSQL(CREATE_TABLE_WALLET);
        db.execSQL(CREATE_TABLE_CITIES_SERVICE);
        db.execSQL(CREATE_TABLE_OFFERS);
        db.execSQL(CREATE_TABLE_DIAG_PRICE);
        db.execSQL(CREATE_TABLE_PRESCRIPTION);
        db.execSQL(CREATE_TABLE_PHARMACY_ORDERS);
        db.execSQL(CREATE_TABLE_CONTACTS);
        db.execSQL(CREATE_TABLE_MYSUBSCRIPTION);
        db.execSQL(CREATE_TABLE_MYSUBSCRIPTION_APPOINTMENT);
        db.execSQL(CREATE_TABLE_NURSTRING);
        db.execSQL(CREATE_TABLE_EXT_NOTIFICATION);
        db.execSQL(CREATE_TABLE_HEALTH_FEED);
        db.execSQL(CREATE_TABLE_HEALTH_FEED_CATEGORY);
        db.execSQL(CREATE_TABLE_RECENTTRANSACTION);
        db.execSQL(CREATE_TABLE_BILLING_HISTORY);
        db.execSQL(CREATE_TABLE_PAYMENT_HISTORY);
        db.execSQL(CREATE_TABLE_MYTICKETS);
        db.execSQL(CREATE_TABLE_HEALTH_FEED_TRENDING_ID);
        db.execSQL(CREATE_TABLE_HEALTH_FEED_CATEGORY_ID);

    }

    /**
     * Runs when the stored version is below DB_VERSION. Instead of migrating, it drops each table
     * listed here and re-creates it from the current CREATE string, so any column change only
     * needs a new string and a higher version. Every row in these tables is lost: a file at the
     * previous version comes out of here with all of them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DROP ... IF EXISTS keeps the upgrade from failing when a table is missing from an older
        // file, for instance one added to the schema after that file was created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
        db.execSQL(CREATE_TABLE_CITIES);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTH_FEED);
        db.execSQL(CREATE_TABLE_HEALTH_FEED);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTH_FEED_CATEGORY);
        db.execSQL(CREATE_TABLE_HEALTH_FEED_CATEGORY);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYTICKET);
        db.execSQL(CREATE_TABLE_MYTICKETS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALITIES);
        db.execSQL(CREATE_TABLE_LOCALITIES);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUIPMENTS);
        db.execSQL(CREATE_TABLE_EQUIPMENTS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIAGNOSTICS);
        db.execSQL((CREATE_TABLE_DIAGNOSTICS));

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        db.execSQL(CREATE_TABLE_SUBSCRIPTION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
        db.execSQL(CREATE_TABLE_ADDRESS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        db.execSQL(CREATE_TABLE_NOTIFICATION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK);
        db.execSQL(CREATE_TABLE_FEEDBACK);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLET);
        db.execSQL(CREATE_TABLE_WALLET);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES_SERVICE);
        db.execSQL(CREATE_TABLE_CITIES_SERVICE);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFERS);
        db.execSQL(CREATE_TABLE_OFFERS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIAG_PRICE);
        db.execSQL(CREATE_TABLE_DIAG_PRICE);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        db.execSQL(CREATE_TABLE_CONTACTS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESCRIPTION);
        db.execSQL(CREATE_TABLE_PRESCRIPTION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHARMACY);
        db.execSQL(CREATE_TABLE_PHARMACY_ORDERS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSUBSCRIPTION);
        db.execSQL(CREATE_TABLE_MYSUBSCRIPTION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSUBSCRIPTION_APPOINTMENT);
        db.execSQL(CREATE_TABLE_MYSUBSCRIPTION_APPOINTMENT);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NURSINGSUBSERVICE);
        db.execSQL(CREATE_TABLE_NURSTRING);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFERS);
        db.execSQL(CREATE_TABLE_OFFERS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_NOTIFICATION);
        db.execSQL(CREATE_TABLE_EXT_NOTIFICATION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENTTRANSACTION);
        db.execSQL(CREATE_TABLE_RECENTTRANSACTION);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BILLING_HISTORY);
        db.execSQL(CREATE_TABLE_BILLING_HISTORY);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_HISTORY);
        db.execSQL(CREATE_TABLE_PAYMENT_HISTORY);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTH_FEED_TRENDING_ID);
        db.execSQL(CREATE_TABLE_HEALTH_FEED_TRENDING_ID);

        // This table's name is written literally in its CREATE string, the join in
        // getFormeHealthFeedList and this DROP, so all three must change together.
        db.execSQL("DROP TABLE IF EXISTS table_healthfeed_category_id");
        db.execSQL(CREATE_TABLE_HEALTH_FEED_CATEGORY_ID);


    }

    /**
     * Removes the app-type external notifications, then, if initialize() has already opened the
     * handle, drops and re-creates the tables below and calls App.logoutUser(). Tables not listed
     * stay as they are, for example offers, contacts, the health feed, the recent-transaction
     * table and the billing and payment histories. Dropping also removes each table's
     * AUTOINCREMENT counter, so new _id values start again from 1.
     */
    public void logout() {
        // Runs before the null check and reaches the handle on its own; exceptions it raises are
        // caught inside deleteUsernotification.
        deleteUsernotification("app");
        // A null handle means initialize() never ran. In that case nothing is cleared, only an
        // error is logged, and App.logoutUser() is not called.
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
            db.execSQL(CREATE_TABLE_CITIES);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALITIES);
            db.execSQL(CREATE_TABLE_LOCALITIES);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUIPMENTS);
            db.execSQL(CREATE_TABLE_EQUIPMENTS);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIAGNOSTICS);
            db.execSQL((CREATE_TABLE_DIAGNOSTICS));

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
            db.execSQL(CREATE_TABLE_SUBSCRIPTION);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
            db.execSQL(CREATE_TABLE_NOTIFICATION);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
            db.execSQL(CREATE_TABLE_ADDRESS);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK);
            db.execSQL(CREATE_TABLE_FEEDBACK);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLET);
            db.execSQL(CREATE_TABLE_WALLET);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESCRIPTION);
            db.execSQL(CREATE_TABLE_PRESCRIPTION);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHARMACY);
            db.execSQL(CREATE_TABLE_PHARMACY_ORDERS);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSUBSCRIPTION);
            db.execSQL(CREATE_TABLE_MYSUBSCRIPTION);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSUBSCRIPTION_APPOINTMENT);
            db.execSQL(CREATE_TABLE_MYSUBSCRIPTION_APPOINTMENT);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTH_DIAGNOSTICS);
            db.execSQL(CREATE_TABLE_DIAGNOSTIC);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTH_FEED_CATEGORY);
            db.execSQL(CREATE_TABLE_HEALTH_FEED_CATEGORY);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYTICKET);
            db.execSQL(CREATE_TABLE_MYTICKETS);


            // Reached only after every drop and re-create above has run, because an exception from
            // execSQL would leave the method before this line.
            App.logoutUser();
        } else {
            // Only logs; callers are not told that the logout did nothing.
            Log.e(TAG, "logout: db is null");
        }
    }

    /**
     * Writes the batch into the wallet table in one transaction. flag is a SQLiteDatabase
     * CONFLICT_ constant that decides what happens when a row clashes with a primary-key conflict
     * on _id. Exceptions are caught and logged, not rethrown.
     */
    public void insertWalletTransactions(ArrayList<ContentValues> cons, int flag) {
        long temp = 0;
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                long rowId = db.insertWithOnConflict(TABLE_WALLET, null, entry, flag);
                // The sum of the returned row ids is only logged and is not a count: rows 4 and 5
                // log 9, and insertWithOnConflict returns -1 for a row it could not insert, which
                // lowers the total.
                temp += rowId;
            }
            Logger.v(TAG, "row added : " + temp);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "Problem inserting wallet: " + e);
        }
    }

    /**
     * Same batch pattern as insertWalletTransactions, aimed at the recent-transaction table. The
     * error message names the wallet, but it is this table that failed.
     */
    public void insertRecentTransactions(ArrayList<ContentValues> cons, int flag) {
        long temp = 0;
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                long rowId = db.insertWithOnConflict(TABLE_RECENTTRANSACTION, null, entry, flag);
                // The same logged sum of row ids, not a row count.
                temp = temp + rowId;
            }
            Logger.v(TAG, "row added : " + temp);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "Problem inserting wallet: " + e);
        }
    }

    /**
     * Empties the recent-transaction table while keeping its schema. Because it uses DELETE and
     * not DROP, the AUTOINCREMENT counter continues from its last value.
     */
    public void deleteRecentTransactions() {
        String query = "delete from " + TABLE_RECENTTRANSACTION;
        db.execSQL(query);
    }

    /**
     * Deletes every address row, including soft-deleted ones, so a refreshed list can be inserted
     * into an empty table.
     */
    public void deleteAddress() {
        String query = "delete from " + TABLE_ADDRESS;
        db.execSQL(query);
    }

    /**
     * Writes the address batch in one transaction. A clash can only occur on _id, so rows without
     * an _id are always appended as new addresses.
     */
    public void insertAddress(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_ADDRESS, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "Problem inserting address: " + e);
        }
    }

    /**
     * Single-address version of insertAddress, wrapped in its own transaction. A failure is only
     * logged through Logger.v.
     */
    public void insertOneAddress(ContentValues cons, int flag) {
        try {
            db.beginTransaction();
            db.insertWithOnConflict(TABLE_ADDRESS, null, cons, flag);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, "Problem inserting One Address : " + e);
        }

    }

    /**
     * Counts the non-deleted addresses typed 'home'. Any exception gives 0, so callers cannot tell
     * "none" from "failed".
     */
    public int getHomeCount() {
        Cursor cursor;
        int count = 0;
        try {
            // Both conditions matter: a soft-deleted home address (isdeleted = 1) is not counted.
            String selectQuery = "SELECT * from " + TABLE_ADDRESS + " WHERE " + ADDRESS_TYPE + "='home' AND " + ADDRESS_IS_DELETED + " = 0 ;";
            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor != null)
                count = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Same as getHomeCount, but for addresses whose type is 'office'.
     */
    public int getOfficeCount() {
        Cursor cursor;
        int count = 0;
        try {
            String selectQuery = "SELECT * from " + TABLE_ADDRESS + " WHERE " + ADDRESS_TYPE + "='office' AND " + ADDRESS_IS_DELETED + " = 0 ;";
            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor != null)
                count = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Stores the subscription batch. On failure it ends the open transaction without marking it
     * successful, which rolls back the rows already written in this call.
     */
    public void insertMySubscriptions(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_MYSUBSCRIPTION, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "Problem inserting subscriptions: " + e);
            // inTransaction() is checked first so that endTransaction is not called when
            // beginTransaction itself threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds one MySubscription for each row in table order. It returns null when any step throws
     * and an empty list when the table has no rows, so callers must handle both. The service-type
     * column is not copied into the model.
     */
    public ArrayList<MySubscription> getMySubscriptions() {
        ArrayList<MySubscription> list;
        try {
            list = new ArrayList<>();
            Cursor cursor;
            String selectQuery = "SELECT * from " + TABLE_MYSUBSCRIPTION + " ;";
            cursor = db.rawQuery(selectQuery, null);
            // moveToNext on a fresh cursor moves to the first row, so this loop reads every row
            // and skips the body when there are none.
            while (cursor.moveToNext()) {
                MySubscription mySubscription = new MySubscription();
                mySubscription.setPackageId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_PACKAGE_ID)));
                mySubscription.setPackageName(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_PACKAGE)));
                mySubscription.setName(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_NAME)));
                mySubscription.setSubscribedDate(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_SUBSCRIBED_DATE)));
                mySubscription.setStartDate(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_START_DATE)));
                // The cost columns are DOUBLE, so they are read with getDouble; a NULL cost is
                // read through the cursor's own handling of null numbers.
                mySubscription.setSubscriptionCost(cursor.getDouble(cursor.getColumnIndex(MYSUBSCRIPTION_COL_SUBSCRIPTION_COST)));
                mySubscription.setNoOfVisit(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_NO_OF_VISIT)));
                mySubscription.setStatus(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_STATUS)));
                mySubscription.setPendingAmount(cursor.getDouble(cursor.getColumnIndex(MYSUBSCRIPTION_COL_PENDING_AMOUNT)));
                mySubscription.setPackage(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_COL_IS_PACKAGE)));
                mySubscription.setCost(cursor.getDouble(cursor.getColumnIndex(MYSUBSCRIPTION_COL_COST)));
                mySubscription.setAdvanceCost(cursor.getDouble(cursor.getColumnIndex(MYSUBSCRIPTION_COL_ADVANCE_COST)));
                list.add(mySubscription);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns the 'upcoming' appointment with the lowest appointmentId, or null when there is
     * none. LIMIT 1 means the loop body runs at most once, so the result is that single row turned
     * into an AppointmentModel with all mapped fields filled, including clinician, address and
     * sub-services.
     */
    public AppointmentModel getUpcomingAppointmentForHome() {
        // appointmentId is an INTEGER column, so the ASC ordering is numeric: ids 90 and 100
        // return 90 first.
        String query = "SELECT * FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " WHERE " + MYSUBSCRIPTION_APPOINTMENT_TYPE + "='upcoming' ORDER BY " + MYSUBSCRIPTION_APPOINTMENT_ID + " ASC LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        AppointmentModel appointmentModel = null;
        // With no matching row, moveToFirst leaves the cursor after the last row, the loop is
        // skipped and null is returned.
        while (!cursor.isAfterLast()) {
            appointmentModel = new AppointmentModel();
            appointmentModel.setAppointmentId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ID)));
            appointmentModel.setPatientPackageId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_PATIENT_PACKAGE_ID)));
            appointmentModel.setAppointmentDateTime(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_DATE)));
            appointmentModel.setAppointmentIsTrial(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ISTRIAL)));
            appointmentModel.setAppointmentClinician(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SERVEDBY)));
            appointmentModel.setAppointmentService(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SERVICE)));
            appointmentModel.setAppointmentCost(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_COST)));
            appointmentModel.setAppointmentDiscount(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_DISCOUNT)));
            appointmentModel.setAppointmentSubscriptionType(cursor.getString(cursor.getColumnIndex(MYSUBSCIPTION_APPOINTMENT_SUBSCRIPTION_TYPE)));
            appointmentModel.setAppointmentComment(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_COMMENT)));
            appointmentModel.setAppointmentRating(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_RATING)));
            appointmentModel.setAppointmentStatus(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_STATUS)));
            appointmentModel.setAppointmentTimeStamp(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_TIMESTAMP)));
            appointmentModel.setAppointmentType(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_TYPE)));
            appointmentModel.setAppointmentClinicianId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_ID)));
            appointmentModel.setAppointmentAddressId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ADDRESS_ID)));
            appointmentModel.setAppointmentServiceId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SERVICE_ID)));
            appointmentModel.setAppointmentSubservices(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SUB_SERVICES)));
            appointmentModel.setAppointmentClinicianTrack(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_CLINICIAN_TRACK)));
            cursor.moveToNext();
        }
        cursor.close();

        return appointmentModel;

    }

    /**
     * Stores the city list in one transaction. Exceptions are swallowed without logging, so the
     * caller gets no sign of a failed write.
     */
    public void insertCities(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_CITIES, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Empties the cities table without changing its schema.
     */
    public void deleteCities() {
        String query = "delete from " + TABLE_CITIES;
        db.execSQL(query);
    }

    /**
     * Stores cost rows for each city and service in one transaction. Exceptions are swallowed.
     */
    public void insertCitiesService(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_CITIES_SERVICE, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Empties the city-service table, removing the "Default" fallback rows too.
     */
    public void deleteCitiesServices() {
        String query = "delete from " + TABLE_CITIES_SERVICE;
        db.execSQL(query);
    }

    /**
     * Stores the equipment catalogue in one transaction. Exceptions are swallowed.
     */
    public void insertEquipments(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_EQUIPMENTS, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Soft-deletes an address by setting isdeleted to 1 on the row whose local _id matches. The
     * row stays, so getAllAddressList still lists it, while the enabled-only readers and the home
     * and office counts skip it. Returns the number of rows changed, 0 or 1.
     */
    public int UpdateAddressBasedOnId(int addressId) {
        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_IS_DELETED, 1);
        return db.update(TABLE_ADDRESS, cv, COL_PRIMARY_KEY + "=" + addressId, null);
    }

    /**
     * Sets the pincode on rows matched by address_id and not by the local _id, returning how many
     * rows changed. Example: addressId 7 and "X" change every row whose address_id is 7.
     */
    public int UpdateAddressPincodeBasedOnId(int addressId, String pincode) {
        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_PINCODE, pincode);
        return db.update(TABLE_ADDRESS, cv, ADDRESS_ID + "=" + addressId, null);
    }

    /**
     * Appends catalogue rows in one transaction. The catalogue has no unique column, so the flag
     * has nothing to clash on, and callers clear old rows first with one of the delete methods.
     * Exceptions are swallowed.
     */
    public void insertDiagnostics(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_DIAGNOSTICS, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Appends nursing sub-service rows in one transaction, with no unique column to clash on.
     * Exceptions are swallowed.
     */
    public void insertNurserSubservice(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_NURSINGSUBSERVICE, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Appends lab prices in one transaction. The debug log line runs before the transaction starts
     * and holds no count.
     */
    public void insertDiagnosticsPrice(ArrayList<ContentValues> cons, int flag) {
        Log.d("querynow", "count");
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_DIAG_PRICE, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Writes the wallet batch in one transaction like insertWalletTransactions, but without
     * logging row ids or errors.
     */
    public void insertWallet(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_WALLET, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }

    }

    /**
     * Inserts a single notification in its own transaction; failures are logged under a message
     * that names a user.
     */
    public void insertNotification(ContentValues cons, int flag) {
        try {
            db.beginTransaction();
            db.insertWithOnConflict(TABLE_NOTIFICATION, null, cons, flag);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting user : " + e);
        }
    }

    /**
     * Writes the subscription batch in one transaction and logs any failure.
     */
    public void insertSubscription(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_SUBSCRIPTION, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting user : " + e);
        }
    }

    /**
     * List overload of insertNotification: the whole batch goes into one transaction instead of
     * one transaction per row.
     */
    public void insertNotification(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_NOTIFICATION, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting notification : " + e);
        }
    }

    /**
     * Writes external notifications. Because of the table's REPLACE rule on ex_id, a repeated id
     * overwrites the older copy unless the flag names another conflict algorithm.
     */
    public void insertExtNotification(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_EXTERNAL_NOTIFICATION, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting notification : " + e);
        }
    }

    /**
     * Writes offers. A repeated offer_id replaces its older row, and that row's AUTOINCREMENT _id
     * is renewed, unless the flag names another algorithm.
     */
    public void insertOffers(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_OFFERS, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting offers : " + e);
        }

    }

    /**
     * Deletes all offers. The AUTOINCREMENT counter is kept, so new offers still receive higher
     * _id values than the deleted ones.
     */
    public void deleteOffer() {
        String dltQry = "delete from " + TABLE_OFFERS;
        db.execSQL(dltQry);
    }

    /**
     * Looks up a city id from a free-text city name. The boolean argument is not read by this
     * method.
     */
    public String getCityId(String city, boolean status) {
        Log.d(TAG, "getCityId: ");
        String cityId = null;
        Cursor cursor;
        if (city != null) {
            // Trims the name, then maps two spellings, ignoring case: "Bengaluru" is searched as
            // "Bangalore" and "New Delhi" as "Delhi"; every other name is searched as given.
            String citytrimmed = city.trim();
            if (citytrimmed.equalsIgnoreCase("Bengaluru")) {
                citytrimmed = "Bangalore";
            } else if (citytrimmed.equalsIgnoreCase("New Delhi")) {
                citytrimmed = "Delhi";
            }
            String condition = " where " + CITY_NAME + " LIKE ?";
            String selectQuery = "SELECT * from " + TABLE_CITIES + condition + " ;";
            // The pattern is "%name%", so any city whose name contains the text matches. The first
            // such row in table order gives the id. A null city, or no match, returns null, which
            // the callers test for.
            cursor = db.rawQuery(selectQuery, new String[]{"%" + citytrimmed + "%"});
            if (cursor.moveToFirst()) {
                cityId = cursor.getString(cursor.getColumnIndex(CITY_ID));
                cursor.close();
            }
        }
        return cityId;
    }

    /**
     * Returns the cost text for a service in a city, trying the exact city name first and then the
     * row named "Default". It returns null if neither exists. Example: city "X" with service 3 has
     * no row, the query is rerun with "Default" and 3, and that row's cost is returned.
     */
    public String getServiceCost(String city, int serviceId) {
        String cityCost = null;
        String condition = " where " + CITY_NAME + " = ? and " + CITY_SERVICE_SERVICE_ID + " = ?";
        String selectQuery = "SELECT * from " + TABLE_CITIES_SERVICE + condition + ";";
        // The city is passed through String.valueOf, so a null city is searched as the text "null"
        // and then falls back to "Default".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(city), String.valueOf(serviceId)});
        // The first cursor is closed before being replaced, and the same SQL is reused with only
        // the city argument changed.
        if (cursor.getCount() == 0) {
            cursor.close();
            String citynext = "Default";
            cursor = db.rawQuery(selectQuery, new String[]{citynext, String.valueOf(serviceId)});
        }
        if (cursor.moveToFirst()) {
            cityCost = cursor.getString(cursor.getColumnIndex(CITY_SERVICE_SERVICE_COST));
        }
        cursor.close();
        return cityCost;
    }

    /**
     * Returns the pincode of the first locality whose name contains the given text, or null.
     * Example: "Park" matches the first row of "North Park" or "Park Street", in table order.
     */
    public String getPincode(String locality) {
        String pincode = null;
        String condition = " where " + LOCALITY_NAME + " LIKE ?";
        String selectQuery = "SELECT * from " + TABLE_LOCALITIES + condition + " ;";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + locality + "%"});
        if (cursor.moveToFirst()) {
            pincode = cursor.getString(cursor.getColumnIndex(LOCALITY_PINCODE));
            cursor.close();
        }
        return pincode;
    }

    /**
     * Writes prescriptions in one transaction. Failures are logged through Logger.v with the
     * exception message only.
     */
    public void insertPrescription(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_PRESCRIPTION, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }
    }

    /**
     * Writes pharmacy orders in one transaction. The UNIQUE order id makes the flag decide what a
     * re-sent order does.
     */
    public void insertPharmacyOrders(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_PHARMACY, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, "" + e);
        }
    }

    /**
     * Writes into whatever table the caller names, so one method fills both the feed table and the
     * trending-id and category-id tables. The ContentValues keys must match the chosen table's
     * columns.
     */
    public void insertHealthFeed(String table_name, ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(table_name, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, "" + e);
        }

    }

    /**
     * Writes feed categories in one transaction. Rows carry no unique id besides _id, so a
     * repeated category is appended unless the caller empties the table first with
     * deleteHealthFeedCategory.
     */
    public void insertHealthCategory(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_HEALTH_FEED_CATEGORY, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, "" + e);
        }

    }

    /**
     * Writes rows into the health-diagnostic table in one transaction and logs any failure.
     */
    public void insertHealthDiagnostic(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_HEALTH_DIAGNOSTICS, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.e("", "exception inserting user : " + e);
        }

    }

    /**
     * Returns an open cursor over every notification row; the caller owns it and must close it.
     */
    public Cursor getAllNotifications() {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_NOTIFICATION + " ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Returns an open cursor positioned before the single ticket with this request id; the caller
     * must move it and close it.
     */
    public Cursor getTicket(String pTicketId) {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_MYTICKET + " WHERE " + MYTICKET_REQUEST_ID + " = ?;";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pTicketId)});
        return cursor;
    }

    /**
     * Unlike getTicket, this already moves to the first row, so callers can read columns at once
     * after checking that the cursor is not empty.
     */
    public Cursor getAppointment(String appopintmentId) {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " WHERE " + MYSUBSCRIPTION_APPOINTMENT_ID + " = ?;";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appopintmentId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Sorts by ex_createdat. That column is declared TIMESTAMP but holds whatever value was
     * inserted, so the order is only chronological when the stored values sort that way.
     */
    public Cursor getAllExtNotifications() {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_EXTERNAL_NOTIFICATION + " ORDER BY " + EXT_NOTIFICATION_COL_CREATED_AT + " DESC ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Newest-inserted offers first, by descending _id, which puts replaced offers at the front
     * too.
     */
    public Cursor getAllOffers() {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_OFFERS + " ORDER BY " + COL_PRIMARY_KEY + " DESC ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * The most recently inserted external notification, as a cursor with at most one row.
     */
    public Cursor getLatestNotification() {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_EXTERNAL_NOTIFICATION + " ORDER BY " + COL_PRIMARY_KEY + " DESC LIMIT 1 ;";
        Log.d("Clever", selectQuery);
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Deletes every external notification whose ex_type is 'app', whatever argument is passed.
     * Exceptions are printed and swallowed so that logout can continue.
     */
    public void deleteUsernotification(String _id) {
        String query = "DELETE from " + TABLE_EXTERNAL_NOTIFICATION + " WHERE ex_type = 'app';";
        Log.d("Clever", query);
        try {
            db.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open cursor over the whole wallet table, in the order SQLite returns the rows.
     */
    public Cursor getAllWalletTransactions() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_WALLET + " ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * First five wallet rows as SQLite returns them; with no ORDER BY there is no promise of
     * newest or oldest.
     */
    public Cursor getfiveWalletTransactions() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_WALLET + " LIMIT 5 ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Keeps rows that are wallet loads by type, or that were paid from the wallet according to
     * wallet_action; a row meeting either test is included once.
     */
    public Cursor getOnlyWalletTransactions() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_WALLET + " WHERE wallettype =  'WALLET_LOAD'  OR wallet_action = 'WALLET'" + " ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Returns only rows whose _id is greater than 50.
     */
    public Cursor getAllSubscriptions() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_SUBSCRIPTION + " where _id > 50 ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Open cursor over every health-diagnostic row.
     */
    public Cursor getAllDiagnostic() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_HEALTH_DIAGNOSTICS + " ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * An empty search text returns every city. Otherwise it returns cities whose name contains the
     * text, with the text bound as a query argument. Example: "ban" gives the pattern "%ban%".
     */
    public Cursor getAllCities(CharSequence city_search) {
        Cursor cursor;
        String condition = "";
        String[] args = null;
        if (city_search.length() > 0) {
            condition = " where " + CITY_NAME + " LIKE ?";
            args = new String[]{"%" + city_search + "%"};
        }
        String selectQuery = "SELECT * from " + TABLE_CITIES + condition + " ;";
        cursor = db.rawQuery(selectQuery, args);
        return cursor;
    }

    /**
     * Joins the address and location of the row with this address_id, separated by a space, or
     * returns "" when there is no such row. Example: address "A" and location "B" give "A B".
     */
    public String getAddress(int address_id) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_ID + " = " + address_id + ";", null);
        String address = "";
        if (c.moveToFirst()) {
            String location = c.getString(c.getColumnIndex(ADDRESS_LOCATION));
            String Address = c.getString(c.getColumnIndex(ADDRESS_ADDR));
            address = Address + " " + location;
            c.close();
        }

        return address;
    }

    /**
     * Builds an AddressHolder for the row with this address_id, or returns null. The holder is
     * given the id that was passed in, and the city id and location read here are not used by the
     * constructor call.
     */
    public AddressHolder getServiceAddress(int address_id) {
        AddressHolder addressHolder = null;
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_ID + " = " + address_id + ";", null);
        if (c.moveToFirst()) {
            String address = c.getString(c.getColumnIndex(ADDRESS_ADDR));
            String addressId = c.getString(c.getColumnIndex(ADDRESS_ID));
            String patientId = c.getString(c.getColumnIndex(ADDRESS_PATIENT_ID));
            String location = c.getString(c.getColumnIndex(ADDRESS_LOCATION));
            String locality = c.getString(c.getColumnIndex(ADDRESS_LOCALITY));
            String cityId = c.getString(c.getColumnIndex(ADDRESS_CITYID));
            String cityname = c.getString(c.getColumnIndex(ADDRESS_CITYNAME));
            String pincode = c.getString(c.getColumnIndex(ADDRESS_PINCODE));
            String lat = c.getString(c.getColumnIndex(ADDRESS_LATITUDE));
            String longitude = c.getString(c.getColumnIndex(ADDRESS_LONGITUDE));
            addressHolder = new AddressHolder(address_id, patientId, address, locality, cityname, pincode, lat, longitude);
        }
        c.close();

        return addressHolder;
    }

    /**
     * Open cursor over every city, unfiltered; the CharSequence overload adds a name filter.
     */
    public Cursor getAllCities() {
        Cursor cursor;
        String query = "SELECT * from " + TABLE_CITIES + " ;";
        cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Removes the address row with this local _id for good (not a soft delete) and returns true
     * when a row was removed.
     */
    public boolean deleteTitle(int _id) {
        return db.delete(TABLE_ADDRESS, COL_PRIMARY_KEY + "=" + _id, null) > 0;
    }

    /**
     * Every address, soft-deleted ones included; getEnabledAddresses is the filtered version.
     */
    public Cursor getAllAddress() {
        Cursor cursor;
        String query = "SELECT * from " + TABLE_ADDRESS + " ;";
        cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Returns one name per city. A serviceId of 0 means any service; otherwise only cities that
     * offer that service are returned. GROUP BY on the name removes duplicates: rows (CityA, 1),
     * (CityA, 2), (CityB, 1) give [CityA, CityB] for 0 and for 1, and [CityA] for 2.
     */
    public ArrayList<String> getCityList(int serviceId) {
        ArrayList<String> cities = new ArrayList<>();
        String qry;
        Cursor c;
        if (serviceId == 0)
            qry = "select * from " + TABLE_CITIES_SERVICE + " group by " + CITY_NAME;
        else
            qry = "select * from " + TABLE_CITIES_SERVICE + " where " + CITY_SERVICE_SERVICE_ID + "=" + serviceId + " group by " + CITY_NAME;

        c = db.rawQuery(qry, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String cityName = c.getString(c.getColumnIndex(CITY_NAME));
                cities.add(cityName);
                c.moveToNext();
            }
            c.close();
        }
        return cities;
    }

    /**
     * Formats every address, soft-deleted ones included, as "address, locality, location". A null
     * part is printed as the text "null".
     */
    public List<String> getAllAddressList() {
        List<String> Addresses = new ArrayList<>();
        String qry = "select * from " + TABLE_ADDRESS;
        Cursor c = db.rawQuery(qry, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String location = c.getString(c.getColumnIndex(ADDRESS_LOCATION));
                String Address = c.getString(c.getColumnIndex(ADDRESS_ADDR));
                String Locality = c.getString(c.getColumnIndex(ADDRESS_LOCALITY));
                Addresses.add(Address + ", " + Locality + ", " + location);
                c.moveToNext();
            }
            c.close();
        }
        return Addresses;
    }

    /**
     * Same format as getAllAddressList, but only rows whose isdeleted is 0.
     */
    public List<String> getOnlyEnabledAddressList() {
        List<String> Addresses = new ArrayList<>();
        String qry = "SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_IS_DELETED + " = 0 ;";
        Cursor c = db.rawQuery(qry, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String location = c.getString(c.getColumnIndex(ADDRESS_LOCATION));
                String Address = c.getString(c.getColumnIndex(ADDRESS_ADDR));
                String Locality = c.getString(c.getColumnIndex(ADDRESS_LOCALITY));
                Addresses.add(Address + ", " + Locality + ", " + location);
                c.moveToNext();
            }
            c.close();
        }
        return Addresses;
    }

    /**
     * Cursor over non-deleted addresses; the caller closes it.
     */
    public Cursor getEnabledAddresses() {
        Cursor cursor;
        String query = "SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_IS_DELETED + " = 0 ;";
        cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Builds a printable primary address from address, locality, city and pincode. Example: "X",
     * "Y", "Z" and "P" give "X,\nY,\nZ,P". Empty parts are skipped, and a pincode that is null,
     * empty or the text "null" is left off. If several rows are primary, their texts are joined
     * with nothing in between.
     */
    public String getPrimaryAddress() {
        StringBuilder builder = new StringBuilder();
        String query = "SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_IS_PRIMARY + " = 1 ;";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String locatity = cursor.getString(cursor.getColumnIndex(ADDRESS_LOCALITY));
            String addr = cursor.getString(cursor.getColumnIndex(ADDRESS_ADDR));
            String city = cursor.getString(cursor.getColumnIndex(ADDRESS_CITYNAME));
            String pincode = cursor.getString(cursor.getColumnIndex(ADDRESS_PINCODE));

            // Only the pincode is checked for null. The other three parts are compared directly,
            // so they are expected to hold at least empty strings.
            if (!addr.equalsIgnoreCase(""))
                builder.append(addr +",\n");
            if (!locatity.equalsIgnoreCase(""))
                builder.append(locatity +",\n");
            if (!city.equalsIgnoreCase(""))
                builder.append(city);
            if (pincode!=null  &&!pincode.equalsIgnoreCase("") && !pincode.equalsIgnoreCase("null"))
                builder.append("," + pincode);
        }

        return builder.toString();
    }

    /**
     * Turns every prescription row, soft-deleted or not, into a PrescriptionModel. The is_deleted
     * field is left for the caller to filter on.
     */
    public ArrayList<PrescriptionModel> getPrescription() {
        String lQuery = "SELECT * FROM " + TABLE_PRESCRIPTION + ";";
        Cursor cursor = db.rawQuery(lQuery, null);
        PrescriptionModel model;
        ArrayList<PrescriptionModel> prescriptionList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model = new PrescriptionModel();
            model.prescription_id = cursor.getInt(cursor.getColumnIndex(PRES_ID));
            model.prescription_name = cursor.getString(cursor.getColumnIndex(PRES_NAME));
            model.prescription_image = cursor.getString(cursor.getColumnIndex(PRES_IMAGE));
            model.pres_patient_id = cursor.getString(cursor.getColumnIndex(PRES_PATIENT_ID));
            model.is_deleted = cursor.getInt(cursor.getColumnIndex(PRES_IS_DELETED));
            prescriptionList.add(model);
            cursor.moveToNext();
        }

        return prescriptionList;
    }

    /**
     * Turns every pharmacy order row into a PharmacyOrdersModel in table order. Cost is read as an
     * int from its INTEGER column.
     */
    public ArrayList<PharmacyOrdersModel> getPharmacyOrders() {
        String lQuery = "SELECT * FROM " + TABLE_PHARMACY + ";";
        Cursor cursor = db.rawQuery(lQuery, null);
        PharmacyOrdersModel model;
        ArrayList<PharmacyOrdersModel> orderList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model = new PharmacyOrdersModel();
            model.order_patient_name = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_PATIENT_NAME));
            model.order_patient_age = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_PATIENT_AGE));
            model.order_patient_mail = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_PATIENT_EMAIL));
            model.order_patient_gender = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_PATIENT_GENDER));
            model.order_patient_phone = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_PATIENT_PHONE));
            model.order_id = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDER_ID));
            model.order_date = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDERS_DATE));
            model.order_status = cursor.getString(cursor.getColumnIndex(PHARMACY_ORDERS_STATUS));
            model.order_price = cursor.getInt(cursor.getColumnIndex(PHARMACY_ORDERS_COST));

            orderList.add(model);
            cursor.moveToNext();
        }

        return orderList;
    }

    /**
     * Joins the feed with the trending-id table, so only feeds with a stored trending id are
     * returned. The table-name argument does not change the query.
     */
    public ArrayList<HealthFeedModel> getHealthFeedList(String table_name) {
        String lQuery = "select * from " + TABLE_HEALTH_FEED +
                " INNER JOIN " + TABLE_HEALTH_FEED_TRENDING_ID + " ON " + TABLE_HEALTH_FEED + "." + FEED_ID + " = " + TABLE_HEALTH_FEED_TRENDING_ID + "." + FEED_ID + ";";

        Cursor cursor = db.rawQuery(lQuery, null);
        return getHealthFeedModel(cursor);
    }

    /**
     * Same join, but restricted to trending ids stored with a page number above 1.
     */
    public ArrayList<HealthFeedModel> getTrendingHealthFeedList() {
        String lQuery = "select * from " + TABLE_HEALTH_FEED +
                " INNER JOIN " + TABLE_HEALTH_FEED_TRENDING_ID + " ON " + TABLE_HEALTH_FEED + "." + FEED_ID + " = " + TABLE_HEALTH_FEED_TRENDING_ID + "." + FEED_ID
                + " where " + TABLE_HEALTH_FEED_TRENDING_ID + "." + FEED_PAGE + ">1;";

        Cursor cursor = db.rawQuery(lQuery, null);
        return getHealthFeedModel(cursor);
    }


    /**
     * Up to ten trending feeds with the highest ids. A null element is then always added at the
     * end, so the list size is the row count plus one and callers must skip that null.
     */
    public ArrayList<HealthFeedModel> getTrendingHealthFeedListHome() {
        String lQuery = "select * from " + TABLE_HEALTH_FEED + " INNER JOIN " + TABLE_HEALTH_FEED_TRENDING_ID + " ON " + TABLE_HEALTH_FEED + "." + FEED_ID + " = " + TABLE_HEALTH_FEED_TRENDING_ID + "." + FEED_ID + " ORDER BY " + FEED_ID + " DESC limit 10;";
        Cursor cursor = db.rawQuery(lQuery, null);
        ArrayList<HealthFeedModel> feedList = getHealthFeedModel(cursor);
        feedList.add(null);
        return feedList;
    }

    /**
     * Personalised feed: feed rows whose id is also stored in the category-id table.
     */
    public ArrayList<HealthFeedModel> getFormeHealthFeedList() {
        String lQuery = "select * from " + TABLE_HEALTH_FEED +
                " INNER JOIN table_healthfeed_category_id ON " + TABLE_HEALTH_FEED + "." + FEED_ID + " = table_healthfeed_category_id." + FEED_ID + ";";

        Cursor cursor = db.rawQuery(lQuery, null);
        return getHealthFeedModel(cursor);
    }

    /**
     * Shared row-to-model mapper for the join queries. In a join, both tables expose feed_id, and
     * whichever one getColumnIndex returns holds the same value because the join condition equates
     * them. Trending, category and page flags are not copied into the model.
     */
    public ArrayList<HealthFeedModel> getHealthFeedModel(Cursor cursor) {
        HealthFeedModel model;
        ArrayList<HealthFeedModel> feedList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model = new HealthFeedModel();
            model.setFeed_id(cursor.getString(cursor.getColumnIndex(FEED_ID)));
            model.setFeed_title(cursor.getString(cursor.getColumnIndex(FEED_TITLE)));
            model.setFeed_description(cursor.getString(cursor.getColumnIndex(FEED_DESCRIPTION)));
            model.setFeed_image(cursor.getString(cursor.getColumnIndex(FEED_IMAGE)));
            model.setFeed_tags(cursor.getString(cursor.getColumnIndex(FEED_TAG)));
            model.setFeed_link(cursor.getString(cursor.getColumnIndex(FEED_LINK)));
            model.setFeed_category(cursor.getString(cursor.getColumnIndex(FEED_CATEGORY)));
            model.setFeed_attribution(cursor.getString(cursor.getColumnIndex(FEED_ATTRIBUTION)));
            model.setFeed_comment(cursor.getString(cursor.getColumnIndex(FEED_COMMENT)));
            model.setFeed_like(cursor.getString(cursor.getColumnIndex(FEED_LIKE)));
            model.setFeed_view(cursor.getString(cursor.getColumnIndex(FEED_VIEW)));
            model.setFeed_share(cursor.getString(cursor.getColumnIndex(FEED_SHARE)));
            model.setFeed_mylike(cursor.getString(cursor.getColumnIndex(FEED_MY_LIKE)));
            model.setFeed_myview(cursor.getString(cursor.getColumnIndex(FEED_MY_VIEW)));
            model.setFeed_myshare(cursor.getString(cursor.getColumnIndex(FEED_MY_SHARE)));
            model.setFeed_bookmark(cursor.getString(cursor.getColumnIndex(FEED_MY_BOOKMARK)));

            feedList.add(model);
            cursor.moveToNext();
        }
        return feedList;
    }


    /**
     * First three feed rows in table order, mapped like getHealthFeedModel but without a join.
     */
    public ArrayList<HealthFeedModel> getTopHealthFeedArticles() {
        String lQuery = "SELECT * FROM " + TABLE_HEALTH_FEED + " LIMIT 3;";
        Cursor cursor = db.rawQuery(lQuery, null);
        HealthFeedModel model;
        ArrayList<HealthFeedModel> feedList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model = new HealthFeedModel();
            model.setFeed_id(cursor.getString(cursor.getColumnIndex(FEED_ID)));
            model.setFeed_title(cursor.getString(cursor.getColumnIndex(FEED_TITLE)));
            model.setFeed_description(cursor.getString(cursor.getColumnIndex(FEED_DESCRIPTION)));
            model.setFeed_image(cursor.getString(cursor.getColumnIndex(FEED_IMAGE)));
            model.setFeed_tags(cursor.getString(cursor.getColumnIndex(FEED_TAG)));
            model.setFeed_link(cursor.getString(cursor.getColumnIndex(FEED_LINK)));
            model.setFeed_category(cursor.getString(cursor.getColumnIndex(FEED_CATEGORY)));
            model.setFeed_attribution(cursor.getString(cursor.getColumnIndex(FEED_ATTRIBUTION)));
            model.setFeed_comment(cursor.getString(cursor.getColumnIndex(FEED_COMMENT)));
            model.setFeed_like(cursor.getString(cursor.getColumnIndex(FEED_LIKE)));
            model.setFeed_view(cursor.getString(cursor.getColumnIndex(FEED_VIEW)));
            model.setFeed_share(cursor.getString(cursor.getColumnIndex(FEED_SHARE)));
            model.setFeed_mylike(cursor.getString(cursor.getColumnIndex(FEED_MY_LIKE)));
            model.setFeed_myview(cursor.getString(cursor.getColumnIndex(FEED_MY_VIEW)));
            model.setFeed_myshare(cursor.getString(cursor.getColumnIndex(FEED_MY_SHARE)));
            model.setFeed_bookmark(cursor.getString(cursor.getColumnIndex(FEED_MY_BOOKMARK)));
            feedList.add(model);
            cursor.moveToNext();
        }
        // A non-empty result gains a final item with an empty feed id, so three rows give a list
        // of four. An empty result stays empty.
        if (feedList.size() > 0) {
            HealthFeedModel lastItem = new HealthFeedModel();
            lastItem.setFeed_id("");
            feedList.add(lastItem);
        }
        return feedList;
    }

    /**
     * Builds a FeedCategory per row. The selected flag is true only when the stored text is "1",
     * compared ignoring case; "0", "true" or any other text gives false.
     */
    public ArrayList<FeedCategory> getHealthFeedCategoryList() {
        Log.d(TAG, "getHealthFeedCategoryList: ");
        String lQuery = "SELECT * FROM " + TABLE_HEALTH_FEED_CATEGORY + ";";
        Cursor cursor = db.rawQuery(lQuery, null);
        FeedCategory category;
        ArrayList<FeedCategory> feedCategories = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Log.d(TAG, "getHealthFeedCategoryList: while");
            String cat_id = cursor.getString(cursor.getColumnIndex(FEED_CAT_ID));
            String cat_name = cursor.getString(cursor.getColumnIndex(FEED_CAT_NAME));
            String cat_image = cursor.getString(cursor.getColumnIndex(FEED_CAT_IMAGE));
            boolean selected;
            String selected_status = cursor.getString(cursor.getColumnIndex(FEED_CAT_SELECTED));
            if (selected_status.equalsIgnoreCase("1"))
                selected = true;
            else
                selected = false;

            category = new FeedCategory(cat_name, cat_image, selected, cat_id);
            feedCategories.add(category);
            cursor.moveToNext();
        }
        return feedCategories;
    }

    /**
     * Returns the ids of the selected categories joined with commas, or "" when none are selected
     * or the query fails; the cursor is always closed in finally.
     */
    public String getSelectedCategory() {
        Cursor cursor = null;
        String s = "";
        try {
            StringBuilder result = new StringBuilder();
            String lQuery = "SELECT " + FEED_CAT_ID + " FROM " + TABLE_HEALTH_FEED_CATEGORY + " WHERE " + FEED_CAT_SELECTED + " = 1;";
            cursor = db.rawQuery(lQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.append(cursor.getString(cursor.getColumnIndex(FEED_CAT_ID)));
                result.append(",");
                cursor.moveToNext();
            }

            // The loop adds a comma after every id, so the last one is cut. Example: ids 3 and 7
            // build "3,7," and return "3,7".
            if (result.toString().equalsIgnoreCase(""))
                s = result.toString();
            else
                s = result.substring(0, result.length() - 1).toString();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * Same joining as getSelectedCategory, but over category names and without exception handling.
     * Example: "A" and "B" give "A,B".
     */
    public String getSelectedCategoryName() {
        StringBuilder result = new StringBuilder();
        String lQuery = "SELECT " + FEED_CAT_NAME + " FROM " + TABLE_HEALTH_FEED_CATEGORY + " WHERE " + FEED_CAT_SELECTED + " = 1;";
        Cursor cursor = db.rawQuery(lQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.append(cursor.getString(cursor.getColumnIndex(FEED_CAT_NAME)));
            result.append(",");
            cursor.moveToNext();
        }

        if (result.toString().equalsIgnoreCase(""))
            return result.toString();
        else
            return result.substring(0, result.length() - 1).toString();
    }

    /**
     * Clears the selection flag on every category. rawQuery only executes a statement when the
     * cursor is stepped, so the moveToFirst call is what actually runs the UPDATE.
     */
    public void updateHealthFeedCategory() {
        String query = "UPDATE " + TABLE_HEALTH_FEED_CATEGORY + " SET " + FEED_CAT_SELECTED + " = 0";
        Cursor cu = db.rawQuery(query, null);
        cu.moveToFirst();
        cu.close();
    }

    /**
     * Stores the given like value for one feed; moveToFirst is again what runs the UPDATE. Both
     * values are bound as arguments.
     */
    public void updateHealthFeed(String pFeedId, String pToggle) {
        String query = "UPDATE " + TABLE_HEALTH_FEED + " SET " + FEED_MY_LIKE + " = ? WHERE " + FEED_ID + " = ?";
        Cursor cu = db.rawQuery(query, new String[]{String.valueOf(pToggle), String.valueOf(pFeedId)});
        cu.moveToFirst();
        cu.close();
    }

    /**
     * Writes an integer into a caller-named count column. Example: ("12", FEED_VIEW, 5) runs SET
     * feed_view = 5 WHERE feed_id = '12'. The column name goes into the SQL text, so it must be
     * one of the feed column constants.
     */
    public void updateHealthFeed(String pFeedId, String coulumn_name, int count) {
        String query = "UPDATE " + TABLE_HEALTH_FEED + " SET " + coulumn_name + " = " + count + " WHERE " + FEED_ID + " = ?";
        Cursor cu = db.rawQuery(query, new String[]{String.valueOf(pFeedId)});
        cu.moveToFirst();
        cu.close();
    }

    /**
     * City names only, in table order; index 0 is city_name because it is the only selected
     * column.
     */
    public ArrayList<String> getCities() {
        String query = "SELECT " + CITY_NAME + " from " + TABLE_CITIES + " ;";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Counts the rows in the cities table.
     */
    public int getCityCount() {
        String query = "SELECT " + CITY_NAME + " from " + TABLE_CITIES + ";";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Every locality as "name,pincode" with no space. Example: "L" and "P" give "L,P".
     */
    public ArrayList<String> getLocalities() {
        String query = "SELECT " + LOCALITY_NAME + "," + LOCALITY_PINCODE + " from " + TABLE_LOCALITIES + " ;";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursor.getString(0) + "," + cursor.getString(1));

            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Localities of one city as "name, city, pincode" with spaces. Example: locality "L", city 4
     * named "C" and pincode "P" give "L, C, P". The city name comes from getCity, so an unknown id
     * prints "null" in the middle.
     */
    public ArrayList<String> getLocalities(int cityId) {
        String cityName = getCity(cityId);
        String query = "SELECT " + LOCALITY_NAME + "," + LOCALITY_PINCODE + " from " + TABLE_LOCALITIES + " where " + LOCALITY_CITY_ID + "=" + cityId + ";";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursor.getString(0) + ", " + cityName + ", " + cursor.getString(1));

            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * city_id is a text column, so the id is quoted to compare as text: 5 becomes '5'. Returns
     * null when no city matches.
     */
    public String getCity(int id) {
        String name = null;
        String condition = " where " + CITY_ID + " = '" + id + "'";
        String selectQuery = "SELECT * from " + TABLE_CITIES + condition + ";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(CITY_NAME));
            cursor.close();
        }
        return name;
    }

    /**
     * Exact, case-sensitive match that scans every row in Java. Column 1 is city_id and column 2
     * is city_name, following their order in the CREATE string after _id. The last matching row
     * wins, and "" is returned when none match, unlike the LIKE-based overload, which returns
     * null.
     */
    public String getCityId(String cityname) {
        String id = "";
        String query = " SELECT * FROM " + TABLE_CITIES + " ;";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Log.i("", "id " + cursor.getString(1));
                Log.i("", "name " + cursor.getString(2));
                // Calling equals on the argument means a null name throws on the first row.
                if (cityname.equals(cursor.getString(2))) {
                    id = cursor.getString(1);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        Log.i("", "city id in dbclass " + id);
        return id;

    }

    /**
     * Writes feedback rows in one transaction. A clash can occur on _id, since the feedback table
     * uses it as its key.
     */
    public void insertFeedback(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_FEEDBACK, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows whose title contains any of the four listed category phrases. LIKE ignores ASCII case
     * in SQLite, so "general feedback" matches too.
     */
    public Cursor getFilteredFeedBack() {
        Cursor cursor;
        String query = "SELECT * from " + TABLE_FEEDBACK + " where " + FEEDBACK_TITLE + " LIKE '%Call Centre Feedback%' OR " + FEEDBACK_TITLE + " LIKE '%Others%' OR " + FEEDBACK_TITLE + " LIKE '%Clinician Feedback%' OR " + FEEDBACK_TITLE + " LIKE '%General Feedback%' ;";
        cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * The complement of getFilteredFeedBack: rows whose title contains none of the four phrases. A
     * NULL title makes NOT LIKE yield NULL, so such rows appear in neither query.
     */
    public Cursor getFeedback() {
        Cursor cursor;
        String query = "SELECT * from " + TABLE_FEEDBACK + " where " + FEEDBACK_TITLE + " NOT LIKE '%Call Centre Feedback%' AND " + FEEDBACK_TITLE + " NOT LIKE '%Others%' AND " + FEEDBACK_TITLE + " NOT LIKE '%Clinician Feedback%' AND " + FEEDBACK_TITLE + " NOT LIKE '%General Feedback%' ;";
        cursor = db.rawQuery(query, null);
        return cursor;
    }


    /**
     * Open cursor over every city-service row.
     */
    public Cursor getAllCityServices() {
        Cursor cursor;
        String selectQuery = "SELECT * from " + TABLE_CITIES_SERVICE + " ;";
        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Removes every catalogue row, packages and individual tests alike; the two delete methods
     * further down clear one kind each.
     */
    public void deleteDiagnostics() {
        String query = "delete from " + TABLE_DIAGNOSTICS;
        db.execSQL(query);
    }

    /**
     * Empties whichever table is named, so the feed and its id tables can be cleared through one
     * method.
     */
    public void deleteHealthFeed(String table) {
        String query = "delete from " + table;
        db.execSQL(query);
    }

    /**
     * Empties the category table. The selections are lost until categories are inserted and marked
     * again.
     */
    public void deleteHealthFeedCategory() {
        String query = "delete from " + TABLE_HEALTH_FEED_CATEGORY;
        db.execSQL(query);

    }

    public void deleteNursingSubService() {
        String query = "delete from " + TABLE_NURSINGSUBSERVICE;
        db.execSQL(query);
    }

    /**
     * Empties the equipment table.
     */
    public void deleteEquipments() {
        String query = "delete from " + TABLE_EQUIPMENTS;
        db.execSQL(query);
    }

    public void deleteDiagnosticsPrice() {
        String query = "delete from " + TABLE_DIAG_PRICE;
        db.execSQL(query);
    }

    /**
     * Empties the prescriptions table. AUTOINCREMENT continues from the old highest _id.
     */
    public void deletePrescription() {
        String query = "delete from " + TABLE_PRESCRIPTION;
        db.execSQL(query);
    }

    public void deletePharmacy() {
        String query = "delete from " + TABLE_PHARMACY;
        db.execSQL(query);
    }

    /**
     * Individual tests of one city, sorted by name. Only rows whose diag_ispackage text is 'false'
     * are returned, so packages never appear here.
     */
    public ArrayList<Diagnostic> getAllDiagnosticList(String cityId) {
        ArrayList<Diagnostic> diagnosticArrayList = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_CITYID + " = ?" + " and " + DIAG_ISPACKAGE + "='false' ORDER BY " + DIAG_LABTEST + " ASC;";
        Cursor cur = db.rawQuery(selectQuery, new String[]{String.valueOf(cityId)});
        if (cur.moveToFirst()) {
            do {
                String labtest = cur.getString(cur.getColumnIndex(DIAG_LABTEST));
                String labCode = cur.getString(cur.getColumnIndex(DIAG_LABCODE));
                String labPrice = cur.getString(cur.getColumnIndex(DIAG_PRICE));
                String cityid = cur.getString(cur.getColumnIndex(DIAG_CITYID));
                String cityName = cur.getString(cur.getColumnIndex(DIAG_CITYNAME));
                Diagnostic diagnostic = new Diagnostic(labtest, labCode, labPrice, cityid, cityName, false);
                diagnosticArrayList.add(diagnostic);
            } while (cur.moveToNext());
        }

        return diagnosticArrayList;
    }

    /**
     * Cursor over the whole catalogue, or null if the query throws. Callers check it for null and
     * for getCount before using it.
     */
    public Cursor checkDiagnosticDB() {
        Cursor cur = null;
        try {
            String query = "select * from " + TABLE_DIAGNOSTICS + " ;";
            cur = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cur;
    }

    /**
     * Same null-or-cursor result as checkDiagnosticDB, for the nursing sub-service table.
     */
    public Cursor checkNursingSubserviceDB() {
        Cursor cur = null;
        try {
            String query = "select * from " + TABLE_NURSINGSUBSERVICE + " ;";
            cur = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cur;
    }

    /**
     * Sub-services of one city. The cityId is passed through String.valueOf, so null is searched
     * as the text "null".
     */
    public ArrayList<SubService> getAllSubServiceList(String cityId) {
        ArrayList<SubService> subServicesArrayList = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_NURSINGSUBSERVICE + " WHERE " + NURSE_SUB_CITYID + " = ?;";
        Cursor cur = db.rawQuery(selectQuery, new String[]{String.valueOf(cityId)});
        if (cur.moveToFirst()) {
            do {
                String labtest = cur.getString(cur.getColumnIndex(NURSE_SUB_NAME));
                String labCode = cur.getString(cur.getColumnIndex(NURSE_SUB_ID));
                String labPrice = cur.getString(cur.getColumnIndex(NURSE_SUB_COST));
                String cityid = cur.getString(cur.getColumnIndex(NURSE_SUB_CITYID));
                String cityName = cur.getString(cur.getColumnIndex(NURSE_SUB_CITYNAME));
                SubService subService = new SubService(labtest, labCode, labPrice, cityid, cityName, false);
                subServicesArrayList.add(subService);
            } while (cur.moveToNext());
        }
        return subServicesArrayList;
    }

    /**
     * Writes contacts in one transaction. The contacts table is keyed only by _id, so the flag
     * matters only when entries carry an _id.
     */
    public void insertContacts(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_CONTACT, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.v(TAG, "" + e);
        }
    }

    /**
     * Drops and re-creates the contacts table instead of deleting its rows.
     */
    public void deleteContact() {
        String query = "DROP TABLE IF EXISTS " + TABLE_CONTACT;
        db.execSQL(query);
        query = CREATE_TABLE_CONTACTS;
        db.execSQL(query);
    }

    public int getContactsCount() {
        String lQuery = "SELECT * FROM " + TABLE_CONTACT + ";";
        Cursor cursor = db.rawQuery(lQuery, null);
        // rawQuery normally returns a cursor, so -1 is kept only as a marker for a null one; an
        // empty table gives 0.
        int count = cursor != null ? cursor.getCount() : -1;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Turns contact rows into Contact objects. An exception stops the loop and returns the
     * contacts read so far, without logging.
     */
    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> contactList = new ArrayList<>();
        try {
            String lQuery = "SELECT * FROM " + TABLE_CONTACT + ";";
            Cursor cursor = db.rawQuery(lQuery, null);
            cursor.moveToFirst();
            Contact model;
            while (!cursor.isAfterLast()) {
                model = new Contact();
                model.name = cursor.getString(cursor.getColumnIndex(CONTACT_NAME));
                model.number = cursor.getString(cursor.getColumnIndex(CONTACT_NUMBER));
                model.sync = cursor.getInt(cursor.getColumnIndex(CONTACT_SYNC));
                contactList.add(model);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
        }

        return contactList;
    }

    /**
     * Writes tickets in one transaction. A repeated request_id is settled by the flag, and
     * exceptions are swallowed.
     */
    public void insertMyTickets(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_MYTICKET, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }


    /**
     * Writes appointments in one transaction. A repeated appointmentId is settled by the flag, and
     * exceptions are swallowed.
     */
    public void insertMySubscriptionAppointments(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_MYSUBSCRIPTION_APPOINTMENT, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Empties the appointments table. getUpcomingAppointmentForHome then returns null and
     * getAppointmentPojo returns null for any id.
     */
    public void deleteAllMySubscriptionAppointments() {
        String query = "delete from " + TABLE_MYSUBSCRIPTION_APPOINTMENT;
        db.execSQL(query);
    }

    /**
     * Returns a cursor already moved to the matching appointment, empty when the id is unknown.
     */
    public Cursor getParticularAppointment(String appointmentId) {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " where " + MYSUBSCRIPTION_APPOINTMENT_ID + "=?";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appointmentId)});
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * Returns a cursor already moved to the subscription with this packageId; the UNIQUE
     * constraint means at most one row.
     */
    public Cursor getParticularSubscription(String packageId) {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_MYSUBSCRIPTION + " where " + MYSUBSCRIPTION_COL_PACKAGE_ID + "=?";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packageId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Maps one appointment to an AppointmentModel, or returns null when the id is unknown. Unlike
     * getUpcomingAppointmentForHome, it leaves clinician id, address id, service id, sub-services
     * and track unset.
     */
    public AppointmentModel getAppointmentPojo(String pAppointmentId) {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " where " + MYSUBSCRIPTION_APPOINTMENT_ID + "=?";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pAppointmentId)});
        cursor.moveToFirst();
        AppointmentModel appointmentModel = new AppointmentModel();

        if (!cursor.isAfterLast()) {
            appointmentModel.setAppointmentId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ID)));
            appointmentModel.setPatientPackageId(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_PATIENT_PACKAGE_ID)));
            appointmentModel.setAppointmentDateTime(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_DATE)));
            appointmentModel.setAppointmentIsTrial(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ISTRIAL)));
            appointmentModel.setAppointmentClinician(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SERVEDBY)));
            appointmentModel.setAppointmentService(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SERVICE)));
            appointmentModel.setAppointmentCost(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_COST)));
            appointmentModel.setAppointmentDiscount(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_DISCOUNT)));
            appointmentModel.setAppointmentSubscriptionType(cursor.getString(cursor.getColumnIndex(MYSUBSCIPTION_APPOINTMENT_SUBSCRIPTION_TYPE)));
            appointmentModel.setAppointmentComment(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_COMMENT)));
            appointmentModel.setAppointmentRating(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_RATING)));
            appointmentModel.setAppointmentStatus(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_STATUS)));
            appointmentModel.setAppointmentTimeStamp(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_TIMESTAMP)));
            appointmentModel.setAppointmentType(cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_TYPE)));
            cursor.moveToNext();
        } else {
            appointmentModel = null;
        }
        return appointmentModel;
    }

    /**
     * Adds pending_amount over every stored subscription, whatever its status.
     */
    public double getTotalPendingAmount() {
        double amount = 0;
        String selectQuery = "SELECT SUM(" + MYSUBSCRIPTION_COL_PENDING_AMOUNT + ") FROM " + TABLE_MYSUBSCRIPTION;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            amount = cursor.getDouble(0);
        }
        return amount;
    }

    /**
     * Adds advanceCost over every stored subscription in the same way.
     */
    public double getTotalAdvanceAmount() {
        double amount = 0;
        String selectQuery = "SELECT SUM(" + MYSUBSCRIPTION_COL_ADVANCE_COST + ") FROM " + TABLE_MYSUBSCRIPTION;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            amount = cursor.getDouble(0);
        }
        return amount;
    }

    /**
     * Adds up the costs of appointments that are neither 'successful' nor 'cancelled'. An empty
     * packageId selects by service, and any other value selects by package id. Example: costs of
     * 100 (scheduled), 200 (successful) and 50 (pending) for one package give 150.
     */
    public double getTotalUnbilledAmount(String serviceType, String packageId) {
        double amount = 0;
        String selectQuery;
        String[] args;
        // The empty string is compared first, so a null packageId takes the package branch and is
        // searched as the text "null".
        if ("".equalsIgnoreCase(packageId)) {
            selectQuery = "SELECT SUM(" + MYSUBSCRIPTION_APPOINTMENT_COST + ") FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " WHERE " + MYSUBSCRIPTION_APPOINTMENT_STATUS + "!='successful' AND " + MYSUBSCRIPTION_APPOINTMENT_STATUS + "!='cancelled' AND " + MYSUBSCRIPTION_APPOINTMENT_SERVICE + "= ?";
            args = new String[]{String.valueOf(serviceType)};
        } else {
            selectQuery = "SELECT SUM(" + MYSUBSCRIPTION_APPOINTMENT_COST + ") FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " WHERE " + MYSUBSCRIPTION_APPOINTMENT_STATUS + "!='successful' AND " + MYSUBSCRIPTION_APPOINTMENT_STATUS + "!='cancelled' AND " + MYSUBSCRIPTION_APPOINTMENT_PATIENT_PACKAGE_ID + "= ?";
            args = new String[]{String.valueOf(packageId)};
        }
        Cursor cursor = db.rawQuery(selectQuery, args);
        if (cursor.moveToFirst()) {
            amount = cursor.getDouble(0);
        }
        return amount;
    }


    /**
     * Every wallet row as a WalletTransaction, in the order SQLite returns them.
     */
    public ArrayList<WalletTransaction> getWalletTransactions() {
        ArrayList<WalletTransaction> walletTransactionArrayList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_WALLET;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WalletTransaction walletTransaction = new WalletTransaction();
            walletTransaction.setWalletId(cursor.getString(cursor.getColumnIndex(WALLET_COL_ID)));
            walletTransaction.setWalletAmount(cursor.getString(cursor.getColumnIndex(WALLET_COL_AMOUNT)));
            walletTransaction.setWalletPaymentMethod(cursor.getString(cursor.getColumnIndex(WALLET_COL_PAYMENT_METHOD)));
            walletTransaction.setWalletStatus(cursor.getString(cursor.getColumnIndex(WALLET_COL_STATUS)));
            walletTransaction.setWalletType(cursor.getString(cursor.getColumnIndex(WALLET_COL_TYPE)));
            walletTransaction.setCreatedOn(cursor.getString(cursor.getColumnIndex(WALLET_CREATED_ON)));

            walletTransactionArrayList.add(walletTransaction);
            cursor.moveToNext();
        }

        return walletTransactionArrayList;
    }

    /**
     * Every recent-transaction row as a RecentTransaction, in the order SQLite returns them.
     */
    public ArrayList<RecentTransaction> getRecentTransaction() {
        ArrayList<RecentTransaction> recentTransactionArrayList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_RECENTTRANSACTION;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecentTransaction recentTransaction = new RecentTransaction();
            recentTransaction.setTransactionId(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_ID)));
            recentTransaction.setTransactionAmount(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_AMOUNT)));
            recentTransaction.setTransactionPaymentMethod(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_PAYMENT_METHOD)));
            recentTransaction.setTransactionStatus(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_STATUS)));
            recentTransaction.setTransactionGateway(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_GATEWAY)));
            recentTransaction.setCreatedOn(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_DATE)));
            recentTransaction.setPackageName(cursor.getString(cursor.getColumnIndex(RECENT_TRANSACTION_PACKAGE_NAME)));
            recentTransactionArrayList.add(recentTransaction);
            cursor.moveToNext();
        }

        return recentTransactionArrayList;
    }

    /**
     * Empties the my-subscription table, so both sums above return their no-row result until it is
     * filled again.
     */
    public void deleteAllSubscription() {
        String query = "delete from " + TABLE_MYSUBSCRIPTION;
        db.execSQL(query);
    }

    /**
     * Counts prescription rows, soft-deleted ones included.
     */
    public int getPrescriptionCount() {
        String lQuery = "SELECT * FROM " + TABLE_PRESCRIPTION + ";";
        Cursor cursor = db.rawQuery(lQuery, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Writes billing rows in one transaction. A repeated invoice_id is settled by the flag, and
     * exceptions are swallowed.
     */
    public void insertBillingHistory(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_BILLING_HISTORY, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Bills stored under one page number, in table order. It returns null if reading throws and an
     * empty list for a page with nothing stored.
     */
    public ArrayList<BillModel> getBillingHistory(int page) {
        ArrayList<BillModel> list;
        try {
            list = new ArrayList<>();
            Cursor cursor;
            String selectQuery = "SELECT * from " + TABLE_BILLING_HISTORY + " WHERE "+BILLING_HISTORY_PAGE+"="+page+";";
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                BillModel billModel = new BillModel();
                billModel.setInvoiceNumber(cursor.getString(cursor.getColumnIndex(BILLING_HISTORY_INVOICE_NUMBER)));
                billModel.setAmount(cursor.getString(cursor.getColumnIndex(BILLING_HISTORY_AMOUNT)));
                billModel.setDate(cursor.getString(cursor.getColumnIndex(BILLING_HISTORY_DATE)));
                billModel.setUrl(cursor.getString(cursor.getColumnIndex(BILLING_HISTORY_URL)));
                list.add(billModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Writes payment rows in one transaction. A repeated payment_id is settled by the flag, and
     * exceptions are swallowed.
     */
    public void insertPaymentHistory(ArrayList<ContentValues> cons, int flag) {
        try {
            db.beginTransaction();
            for (ContentValues entry : cons) {
                db.insertWithOnConflict(TABLE_PAYMENT_HISTORY, null, entry, flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Payments stored under one page number. It returns null if reading throws and an empty list
     * for an unknown page.
     */
    public ArrayList<PaymentModel> getPaymentHistory(int page) {
        ArrayList<PaymentModel> list;
        try {
            list = new ArrayList<>();
            Cursor cursor;
            String selectQuery = "SELECT * from " + TABLE_PAYMENT_HISTORY + " WHERE "+PAYMENT_HISTORY_PAGE+"="+page+";";
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                PaymentModel paymentModel = new PaymentModel();
                paymentModel.setId(cursor.getString(cursor.getColumnIndex(PAYMENT_HISTORY_ID)));
                paymentModel.setAmount(cursor.getString(cursor.getColumnIndex(PAYMENT_HISTORY_AMOUNT)));
                paymentModel.setDate(cursor.getString(cursor.getColumnIndex(PAYMENT_HISTORY_DATE)));
                paymentModel.setMode(cursor.getString(cursor.getColumnIndex(PAYMENT_HISTORY_MODE)));
                list.add(paymentModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns the appointment id of the first row in table order. When that id is the empty
     * string, a fixed fallback id is returned instead.
     */
    public String getRandomAppointmentId() {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + ";";
        cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String appointmentId = cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_ID));
        if (appointmentId.length() <= 0)
            appointmentId = "1775743";
        return appointmentId;
    }

    /**
     * Empties whichever table is named; callers pass the billing or payment history table
     * constant.
     */
    public void deleteHistoryTable(String tableName) {
        String query = "delete from " + tableName;
        db.execSQL(query);

    }

    /**
     * Returns the sub_services text of the appointment with this id, read straight from the first
     * row of the cursor.
     */
    public String getSubServices(String appointmentId) {
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_MYSUBSCRIPTION_APPOINTMENT + " WHERE " + MYSUBSCRIPTION_APPOINTMENT_ID + "=?;";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appointmentId)});
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MYSUBSCRIPTION_APPOINTMENT_SUB_SERVICES));
    }

    /**
     * Builds an AddressHolder from the first address marked primary, or returns null when none is
     * marked.
     */
    public AddressHolder getServiceAddress() {
        AddressHolder addressHolder = null;
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_IS_PRIMARY + " = 1" + ";", null);
        if (c.moveToFirst()) {
            String address = c.getString(c.getColumnIndex(ADDRESS_ADDR));
            String addressId = c.getString(c.getColumnIndex(ADDRESS_ID));
            String patientId = c.getString(c.getColumnIndex(ADDRESS_PATIENT_ID));
            String location = c.getString(c.getColumnIndex(ADDRESS_LOCATION));
            String locality = c.getString(c.getColumnIndex(ADDRESS_LOCALITY));
            String cityId = c.getString(c.getColumnIndex(ADDRESS_CITYID));
            String cityname = c.getString(c.getColumnIndex(ADDRESS_CITYNAME));
            String pincode = c.getString(c.getColumnIndex(ADDRESS_PINCODE));
            String lat = c.getString(c.getColumnIndex(ADDRESS_LATITUDE));
            String longitude = c.getString(c.getColumnIndex(ADDRESS_LONGITUDE));
            // An address_id that is empty or the text "null" becomes 0, so Integer.parseInt gets a
            // number. Example: "null" gives an id of 0, while "15" gives 15.
            if ("".equalsIgnoreCase(addressId) || "null".equalsIgnoreCase(addressId)) {
                addressId = "0";
            }
            addressHolder = new AddressHolder(Integer.parseInt(addressId), patientId, address, locality, cityname, pincode, lat, longitude);
        }

        return addressHolder;
    }

    /**
     * Counts the addresses marked primary and returns 0 if the query throws.
     */
    public int getAddressCount() {
        int count = 0;
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ADDRESS_IS_PRIMARY + " = 1" + ";", null);
            c.moveToFirst();
            count = c.getCount();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * One row per package for a city. isPackage is compared with the stored text, normally "true".
     * GROUP BY diag_package_id makes SQLite return one row from each package's group of test rows,
     * and the package-level fields come from that row.
     */
    public ArrayList<Diagnostic> getAllDiagnosticPackageList(String isPackage, String cityId) {
        ArrayList<Diagnostic> diagnosticArrayList = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_ISPACKAGE + "=? AND " + DIAG_CITYID + " = ? GROUP BY " + DIAG_PACKAGE_ID + ";";
        Cursor cur = db.rawQuery(selectQuery, new String[]{String.valueOf(isPackage), String.valueOf(cityId)});
        if (cur.moveToFirst()) {
            do {
                String labtest = cur.getString(cur.getColumnIndex(DIAG_LABTEST));
                String labCode = cur.getString(cur.getColumnIndex(DIAG_LABCODE));
                String labPrice = cur.getString(cur.getColumnIndex(DIAG_PRICE));
                String cityid = cur.getString(cur.getColumnIndex(DIAG_CITYID));
                String cityName = cur.getString(cur.getColumnIndex(DIAG_CITYNAME));
                String description = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_DESCRIPTION));
                String packageName = cur.getString(cur.getColumnIndex(DIAG_PACKAGE));
                String maxDisount = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_MAX_DISCOUNT));
                String isPackage1 = cur.getString(cur.getColumnIndex(DIAG_ISPACKAGE));
                String packageId = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_ID));
                String packageImg = cur.getString(cur.getColumnIndex(DIAG_IMG_URL));
                Diagnostic diagnostic = new Diagnostic(labtest, labCode, labPrice, cityid, cityName, false, description, packageName, maxDisount, isPackage1, packageId, packageImg);
                diagnosticArrayList.add(diagnostic);
            } while (cur.moveToNext());
        }
        return diagnosticArrayList;
    }

    /**
     * Tests in a city whose name starts with the query, because the pattern is query + "%".
     * Example: "Thy" matches "Thyroid Profile" but not "Free Thy". Packages are included, since
     * diag_ispackage is not filtered.
     */
    public ArrayList<Diagnostic> getSearchLabTests(String query, String cityId) {
        ArrayList<Diagnostic> diagnosticArrayList = new ArrayList<>();
        String selectQuery = "SELECT * from " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_LABTEST + " LIKE ? AND " + DIAG_CITYID + " = ?;";
        Cursor cur = db.rawQuery(selectQuery, new String[]{query + "%", String.valueOf(cityId)});
        if (cur.moveToFirst()) {
            do {
                String labtest = cur.getString(cur.getColumnIndex(DIAG_LABTEST));
                String labCode = cur.getString(cur.getColumnIndex(DIAG_LABCODE));
                String labPrice = cur.getString(cur.getColumnIndex(DIAG_PRICE));
                String cityid = cur.getString(cur.getColumnIndex(DIAG_CITYID));
                String cityName = cur.getString(cur.getColumnIndex(DIAG_CITYNAME));
                String description = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_DESCRIPTION));
                String packageName = cur.getString(cur.getColumnIndex(DIAG_PACKAGE));
                String maxDisount = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_MAX_DISCOUNT));
                String isPackage = cur.getString(cur.getColumnIndex(DIAG_ISPACKAGE));
                String packageId = cur.getString(cur.getColumnIndex(DIAG_PACKAGE_ID));
                String packageURL=cur.getString(cur.getColumnIndex(DIAG_IMG_URL));
                Diagnostic diagnostic = new Diagnostic(labtest, labCode, labPrice, cityid, cityName, false, description, packageName, maxDisount, isPackage, packageId,packageURL);
                diagnosticArrayList.add(diagnostic);
            } while (cur.moveToNext());
        }

        return diagnosticArrayList;
    }

    /**
     * Removes only the package rows, so packages can be refreshed without touching the individual
     * tests.
     */
    public void deleteAllLabPackage() {
        String query = "DELETE from " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_ISPACKAGE + " = 'true';";
        Log.d("Clever", query);
        try {
            db.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the individual tests, the counterpart of deleteAllLabPackage.
     */
    public void deleteAllIndividualtest() {
        String query = "DELETE from " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_ISPACKAGE + " = 'false';";
        Log.d("Clever", query);
        try {
            db.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gathers one package from all of its test rows. The package-level fields are overwritten on
     * each row, so the last row's values remain, and every test name is added to the sub-service
     * list with a trailing newline. When no row matches, an empty ParticularPackage is returned
     * and its sub-service list is never set.
     */
    public ParticularPackage getDataforPackage(String packageId) {
        ParticularPackage particularPackage = new ParticularPackage();
        ArrayList<String> subserviceList = new ArrayList<>();
        String selectquery = "SELECT * FROM " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_PACKAGE_ID + "= ?;";
        Log.d("query",selectquery);
        Cursor cur = db.rawQuery(selectquery, new String[]{String.valueOf(packageId)});
        if (cur.moveToFirst()) {
            do {
                particularPackage.setPackageName(cur.getString(cur.getColumnIndex(DIAG_PACKAGE)));
                particularPackage.setPackageDescription(cur.getString(cur.getColumnIndex(DIAG_PACKAGE_DESCRIPTION)));
                particularPackage.setPackageDescription(cur.getString(cur.getColumnIndex(DIAG_PACKAGE_DESCRIPTION)));
                particularPackage.setSample(cur.getString(cur.getColumnIndex(DIAG_SAMPLE)));
                particularPackage.setPrerequiste(cur.getString(cur.getColumnIndex(DIAG_PREREQUISTE)));
                particularPackage.setCost(cur.getString(cur.getColumnIndex(DIAG_PRICE)));
                particularPackage.setTat(cur.getString(cur.getColumnIndex(DIAG_TAT)));
                subserviceList.add(cur.getString(cur.getColumnIndex(DIAG_LABTEST)) + "\n");
            } while (cur.moveToNext());
            particularPackage.setSubservices(subserviceList);
        }
        return particularPackage;
    }

    /**
     * Distinct prerequisite texts of one package, joined with no separator: "A" and "B" give "AB".
     * An unknown package gives "".
     */
    public String getprerequiste(String packageId) {
        String selectquery = "SELECT distinct " + DIAG_PREREQUISTE + " FROM " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_PACKAGE_ID + "= ?;";
        Cursor cursor = db.rawQuery(selectquery, new String[]{String.valueOf(packageId)});
        StringBuffer prerequiste = new StringBuffer();
        if (cursor.moveToFirst()) {
            do {

                prerequiste.append(cursor.getString(cursor.getColumnIndex(DIAG_PREREQUISTE)));

            } while (cursor.moveToNext());
        }
        return prerequiste.toString();
    }


    /**
     * Distinct sample texts of one package, joined with no separator in the same way as
     * getprerequiste.
     */
    public String getSample(String packageId) {
        String selectquery = "SELECT distinct " + DIAG_SAMPLE + " FROM " + TABLE_DIAGNOSTICS + " WHERE " + DIAG_PACKAGE_ID + "= ?;";
        Cursor cursor = db.rawQuery(selectquery, new String[]{String.valueOf(packageId)});
        StringBuffer sample = new StringBuffer();
        if (cursor.moveToFirst()) {
            do {

                sample.append(cursor.getString(cursor.getColumnIndex(DIAG_SAMPLE)));

            } while (cursor.moveToNext());
        }
        return sample.toString();
    }
}
