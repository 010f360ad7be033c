package com.cyrelin.dabai.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box a list puts above its rows; the list follows what is typed through a TextWatcher.
 */
public class SearchActionBar extends EditText {

	public SearchActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTextChangListener(TextWatcher watcher) {
		addTextChangedListener(watcher);
	}
}
