/*
 * Lists the user's ringtones as MusicMode items for a RingToneActivity, which also owns the
 * selected-row index and the playback service. Each row shows the title and singer, with an icon
 * chosen from the scene id. Only the row matching the activity's selection shows its operation
 * panel. That panel has play, delete and gift buttons. Deleting confirms first, then removes the
 * tune from the database and from the list. Gifting opens a dialog that sends the MusicMode on to
 * either a number-entry screen or the contacts screen.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.view.PresentActivity;
import cn.a8.android.mz.view.RingToneActivity;
import cn.a8.android.mz.view.RingtoneContactActivity;
import cn.a8.android.mz.widget.CustomDialogFragment;

import java.util.List;

public class MyringtoneListAdapter extends BaseAdapter {

    private RingToneActivity context;

    private DBAdapter adapter;

    /**
     * Kept by reference, so removals in deleteItemDialog also change the list the caller passed
     * in.
     */
    private List<MusicMode> musicModeList;

    private static final class ViewHolder {
        private TextView musicTitle;

        private TextView musicSinger;

        private View operateRingtone;

        private View arrow;
    }

    public MyringtoneListAdapter(RingToneActivity context, List<MusicMode> musicModes) {
        this.context = context;
        this.musicModeList = musicModes;
        this.adapter = new DBAdapter(context);
    }

    @Override
    public int getCount() {
        return musicModeList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int index = position;
        final MusicMode musicMode = musicModeList.get(position);
        ViewHolder holder;
        // The arrow is made visible only when a row is first inflated; recycled rows keep that
        // state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_ringtone_list_item, null);
            holder.musicTitle = (TextView) convertView.findViewById(R.id.song_name);
            holder.musicSinger = (TextView) convertView.findViewById(R.id.song_swan);
            holder.operateRingtone = convertView.findViewById(R.id.operate_ringtone);
            holder.arrow = convertView.findViewById(R.id.arrow);
            holder.arrow.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.musicTitle.setText(musicMode.getMusicTitle());
        holder.musicSinger.setText(musicMode.getSinger());
        Drawable drawable = null;
        // Scene ids "1" to "5" map to their own icons, and any other id falls back to the general
        // icon.
        if (musicMode.getSceneId().equals("1")) {
            drawable = context.getResources().getDrawable(R.drawable.standard);

        } else if (musicMode.getSceneId().equals("4")) {
            drawable = context.getResources().getDrawable(R.drawable.meeting);

        } else if (musicMode.getSceneId().equals("2")) {
            drawable = context.getResources().getDrawable(R.drawable.no_disturbance);

        } else if (musicMode.getSceneId().equals("3")) {
            drawable = context.getResources().getDrawable(R.drawable.travel);

        } else if (musicMode.getSceneId().equals("5")) {
            drawable = context.getResources().getDrawable(R.drawable.sport);

        } else {
            drawable = context.getResources().getDrawable(R.drawable.general);

        }

        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.musicSinger.setCompoundDrawables(drawable, null, null, null);

        // Rows are recycled, so both branches must set visibility and the arrow explicitly;
        // otherwise an old expanded state would show on another item.
        if (context.getCurSelectItem() == position) {
            holder.operateRingtone.setVisibility(View.VISIBLE);
            holder.arrow.setBackgroundResource(R.drawable.down_arrow);
        } else {
            holder.operateRingtone.setVisibility(View.GONE);
            holder.arrow.setBackgroundResource(R.drawable.right_arrow);
        }

        // These views are looked up on every bind. Listeners are reattached each time so they
        // capture this row's index and MusicMode rather than those of a row the view showed
        // before.
        final View streamBtn = convertView.findViewById(R.id.stream);
        final View buffering = convertView.findViewById(R.id.musicBuffing);
        final View offer = convertView.findViewById(R.id.offer);
        streamBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the play button and the buffering view so the activity can switch between
                // them.
                context.startStreamingService(5, streamBtn, buffering);
            }
        });

        View deleteBtn = convertView.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteItemDialog(index);
            }
        });
        offer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presentDialog(musicMode);
            }
        });
        return convertView;
    }

    /**
     * index is the position captured when the row was bound. Confirming sends code 3 to the
     * activity and clears the selection. It then deletes the database row before removing the list
     * item, because the music id is read from the list.
     */
    public void deleteItemDialog(final int index) {
        CustomDialogFragment deleteFragment = new CustomDialogFragment(new CustomDialogFragment.Builder(
                context)
                .setTitle(context.getString(R.string.nice_tip))
                .setMessage(context.getString(R.string.delete_ringtone))
                .setPositiveButton(context.getString(R.string.submit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                context.startStreamingService(3, null, null);
                                context.setCurSelectItem(-1);
                                adapter.deleteBuyMusicByMusicId(musicModeList.get(index)
                                        .getMusicId());
                                musicModeList.remove(index);
                                // Refreshes the list so the remaining rows move up and take new
                                // positions.
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }));
        deleteFragment.show(context.getSupportFragmentManager(), "deleteItemDialog");
    }

    /**
     * Both choices dismiss the dialog and put the MusicMode into the extras as a Serializable
     * under "presentMusic". The positive button opens PresentActivity and the neutral button opens
     * RingtoneContactActivity.
     */
    private void presentDialog(final MusicMode musicMode) {
        CustomDialogFragment offerFragment = new CustomDialogFragment(new CustomDialogFragment.Builder(
                context)
                .setTitle(context.getString(R.string.nice_tip))
                .setMessage(context.getString(R.string.rbt_present))
                .setPositiveButton(context.getString(R.string.enter_num),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, PresentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("presentMusic", musicMode);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        })
                .setNeutralButton(context.getString(R.string.contacts),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(context,
                                        RingtoneContactActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("presentMusic", musicMode);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }), 2);
        offerFragment.show(context.getSupportFragmentManager(), "offerItemDialog");
    }
}
