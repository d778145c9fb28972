/*
 * Lets the user look up points of interest either by a typed keyword or by one of five category
 * views, fetching one page of results per request through Volley. A click builds a URL from
 * WebUrlUtil, Search sends it, the response listener refills the shared mPoiItems list and the
 * page count, and a message to mHandler redraws the list and the pager text. mItype and
 * mICurrentPage record which search is active and which page is shown, and the pager listener
 * rebuilds the same kind of URL from them. Tapping a result puts its name, address and lonlat into
 * the result intent and closes the activity.
 */
package com.fendelor.fmapgstdt.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.MainApplication;
import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so it can register itself on the keyword field and show the search button
 * only while the field has text.
 */
public class SearchActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Keyword field. Keyword page turns read its text again on every click, so editing it between
     * pages changes the query that is sent.
     */
    TextView mTmenuInput;
    TextView mTmenuSearch;
    /**
     * Pager row. It stays hidden until the first refresh message from a response makes it visible.
     */
    LinearLayout mPoiItemPagesll;

    /**
     * Each of these five category views is tied in both click listeners to one fixed code string,
     * which is passed as the category argument of the URL.
     */
    LinearLayout mPoiItemGasStationll;
    LinearLayout mPoiItemDiningll;
    LinearLayout mPoiItemHotelll;
    LinearLayout mPoiItemHospitalll;
    LinearLayout mPoiItemStorell;

    RecyclerView mRvSearchResult;
    ImageView mTFirstPage;
    ImageView mTLastPage;
    ImageView mTPrePage;
    ImageView mTNextPage;
    EditText mTPageTv;

    Context mContext;

    /**
     * One dialog serves every request: Search shows it, and either Volley listener dismisses it.
     */
    ProgressDialog mProgressDialog;
    /**
     * The adapter is built on the same mPoiItems list object, so the list is edited in place and
     * the adapter is then told to redraw.
     */
    PoiItemAdapter mPoiItemAdapter;

    /**
     * Zero-based page index; the request URL gets the offset of its first record (index times
     * iPageSize). The pager shows it plus one, so index 2 of 5 pages reads "3/5".
     */
    int mICurrentPage;
    /**
     * Total page count from the last response with status 1000, or 0 after any other status. It
     * bounds the next and last buttons.
     */
    int mIPages;

    /**
     * The what value of the only message mHandler acts on.
     */
    final int CODE_HANDLE_SEARCHRESULT=999;
    /**
     * Records per page. Offsets in paged URLs are page index times this, and getPages divides the
     * result count by it.
     */
    int iPageSize=10;
    /**
     * Written only by the response listener and read by the adapter and by the result click
     * callback through the same index.
     */
    ArrayList<PointItem> mPoiItems=new ArrayList<>();

    /**
     * 0 means a keyword search; 1 to 5 mean the gas station, dining, hotel, hospital and store
     * views, as set in mOnClickListener. The pager switches on it, and any other value sends no
     * request.
     */
    int mItype=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_poi);
        mContext=this;
        mProgressDialog=new ProgressDialog(mContext);
        mICurrentPage=0;
        // InitContentView must run first, because InitViewListener attaches listeners to the view
        // fields it looks up.
        InitContentView();
        InitViewListener();
    }
    private void InitContentView(){

        mPoiItemPagesll=findViewById(R.id.id_search_pages);
        mPoiItemPagesll.setVisibility(View.GONE);

        mTmenuInput=findViewById(R.id.id_tmenu_input);
        // The activity itself is the watcher; afterTextChanged toggles the search button.
        mTmenuInput.addTextChangedListener(this);

        mTmenuSearch=findViewById(R.id.id_tmenu_search);

        mRvSearchResult=findViewById(R.id.id_search_result);
        mRvSearchResult.setLayoutManager(new LinearLayoutManager(mContext));
        mPoiItemAdapter=new PoiItemAdapter(mContext,mPoiItems);
        mPoiItemAdapter.setListener(new PoiItemAdapter.OnClickListener() {
            @Override
            public void locaton(int index) {
                        // The index comes from the adapter and is used directly on mPoiItems,
                        // which holds the same items the adapter shows.
                        Intent intent=new Intent();
                        intent.putExtra("name",mPoiItems.get(index).getName());
                        intent.putExtra("address",mPoiItems.get(index).getAddress());
                        intent.putExtra("lonlat",mPoiItems.get(index).getLonlat());
                        // The result is set before finish so the starting screen receives it with
                        // RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
            }
        });
        mRvSearchResult.setAdapter(mPoiItemAdapter);

        mTFirstPage=findViewById(R.id.id_search_first);
        mTLastPage=findViewById(R.id.id_search_last);
        mTPrePage=findViewById(R.id.id_search_pre);
        mTNextPage=findViewById(R.id.id_search_next);
        mTPageTv=findViewById(R.id.id_search_page);

        mPoiItemGasStationll=findViewById(R.id.id_search_gasstation);
        mPoiItemDiningll=findViewById(R.id.id_search_dining);
        mPoiItemHotelll=findViewById(R.id.id_search_hotel);
        mPoiItemHospitalll=findViewById(R.id.id_search_hospital);
        mPoiItemStorell=findViewById(R.id.id_search_store);
    }
    private void InitViewListener(){
        // The search button and the five category views share mOnClickListener; the four arrows
        // and the page field share mOnPageClickListener.
        mTmenuSearch.setOnClickListener(mOnClickListener);

        mPoiItemGasStationll.setOnClickListener(mOnClickListener);
        mPoiItemDiningll.setOnClickListener(mOnClickListener);
        mPoiItemHotelll.setOnClickListener(mOnClickListener);
        mPoiItemHospitalll.setOnClickListener(mOnClickListener);
        mPoiItemStorell.setOnClickListener(mOnClickListener);

        mTFirstPage.setOnClickListener(mOnPageClickListener);
        mTLastPage.setOnClickListener(mOnPageClickListener);
        mTPrePage.setOnClickListener(mOnPageClickListener);
        mTNextPage.setOnClickListener(mOnPageClickListener);
        // The page field gets the pager listener, but that switch has no case for its id, so a
        // click on it sends nothing.
        mTPageTv.setOnClickListener(mOnPageClickListener);
    }
    View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every case records mItype and resets the page to 0 before calling Search, so later
            // pager clicks rebuild the same query starting from that state.
            switch(v.getId()){
                case R.id.id_tmenu_search:
                    String tUrl;
                    String tInputStr=mTmenuInput.getText().toString();
                    // An empty keyword gives a toast and returns before mItype and the page are
                    // touched, so the previous search stays active for paging.
                    if(tInputStr.equals("")){
                        Toast.makeText(mContext,"查询关键此为空!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mItype=0;
                    mICurrentPage=0;
                    // getSearchUrl takes the keyword, then the page. getCategorySearchUrl takes the page,
                    // then the category code. The argument order differs between the two.
                    tUrl= String.format(WebUrlUtil.getSearchUrl(),Uri.encode(tInputStr),mICurrentPage);
                    Search(tUrl);
                    break;
                case R.id.id_search_gasstation:
                    mItype=1;
                    mICurrentPage=0;
                    // Page 0 is passed straight through here; as an offset it equals 0 times
                    // iPageSize, so the first page is requested.
                    tUrl=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"230212");
                    Search(tUrl);
                    break;
                case R.id.id_search_dining:
                    mItype=2;
                    mICurrentPage=0;
                    tUrl=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"110100");
                    Search(tUrl);
                    break;
                case R.id.id_search_hotel:
                    mItype=3;
                    mICurrentPage=0;
                    tUrl=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"120100");
                    Search(tUrl);
                    break;
                case R.id.id_search_hospital:
                    mItype=4;
                    mICurrentPage=0;
                    tUrl=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"170100");
                    Search(tUrl);
                    break;
                case R.id.id_search_store:
                    mItype=5;
                    mICurrentPage=0;
                    tUrl=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"130100");
                    Search(tUrl);
                    break;
            }
        }
    };
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the search button when the field is cleared and shows it as soon as it holds any
        // character.
        if(s.toString().equals("")){
            mTmenuSearch.setVisibility(View.GONE);
        }else{
            mTmenuSearch.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The refresh reads mICurrentPage and mIPages when the message is handled, so the response
     * listener sends it only after both the list and the page count are set.
     */
    Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case CODE_HANDLE_SEARCHRESULT:

                    mPoiItemAdapter.notifyDataSetChanged();
                    mPoiItemPagesll.setVisibility(View.VISIBLE);
                    // After a non-1000 status mIPages is 0, so the text reads "1/0" with an empty
                    // list.
                    mTPageTv.setText(String.format("%d/%d",mICurrentPage+1,mIPages));
                    break;
            }
            return false;
        }
    });
    private void Search(String sUrl){
        // The dialog is shown before the request is queued and stays up until one of the two
        // listeners dismisses it.
        mProgressDialog.show();
        mProgressDialog.setMessage("信息返回途中...");
        StringRequest request=new StringRequest(Request.Method.GET, sUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{
                            // Expected shape: a status object with infocode and cndesc, a count
                            // given as a string, and a pois array whose entries carry name,
                            // address, lonlat and poiType.
                            JSONObject jsonObject=new JSONObject(response);
                            JSONObject jsonObjStatus=jsonObject.getJSONObject("status");
                            if(jsonObjStatus!=null){
                                int iRet=jsonObjStatus.getInt("infocode");
                                //1000为搜索成功
                                String message=jsonObjStatus.getString("cndesc");

                                // Only infocode 1000 fills the list and the page count. Any other
                                // code empties both and shows the server's message; the pager
                                // below is refreshed either way.
                                if(iRet==1000){
                                    mPoiItems.clear();

                                    // The page count comes from the total count, not from the pois
                                    // array; for example, a count of "23" with 10 per page gives 3
                                    // pages.
                                    String count=jsonObject.getString("count");
                                    mIPages=getPages(Integer.parseInt(count));

                                    JSONArray pois=jsonObject.getJSONArray("pois");
                                    // An empty pois array leaves the list empty while mIPages
                                    // still follows count.
                                    if(pois!=null&&pois.length()>0){
                                        for(int i=0;i<pois.length();i++){
                                            JSONObject poi=pois.getJSONObject(i);
                                            String poiName=poi.getString("name");
                                            String poiAddress=poi.getString("address");
                                            String poiLonLat=poi.getString("lonlat");//经纬度

                                            String type=poi.getString("poiType");
                                            // Constructor order is name, address, lonlat, type;
                                            // the result callback reads the first three back by
                                            // getter.
                                            PointItem pointItem=new PointItem(poiName,poiAddress,poiLonLat,type);
                                            mPoiItems.add(pointItem);
                                        }

                                    }
                                }else{
                                    mPoiItems.clear();
                                    mIPages=0;
                                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The view refresh goes through mHandler. On a JSONException it is sent
                            // from the catch, so the list shows the items read before the error.
                            mHandler.sendEmptyMessage(CODE_HANDLE_SEARCHRESULT);
                            // Dismissed after the message is queued, in both the normal and the
                            // catch path.
                            mProgressDialog.dismiss();

                        }  catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(CODE_HANDLE_SEARCHRESULT);
                            mProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast and dismisses the dialog. The list,
                        // mIPages and mICurrentPage keep whatever values they had when the request
                        // was sent.
                        Toast.makeText(mContext, "获取失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                });

        // Requests go to the application-wide queue and answer later. If several clicks overlap,
        // whichever response is handled last decides the list and page count.
        MainApplication.getRequestQueue().add(request);
    }

    View.OnClickListener mOnPageClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch first sets or moves mICurrentPage, then rebuilds the URL for the
            // current mItype with the offset mICurrentPage times iPageSize.
            String strInput;
            switch(v.getId()){
                case R.id.id_search_first:

                    // The first page is index 0, whose offset is also 0, so the index is passed as
                    // is in this branch.
                    mICurrentPage=0;
                    switch(mItype){
                        case 0:
                            strInput=mTmenuInput.getText().toString();
                            if(strInput.equals("")){
                                Toast.makeText(mContext,"查询关键此为空!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String tUrl=String.format(WebUrlUtil.getSearchUrl(),Uri.encode(strInput),mICurrentPage);
                            Search(tUrl);
                            break;
                        case 1:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"230212");
                                Search(url);
                            }
                            break;
                        case 2:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"110100");
                                Search(url);
                            }
                            break;
                        case 3:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"120100");
                                Search(url);
                            }
                            break;
                        case 4:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"170100");
                                Search(url);
                            }
                            break;
                        case 5:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage,"130100");
                                Search(url);
                            }
                            break;

                    }
                    break;
                case R.id.id_search_last:

                    // never go below the first page when there are no results
                    mICurrentPage=Math.max(mIPages-1,0);
                    switch(mItype){
                        case 0:
                            strInput=mTmenuInput.getText().toString();
                            if(strInput.equals("")){
                                Toast.makeText(mContext,"查询关键此为空!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // With mIPages 3 the last index is 2, so the offset sent is 2 times 10
                            // = 20.
                            String tUrl=String.format(WebUrlUtil.getSearchUrl(),Uri.encode(strInput),mICurrentPage*iPageSize);
                            Search(tUrl);
                            break;
                        case 1:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"230212");
                                Search(url);
                            }
                            break;
                        case 2:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"110100");
                                Search(url);
                            }
                            break;
                        case 3:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"120100");
                                Search(url);
                            }
                            break;
                        case 4:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"170100");
                                Search(url);
                            }
                            break;
                        case 5:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"130100");
                                Search(url);
                            }
                            break;

                    }
                    break;
                case R.id.id_search_pre:
                    // At index 0 a toast is shown and no request is made, so the index can never
                    // go negative.
                    if(mICurrentPage==0){
                        Toast.makeText(mContext,"当前已经是第一页!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mICurrentPage--;
                    switch(mItype){
                        case 0:
                            strInput=mTmenuInput.getText().toString();
                            if(strInput.equals("")){
                                Toast.makeText(mContext,"查询关键此为空!",Toast.LENGTH_SHORT).show();
                                // The decrement is undone when the keyword is empty, so
                                // mICurrentPage still matches the page shown in the pager.
                                mICurrentPage++;
                                return;
                            }
                            String tUrl=String.format(WebUrlUtil.getSearchUrl(),Uri.encode(strInput),mICurrentPage*iPageSize);
                            Search(tUrl);
                            break;
                        case 1:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"230212");
                                Search(url);
                            }
                            break;
                        case 2:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"110100");
                                Search(url);
                            }
                            break;
                        case 3:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"120100");
                                Search(url);
                            }
                            break;
                        case 4:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"170100");
                                Search(url);
                            }
                            break;
                        case 5:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"130100");
                                Search(url);
                            }
                            break;

                    }
                    break;
                case R.id.id_search_next:
                    // The last index is mIPages minus 1; with 5 pages, index 4 is blocked here.
                    // With mIPages 0 the test is 0 >= -1, so next never fires before a successful
                    // search.
                    if(mICurrentPage>=mIPages-1){
                        Toast.makeText(mContext,"当前已经是最后一页!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mICurrentPage++;
                    switch(mItype){
                        case 0:
                            strInput=mTmenuInput.getText().toString();
                            if(strInput.equals("")){
                                Toast.makeText(mContext,"查询关键此为空!",Toast.LENGTH_SHORT).show();
                                // The increment is undone on an empty keyword for the same reason
                                // as in the previous-page branch.
                                mICurrentPage--;
                                return;
                            }
                            String tUrl=String.format(WebUrlUtil.getSearchUrl(),Uri.encode(strInput),mICurrentPage*iPageSize);
                            Search(tUrl);
                            break;
                        case 1:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"230212");
                                Search(url);
                            }
                            break;
                        case 2:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"110100");
                                Search(url);
                            }
                            break;
                        case 3:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"120100");
                                Search(url);
                            }
                            break;
                        case 4:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"170100");
                                Search(url);
                            }
                            break;
                        case 5:
                            {
                                String url=String.format(WebUrlUtil.getCategorySearchUrl(),mICurrentPage*iPageSize,"130100");
                                Search(url);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Rounds the record count up to whole pages: 23 gives 2 full pages plus a remainder of 3, so
     * 3; 20 gives exactly 2; 0 gives 0.
     */
    private int getPages(int iCount){
        int i=iCount/iPageSize;
        if((iCount%iPageSize)>0){
            i++;
        }
        return i;
    }
}
