/*
 * In-memory state of the stand-in backend: users and their access keys, SMS codes, the goods, regions and
 * coupons of its data file (stubs/server/data.json), and the orders. Every reply is computed from it.
 */
package com.draravia.yhup.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
	/** How long an access key lives. */
	public static final long KEY_LIFETIME_MS = 7L * 24 * 3600 * 1000;

	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;

	/** Mall users: id, account, password (Base64 as sent), nickname, sex, email, img, userType ("1" buyer, "2" merchant), ... */
	public final List<JSONObject> users = new ArrayList<>();
	/** access key -> [user id, expiry time in ms] */
	public final Map<String, Object[]> keys = new HashMap<>();
	/** "account#type" -> the last SMS code sent */
	public final Map<String, String> codes = new HashMap<>();
	/**
	 * Orders of all users, oldest first, in the shape the app reads: orderNO, createTime (ms), userID, userName, busiID,
	 * busiName, totalPrice, initPrice, status ("1" unpaid, "2" paid, "3" sent, "4" to evaluate, "5" complete,
	 * "6" returning, "7" returned, "8" refunded, "9" closed), linkMan, address, telephone, orderDesc, addressId,
	 * couponId, payTime (ms or null), nonReturnable, detailList [id, productID, productName, productPic, productPrice,
	 * buyNum, totalMoney, logisticsID, logisticsCompany, logisticsNO, status, standValue "colour#size"].
	 */
	public final List<JSONObject> orders = new ArrayList<>();
	/** 用户 id -> 购物车行：id, productId, number, stands ("颜色#尺码") */
	public final Map<String, List<JSONObject>> carts = new HashMap<>();
	/** 用户 id -> 收货地址：id, areaId (区县 id), address, putName, putMobile, isDis ("1" 默认) */
	public final Map<String, List<JSONObject>> addresses = new HashMap<>();
	/** 用户 id -> 领到的优惠券：id, couponId (数据文件里的券), status ("0" 未用, "1" 已用), getTime, endTime, orderNO */
	public final Map<String, List<JSONObject>> userCoupons = new HashMap<>();
	/** 用户 id -> 收藏：favId, prodId, favTime */
	public final Map<String, List<JSONObject>> favorites = new HashMap<>();
	/** 商品评价：id, userId, nickname, productId, orderNO, orderDetailId, face, comfort, service, content, time */
	public final List<JSONObject> evaluations = new ArrayList<>();
	/** "account#type" -> 上次发验证码的时间 (ms)，同一号码同一类型 60 秒内不再发 */
	public final Map<String, Long> codeTimes = new HashMap<>();
	/** The data file: goods, categories, regions, coupons. */
	public final JSONObject data;

	public Store() {
		try {
			String file = System.getProperty("yhup.data", "stubs/server/data.json");
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the stand-in's data file", e);
		}
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public JSONArray goods() {
		return data.optJSONArray("goods");
	}

	public JSONObject goods(String id) {
		JSONArray all = goods();
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("id").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	public JSONObject userById(String id) {
		for (JSONObject u : users) {
			if (u.optString("id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	public JSONObject userByAccount(String account) {
		for (JSONObject u : users) {
			if (u.optString("account").equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** A new buyer with an empty profile (the password Base64 as the app sends it). */
	public JSONObject newUser(String account, String password) throws Exception {
		JSONObject user = new JSONObject();
		user.put("id", newId());
		user.put("account", account);
		user.put("password", password);
		user.put("nickname", "用户" + account.substring(account.length() - 4));
		user.put("img", "head/default.png");
		user.put("userType", "1");
		user.put("phoneStatus", "1");
		user.put("emailStatus", "0");
		user.put("income", "0");
		user.put("monthWage", "0");
		user.put("isMarry", "0");
		user.put("loginTime", String.valueOf(System.currentTimeMillis()));
		for (String empty : new String[] { "sex", "inviter", "busiId", "openId", "email", "address", "userName", "idCard",
				"userTelephone", "birthday", "eduBackgroup", "areaId", "latitude", "longitude" }) {
			user.put(empty, "");
		}
		users.add(user);
		return user;
	}

	/** A new access key for the user. */
	public String issueKey(String userId) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, new Object[] { userId, System.currentTimeMillis() + KEY_LIFETIME_MS });
		return key;
	}

	/** null when the key is good, else the retCode: "103" unknown key, "104" expired key. */
	public String keyError(String key) {
		Object[] k = key == null ? null : keys.get(key);
		if (k == null) {
			return "103";
		}
		return (Long) k[1] < System.currentTimeMillis() ? "104" : null;
	}

	/** The user of a good key, else null. */
	public JSONObject userByKey(String key) {
		return keyError(key) == null ? userById((String) keys.get(key)[0]) : null;
	}

	/** Lets a key run out now (as time would). */
	public void expireKey(String key) {
		keys.get(key)[1] = 0L;
	}

	/** Sends a random SMS code: printed on the console as the "SMS", kept for the check. */
	public String sendCode(String account, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account + "#" + type, code);
		System.out.println("[SMS to " + account + "] 验证码 " + code);
		return code;
	}

	/** The last code sent to the account for that type (tests read it as the SMS). */
	public String lastCode(String account, String type) {
		return codes.get(account + "#" + type);
	}

	/** A check does not consume the code. */
	public boolean checkCode(String account, String type, String code) {
		return code != null && code.equals(codes.get(account + "#" + type));
	}

	/** 某用户的一张表（没有就建一张空的） */
	public static List<JSONObject> listOf(Map<String, List<JSONObject>> map, String userId) {
		List<JSONObject> list = map.get(userId);
		if (list == null) {
			list = new ArrayList<>();
			map.put(userId, list);
		}
		return list;
	}

	/** 按 id 找一张表里的一项，没有为 null */
	public static JSONObject find(List<JSONObject> list, String key, String id) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** 数据文件里的优惠券 */
	public JSONObject coupon(String id) {
		JSONArray all = data.optJSONArray("coupons");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("id").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** 从省到该地区的一串地区（省、市、区县），找不到为 null */
	public List<JSONObject> regionPath(String areaId) {
		return regionPath(data.optJSONArray("regions"), areaId);
	}

	private static List<JSONObject> regionPath(JSONArray nodes, String areaId) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			List<JSONObject> path = node.optString("areaID").equals(areaId) ? new ArrayList<JSONObject>()
					: regionPath(node.optJSONArray("children"), areaId);
			if (path != null) {
				path.add(0, node);
				return path;
			}
		}
		return null;
	}

	public JSONObject order(String orderNO) {
		return find(orders, "orderNO", orderNO);
	}

	/** 商家发货：已付款的订单变为已发货 ("3")，每件商品记上快递公司和单号。返回快递单号。 */
	public String ship(String orderNO) throws Exception {
		JSONObject order = order(orderNO);
		if (!order.getString("status").equals("2")) {
			throw new IllegalStateException("订单 " + orderNO + " 状态为 " + order.getString("status") + "，不能发货");
		}
		String no = "SF" + orderNO;
		order.put("status", "3");
		order.put("sendTime", String.valueOf(System.currentTimeMillis()));
		JSONArray details = order.getJSONArray("detailList");
		for (int i = 0; i < details.length(); i++) {
			JSONObject d = details.getJSONObject(i);
			d.put("status", "3");
			d.put("logisticsID", "1");
			d.put("logisticsCompany", "SF");
			d.put("logisticsNO", no);
		}
		return no;
	}

	/** 订单和它的每件商品都改为该状态 */
	public static void setStatus(JSONObject order, String status) throws Exception {
		order.put("status", status);
		JSONArray details = order.getJSONArray("detailList");
		for (int i = 0; i < details.length(); i++) {
			details.getJSONObject(i).put("status", status);
		}
	}

	/** 订单的商品数量退回库存 */
	public void restock(JSONObject order) throws Exception {
		JSONArray details = order.getJSONArray("detailList");
		for (int i = 0; i < details.length(); i++) {
			JSONObject d = details.getJSONObject(i);
			JSONObject g = goods(d.getString("productID"));
			g.put("stock", g.getInt("stock") + d.getInt("buyNum"));
		}
	}

	/** A plain 8x8 grey PNG served for every picture path. */
	public static byte[] placeholderPng() throws IOException {
		int w = 8;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w * 3; x++) {
				raw[y * (1 + w * 3) + 1 + x] = (byte) 0xcc;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] z = new byte[1024];
		int zn = deflater.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, zn));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
