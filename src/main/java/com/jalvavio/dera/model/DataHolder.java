/*
 * Process-wide in-memory cache held as one eagerly built static instance, reached through
 * getInstance. It keeps the signed-in user's account, key, apartment and profile bitmap, the
 * current merchant and provider selections, and lists of merchants, service types, products,
 * service providers and orders. Products, providers and orders are grouped in HashMaps by a string
 * key. The add methods create a key's list on first use, so lookups return null for keys never
 * added. Update methods find a cached item by id ignoring case and copy fields into it in place.
 * No method is synchronized.
 */
package com.jalvavio.dera.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataHolder {

    /**
     * Created when the class initializes; the constructor is private, so getInstance always
     * returns this same object.
     */
    private static final DataHolder ourInstance = new DataHolder();
    private UserAccount mAccountDetails;
    private List<MerchantInfo> mMerchantList = new ArrayList<>();
    //MerchantKey and ProductList of that key
    private HashMap<String, List<ProductInfo>> mProductList = new HashMap<>();
    //servicekey and ServiceProvierList of that key
    private HashMap<String, List<RegisteredServices>> mServiceProviders = new HashMap<>();
    private HashMap<String,List<OrderDetails>> mOrderList = new HashMap<>();
    /**
     * Order ids known to the cache. removeOrder acts only on ids found here, and only addOrderIds
     * fills this set. An order added through setOrderListForMerchant alone is therefore never
     * removed by removeOrder.
     */
    private  Set<String> mOrderKeys = new HashSet<>();
    //Currently selected provider.
    private RegisteredServices mCurrentSelectedProvider;
    //Cache currently selected merchant.
    private MerchantInfo mCurrentMerchantInfo;
    private List<ServiceType> mServiceList = new ArrayList<>();
    private String mUserKey;
    private ApartmentInfo mCurrentUserApartment;
    private Bitmap mCurrentUserProfileImage;

    public UserAccount getmAccountDetails() {
        return mAccountDetails;
    }

    public void setmAccountDetails(UserAccount mAccountDetails) {
        this.mAccountDetails = mAccountDetails;
    }

    private DataHolder(){}

    public static DataHolder getInstance(){
        return ourInstance;
    }

    public void addMerchantInfo(MerchantInfo info){
        mMerchantList.add(info);
    }
    public MerchantInfo getMerchantInfo(int index){
        return mMerchantList.get(index);
    }
    public void clearMerchantList(){
        mMerchantList.clear();
    }
    /**
     * Returns the live list, so changes made by the caller change the cache directly.
     */
    public List<MerchantInfo> getmMerchantList() {
        return mMerchantList;
    }

    public void setmMerchantList(List<MerchantInfo> mMerchantList) {
        this.mMerchantList = mMerchantList;
    }

    public String getmUserKey() {
        return mUserKey;
    }

    public void setmUserKey(String mUserKey) {
        this.mUserKey = mUserKey;
    }

    /**
     * Appends to the key's list, first creating and registering an empty ArrayList if the key is
     * new; adding the same product twice stores it twice.
     */
    public void setProductListForMerchant(String key,ProductInfo info){
        List<ProductInfo> mlist = mProductList.get(key);
        if(mlist==null) {
            mlist = new ArrayList<>();
            mProductList.put(key, mlist);
        }
        mlist.add(info);
    }
    //Clear all product data
    public void clearMerchantProductList(){
        mProductList.clear();
    }
    /**
     * Null for a key never added, or for one removed by a clear call.
     */
    public List<ProductInfo> getProductListForMerchant(String key){
        return mProductList.get(key);
    }
    /**
     * Looks up the first product whose id equals productid ignoring case, so "AB1" matches "ab1".
     * It then overwrites availability, name, group, detail, cost and image path on that cached
     * object from info. Nothing happens when the key or the id is missing.
     */
    public void updateItemForMerchant(String userid, String productid, ProductInfo info){
        List<ProductInfo> mlist = mProductList.get(userid);
        if(mlist!=null){
            Iterator<ProductInfo> iterator = mlist.iterator();
            while(iterator.hasNext()){
                ProductInfo item = iterator.next();
                if(item.getProduct_id().equalsIgnoreCase(productid)){
                    item.setItem_available(info.isItem_available());
                    item.setItem_name(info.getItem_name());
                    item.setGroup_name(info.getGroup_name());
                    item.setItem_detail(info.getItem_detail());
                    item.setItem_cost(info.getItem_cost());
                    item.setImage_path(info.getImage_path());
                    break;
                }
            }
        }
    }
    //remove items of a given merchant.
    public void clearProductListfor(String key){
        if(mProductList.containsKey(key)){
            mProductList.remove(key);
        }
    }
    //clear everything
    public void clearAllProducts(){
        mProductList.clear();
    }

    public void addServicename(ServiceType service){
        mServiceList.add(service);
    }
    public void getServiceName(int index){
        mServiceList.get(index);
    }
    public List<ServiceType> getServiceTypeLis(){
        return mServiceList;
    }

    public void addServiceProvider(String key,RegisteredServices services){
        List<RegisteredServices> mlist = mServiceProviders.get(key);
        if(mlist==null) {
            mlist = new ArrayList<>();
            mServiceProviders.put(key, mlist);
        }
        mlist.add(services);
    }
    public List<RegisteredServices> getServiceProviders(String key){
        return mServiceProviders.get(key);
    }
    
    /**
     * Empties the lists and maps and drops the selected provider and profile bitmap. The account
     * details, user key, current merchant and apartment are kept until they are set again.
     */
    public void clearAll(){
        mOrderList.clear();
        mServiceProviders.clear();
        mProductList.clear();
        mCurrentSelectedProvider=null;
        mCurrentUserProfileImage = null;
        mMerchantList.clear();
        mServiceList.clear();
        mOrderKeys.clear();
    }

    public RegisteredServices getmCurrentSelectedProvider() {
        return mCurrentSelectedProvider;
    }

    public void setmCurrentSelectedProvider(RegisteredServices mCurrentSelectedProvider) {
        this.mCurrentSelectedProvider = mCurrentSelectedProvider;
    }

    public MerchantInfo getmCurrentMerchantInfo() {
        return mCurrentMerchantInfo;
    }

    public void setmCurrentMerchantInfo(MerchantInfo mCurrentMerchantInfo) {
        this.mCurrentMerchantInfo = mCurrentMerchantInfo;
    }

    public HashMap<String, List<OrderDetails>> getmOrderList() {
        return mOrderList;
    }

    /**
     * Swaps the map without touching mOrderKeys, so the id set may still list orders the new map
     * lacks, or miss ones it has.
     */
    public void setmOrderList(HashMap<String, List<OrderDetails>> mOrderList) {
        this.mOrderList = mOrderList;
    }
    public void addOrderIds(String orderid){
        mOrderKeys.add(orderid);
    }
    public boolean containsOrderKey(String orderid){
        return mOrderKeys.contains(orderid);
    }
    /**
     * Returns at once if orderkey is not in mOrderKeys. Otherwise it drops the id first, then
     * removes the first order under merchantid whose id matches ignoring case. For ids {"o2"} and
     * list [o1, o2], index becomes 1 and o2 is removed. If merchantid has no list, the loop
     * condition stops at once and only the id is dropped.
     */
    public void removeOrder(String merchantid,String orderkey){
        if(mOrderKeys.contains(orderkey)){
            mOrderKeys.remove(orderkey);
        }else{
            return;
        }
        List<OrderDetails> mlist = mOrderList.get(merchantid);
        int index = -1;
        for(int i =0;mlist != null && i<mlist.size();i++){
            OrderDetails item = mlist.get(i);
            if(item.getId().equalsIgnoreCase(orderkey)){
                index = i;
                break;
            }
        }
        if(index >= 0){
            mlist.remove(index);
        }

    }
    public void setOrderListForMerchant(String key, OrderDetails info){
        List<OrderDetails> mlist = mOrderList.get(key);
        if(mlist==null) {
            mlist = new ArrayList<>();
            mOrderList.put(key, mlist);
        }
        mlist.add(info);
    }

    public List<OrderDetails> getOrderListFOrMerchant(String userid){
        return mOrderList.get(userid);
    }
    /**
     * Overwrites items, status, total cost, order_from and merchant name on the first order whose
     * id matches ignoring case. Other fields keep their cached values, and a missing key or id
     * changes nothing.
     */
    public void updateOrderForMerchant(String userid, String orderid, OrderDetails info){
        List<OrderDetails> mlist = mOrderList.get(userid);
        if(mlist!=null){
            Iterator<OrderDetails> iterator = mlist.iterator();
            while(iterator.hasNext()){
                OrderDetails item = iterator.next();
                if(item.getId().equalsIgnoreCase(orderid)){
                    item.setItems(info.getItems());
                    item.setOrder_status(info.getOrder_status());
                    item.setOrder_total_cost(info.getOrder_total_cost());
                    item.setOrder_from(info.getOrder_from());
                    item.setMerchant_name(info.getMerchant_name());
                    break;
                }
            }
        }
    }

    public ApartmentInfo getmCurrentUserApartment() {
        return mCurrentUserApartment;
    }

    public void setmCurrentUserApartment(ApartmentInfo mCurrentUserApartment) {
        this.mCurrentUserApartment = mCurrentUserApartment;
    }

    public Bitmap getmCurrentUserProfileImage() {
        return mCurrentUserProfileImage;
    }

    public void setmCurrentUserProfileImage(Bitmap mCurrentUserProfileImage) {
        this.mCurrentUserProfileImage = mCurrentUserProfileImage;
    }
}
