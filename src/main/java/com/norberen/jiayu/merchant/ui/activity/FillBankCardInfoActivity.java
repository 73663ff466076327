/*
 * Adds or edits a bank card. onCreate reads an AOCBankCardModel from the launching intent and
 * picks the title from its action, the bank name is chosen in a wheel dialog over the bank_list
 * array, and the submit button checks the fields, copies them into that model and sends it with
 * the user's session id. On success it posts "addBankCard" or "updateBankCard" on the default
 * EventBus and closes. The model is shared state: the form, the dialog's bank index and the
 * request all read or write the same instance.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.WalletController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonWheelDialog;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 添加／修改银行卡界面
 */
public class FillBankCardInfoActivity extends BaseActivity implements View.OnClickListener {

    /*----------------- Variable ---------------------*/

    private EditText etFillBankNo;
    private EditText etDepositBank;
    private LinearLayout llFillBankInfoTip;
    private EditText etBankOwnerName;
    private EditText etIDCardNo;
    private TextView tvSubmit;
    private TextView tvBankName;

    boolean requestValidCodeAvailable = true;
    /**
     * Holds the card fields and the add/edit action; it comes from the intent extra, and the
     * submit path dereferences it, so this screen expects to be started with that extra.
     */
    AOCBankCardModel model;
    /**
     * Bank names shown in the wheel dialog; each name's position also yields the bank_type code.
     */
    String[] bankList;
    /**
     * 1-based position of the chosen bank in bankList; it stays 0 until a bank is picked and is
     * stored as bank_type.
     */
    private int index_bank;
    /*----------------- Function ---------------------*/
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (AOCBankCardModel) getIntent().getSerializableExtra("AOCBankCardModel");
        bankList = getResources().getStringArray(R.array.bank_list);
        int title_id = 0;
        // Only an explicit edit action gives the change title; a null model or any other action
        // shows the add title.
        if (model != null && model.action.equals(AOCBankCardModel.Action.edit)) {
            title_id = R.string.change_bank_card;
        } else {
            title_id = R.string.add_bank_card;
        }
        getTitleBar().setTitle(title_id);
        initialize();
        initListener();
    }

    private void initListener() {
        tvSubmit.setOnClickListener(this);
        tvBankName.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_fill_bank_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvSubmit:
            String bankNo = etFillBankNo.getText().toString();
            String bankName = tvBankName.getText().toString();
            String depositBank = etDepositBank.getText().toString();
            String bankOwnerName = etBankOwnerName.getText().toString();
            // The ID card and tip views are not read here, and null is passed as the verify code.
            modBankCard(bankNo, bankName, bankOwnerName, depositBank, model.action, null);
            break;
        case R.id.tvBankName:
            new CommonWheelDialog(this, R.string.hint_select_bank_name, new CommonWheelDialog.OnSelectedListener() {

                @Override
                public void onSelected(String[] selection) {
                    try {
                        // selection[0] is the chosen entry of the single wheel column built from
                        // bankList.
                        tvBankName.setText(selection[0]);
                        // A linear search maps the name back to its position; for example, the
                        // third entry gives index_bank 3, and if names repeat, the last match
                        // wins.
                        for (int i = 0; i < bankList.length; i++) {
                            if (selection[0].equals(bankList[i])) {
                                index_bank = i + 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugUtil.o(e.toString());
                    }
                }
            }, null, new String[][] { bankList }).show();
            break;

        default:
            break;
        }
    }

    /**
     * 异步请求验证码
     * 
     * @param phone
     */
    private void sendSMSBidding(final String phone) {
        if (!StringUtils.isValidCellphone(phone)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_cellphone_fail);
        } else {
            new BaseNetworkTask(getLoadingView(), this, true) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    if (isSuccess) {
                        requestValidCodeAvailable = false;
                        tvSubmit.setEnabled(true);
                        AOCBankCardModel tempModel = AOCBankCardModel.fromJsonModel(response.response);
                        // Stores the session id from the SMS response and the phone number on the
                        // shared model, which is the object later passed to AOCBankCard.
                        model.new_session_id = tempModel.session_id;    // 保存接口返回的session_id
                        model.new_bank_mobile = phone;
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return WalletController.getInstance().sendSMS(phone,
                            UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
                }
            }.execute();
        }
    }
    
    /**
     * 添加／修改 银行卡
     * 
     * @param action
     * @param new_verify_code
     */
    private void modBankCard(final String bankNo, final String bankName, final String bankOwnerName,
            final String depositBank, AOCBankCardModel.Action action, final String new_verify_code) {
        // Checks run in the order bank name, card number, owner name, deposit bank, and only the
        // first empty field is reported.
        if (StringUtils.isEmpty(bankName)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_name_not_correct);
        } else if (StringUtils.isEmpty(bankNo)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_no_not_correct);
        } else if (StringUtils.isEmpty(bankOwnerName)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_owner_name_not_correct);
        } else if (StringUtils.isEmpty(depositBank)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_of_deposit_not_correct);
        } else {
            // The fields are written into the shared model before the request starts, so they stay
            // on it even if the request fails.
            model.bank = depositBank;
            model.card_no = bankNo;
            model.name = bankOwnerName;
            // If no bank was picked from the dialog, index_bank is 0 and is sent as "0".
            model.bank_type = String.valueOf(index_bank);
            new BaseNetworkTask(getLoadingView(), this, true) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    if (isSuccess) {
                        // The outcome follows model.action, not the action parameter; any action
                        // other than add is reported as a modification.
                        if (model.action == AOCBankCardModel.Action.add) {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_add_bank_card_success);
                            EventBus.getDefault().post("addBankCard");
                        } else {
                            EventBus.getDefault().post("updateBankCard");
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_mod_bank_card_success);
                        }
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return WalletController.getInstance().AOCBankCard(model,
                            UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
                }
            }.execute();
        }
    }

    private void initialize() {
        etFillBankNo = (EditText) findViewById(R.id.etBankNo);
        etDepositBank = (EditText) findViewById(R.id.etDepositBank);
        llFillBankInfoTip = (LinearLayout) findViewById(R.id.llFillBankInfoTip);
        etBankOwnerName = (EditText) findViewById(R.id.etBankOwnerName);
        etIDCardNo = (EditText) findViewById(R.id.etIDCardNo);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        // Reads the same intent extra that onCreate already read and assigns the result to model
        // again.
        model = (AOCBankCardModel) getIntent().getSerializableExtra("AOCBankCardModel");
    }
}
