/*
 * Runs the user profile page: it shows the session's names, opens the capture, my-capture, about
 * and account screens, and lets the user replace the avatar. The avatar path starts in the picture
 * dialog (camera or album), then goes through onActivityResult, DoCrop and the crop result. From
 * there, upload posts the image with OkHttp, updateUserIcon sends the returned file url to the
 * server with Volley, and mHandler shows the outcome on the UI thread and reloads the icon.
 * mUserIconPath first holds the camera file and later the server's file url, and mOutputPath holds
 * the crop target. upload needs mhttpClient, which onViewCreated creates.
 */
package com.fendelor.fmapgstdt.frgment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fendelor.fmapgstdt.AboutActivity;
import com.fendelor.fmapgstdt.ChangeAccountActivity;
import com.fendelor.fmapgstdt.MainActivity;
import com.fendelor.fmapgstdt.MainApplication;
import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.ServiceCaptureActivity;
import com.fendelor.fmapgstdt.ServiceMyCaptureActivity;
import com.fendelor.fmapgstdt.dialog.PictureDialog;
import com.fendelor.fmapgstdt.media.MediaUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.PathHelper;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {

    private LinearLayout mCapturelayout;
    private LinearLayout mMyCapturelayout;
    private LinearLayout mAboutlayout;
    private LinearLayout mAccountlayout;
    private LinearLayout mUserIconlayout;

    private ImageView mReturnIV;
    private ImageView mUserIconIv;
    private TextView mUserNameTv;
    private TextView mUserUNameTv;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; CODE_CAANGE_USERNAME
     * is also reused as the what of every avatar result message sent to mHandler.
     */
    private final int CODE_CAANGE_USERNAME = 999;
    private final int REUESTCODE_CROP = 1002;
    private final int REUESTCODE_PHOTO_ALBUM = 1003;
    /**
     * Set to the camera target file before the camera opens, then overwritten in upload's
     * onResponse with the file url the server returns.
     */
    String mUserIconPath = "";
    /**
     * Destination of the cropped image, chosen and cleared by DoCrop and read back when the crop
     * result arrives.
     */
    String mOutputPath = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TintBarUtil.fitTitleBar(this.getActivity(),view.findViewById(R.id.tool_bar));
        // InitContentView must run first: the listeners set up next dereference the view fields it
        // fills.
        InitContentView(view);
        InitViewListener();
        // upload reads this client, so an upload can only work after the view has been created.
        mhttpClient = new OkHttpClient();
    }

    private void InitViewListener(){
        // The return icon casts the host to MainActivity and asks it to switch to fragment index
        // 0, so this fragment only works inside MainActivity.
        mReturnIV.setOnClickListener(view -> ((MainActivity) getActivity()).transFragment(0));
        mCapturelayout.setOnClickListener(view -> {
            // The capture screens are opened only while a network is connected; otherwise a short
            // toast is shown and nothing starts.
            if(ConnectUtil.isNetworkConnected(getActivity())) {
                startActivity(new Intent(getActivity(), ServiceCaptureActivity.class));
            }else{
                Toast.makeText(getActivity(),"暂未连接网络,请连接!",Toast.LENGTH_SHORT).show();
            }
        });
        mMyCapturelayout.setOnClickListener(view -> {
            if(ConnectUtil.isNetworkConnected(getActivity())) {
                startActivity(new Intent(getActivity(), ServiceMyCaptureActivity.class));
            }else{
                Toast.makeText(getActivity(),"暂未连接网络,请连接!",Toast.LENGTH_SHORT).show();
            }
        });
        mAboutlayout.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        });
        mAccountlayout.setOnClickListener(view -> {
            if(!ConnectUtil.isNetworkConnected(getActivity())){
                Toast.makeText(getActivity(),"离线状态无法修改用户名，请联网后尝试!",Toast.LENGTH_SHORT).show();
                return;
            }
            // The new name comes back in onActivityResult under CODE_CAANGE_USERNAME.
            startActivityForResult(new Intent(getActivity(), ChangeAccountActivity.class), CODE_CAANGE_USERNAME);
        });
        mUserIconIv.setOnClickListener(view -> {
            if(!ConnectUtil.isNetworkConnected(getActivity())){
                Toast.makeText(getActivity(),"离线状态无法修改用户名，请修改头像!",Toast.LENGTH_SHORT).show();
                return;
            }
            PictureDialog pictureDialog = new PictureDialog(getActivity());
            pictureDialog.setCameraOnClickListener(() -> {
                // Camera permission is only checked here, never requested; without it the user
                // just gets a toast.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The file name uses a second-resolution timestamp, so each shot writes a new
                    // file unless two shots fall in the same second.
                    mUserIconPath = FileUtil.getAppPath() + File.separator + "Icon_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    // Request code 1001 is the literal matched by case 1001 in onActivityResult.
                    MediaUtil.dispatchTakePictureIntent(getContext(), mUserIconPath, 1001);
                }
                else
                {
                    Toast.makeText(getContext(), "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                }
            });
            pictureDialog.setPhotoAlbumOnClickListener(() -> {
                MediaUtil.dispatchTakePhotoAlbumIntent(getContext(), REUESTCODE_PHOTO_ALBUM);
            });
            pictureDialog.show();
        });
    }

    private void InitContentView(View rootview){
        mUserIconIv = rootview.findViewById(R.id.id_user_icon);
        mReturnIV = rootview.findViewById(R.id.id_toolbar_return);
        mUserNameTv = rootview.findViewById(R.id.id_user_name);
        mUserNameTv.setText(GlobalStateUtil.getName());
        mUserUNameTv = rootview.findViewById(R.id.id_user_uname);
        mUserUNameTv.setText(GlobalStateUtil.getUName());
        mCapturelayout = rootview.findViewById(R.id.id_user_capture_layout);
        mMyCapturelayout = rootview.findViewById(R.id.id_user_mycapture_layout);
        mAboutlayout = rootview.findViewById(R.id.id_user_about_layout);
        mAccountlayout = rootview.findViewById(R.id.id_user_user_layout);
        mUserIconlayout = rootview.findViewById(R.id.id_user_usericon_layout);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results skip every case but are still passed to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CAANGE_USERNAME:
                    // ChangeAccountActivity returns the new name in the "username" extra; it is
                    // shown and also written into the shared user item and the session name
                    // that the page and the uploads read.
                    String username = intent.getStringExtra("username");
                    this.mUserUNameTv.setText(username);
                    MainApplication.getUserItem().username = username;
                    GlobalStateUtil.setUName(username);
                    break;
                case 1001: {
                    // The camera can report RESULT_OK without writing the file, so the crop starts
                    // only when the target file really exists.
                    if (new File(mUserIconPath).exists()) {
                        DoCrop(mUserIconPath);
                    }
                }
                break;
                case REUESTCODE_PHOTO_ALBUM: {
                    if (intent != null) {
                        Uri uri = intent.getData();
                        // The album gives a content Uri; it is turned into a file path because
                        // DoCrop and upload both take a File.
                        String path = PathHelper.getRealPathFromUri(getContext(), uri);
                        if(new File(path).exists()) {
                            DoCrop(path);
                        }
                    }

                }
                break;
                case REUESTCODE_CROP:
                    if (new File(mOutputPath).exists()) {
                        // The cropped image is shown locally at once, before the upload and the
                        // server update finish.
                        Glide.with(getContext()).load(mOutputPath).into(mUserIconIv);
                        upload(new File(mOutputPath));
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void DoCrop(String path){
        File file = new File(path);
        // Uses the generic crop action; whether any app handles it depends on the device, which is
        // checked before starting.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //Android 7.0 及以上，裁剪结果输出到公共图片目录
        if (Build.VERSION.SDK_INT >= 24) {
            mOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "crop_image.jpg";
            if (new File(mOutputPath).exists()) {
                new File(mOutputPath).delete();
            }
        } else {
            mOutputPath = FileUtil.getAppPath() + File.separator + "crop_image.jpg";
            if (new File(mOutputPath).exists()) {
                new File(mOutputPath).delete();
            }
        }
        intent.setDataAndType(FileUtil.getUriForFile(this.getContext(), file), "image/*");
        intent.putExtra("crop", "true");
        // aspectX/aspectY 1:1 with outputX/outputY 300 ask for a square 300 by 300 avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(this.getContext(), new File(mOutputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Every activity that can handle the crop intent is granted read and write access to the
        // output Uri, so whichever one the user picks can write the result file.
        List<ResolveInfo> resInfoList = this.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.getActivity().grantUriPermission(packageName, FileUtil.getUriForFile(this.getContext(), new File(mOutputPath)), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Without a crop app the original, uncropped image is displayed and uploaded directly.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(intent, REUESTCODE_CROP);
        } else {
            Glide.with(getContext()).load(path).into(mUserIconIv);
            upload(new File(path));
        }
    }

    /**
     * Refreshes the account name, user name and avatar from the application's user item; nothing
     * changes when there is no user item or its picUrl is empty.
     */
    public void updateLoginInfo()
    {
        if(MainApplication.getUserItem()!=null &&
                !MainApplication.getUserItem().picUrl.equals("")){
            mUserNameTv.setText(MainApplication.getUserItem().account);
            mUserUNameTv.setText(MainApplication.getUserItem().username);
            // The avatar address is the fixed server base plus the relative picUrl, passed through
            // rewriteUrl before loading.
            Uri uri = Uri.parse(MainApplication.rewriteUrl("https://gansu.tianditu.gov.cn/fmanager/"+MainApplication.getUserItem().picUrl));
            Glide.with(getContext()).load(uri).into(mUserIconIv);
        }
    }

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * fragment; the OkHttp callbacks post here so that Toast and Glide run on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // msg.obj holds the text to show; after the toast the icon is reloaded from picUrl,
            // which shows the new image only if updateUserIcon stored it.
            if(msg.what == CODE_CAANGE_USERNAME){
                Toast.makeText(UserFragment.this.getContext(), msg.obj.toString(),Toast.LENGTH_LONG).show();
                if(MainApplication.getUserItem()!=null &&
                        !MainApplication.getUserItem().picUrl.equals("")){
                    Uri uri = Uri.parse(MainApplication.rewriteUrl("https://gansu.tianditu.gov.cn/fmanager/"+MainApplication.getUserItem().picUrl));
                    Glide.with(UserFragment.this.getContext()).load(uri).into(mUserIconIv);
                }
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });
    OkHttpClient mhttpClient=null;


    /**
     * Sends the image as a multipart form field named "file" with the file's own name,
     * asynchronously, to the icon upload url.
     */
    void upload(File file) {
        MediaType IMAGE = MediaType.parse("image/jpg");
        RequestBody body = RequestBody.create(IMAGE, file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body)
                .build();
        Request request = new Request.Builder()
                .url(WebUrlUtil.getUserIconLoadUrl())
                .post(requestBody)
                .build();
        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "onFailure: " + e.getMessage());
                // Runs on an OkHttp worker thread, so the failure text is handed to mHandler
                // instead of being shown here.
                mHandler.obtainMessage(CODE_CAANGE_USERNAME, "头像上传失败!").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a JSON reply with result SUCCESS goes further; any other result is ignored
                // without a message, and a non-JSON body ends in the caught JSONException.
                String responseStr = response.body().string();
                try {
                    JSONObject obj = new JSONObject(responseStr);
                    if(obj.has("result")){
                        if(obj.getString("result").equals("SUCCESS")){
                            JSONObject dataobj = obj.getJSONObject("data");
                            // The server's file url replaces the camera path and is then
                            // registered for the user by updateUserIcon.
                            mUserIconPath = dataobj.getString("fileurl");
                            updateUserIcon(mUserIconPath);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateUserIcon(String userIconPath) {
        // Both values are put into the query string by String.format without encoding, e.g. picUrl
        // "a/b.jpg" and id 7 give "...?picUrl=a/b.jpg&id=7".
        String url = String.format("https://gansu.tianditu.gov.cn/fmanager/user/updateUserPicUrl2?picUrl=%s&id=%s",userIconPath, GlobalStateUtil.getUserId());
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, "UTF-8",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty reply is dropped silently, with no toast.
                        if (response == null || response.equals(""))
                            return;

                        try {
                            JSONObject map = new JSONObject(response);
                            // A missing "result" or "msg" key throws, so no message is sent and
                            // the user sees nothing.
                            String result = map.getString("result");
                            String msg = map.getString("msg");
                            Message message = new Message();
                            message.what = CODE_CAANGE_USERNAME;
                            if(result.equals("SUCCESS")){
                                // picUrl is updated only on SUCCESS; on failure the handler
                                // reloads the previous avatar.
                                MainApplication.getUserItem().picUrl = userIconPath;
                                message.obj = "头像更新成功！";
                            }else{
                                message.obj = "头像更新失败:"+msg;
                            }
                            mHandler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers errors on the main thread, so the error text is toasted here
                // directly.
                Toast.makeText(UserFragment.this.getContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        MainApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Returns a copy scaled by ratio on both axes, or null when origin is null; e.g. 600 by 400
     * with ratio 0.5 gives 300 by 200.
     */
    public Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        // The matrix scales the whole source rectangle; passing false as the filter flag skips
        // bilinear filtering.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
    }
}
