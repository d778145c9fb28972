/*
 * Lets the user enter a new account name and sends it to the server as a GET request through the
 * app's shared Volley queue. The click listener rejects an empty name. UpdateUserName checks
 * connectivity, builds the query and parses the JSON reply, then hands the outcome to mHandler as
 * a Message. The handler shows a toast and, on success, returns the new name to the caller in a
 * "username" extra with RESULT_OK before closing the screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountActivity extends AppCompatActivity {
    ImageView mReturnIV;
    private Context mContext;

    private String succcedmsg = "验证码已经发送到指定邮箱(有效期10分钟)，请查看！";
    LinearLayout mRegistLayout;
    private EditText mUserNameEt;
    private TextView mRegistResultTv;
    private Button mRegist;

    /**
     * Bound to the looper of the thread that constructs the activity. Returning false lets
     * Handler.handleMessage run as well, and that does nothing for a plain Handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Success: the name that was sent comes with the message, whatever the edit box
                // holds by now.
                case 998: {
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();

                    //正确的操作当前activity
                    Intent intent = new Intent();
                    intent.putExtra("username", msg.getData().getString("username"));
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
                // On failure only the toast is shown, and the screen stays open for another
                // attempt.
                case 999: {
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changuser);

        TintBarUtil.makeStatusBarTransparent(this);
        mContext = this;

        InitContentView();
        InitViewListener();
    }

    private void InitViewListener() {
        mRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mUserNameEt.getText().toString();
                // Only the exact empty string is rejected. A name made only of spaces is sent to
                // the server as typed.
                if(username.equals("")){
                    Toast.makeText(mContext,"请输入新账户名！",Toast.LENGTH_SHORT).show();
                    return;
                }
                UpdateUserName(username);
            }
        });

        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void InitContentView() {
        mReturnIV = findViewById(R.id.id_toolbar_return);
        mRegistLayout = findViewById(R.id.id_login_registlayout);
        mUserNameEt = findViewById(R.id.id_login_registemail);
        mRegistResultTv = findViewById(R.id.id_login_regist_result);
        mRegist = findViewById(R.id.id_login_regist);
    }

    private void UpdateUserName(String username){
        // The offline check runs before any request is built, so no Volley error toast appears in
        // that case.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "离线状态，无法修改用户名!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is URL-encoded so that characters such as & or spaces stay inside the
        // parameter. The stored user id is inserted as it is.
        String url = String.format("https://gansu.tianditu.gov.cn/fmanager/user/updateUsername2?username=%s&id=%s",
                Uri.encode(username), GlobalStateUtil.getUserId());
        StringRequest request=new StringRequest(Request.Method.GET,
                url, "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A null or empty body is dropped with no feedback to the user.
                        if(s==null||s.equals("")){
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            String result = jsonObject.getString("result");
                            // Both keys are read before the result is checked. A reply without
                            // "msg" therefore throws here even on success, ends in the catch and
                            // sends no message.
                            String msg = jsonObject.getString("msg");
                            Message message = new Message();
                            if (result.equals("SUCCESS")) {
                                message.obj = "用户名修改成功！";
                                message.what = 998;
                                // The name captured when the request was built travels in the
                                // message's Bundle.
                                message.getData().putString("username", username);
                            }else{
                                message.obj="用户名修改失败:" + msg;
                                message.what = 999;
                            }
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures appear only as a short toast of the error's message.
                Toast.makeText(mContext,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs asynchronously, and the listeners above are called later.
        MainApplication.getRequestQueue().add(request);
    }

    public boolean isEmail(String email) {
        String check = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        return email.matches(check);
    }
}
