/*
 * Displays the attributes of one marker as a form of text fields with a horizontal strip of its
 * photos. The caller passes the marker as a serialized MarkerItem under the extra key
 * "MARKERITEM". onCreate runs three steps in a fixed order. InitContentView looks up every view
 * and builds the photo list and adapter, InitCOntentData copies the marker's values into the
 * fields and fills that list, and InitViewListener wires the back arrow and the show/hide controls
 * for the extra fields section. If the first two steps were swapped, the field and list references
 * would still be null when the data is copied in.
 */
package com.fendelor.fmapgstdt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.dao.MarkerItem;
import com.fendelor.fmapgstdt.media.MediaItem;
import com.fendelor.fmapgstdt.media.MediaNoAddAdapter;
import com.fendelor.fmapgstdt.utils.TintBarUtil;

import java.util.ArrayList;

public class CaptureInfoActivity extends AppCompatActivity {
    ImageView mReturnIV;
    EditText mNameTv;
    EditText mAddressTv;
    EditText mLonTv;
    EditText mLatTv;
    EditText mType2018Tv;
    EditText mPacTv;
    EditText mStaCodeTv;
    EditText melemidTv;
    EditText mProDateTv;
    EditText mNidTv;
    EditText mPoiidTv;
    EditText mClassidTv;
    EditText mOtherNameTv;
    EditText mENameTv;
    EditText mOldNameTv;
    EditText mTelphoneTv;
    EditText mZipCodeTv;
    EditText mFixTv;
    EditText mTagTv;
    EditText mUrlTv;
    RecyclerView mImagesRecyclerView;
    /**
     * Photo entries shown by the image strip. The list is created in InitContentView and filled
     * from the marker's jpgpath in InitCOntentData.
     */
    ArrayList<MediaItem> mPhotoDatas;
    MediaNoAddAdapter mPhotoMediaAdapter;

    EditText mAbbreTv;
    EditText mPaPoiIdTv;
    float mImportance = 0;
    EditText mImportanceTv;
    Button mOkBt;
    Button mCancelBt;
    ImageView mStacodeSelIV;
    EditText mEmailTv;
    EditText mBrandTv;

    private Context mContext;
    LinearLayout mExtItemsLayout;
    ImageView mExtItemsLayoutBt;
    LinearLayout mExtItemsBtLayout;
    RadioButton mExtItemsLessBt;
    MarkerItem mMarkerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captureinfo);

        // Set before InitContentView, which needs it for the layout manager and the adapter.
        mContext = this;
        Intent intent = getIntent();
        // There is no null check here. A missing extra leaves this null, and InitCOntentData then
        // throws on its first getter call.
        mMarkerItem = (MarkerItem) intent.getSerializableExtra("MARKERITEM");

        TintBarUtil.fitTitleBar(this,findViewById(R.id.tool_bar));

        InitContentView();

        InitCOntentData();

        InitViewListener();
    }

    private void InitViewListener() {
        // Expanding also hides the button row and shows the separate "less" button. Collapsing
        // from this arrow only hides the section and resets the arrow icon, leaving those two
        // views as they are.
        mExtItemsLayoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mExtItemsLayout.getVisibility()==View.VISIBLE)
                {
                    mExtItemsLayout.setVisibility(View.GONE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                }
                else {
                    mExtItemsLayout.setVisibility(View.VISIBLE);
                    mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_less_24);
                    mExtItemsBtLayout.setVisibility(View.GONE);
                    mExtItemsLessBt.setVisibility(View.VISIBLE);
                }
            }
        });

        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restores the starting state set in InitContentView: the section is hidden, the arrow
        // shows "more", the button row is visible and the less button is hidden.
        mExtItemsLessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExtItemsLayout.setVisibility(View.GONE);
                mExtItemsLayoutBt.setImageResource(R.drawable.ic_baseline_expand_more_24);
                mExtItemsBtLayout.setVisibility(View.VISIBLE);
                mExtItemsLessBt.setVisibility(View.GONE);
            }
        });
    }

    private void InitCOntentData() {
        mNameTv.setText(mMarkerItem.getName());
        mAddressTv.setText(mMarkerItem.getAddress());
        // The coordinates are numbers, so they are turned into strings before setText.
        mLonTv.setText(String.valueOf(mMarkerItem.getLon()));
        mLatTv.setText(String.valueOf(mMarkerItem.getLat()));

        mType2018Tv.setText(mMarkerItem.getType2018());
        mPacTv.setText(mMarkerItem.getPac());
        mStaCodeTv.setText(mMarkerItem.getStacode());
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

        //添加影像数据
        String imgs = mMarkerItem.getJpgpath();
        // jpgpath holds a comma-separated list of paths. A null or empty value means there are no
        // photos, and the adapter is left untouched.
        if(imgs!=null && !imgs.equals("")){
            // split drops trailing empty pieces, so "a.jpg," gives one entry, but a leading or
            // doubled comma yields an item with an empty path.
            String[] images = imgs.split(",");
            for(int i=0;i<images.length;i++){
                // The regex matches a single backslash, so backslash separators become forward
                // slashes. For example, "img\p1.jpg,img\p2.jpg" yields two items, "img/p1.jpg" and
                // "img/p2.jpg".
                String pathstr = images[i].replaceAll("\\\\","/");
                MediaItem mediaItem = new MediaItem(0, pathstr);
                mPhotoDatas.add(mediaItem);
            }
            // Refreshes the adapter once, after all items have been added, rather than once per
            // item.
            mPhotoMediaAdapter.notifyDataSetChanged();
        }
    }

    private void InitContentView() {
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

        mExtItemsLayout = findViewById(R.id.id_extitems_layout);
        // These three calls set the starting state of the extra-fields section: hidden, with the
        // button row shown and the less button hidden. Both click listeners assume this starting
        // combination.
        mExtItemsLayout.setVisibility(View.GONE);
        mExtItemsLayoutBt = findViewById(R.id.id_extitems_layoutbt);
        mExtItemsBtLayout = findViewById(R.id.id_extitems_btlayout);
        mExtItemsBtLayout.setVisibility(View.VISIBLE);
        mExtItemsLessBt = findViewById(R.id.id_extitems_less);
        mExtItemsLessBt.setVisibility(View.GONE);

        mImagesRecyclerView = findViewById(R.id.id_item_images);
        mImagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Uses mContext, so onCreate must set it before this method runs. The horizontal
        // orientation lays the photos out in a single scrolling row.
        LinearLayoutManager layoutmanager=new LinearLayoutManager(mContext);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Created before the adapter because the adapter is constructed with this list, and
        // InitCOntentData later appends entries to it before notifying the adapter.
        mPhotoDatas = new ArrayList<>();

        mImagesRecyclerView.setLayoutManager(layoutmanager);

        mPhotoMediaAdapter = new MediaNoAddAdapter(mPhotoDatas, mContext, new MediaNoAddAdapter.OnClickListener() {
            @Override
            public void takePhoto() {

            }

            @Override
            public void lookPhoto(int position) {

            }
        });
        mImagesRecyclerView.setAdapter(mPhotoMediaAdapter);
    }
}
