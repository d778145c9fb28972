/*
 * Lets a user reset a forgotten password by email using two server calls. getYzm asks the server
 * to mail a verification code and starts a 120-second countdown on the code button; UpdatePassword
 * then sends the email, the code and the new password. The click handlers validate the inputs
 * before either call. Volley callbacks and the background Timer post numbered messages to mHandler
 * (997 countdown tick, 998 change result, 999 code result), which turns them into toasts and
 * button updates. After a successful change, the email and new password are returned to the caller
 * as the activity result, and the activity finishes.
 */
package com.fendelor.fmapgstdt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.Md5Util;
import com.fendelor.fmapgstdt.utils.TintBarUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity {

    private Context mContext;

    LinearLayout mRegistLayout;

    private EditText mRegistEmailEt;
    private EditText mRegistPasswordEt;
    private EditText mRegistPassword1Et;

    private EditText mRegistYzmEt;
    private Button mRegistYzm;
    private Button mRegist;
    private TextView mRegistResultTv;
    ImageView mReturnIV;


    /**
     * Shown as the 999 toast when the code request returns SUCCESS; the failure path builds its
     * own text from the server's msg instead.
     */
    private String succcedmsg = "验证码已经发送到指定邮箱(有效期10分钟)，请查看！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        TintBarUtil.makeStatusBarTransparent(this);

        // Stored once here; click listeners, Volley callbacks and mHandler all use it for toasts
        // and connectivity checks.
        mContext = this;

        // Views must be looked up before InitViewListener attaches listeners to them, otherwise
        // the setOnClickListener calls would hit null fields.
        InitContentView();

        InitViewListener();
    }
    private void InitViewListener() {
        mRegistYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailstr = mRegistEmailEt.getText().toString();
                // Checked before any network work, so an invalid address only shows a toast and
                // leaves the button and the countdown untouched.
                if(emailstr.equals("") || !isEmail(emailstr)){
                    Toast.makeText(mContext,"请输入正确的邮箱地址！",Toast.LENGTH_SHORT).show();
                    return;
                }

                getYzm(emailstr);
            }
        });

        mRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailstr = mRegistEmailEt.getText().toString();
                String yzmstr = mRegistYzmEt.getText().toString();
                String password = mRegistPasswordEt.getText().toString();
                String confirmPassword = mRegistPassword1Et.getText().toString();

                // The email rule from the code button is applied again because the field may have
                // been edited after the code was requested.
                if (emailstr.equals("") || !isEmail(emailstr)){
                    Toast.makeText(mContext, "请输入正确的邮箱地址！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (yzmstr.equals("")){
                    Toast.makeText(mContext,"请输入验证码！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The checks stop at the first failure, so only one problem is reported; for
                // example, an empty code with mismatched passwords reports only the missing code.
                if (password.equals("") || confirmPassword.equals("")){
                    Toast.makeText(mContext,"请输入登录密码！",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!password.equals(confirmPassword)){
                    Toast.makeText(mContext,"确认密码不一致！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Receives the password exactly as typed; UpdatePassword transforms it before
                // sending.
                UpdatePassword(emailstr,yzmstr,password);
            }
        });

        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetActivity.this.finish();
            }
        });
    }

    private void InitContentView() {
        mReturnIV = findViewById(R.id.id_toolbar_return);
        mRegistLayout = findViewById(R.id.id_login_registlayout);

        mRegistEmailEt = findViewById(R.id.id_login_registemail);
        mRegistPasswordEt = findViewById(R.id.id_login_registpassword);
        mRegistPassword1Et = findViewById(R.id.id_login_registpassword1);
        mRegistYzmEt = findViewById(R.id.id_login_registyzm);
        mRegistYzm = findViewById(R.id.id_login_registyzmget);
        mRegistResultTv = findViewById(R.id.id_login_regist_result);
        // Start state of the code button; when a countdown ends, mHandler restores exactly this
        // enabled state and text.
        mRegistYzm.setEnabled(true);
        mRegistYzm.setText("获取验证码");

        mRegist = findViewById(R.id.id_login_regist);
    }

    private void InitRegiser(int flag){
        if(flag == 0){
            mRegistLayout.setVisibility(View.VISIBLE);
            mRegistResultTv.setVisibility(View.GONE);
        }else{
            mRegistLayout.setVisibility(View.GONE);
            mRegistResultTv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Seconds left on the countdown; written by the Timer thread and read by mHandler on the main
     * thread.
     */
    int num = 120;
    /**
     * Replaced in getYzm on every request; onDestroy cancels whichever Timer is current.
     */
    Timer timer = new Timer();
    // 计时器任务
    TimerTask timeTask = new TimerTask() {
        public void run() {
            num--;
            mHandler.sendEmptyMessage(997);
            if (num < 0) {
                timer.cancel();
                timer.purge();
            }
        }
    };

    private void getYzm(String email){
        // The offline check comes before the button is disabled, so no countdown starts when there
        // is no network.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            Toast.makeText(mContext,"当前无法连接网络!",Toast.LENGTH_SHORT).show();
            return;
        }

        // 按钮失效 开始计时操作
        mRegistYzm.setEnabled(false);

        // Reset to 120 on each request; ticks start after one second, so the first label shown is
        // "119 秒".
        num = 120;
        // The previous Timer is cancelled and replaced because neither a cancelled Timer nor an
        // already scheduled TimerTask can be scheduled again.
        timer.cancel();
        timer = new Timer();
        // 指定开启任务的时间
        timeTask = new TimerTask() {
            // Runs on the Timer thread once a second; it only decrements and posts 997, leaving
            // the button update to mHandler. At tick 120, num becomes 0 and the handler re-enables
            // the button; tick 121 makes num -1 and cancels the timer.
            public void run() {
                num--;
                mHandler.sendEmptyMessage(997);
                if (num < 0) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        // First run after 1000 ms, then every 1000 ms.
        timer.schedule(timeTask, 1000, 1000);

        // Uri.encode keeps characters such as + or & in the address inside a single query value.
        String url = " https://gansu.tianditu.gov.cn/fmanager/user/getEmail4ChangePassword?emailId="+Uri.encode(email);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A null or empty body is dropped with no message; the countdown keeps running
                // either way.
                if(s != null && !s.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(s);
                        // getString throws JSONException if either key is missing, which leads to
                        // the catch and the generic failure toast.
                        String result = jsonObject.getString("result");
                        String msg = jsonObject.getString("msg");

                        Message message = new Message();
                        message.what = 999;
                        // Only the exact string SUCCESS counts as success; any other result shows
                        // the server's msg after the failure prefix.
                        if(result.equals("SUCCESS")){
                            message.obj = succcedmsg;
                        }else{
                            message.obj = "验证码获取失败:"+msg;
                        }
                        mHandler.sendMessage(message);

                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(mContext,"验证码获取失败!",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown directly because Volley delivers error callbacks on the main thread; the
                // countdown keeps running after a failure.
                Toast.makeText(mContext,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//超时时间，重试次数，退避乘数
        MainApplication.getRequestQueue().add(request);
    }

    private void UpdatePassword(String email,String yzmstr,String password){
        // Nothing is sent when offline; only the toast appears.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            Toast.makeText(mContext,"离线状态，无法修改秘密!",Toast.LENGTH_SHORT).show();
            return;
        }

        String urlFormat = "https://gansu.tianditu.gov.cn/fmanager/user/changePwdByEmail?account=%s&emailText=%s&password=%s";
        // Email and code are URL-encoded. The password goes through Md5Util.md5 and is inserted as
        // returned, so that value, not the typed text, appears in the URL.
        String url = String.format(urlFormat,Uri.encode(email),Uri.encode(yzmstr),Md5Util.md5(password));

        StringRequest request = new StringRequest(Request.Method.GET, url,"UTF-8",new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s != null && !s.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("result");
                        String msg = jsonObject.getString("msg");

                        Message message = new Message();
                        message.what = 998;
                        // This text must match the literal compared in mHandler's 998 branch,
                        // which decides whether to return to the caller.
                        if(result.equals("SUCCESS")){
                            message.obj = "密码修改成功！";
                        }else{
                            message.obj = "密码修改失败:"+msg;
                        }
                        mHandler.sendMessage(message);

                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(mContext,"密码修改失败!",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {//网络错误
                Toast.makeText(mContext,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        MainApplication.getRequestQueue().add(request);
    }

    /**
     * Created during construction on the main thread, so its callback runs there; Timer ticks and
     * network results reach the UI through it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 997:
                    // Reads num when the message is handled, not the value it had when the tick
                    // was posted.
                    if (num > 0) {
                        mRegistYzm.setText(String.format("%d 秒", num));// 显示剩余时间
                    } else {
                        if(mRegistYzm != null) {
                            mRegistYzm.setEnabled(true);
                            mRegistYzm.setText("获取验证码");
                        }
                    }
                    break;
                case 998:
                    String msgstr = message.obj.toString();
                    Toast.makeText(mContext,msgstr,Toast.LENGTH_LONG).show();
                    // Success is recognized by comparing the text with the literal set in
                    // UpdatePassword; any failure text leaves the form open for another try.
                    if (!msgstr.equals("密码修改成功！"))
                        break;

                    // The email and the plain new password go back as "account" and "psw", which
                    // LoginActivity puts into its input fields.
                    Intent intent = new Intent();
                    intent.putExtra("account",mRegistEmailEt.getText().toString());
                    intent.putExtra("psw",mRegistPasswordEt.getText().toString());
                    setResult(RESULT_OK,intent);
                    ForgetActivity.this.finish();
                    break;
                case 999:
                    msgstr = message.obj.toString();
                    Toast.makeText(mContext,msgstr,Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further 997 ticks are posted after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    public boolean isEmail(String strEmail) {
        String regEx = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        return strEmail.matches(regEx);
    }

}
