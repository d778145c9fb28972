/*
 * Shows one captured map feature passed in through the launching intent, lets the user edit its
 * attributes and photos, and sends the result to a server. onCreate reads the extras first, then
 * binds and fills the views by category, then wires the listeners, and that order matters because
 * each step uses fields set by the step before it. Submitting validates the form, uploads each
 * newly taken photo as its own request, and, once every upload has returned a name, builds a JSON
 * body from the form and posts it. Network callbacks report through mHandler by message code, and
 * a server "ok" for the values saves the item to the local database and closes the screen with
 * RESULT_OK.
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
import android.widget.RadioGroup;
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
import com.fendelor.fmapgstdt.dao.CaptureItem;
import com.fendelor.fmapgstdt.dao.CityInfo;
import com.fendelor.fmapgstdt.dao.DictionaryDao;
import com.fendelor.fmapgstdt.dao.DictionaryItem;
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
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementActivity extends AppCompatActivity {

    /**
     * Intent extra keys for the category string, the edit flag, the serialized CaptureItem and a
     * WKT string; InitCOntentData reads the first three, and a missing item makes it throw as soon
     * as its WKT is read.
     */
    public static final String KEY_CATEGORY_VALUE = "KEY_CATEGORY_VALUE";
    public static final String KEY_ISEDIT_VALUE = "KEY_ISEDIT_VALUE";
    public static final String KEY_CAPTUREITEM_VALUE = "KEY_CAPTUREITEM_VALUE";
    public static final String KEY_WKT_VALUE = "KEY_WKT_VALUE";

    private Context mContext;

    /**
     * Chooses which attribute sections are shown and which fields upLoadValues writes; the class
     * pickers can replace it with one of four fixed category codes.
     */
    private String mCategory;
    /**
     * Boxed, but always set through getBooleanExtra with a false default, so it is never null by
     * the time the views are built.
     */
    private Boolean mIsEdit;
    private CaptureItem mCaptureItem;
    private String mWkt;
    /**
     * Id of the item being edited; it also names the photo folder and each photo file, and a
     * successful server answer replaces it with the returned id.
     */
    private String mSid = "";

    /**
     * All seven sections start GONE in InitContentView and are shown only for the categories that
     * use them.
     */
    LinearLayout mRoalnLayout, mRailnLayout, mSublnLayout, mTransLayout, mTypeLayout, mPlaceLayout, mPhotosLayout;//布局
    TextView mClassidTv;//分类码
    EditText mNameTv;//名称
    TextView mStaCodeTv;//数据处理状态码
    EditText mName01Tv, mName02Tv;//道路曾用名
    EditText mWidthTv;//宽度
    TextView mDirectionTv;//方向
    TextView mFromTv;//交通形式
    EditText mRouteNumTv;//路线编号
    RadioGroup mOpenRg;//设施开启状态
    RadioGroup mTransRg;//是否具备无障碍设施
    RadioGroup mISHSRg;//铁路高铁
    TextView mTypeTv;//分类
    EditText mAddressTv;//地址
    EditText mPacTv;//行政区划代码
    EditText mType2018Tv;//其它属性
    Button mOkBt, mCancelBt;
    ImageView mReturnIV;
    DictionatyUtil mDictionatyUtil;
    DictionaryDao mDictionaryDao;
    ImageView mClassidSelbt, mStaCodeSelbt, mDirectionSelbt, mFormSelbt, mTypeSelbt, mType2018Selbt, mPacSelbt;

    /**
     * Path handed to the camera for the pending capture and read back in onActivityResult, so only
     * one capture can be in flight at a time.
     */
    String mPhotoPath = "";
    OkHttpClient mhttpClient = null;
    /**
     * Names returned by the server for the new photos, in the order the responses arrive; upload
     * callbacks add to it under a lock on the list itself.
     */
    ArrayList<String> mPhotoDataStrs = null;
    /**
     * Names of the photos already stored on the item, kept in the same order as the first
     * mIoldPhotoNum entries of mPhotoDatas so a delete by position removes the matching name.
     */
    ArrayList<String> mPhotoOldDataStrs = new ArrayList<String>();
    /**
     * Also marks where new photos start in mPhotoDatas, and the upload completion test subtracts
     * it from the list size.
     */
    int mIoldPhotoNum = 0;//老图片的数量,主要用于更新要素信息

    MarkerDBDao mMarkerDBDao;
    RecyclerView mImagesRecyclerView;
    /**
     * Adapter list: the stored photos first, then new ones, then in edit mode one trailing
     * add-photo item of type 0 with an empty path; new photos are always inserted just before that
     * last item.
     */
    ArrayList<MediaItem> mPhotoDatas;
    MediaAdapter mPhotoMediaAdapter;
    /**
     * Holds only the photos taken in this session; a non-empty list makes submit upload images
     * before posting values.
     */
    ArrayList<MediaItem> mPhotoExtDatas;//现场新拍照片

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                MediaItem mediaItem = new MediaItem();
                mediaItem.setPath(mPhotoPath);
                mediaItem.setType(1);
                mPhotoDatas.add(mPhotoDatas.size() - 1, mediaItem);
                // Also tracked separately so only this session's photos are uploaded on submit.
                mPhotoExtDatas.add(mediaItem);
                mPhotoMediaAdapter.notifyDataSetChanged();
                mImagesRecyclerView.scrollToPosition(mPhotoDatas.size() - 1);
            }
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so it runs there; 999 saves
     * and closes, 888 shows the text in msg.obj, 777 posts the values once all photos are up, 666
     * reports a photo failure.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 999:
                    // mCaptureItem was already filled by upLoadValues before the post, so the
                    // local row gets the same values the server accepted.
                    updateValues();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 888:
                    String strMsg = (String) msg.obj;
                    Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 777:
                    // upLoadValues reads the views, so the upload callbacks send 777 here instead
                    // of calling it from their own thread.
                    upLoadValues();
                    break;
                case 666:
                    Toast.makeText(mContext, "照片删除失败!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_element);
        mContext = this;
        // One client shared by every photo upload started from this screen.
        mhttpClient = new OkHttpClient();
        mDictionatyUtil = new DictionatyUtil(this.mContext);
        // Serves both the display name of the area code in view mode and the data for the category
        // and area pickers.
        mDictionaryDao = new DictionaryDao(mContext, FileUtil.getDicPath(mContext));

        TintBarUtil.fitTitleBar(this, findViewById(R.id.tool_bar));

        // InitCOntentData must come first because InitContentView reads mCategory, mIsEdit and
        // mCaptureItem, and the listeners need the views bound by InitContentView.
        InitCOntentData();
        InitContentView();
        InitViewListener();

    }

    /**
     * Needs mCategory and mCaptureItem already set; it fills the common fields, shows the sections
     * for the category, hides the editing controls in view mode, then builds the photo list and
     * its adapter.
     */
    private void InitContentView() {
        mRoalnLayout = findViewById(R.id.id_roaln_layout);
        mRailnLayout = findViewById(R.id.id_railn_layout);
        mSublnLayout = findViewById(R.id.id_subln_layout);
        mTransLayout = findViewById(R.id.id_item_trans_layout);
        mTypeLayout = findViewById(R.id.id_item_type_layout);
        mPlaceLayout = findViewById(R.id.id_place_layout);
        mPhotosLayout = findViewById(R.id.id_photo_layout);
        mRoalnLayout.setVisibility(View.GONE);
        mRailnLayout.setVisibility(View.GONE);
        mSublnLayout.setVisibility(View.GONE);
        mTransLayout.setVisibility(View.GONE);
        mTypeLayout.setVisibility(View.GONE);
        mPlaceLayout.setVisibility(View.GONE);
        mPhotosLayout.setVisibility(View.GONE);
        mClassidTv = findViewById(R.id.id_item_classid);
        mNameTv = findViewById(R.id.id_item_name);
        mStaCodeTv = findViewById(R.id.id_item_stacode);
        mName01Tv = findViewById(R.id.id_item_name01);
        mName02Tv = findViewById(R.id.id_item_name02);
        mWidthTv = findViewById(R.id.id_item_width);
        mRouteNumTv = findViewById(R.id.id_item_routenum);
        mDirectionTv = findViewById(R.id.id_item_direction);
        mFromTv = findViewById(R.id.id_item_form);
        mISHSRg = findViewById(R.id.id_item_ishs);
        mOpenRg = findViewById(R.id.id_item_open);
        mTransRg = findViewById(R.id.id_item_trans);
        mTypeTv = findViewById(R.id.id_item_type);
        mAddressTv = findViewById(R.id.id_item_address);
        mType2018Tv = findViewById(R.id.id_item_type2018);
        mPacTv = findViewById(R.id.id_item_pac);

        // The class is shown as its text label, and upLoadValues turns that text back into a code
        // with PubDef.getClassID, so the label has to map back to the same code.
        mClassidTv.setText(PubDef.getClass(mCaptureItem.getClasid()));
        mNameTv.setText(mCaptureItem.getName());
        mStaCodeTv.setText(mCaptureItem.getStacode());
        // Category matching ignores case, and each test is separate. SUBLN and SUBPL show only the
        // open state, SUBPT adds the accessibility choice and photos, RESPL shows the type, and
        // PLACE shows address, type code and photos.
        if (mCategory.toUpperCase().equals("ROALN")) {
            mRoalnLayout.setVisibility(View.VISIBLE);
            mName01Tv.setText(mCaptureItem.getName1());
            mName02Tv.setText(mCaptureItem.getName2());
            mWidthTv.setText(mCaptureItem.getWidth());
            mDirectionTv.setText(PubDef.getDirection(mCaptureItem.getDirection()));
            mRouteNumTv.setText(mCaptureItem.getRoutenum());
            mFromTv.setText(PubDef.getForm(mCaptureItem.getForm()));
        }
        if (mCategory.toUpperCase().equals("RAILN")) {
            mRailnLayout.setVisibility(View.VISIBLE);
            // Any value other than "0", null included, checks the yes button.
            if ("0".equals(mCaptureItem.getIshs())) {
                mISHSRg.check(R.id.id_item_ishs_no);
            } else {
                mISHSRg.check(R.id.id_item_ishs_yes);
            }
        }
        if (mCategory.toUpperCase().equals("SUBLN") || mCategory.toUpperCase().equals("SUBPL")) {
            mSublnLayout.setVisibility(View.VISIBLE);
            if ("0".equals(mCaptureItem.getOpen())) {
                mOpenRg.check(R.id.id_item_open_no);
            } else {
                mOpenRg.check(R.id.id_item_open_yes);
            }
        }
        if (mCategory.toUpperCase().equals("SUBPT")) {
            mSublnLayout.setVisibility(View.VISIBLE);
            if ("0".equals(mCaptureItem.getOpen())) {
                mOpenRg.check(R.id.id_item_open_no);
            } else {
                mOpenRg.check(R.id.id_item_open_yes);
            }
            mTransLayout.setVisibility(View.VISIBLE);
            if ("0".equals(mCaptureItem.getTrans())) {
                mTransRg.check(R.id.id_item_trans_no);
            } else {
                mTransRg.check(R.id.id_item_trans_yes);
            }
            mPhotosLayout.setVisibility(View.VISIBLE);
        }
        if (mCategory.toUpperCase().equals("RESPL")) {
            mTypeLayout.setVisibility(View.VISIBLE);
            mTypeTv.setText(mCaptureItem.getType());
        }
        if (mCategory.toUpperCase().equals("PLACE")) {
            mPlaceLayout.setVisibility(View.VISIBLE);
            mAddressTv.setText(mCaptureItem.getAddress());
            mType2018Tv.setText(mCaptureItem.getType());
            mPhotosLayout.setVisibility(View.VISIBLE);
        }
        // For these water categories the type code text is filled even though its section stays
        // hidden, so its value is still read on submit.
        if (mCategory.toUpperCase().equals("HYDLN") || mCategory.toUpperCase().equals("HCTLN") || mCategory.toUpperCase().equals("HYDPL")) {
            mType2018Tv.setText(mCaptureItem.getType());
        }

        // Edit mode shows the raw area code, which upLoadValues sends as is; view mode shows its
        // dictionary name instead.
        if (mIsEdit) {
            mPacTv.setText(mCaptureItem.getPac());
        } else {
            //行政区划代码转换为名称显示
            mPacTv.setText(mDictionaryDao.getName(mCaptureItem.getPac()));
        }

        // The class selector button is invisible and the class text is disabled, so neither
        // responds to taps even though both get listeners below.
        mClassidSelbt = findViewById(R.id.id_item_classid_bt);
        mClassidSelbt.setVisibility(View.INVISIBLE);
        mClassidTv.setEnabled(false);
        mStaCodeSelbt = findViewById(R.id.id_item_stacode_bt);
        mDirectionSelbt = findViewById(R.id.id_item_direction_bt);
        mFormSelbt = findViewById(R.id.id_item_form_bt);
        mTypeSelbt = findViewById(R.id.id_item_type_bt);
        mType2018Selbt = findViewById(R.id.id_item_TYPE2018_bt);
        mPacSelbt = findViewById(R.id.id_item_pac_bt);
        mOkBt = findViewById(R.id.id_bt_ok);
        mCancelBt = findViewById(R.id.id_bt_cancel);
        mReturnIV = findViewById(R.id.id_toolbar_return);
        // View-only mode hides every picker button and both form buttons, so nothing can be
        // submitted from this screen.
        if (!mIsEdit) {
            mStaCodeSelbt.setVisibility(View.INVISIBLE);
            mDirectionSelbt.setVisibility(View.INVISIBLE);
            mFormSelbt.setVisibility(View.INVISIBLE);
            mTypeSelbt.setVisibility(View.INVISIBLE);
            mType2018Selbt.setVisibility(View.INVISIBLE);
            mPacSelbt.setVisibility(View.INVISIBLE);
            mOkBt.setVisibility(View.GONE);
            mCancelBt.setVisibility(View.GONE);
        }

        mImagesRecyclerView = findViewById(R.id.id_item_images);

        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoDatas = new ArrayList<>();

        // Each comma-separated stored path becomes one old photo: it is shown with backslashes
        // turned into forward slashes, and its name for resubmission is the text after a fixed
        // 49-character prefix, with backslashes doubled and two more leading characters dropped.
        // For example a\b displays as a/b. An entry shorter than the offset makes substring throw.
        String jpgPath = mCaptureItem.getJpgPath();
        if (jpgPath != null && !jpgPath.equals("")) {
            String[] photoStrs = jpgPath.split(",");
            for (int i = 0; i < photoStrs.length; i++) {
                String filePath = photoStrs[i];
                String strName = filePath.substring(49).replace("\\", "\\\\");
                mPhotoOldDataStrs.add(strName.substring(2));
                String changePath = filePath.replaceAll("\\\\", "/");
                mPhotoDatas.add(new MediaItem(1, changePath));
                mIoldPhotoNum++;
            }
        }

        // Only edit mode gets the trailing add item, which is why the upload completion test
        // subtracts one.
        if (mIsEdit) {
            mPhotoDatas.add(new MediaItem(0, ""));
        }
        mImagesRecyclerView.setLayoutManager(layoutManager);
        mPhotoMediaAdapter = new MediaAdapter(mPhotoDatas, mContext, new MediaAdapter.OnClickListener() {
            @Override
            public void takePhoto() {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The size includes the add item, so 5 means four photos plus the add item,
                    // matching the message.
                    if (mPhotoDatas.size() >= 5) {
                        Toast.makeText(mContext, "照片已经采集满4张", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // mkdir creates only one level, so the images folder is made before the
                    // per-item folder, and the task folder has to exist already.
                    String strPhotoDir = FileUtil.getTaskDir() + File.separator + "images";
                    File directory = new File(strPhotoDir);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }

                    strPhotoDir = strPhotoDir + File.separator + mSid;
                    directory = new File(strPhotoDir);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String strDate = simpleDateFormat.format(new Date());
                    // The file lands in the sid directory as <sid>_yyyyMMdd_HHmmss.jpg.
                    mPhotoPath = strPhotoDir + File.separator + mSid + "_" + strDate + ".jpg";
                    // Request code 1 here is what onActivityResult checks before adding the photo.
                    MediaUtil.dispatchTakePictureIntent(mContext, mPhotoPath, 1);

                } else {
                    Toast.makeText(mContext, "尚未允许使用相机!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void lookPhoto(int pos) {
            }

        });

        mPhotoMediaAdapter.setOnLongClickListener(new MediaAdapter.OnLongClickListener() {
            @Override
            public void delPhoto(final int pos) {
                // Deletion waits for confirmation, then removes the local file if one exists and
                // drops the entry from every list that holds it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("确定要删除当前图片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new photo leaves the upload list too; an old one (the first
                        // mIoldPhotoNum entries) leaves the names sent again.
                        String path = mPhotoDatas.get(pos).getPath();
                        File file = new File(path);
                        if (file.exists()) {
                            FileUtil.deleteFile(path);
                        }
                        // The item is removed from the new-photo list before
                        // mPhotoDatas.remove(pos), because afterwards get(pos) would return the
                        // next item.
                        mPhotoExtDatas.remove(mPhotoDatas.get(pos));
                        mPhotoDatas.remove(pos);
                        mPhotoMediaAdapter.notifyDataSetChanged();
                        // Old photos occupy indexes 0 to mIoldPhotoNum - 1 because new ones are
                        // inserted after them. Example: with 2 old photos, deleting index 0 drops
                        // name 0 and leaves the other old photo at index 0 with a count of 1.
                        if (pos < mIoldPhotoNum) {
                            mPhotoOldDataStrs.remove(pos);
                            mIoldPhotoNum--;
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog mdialog = builder.create();
                mdialog.show();
                //去掉按钮背景, 文字设为黑色
                Button positiveButton = mdialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setBackground(null);
                positiveButton.setTextColor(Color.BLACK);
                Button negativeButton = mdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setBackground(null);
                negativeButton.setTextColor(Color.BLACK);
            }
        });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);

        // Created after the adapter, which is only safe because the adapter callbacks that use
        // them run after onCreate returns.
        mPhotoExtDatas = new ArrayList<>();
        mPhotoDataStrs = new ArrayList<>();
    }

    /**
     * Must run before the views are built; the item extra must be present, because its WKT and id
     * are read at once.
     */
    private void InitCOntentData() {
        mCategory = getIntent().getStringExtra(KEY_CATEGORY_VALUE);
        mIsEdit = getIntent().getBooleanExtra(KEY_ISEDIT_VALUE, false);
        mCaptureItem = (CaptureItem) getIntent().getSerializableExtra(KEY_CAPTUREITEM_VALUE);
        mWkt = mCaptureItem.getWkt();
        mSid = mCaptureItem.getId();
        // The local feature database sits in the task folder and is written only after the server
        // accepts an update.
        mMarkerDBDao = new MarkerDBDao(mContext, FileUtil.getTaskDir() + "datas.db");
    }

    /**
     * Wires the close and submit buttons and a picker for each coded field; each picker is
     * attached both to its selector button and to the text it fills.
     */
    private void InitViewListener() {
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
                // Validation failures show their own message; being offline just returns.
                if (!checkValues()) {
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext))
                    return;
                // With new photos the values are not posted here; the last successful upload sends
                // 777, which posts them.
                if (mPhotoExtDatas.size() > 0) {
                    upLoadImages();
                } else {
                    upLoadValues();
                }
            }
        });

        // Two-level class list: the picked second-level text fills the field and its top-level
        // label sets the category, with any label other than the three named ones giving HYDLN.
        // Only the road, rail and subway sections are toggled; the others stay as InitContentView
        // left them.
        mClassidSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getLinClassType();
                ArrayList<ArrayList<String>> subitems = PubDef.getLinSubClassType();
                mDictionatyUtil.showTwoGradeDictionary(items, subitems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {

                        String itemtext = subitems.get(position).get(subpos).toString();
                        mClassidTv.setText(itemtext);
                        String topItemStr = items.get(position);
                        if (topItemStr.equals("道路")) {
                            mRoalnLayout.setVisibility(View.VISIBLE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "ROALN";
                        } else if (topItemStr.equals("铁路")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.VISIBLE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "RAILN";
                        } else if (topItemStr.equals("地铁线")) {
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
        // Same picker as the selector button, for a tap on the class text itself.
        mClassidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getLinClassType();
                ArrayList<ArrayList<String>> subitems = PubDef.getLinSubClassType();
                mDictionatyUtil.showTwoGradeDictionary(items, subitems, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {

                        String itemtext = subitems.get(position).get(subpos).toString();
                        mClassidTv.setText(itemtext);
                        String topItemStr = items.get(position);
                        if (topItemStr.equals("道路")) {
                            mRoalnLayout.setVisibility(View.VISIBLE);
                            mRailnLayout.setVisibility(View.GONE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "ROALN";
                        } else if (topItemStr.equals("铁路")) {
                            mRoalnLayout.setVisibility(View.GONE);
                            mRailnLayout.setVisibility(View.VISIBLE);
                            mSublnLayout.setVisibility(View.GONE);
                            mCategory = "RAILN";
                        } else if (topItemStr.equals("地铁线")) {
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
        // The status is stored as the picked index, not its text. Picking the third entry stores
        // "2"; an index of 10 or more gives two characters, which checkValues rejects.
        mStaCodeSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mStaCodeTv.setText(String.valueOf(position));
                    }
                });

            }
        });
        // Same status picker, opened by tapping the status text.
        mStaCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getStaCodes();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mStaCodeTv.setText(String.valueOf(position));
                    }
                });
            }
        });
        // The picked text itself is stored; upLoadValues turns it into a code with
        // PubDef.getDirectionCode.
        mDirectionSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getDirections();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mDirectionTv.setText(items.get(position));
                    }
                });
            }
        });
        // Same direction picker, opened by tapping the direction text.
        mDirectionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getDirections();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mDirectionTv.setText(items.get(position));
                    }
                });
            }
        });
        // Stores the picked text; it becomes a code through PubDef.getFormCode only when values
        // are posted.
        mFormSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getForms();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mFromTv.setText(items.get(position));
                    }
                });
            }
        });
        // Same form picker, opened by tapping the form text.
        mFromTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);
                ArrayList<String> items = PubDef.getForms();
                mDictionatyUtil.showSingleDictionary(items, new DictionatyUtil.CallBack() {
                    @Override
                    public void onCallBack(int position, int subpos, int secsubpos) {
                        mFromTv.setText(items.get(position));
                    }
                });
            }
        });

        // Builds a three-level category tree from the dictionary, querying each second level by
        // its parent's name and each third level by its second-level name, so there is one query
        // per parent item. The tree opens on a fixed preset, the picked third-level name is turned
        // into a code with getLbCode and trimmed, and an empty first level shows no picker.
        mType2018Selbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);

                //构建三级分类选择数据
                ArrayList<AddressPicker.Province> options1Items = new ArrayList<AddressPicker.Province>();

                ArrayList<DictionaryItem>firstItems = mDictionaryDao.getGrade01();
                for (int idx = 0; idx < firstItems.size(); idx++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<DictionaryItem> secondItems = mDictionaryDao.getGrade02(firstItems.get(idx).getName());
                    ArrayList<AddressPicker.City> cities = new ArrayList<>();
                    for (int idx01 = 0; idx01 < secondItems.size(); idx01++) {
                        AddressPicker.City city = new AddressPicker.City();
                        //第三级分类
                        ArrayList<DictionaryItem> threeItems = mDictionaryDao.getGrade03(secondItems.get(idx01).getName());
                        ArrayList<AddressPicker.County> counties = new ArrayList<>();
                        for (int idx02 = 0; idx02 < threeItems.size(); idx02++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(threeItems.get(idx02).getCode());
                            county.setAreaName(threeItems.get(idx02).getName());
                            counties.add(county);
                        }
                        city.setAreaId(secondItems.get(idx01).getCode());
                        city.setAreaName(secondItems.get(idx01).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(firstItems.get(idx).getCode());
                    province.setAreaName(firstItems.get(idx).getName());
                    province.setCities(cities);
                    options1Items.add(province);
                }
                if (options1Items.size() > 0) {
                    AddressPicker picker = new AddressPicker(ElementActivity.this, options1Items);
                    picker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String code = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(code.trim());
                        }
                    });
                    picker.show();
                }
            }
        });
        // Same tree and picker as the button above, for a tap on the type code text.
        mType2018Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);

                //构建三级分类选择数据
                ArrayList<AddressPicker.Province> options1Items = new ArrayList<AddressPicker.Province>();
                ArrayList<DictionaryItem> firstItems = mDictionaryDao.getGrade01();
                for (int idx = 0; idx < firstItems.size(); idx++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<DictionaryItem> secondItems = mDictionaryDao.getGrade02(firstItems.get(idx).getName());
                    ArrayList<AddressPicker.City> cities = new ArrayList<>();
                    for (int idx01 = 0; idx01 < secondItems.size(); idx01++) {
                        AddressPicker.City city = new AddressPicker.City();
                        //第三级分类
                        ArrayList<DictionaryItem> threeItems = mDictionaryDao.getGrade03(secondItems.get(idx01).getName());
                        ArrayList<AddressPicker.County> counties = new ArrayList<>();
                        for (int idx02 = 0; idx02 < threeItems.size(); idx02++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(threeItems.get(idx02).getCode());
                            county.setAreaName(threeItems.get(idx02).getName());
                            counties.add(county);
                        }
                        city.setAreaId(secondItems.get(idx01).getCode());
                        city.setAreaName(secondItems.get(idx01).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(firstItems.get(idx).getCode());
                    province.setAreaName(firstItems.get(idx).getName());
                    province.setCities(cities);
                    options1Items.add(province);
                }
                if (options1Items.size() > 0) {
                    AddressPicker picker = new AddressPicker(ElementActivity.this, options1Items);
                    picker.setSelectedItem("餐饮", "餐馆", "中餐馆");
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String province, String city, String county) {
                            String code = mDictionaryDao.getLbCode(county);
                            mType2018Tv.setText(code.trim());
                        }
                    });
                    picker.show();
                }
            }
        });

        // Builds a three-level administrative area tree, starting from a fixed root code and
        // querying each level by its parent's code. The picked third-level name, not its id, is
        // looked up with getCode, trimmed, and written as the area code.
        mPacSelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);

                //构建行政区划选择数据
                ArrayList<AddressPicker.Province> options1Items = new ArrayList<AddressPicker.Province>();
                ArrayList<CityInfo> firstItems = mDictionaryDao.getProvinces("620000");
                for (int idx = 0; idx < firstItems.size(); idx++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<CityInfo> secondItems = mDictionaryDao.getProvinces(firstItems.get(idx).getCode());
                    ArrayList<AddressPicker.City> cities = new ArrayList<>();
                    for (int idx01 = 0; idx01 < secondItems.size(); idx01++) {
                        AddressPicker.City city = new AddressPicker.City();
                        //输入区县
                        ArrayList<CityInfo> threeItems = mDictionaryDao.getProvinces(secondItems.get(idx01).getCode());
                        ArrayList<AddressPicker.County> counties = new ArrayList<>();
                        for (int idx02 = 0; idx02 < threeItems.size(); idx02++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(threeItems.get(idx02).getCode());
                            county.setAreaName(threeItems.get(idx02).getName());
                            counties.add(county);
                        }
                        city.setAreaId(secondItems.get(idx01).getCode());
                        city.setAreaName(secondItems.get(idx01).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(firstItems.get(idx).getCode());
                    province.setAreaName(firstItems.get(idx).getName());
                    province.setCities(cities);
                    options1Items.add(province);
                }
                if (options1Items.size() > 0) {
                    AddressPicker picker = new AddressPicker(ElementActivity.this, options1Items);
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
        // Same area picker as the button above, for a tap on the area text.
        mPacTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(mContext, mNameTv);

                //构建行政区划选择数据
                ArrayList<AddressPicker.Province> options1Items = new ArrayList<AddressPicker.Province>();
                ArrayList<CityInfo> firstItems = mDictionaryDao.getProvinces("620000");
                for (int idx = 0; idx < firstItems.size(); idx++) {
                    AddressPicker.Province province = new AddressPicker.Province();
                    ArrayList<CityInfo> secondItems = mDictionaryDao.getProvinces(firstItems.get(idx).getCode());
                    ArrayList<AddressPicker.City> cities = new ArrayList<>();
                    for (int idx01 = 0; idx01 < secondItems.size(); idx01++) {
                        AddressPicker.City city = new AddressPicker.City();
                        //输入区县
                        ArrayList<CityInfo> threeItems = mDictionaryDao.getProvinces(secondItems.get(idx01).getCode());
                        ArrayList<AddressPicker.County> counties = new ArrayList<>();
                        for (int idx02 = 0; idx02 < threeItems.size(); idx02++) {
                            AddressPicker.County county = new AddressPicker.County();
                            county.setAreaId(threeItems.get(idx02).getCode());
                            county.setAreaName(threeItems.get(idx02).getName());
                            counties.add(county);
                        }
                        city.setAreaId(secondItems.get(idx01).getCode());
                        city.setAreaName(secondItems.get(idx01).getName());
                        city.setCounties(counties);
                        cities.add(city);
                    }
                    province.setAreaId(firstItems.get(idx).getCode());
                    province.setAreaName(firstItems.get(idx).getName());
                    province.setCities(cities);
                    options1Items.add(province);
                }
                if (options1Items.size() > 0) {
                    AddressPicker picker = new AddressPicker(ElementActivity.this, options1Items);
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
    }

    /**
     * Writes the current item into the local database under the current category; it runs only on
     * message 999, after the server has accepted the update.
     */
    private void updateValues() {
        mMarkerDBDao.updateItem(mCategory, mCaptureItem);
    }

    /**
     * Clearing first makes a repeated submit count its uploads from zero. Each new photo gets its
     * own asynchronous request, so names are collected in the order responses arrive, not in photo
     * order.
     */
    private void upLoadImages() {
        mPhotoDataStrs.clear();
        for (int i = 0; i < mPhotoExtDatas.size(); i++) {
            File file = new File(mPhotoExtDatas.get(i).getPath());
            upload(file);
        }
    }

    // 转义用户输入, 以便安全地拼接进json字符串值
    private static String escapeJson(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Every field is read whatever the category, so a hidden field still contributes its current
     * text; each non-empty value goes both into the JSON body and into mCaptureItem for the later
     * local save.
     */
    private void upLoadValues() {
        String className = mClassidTv.getText().toString();//分类
        String itemName = mNameTv.getText().toString();//名称
        String typeCode = PubDef.getClassID(className);
        String stacode = mStaCodeTv.getText().toString();//数据处理状态码
        String open = PubDef.getOpenType(mOpenRg.getCheckedRadioButtonId());//设施开启状态0:没开启,1:开启 SUBLN SUBPT SUBPL
        String ishs = PubDef.getIsHs(mISHSRg.getCheckedRadioButtonId());//高铁0：否，1：是RAILN
        String name1 = mName01Tv.getText().toString();//道路曾用名
        String name2 = mName02Tv.getText().toString();//道路曾用名
        String width = mWidthTv.getText().toString();//宽度
        String direction = mDirectionTv.getText().toString();//方向
        String directionCode = PubDef.getDirectionCode(direction);
        String form = mFromTv.getText().toString();//交通形式
        String formCode = PubDef.getFormCode(form);
        String routenum = mRouteNumTv.getText().toString();//路线编号
        String trans = PubDef.getTransType(mTransRg.getCheckedRadioButtonId());//是否具备无障碍设施0:没有,1:具备
        String address = mAddressTv.getText().toString();//地址
        String type2018 = mType2018Tv.getText().toString();//分类
        String pac = mPacTv.getText().toString();//行政区划代码
        String userID = GlobalStateUtil.getUserId();//用户ID

        mCaptureItem.setId(mSid);
        mCaptureItem.setCategory(mCategory);
        mCaptureItem.setName(itemName);//需要上传的
        mCaptureItem.setClasid(typeCode);//这个需要上传
        mCaptureItem.setStacode(stacode);//这个需要上传
        //拼接json上传
        String strItemInfo = "{\n";
        // The id, category, codes and status go in without escapeJson, while the text typed by the
        // user goes through it.
        strItemInfo += "\t\"id\": \"" + mSid + "\",\n";
        strItemInfo += "\t\"category\": \"" +  mCategory + "\",\n";
        strItemInfo += "\t\"name\": \"" + escapeJson(itemName) + "\",\n";
        strItemInfo += "\t\"clasid\": \"" + typeCode + "\",\n";
        strItemInfo += "\t\"stacode\": \"" + stacode;
        // The fixed root locale keeps the upper-case comparison independent of the device
        // language.
        if (mCategory.toUpperCase(Locale.ROOT).equals("PLACE")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"address\": \"" + escapeJson(address);
            strItemInfo += "\",\n";
            strItemInfo += "\t\"type2018\": \"" + escapeJson(type2018);
            strItemInfo += "\",\n";
            strItemInfo += "\t\"pac\": \"" + escapeJson(pac);
            mCaptureItem.setAddress(address);
            mCaptureItem.setType(type2018);
        }
        // An empty field is left out of the body and leaves the item's stored value as it was.
        if (!mPacTv.getText().toString().equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"pac\": \"" + escapeJson(mPacTv.getText().toString());
            mCaptureItem.setPac(mPacTv.getText().toString());
        }
        if (!name1.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"name1\": \"" + escapeJson(name1);
            mCaptureItem.setName1(name1);
        }
        if (!name2.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"name2\": \"" + escapeJson(name2);
            mCaptureItem.setName2(name2);
        }
        if (!width.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"width\": \"" + escapeJson(width);
            mCaptureItem.setWidth(width);
        }
        if (!routenum.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"routenum\": \"" + escapeJson(routenum);
            mCaptureItem.setRoutenum(routenum);
        }
        // The direction and form are sent as codes converted from the displayed text, and the item
        // stores the codes too.
        if (!direction.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"direction\": \"" + directionCode;
            mCaptureItem.setDirection(directionCode);
        }
        if (!form.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"form\": \"" + formCode;
            mCaptureItem.setForm(formCode);
        }
        if (!open.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"open\": \"" + open;
            mCaptureItem.setOpen(open);
        }
        if (!ishs.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"ishs\": \"" + ishs;
            mCaptureItem.setIshs(ishs);
        }
        if (!trans.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"trans\": \"" + trans;
            mCaptureItem.setTrans(trans);
        }
        if (!mTypeTv.getText().toString().equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"type\": \"" + typeCode;
            mCaptureItem.setType(typeCode);
        }
        // The user id comes from global state and is left out when empty.
        if (!userID.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"userId\": \"" + userID;
            mCaptureItem.setUserId(userID);
        }

        // mWkt comes from the item in InitCOntentData and must not be null here.
        if (!mWkt.equals("")) {
            strItemInfo += "\",\n";
            strItemInfo += "\t\"wkt\": \"" + mWkt;
            mCaptureItem.setWkt(mWkt);
        }

        strItemInfo += "\",\n";
        // The production date is always written, so the image list, if any, is the only key that
        // can follow it.
        strItemInfo += "\t\"prodate\": \"" + DateUtil.getCurDateStrNoTime();
        mCaptureItem.setProdate(DateUtil.getCurDateStrNoTime());

        // Old photo names are appended after the newly uploaded URLs, in a copy, so both lists
        // stay as they are for a repeated submit.
        ArrayList<String> strAllImgs = new ArrayList<>(mPhotoDataStrs);
        for (int idx = 0; idx < mPhotoOldDataStrs.size(); idx++) {
            strAllImgs.add(mPhotoOldDataStrs.get(idx));
        }
        // Joined with commas, new names first. Example: new n1, n2 and old o1 give "n1,n2,o1";
        // with no images at all the key is left out and the item's photo path is not changed.
        if (strAllImgs.size() > 0) {
            String strImgUrl = strAllImgs.get(0);
            for (int idx = 1; idx < strAllImgs.size(); idx++) {
                strImgUrl += "," + strAllImgs.get(idx);
            }
            strItemInfo += "\",\n";
            strItemInfo += "\t\"imgurl\": \"" + strImgUrl;
            mCaptureItem.setJpgPath(strImgUrl);
        }

        strItemInfo += "\"\n";
        strItemInfo += "}";//完成json拼接
        // Posting is the last step; the item is only saved locally once the server answers "ok".
        serviceUpLoadPnt(strItemInfo);
    }

    /**
     * Volley runs these listeners on the main thread, which is why the success toast is shown
     * directly; failures still go through the handler as 888. Being offline returns without any
     * message.
     */
    public void serviceUpLoadPnt(final String strPosInfo) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        //进行post请求
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, WebUrlUtil.getUpdElementByIdUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Any code other than "ok" shows the server's message, and the activity
                            // stays open.
                            if (jsonObj.getString("code").equals("ok")) {
                                //得到ID
                                mSid = jsonObj.getString("data");
                                Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessage(999);
                            } else {
                                mHandler.obtainMessage(888, jsonObj.optString("message")).sendToTarget();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparsable response text is shown as the parser's error message.
                            Message msg = new Message();
                            msg.what = 888;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Message msg = new Message();
                msg.what = 888;
                msg.obj = e.getMessage();
                mHandler.sendMessage(msg);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The prebuilt JSON is sent as the raw body with a JSON content type, in place of
                // StringRequest's default form encoding.
                return "application/json";

            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // getBytes() with no charset uses the platform default, which on Android is UTF-8.
                return strPosInfo.getBytes();

            }
        };
        // Sent through the application's shared Volley queue.
        MainApplication.getRequestQueue().add(stringRequest);


    }

    /**
     * The name must have 1 to 128 characters and the status exactly one; the first failing check
     * shows its message and stops the submit.
     */
    private boolean checkValues() {

        if (mNameTv.getText().toString().equals("") || mNameTv.getText().toString().length() > 128) {
            Toast.makeText(mContext, "名称输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mStaCodeTv.getText().toString().equals("") || mStaCodeTv.getText().toString().length() > 1) {
            Toast.makeText(mContext, "数据处理状态输入有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 图片上传
     *
     * @param file 要上传的图片文件
     */
    void upload(File file) {
        // 创建请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        //创建表单请求体
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                //添加请求体 第一个参数相当于的是input标签中的name属性，第二个参数是上传的文件名
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        //创建请求   post方式提交请求体
        Request request = new Request.Builder().url(WebUrlUtil.getImgLoadUrl()).post(body).build();
        //开始请求  匿名内部类
        mhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failed request adds no name, so the count never reaches the target and the
                // values are not posted for this submit.
                Log.d("TAG", "onFailure: ");
                Message msg = new Message();
                msg.what = 666;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                //正常通信就在这里处理   如果请求不成功会走onFailure
                String resData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resData);
                    // A response without "code" adds no URL, but the completion test still runs.
                    // One answer at a time adds its name and counts: 777 goes once, after the last.
                    synchronized (mPhotoDataStrs) {
                    if (jsonObject.has("code")) {
                        if (jsonObject.getString("code").equals("ok")) {
                            String strImgUrl = jsonObject.getString("data");
                            // Each backslash is doubled so the name can sit inside a JSON string,
                            // as is done for the old photo names.
                            strImgUrl = strImgUrl.replaceAll("\\\\", "\\\\\\\\");
                            mPhotoDataStrs.add(strImgUrl);
                        } else {
                            mHandler.sendEmptyMessage(666);
                        }
                    }
                    // Completion test: mPhotoDatas holds the old photos, the new photos and one
                    // trailing add-photo cell. For example, with 2 old photos, 3 new ones and the
                    // cell (size 6), values are posted once 6 - 1 - 2 = 3 URLs have arrived. Only
                    // successful uploads are counted, so if any upload fails or answers without
                    // "ok", message 777 is never sent (666 tells the user).
                    if (mPhotoDataStrs.size() == mPhotoDatas.size() - 1 - mIoldPhotoNum) {
                        mHandler.sendEmptyMessage(777);
                    }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Handled like a failed upload: no name is added and the values are not
                    // posted.
                    mHandler.sendEmptyMessage(666);
                }
            }
        });
    }
}
