package com.pellelix.mall.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.List;

/**
 * Texts for a WheelView: String.valueOf of each list item, drawn at the text size given in sp.
 */
public class ListWheelAdapter<T> {

    private final DataSetObservable observable = new DataSetObservable();
    private List<T> dataList;
    private int textSize = 18;

    public ListWheelAdapter(Context context, List<T> dataList) {
        this.dataList = dataList;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        observable.notifyChanged();
    }

    public int getTextSize() {
        return textSize;
    }

    /** Replaces the items and redraws the wheels showing this adapter. */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        observable.notifyChanged();
    }

    public int getItemsCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public String getItemText(int index) {
        return String.valueOf(dataList.get(index));
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
