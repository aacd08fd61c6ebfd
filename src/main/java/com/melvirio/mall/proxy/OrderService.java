/*
 * Sends the mall's order, cart, settlement, payment-signature and recharge requests to the order
 * server and hands each reply to an Android Handler. Each method that sends fields follows the
 * same path: it resets the parameter set inherited from BaseService, adds its fields, then turns
 * that set into either a URL-encoded query value for GET or a body field named data for POST, with
 * getPath building the URL. The parameter set lives on the instance, so each method reads it right
 * after filling it and before sending. Replies arrive asynchronously through xUtils callbacks.
 * Failures pass the HttpException to handleResponse, and successes pass the raw JSON plus a Gson
 * type that describes the expected DataResult payload.
 */
package com.melvirio.mall.proxy;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.Order;
import com.melvirio.mall.entity.OrderDetail;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.entity.RechargeAmount;
import com.melvirio.mall.entity.Settlement;
import com.melvirio.mall.entity.SettlementInfo;
import com.melvirio.mall.entity.ShopCartInfo;
import com.melvirio.mall.entity.ShopCartProductBase;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.util.URLEncoderUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Map;

/**
 * Callers in this package reach the one shared instance through RemoteClient.getOrderService.
 */
public class OrderService extends BaseService {

	/**
	 * 获取请求路径
	 * 
	 * @param method 请求的方法
	 * @param params 请求的参数
	 */
	@Override
	protected String getPath(String method, String params) {
		final StringBuilder path = new StringBuilder();
		// The base address can be replaced at run time with the mall.server system property;
		// without it the ORDER address is used.
		path.append(System.getProperty("mall.server", ProxyConfig.Address.ORDER));
		// Example: method cancelOrder gives the base address followed by /v4/cancelOrder, and the
		// next line adds ?from=android&version=1.0.0 with the default config values.
		path.append(String.format("/%s/%s", ProxyConfig.VERSION, method));
		path.append(String.format("?from=%s&version=%s", ProxyConfig.DEVICE, ProxyConfig.DEVICE_VERSION));
		// The data field is appended only when StringUtil reports params as non-empty, and the
		// value is inserted without further encoding, so callers pass it already URL-encoded.
		if(!StringUtil.isEmpty(params)) {
			path.append(String.format("&data=%s", params));
		}
		return path.toString();
	}

	/**
	 * 获取订单历史信息
	 * @param orderType 订单类型
	 * @param page 页码
	 * @param pageSize 每页数量
	 * @param token
	 * @param imei
	 * @param handler
	 */
	public void getOrderHistory(int orderType, int page, int pageSize,
			String token, String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		// Start from an empty parameter set so fields left by the previous request on this shared
		// instance are not sent again.
		this.clearParams();
		this.addParams("page", page);
		this.addParams("pageSize", pageSize);
		this.addParams("token", token);
		this.addParams("imei", imei);
		this.addParams("orderType", orderType);
		// GET requests carry the parameters in the URL: getParams is URL-encoded and becomes the
		// data query field.
		final String requestPath = getPath("getOrderHistory", URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, requestPath, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				// Network and HTTP errors reach the handler as the exception; the msg text is not
				// forwarded.
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json = resultEntity.result;
				// The anonymous TypeToken subclass keeps the full generic type at run time,
				// despite erasure, so Gson can build the nested page of Order lists.
				handleResponse(handler, json, new TypeToken<DataResult<PagerList<List<Order>>>>(){}.getType());
			}
			
		});
	}

	/**
	 * 订单信息
	 * 
	 * @param order_sn 订单序列号
	 * @param token
	 * @param imei
	 * @param handler
	 */
	public void getOrderInfo(String order_sn,
			String token, String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		
		this.clearParams();
		this.addParams("order_sn", order_sn);
		this.addParams("token", token);
		this.addParams("imei", imei);
		// Same GET pattern as getOrderHistory, keyed by the order serial; the reply decodes to a
		// single OrderDetail.
		final String path = getPath("getOrderInfo", URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				handleResponse(handler, json, new TypeToken<DataResult<OrderDetail>>(){}.getType());
			}
		});
	}
	
	/**
	 * 获取购物车结算信息
	 * 
	 * @param storeCode 门店编码
	 * @param date 送货日期
	 * @param deliveryMethod 送货方式id
	 * @param addrId 地址id
	 * @param receiveType 领取类型
	 * @param products 产品信息列表
	 * @param token
	 * @param imei
	 * @param handler 数据回调处理器
	 */
	public void showCart(String storeCode,String date, int deliveryMethod,
			int addrId,  int receiveType, List<ShopCartProductBase> products,
			String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		this.addParams("store_code", storeCode);
		this.addParams("date", date);
		// The delivery method id is sent under the key delivery_id, and the address id under
		// addr_id.
		this.addParams("delivery_id", deliveryMethod);
		this.addParams("addr_id", addrId);
		this.addParams("receive_type", receiveType);
		// The product list is added as one object value alongside the scalar fields.
		this.addParams("product_list", products);
		this.addParams("token", token);
		this.addParams("imei", imei);
		// POST requests send the whole parameter set as one body field named data, and the URL
		// comes from the single-argument getPath overload, which is given only the method name.
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("cart");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				handleResponse(handler, json, new TypeToken<DataResult<ShopCartInfo>>(){}.getType());
			}
		});
	}
	
	/**
	 * 验证购物车产品
	 * 
	 * @param storeCode 门店编码
	 * @param orderKey 订单key
	 * @param token
	 * @param imei
	 * @param handler 数据回调处理器
	 */
	public void checkCartProduct(String storeCode,String orderKey, 
			String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		this.addParams("store_code", storeCode);
		this.addParams("order_key", orderKey);
		this.addParams("token", token);
		this.addParams("imei", imei);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("checkCartProduct");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// No model class is bound to this payload, so it decodes as DataResult<Object>.
				handleResponse(handler, json, new TypeToken<DataResult<Object>>(){}.getType());
			}
		});
	}
	
	/**
	 * 显示订单结算
	 * @param is_money 是否使用余额
	 * @param receive_type 领取类型
	 * @param coupon 优惠券id
	 * @param order_key 订单key
	 * @param store_code 门店编码
	 * @param token
	 * @param imei
	 * @param handler 数据回调处理
	 */
	public void showOrderSettlement(int is_money,int receive_type, int coupon,
			String order_key,  String store_code,
			String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		this.addParams("is_money", is_money);
		this.addParams("receive_type", receive_type);
		this.addParams("coupon", coupon);
		this.addParams("order_key", order_key);
		this.addParams("store_code", store_code);
		this.addParams("token", token);
		this.addParams("imei", imei);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		// The settlement view is requested from the method named order.
		final String requestPath = getPath("order");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// Decodes to SettlementInfo; getOrderPrice uses the separate Settlement type.
				handleResponse(handler, json, new TypeToken<DataResult<SettlementInfo>>(){}.getType());
			}
		});
	}
	
	/**
	 * 创建订单
	 * @param order_key 订单key
	 * @param pay_pwd 支付密码
	 * @param is_money 是否使用余额
	 * @param pay_type 支付类型
	 * @param receive_type 领取类型
	 * @param coupon 优惠券id
	 * @param storeCode
	 * @param token
	 * @param imei
	 * @param handler Handler
	 */
	public void createOrder(String order_key,String pay_pwd, int is_money,
			String pay_type,  int receive_type,
			int coupon, String storeCode,
			String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		this.addParams("order_key", order_key);
		// The payment password travels inside the POST body data field, not in the URL.
		this.addParams("pay_pwd", pay_pwd);
		this.addParams("is_money", is_money);
		this.addParams("pay_type", pay_type);
		this.addParams("receive_type", receive_type);
		this.addParams("coupon", coupon);
		// The device name is also placed inside data, besides the from query field that the
		// two-argument getPath writes.
		this.addParams("from", ProxyConfig.DEVICE);
		this.addParams("store_code", storeCode);
		this.addParams("token", token);
		this.addParams("imei", imei);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("createOrder");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// createOrder, getRsaCode, getRechargeCode and addOrder share the OrderPay payload
				// type.
				handleResponse(handler, json, new TypeToken<DataResult<OrderPay>>(){}.getType());
			}
		});
	}
	
	/**
	 * 获取订单生成/再支付签名
	 * 
	 * @param order_sn 订单序列号
	 * @param token
	 * @param imei
	 * @param handler
	 */
	public void getRsaCode(String order_sn,  String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		
		this.clearParams();
		this.addParams("token", token);
		this.addParams("imei", imei);
		this.addParams("order_sn", order_sn);
		
		// The order serial goes out by GET in the URL query here, while cancelOrder posts the same
		// field in the body.
		final String path = getPath("getRsaCode", URLEncoderUtil.getURLEncoder(getParams()));
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				handleResponse(handler, json, new TypeToken<DataResult<OrderPay>>(){}.getType());
			}
		});
	}
	
	/**
	 * 获取充值金额选择
	 * @param handler
	 */
	public void getRechargeAmount(final Handler handler) {
		final HttpUtils http = getHttpUtils();
		
		// No parameters are cleared or added: the request carries only the method name, and
		// whatever the parameter set held is left for the next method, which clears it first.
		final String path = getPath("getRechargeAmount");
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// The payload is a plain list of RechargeAmount options rather than a paged
				// result.
				handleResponse(handler, json, new TypeToken<DataResult<List<RechargeAmount>>>(){}.getType());
			}
		});
	}
	
	/**
	 * 获取支付充值签名
	 * 
	 * @param mobile 充值手机号码
	 * @param total_id 充值金额的ID
	 * @param pay_type 支付类型
	 * @param token
	 * @param imei
	 * @param handler
	 */
	public void getRechargeCode(String mobile,int total_id, String pay_type,
			 String token, String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		
		this.clearParams();
		this.addParams("mobile", mobile);
		this.addParams("total_id", total_id);
		this.addParams("pay_type", pay_type);
		this.addParams("token", token);
		this.addParams("imei", imei);
		// As in createOrder, the device name is sent inside data as well.
		this.addParams("from", ProxyConfig.DEVICE);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("getRechargeCode");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				handleResponse(handler, json, new TypeToken<DataResult<OrderPay>>(){}.getType());
			}
		});
	}
	
	/**
	 * 取消订单
	 * @param order_sn 订单序列号
	 * @param token
	 * @param imei
	 * @param handler
	 */
	public void cancelOrder(String order_sn, String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		
		this.clearParams();
		this.addParams("order_sn", order_sn);
		this.addParams("token", token);
		this.addParams("imei", imei);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("cancelOrder");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// Only the result status matters to this reply type, since the payload decodes as
				// a plain Object.
				handleResponse(handler, json, new TypeToken<DataResult<Object>>(){}.getType());
			}
		});
	}
	
	/**
	 * 结算页获取订单价格
	 * @param data 结算参数（token、imei、store_code、product_list 等）
	 * @param handler 数据回调处理
	 */
	public void getOrderPrice(Map<String, Object> data, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		// Copies each caller-supplied entry in map iteration order; an empty map sends an empty
		// parameter set, and a null map throws NullPointerException before any request is sent.
		for (Map.Entry<String, Object> item : data.entrySet()) {
			this.addParams(item.getKey(), item.getValue());
		}
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("getOrderPrice");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				// Decodes to Settlement, the order price shown on the settlement page.
				handleResponse(handler, json, new TypeToken<DataResult<Settlement>>(){}.getType());
			}
		});
	}
	
	/**
	 * 结算页提交订单
	 * @param order_key 订单key
	 * @param telephone 自提手机号
	 * @param pay_type 支付类型
	 * @param date 送货日期
	 * @param delivery_id 送货时间id
	 * @param receive 领取类型
	 * @param addr_id 地址id
	 * @param coupon 优惠券id
	 * @param token
	 * @param imei
	 * @param handler Handler
	 */
	public void addOrder(String order_key, String telephone, String pay_type,
			String date, int delivery_id, int receive, int addr_id, int coupon,
			String token,  String imei, final Handler handler) {
		final HttpUtils http = getHttpUtils();
		this.clearParams();
		this.addParams("order_key", order_key);
		this.addParams("telephone", telephone);
		this.addParams("pay_type", pay_type);
		this.addParams("date", date);
		this.addParams("delivery_id", delivery_id);
		// The receive type is sent as receive here, while showCart and showOrderSettlement use
		// receive_type.
		this.addParams("receive", receive);
		this.addParams("addr_id", addr_id);
		this.addParams("coupon", coupon);
		this.addParams("token", token);
		this.addParams("imei", imei);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("data", getParams());
		final String requestPath = getPath("addOrder");
		http.send(HttpRequest.HttpMethod.POST, requestPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException ex, String msg) {
				handleResponse(handler, ex);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultEntity) {
				String json =  resultEntity.result;
				handleResponse(handler, json, new TypeToken<DataResult<OrderPay>>(){}.getType());
			}
		});
	}
}
