/*
 * 商城接口 (/yhup/...) 的替身：登录注册、验证码、购物车、收货地址、地区、订单、评价、优惠券、收藏、服务器时间。
 * 每个回答都由 Store 的状态和请求算出，一律 HTTP 200 加 {"retCode":…, "data":…}。
 *
 * retCode："0" 成功；"101" 没带 AccessKey；"103" key 无效或不是该用户的；"104" key 过期；"106" 验证码请求太频繁；
 * "110" 参数不对；"113" 验证码错；"204" 已存在（已注册、已领取、已收藏）；"205" 没有这个账号；"208" 密码错；
 * "302" 库存不足；"303" 不满足优惠券使用条件；"304" 优惠券已使用；"305" 订单状态不允许；"306" 支付金额不符；
 * "307" 支付未成功；"404" 没有这一项。
 */
package com.draravia.yhup.server;

import com.draravia.yhup.server.StandInServer.Refusal;
import com.draravia.yhup.server.StandInServer.Reply;
import com.draravia.yhup.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MallRoutes {
	/** 同一号码同一类型的验证码最短间隔 */
	public static final long CODE_INTERVAL_MS = 60 * 1000;
	/** 未付款订单的保留时间（lastTime 由此算出） */
	public static final long UNPAID_LIFETIME_MS = 24L * 3600 * 1000;
	private static final long DAY_MS = 24L * 3600 * 1000;

	private final Store store;
	private int orderSeq = 1;

	public MallRoutes(Store store) {
		this.store = store;
	}

	public Reply handle(Req req) throws Exception {
		String[] p = req.path.replaceAll("/+", "/").substring("/yhup/".length()).split("/");
		String m = req.method;
		int n = p.length;
		switch (p[0]) {
		case "users":
			if (n == 1) {
				return m.equals("GET") ? login(req) : m.equals("POST") ? register(req) : null;
			}
			if (n == 2) {
				return m.equals("GET") ? getUser(req, p[1]) : m.equals("PUT") ? updateUser(req, p[1]) : null;
			}
			switch (p[2]) {
			case "shopcar":
				return cart(req, p[1], n > 3 ? p[3] : null);
			case "addresses":
				return addresses(req, p[1], n > 3 ? p[3] : null);
			case "coupon":
				return n == 3 ? coupons(req, p[1]) : null;
			case "favorite":
				return favorites(req, p[1], n > 3 ? p[3] : null);
			default:
				return null;
			}
		case "resetpwd":
			return m.equals("PUT") ? resetPassword(req) : null;
		case "autocode":
			return m.equals("POST") ? sendCode(req) : m.equals("GET") ? checkCode(req) : null;
		case "subarea":
			return m.equals("GET") ? subarea(req) : null;
		case "orders":
			return orders(req, n > 1 ? p[1] : null, n > 2 ? p[2] : null);
		case "servicetime":
			JSONObject time = new JSONObject();
			time.put("gmt8Standard", String.valueOf(System.currentTimeMillis()));
			return m.equals("GET") ? Reply.ok(time) : null;
		case "products":
			return n == 3 && p[2].equals("evaluate") && m.equals("POST") ? evaluate(req, p[1]) : null;
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 用户

	/** AccessKey 头对应的商城用户（U店的 key 不算）；userId 不为 null 时 key 还须属于该用户 */
	private JSONObject auth(Req req, String userId) throws Refusal {
		String key = req.header("AccessKey");
		if (key == null || key.isEmpty()) {
			throw new Refusal("101");
		}
		String error = store.keyError(key);
		if (error != null) {
			throw new Refusal(error);
		}
		JSONObject user = store.userByKey(key);
		if (user == null || userId != null && !user.optString("id").equals(userId)) {
			throw new Refusal("103");
		}
		return user;
	}

	/** 给 app 的用户对象：不含密码，带 accessKey 和它的失效时间 */
	private JSONObject userView(JSONObject user, String key) throws Exception {
		JSONObject v = new JSONObject(user.toString());
		v.remove("password");
		v.put("mobile", user.getString("account"));
		v.put("userAddress", user.getString("address"));
		v.put("accessKey", key);
		v.put("validEndTime", String.valueOf((Long) store.keys.get(key)[1]));
		return v;
	}

	/** GET users?data={account,password}：password 为空时只问账号是否已注册 ("204")，否则登录 */
	private Reply login(Req req) throws Exception {
		JSONObject q = req.data();
		JSONObject user = store.userByAccount(q.optString("account"));
		String password = q.optString("password");
		if (password.isEmpty()) {
			return Reply.json(user != null ? "204" : "0", new JSONObject());
		}
		if (user == null) {
			throw new Refusal("205");
		}
		if (!password.equals(user.getString("password"))) {
			throw new Refusal("208");
		}
		String key = store.issueKey(user.getString("id"));
		user.put("loginTime", String.valueOf(System.currentTimeMillis()));
		JSONObject data = new JSONObject();
		data.put("users", new JSONArray().put(userView(user, key)));
		return Reply.ok(data);
	}

	/** POST users：注册，验证码类型 "1" */
	private Reply register(Req req) throws Exception {
		JSONObject b = req.json();
		String account = b.optString("account");
		if (account.length() < 7 || b.optString("password").isEmpty()) {
			throw new Refusal("110");
		}
		if (store.userByAccount(account) != null) {
			throw new Refusal("204");
		}
		if (!store.checkCode(account, "1", b.optString("authCode"))) {
			throw new Refusal("113");
		}
		JSONObject user = store.newUser(account, b.getString("password"));
		if (!b.optString("nickname").isEmpty()) {
			user.put("nickname", b.getString("nickname"));
		}
		user.put("sex", b.optString("sex"));
		if (!b.optString("imgSrc").isEmpty()) {
			user.put("img", b.getString("imgSrc"));
		}
		user.put("inviter", b.optString("inviter"));
		return Reply.ok(userView(user, store.issueKey(user.getString("id"))));
	}

	/** GET users/{id}：本人的资料 */
	private Reply getUser(Req req, String id) throws Exception {
		JSONObject user = auth(req, id);
		return Reply.ok(userView(user, req.header("AccessKey")));
	}

	/** 资料里可改的项；空串表示不改 */
	private static final List<String> PROFILE = Arrays.asList("nickname", "sex", "email", "userName", "idCard",
			"eduBackgroup", "monthWage", "isMarry", "areaId", "userTelephone", "birthday", "latitude", "longitude");

	/** PUT users/{id}：改资料；带 mobile 时是换绑手机（oldMobile 须是现在的号，验证码是发到新号的类型 "2"） */
	private Reply updateUser(Req req, String id) throws Exception {
		JSONObject user = auth(req, id);
		JSONObject b = req.json();
		String mobile = b.optString("mobile");
		if (!mobile.isEmpty()) {
			if (!b.optString("oldMobile").equals(user.getString("account")) || mobile.length() < 7) {
				throw new Refusal("110");
			}
			JSONObject other = store.userByAccount(mobile);
			if (other != null && other != user) {
				throw new Refusal("204");
			}
			if (!store.checkCode(mobile, "2", b.optString("authCode"))) {
				throw new Refusal("113");
			}
			user.put("account", mobile);
		}
		for (String k : PROFILE) {
			if (!b.optString(k).isEmpty()) {
				user.put(k, b.getString(k));
			}
		}
		String address = b.optString("userAddress").isEmpty() ? b.optString("address") : b.getString("userAddress");
		if (!address.isEmpty()) {
			user.put("address", address);
		}
		return Reply.ok(userView(user, req.header("AccessKey")));
	}

	/** PUT resetpwd {mobile, password, authCode}：验证码类型 "2" */
	private Reply resetPassword(Req req) throws Exception {
		JSONObject b = req.json();
		JSONObject user = store.userByAccount(b.optString("mobile"));
		if (user == null) {
			throw new Refusal("205");
		}
		if (!store.checkCode(b.getString("mobile"), "2", b.optString("authCode"))) {
			throw new Refusal("113");
		}
		if (b.optString("password").isEmpty()) {
			throw new Refusal("110");
		}
		user.put("password", b.getString("password"));
		return Reply.ok(new JSONObject());
	}

	/** POST autocode {account, type}：类型 "1" 注册（已注册答 "204"），"2" 找回密码/换绑新号，"3" 支付宝绑定，"4" 验证旧号 */
	private Reply sendCode(Req req) throws Exception {
		JSONObject b = req.json();
		String account = b.optString("account");
		String type = b.optString("type");
		if (account.isEmpty() || type.isEmpty()) {
			throw new Refusal("110");
		}
		if (type.equals("1") && store.userByAccount(account) != null) {
			throw new Refusal("204");
		}
		Long last = store.codeTimes.get(account + "#" + type);
		long now = System.currentTimeMillis();
		if (last != null && now - last < CODE_INTERVAL_MS) {
			throw new Refusal("106");
		}
		store.codeTimes.put(account + "#" + type, now);
		store.sendCode(account, type);
		return Reply.ok(new JSONObject());
	}

	/** GET autocode?data={account, authCode, type}：只核对，不用掉 */
	private Reply checkCode(Req req) throws Exception {
		JSONObject q = req.data();
		if (!store.checkCode(q.optString("account"), q.optString("type"), q.optString("authCode"))) {
			throw new Refusal("113");
		}
		return Reply.ok(new JSONObject());
	}

	// ---------------------------------------------------------------- 购物车

	private JSONObject cartView(JSONObject line) throws Exception {
		JSONObject g = store.goods(line.getString("productId"));
		JSONObject v = new JSONObject();
		v.put("id", line.getString("id"));
		v.put("productId", line.getString("productId"));
		v.put("productName", g.getString("name"));
		v.put("priceShow", g.getDouble("price"));
		v.put("img", g.getString("img"));
		v.put("number", line.getInt("number"));
		v.put("stands", line.getString("stands"));
		v.put("invNum", g.getInt("stock"));
		return v;
	}

	private Reply cart(Req req, String userId, String lineId) throws Exception {
		JSONObject user = auth(req, userId);
		List<JSONObject> cart = Store.listOf(store.carts, user.getString("id"));
		if (lineId == null && req.method.equals("GET")) {
			JSONArray list = new JSONArray();
			for (JSONObject line : cart) {
				list.put(cartView(line));
			}
			JSONObject data = new JSONObject();
			data.put("shopcar", list);
			return Reply.ok(data);
		}
		if (lineId == null && req.method.equals("POST")) {
			JSONObject b = req.json();
			JSONObject g = store.goods(b.optString("productId"));
			int number = parseCount(b.optString("number"));
			String[] stands = b.optString("stands").split("#");
			if (g == null || number < 1 || stands.length != 2 || !contains(g.getJSONArray("colours"), stands[0])
					|| !contains(g.getJSONArray("sizes"), stands[1])) {
				throw new Refusal("110");
			}
			JSONObject line = null;
			for (JSONObject l : cart) {
				if (l.getString("productId").equals(g.getString("id")) && l.getString("stands").equals(b.getString("stands"))) {
					line = l;
				}
			}
			int total = number + (line == null ? 0 : line.getInt("number"));
			if (total > g.getInt("stock")) {
				throw new Refusal("302");
			}
			if (line == null) {
				line = new JSONObject();
				line.put("id", store.newId());
				line.put("productId", g.getString("id"));
				line.put("stands", b.getString("stands"));
				cart.add(line);
			}
			line.put("number", total);
			return Reply.ok(cartView(line));
		}
		JSONObject line = lineId == null ? null : Store.find(cart, "id", lineId);
		if (line == null) {
			throw new Refusal("404");
		}
		if (req.method.equals("PUT")) {
			int number = parseCount(req.json().optString("number"));
			if (number < 1) {
				throw new Refusal("110");
			}
			if (number > store.goods(line.getString("productId")).getInt("stock")) {
				throw new Refusal("302");
			}
			line.put("number", number);
			return Reply.ok(cartView(line));
		}
		if (req.method.equals("DELETE")) {
			cart.remove(line);
			return Reply.ok(new JSONObject());
		}
		return null;
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int parseCount(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 收货地址、地区

	/** areaName/areaId 是省#市#区县 */
	private JSONObject addressView(JSONObject a) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder ids = new StringBuilder();
		for (JSONObject r : store.regionPath(a.getString("areaId"))) {
			names.append(names.length() == 0 ? "" : "#").append(r.getString("areaName"));
			ids.append(ids.length() == 0 ? "" : "#").append(r.getString("areaID"));
		}
		JSONObject v = new JSONObject(a.toString());
		v.put("areaName", names.toString());
		v.put("areaId", ids.toString());
		return v;
	}

	private Reply addressList(List<JSONObject> list) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject a : list) {
			array.put(addressView(a));
		}
		JSONObject data = new JSONObject();
		data.put("addresses", array);
		return Reply.ok(data);
	}

	/** GET 列表（默认地址在前，data={isDis} 可只要默认的）、GET/PUT/DELETE addresses/{id}、POST 新增 */
	private Reply addresses(Req req, String userId, String addressId) throws Exception {
		JSONObject user = auth(req, userId);
		List<JSONObject> all = Store.listOf(store.addresses, user.getString("id"));
		String m = req.method;
		if (addressId == null && m.equals("GET")) {
			String isDis = req.data().optString("isDis");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : all) {
				if (isDis.isEmpty() || a.getString("isDis").equals(isDis)) {
					list.add(a.getString("isDis").equals("1") ? 0 : list.size(), a);
				}
			}
			return addressList(list);
		}
		JSONObject address = addressId == null ? null : Store.find(all, "id", addressId);
		if (addressId != null && m.equals("GET")) {
			List<JSONObject> list = new ArrayList<>();
			if (address != null) {
				list.add(address);
			}
			return addressList(list);
		}
		if (addressId != null && m.equals("DELETE")) {
			if (address == null) {
				throw new Refusal("404");
			}
			all.remove(address);
			return Reply.ok(new JSONObject());
		}
		if (addressId == null ? !m.equals("POST") : !m.equals("PUT")) {
			return null;
		}
		if (addressId != null && address == null) {
			throw new Refusal("404");
		}
		JSONObject b = req.json();
		List<JSONObject> path = store.regionPath(b.optString("areaId"));
		if (path == null || path.size() != 3 || b.optString("address").isEmpty() || b.optString("putName").isEmpty()
				|| b.optString("putMobile").isEmpty()) {
			throw new Refusal("110");
		}
		if (address == null) {
			address = new JSONObject();
			address.put("id", store.newId());
			all.add(address);
		}
		String isDis = b.optString("isDis").equals("1") ? "1" : "0";
		if (isDis.equals("1")) {
			for (JSONObject a : all) {
				a.put("isDis", "0");
			}
		}
		address.put("areaId", b.getString("areaId"));
		address.put("address", b.getString("address"));
		address.put("putName", b.getString("putName"));
		address.put("putMobile", b.getString("putMobile"));
		address.put("isDis", isDis);
		JSONObject data = new JSONObject();
		data.put("addresses", new JSONArray().put(addressView(address)));
		return Reply.ok(data);
	}

	/** GET subarea?data={areaID}：areaID 为空给省，否则给它的下一级 */
	private Reply subarea(Req req) throws Exception {
		String parent = req.data().optString("areaID");
		JSONArray children;
		if (parent.isEmpty()) {
			children = store.data.getJSONArray("regions");
		} else {
			List<JSONObject> path = store.regionPath(parent);
			children = path == null ? null : path.get(path.size() - 1).optJSONArray("children");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject r = children.getJSONObject(i);
			JSONObject v = new JSONObject();
			v.put("areaID", r.getString("areaID"));
			v.put("areaName", r.getString("areaName"));
			v.put("initial", r.getString("initial"));
			list.put(v);
		}
		JSONObject data = new JSONObject();
		data.put("areaList", list);
		return Reply.ok(data);
	}

	// ---------------------------------------------------------------- 订单

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 给 app 的订单：未付款的带剩余时间 lastTime (ms)，其余为 null */
	private static JSONObject orderView(JSONObject order) throws Exception {
		JSONObject v = new JSONObject(order.toString());
		if (order.getString("status").equals("1")) {
			long left = Long.parseLong(order.getString("createTime")) + UNPAID_LIFETIME_MS - System.currentTimeMillis();
			v.put("lastTime", String.valueOf(Math.max(0, left)));
		} else {
			v.put("lastTime", JSONObject.NULL);
		}
		return v;
	}

	private static Reply orderReply(JSONObject order) throws Exception {
		JSONObject data = new JSONObject();
		data.put("orderList", new JSONArray().put(orderView(order)));
		return Reply.ok(data);
	}

	/** 用户自己的订单 */
	private JSONObject ownOrder(JSONObject user, String orderNO) throws Refusal {
		JSONObject order = store.order(orderNO);
		if (order == null || !order.optString("userID").equals(user.optString("id"))) {
			throw new Refusal("404");
		}
		return order;
	}

	/** 用户的一个收货地址，没有答 "110" */
	private JSONObject address(JSONObject user, String addressId) throws Refusal {
		JSONObject a = Store.find(Store.listOf(store.addresses, user.optString("id")), "id", addressId);
		if (a == null) {
			throw new Refusal("110");
		}
		return a;
	}

	/** 把地址抄进订单 */
	private void putAddress(JSONObject order, JSONObject a) throws Exception {
		StringBuilder full = new StringBuilder();
		for (JSONObject r : store.regionPath(a.getString("areaId"))) {
			full.append(r.getString("areaName"));
		}
		order.put("addressId", a.getString("id"));
		order.put("linkMan", a.getString("putName"));
		order.put("telephone", a.getString("putMobile"));
		order.put("address", full.append(a.getString("address")).toString());
	}

	/** 核对订单要用的券（couponId 为空不用券，答 null）：须是自己的、未被别的订单用、未过期、满门槛 */
	private JSONObject checkCoupon(JSONObject order, JSONObject user, String couponId) throws Exception {
		if (couponId.isEmpty()) {
			return null;
		}
		JSONObject mine = Store.find(Store.listOf(store.userCoupons, user.getString("id")), "id", couponId);
		if (mine == null) {
			throw new Refusal("110");
		}
		if (mine.getString("status").equals("1") && !mine.getString("orderNO").equals(order.getString("orderNO"))) {
			throw new Refusal("304");
		}
		JSONObject c = store.coupon(mine.getString("couponId"));
		if (Long.parseLong(mine.getString("endTime")) < System.currentTimeMillis()
				|| new BigDecimal(order.getString("initPrice")).compareTo(new BigDecimal(c.getString("useLimit"))) < 0) {
			throw new Refusal("303");
		}
		return mine;
	}

	/** 订单换用这张券（null 为不用券），算出应付总额 */
	private void useCoupon(JSONObject order, JSONObject user, JSONObject mine) throws Exception {
		BigDecimal total = new BigDecimal(order.getString("initPrice"));
		releaseCoupon(order, user);
		if (mine != null) {
			mine.put("status", "1");
			mine.put("orderNO", order.getString("orderNO"));
			total = total.subtract(new BigDecimal(store.coupon(mine.getString("couponId")).getString("reduction"))).max(BigDecimal.ZERO);
		}
		order.put("couponId", mine == null ? "" : mine.getString("id"));
		order.put("totalPrice", money(total));
	}

	/** 订单用的券退回给用户 */
	private void releaseCoupon(JSONObject order, JSONObject user) throws Exception {
		JSONObject mine = Store.find(Store.listOf(store.userCoupons, user.getString("id")), "id", order.optString("couponId"));
		if (mine != null) {
			mine.put("status", "0");
			mine.put("orderNO", "");
		}
	}

	private Reply orders(Req req, String orderNO, String action) throws Exception {
		JSONObject user = auth(req, null);
		String m = req.method;
		if (orderNO == null && m.equals("POST")) {
			return createOrder(req, user);
		}
		if (orderNO == null && m.equals("GET")) {
			return listOrders(req, user);
		}
		if (orderNO == null && m.equals("PUT")) {
			return pay(req, user);
		}
		if (orderNO != null && action == null && m.equals("PUT")) {
			return resubmit(req, user, ownOrder(user, orderNO));
		}
		if (orderNO != null && "refund".equals(action) && m.equals("PUT")) {
			return refund(req, user, ownOrder(user, orderNO));
		}
		return null;
	}

	/** POST orders：按购物车行和数量下单，扣库存，移出购物车，券按门槛抵扣 */
	private Reply createOrder(Req req, JSONObject user) throws Exception {
		JSONObject b = req.json();
		String userId = user.getString("id");
		List<JSONObject> cart = Store.listOf(store.carts, userId);
		JSONArray items = b.optJSONArray("list");
		if (items == null || items.length() == 0) {
			throw new Refusal("110");
		}
		List<JSONObject> lines = new ArrayList<>();
		int[] counts = new int[items.length()];
		BigDecimal init = BigDecimal.ZERO;
		for (int i = 0; i < items.length(); i++) {
			JSONObject line = Store.find(cart, "id", items.getJSONObject(i).optString("id"));
			counts[i] = parseCount(items.getJSONObject(i).optString("number"));
			if (line == null || counts[i] < 1) {
				throw new Refusal("110");
			}
			JSONObject g = store.goods(line.getString("productId"));
			if (counts[i] > g.getInt("stock")) {
				throw new Refusal("302");
			}
			lines.add(line);
			init = init.add(BigDecimal.valueOf(g.getDouble("price")).multiply(BigDecimal.valueOf(counts[i])));
		}
		JSONObject order = new JSONObject();
		long now = System.currentTimeMillis();
		order.put("orderNO", String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", now, orderSeq++));
		order.put("createTime", String.valueOf(now));
		order.put("userID", userId);
		order.put("userName", user.getString("nickname"));
		order.put("busiID", user.optString("busiId"));
		order.put("busiName", store.data.optString("mallName"));
		order.put("status", "1");
		order.put("orderDesc", b.optString("orderDesc").isEmpty() ? JSONObject.NULL : b.getString("orderDesc"));
		order.put("initPrice", money(init));
		order.put("couponId", "");
		order.put("payTime", JSONObject.NULL);
		order.put("sendTime", JSONObject.NULL);
		order.put("nonReturnable", "0");
		putAddress(order, address(user, b.optString("addressId")));
		useCoupon(order, user, checkCoupon(order, user, b.optString("couponId")));
		JSONArray details = new JSONArray();
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.get(i);
			JSONObject g = store.goods(line.getString("productId"));
			JSONObject d = new JSONObject();
			d.put("id", store.newId());
			d.put("productID", g.getString("id"));
			d.put("productName", g.getString("name"));
			d.put("productPic", g.getString("img"));
			d.put("productPrice", g.getDouble("price"));
			d.put("buyNum", String.valueOf(counts[i]));
			d.put("totalMoney", BigDecimal.valueOf(g.getDouble("price")).multiply(BigDecimal.valueOf(counts[i])).doubleValue());
			d.put("logisticsID", "");
			d.put("logisticsCompany", "");
			d.put("logisticsNO", "");
			d.put("status", "1");
			d.put("standValue", line.getString("stands"));
			details.put(d);
			g.put("stock", g.getInt("stock") - counts[i]);
			int left = line.getInt("number") - counts[i];
			if (left > 0) {
				line.put("number", left);
			} else {
				cart.remove(line);
			}
		}
		order.put("detailList", details);
		store.orders.add(order);
		return orderReply(order);
	}

	/** GET orders?data={"searchList":[{"searchValue":"1" 或 "6,7,8","searchType":"3"}]}&page=&perPage=：新的在前 */
	private Reply listOrders(Req req, JSONObject user) throws Exception {
		JSONArray search = req.data().optJSONArray("searchList");
		List<String> statuses = new ArrayList<>();
		for (int i = 0; search != null && i < search.length(); i++) {
			if (search.getJSONObject(i).optString("searchType").equals("3")) {
				statuses.addAll(Arrays.asList(search.getJSONObject(i).optString("searchValue").split(",")));
			}
		}
		List<JSONObject> mine = new ArrayList<>();
		for (int i = store.orders.size() - 1; i >= 0; i--) {
			JSONObject o = store.orders.get(i);
			if (o.getString("userID").equals(user.getString("id")) && (statuses.isEmpty() || statuses.contains(o.getString("status")))) {
				mine.add(o);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : req.page(mine)) {
			list.put(orderView(o));
		}
		JSONObject data = new JSONObject();
		data.put("orderList", list);
		return Reply.ok(data);
	}

	/** PUT orders/{no}：未付款订单改地址、券、留言后再提交 */
	private Reply resubmit(Req req, JSONObject user, JSONObject order) throws Exception {
		if (!order.getString("status").equals("1")) {
			throw new Refusal("305");
		}
		JSONObject b = req.json();
		JSONObject a = address(user, b.optString("addressId"));
		JSONObject mine = checkCoupon(order, user, b.optString("couponId"));
		putAddress(order, a);
		useCoupon(order, user, mine);
		order.put("orderDesc", b.optString("desc").isEmpty() ? JSONObject.NULL : b.getString("desc"));
		return orderReply(order);
	}

	/** PUT orders/{no}/refund {type, desc}：1 退款（已付款→退款中），2 取消（未付款→已关闭，退券退库存），3 确认收货（已发货→待评价） */
	private Reply refund(Req req, JSONObject user, JSONObject order) throws Exception {
		JSONObject b = req.json();
		String status = order.getString("status");
		switch (b.optInt("type")) {
		case 1:
			if (!status.equals("2") || order.getString("nonReturnable").equals("1")) {
				throw new Refusal("305");
			}
			Store.setStatus(order, "6");
			order.put("refundDesc", b.optString("desc"));
			break;
		case 2:
			if (!status.equals("1")) {
				throw new Refusal("305");
			}
			releaseCoupon(order, user);
			Store.setStatus(order, "9");
			store.restock(order);
			break;
		case 3:
			if (!status.equals("3")) {
				throw new Refusal("305");
			}
			Store.setStatus(order, "4");
			break;
		default:
			throw new Refusal("110");
		}
		return orderReply(order);
	}

	/** PUT orders {list:[{orderNo, type, payMoney, payResult, ...}]}：支付结果；type "4" 是 0 元支付 */
	private Reply pay(Req req, JSONObject user) throws Exception {
		JSONArray list = req.json().optJSONArray("list");
		if (list == null || list.length() == 0) {
			throw new Refusal("110");
		}
		List<JSONObject> paid = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			JSONObject order = ownOrder(user, p.optString("orderNo"));
			if (!order.getString("status").equals("1")) {
				throw new Refusal("305");
			}
			BigDecimal total = new BigDecimal(order.getString("totalPrice"));
			BigDecimal money = p.optString("type").equals("4") ? BigDecimal.ZERO : decimal(p.optString("payMoney"));
			if (money == null || total.compareTo(money) != 0) {
				throw new Refusal("306");
			}
			if (!p.optString("payResult").equals("1")) {
				throw new Refusal("307");
			}
			paid.add(order);
		}
		JSONArray orderList = new JSONArray();
		for (JSONObject order : paid) {
			Store.setStatus(order, "2");
			order.put("payTime", String.valueOf(System.currentTimeMillis()));
			JSONArray details = order.getJSONArray("detailList");
			for (int i = 0; i < details.length(); i++) {
				JSONObject g = store.goods(details.getJSONObject(i).getString("productID"));
				g.put("sellNum", g.getInt("sellNum") + details.getJSONObject(i).getInt("buyNum"));
			}
			orderList.put(orderView(order));
		}
		JSONObject data = new JSONObject();
		data.put("orderList", orderList);
		return Reply.ok(data);
	}

	/** POST products/{productID}/evaluate {orderDetailId, face, comfort, service, content}：待评价的商品评价后完成，全部评完订单完成 */
	private Reply evaluate(Req req, String productId) throws Exception {
		JSONObject user = auth(req, null);
		JSONObject b = req.json();
		JSONObject order = null;
		JSONObject detail = null;
		for (JSONObject o : store.orders) {
			if (o.getString("userID").equals(user.getString("id"))) {
				JSONObject d = Store.find(listOf(o.getJSONArray("detailList")), "id", b.optString("orderDetailId"));
				if (d != null && d.getString("productID").equals(productId)) {
					order = o;
					detail = d;
				}
			}
		}
		if (detail == null) {
			throw new Refusal("404");
		}
		if (!order.getString("status").equals("4") || !detail.getString("status").equals("4")) {
			throw new Refusal("305");
		}
		if (b.optString("content").trim().isEmpty()) {
			throw new Refusal("110");
		}
		JSONObject e = new JSONObject();
		e.put("id", store.newId());
		e.put("userId", user.getString("id"));
		e.put("nickname", user.getString("nickname"));
		e.put("productId", productId);
		e.put("orderNO", order.getString("orderNO"));
		e.put("orderDetailId", detail.getString("id"));
		e.put("face", b.optString("face"));
		e.put("comfort", b.optString("comfort"));
		e.put("service", b.optString("service"));
		e.put("content", b.getString("content"));
		e.put("time", String.valueOf(System.currentTimeMillis()));
		store.evaluations.add(e);
		detail.put("status", "5");
		boolean all = true;
		for (JSONObject d : listOf(order.getJSONArray("detailList"))) {
			all &= d.getString("status").equals("5");
		}
		if (all) {
			order.put("status", "5");
		}
		return Reply.ok(e);
	}

	private static List<JSONObject> listOf(JSONArray a) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	// ---------------------------------------------------------------- 优惠券、收藏

	/** 给 app 的券；未用而过期的 status 为 "2" */
	private JSONObject couponView(JSONObject mine) throws Exception {
		JSONObject c = store.coupon(mine.getString("couponId"));
		boolean expired = Long.parseLong(mine.getString("endTime")) < System.currentTimeMillis();
		JSONObject v = new JSONObject();
		v.put("id", mine.getString("id"));
		v.put("name", c.getString("name"));
		v.put("type", c.getString("type"));
		v.put("useLimit", c.getString("useLimit"));
		v.put("reduction", c.getString("reduction"));
		v.put("status", mine.getString("status").equals("0") && expired ? "2" : mine.getString("status"));
		v.put("getTime", mine.getString("getTime"));
		v.put("startTime", mine.getString("getTime"));
		v.put("endTime", mine.getString("endTime"));
		return v;
	}

	/** 领一张券（每种券每人一张），没领过答 "0"，领过答 "204" */
	private JSONObject claimCoupon(JSONObject user, String couponId) throws Exception {
		JSONObject c = store.coupon(couponId);
		if (c == null) {
			throw new Refusal("404");
		}
		List<JSONObject> mine = Store.listOf(store.userCoupons, user.getString("id"));
		if (Store.find(mine, "couponId", couponId) != null) {
			throw new Refusal("204");
		}
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject();
		m.put("id", store.newId());
		m.put("couponId", couponId);
		m.put("status", "0");
		m.put("getTime", String.valueOf(now));
		m.put("endTime", String.valueOf(now + c.getInt("validDays") * DAY_MS));
		m.put("orderNO", "");
		mine.add(m);
		return couponView(m);
	}

	/** GET users/{id}/coupon?data={status,...}：status "0" 可用，"1" 已用，空为全部；POST {couponId}：领券 */
	private Reply coupons(Req req, String userId) throws Exception {
		JSONObject user = auth(req, userId);
		if (req.method.equals("POST")) {
			return Reply.ok(claimCoupon(user, req.json().optString("couponId")));
		}
		if (!req.method.equals("GET")) {
			return null;
		}
		String status = req.data().optString("status");
		JSONArray list = new JSONArray();
		for (JSONObject mine : Store.listOf(store.userCoupons, user.getString("id"))) {
			JSONObject v = couponView(mine);
			if (status.isEmpty() || v.getString("status").equals(status)) {
				list.put(v);
			}
		}
		JSONObject data = new JSONObject();
		data.put("couponList", list);
		return Reply.ok(data);
	}

	/** GET users/{id}/favorite?page=&perPage=（新的在前）；POST {prodId} 收藏；DELETE favorite/{favId} 取消 */
	private Reply favorites(Req req, String userId, String favId) throws Exception {
		JSONObject user = auth(req, userId);
		List<JSONObject> favs = Store.listOf(store.favorites, user.getString("id"));
		String m = req.method;
		if (favId == null && m.equals("GET")) {
			List<JSONObject> all = new ArrayList<>(favs);
			Collections.reverse(all);
			JSONArray list = new JSONArray();
			for (JSONObject f : req.page(all)) {
				JSONObject g = store.goods(f.getString("prodId"));
				JSONObject v = new JSONObject();
				v.put("favId", f.getString("favId"));
				v.put("prodId", g.getString("id"));
				v.put("prodName", g.getString("name"));
				v.put("prodImg", g.getString("img"));
				v.put("prodPrice", money(BigDecimal.valueOf(g.getDouble("price"))));
				v.put("sellNum", String.valueOf(g.getInt("sellNum")));
				v.put("expire", g.getInt("stock") == 0 ? "1" : "0");
				v.put("favTime", f.getString("favTime"));
				list.put(v);
			}
			JSONObject data = new JSONObject();
			data.put("favList", list);
			return Reply.ok(data);
		}
		if (favId == null && m.equals("POST")) {
			String prodId = req.json().optString("prodId");
			if (store.goods(prodId) == null) {
				throw new Refusal("404");
			}
			if (Store.find(favs, "prodId", prodId) != null) {
				throw new Refusal("204");
			}
			JSONObject f = new JSONObject();
			f.put("favId", store.newId());
			f.put("prodId", prodId);
			f.put("favTime", String.valueOf(System.currentTimeMillis()));
			favs.add(f);
			return Reply.ok(f);
		}
		if (favId != null && m.equals("DELETE")) {
			JSONObject f = Store.find(favs, "favId", favId);
			if (f == null) {
				throw new Refusal("404");
			}
			favs.remove(f);
			return Reply.ok(new JSONObject());
		}
		return null;
	}
}
