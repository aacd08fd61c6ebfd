// Stand-in for GridPasswordView: a six-digit password field that reports each change and the full entry.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A single number-only EditText fixed at six digits, unlike the library's GridPasswordView, which
 * is a LinearLayout of cells whose length a layout attribute sets.
 */
public class GridPasswordView extends EditText {
	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	private static final int LENGTH = 6;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setGravity(Gravity.CENTER);
		setLetterSpacing(1f);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onChanged(s.toString());
					if (s.length() == LENGTH) {
						listener.onMaxLength(s.toString());
					}
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public String getPassWord() {
		return getText().toString();
	}
}
