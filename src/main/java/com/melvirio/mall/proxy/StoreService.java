/*
 * Wraps store, product, search and feedback server endpoints as asynchronous xUtils HTTP calls,
 * and each call reports its outcome to the caller through an Android Handler. A request method
 * fills the parameter set inherited from BaseService, URL-encodes it into a data query value
 * (feedback puts it in a POST body field instead), builds the URL with getPath and sends the
 * request. Both callbacks hand off to handleResponse. A failure passes the HttpException, and a
 * success passes the raw body with a Gson TypeToken naming the DataResult shape expected from that
 * endpoint. The parameter set lives on the instance, so most methods call clearParams before
 * adding their own values and read them back with getParams just before sending.
 */
package com.melvirio.mall.proxy;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.entity.BannerExt;
import com.melvirio.mall.entity.CategoryProduct;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.FeedbackType;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.entity.ProductDetail;
import com.melvirio.mall.entity.SearchKey;
import com.melvirio.mall.entity.StoreArea;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.util.URLEncoderUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class StoreService extends BaseService{
	
	/**
	 * Builds the request URL, and the system property mall.server, when set, replaces
	 * ProxyConfig.Address.STORE as the base. For methodName "getStoreDetail" and params "x" the
	 * result is base + "/" + VERSION + "/getStoreDetail?from=" + DEVICE + "&version=" +
	 * DEVICE_VERSION + "&data=x".
	 */
	@Override
	protected String getPath(String methodName,String params){
		StringBuilder path = new StringBuilder();
		path.append(System.getProperty("mall.server", ProxyConfig.Address.STORE));
		path.append(String.format("/%s/%s", ProxyConfig.VERSION,methodName));
		path.append(String.format("?from=%s&version=%s", ProxyConfig.DEVICE,ProxyConfig.DEVICE_VERSION));
		// The data query is appended only when StringUtil.isEmpty says params has content, so
		// parameterless calls carry only from and version. Params is inserted exactly as given, so
		// callers must encode it first.
		if(!StringUtil.isEmpty(params))
			path.append(String.format("&data=%s", params));
		return path.toString();
	}
	
	/**
	 * Sends the two coordinates and expects a single StoreInfo wrapped in DataResult.
	 */
	public void getNearByStore(double longitude,double latitude,final Handler handler){
		clearParams();
		addParams("longitude",longitude);
		addParams("latitude",latitude);
		
		// The parameter set is URL-encoded here because getPath inserts it unchanged into the
		// query string.
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getNearByStore",json);
		// This method creates a fresh HttpUtils, while several other methods reuse the one from
		// getHttpUtils.
		HttpUtils http = new HttpUtils();
		// send returns before the response arrives, and the Handler learns the result later
		// through handleResponse on one of the two callbacks.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<StoreInfo>>(){}.getType());
			}
		});
	}
	
	/**
	 * Looks a store up by numeric store_id, and the reply is parsed as one StoreInfo, the same
	 * type the nearby lookup uses.
	 */
	public void getStoreDetail(int storeId,final Handler handler){
		clearParams();
		addParams("store_id",storeId);		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getStoreDetail",json);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<StoreInfo>>(){}.getType());
			}
		});
	}
	
	/**
	 * Token and imei are optional here and are left out of the payload when empty. The reply is
	 * parsed as a list of StoreArea.
	 */
	public void getAllStore(double longitude,double latitude,String token,String imei,final Handler handler){
		clearParams();
		addParams("longitude",longitude);
		addParams("latitude",latitude);
		if(!StringUtil.isEmpty(token))
			addParams("token",token);
		if(!StringUtil.isEmpty(imei))
			addParams("imei",imei);
		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getAllStore",json);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<StoreArea>>>(){}.getType());
			}
		});
	}
	
	/**
	 * Token and imei go to addParams with no emptiness check, unlike getAllStore. The reply is a
	 * list of Product.
	 */
	public void getProductByStore(String storeCode,String token,String imei,final Handler handler){
		clearParams();
		addParams("store_code",storeCode);
		addParams("token",token);
		addParams("imei",imei);
		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getProductByStore",json);
		HttpUtils http = getHttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<Product>>>(){}.getType());
			}
		});
	}
	
	/**
	 * Takes the same parameters as getProductByStore, but the reply is parsed as a list of
	 * CategoryProduct entries.
	 */
	public void getProductByCategory(String storeCode,String token,String imei,final Handler handler){
		clearParams();
		addParams("store_code",storeCode);
		addParams("token",token);
		addParams("imei",imei);
		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getProductByCategory",json);
		HttpUtils http = getHttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<CategoryProduct>>>(){}.getType());
			}
		});
	}
	
	/**
	 * Sends only store_code, and the reply is parsed as a list of BannerExt.
	 */
	public void getPromotionBar(String storeCode,final Handler handler){
		clearParams();
		addParams("store_code",storeCode);
		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath("getPromotionBar",json);
		HttpUtils http = getHttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<BannerExt>>>(){}.getType());
			}
		});
	}
	
	/**
	 * methodName becomes the endpoint path segment directly, so one method serves several
	 * promotion endpoints. Every endpoint called this way must return a list of Product, because
	 * the TypeToken is fixed.
	 */
	public void getPromotionProduct(String methodName,String storeCode,String token,String imei,final Handler handler){
		clearParams();
		addParams("store_code",storeCode);
		if(!StringUtil.isEmpty(token))
			addParams("token",token);
		if(!StringUtil.isEmpty(imei))
			addParams("imei",imei);
		
		String json = URLEncoderUtil.getURLEncoder(getParams());
		String url = getPath(methodName,json);
		HttpUtils http = getHttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<Product>>>(){}.getType());
			}
		});
	}
	
	//意见反馈类型
	public void getFeedbackType(final Handler handler){
		// No parameters are added and clearParams is not called. The single-argument getPath
		// overload from BaseService builds the URL for getSuggest.
		String url = getPath("getSuggest");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				handleResponse(handler, json,new TypeToken<DataResult<List<FeedbackType>>>(){}.getType());
			}
		});
	}
	
	//提交意见反馈
	public void addFeedback(String content,String contact,int type,final Handler handler){
		// Feedback uses POST instead of GET, and the URL built below carries no data query.
		HttpUtils http = new HttpUtils();
		clearParams();
		// This RequestParams carries only the data body field. The suggest_* values go through
		// addParams and reach the body via getParams, without the URL encoding the GET methods
		// apply.
		RequestParams params = new RequestParams();
		addParams("suggest_desc",content);
		addParams("suggest_mobile",contact);
		addParams("suggest_type",type);
		params.addBodyParameter("data", getParams());
		String url = getPath("addSuggest");
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				handleResponse(handler, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// A successful submission is parsed as DataResult<String>, not as a list.
				handleResponse(handler, json,new TypeToken<DataResult<String>>(){}.getType());
			}
		});
	}
	
	/**
	 * 获取活动列表
	 */
	public void getActivity(String storeCode,String token,String imei,final Handler handler){
		// Getting HttpUtils before clearParams has no effect on the parameters, since the URL is
		// built only after all addParams calls.
		HttpUtils http = getHttpUtils();
		clearParams();
		addParams("store_code", storeCode);
		// Imei is sent only together with a non-empty token. An empty token drops both, and a
		// non-empty token sends imei even when imei itself is empty.
		if(!StringUtil.isEmpty(token)){
			addParams("token", token);
			addParams("imei", imei);
		}
			
		String url = getPath("getActivity",URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String error) {
						handleResponse(handler, ex);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						handleResponse(handler, json,new TypeToken<DataResult<List<Banner>>>(){}.getType());
					}
				});
	}
	
	/**
	 * 搜索栏热词
	 */
	public void getKeyWord(final Handler handler){
		HttpUtils http = getHttpUtils();
		// clearParams runs even though nothing is added afterwards. The single-argument getPath
		// never reads the parameter set for this request.
		clearParams();
			
		String url = getPath("getKeyWord");
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String error) {
						handleResponse(handler, ex);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						handleResponse(handler, json,new TypeToken<DataResult<List<SearchKey>>>(){}.getType());
					}
				});
	}
	
	/**
	 * 搜索商品
	 */
	public void searchProduct(int page,int pageSize,String storeCode,String keyword, int keywordId,String token,String imei,final Handler handler){
		// Page and pageSize go to the server unchanged. The reply is a PagerList wrapping a
		// Product list, so paging information comes back with the results.
		HttpUtils http = getHttpUtils();
		clearParams();
		addParams("page", page);
		addParams("pageSize", pageSize);
		addParams("store_code", storeCode);
		addParams("key_word", keyword);
		addParams("token", token);
		addParams("imei", imei);
		// key_word_id is included only when it is positive. For example, keywordId 0 or -1 sends
		// only the key_word text, while 7 sends both.
		if(keywordId > 0)
			addParams("key_word_id", keywordId);
			
		String url = getPath("getSearchProductList",URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String error) {
						handleResponse(handler, ex);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						handleResponse(handler, json,new TypeToken<DataResult<PagerList<List<Product>>>>(){}.getType());
					}
				});
	}
	
	/**
	 * 商品详情
	 */
	public void getProductDetail(String productSn,String storeCode,String token,String imei,final Handler handler){
		// product_sn together with store_code selects the product, and token and imei are always
		// passed. The reply is a single ProductDetail.
		HttpUtils http = getHttpUtils();
		clearParams();
		addParams("product_sn", productSn);
		addParams("store_code", storeCode);
		addParams("token", token);
		addParams("imei", imei);
			
		String url = getPath("getProductDetail",URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String error) {
						handleResponse(handler, ex);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						handleResponse(handler, json,new TypeToken<DataResult<ProductDetail>>(){}.getType());
					}
				});
	}
	
	/*************** 促销商品列表 ***************/
	public void getSaleProductList(String storeCode,String token,String imei,final Handler handler){
		// Sends the same store_code, token and imei set as getProductByStore, each passed
		// unchecked, and parses the reply as a list of Product.
		HttpUtils http = getHttpUtils();
		clearParams();
		addParams("store_code", storeCode);
		addParams("token", token);
		addParams("imei", imei);
			
		String url = getPath("getSaleProductList",URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String error) {
						handleResponse(handler, ex);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						handleResponse(handler, json,new TypeToken<DataResult<List<Product>>>(){}.getType());
					}
				});
	}
}
