/*
 * Edits a "subject" (a service listing with price, sale price, material, description, time cost,
 * vehicle size and photos), either creating a new one or updating one passed in the launching
 * Intent under "SubjectModel". In update mode it loads the stored detail into the form and adds a
 * title-bar delete action. On submit it reads the form, maps the checked radio button to a
 * car-size code and sends everything through SubjectsController on a BaseNetworkTask.
 * mThreadRunning allows only one add, update or delete request at a time. mSelectedPhotos is the
 * single photo list shared by the grid adapter, the picking dialog and the upload step, and
 * onActivityResult refills it from the image picker, the camera and the subject chooser.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.SubjectsController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.PictureItemModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.persistence.SubjectCategoryModel;
import com.norberen.jiayu.merchant.persistence.SubjectModel;
import com.norberen.jiayu.merchant.ui.adapter.ImagePickingGridViewAdapter;
import com.norberen.jiayu.merchant.ui.view.dialog.PhotoActionDialog;
import com.norberen.jiayu.merchant.ui.view.dialog.PickTimeDialog;
import com.norberen.jiayu.merchant.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.TimeFormatUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateSubjectActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvChangeSubject;

    private EditText etPrice, etOnSalePrice, etMaterial;

    private TextView tvTimeCoast;
    private EditText etSubjectDesc;
    private TextView tvSubmit;
    private GridView gridView;
    private ImagePickingGridViewAdapter mAdapter;
    private LinearLayout mLlSubject;
    private RadioGroup rgVehicleType;
    private RadioButton rbOptionA;
    private RadioButton rbOptionB;
    private RadioButton rbOptionC;

    /**
     * Shared by reference with the grid adapter and PickingPhotoDialog, so it is edited in place
     * (clear, addAll, remove) and followed by notifyDataSetChanged rather than replaced.
     */
    public List<SimplePhotoModel> mSelectedPhotos = new ArrayList<SimplePhotoModel>();
    /**
     * Upper bound on photos checked before the picking dialog opens; it is also passed to that
     * dialog.
     */
    private int maxSelect = 8;

    /**
     * Category item chosen in SelectSubjectsActivity; its id is sent as the sub id, so it stays
     * null in update mode unless the user picks a new category.
     */
    private SubjectCategoryModel.SubjectCategoryItemModel mCategoryItemModel;
    /**
     * Detail fetched by lodaDetail; null until that request succeeds, and only set in update mode.
     */
    private SubjectModel modelDetail;
    private SubjectCategoryModel mCategoryModel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.new_subject);
        initialize();
    }

    @Override public int getLayoutId() {
        return R.layout.ac_add_subject;
    }

    /**
     * The "SubjectModel" extra is read first but only used at the end through initData, after
     * every view and listener is wired.
     */
    private void initialize() {
        SubjectModel model = (SubjectModel) getIntent().getSerializableExtra("SubjectModel");

        tvChangeSubject = (TextView) findViewById(R.id.tvChangeSubject);
        etPrice = (EditText) findViewById(R.id.etPrice);
        tvTimeCoast = (TextView) findViewById(R.id.tvTimeCoast);
        etSubjectDesc = (EditText) findViewById(R.id.etSubjectDesc);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        gridView = (GridView) findViewById(R.id.gv);
        mLlSubject = (LinearLayout) findViewById(R.id.llSubject);
        rgVehicleType = (RadioGroup) findViewById(R.id.rgVehicleType);
        rbOptionA = (RadioButton) findViewById(R.id.rbOptionA);
        rbOptionB = (RadioButton) findViewById(R.id.rbOptionB);
        rbOptionC = (RadioButton) findViewById(R.id.rbOptionC);
        etOnSalePrice = (EditText) findViewById(R.id.etOnSalePrice);
        etMaterial = (EditText) findViewById(R.id.etMaterial);

        // Each of the four watched fields keeps a boolean flag, and every watcher rechecks all
        // four, so the flags are the only state shared between them.
        tvChangeSubject.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (!tvChangeSubject.getText().toString().isEmpty()) {
                    tvChangeSubject_text = true;
                } else {
                    tvChangeSubject_text = false;
                }
                // The submit button only turns orange with white text once all four fields are
                // non-empty; none of these watchers changes it back when a field is cleared later.
                if (tvChangeSubject_text == true && etPrice_text == true
                        &&etOnSalePrice_text==true&& tvTimeCoast_text == true) {
                    tvSubmit.setBackgroundColor(getResources().getColor(R.color.jy_orange));
                    tvSubmit.setTextColor(getResources().getColor(R.color.jy_white));
                }
            }
        });

        // The hint is moved into the view's tag while the field has focus and restored from the
        // tag when focus leaves, so the restore step depends on an earlier focus gain having
        // stored it.
        etPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String hint = etPrice.getHint().toString();
                    etPrice.setTag(hint);
                    etPrice.setHint("");
                } else {
                    String hint = etPrice.getTag().toString();
                    etPrice.setHint(hint);
                }
            }
        });
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (!etPrice.getText().toString().isEmpty()) {
                    etPrice_text = true;
                } else {
                    etPrice_text = false;
                }
                if (tvChangeSubject_text == true && etPrice_text == true
                        &&etOnSalePrice_text==true&& tvTimeCoast_text == true) {
                    tvSubmit.setBackgroundColor(getResources().getColor(R.color.jy_orange));
                    tvSubmit.setTextColor(getResources().getColor(R.color.jy_white));
                }
            }
        });
        // Same hint-hiding pattern as etPrice.
        etOnSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String hint = etOnSalePrice.getHint().toString();
                    etOnSalePrice.setTag(hint);
                    etOnSalePrice.setHint("");
                } else {
                    String hint = etOnSalePrice.getTag().toString();
                    etOnSalePrice.setHint(hint);
                }
            }
        });
        // Unlike the other watchers, the final condition reads tvTimeCoast_text without comparing
        // it to true, which gives the same result for a boolean.
        etOnSalePrice.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if(!etOnSalePrice.getText().toString().isEmpty()){
                    etOnSalePrice_text = true;
                }else {
                    etOnSalePrice_text = false;
                }
                if(tvChangeSubject_text==true&&etPrice_text==true&&etOnSalePrice_text==true&&tvTimeCoast_text){
                    tvSubmit.setBackgroundColor(getResources().getColor(R.color.jy_orange));
                    tvSubmit.setTextColor(getResources().getColor(R.color.jy_white));
                }
            }
        });

        // tvTimeCoast is not typed into; its text comes from the time picker or the loaded detail,
        // and either change fires this watcher.
        tvTimeCoast.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (!tvTimeCoast.getText().toString().isEmpty()) {
                    tvTimeCoast_text = true;
                } else {
                    tvTimeCoast_text = false;
                }
                if (tvChangeSubject_text == true && etPrice_text == true
                        &&etOnSalePrice_text==true&& tvTimeCoast_text == true) {
                    tvSubmit.setBackgroundColor(getResources().getColor(R.color.jy_orange));
                    tvSubmit.setTextColor(getResources().getColor(R.color.jy_white));
                }
            }
        });


        // Same hint stash and restore as etPrice; etMaterial and etSubjectDesc do not take part in
        // the submit-button check.
        etMaterial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String hint = etMaterial.getHint().toString();
                    etMaterial.setTag(hint);
                    etMaterial.setHint("");
                } else {
                    String hint = etMaterial.getTag().toString();
                    etMaterial.setHint(hint);
                }
            }
        });


        etSubjectDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String hint = etSubjectDesc.getHint().toString();
                    etSubjectDesc.setTag(hint);
                    etSubjectDesc.setHint("");
                } else {
                    String hint = etSubjectDesc.getTag().toString();
                    etSubjectDesc.setHint(hint);
                }
            }
        });

        // One onClick handles submit, both ways of opening the subject chooser, and the time
        // picker.
        tvSubmit.setOnClickListener(this);
        tvChangeSubject.setOnClickListener(this);
        tvTimeCoast.setOnClickListener(this);

        mLlSubject.setOnClickListener(this);
        // This starts the detail load before mAdapter is created below; the load's result handler
        // calls mAdapter, so it relies on that handler running after initialize returns.
        initData(model);

        mAdapter = new ImagePickingGridViewAdapter(getApplicationContext(), mSelectedPhotos, new ImagePickingGridViewAdapter.OnItemClickListener() {
            @Override public void onAddItemClick() {
                // With maxSelect at 8, the dialog opens while fewer than 8 photos are selected; at
                // 8 a toast shows the limit instead.
                if (mSelectedPhotos.size() + 1 <= maxSelect) {
                    new PickingPhotoDialog(UpdateSubjectActivity.this, mSelectedPhotos, maxSelect).show();
                } else {
                    ToastUtil.showToast(getApplicationContext(), "最多只能选择" + maxSelect + "张");
                }
            }

            @Override public void onNormalItemClick(SimplePhotoModel simplePhotoModel, final int index) {
                new PhotoActionDialog(UpdateSubjectActivity.this, new PhotoActionDialog.OnResultListener() {
                    @Override public void onResult(int type) {
                        switch (type) {
                            case PhotoActionDialog.TYPE_PREVIEW:
                                PhotoController.getInstance().startPreview(UpdateSubjectActivity.this, mSelectedPhotos, index);
                                break;
                            case PhotoActionDialog.TYPE_DELETE:
                                // In update mode, matching entries are also removed from
                                // modelDetail.img, by comparing each stored hb with the selected
                                // photo's path, because lodaDetail copied hb into path.
                                if (isUpdate) {
                                    for (int j = 0; j < modelDetail.img.size(); j++) {
                                        if (modelDetail.img.get(j).hb.equals(mSelectedPhotos.get(index).path)) {
                                            modelDetail.img.remove(j);
                                        }
                                    }
                                }
                                // Removal from mSelectedPhotos happens after the modelDetail scan,
                                // which reads mSelectedPhotos.get(index) and needs the entry still
                                // present.
                                mSelectedPhotos.remove(index);
                                mAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }).show();
            }
        }, 4);

        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(5);
        gridView.setAdapter(mAdapter);
    }

    /**
     * A non-null model switches the screen into update mode; null leaves it in create mode with
     * only the title set.
     */
    private void initData(SubjectModel model) {
        if (model != null) {
            // isUpdate later decides whether adService requires a category and which success toast
            // it shows.
            isUpdate = true;
            lodaDetail(model.service_id);
            // The subject category cannot be changed by tapping the text in update mode.
            tvChangeSubject.setClickable(false);
            final String subjectId = model.service_id;
            // The title-bar action deletes by the id captured from the Intent's model, not from
            // the loaded detail, so it works even before lodaDetail returns.
            getTitleBar().setTitle(R.string.title_modify_subject).setRightTextViewRes(R.string.delete_subject).setOnClickListener(2, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    deleteSubject(subjectId);
                }
            });
        } else {
            getTitleBar().setTitle(R.string.new_subject);
        }
    }

    /**
     * Set before any add, update or delete request starts and cleared in its onFinish whether or
     * not it succeeded; a second request while it is set only shows a busy toast.
     */
    private boolean mThreadRunning = false;

    /**
     * Non-empty flags for the four fields that decide the submit button's highlight.
     */
    private boolean tvChangeSubject_text = false;
    private boolean etPrice_text = false;
    private boolean etOnSalePrice_text=false;
    private boolean tvTimeCoast_text = false;

    /**
     * On success the screen closes and posts "addOrUpdateSubject" on the default EventBus, the
     * same event sent after a save, so listeners refresh in both cases.
     */
    private void deleteSubject(final String service_id) {
        if (mThreadRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }

        mThreadRunning = true;
        new BaseNetworkTask(getLoadingView(), true) {

            @Override protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    finish();
                    EventBus.getDefault().post("addOrUpdateSubject");
                }
                mThreadRunning = false;
            }

            @Override protected JiaYuHttpResponse onWorking() {
                return SubjectsController.getInstance().deleteSubject(service_id, UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }
        }.execute();
    }

    /**
     * Time cost in minutes as a string; filled from the detail or the picker, and null if neither
     * has set it.
     */
    private String timeOut;

    /**
     * Fetches the stored subject with the user's merchant session id and copies every field into
     * the form and photo grid.
     */
    private void lodaDetail(final String service_id) {
        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override protected JiaYuHttpResponse onWorking() {
                return SubjectsController.getInstance().loadDetail(service_id, UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id);
            }

            @Override protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    DebugUtil.o(response.response);
                    modelDetail = SubjectModel.fromJsonModel(response.response);
                    // These setText calls fire the text watchers, so a fully loaded subject also
                    // turns the submit button orange.
                    etPrice.setText(modelDetail.price);
                    tvChangeSubject.setText(modelDetail.service_pname + "-" + modelDetail.service_name);
                    etSubjectDesc.setText(modelDetail.intro);
                    etMaterial.setText(modelDetail.material);
                    etOnSalePrice.setText(modelDetail.sale_price);

                    // modelDetail.time is treated as minutes: it is formatted for display and also
                    // kept unformatted in timeOut so an unchanged time is resubmitted as loaded.
                    tvTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(Double.valueOf(modelDetail.time)));
                    timeOut = String.valueOf(modelDetail.time);
                    // car_size codes map to buttons as 0 to C, 1 to A and 2 to B, the reverse of
                    // the mapping in onClick; a non-numeric or other value leaves the radio group
                    // as it was.
                    if (StringUtils.isNumeric(modelDetail.car_size)) {
                        int type = Integer.valueOf(modelDetail.car_size);
                        switch (type) {
                            case 0:
                                rgVehicleType.check(R.id.rbOptionC);
                                break;
                            case 1:
                                rgVehicleType.check(R.id.rbOptionA);
                                break;
                            case 2:
                                rgVehicleType.check(R.id.rbOptionB);
                                break;
                        }
                    }

                    // The grid is rebuilt from the server images, replacing any photos chosen
                    // before the load finished.
                    mSelectedPhotos.clear();
                    for (int i = 0; i < modelDetail.img.size(); i++) {
                        PictureItemModel item = modelDetail.img.get(i);
                        SimplePhotoModel simp = new SimplePhotoModel();
                        // hs is used as name and thumbnail and hb as path; the delete handler and
                        // the upload filter both work on path.
                        simp.name = item.hs;
                        simp.path = item.hb;
                        simp.thumbnial = item.hs;
                        mSelectedPhotos.add(simp);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                String intro = etSubjectDesc.getText().toString();
                String price = etPrice.getText().toString();
                String salePrice = etOnSalePrice.getText().toString();
                String material = etMaterial.getText().toString();

                // carSize stays 0 when no button is checked, which is the same code as option C.
                int carSize = 0;
                int id = rgVehicleType.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.rbOptionA:
                        carSize = 1;
                        break;
                    case R.id.rbOptionB:
                        carSize = 2;
                        break;
                    case R.id.rbOptionC:
                        carSize = 0;
                        break;
                }
                DebugUtil.o(price);
                // In create mode service_id is null; in update mode the category id is null unless
                // a new category was picked, and adService skips the category check for updates.
                adService(modelDetail != null ? modelDetail.service_id : null, salePrice, String.valueOf(carSize), material, intro, mCategoryItemModel != null ? mCategoryItemModel.id : null, price, timeOut, null, isUpdate);

                break;
            case R.id.llSubject:
            case R.id.tvChangeSubject:
                // Both the row and its text open the same chooser; the result arrives in
                // onActivityResult under FLAG_SELECT_SUBJECT.
                startActivityForResult(new Intent(getApplicationContext(), SelectSubjectsActivity.class), SelectSubjectsActivity.FLAG_SELECT_SUBJECT);
                break;
            case R.id.tvTimeCoast:
                new PickTimeDialog(UpdateSubjectActivity.this, R.string.svr_time_coast, new PickTimeDialog.OnSelectedListener() {
                    @Override public void onSelected(int valueLeft, int valueRight) {
                        // The picker's two values are combined as left times 60 plus right; for
                        // example 2 and 30 give "150", which is stored in timeOut and formatted
                        // for display.
                        timeOut = String.valueOf((valueLeft * 60 + valueRight));
                        tvTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(Double.parseDouble(timeOut)));
                    }
                }).show();

                break;
        }
    }

    /**
     * Set only by initData and never cleared, so it stays true for the life of the screen once a
     * model was passed in.
     */
    private boolean isUpdate;

    /**
     * The timeOut parameter shadows the field of the same name; callers pass the field's value.
     */
    private void adService(final String service_id, final String salePrice, final String carSize, final String material, final String intro, final String sub_id, final String price, final String timeOut, final Object sale_price, final boolean isUpdate) {
        if (mThreadRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }

        // Checks run in order and stop at the first failure, each showing its own toast without
        // starting a request.
        if (StringUtils.isEmpty(sub_id) && !isUpdate) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_sub_id_not_null);
        } else if (StringUtils.isEmpty(price) || price.equals("0")) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_price_not_null);
        } else {
            // The busy flag is set only once validation passes, so a rejected submit does not
            // block later attempts.
            mThreadRunning = true;
            new BaseNetworkTask(getLoadingView(), this, true) {

                // The file list is built inside onWorking, at send time, from mSelectedPhotos;
                // paths starting with "http" are left out, so only locally picked or taken photos
                // are sent as files.
                @Override protected JiaYuHttpResponse onWorking() {
                    List<File> files = new ArrayList<File>();
                    for (int i = 0; i < mSelectedPhotos.size(); i++) {
                        if (!mSelectedPhotos.get(i).path.startsWith("http")) {
                            files.add(new File(mSelectedPhotos.get(i).path));
                        }
                    }
                    DebugUtil.o("files.size()  " + files.size());
                    return SubjectsController.getInstance().addOrUpdateSubjects(service_id, salePrice, carSize, material, intro, sub_id, price, timeOut, isUpdate, UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, files);
                }

                // On success the event is posted before the screen closes, and the toast differs
                // only by mode; on failure the form stays open for another try.
                @Override protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        EventBus.getDefault().post("addOrUpdateSubject");
                        if (isUpdate) {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_update_subject_success);
                            finish();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_add_subject_success);
                            finish();
                        }
                    }
                    mThreadRunning = false;
                }
            }.execute();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result replaces the whole list with PhotoController's current selection,
        // whatever the result code.
        if (requestCode == ImagePickingActivity.FLAG_PICKING_IMAGES) {
            mSelectedPhotos.clear();
            mSelectedPhotos.addAll(PhotoController.getInstance().getSelectedModel());
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == ImagePickingActivity.FLAG_TAKE_PHOTO) {
            // A camera photo is added only on RESULT_OK; it is recorded both in PhotoController's
            // selection and in the local list, so a later picker result still includes it.
            if (resultCode == RESULT_OK) {
                File file = new File(PhotoController.getInstance().getTakenFileName());
                PhotoController.getInstance().notifySystemGalleryUpdate(getApplicationContext());
                SimplePhotoModel simple = new SimplePhotoModel();
                simple.name = file.getName();
                simple.path = file.getPath();
                PhotoController.getInstance().addSelected(simple);
                mSelectedPhotos.add(simple);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == SelectSubjectsActivity.FLAG_SELECT_SUBJECT) {
            // The chosen subject is shown only when both the category and the item came back; a
            // cancelled chooser with no data leaves earlier choices unchanged.
            if (data != null) {
                mCategoryModel = (SubjectCategoryModel) data.getSerializableExtra("SELECT_CATEGORY");
                mCategoryItemModel = (SubjectCategoryModel.SubjectCategoryItemModel) data.getSerializableExtra("SELECT_CATEGORY_ITEM");
                if (mCategoryModel != null && mCategoryItemModel != null) {
                    tvChangeSubject.setText(mCategoryModel.name + " - " + mCategoryItemModel.name);
                }
            }
        }
    }
}
