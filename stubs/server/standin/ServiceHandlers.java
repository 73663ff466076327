/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): the shop's services ("subjects",
 * MerService/*), the service catalogue, and the public service list and service comments (Home/*).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Refuse;
import standin.StandInServer.Req;
import standin.Store.Item;
import standin.Store.Merchant;
import standin.Store.Service;

import static standin.StandInServer.MER_SESSION;
import static standin.StandInServer.NONE;
import static standin.StandInServer.obj;

/** 服务项目 */
class ServiceHandlers {

	static void register(final StandInServer s) {
		s.route("MerService/service_list", MER_SESSION, r -> {
			final boolean approved = "1".equals(r.p("check"));
			List<Service> mine = new ArrayList<Service>();
			for (Service x : s.store.d.services)
				if (x.merchant_id.equals(r.me.merchant_id) && approved == "1".equals(x.effect)) mine.add(x);
			Collections.sort(mine, new Comparator<Service>() {
				public int compare(Service a, Service b) {
					int c = Integer.compare(Integer.parseInt(s.store.item(a.sub_id).pid), Integer.parseInt(s.store.item(b.sub_id).pid));
					return c != 0 ? c : Long.compare(Long.parseLong(a.service_id), Long.parseLong(b.service_id));
				}
			});
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Service x : mine) {
				String pid = s.store.item(x.sub_id).pid;
				counts.put(pid, counts.containsKey(pid) ? counts.get(pid) + 1 : 1);
			}
			Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
			for (Service x : Store.page(mine, r.num("page"), r.num("num"))) {
				String pid = s.store.item(x.sub_id).pid;
				if (!groups.containsKey(pid)) groups.put(pid, new JsonArray());
				groups.get(pid).add(serviceObj(s.store, x));
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonArray> g : groups.entrySet())
				list.add(obj("cat_id", g.getKey(), "cat_name", s.store.category(g.getKey()).name,
						"count", String.valueOf(counts.get(g.getKey())), "list", g.getValue()));
			return obj("list", list);
		});

		s.route("MerService/get_service", MER_SESSION, r -> serviceObj(s.store, service(s, r)));

		s.route("MerService/add_service", MER_SESSION, r -> {
			String sub = r.need("sub_id", "请选择服务项目");
			Item it = s.store.item(sub);
			if (it == null) throw new Refuse("服务项目不存在");
			if (s.store.serviceBySub(sub, r.me.merchant_id) != null) throw new Refuse("该服务项目已添加");
			Service x = new Service();
			x.service_id = s.store.nextId();
			x.merchant_id = r.me.merchant_id;
			x.sub_id = sub;
			x.timeout = it.time;
			x.effect = "0";
			x.shelves = "0";
			x.sell_num = "0";
			fill(s, r, x);
			s.store.d.services.add(x);
			return null;
		});

		s.route("MerService/mod_service", MER_SESSION, r -> {
			Service x = service(s, r);
			String sub = r.p("sub_id");
			if (sub != null && !sub.equals(x.sub_id)) {
				if (s.store.item(sub) == null) throw new Refuse("服务项目不存在");
				if (s.store.serviceBySub(sub, r.me.merchant_id) != null) throw new Refuse("该服务项目已添加");
			}
			fill(s, r, x);
			if (sub != null) x.sub_id = sub;
			return null;
		});

		s.route("MerService/del_service", MER_SESSION, r -> {
			s.store.d.services.remove(service(s, r));
			return null;
		});

		s.route("MerService/serviceUp", MER_SESSION, r -> {
			Service x = service(s, r);
			if (!"1".equals(x.effect)) throw new Refuse("服务审核通过后才能上架");
			if ("1".equals(x.shelves)) throw new Refuse("该服务已上架");
			x.shelves = "1";
			return null;
		});

		s.route("MerService/serviceDown", MER_SESSION, r -> {
			Service x = service(s, r);
			if (!"1".equals(x.shelves)) throw new Refuse("该服务已下架");
			x.shelves = "0";
			return null;
		});

		s.route("MerService/merServiceSelectList", MER_SESSION, r -> {
			JsonArray arr = new JsonArray();
			for (Store.Category c : s.store.d.categories) {
				JsonArray child = new JsonArray();
				for (Item it : c.child) child.add(itemObj(s.store, it, r.me));
				arr.add(obj("pid", c.pid, "name", c.name, "child", child));
			}
			return arr;
		});

		s.route("Home/merchant_service_list", NONE, r -> {
			Merchant m = s.store.merchant(r.need("merchant_id", "商家不存在"));
			if (m == null) throw new Refuse("商家不存在");
			String classid = r.need("classid", "参数错误");
			JsonArray list = new JsonArray();
			for (Service x : s.store.d.services) {
				Item it = s.store.item(x.sub_id);
				if (!x.merchant_id.equals(m.merchant_id) || !"1".equals(x.effect) || !"1".equals(x.shelves)) continue;
				if (!classid.equals(it.pid)) continue;
				list.add(obj("id", x.sub_id, "name", it.name, "icon", x.img.isEmpty() ? "" : x.img.get(0).hs,
						"price", x.sale_price.isEmpty() ? x.price : x.sale_price,
						"classid", it.pid, "timeout", x.timeout));
			}
			return obj("list", list);
		});

		s.route("Home/get_mer_simpleComment/", NONE, r -> {
			String mid = r.need("merchant_id", "商家不存在");
			Service x = s.store.serviceBySub(r.need("category_id", "服务不存在"), mid);
			if (x == null) throw new Refuse("服务不存在");
			List<Store.Comment> list = new ArrayList<Store.Comment>();
			BigDecimal sum = BigDecimal.ZERO;
			for (Store.Comment c : s.store.d.comments)
				if (c.merchant_id.equals(mid) && c.sub_id.equals(x.sub_id)) {
					list.add(c);
					sum = sum.add(new BigDecimal(c.star));
				}
			String star = list.isEmpty() ? "5.0" : sum.divide(new BigDecimal(list.size()), 1, RoundingMode.HALF_UP).toPlainString();
			JsonObject j = (JsonObject) AccountHandlers.commentPage(list, r);
			j.add("service", obj("service_name", s.store.item(x.sub_id).name, "timeout", x.timeout, "intro", x.intro,
					"star", star, "pics", x.img));
			return j;
		});
	}

	/** 表单字段写进服务（timeout 可不给），再加上传的图片 */
	static void fill(StandInServer s, Req r, Service x) {
		String price = r.need("price", "请输入价格"), sale = r.p("sale_price"), size = r.p("car_size"), timeout = r.p("timeout");
		if (!DemandOrderHandlers.nonNegative(price) || new BigDecimal(price).signum() <= 0) throw new Refuse("价格不正确");
		if (sale == null || !sale.isEmpty() && !DemandOrderHandlers.nonNegative(sale)) throw new Refuse("优惠价格不正确");
		if (size == null || !size.matches("[012]")) throw new Refuse("请选择适用车型");
		if (timeout != null && !timeout.matches("0|[1-9]\\d*")) throw new Refuse("服务时间不正确");
		x.price = price;
		x.sale_price = sale;
		x.car_size = size;
		if (timeout != null) x.timeout = timeout;
		x.material = r.p("material");
		x.intro = r.p("intro");
		for (StandInServer.Upload f : r.files) x.img.add(new Store.Pic(s.store.saveUpload("service", f)));
	}

	static Service service(StandInServer s, Req r) {
		Service x = s.store.service(r.need("service_id", "服务不存在"), r.me.merchant_id);
		if (x == null) throw new Refuse("服务不存在");
		return x;
	}

	static JsonObject serviceObj(Store st, Service x) {
		Item it = st.item(x.sub_id);
		return obj("service_id", x.service_id, "service_name", it.name, "service_pname", st.category(it.pid).name,
				"effect", x.effect, "material", x.material, "car_size", x.car_size,
				"icon", x.img.isEmpty() ? "" : x.img.get(0).hs, "timeout", x.timeout, "classid", it.pid,
				"intro", x.intro, "price", x.price, "sub_id", x.sub_id, "sell_num", x.sell_num,
				"sale_price", x.sale_price, "img", x.img, "shelves", x.shelves, "time", Integer.parseInt(x.timeout));
	}

	/** 目录里的一项，own 标出本店是否已有这项服务 */
	static JsonObject itemObj(Store st, Item it, Merchant me) {
		return obj("id", it.id, "name", it.name, "pid", it.pid, "price", it.price, "time", it.time,
				"is_server", it.is_server, "own", st.serviceBySub(it.id, me.merchant_id) != null ? "1" : "0");
	}
}
