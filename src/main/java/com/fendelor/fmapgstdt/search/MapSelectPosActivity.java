/*
 * Lets the user pick a point on a map and returns its place name, address and coordinates to the
 * calling activity. onCreate builds the views, then the two tile layers, then the tap-capture
 * overlay, since the later steps use the MapView found in the first. A tap hides the info panel
 * and sends a reverse-lookup request. A successful reply fills shared fields and posts a message
 * whose handler shows them, and pressing the select view puts those fields into the result intent
 * and finishes.
 */
package com.fendelor.fmapgstdt.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendelor.fmapgstdt.MainApplication;
import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.extlayer.MapSelPosOverlay;
import com.fendelor.fmapgstdt.utils.WebUrlUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystemWebLL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * 地图中选择位置
 */
public class MapSelectPosActivity extends AppCompatActivity {
    private Context mContext;
    private MapView mMapView;

    OnlineTileSourceBase tianDiTuVecTileSource;
    OnlineTileSourceBase tianDiTuCiaTileSource;
    TilesOverlay ciaTilesOverlay;
    TilesOverlay vecTilesOverlay;
    MapSelPosOverlay mPSelPosOverlay;
    ProgressDialog mProgressDialog;
    LinearLayout mPosInfoLayout;
    TextView mNameTv;
    TextView mAddressTv;
    /**
     * Set only by a successful lookup and kept afterwards, so a later failed lookup leaves the
     * previous values; before any success they are null and go into the result as null extras.
     */
    String mstrName;
    String mstrAddress;
    String mStrPosLonLat; //经纬度
    TextView mPosTv;
    /**
     * Message code used only to tell the handler that a lookup has filled mstrName and
     * mstrAddress.
     */
    final int CODE_HANDLE_SEARCHRESULT = 999;
    Handler mHandler;

    {
        // Created in an instance initializer, so the handler binds to the looper of the thread
        // constructing the activity, the main thread, and the panel update runs there.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == CODE_HANDLE_SEARCHRESULT) {
                    mAddressTv.setText(mstrAddress);
                    mNameTv.setText(mstrName);
                    mPosInfoLayout.setVisibility(View.VISIBLE);

                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_seclectpos);
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        InitContentView();
        InitTileSources(mContext);
        InitSelPosLayer();
    }

    private void InitSelPosLayer() {
        Drawable poiSelMarkerDrawabe = mMapView.getResources().getDrawable(R.drawable.ic_pos_sel);
        // Starts with an empty item list; it is added after the tile overlays, so it is the last
        // overlay and sits above them.
        mPSelPosOverlay = new MapSelPosOverlay(new ArrayList<>(), poiSelMarkerDrawabe, null, mContext);
        mPSelPosOverlay.setListener(new MapSelPosOverlay.OnClickListener() {
            @Override
            public void locaton(double lon, double lat) {
                // Hides the previous result first so a stale name and address are not shown while
                // the new request runs.
                mPosInfoLayout.setVisibility(View.GONE);
                getPos(lon, lat);
            }
        });
        mMapView.getOverlays().add(mPSelPosOverlay);
    }

    private void getPos(double lon, double lat) {
        mProgressDialog.show();
        mProgressDialog.setMessage("位置信息查询中...");
        // Locale.US keeps a decimal point in the coordinates whatever the device locale; the
        // format string from WebUrlUtil receives lon first, then lat.
        String url = String.format(Locale.US, WebUrlUtil.getPosUrl(), lon, lat);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status "0" means success, and only then are the fields updated and
                            // shown; otherwise the panel stays hidden.
                            if (jsonObject.getString("status").equals("0")) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                JSONObject loc = result.getJSONObject("location");
                                if (loc != null) {
                                    double mpx = loc.getDouble("lon");
                                    double mpy = loc.getDouble("lat");
                                    // "%f" prints six decimals with a point and puts lon before
                                    // lat, e.g. 103.83, 36.06 gives "103.830000,36.060000".
                                    mStrPosLonLat = String.format(Locale.US, "%f,%f", mpx, mpy);
                                }

                                mstrAddress = result.getString("formatted_address");
                                JSONObject locadd = result.getJSONObject("addressComponent");
                                if (locadd != null) {
                                    mstrName = locadd.getString("poi");
                                }
                                mHandler.sendEmptyMessage(CODE_HANDLE_SEARCHRESULT);
                            }
                            // The dialog closes whether or not the status was success, so a
                            // non-zero status ends the wait with no feedback.
                            mProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reach here; the toast shows the error's message and
                // the dialog is closed.
                Toast.makeText(mContext, "获取失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
        MainApplication.getRequestQueue().add(stringRequest);
    }

    private void InitContentView() {
        //构建地图
        mMapView = findViewById(R.id.id_selpos_mapview);
        // Zoom is limited to levels 1 to 18 and starts at 13, centred on latitude 36.06, longitude
        // 103.83, since GeoPoint takes latitude first.
        mMapView.setMaxZoomLevel(18d);
        mMapView.setMinZoomLevel(1d);
        mMapView.getController().setZoom(13d);
        mMapView.setMultiTouchControls(true);
        mMapView.setBuiltInZoomControls(false);
        mMapView.getController().setCenter(new GeoPoint(36.06, 103.83));
        // setTileSystem is static, so this switch to TileSystemWebLL applies to every MapView in
        // the process, not only this one.
        MapView.setTileSystem(new TileSystemWebLL());

        mNameTv = findViewById(R.id.id_item_name);
        mAddressTv = findViewById(R.id.id_item_address);
        mPosTv = findViewById(R.id.id_item_selpos);
        mPosInfoLayout = findViewById(R.id.id_pos_layout);
        mPosInfoLayout.setVisibility(View.GONE);
        mPosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", mstrName);
                intent.putExtra("address", mstrAddress);
                // The fields are read at press time, so the result carries whatever the latest
                // successful lookup left.
                intent.putExtra("lonlat", mStrPosLonLat);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void InitTileSources(Context context) {
        // Each source builds a tile URL by appending column, row, zoom and an access token to its
        // single base URL; e.g. tile x 3, y 1 at zoom 2 adds &X=3&Y=1&L=2 before the token.
        tianDiTuCiaTileSource = new OnlineTileSourceBase("TDTCia", 1, 22, 512, "", new String[]{"http://t0.tianditu.gov.cn/DataServer?T=cva_c"}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                return getBaseUrl()
                        + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex)
                        + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };

        //定义一个矢量数据源
        tianDiTuVecTileSource = new OnlineTileSourceBase("TDTVec", 0, 22, 256, "", new String[]{"http://t0.tianditu.gov.cn/DataServer?T=vec_c"}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                return getBaseUrl()
                        + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex)
                        + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };
        // Each layer gets its own MapTileProviderBasic inside a TilesOverlay, and the vector
        // overlay is added first so the annotation overlay draws over it; after the second
        // setTileSource the map's own source is the annotation source.
        mMapView.setTileSource(tianDiTuVecTileSource);
        vecTilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tianDiTuVecTileSource), context);
        mMapView.getOverlayManager().add(vecTilesOverlay);

        mMapView.setTileSource(tianDiTuCiaTileSource);
        ciaTilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tianDiTuCiaTileSource), context);
        mMapView.getOverlayManager().add(ciaTilesOverlay);
    }
}
