/*
 * Hosts the main screen: a three-page ViewPager kept in step with a three-button RadioGroup tab
 * bar, with the title bar changed per page. On creation it registers the user's jid as the push
 * alias, then asks the server whether a newer app version exists. Accepting the update prompt
 * downloads the APK on a worker thread, passes the file path to a main-thread Handler, and offers
 * to launch the installer. It also receives the camera result for
 * ImagePickingActivity.FLAG_TAKE_PHOTO and puts the taken photo into PhotoController's selection.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.NotifycationController;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.VersionController;
import com.norberen.jiayu.merchant.network.BaseNetworkTask;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.persistence.VersionModel;
import com.norberen.jiayu.merchant.ui.adapter.HomeFragmentAdapter;
import com.norberen.jiayu.merchant.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.DeviceUtil;
import com.norberen.jiayu.merchant.utils.DownloadFileProvider;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.io.File;
import java.util.Set;

public class HomePageActivity extends BaseActivity {

    private RadioGroup rgTab;
    private RadioButton rbHome;
    private RadioButton rbConversation;
    private RadioButton rbnMine;
    private ViewPager vpContent;
    private HomeFragmentAdapter homeFGAdapter;
    private boolean pressback = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.home).setLeftImageViewRes(-1).setRightImageViewRes(-1);
        initialize();
        initLogic();

        // Tags are passed as null, so only the alias is set; the callback just logs the result
        // code and alias.
        JPushInterface.setAliasAndTags(
                getApplicationContext(), UserController.getInstance().getUserInfo(getApplicationContext()).jid,null,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        DebugUtil.o(code + " ," + alias);
                    }
                });

        checkForUpdate();
    }

    private void initLogic() {
        homeFGAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        vpContent.setAdapter(homeFGAdapter);
        // Swiping to a page clicks the matching radio button, which fires onCheckedChanged and
        // sets the pager to that same index, so the tabs and pages agree whichever control the
        // user touches.
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        // Pages 0 and 1 show the title bar with their own title and no right icon;
                        // page 2 hides the title bar.
                        getTitleBar().showTitleBar().setTitle(R.string.home).setRightImageViewRes(-1);
                        rbHome.performClick();
                        break;
                    case 1:
                        getTitleBar().showTitleBar().setTitle(R.string.conversation).setRightImageViewRes(
                                -1);
                        rbConversation.performClick();
                        break;
                    case 2:
                        getTitleBar().hideTitleBar();
                        rbnMine.performClick();
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab taps drive the pager; ids not listed leave the page unchanged.
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbHome:
                        vpContent.setCurrentItem(0);
                        break;
                    case R.id.rbConversation:
                        vpContent.setCurrentItem(1);
                        break;
                    case R.id.rbnMine:
                        vpContent.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checks the Home tab at start, which through the listener above shows page 0.
        rbHome.performClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_homepage;
    }

    private void initialize() {
        vpContent = (ViewPager) findViewById(R.id.vpContent);
        rbHome = (RadioButton) findViewById(R.id.rbHome);
        rbConversation = (RadioButton) findViewById(R.id.rbConversation);
        rbnMine = (RadioButton) findViewById(R.id.rbnMine);
        rgTab = (RadioGroup) findViewById(R.id.rgTab);
    }

    @Override
    public void onBackPressed() {
        // Exit only when back is pressed twice within two seconds
        if (pressback){
            super.onBackPressed();
        }else {
            pressback = true;
            Toast.makeText(this,R.string.press_again_to_exit,Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there; after 2000 ms a
            // single press again only shows the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressback = false;
                }
            },2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera capture is handled: the photo is read from the path
        // PhotoController saved, the gallery is told about it, and the selection is replaced by
        // this one photo before PhotoController.onResult is called.
        if (requestCode == ImagePickingActivity.FLAG_TAKE_PHOTO && resultCode == RESULT_OK){
            File file = new File(
                    PhotoController.getInstance().getTakenFileName());
            PhotoController.getInstance().notifySystemGalleryUpdate(getApplicationContext());
            SimplePhotoModel simple = new SimplePhotoModel();
            simple.name = file.getName();
            simple.path = file.getPath();
            PhotoController.getInstance().clearSelected();
            PhotoController.getInstance().addSelected(simple);
            PhotoController.getInstance().onResult();
        }
    }

    /**
     * The download blocks, so it runs on a new thread; the resulting path goes to downloadhandler
     * in a Message Bundle under the key FILE_PATH.
     */
    private void processDownload(final String url){
        ToastUtil.showToast(getApplicationContext(), R.string.toast_download_apk_now);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = VersionController.getInstance().downloadApk(url);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("FILE_PATH", filePath);
                message.setData(bundle);
                downloadhandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs on the main thread, so it can show dialogs; if no file exists at the returned path,
     * nothing is shown.
     */
    private Handler downloadhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugUtil.o("handle msg");
            String filePath = msg.getData().getString("FILE_PATH");
            final File file = new File(filePath);
            String confirmInstall = getResources().getString(R.string.confirm_install);
            if (file.exists()){
                NotifycationController notifycationController = new NotifycationController(
                        getApplicationContext());
                // The notification for the file is posted before the install prompt, whatever the
                // user then chooses.
                notifycationController.sendDownloadNotification(file);
                new CommonAlertDialog(HomePageActivity.this,
                        R.string.promote, confirmInstall, new CommonAlertDialog.OnChoisenListener() {
                    @Override
                    public void onResult(boolean passive) {
                        if (passive){
                            // The APK is opened through a content URI from DownloadFileProvider;
                            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it, and
                            // FLAG_ACTIVITY_NEW_TASK is set with it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(DownloadFileProvider.getUri(getApplicationContext(), file),
                                    "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                    }
                }).show();
            }
        };
    };

    private void checkForUpdate(){
        // The installed version code is both sent to the server and compared with the returned
        // ver.
        final int current_version = DeviceUtil.getCurrentVersionCode(getApplicationContext());
        new BaseNetworkTask(false) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success){
                    final VersionModel model = VersionModel.fromJson(response.response);
                    DebugUtil.e("" + model.ver);
                    // Only a strictly higher version prompts: with 12 installed, a server ver of
                    // 13 shows the dialog and 12 shows nothing.
                    if (model.ver > current_version){
                        // The server sends escaped line breaks as literal "\r\n"
                        String dialogContent = model.content.replace("\\r\\n", "\n");
                        new CommonAlertDialog(HomePageActivity.this, R.string.update_available, dialogContent,
                                new CommonAlertDialog.OnChoisenListener() {
                                    @Override
                                    public void onResult(boolean passive) {
                                        if (passive){
                                            // Downloads only when the user confirms; the URL comes
                                            // from the same version response.
                                            processDownload(model.url);
                                        }
                                    }
                                }).show();
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The second argument is the fixed string "2", sent with every check.
                return VersionController.getInstance().getVersionCode(current_version, "2");
            }
        }.execute();

    }
}
