/*
 * A drop-down popup list of icons built from an int array of pairs: the even element is the item
 * value returned by getItem, and the odd element is the drawable resource shown in that row. The
 * constructor inflates the list, attaches PopAdapter and sizes the PopupWindow from the menu
 * background drawable. Callers attach a click listener, then showAsDropDown and dismiss.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.a8.android.mz.R;

import java.util.ArrayList;

public class PopMenu {
    private ArrayList<String> itemList;
    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;

    /**
     * Interleaved value/icon pairs. For example, {a, iconA, b, iconB} yields two rows whose icons
     * are iconA and iconB.
     */
    private int[] moreMenuItems;

    public PopMenu(Context context, int[] items) {
        this.context = context;
        itemList = new ArrayList<String>();

        moreMenuItems = items;

        // 列表布局
        View v = LayoutInflater.from(context).inflate(R.layout.more_home_list, null);
        listView = (ListView) v.findViewById(R.id.more_menu_list);
        listView.setAdapter(new PopAdapter());

        // 弹窗
        popupWindow = new PopupWindow(v, context.getResources().getDrawable(
                R.drawable.more_menu_bg).getMinimumWidth(), context.getResources()
                .getDrawable(R.drawable.more_menu_bg).getMinimumHeight());
        // The window gets a background drawable, which PopupWindow needs for outside touches to
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void addItems(String[] items) {
        for (String s : items)
            itemList.add(s);
    }

    public void addItem(String item) {
        itemList.add(item);
    }

    public void showAsDropDown(View parent) {
        popupWindow.showAsDropDown(parent, context.getResources().getDimensionPixelSize(R.dimen.mome_menu_xoff),
                context.getResources().getDimensionPixelSize(R.dimen.mome_menu_yoff));
        // These flags are set after the window is shown, so update() is what applies them to the
        // open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    final class PopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Integer halving: an odd-length array drops its final unpaired element.
            return moreMenuItems.length >> 1;
        }

        @Override
        public Object getItem(int position) {
            return moreMenuItems[position << 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.more_home_item, null);
            ImageView icon = (ImageView)v.findViewById(R.id.info_text);
            // Row n uses element 2n+1. A fresh row is inflated on every call, and convertView is
            // not reused.
            Drawable drawable = context.getResources().getDrawable(moreMenuItems[(position << 1) + 1]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
  
            icon.setImageDrawable(drawable);
            return v;
        }
    }
}
