/*
 * Wraps Firebase Authentication, Realtime Database and Storage, plus one Volley geocoding request,
 * behind a single shared instance that screens call with ResponseListener or ResponseItemListener
 * callbacks. initialize must run first, because many methods read mAuth, and it stays null until
 * then. One-shot reads and writes report back once through the listener. The fetchOrderDetails,
 * fetchUserOrders, fetchMerchantOrders, fetchMerchantItemDetails and fetchServiceTypeList methods
 * instead attach long-lived database listeners, keyed by a string, and record them in maps so that
 * repeat calls reuse them and unregisterListeners can detach them. Many results go into the
 * DataHolder singleton rather than being returned, so callers read DataHolder after the success
 * callback.
 */
package com.jalvavio.dera.server;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.jalvavio.dera.app.Appcontroller;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.ApartmentInfo;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.MerchantProductInfo;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.PhotoCaptured;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.server.image.ImageUploadHelper;
import com.jalvavio.dera.server.image.ImageUploadListener;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.MessageCodes;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance lives in ourInstance and the constructor is private, so getInstance is the
 * only way to reach it. The listener maps and mphotolist are plain HashMap and ArrayList fields
 * with no locking. They are shared by every caller and every callback of this one object.
 */
public class BackendServer {

    /**
     * Uses the fully qualified class name, so log lines carry the package path and not just the
     * simple class name.
     */
    private static final String TAG = BackendServer.class.getName();

    /**
     * Child listeners attached by the fetch methods, keyed by a string built from the database
     * path and ids, for example "MERCHANT_ORDERS_LIST_" plus a merchant id. A present key means a
     * listener is already attached for that location, so the fetch methods skip attaching a second
     * one.
     */
    private HashMap<String, ChildEventListener> mChildEventListeners = new HashMap<>();
    /**
     * Value listeners created by fetchOrderDetails, one per merchant and order pair, keyed
     * "MERCHANT_ORDERS_LIST_" + merchant + "_" + order. They are kept separate from the child map,
     * so unregisterListeners walks both maps.
     */
    private HashMap<String, ValueEventListener> mValueEventListeners = new HashMap<>();
    /**
     * The reference each listener was attached under, stored with the same key as the listener.
     * unregisterListeners looks it up to remove the listener from the location where it was added,
     * and falls back to the root reference when the key is absent.
     */
    private HashMap<String, DatabaseReference> mDbReferences = new HashMap<>();
    /**
     * Screen callback per listener key. A repeat fetch call replaces the entry, and the order and
     * product listeners read this map when an event arrives, so events reach the most recent
     * caller and not the one that first attached the listener.
     */
    private HashMap<String, ResponseItemListener> mDataListeners = new HashMap<>();
    private Context   mContext;
    /**
     * Stays null until initialize runs. getCurrentUser, signup, forgotPassword and signin check it
     * for null, returning null or doing nothing before then.
     */
    private FirebaseAuth   mAuth;
    /**
     * Created eagerly when the class loads, so getInstance needs no null check or synchronisation.
     */
    private static final BackendServer ourInstance = new BackendServer();
    /**
     * Storage paths gathered by uploadProviderPhotos. The list is cleared at the start of each
     * run, filled by upload callbacks, and written whole by updateProviderPhotoPath.
     */
    private List<String> mphotolist = new ArrayList<>();
    public static BackendServer getInstance() {
        return ourInstance;
    }

    private BackendServer() {
    }

    /**
     * Stores the context and fetches the FirebaseAuth instance. Call it before any method that
     * reads mAuth. Calling it again replaces the stored context.
     */
    public void initialize(Context context) {
        mContext = context;
        mAuth = FirebaseAuth.getInstance();
    }

    public FirebaseUser  getCurrentUser() {
        // Returns null both before initialize and when nobody is signed in, so callers can't tell
        // those two cases apart from the result.
        return (mAuth == null)? null:mAuth.getCurrentUser();
    }


    /**
     * Writes the display name under APARTMENT_DATA/MEMBERS/USERLIST/<uid>, and only for a
     * signed-in user whose type is owner or tenant. Other types, or a signed-out call, write
     * nothing. The email argument is not read, and no completion is reported.
     */
    public void addUserDetails(String email, String name, int type) {
        Log.d(TAG, "Add user detail to Apartment data");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("APARTMENT_DATA").child("MEMBERS");
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null&&(type==Constants.USERTYPE_OWNER||type==Constants.USERTYPE_TENANT)) {

            myRef.child("USERLIST").child(user.getUid()).setValue(name);
        }
    }


    /**
     * Reads APARTMENT_LIST/<apartmentid> once, and only while a user is signed in. Otherwise the
     * listener gets "User isnt logged in". The userid argument is not read. A missing node still
     * reports success, with info null.
     */
    public void fetchApartmentForUser(String userid, String apartmentid, final ResponseListener listener) {
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("APARTMENT_LIST");
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            myRef.child(apartmentid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ApartmentInfo info =dataSnapshot.getValue(ApartmentInfo.class);
                    // DataHolder is updated only when the node exists. On a missing apartment, any
                    // previously cached apartment stays in place while the listener receives null.
                    if (info != null) {
                        DataHolder.getInstance().setmCurrentUserApartment(info);
                    }
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, info);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (listener != null) {
                        listener.onFailure(databaseError.getMessage());
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure("User isnt logged in");
            }
        }
    }

    /**
     * Reads USERS/<key> once, with no sign-in check, and hands the mapped UserAccount to the
     * listener. The account is null when the node is absent, and success is still reported. The
     * act argument is not read.
     */
    public void fetchProfile(Activity act, String key, final ResponseListener listener) {
        Log.d(TAG, "Fetch profile for user");
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("USERS");
        myRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received profile data");
                UserAccount account = dataSnapshot.getValue(UserAccount.class);
                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, account);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFailure(databaseError.getMessage());
                }
            }
        });
    }


    /**
     * setValue replaces the whole USERS/<userid> node, so any field not set in account is removed
     * from the database. updateMerchantInfo, by contrast, merges fields.
     */
    public void updateProfile(String userid, UserAccount account, final ResponseListener listener) {
        Log.d(TAG, "Updating profile");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("USERS");
        myRef.child(userid).setValue(account).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                    }
                } else {
                    // Default text kept when the task has no exception or the exception has no
                    // message, so the listener never receives a null string from this path.
                    String errormsg = "Unable to update profile";
                    if (task.getException() != null && task.getException().getMessage() != null) {
                        errormsg = task.getException().getMessage();
                    }
                    if (listener != null) {
                        listener.onFailure(errormsg);
                    }
                }
            }
        });
    }



    /**
     * Merges the fields from info.toMap into MERCHANTS/<merchantid> with updateChildren, which
     * leaves any other children of that node intact. When no user is signed in, nothing is written
     * and the listener is not called.
     */
    public void updateMerchantInfo(String merchantid, MerchantInfo info, final ResponseListener listener) {
        Log.d(TAG, "Update merchant details");
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("MERCHANTS");
        FirebaseUser user = mAuth.getCurrentUser();
        // toMap runs before the sign-in check, so info must be non-null even for a signed-out
        // call.
        Map<String, Object> mDetails = info.toMap();
        if (user != null) {
            myRef.child(merchantid).updateChildren(mDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(task.getException().getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the whole SERVICE_DATA_LIST tree once and scans two levels (group, then provider id)
     * for a provider key equal to path. Each match is stored in DataHolder as the selected
     * provider, so a later match replaces an earlier one. Success is reported whether or not
     * anything matched.
     */
    public void fetchServiceProviderProfile(String path,  final ResponseListener listener) {
        Log.d(TAG, "Fetch profile for provider");
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");
        FirebaseUser user = mAuth.getCurrentUser();


        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received product list");
                Log.d("Servvice3",dataSnapshot.toString());
                Gson gson = new Gson();

                // The layout is SERVICE_DATA_LIST/<group>/<provider id>. For example, with groups
                // g1 and g2 holding providers u1 and u2, a path of "u2" matches only under g2, and
                // the group key plays no part in the match.
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    for(DataSnapshot post2 : post.getChildren()){

                        Log.d("Service", post2.getKey());
                        String id=post2.getKey();
                        if(id.equals(path)){
                            RegisteredServices info = post2.getValue(RegisteredServices.class);
                            // The provider id lives only in the node key, so it is copied onto the
                            // object before caching.
                            info.setUser_id(post2.getKey());
                            DataHolder.getInstance().setmCurrentSelectedProvider(info);

                        }

                    }


                }
                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFailure("Unable to read data");
                }
            }
        });
    }


    /**
     * Reads MERCHANTS/<userid> once while a user is signed in. It caches the MerchantInfo in
     * DataHolder and copies the shop hours, open status and home-delivery flag into preferences,
     * where other code can read them without another database read. When signed out, the listener
     * is not called.
     */
    public void fetchMerchantProfile(final Context context, String userid, final ResponseListener listener) {
        Log.d(TAG, "Fetch profile for merchant");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("MERCHANTS");
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            myRef.child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    MerchantInfo info = dataSnapshot.getValue(MerchantInfo.class);
                    if (info != null) {
                        DataHolder.getInstance().setmCurrentMerchantInfo(info);
                        // Both halves of the shop's day are stored under separate keys: the first
                        // half as shop_open_time and shop_close_time, the second half under the
                        // second_half keys.
                        PreferenceStorage.saveStringPref(context, "shop_open_time", info.getMerchant_shop_firsthalf_opentime());
                        PreferenceStorage.saveStringPref(context, "shop_close_time", info.getMerchant_shop_firsthalf_closetime());
                        PreferenceStorage.saveStringPref(context, "shop_second_half_open_time", info.getMerchant_shop_secondhalf_opentime());
                        PreferenceStorage.saveStringPref(context, "shop_second_half_close_time", info.getMerchant_shop_secondhalf_closetime());
                        PreferenceStorage.saveIntPref(context, "shop_status", info.getMerchant_shop_status());
                        PreferenceStorage.saveIntPref(context, "merchant_shop_home_delivaryAvalible", info.getMerchant_shop_home_delivaryAvalible());




                    }
                    // Success is reported even when the node is missing, with info null and the
                    // cached values left unchanged.
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, info);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (listener != null) {
                        listener.onFailure(databaseError.getMessage());
                    }
                }
            });
        }

    }


    /**
     * Writes USER_ORDERS_HISTORY/<userid>/<orderid> = merchant id. This is the index
     * fetchUserOrders walks to find each order under its merchant. The write is not awaited.
     */
    private void  addOrderToUserHistory(String userid, String orderid, String merchantid) {
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("USER_ORDERS_HISTORY");
        dbref.child(userid).child(orderid).setValue(merchantid);

    }

    /**
     * Saves the order under MERCHANT_ORDERS_LIST/<merchantid>/<new key>. The user's history entry
     * is written only after that save succeeds, so history entries refer only to orders that were
     * saved. Success does not wait for the history write.
     */
    public void placeMerchantorder(String merchantid, OrderDetails order, final ResponseListener listener) {
        Log.d(TAG, "Place order");
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("MERCHANT_ORDERS_LIST");
        // push().getKey makes a unique, time-ordered id on the device without a server round trip,
        // so the same key can be used for both the order and the history entry.
        final String key = dbref.child(merchantid).push().getKey();
        final String userid = order.getUser_key();
        dbref.child(merchantid).child(key).setValue(order).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    addOrderToUserHistory(userid, key, merchantid);
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(task.getException().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sets image_path on PRODUCT_LIST/<userid>/<itemid>. The outcome is only logged, and nothing
     * is reported back to the caller.
     */
    private void updateItemImagePath(String itemid, String userid, String path) {
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");
        dbref.child(userid).child(itemid).child("image_path").setValue(path).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "image path update succesful");
                } else {
                    Log.e(TAG, "Image path update failed");
                }
            }
        });
    }


    /**
     * Uploads the chosen image to a fixed path per item, "shops/" + user + "/items/" + item +
     * ".png". For user u1 and item k9 this is shops/u1/items/k9.png, so a second upload for the
     * same item writes to the same storage path.
     */
    private void uploadItemImage(Context context, final String itemid, final String userid, Uri selectedimage, final ResponseListener listener) {
        Log.d(TAG, "Upload item image");
        final String outputfilepath = "shops/" + userid + "/items/" + itemid + ".png";
        Log.d(TAG, "item image path is " + outputfilepath);
        ImageDownloadHelper.getInstance().invalidatePath(outputfilepath);
        ImageUploadHelper.getInstance().uploadImage(context, selectedimage, null, outputfilepath, new ImageUploadListener() {
            @Override
            public void onImageUploaded(Object response) {
                Log.d(TAG, "item image uploaded succesfully");
                // The database path is written only after the file upload succeeds. The listener's
                // success is sent right away and does not wait for that write.
                updateItemImagePath(itemid, userid, outputfilepath);
                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                }
            }

            @Override
            public void onImageUploadFailed(String error) {
                // The helper's error text is dropped, and the caller always sees the same fixed
                // message.
                if (listener != null) {
                    listener.onFailure("Image upload failed");
                }
            }
        });
    }

    /**
     * Creates PRODUCT_LIST/<userid>/<new key> with its own key and timestamps. Only after that
     * write succeeds is the optional image uploaded. With no image, success is reported at once.
     * With an image, the result comes from uploadItemImage, so an image failure is reported even
     * though the item record already exists.
     */
    public void addItem(final Context context, final String userid, MerchantProductInfo info, final Uri selectedimage, final ResponseListener listener) {
        Log.d(TAG, "Add item");
        final DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");
        final String itemkey = dbref.child(userid).push().getKey();
        info.setItem_key(itemkey);
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock in
        // milliseconds when the write is applied, so both fields come from the server rather than
        // the device.
        info.setCreated_at(ServerValue.TIMESTAMP);
        info.setUpdated_at(ServerValue.TIMESTAMP);

        dbref.child(userid).child(itemkey).setValue(info).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (selectedimage != null) {
                        uploadItemImage(context, itemkey, userid, selectedimage, listener);
                    } else {
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                        }
                    }
                } else {
                    String erromsg = "Unable to add Item";
                    if (task.getException() != null && task.getException().getMessage() != null) {
                        erromsg = task.getException().getMessage();
                    }
                    if (listener != null) {
                        listener.onFailure(erromsg);
                    }
                }
            }
        });


    }


    /**
     * Updates only the listed fields of PRODUCT_LIST/<userid>/<productid>. image_path, created_at
     * and any other children are left as they are. The optional image follows only after the field
     * update succeeds, as in addItem.
     */
    public void updateItem(final Context context, final String userid, final String productid, MerchantProductInfo info, final Uri selectedimage, final ResponseListener listener) {
        Log.d(TAG, "Update item");
        HashMap<String, Object> updatedChildren = new HashMap<>();
        updatedChildren.put("group_name", info.getGroup_name());
        updatedChildren.put("item_cost", info.getItem_cost());
        updatedChildren.put("item_detail", info.getItem_detail());
        updatedChildren.put("item_name", info.getItem_name());
        updatedChildren.put("item_available", info.isItem_available());
        // item_key is rewritten from productid rather than taken from info, so the stored key
        // matches the node it sits under.
        updatedChildren.put("item_key", productid);
        updatedChildren.put("updated_at", ServerValue.TIMESTAMP);
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");
        dbref.child(userid).child(productid).updateChildren(updatedChildren).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (selectedimage != null) {
                        uploadItemImage(context, productid, userid, selectedimage, listener);
                    } else {
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                        }
                    }
                } else {
                    String erromsg = "Unable to update Item";
                    if (task.getException() != null && task.getException().getMessage() != null) {
                        erromsg = task.getException().getMessage();
                    }
                    if (listener != null) {
                        listener.onFailure(erromsg);
                    }
                }
            }
        });

    }


    /**
     * Attaches a persistent value listener to a single order,
     * MERCHANT_ORDERS_LIST/<merchantid>/<orderid>. On every change it re-reads the full order and
     * caches it in DataHolder under the user id. Nothing is reported to a screen, and cancellation
     * is ignored. A repeat call for the same merchant and order does nothing.
     */
    public void fetchOrderDetails(final String userid, final String merchantid, final String orderid) {
        Log.d(TAG, "Fetch order details");
        final String lisKey = "MERCHANT_ORDERS_LIST_"+merchantid+"_"+orderid;
        if (mValueEventListeners.get(lisKey) == null) {
            mValueEventListeners.put(lisKey, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String key = dataSnapshot.getKey();
                    OrderDetails info = dataSnapshot.getValue(OrderDetails.class);
                    if (info != null) {
                        Log.d(TAG, "Received order");
                        info.setId(key);
                        // The first event for an order adds its id and the order. Later events for
                        // the same id replace the cached order, so each order appears once however
                        // often it changes.
                        if (DataHolder.getInstance().containsOrderKey(key)) {
                            DataHolder.getInstance().updateOrderForMerchant(userid, key, info);
                        } else {
                            DataHolder.getInstance().addOrderIds(key);
                            DataHolder.getInstance().setOrderListForMerchant(userid, info);
                        }
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("MERCHANT_ORDERS_LIST").child(merchantid).child(orderid);
            mDbReferences.put(lisKey, dbref);
            dbref.addValueEventListener(mValueEventListeners.get(lisKey));
        }
    }

    /**
     * Listens to USER_ORDERS_HISTORY/<userid>. Each entry that arrives starts fetchOrderDetails
     * for that order under the merchant stored as the entry's value, so order data reaches
     * DataHolder through those value listeners and not through this callback. The first call
     * attaches. Later calls only swap in the new screen callback.
     */
    public void fetchUserOrders(final String userid, final ResponseItemListener listener) {
        Log.d(TAG, "fetch order list");
        final String lisKey = "USER_ORDERS_HISTORY_"+userid;
        if (mChildEventListeners.get(lisKey) == null) {
            Log.d(TAG, "No listeners yet for this reference. Add reference");
            mDataListeners.put(lisKey, listener);
            mChildEventListeners.put(lisKey, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String orderid = dataSnapshot.getKey();
                    // The value is the merchant id written by addOrderToUserHistory, which
                    // together with the key locates the order.
                    String merchantid = dataSnapshot.getValue(String.class);
                    fetchOrderDetails(userid, merchantid, orderid);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onFailure(databaseError.getMessage());
                    }
                }

            });


            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("USER_ORDERS_HISTORY").child(userid);
            mDbReferences.put(lisKey, dbref);

            // History keys are the push keys made in placeMerchantorder. Those keys sort by
            // creation time, so limitToLast(10) follows the ten newest entries.
            dbref.limitToLast(10).addChildEventListener(mChildEventListeners.get(lisKey));
        } else {
            Log.d(TAG, "Listener already present.");
            mDataListeners.put(lisKey, listener);
        }
        // This "Success" is sent as soon as registration finishes, on both the first and later
        // calls, before any history data has arrived.
        if (listener != null) {
            listener.onItemAdded("Success");
        }

    }


    /**
     * Sets order_status at MERCHANT_ORDERS_LIST/<userid>/<orderid>, where userid stands at the
     * merchant level of the tree. The write is not awaited, and the listener is not called.
     */
    public void updateOrderStatus(String userid, String orderid, int status, final ResponseListener listener) {
        Log.d(TAG, "Update order status");
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("MERCHANT_ORDERS_LIST").child(userid);
        dbref.child(orderid).child("order_status").setValue(status);
    }

    /**
     * Listens to MERCHANT_ORDERS_LIST/<userid> for orders created in the last day. Added orders
     * are cached in DataHolder, and changed orders replace their cached copy. Both cases pass the
     * OrderDetails, which may be null, to the current screen callback through onItemAdded.
     */
    public void fetchMerchantOrders(final String userid, final ResponseItemListener listener) {
        Log.d(TAG, "fetch order list");
        final String lisKey = "MERCHANT_ORDERS_LIST_"+userid;
        if (mChildEventListeners.get(lisKey) == null) {
            Log.d(TAG, "No listeners yet for this reference. Add reference");
            mDataListeners.put(lisKey, listener);
            mChildEventListeners.put(lisKey, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    String key = dataSnapshot.getKey();
                    OrderDetails info = dataSnapshot.getValue(OrderDetails.class);
                    if (info != null) {
                        info.setId(key);
                        // The id comes from the node key, because it is not held in the stored
                        // value.
                        DataHolder.getInstance().setOrderListForMerchant(userid, info);
                    }
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onItemAdded(info);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "Item changed");
                    String key = dataSnapshot.getKey();
                    OrderDetails info = dataSnapshot.getValue(OrderDetails.class);
                    if (info != null) {
                        // The key is passed separately instead of set on info, so DataHolder finds
                        // the order by key.
                        DataHolder.getInstance().updateOrderForMerchant(userid, key, info);
                    }
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onItemAdded(info);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onFailure(databaseError.getMessage());
                    }
                }
            });


            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("MERCHANT_ORDERS_LIST").child(userid);
            mDbReferences.put(lisKey, dbref);
            // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int before it is widened
            // for the subtraction. With the clock at 100,000,000 ms the cutoff is 13,600,000.
            long oneday = System.currentTimeMillis() - (24*60*60*1000);
            // Only orders whose created_at is at or after the cutoff are delivered. The cutoff is
            // fixed when the listener is attached and does not move while it stays attached, but
            // new orders still arrive as they are added.
            dbref.orderByChild("created_at").startAt(oneday).addChildEventListener(mChildEventListeners.get(lisKey));
        } else {
            Log.d(TAG, "Listener already present.");
            mDataListeners.put(lisKey, listener);
        }
        if (listener != null) {
            // The immediate "Success" marks the listener as registered. Real OrderDetails follow
            // later through the same onItemAdded callback, so callers have to tell a String apart
            // from an order.
            listener.onItemAdded("Success");
        }

    }


    /**
     * Attaches a child listener to PRODUCT_LIST/<userid>. parentkey only shapes the map key:
     * parentkey "PRODUCT_LIST" and user u1 give "PRODUCT_LIST_u1". Added products are cached with
     * their product_id set, changed ones replace the cached copy, and both go to the current
     * callback.
     */
    public void fetchMerchantItemDetails(final String userid, final String parentkey, final ResponseItemListener listener) {
        final String lisKey = parentkey+"_"+userid;
        if (mChildEventListeners.get(lisKey) == null) {
            Log.d(TAG, "No listeners yet for this reference. Add reference");
            mDataListeners.put(lisKey, listener);
            mChildEventListeners.put(lisKey, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    String key = dataSnapshot.getKey();
                    ProductInfo info = dataSnapshot.getValue(ProductInfo.class);
                    if (info != null) {
                        // The product id is taken from the node key, which the add path also
                        // writes as item_key.
                        info.setProduct_id(key);
                        DataHolder.getInstance().setProductListForMerchant(userid, info);
                    }
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onItemAdded(info);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "Item changed");
                    String key = dataSnapshot.getKey();
                    ProductInfo info = dataSnapshot.getValue(ProductInfo.class);
                    if (info != null) {
                        DataHolder.getInstance().updateItemForMerchant(userid, key, info);
                    }
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onItemAdded(info);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ResponseItemListener listener = mDataListeners.get(lisKey);
                    if (listener != null) {
                        listener.onFailure(databaseError.getMessage());
                    }
                }
            });


            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(userid);
            mDbReferences.put(lisKey, dbref);

            dbref.addChildEventListener(mChildEventListeners.get(lisKey));
        } else {
            Log.d(TAG, "Listener already present.");
            mDataListeners.put(lisKey, listener);
        }
        if (listener != null) {
            listener.onItemAdded("Success");
        }

    }


    /**
     * Writes the MerchantInfo to MERCHANTS/<key>, where the key comes from Utils.getKey(email) and
     * falls back to the user's uid only when that returns null. Nothing happens when nobody is
     * signed in. On failure, the signed-in auth account is deleted so the same email can register
     * again.
     */
    public void createMerchantProfile(final MerchantInfo info, final ResponseListener listener) {
        Log.d(TAG, "Create merchant profile");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("MERCHANTS");
        final FirebaseUser user = mAuth.getCurrentUser();
        String key = Utils.getKey(info.getEmail());
        if (key == null && user != null) {
            key = user.getUid();
        }
        if (user != null) {
            myRef.child(key).setValue(info).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Create profile successfull");
                        if (listener != null) {
                            // SENT_EMAIL marks a completed registration, unlike the RESULT_SUCCESS
                            // used elsewhere.
                            listener.onSuccess(MessageCodes.SENT_EMAIL, MessageCodes.SENT_EMAIL_TXT);
                        }
                    } else {
                        String errormsg = "Unable to create profile with mobile number";
                        if (task.getException() != null) {
                            errormsg = task.getException().getLocalizedMessage();
                        }
                        // The user is looked up again at failure time, and this shadows the outer
                        // final variable.
                        FirebaseUser user = mAuth.getCurrentUser();
                        if (user != null) {
                            user.delete();
                        }
                        if (listener != null) {
                            listener.onFailure(errormsg);
                        }
                        Log.e(TAG, "Unable to create profile");
                    }
                }
            });
        }


    }



    /**
     * The same flow as createMerchantProfile, but for USERS/<key>. The key comes from the email
     * through Utils.getKey, or the uid when that is null. Success reports SENT_EMAIL, and on
     * failure the signed-in account is deleted. signup calls it once the verification email has
     * been sent.
     */
    public void createProfile(final UserAccount account, final ResponseListener listener){
        Log.d(TAG, "Create profile");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("USERS");
        final FirebaseUser user = mAuth.getCurrentUser();
        String key = Utils.getKey(account.getEmail());
        if (key == null && user != null) {
            key = user.getUid();
        }
        if (user != null) {
            myRef.child(key).setValue(account).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Create profile successfull");
                        if (listener != null) {
                            listener.onSuccess(MessageCodes.SENT_EMAIL, MessageCodes.SENT_EMAIL_TXT);
                        }
                    } else {
                        String errormsg = "Unable to create profile with mobile number";
                        if (task.getException() != null) {
                            errormsg = task.getException().getLocalizedMessage();
                        }
                         FirebaseUser  user = mAuth.getCurrentUser();
                        if (user != null) {
                            user.delete();
                        }
                        if (listener != null) {
                            listener.onFailure(errormsg);
                        }
                        Log.e(TAG, "Unable to create profile");
                    }
                }
            });
        }
    }


    /**
     * Uses a push key as the apartment's id and stores that key inside the record before writing,
     * so each record carries its own id. The act argument is not read. Any failure reports the
     * same fixed message.
     */
    public void addApartment(Activity act, ApartmentInfo info, final ResponseListener listener) {
        Log.d(TAG, "Add apartment");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("APARTMENT_LIST");

        String key = myRef.push().getKey();
        info.setApartment_key(key);

        myRef.child(key).setValue(info).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Add apartment successfull");
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                    }
                } else {
                    Log.e(TAG, "Unable to add apartment");
                    if (listener != null) {
                        listener.onFailure("Unable to add apartment");
                    }
                }
            }
        });
    }

    /**
     * Creates no auth account. It writes the merchant profile directly, so it depends on a user
     * already being signed in, as createMerchantProfile requires.
     */
    public void registerMerchant(Activity act, final MerchantInfo info, final ResponseListener listener) {
        Log.d(TAG, "Do merchant signup");
        createMerchantProfile(info, listener);
    }

    /**
     * Uses FirebaseAuth directly, so it works before initialize.
     */
    public void changePassword(String pwd, final ResponseListener listener) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            user.updatePassword(pwd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Update pwd successful");
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                        }
                    } else {
                        Log.e(TAG, "Password update failed");
                        if (listener != null) {
                            listener.onFailure(task.getException() != null ? task.getException().getMessage() : "Unable to change password");
                        }
                    }
                }
            });
        }
    }
    /**
     * Runs three steps in order, each only after the previous one succeeds: create the auth user,
     * send a verification email, then createProfile. A failed email send deletes the new auth
     * user. The first listener is tied to the activity, so the Task API drops it when the activity
     * stops. When mAuth is null, nothing happens and the listener is not called.
     */
    public void signup(Activity act, final UserAccount account, final String pwd, final ResponseListener listener) {
        Log.d(TAG, "Do sign up");
        if (mAuth != null) {
            mAuth.createUserWithEmailAndPassword(account.getEmail(), pwd).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        Log.d(TAG, "createUserWithEmail:success");
                        // A successful createUserWithEmailAndPassword also signs the new user in,
                        // which is why getCurrentUser returns that account here.
                        final FirebaseUser user = mAuth.getCurrentUser();
                        Log.d(TAG, "verify email");
                        user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "Succesfully sent an email verification request");
                                    createProfile(account, listener);

                                } else {
                                    Log.e(TAG, " email send error msg is " + task.toString());
                                    user.delete();
                                    if (listener != null) {
                                        listener.onFailure("Unable to send email to registered email. Please check if this is valid email and register again");
                                    }

                                }
                            }
                        });


                    } else {
                        // The error message is read from the failed task's exception without a
                        // fallback text.
                        String errormsg = task.getException().getMessage();
                        if (listener != null) {
                            listener.onFailure(errormsg);
                        }
                    }

                }
            });


        }
    }

    /**
     * Asks Firebase to email a reset link to the address. The listener receives either a fixed
     * success text or the exception message, which falls back to a default. When mAuth is null,
     * nothing is sent and the listener is not called.
     */
    public void forgotPassword(String email, final ResponseListener listener) {
        Log.d(TAG, "Forgot password");
        if (mAuth != null) {
            mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, "Successfully sent password reset email. Please select the link for changing the password");
                        }
                    } else {
                        String errormsg = "Unable to send password reset link. Please try again later";
                        if (task.getException() != null && task.getException().getMessage() != null) {
                            errormsg = task.getException().getMessage();
                        }
                        if (listener != null) {
                            listener.onFailure(errormsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Signs in with email and password. On success the listener receives the FirebaseUser itself.
     * On failure it receives the exception message, or "failed to login" when there is no
     * exception. The callback is scoped to the given activity.
     */
    public void signin(Activity act, String email, String password, final ResponseListener listener) {
        Log.d(TAG, "Do sign in");
        if (mAuth != null) {

            // Starting the firebase communication
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInWithEmail:success");

                        FirebaseUser user = mAuth.getCurrentUser();
                        if (listener != null) {
                            listener.onSuccess(Constants.RESULT_SUCCESS, user);
                        }
                    } else {
                        Log.w(TAG, "createUserWithEmail:failure", task.getException());
                        String errormsg = "failed to login";
                        if (task.getException() != null) {
                            errormsg = task.getException().getMessage();
                        }
                        if (listener != null) {
                            listener.onFailure(errormsg);
                        }
                    }

                }
            });


        }

    }


    /**
     * Writes the ServiceType under SERVICE_NAME_LIST/<group_key>, replacing any existing group
     * with that key. fetchServiceTypeList listeners pick up the new child.
     */
    public void addServiceGroup(final ServiceType service, final ResponseListener listener) {
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("SERVICE_NAME_LIST");
        myRef.child(service.getGroup_key()).setValue(service).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "success");
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("Unable to add group");
                    }
                }
            }
        });
    }

    /**
     * Queries merchants whose merchant_shop_status equals 1.0 and adds each one within 5 km of
     * lat/longt to DataHolder, together with its key and distance. The email argument is not read.
     * Success is reported after the scan, even when no merchant qualified.
     */
    public void fetchMerchants(final String email, final double lat, final double longt, final ResponseListener listener) {
        FirebaseDatabase database=FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("MERCHANTS");
        // Status is matched as the number 1.0; every open merchant is checked for distance.
        myRef.orderByChild("merchant_shop_status").equalTo(1.0).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot post : dataSnapshot.getChildren()) {
                      try{

                        MerchantInfo info= post.getValue(MerchantInfo.class);
                        Log.d("HomeDelivery1",String.valueOf(info.getMerchant_shop_home_delivaryAvalible()));

                        if(info!=null){
                            // Distance in kilometres from the caller's position to the merchant's
                            // stored coordinates. For example, 4.9 is kept and 5.0 is not, because
                            // the test is strictly less than.
                            float distance= Utils.distanceinKm(lat, longt,info.getMerchant_latitude(),info.getMerchant_longitude());
                            // Only merchants within 5 km are kept
                            if(distance<5.0F){
                                // The merchant key is the node name, so it is copied onto the
                                // object for later lookups.
                                info.setMerchantkey(post.getKey());
                                info.setDistance(distance);
                                DataHolder.getInstance().addMerchantInfo(info);
                            }
                        }
                      }
                      catch (DatabaseException e){
                        // A record that can't be read is skipped; the others are still checked.
                        e.printStackTrace();
                      }
                    }

                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFailure("Unable to read data");
                }
            }
        });

    }


    /**
     * Reads PRODUCT_LIST/<userid> once and adds every product to DataHolder. Unlike
     * fetchMerchantItemDetails, it does not set product_id from the key. Success is reported after
     * the loop, even for an empty list.
     */
    public void fetchProductlist(final String userid, final ResponseListener listener) {
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");
        myRef.child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received product list");
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    ProductInfo info = post.getValue(ProductInfo.class);
                    Log.d(TAG, "Adding product");
                    if (info != null) {
                        DataHolder.getInstance().setProductListForMerchant(userid, info);
                    }

                }
                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFailure("Unable to read data");
                }
            }
        });
    }

    /**
     * Writes the whole mphotolist to SERVICE_DATA_LIST/<providerid>/photos, replacing the stored
     * list. groupkey is not used in the path. The result is only logged.
     */
    private void updateProviderPhotoPath(String groupkey,final String providerid) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");
        Log.d(TAG, "Photolist size is "+mphotolist.size());
        myRef.child(providerid).child("photos").setValue(mphotolist).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "pthot path updated");
                } else {
                    Log.d(TAG, "photo path update unsuccessfull");
                }
            }
        });
    }

    /**
     * Walks mPhotos once. A photo that already has an output file keeps that path. Any other photo
     * is uploaded to a new service/<group>/<user>/ path, and its path is added when its upload
     * succeeds. Only the callback of the photo at the final list position writes the gathered list
     * and reports to the listener.
     */
    private void uploadProviderPhotos(final Context context, final String userid, final RegisteredServices provider, List<PhotoCaptured> mPhotos, final ResponseListener listener) {
        int i = 0;
        mphotolist.clear();
        Log.d(TAG, "Uploading photos: "+mPhotos.size());
        for (PhotoCaptured photo: mPhotos) {
            if (photo.getOutputfile() == null) {
                Log.d(TAG, "New image");
                Date date = new Date();
                // The index is appended after the seconds without a separator, so photos taken in
                // the same second get distinct names within one run.
                String filename = "img_"+date.getMonth()+"_"+date.getDay()+"_"+date.getHours()+"_"+date.getSeconds()+i+".png";
                final String outputpath = "service/"+provider.getGroup_key()+"/" + userid + "/" + filename;
                // i counts every photo, including kept ones, so "last" means the final position in
                // mPhotos, not the final photo being uploaded.
                if (i < mPhotos.size() - 1) {
                    ImageUploadHelper.getInstance().uploadImage(context, photo.getInputfilePath(), null, outputpath, new ImageUploadListener() {
                        @Override
                        public void onImageUploaded(Object response) {
                            mphotolist.add(outputpath);
                            Log.d(TAG, "uploaded image image");
                        }

                        @Override
                        public void onImageUploadFailed(String error) {

                        }
                    });
                } else {
                    // The last photo's callback stores the collected paths and reports completion
                    ImageUploadHelper.getInstance().uploadImage(context, photo.getInputfilePath(), null, outputpath, new ImageUploadListener() {
                        @Override
                        public void onImageUploaded(Object response) {
                            Log.d(TAG, "uploaded last photo");
                            mphotolist.add(outputpath);
                            updateProviderPhotoPath(provider.getGroup_key(),userid);
                            if (listener != null) {
                                listener.onSuccess(Constants.RESULT_SUCCESS, "Created Provider succesfully");
                            }
                        }

                        @Override
                        public void onImageUploadFailed(String error) {
                            if (listener != null) {
                                listener.onFailure("Provider created succesfully. But Unable to upload all photos");
                            }
                        }
                    });
                }

                i++;
            } else {
                mphotolist.add(photo.getOutputfile());
                i++;
            }
        }


    }


        /**
         * Puts the file at uri into Storage at filePath and returns early when uri is null.
         * Success, failure and progress are only logged. context, userid, provider and listener
         * are not read, so callers get no upload result from here.
         */
        private void uploadProviderLogo(final Context context, final String userid,final RegisteredServices provider, Uri uri, final ResponseListener listener,String filePath) {
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();

            final String outputpath = filePath;
            StorageReference riversRef = storageReference.child(outputpath);

            if (uri == null) {
                return;
            }



            riversRef.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.d("Image", "2");
                            Log.d("Image", exception.toString());

                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.d("Image", "3");
                            Log.d("Image", taskSnapshot.toString());
                        }
                    });


    }


    /**
     * Also updates the cached account when one is loaded; on sign-up it is not. The database
     * write is not awaited.
     */
    private void updateProviderDetailsPath(String userid,String path){
        Log.d(TAG,"updating service path: "+path+"  userid:" +userid);
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("USERS");


        myRef.child(userid).child("service_key_path").setValue(path);

        if (DataHolder.getInstance().getmAccountDetails() != null) {
            DataHolder.getInstance().getmAccountDetails().setService_key_path(path);
        }

    }


    /**
     * Computes the photo paths first, replaces SERVICE_DATA_LIST/<group>/<userid> with the
     * provider, then starts the logo and photo uploads. A photo that already has an output file
     * keeps that path, and new photos get fresh names. The path argument is not read.
     */
    public void updateProvider(final Context context, final String path, final String userid, final RegisteredServices provider, List<PhotoCaptured> mPhotos, final Uri logo, final ResponseListener listener){
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");


        List<String> photos = new ArrayList<>();
        if (mPhotos != null) {
            Date date = new Date();
            for (int i = 0; i < mPhotos.size(); i++) {
                // Filenames join month, day, hour and second with the loop index appended straight
                // after the seconds, with no separator. Date.getMonth is zero-based and
                // Date.getDay is the day of the week. For example, 14:xx:07 on a Tuesday in May
                // with i = 1 gives "img_4_2_14_71.png". A photo stored before keeps its path.
                String filename = "img_"+date.getMonth()+"_"+date.getDay()+"_"+date.getHours()+"_"+date.getSeconds()+i+".png";

                String outputpath = "service/" + provider.getGroup_key()+"/"+userid+"/"+filename;
                if (mPhotos.get(i).getOutputfile() != null) {
                    outputpath = mPhotos.get(i).getOutputfile();
                }
                photos.add(outputpath);
                // The chosen path is stored back on the photo, so the upload loop below writes
                // each file to the same path listed in the record.
                mPhotos.get(i).setOutputfile(outputpath);
            }
        }
        provider.setPhotos(photos);
        myRef.child(provider.getGroup_key()).child(userid).setValue(provider).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (logo != null) {
                        // The logo goes to service/<group>/<user>/<user>.png. For group g1 and
                        // user u1 that is service/g1/u1/u1.png, the same path on every update.
                        String filePath= "service/"+provider.getGroup_key()+"/"+userid + "/"+userid+".png";
                        uploadProviderLogo(context, userid, provider, logo, listener,filePath);
                    }
                    if (mPhotos != null && mPhotos.size() > 0) {
                        Date date = new Date();
                        for (int i = 0; i < mPhotos.size(); i++) {

                            // Every photo is uploaded again, including ones that kept an earlier
                            // path, each to the output path set above.
                            uploadProviderLogo(context, userid, provider, mPhotos.get(i).getInputfilePath(), listener,mPhotos.get(i).getOutputfile());
                        }

                    }
                    // This success is sent once, as soon as the database write completes, without
                    // waiting for the logo or photo uploads started above.
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "Updated succesfully");
                    }

                } else {
                    if (listener != null) {
                        listener.onFailure("Unable to update provider");
                    }
                }

            }
        });



    }

    /**
     * Like updateProvider, except that every photo gets a new path, even one that already had an
     * output file. After the record is written, the provider's key is also saved on the user's
     * profile so fetchServiceProviderProfile can find it. The uploads are started, and success is
     * reported without waiting for them.
     */
    public void createServiceProvider(final Context context, final String userid, final RegisteredServices provider, List<PhotoCaptured> mPhotos, final Uri logo, final ResponseListener listener) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");

        List<String> photos = new ArrayList<>();
        if(mPhotos!=null) {
            Date date = new Date();
            for (int i = 0; i < mPhotos.size(); i++) {
                String filename = "img_"+date.getMonth()+"_"+date.getDay()+"_"+date.getHours()+"_"+date.getSeconds()+i+".png";

                String outputpath = "service/" + provider.getGroup_key()+"/"+userid+"/"+filename;
                photos.add(outputpath);
                mPhotos.get(i).setOutputfile(outputpath);

            }
        }
        provider.setPhotos(photos);
        Gson gson = new Gson();
        // Logs the provider as JSON, including the photo paths just assigned, before the write.
        Log.d("ServiceProvider",gson.toJson(provider).toString());
        myRef.child(provider.getGroup_key()).child(userid).setValue(provider).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The provider's key is the path fetchServiceProviderProfile matches.
                    updateProviderDetailsPath(userid, userid);
                    if (logo != null) {
                        String filePath= "service/"+provider.getGroup_key()+"/"+userid + "/"+userid+".png";
                        uploadProviderLogo(context, userid, provider, logo, listener,filePath);
                    }
                    if (mPhotos != null && mPhotos.size() > 0) {
                        Date date = new Date();
                        for (int i = 0; i < mPhotos.size(); i++) {

                            uploadProviderLogo(context, userid, provider, mPhotos.get(i).getInputfilePath(), listener,mPhotos.get(i).getOutputfile());
                        }

                    }
                    if (listener != null) {
                        listener.onSuccess(Constants.RESULT_SUCCESS, "Created Provider succesfully");
                    }
                } else {
                    if(listener!=null){
                        listener.onFailure("Unable to create provider");
                    }
                }
            }
        });
    }

    /**
     * Writes image_path at SERVICE_DATA_LIST/<userid>, directly under the root list rather than
     * under a group. The write is not awaited.
     */
    public void updateServiceProviderImagePath(String userid, String pathval) {
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");
        myRef.child(userid).child("image_path").setValue(pathval);
    }


    /**
     * Attaches one child listener to SERVICE_NAME_LIST on the first call, and each group that
     * arrives is added to DataHolder. Later calls attach nothing and just report "Success". Events
     * go to the listener captured at the first call, not to the mDataListeners entry. Cancellation
     * is ignored.
     */
    public void fetchServiceTypeList(final ResponseItemListener listener) {
        Log.d(TAG, "fetch service type list");
        final String key = "SERVICE_NAME_LIST";
        if (mChildEventListeners.get(key) == null) {
            mDataListeners.put(key, listener);
            mChildEventListeners.put(key, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "Received product list");
                    ServiceType info = dataSnapshot.getValue(ServiceType.class);
                    if (info != null) {
                        DataHolder.getInstance().addServicename(info);
                    }
                    if (listener != null) {
                        listener.onItemAdded("Success");
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            DatabaseReference dbref = FirebaseDatabase.getInstance().getReference("SERVICE_NAME_LIST");
            mDbReferences.put(key, dbref);

            dbref.addChildEventListener(mChildEventListeners.get(key));
        } else if (listener != null) {
            listener.onItemAdded("Success");
        }


    }

    /**
     * Reads SERVICE_DATA_LIST/<key> once, where key is a group, and adds each provider under it to
     * DataHolder for that group. Unlike fetchServiceProviderProfile, it does not set user_id from
     * the node key. Success follows the loop.
     */
    public void fetchServiceSpecificList(final String key, final ResponseListener listener) {
        Log.d(TAG, "fetch service type list");
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("SERVICE_DATA_LIST");
        Query myquery = myRef.child(key);
        myquery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received product list");
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    RegisteredServices info = post.getValue(RegisteredServices.class);
                    if (info != null) {
                        DataHolder.getInstance().addServiceProvider(key, info);
                    }
                }
                if (listener != null) {
                    listener.onSuccess(Constants.RESULT_SUCCESS, "Success");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFailure("Unable to read data");
                }
            }
        });
    }


    /**
     * Sends a single GET to the Google Geocoding endpoint and hands the whole JSON reply to the
     * listener with code 0. On error it returns the server's body when that body parses as JSON,
     * and a fixed message otherwise.
     */
    public void fetchLocationAddress(String url,double lat, double lng,final ResponseListener listener) {
        // Coordinates are formatted with %f in Locale.US, giving six decimal places with a point.
        // The url argument is not used.
        String urlString =String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true", lat, lng);
        Log.d(TAG, "fetch the LOcation Address:"+urlString);
        JsonObjectRequest jsonOnjectRequest = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {


                    if (listener != null) {
                        // The raw response object is passed on unparsed, so the caller has to read
                        // the results and status fields itself.
                        listener.onSuccess(0, response);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure("Exception occured");
                    }
                }


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error with a body returns that body as text when it is valid JSON.
                // Errors without a response, such as no connection, get the fixed message below.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    String errorMsg = "";
                    try {
                        responseBody = new String(error.networkResponse.data, "utf-8");

                        // The body is parsed only to check that it is JSON. A JSONException
                        // switches errorMsg to the fixed text.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        errorMsg=responseBody;


                    } catch (UnsupportedEncodingException e) {
                        errorMsg= "Error Occured while Join Event";
                        e.printStackTrace();
                    } catch (JSONException e) {
                        errorMsg= "Error Occure while Join Event";
                        e.printStackTrace();
                    } finally {
                        if (listener != null) {
                            if (errorMsg== null) {
                                errorMsg= "Unable to Join Event";
                            }
                            listener.onFailure(errorMsg);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onFailure("Unable to Join Event");
                    }
                }


            }
        });
        // Zero retries with a backoff multiplier of 1, so a failed request goes straight to the
        // error listener rather than being sent again.
        jsonOnjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        // The request joins the app-wide Volley queue held by Appcontroller, which runs it and
        // calls back on the main thread.
        Appcontroller.getInstance().addToRequestQueue(jsonOnjectRequest);
    }

    /**
     * Removes every child and value listener from the reference it was recorded with, then clears
     * all four maps in finally, even if a removal throws. After this, the next call to any
     * listening fetch method attaches a new listener.
     */
    public void unregisterListeners(){
        Log.d(TAG, "Remove all the listeners");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        try {
            // The keys are only read here, and the maps are cleared afterwards in finally, so they
            // are not modified while being iterated.
            for (String listkey : mChildEventListeners.keySet()) {
                ChildEventListener listener = mChildEventListeners.get(listkey);
                // Each listener is removed where it was attached.
                DatabaseReference dbref = mDbReferences.containsKey(listkey) ? mDbReferences.get(listkey) : root;
                if (listener != null) {
                    dbref.removeEventListener(listener);
                }
            }

            for (String listkey : mValueEventListeners.keySet()) {
                ValueEventListener listener = mValueEventListeners.get(listkey);
                DatabaseReference dbref = mDbReferences.containsKey(listkey) ? mDbReferences.get(listkey) : root;
                if (listener != null) {
                    dbref.removeEventListener(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            mChildEventListeners.clear();
            mValueEventListeners.clear();
            mDataListeners.clear();
            mDbReferences.clear();
        }

    }



}
