/*
 * Shows the signed-in user's captured map elements for one selected category as a paged list
 * fetched from the server, and caches each fetched item in a local marker store. onCreate builds
 * the helpers, creates the views in InitContentView, loads the first page through InitContentData,
 * then attaches listeners. Picking a category or returning from a successful edit reloads from
 * page one. Pull-up load-more advances paginationStart and goes through mHandler to fetch the next
 * page. mServiceItems is the list behind CaptureAdapter, and changes to it are followed by
 * notifyDataSetChanged. A delete is sent to the server; only on success is the item dropped from
 * the list and from the local store.
 */
package com.fendelor.fmapgstdt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.adapter.CaptureAdapter;
import com.fendelor.fmapgstdt.dao.CaptureItem;
import com.fendelor.fmapgstdt.dao.DictionaryDao;
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.DictionatyUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.SoftKeyboardUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMyCaptureActivity extends AppCompatActivity {

    public static final String KEY_LAT_VALUE = "KEY_LAT_VALUE";
    public static final String KEY_LON_VALUE = "KEY_LON_VALUE";

    RecyclerView mServiceDatasRv;
    CaptureAdapter mMarkerAdapter;
    /**
     * Backing list for the RecyclerView, handed to CaptureAdapter in InitContentView; positions
     * reported by the adapter's click callbacks index into it.
     */
    ArrayList<CaptureItem> mServiceItems = new ArrayList<>();
    ImageView mReturnIV;// 返回按钮
    TextView mClassTv;// 标题按钮
    ImageView mClasslv;

    /**
     * Layer code of the category being listed. onCreate defaults it to "SUBPT" and the picker
     * replaces it. It is sent with list, delete and edit requests and is part of the local store
     * key.
     */
    String mCategory = "";// 选中类别

    Context mContext;

    /**
     * Page size sent as paginationCount. paginationStart is the offset of the page to request, and
     * totalSize is the server's total count; both are reset to 0 on a refresh.
     */
    int paginationCount = 10;
    int paginationStart = 0;
    int totalSize = 0;

    /**
     * Serves both as the request code for the edit screen (see onActivityResult) and as the
     * mHandler message that fetches the next page; LOADING_MORE_NO tells mHandler that every item
     * has been loaded.
     */
    public final int LOADING_MORE_YES = 999;
    public final int LOADING_MORE_NO = 998;

    SmartRefreshLayout mSmartRefreshLayout;
    // 缺省布局
    LinearLayout mTipLinearlayout;

    // 字典
    DictionatyUtil mDictionatyUtil;

    // 字典数据库
    DictionaryDao mDictionaryDao;

    /**
     * Local marker store at datas.db in the task directory. Fetched items are added to it and
     * deleted items removed, keyed by category and id.
     */
    MarkerDBDao mMarkerDBDao;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen, which was started with LOADING_MORE_YES as
        // its request code, reloads the current category from its first page so edited fields
        // show.
        if (resultCode == RESULT_OK && requestCode == LOADING_MORE_YES) {
            InitContentData(mCategory,true);
        }
    }


    /**
     * Builds the dictionary helpers and the local store, then creates the views before loading
     * data and attaching listeners. InitContentData notifies mMarkerAdapter and IniViewListener
     * sets listeners on views, so both need InitContentView to have run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicemycapture);
        mContext = this;

        // 字典
        mDictionatyUtil = new DictionatyUtil(this);

        // 默认为地铁
        mCategory = "SUBPT";
        mDictionaryDao = new DictionaryDao(mContext,
                FileUtil.getDicPath(mContext));

        mMarkerDBDao = new MarkerDBDao(mContext,FileUtil.getTaskDir()+"datas.db");

        // 沉浸式
        TintBarUtil.fitTitleBar(this,this.findViewById(R.id.tool_bar));

        // 初始化界面
        InitContentView();

        // 初始化数据
        InitContentData(mCategory,true);

        // 监听
        IniViewListener();

    }

    /**
     * Attaches all user interaction: category picking, back, item view/edit/delete and pull-up
     * paging. Each handler reads mCategory at the moment it fires, not when it was attached.
     */
    private void IniViewListener() {
        // 分类单位字典
        mClassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mClassTv);
                ArrayList<String> groups = PubDef.getLayerCodes();
                ArrayList<ArrayList<String>> subitems = PubDef.getSubLayerCodes();
                mDictionatyUtil.showTwoGradeDictionary(groups,subitems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int group, int child, int grandchild) {
                        // The picker reports indices. The child's display name becomes the title
                        // and is mapped back to a layer code, then the list is reloaded from page
                        // one with that category.
                        String name = subitems.get(group).get(child).toString();
                        mClassTv.setText(name);
                        mCategory = PubDef.getLayerCode( name);
                        InitContentData(mCategory,true);
                    }
                });
            }
        });

        // 返回
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         * 点击列表项目
         */
        mMarkerAdapter.setOnItemClickListener(new CaptureAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the element screen read-only; no result is requested, so the list is not
                // reloaded when that screen closes.
                Intent intent = new Intent(mContext, ElementActivity.class);
                intent.putExtra(ElementActivity.KEY_ISEDIT_VALUE, false);
                intent.putExtra(ElementActivity.KEY_CATEGORY_VALUE,mCategory);
                intent.putExtra(ElementActivity.KEY_CAPTUREITEM_VALUE,mServiceItems.get(position));
                startActivity(intent);
            }


            @Override
            public void onEdit(int position) {
                // Editing needs the network; when offline, a toast is shown and nothing starts.
                if(!ConnectUtil.isNetworkConnected(mContext) ) {
                    Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, ElementActivity.class);
                intent.putExtra(ElementActivity.KEY_ISEDIT_VALUE, true);
                intent.putExtra(ElementActivity.KEY_CATEGORY_VALUE,mCategory);
                intent.putExtra(ElementActivity.KEY_CAPTUREITEM_VALUE,mServiceItems.get(position));
                // The request code brings control back to onActivityResult, which reloads page one
                // on RESULT_OK.
                startActivityForResult(intent,LOADING_MORE_YES);
            }


            @Override
            public void onDelete( final int pos) {
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle( "提示");
                builder.setMessage("确定要删除此反馈吗？");
                // 添加按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // pos is the adapter position captured when the dialog was opened.
                        delCaptureByNet(pos);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                final  AlertDialog dialog = builder.create();
                dialog.show();
                // AlertDialog only hands out its buttons once it has been shown, so the button
                // styling has to follow show().
                Button sureButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                sureButton.setBackground(null);
                sureButton.setTextColor(Color.BLACK);
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setBackground(null);
                cancelButton.setTextColor(Color.BLACK);
            }
        });

        // 上拉加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 按照分页请求数据
                int nextStart = paginationStart + paginationCount;
                // Example with paginationCount 10 and totalSize 25: from start 0 the next start is
                // 10, then 20; both are below 25, so they are fetched. The following 30 reaches
                // 25, so no request is made and the end-of-data message is sent. paginationStart
                // is updated before the message is sent, so InitContentData builds its URL from
                // the new offset.
                if(nextStart >= totalSize){
                    mHandler.sendEmptyMessage(LOADING_MORE_NO);
                }
                else{
                    paginationStart = nextStart;
                    mHandler.sendEmptyMessage(LOADING_MORE_YES);
                }
            }
        });
    }// end IniViewListener

    /**
     * 通过网络删除反馈
     * @param pos
     */
    private void delCaptureByNet(final int pos) {
        // When offline the delete is dropped silently; onDelete has already shown the toast in
        // that case.
        if(!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // The item object and its id are captured now, so the reply removes by object rather than
        // by pos.
        final CaptureItem captureItem =  mServiceItems.get(pos);
        final String sid = captureItem.getId();
        // The category too is the one sent, whatever the list shows when the reply comes.
        final String category = mCategory;
        String uri = WebUrlUtil.getDelElementByIdUrl() + "?category="+category+"&id="+sid;
        // Request
        StringRequest request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body, or a reply with no code, is ignored without feedback.
                if (response == null || response.equals("")) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.has("code") ) {
                        return;
                    }
                    // On "ok" the item leaves the list and, if present, the local store.
                    // GlobalStateUtil.setUpdate(true) is set only when a local row was actually
                    // deleted.
                    if (jsonObject.getString("code").equals("ok")) {
                        mServiceItems.remove(captureItem);
                        mMarkerAdapter.notifyDataSetChanged();
                        boolean isExist = mMarkerDBDao.IsExist(category,sid);
                        if(isExist){
                            mMarkerDBDao.Delete(category,sid);
                            // 更新在线返回标识
                            GlobalStateUtil.setUpdate(true);
                        }
                    }
                    else {
                        // Any other code shows the server's message; a missing message throws and
                        // ends in the catch below.
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a toast with Volley's error message.
                Toast.makeText(mContext, "删除失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request goes through the application-wide Volley queue; its listeners run later, on
        // the main thread.
        MainApplication.getRequestQueue().add(request);
    }


    /**
     * Fetches one page for the category and appends it to mServiceItems. With isRefresh, the list
     * and counters are cleared first, so the URL asks for offset 0. Without it, paginationStart
     * must already point to the wanted page, as onLoadMore arranges. When offline, nothing is
     * cleared or requested.
     */
    private void InitContentData(final String category,boolean isRefresh) {
        if(!ConnectUtil.isNetworkConnected(mContext) ) {
            return;
        }
        if(isRefresh){
            mServiceItems.clear();
            mMarkerAdapter.notifyDataSetChanged();
            totalSize = 0;
            paginationStart = 0;
        }
        // All parameters travel in the query string even though the request is a POST; the user id
        // comes from GlobalStateUtil.
        String uri = WebUrlUtil.getElementListUrl() + "?seniorExecutiveRoleFlag=false&userid=" +
                GlobalStateUtil.getUserId() +
                "&category="+category +
                "&paginationStart=" + paginationStart +
                "&paginationCount=" + paginationCount ;


        // Request
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "code" is absent, which lands in the catch and shows a
                    // toast. A code that is present but not "ok" returns quietly and leaves the
                    // list as it was.
                    String code = jsonObject.getString("code");
                    if(!code.equals("ok")) {
                        return;
                    }
                    jsonObject	= jsonObject.getJSONObject( "data");
                    if (jsonObject == null || !jsonObject.has("list")) {
                        return;
                    }
                    // totalSize is replaced by each successful page and drives the paging test in
                    // onLoadMore.
                    totalSize = jsonObject.getInt("total");

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray == null){
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CaptureItem captureItem = new CaptureItem();
                        JSONObject jsonMarkerObject = jsonArray.getJSONObject(i);
                        // Each field is copied only when present and not the JSON text null;
                        // fields missing from the reply keep whatever CaptureItem starts with.
                        if(jsonMarkerObject.has("id") && jsonMarkerObject.get("id") != null && !jsonMarkerObject.getString("id").equals("null")) {
                            captureItem.setId(jsonMarkerObject.getString("id"));
                        }
                        if(jsonMarkerObject.has("userId")  && jsonMarkerObject.get("userId").toString() !="null" ) {
                            captureItem.setUserId(jsonMarkerObject.getString("userId"));
                        }
                        if(jsonMarkerObject.has("elemid")&& jsonMarkerObject.get("elemid").toString() !="null") {
                            captureItem.setElemid(jsonMarkerObject.getString("elemid"));
                        }
                        if(jsonMarkerObject.has("clasid")&& jsonMarkerObject.get("clasid").toString() !="null") {
                            captureItem.setClasid(jsonMarkerObject.getString("clasid"));
                        }
                        if(jsonMarkerObject.has("name")  && jsonMarkerObject.get("name").toString() !="null") {
                            captureItem.setName(jsonMarkerObject.getString("name"));
                        }
                        if(jsonMarkerObject.has("stacode")&& jsonMarkerObject.get("stacode").toString() !="null") {
                            captureItem.setStacode(jsonMarkerObject.getString("stacode"));
                        }
                        if(jsonMarkerObject.has("name1")   && jsonMarkerObject.get("name1").toString() !="null") {
                            captureItem.setName1(jsonMarkerObject.getString("name1"));
                        }
                        if(jsonMarkerObject.has("name2")  && jsonMarkerObject.get("name2").toString() !="null") {
                            captureItem.setName2(jsonMarkerObject.getString("name2"));
                        }
                        if(jsonMarkerObject.has("width")  && jsonMarkerObject.get("width").toString() !="null") {
                            captureItem.setWidth(jsonMarkerObject.getString("width"));
                        }
                        if(jsonMarkerObject.has("routenum")   && jsonMarkerObject.get("routenum").toString() !="null") {
                            captureItem.setRoutenum(jsonMarkerObject.getString("routenum"));
                        }
                        if(jsonMarkerObject.has("direction")   && jsonMarkerObject.get("direction").toString() !="null") {
                            captureItem.setDirection(jsonMarkerObject.getString("direction"));
                        }
                        if(jsonMarkerObject.has("form") && jsonMarkerObject.get("form").toString() !="null") {
                            captureItem.setForm(jsonMarkerObject.getString("form"));
                        }
                        if(jsonMarkerObject.has("open")&& jsonMarkerObject.get("open").toString() !="null") {
                            captureItem.setOpen(jsonMarkerObject.getString("open"));
                        }
                        if(jsonMarkerObject.has("trans") && jsonMarkerObject.get("trans").toString() !="null") {
                            captureItem.setTrans(jsonMarkerObject.getString("trans"));
                        }
                        if(jsonMarkerObject.has("type")   && jsonMarkerObject.get("type").toString() !="null") {
                            captureItem.setType(jsonMarkerObject.getString("type"));
                        }
                        if(jsonMarkerObject.has("wkt")   && jsonMarkerObject.get("wkt").toString() !="null") {
                            captureItem.setWkt(jsonMarkerObject.getString("wkt"));
                        }
                        // From here on, a missing or null field is set to an empty string instead
                        // of being left unset.
                        if(jsonMarkerObject.has("address") && jsonMarkerObject.get("address") != null && !jsonMarkerObject.getString("address").equals("null")) {
                            captureItem.setAddress(jsonMarkerObject.getString("address"));
                        } else{
                            captureItem.setAddress("");
                        }
                        if(jsonMarkerObject.has("pac") && jsonMarkerObject.get("pac") != null && !jsonMarkerObject.getString("pac").equals("null") ) {
                            captureItem.setPac(jsonMarkerObject.getString("pac"));
                        } else {
                            captureItem.setPac("");
                        }
                        // type2018, or an empty string, overwrites the type set from "type" above,
                        // so the final type always comes from this branch.
                        if( jsonMarkerObject.has("type2018")  && jsonMarkerObject.get("type2018") != null && !jsonMarkerObject.getString("type2018").equals("null") ) {
                            captureItem.setType(jsonMarkerObject.getString("type2018"));
                        } else{
                            captureItem.setType("");
                        }
                        if(jsonMarkerObject.has("prodate")  && jsonMarkerObject.get("prodate") != null && !jsonMarkerObject.getString("prodate").equals("null") ) {
                            captureItem.setProdate(jsonMarkerObject.getString("prodate"));
                        } else {
                            captureItem.setProdate("");
                        }
                        // The server's imgurl is stored as the item's JPG path.
                        if(jsonMarkerObject.has("imgurl")  && jsonMarkerObject.get("imgurl") != null && !jsonMarkerObject.getString("imgurl").equals("null")) {
                            captureItem.setJpgPath(jsonMarkerObject.getString("imgurl"));
                        } else{
                            captureItem.setJpgPath("");
                        }

                        // Items are appended in reply order, so each new page stacks after the
                        // earlier ones.
                        mServiceItems.add(captureItem);

                        // 保存到数据库
                        boolean captureIsExist = mMarkerDBDao.IsExist(category, captureItem.getId());
                        // An item already stored under this category and id is left untouched, so
                        // later fetches do not refresh the local copy.
                        if(!captureIsExist) {
                            mMarkerDBDao.addItem(category, captureItem);
                        }
                    }

                    // Example: refreshing a category that has no items leaves the list empty, so
                    // the tip layout replaces the refresh layout; any item switches the view back.
                    if(mServiceItems.size() > 0) {
                        mTipLinearlayout.setVisibility(View.GONE);
                        mSmartRefreshLayout.setVisibility(View.VISIBLE);
                        mMarkerAdapter.notifyDataSetChanged();
                    } else {
                        mTipLinearlayout.setVisibility(View.VISIBLE);
                        mSmartRefreshLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "获取失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "获取失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MainApplication.getRequestQueue().add(request);
    }

    /**
     * Finds and sets up the views. The adapter is created here over mServiceItems, so this must
     * run before any data load.
     */
    private void InitContentView() {
        // 刷新布局
        mSmartRefreshLayout = this.findViewById(R.id.id_scapture_srl);
        // 开启上拉加载，关闭下拉刷新
        mSmartRefreshLayout.setEnableLoadMore(true);
        // Pull-down refresh is switched off, so reloading from page one happens only through the
        // picker or an edit result.
        mSmartRefreshLayout.setEnableRefresh(false);


        mServiceDatasRv = this.findViewById(R.id.id_scapture_rv);
        mServiceDatasRv.setItemAnimator(new DefaultItemAnimator());
        mServiceDatasRv.setLayoutManager(new LinearLayoutManager(mContext));
        mMarkerAdapter = new CaptureAdapter(mContext, mServiceItems);
        mServiceDatasRv.setAdapter(mMarkerAdapter);

        mClassTv = findViewById(R.id.id_item_classid);
        mClassTv.setText("地铁(点)");
        mClasslv = this.findViewById(R.id.id_item_classid_bt);

        mReturnIV = findViewById(R.id.id_toolbar_return);

        mTipLinearlayout = findViewById(R.id.id_scapture_tiplayout);
    }


    /**
     * Runs the paging steps posted from onLoadMore. finishLoadMore is called right after the
     * request is queued, before its reply arrives. On LOADING_MORE_NO, the footer is switched to
     * its no-more-data state.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_MORE_YES:
                    InitContentData(mCategory,false);
                    mSmartRefreshLayout.finishLoadMore();
                    break;
                case LOADING_MORE_NO:
                    // Example: with totalSize 25, the toast shows 25 followed by the all-loaded
                    // text.
                    String info = String.format("%d 个实体已经全部加载",totalSize);
                    Toast.makeText(mContext,info,
                            Toast.LENGTH_SHORT).show();
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
