/*
 * 商城 H5 页面 (/yhup/h5/...) 的替身：由数据文件和 Store 的状态生成的简单 HTML。
 * 链接带着 app 据以分派的字样（detail、list、receiveCoupon、contactCustomer），
 * 页面脚本经 app 注册的 AndroidBridge.invoke (包成 window.WebViewJavascriptBridge.callHandler) 调 app 的处理器
 * （buyNow、submitFromWeb、loginLocal、contactCustomer、shoppingcart、goShopping）。
 */
package com.draravia.yhup.server;

import com.draravia.yhup.server.StandInServer.Reply;
import com.draravia.yhup.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Pages {
	/** 页面共用的桥接脚本：等桥就绪后按名调用处理器，另有带 AccessKey 的接口调用 */
	private static final String SCRIPT = "var cbs={},cbn=0;window.WebViewJavascriptBridge=window.AndroidBridge&&{callHandler:function(name,data,cb){"
			+ "var id='cb_'+(cbn++);cbs[id]=cb;AndroidBridge.invoke(name,typeof data=='string'?data:JSON.stringify(data),id)},"
			+ "_handleMessageFromNative:function(m){m=typeof m=='string'?JSON.parse(m):m;if(cbs[m.responseId]){cbs[m.responseId](m.responseData)}}};\n"
			+ "function bridge(cb){if(window.WebViewJavascriptBridge){cb(window.WebViewJavascriptBridge)}"
			+ "else{document.addEventListener('WebViewJavascriptBridgeReady',function(){cb(window.WebViewJavascriptBridge)},false)}}\n"
			+ "function call(name,data,cb){bridge(function(b){b.callHandler(name,data,cb||function(){})})}\n"
			+ "function login(then){if(me){then(me);return}call('loginLocal','',function(r){r=JSON.parse(r);if(r.ifLogin){me=r;then(r)}})}\n"
			+ "function api(method,path,body,key,done){var x=new XMLHttpRequest();x.open(method,'/yhup/'+path);"
			+ "x.setRequestHeader('AccessKey',key);x.setRequestHeader('CallSrc','5');"
			+ "x.onload=function(){done(JSON.parse(x.responseText).retCode)};x.send(JSON.stringify(body))}\n";

	private final Store store;

	public Pages(Store store) {
		this.store = store;
	}

	public Reply handle(Req req) throws Exception {
		switch (req.path.substring("/yhup/h5/".length())) {
		case "home.html":
			return home();
		case "classify.html":
			return classify();
		case "list.html":
			return list(req);
		case "detail.html":
			return detail(req);
		case "receiveCoupon.html":
			return receiveCoupon(req);
		case "coupons.html":
			return coupons(req);
		case "express.html":
			return express(req);
		case "contactCustomer.html":
			return page("联系客服", "", "<p>客服电话：" + esc(store.data.optString("servicePhone")) + "</p>");
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 小工具

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String time(String ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(Long.parseLong(ms)));
	}

	/** 页面框架；me 为页面脚本里的当前用户 (JS 表达式) */
	private static Reply page(String title, String me, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:8px}a{color:#333;text-decoration:none}"
				+ ".g{display:block;border-bottom:1px solid #eee;padding:6px 0}.p{color:#e4393c}button{margin:4px}</style>"
				+ "<script>var me=" + (me.isEmpty() ? "null" : me) + ";\n" + SCRIPT + "</script></head><body>" + body + "</body></html>");
	}

	/** 页面地址带的 userId/accessKey 有效时的用户，否则 null */
	private JSONObject user(Req req) {
		String key = req.query.get("accessKey");
		JSONObject user = store.userByKey(key);
		return user != null && user.optString("id").equals(req.query.get("userId")) ? user : null;
	}

	/** 页面脚本里的 me：{userId, accessKey} 或空 */
	private static String me(JSONObject user, Req req) throws Exception {
		if (user == null) {
			return "";
		}
		JSONObject me = new JSONObject();
		me.put("userId", user.getString("id"));
		me.put("accessKey", req.query.get("accessKey"));
		return me.toString();
	}

	private String goodsItem(JSONObject g) throws Exception {
		return "<a class=\"g\" href=\"detail.html?id=" + g.getString("id") + "\"><img src=\"../pic/" + esc(g.getString("img"))
				+ "\" width=\"48\" height=\"48\"> " + esc(g.getString("name")) + " <span class=\"p\">¥" + price(g) + "</span>"
				+ (g.getInt("stock") == 0 ? " (已售罄)" : "") + "</a>";
	}

	private static String price(JSONObject g) throws Exception {
		return String.format("%.2f", g.getDouble("price"));
	}

	private String categoryName(String id) throws Exception {
		JSONArray cats = store.data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getString("id").equals(id)) {
				return cats.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- 页面

	/** 首页：搜索、领券、分类、商品、客服 */
	private Reply home() throws Exception {
		StringBuilder b = new StringBuilder("<h3>" + esc(store.data.optString("mallName")) + "</h3>");
		b.append("<form action=\"list.html\"><input name=\"keyword\" placeholder=\"搜索商品\"><button>搜索</button></form>");
		b.append("<p><a href=\"receiveCoupon.html\">领券中心：");
		JSONArray coupons = store.data.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			b.append(i == 0 ? "" : "、").append(esc(coupons.getJSONObject(i).getString("name")));
		}
		b.append("</a></p><p>");
		JSONArray cats = store.data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			b.append("<a href=\"list.html?category=").append(c.getString("id")).append("\">").append(esc(c.getString("name"))).append("</a> ");
		}
		b.append("</p>");
		JSONArray goods = store.goods();
		for (int i = 0; i < goods.length(); i++) {
			b.append(goodsItem(goods.getJSONObject(i)));
		}
		b.append("<p><a href=\"contactCustomer.html\">联系客服</a></p>");
		return page("首页", "", b.toString());
	}

	/** 分类：每类一个列表链接和它的商品 */
	private Reply classify() throws Exception {
		StringBuilder b = new StringBuilder();
		JSONArray cats = store.data.getJSONArray("categories");
		JSONArray goods = store.goods();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			b.append("<h4><a href=\"list.html?category=").append(c.getString("id")).append("\">").append(esc(c.getString("name")))
					.append(" &gt;</a></h4>");
			for (int j = 0; j < goods.length(); j++) {
				if (goods.getJSONObject(j).getString("category").equals(c.getString("id"))) {
					b.append(goodsItem(goods.getJSONObject(j)));
				}
			}
		}
		return page("分类", "", b.toString());
	}

	/** 商品列表：按分类 (category)、关键字 (keyword，查名称和描述) 或新品 (type=new，最近上架的六件，新的在前)；有货的可直接加购 (submitFromWeb，默认颜色尺码) */
	private Reply list(Req req) throws Exception {
		String category = req.query.get("category");
		String keyword = req.query.get("keyword");
		boolean fresh = "new".equals(req.query.get("type"));
		StringBuilder b = new StringBuilder();
		List<JSONObject> goods = new ArrayList<>();
		for (int i = 0; i < store.goods().length(); i++) {
			goods.add(store.goods().getJSONObject(i));
		}
		if (fresh) {
			goods.sort((x, y) -> y.optString("onlineTime").compareTo(x.optString("onlineTime")));
			goods = goods.subList(0, Math.min(6, goods.size()));
		}
		int found = 0;
		for (JSONObject g : goods) {
			if ((category == null || category.isEmpty() || g.getString("category").equals(category))
					&& (keyword == null || g.getString("name").contains(keyword) || g.optString("desc").contains(keyword))) {
				found++;
				b.append(goodsItem(g));
				if (g.getInt("stock") > 0) {
					JSONObject buy = new JSONObject();
					buy.put("productId", g.getString("id"));
					buy.put("number", "1");
					buy.put("stands", g.getJSONArray("colours").getString(0) + "%23" + g.getJSONArray("sizes").getString(0));
					b.append("<button onclick='call(\"submitFromWeb\",").append(esc(JSONObject.quote(buy.toString())))
							.append(")'>加入购物车</button>");
				}
			}
		}
		if (found == 0) {
			b.append("<p>没有找到相关商品</p>");
		}
		String title = keyword != null ? "搜索：" + keyword : category != null ? categoryName(category) : fresh ? "新品" : "全部商品";
		return page(title, me(user(req), req), b.toString());
	}

	/** 商品详情：选颜色尺码数量后立即购买 (buyNow)，收藏、客服 (contactCustomer)、购物车 (shoppingcart)，下面是评价 */
	private Reply detail(Req req) throws Exception {
		JSONObject g = store.goods(String.valueOf(req.query.get("id")));
		if (g == null) {
			return page("商品详情", "", "<p>商品不存在或已下架</p>");
		}
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"../pic/").append(esc(g.getString("img"))).append("\" width=\"160\" height=\"160\">");
		b.append("<h3>").append(esc(g.getString("name"))).append("</h3>");
		b.append("<p><span class=\"p\">¥").append(price(g)).append("</span> <s>¥")
				.append(String.format("%.2f", g.getDouble("marketPrice"))).append("</s> 已售 ").append(g.getInt("sellNum"))
				.append(" 库存 ").append(g.getInt("stock")).append("</p><p>").append(esc(g.optString("desc"))).append("</p>");
		String[] groups = { "colours", "sizes" };
		String[] labels = { "颜色", "尺码" };
		for (int k = 0; k < 2; k++) {
			b.append("<p>").append(labels[k]).append("：");
			JSONArray values = g.getJSONArray(groups[k]);
			for (int i = 0; i < values.length(); i++) {
				String v = esc(values.getString(i));
				b.append("<label><input type=\"radio\" name=\"").append(groups[k]).append("\" value=\"").append(v).append("\"")
						.append(i == 0 ? " checked" : "").append(">").append(v).append("</label> ");
			}
			b.append("</p>");
		}
		b.append("<p>数量：<input id=\"number\" type=\"number\" min=\"1\" max=\"").append(g.getInt("stock")).append("\" value=\"1\"></p>");
		if (g.getInt("stock") > 0) {
			b.append("<button onclick=\"buy()\">立即购买</button>");
		} else {
			b.append("<button disabled>已售罄</button>");
		}
		b.append("<button onclick=\"fav()\">收藏</button><button onclick=\"call('contactCustomer','')\">客服</button>")
				.append("<button onclick=\"call('shoppingcart','')\">购物车</button><p id=\"msg\"></p>");
		b.append("<script>var productId='").append(g.getString("id")).append("';\n")
				.append("function picked(n){return document.querySelector('input[name='+n+']:checked').value}\n")
				.append("function buy(){login(function(){call('buyNow',JSON.stringify({productId:productId,")
				.append("number:String(document.getElementById('number').value),")
				.append("stands:encodeURIComponent(picked('colours')+'#'+picked('sizes'))}))})}\n")
				.append("function fav(){login(function(u){api('POST','users/'+u.userId+'/favorite',{prodId:productId},u.accessKey,")
				.append("function(c){document.getElementById('msg').innerHTML=c=='0'?'已收藏':c=='204'?'已经收藏过了':'收藏失败'})})}\n")
				.append("</script>");
		b.append("<h4>商品评价</h4>");
		int count = 0;
		for (JSONObject e : store.evaluations) {
			if (e.getString("productId").equals(g.getString("id"))) {
				count++;
				b.append("<p>").append(esc(e.getString("nickname"))).append(" (描述 ").append(esc(e.getString("face")))
						.append(" 舒适 ").append(esc(e.getString("comfort"))).append(" 服务 ").append(esc(e.getString("service")))
						.append(")：").append(esc(e.getString("content"))).append(" <small>").append(time(e.getString("time")))
						.append("</small></p>");
			}
		}
		if (count == 0) {
			b.append("<p>暂无评价</p>");
		}
		return page(g.getString("name"), me(user(req), req), b.toString());
	}

	/** 领券中心：每种券可领一张（登录后，经 loginLocal 取得用户），去购物 (goShopping) 关闭页面 */
	private Reply receiveCoupon(Req req) throws Exception {
		JSONObject user = user(req);
		List<JSONObject> mine = user == null ? null : Store.listOf(store.userCoupons, user.getString("id"));
		StringBuilder b = new StringBuilder("<h3>领券中心</h3>");
		JSONArray coupons = store.data.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			b.append("<p class=\"g\"><b>¥").append(esc(c.getString("reduction"))).append("</b> ").append(esc(c.getString("name")))
					.append(" 满").append(esc(c.getString("useLimit"))).append("元可用，领取后").append(c.getInt("validDays"))
					.append("天内有效 ");
			if (mine != null && Store.find(mine, "couponId", c.getString("id")) != null) {
				b.append("<button disabled>已领取</button>");
			} else {
				b.append("<button onclick=\"take('").append(c.getString("id")).append("')\">领取</button>");
			}
			b.append("</p>");
		}
		b.append("<p id=\"msg\"></p><button onclick=\"call('goShopping','')\">去购物</button>");
		b.append("<script>function take(id){login(function(u){api('POST','users/'+u.userId+'/coupon',{couponId:id},u.accessKey,")
				.append("function(c){if(c=='0'){location.reload()}else{document.getElementById('msg').innerHTML=c=='204'?'已经领过了':'领取失败'}})})}")
				.append("</script>");
		return page("领券中心", me(user, req), b.toString());
	}

	/** 我的优惠券：未使用、已使用、已过期 */
	private Reply coupons(Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null) {
			return page("我的优惠券", "", "<p>请先登录</p>");
		}
		String[] statuses = { "0", "1", "2" };
		String[] labels = { "未使用", "已使用", "已过期" };
		StringBuilder b = new StringBuilder();
		long now = System.currentTimeMillis();
		for (int k = 0; k < 3; k++) {
			b.append("<h4>").append(labels[k]).append("</h4>");
			int count = 0;
			for (JSONObject m : Store.listOf(store.userCoupons, user.getString("id"))) {
				String status = m.getString("status").equals("0") && Long.parseLong(m.getString("endTime")) < now ? "2" : m.getString("status");
				if (status.equals(statuses[k])) {
					count++;
					JSONObject c = store.coupon(m.getString("couponId"));
					b.append("<p class=\"g\"><b>¥").append(esc(c.getString("reduction"))).append("</b> ").append(esc(c.getString("name")))
							.append(" 满").append(esc(c.getString("useLimit"))).append("元可用 <small>")
							.append(time(m.getString("getTime"))).append(" 至 ").append(time(m.getString("endTime"))).append("</small></p>");
				}
			}
			if (count == 0) {
				b.append("<p>无</p>");
			}
		}
		return page("我的优惠券", "", b.toString());
	}

	/** 物流：按运单号找本人的订单，列出付款、发货、签收 */
	private Reply express(Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null) {
			return page("物流信息", "", "<p>请先登录</p>");
		}
		String no = String.valueOf(req.query.get("logisticsNo"));
		JSONObject order = null;
		for (JSONObject o : store.orders) {
			JSONArray details = o.getJSONArray("detailList");
			for (int i = 0; i < details.length(); i++) {
				if (o.getString("userID").equals(user.getString("id")) && details.getJSONObject(i).getString("logisticsNO").equals(no)) {
					order = o;
				}
			}
		}
		if (order == null || no.isEmpty()) {
			return page("物流信息", "", "<p>没有该运单的物流信息</p>");
		}
		String company = order.getJSONArray("detailList").getJSONObject(0).getString("logisticsCompany");
		StringBuilder b = new StringBuilder();
		b.append("<p>").append(company.equals("SF") ? "顺丰速运" : esc(company)).append(" 运单号：").append(esc(no)).append("</p>");
		b.append("<p>收货人：").append(esc(order.getString("linkMan"))).append(" ").append(esc(order.getString("telephone")))
				.append("<br>").append(esc(order.getString("address"))).append("</p><ul>");
		String status = order.getString("status");
		if (status.equals("4") || status.equals("5")) {
			b.append("<li>已签收</li>");
		}
		b.append("<li>").append(time(order.getString("sendTime"))).append(" 商家已发货</li>");
		b.append("<li>").append(time(order.getString("payTime"))).append(" 订单已付款</li></ul>");
		return page("物流信息", "", b.toString());
	}
}
