/*
 * Lets a merchant who has forgotten the security password prove ownership with an SMS code and
 * bank-card details, then passes the collected data to ResetSafeCodeActivity. The steps must run
 * in order: requesting a code stores a server session_id in the shared AOCBankCardModel,
 * submitting checks the code against that session, and only a successful code check leads to the
 * bank-card check. A background countdown thread and a main-thread Handler lock the request button
 * for about a minute after each code is sent. An EventBus string event closes this screen once the
 * reset flow reports completion.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class ForgetSecPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText etBankNo;
    private EditText etName;
    private EditText etReservedPhone;
    private LinearLayout llBalance;
    private EditText etIDCardNo;
    private TextView tvSubmit;
    private EditText etValidCode;
    private TextView tvRequestValidCode;
    /**
     * Starts true, becomes false after an SMS is sent, and turns true again only when the
     * countdown handler receives 0; taps on the request button in between are ignored.
     */
    private boolean requestValidCodeAvailable = true;
    private TextView tvMessage;

    /**
     * Created with the activity on the main thread, so its messages are handled on the UI thread;
     * it is the only way the countdown thread's values reach the views.
     */
    private Handler updateCountDown = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the seconds left: 59 shows "59s", and 0 restores the original label and
            // allows another request.
            if (msg.arg1 == 0){
                requestValidCodeAvailable = true;
                tvRequestValidCode.setText(R.string.request_valid_code);
            }else {
                tvRequestValidCode.setText(String.valueOf(msg.arg1) + "s");
            }
        }
    };

    /**
     * Shared across the steps: session_id comes from the SMS response, the bank fields are filled
     * only after the bank check succeeds, and the whole object is passed to the next screen.
     */
    AOCBankCardModel model;

    private boolean threadIsRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onEventMainThread can receive the
        // completion event while this screen exists.
        EventBus.getDefault().register(this);

        getTitleBar().setTitle(R.string.forget_sec_pwd);
        model = new AOCBankCardModel();
        initialize();
        initListener();
    }

    private void initListener() {
        tvSubmit.setOnClickListener(this);
        tvRequestValidCode.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_forget_sec_pwd;
    }

    private void initialize() {
        etBankNo = (EditText) findViewById(R.id.etBankNo);
        etName = (EditText) findViewById(R.id.etName);
        etReservedPhone = (EditText) findViewById(R.id.etReservedPhone);
        llBalance = (LinearLayout) findViewById(R.id.llBalance);
        etIDCardNo = (EditText) findViewById(R.id.etIDCardNo);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        etValidCode = (EditText) findViewById(R.id.etValidCode);
        tvRequestValidCode = (TextView) findViewById(R.id.tvRequestValidCode);

        // The reserved phone is the logged-in user's mobile and the field is locked, so a code can
        // be requested only for that number.
        String phone = UserController.getInstance().getUserInfo(getApplicationContext()).mobile;
        etReservedPhone.setText(phone);
        etReservedPhone.setEnabled(false);

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSubmit:
                // Until a code has been requested, model.session_id is empty and verifyCode
                // returns without any message.
                verifyCode(etValidCode.getText().toString(), model.session_id);
                break;
            case R.id.tvRequestValidCode:
                if(requestValidCodeAvailable){
                    String phone = etReservedPhone.getText().toString();
                    sendSMSBidding(phone);
                }
                break;
        }
    }

    /**
     * Checks the entered code with the server first; the bank fields are read and validated only
     * after that succeeds, so an empty card number is reported only once the code has been
     * accepted.
     */
    private void verifyCode(final String code, final String session_id) {
        if (StringUtils.isEmpty(code)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_verify_valid_code);
            return;
        }

        if (StringUtils.isEmpty(session_id)){
            return;
        }

        // The server checks the code against both the merchant's own session and the SMS
        // session_id saved by sendSMSBidding.
        new BaseNetworkTask(getLoadingView(), this, false) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success){
                    String card_no = etBankNo.getText().toString();
                    String name = etName.getText().toString();
                    String bank_mobile = etReservedPhone.getText().toString();
                    String identity_card = etIDCardNo.getText().toString();
                    verifyBankInfo(card_no, name, bank_mobile, identity_card);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().verifyCode(
                        UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id,
                        code, session_id
                );
            }
        }.execute();
    }

    /**
     * Validates each field locally, stopping at the first failure with its own toast, then asks
     * the server to match card, owner name, phone and ID number.
     */
    private void verifyBankInfo(final String card_no,final String name,final String bank_mobile,
                                final String identity_card) {
        if (StringUtils.isEmpty(card_no)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_no_not_correct);
            return;
        }
        if (StringUtils.isEmpty(name)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_bank_owner_name_not_correct);
            return;
        }
        if (!StringUtils.isValidCellphone(bank_mobile)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_cellphone_fail);
            return;
        }
        if (StringUtils.isEmpty(identity_card)){
            ToastUtil.showToast(getApplicationContext(), R.string.hint_input_id_number);
            return;
        }

        // The code is read again here and later stored in the model, so the next screen receives
        // the value that was verified.
        final String verify = etValidCode.getText().toString();
        if (StringUtils.isEmpty(verify)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_verify_valid_code);
            return;
        }


        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success){
                    model.card_no = card_no;
                    model.name = name;
                    model.action = AOCBankCardModel.Action.reset;
                    model.bank_mobile = bank_mobile;
                    model.identity_card = identity_card;
                    model.verify_code = verify;

                    // This screen is not finished here; it closes when the "resetSafeCode" event
                    // arrives.
                    Intent intent = new Intent(ForgetSecPwdActivity.this, ResetSafeCodeActivity.class);
                    intent.putExtra("AOCBankCardModel", model);
                    startActivity(intent);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().verifyBankCardInfo(
                        UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id,
                        card_no, name, bank_mobile, identity_card
                );
            }
        }.execute();

    }


    /**
     * EventBus calls this on the main thread for each posted String; any other text is ignored.
     */
    public void onEventMainThread(String content){
        if (content.equals("resetSafeCode")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The countdown sleeps between ticks, so it runs on its own thread and updates the views only
     * through updateCountDown.
     */
    private void countDown(){
        new Thread(runCountDown).start();
    }

    // Posts the remaining seconds (59 down to 0) to the handler once per second, until the screen finishes
    private Runnable runCountDown = new Runnable() {
        @Override
        public void run() {
            int countNumber = 60;
            // The check sees 60 and then sends 59 because of the post-decrement; an interrupted
            // sleep is only logged and the loop goes on to the next second.
            while (countNumber-- > 0 && !isFinishing()){
                try {
                    Message message = new Message();
                    message.arg1 = countNumber;
                    updateCountDown.sendMessage(message);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The phone is validated here and recorded in the model, but the request itself sends only the
     * merchant session.
     */
    private void sendSMSBidding(String phone) {
        if(!StringUtils.isValidCellphone(phone)){
            ToastUtil.showToast(getApplicationContext(), R.string.valid_cellphone_fail);
            return;
        }

        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success){
                    // On success the submit button is enabled, the countdown starts, and further
                    // requests are blocked until it reaches 0.
                    tvSubmit.setEnabled(true);
                    countDown();
                    requestValidCodeAvailable = false;
                    tvMessage.setText(getString(R.string.verify_send_success) + etReservedPhone.getText().toString());
                    tvMessage.setVisibility(View.VISIBLE);

                    // verifyCode needs the session_id from this response; requesting a new code
                    // replaces the stored one.
                    AOCBankCardModel responseModel = AOCBankCardModel.fromJsonModel(response.response);

                    model.session_id = responseModel.session_id;
                    model.bank_mobile = phone;

                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return WalletController.getInstance().sendSMSBidding(
                        UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }
        }.execute();
    }
}
