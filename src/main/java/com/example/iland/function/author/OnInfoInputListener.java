/*
 * Keeps a character counter in step with an EditText: after each edit it writes the field's
 * current length into the tips TextView. The other two callbacks are empty.
 */
package com.example.iland.function.author;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入说明时的字数提示：输入框的内容每次变化后，把已输入的字数写到提示TextView中。
 */
public class OnInfoInputListener implements TextWatcher {
	private EditText mInput;
	private TextView mTips;

	public OnInfoInputListener(EditText input, TextView tips) {
		mInput = input;
		mTips = tips;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the whole field through mInput rather than through s; an empty field shows 0.
		mTips.setText("已输入" + mInput.length() + "字");
	}
}
