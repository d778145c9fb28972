/*
 * Builds the dialog only when show is called: three Spinners filled from the province tree, with
 * each lower level refilled when a higher one changes to another item. The preset names are
 * selected where they match, and the first entry is selected otherwise. An empty level shows a
 * single blank entry, so OK hands an empty string for it.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPicker's AddressPicker, which no registry here serves: a dialog of three
 * linked lists (province, city, county) over the given tree; OK hands the three names picked to
 * the listener. Only the members the app calls.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }

    public static class Area {
        private String areaId = "";
        private String areaName = "";

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class Province extends Area {
        private ArrayList<City> cities = new ArrayList<>();

        public ArrayList<City> getCities() {
            return cities;
        }

        public void setCities(ArrayList<City> cities) {
            this.cities = cities;
        }
    }

    public static class City extends Area {
        private ArrayList<County> counties = new ArrayList<>();

        public ArrayList<County> getCounties() {
            return counties;
        }

        public void setCounties(ArrayList<County> counties) {
            this.counties = counties;
        }
    }

    public static class County extends Area {
    }

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Spinner provinceWheel = new Spinner(activity);
        Spinner cityWheel = new Spinner(activity);
        Spinner countyWheel = new Spinner(activity);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.VERTICAL);
        wheels.addView(provinceWheel);
        wheels.addView(cityWheel);
        wheels.addView(countyWheel);
        fill(provinceWheel, provinces, selectedProvince);
        fill(cityWheel, cities(provinceWheel), selectedCity);
        fill(countyWheel, counties(provinceWheel, cityWheel), selectedCounty);
        provinceWheel.setOnItemSelectedListener(new OnSelected(() -> {
            fill(cityWheel, cities(provinceWheel), selectedCity);
            fill(countyWheel, counties(provinceWheel, cityWheel), selectedCounty);
        }));
        cityWheel.setOnItemSelectedListener(new OnSelected(() -> fill(countyWheel, counties(provinceWheel, cityWheel), selectedCounty)));
        new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        listener.onAddressPicked(name(provinceWheel), name(cityWheel), name(countyWheel));
                    }
                })
                .show();
    }

    private List<City> cities(Spinner provinceWheel) {
        int p = provinceWheel.getSelectedItemPosition();
        return p < 0 || p >= provinces.size() ? new ArrayList<>() : provinces.get(p).getCities();
    }

    private List<County> counties(Spinner provinceWheel, Spinner cityWheel) {
        List<City> cities = cities(provinceWheel);
        int c = cityWheel.getSelectedItemPosition();
        return c < 0 || c >= cities.size() ? new ArrayList<>() : cities.get(c).getCounties();
    }

    /** Shows the names of a level (a single blank when it is empty) and selects the given one. */
    private void fill(Spinner wheel, List<? extends Area> areas, String selected) {
        String[] names = new String[Math.max(1, areas.size())];
        names[0] = "";
        int index = 0;
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getAreaName();
            if (names[i].equals(selected)) {
                index = i;
            }
        }
        wheel.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
        wheel.setSelection(index);
    }

    private static String name(Spinner wheel) {
        return (String) wheel.getSelectedItem();
    }

    /** Refills the levels below when the user picks another item. */
    private static final class OnSelected implements AdapterView.OnItemSelectedListener {
        private final Runnable refill;
        private int position = -1;

        OnSelected(Runnable refill) {
            this.refill = refill;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (this.position >= 0 && this.position != position) {
                refill.run();
            }
            this.position = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
