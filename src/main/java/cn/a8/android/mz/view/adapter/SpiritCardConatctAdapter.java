/*
 * Lists contacts grouped by sort key, with a section header on the first row of each run of equal
 * keys. Each row shows the name and photo. When the contact has a scene, the row also shows the
 * scene icon and the scene text. A reused row is first cleared by reSetViewHolder so the previous
 * contact's values are not left behind.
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
import cn.a8.android.mz.api.model.SpiritCardContact;

import java.util.ArrayList;

public class SpiritCardConatctAdapter extends BaseAdapter {

    private Context context;
    
    private ArrayList<SpiritCardContact> persons;

    public SpiritCardConatctAdapter(Context context,ArrayList<SpiritCardContact> persons) {
        this.persons = persons;
        
        this.context = context;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SpiritCardContact at the position.
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spirit_card_contact_list_item, null);
        	ViewHolder viewHolder = new ViewHolder();
            viewHolder.separator = (TextView) convertView.findViewById(R.id.spirit_separator);
            viewHolder.personName = (TextView) convertView.findViewById(R.id.spirit_person_name);
            viewHolder.personNum = (TextView) convertView.findViewById(R.id.spirit_phone_num);
            viewHolder.personPic = (ImageView) convertView.findViewById(R.id.spirit_person_pic);
            viewHolder.personState = (ImageView) convertView.findViewById(R.id.spirit_person_state);
            convertView.setTag(viewHolder);
        } else {
        	ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        	// Clears the state icon, the number text and the name, because the code below sets the
        	// icon and the text only when a scene exists.
        	reSetViewHolder(viewHolder);
        }
        // Reads the holder from the tag once more, so both branches end up with the same variable.
        ViewHolder holder = (ViewHolder)convertView.getTag();
        SpiritCardContact person = persons.get(position);
        String curSeparator = person.getSortKey(); 
        // Row 0 compares against an empty string, so it shows a header whenever its key is not
        // empty. For example, keys A, A, B give headers on rows 0 and 2 only. The list must be
        // sorted by key to get one header per group.
        String preSeparator = "";
        if(position > 0)
            preSeparator = persons.get(position - 1).getSortKey();
        if(preSeparator.equals(curSeparator))
        {
        	holder.separator.setVisibility(View.GONE);
        }
        else
        {
        	holder.separator.setVisibility(View.VISIBLE);
        	holder.separator.setText(person.getSortKey());
        }
        
        
        holder.personName.setText(person.getName());
        holder.personPic.setImageBitmap(person.getPhoto());
        
       
       //设置精灵卡状态场景
        String spiritScene =null;
        spiritScene = person.getSpiritScene();
        // An empty string counts as no scene. The icon mapping matches the ids used for the shop
        // list icons.
        if(spiritScene !=null && !"".equals(spiritScene)){
        	holder.personState.setVisibility(View.VISIBLE);
        	if(spiritScene.equals("1")){
                holder.personState.setBackgroundResource(R.drawable.standard);
            }else if(spiritScene.equals("4")){
            	holder.personState.setBackgroundResource(R.drawable.meeting);
            }else if(spiritScene.equals("2")){
            	holder.personState.setBackgroundResource(R.drawable.no_disturbance);
            }else if(spiritScene.equals("3")){
            	holder.personState.setBackgroundResource(R.drawable.travel);
            }else if(spiritScene.equals("5")){
            	holder.personState.setBackgroundResource(R.drawable.sport);
            }else{
            	holder.personState.setBackgroundResource(R.drawable.general);
            }
        }
        
        String spiritText = person.getSpiritText();
        // The scene text is set only when a scene exists. Otherwise the field keeps the value it
        // already had, which is empty on a reused row after the reset.
        if(spiritScene !=null && !"".equals(spiritScene)){
        	holder.personNum.setText(spiritText);
        
        }
        
        return convertView;
    }

     private final class ViewHolder {
        private TextView separator;
        private TextView personName;
        private TextView personNum;
        private ImageView personPic;
        private ImageView personState;
    }
    
    /**
     * Resource id 0 removes the background, and setting null clears the two texts. The separator
     * and the photo are left alone, because every bind sets them again.
     */
    private void reSetViewHolder(ViewHolder viewHolder)
    {
    	viewHolder.personState.setBackgroundResource(0);
    	viewHolder.personNum.setText(null);
    	viewHolder.personName.setText(null);
    	
    }
}
