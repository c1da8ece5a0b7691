/*
 * U店（商家端）接口 (/ushop/...) 的替身：成为消费商、U店登录、个人资料、支付宝绑定与提现、收益、会员、商品、推广二维码、U店订单。
 * 商家状态（U店、支付宝、提现、会员加入时间）保存在这里；商城的用户、订单、商品取自 Store。每个回答都由状态和请求算出，
 * 一律 HTTP 200 加 {"retCode":…, "data":…}（推广二维码除外，它回答纯文本的图片地址）。
 *
 * 会员：商城用户的 busiId 是它所属 U 店的 busiId（商城下单时记进订单的 busiID），所以 U 店的订单就是 busiID 为本店的订单。
 * 收益：一级是本店会员的订单，二级是一级会员所开 U 店的会员的订单，三级再往下一层；每件商品按其佣金 (commission) 乘以件数，
 * 再乘该级的比例 (LEVEL_SHARES)。只算已付款的订单（状态 2 至 5）。
 *
 * retCode："0" 成功；"103" key 无效或不是该 U 店的；"104" key 过期；"113" 验证码错；"204" 已是消费商；"208" 密码错；
 * "209" 提现密码错；"211" 消费金额不够成为消费商；"1004" 不是消费商；"1005" 未绑定支付宝；"1006" 余额不足；"404" 没有这件商品。
 */
package com.draravia.yhup.server;

import com.draravia.yhup.server.StandInServer.Refusal;
import com.draravia.yhup.server.StandInServer.Reply;
import com.draravia.yhup.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopRoutes {
	/** 成为消费商所需的消费金额（已付款订单合计，元） */
	public static final double JOIN_THRESHOLD = 100;
	/** 一、二、三级会员订单的收益：商品佣金的这个比例 */
	public static final double[] LEVEL_SHARES = { 1.0, 0.5, 0.2 };

	private final Store store;
	/** 所有 U 店 */
	public final List<Shop> shops = new ArrayList<>();
	/** 会员（商城用户 id）-> 加入所属 U 店的时间（毫秒） */
	public final Map<String, Long> memberSince = new HashMap<>();

	/** 一个 U 店（消费商）。店主的真实姓名、性别、身份证号记在其商城用户上（userName、sex、idCard）。 */
	public static class Shop {
		public String id;
		public String busiId;
		/** 店主的商城用户 id */
		public String userId;
		/** U 店名称 */
		public String busiName;
		public long loginTime;
		/** 绑定的支付宝，未绑定时为 null */
		public String alipayAccount;
		public String alipayName;
		public String alipayCompay;
		/** 提现密码（Base64，按发来的样子） */
		public String payPassword;
		/** 已提现金额合计 */
		public double withdrawn;
		/** 提现记录：{money, time, alipayAccount} */
		public final List<JSONObject> withdrawals = new ArrayList<>();
	}

	public ShopRoutes(Store store) {
		this.store = store;
	}

	public Reply handle(Req req) throws Exception {
		String[] p = req.parts;
		String m = req.method;
		if (p.length == 2 && p[1].equals("users") && m.equals("POST")) {
			return join(req);
		}
		if (p.length == 2 && p[1].equals("wsusers") && m.equals("GET")) {
			return wsusers(req);
		}
		if (p.length == 3 && p[1].equals("users")) {
			if (m.equals("GET")) {
				return profile(req, p[2]);
			}
			if (m.equals("PUT")) {
				return changeProfile(req, p[2]);
			}
		}
		if (p.length == 4 && p[1].equals("users") && p[3].equals("alipay")) {
			if (m.equals("GET")) {
				return alipay(req, p[2]);
			}
			if (m.equals("POST") || m.equals("PUT")) {
				return bindAlipay(req, p[2]);
			}
		}
		if (p.length == 4 && p[1].equals("users") && p[3].equals("withdrawsCash") && m.equals("POST")) {
			return withdraw(req, p[2]);
		}
		if (p.length == 4 && p[1].equals("users") && p[3].equals("income") && m.equals("GET")) {
			return income(req, p[2]);
		}
		if (p.length == 2 && p[1].equals("endusers") && m.equals("GET")) {
			return members(req);
		}
		if (p.length == 2 && p[1].equals("products") && m.equals("GET")) {
			return products(req);
		}
		if (p.length == 3 && p[1].equals("products") && m.equals("GET")) {
			return product(req, p[2]);
		}
		if (p.length == 2 && p[1].equals("qrcode") && m.equals("POST")) {
			return qrcode(req);
		}
		if (p.length == 2 && p[1].equals("orders") && m.equals("GET")) {
			return orders(req);
		}
		return null;
	}

	// ---------------------------------------------------------------- 给测试用

	/** 店主为该商城用户的 U 店，没有时为 null */
	public Shop shopOfUser(String userId) {
		for (Shop s : shops) {
			if (s.userId.equals(userId)) {
				return s;
			}
		}
		return null;
	}

	public Shop shop(String shopId) {
		for (Shop s : shops) {
			if (s.id.equals(shopId)) {
				return s;
			}
		}
		return null;
	}

	/** 商城用户加入 U 店成为其会员（一个用户只属于一个 U 店：其 busiId 改为该店的） */
	public void addMember(String shopId, String userId) throws Exception {
		store.userById(userId).put("busiId", shop(shopId).busiId);
		memberSince.put(userId, System.currentTimeMillis());
	}

	/**
	 * 该用户买下 number 件商品（第一种颜色、第一个尺码）并已付款：像商城下单再付款一样，在 store.orders 里记一张
	 * 已付款（"2"）的订单（busiID 为用户所属 U 店），扣库存、加销量。返回订单号。
	 */
	public String addSale(String userId, String goodsId, int number) throws Exception {
		JSONObject user = store.userById(userId);
		JSONObject g = store.goods(goodsId);
		double price = g.getDouble("price");
		long now = System.currentTimeMillis();
		String orderNO = String.format(Locale.ROOT, "S%tY%<tm%<td%<tH%<tM%<tS%s", now, store.newId());
		JSONObject d = new JSONObject();
		d.put("id", store.newId());
		d.put("productID", goodsId);
		d.put("productName", g.getString("name"));
		d.put("productPic", g.getString("img"));
		d.put("productPrice", price);
		d.put("buyNum", String.valueOf(number));
		d.put("totalMoney", round(price * number));
		d.put("logisticsID", "");
		d.put("logisticsCompany", "");
		d.put("logisticsNO", "");
		d.put("status", "2");
		d.put("standValue", g.getJSONArray("colours").getString(0) + "#" + g.getJSONArray("sizes").getString(0));
		JSONObject order = new JSONObject();
		order.put("orderNO", orderNO);
		order.put("createTime", String.valueOf(now));
		order.put("userID", userId);
		order.put("userName", user.getString("nickname"));
		order.put("busiID", user.optString("busiId"));
		order.put("busiName", store.data.optString("mallName"));
		order.put("status", "2");
		order.put("orderDesc", JSONObject.NULL);
		order.put("initPrice", money(price * number));
		order.put("totalPrice", money(price * number));
		order.put("couponId", "");
		order.put("payTime", String.valueOf(now));
		order.put("sendTime", JSONObject.NULL);
		order.put("nonReturnable", "0");
		order.put("linkMan", user.getString("nickname"));
		order.put("telephone", user.getString("account"));
		order.put("address", "");
		order.put("addressId", "");
		order.put("detailList", new JSONArray().put(d));
		g.put("stock", g.getInt("stock") - number);
		g.put("sellNum", g.getInt("sellNum") + number);
		store.orders.add(order);
		return orderNO;
	}

	/** 可提现余额：全部收益减去已提现 */
	public double balance(Shop shop) throws Exception {
		return sum(incomeLines(shop, 0)) - shop.withdrawn;
	}

	// ---------------------------------------------------------------- 成为消费商、登录

	/** POST users：商城用户（商城 AccessKey）消费满额后开 U 店 */
	private Reply join(Req req) throws Exception {
		String key = req.header("AccessKey");
		String err = store.keyError(key);
		if (err != null) {
			return Reply.json(err, new JSONObject());
		}
		JSONObject user = store.userByKey(key);
		if (shopOfUser(user.optString("id")) != null) {
			throw new Refusal("204");
		}
		if (spending(user.optString("id")) < JOIN_THRESHOLD) {
			throw new Refusal("211");
		}
		JSONObject body = req.json();
		Shop shop = new Shop();
		shop.id = store.newId();
		shop.busiId = "B" + store.newId();
		shop.userId = user.optString("id");
		shop.busiName = body.optString("busiName");
		shops.add(shop);
		user.put("userType", "2");
		user.put("userName", body.optString("userName"));
		return Reply.ok(shopUser(shop, login(shop)));
	}

	/**
	 * GET wsusers?data=：password 为空时是凭商城 key（endUserKey）换 U 店 key；
	 * 否则核对商城账户密码（208 密码错误，1004 不是消费商）。
	 */
	private Reply wsusers(Req req) throws Exception {
		JSONObject q = req.data();
		String password = q.optString("password");
		if (password.isEmpty()) {
			String endUserKey = q.optString("endUserKey");
			String err = store.keyError(endUserKey);
			if (err != null) {
				return Reply.json(err, new JSONObject());
			}
			JSONObject user = store.userByKey(endUserKey);
			Shop shop = shopOfUser(user.optString("id"));
			if (shop == null || !user.optString("account").equals(q.optString("account"))) {
				throw new Refusal("1004");
			}
			return Reply.ok(shopUser(shop, login(shop)));
		}
		JSONObject user = store.userByAccount(q.optString("account"));
		Shop shop = user == null ? null : shopOfUser(user.optString("id"));
		if (shop == null) {
			throw new Refusal("1004");
		}
		if (!user.optString("password").equals(password)) {
			throw new Refusal("208");
		}
		return Reply.ok(shopUser(shop, req.header("AccessKey")));
	}

	/** 新的 U 店 key */
	private String login(Shop shop) {
		shop.loginTime = System.currentTimeMillis();
		return store.issueKey(shop.id);
	}

	/** 登录回答里的 U 店用户 */
	private JSONObject shopUser(Shop shop, String key) throws Exception {
		JSONObject user = store.userById(shop.userId);
		Object[] k = store.keys.get(key);
		JSONObject o = new JSONObject();
		o.put("id", shop.id);
		o.put("busiId", shop.busiId);
		o.put("mobile", user.optString("account"));
		o.put("img", user.optString("img"));
		o.put("email", user.optString("email"));
		o.put("sex", user.optString("sex"));
		o.put("emailStatus", user.optString("emailStatus"));
		o.put("phoneStatus", user.optString("phoneStatus"));
		o.put("loginTime", String.valueOf(shop.loginTime));
		o.put("accessKey", key == null ? "" : key);
		o.put("validEndTime", k == null ? "" : String.valueOf(k[1]));
		return o;
	}

	// ---------------------------------------------------------------- 个人资料

	/** GET users/{id}：U 店个人资料（登录时的那些项，加店主的 userName 真实姓名、userTelephone 电话、idCard 身份证号，busiName U 店名称） */
	private Reply profile(Req req, String shopId) throws Exception {
		return Reply.ok(profile(check(req, shopId), req.header("AccessKey")));
	}

	private JSONObject profile(Shop shop, String key) throws Exception {
		JSONObject user = store.userById(shop.userId);
		JSONObject o = shopUser(shop, key);
		o.put("userName", user.optString("userName"));
		o.put("userTelephone", user.optString("userTelephone"));
		o.put("idCard", user.optString("idCard"));
		o.put("busiName", shop.busiName);
		return o;
	}

	/** PUT users/{id} {type, userName 真实姓名, sex, idCard 身份证号, nickname, busiName U 店名称, …}：空串或没有的项不改 */
	private Reply changeProfile(Req req, String shopId) throws Exception {
		Shop shop = check(req, shopId);
		JSONObject user = store.userById(shop.userId);
		JSONObject b = req.json();
		for (String k : new String[] { "userName", "sex", "idCard", "nickname" }) {
			if (!b.optString(k).isEmpty()) {
				user.put(k, b.getString(k));
			}
		}
		if (!b.optString("busiName").isEmpty()) {
			shop.busiName = b.getString("busiName");
		}
		return Reply.ok(profile(shop, req.header("AccessKey")));
	}

	// ---------------------------------------------------------------- 支付宝、提现

	/** GET users/{id}/alipay：已绑定的支付宝；未绑定时 "1005"（data 为空对象） */
	private Reply alipay(Req req, String shopId) throws Exception {
		Shop shop = check(req, shopId);
		if (shop.alipayAccount == null) {
			throw new Refusal("1005");
		}
		JSONObject o = new JSONObject();
		o.put("alipayAccount", shop.alipayAccount);
		o.put("alipayCompay", shop.alipayCompay);
		o.put("alipayName", shop.alipayName);
		return Reply.ok(o);
	}

	/** POST（绑定）/ PUT（更换）users/{id}/alipay：支付宝账户和提现密码，凭发到店主手机的验证码（类型 "3"） */
	private Reply bindAlipay(Req req, String shopId) throws Exception {
		Shop shop = check(req, shopId);
		JSONObject b = req.json();
		if (!store.checkCode(store.userById(shop.userId).optString("account"), "3", b.optString("authCode"))) {
			throw new Refusal("113");
		}
		shop.alipayAccount = b.optString("alipayAccount");
		shop.alipayName = b.optString("alipayName");
		shop.alipayCompay = b.optString("alipayCompay");
		shop.payPassword = b.optString("payPassword");
		return Reply.ok(new JSONObject());
	}

	/** POST users/{id}/withdrawsCash {money, payPassword}：核对提现密码（"209"）和余额（"1006"），把金额从余额转到支付宝 */
	private Reply withdraw(Req req, String shopId) throws Exception {
		Shop shop = check(req, shopId);
		if (shop.alipayAccount == null) {
			throw new Refusal("1005");
		}
		JSONObject b = req.json();
		if (!b.optString("payPassword").equals(shop.payPassword)) {
			throw new Refusal("209");
		}
		double amount = Double.parseDouble(b.optString("money"));
		if (amount > round(balance(shop))) {
			throw new Refusal("1006");
		}
		shop.withdrawn += amount;
		JSONObject w = new JSONObject();
		w.put("money", money(amount));
		w.put("time", String.valueOf(System.currentTimeMillis()));
		w.put("alipayAccount", shop.alipayAccount);
		shop.withdrawals.add(w);
		return Reply.ok(w);
	}

	// ---------------------------------------------------------------- 收益

	/**
	 * GET users/{id}/income?data={"type":"1"}：汇总（本月、全部、可提现、是否绑了支付宝）；
	 * {"type":"2","level":"0"-"3"}&perPage=&page=：明细，level 0 为全部，新的在前；orderTime 为付款时间（毫秒数）。
	 */
	private Reply income(Req req, String shopId) throws Exception {
		Shop shop = check(req, shopId);
		JSONObject q = req.data();
		JSONObject o = new JSONObject();
		if (q.optString("type").equals("2")) {
			List<JSONObject> lines = incomeLines(shop, Integer.parseInt(q.optString("level", "0")));
			o.put("sumIncome", money(sum(lines)));
			JSONArray detail = new JSONArray();
			for (JSONObject line : req.page(lines)) {
				JSONObject d = new JSONObject();
				d.put("productName", line.getString("productName"));
				d.put("orderId", line.getString("orderId"));
				d.put("orderTime", String.valueOf(line.getLong("time")));
				d.put("totalMoney", money(line.getDouble("totalMoney")));
				d.put("incomeMoney", money(line.getDouble("incomeMoney")));
				detail.put(d);
			}
			o.put("detail", detail);
			return Reply.ok(o);
		}
		List<JSONObject> all = incomeLines(shop, 0);
		Calendar now = Calendar.getInstance();
		double month = 0;
		for (JSONObject line : all) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(line.getLong("time"));
			if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
				month += line.getDouble("incomeMoney");
			}
		}
		o.put("monthIncome", money(month));
		o.put("sumIncome", money(sum(all)));
		o.put("canWithdraw", round(balance(shop)));
		o.put("bindAlipay", shop.alipayAccount == null ? 0 : 1);
		return Reply.ok(o);
	}

	/**
	 * 该 U 店第 level 级（0 为全部）会员的已付款订单里每件商品带来的收益，新的在前：
	 * {productName, orderId, time（付款时间）, totalMoney, incomeMoney, userId}。
	 */
	private List<JSONObject> incomeLines(Shop shop, int level) throws Exception {
		List<JSONObject> lines = new ArrayList<>();
		List<String> busiIds = new ArrayList<>();
		busiIds.add(shop.busiId);
		for (int l = 1; l <= 3; l++) {
			for (JSONObject order : store.orders) {
				if (!busiIds.contains(order.optString("busiID")) || !paid(order) || level != 0 && level != l) {
					continue;
				}
				JSONArray details = order.getJSONArray("detailList");
				for (int i = 0; i < details.length(); i++) {
					JSONObject d = details.getJSONObject(i);
					double commission = store.goods(d.getString("productID")).getDouble("commission");
					JSONObject line = new JSONObject();
					line.put("productName", d.getString("productName"));
					line.put("orderId", order.getString("orderNO"));
					line.put("time", Long.parseLong(order.getString("payTime")));
					line.put("totalMoney", d.getDouble("totalMoney"));
					line.put("incomeMoney", commission * d.getInt("buyNum") * LEVEL_SHARES[l - 1]);
					line.put("userId", order.getString("userID"));
					lines.add(line);
				}
			}
			List<String> next = new ArrayList<>();
			for (JSONObject u : store.users) {
				Shop s = busiIds.contains(u.optString("busiId")) ? shopOfUser(u.getString("id")) : null;
				if (s != null) {
					next.add(s.busiId);
				}
			}
			busiIds = next;
		}
		Collections.sort(lines, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		return lines;
	}

	// ---------------------------------------------------------------- 会员

	/** GET endusers?data={"busiID","type":"1"}&perPage=&page=：该 U 店的会员（按加入先后），income 为其订单带来的收益 */
	private Reply members(Req req) throws Exception {
		check(req, null);
		String busiId = req.data().optString("busiID");
		Shop shop = null;
		for (Shop s : shops) {
			if (s.busiId.equals(busiId)) {
				shop = s;
			}
		}
		List<JSONObject> members = new ArrayList<>();
		for (JSONObject u : store.users) {
			if (shop != null && u.optString("busiId").equals(busiId)) {
				members.add(u);
			}
		}
		Collections.sort(members, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(memberSince.get(a.optString("id")), memberSince.get(b.optString("id")));
			}
		});
		List<JSONObject> lines = shop == null ? new ArrayList<JSONObject>() : incomeLines(shop, 1);
		JSONArray users = new JSONArray();
		for (JSONObject u : req.page(members)) {
			String id = u.getString("id");
			double income = 0;
			for (JSONObject line : lines) {
				if (line.getString("userId").equals(id)) {
					income += line.getDouble("incomeMoney");
				}
			}
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("busiId", busiId);
			o.put("openId", u.optString("openId"));
			o.put("nickname", u.optString("nickname"));
			o.put("mobile", u.optString("account"));
			o.put("email", u.optString("email"));
			o.put("sex", u.optString("sex"));
			o.put("emailStatus", u.optString("emailStatus"));
			o.put("phoneStatus", u.optString("phoneStatus"));
			o.put("loginTime", date(memberSince.get(id)));
			o.put("accessKey", "");
			o.put("validEndTime", "");
			o.put("img", u.optString("img"));
			o.put("address", u.optString("address"));
			o.put("income", round(income));
			users.put(o);
		}
		return Reply.ok(new JSONObject().put("users", users));
	}

	// ---------------------------------------------------------------- 商品

	/**
	 * GET products?data={"searchList":[…],"sortValue":"DESC"|"ASC","sortType":"1"|"2"|"6"}&perPage=&page=：
	 * 商城的商品，按上架时间 (1)、销量 (2) 或库存 (6) 排序。
	 */
	private Reply products(Req req) throws Exception {
		check(req, null);
		JSONObject q = req.data();
		String sortType = q.optString("sortType", "1");
		final String key = sortType.equals("2") ? "sellNum" : sortType.equals("6") ? "stock" : "onlineTime";
		final boolean asc = q.optString("sortValue").equals("ASC");
		List<JSONObject> list = new ArrayList<>();
		JSONArray all = store.goods();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.optLong(key), b.optLong(key));
				return asc ? c : -c;
			}
		});
		JSONArray productList = new JSONArray();
		for (JSONObject g : req.page(list)) {
			productList.put(goodsSale(g));
		}
		return Reply.ok(new JSONObject().put("productList", productList));
	}

	/** 商品列表的一行 */
	private JSONObject goodsSale(JSONObject g) throws Exception {
		String id = g.getString("id");
		int fav = 0;
		for (List<JSONObject> favs : store.favorites.values()) {
			fav += Store.find(favs, "prodId", id) == null ? 0 : 1;
		}
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("categoryID", g.getString("category"));
		o.put("brandID", g.getString("brandId"));
		o.put("brandName", g.getString("brand"));
		o.put("productName", g.getString("name"));
		o.put("priceShow", g.getDouble("price"));
		o.put("priceValue", g.getDouble("marketPrice"));
		o.put("onlineTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(g.getString("onlineTime")))));
		o.put("sortOrder", String.valueOf(indexOf(g) + 1));
		o.put("sellNum", String.valueOf(g.getInt("sellNum")));
		o.put("commission", money(g.getDouble("commission")));
		o.put("fav", String.valueOf(fav));
		o.put("invNum", String.valueOf(g.getInt("stock")));
		o.put("showImg", g.getString("img"));
		return o;
	}

	private int indexOf(JSONObject g) {
		JSONArray all = store.goods();
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i) == g) {
				return i;
			}
		}
		return -1;
	}

	/** GET products/{id}：商品详情：规格两组（颜色带图、尺码），图片一张作横幅一张作内容 */
	private Reply product(Req req, String id) throws Exception {
		check(req, null);
		JSONObject g = store.goods(id);
		if (g == null) {
			throw new Refusal("404");
		}
		JSONObject o = goodsSale(g);
		String categoryName = "";
		JSONArray categories = store.data.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getString("id").equals(g.getString("category"))) {
				categoryName = categories.getJSONObject(i).getString("name");
			}
		}
		o.put("categoryName", categoryName);
		String img = g.getString("img");
		JSONArray colours = new JSONArray();
		for (int i = 0; i < g.getJSONArray("colours").length(); i++) {
			colours.put(new JSONObject().put("value", g.getJSONArray("colours").getString(i)).put("img", img));
		}
		JSONArray sizes = new JSONArray();
		for (int i = 0; i < g.getJSONArray("sizes").length(); i++) {
			sizes.put(new JSONObject().put("value", g.getJSONArray("sizes").getString(i)));
		}
		JSONArray stand = new JSONArray();
		stand.put(new JSONObject().put("id", "1").put("standName", "颜色").put("standValue", colours));
		stand.put(new JSONObject().put("id", "2").put("standName", "尺码").put("standValue", sizes));
		o.put("stand", stand);
		JSONArray imgs = new JSONArray();
		imgs.put(new JSONObject().put("bimg", img).put("mimg", img).put("simg", img).put("position", "top"));
		imgs.put(new JSONObject().put("bimg", img).put("mimg", img).put("simg", img).put("position", "content"));
		o.put("img", imgs);
		return Reply.ok(o);
	}

	// ---------------------------------------------------------------- 推广二维码、订单

	/** POST qrcode?userId={U 店 id}&type=2（不带头、不带体）：回答二维码图片的地址，纯文本；没有这个 U 店时 HTTP 404 */
	private Reply qrcode(Req req) {
		String shopId = req.query.get("userId");
		if (shop(shopId) == null) {
			return Reply.text(404, "text/plain", "no shop " + shopId);
		}
		return Reply.text(200, "text/plain", "http://" + req.header("Host") + "/ushop/pic/qrcode/" + shopId + ".png");
	}

	/**
	 * GET orders?data={"searchList":[{"searchValue":"2" 或 "6,7,8","searchType":"3"}]}&perPage=&page=：
	 * 本店会员的订单（busiID 为本店），新的在前；totalPrice 为数。
	 */
	private Reply orders(Req req) throws Exception {
		Shop shop = check(req, null);
		JSONArray search = req.data().optJSONArray("searchList");
		List<String> statuses = new ArrayList<>();
		for (int i = 0; search != null && i < search.length(); i++) {
			if (search.getJSONObject(i).optString("searchType").equals("3")) {
				Collections.addAll(statuses, search.getJSONObject(i).optString("searchValue").split(","));
			}
		}
		List<JSONObject> list = new ArrayList<>();
		for (int i = store.orders.size() - 1; i >= 0; i--) {
			JSONObject o = store.orders.get(i);
			if (o.optString("busiID").equals(shop.busiId) && (statuses.isEmpty() || statuses.contains(o.getString("status")))) {
				list.add(o);
			}
		}
		JSONArray orderList = new JSONArray();
		for (JSONObject order : req.page(list)) {
			JSONObject o = new JSONObject(order.toString());
			o.put("busiName", shop.busiName);
			o.put("totalPrice", order.getDouble("totalPrice"));
			orderList.put(o);
		}
		return Reply.ok(new JSONObject().put("orderList", orderList));
	}

	// ---------------------------------------------------------------- 公共

	/**
	 * U 店 AccessKey 头的检查：无效 "103"、过期 "104"（data 为空对象）；shopId 不为 null 时还须是这个 U 店的 key。
	 * 通过时返回该 Shop，否则拒绝。
	 */
	private Shop check(Req req, String shopId) throws Refusal {
		String key = req.header("AccessKey");
		String err = store.keyError(key);
		Shop shop = err == null ? shop((String) store.keys.get(key)[0]) : null;
		if (err == null && (shop == null || shopId != null && !shop.id.equals(shopId))) {
			err = "103";
		}
		if (err != null) {
			throw new Refusal(err);
		}
		return shop;
	}

	/** 已付款的订单（2 已付款、3 已发货、4 待评价、5 已完成） */
	private static boolean paid(JSONObject order) {
		int status = Integer.parseInt(order.optString("status"));
		return status >= 2 && status <= 5;
	}

	/** 该用户已付款订单的合计 */
	private double spending(String userId) {
		double sum = 0;
		for (JSONObject order : store.orders) {
			if (order.optString("userID").equals(userId) && paid(order)) {
				sum += order.optDouble("totalPrice");
			}
		}
		return sum;
	}

	private static double sum(List<JSONObject> lines) {
		double sum = 0;
		for (JSONObject line : lines) {
			sum += line.optDouble("incomeMoney");
		}
		return sum;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
