package com.quanonor.bsuw.V3util;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择（两级），选中后回传省ID、市ID和“省-市”名称；数据来自 assets/AllCity.txt
 */
public class ProvinceCityUtils {

    public interface CityNameInterface {
        void getProvinceID(int provinceID);

        void getCityName(String cityName);

        void getCityID(int cityID);
    }

    /** assets/AllCity.txt：省（id、name、city）与市（id、name） */
    private static class Area {
        List<Province> province;
    }

    private static class Province {
        int id;
        String name;
        List<City> city;
    }

    private static class City {
        int id;
        String name;
    }

    private static final ProvinceCityUtils INSTANCE = new ProvinceCityUtils();
    private Area area;

    public static ProvinceCityUtils getInstance() {
        return INSTANCE;
    }

    public void getAllCity(Context context, CityNameInterface cityNameInterface) {
        Area bean = load(context);
        if (bean == null) {
            return;
        }
        List<String> provinces = new ArrayList<>();
        List<List<String>> cities = new ArrayList<>();
        for (Province province : bean.province) {
            provinces.add(province.name);
            List<String> names = new ArrayList<>();
            for (City city : province.city) {
                names.add(city.name);
            }
            cities.add(names);
        }
        OptionsPickerView<String> picker = new OptionsPickerBuilder(context, (options1, options2, options3, v) -> {
            Province province = bean.province.get(options1);
            City city = province.city.get(options2);
            cityNameInterface.getProvinceID(province.id);
            cityNameInterface.getCityID(city.id);
            cityNameInterface.getCityName(province.name.equals(city.name) ? city.name : province.name + "-" + city.name);
        }).setTitleText("选择地区").setCyclic(false, false, false).build();
        picker.setPicker(provinces, cities, null);
        picker.show();
    }

    private Area load(Context context) {
        if (area == null) {
            try (InputStream in = context.getAssets().open("AllCity.txt")) {
                byte[] buffer = new byte[in.available()];
                int read = in.read(buffer);
                area = new Gson().fromJson(new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8), Area.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return area;
    }
}
