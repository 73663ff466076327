/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): the in-memory state of the stand-in
 * server, loaded from the seed data file (stubs/server/seed.json, or the system property standin.seed).
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** 内存中的全部数据：种子数据加上运行中产生的会话、短信验证码和上传文件 */
class Store {
	/** 种子数据里文件地址的主机名，载入时换成服务器自己的地址 */
	private static final String SEED_HOST = "http://www.merchant-service.example/uploads/";

	static class Pic { String hs, hb; Pic() {} Pic(String url) { hs = url; hb = url; } }
	static class Merchant {
		String merchant_id, mobile, password, jid, merchant_name, header, star, is_salesman, is_check, status, city_id;
		int is_silent;
		String silent_range, contact, tel, address, intro, business_time, wifi_enable, lounge_enable, card_enable,
				city_name, area_name, longitude, latitude;
		List<Pic> pics = new ArrayList<Pic>();
		long wallet;          // 分
		String safe_code;     // 明文 6 位安全密码，null 为未设置
		Card card;            // 绑定的银行卡，null 为未绑定
		List<String> hidden_demands = new ArrayList<String>();
	}
	static class Customer { String member_id, jid, nick_name, header; }
	static class Category { String pid, name; List<Item> child; }
	static class Item { String id, name, pid, price, time, is_server; }
	static class Demand {
		String id, member_id, addtime, publish, title, cart, cart_model, reach_time, distance, description,
				voice_second, voice, demand_status;
		List<Pic> pics = new ArrayList<Pic>();
		List<String> subjects = new ArrayList<String>();
		int other_offers;     // 其他商家的报价数
	}
	static class Quote { String demand_id, merchant_id, remark; List<String> gift_ids = new ArrayList<String>(); List<Bid> bids = new ArrayList<Bid>(); }
	static class Bid { String bidding_id, category_id, price, time; }
	static class Order {
		String id, order_no, merchant_id, member_id, demand_id, type, cart, service_name, total_price, real_price,
				pay_type, member_remark, merchant_remark, status, is_expire, addtime, reach_time, total_time;
		List<Item> items = new ArrayList<Item>();
		List<Item> gifts = new ArrayList<Item>();
		boolean deleted;
	}
	static class Service {
		String service_id, merchant_id, sub_id, intro, price, sale_price, car_size, material, timeout, effect, shelves,
				sell_num;
		List<Pic> img = new ArrayList<Pic>();
	}
	static class Comment { String merchant_id, sub_id, addtime, content, star; List<Pic> pics = new ArrayList<Pic>(); }
	static class Reward { String merchant_id, member_name, merchant_name, service_name, action_time, order_no; double real_price; }
	static class Banner { String title, dir_url, url; }
	static class Card { String id, name, bank_type, bank_mobile, bank, card_no; }
	static class Step { String addtime; int type; Step() {} Step(String t, int ty) { addtime = t; type = ty; } }
	static class Trade {
		String id, merchant_id, title, addtime, trade_type, order_no;
		int resource_type, cash_state, status;
		long price;           // 分
		double current_money; // 元
		Card card;
		List<Step> list;
	}
	static class Version { int ver; String content, url; }
	static class Note { String merchant_id, addtime, text; }
	static class Seed {
		String default_city_id, default_city_name, default_area_name, default_header, reward_ruletext;
		double reward_rate;
		List<Merchant> merchants;
		List<Customer> customers;
		List<Category> categories;
		List<Demand> demands;
		List<Quote> quotes;
		List<Order> orders;
		List<Service> services;
		List<Comment> comments;
		List<Reward> rewards;
		Map<String, List<Banner>> banners;
		List<Trade> trades;
		Version version;
		Map<String, String> files;
		List<Note> feedback = new ArrayList<Note>();
		List<Note> reports = new ArrayList<Note>();
	}
	/** 短信会话：发给哪个号码、验证码、用途 */
	static class Sms { String phone, code, purpose; }

	final Seed d;
	final Map<String, String> sessions = new HashMap<String, String>();   // mer_session_id -> merchant_id
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();       // 路径 -> 内容
	private final AtomicLong ids = new AtomicLong(10000);
	private final SecureRandom random = new SecureRandom();
	/** 服务器自己的地址（http://主机:端口），它交出的文件地址都以它开头 */
	private final String host;

	Store(String seedPath, String host) throws Exception {
		this.host = host;
		String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		d = new Gson().fromJson(seed.replace(SEED_HOST, host + "/uploads/"), Seed.class);
		for (Map.Entry<String, String> e : d.files.entrySet())
			files.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
	}

	String nextId() { return String.valueOf(ids.incrementAndGet()); }

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	String smsCode() { return String.format("%06d", random.nextInt(1000000)); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	/** 保存上传的文件，返回它在本服务器上的地址 */
	String saveUpload(String dir, StandInServer.Upload f) {
		String name = f.filename == null ? "" : f.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot).toLowerCase() : ".jpg";
		String path = "/uploads/" + dir + "/" + nextId() + ext;
		files.put(path, f.data);
		return host + path;
	}

	/** 金额文本：去掉多余的 0 */
	static String money(BigDecimal v) {
		String s = v.stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	static <T> List<T> page(List<T> all, int page, int num) {
		int from = Math.max(0, (page - 1) * num);
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + num)));
	}

	Merchant merchant(String id) {
		for (Merchant m : d.merchants) if (m.merchant_id.equals(id)) return m;
		return null;
	}
	Merchant merchantByMobile(String mobile) {
		for (Merchant m : d.merchants) if (m.mobile.equals(mobile)) return m;
		return null;
	}
	Customer customer(String id) {
		for (Customer c : d.customers) if (c.member_id.equals(id)) return c;
		return null;
	}
	Demand demand(String id) {
		for (Demand x : d.demands) if (x.id.equals(id)) return x;
		return null;
	}
	Quote quote(String demandId, String merchantId) {
		for (Quote q : d.quotes) if (q.demand_id.equals(demandId) && q.merchant_id.equals(merchantId)) return q;
		return null;
	}
	int quoteCount(String demandId) {
		int n = 0;
		for (Quote q : d.quotes) if (q.demand_id.equals(demandId)) n++;
		return n;
	}
	Item item(String id) {
		for (Category c : d.categories) for (Item i : c.child) if (i.id.equals(id)) return i;
		return null;
	}
	Category category(String pid) {
		for (Category c : d.categories) if (c.pid.equals(pid)) return c;
		return null;
	}
	Service service(String id, String merchantId) {
		for (Service s : d.services) if (s.service_id.equals(id) && s.merchant_id.equals(merchantId)) return s;
		return null;
	}
	Service serviceBySub(String subId, String merchantId) {
		for (Service s : d.services) if (s.sub_id.equals(subId) && s.merchant_id.equals(merchantId)) return s;
		return null;
	}
	Order order(String orderNo, String merchantId) {
		for (Order o : d.orders) if (!o.deleted && o.order_no.equals(orderNo) && o.merchant_id.equals(merchantId)) return o;
		return null;
	}
}
