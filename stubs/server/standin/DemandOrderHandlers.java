/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): customers' demands and this shop's
 * quotes (MerDemand/*, MemberDemand/getVoiceSource) and the shop's orders (MerOrder/*).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer.Refuse;
import standin.Store.Bid;
import standin.Store.Customer;
import standin.Store.Demand;
import standin.Store.Item;
import standin.Store.Order;
import standin.Store.Quote;

import static standin.StandInServer.MER_SESSION;
import static standin.StandInServer.obj;

/** 需求、报价与订单 */
class DemandOrderHandlers {

	static void register(final StandInServer s) {
		s.route("MerDemand/merchant_demand_list", MER_SESSION, r -> {
			String type = r.need("type", "参数错误");
			if (!type.equals("1") && !type.equals("2")) throw new Refuse("参数错误");
			List<Demand> list = new ArrayList<Demand>();
			for (Demand d : s.store.d.demands) {
				if (r.me.hidden_demands.contains(d.id)) continue;
				boolean quoted = s.store.quote(d.id, r.me.merchant_id) != null;
				if (type.equals("1") ? !quoted && "0".equals(d.demand_status) : quoted) list.add(d);
			}
			Collections.sort(list, new Comparator<Demand>() {
				public int compare(Demand a, Demand b) { return b.addtime.compareTo(a.addtime); }
			});
			JsonArray arr = new JsonArray();
			for (Demand d : Store.page(list, r.num("page"), r.num("num"))) {
				Quote q = s.store.quote(d.id, r.me.merchant_id);
				Customer c = s.store.customer(d.member_id);
				arr.add(obj("id", d.id, "member_id", d.member_id, "addtime", d.addtime,
						"gift_count", q == null ? 0 : q.gift_ids.size(), "title", d.title, "cart", d.cart,
						"price", q == null ? "" : total(q), "reach_time", d.reach_time, "demand_status", d.demand_status,
						"distance", d.distance, "nick_name", c.nick_name, "header", c.header,
						"service_name", names(s.store, d.subjects),
						"offer_price_num", String.valueOf(d.other_offers + s.store.quoteCount(d.id))));
			}
			return obj("count", list.size(), "list", arr);
		});

		s.route("MerDemand/get_member_demand", MER_SESSION, r -> {
			Demand d = demand(s, r.need("id", "需求不存在"));
			Quote q = s.store.quote(d.id, r.me.merchant_id);
			Customer c = s.store.customer(d.member_id);
			JsonArray list = new JsonArray();
			for (String sid : d.subjects) {
				Item it = s.store.item(sid);
				Bid b = q == null ? null : bidFor(q, sid);
				list.add(obj("bidding_id", b == null ? "-1" : b.bidding_id, "time", b == null ? "-1" : b.time,
						"is_server", Integer.parseInt(it.is_server), "category_id", sid, "server_name", it.name,
						"price", b == null ? "-1" : b.price));
			}
			JsonArray gift = new JsonArray();
			if (q != null) for (String g : q.gift_ids) gift.add(ServiceHandlers.itemObj(s.store, s.store.item(g), r.me));
			return obj("voice_second", d.voice == null ? "0" : d.voice_second, "id", d.id, "cart_model", d.cart_model,
					"demand_status", d.demand_status, "publish", d.publish, "nick_name", c.nick_name, "header", c.header,
					"description", d.description, "merchant_remark", q == null ? "" : q.remark,
					"reach_time", d.reach_time, "distance", d.distance, "pics", d.pics, "list", list, "gift", gift,
					"jid", c.jid);
		});

		s.route("MemberDemand/getVoiceSource", MER_SESSION, r -> {
			Demand d = demand(s, r.need("id", "需求不存在"));
			if (d.voice == null) throw new Refuse("该需求没有语音");
			return d.voice;
		});

		s.route("MerDemand/merchant_offer_price", MER_SESSION, r -> {
			Demand d = demand(s, r.need("id", "需求不存在"));
			if (!"0".equals(d.demand_status)) throw new Refuse("该需求已结束，不能报价");
			String[] cats = split(r.p("category_ids")), prices = split(r.p("prices")), times = split(r.p("times")),
					bids = split(r.p("bidding_ids"));
			if (cats.length == 0 || prices.length != cats.length || times.length != cats.length || bids.length != cats.length)
				throw new Refuse("参数错误");
			Quote q = s.store.quote(d.id, r.me.merchant_id);
			List<Bid> result = new ArrayList<Bid>();
			boolean any = false;
			for (int i = 0; i < cats.length; i++) {
				if (!d.subjects.contains(cats[i])) throw new Refuse("报价项目不属于该需求");
				if (!prices[i].equals("-1")) {
					if (!nonNegative(prices[i])) throw new Refuse("报价金额不正确");
					any = true;
				}
				if (!times[i].equals("-1") && !(nonNegative(times[i]) && new BigDecimal(times[i]).signum() > 0))
					throw new Refuse("服务时间不正确");
				Bid b = null;
				if (bids[i].equals("-1")) {
					if (q != null) b = bidFor(q, cats[i]);
				} else {
					if (q != null) for (Bid x : q.bids) if (x.bidding_id.equals(bids[i])) b = x;
					if (b == null || !b.category_id.equals(cats[i])) throw new Refuse("报价信息不存在");
				}
				Bid nb = new Bid();
				nb.bidding_id = b == null ? s.store.nextId() : b.bidding_id;
				nb.category_id = cats[i];
				nb.price = prices[i];
				nb.time = times[i];
				result.add(nb);
			}
			if (!any) throw new Refuse("请填写报价");
			List<String> gifts = new ArrayList<String>();
			for (String g : split(r.p("gift_ids"))) {
				if (s.store.item(g) == null) throw new Refuse("赠送项目不存在");
				gifts.add(g);
			}
			if (q == null) {
				q = new Quote();
				q.demand_id = d.id;
				q.merchant_id = r.me.merchant_id;
				s.store.d.quotes.add(q);
			}
			q.bids = result;
			q.gift_ids = gifts;
			q.remark = r.p("merchant_remark");
			return null;
		});

		s.route("MerDemand/del_offer_price", MER_SESSION, r -> {
			Demand d = demand(s, r.need("id", "需求不存在"));
			Quote q = s.store.quote(d.id, r.me.merchant_id);
			if (q == null) throw new Refuse("您尚未对该需求报价");
			if (!"0".equals(d.demand_status)) throw new Refuse("该需求已结束，不能撤销报价");
			s.store.d.quotes.remove(q);
			return null;
		});

		s.route("MerDemand/del_member_demand", MER_SESSION, r -> {
			Demand d = demand(s, r.need("id", "需求不存在"));
			if ("0".equals(d.demand_status)) throw new Refuse("该需求仍在进行中，不能删除");
			if (!r.me.hidden_demands.contains(d.id)) r.me.hidden_demands.add(d.id);
			return null;
		});

		s.route("MerOrder/merchant_order_list", MER_SESSION, r -> {
			// type 1 待服务(status 0，含已过到店时间的 is_expire 1)，2 全部，3 过期订单(过时未服务而关闭，status 2)
			String type = r.need("type", "参数错误");
			if (!type.equals("1") && !type.equals("2") && !type.equals("3")) throw new Refuse("参数错误");
			List<Order> list = new ArrayList<Order>();
			for (Order o : s.store.d.orders) {
				if (o.deleted || !o.merchant_id.equals(r.me.merchant_id)) continue;
				if (type.equals("1") ? o.status.equals("0") : type.equals("3") ? o.status.equals("2") : true) list.add(o);
			}
			Collections.sort(list, new Comparator<Order>() {
				public int compare(Order a, Order b) { return b.addtime.compareTo(a.addtime); }
			});
			JsonArray arr = new JsonArray();
			for (Order o : Store.page(list, r.num("page"), 10)) arr.add(orderObj(s.store, o));
			return obj("count", list.size(), "list", arr);
		});

		s.route("MerOrder/get_order", MER_SESSION, r -> {
			Order o = order(s, r);
			JsonObject j = orderObj(s.store, o);
			Demand d = o.demand_id == null ? null : s.store.demand(o.demand_id);
			j.addProperty("demand_id", o.demand_id);
			j.addProperty("real_price", o.real_price);
			j.add("pics", StandInServer.GSON.toJsonTree(d == null ? new ArrayList<Store.Pic>() : d.pics));
			j.addProperty("voice_second", d == null || d.voice == null ? "0" : d.voice_second);
			j.add("gift", StandInServer.GSON.toJsonTree(o.gifts));
			return j;
		});

		s.route("MerOrder/delOrder", MER_SESSION, r -> {
			Order o = order(s, r);
			// 已完成(1)、过期(2)、已取消(3)的订单可以删除
			if (o.status.equals("4")) throw new Refuse("待支付的订单不能删除");
			if (o.status.equals("0")) throw new Refuse("待服务的订单不能删除");
			o.deleted = true;
			return null;
		});

		s.route("MerOrder/confirm_user_failed", MER_SESSION, r -> {
			Order o = order(s, r);
			if (!o.status.equals("0")) throw new Refuse("该订单不是待服务状态");
			o.status = "3";
			return null;
		});

		s.route("MerOrder/confirm_order", MER_SESSION, r -> {
			Order o = order(s, r);
			if (!o.status.equals("0")) throw new Refuse("该订单不是待服务状态");
			String v = r.need("real_price", "实际金额不正确");
			if (!nonNegative(v) || new BigDecimal(v).signum() <= 0 || new BigDecimal(v).scale() > 2)
				throw new Refuse("实际金额不正确");
			BigDecimal real = new BigDecimal(v);
			long cents = real.movePointRight(2).longValueExact();
			o.status = "1";
			o.real_price = Store.money(real);
			r.me.wallet += cents;
			Store.Trade t = new Store.Trade();
			t.id = s.store.nextId();
			t.merchant_id = r.me.merchant_id;
			t.resource_type = Integer.parseInt(o.pay_type);
			t.title = o.service_name;
			t.addtime = Store.now();
			t.trade_type = "3";
			t.order_no = o.order_no;
			t.price = cents;
			t.status = 2;
			t.current_money = r.me.wallet / 100.0;
			s.store.d.trades.add(t);
			Store.Reward w = new Store.Reward();
			w.merchant_id = r.me.merchant_id;
			w.member_name = s.store.customer(o.member_id).nick_name;
			w.merchant_name = r.me.merchant_name;
			w.service_name = o.service_name;
			w.action_time = t.addtime;
			w.order_no = o.order_no;
			w.real_price = real.doubleValue();
			s.store.d.rewards.add(w);
			return null;
		});
	}

	static Demand demand(StandInServer s, String id) {
		Demand d = s.store.demand(id);
		if (d == null) throw new Refuse("需求不存在");
		return d;
	}

	static Order order(StandInServer s, StandInServer.Req r) {
		Order o = s.store.order(r.need("order_no", "订单不存在"), r.me.merchant_id);
		if (o == null) throw new Refuse("订单不存在");
		return o;
	}

	static JsonObject orderObj(Store st, Order o) {
		Customer c = st.customer(o.member_id);
		return obj("id", o.id, "nick_name", c.nick_name, "system_user_id", c.jid, "header", c.header,
				"order_no", o.order_no, "type", o.type, "cart", o.cart, "service_name", o.service_name,
				"total_price", o.total_price, "member_remark", o.member_remark, "status", o.status, "addtime", o.addtime,
				"merchant_remark", o.merchant_remark, "reach_time", o.reach_time, "total_time", o.total_time,
				"gift_count", o.gifts.size(), "is_expire", o.is_expire, "pay_type", o.pay_type, "list", o.items);
	}

	static Bid bidFor(Quote q, String categoryId) {
		for (Bid b : q.bids) if (b.category_id.equals(categoryId)) return b;
		return null;
	}

	/** 报价总价（未报价的项目不计） */
	static String total(Quote q) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Bid b : q.bids) if (!b.price.equals("-1")) sum = sum.add(new BigDecimal(b.price));
		return Store.money(sum);
	}

	static String names(Store st, List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) sb.append("、");
			sb.append(st.item(id).name);
		}
		return sb.toString();
	}

	static String[] split(String v) {
		if (v == null || v.trim().isEmpty()) return new String[0];
		String[] a = v.split(",", -1);
		for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
		return a;
	}

	static boolean nonNegative(String v) {
		try {
			return new BigDecimal(v).signum() >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
