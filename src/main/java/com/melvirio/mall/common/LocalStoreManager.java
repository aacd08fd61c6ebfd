/*
 * Keeps the chosen store and the default address in a process-wide singleton, saves them as
 * strings through SharedPreferencesUtil and signals changes through the content resolver.
 * initialize() must run before the getters return saved values, because it is what parses the
 * stored strings back with Gson. The setters write through at once, while noticeChanged() is
 * separate, so callers decide when observers hear of a change. Each observer gets a message with
 * what 1 on its own Handler.
 */
package com.melvirio.mall.common;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.util.StringUtil;

public class LocalStoreManager {

    private static LocalStoreManager manager;
    /**
     * Used only as the key for notifyChange and for the observers registered in this class.
     */
    public static final Uri CHANGED = Uri.parse("content://com.melvirio.mall/storechanged");
    public static final int NONE = 0;
    public static final int STORE = 1;
    public static final int ADDRESS = 2;

    private Context mContext;

    // 门店的信息
    private StoreInfo mDefaultStore;

    // 地址的信息
    private AddressBase mDefaultAddress;

    // 当前门店是从哪里选择的  0 什么也不是 1 门店 2地址
    private int mType = ADDRESS;


    /**
     * The context from the first call is kept for all later calls. MallApplication passes the
     * application context.
     */
    public static LocalStoreManager from(Context context){

        if (null == manager){
            manager = new LocalStoreManager(context);
        }
        return manager;
    }

    public StoreInfo getDefaultStore() {
        return mDefaultStore;
    }

    /**
     * A null store clears the field but leaves the saved string as it was, so the old store comes
     * back on the next initialize().
     */
    public void setDefaultStore(StoreInfo defaultStore) {
        mDefaultStore = defaultStore;
        if(mDefaultStore != null) {
            SharedPreferencesUtil.writeString(mContext, "store", mDefaultStore.toString());
        }
    }

    public AddressBase getDefaultAddress() {
        return mDefaultAddress;
    }

    public void setDefaultAddress(AddressBase defaultAddress) {
        mDefaultAddress = defaultAddress;

        if (mDefaultAddress != null) {
            // The value is saved via toString() and read back as JSON by Gson. The round trip
            // works only if that string is JSON that Gson can parse.
            SharedPreferencesUtil.writeString(mContext, "address", mDefaultAddress.toString());
        }else {
            // An empty string makes loadData skip the address on the next launch.
            SharedPreferencesUtil.writeString(mContext, "address", "");
        }
    }

    /**
     * The type lives only in memory, so it resets to ADDRESS when the process restarts.
     */
    public int getType() { return mType; }
    public void setType(int type){ mType = type; }

    private LocalStoreManager(Context mContext){
        this.mContext = mContext;
    }

    public void initialize(){

        loadData();
    }

    private void loadData(){

        // 首先读取门店相关的信息
        String store = SharedPreferencesUtil.readString(mContext, "store");
        if(!StringUtil.isEmpty(store)){
            Gson gson = new Gson();
            mDefaultStore = gson.fromJson(store, new TypeToken<StoreInfo>(){}.getType());
        }

        // 地址相关信息
        String address = SharedPreferencesUtil.readString(mContext, "address");
        if (!StringUtil.isEmpty(address)){
            Gson gson = new Gson();
            mDefaultAddress = gson.fromJson(address,new TypeToken<AddressBase>(){}.getType());
        }
    }



    public StoreContentObserver registerObserver(Handler handler){

        StoreContentObserver observer = new StoreContentObserver(handler);

        // Passing true as notifyForDescendants means changes to sub-URIs of CHANGED also reach the
        // observer.
        mContext.getContentResolver().registerContentObserver(CHANGED,true,observer);
        return observer;
    }

    public void unregisterObserver(ContentObserver observer){

        if (null != observer){
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public void noticeChanged(){

        mContext.getContentResolver().notifyChange(CHANGED,null);
    }


    public class StoreContentObserver extends ContentObserver{


        private Handler mHandler = null;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public StoreContentObserver(Handler handler) {
            // ContentObserver runs onChange on the given handler's thread, or on a binder thread
            // when the handler is null.
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mHandler != null) {
                // The message carries selfChange as a Boolean in obj, under what code 1.
                Message msg = mHandler.obtainMessage(1);
                msg.obj = selfChange;
                mHandler.sendMessage(msg);
            }

        }
    }
}
