/*
 * Collects one map point record: the caller passes coordinates, the address is filled from a
 * reverse-geocoding request, and the user edits fields, picks codes from dictionary pickers and
 * takes up to four photos. On confirm, checkValues decides whether anything happens. With a
 * network, each photo is posted by OkHttp and the returned image names are gathered; once all of
 * them have arrived, the record is posted as JSON through the shared Volley queue and then written
 * to the local service table. Without a network, the record and its local photo paths go straight
 * to the local database, and the record id and coordinates are returned to the caller. mHandler
 * links the asynchronous callbacks to the next step through numeric message codes, so UI work runs
 * on the thread that created the activity.
 */
package com.fendelor.fmapgstdt;

import static com.fendelor.fmapgstdt.EditCaptureExtActivity.escapeJson;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.AddressPicker;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.dao.CityInfo;
import com.fendelor.fmapgstdt.dao.DictionaryDao;
import com.fendelor.fmapgstdt.dao.DictionaryItem;
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.dao.MarkerItem;
import com.fendelor.fmapgstdt.media.MediaAdapter;
import com.fendelor.fmapgstdt.media.MediaItem;
import com.fendelor.fmapgstdt.media.MediaUtil;
import com.fendelor.fmapgstdt.utils.CommonUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.DateUtil;
import com.fendelor.fmapgstdt.utils.DictionatyUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.SoftKeyboardUtil;
import com.fendelor.fmapgstdt.utils.StringUtil;
import com.fendelor.fmapgstdt.utils.TelphoneUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends AppCompatActivity{
    /**
     * The same two keys are read as input extras in InitCOntentData and written back as result
     * extras by saveValues.
     */
    public static final String KEY_LON_VALUE = "KEY_LON_VALUE";
    public static final String KEY_LAT_VALUE = "KEY_LAT_VALUE";
    private Context mContext;
    /**
     * Holds the record id. It starts as a random UUID that names the photo folder and the offline
     * record, and it is overwritten with the server's id when the online upload succeeds.
     */
    private String mSid = "";
    EditText mNameTv,mAddressTv,mLonTv,mLatTv,mProDateTv,melemidTv,mNidTv,mPoiidTv,mClassidTv,mOtherNameTv,mOldNameTv,mENameTv;
    EditText mTelphoneTv,mZipCodeTv,mFixTv,mTagTv,mUrlTv,mEmailTv,mBrandTv,mAbbreTv,mPaPoiIdTv;
    TextView mType2018Tv,mPacTv,mImportanceTv,mStaCodeTv;
    RecyclerView mImagesRecyclerView;
    MediaAdapter mPhotoMediaAdapter;
    /**
     * Photo tiles for the adapter. It starts with one placeholder item (type 0, empty path), and
     * each new photo is inserted at size()-1, so photos sit before the placeholder and every loop
     * that stops at size()-1 skips it.
     */
    ArrayList<MediaItem> mPhotoDatas;
    /**
     * Target file of the photo currently being taken; takePhoto sets it before the camera starts
     * and onActivityResult reads it afterwards.
     */
    String mPhotoPath="";
    ImageView mReturnIV,mStacodeSelIV,mType2018SelIV,mPacSelIV,mTagSelIV,mImportanceSelIV,mExtItemsLayoutBt;
    LinearLayout mExtItemsLayout,mExtItemsBtLayout;
    RadioButton mExtItemsLessBt;
    Button mOkBt,mCancelBt;
    OkHttpClient mhttpClient =null;
    /**
     * Image names returned by the upload server, filled concurrently from OkHttp callbacks and
     * therefore locked in upload; its size is what tells when every photo has been uploaded.
     */
    ArrayList<String> mPhotoDataStrs=null;
    /**
     * Coordinates exactly as received in the intent; they are returned to the caller even if the
     * user edited the text fields.
     */
    Double mdLon;
    Double mdLat;
    DictionatyUtil mDictionatyUtil;
    MarkerDBDao mMarkerDBDao;
    DictionaryDao mDictionaryDao;
    /**
     * Type code that decides which tag list getTagItems offers; it is set only for the type codes
     * that enable the tag selector and reset to "" for all others.
     */
    String mTypeCode = "";

    /**
     * Handles the camera result started by takePhoto with request code 1; a cancelled capture (not
     * RESULT_OK) adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                MediaItem item =new MediaItem();
                item.setPath(mPhotoPath);
                item.setType(1);
                // Inserting before the last element keeps the placeholder at the end, e.g.
                // [placeholder] becomes [photo, placeholder] and then [photo, photo, placeholder];
                // the item's path is mPhotoPath, which the camera was told to write to.
                mPhotoDatas.add(mPhotoDatas.size()-1,item);
                mPhotoMediaAdapter.notifyDataSetChanged();
                // Scrolls to the last position, which is the placeholder tile, so the add-photo
                // control stays in view.
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size()-1);
            }
        }
    }

    /**
     * Ordering matters: InitContentView must bind the views before InitCOntentData writes into
     * them and before InitViewListener attaches listeners, and mDictionaryDao must exist before
     * any picker listener can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mContext = this;
        mhttpClient = new OkHttpClient();
        mDictionatyUtil = new DictionatyUtil(mContext);
        mDictionaryDao = new DictionaryDao(mContext, FileUtil.getDicPath(mContext));
        TintBarUtil.fitTitleBar(this,findViewById(R.id.tool_bar));
        InitContentView();
        InitCOntentData();
        InitViewListener();

    }
    /**
     * Fills the form from the intent and prepares per-record state; it also starts the
     * asynchronous address lookup, whose result arrives later through message 555.
     */
    private void InitCOntentData(){
        // A missing extra gives 0.0, which is then shown and saved like any other coordinate.
        mdLon  = getIntent().getDoubleExtra(KEY_LON_VALUE,0.0);
        mdLat = getIntent().getDoubleExtra(KEY_LAT_VALUE,0.0);
        // Locale.US forces a '.' decimal separator, which Double.valueOf in the save methods and
        // the raw JSON numbers in upLoadValues need; e.g. 103.8343 becomes "103.834300".
        mLonTv.setText(String.format(Locale.US,"%.6f",mdLon));
        mLatTv.setText(String.format(Locale.US,"%.6f",mdLat));
        mProDateTv.setText(DateUtil.getCurDateStrNoTime());
        getPoiInfoByTdt(mdLon,mdLat);
        // A fresh UUID per screen keeps photo folders and file names of different records apart.
        mSid = UUID.randomUUID().toString();
        // Must be created here because upLoadImages clears this list and the upload callbacks add
        // to it.
        mPhotoDataStrs = new ArrayList<String>();
        mMarkerDBDao =new MarkerDBDao(mContext, FileUtil.getTaskDir() + "datas.db");
    }

    /**
     * Asks the reverse-geocoding service for the address of lon/lat. The request is skipped
     * entirely when offline, in which case the address field stays as the user leaves it. Results
     * are not written directly; they are handed to mHandler as message 555 (address and county
     * code) or 888 (error text).
     */
    private void getPoiInfoByTdt(double lon,double lat){
        if(!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // HashMap.toString() produces text of the form {lat=..., lon=..., ver=2}, and the Android
        // org.json parser reads '=' as a key separator, which turns the map into a JSON object
        // whose string is appended to the address URL.
        Map posParams = new HashMap();
        posParams.put("lon",String.valueOf(lon));
        posParams.put("lat",String.valueOf(lat));
        posParams.put("ver","2");
        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject(posParams.toString()); //转换成json字符串
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing had thrown, paramsJson would still be null here and this call would throw.
        final String strPosInfo = paramsJson.toString();


        String addressUrl = WebUrlUtil.getAddressUrl() + strPosInfo;
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, addressUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only status "0" is treated as success; any other status is ignored silently,
                    // with no message to the handler.
                    if (jsonObject.getString("status").equals("0")) {
                        JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                        if (resultJsonObject != null) {
                            String formatted_address = resultJsonObject.getString("formatted_address");
                            JSONObject addressJsonObject = resultJsonObject.getJSONObject("addressComponent");
                            String countyCode="";
                            if(addressJsonObject!=null){
                                // getJSONObject and getString throw JSONException on a missing key
                                // rather than returning null, so an absent addressComponent or
                                // county_code lands in the catch block below.
                                countyCode=addressJsonObject.getString("county_code");
                            }

                            // The two values are joined with a comma; the 555 handler splits on
                            // that comma and keeps only the first part for the address field.
                            Message msg = new Message();
                            msg.obj=formatted_address +"," + countyCode;
                            msg.what = 555;
                            mHandler.sendMessage(msg);


                        }
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response becomes message 888, which shows the
                    // exception text as a toast.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 888;
                    msg.obj=e.getLocalizedMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors from Volley also surface as an 888 toast; getMessage may
                // be null, which the toast then shows as empty text.
                Message msg = new Message();
                msg.what = 888;
                msg.obj=error.getMessage();
                mHandler.sendMessage(msg);
            }
        });
        // The request runs on the application-wide Volley queue, and its listeners are delivered
        // on the main thread.
        MainApplication.getRequestQueue().add(postRequest);
    }
    /**
     * Wires every control; the return icon and cancel button both finish without setting a result.
     */
    private void InitViewListener(){
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first; only a valid form is uploaded or stored.
                if(checkValues()) {
                    // Online submission is asynchronous: upLoadImages posts the photos, message
                    // 777 then posts the fields, and message 999 saves and closes. Offline,
                    // saveValues writes locally and closes right away.
                    if(ConnectUtil.isNetworkConnected(mContext)){
                        upLoadImages();
                    }else {
                        Toast.makeText(mContext,"暂存本地数据库",Toast.LENGTH_SHORT).show();
                        saveValues();
                    }
                }
            }
        });
        // Expanding the extra fields also hides the button row and shows the separate collapse
        // button; collapsing through this icon only hides the fields and resets the icon.
        mExtItemsLayoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mExtItemsLayout.getVisibility() == View.VISIBLE){
                    mExtItemsLayout.setVisibility(View.GONE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                }else {
                    mExtItemsLayout.setVisibility(View.VISIBLE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_less_24);
                    mExtItemsBtLayout.setVisibility(View.GONE);
                    mExtItemsLessBt.setVisibility(View.VISIBLE);
                }
            }
        });
        // Collapse button: restores the state set in InitContentView, with extra fields hidden,
        // the button row shown and this button hidden.
        mExtItemsLessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mExtItemsLayout.setVisibility(View.GONE);
                mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                mExtItemsBtLayout.setVisibility(View.VISIBLE);
                mExtItemsLessBt.setVisibility(View.GONE);
            }
        });
        // The status field stores the picked index as text, e.g. picking the third entry stores
        // "2"; checkValues later requires exactly one character, which the four-entry list
        // satisfies.
        mStacodeSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = new ArrayList<>();
                items.add("未修改");
                items.add("增加");
                items.add("修改");
                items.add("删除");
                // The callback receives up to three indexes; a single-level list uses only index1.
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        mStaCodeTv.setText(String.valueOf(index1));
                    }
                });
            }
        });
        // Same status picker as the icon above, opened by tapping the field itself.
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = new ArrayList<>();
                items.add("未修改");
                items.add("增加");
                items.add("修改");
                items.add("删除");
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        mStaCodeTv.setText(String.valueOf(index1));
                    }
                });
            }
        });
        // Builds a three-level category tree from the dictionary database: each first-level item's
        // name keys its children in getGrade02, and each second-level name keys getGrade03. The
        // tree is fed to the address-style picker, which shows nothing if the first level is
        // empty.
        mType2018SelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<DictionaryItem> items1 = mDictionaryDao.getGrade01();
                for (int k1 = 0; k1 < items1.size(); k1++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<DictionaryItem> items2 = mDictionaryDao.getGrade02(items1.get(k1).getName());
                    ArrayList<AddressPicker.City> cities = new ArrayList<AddressPicker.City>();
                    for (int k2 = 0; k2 < items2.size(); k2++) {
                        AddressPicker.City city = new AddressPicker.City();
                        ArrayList<DictionaryItem> items3 = mDictionaryDao.getGrade03(items2.get(k2).getName());
                        ArrayList<AddressPicker.County> counties = new ArrayList<AddressPicker.County>();
                        for (int k3 = 0; k3 < items3.size(); k3++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(items3.get(k3).getCode());
                            county.setAreaName(items3.get(k3).getName());
                            counties.add(county);
                        }
                        city.setAreaId(items2.get(k2).getCode());
                        city.setAreaName(items2.get(k2).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }

                    province.setAreaId(items1.get(k1).getCode());
                    province.setAreaName(items1.get(k1).getName());
                    province.setCities(cities);

                    data.add(province);
                }
                if(data.size()>0) {
                    AddressPicker picker = new AddressPicker(CaptureActivity.this, data);
                    // Preselects a fixed three-level path in the picker; the picker only offers it
                    // if those names exist in the tree.
                    picker.setSelectedItem("餐饮","餐馆","中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // Only the third-level name is used, and getLbCode turns it back into
                            // a code; a name that appears under several parents is resolved by the
                            // DAO, not by the picker position.
                            String strCode = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(strCode.trim());
                            // The chosen code decides the tag behaviour: these codes keep
                            // mTypeCode so the tag selector can offer graded values, some 1901xx
                            // codes write a fixed tag code directly, and any other code hides the
                            // selector and resets the hint.
                            if (strCode.trim().equals("120101") || strCode.trim().equals("170101") || strCode.trim().equals("170101") || strCode.trim().equals("180400")) {
                                // mTypeCode receives the untrimmed string while the comparisons
                                // use trim(), so getTagItems matches only when the DAO returns the
                                // code without surrounding spaces.
                                mTypeCode = strCode;
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            } else if (strCode.trim().equals("190102") || strCode.trim().equals("190108")) {
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (strCode.trim().equals("190103") || strCode.trim().equals("190104")) {
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (strCode.trim().equals("190107")) {
                                mTagTv.setText("190002");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else {
                                mTagTv.setHint("数据标签");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }
                        }
                    });
                    picker.show();
                }
            }
        });
        // Same tree building and picker as the type icon above, opened by tapping the type field
        // itself.
        mType2018Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<DictionaryItem> items1 = mDictionaryDao.getGrade01();
                for (int k1 = 0; k1 < items1.size(); k1++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<DictionaryItem> items2 = mDictionaryDao.getGrade02(items1.get(k1).getName());
                    ArrayList<AddressPicker.City> cities = new ArrayList<AddressPicker.City>();
                    for (int k2 = 0; k2 < items2.size(); k2++) {
                        AddressPicker.City city = new AddressPicker.City();
                        ArrayList<DictionaryItem> items3 = mDictionaryDao.getGrade03(items2.get(k2).getName());
                        ArrayList<AddressPicker.County> counties = new ArrayList<AddressPicker.County>();
                        for (int k3 = 0; k3 < items3.size(); k3++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(items3.get(k3).getCode());
                            county.setAreaName(items3.get(k3).getName());
                            counties.add(county);
                        }
                        city.setAreaId(items2.get(k2).getCode());
                        city.setAreaName(items2.get(k2).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }

                    province.setAreaId(items1.get(k1).getCode());
                    province.setAreaName(items1.get(k1).getName());
                    province.setCities(cities);

                    data.add(province);
                }
                if(data.size()>0) {
                    AddressPicker picker = new AddressPicker(CaptureActivity.this, data);
                    picker.setSelectedItem("餐饮","餐馆","中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String strCode = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(strCode.trim());
                            if (strCode.trim().equals("120101") || strCode.trim().equals("170101") || strCode.trim().equals("170101") || strCode.trim().equals("180400")) {
                                mTypeCode = strCode;
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            } else if (strCode.trim().equals("190102") || strCode.trim().equals("190108")) {
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (strCode.trim().equals("190103") || strCode.trim().equals("190104")) {
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (strCode.trim().equals("190107")) {
                                mTagTv.setText("190002");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else {
                                mTagTv.setHint("数据标签");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }
                        }
                    });
                    picker.show();
                }
            }
        });
        // Builds an administrative-area picker three levels deep: getProvinces returns the
        // children of a code, starting from the fixed root "620000". The county-level name picked
        // is mapped back to its code for the field.
        mPacSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<CityInfo> items1 = mDictionaryDao.getProvinces("620000");
                for (int k1 = 0; k1 < items1.size(); k1++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<CityInfo> items2 = mDictionaryDao.getProvinces(items1.get(k1).getCode());
                    ArrayList<AddressPicker.City> cities = new ArrayList<AddressPicker.City>();
                    for (int k2 = 0; k2 < items2.size(); k2++) {
                        AddressPicker.City city = new AddressPicker.City();
                        ArrayList<CityInfo> items3 = mDictionaryDao.getProvinces(items2.get(k2).getCode());
                        ArrayList<AddressPicker.County> counties = new ArrayList<AddressPicker.County>();
                        for (int k3 = 0; k3 < items3.size(); k3++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(items3.get(k3).getCode());
                            county.setAreaName(items3.get(k3).getName());
                            counties.add(county);
                        }
                        city.setAreaId(items2.get(k2).getCode());
                        city.setAreaName(items2.get(k2).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(items1.get(k1).getCode());
                    province.setAreaName(items1.get(k1).getName());
                    province.setCities(cities);
                    data.add(province);
                }
                if(data.size()>0) {
                    AddressPicker picker = new AddressPicker(CaptureActivity.this, data);
                    picker.setSelectedItem("兰州市","城关区","酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // Only the third-level name reaches getCode, so the code stored
                            // depends on how the DAO resolves that name.
                            String strCode = mDictionaryDao.getCode(county);
                            mPacTv.setText(strCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // Same area picker as the icon above, opened by tapping the field itself.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<CityInfo> items1 = mDictionaryDao.getProvinces("620000");
                for (int k1 = 0; k1 < items1.size(); k1++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<CityInfo> items2 = mDictionaryDao.getProvinces(items1.get(k1).getCode());
                    ArrayList<AddressPicker.City> cities = new ArrayList<AddressPicker.City>();
                    for (int k2 = 0; k2 < items2.size(); k2++) {
                        AddressPicker.City city = new AddressPicker.City();
                        ArrayList<CityInfo> items3 = mDictionaryDao.getProvinces(items2.get(k2).getCode());
                        ArrayList<AddressPicker.County> counties = new ArrayList<AddressPicker.County>();
                        for (int k3 = 0; k3 < items3.size(); k3++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(items3.get(k3).getCode());
                            county.setAreaName(items3.get(k3).getName());
                            counties.add(county);
                        }
                        city.setAreaId(items2.get(k2).getCode());
                        city.setAreaName(items2.get(k2).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(items1.get(k1).getCode());
                    province.setAreaName(items1.get(k1).getName());
                    province.setCities(cities);
                    data.add(province);
                }
                if(data.size()>0) {
                    AddressPicker picker = new AddressPicker(CaptureActivity.this, data);
                    picker.setSelectedItem("兰州市","城关区","酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String strCode = mDictionaryDao.getCode(county);
                            mPacTv.setText(strCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // The tag list depends on mTypeCode, so the choices differ by selected category; the icon
        // is only visible when one of the tag-bearing codes was chosen.
        mTagSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                final ArrayList<String> items = getTagItems(mTypeCode);

                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        // Stores the label text, not an index, in the tag field.
                        mTagTv.setText(items.get(index1));
                    }
                });
            }
        });
        // Importance is chosen from the fixed values 3 to 9 and stored as text.
        mImportanceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                final ArrayList<String> items = new ArrayList<>();

                items.add("3");
                items.add("4");
                items.add("5");
                items.add("6");
                items.add("7");
                items.add("8");
                items.add("9");
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        mImportanceTv.setText(items.get(index1));
                    }
                });
            }
        });
        // Same importance picker as the field above, opened by its icon.
        mImportanceSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                final ArrayList<String> items = new ArrayList<>();

                items.add("3");
                items.add("4");
                items.add("5");
                items.add("6");
                items.add("7");
                items.add("8");
                items.add("9");
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        mImportanceTv.setText(items.get(index1));
                    }
                });
            }
        });
    }

    /**
     * Returns the graded choices for a category code; a switch on a String matches by equals, and
     * any unmatched code, including "", falls to default and yields an empty list.
     */
    private ArrayList<String> getTagItems(String typecode){
        ArrayList<String> items = new ArrayList<>();
        switch (typecode){
            case "120101":
                items.add("三星级");
                items.add("四星级");
                items.add("五星级");
                items.add("六星级");
                break;
            case "170101":
                items.add("一甲");
                items.add("二甲");
                items.add("三甲");

                items.add("一乙");
                items.add("二乙");
                items.add("三乙");

                items.add("一级");
                items.add("二级");
                items.add("三级");
                break;
            case "180400":
                items.add("1A");
                items.add("2A");
                items.add("3A");
                items.add("4A");
                items.add("5A");
                break;
            default:
                break;
        }
        return items;
    }

    /**
     * Offline path: builds the record from the form with codes stored as entered and photo paths
     * stored as local files, then writes it with MarkerDBDao.add.
     */
    private  void saveValues(){
        MarkerItem markerItem = new MarkerItem();
        markerItem.setSid(mSid);
        // Double.valueOf parses the coordinate text, which InitCOntentData formatted with a '.'
        // separator; non-numeric text entered by the user would throw here.
        markerItem.setLon(Double.valueOf(mLonTv.getText().toString()));
        markerItem.setLat(Double.valueOf(mLatTv.getText().toString()));
        markerItem.setName(mNameTv.getText().toString());
        markerItem.setAddress(mAddressTv.getText().toString());
        markerItem.setType2018(mType2018Tv.getText().toString());
        markerItem.setPac(mPacTv.getText().toString());
        markerItem.setStacode(mStaCodeTv.getText().toString());
        markerItem.setProdate(mProDateTv.getText().toString());
        markerItem.setElemid(melemidTv.getText().toString());
        markerItem.setNid(mNidTv.getText().toString());
        markerItem.setPoi_id(mPoiidTv.getText().toString());
        markerItem.setClassid(mClassidTv.getText().toString());
        markerItem.setOthername(mOtherNameTv.getText().toString());
        markerItem.setOldname(mOldNameTv.getText().toString());
        markerItem.setEname(mENameTv.getText().toString());
        markerItem.setTelephone(mTelphoneTv.getText().toString());
        markerItem.setZipcode(mZipCodeTv.getText().toString());
        markerItem.setFax(mFixTv.getText().toString());
        markerItem.setTag(mTagTv.getText().toString());
        markerItem.setUrl(mUrlTv.getText().toString());
        markerItem.setEmail(mEmailTv.getText().toString());
        markerItem.setBrand(mBrandTv.getText().toString());
        markerItem.setAbbre(mAbbreTv.getText().toString());
        markerItem.setPa_poi_nid(mPaPoiIdTv.getText().toString());
        markerItem.setImportance(mImportanceTv.getText().toString());

        // Joins local photo paths with commas and skips the trailing placeholder; e.g. with 3
        // photos the list size is 4, so it takes index 0 and then k = 1 and 2. checkValues
        // guarantees index 0 is a photo.
        String uriPath = mPhotoDatas.get(0).getPath();
        for (int k = 1; k< mPhotoDatas.size() - 1; k++){
            uriPath += "," + mPhotoDatas.get(k).getPath();
        }
        markerItem.setJpgpath(uriPath);
        // On success, the caller receives RESULT_OK with the record id and the original
        // coordinates; if the insert fails, the screen stays open and nothing is reported.
        if(mMarkerDBDao.add(markerItem)) {
            Intent intent = new Intent();
            intent.putExtra("SID", mSid);
            intent.putExtra(KEY_LON_VALUE, mdLon);
            intent.putExtra(KEY_LAT_VALUE, mdLat);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Online path, run from message 999 after the server accepted the record: stores a local copy
     * through addServiceItem under the server id now in mSid.
     */
    private void saveServiceMarker(){
        MarkerItem markerItem = new MarkerItem();
        markerItem.setSid(mSid);
        markerItem.setLon(Double.valueOf(mLonTv.getText().toString()));
        markerItem.setLat(Double.valueOf(mLatTv.getText().toString()));
        markerItem.setName(mNameTv.getText().toString());
        markerItem.setAddress(mAddressTv.getText().toString());
        markerItem.setType2018(mType2018Tv.getText().toString());
        // Unlike saveValues, the area and status are stored as names looked up from their codes.
        markerItem.setPac(mDictionaryDao.getName(mPacTv.getText().toString()));
        markerItem.setStacode(CommonUtil.getStraNameByCode(mStaCodeTv.getText().toString()));
        markerItem.setProdate(mProDateTv.getText().toString());
        markerItem.setElemid(melemidTv.getText().toString());
        markerItem.setNid(mNidTv.getText().toString());
        markerItem.setPoi_id(mPoiidTv.getText().toString());
        markerItem.setClassid(mClassidTv.getText().toString());
        markerItem.setOthername(mOtherNameTv.getText().toString());
        markerItem.setOldname(mOldNameTv.getText().toString());
        markerItem.setEname(mENameTv.getText().toString());
        markerItem.setTelephone(mTelphoneTv.getText().toString());
        markerItem.setZipcode(mZipCodeTv.getText().toString());
        markerItem.setFax(mFixTv.getText().toString());
        markerItem.setTag(mTagTv.getText().toString());
        markerItem.setUrl(mUrlTv.getText().toString());
        markerItem.setEmail(mEmailTv.getText().toString());
        markerItem.setBrand(mBrandTv.getText().toString());
        markerItem.setAbbre(mAbbreTv.getText().toString());
        markerItem.setPa_poi_nid(mPaPoiIdTv.getText().toString());
        markerItem.setImportance(mImportanceTv.getText().toString());

        // Uses the server image names instead of local paths; with no names the image path is left
        // unset.
        if(mPhotoDataStrs.size() > 0) {
            String uriPath = mPhotoDataStrs.get(0);
            for (int k = 1; k < mPhotoDataStrs.size(); k++) {
                uriPath += "," + mPhotoDataStrs.get(k);
            }
            markerItem.setJpgpath(uriPath);
        }
        // The global update flag is raised only when the local insert succeeds.
        if(mMarkerDBDao.addServiceItem(markerItem)) {
            GlobalStateUtil.setUpdate(true);
        }


    }

    /**
     * Starts one asynchronous upload per photo, excluding the placeholder. Clearing first means a
     * second press of OK restarts the count from zero, so message 777 is expected only when this
     * round's names are all in.
     */
    private void upLoadImages(){
        mPhotoDataStrs.clear();
        for (int i=0 ;i< mPhotoDatas.size() - 1; i++){
            upload(new File(mPhotoDatas.get(i).getPath()));
        }
    }
    /**
     * Builds the record JSON by hand and posts it. Each string field opens its value with "key":
     * "value and leaves the closing quote to whatever comes next; every optional field begins with
     * ",\n to close the previous value, and the end adds "\n} to close the last one.
     */
    private  void upLoadValues(){
        // Required part: name and address are escaped with escapeJson, lon and lat are inserted as
        // bare numbers from the text fields, and prodate is left open. For example, with no
        // optional fields the text ends with "prodate": "value" followed by a newline and }.
        String strPosInfo =
                "{\n" + "\t" + "\"name\": \"" + escapeJson(mNameTv.getText().toString()) + "\",\n" +
                        "\t" + "\"address\": \"" + escapeJson(mAddressTv.getText().toString()) + "\",\n" +
                        "\t" + "\"lon\":" + mLonTv.getText().toString() + "," +"\n" +
                        "\t" + "\"lat\":" + mLatTv.getText().toString() + "," +"\n" +
                        "\t" + "\"type2018\": \"" + escapeJson(mType2018Tv.getText().toString()) + "\",\n" +
                        "\t" + "\"pac\": \"" + escapeJson(mPacTv.getText().toString()) + "\",\n" +
                        "\t" + "\"stacode\": \"" + escapeJson(mStaCodeTv.getText().toString()) + "\",\n" +
                        "\t" + "\"prodate\": \"" + escapeJson(mProDateTv.getText().toString());
        // Optional fields are emitted only when non-empty, so the server sees no key at all for a
        // blank field.
        if(!melemidTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"elemid\": \"" + escapeJson(melemidTv.getText().toString());
        }
        if(!mNidTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"nid\": \"" + escapeJson(mNidTv.getText().toString());
        }
        if(!mPoiidTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"poi_id\": \"" + escapeJson(mPoiidTv.getText().toString());
        }
        if(!mClassidTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"classid\": \"" + escapeJson(mClassidTv.getText().toString());
        }
        if(!mOtherNameTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"othername\": \"" + escapeJson(mOtherNameTv.getText().toString());
        }
        if(!mOldNameTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"oldname\": \"" + escapeJson(mOldNameTv.getText().toString());
        }
        if(!mENameTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"ename\": \"" + escapeJson(mENameTv.getText().toString());
        }
        if(!mTelphoneTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"telephone\": \"" + escapeJson(mTelphoneTv.getText().toString());
        }
        if(!mZipCodeTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"zipcode\": \"" + escapeJson(mZipCodeTv.getText().toString());
        }
        if(!mFixTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"fax\": \"" + escapeJson(mFixTv.getText().toString());
        }
        if(!mTagTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"tag\": \"" + escapeJson(mTagTv.getText().toString());
        }
        if(!mUrlTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"url\": \"" + escapeJson(mUrlTv.getText().toString());
        }
        if(!mEmailTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"email\": \"" + escapeJson(mEmailTv.getText().toString());
        }
        if(!mBrandTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"brand\": \"" + escapeJson(mBrandTv.getText().toString());
        }
        if(!mAbbreTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"abbre\": \"" + escapeJson(mAbbreTv.getText().toString());
        }
        if(!mPaPoiIdTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"pa_poi_nid\": \"" + escapeJson(mPaPoiIdTv.getText().toString());
        }
        if(!mImportanceTv.getText().toString().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"importance\": \"" + escapeJson(mImportanceTv.getText().toString());
        }
        // User id and name come from global login state rather than from the form, under the same
        // empty-value rule.
        if(!GlobalStateUtil.getUserId().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"userid\": \"" + escapeJson(GlobalStateUtil.getUserId());
        }
        if(!GlobalStateUtil.getUName().equals("")) {
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"username\": \"" + escapeJson(GlobalStateUtil.getUName());
        }
        // Image names are joined with commas without escapeJson; backslashes in them were already
        // doubled in upload so that they survive JSON decoding.
        if(mPhotoDataStrs.size()>0) {
            String uriPath = mPhotoDataStrs.get(0);
            for (int k = 1; k < mPhotoDataStrs.size(); k++) {
                uriPath += "," + mPhotoDataStrs.get(k);
            }
            strPosInfo += "\",\n";
            strPosInfo += "\t" + "\"imgurl\": \"" + uriPath;
        }
        // Closes the last open string value and the object.
        strPosInfo += "\"\n";
        strPosInfo += "}";
        serviceUpLoadPnt(strPosInfo);
    }
    /**
     * Posts the JSON text to the save endpoint. When offline it returns without any message, so
     * the screen simply stays open.
     */
    public void serviceUpLoadPnt(String strPosInfo) {

        if(!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }

        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, WebUrlUtil.getSaveGatheringPlaceUrl(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String str) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String resultCode = jsonObject.getString("code");
                    // On "ok", the server's data field becomes the record id before message 999
                    // saves the local copy; any other code shows the server's message, or an empty
                    // toast if it has none.
                    if (resultCode.equals("ok")) {
                        mSid = jsonObject.getString("data");
                        Toast.makeText(mContext,"反馈上传成功",Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(999);
                    } else {
                        mHandler.obtainMessage(888, jsonObject.optString("message")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 888;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 888;
                msg.obj = error.getMessage();
                mHandler.sendMessage(msg);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() uses the platform default charset, which on Android is UTF-8.
                return strPosInfo.getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so the server parses the hand-built text as such.
                return "application/json";
            }
        };
        MainApplication.getRequestQueue().add(postRequest);
    }
    /**
     * Checks fields in a fixed order and stops at the first failure with a toast, so the user sees
     * one problem at a time.
     */
    private boolean checkValues(){
        if(mNameTv.getText().toString().equals("") || mNameTv.getText().toString().length()>128){
            Toast.makeText(mContext, "名称输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mAddressTv.getText().toString().equals("") || mAddressTv.getText().toString().length()>200){
            Toast.makeText(mContext, "地址输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // The coordinates are only checked for presence, not for being numbers.
        if(mLonTv.getText().toString().equals("")){
            Toast.makeText(mContext, "经度为空!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mLatTv.getText().toString().equals("")){
            Toast.makeText(mContext, "纬度为空!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Type and area codes are length-checked after trim, with at most 6 and 9 characters.
        if(mType2018Tv.getText().toString().equals("") || mType2018Tv.getText().toString().trim().length()>6){
            Toast.makeText(mContext, "类型编码输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mPacTv.getText().toString().equals("") || mPacTv.getText().toString().trim().length()>9){
            Toast.makeText(mContext, "行政区编码输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Status must be exactly one character, which matches the single-digit index the status
        // picker writes.
        if(mStaCodeTv.getText().toString().equals("") || mStaCodeTv.getText().toString().length()>1){
            Toast.makeText(mContext, "数据处理状态输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mProDateTv.getText().toString().equals("") || mProDateTv.getText().toString().length()>8){
            Toast.makeText(mContext, "处理日期输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Size 1 means only the placeholder is present, so at least one real photo is required.
        if(mPhotoDatas.size() < 2){
            Toast.makeText(mContext, "照片未采集!",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Optional fields are validated only when filled; a zip code, e.g., must then be exactly 6
        // characters.
        if(!mZipCodeTv.getText().toString().equals("") && mZipCodeTv.getText().toString().length() != 6){
            Toast.makeText(mContext, "邮政编码输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!mEmailTv.getText().toString().equals("") && StringUtil.isEmail(mEmailTv.getText().toString()) == false){
            Toast.makeText(mContext, "电子邮箱输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!mUrlTv.getText().toString().equals("") && StringUtil.isHttpUrl(mUrlTv.getText().toString()) == false){
            Toast.makeText(mContext, "网址输入有误!",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!mFixTv.getText().toString().equals("") && TelphoneUtil.isFixedPhone(mFixTv.getText().toString()) == false){
            Toast.makeText(mContext, "传真输入有误!，参照【区号-传真号码】",Toast.LENGTH_SHORT).show();
            return false;
        }
        // A telephone passes if it is either a fixed-line or a mobile number, while a fax must be
        // a fixed-line number.
        if(!mTelphoneTv.getText().toString().equals("") && (TelphoneUtil.isFixedPhone(mTelphoneTv.getText().toString()) == false && TelphoneUtil.isCellPhone(mTelphoneTv.getText().toString()) == false)){
            Toast.makeText(mContext, "电话号码输入有误！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Binds all views and sets their starting visibility, and sets up the photo strip and its
     * adapter callbacks.
     */
    private void InitContentView(){
        mNameTv = findViewById(R.id.id_item_name);
        mAddressTv = findViewById(R.id.id_item_address);
        mLonTv = findViewById(R.id.id_item_lon);
        mLatTv = findViewById(R.id.id_item_lat);
        mType2018Tv = findViewById(R.id.id_item_TYPE2018);
        mPacTv = findViewById(R.id.id_item_pac);
        mStaCodeTv = findViewById(R.id.id_item_stacode);
        mProDateTv = findViewById(R.id.id_item_prodate);
        melemidTv = findViewById(R.id.id_item_elemid);
        mNidTv = findViewById(R.id.id_item_nid);
        mPoiidTv = findViewById(R.id.id_item_poi_id);
        mClassidTv = findViewById(R.id.id_item_classid);
        mOtherNameTv = findViewById(R.id.id_item_othername);
        mOldNameTv = findViewById(R.id.id_item_oldname);
        mENameTv = findViewById(R.id.id_item_ename);
        mTelphoneTv = findViewById(R.id.id_item_telephone);
        mZipCodeTv = findViewById(R.id.id_item_zipcode);
        mFixTv = findViewById(R.id.id_item_fix);
        mTagTv = findViewById(R.id.id_item_tag);
        mUrlTv = findViewById(R.id.id_item_url);
        mEmailTv = findViewById(R.id.id_item_email);
        mBrandTv = findViewById(R.id.id_item_brand);
        mAbbreTv = findViewById(R.id.id_item_abbre);
        mPaPoiIdTv = findViewById(R.id.id_item_pa_poi_nid);
        mImportanceTv = findViewById(R.id.id_item_importance);
        mOkBt = findViewById(R.id.id_bt_ok);
        mCancelBt = findViewById(R.id.id_bt_cancel);
        mReturnIV = findViewById(R.id.id_toolbar_return);
        mStacodeSelIV = findViewById(R.id.id_item_stacode_bt);
        mType2018SelIV = findViewById(R.id.id_item_TYPE2018_bt);
        mPacSelIV = findViewById(R.id.id_item_pac_bt);
        mTagSelIV = findViewById(R.id.id_item_tag_bt);
        // The tag selector stays hidden until a category code that takes a graded tag is picked.
        mTagSelIV.setVisibility(View.GONE);
        mImportanceSelIV = findViewById(R.id.id_item_importance_bt);

        mExtItemsLayout = findViewById(R.id.id_extitems_layout);
        // Extra fields start collapsed, with the expand row shown and the collapse button hidden.
        mExtItemsLayout.setVisibility(View.GONE);
        mExtItemsBtLayout = findViewById(R.id.id_extitems_btlayout);
        mExtItemsBtLayout.setVisibility(View.VISIBLE);
        mExtItemsLayoutBt = findViewById(R.id.id_extitems_layoutbt);
        mExtItemsLessBt = findViewById(R.id.id_extitems_less);
        mExtItemsLessBt.setVisibility(View.GONE);

        mImagesRecyclerView = findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(mContext);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas = new ArrayList<>();
        // Seeds the placeholder tile that the adapter shows for taking a photo; all later
        // insertions keep it last.
        mPhotoDatas.add(new MediaItem(0, ""));
        mImagesRecyclerView.setLayoutManager(photoLayoutManager);
        mPhotoMediaAdapter = new  MediaAdapter(mPhotoDatas, mContext, new MediaAdapter.OnClickListener() {
                    @Override
                    public void takePhoto() {
                        // Without camera permission only a toast is shown; no permission request
                        // is made here.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            // Size 5 means four photos plus the placeholder, so the limit is four
                            // photos.
                            if (mPhotoDatas.size() >= 5) {
                                Toast.makeText(mContext, "照片已经采集满4张", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Photos go under images/<record id>/ in the task directory, created
                            // one level at a time because mkdir does not create missing parents.
                            String capturePhotoPath = FileUtil.getTaskDir() + File.separator + "images";
                            File captureDir = new File(capturePhotoPath);
                            if (!captureDir.exists()) {
                                captureDir.mkdir();
                            }
                            capturePhotoPath = capturePhotoPath + File.separator + mSid;
                            captureDir = new File(capturePhotoPath);
                            if (!captureDir.exists()) {
                                captureDir.mkdir();
                            }

                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            Date date = new Date(System.currentTimeMillis());
                            String time = format.format(date);
                            // File names combine the record id and the second-resolution time,
                            // e.g. <sid>_20240101_120000.jpg; two shots within the same second
                            // would share a name.
                            mPhotoPath = capturePhotoPath + File.separator + mSid + "_" + time + ".jpg";
                            // Request code 1 is the value onActivityResult checks before adding
                            // mPhotoPath to the list.
                            MediaUtil.dispatchTakePictureIntent(mContext, mPhotoPath, 1);
                        } else {
                            Toast.makeText(mContext, "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void lookPhoto(int pos) {
                    }
                });

        // A long press asks for confirmation, then deletes the file and removes the tile at that
        // position.
        mPhotoMediaAdapter.setOnLongClickListener(new MediaAdapter.OnLongClickListener() {
            @Override
            public void delPhoto(int pos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("确定要删除当前图片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String imagePath = mPhotoDatas.get(pos).getPath();
                        File imageFile = new File(imagePath);
                        if(imageFile.exists()){
                            FileUtil.deleteFile(imagePath);
                        }
                        mPhotoDatas.remove(pos);
                        mPhotoMediaAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // AlertDialog creates its buttons only once shown, so the styling must come after
                // show().
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setBackground(null);
                positiveButton.setTextColor(Color.BLACK);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setBackground(null);
                negativeButton.setTextColor(Color.BLACK);
            }
        });

        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);

    }
    /**
     * Created from a field initializer, so it is bound to the thread that builds the activity,
     * where the follow-up work below then runs even when OkHttp callbacks post from background
     * threads.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // The record was accepted by the server: it is stored locally, and the screen
                // closes with RESULT_CANCELED, without the id extras that the offline path
                // returns.
                case 999:
                    saveServiceMarker();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case 888:
                    String errorMessage = (String)msg.obj;
                    Toast.makeText(mContext,errorMessage,Toast.LENGTH_SHORT).show();
                    break;
                // Keeps only the text before the first comma; if the address is empty the comma is
                // at index 0, the check fails and the field is left untouched.
                case 555:
                    String strAddr = (String)msg.obj;
                    if(strAddr !=null && strAddr.indexOf(",") > 0){
                        String[] tdtAddressArray = strAddr.split(",");
                        mAddressTv.setText(tdtAddressArray[0]);
                    }
                    break;
                // Every photo name has arrived, so the record itself can now be posted.
                case 777:
                    upLoadValues();
                    break;
                // Sent on a failed photo upload, a non-ok upload code or an unparseable upload
                // response; that round then never reaches the 777 count.
                case 666:
                    Toast.makeText(mContext, "照片删除失败!",Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    /**
     * Posts one photo as a multipart form with the field name "file" and the file's own name; the
     * result is reported through mHandler rather than returned.
     */
    void upload(File file) {
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg"); //数据类型为图片
        // The body reads the file when the request is sent, so the file must still exist at that
        // moment.
        RequestBody req_body= RequestBody.create(MEDIA_TYPE_JPG, file);
        MultipartBody multiBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(), req_body)
                .build();

        Request request = new Request.Builder().url(WebUrlUtil.getImgLoadUrl()).post(multiBody).build();
        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as message 666; no image name is added, so message
                // 777 does not follow for this round.
                Log.d("TAG", "onFailure: ");
                mHandler.sendEmptyMessage(666);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Runs on an OkHttp background thread; a non-2xx reply also arrives here and is
                // judged only by its JSON.
                String str = response.body().string();

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    if (jsonObject.has("code")) {
                        String result = jsonObject.getString("code");
                        if (result.equals("ok")) {
                            // The regex matches a single backslash and the replacement writes two,
                            // e.g. a\b.jpg is stored as a\\b.jpg, so upLoadValues can place it
                            // inside a JSON string without further escaping.
                            String imgeName = jsonObject.getString("data").replaceAll("\\\\","\\\\\\\\");
                            // Names are added in the order the responses arrive, which need not
                            // match the order of the photos.
                            mPhotoDataStrs.add(imgeName);
                        } else {
                            mHandler.sendEmptyMessage(666);
                        }
                    }
                    // Comparing with the photo count minus the placeholder inside the lock means
                    // only the response that brings the count to the full number sends message
                    // 777.
                    if(mPhotoDataStrs.size()==mPhotoDatas.size() - 1){
                        mHandler.sendEmptyMessage(777);
                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(666);
                }
            }
        });
    }
}
