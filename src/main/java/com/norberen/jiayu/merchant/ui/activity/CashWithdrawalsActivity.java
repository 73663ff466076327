/*
 * Withdraws wallet balance to the merchant's bank card. onCreate loads the bank name arrays and
 * wires the submit button, then gets the card (from the WalletController cache, or else from the
 * card list request) and the balance at the same time. Submit checks the amount against a decimal
 * pattern and the loaded balance, asks for the security password in SafeCodeDialog, and sends the
 * encoded password, card id and amount. When the response carries an id, it opens the withdrawal
 * detail for that id and closes.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.BankCardModel;
import com.norberen.jiayu.merchant.ui.view.dialog.SafeCodeDialog;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.TimeFormatUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;
import com.norberen.jiayu.merchant.utils.encode.Authcode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现
 */
public class CashWithdrawalsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llCardInfo;
    private EditText etCash;
    private LinearLayout llBalance;
    private TextView tvTips;
    private TextView tvTime;
    private TextView tvSubmit;
    private TextView tvCardInfo;
    /**
     * 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172,800,000; fillUi adds it to the current
     * time to get the date shown in tvTime.
     */
    private long times = 48L * 60l * 60l * 1000l;
    String[] bank_type;
    String[] bank_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.cash_withdrawals);
        bank_type = getResources().getStringArray(R.array.bank_type);
        bank_list = getResources().getStringArray(R.array.bank_list);

        initialize();
        initListener();
        loadBankInfo();
        loadData(false);
    }

    private void loadBankInfo() {
        // The cache is filled by BankCardsActivity or by the request branch below.
        if (WalletController.getInstance().getBankInfo(getApplicationContext()) != null) {
            model = WalletController.getInstance().getBankInfo(getApplicationContext());
            fillUi();
        } else {
            new BaseNetworkTask(getLoadingView(), true) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                        if (jsonObject.has("list")) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                            Type listType = new TypeToken<ArrayList<BankCardModel>>() {
                            }.getType();
                            List<BankCardModel> listData = new Gson().fromJson(jsonArray, listType);
                            // With no card there is nothing to withdraw to, so the screen closes;
                            // if "list" is absent, model stays null and submit shows the busy
                            // toast.
                            if (listData.size() == 0) {
                                finish();
                            } else {
                                // Only the first card is used, and it is cached so the next visit
                                // skips this request.
                                model = listData.get(0);

                                WalletController.getInstance().saveBankInfo(model, getApplicationContext());
                                fillUi();
                            }
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return WalletController.getInstance().loadCardList(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
                }
            }.execute();
        }

    }

    private void fillUi() {

        long total = System.currentTimeMillis() + times;
        // Builds "bank name(last four digits)", e.g. bank_type "2" with card_no "6222021234567890"
        // gives bank_list[1] + "(7890)"; this needs a numeric bank_type and a card number of at
        // least four characters.
        String info = bank_list[Integer.parseInt(model.bank_type)-1] + "(" + model.card_no.substring(model.card_no.length() - 4, model.card_no.length()) + ")";
        tvCardInfo.setText(info);
        // The arrival date shown is now plus 48 hours, formatted by TimeFormatUtils.
        tvTime.setText(TimeFormatUtils.longToYMD(total));

    }

    private void initListener() {
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_cash_withdrawals;
    }

    private void initialize() {
        llCardInfo = (LinearLayout) findViewById(R.id.llCardInfo);
        etCash = (EditText) findViewById(R.id.et_cash);
        llBalance = (LinearLayout) findViewById(R.id.llBalance);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
    }

    /**
     * Balance used for the hint and for the amount check; it is 0 until loadData succeeds, so
     * before that any positive amount is refused as too large.
     */
    double current_balance;

    /**
     * 加载当前的账户余额
     */
    public void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(), this, showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("wallet")) {
                        // The server value is divided by 100, e.g. 12345 becomes 123.45, and that
                        // figure appears in the hint with the currency unit.
                        current_balance = (jsonObject.get("wallet").getAsDouble()) / 100;
                        etCash.setHint(getString(R.string.hint_current_balance_change) + current_balance + getString(R.string.unit_rmb));
                    }

                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().getBalance(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }
        }.execute();
    }

    /**
     * Card to withdraw to; null until loadBankInfo sets it from the cache or the list response.
     */
    BankCardModel model;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvSubmit:
                String money = etCash.getText().toString();
                // Whole-string match for an unsigned decimal: "12", "12.", "12.5" and ".5" pass;
                // "-5", "1.2.3" and "abc" fail.
                if (StringUtils.isEmpty(money) || !money.matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtil.showToast(getApplicationContext(), R.string.valid_withdrawals_not_correct);
                } else if(!StringUtils.isEmpty(money)&&Double.parseDouble(money)>current_balance){
                    ToastUtil.showToast(getApplicationContext(), R.string.valid_balance_not_enough);
                } else if (model == null) {//银行卡信息尚未加载
                    ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
                } else {
                    // The dialog receives the amount text; once the password is entered, the field
                    // is read again and sent with the card id.
                    new SafeCodeDialog(this, etCash.getText().toString(), new SafeCodeDialog.OnFinishListener() {
                        @Override
                        public void onFinish(String pwd) {
                            withDrawals(pwd, model.id, etCash.getText().toString());
                        }
                    }).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 提现请求
     *
     * @param code      安全密码
     * @param cardId    银行Id
     * @param money     提现金额
     */
    private void withDrawals(String code, String cardId, String money) {
        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    // Without "id" in the response the screen stays open and nothing is shown.
                    if (jsonObject.has("id")) {
                        String id = jsonObject.get("id").getAsString();
                        Intent i = new Intent(CashWithdrawalsActivity.this, WithDrawDetailActivity.class);
                        i.putExtra("TradeModelId", id);
                        startActivity(i);
                        finish();
                    }

                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The password is encoded with Authcode under a fixed key before sending; the
                // amount is sent exactly as typed.
                return WalletController.getInstance().withdrawals(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, Authcode.Encode(code, "AUTHCODE_KEY_PLACEHOLDER"), cardId, money);
            }
        }.execute();
    }
}
