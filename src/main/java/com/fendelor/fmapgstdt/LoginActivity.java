/*
 * Signs a user in against the remote server and returns RESULT_OK to the screen that launched it.
 * The login button checks for empty fields and a network connection; Login then posts a JSON body
 * with the account and the Md5Util.md5 form of the password. On SUCCESS, the returned user fields
 * are stored in MainApplication, GlobalStateUtil and SPUtil before the screen finishes. Failures
 * become text posted to mHandler as HADLER_TIP toasts. The register and forgot-password buttons
 * open RegisterActivity and ForgetActivity for a result, and the account and password they return
 * are filled into the input fields.
 */
package com.fendelor.fmapgstdt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.Md5Util;
import com.fendelor.fmapgstdt.utils.SPUtil;
import com.fendelor.fmapgstdt.utils.StringUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;

    LinearLayout mLoginLayout;

    private EditText mUserNameEt;
    private EditText mPassWordEt;
    Button mLogin;

    private TextView mRegisterBt;
    private TextView mFogetPswBt;

    /**
     * Request codes tell onActivityResult which screen returned; both are handled the same way.
     */
    private final int CODE_GET_NEWUSER = 9999;
    private final int CODE_GET_CHANGEPSW = 9998;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as the user backing out, leave the fields unchanged;
        // on RESULT_OK, data is read without a null check.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case CODE_GET_NEWUSER:
                    String account = data.getStringExtra("account");
                    String psw = data.getStringExtra("psw");
                    mUserNameEt.setText(account);
                    mPassWordEt.setText(psw);
                    break;
                // Same handling as for registration: both fields are filled so the user can sign
                // in right away with the changed password.
                case CODE_GET_CHANGEPSW:
                    account = data.getStringExtra("account");
                    psw = data.getStringExtra("psw");
                    mUserNameEt.setText(account);
                    mPassWordEt.setText(psw);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TintBarUtil.makeStatusBarTransparent(this);

        // Must be set before InitContentView, which passes it to SPUtil.
        mContext = this;

        InitContentView();

        InitViewListener();
    }

    private void InitViewListener() {
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String usernamestr = mUserNameEt.getText().toString();
                // The checks run in this order, so an empty username is reported even when the
                // network is down.
                if(usernamestr.equals("")){
                    Toast.makeText(mContext,"用户名为空!",Toast.LENGTH_SHORT).show();
                    return;
                }

                String passwordstr = mPassWordEt.getText().toString();
                if(passwordstr.equals("")){
                    Toast.makeText(mContext,"密码为空!",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!ConnectUtil.isNetworkConnected(mContext)){
                    Toast.makeText(mContext,"离线状态无法登录，请联网后尝试!",Toast.LENGTH_SHORT).show();
                    return;
                }

                Login(usernamestr,passwordstr);
            }
        });

        mRegisterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ConnectUtil.isNetworkConnected(mContext)){
                    Toast.makeText(mContext,"离线状态无法注册，请联网后尝试!",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                // The outcome comes back through onActivityResult with CODE_GET_NEWUSER.
                startActivityForResult(intent,CODE_GET_NEWUSER);
            }
        });

        mFogetPswBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    Toast.makeText(mContext,"离线状态无法找回密码，请联网后尝试!",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(LoginActivity.this,ForgetActivity.class);
                startActivityForResult(intent,CODE_GET_CHANGEPSW);
            }
        });
    }

    private void InitContentView() {

        mLoginLayout = findViewById(R.id.id_login_loginlayout);

        mRegisterBt = findViewById(R.id.id_login_register);
        mFogetPswBt = findViewById(R.id.id_bt_forgetpsw);

        mUserNameEt = findViewById(R.id.id_login_username);
        mPassWordEt = findViewById(R.id.id_login_password);

        // The fields are prefilled from saved preferences. A successful login saves the password
        // as an empty string, so after that the password field starts empty.
        String username = SPUtil.get(mContext,"username","").toString();
        String password = SPUtil.get(mContext,"password","").toString();
        mUserNameEt.setText(username);
        mPassWordEt.setText(password);

        mLogin = findViewById(R.id.id_login_login);
        mLoginLayout.setVisibility(View.VISIBLE);
    }

    /*登录 进入主页面*/
    private void Login(String finalSUserName,String sPassWord) {
        // Returns silently, unlike the click handler, which shows a toast for the same condition.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            return ;
        }

        /*获取登录请求访问的URL*/
        String getTokenUrl = "https://gansu.tianditu.gov.cn/fmanager/nuserlogin/nUserLogin";

        /*登录请求的JSON请求体*/
        String loginstr = "{\n" +
                "\"account\": "+JSONObject.quote(finalSUserName)+", \n" +
                "\"password\": \""+ Md5Util.md5(sPassWord)+"\" \n" +
                "}";

        // The body is built by hand. The account goes through JSONObject.quote, which adds the
        // surrounding quotes and escapes characters (ab"c becomes "ab\"c"); the md5 value is
        // placed inside literal quotes without escaping.
        StringRequest getToken = new StringRequest(Request.Method.POST, getTokenUrl,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s != null && !s.equals("")){
                    try{
                        JSONObject responjson = new JSONObject(s);

                        // A response with no result key at all is reported as wrong credentials,
                        // not as a parse error.
                        if(responjson.has("result")){
                            if("SUCCESS".equals(responjson.getString("result"))){
                                // Each getString throws JSONException if its field is missing;
                                // this skips all of the saving below and shows the parse-error tip
                                // instead.
                                JSONObject jsondata = responjson.getJSONObject("data");
                                String id = jsondata.getString("id");
                                String account = jsondata.getString("account");
                                String salt = jsondata.getString("salt");
                                String username = jsondata.getString("userName");
                                String picUrl = jsondata.getString("picUrl");
                                String orgId = jsondata.getString("orgId");

                                UserItem useritem = new UserItem();
                                useritem.id = StringUtil.getString(id,"");
                                useritem.account = StringUtil.getString(account,"");
                                useritem.salt = StringUtil.getString(salt,"");
                                useritem.username = StringUtil.getString(username,"");
                                useritem.picUrl = StringUtil.getString(picUrl,"");
                                useritem.orgId = StringUtil.getString(orgId,"");
                                // The user item, preferences and GlobalStateUtil are all set
                                // before handLogin runs, so the caller sees them in place when it
                                // receives RESULT_OK.
                                MainApplication.setUserItem(useritem);

                                // The typed username, not the account from the response, is saved
                                // for prefilling, and the saved password is cleared.
                                SPUtil.put(mContext,"username", finalSUserName);
                                SPUtil.put(mContext,"password", "");

                                GlobalStateUtil.setName(account);
                                // The salt field from the response is what gets stored as the
                                // token.
                                GlobalStateUtil.setToken(salt);
                                GlobalStateUtil.setUserId(id);
                                GlobalStateUtil.setUName(username);

                                handLogin();
                            }else{
                                // A non-SUCCESS response without msg throws here and ends in the
                                // parse-error tip.
                                String msg = responjson.getString("msg");
                                Message message = new Message();
                                message.obj = msg;
                                message.what = HADLER_TIP;
                                mHandler.sendMessage(message);
                            }

                        }else {
                            Message message = new Message();
                            message.obj = "用户名或密码错误!";
                            message.what = HADLER_TIP;
                            mHandler.sendMessage(message);
                        }
                    }catch (JSONException e){
                        Message message = new Message();
                        message.obj = "登录返回值解析错误！";
                        message.what = HADLER_TIP;
                        mHandler.sendMessage(message);
                    }
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {//网络错误
                Message message = new Message();
                message.obj = checkError(error);
                message.what = HADLER_TIP;
                mHandler.sendMessage(message);
            }
        }){
            @Override
            public byte[] getBody() {
                /*设置返回类型为byte[],主要是将Body进行转码*/
                return loginstr.getBytes();
            }
            @Override
            public String getBodyContentType() {
                /*设置ContentType为"Content-Type", "application/json"*/
                return "application/json";
            }
        };

        MainApplication.getRequestQueue().add(getToken);
    }

    private void handLogin() {
        // No result intent is attached; the caller only receives RESULT_OK.
        setResult(RESULT_OK);
        LoginActivity.this.finish();
    }

    /**
     * Bound to the main thread at construction; it only handles HADLER_TIP toasts.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){
                case HADLER_TIP:
                    String msgstr = message.obj.toString();
                    Toast.makeText(mContext,msgstr,Toast.LENGTH_LONG).show();
                    break;
            }

            return false;
        }
    });

    /**
     * A constant variable (final with a constant initializer), which is why mHandler's switch can
     * use it as a case label even though it is declared later.
     */
    private final int HADLER_TIP = 1000;
    /*检查异常错误*/
    public String checkError(VolleyError error){
        String volleyErrorStr = "";
        // A null error yields an empty string, which would show an empty toast.
        if(null == error){
            return volleyErrorStr;
        }
        // Subclasses land in their parent's branch; for example, Volley's NoConnectionError
        // extends NetworkError and gets "网络连接错误". Any other type, such as AuthFailureError, falls
        // to the last branch.
        if(error instanceof TimeoutError){
            volleyErrorStr ="网络请求超时";
        }else if(error instanceof ServerError ){
            volleyErrorStr ="服务器异常" ;
        }else if(error instanceof NetworkError){
            volleyErrorStr ="网络连接错误";
        }else if(error instanceof ParseError){
            volleyErrorStr ="数据格式错误" ;
        }else{
            volleyErrorStr ="服务器反馈错误";
        }
        return volleyErrorStr;
    }



}
