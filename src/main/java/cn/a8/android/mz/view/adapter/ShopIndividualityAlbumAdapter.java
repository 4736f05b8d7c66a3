/*
 * Shows one wide banner picture per album, loaded from its URL at a size picked from the screen
 * width. An album without a URL gets a default picture instead. Recycled rows reuse a holder
 * stored in each view's tag.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.model.Album;

import com.github.droidfu.widgets.WebImageView;

import java.util.List;

public class ShopIndividualityAlbumAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Album> albums;

    public ShopIndividualityAlbumAdapter(Context c, List<Album> albums) {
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
        final Album album = albums != null && albums.size() > 0 ? albums
                .get(position) : null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shop_individuality_list_item, null);
            holder.webImageView = (WebImageView) convertView
                    .findViewById(R.id.individuality_album_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Without a non-empty URL the cell shows the layout's default picture.
        if(album.getAlbumImageUrl()!=null&&!"".equals(album.getAlbumImageUrl())){
            holder.webImageView.setImageUrl(album.getAlbumImageUrl());
            // The banner is about 3.1 wide for each 1 high, with the height near a 4.8th of the
            // screen width. For example, 480 gives 309 by 100 and 720 gives 464 by 150. Widths
            // that are not listed keep 300 by 100.
            int width = 300;
            int height =100;
            if(RingtoneApplication.instance.screenWidth==240){
                width = 155;
                height =50;
            }else if(RingtoneApplication.instance.screenWidth==320){
                width = 206;
                height =67;
            }else if(RingtoneApplication.instance.screenWidth==480){
                width = 309;
                height =100;
            }else if(RingtoneApplication.instance.screenWidth==720){
                width = 464;
                height =150;
            }
            // The display size is set before loadImage, so the load uses it.
            holder.webImageView.setImageViewWidthAHeight(width, height);
            holder.webImageView.loadImage();
        } else {
            // Drops a URL that a reused row may still carry before the default picture is shown.
            holder.webImageView.setImageUrl(null);
            holder.webImageView.setImageResource(R.drawable.individuality_default_picture);
        }
        return convertView;
    }

    private static final class ViewHolder {
        private WebImageView webImageView;
    }

}
