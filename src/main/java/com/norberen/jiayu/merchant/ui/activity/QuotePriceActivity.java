/*
 * Loads one job's detail from the server, shows the customer's data, remark, photos and voice
 * note, and lets the merchant enter a price and a service time for each requested subject, add
 * gift items and submit a quote. onCreate reads the modify flag, initUI binds views and reads the
 * job id, loadData fetches and parses the detail, and fillUI renders it and builds editable rows
 * through initSubjectItems. The rows write into the shared mlist, running totals are summed from
 * it, and uploadDate turns it into comma-joined request fields. Gifts come back from
 * SelectSubjectsActivity through onActivityResult into gift. A successful quote or withdrawal
 * posts an EventBus string and closes the screen.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.JobsController;
import com.norberen.jiayu.merchant.controller.OrdersController;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.JobDetailModel;
import com.norberen.jiayu.merchant.persistence.RequirementSubjectModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.persistence.SubjectCategoryModel;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayu.merchant.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayu.merchant.ui.fragment.AwaitAcceptOrderFragment;
import com.norberen.jiayu.merchant.ui.view.UnscrollableGridview;
import com.norberen.jiayu.merchant.ui.view.dialog.PickTimeDialog;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.DeviceUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.TimeFormatUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QuotePriceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action put on the Intent that opens SelectSubjectsActivity from the add-gift icon.
     */
    public static final String ACTION = "requestForAdd";

    /**
     * Adapter of the photo grid; fillUI builds a new one on every load.
     */
    CommonAdapter adapter;

    private TextView tvlblOrderRemark;
    private TextView tvlblAdditionalSubject;
    private ImageView ivAdditional;
    private TextView tvCustomerName;
    private TextView tvCustomerInfo;
    private TextView tvDate;
    private TextView tvVoice;
    private TextView tvSubmit;
    private TextView tvlblBizRemark;
    private TextView tvBizRemark;
    private EditText etBizRemark;
    private EditText etPrice;
    private TextView tvChat;
    private TextView tvOrderRemarkContent;

    private LinearLayout llVoice;
    private LinearLayout llOrderRemark;
    private LinearLayout llAdditionalSubject;
    private LinearLayout llSubjectList;

    private LinearLayout llBizRemark;
    private ImageView ivCustomerAvatar;
    private UnscrollableGridview gv;

    private TextView tvTotalTimeCoast;
    private TextView tvTotal;
    private GridView gvGift;
    private LayoutInflater inflater;
    private ImageView ivVoice;
    private TextView tvSubjectName;
    private TextView tvlblSubjectTime;
    private TextView tvlblSubjectPrice;

     /**
      * True when the launching Intent carries AwaitAcceptOrderFragment.MODIFY; it changes the
      * submit label, adds the withdraw action and makes fillUI preload gifts and totals.
      */
     private boolean isMod;
    /**
     * Starts empty in initUI, is replaced by the server's gifts in modify mode when they are
     * present, grows in onActivityResult and shrinks through the delete icons; its ids are sent
     * with the quote.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> gift;
    /**
     * Local path of the downloaded voice note; stays null until getVoice succeeds, and the play
     * handler skips playback while it is null.
     */
    private String voiceFile;
    private AnimationDrawable animationDrawable;

    /**
     * Intent extra key whose value is the job id used by every request on this screen.
     */
    public static final String BUNDLE_KEY_QUOTE_PRICE = "BUNDLE_KEY_QUOTE_PRICE";


    /**
     * Set just before the submit task runs and cleared in its onFinish, so a second tap while a
     * quote is in flight shows a busy toast instead of sending it twice.
     */
    private boolean isThreadRunning;
    /**
     * Subjects of the job; a price or time of "-1" means the merchant has not filled that field
     * yet, and time holds whole minutes as text.
     */
    private List<RequirementSubjectModel> mlist;
    private String jobId;
    /**
     * Holds the row being built; each loop pass in initSubjectItems overwrites it.
     */
    private View item_subjects;
    JobDetailModel jobDetailModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initUI and loadData so the title bar and fillUI can branch on it.
        isMod = getIntent().getBooleanExtra(AwaitAcceptOrderFragment.MODIFY, false);
        initUI();
        if (isMod) {
            tvSubmit.setText(R.string.mod_the_offer);
            // The listener registered through this title-bar call withdraws the current quote; it
            // reads jobId when tapped, by which time initUI has set it.
            getTitleBar().setTitle(R.string.requirement_detail).setRightTextViewRes(R.string.cancel_the_offer).setOnClickListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delOfferPrice(jobId);
                }

            });
        } else {
            getTitleBar().setTitle(R.string.requirement_detail);
        }
        // The first load shows the loading view; a reload after a failed withdrawal does not.
        loadData(true);
    }

    /**
     * Withdraws the quote for the given job id. On success it toasts, posts the same event string
     * as a successful quote and closes; on failure it reloads the detail without a spinner so the
     * screen matches the server again.
     */
    private void delOfferPrice(final String id) {
        new BaseNetworkTask(this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean result) {
                if (result) {
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_delete_offer_price_success);
                    EventBus.getDefault().post("quote_price_success");
                    finish();
                } else {
                    loadData(false);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return JobsController.delOfferPrice(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, id);
            }
        }.execute();
    }


    @Override
    public int getLayoutId() {
        return R.layout.ac_quoted_price;
    }

    /**
     * Binds every view and sets which ones are visible or editable. It must run before loadData
     * and fillUI, which use these fields, and it reads jobId from the BUNDLE_KEY_QUOTE_PRICE
     * extra.
     */
    private void initUI() {
        tvlblOrderRemark = (TextView) findViewById(R.id.tvlblOrderRemark);
        tvlblOrderRemark.setText(R.string.user_remark);
        tvlblAdditionalSubject = (TextView) findViewById(R.id.tvlblAdditionalSubject);
        tvlblAdditionalSubject.setTextColor(getResources().getColor(R.color.jy_black));
        ivAdditional = (ImageView) findViewById(R.id.ivAdditional);
        ivAdditional.setVisibility(View.VISIBLE);
        ivAdditional.setOnClickListener(this);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerInfo = (TextView) findViewById(R.id.tvCustomerInfo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvChat = (TextView) findViewById(R.id.tvChat);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        tvlblBizRemark = (TextView) findViewById(R.id.tvlblBizRemark);
        tvBizRemark = (TextView) findViewById(R.id.tvBizRemark);
        // The merchant remark is shown as an editable field, not as read-only text.
        tvBizRemark.setVisibility(View.GONE);
        etBizRemark = (EditText) findViewById(R.id.etBizRemark);
        etBizRemark.setVisibility(View.VISIBLE);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);

        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);
        llAdditionalSubject = (LinearLayout) findViewById(R.id.llAdditionalSubject);
        llBizRemark = (LinearLayout) findViewById(R.id.llBizRemark);
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        gv = (UnscrollableGridview) findViewById(R.id.gv);
        jobId = getIntent().getStringExtra(BUNDLE_KEY_QUOTE_PRICE);
        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);

        tvTotalTimeCoast = (TextView) findViewById(R.id.tvTotalTimeCoast);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        inflater = getLayoutInflater();
        gift = new ArrayList<>();
        gvGift = (GridView) findViewById(R.id.gvGift);
        tvlblSubjectTime = (TextView) findViewById(R.id.tvlblSubjectTime);
        tvlblSubjectTime.setVisibility(View.VISIBLE);
        tvlblSubjectPrice = (TextView) findViewById(R.id.tvlblSubjectPrice);
        tvlblSubjectPrice.setVisibility(View.VISIBLE);
        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        // The background of ivVoice is cast to AnimationDrawable, so the layout has to give it a
        // frame animation or this cast throws.
        animationDrawable = (AnimationDrawable) ivVoice.getBackground();
        llVoice.setOnClickListener(this);
    }

    /**
     * Fills the screen from one parsed detail, hides the parts that have nothing to show, wires
     * the photo grid and chat button, builds the subject rows and, in modify mode, restores gifts
     * and totals.
     */
    private void fillUI(final JobDetailModel jobDetailModel) {
        if (!StringUtils.isEmpty(jobDetailModel.header))   {
            Glide.with(getApplicationContext()).load(jobDetailModel.header).into(ivCustomerAvatar);
        }
        // An empty description only hides the text; setText below still runs with the empty value.
        if (StringUtils.isEmpty(jobDetailModel.description)) {
            tvOrderRemarkContent.setVisibility(View.GONE);
        }
        tvOrderRemarkContent.setText(jobDetailModel.description);
        tvCustomerName.setText(jobDetailModel.nick_name);
        tvCustomerInfo.setText(jobDetailModel.cart_model);
        tvDate.setText(jobDetailModel.reach_time);

        // A length of "0" means no recording, so the voice row is hidden; otherwise the seconds
        // are shown with two apostrophes, for example "12''", and the audio download starts.
        if (jobDetailModel.voice_second.equals("0")) {
            llVoice.setVisibility(View.GONE);
        } else {
            tvVoice.setText(jobDetailModel.voice_second + "\'\'");
            getVoice(jobId);
        }

           // Each picture maps its hb value to path, which the grid and preview show, and its hs
           // value to thumbnial.
           final List<SimplePhotoModel> imageSet = new ArrayList<>();

        if (jobDetailModel.pics != null&&jobDetailModel.pics.size()>0) {

            for(int i=0;i<jobDetailModel.pics.size();i++){
                SimplePhotoModel model= new SimplePhotoModel();
                model.path=jobDetailModel.pics.get(i).hb;
                model.thumbnial=jobDetailModel.pics.get(i).hs;
                imageSet.add(model);
            }

        } else {
            gv.setVisibility(View.GONE);
        }
        // The whole remark block is hidden only when the voice row, the photos and the description
        // are all hidden.
        if (llVoice.getVisibility() == View.GONE
                && gv.getVisibility() == View.GONE
                && tvOrderRemarkContent.getVisibility() == View.GONE) {
            llOrderRemark.setVisibility(View.GONE);
        }
        adapter = new CommonAdapter<SimplePhotoModel>(this, imageSet, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                helper.setImageByUrl(R.id.iv_item, item.path, DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
            }
        };
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The preview receives the full image list and the tapped index, so it can open on
                // that photo.
                PhotoController.getInstance().startPreview(QuotePriceActivity.this, imageSet, position);
            }
        });
        gv.setAdapter(adapter);

        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobDetailModel!=null){
                    Intent intent =new Intent(QuotePriceActivity.this,
                            ChatActivity.class);
                  // The jid goes through Integer.valueOf and back to text; a jid that is not a
                  // whole number makes Integer.valueOf throw NumberFormatException.
                  Integer jid = Integer.valueOf(jobDetailModel.jid);
                    intent.putExtra("BUNDLE_KEY_TARGET_JID", String.valueOf(jid));
                    startActivity(intent);
                }
            }
        });

        // This call sets mlist, which the modify-mode totals below read.
        initSubjectItems(jobDetailModel.list);
        if (isMod) {
            if (jobDetailModel.gift != null)
                gift = jobDetailModel.gift;
            initGifts(gift);
        }
        etBizRemark.setText(jobDetailModel.merchant_remark);

        // Totals skip "-1" entries: times "30", "-1", "90" give 120 minutes for
        // minConvertDayHourMin, and prices "100", "-1", "50.5" show "150.5".
        if (isMod) {
            double temp = 0;
            for (RequirementSubjectModel model : mlist) {
                if (!model.time.equals("-1"))
                    temp += Double.parseDouble(model.time);
            }
            tvTotalTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(temp));
            temp = 0;
            for (RequirementSubjectModel model : mlist) {
                if (!model.price.equals("-1"))
                    temp += Double.parseDouble(model.price);
            }
            tvTotal.setText(String.valueOf(temp));
        }
    }

    /**
     * Rebuilds one editable row per subject. An empty list returns at once and leaves mlist and
     * the rows as they were.
     */
    private void initSubjectItems(List<RequirementSubjectModel> list) {
        if (list.size() == 0)
            return;

        mlist = list;
        llSubjectList.removeAllViews();
        for (int i = 0; i < mlist.size(); i++) {
            // Rows are inflated without a parent and then added to llSubjectList at the end of
            // each pass.
            item_subjects = inflater.inflate(R.layout.item_underline_subjects, null);
            tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
            final EditText tvTimeCoast = (EditText) item_subjects.findViewById(R.id.tvTimeCoast);
            if (!mlist.get(i).time.equals("-1"))
                tvTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(Double.parseDouble(mlist.get(i).time)));
            // The captured index ties each row's listeners to its own entry in mlist, even though
            // the loop variables change.
            final int finalI = i;
            // Touches open PickTimeDialog on ACTION_DOWN instead of the keyboard; returning true
            // for every event consumes the touch, so the field never takes focus or typed input.
            tvTimeCoast.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        new PickTimeDialog(QuotePriceActivity.this, R.string.svr_time_coast, new PickTimeDialog.OnSelectedListener() {
                            @Override
                            public void onSelected(int hours, int minutes) {
                                // Stored as total minutes, so 2 hours and 15 minutes becomes
                                // "135".
                                mlist.get(finalI).time = String.valueOf(hours * 60 + minutes);
                                tvTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(Double.parseDouble(mlist.get(finalI).time)));

                                double temp = 0;
                                for (RequirementSubjectModel model : mlist) {
                                    if (!model.time.equals("-1"))
                                        temp += Double.parseDouble(model.time);
                                }
                                // Only the time total changes here; the price total is kept up to
                                // date by the price watcher.
                                tvTotalTimeCoast.setText(TimeFormatUtils.minConvertDayHourMin(temp));
                            }
                        }).show();


                    }
                    return true;
                }
            });
            // etPrice is reassigned on each pass, so after the loop it refers to the last row's
            // field.
            etPrice = (EditText) item_subjects.findViewById(R.id.etPrice);
            if (!mlist.get(i).price.equals("-1"))
                etPrice.setText(mlist.get(i).price);

            etPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0 || s.toString().equals("."))
                        mlist.get(finalI).price = "-1";// 删空或只有小数点：还没有报价
                    else
                        mlist.get(finalI).price = s.toString();
                    // The total is summed again over every row after each edit; String.valueOf on
                    // a double shows, for example, prices 100 and 50 as "150.0".
                    double temp = 0;
                    for (RequirementSubjectModel model : mlist) {
                        if (!model.price.equals("-1"))
                            temp += Double.parseDouble(model.price);
                    }
                    tvTotal.setText(String.valueOf(temp));
                }
            });
            etPrice.setVisibility(View.VISIBLE);
            tvSubjectName.setText(mlist.get(i).server_name);
            llSubjectList.addView(item_subjects);

        }
    }


    /**
     * Fetches the job detail for jobId with the user's session id and hands the parsed model to
     * fillUI; a failed request leaves the screen as it is.
     */
    public void loadData(final boolean showLoading) {
        (new BaseNetworkTask(getLoadingView(), this, showLoading) {
            @Override
            protected JiaYuHttpResponse onWorking() {

                return OrdersController.getInstance().getOrderDetail(UserController.getInstance().getUserInfo( getApplicationContext()).mer_session_id,jobId);
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser parser = new JsonParser();
                    DebugUtil.o(response.response);
                    // The response body must be a JSON object; Gson then maps it onto
                    // JobDetailModel.
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    jobDetailModel = new Gson().fromJson(jsonObject, JobDetailModel.class);
                    fillUI(jobDetailModel);
                }
            }
        }).execute().getStatus();
    }



    /**
     * Handles only the subject picker's request code with non-null data. The picked items come as
     * a JSON array under "SELECT_CATEGORY_ITEM", are appended to gift without removing duplicates,
     * and the gift grid is rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtil.o("requestCode" + requestCode + "|" + "resultCode" + resultCode + " data " + (data == null));
        if (requestCode != SelectSubjectsActivity.FLAG_SELECT_SUBJECT || data == null)
            return;
        // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
        // SubjectCategoryItemModel objects instead of plain maps.
        Type mType = new TypeToken<ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>>() {
        }.getType();
        String s = data.getStringExtra("SELECT_CATEGORY_ITEM");
        DebugUtil.o(s);
        List<SubjectCategoryModel.SubjectCategoryItemModel> tempList = new Gson().fromJson(s, mType);
        gift.addAll(tempList);
        initGifts(gift);
        DebugUtil.o(s);
    }

    /**
     * Shows the gift grid in three columns. A null or empty list returns without touching the
     * grid. Both callers pass the gift field, so the adapter and the delete handler work on the
     * same list object.
     */
    private void initGifts(final List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        if (gift == null)
            return;
        if (gift.size() == 0)
            return;
        gvGift.setVisibility(View.VISIBLE);
        gvGift.setNumColumns(3);
        gvGift.setAdapter(new CommonAdapter<SubjectCategoryModel.SubjectCategoryItemModel>(QuotePriceActivity.this, gift, R.layout.item_additional) {
            @Override
            public void convert(ViewHolder helper, final SubjectCategoryModel.SubjectCategoryItemModel item) {
                helper.setText(R.id.tvAddSubject, item.name);
                helper.getView(R.id.tvAddSubject).setSelected(true);
                helper.getView(R.id.ivDelGift).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove drops the first element equal to this item; the adapter's list is
                        // the same object, so invalidating redraws without it.
                        QuotePriceActivity.this.gift.remove(item);
                        notifyDataSetInvalidated();
                    }
                });
            }
        });
    }

    /**
     * Dispatches the submit button, the add-gift icon and the voice row.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvSubmit:
                String remark = etBizRemark.getText().toString();
                // Hands the current subjects, gifts and remark to uploadDate, which checks them
                // before sending.
                uploadDate(mlist, gift, remark);
                break;
            case R.id.ivAdditional:
                Intent i = new Intent();
                i.setAction(ACTION);
                i.setClass(getApplicationContext(), SelectSubjectsActivity.class);
                // The result comes back through onActivityResult with this request code.
                startActivityForResult(i, SelectSubjectsActivity.FLAG_SELECT_SUBJECT);
                break;
            case R.id.llVoice:
                // the voice file is downloaded asynchronously and may not be ready yet
                if (voiceFile == null)
                    break;
                // The animation loops until the Handler below stops it after the duration that
                // playFile returns.
                animationDrawable.setOneShot(false);
                animationDrawable.start();
                int duration = VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));
                // The duration is used as the postDelayed delay in milliseconds; afterwards the
                // animation stops and shows its first frame again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }, duration);
                break;
        }
    }

    /**
     * Downloads the voice note without a loading view; a null id does nothing.
     */
    private void getVoice(final String demand_id) {
        if (demand_id == null)
            return;
        (new BaseNetworkTask(QuotePriceActivity.this, false) {
            @Override
            protected JiaYuHttpResponse onWorking() {
                return OrdersController.getInstance().getVoiceSource(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id, demand_id);
            }


            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    // The response body, with a fixed marker prefixed, is saved through
                    // VoiceController, and the returned path makes the voice row playable.
                    voiceFile = VoiceController.saveStreamAsFile("[--voice--]" + response.response);
                }
            }
        }).execute();
    }

    /**
     * Checks each subject, then sends the quote. The first row with an empty or "-1" price, or an
     * empty, "0" or "-1" time, shows a toast and stops everything, so nothing is sent until all
     * rows are complete.
     */
    private void uploadDate(List<RequirementSubjectModel> mlist, List<SubjectCategoryModel.SubjectCategoryItemModel> gift, String remark) {
        if (!isThreadRunning) {
            StringBuffer category_ids = new StringBuffer();
            StringBuffer prices = new StringBuffer();
            StringBuffer times = new StringBuffer();
            StringBuffer bidding_ids = new StringBuffer();

            for (RequirementSubjectModel model : mlist) {
                if (StringUtils.isEmpty(model.price) || model.price.equals("-1")) {
                    ToastUtil.showToast(QuotePriceActivity.this.getApplicationContext(), R.string.valid_price_not_null);
                    return;
                }
                if (StringUtils.isEmpty(model.time) || model.time.equals("0") || model.time.equals("-1")) {
                    ToastUtil.showToast(QuotePriceActivity.this.getApplicationContext(), R.string.valid_time_not_null);
                    return;
                }
                // The four lists are parallel, one entry per row in the same order; two rows give,
                // for example, "3,7", "100,50", "30,60" and matching bidding ids.
                category_ids.append(model.category_id).append(",");
                prices.append(model.price).append(",");
                times.append(model.time).append(",");
                bidding_ids.append(model.bidding_id).append(",");
            }

            // The last character, the trailing comma, is removed from each list.
            category_ids.delete(category_ids.length() - 1, category_ids.length());
            prices.delete(prices.length() - 1, prices.length());
            times.delete(times.length() - 1, times.length());

            bidding_ids.delete(bidding_ids.length() - 1, bidding_ids.length());


            // With no gifts the gift id list stays an empty string.
            final StringBuffer gift_ids = new StringBuffer();
            if (gift != null && gift.size() != 0) {
                for (SubjectCategoryModel.SubjectCategoryItemModel item : gift) {
                    gift_ids.append(item.id).append(",");
                }
                gift_ids.delete(gift_ids.length() - 1, gift_ids.length());
            }
            DebugUtil.o(gift_ids.toString());
            // Set only after validation passes, so a rejected submit never blocks the next try.
            isThreadRunning = true;
            (new BaseNetworkTask(getLoadingView(), true) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean result) {
                    // Cleared on success and on failure alike, so the merchant can resend after an
                    // error.
                    isThreadRunning = false;
                    if (result) {
                        if (isMod)
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_mod_price_success);
                        else
                            ToastUtil.showToast(getApplicationContext(), R.string.offer_price_success);
                        // Listeners elsewhere receive the same string as for a withdrawal.
                        EventBus.getDefault().post("quote_price_success");
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return JobsController.getInstance().offerPrice(UserController.getInstance().getUserInfo(getApplicationContext()).mer_session_id,
                            String.valueOf(jobId), category_ids.toString(), prices.toString(), times.toString(), remark.toString(), bidding_ids.toString(), gift_ids.toString());
                }
            }).execute();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        }
    }


}
