/*
 * Expandable list adapter for redelivery reasons, where each reason is one group with exactly one
 * child, its comment editor. It keeps a single selection index. Tapping a group row toggles it,
 * collapses any earlier selection and expands the new one through abstract hooks the owner
 * implements, and shows or hides the soft keyboard. Text typed in the editor is stored on the
 * selected reason's tempDescHolder, and ontextChanged runs after each tap and edit so the owner
 * can re-check isSelectionValid. The context must be an Activity, since it is cast for keyboard
 * detection and UI-thread updates.
 */
package com.torravan.courier.jobs.redelivery;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torravan.common.crypto.KeyboardStatusDetector;
import com.torravan.common.model.job.AJobRedeliveryReason;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class JobRedeliveryAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private ArrayList<AJobRedeliveryReason> listData;
	
	private View.OnClickListener itemListener;
	private TextWatcher textWatcher;
	private KeyboardStatusDetector keyboardStatus;
	
	/**
	 * This is the index into listData of the expanded reason, or -1 when none is selected, and it
	 * is reset to -1 whenever the data is replaced.
	 */
	private int currSelection;
	
	

	/**
	 * The context is cast to Activity right away, so a non-Activity context throws
	 * ClassCastException here.
	 */
	public JobRedeliveryAdapter(Context context,
			ArrayList<AJobRedeliveryReason> listData) {
		super();
		this.context = context;
		keyboardStatus = new KeyboardStatusDetector();
		keyboardStatus.registerActivity((Activity)context);
		initializeData(listData);
		initializeListeners();
	}

	/**
	 * Null input becomes an empty list so getGroupCount returns 0 instead of failing, and the
	 * selection is cleared because an old index may not fit the new list.
	 */
	private void initializeData(ArrayList<AJobRedeliveryReason> listData) {
		currSelection = -1;
		if(listData == null){
			this.listData = new ArrayList<AJobRedeliveryReason>();
		}else{
			this.listData = listData;
		}
	}
	
	/**
	 * This replaces the data and posts notifyDataSetChanged to the UI thread, so a worker thread
	 * can call it.
	 */
	public void updateRedeliveryAdapter(ArrayList<AJobRedeliveryReason> listData){
		initializeData(listData);
		updateListRequest();
	}
	
	/**
	 * This returns null when nothing is selected: get(-1) throws IndexOutOfBoundsException, which
	 * is logged and swallowed.
	 */
	public AJobRedeliveryReason getCurrSelection(){
		AJobRedeliveryReason reasonSelection = null;
		try{
			reasonSelection =  listData.get(currSelection);
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			Log.e(e.getMessage()+" At getCurrSelection() of "+getClass().getName());
		}
		
		return reasonSelection;
	}
	
	/**
	 * A selection is valid when a reason is chosen and, if that reason needs a comment, its stored
	 * text is non-blank after trimming. For example, "  " fails and "late" passes. A reason with
	 * an optional comment needs only the selection.
	 */
	public boolean isSelectionValid(){
		boolean status = (currSelection != -1);
		if(status){
			AJobRedeliveryReason reason = listData.get(currSelection);
			if(reason.mandatoryComment){
				status = (reason.tempDescHolder.trim().length() > 0);
			}
		}
		return status;
	}
	
	private void updateListRequest(){
		try{
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					JobRedeliveryAdapter.this.notifyDataSetChanged();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			Log.e(e.getMessage()+" At updateListRequest() of JobFilterAdapter");
		}
	}
	
	/**
	 * The detected keyboard state is checked first, so a show or hide is requested only when it
	 * would change what is on screen.
	 */
	private void showHideKeyboard(View v, boolean showReq){
		if(showReq){
			if(!keyboardStatus.isKeyboardVisible()){
				postSoftKeyBoard(context, v, true);
			}
		}else{
			if(keyboardStatus.isKeyboardVisible()){
				postSoftKeyBoard(context, v, false);
			}
		}
	}
	/**
	 * Showing uses toggleSoftInputFromWindow and hiding uses hideSoftInputFromWindow, both with
	 * the view's window token, and any exception is only logged.
	 */
	private void postSoftKeyBoard(Context c, View view, boolean state){
		try{
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(state)
				imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			else	
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);

		}catch(NullPointerException e){
			e.printStackTrace();
			Log.e(e.getMessage()+" At postSoftKeyBoard(...) of JobRedeliveryAdapter");
		}catch(Exception e){
			e.printStackTrace();
			Log.e(e.getMessage()+" At postSoftKeyBoard(...) of JobRedeliveryAdapter");
		}
	}
	

	/**
	 * The owner implements these hooks. The adapter only tracks the index, and the list view does
	 * the actual expand and collapse.
	 */
	public abstract void expandGroup(int groupPos);
	public abstract void collapseGroup(int groupPos);
	/**
	 * This runs after each selection change and each edit so the owner can refresh state that
	 * depends on isSelectionValid.
	 */
	public abstract void ontextChanged();
	
	private void initializeListeners() {
		itemListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's tag holds the group position that getGroupView stored on it.
				int rowSeleted = Integer.parseInt(v.getTag().toString());
				// Tapping the expanded row deselects it. For example, with selection 2, tapping
				// row 2 sets -1, collapses it and hides the keyboard. Tapping row 4 instead
				// collapses 2 first, then selects and expands 4 and shows the keyboard.
				if(rowSeleted == currSelection){
					currSelection = -1;
					collapseGroup(rowSeleted);
					showHideKeyboard(v, false);
				}else{
					if(currSelection != -1){
						collapseGroup(currSelection);
					}
					currSelection = rowSeleted;
					expandGroup(rowSeleted);
					showHideKeyboard(v, true);
				}
				ontextChanged();
				
			}
		};
		
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The edit is saved on the selected reason so the text outlives view recycling and
				// is what isSelectionValid and the submit read.
				if(currSelection != -1){
					AJobRedeliveryReason reason = listData.get(currSelection);
					reason.tempDescHolder = s.toString();
				}
				ontextChanged();//enable disable ok button
			}
		};
	}
	
	
	/**
	 * Ids are the group positions, and they are reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public int getGroupCount() {
		
		return listData.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Every reason has exactly one child, the comment editor for that same reason.
		return 1;
	}
	@Override
	public Object getGroup(int groupPosition) {
		
		return listData.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Child and group resolve to the same reason object.
		return listData.get(groupPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
	
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
	
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.redelivery_reason_row_view, parent, false);
		}
		
		AJobRedeliveryReason reason = listData.get(groupPosition);
		TextView redeliveryTitle = (TextView) convertView.findViewById(R.id.redelivery_title);
		CheckBox  redeliveryCheck =(CheckBox) convertView.findViewById(R.id.redelivery_check);
		// The checkbox mirrors the expansion and is not clickable itself, so taps reach the row's
		// click listener.
		redeliveryCheck.setChecked(isExpanded);
		redeliveryCheck.setClickable(false);
		redeliveryTitle.setText(reason.title);
		// The position goes into the tag for itemListener, and the listener is set on every bind
		// because row views are reused for other positions.
		convertView.setTag(Integer.valueOf(groupPosition));
		convertView.setOnClickListener(itemListener);
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.redelivery_reason_detail_view, parent, false);
			Log.e("Convert View Created!!!");
		}
		Log.i("Convert View Rendered!!!");
		AJobRedeliveryReason reason = listData.get(groupPosition);
		final EditText redeliveryDesc = (EditText) convertView.findViewById(R.id.redelivery_description);
		TextView mandatoryTxt =(TextView) convertView.findViewById(R.id.mandatory);
		TextView optionalTxt =(TextView) convertView.findViewById(R.id.optional);
		View separator = convertView.findViewById(R.id.seperator);
		if(reason.mandatoryComment){
			mandatoryTxt.setVisibility(View.VISIBLE);
			optionalTxt.setVisibility(View.GONE);
		}else{
			mandatoryTxt.setVisibility(View.GONE);
			optionalTxt.setVisibility(View.VISIBLE);
		}
		
		// Only the last reason hides its separator.
		if(groupPosition == (getGroupCount()-1)){
			separator.setVisibility(View.GONE);
		}else{
			separator.setVisibility(View.VISIBLE);
		}
		
		redeliveryDesc.setText(reason.tempDescHolder);
		redeliveryDesc.setHint(reason.description);
		// One watcher instance is shared by all editors, and removing it before adding keeps it
		// attached just once however often a view is rebound.
		redeliveryDesc.removeTextChangedListener(textWatcher);
		redeliveryDesc.addTextChangedListener(textWatcher);
		// The editor takes focus, and the cursor is placed after the loaded text.
		redeliveryDesc.requestFocus();
		redeliveryDesc.setSelection(redeliveryDesc.getText().length());

		return convertView;
	}
	

}
