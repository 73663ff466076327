/*
 * Wallet screen that shows the balance and sends withdrawal, record, password and bank-card taps
 * to other screens. onCreate first sends hasSecCode's request, which fills the hasSafeCode and
 * hasBankCard flags, then sets up the views and calls loadData for the balance. The two flags
 * decide where a withdrawal tap goes: without a security code it goes to SetSecPwdActivity, with a
 * code but no card to the add-card form, and with both to CashWithdrawalsActivity.
 * onActivityResult and the "addBankCard" event set the flags as each step is completed.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonBottomDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvBalance;

    public TextView tvTradRecord;

    public TextView tvWithdrawal;

    private CommonBottomDialog mCommonBottomDialog;

    /**
     * Becomes true when the server's "allow" field is 1 or when SetSecPwdActivity returns
     * RESULT_OK; nothing sets it back to false.
     */
    private boolean hasSafeCode;

    /**
     * Request code for SetSecPwdActivity; onActivityResult checks it before treating the result as
     * a new security code.
     */
    private static final int REQUEST = 0x1234;

    /**
     * Becomes true when the server's "bank" field is 1 or when an "addBankCard" event arrives.
     */
    private boolean hasBankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Both flags stay false until this request succeeds, so a withdrawal tap before the reply
        // takes the set-security-code branch.
        hasSecCode();

        // The right icon's listener uses mCommonBottomDialog, which initialize creates a few lines
        // later, before any tap can be handled.
        getTitleBar().setTitle(R.string.my_wallet)
                .setRightImageViewRes(R.drawable.ic_wallet_more, R.string.more)
                .setOnClickListener(4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCommonBottomDialog.show();
                    }
                });


        initialize();
        loadData(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_my_wallet;
    }

    private void initialize() {

        tvWithdrawal = (TextView) findViewById(R.id.tvWithdrawals);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvTradRecord = (TextView) findViewById(R.id.tvTradRecord);

        tvWithdrawal.setOnClickListener(this);
        tvTradRecord.setOnClickListener(this);

        mCommonBottomDialog = new CommonBottomDialog(this, this);
    }

    /**
     * Requests the balance with the stored session id; showLoading is handed to BaseNetworkTask
     * together with the loading view.
     */
    public void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(), this, showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    // The balance is divided by 100 and grouped in thousands with two decimals,
                    // then prefixed by the currency symbol: 123456 becomes 1,234.56 and 5 becomes
                    // 0.05. Without a "wallet" key the text is left unchanged.
                    if (jsonObject.has("wallet")) {
                        //格式化金额
                        DecimalFormat df2 = new DecimalFormat("###,###,##0.00");
                        tvBalance.setText(getString(R.string.symbol_rmb) + df2.format(jsonObject.get("wallet").getAsDouble() / 100));
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().getBalance(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Each case either sets cls for the shared startActivity at the end, or starts its own
        // screen and returns early.
        Class cls = null;
        switch (view.getId()) {
            case R.id.tvWithdrawals:
                if (hasSafeCode) {
                    if (hasBankCard) {
                        cls = CashWithdrawalsActivity.class;
                    } else {
                        Intent intent = new Intent(this, FillBankCardInfoActivity.class);
                        AOCBankCardModel model = new AOCBankCardModel();
                        model.action = AOCBankCardModel.Action.add;
                        intent.putExtra("AOCBankCardModel", model);
                        startActivity(intent);
                        return;
                    }
                } else {
                    // Started for a result so onActivityResult can go on to the add-card form once
                    // the code is set.
                    startActivityForResult(new Intent(this, SetSecPwdActivity.class), REQUEST);
                    return;
                }
                break;
            case R.id.tvTradRecord:
                cls = WithdrawalsRecordActivity.class;
                break;
            case R.id.tvPwdManager:
                cls = PasswordActivity.class;
                // The password and bank-card entries belong to the bottom dialog, so it is
                // dismissed before leaving.
                mCommonBottomDialog.dismiss();
                break;
            case R.id.tvBankCard:
                cls = BankCardsActivity.class;
                mCommonBottomDialog.dismiss();
                break;
        }
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Reads two server flags in one request: "allow" equal to 1 sets hasSafeCode and "bank" equal
     * to 1 sets hasBankCard. Other values leave the flags unchanged. A missing key throws
     * JSONException, which is only logged, and if "allow" is missing then "bank" is never read.
     */
    private void hasSecCode() {
        new BaseNetworkTask(getLoadingView(), this, false) {
            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().getSafeCode(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        org.json.JSONObject json = new JSONObject(response.response);
                        if (json.getInt("allow") == 1) {
                            hasSafeCode = true;
                        }

                        if (json.getInt("bank") == 1) {
                            hasBankCard = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the security-code request counts here; it records the code
        // and goes straight on to adding a bank card.
        if (resultCode == RESULT_OK && requestCode == REQUEST) {
            hasSafeCode = true;
            AOCBankCardModel model = new AOCBankCardModel();
            model.action = AOCBankCardModel.Action.add;
            startActivity(new Intent(this, FillBankCardInfoActivity.class).putExtra("AOCBankCardModel", model));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An "addBankCard" String event marks the card as present and opens the withdrawal screen
     * directly; other strings are ignored.
     */
    public void onEventMainThread(String event) {
        if ("addBankCard".equals(event)) {
            hasBankCard = true;
            startActivity(new Intent(this, CashWithdrawalsActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
