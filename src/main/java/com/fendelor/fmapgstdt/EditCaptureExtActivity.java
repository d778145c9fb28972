/*
 * Edits one point of interest, received in the intent as a MarkerItem under "MARKERITEM", and
 * either rewrites it in the device database or sends it to a server. onCreate runs
 * InitContentView, then InitCOntentData, then InitViewListener, in that order, because the data
 * step fills the views and the photo list that the first step creates. The form fields, dictionary
 * pickers and a small osmdroid map show the point. Photos live in mPhotoDatas, whose last entry is
 * a placeholder, and newly taken photos are also kept in mPhotoExtDatas. On OK, a device point is
 * saved through MarkerDBDao, while a server point first uploads each new photo with OkHttp,
 * collects the returned names and then posts a hand-built JSON body with Volley, with background
 * results reaching the UI thread as numbered mHandler messages.
 */
package com.fendelor.fmapgstdt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Locale;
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
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystem;
import org.osmdroid.util.TileSystemWebLL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;

public class EditCaptureExtActivity extends AppCompatActivity {

    private Context mContext;
    DictionatyUtil mDictionatyUtil;
    DictionaryDao mDictionaryDao;
    /**
     * Opened in InitCOntentData on "datas.db" in the task directory and used by saveValues alone,
     * to delete and re-add the device row.
     */
    MarkerDBDao mMarkerDBDao;

    Button mOkBt;
    Button mCancelBt;
    ImageView mReturnIV;

    /**
     * Extras that saveValues puts on the result intent next to "SID"; their values are taken from
     * the mdLon and mdLat fields.
     */
    public static final String KEY_LON_VALUE = "KEY_LON_VALUE";
    public static final String KEY_LAT_VALUE = "KEY_LAT_VALUE";
    /** True for a POI saved on the device (table MarkerLayer), which is saved there again. */
    public static final String KEY_LOCAL_VALUE = "KEY_LOCAL_VALUE";
    /**
     * Read once in onCreate and false when the extra is absent. It decides the id, whether pac and
     * stacode are converted on load, how stored photo paths are parsed, and whether OK saves
     * locally or uploads.
     */
    boolean mbLocal;

    /**
     * Typed fields. Each maps to one MarkerItem property in InitCOntentData and saveValues, and to
     * one JSON key in upLoadValues.
     */
    EditText mNameTv, mAddressTv, mLonTv, mLatTv, melemidTv, mNidTv, mPoiidTv, mClassidTv, mOtherNameTv, mOldNameTv,
            mENameTv, mTelphoneTv, mZipCodeTv, mFixTv, mTagTv, mUrlTv, mEmailTv, mBrandTv, mAbbreTv, mPaPoiIdTv,
             mProDateTv;

    /**
     * Each selector icon opens the same picker as tapping its TextView. mTagSelIV starts hidden
     * and is shown by the type picker only for the type codes that have a tag list.
     */
    ImageView mTagSelIV, mStacodeSelIV, mType2018SelIV, mPacSelIV, mImportanceSelIV;

    /**
     * Filled from the marker and afterwards by pickers rather than typing. Type, area and status
     * hold codes whose length checkValues limits, and importance holds a digit from its picker.
     */
    TextView mType2018Tv, mPacTv, mStaCodeTv, mImportanceTv;
    RecyclerView mImagesRecyclerView;
    /**
     * Every photo shown, loaded and new, followed by one placeholder entry (type 0, empty path)
     * that stays last. Inserts go at size()-1, and every count made from this list subtracts 1 for
     * the placeholder.
     */
    ArrayList<MediaItem> mPhotoDatas;
    /**
     * Only the photos taken on this screen. upLoadImages sends exactly these files, and loaded
     * photos are never added here.
     */
    ArrayList<MediaItem> mPhotoExtDatas;
    /**
     * Wraps the mPhotoDatas list object itself, so each change to that list must be followed by
     * notifyDataSetChanged to show up.
     */
    MediaAdapter mPhotoMediaAdapter;


    /**
     * Target file of the camera shot in progress. takePhoto sets it just before starting the
     * camera, and onActivityResult reads it back.
     */
    String mPhotoPath ="";
    Double mdLon, mdLat;

    MapView mPosMapView;
    MarkerItem mMarkerItem;
    /**
     * Created in onCreate and used only by upload for the multipart photo requests.
     */
    OkHttpClient mhttpClient = null;
    /**
     * Server-side names of the new photos, added from OkHttp worker threads under a lock on this
     * list. upLoadImages clears it at each submit, and upLoadValues then appends the old names to
     * it.
     */
    ArrayList<String> mPhotoDataStrs = null;
    RadioButton mExtItemsLessBt;

    /**
     * Type code whose tag list the tag picker offers. The type picker sets it, or sets "" when the
     * type has no list, in which case getTagItems returns an empty list.
     */
    String mTypeCode = "";
    LinearLayout mExtItemsLayout, mExtItemsBtLayout;
    ImageView mExtItemsLayoutBt;

    /**
     * Server names of the photos loaded from the marker, already escaped for the JSON body. Filled
     * for server points only.
     */
    ArrayList<String> mPhotoOldDataStrs =  new ArrayList<>();

    /**
     * Number of photos loaded from the marker, for device and server points alike. upload
     * subtracts it to know how many new names to wait for.
     */
    int mIoldPhotoNum = 0;

    /**
     * Created as a field on the main thread, so its messages run there, which lets OkHttp
     * callbacks reach the views. 555 puts the text before the first comma into the address, 666
     * and 888 show toasts, 777 starts the values upload, and 999 closes with RESULT_OK.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 555:
                    String strPos = (String) msg.obj;
                    // indexOf > 0 also skips text that begins with a comma, where the first part
                    // would be empty. Text without any comma leaves the address unchanged.
                    if (strPos != null && strPos.indexOf(",") > 0) {
                        String[] strPosList = strPos.split(",");
                        mAddressTv.setText(strPosList[0]);
                    }
                    break;
                case 666:
                    Toast.makeText(mContext, "照片删除失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 777:
                    upLoadValues();
                    break;
                case 888:
                    String strInfo = (String) msg.obj;
                    Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 is the one takePhoto passes to MediaUtil.dispatchTakePictureIntent. A
            // cancelled shot adds nothing, though the folders made for it remain.
            if (requestCode == 1) {
                MediaItem photoItem = new MediaItem();
                photoItem.setPath(mPhotoPath);
                photoItem.setType(1);
                // Inserting at size()-1 keeps the placeholder last. For example, [old,
                // placeholder] becomes [old, new, placeholder].
                mPhotoDatas.add(mPhotoDatas.size() - 1, photoItem);
                mPhotoExtDatas.add(photoItem);
                mPhotoMediaAdapter.notifyDataSetChanged();
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size() - 1);
            }
        }
    }

    @SuppressLint({"MissingInflatedId", "CutPasteId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_ext);
        mContext = this;
        mhttpClient = new OkHttpClient();
        mDictionatyUtil = new DictionatyUtil(mContext);
        mDictionaryDao = new DictionaryDao(mContext, FileUtil.getDicPath(mContext));
        // Must be a MarkerItem: InitCOntentData dereferences it straight away, with no null check.
        mMarkerItem = (MarkerItem) getIntent().getSerializableExtra("MARKERITEM");
        mbLocal = getIntent().getBooleanExtra(KEY_LOCAL_VALUE, false);

        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));

        // Must come first: it creates mPhotoDatas, the adapter and all views that the next two
        // calls use.
        InitContentView();

        InitCOntentData();

        InitViewListener();

    }

    /**
     * Copies the marker into the views, loads its stored photos, opens the device database and
     * sets up the position map. It assigns mSid first, because the photo folder and the map marker
     * both read it.
     */
    private void InitCOntentData() {

        // A new id is made each time the screen opens; a device POI keeps its own. It names the
        // photo files and the map marker. The upload body uses the marker's own sid as "id" instead.
        mSid = mbLocal ? mMarkerItem.getSid() : UUID.randomUUID().toString();

        mNameTv.setText(mMarkerItem.getName());
        mAddressTv.setText(mMarkerItem.getAddress());
        // Formatted with six decimals and a dot whatever the device locale, since saveValues
        // parses the text with Double.valueOf and upLoadValues puts it in the JSON unquoted.
        // Example: 103.8 is shown as "103.800000".
        mLonTv.setText(String.format(Locale.US, "%.6f", mMarkerItem.getLon()));
        mLatTv.setText(String.format(Locale.US, "%.6f", mMarkerItem.getLat()));
        // Shown as stored. Only pac and stacode go through a lookup.
        mType2018Tv.setText(mMarkerItem.getType2018());
        // Uses the same name-to-code lookup as the area picker uses on a picked name. A device
        // row holds the codes themselves.
        mPacTv.setText(mbLocal ? mMarkerItem.getPac() : mDictionaryDao.getCode(mMarkerItem.getPac()));
        // Same split as pac: for a server point, CommonUtil maps the stored status name to its
        // code. The status picker later writes an index from 0 to 3 instead.
        mStaCodeTv.setText(mbLocal ? mMarkerItem.getStacode() : CommonUtil.getStraCodeByName(mMarkerItem.getStacode()));
        mProDateTv.setText(mMarkerItem.getProdate());
        melemidTv.setText(mMarkerItem.getElemid());
        mNidTv.setText(mMarkerItem.getNid());
        mPoiidTv.setText(mMarkerItem.getPoi_id());
        mClassidTv.setText(mMarkerItem.getClassid());
        mOtherNameTv.setText(mMarkerItem.getOthername());
        mOldNameTv.setText(mMarkerItem.getOldname());
        mENameTv.setText(mMarkerItem.getEname());
        mTelphoneTv.setText(mMarkerItem.getTelephone());
        mZipCodeTv.setText(mMarkerItem.getZipcode());
        mFixTv.setText(mMarkerItem.getFax());
        mTagTv.setText(mMarkerItem.getTag());
        mUrlTv.setText(mMarkerItem.getUrl());
        mEmailTv.setText(mMarkerItem.getEmail());
        mBrandTv.setText(mMarkerItem.getBrand());
        mAbbreTv.setText(mMarkerItem.getAbbre());
        mPaPoiIdTv.setText(mMarkerItem.getPa_poi_nid());
        mImportanceTv.setText(mMarkerItem.getImportance());

        // jpgpath is a comma-separated list. Null or empty means no loaded photos, and the adapter
        // is not refreshed.
        String strImgs = mMarkerItem.getJpgpath();
        if(strImgs!=null&&!strImgs.equals("")){
            String[] strImgList = strImgs.split(",");
            for(int i=0;i<strImgList.length;i++){
                String strImg = strImgList[i];
                // Drops the first 49 characters of each stored server path, so every entry must be
                // at least that long. The remaining name gets its backslashes doubled for later use
                // inside the JSON body. Here replace is literal, not a regex. A device row holds
                // local files.
                if (!mbLocal) {
                    String fileName = strImg.substring(49);
                    fileName = fileName.replace("\\","\\\\");

                    // substring(2) drops the first two characters of the doubled name. Example: a
                    // remainder "\a.jpg" becomes "\\a.jpg" and then "a.jpg".
                    mPhotoOldDataStrs.add(fileName.substring(2));
                }

                // replaceAll takes a regex, so "\\\\" matches one backslash. Example: "a\b.jpg"
                // becomes "a/b.jpg" for display, for device and server points alike.
                strImg = strImg.replaceAll("\\\\","/");

                // Each loaded photo is inserted before the placeholder and counted in
                // mIoldPhotoNum, which upload relies on.
                mPhotoDatas.add(mPhotoDatas.size() - 1, new MediaItem(1, strImg));
                mIoldPhotoNum = mIoldPhotoNum + 1;
            }
            // One refresh after the loop covers all inserted photos.
            mPhotoMediaAdapter.notifyDataSetChanged();
        }

        mMarkerDBDao = new MarkerDBDao(mContext, FileUtil.getTaskDir()+ "datas.db");
        // Both lists start empty. Loaded photos go to neither, so only photos taken later are
        // uploaded.
        mPhotoExtDatas = new ArrayList<>();
        mPhotoDataStrs = new ArrayList<>();
        // Zoom is limited to 1–18 and starts at 17. Pinch and the zoom buttons are off, so the map
        // serves as a fixed view of the point.
        mPosMapView.setMaxZoomLevel(18.0);
        mPosMapView.setMinZoomLevel(1.0);
        mPosMapView.getController().setZoom(17.0);
        mPosMapView.setMultiTouchControls(false);
        mPosMapView.setBuiltInZoomControls(false);
        mPosMapView.getController().setCenter(new GeoPoint(mMarkerItem.getLat(), mMarkerItem.getLon()));
        // setTileSystem is static in osmdroid, so it applies to every MapView in the process. It
        // is set before the tile sources and the marker are added.
        TileSystem tileSystem = new TileSystemWebLL();
        MapView.setTileSystem(tileSystem);

        InitTileSources();
        InitTdtImgService(mContext);

        // Runs after InitTdtImgService, so the marker overlay is added after both tile overlays
        // and is drawn above them.
        InitMapPOS(mMarkerItem.getLat(),mMarkerItem.getLon());
    }



    /**
     * Empty until InitCOntentData runs. takePhoto and InitMapPOS read it, so both depend on that
     * call having come first.
     */
    private String mSid = "";

    /**
     * Adds a one-item icon overlay at lat, lon with the red location drawable. Both gesture
     * callbacks return false, so this overlay does not consume taps and the map handles them.
     */
    private void InitMapPOS(double lat, double lon) {
        ItemizedIconOverlay posItemsIconOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return false;
            }
            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }
        }, mContext);

        mPosMapView.getOverlays().add(posItemsIconOverlay);

        // The marker's title is mSid and its description is fixed text; neither is shown by the
        // shown code.
        OverlayItem posItem = new OverlayItem(mSid, "SampleDescription", new GeoPoint(lat, lon));

        posItem.setMarker(mContext.getResources().getDrawable(R.drawable.ic_loc_red));
        posItemsIconOverlay.addItem(posItem);
    }

    private void InitViewListener() {
        // Return and Cancel finish without setResult, so the caller receives RESULT_CANCELED.
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkValues shows its own toast when it fails. A device point is saved at once,
                // even without network. A server point needs a connection and goes in two steps:
                // photos first, then the values through message 777.
                if (checkValues()) {
                    if (mbLocal) {
                        saveValues();
                    } else if (ConnectUtil.isNetworkConnected(mContext)) {
                        upLoadImages();
                    }else{
                        Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Expanding also hides the row holding this button and shows the collapse button instead.
        // Collapsing from here changes only the layout and the icon.
        mExtItemsLayoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mExtItemsLayout.getVisibility() == View.VISIBLE) {
                    mExtItemsLayout.setVisibility(View.GONE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                } else {
                    mExtItemsLayout.setVisibility(View.VISIBLE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_less_24);
                    mExtItemsBtLayout.setVisibility(View.GONE);
                    mExtItemsLessBt.setVisibility(View.VISIBLE);
                }
            }
        });

        mExtItemsLessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the collapsed start state set in InitContentView: extra fields hidden,
                // expand row shown, this button hidden.
                mExtItemsLayout.setVisibility(View.GONE);
                mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                mExtItemsBtLayout.setVisibility(View.VISIBLE);
                mExtItemsLessBt.setVisibility(View.GONE);
            }
        });

        mStacodeSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);

                // Four states. The chosen index, 0 to 3, is written as the code; for example, the
                // third entry gives "2", which passes the one-character check in checkValues.
                ArrayList<String> stracodeItems = new ArrayList<String>();
                stracodeItems.add("未修改");
                stracodeItems.add("增加");
                stracodeItems.add("修改");
                stracodeItems.add("删除");
                mDictionatyUtil.showSingleDictionary(stracodeItems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int select, int secondSelect, int thirdSelect) {
                        mStaCodeTv.setText(String.valueOf(select));
                    }
                });
            }
        });

        // Same state picker as the icon above; any change must be made in both.
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> stacodeItems = new ArrayList<String>();
                stacodeItems.add("未修改");
                stacodeItems.add("增加");
                stacodeItems.add("修改");
                stacodeItems.add("删除");
                mDictionatyUtil.showSingleDictionary(stacodeItems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int select, int secondSelect, int thirdSelect) {
                        mStaCodeTv.setText(String.valueOf(select));
                    }
                });
            }
        });

        mType2018SelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);

                // Rebuilds the three-level type tree from the dictionary on every tap. Each
                // grade-01 name fetches its grade-02 children and each of those names its grade-03
                // children, one query per node. Codes become area ids and names become area names.
                ArrayList<AddressPicker.Province> typeProvinceItems = new ArrayList<AddressPicker.Province>();

                ArrayList<DictionaryItem> diction01Items = mDictionaryDao.getGrade01();

                for (int i = 0; i < diction01Items.size(); i++) {
                    AddressPicker.Province typeProItem = new AddressPicker.Province();

                    ArrayList<DictionaryItem> diction02Items = mDictionaryDao.getGrade02(diction01Items.get(i).getName());
                    ArrayList<AddressPicker.City> typeCityItems = new ArrayList<AddressPicker.City>();
                    for (int j = 0; j < diction02Items.size(); j++) {
                        AddressPicker.City typeCItem = new AddressPicker.City();

                        ArrayList<DictionaryItem> diction03Items = mDictionaryDao.getGrade03(diction02Items.get(j).getName());
                        ArrayList<AddressPicker.County> typeCotyItems = new ArrayList<AddressPicker.County>();
                        for (int k = 0; k < diction03Items.size(); k++) {
                            AddressPicker.County typeCotyItem = new AddressPicker.County();
                            typeCotyItem.setAreaId(diction03Items.get(k).getCode());
                            typeCotyItem.setAreaName(diction03Items.get(k).getName());
                            typeCotyItems.add(typeCotyItem);
                        }

                        typeCItem.setAreaId(diction02Items.get(j).getCode());
                        typeCItem.setAreaName(diction02Items.get(j).getName());
                        typeCItem.setCounties(typeCotyItems);
                        typeCityItems.add(typeCItem);
                    }
                    typeProItem.setAreaId(diction01Items.get(i).getCode());
                    typeProItem.setAreaName(diction01Items.get(i).getName());
                    typeProItem.setCities(typeCityItems);
                    typeProvinceItems.add(typeProItem);

                }
                // An empty dictionary shows no picker at all.
                if (typeProvinceItems.size() > 0) {
                    AddressPicker typePicker = new AddressPicker(EditCaptureExtActivity.this, typeProvinceItems);
                    // Preselects this fixed path each time, not the type currently in the field.
                    typePicker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    typePicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // Only the third-level name comes back from the picker, and getLbCode
                            // maps it to the type code that is shown trimmed.
                            String strCode = mDictionaryDao.getLbCode(county);

                            mType2018Tv.setText(strCode.trim());
                            // Codes in this first group have a tag list, so mTypeCode keeps the
                            // code and the tag icon is shown. The next three groups fix the tag
                            // text to a set code and hide the icon. Any other code hides the icon
                            // and changes only the hint, so a tag already in the field stays.
                            if(strCode.trim().equals("120101")||strCode.trim().equals("170101")||strCode.trim().equals("170101")||strCode.trim().equals("180400")){
                                mTypeCode = strCode;
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            }else if(strCode.trim().equals("190102")||strCode.trim().equals("190108")){
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else if(strCode.trim().equals("190103")||strCode.trim().equals("190104") ){
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else if(strCode.trim().equals("190107") ){
                                mTagTv.setText("190002");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else{
                                mTagTv.setHint("数据标签");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }
                        }
                    });
                    typePicker.show();
                }
            }
        });

        // Same tree, preselection and tag rules as the type icon above; any change must be made in
        // both.
        mType2018Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);

                ArrayList<AddressPicker.Province> typeProvinceItems = new ArrayList<AddressPicker.Province>();

                ArrayList<DictionaryItem> diction01Items = mDictionaryDao.getGrade01();

                for (int i = 0; i < diction01Items.size(); i++) {
                    AddressPicker.Province typeProItem = new AddressPicker.Province();

                    ArrayList<DictionaryItem> diction02Items = mDictionaryDao.getGrade02(diction01Items.get(i).getName());
                    ArrayList<AddressPicker.City> typeCityItems = new ArrayList<AddressPicker.City>();
                    for (int j = 0; j < diction02Items.size(); j++) {
                        AddressPicker.City typeCItem = new AddressPicker.City();

                        ArrayList<DictionaryItem> diction03Items = mDictionaryDao.getGrade03(diction02Items.get(j).getName());
                        ArrayList<AddressPicker.County> typeCotyItems = new ArrayList<AddressPicker.County>();
                        for (int k = 0; k < diction03Items.size(); k++) {
                            AddressPicker.County typeCotyItem = new AddressPicker.County();
                            typeCotyItem.setAreaId(diction03Items.get(k).getCode());
                            typeCotyItem.setAreaName(diction03Items.get(k).getName());
                            typeCotyItems.add(typeCotyItem);
                        }

                        typeCItem.setAreaId(diction02Items.get(j).getCode());
                        typeCItem.setAreaName(diction02Items.get(j).getName());
                        typeCItem.setCounties(typeCotyItems);
                        typeCityItems.add(typeCItem);
                    }
                    typeProItem.setAreaId(diction01Items.get(i).getCode());
                    typeProItem.setAreaName(diction01Items.get(i).getName());
                    typeProItem.setCities(typeCityItems);
                    typeProvinceItems.add(typeProItem);

                }
                if (typeProvinceItems.size() > 0) {
                    AddressPicker typePicker = new AddressPicker(EditCaptureExtActivity.this, typeProvinceItems);
                    typePicker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    typePicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String strCode = mDictionaryDao.getLbCode(county);

                            mType2018Tv.setText(strCode.trim());
                            if(strCode.trim().equals("120101")||strCode.trim().equals("170101")||strCode.trim().equals("170101")||strCode.trim().equals("180400")){
                                mTypeCode = strCode;
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            }else if(strCode.trim().equals("190102")||strCode.trim().equals("190108")){
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else if(strCode.trim().equals("190103")||strCode.trim().equals("190104") ){
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else if(strCode.trim().equals("190107") ){
                                mTagTv.setText("190002");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }else{
                                mTagTv.setHint("数据标签");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            }
                        }

                    });
                    typePicker.show();
                }
            }
        });

        mPacSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                // Builds the area tree from getProvinces, which is called with a code and yields
                // its children. The root "620000" gives the first level, and each child's code
                // gives the next, down to three levels.
                ArrayList<AddressPicker.Province> pacProvinceItems = new ArrayList<AddressPicker.Province>();

                ArrayList<CityInfo> pacDiction01Items = mDictionaryDao.getProvinces("620000");

                for (int i = 0; i < pacDiction01Items.size(); i++) {
                    AddressPicker.Province pacProItem = new AddressPicker.Province();

                    ArrayList<CityInfo> pacDiction02Items = mDictionaryDao.getProvinces(pacDiction01Items.get(i).getCode());
                    ArrayList<AddressPicker.City> pacCityItems = new ArrayList<AddressPicker.City>();
                    for (int j = 0; j < pacDiction02Items.size(); j++) {
                        AddressPicker.City pacCItem = new AddressPicker.City();

                        ArrayList<CityInfo> pacDiction03Items = mDictionaryDao.getProvinces(pacDiction02Items.get(j).getCode());
                        ArrayList<AddressPicker.County> pacCotyItems = new ArrayList<AddressPicker.County>();
                        for (int k = 0; k < pacDiction03Items.size(); k++) {
                            AddressPicker.County pacCotyItem = new AddressPicker.County();
                            pacCotyItem.setAreaId(pacDiction03Items.get(k).getCode());
                            pacCotyItem.setAreaName(pacDiction03Items.get(k).getName());
                            pacCotyItems.add(pacCotyItem);
                        }

                        pacCItem.setAreaId(pacDiction02Items.get(j).getCode());
                        pacCItem.setAreaName(pacDiction02Items.get(j).getName());
                        pacCItem.setCounties(pacCotyItems);
                        pacCityItems.add(pacCItem);
                    }
                    pacProItem.setAreaId(pacDiction01Items.get(i).getCode());
                    pacProItem.setAreaName(pacDiction01Items.get(i).getName());
                    pacProItem.setCities(pacCityItems);
                    pacProvinceItems.add(pacProItem);

                }
                if (pacProvinceItems.size() > 0) {
                    AddressPicker typePicker = new AddressPicker(EditCaptureExtActivity.this, pacProvinceItems);
                    // Preselects this fixed path each time, not the area currently in the field.
                    typePicker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    typePicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // The code is looked up from the picked third-level name alone, the
                            // same lookup InitCOntentData uses for a server point.
                            String strCode = mDictionaryDao.getCode(county);

                            mPacTv.setText(strCode.trim());

                        }

                    });
                    typePicker.show();
                }
            }
        });

        // Same area picker as the icon above; any change must be made in both.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province> pacProvinceItems = new ArrayList<AddressPicker.Province>();

                ArrayList<CityInfo> pacDiction01Items = mDictionaryDao.getProvinces("620000");

                for (int i = 0; i < pacDiction01Items.size(); i++) {
                    AddressPicker.Province pacProItem = new AddressPicker.Province();

                    ArrayList<CityInfo> pacDiction02Items = mDictionaryDao.getProvinces(pacDiction01Items.get(i).getCode());
                    ArrayList<AddressPicker.City> pacCityItems = new ArrayList<AddressPicker.City>();
                    for (int j = 0; j < pacDiction02Items.size(); j++) {
                        AddressPicker.City pacCItem = new AddressPicker.City();

                        ArrayList<CityInfo> pacDiction03Items = mDictionaryDao.getProvinces(pacDiction02Items.get(j).getCode());
                        ArrayList<AddressPicker.County> pacCotyItems = new ArrayList<AddressPicker.County>();
                        for (int k = 0; k < pacDiction03Items.size(); k++) {
                            AddressPicker.County pacCotyItem = new AddressPicker.County();
                            pacCotyItem.setAreaId(pacDiction03Items.get(k).getCode());
                            pacCotyItem.setAreaName(pacDiction03Items.get(k).getName());
                            pacCotyItems.add(pacCotyItem);
                        }

                        pacCItem.setAreaId(pacDiction02Items.get(j).getCode());
                        pacCItem.setAreaName(pacDiction02Items.get(j).getName());
                        pacCItem.setCounties(pacCotyItems);
                        pacCityItems.add(pacCItem);
                    }
                    pacProItem.setAreaId(pacDiction01Items.get(i).getCode());
                    pacProItem.setAreaName(pacDiction01Items.get(i).getName());
                    pacProItem.setCities(pacCityItems);
                    pacProvinceItems.add(pacProItem);

                }
                if (pacProvinceItems.size() > 0) {
                    AddressPicker typePicker = new AddressPicker(EditCaptureExtActivity.this, pacProvinceItems);
                    typePicker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    typePicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String strCode = mDictionaryDao.getCode(county);

                            mPacTv.setText(strCode.trim());

                        }

                    });
                    typePicker.show();
                }
            }
        });

        mTagSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);

                // The list follows mTypeCode. The icon is visible only after a type with a list
                // was picked, and with no matching type the list is empty.
                final ArrayList<String> tagItems = getTagItems(mTypeCode);

                mDictionatyUtil.showSingleDictionary(tagItems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int select, int secondSelect, int thirdSelect) {
                        // The picker returns an index, which is turned back into the tag text
                        // itself.
                        mTagTv.setText(tagItems.get(select));
                    }
                });
            }
        });

        mImportanceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);

                // Importance is one of the digits "3" to "9", stored as text. The picked index
                // maps back to that text.
                final ArrayList<String> impItems = new ArrayList<String>();
                impItems.add("3");
                impItems.add("4");
                impItems.add("5");
                impItems.add("6");
                impItems.add("7");
                impItems.add("8");
                impItems.add("9");

                mDictionatyUtil.showSingleDictionary(impItems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int select, int secondSelect, int thirdSelect) {
                        mImportanceTv.setText(impItems.get(select));
                    }
                });
            }
        });

        // Same importance picker as the text field above; any change must be made in both.
        mImportanceSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                final ArrayList<String> impItems = new ArrayList<String>();
                impItems.add("3");
                impItems.add("4");
                impItems.add("5");
                impItems.add("6");
                impItems.add("7");
                impItems.add("8");
                impItems.add("9");

                mDictionatyUtil.showSingleDictionary(impItems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int select, int secondSelect, int thirdSelect) {
                        mImportanceTv.setText(impItems.get(select));
                    }
                });
            }
        });
    }

    /**
     * Returns a new list for the three codes that have tags. Any other value, including "", gives
     * an empty list. The same three codes are the ones for which the type picker shows mTagSelIV.
     */
    private ArrayList<String> getTagItems(String strTypeCode) {
        ArrayList<String> tagItems = new ArrayList<String>();
        switch (strTypeCode) {
            case "120101":
                tagItems.add("三星级");
                tagItems.add("四星级");
                tagItems.add("五星级");
                tagItems.add("六星级");
                break;
            case "170101":
                tagItems.add("一甲");
                tagItems.add("二甲");
                tagItems.add("三甲");
                tagItems.add("一乙");
                tagItems.add("二乙");
                tagItems.add("三乙");
                tagItems.add("一级");
                tagItems.add("二级");
                tagItems.add("三级");
                break;
            case "180400":
                tagItems.add("1A");
                tagItems.add("2A");
                tagItems.add("3A");
                tagItems.add("4A");
                tagItems.add("5A");
                break;
        }
        return tagItems;
    }

    /**
     * Used only for device points, after checkValues passed. Builds a new MarkerItem from the
     * current views alone, so no other property of mMarkerItem is copied over.
     */
    private void saveValues() {
        MarkerItem markerItem = new MarkerItem();
        markerItem.setSid(mSid);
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
        // Joins the paths of every entry except the trailing placeholder. get(0) is a photo
        // because checkValues requires at least two entries. Example: [a, b, placeholder] gives
        // "a,b".
        String strImgs = mPhotoDatas.get(0).getPath();
        for(int i = 1; i <  mPhotoDatas.size() - 1;i++){
            strImgs = strImgs +"," + mPhotoDatas.get(i).getPath();
        }
        markerItem.setJpgpath(strImgs);

        // The device row is written anew under its own sid.
        if (mMarkerDBDao.Delete(mSid) && mMarkerDBDao.add(markerItem)) { //存放点数据
            //更新界面
            Intent intent = new Intent();
            // Reached only when Delete and then add both return true. If Delete fails, add is not
            // tried and the screen stays open without a message.
            intent.putExtra("SID", mSid);
            intent.putExtra(KEY_LON_VALUE, mdLon);
            intent.putExtra(KEY_LAT_VALUE, mdLat);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void upLoadImages() {
        // Names from a previous submit are dropped. With new photos, each one is sent in its own
        // request and upLoadValues waits for message 777. Without new photos, the values are sent
        // at once and carry no "imgurl".
        mPhotoDataStrs.clear();
        if (mPhotoExtDatas.size() > 0) {
            for (int i = 0; i < mPhotoExtDatas.size(); i++) {
                upload(new File(mPhotoExtDatas.get(i).getPath()));
            }
        }else{
            upLoadValues();
        }
    }

    // 转义文本，使其可安全放入 JSON 字符串
    static String escapeJson(String value) {
        // JSONObject.quote returns the escaped text wrapped in quotes, and the substring strips
        // those quotes. Example: a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the JSON by string concatenation. Each appended field first closes the previous
     * value's string with a quote and comma, then leaves its own string open, and the last step
     * closes it. Optional fields whose text is empty are left out.
     */
    private void upLoadValues() {
        // lon and lat go in unquoted as JSON numbers, so their text must be a plain number. Every
        // other value is an escaped string.
        String strBody = "{\n" +
                "\t\"name\": \"" + escapeJson(mNameTv.getText().toString()) + "\",\n" +
                "\t\"address\": \"" + escapeJson(mAddressTv.getText().toString()) + "\",\n" +
                "\t\"lon\":" + mLonTv.getText().toString() + ",\n" +
                "\t\"lat\":" + mLatTv.getText().toString() + ",\n" +
                "\t\"type2018\": \"" + escapeJson(mType2018Tv.getText().toString()) + "\",\n" +
                "\t\"pac\": \"" + escapeJson(mPacTv.getText().toString()) + "\",\n" +
                "\t\"stacode\": \"" + escapeJson(mStaCodeTv.getText().toString()) + "\",\n" +
                "\t\"prodate\": \"" + escapeJson(mProDateTv.getText().toString());
        if (!melemidTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"elemid\": \"" + escapeJson(melemidTv.getText().toString());
        }

        if (!mNidTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"nid\": \"" + escapeJson(mNidTv.getText().toString());
        }

        if (!mPoiidTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"poi_id\": \"" + escapeJson(mPoiidTv.getText().toString());
        }

        if (!mClassidTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"classid\": \"" + escapeJson(mClassidTv.getText().toString());
        }

        if (!mOtherNameTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"othername\": \"" + escapeJson(mOtherNameTv.getText().toString());
        }

        if (!mOldNameTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"oldname\": \"" + escapeJson(mOldNameTv.getText().toString());
        }

        if (!mENameTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"ename\": \"" + escapeJson(mENameTv.getText().toString());
        }
        if (!mTelphoneTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"telephone\": \"" + escapeJson(mTelphoneTv.getText().toString());
        }

        if (!mZipCodeTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"zipcode\": \"" + escapeJson(mZipCodeTv.getText().toString());
        }

        if (!mFixTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"fax\": \"" + escapeJson(mFixTv.getText().toString());
        }

        if (!mTagTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"tag\": \"" + escapeJson(mTagTv.getText().toString());
        }

        if (!mUrlTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"url\": \"" + escapeJson(mUrlTv.getText().toString());
        }
        if (!mEmailTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"email\": \"" + escapeJson(mEmailTv.getText().toString());
        }
        if (!mBrandTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"brand\": \"" + escapeJson(mBrandTv.getText().toString());
        }
        if (!mAbbreTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"abbre\": \"" + escapeJson(mAbbreTv.getText().toString());
        }
        if (!mPaPoiIdTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"pa_poi_nid\": \"" + escapeJson(mPaPoiIdTv.getText().toString());
        }

        if (!mImportanceTv.getText().toString().equals("")) {
            strBody += "\",\n";
            strBody += "\t\"importance\": \"" + escapeJson(mImportanceTv.getText().toString());
        }

        // userid and username are written only when set, escaped as the field values are.
        if (!GlobalStateUtil.getUserId().equals("") ) {
            strBody += "\",\n";
            strBody += "\t\"userid\": \"" + escapeJson(GlobalStateUtil.getUserId());
        }

        if (!GlobalStateUtil.getUName().equals("") ) {
            strBody += "\",\n";
            strBody += "\t\"username\": \"" + escapeJson(GlobalStateUtil.getUName());
        }
        strBody += "\",\n";
        // id comes from the marker's own sid and is not escaped. Example: with every optional
        // field empty, prodate x and sid s, the body ends "prodate": "x",\n\t"id": "s"\n}.
        strBody += "\t\"id\": \"" + mMarkerItem.getSid();

        // Existing photo names are added after the new ones, and only when at least one new photo
        // was uploaded. Otherwise "imgurl" is left out of the body. The old list stays for a
        // repeated submit, whose upLoadImages starts the new list afresh.
        if(mPhotoDataStrs.size() > 0){
            // get(0) below exists because this branch needs at least one name. Example: new n1
            // with old o1 and o2 gives "n1,o1,o2".
            for(int i = 0; i < mPhotoOldDataStrs.size(); i ++){
                mPhotoDataStrs.add(mPhotoOldDataStrs.get(i));
            }

            String strImgs = mPhotoDataStrs.get(0);
            for(int i = 1; i <  mPhotoDataStrs.size(); i++){
                strImgs = strImgs +"," + mPhotoDataStrs.get(i);
            }
            strBody += "\",\n";
            strBody += "\t\"imgurl\": \"" + strImgs;
        }

        // Closes the string left open by the last field written, then the object.
        strBody += "\"\n";
        strBody += "}";

        serviceUpLoadPnt(strBody);

    }

    //使用StringRequest提交json数据
    public void serviceUpLoadPnt(String strPosInfo) {
        // With no network it returns without any message, and the screen stays as it is.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, WebUrlUtil.getUpdGatheringPlace(),
                //成功回调
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 处理返回的结果
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String strCode = jsonObj.getString("code");
                            // Only code "ok" closes the screen. Any other code leaves it open and
                            // shows the server's message, and a reply that is not JSON is shown,
                            // both as a toast through message 888.
                            if(strCode.equals("ok")){
                                // The toast is shown, then 999 sets RESULT_OK and closes the
                                // screen.
                                Toast.makeText(mContext, "反馈更新成功", Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessage(999);
                            } else {
                                mHandler.obtainMessage(888, jsonObj.optString("message")).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 888;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                },
                //失败回调
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error goes out as a toast through 888 carrying
                        // Volley's message text.
                        Message msg = new Message();
                        msg.what = 888;
                        msg.obj = error.getMessage();
                        mHandler.sendMessage(msg);
                    }
                }
        ) {
            //设置请求内容
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform charset, which on Android is UTF-8.
                return strPosInfo.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued on the request queue held by MainApplication.
        MainApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast; the method
     * returns true only when all pass. Lengths count Java chars.
     */
    private boolean checkValues() {
        if (mNameTv.getText().toString().equals("") || mNameTv.getText().toString().length() > 128) {
            Toast.makeText(mContext, "名称输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mAddressTv.getText().toString().equals("") || mAddressTv.getText().toString().length() > 200) {
            Toast.makeText(mContext, "地址输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mLonTv.getText().toString().equals("")) {
            Toast.makeText(mContext, "经度为空!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mLatTv.getText().toString().equals("")) {
            Toast.makeText(mContext, "纬度为空!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Type and area codes are trimmed before the length check, the others are not. Example:
        // "120101 " trims to six characters and passes.
        if (mType2018Tv.getText().toString().equals("") || mType2018Tv.getText().toString().trim().length() > 6) {
            Toast.makeText(mContext, "类型编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mPacTv.getText().toString().equals("") || mPacTv.getText().toString().trim().length() > 9) {
            Toast.makeText(mContext, "行政区编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Exactly one character, which fits the 0–3 index written by the status picker.
        if (mStaCodeTv.getText().toString().equals("") || mStaCodeTv.getText().toString().length() > 1) {
            Toast.makeText(mContext, "数据处理状态输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mProDateTv.getText().toString().equals("") || mProDateTv.getText().toString().length() > 8) {
            Toast.makeText(mContext, "处理日期输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A size below 2 means only the placeholder, so at least one photo, loaded or new, is
        // required.
        if (mPhotoDatas.size() < 2) {
            Toast.makeText(mContext, "照片未采集!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Zip code is optional; when given, only its length of six is checked.
        if (!mZipCodeTv.getText().toString().equals("") && mZipCodeTv.getText().toString().length() != 6) {
            Toast.makeText(mContext, "邮政编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mEmailTv.getText().toString().equals("") && StringUtil.isEmail(mEmailTv.getText().toString()) == false) {
            Toast.makeText(mContext, "电子邮箱输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mUrlTv.getText().toString().equals("") && StringUtil.isHttpUrl(mUrlTv.getText().toString()) == false) {
            Toast.makeText(mContext, "网址输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mFixTv.getText().toString().equals("") && TelphoneUtil.isFixedPhone(mFixTv.getText().toString()) == false) {
            Toast.makeText(mContext, "传真输入有误!，参照【区号-传真号码】", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A telephone number passes as either a fixed-line or a mobile number.
        if (!mTelphoneTv.getText().toString().equals("")) {
            if (TelphoneUtil.isFixedPhone(mTelphoneTv.getText().toString()) == false && TelphoneUtil.isCellPhone(mTelphoneTv.getText().toString()) == false) {
                Toast.makeText(mContext, "电话号码输入有误！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Binds every view and sets the start states. Must run before InitCOntentData, which fills
     * these views and the photo list.
     */
    @SuppressLint("WrongViewCast")
    private void InitContentView() {
        mPosMapView = findViewById(R.id.id_item_posmap);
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
        // Hidden until the type picker chooses a type that has a tag list.
        mTagSelIV.setVisibility(View.GONE);
        mImportanceSelIV = findViewById(R.id.id_item_importance_bt);

        mExtItemsLayout = findViewById(R.id.id_extitems_layout);
        // The extra fields start collapsed, with the expand row visible and the collapse button
        // hidden.
        mExtItemsLayout.setVisibility(View.GONE);

        mExtItemsBtLayout = findViewById(R.id.id_extitems_btlayout);
        mExtItemsBtLayout.setVisibility(View.VISIBLE);

        mExtItemsLayoutBt = findViewById(R.id.id_extitems_layoutbt);
        mExtItemsLessBt = findViewById(R.id.id_extitems_less);
        mExtItemsLessBt.setVisibility(View.GONE);


        mImagesRecyclerView = findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas = new ArrayList<>();
        // The placeholder is created here and stays last for the life of the screen.
        mPhotoDatas.add(new MediaItem(0, ""));

        mImagesRecyclerView.setLayoutManager(layoutManager);
        mPhotoMediaAdapter = new MediaAdapter(mPhotoDatas, mContext,
                new MediaAdapter.OnClickListener() {
                    @Override
                    public void takePhoto() {

                        // The camera permission is only checked here; without it a toast is shown
                        // and nothing else happens.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {

                            // Five entries means four photos plus the placeholder. Loaded photos
                            // count too: for example, 3 loaded plus 1 taken gives 5 entries and
                            // the next shot is refused.
                            if (mPhotoDatas.size() >= 5) {
                                Toast.makeText(mContext, "照片已经采集满4张", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // mkdir makes one level at a time, so the images folder is made first
                            // and then the sid folder inside it, each only if it is missing.
                            String strPhotoTaskPath = FileUtil.getTaskDir() + File.separator + "images";
                            File dir = new File(strPhotoTaskPath);
                            if (!dir.exists()) {
                                dir.mkdir();
                            }

                            strPhotoTaskPath += File.separator + mSid;
                            dir = new File(strPhotoTaskPath);
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            // Uses the device's default locale for the timestamp.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                            // The file goes into the sid folder, named
                            // "<sid>_yyyyMMdd_HHmmss.jpg". Two shots in the same second get the
                            // same path.
                            mPhotoPath = strPhotoTaskPath + File.separator + mSid + "_" + timeStamp + ".jpg";
                            // Request code 1 makes onActivityResult add the file at mPhotoPath
                            // once the shot succeeds.
                            MediaUtil.dispatchTakePictureIntent(mContext, mPhotoPath, 1);

                        } else {
                            Toast.makeText(mContext, "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void lookPhoto(int position) {

                    }
                });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);
    }

    /**
     * Sends one file as the multipart form field "file", under its own name, to getImgLoadUrl.
     * OkHttp runs the callbacks on a worker thread, so results reach the UI through mHandler.
     */
    void upload(File file) {

        RequestBody filebody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody requestbody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file"
                , file.getName(), filebody).build();

        Request request = new Request.Builder().url(WebUrlUtil.getImgLoadUrl()).post(requestbody).build();

        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "onFailure: ");
                mHandler.sendEmptyMessage(666);
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // Reads the whole reply body as one string.
                String strResponse = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    // A reply without "code" adds no name and sends no 666.
                    if (jsonObject.has("code")) {
                        String strCode = jsonObject.getString("code");
                        if (strCode.equals("ok")) {
                            String strData = jsonObject.getString("data");
                            // replaceAll takes a regex pattern and a replacement that both treat
                            // the backslash as an escape, so each single backslash becomes two.
                            // Example: a\b becomes a\\b, which reads back as a\b once it sits
                            // inside a JSON string.
                            strData = strData.replaceAll("\\\\", "\\\\\\\\");
                            mPhotoDataStrs.add(strData);
                        } else {
                            mHandler.sendEmptyMessage(666);
                        }
                    }
                    // Each new photo is uploaded separately and finishes in any order. The values
                    // upload starts only when the collected names equal the new photo count. That
                    // count is mPhotoDatas minus the trailing placeholder minus the photos loaded
                    // from the marker. Example: 2 loaded, 1 taken gives [old, old, new,
                    // placeholder], so 4 - 1 - 2 = 1 expected name. If an upload fails or answers
                    // with a code other than "ok", the count never matches, the values are not
                    // sent and 666 tells the user.
                    if (mPhotoDataStrs.size() == mPhotoDatas.size() - 1 - mIoldPhotoNum ) {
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

    /**
     * Built in InitTileSources and used by InitTdtImgService for the two tile overlays.
     */
    OnlineTileSourceBase tianDiTuVecTileSource;
    OnlineTileSourceBase tianDiTuCvaTileSource;
    TilesOverlay vecTilesOverlay;
    TilesOverlay cvaTilesOverlay;

    private void InitTileSources() {

        // Arguments: name, minimum zoom 0, maximum zoom 22, 512-pixel tiles, no file extension,
        // and one base URL.
        tianDiTuVecTileSource = new OnlineTileSourceBase("TDTVec", 0, 22, 512, "", new
                String[]{"http://t0.tianditu.gov.cn/DataServer?T=vec_c"}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                // Appends the tile's X, Y and zoom, unpacked from the index, plus the tk
                // parameter. Example: x 3, y 1, zoom 2 gives the base URL followed by
                // "&X=3&Y=1&L=2&tk=".
                return getBaseUrl() + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex) + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };

        // Same as the layer above, but with a minimum zoom of 1 and its own base URL.
        tianDiTuCvaTileSource = new OnlineTileSourceBase("TDTCva", 1, 22, 512, "", new
                String[]{"http://t0.tianditu.gov.cn/DataServer?T=cva_c"}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {

                return getBaseUrl() + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex) + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };
    }

    /**
     * Sets the map's own tile source twice, so it ends on the cva source. Then it adds a
     * TilesOverlay for each source, vec first and cva second, so the cva tiles draw above the vec
     * tiles, and the marker added afterwards draws above both.
     */
    public void InitTdtImgService(Context context) {

        mPosMapView.setTileSource(tianDiTuVecTileSource);
        vecTilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tianDiTuVecTileSource), context);
        mPosMapView.getOverlayManager().add(vecTilesOverlay);
        mPosMapView.setTileSource(tianDiTuCvaTileSource);
        cvaTilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tianDiTuCvaTileSource), context);
        mPosMapView.getOverlayManager().add(cvaTilesOverlay);
    }


}
