/*
 * Holds shared static values: int request, user-type and order-status codes, string keys for
 * stored data and passed extras, navigation labels and order-state labels. There are no methods,
 * so other code reads these values by name.
 */
package com.jalvavio.dera.utils;

public class Constants {


    // Permission requests
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * SELECT_FILE is 1 and REQUEST_CAMERA is 2, so the two requests carry distinct codes.
     */
    public static final int SELECT_FILE = 1;
    public static final int REQUEST_CAMERA = 2;
    // Success
    public static final int RESULT_SUCCESS = 200;
    // User types
    public static final int USERTYPE_OWNER = 0;
    /**
     * With USERTYPE_OWNER at 0, the user types run from 0 to 4 with no gaps.
     * USERTYPE_OWNER_MERCHANT is a separate code and not a bit combination, since owner 0 OR
     * merchant 2 would give 2, not 4.
     */
    public static final int USERTYPE_TENANT = 1;
    public static final int USERTYPE_MERCHANT = 2;
    public static final int USERTYPE_SERVICE = 3;
    public static final int USERTYPE_OWNER_MERCHANT = 4;
    // Database constants
    //DB - USERS
    public static final String USERS_DATABASE = "USERS";
    /**
     * Changing any of these string values changes the key that every user of the constant reads or
     * writes.
     */
    public static final String DATABSE_APARTMENT_USERLIST = "USERLIST";
    public static final String DATABSE_APARTMENT_MERCHANTLIST = "MERCHANTS";
    public static final String DATABASE_APARTMENTLIST = "APARTMENT_LIST";
    public static final String DATABASE_APARTMENT_DATA = "APARTMENT_DATA";
    public static final String DATABASE_MERCHANT_ORDERLIST = "MERCHANT_ORDERS_LIST";
    public static final String DATABASE_USER_ORDER_HISTORY = "USER_ORDERS_HISTORY";
    public static final String DATABASE_PRODUCT_LIST = "PRODUCT_LIST";
	/**
	 * DATABASE_SERVICE_LIST holds "SERVICE_NAME_LIST", while DATABASE_SERVICE_NAME holds
	 * "SERVICE_DATA_LIST", so go by the value and not by the constant's name.
	 */
	public static final String DATABASE_SERVICE_LIST = "SERVICE_NAME_LIST";
    public static final String DATABASE_MEMBERS = "MEMBERS";
	public static final String DATABASE_SERVICE_NAME = "SERVICE_DATA_LIST";
    //DB - USERS
    public static final String USER_PWD = "password";
    public static final String USER_TYPE = "usertype";
    public static final String USER_EMAIL = "email";
    public static final String APARTMENT_NAME = "apartmentname";
    /**
     * MERCHANT_NAME and APARTMENT_KEY equal the UserAccount field names merchant_name and
     * apartment_key, but APARTMENT_NAME is "apartmentname", which differs from the field
     * apartment_name.
     */
    public static final String MERCHANT_NAME = "merchant_name";
    public static final String APARTMENT_KEY = "apartment_key";
    public static final String GROUP_KEY = "group_key";
    public static final String FROM_PROFILE = "fromProfile";
    public static final String IS_LOGGED_IN = "isLoggedIn";
    // MainActivity navigation drawer items
    public static final String NAV_PROFILE = "Profile";
    public static final String NAV_CONTACTUS = "Contact Us";
    public static final String NAV_RATEUS = "Rate Us";
    public static final String NAV_SHARE = "Share";
    public static final String NAV_SIGNOUT = "Signout";
    public static final String NAV_MYSERVICE = "MyService";
    public static final String NAV_ORDERS = "Orders";
    public static final String NAV_MYSHOP = "MyShop";
    public static final String NAV_SERVICE = "Service";
    public static final String NAV_SHOPS = "Shops";
    // Alert Dialog titles and messages constants
    public static String ALERT_DIALOG_TITLE  = "alertDialogTitle";
    public static String ALERT_DIALOG_TAG = "alertDialogTag";
	public static String ALERT_DIALOG_MESSAGE = "alertDialogMessage";
    public static String ACCOUNT_TYPE_KEY = "accounttype";
    public static String ACCOUNT_USER_ID = "accountuserid";
    // Database constants
    public static final String DB_KEY_CREATED_AT = "created_at";
    public static final String DB_KEY_IMAGE_PATH = "image_path";
	/**
	 * Same string as the UserAccount field service_key_path.
	 */
	public static final String DB_KEY_SERVICE_KEY_PATH = "service_key_path";
    public static final String DB_KEY_ORDER_STATUS = "order_status";
    public static final String DB_KEY_PHOTO_KEY = "photos";
    /**
     * The limit is in kilobytes, so compare it with a size converted to KB, not with a byte count.
     */
    public static final int MAX_IMAGE_SIZE_IN_KB = 1000;
    // Order constants
    public static final String PRODUCT_DETAIL = "product_detail";
    public static final String MERCHANT_ADDRESS_DETAIL = "merchant_address";
	public static final String SERVICE_PROVIDER_ADDRESS_DETAIL = "service_address";
    public static final String MERCHANT_FOOD_GROUP = "food_group";
    public static final String MERCHANT_HOME_DELIVERY_STATUS = "merchant_shop_home_delivaryAvalible";
    public static final String ORDER_DETAIL = "order_detail";
	public static final String SERVICE_TYPE_NAME = "service_name";
	public static final String SERVICE_KEY = "service_key";
	public static final String MERCHANT_KEY = "merchant_key";
    public static final String SHOP_ORDER = "shop_order";
    public static final String IS_SHOPPER = "shopper";
    /**
     * The ORDER_ ints 0 to 3 and the ORDER_STATE_ labels below appear in the same order: new,
     * accepted, rejected, delivered. Nothing in this class links a code to its label.
     */
    public static final int ORDER_NEW = 0;
    public static final int ORDER_ACCEPETD = 1;
    public static final int ORDER_REJECTED = 2;
    public static final int ORDER_DELIVERED = 3;
    public static final String ORDER_STATE_NEW = "New Order";
    public static final String ORDER_STATE_ACCEPTED = "Accepted";
    public static final String ORDER_STATE_REJECTED = "Rejected";
    public static final String ORDER_STATE_DELIVERED = "Delivered";

}
