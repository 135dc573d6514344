/*
 * Shows the signed-in user's profile (avatar, name, gender, age) and lets each field be edited,
 * sending only the changed field as JSON through HekrUserAction.setProfile and then fetching and
 * redrawing the whole profile. A new avatar passes through a bottom sheet, a runtime permission
 * request, camera capture or gallery pick, the system crop screen, scaling to 400x400, a temporary
 * PNG and a file upload whose CDN URL is finally saved as the profile's avatar. The fields
 * imageFilePath, pickPhotoImageUri and cropFile carry state from each startActivityForResult call
 * to the matching branch of onActivityResult. initParams and initView must run before initData and
 * setListeners, because those use the action object, the list and the views they set up.
 * Pull-to-refresh calls getUserInfo, and onDestroy cancels the HTTP requests still tied to this
 * activity.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.litesuits.common.utils.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.bean.BottomBean;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.ImageUtil;
import me.welvelor.hummingbird.util.PermissionsUtil;
import me.welvelor.hummingbird.util.ProviderUtil;
import me.welvelor.hummingbird.widget.CircleImageView;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleInputDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

import org.greenrobot.eventbus.EventBus;

public class UserInformationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserInformationActivity.class.getSimpleName();
    private RelativeLayout layout_user_img;
    private RelativeLayout layout_user_name;
    private RelativeLayout layout_sex;
    private RelativeLayout layout_age;
    private TextView tv_logout;
    private HekrUserAction hekrUserAction;
    /**
     * The three request codes only need to differ from each other; onActivityResult uses them to
     * tell capture, pick and crop results apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 10002;// 拍照
    private static final int CROP_ACTIVITY_REQUEST_CODE = 10008;// 裁切
    private static final int PICK_ACTIVITY_REQUEST_CODE = 10003;// 选择图片
    /**
     * Source image for the crop step: the camera's output file set by takePhoto, or on API 23 and
     * above the gallery result resolved to a file path.
     */
    private String imageFilePath;
    private TitleBar titleBar;
    private CircleImageView img_user_icon;
    private ProfileBean userBean;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_user_name;
    private TextView tv_user_age;
    private TextView tv_user_sex;
    /**
     * Output file of the crop screen; the crop branch of onActivityResult decodes the image from
     * this path.
     */
    private File cropFile;
    /**
     * Bottom sheet entries; position 0 is the camera and 1 the gallery, matching the switch in
     * dialog().
     */
    private List<BottomBean> lists;
    private BottomSheetDialog dialog;
    private LinearLayout linearLayout;
    private OptionsPickerView pvCustomOptions;
    /**
     * Filled with 1 to 100 in initData, so the value at picker index i is i + 1.
     */
    private ArrayList<Integer> ageOptions = new ArrayList<>();
    /**
     * Current age, set from the profile in updateUI and overwritten by the picker selection before
     * it is compared and sent.
     */
    private int age;

    /**
     * Gallery result URI, used as the crop source only on API 22 and below.
     */
    private Uri pickPhotoImageUri;
    private DisplayImageOptions options;
    /**
     * Index into R.array.sex preselected by the gender dialog: 0 for MAN, 1 for WOMAN, 2 for
     * anything else, which is also the value before a profile is loaded.
     */
    private int sexItem = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Slide());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_user_information;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        // One action object serves the cached profile, profile reads and writes, and the avatar
        // upload.
        hekrUserAction = HekrUserAction.getInstance(this);
        lists = new ArrayList<>();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        layout_user_img = findViewById(R.id.user_img);
        layout_user_name = findViewById(R.id.user_name);
        layout_sex = findViewById(R.id.user_sex);
        layout_age = findViewById(R.id.user_age);
        tv_logout = findViewById(R.id.tv_logout);
        linearLayout = findViewById(R.id.layout_lin);
        img_user_icon = findViewById(R.id.img_user_icon);
        mSwipeRefreshLayout = findViewById(R.id.sw);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_age = findViewById(R.id.tv_user_age);
        tv_user_sex = findViewById(R.id.tv_user_sex);
        // Shared by both avatar loads (updateUI and a finished upload); RGB_565 uses 2 bytes per
        // pixel instead of 4, which is enough for a photo without transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    // finishAfterTransition plays the Slide enter transition in reverse on API 21
                    // and above; older releases simply finish.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
            });
        }

        if (layout_user_img != null) {
            layout_user_img.setOnClickListener(this);
        }

        if (layout_user_name != null) {
            layout_user_name.setOnClickListener(this);
        }

        if (layout_sex != null) {
            layout_sex.setOnClickListener(this);
        }

        if (layout_age != null) {
            layout_age.setOnClickListener(this);
        }

        // tv_logout and mSwipeRefreshLayout are used without a null check, so the layout must
        // contain both.
        tv_logout.setOnClickListener(this);

        // Pulling down fetches the profile again; getUserInfo stops the spinner in both its
        // success and failure callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
            }
        });
    }

    @Override
    public void initData() {
        // The cached profile is drawn at once, before any network call; updateUI calls methods on
        // it without a null check, so the cache must hold a profile here.
        userBean = hekrUserAction.getUserCache();
        updateUI(userBean);
        // The order of these two adds fixes the positions the bottom sheet's click handler
        // switches on.
        lists.add(new BottomBean(R.drawable.ic_add_a_photo_black_24dp, getString(R.string.camera)));
        lists.add(new BottomBean(R.drawable.ic_folder_black_24dp, getString(R.string.pic)));
        // 100 entries, from index 0 holding 1 to index 99 holding 100.
        for (int i = 1; i <= 100; i++) {
            ageOptions.add(i);
        }
    }

    /**
     * Empty fields leave the current text on screen as it is instead of clearing it; an age string
     * is also parsed into age so the picker can open on it, and Integer.valueOf throws
     * NumberFormatException if it is not a plain integer.
     */
    private void updateUI(ProfileBean userBean) {
        String url = userBean.avatarUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, img_user_icon, options);
        }
        if (!TextUtils.isEmpty(userBean.getLastName())) {
            tv_user_name.setText(userBean.getLastName());
        }
        if (!TextUtils.isEmpty(userBean.getAge())) {
            age = Integer.valueOf(userBean.getAge());
            tv_user_age.setText(userBean.getAge());
        }
        if (!TextUtils.isEmpty(userBean.getGender())) {
            // Each branch also sets sexItem so the dialog preselects the saved value; for example
            // "WOMAN" shows the woman label and sets 1, while any other non-empty string shows the
            // unset label and sets 2.
            switch (userBean.getGender()) {
                case "MAN":
                    tv_user_sex.setText(R.string.man);
                    sexItem = 0;
                    break;
                case "WOMAN":
                    tv_user_sex.setText(R.string.woman);
                    sexItem = 1;
                    break;
                default:
                    tv_user_sex.setText(R.string.sex_setting);
                    sexItem = 2;
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids of the four rows and the logout text registered in setListeners.
        switch (view.getId()) {
            case R.id.user_img:
                dialog();
                break;
            case R.id.user_name:
                setName();
                break;
            case R.id.user_sex:
                // The choice is sent as soon as a row is tapped and the dialog closes; there is no
                // confirm button.
                final AlertDialog sexDialog = new AlertDialog.Builder(this)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.sex), sexItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setSex(i);
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                sexDialog.show();
                break;
            case R.id.user_age:
                setAge();
                break;
            case R.id.tv_logout:
                PersonalCenterActivity.logout(this);
                break;
        }
    }

    /**
     * The camera writes the full image to a timestamped JPEG under a temp folder on external
     * storage, and its path is kept in imageFilePath for the crop step that follows a successful
     * capture.
     */
    private void takePhoto() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(), "/temp/"
                    + System.currentTimeMillis() + ".jpg");
            if (!mCurrentPhotoFile.getParentFile().exists()) {
                mCurrentPhotoFile.getParentFile().mkdirs();
            }
            imageFilePath = mCurrentPhotoFile.getPath();

            try {
                Uri uri;
                // API 23 and above (above LOLLIPOP_MR1, which is 22) get a content URI from
                // ProviderUtil, because file URIs handed to other apps are rejected from API 24
                // on; older releases accept a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    uri = ProviderUtil.getUriForFile(this, mCurrentPhotoFile);
                } else {
                    uri = Uri.fromFile(mCurrentPhotoFile);
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The grant flags on an intent cover its data and clip data, not the EXTRA_OUTPUT
                // extra, so every activity that can handle the capture intent is granted read and
                // write access to the URI directly.
                List<ResolveInfo> resInfoList = MyApplication.context
                        .getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    MyApplication.context.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            }
        } else {
            // Without mounted external storage there is nowhere to write the photo, so only a
            // message is shown.
            Snackbar.make(linearLayout, R.string.please_put_sd, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The chosen image comes back as a content URI in the result intent's data.
     */
    private void pickPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, PICK_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // With EXTRA_OUTPUT set the camera may return no data intent, so only the result
                // code is checked; the image is already at imageFilePath.
                if (resultCode == Activity.RESULT_OK) {
                    crop(false);
                }
                break;
            case PICK_ACTIVITY_REQUEST_CODE:// 选择图片，传入uri
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // On API 23 and above crop builds its source URI from imageFilePath through
                    // ProviderUtil, so the picked content URI is turned into a file path here;
                    // older releases keep the URI itself.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        imageFilePath = HekrCommandUtil.getPathByUri4kitkat(this, data.getData());
                    } else {
                        pickPhotoImageUri = data.getData();
                    }
                    crop(true);
                }
                break;
            case CROP_ACTIVITY_REQUEST_CODE:
                // Only a non-null data intent is required here; the cropped JPEG is decoded from
                // cropFile and scaled to 400x400, and any exception from decoding, scaling or
                // preparing the upload is printed and leaves the avatar as it was.
                if (data != null) {
                    try {
                        uploadBitmap(ImageUtil.zoomImage(BitmapFactory.decodeFile(cropFile.getPath()), 400d, 400d));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * isPick matters only on API 22 and below, where a picked image is cropped straight from its
     * URI; on newer releases capture and pick both crop from imageFilePath.
     */
    private void crop(boolean isPick) {
        cropFile = new File(Environment.getExternalStorageDirectory(), "/temp/"
                + System.currentTimeMillis() + ".jpg");
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }

        try {
            Uri uri;
            Uri sourceUri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = ProviderUtil.getUriForFile(this, cropFile);
                sourceUri = ProviderUtil.getUriForFile(this, new File(imageFilePath));

            } else {
                uri = Uri.fromFile(cropFile);
                sourceUri = isPick ? pickPhotoImageUri : Uri.fromFile(new File(imageFilePath));
            }

            // Crop extras ask for a 1:1 box with scaling, JPEG output written to the EXTRA_OUTPUT
            // URI and no face detection; the square box matches the 400x400 scaling applied later.
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face
            // detection
            List<ResolveInfo> resInfoList = MyApplication.context
                    .getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            // The source URI is the intent's data and is covered by the flags added above, but the
            // output URI is an extra, so each crop activity is granted access to it explicitly.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                MyApplication.context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, CROP_ACTIVITY_REQUEST_CODE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    /**
     * Writes the bitmap with ImageUtil.createPNG under a current-time name, then uploads the file
     * at external storage root plus "/" plus that same time plus ".png"; upload reads it from
     * there, so this path has to be where createPNG writes. A null bitmap, unmounted storage or a
     * false from createPNG ends the flow with no message.
     */
    private void uploadBitmap(Bitmap pngBitmap) {
        long currentTime = System.currentTimeMillis();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (pngBitmap != null) {
                ImageUtil imageUtil = new ImageUtil();
                if (imageUtil.createPNG(pngBitmap, String.valueOf(currentTime))) {
                    String filePath = TextUtils.concat(Environment.getExternalStorageDirectory().getPath(), "/", String.valueOf(currentTime), ".png").toString();
                    // The progress shown here is dismissed in the upload callbacks or when the
                    // file cannot be opened.
                    showProgress();
                    upload(filePath);
                }
            }
        }
    }

    /**
     * The avatar flow always starts from the bottom sheet, so dialog has been assigned by the time
     * this dismisses it.
     */
    private void upload(final String filePath) {
        try {
            dialog.dismiss();
            hekrUserAction.uploadFile(this, TAG, filePath, new HekrUser.UploadFileListener() {
                @Override
                public void uploadFileSuccess(FileBean bean) {
                    // The new image is shown from the CDN URL at once, then saved as
                    // {"avatarUrl":{"small":url}} through setInfo; the temporary PNG is deleted
                    // whether the upload succeeds or fails.
                    Log.d(TAG, "uploadFileSuccess: " + bean.getFileCDNUrl());
                    ImageLoader.getInstance().displayImage(bean.getFileCDNUrl(), img_user_icon, options);
                    JSONObject changes = new JSONObject();
                    JSONObject avatarUrl = new JSONObject();
                    avatarUrl.put("small", bean.getFileCDNUrl());
                    changes.put("avatarUrl", avatarUrl);
                    setInfo(changes);
                    mSwipeRefreshLayout.setRefreshing(false);
                    dismissProgress();
                    deleteTempPng(filePath);
                }

                @Override
                public void uploadFileFail(int errorCode) {
                    dismissProgress();
                    Snackbar.make(linearLayout, HekrCommandUtil.errorCode2Msg(errorCode), Snackbar.LENGTH_SHORT).show();
                    deleteTempPng(filePath);
                }

                @Override
                public void uploadProgress(int progress) {
                    Log.d(TAG, "uploadProgress: " + progress);
                    // Progress is only logged; the swipe spinner is stopped so it does not appear
                    // alongside the progress dialog.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (FileNotFoundException e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * A fresh profile replaces userBean and is redrawn, and a RefreshEvent is posted on the
     * default EventBus for subscribers elsewhere in the app.
     */
    private void getUserInfo() {
        hekrUserAction.getProfile(this, TAG, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean profileBean) {
                userBean = profileBean;
                updateUI(userBean);
                EventBus.getDefault().post(new RefreshEvent(2));
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void getProfileFail(int errorCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                Snackbar.make(linearLayout, HekrCommandUtil.errorCode2Msg(errorCode), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The input is prefilled with the current name and the cursor is placed at its end, capped at
     * 15; an 8-character name puts it at 8 and a 20-character name at 15.
     */
    private void setName() {
        final TitleInputDoubleButtonAlertDialog titleInputDoubleButtonAlertDialog = new TitleInputDoubleButtonAlertDialog(this).builder();
        if (userBean != null && !TextUtils.isEmpty(userBean.getLastName())) {
            titleInputDoubleButtonAlertDialog.getInput().setText(userBean.getLastName());
            if (userBean.getLastName().length() <= 15) {
                titleInputDoubleButtonAlertDialog.getInput().setSelection(userBean.getLastName().length());
            } else {
                titleInputDoubleButtonAlertDialog.getInput().setSelection(15);
            }
        }
        titleInputDoubleButtonAlertDialog.setTitle(getString(R.string.update_user_name))
                .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The trimmed input is compared with the saved name: an unchanged name
                        // sends nothing, an empty one shows a message, and anything else is sent
                        // as {"lastName": name}.
                        String name = titleInputDoubleButtonAlertDialog.getInput().getText().toString().trim();
                        if (!TextUtils.equals(name, userBean.getLastName())) {
                            if (TextUtils.isEmpty(name)) {
                                Snackbar.make(linearLayout, R.string.username_null, Snackbar.LENGTH_SHORT).show();
                            } else if (!TextUtils.equals(name, userBean.getLastName())) {
                                JSONObject changes = new JSONObject();
                                changes.put("lastName", name);
                                setInfo(changes);
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Showing a dialog for an activity that is already finishing would fail, so it is skipped
        // then.
        if (!isFinishing())
            titleInputDoubleButtonAlertDialog.show();
    }

    /**
     * A new picker is built on every tap, so it always opens on the current age.
     */
    private void setAge() {
        initCustomOptionPicker();
    }

    private void initCustomOptionPicker() {

        // The first wheel index maps back to an age through ageOptions; for example index 24 gives
        // 25.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                age = ageOptions.get(options1);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final ImageView tvFinish = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onOptionsSelect, so age holds the wheel's value
                                // before it is compared with the age on screen; an unchanged age
                                // sends nothing.
                                pvCustomOptions.returnData();
                                if (age != Integer.valueOf(tv_user_age.getText().toString()) && age <= 100) {
                                    JSONObject changes = new JSONObject();
                                    JSONObject extraProperties = new JSONObject();
                                    // The age is sent both at the top level and inside
                                    // extraProperties.
                                    extraProperties.put("age", age);
                                    changes.put("extraProperties", extraProperties);
                                    changes.put("age", age);
                                    setInfo(changes);
                                }
                                pvCustomOptions.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        pvCustomOptions.setPicker(ageOptions);//添加数据源
        // ageOptions starts at 1, so the wheel index is age - 1; for example, age 25 selects index
        // 24.
        pvCustomOptions.setSelectOptions(age - 1);
        pvCustomOptions.show();
    }

    /**
     * The dialog index maps to the server value (0 to "MAN", 1 to "WOMAN", anything else to
     * "UNKNOWN"); picking the index already selected sends nothing, so with sexItem 2 choosing 0
     * sends {"gender":"MAN"}.
     */
    private void setSex(int sexIndex) {
        if (sexIndex != sexItem) {
            JSONObject changes = new JSONObject();
            switch (sexIndex) {
                case 0:
                    changes.put("gender", "MAN");
                    break;
                case 1:
                    changes.put("gender", "WOMAN");
                    break;
                case 2:
                    changes.put("gender", "UNKNOWN");
                    break;
                default:
                    changes.put("gender", "UNKNOWN");
                    break;
            }
            setInfo(changes);
        }
    }

    /**
     * Sends only the fields present in changes. On success the profile is fetched again, so
     * userBean and the screen follow the server. On failure the screen keeps its old values.
     */
    private void setInfo(JSONObject changes) {
        hekrUserAction.setProfile(this, TAG, changes, new HekrUser.SetProfileListener() {
            @Override
            public void setProfileSuccess() {
                Snackbar.make(linearLayout, R.string.save_success, Snackbar.LENGTH_SHORT).show();
                // sexItem and age are brought up to date only when this refetch reaches updateUI,
                // so an edit made before it returns is compared against the earlier values.
                getUserInfo();
            }

            @Override
            public void setProfileFail(int errorCode) {
                Snackbar.make(linearLayout, HekrCommandUtil.errorCode2Msg(errorCode), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the HTTP requests started with this activity as their context, so their
        // callbacks do not update the views after destroy.
        BaseHttpUtil.getClient().cancelRequests(this, true);
    }

    /**
     * A failed delete is only printed; the temporary PNG then stays on external storage.
     */
    private void deleteTempPng(String filePath) {
        try {
            //删除生成的png图片
            FileUtil.deleteFile(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new bottom sheet is built on each tap and kept in the field so upload can dismiss it
     * later; the layout is inflated against the content view only for its layout parameters and is
     * not attached to it.
     */
    private void dialog() {

        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet, (ViewGroup)
                getWindow().getDecorView().getRootView().findViewById(android.R.id.content), false);
        ListView listView = view.findViewById(R.id.lv_bottom);
        listView.setAdapter(new CommonAdapter<BottomBean>(this, R.layout.layout_bottom_sheet_item, lists) {
            @Override
            public void convert(ViewHolder viewHolder, BottomBean bottomBean) {
                viewHolder.setText(R.id.tv_text, bottomBean.getString());
                viewHolder.setImageResource(R.id.img_icon, bottomBean.getDrawableId());
            }
        });
        dialog.setContentView(view);
        dialog.setTitle(getString(R.string.app_name));
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // RxPermissions emits a single true only when every requested permission is
                // granted; PermissionsUtil is then asked about each matching operation string
                // before the camera or gallery is opened.
                final RxPermissions permissions = new RxPermissions(UserInformationActivity.this);
                switch (i) {

                    case 0:
                        permissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted && PermissionsUtil.isMiuiPermissionGranted(UserInformationActivity.this, "android:camera") &&
                                        PermissionsUtil.isMiuiPermissionGranted(UserInformationActivity.this, "android:read_external_storage") &&
                                        PermissionsUtil.isMiuiPermissionGranted(UserInformationActivity.this, "android:write_external_storage")) {

                                    takePhoto();
                                } else {
                                    // When the request is refused and no rationale should be
                                    // shown, the user has chosen not to be asked again, so the
                                    // settings prompt is shown; otherwise nothing happens and the
                                    // row can be tapped again.
                                    permissions.shouldShowRequestPermissionRationale(UserInformationActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean showRationale) throws Exception {
                                            if (!showRationale) {
                                                showCheckPermissionDialog();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The sheet closes at once while the permission result is still pending;
                        // upload dismisses it again later without harm.
                        dialog.dismiss();
                        break;
                    case 1:
                        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted &&
                                        PermissionsUtil.isMiuiPermissionGranted(UserInformationActivity.this, "android:read_external_storage") &&
                                        PermissionsUtil.isMiuiPermissionGranted(UserInformationActivity.this, "android:write_external_storage")) {
                                    pickPhoto();
                                } else {
                                    permissions.shouldShowRequestPermissionRationale(UserInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean showRationale) throws Exception {
                                            if (!showRationale) {
                                                showCheckPermissionDialog();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        dialog.dismiss();
                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * The positive button opens the system Settings screen; an exception from startActivity, such
     * as no activity to handle it, is printed and the dialog just closes.
     */
    private void showCheckPermissionDialog() {
        new TitleMessageDoubleButtonAlertDialog(this).builder().setMsg(getString(R.string.check_storage_and_camera_permission))
                .setTitle(getString(R.string.config_dialog_tips))
                .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();
    }

}
