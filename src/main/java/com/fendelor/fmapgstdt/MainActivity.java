package com.fendelor.fmapgstdt;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystemWebLL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * 主界面：天地图底图和功能按钮
 */
public class MainActivity extends AppCompatActivity {

    private static final int CODE_LOGIN = 100;
    private static final int CODE_PERMISSIONS = 101;

    private MapView mMapView;
    private View mMapLayout;
    private View mFragmentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTileSystem is static: it is set before the MapView and its overlays are made.
        MapView.setTileSystem(new TileSystemWebLL());
        setContentView(R.layout.activity_main);
        mMapLayout = findViewById(R.id.id_main_maplayout);
        mFragmentLayout = findViewById(R.id.id_main_fragment);
        mMapView = findViewById(R.id.id_main_mapview);
        mMapView.setMaxZoomLevel(18d);
        mMapView.setMinZoomLevel(1d);
        mMapView.getController().setZoom(8d);
        mMapView.setMultiTouchControls(true);
        mMapView.getController().setCenter(new GeoPoint(36.06, 103.83));
        InitTileSources();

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
        return new OnlineTileSourceBase("TDT" + layer, 1, 18, 256, "", new String[]{"http://t0.tianditu.gov.cn/DataServer?T=" + layer}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                return getBaseUrl()
                        + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex)
                        + "&L=" + MapTileIndex.getZoom(pMapTileIndex) + "&tk=YOUR_TIANDITU_KEY";
            }
        };
    }

    private void InitTileSources() {
        // The vector base is the view's own source; its annotation draws above it.
        mMapView.setTileSource(getTdtSource("vec_c"));
        mMapView.getOverlayManager().add(new TilesOverlay(new MapTileProviderBasic(this, getTdtSource("cva_c")), this));
    }

    /**
     * 0 地图
     */
    public void transFragment(int index) {
        mMapLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mFragmentLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }
}
