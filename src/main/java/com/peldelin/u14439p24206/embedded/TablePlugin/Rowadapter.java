/*
 * Fills each table row view with its Row's title, using the row layout given to the constructor.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;

/**
 * Table rows: the row's title beside the book image of the row layout.
 */
public class Rowadapter extends ArrayAdapter<Row> {
	private int resource;

	public Rowadapter(Activity context, int resource, ArrayList<Row> rows) {
		super(context, resource, rows);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses a recycled view when the list passes one, and inflates the layout only when
		// convertView is null.
		if(row == null)
			row = View.inflate(getContext(), resource, null);
		((TextView)row.findViewById(R.id.embedded_table_texttitle)).setText(getItem(position).getTitle());
		return row;
	}
}
