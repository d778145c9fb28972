/*
 * Collects the attributes, photos and geometry of one line feature in a form, checks the required
 * fields and then either posts the record to a server or writes it straight to a local database.
 * onCreate finds the views, reads the WKT geometry and a login flag from the launching intent,
 * makes a fresh UUID as the record id and wires up the pickers and buttons. On confirm with a
 * network and a login, each photo goes to an image endpoint over OkHttp and the returned paths are
 * gathered. A hand-built JSON body then goes to a save endpoint over Volley. Background answers
 * reach the UI through one Handler by message code, and only a server "ok" leads to a local row
 * marked "1"; the offline path writes a row marked "0". Both save paths return the chosen category
 * to the caller and close the form.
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
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.media.MediaAdapter;
import com.fendelor.fmapgstdt.media.MediaItem;
import com.fendelor.fmapgstdt.media.MediaUtil;
import com.fendelor.fmapgstdt.utils.ConnectUtil;
import com.fendelor.fmapgstdt.utils.DateUtil;
import com.fendelor.fmapgstdt.utils.DictionatyUtil;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.SoftKeyboardUtil;
import com.fendelor.fmapgstdt.utils.TintBarUtil;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Form screen whose state sits in fields read by both the UI thread and network callbacks: mSid,
 * mCategory, the two photo lists and mUploadStr carry data from one upload step to the next.
 */
public class LinActivity extends AppCompatActivity {
    /**
     * Holds the chosen subclass text, which PubDef.getClassID turns into the class id when saving
     * or uploading.
     */
    TextView mClassidTv;//分类
    EditText mNameTv;
    TextView mPacTv;
    /**
     * Holds the picker's index as text, not the label, and checkValues accepts it only if it is
     * exactly one character long.
     */
    TextView mStaCodeTv;
    ImageView mClassidSelbt;//分类
    ImageView mStaCodeSelbt;
    EditText mName01Tv;
    EditText mName02Tv;
    EditText mWidthTv;
    EditText mRouteNumTv;
    /**
     * Shows the direction label. PubDef.getDirectionCode turns it into the code that is stored or
     * sent.
     */
    TextView mDirectionTv;
    /**
     * Shows the form label. PubDef.getFormCode turns it into the code that is stored or sent.
     */
    TextView mFromTv;
    ImageView mDirectionSelbt;
    ImageView mFormSelbt;
    RadioButton mExtItemsLessBt;//属性是否要缩减

    /**
     * The checked button id is mapped by PubDef.getIsHs, and an empty result leaves the field out
     * of both the local row and the upload body.
     */
    RadioGroup mISHSRg;
    RadioGroup mOpenRg;//收费类型
    /**
     * At most one of these three layouts is visible: the one matching the picked top-level class.
     * All three are hidden at start and for HYDLN.
     */
    LinearLayout mRoalnLayout;
    LinearLayout mRailnLayout;
    LinearLayout mSublnLayout;
    Button mOkBt;
    Button mCancelBt;
    private Context mContext;
    DictionatyUtil mDictionatyUtil;
    DictionaryDao mDictionaryDao;

    /**
     * Read from the intent, with true as the default. Together with network state it chooses
     * between the server path and the local-only path.
     */
    Boolean mbLogin;
    /**
     * Also names the photo folder and the photo file prefix. After a server "ok" it is replaced by
     * the id the server returns, and that id becomes the local row id.
     */
    private String mSid = ""; //自动生成的id值
    /**
     * Path of the photo being taken. It is set just before the camera is launched and read back in
     * onActivityResult.
     */
    String mPhotoPath = "";
    /**
     * Its last entry is always the camera placeholder, so the real photo count is size() - 1.
     */
    ArrayList<MediaItem> mPhotoDatas;
    RecyclerView mImagesRecyclerView;
    MediaAdapter mPhotoMediaAdapter;
    /**
     * Geometry from the launching intent. It is stored as is in the local row, and sent as "wkt"
     * only when it is non-empty.
     */
    private String mWkt;
    ImageView mReturnIV;
    ImageView mPacSelbt;
    MarkerDBDao mMarkerDBDao;//地图下载矢量图层数据库操作类


    /**
     * Used only for photo uploads. The feature values go through the Volley request queue instead.
     */
    OkHttpClient mhttpClient = null;
    /**
     * Server paths of uploaded photos, in the order the answers arrive. It is also the lock object
     * for the concurrent upload callbacks.
     */
    ArrayList<String> mPhotoDataStrs=null;
    /**
     * Stays empty until a class is picked, then holds one of ROALN, RAILN, SUBLN or HYDLN. It is
     * passed to addItem and returned to the caller.
     */
    String mCategory = "";
    /**
     * Written by upLoadValues and parsed by saveServiceItem after a server "ok", so the local row
     * matches exactly what was sent.
     */
    String mUploadStr=""; //要上传到路网的值

    /**
     * Intent extra read in InitCOntentData; when it is absent the form assumes a login.
     */
    public static final String KEY_LOGIN = "KEY_LOGIN";
    public static final String KEY_WKT_VALUE = "KEY_WKT_VALUE";

    /**
     * Built during construction on the main thread, so every message below runs on the UI thread.
     * The background OkHttp callbacks rely on this to reach views safely.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Sent when a photo upload fails or the image server answers with a code other
                // than "ok".
                case 666:
                    Toast.makeText(mContext, "照片删除失败!", Toast.LENGTH_SHORT).show();
                    break;
                // Sent once, after every photo has a server path in mPhotoDataStrs.
                case 777:
                    //开始上传信息到路网
                    upLoadValues();

                    break;
                // Carries the text of a server, Volley or JSON error. The form stays open so the
                // user can retry.
                case 888:
                    String error = (String) msg.obj;
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    break;
                // By now mSid already holds the server id, so saveServiceItem writes the row under
                // that id.
                case 999:
                    //路网上传成功则保存路网的值
                    saveServiceItem();
                    Intent intent = new Intent();
                    intent.putExtra(PubDef.KEY_CATEGORY, mCategory);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * Only the camera launch in takePhoto uses request code 1. A cancelled capture leaves the list
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { //从相机回来
                MediaItem item = new MediaItem();
                item.setPath(mPhotoPath);
                item.setType(1);
                // Inserting at size() - 1 keeps the placeholder last. For example, [p1, button]
                // becomes [p1, new, button].
                mPhotoDatas.add(mPhotoDatas.size() - 1, item);
                mPhotoMediaAdapter.notifyDataSetChanged();
                // The last position is the placeholder, so the camera button stays in view after
                // the new photo.
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size() - 1);
            }

        }
    }

    /**
     * The order matters: views must be found before InitViewListener attaches listeners to them.
     * The listeners read mSid only when clicked, after InitCOntentData has set it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lin);

        mContext = this;
        mhttpClient = new OkHttpClient();
        mDictionatyUtil = new DictionatyUtil(mContext);
        mDictionaryDao = new DictionaryDao(mContext, FileUtil.getDicPath(mContext));
        //适配状态栏
        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));

        InitContentView();
        InitCOntentData();
        InitViewListener();
    }

    /**
     * Binds the widgets, hides the category layouts and builds the horizontal photo strip with its
     * camera and delete callbacks.
     */
    private void InitContentView() {
        mClassidTv = findViewById(R.id.id_item_classid);
        mNameTv = findViewById(R.id.id_item_name);
        mStaCodeTv = findViewById(R.id.id_item_stacode);
        mPacTv = findViewById(R.id.id_item_pac);
        mName01Tv = findViewById(R.id.id_item_name01);
        mName02Tv = findViewById(R.id.id_item_name02);
        mWidthTv = findViewById(R.id.id_item_width);
        mRouteNumTv = findViewById(R.id.id_item_routenum);
        mDirectionTv = findViewById(R.id.id_item_direction);
        mFromTv = findViewById(R.id.id_item_form);


        mISHSRg = findViewById(R.id.id_item_ishs);
        mOpenRg = findViewById(R.id.id_item_open);

        mRoalnLayout = findViewById(R.id.id_roaln_layout);
        mRailnLayout = findViewById(R.id.id_railn_layout);
        mSublnLayout = findViewById(R.id.id_subln_layout);


        // Each layout stays hidden until a class is picked.
        mRoalnLayout.setVisibility(View.GONE);
        mRailnLayout.setVisibility(View.GONE);
        mSublnLayout.setVisibility(View.GONE);

        mClassidSelbt = findViewById(R.id.id_item_classid_bt);
        mStaCodeSelbt = findViewById(R.id.id_item_stacode_bt);
        mDirectionSelbt = findViewById(R.id.id_item_direction_bt);
        mFormSelbt = findViewById(R.id.id_item_form_bt);
        mPacSelbt=findViewById(R.id.id_item_pac_bt);
        mOkBt = findViewById(R.id.id_bt_ok);
        mCancelBt = findViewById(R.id.id_bt_cancel);
        mReturnIV = findViewById(R.id.id_toolbar_return);
        mExtItemsLessBt = findViewById(R.id.id_extitems_less);
        mExtItemsLessBt.setVisibility(View.GONE);

        //配置照片
        mImagesRecyclerView = findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas=new ArrayList<>();
        // Seeds the list with the entry the adapter shows as the camera button. Every insert and
        // upload loop assumes it stays last.
        mPhotoDatas.add(new MediaItem(0,""));
        mImagesRecyclerView.setLayoutManager(linearLayoutManager);
        mPhotoMediaAdapter=new MediaAdapter(mPhotoDatas, mContext, new MediaAdapter.OnClickListener() {
            @Override
            public void takePhoto() {
                // Only checks the permission and never requests it. When it is denied, only the
                // toast is shown.
                int cameraPreminssion=ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                if (cameraPreminssion==PackageManager.PERMISSION_GRANTED) {
                    if(mPhotoDatas.size()>=5){  //列表末项为拍照按钮，照片已满4张
                        Toast.makeText(mContext,"照片已经采集满4张",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Two separate mkdir calls are needed because mkdir creates only one level.
                    // The task dir itself must already exist.
                    String imgDir=FileUtil.getTaskDir()+File.separator+"images";
                    File dir=new File(imgDir);
                    if(!dir.exists()){
                        dir.mkdir();
                    }
                    imgDir=imgDir+File.separator+mSid;
                    dir=new File(imgDir);
                    if(!dir.exists()){
                        dir.mkdir();
                    }
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // The file goes into the sid folder, named by the sid and the capture time,
                    // e.g. images/<sid>/<sid>_yyyyMMdd_HHmmss.jpg.
                    mPhotoPath=imgDir+File.separator+mSid+"_"+timeStamp+".jpg";
                    // Request code 1 is what onActivityResult matches to add the photo.
                    MediaUtil.dispatchTakePictureIntent(mContext, mPhotoPath, 1);
                } else {
                    Toast.makeText(mContext,"尚未允许使用相机!",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void lookPhoto(int position) {
                //查看照片
            }
        });
        // Deletes a photo only after the user confirms in a dialog.
        mPhotoMediaAdapter.setOnLongClickListener(new MediaAdapter.OnLongClickListener() {
            @Override
            public void delPhoto(int pos) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                dlg.setTitle("提示");
                dlg.setMessage("确定要删除当前图片吗？");
                dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // pos is captured at the long press and used against the list when the
                        // user confirms.
                        String path=mPhotoDatas.get(pos).getPath();
                        File file = new File(path);
                        // The existence check lets an entry whose file is already gone still be
                        // removed from the list.
                        if (file.exists()) {
                            FileUtil.deleteFile(path);
                        }
                        mPhotoDatas.remove(pos);
                        mPhotoMediaAdapter.notifyDataSetChanged();
                    }
                });
                dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = dlg.create();
                dialog.show();
                // AlertDialog.getButton returns null until the dialog is shown, so the buttons are
                // styled only after show().
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setBackground(null);
                btnPositive.setTextColor(Color.BLACK);
                Button btnNegtive = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegtive.setBackground(null);
                btnNegtive.setTextColor(Color.BLACK);
            }
        });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);
    }

    /**
     * Runs once per activity instance, so each new form gets a new UUID and a fresh path list.
     */
    private void InitCOntentData() {
        mWkt = getIntent().getStringExtra(KEY_WKT_VALUE);
        mSid = UUID.randomUUID().toString();
        mbLogin=getIntent().getBooleanExtra(KEY_LOGIN,true);
        mPhotoDataStrs=new ArrayList<>();
        mMarkerDBDao=new MarkerDBDao(mContext,FileUtil.getTaskDir()+"datas.db");
    }

    /**
     * The close and cancel actions discard the form without saving. Each picker has two triggers,
     * its icon and its text view, and the two handlers repeat the same code.
     */
    private void InitViewListener() {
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
                if(checkValues()) {
                    // The online, logged-in path goes to the server, photos first (the values
                    // follow on 777). The local row is written only after the server replies "ok"
                    // (message 999).
                    if(ConnectUtil.isNetworkConnected(mContext)&&mbLogin) {
                        // Fewer than two entries means only the placeholder is there, so there are
                        // no photos and the values go up directly.
                        if(mPhotoDatas.size()<2) {
                            upLoadValues();  //直接上传路网，成功则返回sid值
                        } else {
                            upLoadImages();
                        }
                    } else {
                        // Offline, or not logged in: the row is written locally and marked as not
                        // uploaded.
                        Toast.makeText(mContext,"暂存本地数据库",Toast.LENGTH_SHORT).show();
                        saveValues();
                    }
                }
            }
        });
        // The class icon and mClassidTv open the same two-level picker. The two handlers must be
        // changed together.
        mClassidSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getLinClassType();
                ArrayList<ArrayList<String>> subitems = PubDef.getLinSubClassType();
                mDictionatyUtil.showTwoGradeDictionary(items, subitems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        // options1 indexes the top-level list and options2 indexes the sublist
                        // under it; options3 is unused for two levels.
                        Object item = subitems.get(options1).get(options2);
                        mClassidTv.setText(item.toString());

                        //切换图层
                        String typeName = items.get(options1);
                        // The top-level name chooses the layout and category. Any name other than
                        // the three compared here falls to HYDLN with all three layouts hidden.
                        if (typeName.equals("道路")) {
                            mRoalnLayout.setVisibility(View.VISIBLE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "ROALN";
                        } else if (typeName.equals("铁路")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.VISIBLE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "RAILN";
                        } else if (typeName.equals("地铁线")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.VISIBLE);
                            mCategory = "SUBLN";
                        } else {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "HYDLN";
                        }

                    }
                });
            }
        });

        // Duplicates the icon handler above so that tapping the text works the same way.
        mClassidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getLinClassType();
                ArrayList<ArrayList<String>> subitems = PubDef.getLinSubClassType();
                mDictionatyUtil.showTwoGradeDictionary(items, subitems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        Object item = subitems.get(options1).get(options2);
                        mClassidTv.setText(item.toString());

                        //切换图层
                        String typeName = items.get(options1);
                        if (typeName.equals("道路")) {
                            mRoalnLayout.setVisibility(View.VISIBLE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "ROALN";
                        } else if (typeName.equals("铁路")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.VISIBLE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "RAILN";
                        } else if (typeName.equals("地铁线")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.VISIBLE);
                            mCategory = "SUBLN";
                        } else {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "HYDLN";
                        }
                    }
                });

            }
        });
        // Stores the chosen index rather than the label text.
        mStaCodeSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        // For example, choosing the third entry stores "2". An index of 10 or more
                        // would fail the one-character check in checkValues.
                        mStaCodeTv.setText(String.valueOf(options1));
                    }
                });
            }
        });
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        mStaCodeTv.setText(String.valueOf(options1));
                    }
                });

            }
        });
        // Stores the label text. The code is derived only when saving or uploading.
        mDirectionSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getDirections();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        mDirectionTv.setText(items.get(options1));
                    }
                });
            }
        });
        mDirectionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getDirections();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        mDirectionTv.setText(items.get(options1));
                    }
                });
            }
        });

        // Stores the label text. PubDef.getFormCode converts it later.
        mFormSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getForms();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        mFromTv.setText(items.get(options1));
                    }
                });
            }
        });
        mFromTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<String> items = PubDef.getForms();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int options1, int options2, int options3) {
                        mFromTv.setText(items.get(options1));
                    }
                });
            }
        });
        // Builds a three-level area tree from the dictionary database on every tap, then lets the
        // user pick a county-level entry.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province>data = new ArrayList<>();

                // The children of the fixed code 620000 form the first level. Each entry's
                // children form the next level, so one tap runs 1 + P + C queries for P
                // first-level and C second-level entries.
                ArrayList<CityInfo> provinceInfos=mDictionaryDao.getProvinces("620000");
                for(int y=0;y<provinceInfos.size();y++){
                    AddressPicker.Province province =new AddressPicker.Province();
                    ArrayList<CityInfo> cityInfos=mDictionaryDao.getProvinces(provinceInfos.get(y).getCode());
                    ArrayList<AddressPicker.City> citys = new ArrayList<>();
                    for(int k=0;k<cityInfos.size();k++){
                        AddressPicker.City city=new AddressPicker.City();
                        ArrayList<CityInfo> countyInfos=mDictionaryDao.getProvinces(cityInfos.get(k).getCode());
                        ArrayList<AddressPicker.County> countys = new ArrayList<>();
                        for(int n=0;n<countyInfos.size();n++){
                            AddressPicker.County county=new AddressPicker.County();
                            county.setAreaId(countyInfos.get(n).getCode());
                            county.setAreaName(countyInfos.get(n).getName());
                            countys.add(county);
                        }
                        city.setAreaId(cityInfos.get(k).getCode());
                        city.setAreaName(cityInfos.get(k).getName());
                        city.setCounties(countys);
                        citys.add(city);
                    }
                    province.setAreaId(provinceInfos.get(y).getCode());
                    province.setAreaName(provinceInfos.get(y).getName());
                    province.setCities(citys);
                    data.add(province);
                }

                // An empty tree shows no picker, and the tap does nothing.
                if(data.size()>0){
                    AddressPicker picker = new AddressPicker(LinActivity.this, data);
                    // Preselects the entries by name. It does not affect which entries are loaded.
                    picker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            // Looks up the code of the picked entry by its name and stores it
                            // trimmed. checkValues limits the trimmed code to 9 characters.
                            String pac=mDictionaryDao.getCode(county);
                            mPacTv.setText(pac.trim());
                        }
                    });
                    picker.show();
                }

            }
        });
        // Same tree building and picker as the mPacTv handler, reached from the icon.
        mPacSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext,mNameTv);
                ArrayList<AddressPicker.Province>data = new ArrayList<>();

                ArrayList<CityInfo> provinceInfos=mDictionaryDao.getProvinces("620000");
                for(int y=0;y<provinceInfos.size();y++){
                    AddressPicker.Province province =new AddressPicker.Province();
                    ArrayList<CityInfo> cityInfos=mDictionaryDao.getProvinces(provinceInfos.get(y).getCode());
                    ArrayList<AddressPicker.City> citys = new ArrayList<>();
                    for(int k=0;k<cityInfos.size();k++){
                        AddressPicker.City city=new AddressPicker.City();
                        ArrayList<CityInfo> countyInfos=mDictionaryDao.getProvinces(cityInfos.get(k).getCode());
                        ArrayList<AddressPicker.County> countys = new ArrayList<>();
                        for(int n=0;n<countyInfos.size();n++){
                            AddressPicker.County county=new AddressPicker.County();
                            county.setAreaId(countyInfos.get(n).getCode());
                            county.setAreaName(countyInfos.get(n).getName());
                            countys.add(county);
                        }
                        city.setAreaId(cityInfos.get(k).getCode());
                        city.setAreaName(cityInfos.get(k).getName());
                        city.setCounties(countys);
                        citys.add(city);
                    }
                    province.setAreaId(provinceInfos.get(y).getCode());
                    province.setAreaName(provinceInfos.get(y).getName());
                    province.setCities(citys);
                    data.add(province);
                }

                if(data.size()>0){
                    AddressPicker picker = new AddressPicker(LinActivity.this, data);
                    picker.setSelectedItem("兰州市", "城关区", "酒泉路街道");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String pac=mDictionaryDao.getCode(county);
                            mPacTv.setText(pac.trim());
                        }
                    });
                    picker.show();
                }
            }
        });


    }

    /**
     * Offline path. It maps the form into a CaptureItem, writes it under mCategory, then returns
     * the category and closes even if addItem fails.
     */
    private void saveValues() {
        String clasid=PubDef.getClassID(mClassidTv.getText().toString());
        String open=PubDef.getOpenType(mOpenRg.getCheckedRadioButtonId());
        String ishs=PubDef.getIsHs(mISHSRg.getCheckedRadioButtonId());

        String direction=PubDef.getDirectionCode(mDirectionTv.getText().toString());
        String from=PubDef.getFormCode(mFromTv.getText().toString());

        //将数据存入本地数据库中
        CaptureItem item=new CaptureItem();
        item.setId(mSid);
        item.setName(mNameTv.getText().toString());
        item.setClasid(clasid);
        item.setStacode(mStaCodeTv.getText().toString());
        // "0" marks a row the server has not seen yet. saveServiceItem writes "1" instead.
        item.setUpload("0");

        // Optional fields are set only when their text is non-empty, so unset ones keep whatever
        // CaptureItem starts with.
        if(!mPacTv.getText().toString().equals("")){
            item.setPac(mPacTv.getText().toString());
        }
        if(!mName01Tv.getText().toString().equals("")){
            item.setName1(mName01Tv.getText().toString());
        }
        if(!mName02Tv.getText().toString().equals("")){
            item.setName2(mName02Tv.getText().toString());
        }
        if(!mWidthTv.getText().toString().equals("")){
            item.setWidth(mWidthTv.getText().toString());
        }
        if(!mRouteNumTv.getText().toString().equals("")){
            item.setRoutenum(mRouteNumTv.getText().toString());
        }
        // The code is computed above either way, but it is stored only when a label was picked.
        if(!mDirectionTv.getText().toString().equals("")){
            item.setDirection(direction);
        }
        if(!mFromTv.getText().toString().equals("")){
            item.setForm(from);
        }

        if(!open.equals("")){
            item.setOpen(open);
        }
        if(!ishs.equals("")){
            item.setIshs(ishs);
        }
        // A date without a time of day.
        item.setProdate(DateUtil.getCurDateStrNoTime());
        if(!GlobalStateUtil.getUserId().equals("")){
            item.setUserId(GlobalStateUtil.getUserId());
        }

         // The geometry is stored as received, even when it is empty.
         item.setWkt(mWkt);

        // The refresh flag is raised only when the insert reports success.
        if(mMarkerDBDao.addItem(mCategory,item)){
            GlobalStateUtil.setUpdate(true); //数据库有更新通知刷新界面
        }

        //返回响应数据给前一个activity
        Intent intent = new Intent();
        intent.putExtra(PubDef.KEY_CATEGORY, mCategory);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds the row from the body that was actually sent. clasid, stacode and wkt are read with
     * getString, so if any is missing the JSONException is caught, no row is written, and the 999
     * handler still closes the form.
     */
    private void saveServiceItem() {
        try {
            JSONObject object = new JSONObject(mUploadStr);

            //将数据存入本地数据库中
            CaptureItem item=new CaptureItem();
            // Holds the server's id by now, not the generated UUID. The photo folder keeps the
            // UUID name.
            item.setId(mSid); //路网新的sid
            // Read from the text field rather than the body, where it was escaped.
            item.setName(mNameTv.getText().toString());
            item.setClasid(object.getString("clasid"));
            item.setStacode(object.getString("stacode"));
            item.setUpload("1");

            if(object.has("userid")){
                item.setUserId(object.getString("userid"));
            }
            if(object.has("pac")){
                item.setPac(object.getString("pac"));
            }
            if(object.has("name1")){
                item.setName1(object.getString("name1"));
            }
            if(object.has("name2")){
                item.setName2(object.getString("name2"));
            }
            if(object.has("width")){
                item.setWidth(object.getString("width"));
            }

            if(object.has("routenum")){
                item.setRoutenum(object.getString("routenum"));
            }
            if(object.has("direction")){
                item.setDirection(object.getString("direction"));
            }
            if(object.has("form")){
                item.setForm(object.getString("form"));
            }
            if(object.has("open")){
                item.setOpen(object.getString("open"));
            }
            if(object.has("ishs")){
                item.setIshs(object.getString("ishs"));
            }
            if(object.has("prodate")){
                // upLoadValues always appends prodate, so in practice this branch always runs.
                item.setProdate(object.getString("prodate"));
            }

            // The body has "wkt" only when mWkt was non-empty; otherwise this throws and nothing
            // is saved.
            item.setWkt(object.getString("wkt"));

            item.setUpload("1");

            if(mMarkerDBDao.addItem(mCategory,item)){
                GlobalStateUtil.setUpdate(true);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first keeps earlier paths out of the completion count. All uploads are queued at
     * once and finish in any order.
     */
    private void upLoadImages() {
        //上传图片的记录保存下来，保留路网返回的图片地址
        mPhotoDataStrs.clear();
        //先上传图片
        for(int i=0;i<mPhotoDatas.size()-1;i++){
            File file=new File(mPhotoDatas.get(i).getPath());
            upload(file);
        }
    }

    // 对用户输入的文本进行JSON转义
    private static String jsonEscape(String value) {
        // JSONObject.quote escapes the text and wraps it in quotes, and the substring drops the
        // quotes. For example, a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the JSON body by concatenation and hands it to serviceUpLoadPnt. Each field leaves
     * its value's closing quote to the next append.
     */
    private void upLoadValues() {
        String clasid=PubDef.getClassID(mClassidTv.getText().toString());
        String open=PubDef.getOpenType(mOpenRg.getCheckedRadioButtonId());
        String ishs=PubDef.getIsHs(mISHSRg.getCheckedRadioButtonId());
        String direction=PubDef.getDirectionCode(mDirectionTv.getText().toString());
        String from=PubDef.getFormCode(mFromTv.getText().toString());

        // The fixed fields come first, and the stacode value is left unclosed on purpose.
        String strPosInfo="{\n"
                +"\t\"category\": \""+mCategory+"\",\n"
                +"\t\"name\": \""+jsonEscape(mNameTv.getText().toString())+"\",\n"
                +"\t\"clasid\": \""+clasid+"\",\n"
                +"\t\"orgId\": \""+MainApplication.getUserItem().orgId+"\",\n"
                +"\t\"stacode\": \""+mStaCodeTv.getText().toString();

        if(!mPacTv.getText().toString().equals("")) {
            // Only the name, name1, name2, width and routenum texts pass through jsonEscape. The
            // other values are inserted as they are.
            strPosInfo=strPosInfo+"\",\n"+"\t\"pac\": \""+mPacTv.getText().toString();
        }
        if(!mName01Tv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"name1\": \""+jsonEscape(mName01Tv.getText().toString());
        }
        if(!mName02Tv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"name2\": \""+jsonEscape(mName02Tv.getText().toString());
        }
        if(!mWidthTv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"width\": \""+jsonEscape(mWidthTv.getText().toString());
        }

        if(!mRouteNumTv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"routenum\": \""+jsonEscape(mRouteNumTv.getText().toString());
        }
        if(!mDirectionTv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"direction\": \""+direction;
        }
        if(!mFromTv.getText().toString().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"form\": \""+from;
        }

        if(!open.equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"open\": \""+open;
        }
        if(!ishs.equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"ishs\": \""+ishs;
        }
        if(!GlobalStateUtil.getUserId().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"userid\": \""+GlobalStateUtil.getUserId();
        }
        if(!GlobalStateUtil.getUName().equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"username\": \""+GlobalStateUtil.getUName();
        }
        if(!mWkt.equals("")) {
            strPosInfo=strPosInfo+"\",\n"+"\t\"wkt\": \""+mWkt;
        }

        // prodate is always appended, so the body always ends with at least this field before the
        // closing brace.
        strPosInfo=strPosInfo+"\",\n"+"\t\"prodate\": \""+ DateUtil.getCurDateStrNoTime();

        //将图片上传的值进行赋值
        if(mPhotoDataStrs.size()>0){
            String imgurl=mPhotoDataStrs.get(0);
            for(int j=1;j<mPhotoDataStrs.size();j++){
                imgurl=imgurl+","+mPhotoDataStrs.get(j);
            }
            strPosInfo=strPosInfo+"\",\n"+"\t\"imgurl\": \""+imgurl;
        }

        // Closes the last open value and the object.
        strPosInfo=strPosInfo+"\"\n"+"}";

        // Kept so saveServiceItem can write exactly the sent values after a server "ok".
        mUploadStr=strPosInfo;
        serviceUpLoadPnt(strPosInfo);
    }


    /**
     * Posts the prepared body to the save endpoint. With no network it returns without any
     * message. Volley delivers both listeners on the main thread.
     */
    public void serviceUpLoadPnt(final String strPosInfo) {
        if (!ConnectUtil.isNetworkConnected(mContext)) { //连接网络
            return;
        }
        StringRequest requestPntInfo = new StringRequest(com.android.volley.Request.Method.POST, WebUrlUtil.getSaveElementUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //上传至路网服务器中，之后保存本地
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            // Any other code saves nothing: the form stays open with the server's
                            // message.
                            if (code.equals("ok")) {
                                // The server's "data" replaces mSid before 999 is sent, so the
                                // local row takes the server id.
                                mSid=object.getString("data");
                                Toast.makeText(mContext,"反馈上传成功",Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessage(999);
                            } else {
                                // optString yields an empty string when the answer has no
                                // "message", so the toast may be blank.
                                mHandler.obtainMessage(888, object.optString("message")).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An answer that is not JSON or has no "code" lands here and is
                            // reported through 888.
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

            // Sends the prepared text as the raw body, encoded with the platform default charset.
            @Override
            public byte[] getBody() throws AuthFailureError {
                return strPosInfo.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued on the application-wide Volley queue; the call returns at once.
        MainApplication.getRequestQueue().add(requestPntInfo);
    }


    /**
     * Checks only the name, area code and status code; the class, and with it mCategory, may still
     * be empty. The first failing check shows its toast and stops the save.
     */
    private boolean checkValues() {
        //检测必填项
        Log.d("LinActivity","pac---- "+mPacTv.getText());
        // The name must be 1 to 128 characters long.
        if(mNameTv.getText().toString().equals("")||(mNameTv.getText().toString().length()>128)) {
            Toast.makeText(mContext, "名称输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The empty test uses the raw text and the length test the trimmed text, so at most 9
        // characters after trimming.
        if(mPacTv.getText().toString().equals("")||(mPacTv.getText().toString().trim().length()>9)) {
            Toast.makeText(mContext, "行政区编码输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }


        // Exactly one character. The picker writes indexes, so indexes 0 to 9 pass.
        if(mStaCodeTv.getText().toString().equals("")||(mStaCodeTv.getText().toString().length()>1)) {
            Toast.makeText(mContext, "数据处理状态输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     *上传图片
     */
    void upload(File file) {
        // Sends one photo as a multipart form with a single "file" part under the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body).build();
        Request request = new Request.Builder().url(WebUrlUtil.getImgLoadUrl()).post(requestBody).build();
        // Asynchronous: the callbacks run on an OkHttp background thread, so they reach the UI
        // only through mHandler.
        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This photo never adds a path, so the count never reaches the total and 777 is
                // not sent for this batch.
                Log.d("TAG", "onFailure: ");
                mHandler.sendEmptyMessage(666);
            }
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Reads the whole body as a string, which can be read only once.
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    if(object.has("code")){
                        String code = object.getString("code");
                        if(code.equals("ok")){
                            String path=object.getString("data");
                            // The regex doubles every backslash so the path stays valid inside the
                            // hand-built JSON string. For example, a\b becomes a\\b.
                            path=path.replaceAll("\\\\", "\\\\\\\\");
                            mPhotoDataStrs.add(path);
                        } else {
                            mHandler.sendEmptyMessage(666);
                        }
                    }

                    //全部上传完成之后组装路网的值在上传到路网中
                    if(mPhotoDataStrs.size()==mPhotoDatas.size()-1) {
                        mHandler.sendEmptyMessage(777);  //开始上传信息
                    }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON counts as a failed photo, so 777 is not sent for
                    // this batch.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(666);
                }
            }
        });
    }



}
