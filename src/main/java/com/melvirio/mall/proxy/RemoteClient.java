/*
 * Lazily creates one shared RemoteClient and, on first request, one instance each of the order,
 * store and member services.
 */
package com.melvirio.mall.proxy;

public class RemoteClient {
	private static RemoteClient mRemoteClient = null;
	private StoreService mStoreService = null;
	private MemberService mMemberService = null;
	private OrderService mOrderService = null;
	private RemoteClient() {
	}
	
	public static RemoteClient getInstance() {
		// Created on the first call; every later call returns the same object.
		if(mRemoteClient == null) {
			mRemoteClient = new RemoteClient();
		}
		return mRemoteClient;
	}
	
	public OrderService getOrderService() {
		// The service is built on first use and reused after that, so its instance state is shared
		// by every caller.
		if(mOrderService == null) {
			mOrderService = new OrderService();
		}
		return mOrderService;
	}
	
	public StoreService getStoreService() {
		if(mStoreService == null) {
			mStoreService = new StoreService();
		}
		return mStoreService;
	}
	
	public MemberService getMemberService() {
		if(mMemberService == null) {
			mMemberService = new MemberService();
		}
		return mMemberService;
	}
}
