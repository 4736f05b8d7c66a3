/*
 * Lists songs with their title and singer. It places a scene icon to the left of the singer text,
 * chosen from the song's scene id. Rows are recycled through a holder kept in each view's tag, and
 * the icon is rebuilt on every bind.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;

import java.util.List;

public class ShopListAdapter extends BaseAdapter{
    
    private Context context;
    
    private List<MusicMode> musicModeList;
    
    public ShopListAdapter(Context context,List<MusicMode> musicModes) {
        this.context = context;
        musicModeList = musicModes;
    }
    
    @Override
    public int getCount() {
        return musicModeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the MusicMode at the position, unlike getItemId, which returns the bare
        // position.
        return musicModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must lie within the list, because the fields of musicMode are read without
        // a null check.
        MusicMode musicMode = musicModeList != null && musicModeList.size() > 0 ? musicModeList
                .get(position): null;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_ringtone_list_item, null);
            holder.musicTitle =(TextView)convertView.findViewById(R.id.song_name);
            holder.musicSinger =(TextView)convertView.findViewById(R.id.song_swan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.musicTitle.setText(musicMode.getMusicTitle());
        holder.musicSinger.setText(musicMode.getSinger());
        
        Drawable drawable;
        // Ids map to icons as 1 standard, 2 no_disturbance, 3 travel, 4 meeting, 5 sport, and any
        // other id general. getSceneId must not be null, because equals is called on it.
        if(musicMode.getSceneId().equals("1")){
            drawable =context.getResources().getDrawable(R.drawable.standard);
        }else if(musicMode.getSceneId().equals("4")){
            drawable = context.getResources().getDrawable(R.drawable.meeting);
        }else if(musicMode.getSceneId().equals("2")){
            drawable = context.getResources().getDrawable(R.drawable.no_disturbance);
        }else if(musicMode.getSceneId().equals("3")){
            drawable = context.getResources().getDrawable(R.drawable.travel);
        }else if(musicMode.getSceneId().equals("5")){
            drawable = context.getResources().getDrawable(R.drawable.sport);
        }else{
            drawable = context.getResources().getDrawable(R.drawable.general);
        }
        // setCompoundDrawables draws only within the bounds that are already set, so the bounds
        // are given the drawable's minimum size first.
        drawable.setBounds(0, 0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.musicSinger.setCompoundDrawables(drawable, null, null, null);
        
        return convertView;
    }
    
    private static final class ViewHolder{
        private TextView musicTitle;
        private TextView musicSinger;
    }

}
