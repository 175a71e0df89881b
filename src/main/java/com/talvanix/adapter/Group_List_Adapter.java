/*
 * Drives an expandable list of string headers, each with GroupListModel children, and tracks one
 * selected child. The header views are all inflated up front in the constructor and returned as
 * they are. The expand and collapse callbacks restyle them through the matching ParentViewHolder.
 * Child rows are recycled. Tapping one clears the highlight on every child holder made so far,
 * highlights the tapped row, writes its [group, child] pair into the caller's SelectPosition list
 * and reports the child's game id through Group_Click_CallBack. SelectPosition must hold at least
 * two entries before any child row is drawn.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.talvanix.models.GroupListModel;

import java.util.ArrayList;

public class Group_List_Adapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Header titles. The views and parentItems lists are built from this list at construction,
	 * index for index.
	 */
	private ArrayList<String> parentList; 
	private ArrayList<ArrayList<GroupListModel>> childrenList;
	private String g_gid ;
	/**
	 * Filled as a side effect of getParentViewHolders. The headers match parentList as it was when
	 * the constructor ran.
	 */
	private ArrayList<View> views = new ArrayList<>(); 
	private ArrayList<ParentViewHolder> parentItems = new ArrayList<>();
	/**
	 * Grows by one holder each time a child row is inflated. InitChild walks it to reset
	 * highlights, including those of rows now off screen.
	 */
	private ArrayList<ChildViewHolder> childitems = new ArrayList<>();

	/**
	 * The caller's list, changed in place: index 0 is the selected group and index 1 the selected
	 * child.
	 */
	private ArrayList<Integer> SelectPosition;
	private Group_Click_CallBack mGroup_Click_CallBack ;
	
	public Group_List_Adapter(Context context , ArrayList<String> groupList, 
			ArrayList<ArrayList<GroupListModel>> childrenList, ArrayList<Integer> SelectPosition,
			Group_Click_CallBack group_Click_CallBack){
		this.mContext = context ;
		this.parentList = groupList ;
		this.childrenList = childrenList ;
		this.SelectPosition = SelectPosition ;
		// Runs after mContext and parentList are set, since building the headers reads both.
		this.parentItems = getParentViewHolders() ;
		this.mGroup_Click_CallBack = group_Click_CallBack ;
	}

	/**
	 * Resets every known child row to a white background with black text, so only the row
	 * highlighted after it stays selected.
	 */
	private void InitChild() {
		//清理子列表的所有选中效果 ;
		for(int i=0; i < childitems.size(); i++){
			ChildViewHolder holder = childitems.get(i);
			 holder.parentItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			 holder.txttitle.setTextColor(mContext.getResources().getColor(R.color.black));
		}
			
	}

	private ArrayList<ParentViewHolder> getParentViewHolders() {
		ArrayList<ParentViewHolder> lstParentViewHolder = new ArrayList<ParentViewHolder>();
		for (int i = 0; i < parentList.size(); i++) {			
			ParentViewHolder parentViewHolder = new ParentViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);  
			View convertView = inflater.inflate(R.layout.group_list_item, null,false);  
			views.add(convertView);
			LinearLayout paLayout = (LinearLayout) convertView.findViewById(R.id.grouplistitem);
			paLayout.setBackgroundResource(R.color.groupitemcolor) ;
			// Only the first header has no top margin; each later one gets a 1 px gap above it.
			if( i >0 ){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 1, 0, 0);
				paLayout.setLayoutParams(layoutParams);
			}

			TextView paTextView = (TextView) convertView.findViewById(R.id.grouplistitemtext);
			ImageView imageView= (ImageView) convertView.findViewById(R.id.grouparrow);

			paTextView.setText(parentList.get(i)) ;
			parentViewHolder.parentItem = paLayout ;
			// Every header starts with the grey arrow, the same look onGroupCollapsed restores.
			imageView.setBackgroundResource(R.drawable.ico_in_grey);
			// The height is fixed at 40 px. The same params are rebuilt in
			// onGroupCollapsed and onGroupExpanded.
			LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,40);
			imagebtn_params.setMargins(0, 5, 5, 0);
			imagebtn_params.gravity = Gravity.CENTER;

			imageView.setLayoutParams(imagebtn_params);
			parentViewHolder.txttitle = paTextView ;
			parentViewHolder.imagearrow = imageView ;
			lstParentViewHolder.add(parentViewHolder);
		}
		return lstParentViewHolder;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ignores convertView and isExpanded and returns the prebuilt header. Its look changes only
	 * through onGroupExpanded and onGroupCollapsed.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return views.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child position alone, not combined with the group position.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder ;
		if( convertView==null ){
			holder = new ChildViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);  
			convertView = inflater.inflate(R.layout.group_list_childitem, parent,false);  

			LinearLayout paLayout = (LinearLayout) convertView.findViewById(R.id.grouplistitem);
			TextView paTextView = (TextView) convertView.findViewById(R.id.grouplistitemtext);

			holder.parentItem = paLayout ;
			holder.txttitle = paTextView ;
			// Registered once, when the row is inflated; a reused row keeps its single entry.
			childitems.add(holder);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.txttitle.setText(childrenList.get(groupPosition).get(childPosition).getName());
		// The [group, child] pair is stored as the row's tag, so the click handler reads the
		// position the row holds at tap time.
		ArrayList<Integer> selList = new ArrayList<>();
		selList.add(0,groupPosition);
		selList.add(1,childPosition);

		holder.parentItem.setTag(selList) ;
		// A final copy so the anonymous listener can reach this row's views.
		final ChildViewHolder holder1 = holder;
		holder.parentItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// parentItem was found by R.id.grouplistitem, so its id always matches the first
				// case.
				switch (v.getId()){
				case R.id.grouplistitem:{
					//清除所有子列表的选中效果
					InitChild();
					holder1.parentItem.setBackgroundResource(R.drawable.group_list_chose) ;
					holder1.txttitle.setTextColor(mContext.getResources().getColor(R.color.groupselectftxtcolor));
					SelectPosition.clear();
					// For example, tapping the second child of the first group writes [0, 1].
					SelectPosition.addAll((ArrayList<Integer>) v.getTag());
					//回调当前选中项的ID
			    	ArrayList<Integer> selList = (ArrayList<Integer>) v.getTag();
			    	g_gid = childrenList.get(selList.get(0)).get(selList.get(1)).getGameID();
                    mGroup_Click_CallBack.Click(g_gid);
                    break;
				}
				default:
					break;
				}}
		});

		//初始化子列表的选中元素 ；
		if( SelectPosition.get(0).equals(groupPosition) && SelectPosition.get(1).equals(childPosition)  ){
			holder.parentItem.setBackgroundResource(R.drawable.group_list_chose) ;
			holder.txttitle.setTextColor(mContext.getResources().getColor(R.color.groupselectftxtcolor));
			// Binding the selected row also refreshes g_gid, without calling the callback.
			g_gid = childrenList.get(groupPosition).get(childPosition).getGameID();
		}else{
			holder.parentItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.txttitle.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		return convertView;
		
		
	}

	 class ChildViewHolder {
		LinearLayout parentItem;
		TextView txttitle;
	}

	 class ParentViewHolder {
		LinearLayout parentItem;
		TextView txttitle;
		ImageView imagearrow;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenList.get(groupPosition).size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

 
	 
	 /**
	  * Restores the collapsed look: grey arrow, the group item colour and black text.
	  */
	 @Override
		public void onGroupCollapsed(int groupPosition) {
		 parentItems.get(groupPosition).imagearrow.setBackgroundResource(R.drawable.ico_in_grey);
		 LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,40);
		 imagebtn_params.setMargins(0, 5, 5, 0);
		 imagebtn_params.gravity = Gravity.CENTER;
		 parentItems.get(groupPosition).imagearrow.setLayoutParams(imagebtn_params);
		 parentItems.get(groupPosition).parentItem.setBackgroundColor(mContext.getResources().getColor(R.color.groupitemcolor));
		 parentItems.get(groupPosition).txttitle.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		/**
		 * Switches to the selected arrow and the selected background and text colours.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
		 parentItems.get(groupPosition).imagearrow.setBackgroundResource(R.drawable.choose);
		 LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,40);
		 imagebtn_params.setMargins(0, 5, 5, 0);
		 imagebtn_params.gravity = Gravity.CENTER;
		 parentItems.get(groupPosition).imagearrow.setLayoutParams(imagebtn_params);
		 parentItems.get(groupPosition).parentItem.setBackgroundColor(mContext.getResources().getColor(R.color.groupselectfcolor));
		 parentItems.get(groupPosition).txttitle.setTextColor(mContext.getResources().getColor(R.color.groupselectftxtcolor));
		}

	 /**
	  * Gets the game id of the child row the user tapped.
	  */
	 public interface Group_Click_CallBack{
		 public void Click(String Gid);
	 }
}
