/*
 * Base list adapter that keeps its rows in one ArrayList it owns. addItem appends and tells the
 * view to refresh, getCount and getItem read the list, and the position serves as the id.
 * Subclasses supply getView using inflater or activity.
 */
package cn.gartatia.video.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over an ArrayList; subclasses inflate their own rows in getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected final Activity activity;
    protected final LayoutInflater inflater;
    /**
     * This is the same object as inflater; both fields point at the activity's layout inflater.
     */
    protected final LayoutInflater mInflater;
    protected final List<T> list = new ArrayList<T>();

    public ArrayListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.mInflater = inflater;
    }

    public void addItem(List<T> items) {
        // A null list adds nothing, but the view is still told to refresh.
        if (items != null) list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
