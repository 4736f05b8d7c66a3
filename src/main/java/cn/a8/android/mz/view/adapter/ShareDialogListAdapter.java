/*
 * Lists the share choices, pairing each title from the share_lsit string array with the icon at
 * the same index in shareImg. The count follows the string array, and every position indexes both
 * arrays. The array must therefore not be longer than shareImg's three entries.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a8.android.mz.R;

public class ShareDialogListAdapter extends BaseAdapter{
    
    private Context context;
    
    private String[] shareTitle;
    
    /**
     * Icons in the same order as the titles in the string resource.
     */
    private int[] shareImg = new int[]{R.drawable.sms_icon,R.drawable.pyq_icon,R.drawable.weixin_icon};
    
    public  ShareDialogListAdapter(Context context) {
        this.context = context;
        // The titles are read once, at construction.
        shareTitle = context.getResources().getStringArray(R.array.share_lsit);
    }
    
    @Override
    public int getCount() {
        return shareTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return shareTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.share_dialog_list_item, null);
            holder.shareTitle =(TextView)convertView.findViewById(R.id.share_title);
            holder.shareImg =(ImageView)convertView.findViewById(R.id.share_image);
            
            convertView.setTag(holder);
        } else {
            // Reuses the holder that was stored in the view's tag when the view was built.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.shareTitle.setText(shareTitle[position]);
        holder.shareImg.setImageResource(shareImg[position]);
        return convertView;
    }
    
    private static final class ViewHolder{
        private TextView shareTitle;
        private ImageView shareImg;
    }

}
