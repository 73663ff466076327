/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): the shop's wallet (MerWallet/*):
 * balance, safe code, bank card, SMS codes, withdrawals and trade records.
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
import standin.StandInServer.Req;
import standin.Store.Card;
import standin.Store.Merchant;
import standin.Store.Trade;

import static standin.StandInServer.MER_SESSION;
import static standin.StandInServer.obj;

/** 钱包 */
class WalletHandlers {

	static void register(final StandInServer s) {
		s.route("MerWallet/getBalance", MER_SESSION, r -> obj("wallet", r.me.wallet));

		s.route("MerWallet/getSafeCode", MER_SESSION, r ->
				obj("allow", r.me.safe_code != null ? 1 : 0, "bank", r.me.card != null ? 1 : 0));

		s.route("MerWallet/bankCardList", MER_SESSION, r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (r.me.card != null) list.add(cardObj(r.me.card));
			return obj("list", list);
		});

		s.route("MerWallet/sendSMS", MER_SESSION, r -> {
			String phone = r.need("phone", "请输入手机号码");
			AccountHandlers.checkPhone(phone);
			return obj("session_id", s.sendSms(phone, "wallet"));
		});

		s.route("MerWallet/sendSMSBidding", MER_SESSION, r -> {
			if (r.me.card == null) throw new Refuse("尚未绑定银行卡");
			return obj("session_id", s.sendSms(r.me.card.bank_mobile, "wallet"));
		});

		s.route("MerWallet/verifySmsCode", MER_SESSION, r -> {
			s.checkSms(r.p("session_id"), r.need("verify_code", "请输入验证码"), null, "wallet");
			return null;
		});

		s.route("MerWallet/setSafeCode", MER_SESSION, r -> {
			if (r.me.safe_code != null) throw new Refuse("安全密码已设置");
			r.me.safe_code = newCode(r.p("code"));
			return null;
		});

		s.route("MerWallet/modSafeCode", MER_SESSION, r -> {
			checkSafeCode(r.me, Authcode.decode(r.p("oldcode")));
			r.me.safe_code = newCode(r.p("newcode"));
			return null;
		});

		s.route("MerWallet/verifySafeCode", MER_SESSION, r -> {
			checkSafeCode(r.me, Authcode.decode(r.p("code")));
			return null;
		});

		s.route("MerWallet/verifyBankCard", MER_SESSION, r -> {
			checkCard(r);
			return null;
		});

		s.route("MerWallet/resetSafeCode", MER_SESSION, r -> {
			s.checkSms(r.p("session_id"), r.need("verify_code", "请输入验证码"), null, "wallet");
			checkCard(r);
			r.me.safe_code = newCode(r.p("code"));
			return null;
		});

		s.route("MerWallet/AOCBankCard", MER_SESSION, r -> {
			Merchant me = r.me;
			String action = r.need("action", "参数错误");
			if (!action.equals("add") && !action.equals("edit")) throw new Refuse("参数错误");
			if (me.safe_code == null) throw new Refuse("请先设置安全密码");
			if (action.equals("add") && me.card != null) throw new Refuse("已绑定银行卡，请修改银行卡");
			if (action.equals("edit") && me.card == null) throw new Refuse("尚未绑定银行卡");
			Card c = new Card();
			c.id = me.card != null ? me.card.id : s.store.nextId();
			c.name = r.need("name", "请输入持卡人姓名");
			c.bank_type = r.need("bank_type", "请选择银行");
			if (!c.bank_type.matches("[1-9]|1[0-6]")) throw new Refuse("请选择银行");
			c.bank = r.need("bank", "请输入开户行");
			c.card_no = r.need("card_no", "请输入银行卡号");
			if (!c.card_no.matches("\\d{12,19}")) throw new Refuse("银行卡号不正确");
			c.bank_mobile = me.card != null ? me.card.bank_mobile : me.mobile; // 预留手机号：沿用旧卡的，新卡为商户的手机号
			me.card = c;
			return null;
		});

		s.route("MerWallet/withdrawals", MER_SESSION, r -> {
			Merchant me = r.me;
			checkSafeCode(me, Authcode.decode(r.need("code", "请输入安全密码")));
			if (me.card == null || !me.card.id.equals(r.p("card_id"))) throw new Refuse("银行卡不存在");
			String money = r.need("money", "请输入提现金额");
			if (!DemandOrderHandlers.nonNegative(money) || new BigDecimal(money).signum() <= 0 || new BigDecimal(money).scale() > 2)
				throw new Refuse("提现金额不正确");
			long cents = new BigDecimal(money).movePointRight(2).longValueExact();
			if (cents > me.wallet) throw new Refuse("余额不足");
			me.wallet -= cents;
			Trade t = new Trade();
			t.id = s.store.nextId();
			t.merchant_id = me.merchant_id;
			t.resource_type = 10;
			t.title = "提现";
			t.addtime = Store.now();
			t.trade_type = "2";
			t.price = cents;
			t.cash_state = 0;
			t.status = 0;
			t.current_money = me.wallet / 100.0;
			t.card = me.card;
			t.list = new ArrayList<Store.Step>();
			t.list.add(new Store.Step(t.addtime, 1));
			t.list.add(new Store.Step(t.addtime, 2));
			s.store.d.trades.add(t);
			s.log("withdrawal " + t.id + ": " + money + " yuan to card " + me.card.card_no);
			return obj("id", t.id);
		});

		s.route("MerWallet/tradeList", MER_SESSION, r -> {
			List<Trade> mine = mine(s, r.me);
			JsonArray arr = new JsonArray();
			for (Trade t : Store.page(mine, r.num("page"), r.num("num")))
				arr.add(obj("id", t.id, "resource_type", t.resource_type, "title", t.title, "addtime", t.addtime,
						"price", String.valueOf(t.price), "cash_state", t.cash_state, "trade_type", t.trade_type));
			return obj("list", arr);
		});

		s.route("MerWallet/tradeDetail", MER_SESSION, r -> {
			String id = r.need("id", "交易记录不存在");
			for (Trade t : mine(s, r.me)) {
				if (!t.id.equals(id)) continue;
				JsonObject detail = obj("order_no", t.order_no == null ? "" : t.order_no,
						"card", t.card == null ? null : cardObj(t.card), "list", t.list);
				return obj("id", t.id, "resource_type", t.resource_type, "addtime", t.addtime, "title", t.title,
						"price", String.valueOf(t.price), "current_money", t.current_money, "trade_type", t.trade_type,
						"status", t.status, "detail_data", detail);
			}
			throw new Refuse("交易记录不存在");
		});
	}

	static List<Trade> mine(StandInServer s, Merchant me) {
		List<Trade> list = new ArrayList<Trade>();
		for (Trade t : s.store.d.trades) if (t.merchant_id.equals(me.merchant_id)) list.add(t);
		Collections.sort(list, new Comparator<Trade>() {
			public int compare(Trade a, Trade b) {
				int c = b.addtime.compareTo(a.addtime);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		return list;
	}

	static JsonObject cardObj(Card c) {
		return obj("id", c.id, "name", c.name, "bank_type", c.bank_type, "bank_mobile", c.bank_mobile,
				"bank", c.bank, "card_no", c.card_no);
	}

	/** 新安全密码：Authcode 解码后须为 6 位数字 */
	static String newCode(String encoded) {
		String code = Authcode.decode(encoded);
		if (code == null || !code.matches("\\d{6}")) throw new Refuse("安全密码须为6位数字");
		return code;
	}

	static void checkSafeCode(Merchant me, String code) {
		if (me.safe_code == null) throw new Refuse("请先设置安全密码");
		if (!me.safe_code.equals(code)) throw new Refuse("安全密码错误");
	}

	/** 核对银行卡信息（绑卡时不收身份证号，无从核对） */
	static void checkCard(Req r) {
		Card c = r.me.card;
		if (c == null) throw new Refuse("尚未绑定银行卡");
		if (!c.card_no.equals(r.p("card_no")) || !c.name.equals(r.p("name")) || !c.bank_mobile.equals(r.p("bank_mobile")))
			throw new Refuse("银行卡信息不正确");
	}
}
