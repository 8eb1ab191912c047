// Stand-in for com.bigkoo.pickerview (Android-PickerView), written from the app's calls: a one- or three-level
// option picker shown as a bottom dialog. The app's layout holds FrameLayouts options1..options3, each of which
// gets a wheel; a change of a wheel sets the wheels after it to their first item. returnData hands back the indexes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OnOptionsSelectListener listener;
    private final int selectOption;
    private final View root;
    private final Dialog dialog;
    private final Wheel[] wheels = new Wheel[3];
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes, CustomListener custom,
                             float lineSpacing, int dividerColor, int textColorCenter, Typeface typeface,
                             int textSizeSp, int selectOption) {
        this.listener = listener;
        this.selectOption = selectOption;
        root = LayoutInflater.from(context).inflate(layoutRes, null);
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
        int[] ids = {R.id.options1, R.id.options2, R.id.options3};
        for (int i = 0; i < 3; i++) {
            wheels[i] = new Wheel(context, textPx, lineSpacing, textColorCenter, dividerColor, typeface);
            ((ViewGroup) root.findViewById(ids[i])).addView(wheels[i],
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        wheels[0].listener = new Wheel.Listener() {
            @Override
            public void onSelected(int index) {
                fill(1);
            }
        };
        wheels[1].listener = new Wheel.Listener() {
            @Override
            public void onSelected(int index) {
                fill(2);
            }
        };
        if (custom != null) custom.customLayout(root);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** One wheel. */
    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** Three linked wheels: options2Items.get(i) belongs to item i of the first wheel, and so on. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        items2 = options2Items;
        items3 = options3Items;
        ((View) wheels[1].getParent()).setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        ((View) wheels[2].getParent()).setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        wheels[0].setItems(texts(options1Items), selectOption);
        fill(1);
    }

    /** Hands the selected indexes (0 for a wheel not in use) to the listener. */
    public void returnData() {
        listener.onOptionsSelect(wheels[0].getSelected(), wheels[1].getSelected(), wheels[2].getSelected(), root);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Refills the wheel at level (1 or 2) and the ones after it from the choices before it. */
    private void fill(int level) {
        int a = wheels[0].getSelected();
        if (level == 1) {
            wheels[1].setItems(items2 == null || a >= items2.size() ? null : texts(items2.get(a)), 0);
        }
        int b = wheels[1].getSelected();
        boolean has3 = items3 != null && a < items3.size() && b < items3.get(a).size();
        wheels[2].setItems(has3 ? texts(items3.get(a).get(b)) : null, 0);
    }

    private static List<String> texts(List<?> items) {
        if (items == null) return Collections.emptyList();
        List<String> texts = new ArrayList<>(items.size());
        for (Object o : items) {
            texts.add(o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o));
        }
        return texts;
    }
}
