// Stand-in for the mall server's data and endpoints (served by MallServer): the seed of
// mall-seed.json plus in-memory users, SMS codes, tokens, addresses, carts, orders, balance and
// coupons. Replies are the app's own entity classes, filled by field name and written by Gson.
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.entity.*;
import com.melvirio.mall.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Mall {
	private static final Set<String> LOGIN = new HashSet<>(Arrays.asList("resetMobile", "verifyOldCode",
			"getNewMobileCode", "verifyNewMobile", "getUserByToken", "getBalanceByToken", "getBalanceHistory",
			"saveAddress", "getAddressList", "getStoreByAddress", "getAddressById", "delAddress", "getResetPwdSms",
			"verifyCodeByResetPwd", "resetPayPwdByVerify", "getUserAmount", "getUserAmountList", "verifyOldPayPwd",
			"getUserCouponList", "getExpireCouponList", "availableCouponList", "checkCardCoupon", "getOrderHistory",
			"getOrderInfo", "cart", "checkCartProduct", "order", "createOrder", "getRsaCode", "getRechargeCode",
			"cancelOrder", "getOrderPrice", "addOrder"));
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final String base;
	private final JsonObject seed;
	private final JsonArray pois;
	private final long started = System.currentTimeMillis();
	private Version version;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Cart> carts = new HashMap<>();
	private final List<Ord> orders = new ArrayList<>();
	/** Feedback sent through addSuggest. */
	public final List<JsonObject> feedbacks = new ArrayList<>();
	private int seq = 1;

	static class User { String mobile, token, payPwd; float money; int bean; boolean fresh = true, oldMobileOk;
		List<Cp> coupons = new ArrayList<>(); List<VipBalanceLog> moneyLog = new ArrayList<>();
		List<BalanceLog> beanLog = new ArrayList<>(); List<Address> addresses = new ArrayList<>(); Set<String> cards = new HashSet<>(); }
	static class Cp { Coupon c; float min; boolean used; LocalDate end; }
	static class Line { JsonObject p; int number; float price; }
	static class Cart { String key, date, pwd; User user; JsonObject store; int receive, isMoney; Address addr; DeliveryHour hour;
		List<Line> lines = new ArrayList<>(); List<Line> wrong = new ArrayList<>(); float amount; }
	static class Calc { float product, ship, couponMoney, order, moneyPay, pay; int isMoney; Cp coupon; }
	static class Ord { int id; String sn, payType, created, collectKey; User user; Cart cart; Calc calc; int status = 1, payStatus;
		List<OrderLog> logs = new ArrayList<>(); }

	public Mall(File dataDir, String base) throws IOException {
		this.base = base;
		String text = new String(Files.readAllBytes(new File(dataDir, "mall-seed.json").toPath()), StandardCharsets.UTF_8);
		seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
		pois = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "poi.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		version = gson.fromJson(seed.get("version"), Version.class);
	}

	// ---------- test hooks ----------

	public synchronized String lastCode(String mobile) { return codes.get(mobile); }

	public synchronized void setVersion(int type, String code, String desc) {
		version = make(Version.class, "type", type, "code", code, "desc", desc, "url", base + "/download/mall.apk");
	}

	public synchronized void setStock(String storeCode, String productSn, int stock) {
		product(productSn).getAsJsonObject("stock").addProperty(storeCode, stock);
	}

	/** Gives the user of this mobile a coupon of the seed's template (4 is born expired). */
	public synchronized void issueCoupon(String mobile, int template) { issue(users.get(mobile), template); }

	/** Marks an order received (status 3, done). */
	public synchronized void finishOrder(String orderSn) {
		for (Ord o : orders) if (o.sn.equals(orderSn)) { o.status = 3; log(o, "订单已完成"); }
	}

	// ---------- routing ----------

	synchronized Object call(String ep, JsonObject p) {
		User u = tokens.get(s(p, "token"));
		if (LOGIN.contains(ep) && u == null) return fail(2, 3, "登录已失效，请重新登录");
		String store = s(p, "store_code");
		switch (ep) {
		// store
		case "getNearByStore": return nearest(d(p, "longitude"), d(p, "latitude"), Double.MAX_VALUE);
		case "getStoreDetail": {
			JsonObject s = store(i(p, "store_id"));
			return s == null ? msg("门店不存在") : ok(storeInfo(s, 0));
		}
		case "getAllStore": return allStores(d(p, "longitude"), d(p, "latitude"));
		case "getProductByStore": return ok(products(all(), store));
		case "getProductByCategory": {
			List<CategoryProduct> list = new ArrayList<>();
			for (JsonElement c : seed.getAsJsonArray("categories")) {
				List<Product> ps = products(strings(c.getAsJsonObject().get("products")), store);
				if (!ps.isEmpty()) list.add(make(CategoryProduct.class, "name", s(c.getAsJsonObject(), "name"), "products", ps));
			}
			return ok(list);
		}
		case "getPromotionBar": return ok(list("promotions", BannerExt.class));
		case "getSuggest": return ok(list("feedbackTypes", FeedbackType.class));
		case "addSuggest":
			if (StringUtil.isEmpty(s(p, "suggest_desc"))) return msg("请填写反馈内容");
			feedbacks.add(p);
			return ok(null, "感谢您的反馈");
		case "getActivity": return ok(list("activities", Banner.class));
		case "getKeyWord": return ok(list("keywords", SearchKey.class));
		case "getSearchProductList": return search(p, store);
		case "getProductDetail": return detail(s(p, "product_sn"), store);
		case "getSaleProductList": {
			List<String> sns = new ArrayList<>();
			for (JsonObject j : all()) if (saleLeft(j) > 0) sns.add(s(j, "productSn"));
			return ok(products(sns, store));
		}
		// member
		case "getSmsCode":
			if (StringUtil.isEmpty(s(p, "mobile"))) return msg("请输入手机号");
			sms(s(p, "mobile"));
			return ok(null, "验证码已发送");
		case "login": return login(p);
		case "getUserByToken": return ok(userInfo(u, 0));
		case "resetMobile": sms(u.mobile); return ok(null, "验证码已发送");
		case "verifyOldCode":
			if (!code(u.mobile, s(p, "verifyCode"))) return msg("验证码错误");
			u.oldMobileOk = true;
			return ok(null);
		case "getNewMobileCode":
			if (!u.oldMobileOk) return msg("请先验证原手机号");
			if (StringUtil.isEmpty(s(p, "mobile"))) return msg("请输入手机号");
			if (users.containsKey(s(p, "mobile"))) return msg("该手机号已注册");
			sms(s(p, "mobile"));
			return ok(null, "验证码已发送");
		case "verifyNewMobile": {
			String m = s(p, "mobile");
			if (!u.oldMobileOk) return msg("请先验证原手机号");
			if (users.containsKey(m)) return msg("该手机号已注册");
			if (!code(m, s(p, "verifyCode"))) return msg("验证码错误");
			codes.remove(m);
			users.remove(u.mobile);
			u.mobile = m;
			u.oldMobileOk = false;
			users.put(m, u);
			return ok(userInfo(u, 0), "手机号修改成功");
		}
		case "getFocusPictures": return ok(list("focusPictures", Banner.class));
		case "getShareMsg": return ok(gson.fromJson(seed.get("share"), ShareInfo.class));
		case "getSysConfig": return ok(seed.get("sysConfig"));
		case "getBalanceByToken": {
			int noPay = 0, noReceipt = 0;
			for (Ord o : orders) if (o.user == u && o.status == 1) { if (o.payStatus == 0) noPay++; else noReceipt++; }
			return ok(make(UserCenterInfo.class, "bean", u.bean, "noPayOrderNum", noPay, "noReceiptNum", noReceipt,
					"vipCardAmount", u.money, "couponNum", coupons(u, false).size()));
		}
		case "getHelp": return ok(list("help", HelpInfo.class));
		case "getBalanceHistory": return ok(page(u.beanLog, p));
		case "getVersion":
			// Only a version newer than the app's is offered.
			return ok(newer(version.getCode(), s(p, "version")) ? version : make(Version.class, "type", 0, "code", s(p, "version")));
		case "saveAddress": return saveAddress(u, p);
		case "getAddressList": return ok(u.addresses);
		case "getStoreByAddress": {
			Address a = address(u, i(p, "id"));
			if (a == null) return msg("地址不存在");
			return nearest(a.getLongitude(), a.getLatitude(), radius());
		}
		case "getAddressById": {
			Address a = address(u, i(p, "id"));
			return a == null ? msg("地址不存在") : ok(a);
		}
		case "delAddress":
			u.addresses.remove(address(u, i(p, "id")));
			return ok(null, "删除成功");
		case "getResetPwdSms": sms(u.mobile); return ok(null, "验证码已发送");
		case "verifyCodeByResetPwd": return code(u.mobile, s(p, "verifyCode")) ? ok(null) : msg("验证码错误");
		case "resetPayPwdByVerify": {
			String vc = s(p, "verifyCode"), old = s(p, "oldPwd");
			if (StringUtil.isEmpty(s(p, "password"))) return msg("请输入支付密码");
			if (!code(u.mobile, vc) && (old == null || !old.equals(u.payPwd))) return msg("验证已失效，请重新验证");
			u.payPwd = s(p, "password");
			if (vc != null) codes.remove(u.mobile);
			return ok(null, "支付密码设置成功");
		}
		case "getUserAmount": return ok(u.money);
		case "getUserAmountList": return ok(u.moneyLog);
		case "verifyOldPayPwd":
			if (u.payPwd == null) return msg("您还没有设置支付密码，请通过短信验证设置");
			if (!u.payPwd.equals(s(p, "oldPwd"))) return msg("支付密码错误");
			return ok(null);
		case "getUserCouponList": return ok(coupons(coupons(u, false)));
		case "getExpireCouponList": return ok(page(coupons(coupons(u, true)), p));
		case "availableCouponList": {
			float money = (float) d(p, "money");
			List<Coupon> list = new ArrayList<>();
			for (Cp c : coupons(u, false)) if ((c.min <= money) == (i(p, "type") == 0)) list.add(c.c);
			return ok(make(CouponList.class, "count", list.size(), "list", list));
		}
		case "getCarriage": return ok(s(seed, "carriage"));
		case "checkCardCoupon": {
			String card = s(p, "card_number");
			JsonObject cards = seed.getAsJsonObject("cards");
			if (card == null || !cards.has(card)) return msg("兑换码无效");
			if (!u.cards.add(card)) return msg("该兑换码已使用");
			issue(u, cards.get(card).getAsInt());
			return ok(null, "兑换成功");
		}
		// order
		case "getOrderHistory": {
			int type = i(p, "orderType");
			List<Order> list = new ArrayList<>();
			for (int k = orders.size() - 1; k >= 0; k--) {
				Ord o = orders.get(k);
				boolean in = type == 1 ? o.status == 1 && o.payStatus == 0 : type == 2 ? o.status == 1 && o.payStatus == 1 : type == 3 ? o.status == 3 : true;
				if (o.user == u && in) list.add(order(o));
			}
			return ok(page(list, p));
		}
		case "getOrderInfo": {
			Ord o = ord(u, s(p, "order_sn"));
			return o == null ? msg("订单不存在") : ok(orderDetail(o));
		}
		case "cart": {
			JsonObject s = store(store);
			if (s == null) return msg("请先选择门店");
			Cart c = cart(u, s, i(p, "receive_type") == 1 ? 1 : 2, i(p, "addr_id"), s(p, "date"), i(p, "delivery_id"),
					p.getAsJsonArray("product_list"), "id");
			return ok(make(ShopCartInfo.class, "key", c.key, "receiveType", c.receive, "productAmount", c.amount,
					"deliveryTime", make(ShopCartDeliveryTime.class, "currentTime", make(ShopCartCurrentTime.class, "deliveryId",
							c.hour == null ? 0 : c.hour.getId(), "date", c.date, "timeName", timeName(c), "discount", c.hour == null ? "" : c.hour.getDiscount()),
							"timeList", days()),
					"shipInfo", shipInfo(c), "products", cartProducts(c.lines), "wrongProducts", cartProducts(c.wrong), "addr", c.addr));
		}
		case "checkCartProduct": {
			Cart c = cart(u, s(p, "order_key"));
			if (c == null) return msg("购物车已失效，请重新进入购物车");
			if (c.lines.isEmpty()) return msg("购物车中没有可购买的商品");
			String shortage = shortage(c);
			return shortage != null ? fail(9, 1, shortage) : ok(null);
		}
		case "order": {
			Cart c = cart(u, s(p, "order_key"));
			if (c == null) return msg("订单已失效，请返回购物车重新提交");
			String shortage = shortage(c);
			if (shortage != null) return fail(9, 1, shortage);
			Calc k = calc(c, i(p, "is_money"), i(p, "coupon"));
			return ok(make(SettlementInfo.class, "coupon", k.coupon == null ? 0 : k.coupon.c.getId(), "couponMoneyWord", couponWord(k),
					"couponMoney", k.couponMoney, "couponCount", usable(u, c.amount).size(), "money", u.money, "payType", "WX",
					"isMoney", k.isMoney, "moneyPay", k.moneyPay, "receiveType", c.receive, "shipAmount", k.ship,
					"productAmount", k.product, "orderAmount", k.order, "payAmount", k.pay, "products", cartProducts(c.lines)));
		}
		case "createOrder": {
			Cart c = cart(u, s(p, "order_key"));
			if (c == null) return msg("订单已失效，请返回购物车重新提交");
			return create(c, i(p, "is_money"), s(p, "pay_pwd"), s(p, "pay_type"), i(p, "coupon"), 9);
		}
		case "getRsaCode": {
			Ord o = ord(u, s(p, "order_sn"));
			if (o == null) return msg("订单不存在");
			if (o.status != 1 || o.payStatus != 0) return msg("订单无需支付");
			return ok(pay(o.sn, o.payType, o.calc.pay, "美维生鲜订单"));
		}
		case "getRechargeAmount": return ok(list("rechargeAmounts", RechargeAmount.class));
		case "getRechargeCode": {
			for (JsonElement a : seed.getAsJsonArray("rechargeAmounts")) {
				if (a.getAsJsonObject().get("id").getAsInt() == i(p, "total_id"))
					return ok(pay("R" + sn(), s(p, "pay_type"), a.getAsJsonObject().get("amount").getAsFloat(), "余额充值"));
			}
			return msg("请选择充值金额");
		}
		case "cancelOrder": {
			Ord o = ord(u, s(p, "order_sn"));
			if (o == null) return msg("订单不存在");
			if (o.status != 1 || o.payStatus != 0) return msg("该订单不能取消");
			o.status = 2;
			for (Line l : o.cart.lines) addStock(l.p, o.cart.store, l.number);
			if (o.calc.moneyPay > 0) money(u, o.calc.moneyPay, "订单取消退款");
			if (o.calc.coupon != null) o.calc.coupon.used = false;
			log(o, "订单已取消");
			return ok(null, "订单已取消");
		}
		// the other-version settlement screen (module/shopcart/SettlementActivity)
		case "getOrderPrice": return orderPrice(u, p);
		case "addOrder": {
			Cart c = cart(u, s(p, "order_key"));
			if (c == null) return fail(6, 3, "订单已失效，请返回购物车重新提交");
			if (!StringUtil.isEmpty(s(p, "date"))) c.date = s(p, "date");
			if (i(p, "delivery_id") > 0) c.hour = hour(i(p, "delivery_id"));
			return create(c, c.isMoney, c.pwd, s(p, "pay_type"), i(p, "coupon"), 4);
		}
		}
		for (JsonElement b : seed.getAsJsonArray("promotions")) {
			if (ep.equals(s(b.getAsJsonObject(), "apiMethod"))) return ok(products(strings(b.getAsJsonObject().get("products")), store));
		}
		return msg("未知接口：" + ep);
	}

	/** The small HTML pages the data links to (banner pages, product detail pages). */
	synchronized String page(String name, String query) {
		Map<String, String> q = new HashMap<>();
		if (query != null) for (String kv : query.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		String body;
		JsonObject pages = seed.getAsJsonObject("pages");
		if (name.startsWith("product-") || name.equals("goods")) {
			JsonObject j = product(name.equals("goods") ? q.get("product_sn") : name.substring(8));
			body = j == null ? "<p>商品不存在</p>" : "<h3>" + s(j, "productName") + "</h3><p>" + s(j, "productTitle") + " " + s(j, "specification")
					+ "</p><img src=\"" + s(j, "productImg") + "\" width=\"100%\"/>";
		} else {
			body = pages.has(name) ? s(pages, name) : "<h3>" + name + "</h3>";
			User u = tokens.get(q.get("token"));
			if (u != null) body += "<p>当前用户：" + u.mobile + "</p>";
		}
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
	}

	// ---------- members ----------

	private Object login(JsonObject p) {
		String m = s(p, "mobile");
		if (StringUtil.isEmpty(m) || !code(m, s(p, "verifyCode"))) return msg("验证码错误");
		codes.remove(m);
		User u = users.get(m);
		if (u == null) {
			u = new User();
			u.mobile = m;
			JsonObject n = seed.getAsJsonObject("newUser");
			money(u, n.get("money").getAsFloat(), "新用户赠送");
			u.bean = n.get("bean").getAsInt();
			u.beanLog.add(make(BalanceLog.class, "logId", seq++, "changeAmount", (float) u.bean, "balanceType", 0, "createdTime", LocalDateTime.now().format(TIME)));
			for (JsonElement id : n.getAsJsonArray("coupons")) issue(u, id.getAsInt());
			users.put(m, u);
		}
		tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u);
		int red = 0;
		if (u.fresh) for (Cp c : coupons(u, false)) red += (int) c.c.getMoney();
		u.fresh = false;
		return ok(userInfo(u, red), "登录成功");
	}

	private UserInfo userInfo(User u, int coupon) {
		return make(UserInfo.class, "userToken", u.token, "userMobile", u.mobile, "coupon", coupon, "share", gson.fromJson(seed.get("share"), ShareInfo.class));
	}

	private void sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[sms] " + mobile + " " + code);
	}

	private boolean code(String mobile, String code) { return code != null && code.equals(codes.get(mobile)); }

	private void money(User u, float amount, String why) {
		u.money = r2(u.money + amount);
		LocalDateTime now = LocalDateTime.now();
		u.moneyLog.add(0, make(VipBalanceLog.class, "tranDate", now.format(DAY), "tranTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
				"tranType", why, "typeMark", amount < 0 ? "-" : "+", "tranTotal", Math.abs(amount)));
	}

	private void issue(User u, int template) {
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("id").getAsInt() != template) continue;
			Cp c = new Cp();
			c.end = LocalDate.now().plusDays(t.get("days").getAsInt());
			c.min = t.get("min").getAsFloat();
			c.c = make(Coupon.class, "id", seq++, "name", s(t, "name"), "showName", s(t, "showName"), "money", t.get("money").getAsFloat(),
					"startTime", c.end.minusDays(30).format(DAY), "endTime", c.end.format(DAY));
			u.coupons.add(c);
		}
	}

	/** The unused coupons still valid (expired false), or the used and expired ones (true). */
	private List<Cp> coupons(User u, boolean expired) {
		List<Cp> list = new ArrayList<>();
		for (Cp c : u.coupons) if ((c.used || c.end.isBefore(LocalDate.now())) == expired) list.add(c);
		return list;
	}

	private List<Coupon> coupons(List<Cp> cps) {
		List<Coupon> list = new ArrayList<>();
		for (Cp c : cps) list.add(c.c);
		return list;
	}

	private List<Cp> usable(User u, float amount) {
		List<Cp> list = new ArrayList<>();
		for (Cp c : coupons(u, false)) if (c.min <= amount) list.add(c);
		return list;
	}

	private Object saveAddress(User u, JsonObject p) {
		Address a = gson.fromJson(p, Address.class);
		set(a, "token", null);
		set(a, "imei", null);
		set(a, "detail", (a.getAddress() == null ? "" : a.getAddress()) + (a.getHouseNumber() == null ? "" : a.getHouseNumber()));
		// The names of the city and district codes the app sends, as the order screens show them.
		for (JsonElement e : pois) if (e.getAsJsonObject().get("adCode").getAsString().equals(a.getArea())) {
			set(a, "cityName", s(e.getAsJsonObject(), "city"));
			set(a, "areaName", s(e.getAsJsonObject(), "adName"));
		}
		JsonObject s = nearestStore(a.getLongitude(), a.getLatitude(), radius());
		if (s == null) return fail(1, 1, "该地址附近暂无门店配送，您可以选择到店自提");
		Address old = address(u, a.getId());
		if (old != null) u.addresses.set(u.addresses.indexOf(old), a);
		else {
			a.setId(seq++);
			u.addresses.add(a);
		}
		if (a.isDefault() == 1) for (Address x : u.addresses) if (x != a) x.setDefault(0);
		return ok(make(SaveResultAddress.class, "shop", storeInfo(s, km(s, a.getLongitude(), a.getLatitude())), "address", a), "保存成功");
	}

	private Address address(User u, int id) {
		for (Address a : u.addresses) if (a.getId() == id) return a;
		return null;
	}

	// ---------- stores and products ----------

	private List<JsonObject> stores() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("stores")) list.add(e.getAsJsonObject());
		return list;
	}

	private JsonObject store(int id) {
		for (JsonObject s : stores()) if (s.get("storeId").getAsInt() == id) return s;
		return null;
	}

	private JsonObject store(String code) {
		for (JsonObject s : stores()) if (s(s, "storeCode").equals(code)) return s;
		return null;
	}

	private double radius() { return seed.get("deliveryRadiusKm").getAsDouble(); }

	private static double km(JsonObject s, double lng, double lat) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(s.get("storeLatitudes").getAsDouble());
		double dl = Math.toRadians(s.get("storeLongitudes").getAsDouble() - lng);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private StoreInfo storeInfo(JsonObject s, double km) {
		StoreInfo info = gson.fromJson(s, StoreInfo.class);
		set(info, "distance", Math.round(km * 100) / 100.0);
		return info;
	}

	private JsonObject nearestStore(double lng, double lat, double within) {
		JsonObject best = null;
		for (JsonObject s : stores()) if (km(s, lng, lat) <= within && (best == null || km(s, lng, lat) < km(best, lng, lat))) best = s;
		return best;
	}

	private Object nearest(double lng, double lat, double within) {
		JsonObject s = nearestStore(lng, lat, within);
		return s == null ? fail(1, 1, "该地址附近暂无门店配送，您可以选择到店自提") : ok(storeInfo(s, km(s, lng, lat)));
	}

	private Object allStores(double lng, double lat) {
		List<StoreArea> areas = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("areas")) {
			JsonObject a = e.getAsJsonObject();
			List<StoreInfo> list = new ArrayList<>();
			for (JsonObject s : stores()) if (s.get("areaId").getAsInt() == a.get("id").getAsInt()) list.add(storeInfo(s, km(s, lng, lat)));
			list.sort(Comparator.comparingDouble(StoreInfo::getDistance));
			areas.add(make(StoreArea.class, "id", a.get("id").getAsInt(), "areaName", s(a, "areaName"), "storeList", list));
		}
		return ok(areas);
	}

	private List<JsonObject> all() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("products")) list.add(e.getAsJsonObject());
		return list;
	}

	private JsonObject product(String sn) {
		for (JsonObject j : all()) if (s(j, "productSn").equals(sn)) return j;
		return null;
	}

	private JsonObject product(int id) {
		for (JsonObject j : all()) if (j.get("id").getAsInt() == id) return j;
		return null;
	}

	private static boolean sold(JsonObject j, String store) { return store != null && j.getAsJsonObject("price").has(store); }

	private static int stock(JsonObject j, JsonObject store) {
		JsonElement n = j.getAsJsonObject("stock").get(s(store, "storeCode"));
		return n == null ? 0 : n.getAsInt();
	}

	private static void addStock(JsonObject j, JsonObject store, int n) {
		j.getAsJsonObject("stock").addProperty(s(store, "storeCode"), stock(j, store) + n);
	}

	/** Seconds left of the product's sale, 0 when it has none or it ended. */
	private long saleLeft(JsonObject j) {
		if (!j.has("salePrice")) return 0;
		return Math.max(0, (started + j.get("saleHours").getAsLong() * 3600000L - System.currentTimeMillis()) / 1000);
	}

	private float price(JsonObject j, String store) {
		return saleLeft(j) > 0 ? j.get("salePrice").getAsFloat() : j.getAsJsonObject("price").get(store).getAsFloat();
	}

	private <T extends Product> T product(JsonObject j, String store, Class<T> type) {
		T p = gson.fromJson(j, type);
		set(p, "productPrice", price(j, store));
		set(p, "status", stock(j, store(store)) > 0 ? 0 : 1);
		return p;
	}

	private List<Product> products(Collection<?> items, String store) {
		List<Product> list = new ArrayList<>();
		for (Object o : items) {
			JsonObject j = o instanceof JsonObject ? (JsonObject) o : product((String) o);
			if (j != null && sold(j, store)) list.add(product(j, store, Product.class));
		}
		return list;
	}

	private Object detail(String sn, String store) {
		JsonObject j = product(sn);
		if (j == null || !sold(j, store)) return msg("该门店暂无此商品");
		ProductDetail d = product(j, store, ProductDetail.class);
		String img = s(j, "productImg"), page = base + "/page/product-" + sn + ".html";
		set(d, "imageList", Arrays.asList(img, img.replace(".png", "-2.png"), img.replace(".png", "-3.png")));
		set(d, "shareTitle", d.getProductName());
		set(d, "shareDesc", d.getProductTitle());
		set(d, "shareImg", img);
		set(d, "shareMessage", d.getProductName() + " " + StringUtil.getRMBSign() + d.getProductPrice());
		set(d, "shareUrl", page);
		set(d, "deatilUrl", page);
		set(d, "terminateTime", saleLeft(j));
		set(d, "isShowTermainate", saleLeft(j) > 0 ? 1 : 0);
		return ok(d);
	}

	private Object search(JsonObject p, String store) {
		String kw = s(p, "key_word");
		for (JsonElement k : seed.getAsJsonArray("keywords")) {
			if (k.getAsJsonObject().get("id").getAsInt() == i(p, "key_word_id")) kw = s(k.getAsJsonObject(), "key");
		}
		kw = kw == null ? "" : kw.trim();
		Set<String> sns = new LinkedHashSet<>();
		for (JsonElement c : seed.getAsJsonArray("categories")) {
			if (s(c.getAsJsonObject(), "name").contains(kw)) sns.addAll(strings(c.getAsJsonObject().get("products")));
		}
		for (JsonObject j : all()) {
			if ((s(j, "productName") + s(j, "productTitle") + s(j, "specification")).contains(kw)) sns.add(s(j, "productSn"));
		}
		List<String> sorted = new ArrayList<>();
		for (JsonObject j : all()) if (sns.contains(s(j, "productSn"))) sorted.add(s(j, "productSn"));
		return ok(page(products(sorted, store), p));
	}

	// ---------- cart, settlement, orders ----------

	private Cart cart(User u, String key) {
		Cart c = carts.get(key);
		return c != null && c.user == u ? c : null;
	}

	private Cart cart(User u, JsonObject store, int receive, int addrId, String date, int deliveryId, JsonArray items, String idName) {
		Cart c = new Cart();
		c.key = "K" + sn();
		c.user = u;
		c.store = store;
		c.receive = receive;
		if (receive == 1) {
			c.addr = make(Address.class, "name", s(store, "storeName"), "mobile", s(store, "telephone"), "address", s(store, "storeAddress"),
					"detail", s(store, "storeAddress"), "cityName", s(store, "cityName"));
		} else {
			c.addr = address(u, addrId);
			for (Address a : u.addresses) if (c.addr == null && a.isDefault() == 1) c.addr = a;
		}
		for (JsonElement e : items == null ? new JsonArray() : items) {
			JsonObject it = e.getAsJsonObject();
			Line l = new Line();
			l.p = product(i(it, idName));
			l.number = i(it, "number");
			if (l.p == null || l.number <= 0) continue;
			boolean ok = sold(l.p, s(store, "storeCode")) && stock(l.p, store) > 0;
			if (sold(l.p, s(store, "storeCode"))) l.price = price(l.p, s(store, "storeCode"));
			(ok ? c.lines : c.wrong).add(l);
			if (ok) c.amount = r2(c.amount + l.price * l.number);
		}
		List<DeliveryDay> days = days();
		for (DeliveryDay d : days) for (DeliveryHour h : d.getDelivery()) {
			if (c.hour == null && d.getDate().equals(date) && h.getId() == deliveryId) { c.date = date; c.hour = h; }
		}
		if (c.hour == null && !days.isEmpty()) { c.date = days.get(0).getDate(); c.hour = days.get(0).getDelivery().get(0); }
		carts.put(c.key, c);
		return c;
	}

	private List<DeliveryDay> days() {
		List<DeliveryDay> days = new ArrayList<>();
		for (int n = 0; n < seed.get("deliveryDays").getAsInt(); n++) {
			LocalDate day = LocalDate.now().plusDays(n);
			List<DeliveryHour> hours = new ArrayList<>();
			for (JsonElement h : seed.getAsJsonArray("deliveryHours")) {
				if (n > 0 || LocalTime.parse(s(h.getAsJsonObject(), "startTime")).isAfter(LocalTime.now())) hours.add(gson.fromJson(h, DeliveryHour.class));
			}
			if (!hours.isEmpty()) days.add(make(DeliveryDay.class, "date", day.format(DAY), "week", n == 0 ? "今天" : n == 1 ? "明天" : WEEK[day.getDayOfWeek().ordinal()], "delivery", hours));
		}
		return days;
	}

	private DeliveryHour hour(int id) {
		for (JsonElement h : seed.getAsJsonArray("deliveryHours")) if (h.getAsJsonObject().get("id").getAsInt() == id) return gson.fromJson(h, DeliveryHour.class);
		return null;
	}

	private String timeName(Cart c) {
		return c.hour == null ? "" : c.date + " " + c.hour.getStartTime() + "-" + c.hour.getEndTime();
	}

	private ShopCartShipInfo shipInfo(Cart c) {
		float free = seed.get("freeShipFrom").getAsFloat();
		if (c.receive == 1) return make(ShopCartShipInfo.class, "status", 0, "msg", "");
		if (c.amount >= free) return make(ShopCartShipInfo.class, "status", 0, "msg", String.format("已满%.0f元，免运费", free));
		return make(ShopCartShipInfo.class, "status", 1, "msg", String.format("还差%.2f元免运费，运费%.2f元", free - c.amount, seed.get("shipFee").getAsFloat()));
	}

	private List<ShopCartProduct> cartProducts(List<Line> lines) {
		List<ShopCartProduct> list = new ArrayList<>();
		for (Line l : lines) list.add(make(ShopCartProduct.class, "id", l.p.get("id").getAsInt(), "number", l.number,
				"name", s(l.p, "productName"), "specification", s(l.p, "specification"), "price", l.price,
				"gift", gift(l.p)));
		return list;
	}

	/** The gift that comes with each line of this product, or null. */
	private Gift gift(JsonObject p) {
		return p.has("gift") ? gson.fromJson(p.get("gift"), Gift.class) : null;
	}

	/** The message naming the products whose stock falls short, or null. */
	private String shortage(Cart c) {
		StringBuilder sb = new StringBuilder();
		for (Line l : c.lines) {
			int n = stock(l.p, c.store);
			if (n < l.number) sb.append(sb.length() > 0 ? "；" : "").append(s(l.p, "productName")).append(n > 0 ? "库存不足，仅剩" + n + "件" : "已售罄");
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private Calc calc(Cart c, int isMoney, int couponId) {
		Calc k = new Calc();
		k.product = c.amount;
		k.ship = c.receive == 2 && c.amount < seed.get("freeShipFrom").getAsFloat() ? seed.get("shipFee").getAsFloat() : 0;
		for (Cp cp : usable(c.user, c.amount)) if (cp.c.getId() == couponId) k.coupon = cp;
		k.couponMoney = k.coupon == null ? 0 : Math.min(k.coupon.c.getMoney(), c.amount);
		k.order = r2(k.product + k.ship - k.couponMoney);
		k.isMoney = isMoney == 1 && c.user.money > 0 ? 1 : 0;
		k.moneyPay = k.isMoney == 1 ? Math.min(c.user.money, k.order) : 0;
		k.pay = r2(k.order - k.moneyPay);
		return k;
	}

	private static String couponWord(Calc k) {
		return k.coupon == null ? "" : k.coupon.c.getName() + " -" + StringUtil.getRMBSign() + String.format("%.2f", k.couponMoney);
	}

	/** Turns a checked cart into an order; stockCode is the reply code for a stock shortage. */
	private Object create(Cart c, int isMoney, String pwd, String payType, int couponId, int stockCode) {
		String shortage = shortage(c);
		if (shortage != null) return fail(stockCode, 1, shortage);
		if (c.lines.isEmpty()) return msg("购物车中没有可购买的商品");
		User u = c.user;
		Calc k = calc(c, isMoney, couponId);
		if (k.moneyPay > 0) {
			if (u.payPwd == null) return fail(1, 1, "您还没有设置支付密码，请在账户安全中设置");
			if (!u.payPwd.equals(pwd)) return fail(1, 1, "支付密码错误");
		}
		Ord o = new Ord();
		o.id = seq++;
		o.sn = sn();
		o.user = u;
		o.cart = c;
		o.calc = k;
		o.payType = payType == null ? "WX" : payType;
		o.created = LocalDateTime.now().format(TIME);
		o.collectKey = String.format("%06d", random.nextInt(1000000));
		for (Line l : c.lines) addStock(l.p, c.store, -l.number);
		if (k.coupon != null) k.coupon.used = true;
		log(o, "订单已提交，等待支付");
		if (k.moneyPay > 0) money(u, -k.moneyPay, "订单消费 " + o.sn);
		if (k.pay <= 0) {
			o.payStatus = 1;
			log(o, "订单已支付（余额支付）");
		}
		carts.remove(c.key);
		orders.add(o);
		return ok(o.payStatus == 1 ? make(OrderPay.class, "orderSn", o.sn, "isPay", 0, "payType", o.payType) : pay(o.sn, o.payType, k.pay, "美维生鲜订单"));
	}

	private OrderPay pay(String sn, String payType, float amount, String subject) {
		String nonce = Long.toHexString(random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
		String info = "partner=\"mall\"&out_trade_no=\"" + sn + "\"&subject=\"" + subject + "\"&total_fee=\"" + String.format("%.2f", amount)
				+ "\"&notify_url=\"" + base + "/notify\"";
		// prepayId is built locally from the order number, and sign is an MD5 of order number,
		// nonce and time; WeChat Pay issues prepay IDs from its own order call and signs the
		// sorted fields with the merchant key.
		return make(OrderPay.class, "orderSn", sn, "isPay", 1, "payType", payType, "payKey", URLEncoder.encode(info, StandardCharsets.UTF_8),
				"partnerId", "mall", "prepayId", "wx" + sn, "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", ts,
				"sign", StringUtil.getMD5(sn + nonce + ts));
	}

	private String sn() { return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", seq++); }

	private Ord ord(User u, String sn) {
		for (Ord o : orders) if (o.user == u && o.sn.equals(sn)) return o;
		return null;
	}

	private void log(Ord o, String notes) {
		o.logs.add(0, make(OrderLog.class, "createdTime", LocalDateTime.now().format(TIME), "notes", notes));
	}

	private static String statusName(Ord o) {
		if (o.status == 2) return "已取消";
		if (o.status == 3) return "已完成";
		return o.payStatus == 0 ? "待付款" : o.cart.receive == 1 ? "待自提" : "待收货";
	}

	private Order order(Ord o) {
		List<OrderProduct> ps = new ArrayList<>();
		for (Line l : o.cart.lines) ps.add(make(OrderProduct.class, "productId", l.p.get("id").getAsInt(), "number", l.number,
				"productName", s(l.p, "productName"), "price", l.price, "productPic", s(l.p, "productImg")));
		return make(Order.class, "orderId", o.id, "orderSn", o.sn, "status", o.status, "statusName", statusName(o), "payStatus", o.payStatus,
				"isCancel", o.status == 1 && o.payStatus == 0 ? 1 : 0, "payAmount", o.payStatus == 1 ? o.calc.order : o.calc.pay,
				"receiveType", o.cart.receive, "storeName", s(o.cart.store, "storeName"), "receive", o.cart.receive == 2 ? o.cart.addr : null,
				"bespokeDay", o.cart.date, "bespokeTime", o.cart.hour == null ? "" : o.cart.hour.getStartTime() + "-" + o.cart.hour.getEndTime(), "products", ps);
	}

	private OrderDetail orderDetail(Ord o) {
		List<OrderProductDetail> ps = new ArrayList<>();
		for (Line l : o.cart.lines) {
			ps.add(make(OrderProductDetail.class, "name", s(l.p, "productName"), "specification", s(l.p, "specification"),
					"pic", s(l.p, "productImg"), "price", l.price, "number", l.number, "productType", 0));
			Gift g = gift(l.p);
			if (g != null) ps.add(make(OrderProductDetail.class, "name", g.getName(), "specification", g.getSpecification(),
					"pic", s(l.p, "productImg"), "price", 0f, "number", g.getNumber(), "productType", 1));
		}
		Order b = order(o);
		return make(OrderDetail.class, "orderSn", o.sn, "status", o.status, "statusName", b.getStatusName(), "payStatus", o.payStatus,
				"createTime", o.created, "productTotal", o.calc.product, "shipAmount", o.calc.ship, "money", o.calc.moneyPay,
				"couponAmount", o.calc.couponMoney, "payAmount", b.getPayAmount(), "receiveType", o.cart.receive,
				"storeId", o.cart.store.get("storeId").getAsInt(), "storeName", s(o.cart.store, "storeName"), "storeAddress", s(o.cart.store, "storeName") + " " + s(o.cart.store, "storeAddress"),
				"collectKey", o.collectKey, "dimension", o.status == 1 && o.payStatus == 1 ? "mall:" + o.sn + ":" + o.collectKey : "",
				"address", o.cart.receive == 2 ? o.cart.addr : null, "bespokeDay", b.getBespokeDay(), "bespokeTime", b.getBespokeTime(),
				"products", ps, "logs", o.logs);
	}

	/** getOrderPrice of the other-version settlement screen: prices product_list like cart and order together. */
	private Object orderPrice(User u, JsonObject p) {
		JsonObject s = store(s(p, "store_code"));
		if (s == null) return fail(6, 3, "请先选择门店");
		Cart old = cart(u, s(p, "order_key"));
		int receive = i(p, "receive") == 2 ? 2 : 1;
		Address def = null;
		for (Address a : u.addresses) if (a.isDefault() == 1) def = a;
		Cart c = cart(u, s, receive, def == null ? 0 : def.getId(), s(p, "date"), i(p, "delivery_id"), p.getAsJsonArray("product_list"), "productId");
		if (old != null) carts.remove(old.key);
		if (!c.wrong.isEmpty() || shortage(c) != null) return fail(4, 3, shortage(c) != null ? shortage(c) : s(c.wrong.get(0).p, "productName") + "已售罄");
		if (i(p, "is_money") == 1 && u.money > 0) {
			if (u.payPwd == null) return fail(5, 3, "您还没有设置支付密码，请在账户安全中设置");
			if (!u.payPwd.equals(s(p, "pw"))) return fail(5, 3, "支付密码错误");
			c.isMoney = 1;
			c.pwd = s(p, "pw");
		}
		Calc k = calc(c, c.isMoney, i(p, "coupon"));
		return ok(make(Settlement.class, "date", c.date, "timeName", timeName(c), "deliveryId", c.hour == null ? 0 : c.hour.getId(),
				"deliversTime", days(), "phone", StringUtil.isEmpty(s(p, "telephone")) ? u.mobile : s(p, "telephone"),
				"payType", StringUtil.isEmpty(s(p, "pay_type")) ? "WX" : s(p, "pay_type"), "totalPrice", k.product, "realPrice", k.pay,
				"orderKey", c.key, "discount", c.hour == null ? "" : c.hour.getDiscount(), "receive", receive, "shipAmount", k.ship,
				"isMoney", k.isMoney, "money", u.money, "useMoney", k.moneyPay, "coupon", k.coupon == null ? 0 : k.coupon.c.getId(),
				"couponCount", usable(u, c.amount).size(), "couponOldMoney", k.product, "couponMoneyWord", couponWord(k), "couponMoney", k.couponMoney));
	}

	// ---------- replies and helpers ----------

	private static DataResult<Object> fail(int code, int errorCode, String message) {
		return make(DataResult.class, "code", code, "errorCode", errorCode, "message", message);
	}

	private static DataResult<Object> msg(String message) { return fail(1, 3, message); }

	private static DataResult<Object> ok(Object data) { return ok(data, ""); }

	private static DataResult<Object> ok(Object data, String message) {
		return make(DataResult.class, "code", 0, "message", message, "data", data);
	}

	private <T> PagerList<List<T>> page(List<T> all, JsonObject p) {
		int page = Math.max(1, i(p, "page")), size = i(p, "pageSize") > 0 ? i(p, "pageSize") : 10;
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		return make(PagerList.class, "page", page, "isEnd", to >= all.size(), "list", new ArrayList<>(all.subList(from, to)));
	}

	private <T> List<T> list(String key, Class<T> type) {
		return gson.fromJson(seed.get(key), TypeToken.getParameterized(List.class, type).getType());
	}

	private static List<String> strings(JsonElement array) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : array.getAsJsonArray()) list.add(e.getAsString());
		return list;
	}

	/** Whether the dotted version a is above b, part by part as numbers (2.10 is above 2.9). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int m = k < x.length ? Integer.parseInt(x[k]) : 0, n = k < y.length ? Integer.parseInt(y[k]) : 0;
			if (m != n) return m > n;
		}
		return false;
	}

	private static float r2(double v) { return (float) (Math.round(v * 100) / 100.0); }

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int i(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (int) e.getAsDouble();
	}

	private static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	/** An entity with the given fields (Java names, in the class or its superclasses) set. */
	@SuppressWarnings("unchecked")
	static <T> T make(Class<?> type, Object... fields) {
		try {
			Object o = type.getDeclaredConstructor().newInstance();
			for (int k = 0; k < fields.length; k += 2) set(o, (String) fields[k], fields[k + 1]);
			return (T) o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object o, String name, Object v) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> t = f.getType();
				if (v instanceof Number) {
					Number n = (Number) v;
					v = t == int.class ? (Object) n.intValue() : t == float.class ? (Object) n.floatValue() : t == double.class ? (Object) n.doubleValue() : t == long.class ? (Object) n.longValue() : v;
				}
				f.set(o, v);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(o.getClass().getSimpleName() + " has no field " + name);
	}
}
