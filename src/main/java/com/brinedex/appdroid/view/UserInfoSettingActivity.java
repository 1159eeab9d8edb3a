/*
 * Collects a nickname, a gender and an avatar for the current user and sends them as three
 * independent requests started by one tap on the upload button. The avatar view's tag holds the
 * avatar choice: null means none yet, "done" means keep the stored avatar, and any other value is
 * the local path of a picked photo. A picked photo is compressed on a background task before its
 * upload, and each request first shows the shared loading dialog. Each callback sets a finished
 * flag on any answer, and a success flag only when the server reports success, then calls
 * finishIfReady.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.UriPaths;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Screen for setting nickname, gender and avatar. finishIfReady makes two separate checks: the
 * loading dialog closes once avatarReady, genderSaved and nameSaved are all true, and the main
 * screen opens once avatarUploaded, nameUploaded and genderUploaded are all true.
 */
public class UserInfoSettingActivity extends TranslucentActivity {

    /**
     * initViews sets its tag to "done" when a stored avatar is shown, and loadAvatarPreview sets
     * it to a photo path or back to null.
     */
    SimpleDraweeView avatarView;
    EditText nickInput;
    CheckBox maleCheck;

    /**
     * captureFromCamera sets this before the camera starts and a gallery result overwrites it; a
     * gallery result without data leaves the earlier value in place.
     */
    private String photoPath = "";
    private Dialog loadingDialog;

    /**
     * The finished flags (avatarReady, genderSaved, nameSaved) turn true on any answer or failure,
     * while the three Uploaded flags turn true only on a server success. UploadClickListener
     * clears all six before each submit, so flags left by an earlier attempt never count.
     */
    boolean avatarReady = false;
    boolean genderSaved = false;
    boolean nameSaved = false;
    boolean avatarUploaded = false;
    boolean genderUploaded = false;
    boolean nameUploaded = false;

    /**
     * 在后台任务中压缩图片
     */
    public class CompressImageTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            // Runs off the main thread; AsyncTask hands the result to onPostExecute on the main
            // thread, where the activity's flags and views are touched.
            return compressToFile(params);
        }

        protected File compressToFile(String... params) {
            // The caller must pass the source path first and the output path second, as
            // compressImage does.
            String filePath = params[0];
            String outPath = params[1];
            // 200 << 10 is 200 * 1024 = 204800 bytes.
            byte[] bytes = ImageUtils.compress(filePath, 200 << 10);   // 尽可能压缩到200KB以下
            if (bytes == null) {
                // A null result reaches handleResult, which ends the avatar step without an
                // upload.
                return null;
            }
            return ImageUtils.saveToFile(bytes, outPath);
        }

        @Override
        protected void onPostExecute(File result) {
            handleResult(result);
        }

        protected void handleResult(File result) {
            super.onPostExecute(result);
            if (result != null) {
                uploadAvatar(result);
            } else {
                // avatarReady lets the loading dialog close, but avatarUploaded stays false, so
                // the main screen does not open and the user can submit again.
                avatarReady = true;
                finishIfReady();
                Toast.makeText(getApplicationContext(), "无法获取取图片数据", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
        压缩图片准备上传
     */
    private void compressImage(String path) {
        // showLoading reuses one dialog, so showing it here and again in the nickname and gender
        // submits does not stack dialogs.
        showLoading();
        // A timestamped name in the external cache directory keeps each compressed copy apart from
        // the source photo and from earlier attempts.
        String outPath = getExternalCacheDir().getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
        new CompressImageTask().execute(path, outPath);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        String url = ApiUrls.buildUrl("user/avatar");
        try {
            // The server's answer arrives in AvatarUploadCallback, which ends the avatar step.
            HttpClient.upload(url, new AvatarUploadCallback(this), file, "image");
        } catch (IOException e) {
            e.printStackTrace();
            // Ends the avatar step as a failed upload does.
            avatarReady = true;
            finishIfReady();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // headType 2, also used when the extra is absent, leaves the tag null so the user must
        // pick a photo; any other value shows the stored avatar and tags it "done" so it is kept
        // without an upload.
        int headType = getIntent().getIntExtra("headType", 2);
        KApplication kapp = KApplication.getInstance();
        AppUserInfo appUserInfo = kapp.getCurrentUserInfo();
        // Gives ApiUrls the device id and user id before any URL on this screen is built.
        ApiUrls.setClientInfo(ScreenUtils.getDeviceId(this), appUserInfo.getUserId());

        findViewById(R.id.user_info_cancel).setOnClickListener(new CancelClickListener(this));
        nickInput = (EditText) findViewById(R.id.user_info_setting_nick);
        nickInput.setText(appUserInfo.getNickname());
        // 设置性别控件
        View maleLayout = findViewById(R.id.male_layout);
        View femaleLayout = findViewById(R.id.female_layout);
        maleCheck = (CheckBox) findViewById(R.id.male_cb);
        // The female box is handed to both gender listeners, while they reach the male box through
        // the activity field that submitGender reads.
        final CheckBox femaleCheck = (CheckBox) findViewById(R.id.female_cb);
        maleLayout.setOnClickListener(new MaleClickListener(this, femaleCheck));
        femaleLayout.setOnClickListener(new FemaleClickListener(this, femaleCheck));
        // 设置头像预览
        avatarView = (SimpleDraweeView) findViewById(R.id.user_info_setting_head);
        if (headType != 2) {
            avatarView.setImageURI(Uri.parse(appUserInfo.getAvatar()));
            avatarView.setTag("done");
        }
        avatarView.setOnClickListener(new AvatarClickListener(this));
        findViewById(R.id.user_info_upload).setOnClickListener(new UploadClickListener(this));
    }

    /**
     * 显示选择菜单
     */
    final void showPickDialog() {
        // A tapped sheet item reaches PickMenuListener as its menu id.
        new BottomSheet.Builder(this).title("照片获取方式").sheet(R.menu.menu_choose_pick_from).listener(new PickMenuListener(this)).show();
    }

    /**
     * 选择照片
     */
    final void pickFromGallery() {
        // Request code 0 tells onActivityResult to read the picked image's Uri from the result
        // Intent.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
    }

    /**
     * 拍个照
     */
    final void captureFromCamera() {
        File rootDir = getExternalCacheDir();
        String dirPath = rootDir.getAbsolutePath();
        String imageName = String.valueOf(System.currentTimeMillis()) + "_headerIcon.jpg";
        File imageFile = new File(dirPath, imageName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // Stored before the camera starts because, for request code 1, onActivityResult reads
        // nothing from the result Intent and relies on this path.
        photoPath = dirPath + File.separator + imageName;
        Log.e("TAG", photoPath);
        Uri uri = Uri.fromFile(imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this file Uri, the same file photoPath names.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture keeps the current preview and tag.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0 && data != null) {
            Uri uri = data.getData();
            // UriPaths turns the gallery Uri into a file path; the null check below stops when it
            // yields none.
            photoPath = UriPaths.getPath(this, uri);
        }
        if (photoPath == null) {
            return;
        }
        // The check is by extension and ignores case: "a.GIF" is rejected and the preview and tag
        // stay as they were.
        if (photoPath.toLowerCase().endsWith(".gif")) {
            Toast.makeText(getApplicationContext(), "不支持该类型的图片", Toast.LENGTH_SHORT).show();
        } else {
            loadAvatarPreview();
        }
    }

    private void loadAvatarPreview() {
        String uri = "file://" + photoPath;
        // The decode is downsampled to a square of 64 dp in pixels, enough for the preview, rather
        // than the photo's full size.
        int size = ScreenUtils.dp2px(this, 64.0F);

        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setResizeOptions(new ResizeOptions(size, size)).build();
            // setOldController lets Fresco reuse the view's current controller when the image is
            // replaced.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setOldController(avatarView.getController()).setImageRequest(request).build();
            avatarView.setController(draweeController);
            avatarView.setTag(uri.toLowerCase().startsWith("file://") ? photoPath : uri);
            // A new photo needs a new upload, whatever an earlier submit achieved.
            avatarUploaded = false;
        } catch (Exception e) {
            // 路径错误
            avatarView.setTag(null);
            avatarUploaded = false;
            Toast.makeText(getApplicationContext(), "不能识别的文件路径，请换一张图片", Toast.LENGTH_SHORT).show();
        }
    }

    /*
        显示 loading 视图
     */
    private void showLoading() {
        // The dialog is created on first use and shown again only if hidden, so the three steps of
        // a submit share it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 检查是否应该关闭
     */
    final void finishIfReady() {
        // The dialog exists only once showLoading has run.
        if (loadingDialog != null && avatarReady && genderSaved && nameSaved) {
            loadingDialog.dismiss();
        }
        // If any step failed, its success flag stays false and the user stays here with the dialog
        // closed, able to submit again.
        if (avatarUploaded && nameUploaded && genderUploaded) {
            goToMain();
        }
    }

    /**
     * 提交用户昵称
     */
    final void submitNickname() {
        showLoading();
        // Leading and trailing spaces are dropped; an empty result is still sent.
        String nickname = nickInput.getText().toString().trim();
        String url = ApiUrls.buildUrl("user/rename");
        HashMap<String, String> params = new HashMap<>();
        params.put("newname", nickname);
        // The callback gets the nickname that was sent, so the stored value is the one the server
        // accepted even if the field changes meanwhile.
        HttpClient.post(url, new NicknameCallback(this, nickname), params);
    }

    /**
     * 提交用户性别
     */
    final void submitGender() {
        showLoading();
        String url = ApiUrls.buildUrl("user/gender");
        // With neither box checked, "female" is sent.
        String genderThis = maleCheck.isChecked() ? "male" : "female";
        HashMap<String, String> params = new HashMap<>();
        params.put("gender", genderThis);
        HttpClient.post(url, new GenderCallback(this), params);
    }

    /**
     * 进入首页
     */
    final void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        new ActivityAnimator().playOpenAnimation(this);
        // finish removes this screen, so going back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        // initViews looks up views, so the layout must be set first.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("用户个人信息设置");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户个人信息设置");
        MobclickAgent.onPause(this);
    }

    /**
     * The answer's envelope when it says success ("error" "0"), else null after showing "msg".
     */
    private JsonObject successData(String response) {
        // For {"error":"0","data":{...}} the whole object is returned; for
        // {"error":"1","msg":"taken"} "taken" is shown and null returned. getAsString gives "0"
        // for both the number 0 and the string "0".
        JsonObject json = JsonParser.parseString(response).getAsJsonObject();
        if (json.has("error") && "0".equals(json.get("error").getAsString())) {
            return json;
        }
        // A missing, null or empty "msg" shows no toast.
        if (json.has("msg") && !json.get("msg").isJsonNull() && !json.get("msg").getAsString().isEmpty()) {
            Toast.makeText(getApplicationContext(), json.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Stores a change of the current user and hands it to the chat.
     */
    private void saveUser(AppUserInfo user) {
        // Writes the changed user row through the DAO, then refreshes the chat's copy of the user
        // info.
        KApplication.getInstance().getDaoSession().getUserInfoDao().update(user);
        ChatHelper.refreshUserInfo();
    }

    /**
     * Skips the profile for now.
     */
    static class CancelClickListener implements View.OnClickListener {
        private final UserInfoSettingActivity activity;

        CancelClickListener(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.goToMain();
        }
    }

    /**
     * Checks male and clears female, so the two boxes act as a single choice.
     */
    static class MaleClickListener implements View.OnClickListener {
        private final UserInfoSettingActivity activity;
        private final CheckBox femaleCheck;

        MaleClickListener(UserInfoSettingActivity activity, CheckBox femaleCheck) {
            this.activity = activity;
            this.femaleCheck = femaleCheck;
        }

        @Override
        public void onClick(View v) {
            activity.maleCheck.setChecked(true);
            femaleCheck.setChecked(false);
        }
    }

    /**
     * Mirror of MaleClickListener for the female row.
     */
    static class FemaleClickListener implements View.OnClickListener {
        private final UserInfoSettingActivity activity;
        private final CheckBox femaleCheck;

        FemaleClickListener(UserInfoSettingActivity activity, CheckBox femaleCheck) {
            this.activity = activity;
            this.femaleCheck = femaleCheck;
        }

        @Override
        public void onClick(View v) {
            activity.maleCheck.setChecked(false);
            femaleCheck.setChecked(true);
        }
    }

    static class AvatarClickListener implements View.OnClickListener {
        private final UserInfoSettingActivity activity;

        AvatarClickListener(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The chosen photo comes back through onActivityResult.
            activity.showPickDialog();
        }
    }

    /**
     * Sends the avatar (a newly picked image is compressed and uploaded; "done" keeps the one the
     * user has), the nickname and the gender; finishIfReady moves on when all three are saved.
     */
    static class UploadClickListener implements View.OnClickListener {
        private final UserInfoSettingActivity activity;

        UploadClickListener(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Object tag = activity.avatarView.getTag();
            // With no avatar nothing is sent, neither nickname nor gender.
            if (tag == null) {
                Toast.makeText(activity, "请选择头像", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.avatarReady = false;
            activity.avatarUploaded = false;
            activity.nameSaved = false;
            activity.nameUploaded = false;
            activity.genderSaved = false;
            activity.genderUploaded = false;
            if ("done".equals(tag)) {
                // The kept avatar counts as finished and uploaded without a request.
                activity.avatarReady = true;
                activity.avatarUploaded = true;
            } else {
                // The tag here is the photo path set by loadAvatarPreview; compression runs first
                // and the upload starts when it ends.
                activity.compressImage(tag.toString());
            }
            // The three requests run at once and may answer in any order; each callback calls
            // finishIfReady, so whichever step ends last closes the dialog or opens the main
            // screen.
            activity.submitNickname();
            activity.submitGender();
        }
    }

    /**
     * The photo source chosen in the sheet.
     */
    static class PickMenuListener implements DialogInterface.OnClickListener {
        private final UserInfoSettingActivity activity;

        PickMenuListener(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the id of the tapped menu item; any other id does nothing.
            if (which == R.id.pick_from_gallery) {
                activity.pickFromGallery();
            } else if (which == R.id.pick_from_camera) {
                activity.captureFromCamera();
            }
        }
    }

    static class NicknameCallback extends HttpStringCallback {
        private final UserInfoSettingActivity activity;
        private final String nickname;

        NicknameCallback(UserInfoSettingActivity activity, String nickname) {
            this.activity = activity;
            this.nickname = nickname;
        }

        @Override
        public void onResponse(String response) {
            // successData has already shown the server's message on a refusal; on success the
            // local user gets the same nickname and is saved.
            if (activity.successData(response) != null) {
                AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
                user.setNickname(nickname);
                activity.saveUser(user);
                activity.nameUploaded = true;
            }
            // Set on any answer, so a refused rename still lets the dialog close.
            activity.nameSaved = true;
            activity.finishIfReady();
        }

        @Override
        public void onError(int errorCode) {
            // A failed request ends the step without success, as a refusal does.
            activity.nameSaved = true;
            activity.finishIfReady();
        }
    }

    static class GenderCallback extends HttpStringCallback {
        private final UserInfoSettingActivity activity;

        GenderCallback(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            if (activity.successData(response) != null) {
                // Unlike the nickname and avatar, the gender is not written to the local user.
                activity.genderUploaded = true;
            }
            activity.genderSaved = true;
            activity.finishIfReady();
        }

        @Override
        public void onError(int errorCode) {
            activity.genderSaved = true;
            activity.finishIfReady();
        }
    }

    /**
     * The uploaded avatar's address ("data"."img_dl") becomes the current user's avatar.
     */
    static class AvatarUploadCallback extends HttpStringCallback {
        private final UserInfoSettingActivity activity;

        AvatarUploadCallback(UserInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // successData returns the whole envelope, so the address is read from its "data"
            // object below.
            JsonObject json = activity.successData(response);
            if (json != null) {
                AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
                user.setAvatar(json.getAsJsonObject("data").get("img_dl").getAsString());
                activity.saveUser(user);
                activity.avatarUploaded = true;
            }
            // Set on any answer, so a refused upload still lets the dialog close.
            activity.avatarReady = true;
            activity.finishIfReady();
        }

        @Override
        public void onError(int errorCode) {
            activity.avatarReady = true;
            activity.finishIfReady();
        }
    }
}
