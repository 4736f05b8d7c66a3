/*
 * Fills a grid cell for each album with its title, singer and cover picture. The cover is loaded
 * from its URL at a size picked from the screen width that RingtoneApplication.instance holds.
 * Cells without a URL show a default icon instead. Views are recycled through a holder kept in
 * each view's tag.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.model.Album;

import com.github.droidfu.widgets.WebImageView;

import java.util.List;

public class ShopAlbumGridAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Album> albums;

    public ShopAlbumGridAdapter(Context c, List<Album> albums) {
        context = c;
        this.albums = albums;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Album.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must lie within the list, because the fields of album are read without a
        // null check.
        final Album album = albums != null && albums.size() > 0 ? albums
                .get(position) : null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shop_album_grid_row, null);
            holder.webImageView = (WebImageView) convertView
                    .findViewById(R.id.album_image);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.album_song_title);
            holder.singerView = (TextView) convertView
                    .findViewById(R.id.album_song_singer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(album.getAlbumTitle());
        holder.singerView.setText(album.getAlbumSinger());
        // Without a non-empty URL the cell shows the layout's default picture.
        if(album.getAlbumImageUrl()!=null&&!"".equals(album.getAlbumImageUrl())){
            holder.webImageView.setImageUrl(album.getAlbumImageUrl());
            // Each size is about 11/48 of the screen width, so 480 gives 110 and 720 gives 165
            // (320 gives 73.3, rounded to 74). Widths that are not listed keep the 110 default.
            int width = 110;
            int height =110;
            if(RingtoneApplication.instance.screenWidth==240){
                width = 55;
                height =55;
            }else if(RingtoneApplication.instance.screenWidth==320){
                width = 74;
                height =74;
            }else if(RingtoneApplication.instance.screenWidth==480){
                width = 110;
                height =110; 
            }else if(RingtoneApplication.instance.screenWidth==720){
                width = 165;
                height =165; 
            }
            // The display size is set before loadImage, so the load uses it.
            holder.webImageView.setImageViewWidthAHeight(width, height);
            holder.webImageView.loadImage();
        } else {
            // Drops a URL that a reused cell may still carry from an earlier album.
            holder.webImageView.setImageUrl(null);
            holder.webImageView.setImageResource(R.drawable.shop_default_icon);
        }
        return convertView;
    }

    private static final class ViewHolder {

        private WebImageView webImageView;

        private TextView titleView;

        private TextView singerView;

    }

}
