package com.evmenix.LibertyControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * List adapter over a fixed File array; mFiles must be non-null, since getCount and setRow index
 * it directly.
 */
class FileExplorerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private File[] mFiles;
	private Context mContext; 
	/**
	 * When false, the first entry is treated as the way back up and drawn with the back icon.
	 */
	private boolean isTop;
	
	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView text;
		ImageView icon;
	}

	public FileExplorerAdapter(Context context, File[] files, boolean topLvl) {
		mFiles = files;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		mContext = context;
		isTop = topLvl;
	}

	/**
	 * The number of items in the list is determined by the number of files in
	 * our array.
	 *
	 */
	@Override
	public final int getCount() {
		return mFiles.length;
	}

	/**
	 * Returns the file at the given position.
	 */
	@Override
	public final Object getItem(int position) {
		return mFiles[position];
	}

	/**
	 * Use the array index as a unique id.
	 */
	@Override
	public final long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Make a view to hold each row.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is
		// no need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.file_explorer_row, parent, false);

			// Creates a ViewHolder and store references to the two children
			// views 
			// we want to bind data to.
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.file_exp_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_exp_img);

			convertView.setTag(holder);
		}
		else 
		{
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.

			holder = (ViewHolder) convertView.getTag();
		}
		
		// set row view
		setRow(holder, position);

		return convertView;
	}

	/**
	 * Called for both new and recycled rows, so both the text and the icon must be set every time.
	 */
	private void setRow(ViewHolder holder, int position) {
		File file = mFiles[position];
		holder.text.setText(file.getName());

		// Below top level, row 0 gets the back icon whatever the file is, so callers must put the
		// parent entry first.
		if (position == 0 && !isTop)
		{
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_exp_back));
		}
		else {
			if (file.isDirectory())
				holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_exp_folder));
			else 
				holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_exp_file));
		}
	}
}
