package com.brarotro.qwnw.ui.others;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text Watcher class with empty before and after text changed callbacks,
 * so subclasses only need to implement on text changed
 */
public abstract class InputTextWatcher implements TextWatcher {
	
	/**
	 * Left empty on purpose; onTextChanged stays abstract for subclasses to implement.
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		
	}
}
