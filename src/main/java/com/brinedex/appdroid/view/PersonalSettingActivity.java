/*
 * Shows the signed-in user's profile and lets them change the avatar and nickname, sign out, or
 * see a profile QR code. onCreate requests the profile, and UserInfoCallback fills in the avatar,
 * name, phone and balance and only then wires the row listeners. An avatar goes from camera or
 * gallery through onActivityResult, a background compression into the external cache, an upload,
 * and updateHeadIcon, which stores the returned URL on the local user record. A rename posts the
 * new name, and the view and stored record change only after the server accepts it. Compression,
 * upload and rename share one loading dialog, and each of their success and failure handlers shown
 * here hides it.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.personalinfo.PersonalInfo;
import com.brinedex.appdroid.model.personalinfo.PersonalInfoResult;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.third.zxing.utils.QRCodeUtils;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.KDialogBuilder;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PersonalSettingActivity extends TranslucentActivity {
    /**
     * Path of the image to compress next. takePhoto sets it before the camera starts, and the
     * gallery branch of onActivityResult sets it from the picked item. onActivityResult compresses
     * whatever it holds when it is not null.
     */
    private String imagePath = "";
    /**
     * Created on the first showLoading and reused after that, so hideLoading and later shows act
     * on the same dialog.
     */
    private Dialog loadingDialog;

    private void showUserInfo(PersonalInfo personalInfo) {
        ((SimpleDraweeView) findViewById(R.id.personal_setting_headicon)).setImageURI(Uri.parse(personalInfo.img_dl));
        ((TextView) findViewById(R.id.personal_setting_nickname)).setText(personalInfo.username);
        ((TextView) findViewById(R.id.personal_setting_tel)).setText(personalInfo.mobile);
        ((TextView) findViewById(R.id.personal_setting_xuebi)).setText(personalInfo.balance + "元");
        // The listeners are attached only here, after a good profile answer, so the rows stay
        // inert if loading the profile fails.
        findViewById(R.id.personal_setting_head_layout).setOnClickListener(new HeadIconClickListener(this));
        findViewById(R.id.personal_setting_logout).setOnClickListener(new LogoutClickListener(this));
        findViewById(R.id.personal_setting_nick_layout).setOnClickListener(new NicknameClickListener(this));
        findViewById(R.id.personal_setting_rqcode).setOnClickListener(new QrCodeClickListener(this));
    }

    /**
     * An IOException from the upload is printed and ends the loading, as a failed upload does.
     */
    private void uploadAvatar(File file) {
        String uploadUrl = ApiUrls.buildUrl("user/avatar");
        try {
            // AvatarUploadCallback hides the loading dialog when the request answers or fails, so
            // the loading shown in compressAvatar spans compression and upload.
            HttpClient.upload(uploadUrl, new AvatarUploadCallback(this), file, "image");
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void compressAvatar(String path) {
        // Shown before the task starts and left up until the upload ends or compression fails.
        showLoading();
        // The output name comes from the current time in milliseconds, so each compression writes
        // a new file in the external cache instead of overwriting the source or the camera's file.
        String outPath = getExternalCacheDir().getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
        // Argument order matters: CompressImageTask reads the source as strings[0] and the output
        // path as strings[1].
        new CompressImageTask().execute(path, outPath);
    }

    private void updateHeadIcon(String url) {
        // With no current user the local record is not touched, but the new image is still shown
        // below.
        AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
        if (appUserInfo != null) {
            appUserInfo.setAvatar(url);
            KApplication.getInstance().getDaoSession().getUserInfoDao().update(appUserInfo);
            // Runs only after the stored record already holds the new avatar URL.
            ChatHelper.refreshUserInfo();
        }
        ((SimpleDraweeView) findViewById(R.id.personal_setting_headicon)).setImageURI(Uri.parse(url));
    }

    // Compresses the picked image in the background, then uploads it as the new avatar
    public class CompressImageTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... strings) {
            // Runs off the UI thread. The bitmap is built from the source path and written to the
            // output path given by compressAvatar.
            Bitmap bitmap = ImageUtils.compressImage(strings[0], 204800);
            return ImageUtils.saveImage(bitmap, strings[1]);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A null file means the image could not be compressed or saved, so the loading ends
            // with a message instead of an upload.
            if (file != null) {
                uploadAvatar(file);
            } else {
                hideLoading();
                Toast.makeText(getApplicationContext(), "图片处理失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the loading that RenameCallback hides. The name goes to the callback as well, so it is
     * shown and stored only after the server answers with success.
     */
    final void renameUser(String newname) {
        showLoading();
        String renameUrl = ApiUrls.buildUrl("user/rename");
        HashMap<String, String> params = new HashMap<>();
        params.put("newname", newname);
        HttpClient.post(renameUrl, new RenameCallback(this, newname), params);
    }

    final void setNickname(String nickname) {
        ((TextView) findViewById(R.id.personal_setting_nickname)).setText(nickname);
    }

    final void hideProgressWheel() {
        findViewById(R.id.personal_setting_progress_wheel).setVisibility(View.GONE);
    }

    /**
     * The request is sent even with no signed-in user, with an empty uid in that case.
     */
    private void loadUserInfo() {
        AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
        String xueUrl = ApiUrls.buildUrl("user/info", "uid", appUserInfo != null ? appUserInfo.getUserId() : "");
        HttpClient.get(xueUrl, new UserInfoCallback(this));
    }

    final void showQrCode() {
        Dialog dialog = new Dialog(this);
        // Android only accepts requestFeature before content is set, so this must come before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_qrimage);
        String uid = KApplication.getInstance().getCurrentUserId();
        // Without a signed-in user only a message appears, and the dialog is never shown.
        if (uid == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            String url = String.format("https://app.example/main/user?uid=%s&code=471757&qrtype=profile", uid);
            ImageView qr = (ImageView) dialog.findViewById(R.id.dialog_qrcode_iv);
            int dimen = getResources().getDimensionPixelSize(R.dimen.qr_image_size);
            // A square bitmap whose side comes from a dimension resource. It is recycled by
            // QrDialogDismissListener when the dialog goes away.
            Bitmap bitmap = QRCodeUtils.encodeAsBitmap(url, dimen, dimen);
            qr.setImageBitmap(bitmap);
            dialog.findViewById(R.id.dialog_rq_exit).setOnClickListener(new QrDialogExitListener(this, dialog));
            dialog.setOnDismissListener(new QrDialogDismissListener(this, bitmap));
            dialog.show();
            ScreenUtils.resizeDialog(this, dialog);
        }
    }

    final void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/jpeg");
        // Request code 0 is the gallery branch in onActivityResult.
        startActivityForResult(photoPickerIntent, 0);
    }

    /**
     * The camera writes to one fixed file in the external cache, so each new photo replaces the
     * previous one. imagePath is set first because the result handler reads the path from it, not
     * from the returned intent.
     */
    final void takePhoto() {
        String path = getExternalCacheDir().getAbsolutePath();
        File tempFile = new File(path, "headerIcon.jpg");
        imagePath = path + "/headerIcon.jpg";
        Log.e("TAG", imagePath);
        Uri imageUri = Uri.fromFile(tempFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 1 is the camera branch in onActivityResult.
        startActivityForResult(cameraIntent, 1);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the loading dialog was never shown.
     */
    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens a text dialog filled with the stored nickname and the cursor at its end. When there is
     * no stored name it shows a hint. Confirming sends a rename only when the text differs from
     * that name: a stored "Ann" left as "Ann" just shows a message and sends nothing.
     */
    final void showRenameDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_single_material_textfield, null);
        EditText et = (EditText) dialogLayout.findViewById(R.id.dialog_et);
        // Makes the field 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        et.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
        final String originalName = getNickname();

        if (originalName == null) {
            et.setHint("取名字是艺术活");
        } else {
            et.setText(originalName);
            et.setSelection(originalName.length());
        }

        KDialogBuilder renameDialogBuilder = new KDialogBuilder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                final String newname = et.getText().toString();
                // originalName may be null. equals then returns false, so any text, including
                // empty text, is sent when there was no stored name.
                if (newname.equals(originalName)) {
                    Toast.makeText(PersonalSettingActivity.this, "看来这个昵称挺好的，无须修改", Toast.LENGTH_SHORT).show();
                } else {
                    renameUser(newname);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
            }
        }.setPositiveButton("确定").setNegativeButton("返回").setTitle("修改昵称");

        renameDialogBuilder.setCustomView(dialogLayout);

        DialogFragment.newInstance(renameDialogBuilder).show(getSupportFragmentManager(), null);
    }

    private String getNickname() {
        AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
        return appUserInfo != null ? appUserInfo.getNickname() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or camera shot does nothing, not even a compression.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Asks the media store for the DATA column to turn the picked content URI
                        // into a file path for compression.
                        Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // A provider that finds no row leaves no path, and nothing is uploaded.
                        imagePath = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imagePath = cursor.getString(columnIndex);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                // For the camera, imagePath still holds the file path set by takePhoto, so that
                // photo is compressed below.
                case 1:
                    break;
            }
            if (imagePath != null) {
                compressAvatar(imagePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);

        // The profile request starts at creation. Its callback hides the progress wheel and
        // attaches the row listeners.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one started in onResume, so analytics pairs the two.
        MobclickAgent.onPageEnd("个人设置");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人设置");
        MobclickAgent.onResume(this);
    }

    /**
     * Lets the user take a new photo or pick one from the gallery.
     */
    static class HeadIconClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        private PersonalSettingActivity activity;

        HeadIconClickListener(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setItems(new String[]{"拍照", "从相册选择"}, this)
                    .show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 is the first entry (take a photo). Any other item opens the gallery.
            if (which == 0) {
                activity.takePhoto();
            } else {
                activity.pickImage();
            }
        }
    }

    /**
     * Signs the user out through the sign-in screen, which forgets the stored user and closes the
     * screens below it.
     */
    static class LogoutClickListener implements View.OnClickListener {
        private PersonalSettingActivity activity;

        LogoutClickListener(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only sets state and opens the sign-in screen. This activity does not finish itself
            // here.
            MainActivity.isLoggedOutFlag = true;
            ApiUrls.addressList = null;
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("LoginType", 0);
            activity.startActivity(intent);
        }
    }

    static class NicknameClickListener implements View.OnClickListener {
        private PersonalSettingActivity activity;

        NicknameClickListener(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showRenameDialog();
        }
    }

    static class QrCodeClickListener implements View.OnClickListener {
        private PersonalSettingActivity activity;

        QrCodeClickListener(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showQrCode();
        }
    }

    static class QrDialogExitListener implements View.OnClickListener {
        private PersonalSettingActivity activity;
        private Dialog dialog;

        QrDialogExitListener(PersonalSettingActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismissing also fires QrDialogDismissListener, which recycles the QR bitmap.
            dialog.dismiss();
        }
    }

    /**
     * Frees the code's bitmap once its dialog is gone.
     */
    static class QrDialogDismissListener implements DialogInterface.OnDismissListener {
        private PersonalSettingActivity activity;
        private Bitmap bitmap;

        QrDialogDismissListener(PersonalSettingActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The check keeps a bitmap that is already recycled from being recycled again.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The answer names the stored picture: data.img_dl becomes the new avatar.
     */
    static class AvatarUploadCallback extends HttpStringCallback {
        private PersonalSettingActivity activity;

        AvatarUploadCallback(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Runs before parsing, so a malformed answer still ends the loading.
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // Only an "error" field equal to "0" counts as success. optString gives "" for a
                // missing field, so a missing field counts as failure and the server's "msg" is
                // shown.
                if ("0".equals(json.optString("error"))) {
                    // A missing "data" or "img_dl" throws JSONException, which is printed below.
                    // The loading is already hidden by then.
                    activity.updateHeadIcon(json.getJSONObject("data").getString("img_dl"));
                } else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    /**
     * On success the new name is shown and kept for the signed-in user.
     */
    static class RenameCallback extends HttpStringCallback {
        private PersonalSettingActivity activity;
        private String newname;

        RenameCallback(PersonalSettingActivity activity, String newname) {
            this.activity = activity;
            this.newname = newname;
        }

        @Override
        public void onResponse(String response) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("error"))) {
                    activity.setNickname(newname);
                    AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
                    if (appUserInfo != null) {
                        appUserInfo.setNickname(newname);
                        // Saves the new name to the local user record so later screens, such as
                        // this one's rename dialog, start from it.
                        KApplication.getInstance().getDaoSession().getUserInfoDao().update(appUserInfo);
                    }
                } else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    /**
     * Shows the first profile of the answer and ends the loading state.
     */
    static class UserInfoCallback extends HttpStringCallback {
        private PersonalSettingActivity activity;

        UserInfoCallback(PersonalSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Gson returns null for an empty body, which the check below treats as no data.
            PersonalInfoResult result = new Gson().fromJson(response, PersonalInfoResult.class);
            // Hidden before the data is checked, so the wheel goes away even when the answer is
            // unusable.
            activity.hideProgressWheel();
            // Only the first profile in data is shown, and only when error is "0" and the list is
            // not empty.
            if (result != null && "0".equals(result.error) && result.data != null && result.data.size() != 0) {
                activity.showUserInfo(result.data.get(0));
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideProgressWheel();
        }
    }
}
