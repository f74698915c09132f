/*
 * Lets the user write a talk with an optional single image and upload it. Picking an image goes
 * through an action sheet to either the camera, which writes into the fixed imageUri file, or the
 * gallery. Either result goes to startUCrop for a square crop, and the cropped Uri becomes
 * selectedUri with its bitmap shown in the preview. publishButton's selected state gates
 * publishing and stays selected while there is text or an image; afterTextChanged, setSelectedUri
 * and makeImageCanAdd keep it in step. loadRequest sends the text and image as a multipart upload
 * and resets the form on success.
 */
package com.tallavo.tallavo.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tallavo.tallavo.MainActivity;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.IOSDialogSheetFragment;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppHolder;
import unnamed.FileUtils;
import okhttp3.Request;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import unnamed.ShareImageUtils;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class PublishFragment extends Fragment implements TextWatcher, View.OnClickListener {
    private View contentView;
    private EditText publishField;
    private ImageView publishButton;
    private ImageView addImageV;
    private ImageView publishImageV;
    private ImageView imageVClose;
    private final String hostUrl = "http://api.sample-host.example/v1/";
    /**
     * Image to send with the talk, or null when none is attached. While set, it keeps the publish
     * button selected even when the text is empty.
     */
    private Uri selectedUri;

    /**
     * Takes an image Uri from outside, updates the button state, stores the Uri and decodes it
     * into the preview, swapping the add icon for the preview and close button. It reads
     * publishField and the image views, so it can only run after onCreateView.
     */
    public void setSelectedUri(Uri selectedUri) {
        if (selectedUri == null && publishField.getText().length() == 0) {
            publishButton.setSelected(false);
        } else {
            publishButton.setSelected(true);
        }
        this.selectedUri = selectedUri;
        try (InputStream in = getActivity().getContentResolver().openInputStream(selectedUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            publishImageV.setImageBitmap(bitmap);
            publishImageV.setVisibility(View.VISIBLE);
            addImageV.setVisibility(View.GONE);
            imageVClose.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Handler mDelivery;
    /**
     * Request codes for the camera and gallery pickers, handled in onActivityResult next to
     * UCrop.REQUEST_CROP.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_publish, container, false);
        initViews();
        mDelivery = new Handler(Looper.getMainLooper());
        // Fixed camera output file, overwritten by every capture. PHOTO_REQUEST_CAMERA crops from
        // this file rather than from the returned data.
        imageUri = Uri.fromFile(new File(FileUtils.getDir(getContext(), null), "headImage.jpg"));
        return contentView;
    }

    void initViews() {
        publishField = (EditText) contentView.findViewById(R.id.publish_edit_text);
        publishField.addTextChangedListener(this);
        publishButton = (ImageView) contentView.findViewById(R.id.publish_button);
        publishButton.setOnClickListener(this);
        addImageV = (ImageView) contentView.findViewById(R.id.publish_image_add);
        addImageV.setOnClickListener(this);
        publishImageV = (ImageView) contentView.findViewById(R.id.publish_image_content);
        imageVClose = (ImageView) contentView.findViewById(R.id.publish_image_close);
        imageVClose.setOnClickListener(this);
    }


    /**
     * Builds the form fields and the photo part, then uploads them. The attached image is first
     * passed to saveImageToGallery, and the returned Uri is uploaded. If that call throws, the
     * local copy still holds the original selectedUri, which is sent instead.
     */
    private void loadRequest(String reason) {
        String content = publishField.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("talkContent", content);
        params.put("token", UserManager.getInstance().getToken(getContext()));
        Map<String, List<Uri>> files = new HashMap<>();
        List<Uri> uris = new ArrayList<>();
        Uri selectedUri = this.selectedUri;
        try {
            if (selectedUri != null) selectedUri = ShareImageUtils.saveImageToGallery(AppHolder.getInstance().getCurrentActivity(), this.selectedUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The "photo" part carries the one image, or no entry for a text-only talk.
        if (selectedUri != null) uris.add(selectedUri);
        files.put("photo", uris);

        HttpUtil.getInstance().uploadFile(WURLS.talk_publish.getUrl(), params, files, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request call, Exception exception) {
            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // On status "1000" the form is reset. The text is cleared before makeImageCanAdd
                // runs: clearing fires afterTextChanged while selectedUri is still set, which
                // keeps the button selected, and makeImageCanAdd then unselects it because the
                // field is empty. Finally the main activity switches to tab 0.
                if (response.getBisStatus().equals("1000")) {
                    ToastUtils.showToast(getContext(), "发布成功");
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(publishField.getWindowToken(), 0);
                    publishField.getText().clear();
                    makeImageCanAdd();
                    MainActivity.getInstance().selectTab(0);
                }
            }
        });
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Text or an attached image keeps the button selected.
        if (publishField.getText().toString().length() > 0 || selectedUri != null) {
            publishButton.setSelected(true);
        } else {
            publishButton.setSelected(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.publish_button:
                // Clicks do nothing while the button is unselected, meaning there is no text and
                // no image. Nothing is published either when checkLogin returns true.
                if (publishButton.isSelected()) {
                    if (UserManager.getInstance().checkLogin(getContext())) {
                        return;
                    }
                    loadRequest(publishField.getText().toString());
                }
                break;
            case R.id.publish_image_add://添加图片
                IOSDialogSheetFragment sheetFragment = new IOSDialogSheetFragment();
                List<String> itemDataList = new ArrayList<>();
                itemDataList.add("拍照");
                itemDataList.add("从相册中选择");
                sheetFragment.setItems(itemDataList);
                sheetFragment.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
                    @Override
                    public void actionSheetClick(int actionSheetType) {
                        switch (actionSheetType) {
                            case R.id.action_sheet_one:
                                // The camera writes the full photo to imageUri rather than
                                // returning it in the result Intent, which is why the camera
                                // branch crops from imageUri.
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
                                break;
                            case R.id.action_sheet_two:
                                // Gallery pick of any image type; the chosen item's Uri comes back
                                // through data.getData().
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                                break;
                        }
                    }
                });
                sheetFragment.show(getFragmentManager(), "cerma_libray");
                break;
            case R.id.publish_image_close:
                makeImageCanAdd();
                break;
        }
    }

    /**
     * Returns to the no-image state; the button stays selected only while the field has text.
     */
    private void makeImageCanAdd() {
        publishImageV.setVisibility(View.GONE);
        addImageV.setVisibility(View.VISIBLE);
        imageVClose.setVisibility(View.GONE);
        publishButton.setSelected(publishField.getText().length() > 0);
        // Clearing selectedUri means the next publish sends no photo, and afterTextChanged no
        // longer keeps the button selected on empty text.
        selectedUri = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current image and button state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:// 裁剪结果
                    Uri resultUri = UCrop.getOutput(data);
                    // The cropped Uri is stored as the attachment and decoded into the preview
                    // image.
                    selectedUri = resultUri;
                    if (resultUri != null) {
                        try (InputStream in = getActivity().getContentResolver().openInputStream(resultUri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            publishImageV.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case PHOTO_REQUEST_CAMERA:
                    startUCrop(imageUri);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    startUCrop(data.getData());
            }
        }

    }

    private Uri imageUri;

    private void startUCrop(Uri sourceUri) {
        // Every crop writes to the same myCroppedImage.jpg in the app directory, replacing the
        // previous crop. The 1:1 ratio makes the result square.
        Uri destinationUri = Uri.fromFile(new File(FileUtils.getDir(getContext(), null), "myCroppedImage.jpg"));
        UCrop uCropper = UCrop.of(sourceUri, destinationUri);
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(getContext(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ActivityCompat.getColor(getContext(), R.color.colorPrimary));
        uCropper.withOptions(options);
        uCropper.withAspectRatio(1.0F, 1.0F);
        // The crop screen is started from the host activity, so its result is delivered to that
        // activity's onActivityResult.
        uCropper.start(getActivity());
    }

}
