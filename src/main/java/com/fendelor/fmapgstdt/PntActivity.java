/*
 * Captures one map point at the longitude and latitude passed in by the launching intent: a name,
 * a class label, a status code, an area code, up to four photos, and either the address and type
 * fields (category PLACE) or the two radio choices (category SUBPT). On open, InitCOntentData asks
 * a reverse-geocoding URL for the address, and the reply reaches mAddressTv through mHandler. On
 * confirm, checkValues runs first; when the network is up and the login extra is true, upload
 * uploads each photo and the JSON body follows only after every image URL is back, and a local
 * copy marked "1" is then stored. Otherwise saveItem stores the record marked "0". Both paths
 * return the category and finish. Callbacks from OkHttp and Volley talk to the UI only through
 * mHandler message codes, and mPhotoDatas always keeps its placeholder entry last.
 */
package com.fendelor.fmapgstdt;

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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.AddressPicker;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.dao.CaptureItem;
import com.fendelor.fmapgstdt.dao.CityInfo;
import com.fendelor.fmapgstdt.dao.DictionaryDao;
import com.fendelor.fmapgstdt.dao.DictionaryItem;
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.dialog.PictureDialog;
import com.fendelor.fmapgstdt.media.MediaAdapter;
import com.fendelor.fmapgstdt.media.MediaItem;
import com.fendelor.fmapgstdt.media.MediaUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.DateUtil;
import com.fendelor.fmapgstdt.utils.DictionatyUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.PathHelper;
import com.fendelor.fmapgstdt.utils.SoftKeyboardUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

/**
 * One instance edits one new point; mSid, the photo list and the upload buffers all belong to that
 * single point.
 */
public class PntActivity extends AppCompatActivity
{
    /**
     * Intent extra keys read by InitCOntentData; a missing coordinate defaults to 0.0 and a
     * missing login flag defaults to true.
     */
    public static final String KEY_LOGIN="KEY_LOGIN";
    public static final String KEY_LAT_VALUE="KEY_LAT_VALUE";
    public static final String KEY_LON_VALUE="KEY_LON_VALUE";
    /**
     * Kept so anonymous listeners can pass the activity as a Context without writing
     * PntActivity.this.
     */
    private Context mContext;

    LinearLayout mPlaceLayout;
    LinearLayout mSubptLayout;
    TextView mClassidTv,mStaCodeTv,mType2018Tv,mPacTv;
    EditText mNameTv,mAddressTv;
    ImageView mClassidSelbt,mStaCodeSelbt,mType2018SelIV,mPacSelIV;
    ImageView mReturnIV;
    RadioGroup mOpenRg,mTransRg;
    RadioButton mExtItemsLessBt;
    Button mOkBt,mCancelBt;
    /**
     * Starts as a random UUID that names the photo folder and the offline record, and is replaced
     * by the server's id once the JSON upload succeeds.
     */
    private String mSid="";
    String mCategory;
    MarkerDBDao  mMarkerDBDao;
    DictionaryDao mDictionaryDao;

    RecyclerView mImagesRecyclerView;
    /**
     * Photo entries, with the MediaItem(0,"") placeholder always kept at the last index; photos
     * are inserted at size()-1, so the real photo count is size()-1.
     */
    ArrayList<MediaItem> mPhotoDatas;
    MediaAdapter mPhotoMediaAdapter;
    /**
     * Path handed to the camera intent in onCamera, and read back when result code 1 arrives.
     */
    String mPhotoPath="";
    PictureDialog pictureDialog;

    /**
     * One OkHttp client is reused for every image upload made from this screen.
     */
    OkHttpClient mhttpClient=null;

    Boolean mbLogin;//暂时存本地数据库还是直接上传数据库
    /**
     * Boxed values, filled once in InitCOntentData and written into the WKT text and the lon/lat
     * JSON fields.
     */
    Double mdLon,mdLat;//经纬度值

    /**
     * Server URLs of uploaded images, filled from OkHttp callback threads; upload locks on this
     * list while adding and counting.
     */
    ArrayList<String> mPhotoDataStrs=null;
    /**
     * The exact JSON text last posted by upLoadValues, kept so saveServiceItem can parse the same
     * values back after the server accepts them.
     */
    String mUploadStr="";

    /**
     * Shows the single-choice lists for the class and status pickers and calls back with the
     * chosen index.
     */
    DictionatyUtil mDictionatyUtil;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album result adds nothing.
        if (resultCode == RESULT_OK){
            if (requestCode == 1) {
                // 拍照结果
                MediaItem mediaItem = new MediaItem();
                // mPhotoPath was set in onCamera before the camera opened, so the result itself
                // does not carry the path.
                mediaItem.setPath(mPhotoPath);
                mediaItem.setType(1);
                // Inserting at size()-1 keeps the placeholder last: with [p1, placeholder] the new
                // photo lands at index 1 and the list becomes [p1, new, placeholder].
                mPhotoDatas.add(mPhotoDatas.size() - 1,mediaItem);
                mPhotoMediaAdapter.notifyDataSetChanged();
                // Scrolls to the placeholder cell so the add button stays in view after the new
                // photo.
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size()-1);
                // A camera may also hand back an intent; the album branch is not for it.
                return;
            } else if (requestCode != 1003) {
                // Any result code other than the camera's 1 and the album's 1003 belongs to
                // neither picker and is ignored.
                return;
            }
            if (null != data){
                // The album returns a content Uri, and PathHelper turns it into a file path so the
                // entry can be uploaded as a File like a camera photo.
                String path = PathHelper.getRealPathFromUri(this,data.getData());
                MediaItem mediaItem = new MediaItem();
                mediaItem.setType(1);
                mediaItem.setPath(path);
                mPhotoDatas.add(mPhotoDatas.size() - 1,mediaItem);
                mPhotoMediaAdapter.notifyDataSetChanged();
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size()-1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnt);
        mContext=this;
        // Used only by upload for the multipart image posts; the JSON calls go through the shared
        // Volley queue.
        mhttpClient=new OkHttpClient();
        mDictionatyUtil=new DictionatyUtil(mContext);
        // Must agree with the "地名地址" label set in InitCOntentData and the visible place layout;
        // the class picker updates all three together.
        mCategory="PLACE";
        // The dictionary database behind the type and area-code pickers.
        mDictionaryDao=new DictionaryDao(mContext, FileUtil.getDicPath(mContext));

        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));

        // Order matters: InitContentView looks up every view that InitCOntentData writes to and
        // InitViewListener attaches to.
        InitContentView();
        InitCOntentData();
        InitViewListener();
    }

    private void InitContentView()
    {
        mNameTv=findViewById(R.id.id_item_name);
        mClassidTv=findViewById(R.id.id_item_classid);
        mStaCodeTv=findViewById(R.id.id_item_stacode);

        mAddressTv=findViewById(R.id.id_item_address);
        mType2018Tv= findViewById(R.id.id_item_TYPE2018);
        mPacTv= findViewById(R.id.id_item_pac);

        mClassidSelbt = findViewById(R.id.id_item_classid_bt);
        mStaCodeSelbt = findViewById(R.id.id_item_stacode_bt);
        mType2018SelIV=findViewById(R.id.id_item_TYPE2018_bt);
        mPacSelIV=findViewById(R.id.id_item_pac_bt);

        mOpenRg=findViewById(R.id.id_item_open);
        mTransRg=findViewById(R.id.id_item_trans);
        mOkBt = findViewById(R.id.id_bt_ok);
        mCancelBt = findViewById(R.id.id_bt_cancel);
        mReturnIV=findViewById(R.id.id_toolbar_return);

        mExtItemsLessBt=findViewById(R.id.id_extitems_less);
        // The place layout starts visible and the SUBPT layout hidden, to match the initial PLACE
        // category.
        mExtItemsLessBt.setVisibility(View.GONE);

        mPlaceLayout= findViewById(R.id.id_place_layout);
        mPlaceLayout.setVisibility(View.VISIBLE);
        mSubptLayout= findViewById(R.id.id_subpt_layout);
        mSubptLayout.setVisibility(View.GONE);

        //照片
        pictureDialog = new PictureDialog(this);

        mImagesRecyclerView =  findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas=new ArrayList<>();
        // The placeholder entry; MediaAdapter is handed this same list, so later inserts and
        // removals show up after notifyDataSetChanged.
        mPhotoDatas.add(new MediaItem(0,""));// 先占位添加
        mImagesRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter calls takePhoto when the placeholder is tapped, and lookPhoto, which does
        // nothing here, for other cells.
        mPhotoMediaAdapter=new MediaAdapter(mPhotoDatas, mContext, new MediaAdapter.OnClickListener() {
            @Override
            public void takePhoto()
            {
                // 拍照按钮
                if (PackageManager.PERMISSION_GRANTED == ActivityCompat
                        .checkSelfPermission(mContext, Manifest.permission.CAMERA))
                {
                    // Size 5 means four photos plus the placeholder, so a fifth photo is refused.
                    if (mPhotoDatas.size() >= 5)
                    {
                        Toast.makeText(mContext, "照片已经采集满4张", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The dialog is already built above, so this only guards a null reference
                    // before show().
                    if( pictureDialog == null )
                    {
                        pictureDialog = new PictureDialog(PntActivity.this);
                    }
                    pictureDialog.show();
                }else {
                    // Camera permission is only checked here; this screen does not ask for it.
                    Toast.makeText(mContext, "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                }
            }

            // Tapping an existing photo has no effect.
            @Override
            public void lookPhoto(int position) {

            }
        });
        pictureDialog.setCameraOnClickListener(new PictureDialog.CameraOnClickListener() {
            @Override
            public void onCamera() {
                // Target path for the photo. With sid "abc" the file is
                // <taskDir>/images/abc/abc_yyyyMMdd_HHmmss.jpg, in the "abc" folder created below.
                String filePathDir= FileUtil.getTaskDir()+ File.separator+"images";
                // File.mkdir creates one level only, so the images folder is made before the
                // per-point folder below it.
                File mediaFileDir=new File(filePathDir);
                if(!mediaFileDir.exists()){
                    mediaFileDir.mkdir();
                }
                // Photos of one point share a folder named after mSid, which still holds the UUID
                // at this stage.
                filePathDir+=File.separator+ mSid;
                mediaFileDir=new File(filePathDir);
                if(!mediaFileDir.exists()){
                    mediaFileDir.mkdir();
                }
                // Second-level timestamps keep names unique unless two shots fall within the same
                // second.
                SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date curDate=new Date(System.currentTimeMillis());
                String strtime = formatter.format(curDate);
                filePathDir+=File.separator+mSid+"_"+strtime+".jpg";
                mPhotoPath=filePathDir;
                // Request code 1 is the value onActivityResult checks for the camera branch.
                MediaUtil.dispatchTakePictureIntent(mContext,filePathDir,1);
            }
        });
        // The album picker answers with request code 1003, which onActivityResult handles through
        // the Uri branch.
        pictureDialog.setPhotoAlbumOnClickListener(new PictureDialog.PhotoAlbumOnClickListener() {
            @Override
            public void onPhotoAlbum() {
                //相册
                MediaUtil.dispatchTakePhotoAlbumIntent(PntActivity.this,1003);

            }
        });
        // A long press asks for confirmation, then deletes both the file on disk and the list
        // entry at that adapter position.
        mPhotoMediaAdapter.setOnLongClickListener(new MediaAdapter.OnLongClickListener() {
            @Override
            public void delPhoto(int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("确定要删除当前图片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The file is removed from storage before the entry, and only when it
                        // exists, so an entry whose file has already gone is still removed from
                        // the list.
                        String filePath=mPhotoDatas.get(position).getPath();
                        File file=new File(filePath);
                        if(file.exists()){
                            FileUtil.deleteFile(filePath);
                        }
                        // Removing by index shifts later entries down; notifyDataSetChanged
                        // redraws the whole strip afterwards.
                        mPhotoDatas.remove(position);
                        mPhotoMediaAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // getButton returns the buttons only after show(), so the styling below has to
                // come after it.
                AlertDialog dialog = builder.create();
                dialog.show();
                Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setBackground(null);
                positiveBtn.setTextColor(Color.BLACK);
                Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeBtn.setBackground(null);
                negativeBtn.setTextColor(Color.BLACK);
            }
        });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);
    }

    private void InitCOntentData()
    {
        // A missing coordinate extra gives 0.0, which still produces "POINT(0.0 0.0)" in the WKT
        // text.
        mdLon=getIntent().getDoubleExtra(KEY_LON_VALUE,0.0);
        mdLat=getIntent().getDoubleExtra(KEY_LAT_VALUE,0.0);
        // Default true, so unless the caller passes false, an online device sends to the server
        // instead of storing locally first.
        mbLogin=getIntent().getBooleanExtra(KEY_LOGIN,true);
        // A fresh UUID for every screen; photos taken before saving are filed under it.
        mSid = UUID.randomUUID().toString();
        //点的照片路径,临时内存存放
        mPhotoDataStrs=new ArrayList<String>();
        //点的本地数据库
        mMarkerDBDao = new MarkerDBDao(mContext, FileUtil.getTaskDir()+"datas.db");

        // Runs before the user types; if the reply arrives later, it overwrites whatever is then
        // in the address box.
        getPoiInfoByTdt(mdLon,mdLat);

        // The initial label matches mCategory "PLACE"; checkValues uses this text to choose which
        // fields to validate.
        mClassidTv.setText("地名地址");
    }

    private void getPoiInfoByTdt(double lon,double lat)
    {
        // Offline, no lookup is made and the address box stays empty for the user to fill in.
        if( !ConnectUtil.isNetworkConnected(mContext) )
        {
            return;
        }
        JSONObject jsonobj=null;
        Map<String,String> map = new HashMap<String,String>();
        // Coordinates are sent as Double text, e.g. 103.8 becomes "103.8".
        map.put("lon", String.valueOf(lon));
        map.put("lat", String.valueOf(lat));
        map.put("ver", "2");

        try {
            // The map's text form is parsed into a JSONObject, and its JSON text is appended to
            // the address URL as the query value.
            jsonobj=new JSONObject(map.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request a string response from the provided URL.
        String url = WebUrlUtil.getAddressUrl()+jsonobj.toString();
        // Volley delivers onResponse and onErrorResponse on the main thread; the results still go
        // through mHandler like the other network callbacks.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        JSONObject jsonobj= null;
                        try {
                            jsonobj = new JSONObject(response);
                            // Only a status of "0" is used; any other status gives no message at
                            // all, so the screen shows nothing.
                            if( jsonobj.getString("status").equals("0") )
                            {
                                JSONObject resultJSON=jsonobj.getJSONObject("result");
                                if(null!=resultJSON)
                                {
                                    // The formatted address and the county code are joined with a
                                    // comma into one message string; the handler for 555 uses only
                                    // the part before the first comma.
                                    String strTemp=resultJSON.getString("formatted_address");
                                    String strCounty="";
                                    JSONObject componentJSON=resultJSON.getJSONObject("addressComponent");
                                    if( null!=componentJSON )
                                    {
                                        // Missing keys make getString and getJSONObject throw
                                        // JSONException, which goes to the catch below and shows
                                        // as a toast.
                                        strCounty=componentJSON.getString("county_code");
                                    }
                                    Message msgNew=new Message();
                                    msgNew.obj=strTemp+","+strCounty;
                                    msgNew.what=555;
                                    mHandler.sendMessage(msgNew);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Code 888 makes the handler show msg.obj as a toast.
                            Message msgNew=new Message();
                            msgNew.what=888;
                            msgNew.obj=e.getLocalizedMessage();
                            mHandler.sendMessage(msgNew);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msgNew=new Message();
                msgNew.what=888;
                msgNew.obj=error.getMessage();
                mHandler.sendMessage(msgNew);
            }
        });
        // Queued on the application-wide Volley queue, which sends it asynchronously.
        MainApplication.getRequestQueue().add(stringRequest);
    }

    private void InitViewListener()
    {
        // The toolbar back arrow and the cancel button both close without saving and without
        // setting a result.
        mReturnIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Confirm path: validate, then upload when online and logged in, otherwise store locally
        // and close straight away.
        mOkBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //上传
                if( checkValues() )
                {
                    //先网络连接
                    if(ConnectUtil.isNetworkConnected(mContext) && mbLogin)
                    {
                        // Fewer than 2 entries means only the placeholder, so there are no photos
                        // and the values go out at once; otherwise upLoadValues runs later,
                        // through message 777.
                        if(mPhotoDatas.size()<2)
                        {
                            upLoadValues();
                        }
                        else
                        {
                            // The screen stays open during upload; it finishes only when message
                            // 999 arrives after the JSON post succeeds.
                            upLoadImages();
                        }
                    }
                    else
                    {
                        // Offline or not logged in: saveItem writes the record marked "0" (not
                        // uploaded), and the result intent tells the caller which category
                        // changed.
                        Toast.makeText(mContext, "暂存本地数据库", Toast.LENGTH_SHORT).show();
                        saveItem();

                        Intent intent = new Intent();
                        intent.putExtra(PubDef.KEY_CATEGORY,mCategory);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // The class picker is on both the button and the label; a pick sets the label and switches
        // the layout and mCategory together.
        mClassidSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                // The dictionary callback returns only indexes, so the same list is read back with
                // option1 to get the label.
                final ArrayList<String> items = PubDef.getPntClassType();
                mDictionatyUtil.showSingleDictionary(items,new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int option1, int option2, int option3)
                    {
                        mClassidTv.setText(items.get(option1));
                        // Only the label "地名地址" maps to PLACE; every other entry maps to SUBPT.
                        if( items.get(option1).equals("地名地址") )
                        {
                            mPlaceLayout.setVisibility(View.VISIBLE);
                            mSubptLayout.setVisibility(View.GONE);
                            mCategory="PLACE";
                        }
                        else
                        {
                            mPlaceLayout.setVisibility(View.GONE);
                            mSubptLayout.setVisibility(View.VISIBLE);
                            mCategory="SUBPT";
                        }
                    }
                }) ;
            }
        });
        mClassidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                final ArrayList<String> items = PubDef.getPntClassType();
                mDictionatyUtil.showSingleDictionary(items,new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int option1, int option2, int option3)
                    {
                        mClassidTv.setText(items.get(option1));
                        if( items.get(option1).equals("地名地址") )
                        {
                            mPlaceLayout.setVisibility(View.VISIBLE);
                            mSubptLayout.setVisibility(View.GONE);
                            mCategory="PLACE";
                        }
                        else
                        {
                            mPlaceLayout.setVisibility(View.GONE);
                            mSubptLayout.setVisibility(View.VISIBLE);
                            mCategory="SUBPT";
                        }
                    }
                }) ;
            }
        });
        mStaCodeSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                // The stored value is the chosen index, not the entry's text: picking the third
                // entry writes "2".
                final ArrayList<String> staCodes=PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(staCodes,new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int option1, int option2, int option3) {
                        // checkValues allows exactly one character, so only indexes 0 to 9 pass
                        // validation.
                        mStaCodeTv.setText(String.valueOf(option1));
                    }
                });
            }
        });
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                final ArrayList<String> staCodes=PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(staCodes,new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int option1, int option2, int option3) {
                        mStaCodeTv.setText(String.valueOf(option1));
                    }
                });
            }
        });
        mType2018SelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                // Builds a three-level tree from the dictionary tables each time it is opened;
                // children are looked up by their parent's name, one query per province and per
                // city.
                AddressPicker picker=null;
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                // Grade 1 rows become the top level, grade 2 rows come from getGrade02 by the
                // parent name, and grade 3 rows come from getGrade03 by the city name.
                ArrayList<DictionaryItem> province=mDictionaryDao.getGrade01();
                for (int i=0;i<province.size();i++)
                {
                    AddressPicker.Province provinceItem = new AddressPicker.Province();
                    ArrayList<DictionaryItem> cities=mDictionaryDao.getGrade02(province.get(i).getName());
                    ArrayList<AddressPicker.City> listCity = new ArrayList<AddressPicker.City>();
                    for (int j=0;j<cities.size();j++)
                    {
                        AddressPicker.City cityItem = new AddressPicker.City();
                        ArrayList<DictionaryItem> counties=mDictionaryDao.getGrade03(cities.get(j).getName());
                        ArrayList<AddressPicker.County> listCounty = new ArrayList<AddressPicker.County>();
                        for (int k=0;k<counties.size();k++)
                        {
                            AddressPicker.County countyItem = new AddressPicker.County();
                            countyItem.setAreaId(counties.get(k).getCode());
                            countyItem.setAreaName(counties.get(k).getName());
                            listCounty.add(countyItem);
                        }
                        cityItem.setAreaId(cities.get(j).getCode());
                        cityItem.setAreaName(cities.get(j).getName());
                        cityItem.setCounties(listCounty);
                        listCity.add(cityItem);
                    }
                    provinceItem.setAreaId(province.get(i).getCode());
                    provinceItem.setAreaName(province.get(i).getName());
                    provinceItem.setCities(listCity);
                    data.add(provinceItem);
                }
                // With an empty dictionary no picker opens, and the tap does nothing.
                if( data.size()>0 )
                {
                    picker = new AddressPicker(PntActivity.this, data);
                    // Preselects the entries with these three names when the picker opens.
                    picker.setSelectedItem("餐饮","餐馆","中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener()
                    {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onAddressPicked(String province, String city, String county)
                        {
                            // Only the third-level name is passed back, so getLbCode looks the
                            // code up by that name; the trimmed code fills the type field, which
                            // checkValues limits to 6 characters.
                            String sCode=mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(sCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // Same tree and result as the button above, so either view opens the type picker.
        mType2018Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                AddressPicker picker=null;
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<DictionaryItem> province=mDictionaryDao.getGrade01();
                for (int i=0;i<province.size();i++)
                {
                    AddressPicker.Province provinceItem = new AddressPicker.Province();
                    ArrayList<DictionaryItem> cities=mDictionaryDao.getGrade02(province.get(i).getName());
                    ArrayList<AddressPicker.City> listCity = new ArrayList<AddressPicker.City>();
                    for (int j=0;j<cities.size();j++)
                    {
                        AddressPicker.City cityItem = new AddressPicker.City();
                        ArrayList<DictionaryItem> counties=mDictionaryDao.getGrade03(cities.get(j).getName());
                        ArrayList<AddressPicker.County> listCounty = new ArrayList<AddressPicker.County>();
                        for (int k=0;k<counties.size();k++)
                        {
                            AddressPicker.County countyItem = new AddressPicker.County();
                            countyItem.setAreaId(counties.get(k).getCode());
                            countyItem.setAreaName(counties.get(k).getName());
                            listCounty.add(countyItem);
                        }
                        cityItem.setAreaId(cities.get(j).getCode());
                        cityItem.setAreaName(cities.get(j).getName());
                        cityItem.setCounties(listCounty);
                        listCity.add(cityItem);
                    }
                    provinceItem.setAreaId(province.get(i).getCode());
                    provinceItem.setAreaName(province.get(i).getName());
                    provinceItem.setCities(listCity);
                    data.add(provinceItem);
                }
                if( data.size()>0 )
                {
                    picker = new AddressPicker(PntActivity.this, data);
                    picker.setSelectedItem("餐饮","餐馆","中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener()
                    {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onAddressPicked(String province, String city, String county)
                        {
                            String sCode=mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(sCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // Builds the area-code tree from getProvinces: the fixed code gives the first level, and
        // each item's code is passed again to get its children, two more levels down.
        mPacSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                AddressPicker picker=null;
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                // The same call serves all three levels, each time taking the parent's code and
                // returning its children.
                ArrayList<CityInfo> province=mDictionaryDao.getProvinces("620000");
                for (int i=0;i<province.size();i++)
                {
                    AddressPicker.Province provinceItem = new AddressPicker.Province();
                    ArrayList<CityInfo> cities=mDictionaryDao.getProvinces(province.get(i).getCode());
                    ArrayList<AddressPicker.City> listCity = new ArrayList<AddressPicker.City>();
                    for (int j=0;j<cities.size();j++)
                    {
                        AddressPicker.City cityItem = new AddressPicker.City();
                        ArrayList<CityInfo> counties=mDictionaryDao.getProvinces(cities.get(j).getCode());
                        ArrayList<AddressPicker.County> listCounty = new ArrayList<AddressPicker.County>();
                        for (int k=0;k<counties.size();k++)
                        {
                            AddressPicker.County countyItem = new AddressPicker.County();
                            countyItem.setAreaId(counties.get(k).getCode());
                            countyItem.setAreaName(counties.get(k).getName());
                            listCounty.add(countyItem);
                        }
                        cityItem.setAreaId(cities.get(j).getCode());
                        cityItem.setAreaName(cities.get(j).getName());
                        cityItem.setCounties(listCounty);
                        listCity.add(cityItem);
                    }
                    provinceItem.setAreaId(province.get(i).getCode());
                    provinceItem.setAreaName(province.get(i).getName());
                    provinceItem.setCities(listCity);
                    data.add(provinceItem);
                }
                if( data.size()>0 )
                {
                    picker = new AddressPicker(PntActivity.this, data);
                    // Preselects these three names when the picker opens.
                    picker.setSelectedItem("兰州市","城关区","酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener()
                    {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onAddressPicked(String province, String city, String county)
                        {
                            // The county name is turned back into its code with getCode;
                            // checkValues accepts at most 9 characters once trimmed.
                            String sCode=mDictionaryDao.getCode(county);
                            mPacTv.setText(sCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // Same tree and result as the button above, so either view opens the area picker.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                AddressPicker picker=null;
                ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
                ArrayList<CityInfo> province=mDictionaryDao.getProvinces("620000");
                for (int i=0;i<province.size();i++)
                {
                    AddressPicker.Province provinceItem = new AddressPicker.Province();
                    ArrayList<CityInfo> cities=mDictionaryDao.getProvinces(province.get(i).getCode());
                    ArrayList<AddressPicker.City> listCity = new ArrayList<AddressPicker.City>();
                    for (int j=0;j<cities.size();j++)
                    {
                        AddressPicker.City cityItem = new AddressPicker.City();
                        ArrayList<CityInfo> counties=mDictionaryDao.getProvinces(cities.get(j).getCode());
                        ArrayList<AddressPicker.County> listCounty = new ArrayList<AddressPicker.County>();
                        for (int k=0;k<counties.size();k++)
                        {
                            AddressPicker.County countyItem = new AddressPicker.County();
                            countyItem.setAreaId(counties.get(k).getCode());
                            countyItem.setAreaName(counties.get(k).getName());
                            listCounty.add(countyItem);
                        }
                        cityItem.setAreaId(cities.get(j).getCode());
                        cityItem.setAreaName(cities.get(j).getName());
                        cityItem.setCounties(listCounty);
                        listCity.add(cityItem);
                    }
                    provinceItem.setAreaId(province.get(i).getCode());
                    provinceItem.setAreaName(province.get(i).getName());
                    provinceItem.setCities(listCity);
                    data.add(provinceItem);
                }
                if( data.size()>0 )
                {
                    picker = new AddressPicker(PntActivity.this, data);
                    picker.setSelectedItem("兰州市","城关区","酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener()
                    {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onAddressPicked(String province, String city, String county)
                        {
                            String sCode=mDictionaryDao.getCode(county);
                            mPacTv.setText(sCode.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
    }

    private void saveItem()
    {
        //名称，分数等的保存值
        String sclassID= PubDef.getClassID(mClassidTv.getText().toString());
        // The getCheckedRadioButtonId results are turned into stored values; with nothing checked
        // they are View.NO_ID, which checkValues rejects for SUBPT.
        String sOpenCause=PubDef.getOpenType(mOpenRg.getCheckedRadioButtonId());
        String sTransCause=PubDef.getTransType(mTransRg.getCheckedRadioButtonId());
        // WKT text with longitude first, e.g. lon 103.8 and lat 36.0 give "POINT(103.8 36.0)".
        String sWktStr="POINT("+mdLon+" "+mdLat+")";
        CaptureItem item=new CaptureItem();
        item.setId(mSid);
        item.setName(mNameTv.getText().toString());
        item.setClasid(sclassID);
        item.setUserId(GlobalStateUtil.getUserId());
        item.setStacode(mStaCodeTv.getText().toString());
        item.setWkt(sWktStr);
        // "0" marks the record as local only; saveServiceItem stores "1" instead after a server
        // upload.
        item.setUpload("0");
        item.setPac(mPacTv.getText().toString());
        // SUBPT records keep the two radio values, and all others keep the address and type
        // fields; the hidden layout's fields are not saved.
        if( mCategory.equals("SUBPT") )
        {
            item.setOpen(sOpenCause);
            item.setTrans(sTransCause);
        }
        else
        {
            item.setAddress(mAddressTv.getText().toString());
            item.setType(mType2018Tv.getText().toString());
        }
        item.setProdate(DateUtil.getCurDateStrNoTime());
        // Joins the paths of every mPhotoDatas entry with commas, in list order.
        if(mPhotoDatas.size()>0) {
            String imgUrlList=mPhotoDatas.get(0).getPath();
            for(int j=1;j<mPhotoDatas.size();j++)
            {
                imgUrlList+=","+ mPhotoDatas.get(j).getPath();
            }
            item.setJpgPath(imgUrlList);
        }
        // The global update flag is raised only when the DAO reports that the insert succeeded.
        if( mMarkerDBDao.addItem(mCategory,item))
        {
            GlobalStateUtil.setUpdate(true);
        }
    }

    private void saveServiceItem()
    {
        try {
            // Parses the same text that upLoadValues sent, so the stored copy holds the values the
            // server received.
            JSONObject jsonobj = new JSONObject(mUploadStr);
            //名称，分数等的保存值
            CaptureItem item=new CaptureItem();
            item.setId(mSid);
            item.setName(mNameTv.getText().toString());
            // These four keys are read with getString, so any of them being absent throws and
            // skips the whole save through the catch below.
            item.setClasid(jsonobj.getString("clasid"));
            item.setUserId(jsonobj.getString("userid"));
            item.setStacode(jsonobj.getString("stacode"));
            item.setWkt(jsonobj.getString("wkt"));
            // "1" marks the record as already sent to the server.
            item.setUpload("1");
            // Optional keys are checked with has(), since the body differs by category and by
            // which user fields were non-empty.
            if( jsonobj.has("open") )
            {
                item.setOpen(jsonobj.getString("open"));
            }
            if( jsonobj.has("trans") )
            {
                item.setTrans(jsonobj.getString("trans"));
            }
            if( jsonobj.has("address") )
            {
                item.setAddress(jsonobj.getString("address"));
            }
            if( jsonobj.has("type2018") )
            {
                item.setType(jsonobj.getString("type2018"));
            }
            if( jsonobj.has("pac") )
            {
                item.setPac(jsonobj.getString("pac"));
            }
            if( jsonobj.has("prodate") )
            {
                item.setProdate(jsonobj.getString("prodate"));
            }
            // Stores the server image URLs, not the local file paths, joined with commas.
            if(mPhotoDataStrs.size()>0) {
                String imgUrlList=mPhotoDataStrs.get(0);
                for(int j=1;j<mPhotoDataStrs.size();j++)
                {
                    imgUrlList+=","+mPhotoDataStrs.get(j);
                }
                item.setJpgPath(imgUrlList);
            }
            // mSid at this point is the id the server returned, not the UUID used for the photo
            // folder.
            if( mMarkerDBDao.addItem(mCategory,item))
            {
                GlobalStateUtil.setUpdate(true);
            }
        } catch (JSONException e) {
            // A parse failure only logs; the screen still closes, because handler case 999
            // continues after this call.
            e.printStackTrace();
        }
    }

    private void upLoadImages()
    {
        // Clears URLs from an earlier attempt so the count in upload starts at zero.
        mPhotoDataStrs.clear();
        // Stops at size()-1, so the placeholder is not sent; each call starts an independent async
        // upload, and they may finish in any order.
        for(int i=0;i<mPhotoDatas.size()-1;i++)
        {
            File file = new File(mPhotoDatas.get(i).getPath());
            upload(file);
        }
    }

    // 转义用户输入的文本，使其可安全放入 JSON 字符串
    private static String escapeJson(String value)
    {
        // JSONObject.quote escapes the text and wraps it in quotes, and the substring removes the
        // two outer quotes: He said "hi" becomes He said \"hi\" with no surrounding quotes.
        String quoted=JSONObject.quote(value);
        // Expects quote to return at least the two quote characters, which it does even for an
        // empty string, giving "".
        return quoted.substring(1,quoted.length()-1);
    }

    private void upLoadValues()
    {
        //上传
        String sclassID= PubDef.getClassID(mClassidTv.getText().toString());
        // Both radio values are computed for either category, but only the SUBPT body uses them.
        String sOpenCause=PubDef.getOpenType(mOpenRg.getCheckedRadioButtonId());
        String sTransCause=PubDef.getTransType(mTransRg.getCheckedRadioButtonId());
        // Sent both as numeric lon and lat fields in the PLACE body and as the wkt string value.
        String sWktStr="POINT("+mdLon+" "+mdLat+")";
        String sPostionInfo="";
        // The JSON is built by hand; each field's closing quote is written by the next append, so
        // every later addition starts with "\",\n".
        if( mCategory.equals("PLACE") )
        {
            // Only name and address go through escapeJson; the other values are placed between
            // quotes as they are, while lon and lat are written as bare numbers.
            sPostionInfo="{\n" +
                    "\t\"category\": \""+mCategory+"\",\n" +
                    "\t\"clasid\": \""+sclassID+"\",\n" +
                    "\t\"name\": \""+escapeJson(mNameTv.getText().toString())+"\",\n" +
                    "\t\"lon\":"+mdLon+",\n" +
                    "\t\"lat\":"+mdLat+",\n" +
                    "\t\"address\": \""+escapeJson(mAddressTv.getText().toString())+"\",\n" +
                    "\t\"type2018\": \""+mType2018Tv.getText().toString()+"\",\n" +
                    "\t\"pac\": \""+mPacTv.getText().toString()+"\",\n" +
                    "\t\"stacode\": \""+mStaCodeTv.getText().toString()+"\",\n" +
                    "\t\"orgId\": \""+ MainApplication.getUserItem().orgId+"\",\n" +
                    "\t\"prodate\": \""+DateUtil.getCurDateStrNoTime();
        }
        else
        {
            // The SUBPT body has no lon, lat, address or type2018 fields; it carries open and
            // trans instead.
            sPostionInfo="{\n" +
                    "\t\"category\": \""+mCategory+"\",\n" +
                    "\t\"name\": \""+escapeJson(mNameTv.getText().toString())+"\",\n" +
                    "\t\"clasid\": \""+sclassID+"\",\n" +
                    "\t\"open\": \""+sOpenCause+"\",\n" +
                    "\t\"trans\": \""+sTransCause+"\",\n" +
                    "\t\"pac\": \""+mPacTv.getText().toString()+"\",\n" +
                    "\t\"stacode\": \""+mStaCodeTv.getText().toString()+"\",\n" +
                    "\t\"orgId\": \""+MainApplication.getUserItem().orgId+"\",\n" +
                    "\t\"prodate\": \""+DateUtil.getCurDateStrNoTime();
        }

        // userid and username are added only when non-empty, and each first closes the previous
        // value's string.
        if( !GlobalStateUtil.getUserId().equals("") )
        {
            sPostionInfo+="\",\n";
            sPostionInfo+="\t\"userid\": \""+GlobalStateUtil.getUserId();
        }
        if( !GlobalStateUtil.getUName().equals("") )
        {
            sPostionInfo+="\",\n";
            sPostionInfo+="\t\"username\": \""+GlobalStateUtil.getUName();
        }
        // The wkt field closes prodate or the previous optional field the same way.
        if( !sWktStr.equals("") )
        {
            sPostionInfo+="\",\n";
            sPostionInfo+="\t\"wkt\": \""+sWktStr;
        }
        // Image URLs already had their backslashes doubled in upload, so they decode back to the
        // original text inside this JSON string.
        if(mPhotoDataStrs.size()>0) {
            String imgUrlList=mPhotoDataStrs.get(0);
            for(int j=1;j<mPhotoDataStrs.size();j++) {
                imgUrlList+=","+mPhotoDataStrs.get(j);
            }
            sPostionInfo+="\",\n";
            sPostionInfo+="\t\"imgurl\": \""+imgUrlList;
        }
        // Closes the last open value and the object; e.g. a body ending at wkt ends with "wkt":
        // "POINT(1.0 2.0)" followed by } on its own line.
        sPostionInfo+="\"\n}";
        // Kept before sending so message 999 can store exactly what was posted.
        mUploadStr=sPostionInfo;
        serviceUpLoadPnt(sPostionInfo);
    }

    public void serviceUpLoadPnt(final String strPosInfo)
    {
        Log.d("wqj","上传时的参数： "+strPosInfo);
        // Offline, this returns with no message and no toast, and the screen stays open.
        if( !ConnectUtil.isNetworkConnected(mContext) )
        {
            return;
        }

        // Posts the hand-built JSON to the save URL; the overridden getBodyContentType and getBody
        // below replace Volley's form encoding.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,  WebUrlUtil.getSaveElementUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                JSONObject jsonobj= null;
                try {
                    jsonobj = new JSONObject(response);
                    // A code of "ok" means the point was saved, and data holds the id the server
                    // assigned.
                    if( jsonobj.getString("code").equals("ok") )
                    {
                        // mSid is replaced before message 999 runs, so saveServiceItem stores the
                        // record under the server's id.
                        mSid=jsonobj.getString("data");
                        Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(999);
                    }
                    else
                    {
                        // A refused save only shows a toast; the screen stays open so the user can
                        // press confirm again.
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply is reported with code 888 as the exception's message.
                    Message msgNew=new Message();
                    msgNew.what=888;
                    msgNew.obj=e.getMessage();
                    mHandler.sendMessage(msgNew);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a fixed failure text instead of the Volley message.
                Message msgNew=new Message();
                msgNew.what=888;
                msgNew.obj="VolleyError: 上传失败";
                mHandler.sendMessage(msgNew);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON to match the text built in upLoadValues.
                return "application/json";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Uses the platform default charset, which is UTF-8 on Android, so Chinese text in
                // the body is sent as UTF-8.
                return strPosInfo.getBytes();
            }
        };
        // Sent asynchronously; the listeners above run when the reply arrives.
        MainApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * 工作处理类
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Codes: 555 geocode result, 888 error text, 666 photo failure, 777 all images
            // uploaded, 999 JSON upload succeeded.
            switch (msg.what)
            {
                // msg.obj holds "address,countyCode" from getPoiInfoByTdt.
                case 555:
                {
                    String fmtStr=(String)msg.obj;
                    // indexOf > 0 needs a comma after at least one character, so an empty address,
                    // which gives a string starting with a comma, is not written.
                    if(null!=fmtStr && fmtStr.indexOf(",")>0)
                    {
                        String[] splitStr=fmtStr.split(",");
                        // Only the text before the first comma is used: "A,B" shows A, and the
                        // county code is discarded.
                        mAddressTv.setText(splitStr[0]);
                    }
                    break;
                }
                // Reached only after the server accepted the JSON; stores a local copy, returns
                // the category and closes.
                case 999:
                {
                    //存本地数据库
                    saveServiceItem();
                    // The result intent matches the offline path, so the caller handles both
                    // outcomes in the same way.
                    Intent intent = new Intent();
                    intent.putExtra(PubDef.KEY_CATEGORY,mCategory);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case 888:
                {
                    // Cast to String; the sources put either an exception message or fixed text
                    // here.
                    String sErrInfo=(String)msg.obj;
                    Toast.makeText(mContext, sErrInfo, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 666:
                {
                    // Posted from OkHttp threads by upload for a failed request, a refused reply
                    // or an unparsable reply.
                    Toast.makeText(mContext, "照片删除失败!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 777:
                {
                    // Runs on the handler's thread after the last image URL has been counted, so
                    // mPhotoDataStrs is complete when the JSON is built.
                    upLoadValues();
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler fall back to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    /**
     * Rules: name is 1 to 128 characters; class label is non-empty and at most 128; stacode is
     * exactly 1 character; pac is non-empty and at most 9 after trimming. For a place, the address
     * is 1 to 200 characters and the type is non-empty and at most 6 after trimming. Otherwise
     * both radio groups need a selection, where View.NO_ID means none is checked.
     */
    private boolean checkValues()
    {
        if(mNameTv.getText().toString().equals("") || mNameTv.getText().toString().length()>128 )
        {
            Toast.makeText(mContext, "名称输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mClassidTv.getText().toString().equals("") || mClassidTv.getText().toString().length()>128 )
        {
            Toast.makeText(mContext, "国标分类码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mStaCodeTv.getText().toString().equals("") || mStaCodeTv.getText().toString().length()>1 )
        {
            Toast.makeText(mContext, "数据处理状态输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mPacTv.getText().toString().equals("") || mPacTv.getText().toString().trim().length()>9 )
        {
            Toast.makeText(mContext, "行政区编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The branch follows the label text; the class pickers keep it in step with mCategory, so
        // "地名地址" here means PLACE.
        if(mClassidTv.getText().toString().equals("地名地址") )
        {
            if(mAddressTv.getText().toString().equals("") || mAddressTv.getText().toString().length()>200 )
            {
                Toast.makeText(mContext, "地址输入有误!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(mType2018Tv.getText().toString().equals("") || mType2018Tv.getText().toString().trim().length()>6 )
            {
                Toast.makeText(mContext, "类型编码输入有误!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else
        {
            // View.NO_ID is -1, the value getCheckedRadioButtonId gives when no button in the
            // group is checked.
            if(mOpenRg.getCheckedRadioButtonId()==View.NO_ID)
            {
                Toast.makeText(mContext, "是否开通状态未选择!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(mTransRg.getCheckedRadioButtonId()==View.NO_ID)
            {
                Toast.makeText(mContext, "是否换乘状态未选择!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    void upload(File file)
    {
        // The type is sent on the file part whether the photo came from the camera or from the
        // album.
        MediaType MEDIA_TYPE = MediaType.parse("image/jpg");

        // The body reads the file when the request is sent, so the file must still exist at that
        // point.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, file);
        // A multipart form with one part named "file" that carries the file's own name, e.g.
        // abc_20240101_120000.jpg.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();

        // Posted to the image upload URL; each photo is its own request.
        Request request = new Request.Builder()
                .url(WebUrlUtil.getImgLoadUrl())
                .post(multipartBody)
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread, which is why results reach the UI
        // only as mHandler messages.
        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "onFailure: ");
                // Only shows a toast, as a refused or unreadable answer below does. No URL is
                // added, so the count checked below never reaches the photo count and the values
                // are not posted. Values go out only when every image has returned a URL.
                mHandler.sendEmptyMessage(666);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Reads the whole reply into a String; the body can be read only once.
                String resInfo=response.body().string();
                JSONObject jsonobj= null;
                try {
                    jsonobj = new JSONObject(resInfo);
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    if( jsonobj.has("code") && jsonobj.getString("code").equals("ok") )
                    {
                        String imgUrl=jsonobj.getString("data");
                        // Doubles each backslash: a\b becomes a\\b, so when placed raw into the
                        // JSON string in upLoadValues the server decodes it back to a\b.
                        imgUrl=imgUrl.replaceAll("\\\\","\\\\\\\\");
                        mPhotoDataStrs.add(imgUrl);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(666);
                    }
                    // With three photos, mPhotoDatas has size 4, so 777 is sent when the third URL
                    // is added, whichever request finishes last.
                    if(mPhotoDataStrs.size()==mPhotoDatas.size()-1)
                    {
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
