// Stand-in for com.bigkoo.pickerview (Android-PickerView), written from the app's calls: sets up the custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
