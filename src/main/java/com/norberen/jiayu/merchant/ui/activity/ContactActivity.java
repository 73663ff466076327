/*
 * Contact screen whose one action, a tap on the chat label, opens ChatActivity.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.contact_us);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_contact_us;
    }

    private void initialize() {
        tvChat = (TextView) findViewById(R.id.tvChat);
        tvChat.setOnClickListener(this);
    }

    private TextView tvChat;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvChat:
                Intent intent = new Intent(this, ChatActivity.class);
                // The target is the fixed string "231" under the "BUNDLE_KEY_TARGET_JID" extra, so
                // every tap passes the same chat target to ChatActivity.
                intent.putExtra("BUNDLE_KEY_TARGET_JID", "231");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
