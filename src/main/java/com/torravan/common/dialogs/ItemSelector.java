/*
 * Shows a list dialog where the user checks one or several strings, then reports the checked ones.
 * Callers set the items, their checked flags, the title and the header before the dialog is first
 * shown, because onCreate reads them once to build the rows and the adapter. Taps update the
 * itemStatus list, which decides both how the adapter draws each row and whether Done is enabled.
 * Done passes the checked strings to the listener and Back calls onCancel.
 */
package com.torravan.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.R;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class ItemSelector extends Dialog{
	
	private Button backBtn, doneBtn;
	private Context context;
	private ArrayList<String> items;
	/**
	 * Holds one flag per entry of items, matched by index. It must be at least as long as items,
	 * because getView and the click handler read it by position.
	 */
	private ArrayList<Boolean> itemStatus;
	private ListView itemList;
	private ArrayAdapter<String> adapter;
	private ItemSelectorListener listener;
	private boolean isSingleSelection;
	/**
	 * Index of the checked item in single-selection mode, or -1 when none is checked.
	 */
	private int singleSelIndex;
	private String HeaderTitle;
	
	public ItemSelector(Context context, boolean singleSelection, ItemSelectorListener listener) 
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.listener 				= listener;
		this.isSingleSelection 		= singleSelection;
		this.context 				= context;
		this.items 					= new ArrayList<String>();
		this.itemStatus 			= new ArrayList<Boolean>();
		this.singleSelIndex			= -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.item_selector);
		itemList 		= (ListView)findViewById(R.id.item_list);
		backBtn 		= (Button)findViewById(R.id.cancel);
		doneBtn 		= (Button)findViewById(R.id.done);
		
		setUIComponents();
		addListeners();
	}
	
	private String title;
	/**
	 * Only stores the title. setUIComponents applies it, so it has an effect only if it is set
	 * before onCreate.
	 */
	public void setTitle(String string) {
		title = string;
	}

	private void setUIComponents() 
	{
		if(title != null){
			TextView titleTxt = (TextView)findViewById(R.id.title);
			titleTxt.setText(this.title);
		}

		// The header becomes list position 0 and shifts every item down by one; the click handler
		// takes that offset back out.
		if (HeaderTitle != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View listHeader = inflater.inflate(R.layout.item_list_header, null, false);
			TextView tv = (TextView) listHeader.findViewById(R.id.message_text);
			tv.setText(HeaderTitle);
			itemList.addHeaderView(listHeader);
		}
		
		backBtn.setText(context.getString(R.string.back));
		backBtn.setVisibility(View.VISIBLE);
		doneBtn.setVisibility(View.VISIBLE);
		
		// The adapter keeps a reference to the items list it is given here, so replacing the list
		// later through setItems does not change the rows.
		adapter = new ArrayAdapter<String>(context,
				isSingleSelection ? android.R.layout.simple_list_item_single_choice:
				android.R.layout.simple_list_item_multiple_choice, items) {

			public View getView(final int position, View convertView, final ViewGroup parent) {
				
				Log.d("get View Callled===>>>");
				
				View view = super.getView(position, convertView, parent);
				
				CheckedTextView text = (CheckedTextView) view;
				text.setTextColor(Color.BLACK);
				// The check mark is set from itemStatus on every bind, so a recycled row does not
				// keep the state of the row it last showed.
				text.setChecked(itemStatus.get(position));
				view.setBackgroundColor(Color.WHITE);
				
				return view;
			}
		};
		itemList.setAdapter(adapter);
		enableDisableDoneBtn();

	}

	private void addListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onCancel(ItemSelector.this);
			}
		});
		
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here; the listener receives it so it can close it.
				if(listener != null)
					listener.onDone(ItemSelector.this, sendSelectionList());
			}
		});

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3)
			{
				// Header taps fall below the header count and are ignored. For example, with one
				// header a tap at position 3 maps to item 2.
				if(index > itemList.getHeaderViewsCount() - 1) 
				{
					index = index - itemList.getHeaderViewsCount();   

					if (isSingleSelection) {
						// Tapping the item that is already checked leaves it checked, so single
						// selection never returns to none.
						if (singleSelIndex != index) {
							if (singleSelIndex >= 0)
								itemStatus.set(singleSelIndex, false);
		
							itemStatus.set(index, true);
							singleSelIndex = index;
						}
						// The whole list is redrawn because the previously checked row also has to
						// lose its mark.
						adapter.notifyDataSetChanged();
					} else {
						// In multi-selection mode the flag is toggled and only the tapped row is
						// updated.
						itemStatus.set(index, !itemStatus.get(index));
						((CheckedTextView) v).setChecked(itemStatus.get(index));
					}
					enableDisableDoneBtn();
				}
			}
		});
	}
	
	private void enableDisableDoneBtn() {
		// Done is enabled as soon as any flag is true; with no items or no true flags it stays
		// disabled.
		doneBtn.setEnabled(false);
		doneBtn.setSelected(true);
		
		for(int i = 0 ; i < itemStatus.size() ; i++){
			if(itemStatus.get(i)){
				doneBtn.setEnabled(true);
				doneBtn.setSelected(false);
			}
		}
	}
	
	private ArrayList<String> sendSelectionList()
	{
		ArrayList<String> valuesList = new ArrayList<String>();
		
		for(int i = 0 ; i < itemStatus.size() ; i++)
		{
			Boolean status = itemStatus.get(i);
			if(status){
				valuesList.add(items.get(i));
			}
		}
		
		return valuesList;
	}
	public void setItems(ArrayList<String> items) {
		if(items != null)
			this.items = items;
	}
	
	public void setItemStatus(ArrayList<Boolean> itemStatus) {
		if(itemStatus != null)
		{
			this.itemStatus = itemStatus;
			
			if (isSingleSelection) {
				for (Boolean status : itemStatus) {
					// indexOf returns the first true entry, so singleSelIndex ends at the first
					// checked item even when several flags are true.
					if (status)
						singleSelIndex = itemStatus.indexOf(status);
				}
			}
		}
	}

	/**
	 * Set a header message for the list.
	 * @param title header message
	 */
	public void setHeaderTitle(String title) {
		HeaderTitle = title;
	}
	
	public interface ItemSelectorListener 
	{
		public void onDone(ItemSelector dialog, ArrayList<String> values);
		public void onCancel(ItemSelector itemSelector);
	}
	
}
