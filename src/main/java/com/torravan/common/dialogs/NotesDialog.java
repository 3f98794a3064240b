/*
 * Shows an editable text field filled with the given text and asks for the soft keyboard. Cancel
 * calls onCancel and Done passes the current text to onDone. In both cases the dialog then
 * dismisses itself.
 */
package com.torravan.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torravan.common.R;

public class NotesDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private Button cancelBtn, doneBtn;
	private EditText noteTxt;
	private TextView title;
	public NoteDialogListener listener;
	private String initialText;
	
	public NotesDialog(Context context, String initialText, NoteDialogListener delegate)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context 	 		= context;
		this.initialText 		= initialText;
		this.listener 			= delegate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notes);
		
		noteTxt 	= (EditText)findViewById(R.id.note_txt);
		cancelBtn 	= (Button)findViewById(R.id.cancel);
		doneBtn 	= (Button)findViewById(R.id.done);
		title 		= (TextView)findViewById(R.id.title);
		
		cancelBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		cancelBtn.setVisibility(View.VISIBLE);
		doneBtn.setVisibility(View.VISIBLE);
		title.setText(context.getString(R.string.notes));
		noteTxt.setText(initialText);
		
		// Asks for the keyboard to appear when the window gets focus, so the user can type
		// straight away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * Only the two buttons use this handler, so any view other than the cancel button counts as
	 * Done.
	 */
	public void onClick(View view){
		if(view == cancelBtn){
			if(listener != null) listener.onCancel();
		}else{
			if(listener != null) listener.onDone(noteTxt.getText().toString());
		}
		// Dismissing after the callback means the listener can still read state while the dialog
		// is showing.
		dismiss();
	}
	
	public interface NoteDialogListener
	{
		public void onCancel();
		public void onDone(String notesText);
	}
    
}
