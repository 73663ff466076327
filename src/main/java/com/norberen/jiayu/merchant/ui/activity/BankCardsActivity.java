/*
 * Shows the merchant's bank card and sends the user to add or change it. On creation it registers
 * with EventBus, loads the bank name array, then starts two network requests. The first fetches
 * the card list, fills the card row, and sets the shared AOCBankCardModel action to add or edit
 * from the first card; that card is also cached through WalletController. The second asks whether
 * a security payment password exists. Tapping the add/change button opens the card form once that
 * password is known, otherwise password setup runs first; card events posted on EventBus reload
 * the list.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.persistence.BankCardModel;
import com.norberen.jiayu.merchant.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡
 */
public class BankCardsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAddBankCard;
    private TextView tvBankName;
    private TextView tvCardType;
    private TextView tvCardNumber;
    LinearLayout llAddBankCard;
    private View rlBankCard;
    /**
     * Set true when hasSecCode's response has "allow" equal to "1", or when password setup returns
     * RESULT_OK; while the check is pending or has failed it stays false, so a tap opens password
     * setup.
     */
    boolean hasSafeCode = false;
    /**
     * Passed as an extra to FillBankCardInfoActivity; loadCardList sets its action to add for an
     * empty list or edit otherwise, and copies the first card's bank_mobile into it.
     */
    AOCBankCardModel model;
    /**
     * Indexed by bank_type minus one in fillUi.
     */
    private String[] banks_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; posted strings arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // Loaded before initialize, because initialize starts loadCardList, whose result is read
        // against this array in fillUi.
        banks_name = getResources().getStringArray(R.array.bank_list);
        getTitleBar().setTitle(R.string.bank_no);
        initialize();
        initListener();
    }

    private void initListener() {
        tvAddBankCard.setOnClickListener(this);
        rlBankCard.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_bank_card;
    }

    private void initialize() {
        tvAddBankCard = (TextView) findViewById(R.id.tvAddBankCard);
        rlBankCard = findViewById(R.id.rlv);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvCardType = (TextView) findViewById(R.id.tvCardType);
        tvCardNumber = (TextView) findViewById(R.id.tvCardNumber);
        model = new AOCBankCardModel();
        // Both requests start here in parallel; neither waits for the other.
        loadCardList();
        hasSecCode();
    }

    /**
     * First card of the latest list; stays null until a non-empty list arrives, and fillUi is only
     * called after it is set.
     */
    private BankCardModel mBankCardModel;

    /**
     * 加载列表
     */
    private void loadCardList() {
        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().loadCardList(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    // A response without "list" changes nothing: button text, row visibility and
                    // model stay as they were.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<BankCardModel>>() {
                        }.getType();
                        List<BankCardModel> listData = new Gson().fromJson(jsonArray, listType);
                        // No card yet: the button becomes "add", the form opens in add mode and
                        // the card row is hidden.
                        if (listData.size() == 0) {
                            tvAddBankCard.setText(R.string.add_bank_card);
                            model.action = AOCBankCardModel.Action.add;
                            rlBankCard.setVisibility(View.GONE);
                        } else {
                            // Only the first card is used; any further cards in the list are
                            // ignored.
                            model.action = AOCBankCardModel.Action.edit;
                            tvAddBankCard.setText(R.string.change_bank_card);
                            rlBankCard.setVisibility(View.VISIBLE);
                            model.bank_mobile = listData.get(0).bank_mobile;
                            mBankCardModel = listData.get(0);

                            // Cached so CashWithdrawalsActivity can read the card without
                            // requesting the list again.
                            WalletController.getInstance().saveBankInfo(mBankCardModel, getApplicationContext());
                            fillUi();

                        }
                    }
                }
            }
        }.execute();
    }

    private void fillUi() {
        tvCardNumber.setText(mBankCardModel.card_no);
        if (!StringUtils.isEmpty(mBankCardModel.bank_type)) {
            // bank_type is a 1-based numeric string, e.g. "3" selects banks_name[2]; a non-numeric
            // value makes parseInt throw.
            int type = Integer.parseInt(mBankCardModel.bank_type);
            tvBankName.setText(banks_name[type-1]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on rlBankCard reach the default branch and do nothing.
        switch (id) {
            case R.id.tvAddBankCard:
                if (hasSafeCode) {
                    Intent i = new Intent(this, FillBankCardInfoActivity.class);
                    i.putExtra("AOCBankCardModel", model);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(this, SetSecPwdActivity.class);
                    // Request code 0; onActivityResult reacts to the result code only.
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful password setup the flag is set and the card form opens at once, so
        // the user need not tap again; any other result leaves the flag false.
        if (resultCode == RESULT_OK) {
            hasSafeCode = true;
            Intent i = new Intent(this, FillBankCardInfoActivity.class);
            i.putExtra("AOCBankCardModel", model);
            startActivity(i);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查用户的安全支付密码是否存在
     */
    private void hasSecCode() {
        new BaseNetworkTask(getLoadingView(), this, false) {

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().getSafeCode(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                try {
                    // "allow" is compared as the string "1"; a missing key throws JSONException,
                    // which is logged and leaves the flag false.
                    if (success && new JSONObject(response.response).getString("allow").equals("1")) {
                        hasSafeCode = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Both event strings trigger a fresh list load, which refreshes the button, the card row and
     * the cached card; other strings are ignored.
     */
    public void onEventMainThread(String str) {
        if(str.equals("addBankCard")){
            loadCardList();
        }else if(str.equals("updateBankCard")){
            loadCardList();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
