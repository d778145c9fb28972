/*
 * Shows a latitude-longitude map with a choice of base layers and annotation overlays, and draws
 * on it the capture points and captured feature layers read from the local database. onCreate sets
 * up the map, the tile sources, the user layer list and the local list, then draws everything and
 * wires each button. The buttons either pick a map point and open a capture or feature screen, or
 * open search, measuring, line drawing and the layer window. Results come back through
 * onActivityResult, which redraws only the markers or the one category that changed. onResume
 * redraws everything when another screen has raised the shared update flag, and mUserLayers
 * decides which drawn overlay is added to the map and whether it is shown.
 */
package com.fendelor.fmapgstdt;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.adapter.MarkerAdapter;
import com.fendelor.fmapgstdt.adapter.SwipeItemAdapter;
import com.fendelor.fmapgstdt.dao.CaptureItem;
import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.dao.MarkerItem;
import com.fendelor.fmapgstdt.extlayer.MapSelPosOverlay;
import com.fendelor.fmapgstdt.extlayer.MeasureOverlay;
import com.fendelor.fmapgstdt.extlayer.OverlayItemLayer;
import com.fendelor.fmapgstdt.extlayer.TempDrawOverlay;
import com.fendelor.fmapgstdt.frgment.UserFragment;
import com.fendelor.fmapgstdt.search.MapSelectPosActivity;
import com.fendelor.fmapgstdt.search.SearchActivity;
import com.fendelor.fmapgstdt.servicewindow.LayerMngWindow;
import com.fendelor.fmapgstdt.servicewindow.LayerServiceItem;
import com.fendelor.fmapgstdt.servicewindow.LayerUserItem;
import com.fendelor.fmapgstdt.servicewindow.LayerWebServiceItem;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.WktUtil;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystemWebLL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 主界面：天地图底图和功能按钮
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; they differ from 1001 to 1003, which
     * onActivityResult passes on to the user page.
     */
    private static final int CODE_LOGIN = 100;
    private static final int CODE_PERMISSIONS = 101;
    private static final int CODE_CAPTURE = 102;
    private static final int CODE_ELEMENT = 103;
    private static final int CODE_PLACE = 104;
    /** 用户图层中本地采集点的名称 */
    private static final String LOCAL_MARKERS = "本地采集点";

    private MapView mMapView;
    /**
     * The map screen and the fragment container; transFragment shows exactly one of the two.
     */
    private View mMapLayout;
    private View mFragmentLayout;
    /**
     * Opened once in onCreate on datas.db in the task directory; every redraw reads markers and
     * feature items through it.
     */
    private MarkerDBDao mMarkerDBDao;
    /**
     * Rebuilt by each drawMarkers call, which first removes the old instance from the map so
     * markers never stack.
     */
    private OverlayItemLayer mServiceMarkerLayer;
    private OverlayItemLayer mLocalMarkerLayer;
    /**
     * Backing list of mLocalAdapter: drawMarkers clears and refills it in place, so the adapter
     * keeps the same list and its positions index into it.
     */
    private final ArrayList<MarkerItem> mLocalMarkers = new ArrayList<>();
    private SwipeItemAdapter mLocalAdapter;
    private RecyclerView mLocalList;
    /** 采集图层：每个要素表一个 */
    private final LinkedHashMap<String, FolderOverlay> mLayers = new LinkedHashMap<>();
    /**
     * Each press of the line button removes the previous one from the map and makes a new one.
     */
    private TempDrawOverlay mDrawOverlay;
    private UserFragment mUserFragment;
    /** 注记图层：矢量、影像、地形 */
    private final ArrayList<LayerServiceItem> mServiceLayers = new ArrayList<>();
    /**
     * LOCAL_MARKERS first, then each sub-layer name from PubDef; an overlay goes on the map only
     * while a matching item is here, so a removed item keeps its layer off after later redraws.
     */
    private final ArrayList<LayerUserItem> mUserLayers = new ArrayList<>();
    private LayerMngWindow mLayerWindow;
    /**
     * Null while no measurement runs; measure makes it on demand and the clear button drops it.
     */
    private MeasureOverlay mMeasureOverlay;
    private View mMeasureTools;
    /**
     * At most one place marker: showPlace removes the previous one before adding the next.
     */
    private Marker mPlaceMarker;
    private View mDrawTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTileSystem is static: it is set before the MapView and its overlays are made.
        MapView.setTileSystem(new TileSystemWebLL());
        setContentView(R.layout.activity_main);
        mMapLayout = findViewById(R.id.id_main_maplayout);
        mFragmentLayout = findViewById(R.id.id_main_fragment);
        mMapView = findViewById(R.id.id_main_mapview);
        // The zoom range 1 to 18 matches the range each source from getTdtSource declares.
        mMapView.setMaxZoomLevel(18d);
        mMapView.setMinZoomLevel(1d);
        mMapView.getController().setZoom(8d);
        mMapView.setMultiTouchControls(true);
        mMapView.getController().setCenter(new GeoPoint(36.06, 103.83));
        InitTileSources();
        // The DAO must exist before drawAll, which reads every marker and layer through it.
        mMarkerDBDao = new MarkerDBDao(this, FileUtil.getTaskDir() + "datas.db");
        // The user layers are listed before drawAll, since addUserLayer only adds overlays whose
        // name matches an item.
        mUserLayers.add(new LayerUserItem(LOCAL_MARKERS, true));
        for (ArrayList<String> names : PubDef.getSubLayerCodes()) {
            for (String name : names) {
                mUserLayers.add(new LayerUserItem(name, true));
            }
        }
        // InitLocalList runs before drawAll because drawMarkers notifies mLocalAdapter, which it
        // creates.
        InitLocalList();
        drawAll();

        // Capture: the next map tap gives the position passed to CaptureActivity; its RESULT_OK
        // returns under CODE_CAPTURE and redraws the markers.
        findViewById(R.id.id_main_capture).setOnClickListener(v -> pickPoint((lon, lat) -> {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra(CaptureActivity.KEY_LON_VALUE, lon);
            intent.putExtra(CaptureActivity.KEY_LAT_VALUE, lat);
            startActivityForResult(intent, CODE_CAPTURE);
        }));
        findViewById(R.id.id_main_local).setOnClickListener(v ->
                mLocalList.setVisibility(mLocalList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Point feature: the same tap-to-pick flow, plus whether a user id is set; its result
        // redraws the category it returns.
        findViewById(R.id.id_main_pnt).setOnClickListener(v -> pickPoint((lon, lat) -> {
            Intent intent = new Intent(this, PntActivity.class);
            intent.putExtra(PntActivity.KEY_LON_VALUE, lon);
            intent.putExtra(PntActivity.KEY_LAT_VALUE, lat);
            intent.putExtra(PntActivity.KEY_LOGIN, !GlobalStateUtil.getUserId().equals(""));
            startActivityForResult(intent, CODE_ELEMENT);
        }));
        findViewById(R.id.id_main_user).setOnClickListener(v -> transFragment(1));
        findViewById(R.id.id_main_layers).setOnClickListener(v -> showLayerWindow());
        mMeasureTools = findViewById(R.id.id_main_measuretools);
        // Both measure buttons share one overlay and only switch its type.
        findViewById(R.id.id_main_measure_line).setOnClickListener(v -> measure(MeasureOverlay.MeasureType.line));
        findViewById(R.id.id_main_measure_area).setOnClickListener(v -> measure(MeasureOverlay.MeasureType.area));
        findViewById(R.id.id_main_measure_redo).setOnClickListener(v -> mMeasureOverlay.redo(mMapView));
        findViewById(R.id.id_main_measure_clear).setOnClickListener(v -> {
            // 清除 ends measuring: the emptied overlay leaves the map, and the next measurement
            // makes a new one.
            mMeasureOverlay.clear();
            mMapView.getOverlays().remove(mMeasureOverlay);
            mMeasureOverlay = null;
            mMeasureTools.setVisibility(View.GONE);
            mMapView.invalidate();
        });
        // Search and map position selection both answer under CODE_PLACE, which showPlace handles.
        findViewById(R.id.id_main_search).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SearchActivity.class), CODE_PLACE));
        findViewById(R.id.id_main_selpos).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MapSelectPosActivity.class), CODE_PLACE));
        mDrawTools = findViewById(R.id.id_main_drawtools);
        // Starts a new line: the previous draw overlay is removed so only one is on the map, and
        // the draw tools appear.
        findViewById(R.id.id_main_lin).setOnClickListener(v -> {
            mMapView.getOverlays().remove(mDrawOverlay);
            mDrawOverlay = new TempDrawOverlay(this);
            mDrawOverlay.setDrawType(TempDrawOverlay.DrawType.line);
            mMapView.getOverlays().add(mDrawOverlay);
            mDrawTools.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.id_main_redo).setOnClickListener(v -> mDrawOverlay.redo(mMapView));
        // In WKT the vertices are separated by commas, so a line with a single vertex has none; it
        // shows a hint and stays in draw mode.
        findViewById(R.id.id_main_done).setOnClickListener(v -> {
            String wkt = mDrawOverlay.getWkt(TempDrawOverlay.DrawType.line);
            if (!wkt.contains(",")) {
                Toast.makeText(this, "请在地图上至少点两个点", Toast.LENGTH_SHORT).show();
                return;
            }
            // The overlay is saved and taken off the map before LinActivity opens; its result
            // under CODE_ELEMENT redraws the line's category.
            mDrawOverlay.save();
            mMapView.getOverlays().remove(mDrawOverlay);
            mDrawTools.setVisibility(View.GONE);
            mMapView.invalidate();
            Intent intent = new Intent(this, LinActivity.class);
            intent.putExtra(LinActivity.KEY_WKT_VALUE, wkt);
            intent.putExtra(LinActivity.KEY_LOGIN, !GlobalStateUtil.getUserId().equals(""));
            startActivityForResult(intent, CODE_ELEMENT);
        });

        // The screens only check these permissions.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_PERMISSIONS);
        // Without a login the user may go back and work offline.
        if (GlobalStateUtil.getUserId().equals("")) {
            startActivityForResult(new Intent(this, LoginActivity.class), CODE_LOGIN);
        }
    }

    /**
     * 天地图经纬度投影（_c）瓦片
     */
    private OnlineTileSourceBase getTdtSource(String layer) {
        // Each layer gets its own source name, zoom 1 to 18 and 256-pixel tiles; the tile URL is
        // the base URL plus the tile's X, Y and zoom and the key, so tile x 200, y 50 at zoom 8
        // adds &X=200&Y=50&L=8.
        return new OnlineTileSourceBase("TDT" + layer, 1, 18, 256, "", new String[]{"http://t0.tianditu.gov.cn/DataServer?T=" + layer}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                return getBaseUrl()
                        + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex)
                        + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };
    }

    /**
     * The loading background and lines of each annotation are transparent, so tiles still loading
     * do not hide the base; only the first, the vector annotation, starts enabled, matching the
     * vector base.
     */
    private void InitTileSources() {
        // The base is the view's own source; the annotation of each base draws above it.
        mMapView.setTileSource(getTdtSource("vec_c"));
        String[][] annotations = {{"矢量注记", "cva_c"}, {"影像注记", "cia_c"}, {"地形注记", "cta_c"}};
        for (int i = 0; i < annotations.length; i++) {
            TilesOverlay annotation = new TilesOverlay(new MapTileProviderBasic(this, getTdtSource(annotations[i][1])), this);
            annotation.setLoadingBackgroundColor(Color.TRANSPARENT);
            annotation.setLoadingLineColor(Color.TRANSPARENT);
            annotation.setEnabled(i == 0);
            mServiceLayers.add(new LayerServiceItem(annotations[i][0], annotation, i == 0));
            mMapView.getOverlayManager().add(annotation);
        }
    }

    /**
     * 切换底图：矢量 999、影像 998、地形 997，各带其注记
     */
    private void setBaseLayer(int code) {
        // The index is CODE_BASELAYER_VECTOR minus code; with the codes in the method comment, 998
        // gives 1, so the img_c base and the 影像注记 overlay, and every other annotation is turned
        // off.
        int index = PubDef.CODE_BASELAYER_VECTOR - code;
        mMapView.setTileSource(getTdtSource(new String[]{"vec_c", "img_c", "ter_c"}[index]));
        for (int i = 0; i < mServiceLayers.size(); i++) {
            mServiceLayers.get(i).setEnable(i == index);
            mServiceLayers.get(i).getTilesOverlay().setEnabled(i == index);
        }
        // mLayerWindow is set by showLayerWindow, and this method is reached only from that
        // window's callback.
        mLayerWindow.setServiceItems(mServiceLayers);
        mMapView.invalidate();
    }

    /**
     * 图层管理：底图、注记图层、网络服务图层（未定义）和用户图层
     */
    private void showLayerWindow() {
        // A new window is made on each open with the current lists; pos is either a base code, at
        // or above CODE_BASELAYER_TERRAIN, or an index into mServiceLayers whose enable flag is
        // applied to its overlay.
        mLayerWindow = new LayerMngWindow(this, mMapView, mServiceLayers, pos -> {
            if (pos >= PubDef.CODE_BASELAYER_TERRAIN) {
                setBaseLayer(pos);
            } else {
                mServiceLayers.get(pos).getTilesOverlay().setEnabled(mServiceLayers.get(pos).isEnable());
                mMapView.invalidate();
            }
        }, new ArrayList<LayerWebServiceItem>(), null, mUserLayers, new LayerMngWindow.OnUserlryClickListener() {
            @Override
            public void OnClick(int pos) {
                // Shows or hides the user layer's overlay by its item's flag.
                getUserOverlay(mUserLayers.get(pos).getName()).setEnabled(mUserLayers.get(pos).isEnable());
                mMapView.invalidate();
            }

            @Override
            public void OnRemove(int pos) {
                // The overlay leaves the map and its item leaves the list, so later redraws no
                // longer add it.
                mMapView.getOverlays().remove(getUserOverlay(mUserLayers.get(pos).getName()));
                mUserLayers.remove(pos);
                // The window's list does not follow the removal: it is closed.
                mLayerWindow.dismiss();
                mMapView.invalidate();
            }
        });
        mLayerWindow.showAtLocation(mMapView, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    /**
     * LOCAL_MARKERS maps to the local marker layer; any other name becomes a category through
     * PubDef.getLayerCode and is looked up in mLayers.
     */
    private Overlay getUserOverlay(String name) {
        return name.equals(LOCAL_MARKERS) ? mLocalMarkerLayer : mLayers.get(PubDef.getLayerCode(name));
    }

    /** Puts a user layer on the map, shown or hidden as its item says; a removed layer stays off. */
    private void addUserLayer(String name, Overlay overlay) {
        // A name matches an item either directly, as LOCAL_MARKERS does, or through the item's
        // layer code, as a category does; with no match the overlay stays off the map.
        for (LayerUserItem item : mUserLayers) {
            if (item.getName().equals(name) || PubDef.getLayerCode(item.getName()).equals(name)) {
                overlay.setEnabled(item.isEnable());
                mMapView.getOverlays().add(overlay);
            }
        }
    }

    /**
     * 量算距离或面积
     */
    private void measure(MeasureOverlay.MeasureType type) {
        // Reusing the running overlay keeps a single one on the map when switching between line
        // and area.
        if (mMeasureOverlay == null) {
            mMeasureOverlay = new MeasureOverlay(this);
            mMapView.getOverlays().add(mMeasureOverlay);
        }
        mMeasureOverlay.setMeasureType(type);
        mMeasureTools.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索或选点的结果：地图居中到该点并标注
     */
    private void showPlace(Intent data) {
        String lonlat = data.getStringExtra("lonlat");
        if (lonlat == null) {
            return;
        }
        // The value is longitude first, split on commas or spaces: "103.83, 36.06" gives 103.83
        // and 36.06, then GeoPoint(36.06, 103.83), latitude first.
        String[] xy = lonlat.trim().split("[, ]+");
        GeoPoint point = new GeoPoint(Double.parseDouble(xy[1]), Double.parseDouble(xy[0]));
        // The name and address extras become the new marker's title and snippet.
        mMapView.getOverlays().remove(mPlaceMarker);
        mPlaceMarker = new Marker(mMapView);
        mPlaceMarker.setPosition(point);
        mPlaceMarker.setIcon(getResources().getDrawable(R.drawable.ic_pos_sel));
        mPlaceMarker.setTitle(data.getStringExtra("name"));
        mPlaceMarker.setSnippet(data.getStringExtra("address"));
        mMapView.getOverlays().add(mPlaceMarker);
        mMapView.getController().setCenter(point);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens raise this shared flag after changing stored data; the full redraw runs
        // once and the flag is lowered.
        if (GlobalStateUtil.isUpdate()) {
            drawAll();
            GlobalStateUtil.setUpdate(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
            // The user page starts the camera, the album and the crop through this activity.
            mUserFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CODE_CAPTURE && resultCode == RESULT_OK) {
            // Saved offline in the local database.
            drawMarkers();
        } else if (requestCode == CODE_ELEMENT && resultCode == RESULT_OK) {
            // The feature screens return the category they changed, so only that layer is rebuilt.
            drawLayer(data.getStringExtra(PubDef.KEY_CATEGORY));
        } else if (requestCode == CODE_PLACE && resultCode == RESULT_OK) {
            showPlace(data);
        }
    }

    /**
     * 下一次点击地图选点
     */
    private void pickPoint(MapSelPosOverlay.OnClickListener listener) {
        // A temporary overlay catches the next map tap and removes itself before calling the
        // listener, so it answers only once.
        MapSelPosOverlay overlay = new MapSelPosOverlay(new ArrayList<>(), getResources().getDrawable(R.drawable.ic_pos_sel), null, this);
        overlay.setListener((lon, lat) -> {
            mMapView.getOverlays().remove(overlay);
            listener.locaton(lon, lat);
        });
        mMapView.getOverlays().add(overlay);
        Toast.makeText(this, "请在地图上点选位置", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the item as the MARKERITEM extra, which works because MarkerItem is Serializable; no
     * result is awaited.
     */
    private void openMarker(Class<?> activity, MarkerItem item) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("MARKERITEM", item);
        startActivity(intent);
    }

    /**
     * 本地采集点列表：详情、编辑、删除
     */
    private void InitLocalList() {
        mLocalList = findViewById(R.id.id_main_locallist);
        mLocalList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares mLocalMarkers, so the positions both listeners receive index the list
        // drawMarkers keeps.
        mLocalAdapter = new SwipeItemAdapter(this, mLocalMarkers);
        mLocalAdapter.setOnItemClickListener(new MarkerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                openMarker(CaptureInfoActivity.class, mLocalMarkers.get(position));
            }

            // Edit and delete come from the swipe menu.
            @Override
            public void onDelete(int position) {
            }

            @Override
            public void onEdit(int position) {
            }
        });
        // Edit opens EditCaptureExtActivity for a CODE_CAPTURE result; delete removes the row by
        // sid and redraws only when the DAO reports success.
        mLocalAdapter.setOnItemMenuClickListener((view, position) -> {
            if (view.getId() == R.id.tv_edit) {
                // A device POI is saved on the device again; the result redraws it as a capture's.
                Intent intent = new Intent(this, EditCaptureExtActivity.class);
                intent.putExtra("MARKERITEM", mLocalMarkers.get(position));
                intent.putExtra(EditCaptureExtActivity.KEY_LOCAL_VALUE, true);
                startActivityForResult(intent, CODE_CAPTURE);
            } else if (view.getId() == R.id.tv_delete && mMarkerDBDao.Delete(mLocalMarkers.get(position).getSid())) {
                drawMarkers();
            }
        });
        mLocalList.setAdapter(mLocalAdapter);
    }

    /**
     * 采集点标注和所有采集图层
     */
    private void drawAll() {
        // Markers first, then one layer per category from PubDef.getCatogrys, each rebuilt from
        // the database.
        drawMarkers();
        for (String category : PubDef.getCatogrys()) {
            drawLayer(category);
        }
    }

    /**
     * 服务器缓存和本地的采集点标注
     */
    private void drawMarkers() {
        // Both marker layers leave the map before being rebuilt; the service layer is always
        // added, the local one only through addUserLayer so its user-layer flag applies.
        mMapView.getOverlays().remove(mServiceMarkerLayer);
        mMapView.getOverlays().remove(mLocalMarkerLayer);
        mServiceMarkerLayer = getMarkerLayer(mMarkerDBDao.getServiceMarkerItems());
        mLocalMarkers.clear();
        mLocalMarkers.addAll(mMarkerDBDao.getMarkerItems());
        // The layer gets its own copy, so a tap's index still matches its items after
        // mLocalMarkers is refilled.
        mLocalMarkerLayer = getMarkerLayer(new ArrayList<>(mLocalMarkers));
        mMapView.getOverlays().add(mServiceMarkerLayer);
        addUserLayer(LOCAL_MARKERS, mLocalMarkerLayer);
        mLocalAdapter.notifyDataSetChanged();
        mMapView.invalidate();
    }

    /**
     * 采集图层：表中每条要素按 WKT 画成点、线或面
     */
    private void drawLayer(String category) {
        // The earlier layer of this category, if any, leaves the map first.
        mMapView.getOverlays().remove(mLayers.get(category));
        FolderOverlay layer = new FolderOverlay();
        layer.setName(category);
        for (CaptureItem item : mMarkerDBDao.getItems(category)) {
            String wkt = item.getWkt();
            Overlay shape;
            // WKT starting with POINT becomes a titled marker, LINESTRING a polyline, and any
            // other text is parsed as a polygon.
            if (wkt.startsWith("POINT")) {
                Marker marker = new Marker(mMapView);
                marker.setPosition(WktUtil.getPoint(wkt));
                marker.setTitle(item.getName());
                shape = marker;
            } else if (wkt.startsWith("LINESTRING")) {
                shape = WktUtil.getPolyline(wkt);
            } else {
                shape = WktUtil.getPolygon(wkt);
            }
            layer.add(shape);
        }
        // Stored before addUserLayer so getUserOverlay finds the new layer when the layer window
        // toggles it.
        mLayers.put(category, layer);
        addUserLayer(category, layer);
        mMapView.invalidate();
    }

    /** A tap on a marker shows the POI, a long press edits it. */
    private OverlayItemLayer getMarkerLayer(ArrayList<MarkerItem> markers) {
        // Items are built in the order of markers, so the index a gesture reports picks the same
        // MarkerItem.
        ArrayList<OverlayItem> items = new ArrayList<>();
        for (MarkerItem marker : markers) {
            items.add(new OverlayItem(marker.getName(), marker.getAddress(), new GeoPoint(marker.getLat(), marker.getLon())));
        }
        return new OverlayItemLayer(items, getResources().getDrawable(R.drawable.ic_loc_red),
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        openMarker(CaptureInfoActivity.class, markers.get(index));
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        openMarker(EditCaptureExtActivity.class, markers.get(index));
                        return true;
                    }
                }, this);
    }

    /**
     * 0 地图，1 我的
     */
    public void transFragment(int index) {
        // The user page is made on first use only; commitNow attaches it at once so
        // updateLoginInfo can run right after.
        if (index == 1 && mUserFragment == null) {
            mUserFragment = new UserFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.id_main_fragment, mUserFragment).commitNow();
            mUserFragment.updateLoginInfo();
        }
        // Index 0 shows the map; any other value shows the fragment container.
        mMapLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mFragmentLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }
}
