// Stand-in for com.contrarywind.interfaces.IPickerViewData (Android-PickerView), written from the app's calls:
// an item that gives the option picker its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
