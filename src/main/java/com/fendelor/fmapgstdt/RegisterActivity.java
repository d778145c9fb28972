/*
 * Registers a new account by email, with a chosen organization and an optional profile photo. On
 * start it loads a three-level organization tree into mDataprovinces, which feeds an AddressPicker
 * whose choice is turned back into an organization id by getDeartment. The code button sends the
 * email to the server and starts a 120-second countdown driven by a Timer that posts ticks to
 * mHandler. A camera photo is uploaded through OkHttp, and the returned URL is kept in
 * mServiceUserIconPath. The register button posts all fields as JSON. Network results reach the UI
 * as mHandler message codes: 997 for ticks, 998 for registration, 999 for code requests and 666
 * for upload failure.
 */
package com.fendelor.fmapgstdt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.qqtheme.framework.picker.AddressPicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fendelor.fmapgstdt.media.MediaUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.Md5Util;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a successful registration this activity finishes with RESULT_OK and returns the email under
 * "account" and the typed password under "psw", so the caller can log in with them.
 */
public class RegisterActivity extends AppCompatActivity {
    private Context mContext;
    private EditText mRegistEmailEt;
    private EditText mRegistPasswordEt;
    private EditText mRegistYzmEt;
    private TextView mRegistUnitEt;
    private Button mRegistYzm;
    private Button mRegist;
    private TextView mRegistResultTv;
    /**
     * Text shown through message 999 when the server accepts the code request for the email.
     */
    private String succcedmsg = "验证码已经发送到指定邮箱(有效期10分钟)，请查看！";
    ImageView mReturnIV;
    LinearLayout mRegistLayout;
    /**
     * Province, city and county tree filled only by InitViewData. It stays empty until that
     * response arrives, and while it is empty, clicks on the organization field do nothing.
     */
    ArrayList<AddressPicker.Province> mDataprovinces = new ArrayList<>();
    Timer timer = new Timer();
    /**
     * Each tick lowers num and posts 997. Once num drops below zero the timer cancels itself.
     * getYzm installs a fresh task of the same shape on every request.
     */
    TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            num--;
            mHandler.sendEmptyMessage(997);
            if (num < 0) {
                timer.cancel();
                timer.purge();
            }
        }
    };
    /**
     * Seconds left in the countdown. From 120, the 120th tick brings it to 0 and the handler
     * re-enables the button. One more tick takes it to -1 and stops the timer.
     */
    int num = 120;
    ImageView mUserIcon,mDepartSel;
    OkHttpClient mhttpClient = null;
    /**
     * Local file the camera writes to; request code 1 in onActivityResult reads the same path.
     */
    String mUserIconPath = "";
    /**
     * Server URL of the uploaded photo, sent as picUrl. It stays empty until an upload succeeds,
     * and registration does not require it.
     */
    String mServiceUserIconPath = "";
    /**
     * Organization id from getDeartment. While it is empty, the register button refuses to
     * proceed.
     */
    String mServiceUserDeaprtment = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one passed to MediaUtil.dispatchTakePictureIntent. The
        // existence check skips the upload when the camera produced no file.
        if (resultCode == RESULT_OK && requestCode == 1) {
            File file = new File(mUserIconPath);
            if (file.exists()) {
                Glide.with(mContext).load(mUserIconPath).into(mUserIcon);
                upload(file);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TintBarUtil.makeStatusBarTransparent(this);
        // The order matters: mContext and the client must exist before the listeners use them, and
        // the views must be found before InitViewListener attaches handlers to them.
        mContext = this;
        mhttpClient = new OkHttpClient();
        InitContentView();
        InitViewListener();
        InitViewData();
    }
    /**
     * Fetches the organization tree with a GET and copies each level's orgName and id into
     * Province, City and County objects, nesting through each "children" array.
     */
    private void InitViewData(){
        StringRequest orgsRequest = new StringRequest(com.android.volley.Request.Method.GET,
                "https://gansu.tianditu.gov.cn/fmanager/org/getAllOrgs",
                "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body leaves mDataprovinces empty, so the organization picker
                        // never opens.
                        if ((response == null) || (response.equals("")))
                            return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            String msg = obj.getString("msg");
                            // Only a SUCCESS result fills the tree; any other result is dropped
                            // without a message.
                            if (result.equals("SUCCESS")) {
                                JSONArray jsonarray = obj.getJSONArray("data");
                                // Provinces and cities must carry a "children" array. If one is
                                // missing, JSONException ends parsing: provinces already added
                                // stay, and the one being built is lost.
                                for (int i = 0; i < jsonarray.length(); i++) {// 省级
                                    AddressPicker.Province province = new AddressPicker.Province();
                                    JSONObject jsonProObj = jsonarray.getJSONObject(i);
                                    String provinceName = jsonProObj.getString("orgName");
                                    String provinceId = jsonProObj.getString("id");
                                    province.setAreaName(provinceName);
                                    province.setAreaId(provinceId);
                                    JSONArray jsonCitarray = jsonProObj.getJSONArray("children"); //地级
                                    ArrayList<AddressPicker.City> cities = new ArrayList<>();
                                    for (int s=0;s<jsonCitarray.length();s++){
                                        AddressPicker.City city = new AddressPicker.City();
                                        JSONObject jsonCitObj = jsonCitarray.getJSONObject(s);
                                        String cityName = jsonCitObj.getString("orgName");
                                        String cityId = jsonCitObj.getString("id");
                                        city.setAreaName(cityName);
                                        city.setAreaId(cityId);

                                        JSONArray jsonCounarray = jsonCitObj.getJSONArray("children"); //县级
                                        ArrayList<AddressPicker.County> countys = new ArrayList<>();
                                        for (int t=0;t<jsonCounarray.length();t++){
                                            AddressPicker.County county = new AddressPicker.County();
                                            JSONObject jsonCountObj = jsonCounarray.getJSONObject(t);
                                            String countyName = jsonCountObj.getString("orgName");
                                            String countyId = jsonCountObj.getString("id");
                                            county.setAreaName(countyName);
                                            county.setAreaId(countyId);
                                            countys.add(county);
                                        }
                                        city.setCounties(countys);
                                        cities.add(city);
                                    }
                                    province.setCities(cities);
                                    mDataprovinces.add(province);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // Uses the app-wide Volley queue, which delivers this listener on the main thread, so the
        // toast and list writes need no handler.
        MainApplication.getRequestQueue().add(orgsRequest);
    }
    private void InitViewListener() {
        mRegistYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailID = mRegistEmailEt.getText().toString();
                // An empty string fails isEmail as well; the explicit check just short-circuits
                // the regex.
                if (mailID.equals("")||(!isEmail(mailID))) {
                    Toast.makeText(mContext,"请输入正确的邮箱地址！",Toast.LENGTH_SHORT).show();
                    return;
                }
                getYzm(mailID);
            }
        });
        mRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailID = mRegistEmailEt.getText().toString();
                String yzm = mRegistYzmEt.getText().toString();
                String psw = mRegistPasswordEt.getText().toString();
                // The checks run in this order: email, organization, code, password. The first
                // failure shows its toast and stops.
                if (mailID.equals("")||(!isEmail(mailID))) {
                    Toast.makeText(mContext,"请输入正确的邮箱地址！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mServiceUserDeaprtment.equals("")){
                    Toast.makeText(mContext,"请选择所属机构！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yzm.equals("")) {
                    Toast.makeText(mContext,"请输入验证码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (psw.equals("")) {
                    Toast.makeText(mContext,"请输入登录密码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                register(mailID,yzm,psw);
            }
        });
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is only checked here. Without it the user sees a toast and
                // no picture is taken.
                int permission = ActivityCompat.checkSelfPermission(mContext,
                        "android.permission.CAMERA");
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    // The file name comes from the current time to the second, so two shots in the
                    // same second reuse one file.
                    mUserIconPath = FileUtil.getAppPath() + File.separator + "Icon_" +
                            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    MediaUtil.dispatchTakePictureIntent(mContext,mUserIconPath,1);
                }
                else{
                    Toast.makeText(mContext, "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // One listener serves both the organization text and its icon, so either opens the same
        // picker.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataprovinces.size() > 0) {
                    AddressPicker picker = new AddressPicker(RegisterActivity.this, mDataprovinces);
                    picker.setSelectedItem("甘肃省", "兰州市", "城关区");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            mRegistUnitEt.setText(province + city + county);
                            // The displayed text is the three names joined, and the stored value
                            // is the id that getDeartment resolves from them.
                            mServiceUserDeaprtment = getDeartment(province,city,county);
                        }
                    });
                    picker.show();
                }
            }
        };
        mRegistUnitEt.setOnClickListener(listener);
        mDepartSel.setOnClickListener(listener);
    }
    /**
     * Walks the tree by name and returns the deepest matching id. If the province matches but the
     * city does not, the province's id comes back. With no province match the result is "". The
     * loops never break, so on duplicate names the last match wins.
     */
    private String getDeartment(String province, String city, String county){
        String id = "";
        for (int s =0;s<mDataprovinces.size();s++){
            AddressPicker.Province provinceItem = mDataprovinces.get(s);
            String cPro = provinceItem.getAreaName();
            if (cPro.equals(province)){
                id = provinceItem.getAreaId();
                ArrayList<AddressPicker.City> cities = provinceItem.getCities();
                for (int g=0;g<cities.size();g++){
                    AddressPicker.City cityItem = cities.get(g);
                    String cCity = cityItem.getAreaName();
                    if(cCity.equals(city)){
                        id = cityItem.getAreaId();
                        ArrayList<AddressPicker.County> counties = cityItem.getCounties();
                        for (int l=0;l<counties.size();l++){
                            AddressPicker.County countyItem = counties.get(l);
                            String cCounty = countyItem.getAreaName();
                            if (cCounty.equals(county)){
                                id = countyItem.getAreaId();
                            }
                        }
                    }
                }
            }
        }
        return id;
    }
    /**
     * The code button starts enabled with its default label, the same state the handler restores
     * when the countdown ends.
     */
    private void InitContentView() {
        mUserIcon = findViewById(R.id.id_user_icon);
        mReturnIV = findViewById(R.id.id_toolbar_return);
        mRegistLayout = findViewById(R.id.id_login_registlayout);
        mRegistEmailEt = findViewById(R.id.id_login_registemail);
        mRegistPasswordEt = findViewById(R.id.id_login_registpassword);
        mRegistYzmEt = findViewById(R.id.id_login_registyzm);
        mRegistUnitEt = findViewById(R.id.id_login_registunit);
        mRegistYzm = findViewById(R.id.id_login_registyzmget);
        mRegistResultTv = findViewById(R.id.id_login_regist_result);
        mRegistYzm.setEnabled(true);
        mRegistYzm.setText("获取验证码");
        mRegist = findViewById(R.id.id_login_regist);
        mDepartSel = findViewById(R.id.id_user_departsel);
    }
    /**
     * Type 0 shows the form and hides the result text. Any other value swaps the two.
     */
    private void InitRegiser(int type){
        if (type==0){
            mRegistLayout.setVisibility(View.VISIBLE);
            mRegistResultTv.setVisibility(View.GONE);
        }
        else {// type 1
            mRegistLayout.setVisibility(View.GONE);
            mRegistResultTv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Built during construction on the main thread, so it processes messages there. The Timer
     * thread and the OkHttp callback post to it instead of touching views directly.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 997: {
                    // The handler reads num when it processes the message, not when the tick
                    // posted it, so it shows the latest value.
                    if (num>0)
                        mRegistYzm.setText(String.format("%d 秒",num));
                    else {
                        if (mRegistYzm != null) {
                            mRegistYzm.setEnabled(true);
                            mRegistYzm.setText("获取验证码");
                        }
                    }
                    break;
                }
                case 998: {
                    String str = msg.obj.toString();
                    // This must stay identical to the success text set in register's listener,
                    // because the comparison decides between finishing and staying on the form.
                    if (str.equals("注册成功！")){
                        InitRegiser(1);
                        mRegistResultTv.setText(String.format("账户[%s]注册成功",mRegistEmailEt.getText().toString()));
                    }
                    Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                    if (!str.equals("注册成功！"))
                        break;
                    // Only the success path reaches here; every failure breaks out earlier, so the
                    // form stays open for another try.
                    Intent intent = new Intent();
                    intent.putExtra("account",mRegistEmailEt.getText().toString());
                    intent.putExtra("psw",mRegistPasswordEt.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case 999: {
                    String str = msg.obj.toString();
                    Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                    break;
                }
                case 666: {
                    Toast.makeText(mContext, "头像上传失败!", Toast.LENGTH_LONG).show();
                    break;
                }
            }
            return false;
        }
    });
    private void getYzm(String email) {
        // The check comes before the button is disabled, so with no network the countdown never
        // starts.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "当前无法连接网络!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A cancelled Timer cannot be rescheduled, so the old one is cancelled and a new Timer and
        // task replace it. A second request therefore restarts the count at 120 instead of running
        // two countdowns.
        mRegistYzm.setEnabled(false);
        num = 120;
        timer.cancel();
        timer = new Timer();
        timeTask = new TimerTask() {
            @Override
            public void run() {
                num--;
                mHandler.sendEmptyMessage(997);
                if (num < 0) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        // The first tick comes after one second and later ticks every second.
        timer.schedule(timeTask, 1000, 1000);
        // Uri.encode escapes characters such as '+' or '@', so the email survives as one query
        // value.
        String url = " https://gansu.tianditu.gov.cn/fmanager/user/checkEmail?emailId=" + Uri.encode(email);
        StringRequest codeRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if ((response == null) || (response.equals("")))
                            return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            String msg = obj.getString("msg");
                            Message message = new Message();
                            message.what = 999;
                            // Success and failure both go out as 999, which only shows a toast.
                            // The countdown keeps running either way.
                            if (result.equals("SUCCESS")){
                                message.obj = succcedmsg;
                            }
                            else
                                message.obj = "验证码获取失败:"+msg;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // A 30-second timeout and one retry with Volley's DefaultRetryPolicy.
        codeRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
        MainApplication.getRequestQueue().add(codeRequest);
    }
    private void register(String account,String yzm,String psw) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "当前无法连接网络!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The JSON is built by hand. JSONObject.quote adds quotes and escapes each value, so
        // quotes or backslashes in input cannot break the structure. The password is sent as the
        // Md5Util.md5 result, not as typed.
        String params = "{\n" +
                "            \"account\": "+JSONObject.quote(account)+",\n" +
                "                \"emailText\": "+JSONObject.quote(yzm)+" ,\n" +
                "                \"password\": "+JSONObject.quote(Md5Util.md5(psw))+" ,\n" +
                "                \"picUrl\": "+JSONObject.quote(mServiceUserIconPath)+" ,\n" +
                "                \"orgId\": "+JSONObject.quote(mServiceUserDeaprtment)+"\n" +
                "        }";
        String url = "https://gansu.tianditu.gov.cn/fmanager/user/addEmailUser";
        StringRequest registerRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if ((response == null) || (response.equals("")))
                            return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            String msg = obj.getString("msg");
                            Message message = new Message();
                            message.what = 998;
                            if (result.equals("SUCCESS")){
                                message.obj = "注册成功！";
                            }
                            else
                                message.obj = "注册失败:"+msg;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }) {
            // Overriding getBody and getBodyContentType makes Volley send this raw JSON instead of
            // form-encoded params. getBytes() uses the platform default charset.
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MainApplication.getRequestQueue().add(registerRequest);
    }
    @Override
    protected void onDestroy() {
        // Stops pending ticks so that no 997 messages arrive after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
    public boolean isEmail(String str) {
        String REGEX = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-z"
                + "A-Z]{2,7}$";
        return str.matches(REGEX);
    }
    /**
     * Posts the photo as the multipart field "file". OkHttp runs these callbacks on a background
     * thread, so failure is sent through mHandler as 666.
     */
    void upload(File file) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(WebUrlUtil.getUserIconLoadUrl())
                .post(multipartBody)
                .build();

        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "onFailure: ");
                mHandler.sendEmptyMessage(666);
            }
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The URL is stored only when result is SUCCESS and data has fileurl; anything
                // else keeps the earlier value. If registration is sent before this response
                // arrives, picUrl goes out empty.
                String str = response.body().string();
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.has("result")) {
                        String result = obj.getString("result");
                        if (result.equals("SUCCESS")){
                            JSONObject objdata = obj.getJSONObject("data");
                            mServiceUserIconPath = objdata.getString("fileurl");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
