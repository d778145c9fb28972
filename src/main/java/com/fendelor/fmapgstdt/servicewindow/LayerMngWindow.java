/*
 * Popup panel for choosing one of three base maps and for turning layers on or off in three
 * groups: service layers, web service layers and user layers. The constructor sizes the popup from
 * the display, then builds views and adapters in InitContentView, then wires them in
 * InitViewListener. Row taps flip the enable flag on the shared item list, refresh that list and
 * then pass the row position to the caller's listener. The base map buttons send a PubDef code to
 * the service listener instead, unless a flag set from outside blocks them. The group headers act
 * as an accordion.
 */
package com.fendelor.fmapgstdt.servicewindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fendelor.fmapgstdt.MainActivity;
import com.fendelor.fmapgstdt.PubDef;
import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.utils.DensityUtil;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

public class LayerMngWindow extends PopupWindow {
    private Context context;
    private MapView mapView;
    private ArrayList<LayerServiceItem> lrys;
    private ArrayList<LayerWebServiceItem> webServicelrys;
    private ArrayList<LayerUserItem> userlrys;
    private LinearLayout vecButton;
    private LinearLayout imgButton;
    private LinearLayout terButton;

    private ImageView vecButtoniv;
    private ImageView imgButtoniv;
    private ImageView terButtoniv;
    private ListView lrysView;

    private ListView webServicelrysView;
    private ListView userlrysView;

    private LayerAdapter layerAdapter;
    private LayerWebServiceAdapter webServicelayerAdapter;
    private LayerUserAdapter userlayerAdapter;

    /**
     * Receives both service row positions and base map codes.
     */
    private OnlryClickListener mlistener;
    /**
     * Receives only web service row positions.
     */
    private OnlryClickListener mWebServicelistener;
    private OnUserlryClickListener userlistener;
    /**
     * While true, the three base map buttons show a toast and change neither the highlight nor the
     * layer.
     */
    private boolean mbDispalyMultimeImage = false;

    /**
     * 切换Layers
     */
    public interface OnlryClickListener {
        public void OnClick(int pos);
    }

    /**
     * 用户自定义图层
     */
    public interface OnUserlryClickListener {
        public void OnClick(int pos);
        public void OnRemove(int pos);
    }

    public void setDispalyMultimeImage(boolean mbDispalyMultimeImage) {
        this.mbDispalyMultimeImage = mbDispalyMultimeImage;
    }

    public LayerMngWindow(
            Context vcontext,
            MapView vMapView,
            ArrayList<LayerServiceItem> lys,
            OnlryClickListener layerlistener,
            ArrayList<LayerWebServiceItem> wms_wmts_lys,
            OnlryClickListener wms_wmts_layerlistener,
            ArrayList<LayerUserItem> ulys,
            OnUserlryClickListener ulayerlistener
    ) {
        super(vcontext);
        context = vcontext;
        lrys = lys;
        mapView = vMapView;
        mlistener = layerlistener;
        webServicelrys = wms_wmts_lys;
        mWebServicelistener = wms_wmts_layerlistener;
        userlrys = ulys;
        userlistener = ulayerlistener;

        LayoutInflater inflater = (LayoutInflater) vcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_maplrymng, null);
        this.setContentView(contentView);
        // The context must be a MainActivity; any other context fails this cast with a
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) vcontext;
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is two thirds of the display width, e.g. 720 px on a 1080 px wide display. Height
        // leaves 128 dp free: if dp2px gives 384 px for that, a 2340 px tall display gets a 1956
        // px tall popup.
        this.setWidth(dm.widthPixels*2/3);
        this.setHeight(dm.heightPixels-DensityUtil.dp2px(vcontext,128));
        // Lets the popup extend past the screen edges instead of being pushed back inside them.
        this.setClippingEnabled(false);
        this.setBackgroundDrawable(vcontext.getResources().getDrawable(R.drawable.shape_menu_bg));
        // 设置可触
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        // A soft keyboard may open over the popup, and the window pans instead of resizing.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come first: InitViewListener dereferences the buttons and adapters created here and
        // would throw NullPointerException otherwise.
        InitContentView(contentView);
        InitViewListener();
    }

    /**
     * Swaps the list that the service row toggle handler indexes into, then asks the service
     * adapter to redraw.
     */
    public void setServiceItems(ArrayList<LayerServiceItem> LryLists){
        this.lrys = LryLists;
        if(layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    /***
     * 按钮事件点击
     */
    private void InitViewListener() {
        vecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before any highlight change, so a blocked tap leaves the current base
                // map and its highlight as they were.
                if(mbDispalyMultimeImage)
                {
                    Toast.makeText(context,"请在多时相功能关闭时切换",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The highlight is exclusive: the chosen icon gets the main color background and
                // the other two are cleared.
                vecButtoniv.setBackgroundColor(context.getResources().getColor(R.color.color_main));
                imgButtoniv.setBackground(null);
                terButtoniv.setBackground(null);
                if(mlistener != null){
                    // The base layer codes go to the same listener that gets row positions from
                    // the service list. The handler can tell them apart only while that list has
                    // fewer rows than the smallest code.
                    mlistener.OnClick(PubDef.CODE_BASELAYER_VECTOR);
                }
            }
        });

        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the vector button, sending the image code.
                if(mbDispalyMultimeImage)
                {
                    Toast.makeText(context,"请在多时相功能关闭时切换",Toast.LENGTH_SHORT).show();
                    return;
                }
                imgButtoniv.setBackgroundColor(context.getResources().getColor(R.color.color_main));
                vecButtoniv.setBackground(null);
                terButtoniv.setBackground(null);
                if(mlistener != null){
                    mlistener.OnClick(PubDef.CODE_BASELAYER_IMAGE);
                }
            }
        });

        terButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the vector button, sending the terrain code.
                if(mbDispalyMultimeImage)
                {
                    Toast.makeText(context,"请在多时相功能关闭时切换",Toast.LENGTH_SHORT).show();
                    return;
                }
                terButtoniv.setBackgroundColor(context.getResources().getColor(R.color.color_main));
                vecButtoniv.setBackground(null);
                imgButtoniv.setBackground(null);
                if(mlistener != null){
                    mlistener.OnClick(PubDef.CODE_BASELAYER_TERRAIN);
                }
            }
        });

        /**
         * 设置图层可见
         */
        layerAdapter.setOnSelectListener(new LayerAdapter.OnSelectListener() {
            @Override
            public void Select(int position) {
                // The flag is flipped before the listener runs, so the listener sees the new
                // state. notifyDataSetChanged makes the row redraw its checkbox icon.
                if(lrys.get(position).isEnable()){
                    lrys.get(position).setEnable(false);
                } else {
                    lrys.get(position).setEnable(true);
                }
                layerAdapter.notifyDataSetChanged();
                if(mlistener != null) {
                    mlistener.OnClick(position);
                }
            }
        });

        webServicelayerAdapter.setOnSelectListener(new LayerWebServiceAdapter.OnSelectListener() {
            @Override
            public void Select(int position) {
                // Same toggle, refresh and report sequence for web service rows, sent to the web
                // service listener.
                if (webServicelrys.get(position).isEnable()) {
                    webServicelrys.get(position).setEnable(false);
                } else {
                    webServicelrys.get(position).setEnable(true);
                }
                webServicelayerAdapter.notifyDataSetChanged();
                if (mWebServicelistener != null) {
                    mWebServicelistener.OnClick(position);
                }
            }
        });

        userlayerAdapter.setOnSelectListener(new LayerUserAdapter.OnSelectListener() {
            @Override
            public void Select(int position) {
                // User row toggles report through OnClick, while removals below go through
                // OnRemove of the same listener.
                if (userlrys.get(position).isEnable()) {
                    userlrys.get(position).setEnable(false);
                } else {
                    userlrys.get(position).setEnable(true);
                }
                userlayerAdapter.notifyDataSetChanged();
                if (userlistener != null) {
                    userlistener.OnClick(position);
                }
            }
        });

        userlayerAdapter.setOnReomoveListener(new LayerUserAdapter.OnRemoveListener(){

            @Override
            public void Remove(int position) {
                if (userlistener != null) {
                    // This only forwards the position: userlrys is not changed and the adapter is
                    // not refreshed here.
                    userlistener.OnRemove(position);
                }
            }
        });
    }

    /**
     * 初始化界面对象
     * @param view
     */
    private void InitContentView(View view) {
        // Each view must exist in layout_maplrymng, because the listener setup later uses these
        // fields with no null checks.
        vecButton = view.findViewById(R.id.id_layer_vec);
        imgButton = view.findViewById(R.id.id_layer_img);
        terButton = view.findViewById(R.id.id_layer_ter);

        vecButtoniv = view.findViewById(R.id.id_layer_vec_img);
        imgButtoniv = view.findViewById(R.id.id_layer_img_img);
        terButtoniv = view.findViewById(R.id.id_layer_ter_img);

        lrysView = view.findViewById(R.id.id_layer_service_list);
        // At construction each adapter gets the same list object the window holds, so the flags
        // the handlers flip are the ones the rows draw.
        layerAdapter = new LayerAdapter(context, lrys);
        lrysView.setAdapter(layerAdapter);
        serviceLayersOnOff = view.findViewById(R.id.id_layer_service_onoff);
        serviceLayersLayout = view.findViewById(R.id.id_layer_service_layout);
        webServiceLayersOnOff = view.findViewById(R.id.id_layer_webservice_onoff);
        webServiceLayersLayout = view.findViewById(R.id.id_layer_webservice_layout);
        userLayersOnOff = view.findViewById(R.id.id_layer_user_onoff);
        userLayersLayout = view.findViewById(R.id.id_layer_user_layout);
        // mOnOffListener is set by a field initializer, which Java runs before the constructor
        // body, so it is already non-null when these calls run.
        serviceLayersOnOff.setOnClickListener(mOnOffListener);
        webServiceLayersOnOff.setOnClickListener(mOnOffListener);
        userLayersOnOff.setOnClickListener(mOnOffListener);

        webServicelrysView = view.findViewById(R.id.id_layer_webservice_list);
        webServicelayerAdapter = new LayerWebServiceAdapter(context, webServicelrys);
        webServicelrysView.setAdapter(webServicelayerAdapter);

        userlrysView = view.findViewById(R.id.id_layer_user_list);
        userlayerAdapter = new LayerUserAdapter(context, userlrys);
        userlrysView.setAdapter(userlayerAdapter);
    }

    /**
     * 各图层分组的展开开关与布局
     */
    LinearLayout serviceLayersOnOff;
    LinearLayout serviceLayersLayout;
    LinearLayout webServiceLayersOnOff;
    LinearLayout webServiceLayersLayout;
    LinearLayout userLayersOnOff;
    LinearLayout userLayersLayout;
    /**
     * Opening a group hides the other two, while closing a group leaves the others as they are.
     * For example, with service layers open, tapping the user header shows user layers and hides
     * service and web service layers.
     */
    View.OnClickListener mOnOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id other than the three headers matches no case and changes nothing.
            switch (v.getId()){
                case R.id.id_layer_service_onoff:
                    if(serviceLayersLayout.getVisibility()==View.VISIBLE) {
                        serviceLayersLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        serviceLayersLayout.setVisibility(LinearLayout.VISIBLE);
                        webServiceLayersLayout.setVisibility(LinearLayout.GONE);
                        userLayersLayout.setVisibility(LinearLayout.GONE);
                    }
                    break;
                case R.id.id_layer_webservice_onoff:
                    if(webServiceLayersLayout.getVisibility()==View.VISIBLE) {
                        webServiceLayersLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        webServiceLayersLayout.setVisibility(LinearLayout.VISIBLE);
                        serviceLayersLayout.setVisibility(LinearLayout.GONE);
                        userLayersLayout.setVisibility(LinearLayout.GONE);
                    }
                    break;
                case R.id.id_layer_user_onoff:
                    if(userLayersLayout.getVisibility()==View.VISIBLE) {
                        userLayersLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        userLayersLayout.setVisibility(LinearLayout.VISIBLE);
                        webServiceLayersLayout.setVisibility(LinearLayout.GONE);
                        serviceLayersLayout.setVisibility(LinearLayout.GONE);
                    }
                    break;
            }
        }
    };
}
