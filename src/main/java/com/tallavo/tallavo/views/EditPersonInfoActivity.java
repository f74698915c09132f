/*
 * Lets the user set a nickname and a head image, starting from values passed in the intent.
 * Tapping the head image opens a two-item action sheet, and the camera or gallery result comes
 * back through onActivityResult. That result goes to startUCrop for a square crop, and the crop
 * result comes back to onActivityResult, which shows the image and keeps its Uri in selectedUri.
 * Saving posts the nickname, the token and that image as an upload, and a reply status of "1000"
 * closes the screen. imageUri links the camera launch to the crop step, and selectedUri links the
 * crop result to saveRequest.
 */
package com.tallavo.tallavo.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.custom.IOSDialogSheetFragment;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountDetailBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import unnamed.FileUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.squareup.picasso.Picasso;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView headImageV;
    private EditText nickNameET;
    private Button saveButton;

    /**
     * Request codes tell onActivityResult which launched screen is returning; the crop screen
     * returns under UCrop.REQUEST_CROP instead.
     */
    private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final static int PHOTO_REQUEST_CUT = 3;
    private static String PHOTO_FILE_NAME = "temp_photo.jpg";
    private Uri imageUri;
    /**
     * Output of the last crop that finished; it stays null until one does, and saveRequest uploads
     * it only when it is set.
     */
    private Uri selectedUri = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        // initViews must run first because it reads the intent extras and binds the views that the
        // click handlers use.
        initViews();
        loadRequest();
    }
    private void initViews() {
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right);
        backImageV.setOnClickListener(this);

        headImageV = (CircleImageView) findViewById(R.id.ci_head_image);
        nickNameET = (EditText) findViewById(R.id.et_nick_name);
        saveButton = (Button) findViewById(R.id.peron_save_button);
        headImageV.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The camera writes its photo to this file. startUCrop later reads the same Uri after
        // PHOTO_REQUEST_CAMERA returns, so both places must name the same path.
        imageUri = Uri.fromFile(new File(FileUtils.getDir(this, null), "headImage.jpg"));
        Intent intent = getIntent();
        String head_url = intent.getStringExtra("head_url");
        String nick_name = intent.getStringExtra("nick_name");
        // The placeholder shows while Picasso loads head_url, and it stays in place if the extra
        // is missing.
        Picasso.with(this).load(head_url).placeholder(R.drawable.default_head_log).into(headImageV);
        nickNameET.setText(nick_name);
        // With no nickname yet, the top-bar back control is hidden. The user can then leave only
        // by saving, or by pressing back once the field has text.
        if (nick_name == null || nick_name.length() == 0) {
            backImageV.setVisibility(View.GONE);
        }
    }
    private void loadRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(this));
        HttpUtil.getInstance().post(WURLS.my_account_info.getUrl(), params, new ResultCallBack<CommonResultBean<AccountDetailBean>>() {

            @Override
            public void onResponse(CommonResultBean<AccountDetailBean> response) {

            }

            @Override
            public void onError(Request error, Exception fault) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ci_head_image:
                // The sheet reports a view id, not a list position. action_sheet_one is handled as
                // the camera choice and action_sheet_two as the gallery choice.
                final IOSDialogSheetFragment fragment = new IOSDialogSheetFragment();
                //添加item
                List<String> list = new ArrayList<String>();
                list.add("拍照");
                list.add("从相册中选择");
                fragment.setItems(list);
                fragment.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
                    @Override
                    public void actionSheetClick(int id) {
                        switch (id) {
                            case R.id.action_sheet_one://拍照
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // The camera writes the full photo to imageUri. That is why the
                                // camera branch of onActivityResult crops imageUri instead of
                                // reading the returned intent.
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAMERA);

                                break;
                            case R.id.action_sheet_two://从相册中选择
                                Intent i = new Intent(Intent.ACTION_PICK);
                                // Limits the picker to images in external media; the chosen item
                                // comes back as data.getData().
                                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(i, PHOTO_REQUEST_GALLERY);

                                break;
                            default:
                                break;

                        }


                    }
                });
                fragment.show(getSupportFragmentManager(), "cerma_libray");
                break;
            case R.id.peron_save_button:
                saveRequest();
                break;
            case R.id.top_bar_right:
                finish();
                break;
        }
    }

    private void startUCrop(Uri sourceUri) {
        // The crop always writes to this one file, so each crop overwrites the previous output.
        Uri myUri = Uri.fromFile(new File(FileUtils.getDir(this, null), "myCroppedImage.jpg"));
        UCrop ucrop = UCrop.of(sourceUri, myUri);
        UCrop.Options options = new UCrop.Options();
        // Sets which gestures each crop tab allows: scale, rotate, and all gestures, in that
        // order.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        ucrop.withOptions(options);
        // A 1:1 ratio gives a square image for the circular head view.
        ucrop.withAspectRatio(1F, 1F);
        // Launches the crop screen, whose result returns to onActivityResult under
        // UCrop.REQUEST_CROP.
        ucrop.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK is ignored for all three codes, so selectedUri and the shown
        // image keep their earlier values.
        if (resultCode == RESULT_OK) {
            // 裁剪完成
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                // This runs before the null check, so a crop that reports no output clears any
                // earlier selection.
                selectedUri = resultUri;
                if (resultUri != null) {
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream in = getContentResolver().openInputStream(resultUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        headImageV.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                // The camera and gallery paths both end in the same crop step, so only cropped
                // images reach selectedUri.
                startUCrop(imageUri);
            } else if (requestCode == PHOTO_REQUEST_GALLERY) {
                startUCrop(data.getData());
            }
        }

    }

    /**
     * Requires a non-empty nickname. A newly picked head image is sent as the only entry under the
     * "headUrl" part, together with nickName and token; without one the part stays empty.
     */
    private void saveRequest() {
        // An empty nickname stops the save with a toast and sends nothing.
        if (nickNameET.getText() == null || nickNameET.getText().toString().length() == 0) {
            ToastUtils.showToast(this, "留下你的大名吧！");
            return ;
        }
        String nickName = nickNameET.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("token", UserManager.getInstance().getToken(this));

        Map<String, List<Uri>> imageList = new HashMap<>();

        List<Uri> list = new ArrayList<>();
        if (selectedUri != null) list.add(selectedUri);
        // The "headUrl" key is always present. Its list holds one Uri after a crop and is empty
        // otherwise.
        imageList.put("headUrl", list);

        HttpUtil.getInstance().uploadFile(WURLS.edit_person_info.getUrl(), params, imageList, new ResultCallBack<CommonResultBean<Object>>() {

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // Only status "1000" closes the screen; any other status leaves the screen open
                // with the user's input intact.
                if (response.getBisStatus().equals("1000")) {
                    finish();
                }
            }

            @Override
            public void onError(Request error, Exception fault) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same nickname check as backAction.
        backAction();
    }
    private void backAction() {
        // An empty field shows a toast and keeps the screen open.
        if (nickNameET.getText().length() == 0) {
            ToastUtils.showToast(this, "留下大名在走呗！");
        } else {
            // Returns RESULT_OK with an empty intent, so the caller learns only that the screen
            // closed with a nickname entered.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }
}
