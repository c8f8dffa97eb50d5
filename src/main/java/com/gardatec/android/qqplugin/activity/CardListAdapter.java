/*
 * Feeds the bus card list from the activity's mList, which is read fresh on every call. Each row
 * is inflated once and its child views are kept in a CardItemHolder tag. After that, every getView
 * call rebinds the row with its item's image, its title and a click listener for that item.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.util.ImageLoader;

public class CardListAdapter extends BaseAdapter
{
    public CardListAdapter(BusCardActivity activity, Context context, Handler handler)
    {
        super();
    	this.cardActivity=activity;
        this.context = context;
        this.handler = handler;
    }

	public int getCount()
	{
		return cardActivity.mList.size();
	}

	public Object getItem(int i)
	{
		return cardActivity.mList.get(i);
	}

	public long getItemId(int i)
	{
		// Row ids are only positions, so an id stays valid just until the list changes.
		return (long)i;
	}

	public View getView(int i, View view, ViewGroup viewgroup)
	{
		CardItemHolder holder;
		// A null view means no recycled row is available, so the row is inflated here and its
		// child views are looked up once and stored as the tag.
		if(view == null)
		{
			holder = new CardItemHolder(this);
			view = LayoutInflater.from(context).inflate(R.layout.buscard_listviewitem, null);
			holder.layout = (LinearLayout)view.findViewById(R.id.buscard_imageandtxt_lay);
			holder.icon = (ImageView)view.findViewById(R.id.buscard_open_img);
			holder.content = (TextView)view.findViewById(R.id.buscard_open_content_txt);
			view.setTag(holder);
		} else
		{
			holder = (CardItemHolder)view.getTag();
		}
		CardItem item = (CardItem)cardActivity.mList.get(i);
		ImageLoader.getInstance(context).loadImage(holder.icon, item.imageUrl, new CardImageCallback(this));
		holder.content.setText(item.title);
		holder.layout.setOnClickListener(new CardItemClickListener(this, item));
		return view;
	}

	private Context context;
	private Handler handler;
	final BusCardActivity cardActivity;

}
