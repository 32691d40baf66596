/*
 * Shows a three-level province, city and area picker, loaded from the AllCity.txt asset with Gson.
 * The chosen names are passed to a callback as a single "province-city-area" string. One shared
 * instance, created by the lazy holder class, keeps the three option lists. getAllCity fills these
 * lists and the selection listener reads them by the same indices. Each getAllCity call builds a
 * new picker, reloads the lists and shows the picker.
 */
package com.quanonor.bsuw.util;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.quanonor.bsuw.home.model.city.AllAreaBean;
import com.quanonor.bsuw.home.model.city.CityListBean;
import com.quanonor.bsuw.home.model.city.ProvinceBean;
import com.quanonor.bsuw.home.model.city.ProvinceListBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CityUtils {
    OptionsPickerView optionsPickerView;
    /**
     * options1Items[i] is a province name. options2Items[i] lists that province's cities, and
     * options3Items[i][j] lists the areas of city j in province i.
     */
    ArrayList<String> options1Items = new ArrayList<>();
    ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    public interface CityNameInterface{
       void getCityName(String cityName);
    }
    public static CityUtils getInstance() {
        return CityHelper.INSTANCE;
    }
    private static class CityHelper {
        /**
         * The holder class is loaded on the first getInstance call, which creates the one shared
         * instance.
         */
        private static CityUtils INSTANCE=new CityUtils();
    }
      public void getAllCity(Context context,CityNameInterface cityNameInterface){
        optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Example: picking indices (0, 1, 2) joins province 0, city 1 of province 0, and
                // area 2 of that city, separated by "-".
                String name = options1Items.get(options1) + "-" +options2Items.get(options1).get(option2)+ "-" + options3Items.get(options1).get(option2).get(options3);
                optionsPickerView.dismiss();
                cityNameInterface.getCityName(name);

            }
        }).setTitleText("选择地域").setCyclic(false, false, false).build();
        try {
            InputStream inputStream = context.getAssets().open("AllCity.txt");
            // The buffer is sized by available() and filled with one read call. new String(buffer)
            // decodes it with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String jsonString = new String(buffer);
            Gson gson = new Gson();
            AllAreaBean bean = gson.fromJson(jsonString,AllAreaBean.class);
            // The lists live on the shared instance, so without clearing them a second call would
            // append every province again.
            options1Items.clear();
            options2Items.clear();
            options3Items.clear();
            for (int i = 0; i < bean.getProvince().size(); i++) {
                ProvinceBean provinceBean = new ProvinceBean();
                provinceBean.setId(i);
                provinceBean.setName(bean.getProvince().get(i).getName());
                options1Items.add(bean.getProvince().get(i).getName());
                ArrayList<ArrayList<String>> optionItem3=new ArrayList<>();
                ArrayList<String> optionItem2=new ArrayList<>();
                for (int j = 0; j < bean.getProvince().get(i).getCity().size(); j++) {
                    optionItem2.add(bean.getProvince().get(i).getCity().get(j).getName());
                    // The cast needs getArea() to hold an ArrayList at runtime. The area list is
                    // stored at the same index j as its city name.
                    optionItem3.add((ArrayList<String>) bean.getProvince().get(i).getCity().get(j).getArea());
                }
                options3Items.add(optionItem3);
                options2Items.add(optionItem2);
            }
            // The picker is shown only after all three lists are filled. If the asset read throws
            // IOException, the picker is built but never shown.
            optionsPickerView.setPicker(options1Items,options2Items,options3Items);
            optionsPickerView.show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
