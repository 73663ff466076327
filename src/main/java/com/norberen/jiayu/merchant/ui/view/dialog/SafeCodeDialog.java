/*
 * Asks for a six-character code in a centred dialog that also shows an amount formatted with the
 * currency symbol. The money string given to the constructor is parsed and formatted in
 * initialize. initialize also focuses the code field and raises the soft keyboard. A text watcher
 * delivers the code to the listener as soon as it reaches six characters and then closes the
 * dialog. Tapping the title's right drawable closes the dialog without a result.
 */
package com.norberen.jiayu.merchant.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.view.PasswordTextField;
import com.norberen.jiayu.merchant.ui.view.XTextView;
import com.norberen.jiayu.merchant.utils.RMBFormatUtil;

public class SafeCodeDialog extends Dialog {

    private XTextView tvTitle;
    private TextView tvCancel;
    private TextView tvConfirm;

    private LinearLayout llWheelsPanel;

    private TextView tvMoney;
    private PasswordTextField etSecPwd;

    /**
     * Must hold a number that Double.parseDouble accepts, such as "12.5", since initialize parses
     * it with no fallback.
     */
    private String money;
    private String sym;

    private OnFinishListener mListener;

    public SafeCodeDialog(Context context, int themeResId) {
        super(context, R.style.SafeDialog);
    }


    public SafeCodeDialog(Context context, String money, OnFinishListener listener) {
        super(context, R.style.SafeDialog);
        this.money = money;
        // The currency symbol is read once here from the string resources and later passed to the
        // formatter with the amount.
        this.sym = context.getString(R.string.symbol_rmb);
        this.mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_safe_code);

        getWindow().getAttributes().windowAnimations = R.style.SafeDialog; // 设置窗口弹出动画
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        initialize();

    }

    private void initialize() {

        tvTitle = (XTextView) findViewById(R.id.tvTitle);

        etSecPwd = (PasswordTextField) findViewById(R.id.etSecPwd);
        etSecPwd.showGridLine(true);
        // Focus is requested before showSoftInput so that the keyboard opens straight into the
        // code field without a tap.
        etSecPwd.setSelected(true);
        etSecPwd.setFocusable(true);
        etSecPwd.requestFocus();
        etSecPwd.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager) etSecPwd
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etSecPwd,0);

        llWheelsPanel = (LinearLayout) findViewById(R.id.llWheelsPanel);

        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvMoney.setText(RMBFormatUtil.getDoubleString(Double.parseDouble(money),sym));
        etSecPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Fires only when the length is exactly six, so shorter input just waits. The
                // callback runs before the dialog is dismissed.
                if (s.length() == 6) {
                    mListener.onFinish(s.toString());
                    dismiss();
                }
            }
        });

        tvTitle.setDrawableRightListener(new XTextView.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                dismiss();
            }
        });
    }

    public interface OnFinishListener {
        public void onFinish(String code);
    }
}
