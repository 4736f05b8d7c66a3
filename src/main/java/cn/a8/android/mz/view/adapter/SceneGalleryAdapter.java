/*
 * Feeds a gallery of songs and adds one trailing "add song" cell after the last song. getView
 * fills each song cell with its title and image URL, starts the image load, and hooks the play
 * button to the registered OnPlayButtonListener. A tap records the position in selectedIndex and
 * sets playFlag, and later getView calls use these to draw that row with the stop icon. Every
 * bound holder is remembered by position, so setSelectedItemState can gray out or restore all
 * bound rows and the add cell together. addItem, addItems and clear change the shared list in
 * place and notify no observers.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;

import java.util.ArrayList;
import java.util.List;

public class SceneGalleryAdapter extends BaseAdapter {

    /**
     * Receives every play-button tap. It is set through setOnPlayButtonListener and must be
     * non-null before any tap, because the click handler calls it directly.
     */
    private OnPlayButtonListener OnPlayButtonListener;

    private Context context;

    private LayoutInflater inflater;

    private List<MusicMode> musicModes;

    /**
     * Becomes true on a play tap and can be changed through setPlayFlag. Together with
     * selectedIndex it picks the single row that getView draws with the stop icon.
     */
    private boolean playFlag = false;

    /**
     * Position of the last tapped song. It starts at 0.
     */
    private int selectedIndex;

    /**
     * The holder last bound at each position is kept here, at its position (null until one is
     * bound), so that setSelectedItemState can recolor all bound rows.
     */
    private ArrayList<ViewHolder> currentView = new ArrayList<ViewHolder>();

    /**
     * The picture inside the add cell that was built most recently. It stays null until that cell
     * is first built, and setSelectedItemState recolors it only when it is set.
     */
    private ImageView addMusicImage;

    public SceneGalleryAdapter(Context c, List<MusicMode> list) {
        context = c;
        musicModes = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One more than the song count, because the last position is the add cell. For example, 3
        // songs give 4 items: positions 0 to 2 are songs and 3 is the add cell.
        return musicModes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed as an Integer, not the MusicMode.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("StringmingService","getView;position="+position+";selectedIndex="+selectedIndex);
        // musicMode is null at the add position (position equals size) and whenever the list is
        // empty.
        final MusicMode musicMode = musicModes != null
                && musicModes.size() > 0 && position < musicModes.size() ? musicModes
                .get(position)
                : null;
        
            ViewHolder holder;
            // A recycled cell of the other kind (a song cell for the add position, or the tagless
            // add cell for a song) is built afresh.
            if (convertView == null || musicMode == null || convertView.getTag() == null) {
                // The extra last item is the "add song" picture
                if(position == musicModes.size()){
                    // The add cell gets no tag and is returned early. It skips all binding, and it
                    // is never stored in currentView.
                    View view = new  RelativeLayout(context);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    final ImageView addSongImage = new ImageView(context);
                    addSongImage.setBackgroundResource(R.drawable.add_song_picture);
                    
                    ((RelativeLayout)view).addView(addSongImage);
                    addMusicImage = addSongImage;
                    return view;
                }
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.main_scene_gallery_item,
                        null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.playButton);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.ring_title);
                holder.webImageView = (com.github.droidfu.widgets.WebImageView) convertView
                        .findViewById(R.id.item_img);
                holder.musicBuffingBar = convertView
                        .findViewById(R.id.sceneMusicBuffing);
                holder.gray_imgview = (ImageView) convertView
                        .findViewById(R.id.item_gray_imgview);
                
                // The tag marks the view as a song cell, so a later call can reuse it through the
                // else branch.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                holder.textView.setText(musicMode.getMusicTitle());
                holder.webImageView.setImageUrl(musicMode.getImageUrl());
                
        			// Only the row that was tapped last, while playFlag holds, gets the stop icon
        			// here.
        			if(selectedIndex == position && playFlag){
        				holder.imageView.setImageResource(R.drawable.play_stop);
        			}
                
                holder.webImageView.loadImage();
                
                // A final copy, so that the anonymous listener below can reach this holder.
                final ViewHolder clickHolder = holder;
                // The listener is replaced on every bind, so it always captures this call's
                // position.
                holder.imageView.setOnClickListener(new  View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The song is read from the list at click time, so the list must still
                        // hold this position when the tap happens.
                        OnPlayButtonListener.onPlayButton(clickHolder.imageView, musicModes.get(position),clickHolder.musicBuffingBar);
                        // These are updated after the callback returns. The stop icon appears on
                        // this row the next time getView binds it.
                        selectedIndex = position;
                        playFlag = true;
                    }
                });
                
                
                // One entry per position: a rebound position replaces its earlier holder.
                while (currentView.size() <= position) {
                    currentView.add(null);
                }
                currentView.set(position, holder);
        return convertView;
    }

    public void addItem(MusicMode it) {
        musicModes.add(it);
    }

    public void addItems(List<MusicMode> its) {
        musicModes.addAll(its);
    }

    public void clear() {
        musicModes.clear();
    }

    private static final class ViewHolder {
        private TextView textView;
        private ImageView imageView;

        private com.github.droidfu.widgets.WebImageView webImageView;

        private View musicBuffingBar;
        
        private ImageView gray_imgview;
    }

    public void setOnPlayButtonListener(OnPlayButtonListener OnPlayButtonListener) {
        this.OnPlayButtonListener = OnPlayButtonListener;
    }

    /**
     * Gets the play image, the song, and the buffering view, so the listener can change the icon
     * and show progress.
     */
    public interface OnPlayButtonListener {
        public void onPlayButton(ImageView imageView, MusicMode musicMode,View progress);
    }

    /**
     * Passing false stops getView from drawing the stop icon on the selected row.
     */
    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag;
    }

	/**
	 * Passing true desaturates the play icon and the scene_gallery overlay of every remembered
	 * holder, shows the overlay, and grays the add picture. Passing false does the same with
	 * saturation 1, which leaves colors unchanged, and hides the overlay. Rows bound later are not
	 * affected.
	 */
	public void setSelectedItemState(boolean flag){
    	
		if(flag){
			ColorMatrix cm = new ColorMatrix();
	         
	        // Saturation 0 turns the colors to grayscale.
	        cm.setSaturation(0);
	        
	        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			if(currentView!=null&&currentView.size()>0){
				for(int i=0;i<currentView.size();i++){
					if(currentView.get(i)==null){
						continue;
					}
					// New drawables are fetched for each row. mutate keeps the color filter from
					// reaching other drawables that share this resource's state.
					Drawable normalDr = context.getResources().getDrawable(R.drawable.play);
					Drawable playDr = context.getResources().getDrawable(R.drawable.scene_gallery);
					normalDr.mutate();
					normalDr.setColorFilter(cf);
					playDr.setColorFilter(cf);
			    	currentView.get(i).imageView.setImageDrawable(normalDr);
					
					currentView.get(i).gray_imgview.setImageDrawable(playDr);
					// Shows the gray overlay image over the row.
					currentView.get(i).gray_imgview.setVisibility(View.VISIBLE);
				}
			}
			if (addMusicImage != null){
				Drawable d = context.getResources().getDrawable(R.drawable.add_song_picture);
				d.setColorFilter(cf);
				addMusicImage.setImageDrawable(d);
			}
		}else{
			ColorMatrix cm = new ColorMatrix();
	         
	        // Saturation 1 is the identity matrix, so this restores the normal colors.
	        cm.setSaturation(1);
	        
	        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			if(currentView!=null&&currentView.size()>0){
				for(int i=0;i<currentView.size();i++){
					if(currentView.get(i)==null){
						continue;
					}
					Drawable normalDr = context.getResources().getDrawable(R.drawable.play);
					Drawable playDr = context.getResources().getDrawable(R.drawable.scene_gallery);
					normalDr.mutate();
					normalDr.setColorFilter(cf);
					playDr.setColorFilter(cf);
			    	currentView.get(i).imageView.setImageDrawable(normalDr);
					
					currentView.get(i).gray_imgview.setImageDrawable(playDr);
					// GONE hides the overlay and also frees its layout space.
					currentView.get(i).gray_imgview.setVisibility(View.GONE);
				}
			}
			if (addMusicImage != null) {
				Drawable d = context.getResources().getDrawable(R.drawable.add_song_picture);
				d.setColorFilter(cf);
				addMusicImage.setImageDrawable(d);
			}
		}
    }
}
