/*
 * Feeds a list of BMModel entries to a list view, one bmrow layout per entry showing its sOffs,
 * sDispString and sTime.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BMAdapter extends ArrayAdapter<BMModel>
	{
		private final Activity context;
		private final ArrayList <BMModel> list;

		/**
		 * Caches a row's three TextViews in the view's tag so recycled rows skip findViewById.
		 */
		static class ViewHolder
		{
			public TextView textViewOffs;
			public TextView textViewNote;
			public TextView textViewTime;
		}

		public BMAdapter(Activity context, ArrayList <BMModel> list)
		{
			super(context, R.layout.bmrow, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent)
		{
			BMModel model = list.get(position);
			ViewHolder holder = null;
			if(view == null)
			{
				LayoutInflater inflator = context.getLayoutInflater();
				// attachToRoot is false because the list view adds the returned row itself; parent
				// is still passed so the row's layout params apply.
				view = inflator.inflate(R.layout.bmrow, parent, false);
				holder = new ViewHolder();
				if (view != null)
				{
					holder.textViewOffs = (TextView) view.findViewById(R.id.offs);
					holder.textViewNote = (TextView) view.findViewById(R.id.note);
					holder.textViewTime = (TextView) view.findViewById(R.id.time);
					view.setTag(holder);
				}
			}
			else
				holder = (ViewHolder) view.getTag();

			holder.textViewOffs.setText(model.sOffs);
			holder.textViewNote.setText(model.sDispString);
			holder.textViewTime.setText(model.sTime);
			return view;
		}

}
