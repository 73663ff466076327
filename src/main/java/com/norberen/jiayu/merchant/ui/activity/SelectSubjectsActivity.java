/*
 * Shows the subject categories fetched from the server as headed groups of checkboxes, three per
 * row, and returns the user's choice to the calling activity. onCreate reads the intent action in
 * initialize to pick a mode, then loadData fetches the categories, stores them in mData and
 * rebuilds the screen with fillUI. In single-pick mode, tapping a box returns that category and
 * item at once. In add mode, taps collect items in mSelect, and the title bar's finish action
 * returns them as a JSON array. Both modes use FLAG_SELECT_SUBJECT as the result code, not
 * RESULT_OK, so callers must check for that value.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.SubjectsController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.SubjectCategoryModel;
import com.norberen.jiayu.merchant.utils.DeviceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectSubjectsActivity extends BaseActivity {

	public static final int FLAG_SELECT_SUBJECT = 0x1001;
	public static final String BUNDLE_KEY_SELECT_CATEGORY_ITEM = "SELECT_CATEGORY_ITEM";
	public static final String BUNDLE_KEY_SELECT_CATEGORY = "SELECT_CATEGORY";
	private LinearLayout mLinearLayout;
	/**
	 * Categories as parsed from the server; each holds its child items, which index j of
	 * getCheckBox refers to.
	 */
	private List<SubjectCategoryModel> mData;
    /**
     * Items ticked in add mode, in tap order; it is only filled when isChoseAdd is true.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> mSelect;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.select_subjects).setRightTextViewRes(R.string.finish)
                .setOnClickListener(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without add mode nothing is returned, and the caller gets whatever
                        // result was set before, if any.
                        if(!isChoseAdd){
                            SelectSubjectsActivity.this.finish();
                        }else {
                            Intent intent = new Intent();
                            // The ticked items go out as a JSON string instead of a Parcelable, so
                            // the caller must parse it back with Gson.
                            intent.putExtra(BUNDLE_KEY_SELECT_CATEGORY_ITEM, new Gson().toJson(mSelect));
                            setResult(FLAG_SELECT_SUBJECT, intent);
                            SelectSubjectsActivity.this.finish();
                        }
                    }
                });
		// initialize must run first: it creates mData and finds the container that the network
		// callback's fillUI writes into.
		initialize();
		loadData(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_sv;
	}

	private void initialize() {
		mLinearLayout = (LinearLayout) findViewById(R.id.llContent);
		mData = new ArrayList<>();
        mSelect = new ArrayList<>();
        // The "requestForAdd" action is the only thing that turns on multi-select add mode; any
        // other action, or none, leaves single-pick mode.
        if("requestForAdd".equals(getIntent().getAction())){
            isChoseAdd = true;
        }
	}

	/**
	 * Rebuilds the whole list from mData each time, so calling it twice adds no duplicate rows.
	 */
	private void fillUI() {
		mLinearLayout.removeAllViews();
		LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int headerPadding = DeviceUtil.getDimentionFromResource(getApplicationContext(), R.dimen.space_m);
		for (int i = 0; i < mData.size(); i++) {
			// The style is applied through a ContextThemeWrapper so the header text gets the
			// tv_m_black_sl look without an XML layout.
			TextView textView = new TextView(new ContextThemeWrapper(getApplicationContext(),R.style.tv_m_black_sl));
			mLinearLayout.addView(textView, lpHeader);
			textView.setText(mData.get(i).name);
			textView.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
			LinearLayout linearLayout = new LinearLayout(getApplicationContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Tracks the row that gets the next checkbox; a category with no children still adds
			// this one row, which the padding loop then fills with three placeholders.
			LinearLayout lastRow = linearLayout;
			mLinearLayout.addView(linearLayout, lpHeader);
			for (int j = 0; j < mData.get(i).child.size(); j++) {
				// With three columns, for example seven children give rows of 3, 3 and 1, and the
				// loop below then adds two invisible boxes to the last row.
				if (lastRow.getChildCount() < 3) {
					CheckBox v = getCheckBox(lastRow, i, j);
					lastRow.addView(v);
				} else {
					LinearLayout newRow = new LinearLayout(getApplicationContext());
					newRow.setOrientation(LinearLayout.HORIZONTAL);
					mLinearLayout.addView(newRow, lpHeader);
					lastRow = newRow;
					CheckBox v = getCheckBox(lastRow, i, j);
					lastRow.addView(v);
				}
			}
			// pad the last row with invisible placeholders so every row has three columns
			while (lastRow.getChildCount() < 3) {
				CheckBox v = (CheckBox) LayoutInflater.from(getApplicationContext()).inflate(R.layout.v_simple_checkbox,
						lastRow, false);
				// INVISIBLE rather than GONE keeps the placeholder's space, so the real boxes keep
				// the same width as in full rows.
				v.setVisibility(View.INVISIBLE);
				v.setEnabled(false);
				lastRow.addView(v);
			}

		}
	}

    /**
     * Builds the checkbox for child j of category i; i and j are final so the click listener can
     * look the item up in mData when it is tapped.
     */
    private CheckBox getCheckBox(LinearLayout lastRow, final int i, final int j) {
        final CheckBox box = (CheckBox) LayoutInflater.from(getApplicationContext()).inflate(R.layout.v_simple_checkbox,
                lastRow, false);
        box.setText(mData.get(i).child.get(j).name);
        // In single-pick mode an item whose own flag is "1" shows as checked and disabled, so it
        // cannot be picked again; in add mode the flag is ignored.
        if(mData.get(i).child.get(j).own.equals("1") && !isChoseAdd) {
            box.setChecked(true);
            box.setEnabled(false);
        }
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isChoseAdd){
                    Intent intent = new Intent();
                    SubjectCategoryModel categoryModel = mData.get(i);
                    intent.putExtra(BUNDLE_KEY_SELECT_CATEGORY,categoryModel);
                    // The category and the item are put into the Intent directly, so both model
                    // classes must be Serializable or Parcelable.
                    intent.putExtra(BUNDLE_KEY_SELECT_CATEGORY_ITEM, mData.get(i).child.get(j));
                    setResult(FLAG_SELECT_SUBJECT, intent);
                    finish();
                }else {
                    // The box has already toggled its checked state by the time the click listener
                    // runs, so isChecked gives the new state.
                    if (box.isChecked()) {
                        mSelect.add(mData.get(i).child.get(j));
                    } else {
                        // Removal relies on the item's equals; if it is not overridden, this
                        // matches the same instance from mData, which is the one that was added.
                        mSelect.remove(mData.get(i).child.get(j));
                    }
                }
            }
        });
        return box;
    }

    /**
     * Set only by initialize; it is read when building boxes and on clicks, so it must be set
     * before fillUI runs.
     */
    boolean isChoseAdd = false;

	/**
	 * reload true replaces the current categories, false appends to them; onCreate passes false on
	 * an empty list.
	 */
	public void loadData(final boolean reload) {
		new BaseNetworkTask(getLoadingView(), SelectSubjectsActivity.this, reload) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean hasResponse) {
				if (hasResponse) {
					JsonParser parser = new JsonParser();
					// The response body is expected to be a top-level JSON array of categories.
					JsonArray jsonArray = parser.parse(response.response).getAsJsonArray();
					Type listType = new TypeToken<ArrayList<SubjectCategoryModel>>() {
					}.getType();
					List<SubjectCategoryModel> listData = new Gson().fromJson(jsonArray, listType);
					if (reload) {
						mData.clear();
					}
					mData.addAll(listData);
				}
				// fillUI runs even without a response, so the screen is redrawn from whatever
				// mData already holds.
				fillUI();
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				// Runs in the task's background step and sends the session id of the stored
				// logged-in user.
				return SubjectsController.getInstance().getSubjectCategories(
						UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
			}
		}.execute();
	}
}
