/*
 * Feeds a list of NavMenuItem rows to a list view. The count and the items come straight from the
 * list given to the constructor, and each row view shows that item's icon resource and title.
 */
package com.taldador.lazycpulite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the drawer's rows, an icon and a title each.
 */
public class NavMenuListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself is kept, so adapter positions index straight into it.
	 */
	private ArrayList<NavMenuItem> navMenuItems;
	
	public NavMenuListAdapter(Context context, ArrayList<NavMenuItem> navMenuItems) {
		this.context = context;
		this.navMenuItems = navMenuItems;
	}
	
	@Override
	public int getCount() {
		return navMenuItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return navMenuItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays the same only while the list keeps its
		// order.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is filled again as it is. A layout is inflated only when none is offered,
		// with attachToRoot false because the list attaches the row itself.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nav_menu_item, parent, false);
		}
		
		NavMenuItem item = navMenuItems.get(position);
		((ImageView)convertView.findViewById(R.id.nav_menu_icon)).setImageResource(item.getIcon());
		((TextView)convertView.findViewById(R.id.nav_menu_title)).setText(item.getTitle());
		
		return convertView;
	}
}
