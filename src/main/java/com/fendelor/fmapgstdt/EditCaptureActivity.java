/*
 * Edits an existing map point that arrives in the launching intent under MARKERITEM. onCreate
 * binds the form, fills it from that record and then wires the pickers and buttons, in that order.
 * Submitting runs a chain: checkValues, then a multipart upload of each photo taken on this
 * screen, then a hand-built JSON post of the form through Volley once mHandler receives 777, and,
 * when the server replies ok (999), an update of the same record in the local task database before
 * the screen closes. Photos live in mPhotoDatas, with the originals first and an add-photo item
 * last. mPhotoOldDataStrs and mIoldPhotoNum track the originals, mPhotoExtDatas the new shots, and
 * mPhotoDataStrs the names the upload server returns.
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

public class EditCaptureActivity extends AppCompatActivity {
    /**
     * A fresh random UUID on every opening of this screen. It names the photo folder and the photo
     * files of this session, while the edited record keeps its own sid from mMarkerItem.
     */
    private String mSid = "";
    /**
     * Target file of the camera shot in progress. takePhoto sets it just before launching the
     * camera and onActivityResult adds it to the strip, so a second launch before the result
     * arrives would replace the first path.
     */
    String mPhotoPath = "";
    //图片上传
    OkHttpClient mhttpClient = null;
    /**
     * Names the upload server returns for this submit's new photos, with every backslash already
     * doubled. upLoadImages clears it, upload callbacks fill it inside a lock on the list itself,
     * and its size compared with the new-photo count decides when the values are posted.
     */
    ArrayList<String> mPhotoDataStrs = null;

    private TextView mTitleBarNameTv; // 标题名称
    ImageView mReturnIV;
    EditText mNameTv; // 名称
    EditText mAddressTv; // 地址
    EditText mLonTv; // 经度
    EditText mLatTv; // 纬度
    TextView mType2018Tv; // 数据类型
    TextView mPacTv;//行政区编码
    TextView mStaCodeTv;//数据处理状态
    EditText mProDateTv;//处理日期
    EditText melemidTv;
    EditText mNidTv;//nid
    EditText mPoiidTv;//poiid
    EditText mClassidTv;//分类id
    EditText mOtherNameTv;//别名
    EditText mOldNameTv;//曾用名
    EditText mENameTv;//英文名
    EditText mTelphoneTv;//电话
    EditText mZipCodeTv;//邮政编码
    EditText mFixTv;//传真
    EditText mTagTv;//数据标签
    EditText mUrlTv;//网址
    EditText mEmailTv;//电子邮箱
    EditText mBrandTv;//品牌
    EditText mAbbreTv;//简称
    EditText mPaPoiIdTv;//父poi_id
    TextView mImportanceTv;//重要度

    ImageView mStacodeSelIV;
    ImageView mType2018SelIV;
    ImageView mPacSelIV;
    ImageView mTagSelIV;
    ImageView mImportanceSelIV;

    LinearLayout mExtItemsLayout;
    LinearLayout mExtItemsBtLayout;
    ImageView mExtItemsLayoutBt;
    RadioButton mExtItemsLessBt;

    RecyclerView mImagesRecyclerView;
    MediaAdapter mPhotoMediaAdapter;
    /**
     * Backing list of the photo strip, shared by reference with MediaAdapter. Originals come
     * first, then photos taken here, and an add-photo item (type 0, empty path) sits at the last
     * index. So the photo count is size() - 1 and new entries are inserted at size() - 1.
     */
    ArrayList<MediaItem> mPhotoDatas;
    /**
     * Photos taken on this screen only, filled by onActivityResult and trimmed by delPhoto. These
     * are the files upLoadImages sends; originals are never added to it.
     */
    ArrayList<MediaItem> mPhotoExtDatas;
    /**
     * Originals occupy indexes 0 to mIoldPhotoNum - 1 of mPhotoDatas, and mPhotoOldDataStrs holds
     * their resend paths in the same order. delPhoto relies on this to drop the matching path by
     * position.
     */
    int mIoldPhotoNum;                     //原始照片数量
    ArrayList<String> mPhotoOldDataStrs = new ArrayList<>();      //原始照片路径

    DictionatyUtil mDictionatyUtil; //字典对话框Util工具类

    Button mOkBt;
    Button mCancelBt;

    Double mdLon;
    Double mdLat;

    public static final String KEY_LON_VALUE = "KEY_LON_VALUE";
    public static final String KEY_LAT_VALUE = "KEY_LAT_VALUE";

    private Context mContext;
    /**
     * Its fields seed the form, its sid is sent as the id in upLoadValues, and the same sid keys
     * the local update in updateServiceMarker.
     */
    MarkerItem mMarkerItem; // 已经存在的数据实体
    /**
     * Type code whose tag list the tag picker offers. The type picker sets it for the three codes
     * that allow a chosen tag and resets it to an empty string for every other pick, which makes
     * getTagItems return an empty list.
     */
    String mTypeCode = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one takePhoto passes to MediaUtil.dispatchTakePictureIntent. Only
        // list entries are made here, using the path takePhoto chose.
        if (resultCode == RESULT_OK && requestCode == 1) {
            MediaItem photoItem = new MediaItem();
            photoItem.setPath(mPhotoPath);
            photoItem.setType(1);
            // Inserting at size() - 1 keeps the add item last; with the add item alone (size 1)
            // the photo lands at index 0. The item also goes into mPhotoExtDatas so that the next
            // submit uploads it.
            mPhotoDatas.add(mPhotoDatas.size() - 1, photoItem);
            mPhotoExtDatas.add(photoItem);
            mPhotoMediaAdapter.notifyDataSetChanged();
            mImagesRecyclerView.scrollToPosition(mPhotoDatas.size() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);
        mContext = EditCaptureActivity.this;
        // Photo files go through this OkHttp client, while the form values go through the app-wide
        // Volley queue in serviceUpLoadPnt.
        mhttpClient = new OkHttpClient();

        mDictionatyUtil = new DictionatyUtil(mContext);
        // The dictionary must exist before InitCOntentData, which turns the stored division name
        // into a code with it. The pickers also use it to build their trees.
        mDictionaryDao = new DictionaryDao(mContext, FileUtil.getDicPath(mContext));
        // The record comes as a Serializable extra and InitCOntentData reads it without a null
        // check, so this screen needs that extra to open.
        mMarkerItem = (MarkerItem) getIntent().getSerializableExtra("MARKERITEM");
        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));
        // Order matters. InitContentView creates the views and the photo list with its add item.
        // InitCOntentData fills them and creates the DAO and the upload lists. The listeners,
        // which use all of these, are wired last.
        InitContentView();
        InitCOntentData();
        InitViewListener();
    }

    MarkerDBDao mMarkerDBDao;
    DictionaryDao mDictionaryDao;

    private void InitCOntentData() {
        mSid = UUID.randomUUID().toString();

        mNameTv.setText(mMarkerItem.getName());
        mAddressTv.setText(mMarkerItem.getAddress());
        // Locale.US forces a dot as the decimal separator, which Double.valueOf and jsonNumber
        // later parse; a longitude of 103.8 shows as 103.800000.
        mLonTv.setText(String.format(Locale.US, "%.6f", mMarkerItem.getLon()));
        mLatTv.setText(String.format(Locale.US, "%.6f", mMarkerItem.getLat()));
        mType2018Tv.setText(mMarkerItem.getType2018());
        // The stored item holds the division name and the form shows its code. updateServiceMarker
        // converts back with getName.
        mPacTv.setText(mDictionaryDao.getCode(mMarkerItem.getPac()));
        // The record stores the state as a name, while the form holds its one-character code, the
        // same index the state picker writes. updateServiceMarker maps it back with
        // getStraNameByCode.
        mStaCodeTv.setText(CommonUtil.getStraCodeByName(mMarkerItem.getStacode()));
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

        //添加照片数据
        String jpgPaths = mMarkerItem.getJpgpath();
        // Stored photo paths are a single comma-separated string. Null or empty means the record
        // has no photos, and the strip keeps only its add item.
        if (jpgPaths != null && !jpgPaths.equals("")) {
            String[] imagePaths = jpgPaths.split(",");
            //处理照片
            for (int i = 0; i < imagePaths.length; i++) {
                String path = imagePaths[i];

                // The resend form drops a fixed 49-character prefix, doubles every backslash for
                // the hand-built imgurl JSON, then drops two more characters. When the remainder
                // starts with one backslash, as in \a\b.jpg, doubling gives \\a\\b.jpg and the
                // final cut leaves a\\b.jpg.
                String oldJpgpath = path.substring(49).replace("\\", "\\\\");
                mPhotoOldDataStrs.add(oldJpgpath.substring(2));

                // The display form keeps the whole path. The regex \\\\ matches a single
                // backslash, so each one becomes a forward slash and a\b.jpg shows as a/b.jpg.
                String jpgpath = path.replaceAll("\\\\", "/");
                // Type 1 marks a photo, as in onActivityResult. Inserting before the last index
                // keeps the add item at the end, and mIoldPhotoNum counts the originals so that
                // later code can tell them from new photos by index.
                mPhotoDatas.add(mPhotoDatas.size() - 1, new MediaItem(1, jpgpath));
                mIoldPhotoNum++;
            }

            // A single notify after the loop redraws all loaded photos at once. Without photos the
            // adapter already shows the add item.
            mPhotoMediaAdapter.notifyDataSetChanged();
        }

        // The task database is opened here, after the form is filled. updateServiceMarker writes
        // the accepted values back through it.
        mMarkerDBDao = new MarkerDBDao(mContext, FileUtil.getTaskDir() + "datas.db");
        // Created here, so onActivityResult, delPhoto and upLoadImages find these lists non-null
        // once onCreate has returned.
        mPhotoExtDatas = new ArrayList<>();
        mPhotoDataStrs = new ArrayList<>();
    }


    private void InitViewListener() {
        //返回按钮
        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Cancel, like the toolbar arrow, finishes without calling setResult, so the caller gets
        // RESULT_CANCELED and nothing entered is kept.
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //确定按钮
        mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before the network check, so an invalid form shows its own
                // message even when offline. Submitting starts with the photo uploads;
                // upLoadImages goes straight to the values when no new photos exist.
                if (checkValues()) {
                    if (ConnectUtil.isNetworkConnected(mContext)) {
                        upLoadImages();
                    } else {
                        Toast.makeText(mContext, "暂未连接网络，请检查!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Opening the extra fields also hides the expand row and shows the separate collapse
        // button. The branch that closes the section changes only the section and the icon.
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

        // Collapsing restores the starting state set in InitContentView: the section hidden, the
        // expand row visible and the collapse button hidden.
        mExtItemsLessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExtItemsLayout.setVisibility(View.GONE);
                mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);

                mExtItemsBtLayout.setVisibility(View.VISIBLE);
                mExtItemsLessBt.setVisibility(View.GONE);
            }
        });

        // 数据处理状态
        mStacodeSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = new ArrayList<>();
                items.add("未修改");
                items.add("增加");
                items.add("修改");
                items.add("删除");
                // The list order is the code: the chosen index is written as the state, so the
                // third entry 修改 gives 2. index2 and index3 are unused for this single-level list.
                // checkValues later requires exactly one character here.
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        mStaCodeTv.setText(String.valueOf(index1));
                    }
                });
            }
        });

        // Tapping the text opens the same picker as the icon above. The two blocks are copies, so
        // a change to the state list must be made in both.
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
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

        // 数据类型
        mType2018SelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                // Reuses the three-level area picker for the type dictionary. Each first-level
                // entry's children come from getGrade02 by its name, and theirs from getGrade03,
                // so one tap runs a query for every first-level and every second-level entry.
                ArrayList<AddressPicker.Province> items = new ArrayList<>();
                // 第一级
                ArrayList<DictionaryItem> lv1items = mDictionaryDao.getGrade01();

                for (int iLv1 = 0; iLv1 < lv1items.size(); iLv1++) {
                    AddressPicker.Province pvcInfo = new AddressPicker.Province();
                    DictionaryItem lv1Item = lv1items.get(iLv1);
                    ArrayList<DictionaryItem> lv2Items = mDictionaryDao.getGrade02(lv1Item.getName());

                    ArrayList<AddressPicker.City> vlv2items = new ArrayList<>();
                    for (int iLv2 = 0; iLv2 < lv2Items.size(); iLv2++) {
                        AddressPicker.City cityInfo = new AddressPicker.City();
                        DictionaryItem lv2Item = lv2Items.get(iLv2);
                        ArrayList<DictionaryItem> lv3Items = mDictionaryDao.getGrade03(lv2Item.getName());

                        ArrayList<AddressPicker.County> vlv3items = new ArrayList<>();
                        for (int iLv3 = 0; iLv3 < lv3Items.size(); iLv3++) {
                            AddressPicker.County countyInfo = new AddressPicker.County();
                            DictionaryItem lv3Item = lv3Items.get(iLv3);
                            // Each level carries both code and name, but the pick callback
                            // receives names only.
                            countyInfo.setAreaId(lv3Item.getCode());
                            countyInfo.setAreaName(lv3Item.getName());
                            vlv3items.add(countyInfo);
                        }

                        cityInfo.setAreaId(lv2Item.getCode());
                        cityInfo.setAreaName(lv2Item.getName());
                        cityInfo.setCounties(vlv3items);
                        vlv2items.add(cityInfo);
                    }

                    pvcInfo.setAreaId(lv1Item.getCode());
                    pvcInfo.setAreaName(lv1Item.getName());
                    pvcInfo.setCities(vlv2items);

                    items.add(pvcInfo);
                }
                // An empty dictionary shows no picker at all. The start position is preset by the
                // three level names.
                if (items.size() > 0) {
                    AddressPicker picker = new AddressPicker(EditCaptureActivity.this, items);
                    picker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // The code is looked up from the third-level name alone, and its
                            // trimmed form is shown. checkValues later accepts it only if it has
                            // at most 6 characters.
                            String code = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(code.trim());
                            // The chosen code drives the tag field. For 120101, 170101 and 180400
                            // the tag is picked from getTagItems, and mTypeCode keeps the code.
                            // 190102 and 190108 fix the tag to 190003, 190103 and 190104 to
                            // 190004, and 190107 to 190002, with the picker hidden. Any other code
                            // hides the picker. The first and last branches change only the hint,
                            // so tag text already present stays.
                            if (code.trim().equals("120101") || code.trim().equals("170101") || code.trim().equals("170101") || code.trim().equals("180400")) {
                                mTypeCode = code;
                                //处理标签
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            } else if (code.trim().equals("190102") || code.trim().equals("190108")) {
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (code.trim().equals("190103") || code.trim().equals("190104")) {
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (code.trim().equals("190107")) {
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

        // Tapping the field opens the same type picker as the icon. The two blocks are copies, so
        // a change to the tree, the preset or the tag rules must be made in both.
        mType2018Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<AddressPicker.Province> items = new ArrayList<>();
                // 第一级
                ArrayList<DictionaryItem> lv1items = mDictionaryDao.getGrade01();

                for (int iLv1 = 0; iLv1 < lv1items.size(); iLv1++) {
                    AddressPicker.Province pvcInfo = new AddressPicker.Province();
                    DictionaryItem lv1Item = lv1items.get(iLv1);
                    ArrayList<DictionaryItem> lv2Items = mDictionaryDao.getGrade02(lv1Item.getName());

                    ArrayList<AddressPicker.City> vlv2items = new ArrayList<>();
                    for (int iLv2 = 0; iLv2 < lv2Items.size(); iLv2++) {
                        AddressPicker.City cityInfo = new AddressPicker.City();
                        DictionaryItem lv2Item = lv2Items.get(iLv2);
                        ArrayList<DictionaryItem> lv3Items = mDictionaryDao.getGrade03(lv2Item.getName());

                        ArrayList<AddressPicker.County> vlv3items = new ArrayList<>();
                        for (int iLv3 = 0; iLv3 < lv3Items.size(); iLv3++) {
                            AddressPicker.County countyInfo = new AddressPicker.County();
                            DictionaryItem lv3Item = lv3Items.get(iLv3);
                            countyInfo.setAreaId(lv3Item.getCode());
                            countyInfo.setAreaName(lv3Item.getName());
                            vlv3items.add(countyInfo);
                        }

                        cityInfo.setAreaId(lv2Item.getCode());
                        cityInfo.setAreaName(lv2Item.getName());
                        cityInfo.setCounties(vlv3items);
                        vlv2items.add(cityInfo);
                    }

                    pvcInfo.setAreaId(lv1Item.getCode());
                    pvcInfo.setAreaName(lv1Item.getName());
                    pvcInfo.setCities(vlv2items);

                    items.add(pvcInfo);
                }
                if (items.size() > 0) {
                    AddressPicker picker = new AddressPicker(EditCaptureActivity.this, items);
                    picker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String code = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(code.trim());
                            if (code.trim().equals("120101") || code.trim().equals("170101") || code.trim().equals("170101") || code.trim().equals("180400")) {
                                mTypeCode = code;
                                //处理标签
                                mTagTv.setHint("请选择");
                                mTagSelIV.setVisibility(View.VISIBLE);
                            } else if (code.trim().equals("190102") || code.trim().equals("190108")) {
                                mTagTv.setText("190003");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (code.trim().equals("190103") || code.trim().equals("190104")) {
                                mTagTv.setText("190004");
                                mTagSelIV.setVisibility(View.GONE);
                                mTypeCode = "";
                            } else if (code.trim().equals("190107")) {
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

        // 行政区划
        mPacSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<AddressPicker.Province> items = new ArrayList<>();
                // 第一级
                ArrayList<CityInfo> lv1items = mDictionaryDao.getProvinces("620000");

                for (int iLv1 = 0; iLv1 < lv1items.size(); iLv1++) {
                    AddressPicker.Province pvcInfo = new AddressPicker.Province();
                    CityInfo lv1Item = lv1items.get(iLv1);
                    ArrayList<CityInfo> lv2Items = mDictionaryDao.getProvinces(lv1Item.getCode());

                    ArrayList<AddressPicker.City> vlv2items = new ArrayList<>();
                    for (int iLv2 = 0; iLv2 < lv2Items.size(); iLv2++) {
                        AddressPicker.City cityInfo = new AddressPicker.City();
                        CityInfo lv2Item = lv2Items.get(iLv2);
                        ArrayList<CityInfo> lv3Items = mDictionaryDao.getProvinces(lv2Item.getCode());

                        ArrayList<AddressPicker.County> vlv3items = new ArrayList<>();
                        for (int iLv3 = 0; iLv3 < lv3Items.size(); iLv3++) {
                            AddressPicker.County countyInfo = new AddressPicker.County();
                            CityInfo lv3Item = lv3Items.get(iLv3);
                            countyInfo.setAreaId(lv3Item.getCode());
                            countyInfo.setAreaName(lv3Item.getName());
                            vlv3items.add(countyInfo);
                        }

                        cityInfo.setAreaId(lv2Item.getCode());
                        cityInfo.setAreaName(lv2Item.getName());
                        cityInfo.setCounties(vlv3items);
                        vlv2items.add(cityInfo);
                    }

                    pvcInfo.setAreaId(lv1Item.getCode());
                    pvcInfo.setAreaName(lv1Item.getName());
                    pvcInfo.setCities(vlv2items);

                    items.add(pvcInfo);
                }
                if (items.size() > 0) {
                    AddressPicker picker = new AddressPicker(EditCaptureActivity.this, items);
                    picker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // The code is looked up from the third-level name and trimmed.
                            // checkValues accepts it only if it has at most 9 characters, and
                            // updateServiceMarker converts it back to a name with getName.
                            String code = mDictionaryDao.getCode(county);
                            mPacTv.setText(code.trim());
                        }
                    });
                    picker.show();
                }

            }
        });

        // Tapping the field opens the same division picker as the icon. The two blocks are copies
        // and must change together.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<AddressPicker.Province> items = new ArrayList<>();
                // 第一级
                ArrayList<CityInfo> lv1items = mDictionaryDao.getProvinces("620000");

                for (int iLv1 = 0; iLv1 < lv1items.size(); iLv1++) {
                    AddressPicker.Province pvcInfo = new AddressPicker.Province();
                    CityInfo lv1Item = lv1items.get(iLv1);
                    ArrayList<CityInfo> lv2Items = mDictionaryDao.getProvinces(lv1Item.getCode());

                    ArrayList<AddressPicker.City> vlv2items = new ArrayList<>();
                    for (int iLv2 = 0; iLv2 < lv2Items.size(); iLv2++) {
                        AddressPicker.City cityInfo = new AddressPicker.City();
                        CityInfo lv2Item = lv2Items.get(iLv2);
                        ArrayList<CityInfo> lv3Items = mDictionaryDao.getProvinces(lv2Item.getCode());

                        ArrayList<AddressPicker.County> vlv3items = new ArrayList<>();
                        for (int iLv3 = 0; iLv3 < lv3Items.size(); iLv3++) {
                            AddressPicker.County countyInfo = new AddressPicker.County();
                            CityInfo lv3Item = lv3Items.get(iLv3);
                            countyInfo.setAreaId(lv3Item.getCode());
                            countyInfo.setAreaName(lv3Item.getName());
                            vlv3items.add(countyInfo);
                        }

                        cityInfo.setAreaId(lv2Item.getCode());
                        cityInfo.setAreaName(lv2Item.getName());
                        cityInfo.setCounties(vlv3items);
                        vlv2items.add(cityInfo);
                    }

                    pvcInfo.setAreaId(lv1Item.getCode());
                    pvcInfo.setAreaName(lv1Item.getName());
                    pvcInfo.setCities(vlv2items);

                    items.add(pvcInfo);
                }
                if (items.size() > 0) {
                    AddressPicker picker = new AddressPicker(EditCaptureActivity.this, items);
                    picker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String code = mDictionaryDao.getCode(county);
                            mPacTv.setText(code.trim());
                        }
                    });
                    picker.show();
                }

            }
        });

        // 数据标签
        mTagSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                // The list is built from mTypeCode at tap time. This icon is visible only after
                // the type picker has set one of the three codes that have a tag list.
                ArrayList<String> items = getTagItems(mTypeCode);
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int index1, int index2, int index3) {
                        // The captured list is the one shown in the dialog, so the returned index
                        // maps straight to the chosen text.
                        mTagTv.setText(items.get(index1));
                    }
                });
            }
        });

        // 重要度

        mImportanceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers importance 3 to 9 and writes the chosen text, so index 0 gives 3 and
                // index 6 gives 9.
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = new ArrayList<>();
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


        // Same importance list as the field's own listener. The two copies must change together.
        mImportanceSelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = new ArrayList<>();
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
     * Returns the tag choices for the three codes the type picker enables. Any other code,
     * including the empty string mTypeCode starts with, gives an empty list. A null code would
     * throw in the switch, but mTypeCode is only ever set to strings.
     */
    private ArrayList<String> getTagItems(String typeCode) {
        ArrayList<String> items = new ArrayList<>();
        switch (typeCode) {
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
            case "120101":
                items.add("三星级");
                items.add("四星级");
                items.add("五星级");
                items.add("六星级");
                break;
            case "180400":
                items.add("1A");
                items.add("2A");
                items.add("3A");
                items.add("4A");
                items.add("5A");
                break;

        }
        return items;
    }


    // 保存输入的数据
    private void saveValues() {
        MarkerItem item = new MarkerItem();
        item.setSid(mSid);
        item.setLon(Double.valueOf(mLonTv.getText().toString()));
        item.setLat(Double.valueOf(mLatTv.getText().toString()));
        item.setName(mNameTv.getText().toString());
        item.setAddress(mAddressTv.getText().toString());
        item.setType2018(mType2018Tv.getText().toString());
        item.setPac(mPacTv.getText().toString());
        item.setStacode(mStaCodeTv.getText().toString());
        item.setProdate(mProDateTv.getText().toString());
        item.setElemid(melemidTv.getText().toString());
        item.setNid(mNidTv.getText().toString());
        item.setPoi_id(mPoiidTv.getText().toString());
        item.setClassid(mClassidTv.getText().toString());
        item.setOthername(mOtherNameTv.getText().toString());
        item.setOldname(mOldNameTv.getText().toString());
        item.setEname(mENameTv.getText().toString());
        item.setTelephone(mTelphoneTv.getText().toString());
        item.setZipcode(mZipCodeTv.getText().toString());
        item.setFax(mFixTv.getText().toString());
        item.setTag(mTagTv.getText().toString());
        item.setUrl(mUrlTv.getText().toString());
        item.setEmail(mEmailTv.getText().toString());
        item.setBrand(mBrandTv.getText().toString());
        item.setAbbre(mAbbreTv.getText().toString());
        item.setPa_poi_nid(mPaPoiIdTv.getText().toString());
        item.setImportance(mImportanceTv.getText().toString());

        String strPaths = mPhotoDatas.get(0).getPath();
        for (int iDat = 1; iDat < mPhotoDatas.size() - 1; iDat++) {
            strPaths += ";" + mPhotoDatas.get(iDat).getPath();
        }
        item.setJpgpath(strPaths);

        if (mMarkerDBDao.add(item)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("SID", mSid);
            resultIntent.putExtra(KEY_LON_VALUE, mdLon);
            resultIntent.putExtra(KEY_LAT_VALUE, mdLat);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }


    /**
     * Clearing first makes every submit count its uploads from zero, so a retry after a failure
     * sends all new photos again. The uploads are enqueued together and may finish in any order;
     * the last success sends 777 from inside upload. With no new photos the values go out at once,
     * carrying only the original paths.
     */
    private void upLoadImages() {
        mPhotoDataStrs.clear();
        if (mPhotoExtDatas.size() > 0) {
            for (int iImg = 0; iImg < mPhotoExtDatas.size(); iImg++) {
                upload(new File(mPhotoExtDatas.get(iImg).getPath()));
            }
        } else {
            upLoadValues();
        }

    }

    /**
     * Writes lon or lat as a bare JSON number when the text parses, in org.json's format: 36.5
     * stays 36.5 and 36.000000 becomes 36. Text that does not parse goes out as a quoted string,
     * and so do NaN and infinities, which numberToString rejects. Either way the body stays valid
     * JSON.
     */
    private static String jsonNumber(String text) {
        try {
            return JSONObject.numberToString(Double.valueOf(text));
        } catch (NumberFormatException | JSONException e) {
            return JSONObject.quote(text);
        }
    }

    /**
     * Builds the body by hand. Text fields pass through JSONObject.quote for escaping, and the
     * eight required fields are always written. Each optional field is appended, with its leading
     * comma, only when non-empty, so commas never pile up or trail before the closing brace.
     */
    private void upLoadValues() {
        String strValue = "{\n" +
                "\t\"name\": " + JSONObject.quote(mNameTv.getText().toString()) + ",\n" +
                "\t\"address\": " + JSONObject.quote(mAddressTv.getText().toString()) + ",\n" +
                "\t\"lon\":" + jsonNumber(mLonTv.getText().toString()) + ",\n" +
                "\t\"lat\":" + jsonNumber(mLatTv.getText().toString()) + ",\n" +
                "\t\"type2018\": " + JSONObject.quote(mType2018Tv.getText().toString()) + ",\n" +
                "\t\"pac\": " + JSONObject.quote(mPacTv.getText().toString()) + ",\n" +
                "\t\"stacode\": " + JSONObject.quote(mStaCodeTv.getText().toString()) + ",\n" +
                "\t\"prodate\": " + JSONObject.quote(mProDateTv.getText().toString());
        if (!melemidTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"elemid\": " + JSONObject.quote(melemidTv.getText().toString());
        }
        if (!mNidTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"nid\": " + JSONObject.quote(mNidTv.getText().toString());
        }
        if (!mPoiidTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"poi_id\": " + JSONObject.quote(mPoiidTv.getText().toString());
        }
        if (!mClassidTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"classid\": " + JSONObject.quote(mClassidTv.getText().toString());
        }
        if (!mOtherNameTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"othername\": " + JSONObject.quote(mOtherNameTv.getText().toString());
        }
        if (!mOldNameTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"oldname\": " + JSONObject.quote(mOldNameTv.getText().toString());
        }
        if (!mENameTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"ename\": " + JSONObject.quote(mENameTv.getText().toString());
        }
        if (!mTelphoneTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"telephone\": " + JSONObject.quote(mTelphoneTv.getText().toString());
        }
        if (!mZipCodeTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"zipcode\": " + JSONObject.quote(mZipCodeTv.getText().toString());
        }
        if (!mFixTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"fax\": " + JSONObject.quote(mFixTv.getText().toString());
        }
        if (!mTagTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"tag\": " + JSONObject.quote(mTagTv.getText().toString());
        }
        if (!mUrlTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"url\": " + JSONObject.quote(mUrlTv.getText().toString());
        }
        if (!mEmailTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"email\": " + JSONObject.quote(mEmailTv.getText().toString());
        }
        if (!mBrandTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"brand\": " + JSONObject.quote(mBrandTv.getText().toString());
        }
        if (!mAbbreTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"abbre\": " + JSONObject.quote(mAbbreTv.getText().toString());
        }
        if (!mPaPoiIdTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"pa_poi_nid\": " + JSONObject.quote(mPaPoiIdTv.getText().toString());
        }
        if (!mImportanceTv.getText().toString().equals("")) {
            strValue += ",\n" + "\t\"importance\": " + JSONObject.quote(mImportanceTv.getText().toString());
        }
        // User id and name come from the global login state and are left out when empty.
        if (!GlobalStateUtil.getUserId().equals("")) {
            strValue += ",\n" + "\t\"userid\": " + JSONObject.quote(GlobalStateUtil.getUserId());
        }
        if (!GlobalStateUtil.getUName().equals("")) {
            strValue += ",\n" + "\t\"username\": " + JSONObject.quote(GlobalStateUtil.getUName());
        }
        // id carries the edited record's sid, not the per-screen mSid.
        strValue += ",\n" + "\t\"id\": " + JSONObject.quote(mMarkerItem.getSid());

        // Original paths go after the newly uploaded ones, in a copy: both lists stay as they are
        // for a repeated submit, and updateServiceMarker joins them once the server accepts.
        ArrayList<String> strAllPaths = new ArrayList<>(mPhotoDataStrs);
        for (int i = 0; i < mPhotoOldDataStrs.size(); i++) {
            strAllPaths.add(mPhotoOldDataStrs.get(i));
        }

        // The paths are joined with commas, and imgurl is left out when there are none. A new
        // a\\b.jpg and an original c\\d.jpg give a\\b.jpg,c\\d.jpg.
        if (strAllPaths.size() > 0) {
            String strPaths = strAllPaths.get(0);
            for (int iDat = 1; iDat < strAllPaths.size(); iDat++) {
                strPaths += "," + strAllPaths.get(iDat);
            }

            // imgurl is concatenated without JSONObject.quote, which is why both path sources
            // double their backslashes beforehand.
            strValue += ",\n" + "\t\"imgurl\": \"" + strPaths + "\"";
        }
        strValue += "\n}";
        serviceUpLoadPnt(strValue);
    }

    /**
     * Posts the JSON and returns silently when offline. A "code" of "ok" posts 999. Unparseable
     * JSON, a missing "code" or a Volley error posts 888 with the message, and so does any other
     * code, with the server's message.
     */
    public void serviceUpLoadPnt(String strPosInfo) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // Volley calls both listeners on the main thread. Outcomes still go through mHandler so
        // that 999 and 888 are handled in one place.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, WebUrlUtil.getUpdGatheringPlace(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "code" is missing, which the catch below turns into
                    // 888.
                    String value = jsonObject.getString("code");
                    if (value.equals("ok")) {
                        Toast.makeText(mContext, "反馈更新成功", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(999);
                    } else {
                        // optString gives an empty string when the reply has no message, so the
                        // toast can be blank.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 888;
                msg.obj = error.getMessage();
                mHandler.sendMessage(msg);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset, which is UTF-8 on Android. The
                // content type names no charset.
                return strPosInfo.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MainApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast, so the user fixes
     * one field at a time. Limits: name 1 to 128 characters, address 1 to 200, lon and lat
     * non-empty, type code at most 6 and division code at most 9 characters after trimming, state
     * exactly one character, date 1 to 8 characters, and at least one photo.
     */
    private boolean checkValues() {
        if (mNameTv.getText().toString().equals("") || mNameTv.getText().toString().length() > 128) {
            Toast.makeText(mContext, "名称输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mAddressTv.getText().toString().equals("") || mAddressTv.getText().toString().length() > 200) {
            Toast.makeText(mContext, "地址输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mLonTv.getText().toString().equals("")) {
            Toast.makeText(mContext, "经度为空!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mLatTv.getText().toString().equals("")) {
            Toast.makeText(mContext, "纬度为空!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mType2018Tv.getText().toString().equals("") || mType2018Tv.getText().toString().trim().length() > 6) {
            Toast.makeText(mContext, "类型编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPacTv.getText().toString().equals("") || mPacTv.getText().toString().trim().length() > 9) {
            Toast.makeText(mContext, "行政区编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mStaCodeTv.getText().toString().equals("") || mStaCodeTv.getText().toString().length() > 1) {
            Toast.makeText(mContext, "数据处理状态输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mProDateTv.getText().toString().equals("") || mProDateTv.getText().toString().length() > 8) {
            Toast.makeText(mContext, "处理日期输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPhotoDatas.size() < 2) {
            Toast.makeText(mContext, "照片未采集!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mZipCodeTv.getText().toString().equals("") && mZipCodeTv.getText().toString().length() != 6) {
            Toast.makeText(mContext, "邮政编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mEmailTv.getText().toString().equals("") && StringUtil.isEmail(mEmailTv.getText().toString()) == false) {
            Toast.makeText(mContext, "电子邮箱输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mUrlTv.getText().toString().equals("") && StringUtil.isHttpUrl(mUrlTv.getText().toString()) == false) {
            Toast.makeText(mContext, "网址输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mFixTv.getText().toString().equals("") && TelphoneUtil.isFixedPhone(mFixTv.getText().toString()) == false) {
            Toast.makeText(mContext, "传真输入有误!，参照【区号-传真号码】", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mTelphoneTv.getText().toString().equals("") && TelphoneUtil.isFixedPhone(mTelphoneTv.getText().toString()) == false && TelphoneUtil.isCellPhone(mTelphoneTv.getText().toString()) == false) {
            Toast.makeText(mContext, "电话号码输入有误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Binds every view and sets the starting visibility: the tag picker hidden until a qualifying
     * type is chosen, and the extra fields collapsed with the expand row shown. It also creates
     * mPhotoDatas with its add item and the adapter that shares it, which InitCOntentData fills
     * afterwards.
     */
    private void InitContentView() {
        mTitleBarNameTv = findViewById(R.id.id_titlebar_name);
        mTitleBarNameTv.setText("反馈更新");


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
        mTagSelIV.setVisibility(View.GONE);

        mImportanceSelIV = findViewById(R.id.id_item_importance_bt);

        mExtItemsLayout = findViewById(R.id.id_extitems_layout);
        mExtItemsLayout.setVisibility(View.GONE);

        mExtItemsBtLayout = findViewById(R.id.id_extitems_btlayout);
        mExtItemsBtLayout.setVisibility(View.VISIBLE);
        mExtItemsLayoutBt = findViewById(R.id.id_extitems_layoutbt);

        mExtItemsLessBt = findViewById(R.id.id_extitems_less);
        mExtItemsLessBt.setVisibility(View.GONE);

        mImagesRecyclerView = findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Lays the photo strip out horizontally, so new photos appear to the right and the add
        // item stays at the far end.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas = new ArrayList<>();
        // 末尾的添加照片项
        MediaItem addImagItem = new MediaItem(0, "");
        mPhotoDatas.add(addImagItem);

        mImagesRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object, so notifyDataSetChanged after any change to
        // mPhotoDatas is enough to redraw it.
        mPhotoMediaAdapter = new MediaAdapter(mPhotoDatas, mContext, new MediaAdapter.OnClickListener() {
            @Override
            public void takePhoto() {
                // Camera permission is only checked here and never requested; without it the user
                // gets a toast.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Five entries means four photos plus the add item, the most this screen
                    // keeps. Originals count too, so a record with four photos takes no new ones
                    // until one is deleted.
                    if (mPhotoDatas.size() >= 5) {
                        Toast.makeText(mContext, "照片已经采集满4张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Photos go to images and then a folder named by mSid inside the task folder.
                    // Each mkdir creates a single level, which is why the images folder is made
                    // first.
                    String fullPath = FileUtil.getTaskDir() + File.separator + "images";
                    File fullDir = new File(fullPath);
                    if (!fullDir.exists()) {
                        fullDir.mkdir();
                    }
                    fullPath += File.separator + mSid;
                    fullDir = new File(fullPath);
                    if (!fullDir.exists()) {
                        fullDir.mkdir();
                    }
                    //从年月日时分秒中截取
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String dateTime = sdf.format(new Date());
                    // The file is named mSid, an underscore and the time down to the second in
                    // yyyyMMdd_HHmmss form, with a .jpg extension.
                    mPhotoPath = fullPath + File.separator + mSid + "_" + dateTime + ".jpg";
                    MediaUtil.dispatchTakePictureIntent(mContext, mPhotoPath, 1);
                } else {
                    Toast.makeText(mContext, "尚未允许使用相机!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void lookPhoto(int pos) {

            }
        });
        mPhotoMediaAdapter.setOnLongClickListener(new MediaAdapter.OnLongClickListener() {
            @Override
            public void delPhoto(int pos) {
                // Nothing is removed until the user confirms. The file is deleted only if it
                // exists at the listed path, which for an original is its display form.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("确定要删除当前图片吗？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String photPath = mPhotoDatas.get(pos).getPath();
                        File file = new File(photPath);
                        if (file.exists()) {
                            FileUtil.deleteFile(photPath);
                        }
                        // The item leaves mPhotoExtDatas before its index is dropped, since that
                        // lookup needs mPhotoDatas.get(pos).
                        mPhotoExtDatas.remove(mPhotoDatas.get(pos));
                        mPhotoDatas.remove(pos);
                        mPhotoMediaAdapter.notifyDataSetChanged();

                        // Originals hold the first mIoldPhotoNum indexes, so a lower pos is an
                        // original. With 3 originals, deleting pos 1 drops mPhotoOldDataStrs entry
                        // 1 and the count falls to 2, while deleting pos 4 leaves both unchanged.
                        if (pos < mIoldPhotoNum) {
                            mPhotoOldDataStrs.remove(pos);
                            mIoldPhotoNum--;
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // 设置Button的颜色
                AlertDialog dialog = builder.create();
                dialog.show();
                // getButton returns the buttons only once the dialog is shown, so the styling
                // follows show().
                Button btnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPos.setBackground(null);
                btnPos.setTextColor(Color.BLACK);

                Button btnNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNeg.setBackground(null);
                btnNeg.setTextColor(Color.BLACK);
            }
        });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);

    }

    /**
     * Sends one file asynchronously, as a multipart form part named file under the file's own
     * name. OkHttp runs the callbacks on its worker threads, so results reach the screen only as
     * mHandler messages.
     */
    void upload(File file) {

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        //构建请求
        Request request = new Request.Builder()
                .url(WebUrlUtil.getImgLoadUrl())//地址
                .post(requestBody)//添加请求体
                .build();

        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "onFailure: ");
                mHandler.sendEmptyMessage(666);
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // onResponse runs for any HTTP status, so an error page also reaches the JSON
                // parse and ends in the catch with 666.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    // A reply without a "code" key adds no name and sends no message.
                    if (jsonObject.has("code")) {
                        String value = jsonObject.getString("code");
                        if (value.equals("ok")) {
                            String imageName = jsonObject.getString("data");
                            // The regex \\\\ matches one backslash and the replacement writes two,
                            // so a\b.jpg becomes a\\b.jpg, matching the doubled form of the
                            // original paths in imgurl.
                            imageName = imageName.replaceAll("\\\\", "\\\\\\\\");
                            mPhotoDataStrs.add(imageName);
                        } else {
                            mHandler.sendEmptyMessage(666);
                        }
                    }
                    // Fires after the last successful upload. The count of new photos is
                    // mPhotoDatas.size() - 1 - mIoldPhotoNum; with 2 originals and 2 new photos, 5
                    // - 1 - 2 = 2. A failed upload, or a reply without "ok", leaves the count
                    // short, so 777 is not sent for that submit and 666 tells the user.
                    if (mPhotoDataStrs.size() == (mPhotoDatas.size() - 1 - mIoldPhotoNum)) {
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
     * Created while the activity is constructed on the main thread, so the handler runs its
     * messages there. The upload callbacks rely on this to show toasts and to start the Volley
     * post.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 777: all new photos uploaded. 666: an upload failed or was refused. 555: the
                // address is taken from the text before the first comma. 888: error text. 999: the
                // server accepted the values.
                case 777:
                    upLoadValues();
                    break;
                case 666:
                    Toast.makeText(mContext, "照片删除失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 555:
                    String content = (String) msg.obj;
                    if (content != null) {
                        if (content.indexOf(",") > 0) {
                            String[] values = content.split(",");
                            mAddressTv.setText(values[0]);
                        }
                    }
                    break;
                case 888:
                    String error = (String) msg.obj;
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    // The local copy is updated before the result is set and the screen closes.
                    // The result carries no data, only RESULT_OK.
                    updateServiceMarker();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * Writes the accepted values onto a new item under the edited sid. The division code goes back
     * to its name and the state code back to its name, the reverse of InitCOntentData. Only when
     * updateServiceItem returns true does it raise the global update flag; a false return changes
     * nothing further here.
     */
    private void updateServiceMarker() {
        MarkerItem item = new MarkerItem();
        item.setSid(mMarkerItem.getSid());
        item.setLon(Double.valueOf(mLonTv.getText().toString()));
        item.setLat(Double.valueOf(mLatTv.getText().toString()));
        item.setName(mNameTv.getText().toString());
        item.setAddress(mAddressTv.getText().toString());
        item.setType2018(mType2018Tv.getText().toString());
        item.setPac(mDictionaryDao.getName(mPacTv.getText().toString()));
        item.setStacode(CommonUtil.getStraNameByCode(mStaCodeTv.getText().toString()));
        item.setProdate(mProDateTv.getText().toString());
        item.setElemid(melemidTv.getText().toString());
        item.setNid(mNidTv.getText().toString());
        item.setPoi_id(mPoiidTv.getText().toString());
        item.setClassid(mClassidTv.getText().toString());
        item.setOthername(mOtherNameTv.getText().toString());
        item.setOldname(mOldNameTv.getText().toString());
        item.setEname(mENameTv.getText().toString());
        item.setTelephone(mTelphoneTv.getText().toString());
        item.setZipcode(mZipCodeTv.getText().toString());
        item.setFax(mFixTv.getText().toString());
        item.setTag(mTagTv.getText().toString());
        item.setUrl(mUrlTv.getText().toString());
        item.setEmail(mEmailTv.getText().toString());
        item.setBrand(mBrandTv.getText().toString());
        item.setAbbre(mAbbreTv.getText().toString());
        item.setPa_poi_nid(mPaPoiIdTv.getText().toString());
        item.setImportance(mImportanceTv.getText().toString());

        // Original paths go after the newly uploaded ones, as in the body upLoadValues sent.
        for (int i = 0; i < mPhotoOldDataStrs.size(); i++) {
            mPhotoDataStrs.add(mPhotoOldDataStrs.get(i));
        }
        // Clearing the originals after the merge means a second call cannot append them twice.
        mPhotoOldDataStrs.clear();

        // With no paths at all, the item's jpgpath is left unset.
        if (mPhotoDataStrs.size() > 0) {
            String strPaths = mPhotoDataStrs.get(0);
            for (int iDat = 1; iDat < mPhotoDataStrs.size(); iDat++) {
                strPaths += "," + mPhotoDataStrs.get(iDat);
            }

            item.setJpgpath(strPaths);
        }
        if (mMarkerDBDao.updateServiceItem(item)) {
            GlobalStateUtil.setUpdate(true);
        }
    }
}
