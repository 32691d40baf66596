// Stand-in for Android-PickerView (not served): written from the app's calls.
// Up to three wheels (NumberPickers); with setPicker the second and third follow the first.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final boolean[] cyclic;
    private final OnOptionsSelectListener listener;
    private List<T> items1, plain2, plain3;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private final int[] selected = new int[3];
    private NumberPicker[] wheels;

    public OptionsPickerView(Context context, String title, boolean[] cyclic, OnOptionsSelectListener listener) {
        super(context, title);
        this.cyclic = cyclic;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        linked2 = options2;
        linked3 = options3;
        plain2 = null;
        plain3 = null;
        setSelectOptions(0, 0, 0);
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        items1 = options1;
        plain2 = options2;
        plain3 = options3;
        linked2 = null;
        linked3 = null;
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        clamp();
        if (wheels != null) refreshWheels();
    }

    @Override
    public void returnData() {
        if (listener != null) listener.onOptionsSelect(selected[0], selected[1], selected[2], confirmView);
    }

    private List<?> column(int i) {
        if (i == 0) return items1;
        if (i == 1) {
            if (plain2 != null) return plain2;
            return linked2 == null || selected[0] >= linked2.size() ? null : linked2.get(selected[0]);
        }
        if (plain3 != null) return plain3;
        if (linked3 == null || selected[0] >= linked3.size()) return null;
        List<List<T>> byFirst = linked3.get(selected[0]);
        return byFirst == null || selected[1] >= byFirst.size() ? null : byFirst.get(selected[1]);
    }

    private void clamp() {
        for (int i = 0; i < 3; i++) {
            List<?> items = column(i);
            int size = items == null ? 0 : items.size();
            selected[i] = Math.max(0, Math.min(selected[i], size - 1));
        }
    }

    @Override
    protected View createWheels() {
        LinearLayout row = new LinearLayout(context);
        wheels = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            int column = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[column] = newVal;
                clamp();
                refreshWheels();
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    @Override
    protected void refreshWheels() {
        if (wheels == null) return;
        for (int i = 0; i < 3; i++) {
            List<?> items = column(i);
            int size = items == null ? 0 : items.size();
            String[] labels = new String[Math.max(1, size)];
            labels[0] = "";
            for (int k = 0; k < size; k++) labels[k] = String.valueOf(items.get(k));
            NumberPicker wheel = wheels[i];
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(labels.length - 1);
            wheel.setDisplayedValues(labels);
            wheel.setValue(selected[i]);
            wheel.setWrapSelectorWheel(cyclic[i]);
            wheel.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
