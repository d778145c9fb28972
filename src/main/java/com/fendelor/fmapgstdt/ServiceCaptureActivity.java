/*
 * Shows the current user's marker records from a server in a list, and lets each row be opened,
 * edited or deleted. On start and after a successful edit, InitContentData fetches the list over
 * HTTP through the shared Volley queue, rebuilds mServiceItems from the JSON reply, and stores any
 * record the local database lacks. mServiceItems is the list handed to MarkerAdapter, and adapter
 * positions index straight into it. A delete goes to the server first; only an "ok" reply removes
 * the row and its local copy. Every network action first checks connectivity, and the load and the
 * final delete step return with no message when it is off.
 */
package com.fendelor.fmapgstdt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.adapter.MarkerAdapter;
import com.fendelor.fmapgstdt.dao.DictionaryDao;
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.dao.MarkerItem;
import com.fendelor.fmapgstdt.utils.CommonUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the row list, the adapter and both DAOs as fields, because the adapter callbacks, the
 * dialog and the Volley listeners all run after onCreate returns and reach them from there.
 */
public class ServiceCaptureActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate; dialogs, Toasts, DAOs and connectivity checks all
     * use it.
     */
    Context mContext;
    //图元字典集
    DictionaryDao mDictionaryDao;
    //图元数据-标志点
    MarkerDBDao mMarkerDBDao;

    public static final String KEY_LAT_VALUE="KEY_LAT_VALUE";
    public static final String KEY_LON_VALUE="KEY_LON_VALUE";

    RecyclerView mServiceDatasRv;
    MarkerAdapter mMarkerAdapter;
    /**
     * Adapter positions are indexes into this list, so anything that reorders it must also notify
     * the adapter.
     */
    ArrayList<MarkerItem> mServiceItems;
    ImageView mReturnIV;
    LinearLayout mTipLinearlayout;

    /**
     * Builds the list before onCreate, so it already exists when InitContentView hands it to the
     * adapter.
     */
    public ServiceCaptureActivity() {
        mServiceItems = new ArrayList<>();
    }

    /**
     * Only request code 999 with RESULT_OK reloads from the server; 999 is the code onEdit uses,
     * so a cancelled edit leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case 999:
                    //刷新列表
                    InitContentData();
                    break;
            }
        }
    }

    /**
     * The order matters: both DAOs must exist before any reply arrives, and InitContentView must
     * run before InitContentData and IniViewListener, because those use mMarkerAdapter, mReturnIV
     * and the tip layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicecapture);

        mContext=this;
        //根据字典目录确定配置文件

        mDictionaryDao=new DictionaryDao(mContext, FileUtil.getDicPath(mContext));
        // The file name is appended with no separator added, so the task directory string must end
        // with its own separator for datas.db to land inside it.
        mMarkerDBDao=new MarkerDBDao(mContext, FileUtil.getTaskDir()+"datas.db");
        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));

        InitContentView();

        InitContentData();

        IniViewListener();
    }

    /**
     * The three adapter callbacks receive a row position and read the matching item from
     * mServiceItems at the moment of the click.
     */
    private void IniViewListener() {
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMarkerAdapter.setOnItemClickListener(new MarkerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                // The detail screen is started without a result code, so returning from it never
                // triggers a reload.
                Intent serviceIntent=new Intent(mContext, CaptureInfoActivity.class);
                serviceIntent.putExtra("MARKERITEM", mServiceItems.get(pos));
                startActivity(serviceIntent);
            }

            @Override
            public void onEdit(int pos) {
                // Editing opens only when connected; starting it for result 999 makes a RESULT_OK
                // return reload the whole list from the server.
                if( ConnectUtil.isNetworkConnected(mContext))
                {
                    Intent intent=new Intent(mContext, EditCaptureActivity.class);
                    intent.putExtra("MARKERITEM", mServiceItems.get(pos));
                    startActivityForResult(intent, 999);
                }
                else
                {
                    Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDelete(int pos) {
                // The confirmation dialog appears only when connected; offline, the user sees a
                // Toast and nothing is sent.
                if( ConnectUtil.isNetworkConnected(mContext))
                {
                    //删除确认对话框
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("确定要删除此反馈吗？");
                    //设置正面按钮
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delMarkerByNet(pos);
                        }
                    });
                    //设置反面按钮
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    //生成dialog
                    AlertDialog dialog=builder.create();
                    // The buttons are fetched only after show(), because AlertDialog creates its
                    // buttons when it is shown; before that getButton would give null and the
                    // restyling below would fail.
                    dialog.show();
                    //找到按钮并修改背景以及文字颜色
                    Button yesB=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    yesB.setBackground(null);
                    yesB.setTextColor(Color.BLACK);
                    Button noB=dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    noB.setBackground(null);
                    noB.setTextColor(Color.BLACK);
                }
                else
                {
                    Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Connectivity is checked again because it can drop between opening the dialog and pressing
     * the positive button; in that case the method returns with no message and the row stays.
     */
    private void delMarkerByNet(final int pos) {
        if(!ConnectUtil.isNetworkConnected(mContext))
        {

            return;
        }
        // The item and its sid are read up front, so the callback removes the row and the local
        // copy that were sent, even if the list has been reloaded meanwhile.
        final MarkerItem item=mServiceItems.get(pos);
        final String sid=item.getSid();
        // The id is appended straight onto the base URL, so that URL must already end with the
        // separator that precedes the query field. An item whose id was missing in the list reply
        // has an empty sid and sends just "id=".
        String url= WebUrlUtil.getDelGatheringPlaceUrl()+"id="+sid;

        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body is ignored: the row stays and no message is shown.
                if(response==null || response.equals("")){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "code" is dropped silently. A reply whose code is not "ok"
                    // must carry "message"; otherwise getString throws, the catch only prints the
                    // trace, and the user sees nothing.
                    if(jsonObject.has("code")){
                        String code=jsonObject.getString("code");

                        if(code.equals("ok"))
                        {
                            mServiceItems.remove(item);
                            mMarkerAdapter.notifyDataSetChanged();
                            // The global update flag is raised only when a local copy existed and
                            // was deleted, not for every delete the server accepts.
                            if(mMarkerDBDao.IsExistServiceItem(sid))
                            {
                                mMarkerDBDao.deleteServiceItem(sid);
                                GlobalStateUtil.setUpdate(true);
                            }
                        }
                        else
                        {
                            String messages=jsonObject.getString("message");
                            Toast.makeText(mContext, messages, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "删除失败:"+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs in the background on the app-wide queue; Volley delivers these
        // listeners on the main thread by default, which lets them change the list and views
        // directly.
        MainApplication.getRequestQueue().add(request);
    }

    /**
     * Offline, no request is made: the list keeps its contents and the tip and list views keep
     * their visibility.
     */
    private void InitContentData() {
        if( !ConnectUtil.isNetworkConnected(mContext))
        {

            return;
        }
        // The query fields are appended to the base URL as they are, so that URL must end ready
        // for the first field; the user id comes from global state at the time of the call.
        String url= WebUrlUtil.getGatheringPlaceListUrl()
                +"paginationCount=0&paginationStart=0&seniorExecutiveRoleFlag=false&userid="
                + GlobalStateUtil.getUserId();

        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing, so a reply that fails to parse or whose code
                // is not "ok" leaves the list empty, and the notify at the end shows no rows. The
                // tip layout is not shown in that case, since its visibility changes only after a
                // full parse.
                mServiceItems.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "code" is absent, and the catch below then ends this
                    // method with the list already cleared.
                    String code=jsonObject.getString("code");

                    if(code.equals("ok"))
                    {
                        MarkerItem item;
                        JSONObject data=jsonObject.getJSONObject("data");
                        if(data!=null && data.has("list")) {
                            JSONArray dataArray = data.getJSONArray("list");
                            if (dataArray != null) {
                                // Each element of "list" becomes one MarkerItem, in the order the
                                // server sent them.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    item = new MarkerItem();
                                    JSONObject json=dataArray.getJSONObject(i);

                                    // Missing keys, JSON nulls and the text "null" all become an
                                    // empty string, because getString renders a JSON null as
                                    // "null". For example, {"id":null} gives sid "" and {"id":12}
                                    // gives sid "12".
                                    if (json.has("id") && json.get("id")!=null && !json.getString("id").equals("null"))
                                        item.setSid(json.getString("id"));
                                    else
                                        item.setSid("");

                                    if (json.has("name") && json.get("name")!=null && !json.getString("name").equals("null"))
                                        item.setName(json.getString("name"));
                                    else
                                        item.setName("");
                                    // Coordinates have no "null" text check. A missing key or a
                                    // JSON null becomes 0.
                                    if (json.has("lon") && !json.isNull("lon") )
                                        item.setLon(json.getDouble("lon"));
                                    else
                                        item.setLon(0);
                                    // A lat or lon value that is neither a number nor numeric text
                                    // makes getDouble throw. The catch then ends the whole parse,
                                    // so only the rows added before this one remain, and the tip
                                    // and list visibility are left unchanged.
                                    if (json.has("lat") && !json.isNull("lat") )
                                        item.setLat(json.getDouble("lat"));
                                    else
                                        item.setLat(0);

                                    if (json.has("address") && json.get("address")!=null  && !json.getString("address").equals("null"))
                                        item.setAddress(json.getString("address"));
                                    else
                                        item.setAddress("");
                                    if (json.has("elemid") && json.get("elemid")!=null && !json.getString("elemid").equals("null"))
                                        item.setElemid(json.getString("elemid"));
                                    else
                                        item.setElemid("");
                                    if (json.has("nid") && json.get("nid")!=null && !json.getString("nid").equals("null"))
                                        item.setNid(json.getString("nid"));
                                    else
                                        item.setNid("");
                                    if (json.has("poi_id") && json.get("poi_id")!=null  && !json.getString("poi_id").equals("null"))
                                        item.setPoi_id(json.getString("poi_id"));
                                    else
                                        item.setPoi_id("");
                                    if (json.has("classid") && json.get("classid")!=null  && !json.getString("classid").equals("null"))
                                    {
                                        item.setClassid(json.getString("classid"));
                                    }
                                    else
                                        item.setClassid("");
                                    if (json.has("othername") && json.get("othername")!=null && !json.getString("othername").equals("null"))
                                        item.setOthername(json.getString("othername"));
                                    else
                                        item.setOthername("");
                                    if (json.has("oldname") && json.get("oldname")!=null  && !json.getString("oldname").equals("null"))
                                        item.setOldname(json.getString("oldname"));
                                    else
                                        item.setOldname("");
                                    if (json.has("ename") && json.get("ename")!=null && !json.getString("ename").equals("null"))
                                        item.setEname(json.getString("ename"));
                                    else
                                        item.setEname("");
                                    if (json.has("telephone") && json.get("telephone")!=null  && !json.getString("telephone").equals("null"))
                                        item.setTelephone(json.getString("telephone"));
                                    else
                                        item.setTelephone("");
                                    if (json.has("zipcode") && json.get("zipcode")!=null  && !json.getString("zipcode").equals("null"))
                                        item.setZipcode(json.getString("zipcode"));
                                    else
                                        item.setZipcode("");
                                    if (json.has("fax") && json.get("fax")!=null  && !json.getString("fax").equals("null"))
                                        item.setFax(json.getString("fax"));
                                    else
                                        item.setFax("");
                                    // The raw pac code is not kept: the item holds whatever name
                                    // mDictionaryDao.getName returns for it.
                                    if (json.has("pac") && json.get("pac")!=null  && !json.getString("pac").equals("null"))
                                        item.setPac(mDictionaryDao.getName(json.getString("pac")));
                                    else
                                        item.setPac("");
                                    if (json.has("type2018") && json.get("type2018")!=null  && !json.getString("type2018").equals("null"))
                                        item.setType2018(json.getString("type2018"));
                                    else
                                        item.setType2018("");
                                    if (json.has("tag") && json.get("tag")!=null  && !json.getString("tag").equals("null"))
                                        item.setTag(json.getString("tag"));
                                    else
                                        item.setTag("");
                                    if (json.has("url") && json.get("url")!=null && !json.getString("url").equals("null"))
                                        item.setUrl(json.getString("url"));
                                    else
                                        item.setUrl("");
                                    if (json.has("email") && json.get("email")!=null  && !json.getString("email").equals("null"))
                                        item.setEmail(json.getString("email"));
                                    else
                                        item.setEmail("");
                                    if (json.has("brand") && json.get("brand")!=null  && !json.getString("brand").equals("null"))
                                        item.setBrand(json.getString("brand"));
                                    else
                                        item.setBrand("");
                                    if (json.has("abbre") && json.get("abbre")!=null  && !json.getString("abbre").equals("null"))
                                        item.setAbbre(json.getString("abbre"));
                                    else
                                        item.setAbbre("");
                                    // Unlike the other text fields, a missing or null importance
                                    // becomes "0" rather than an empty string.
                                    if (json.has("importance") && json.get("importance")!=null  && !json.getString("importance").equals("null"))
                                        item.setImportance(json.getString("importance"));
                                    else
                                        item.setImportance("0");
                                    if (json.has("prodate") && json.get("prodate")!=null  && !json.getString("prodate").equals("null"))
                                        item.setProdate(json.getString("prodate"));
                                    else
                                        item.setProdate("");
                                    // The item's stacode holds the result of
                                    // CommonUtil.getStraNameByCode, not the code the server sent.
                                    if (json.has("stacode") && json.get("stacode")!=null  && !json.getString("stacode").equals("null"))
                                        item.setStacode(CommonUtil.getStraNameByCode(json.getString("stacode")));
                                    else
                                        item.setStacode("");
                                    if (json.has("pa_poi_nid") && json.get("pa_poi_nid")!=null  && !json.getString("pa_poi_nid").equals("null"))
                                        item.setPa_poi_nid(json.getString("pa_poi_nid"));
                                    else
                                        item.setPa_poi_nid("");
                                    // The server's imgurl is stored in the item's jpg path field.
                                    if (json.has("imgurl") && json.get("imgurl")!=null && !json.getString("imgurl").equals("null"))
                                        item.setJpgpath(json.getString("imgurl"));
                                    else
                                        item.setJpgpath("");

                                    mServiceItems.add(item);
                                    // A record is written locally only when its sid is not stored
                                    // yet, so existing local rows are never refreshed with newer
                                    // server values here.
                                    if(!mMarkerDBDao.IsExistServiceItem(item.getSid()))
                                    {
                                        mMarkerDBDao.addServiceItem(item);
                                    }
                                }
                                // An empty "list" array shows the tip layout and hides the
                                // RecyclerView; one or more items do the reverse.
                                if(mServiceItems.size()>0)
                                {
                                    mTipLinearlayout.setVisibility(View.GONE);
                                    mServiceDatasRv.setVisibility(View.VISIBLE);
                                    mMarkerAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    mTipLinearlayout.setVisibility(View.VISIBLE);
                                    mServiceDatasRv.setVisibility(View.GONE);
                                }
                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Whatever the reply, the rows shown follow the list as it now stands.
                mMarkerAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing happens only in onResponse, so after a network or HTTP failure the
                // earlier rows stay on screen alongside this Toast.
                Toast.makeText(mContext, "获取失败:"+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MainApplication.getRequestQueue().add(request);
    }

    /**
     * Binds the views and builds the adapter on mServiceItems; it must run before any method that
     * touches mMarkerAdapter, mReturnIV or the tip layout.
     */
    private void InitContentView() {
        mServiceDatasRv=findViewById(R.id.id_scapture_rv);
        mServiceDatasRv.setItemAnimator(new DefaultItemAnimator());
        mServiceDatasRv.setLayoutManager(new LinearLayoutManager(mContext));
        mMarkerAdapter=new MarkerAdapter(mContext, mServiceItems);
        mServiceDatasRv.setAdapter(mMarkerAdapter);

        mReturnIV=findViewById(R.id.id_toolbar_return);
        mTipLinearlayout=findViewById(R.id.id_scapture_tiplayout);
    }
}
