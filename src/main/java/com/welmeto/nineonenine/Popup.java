package com.welmeto.nineonenine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A small popup at an anchor view with a text field and a Submit button. Submit hands the anchor's
 * tag and the text to the listener and closes the popup.
 */
public class Popup {

	public interface OnSubmitListener {
		void valueChanged(String key, String value);
	}

	private final Context context;
	private final OnSubmitListener listener;

	public Popup(Context context, OnSubmitListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(final View anchor) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		final EditText text = new EditText(context);
		Button submit = new Button(context);
		submit.setText("Submit");
		layout.addView(text);
		layout.addView(submit);

		final PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.valueChanged(String.valueOf(anchor.getTag()), text.getText().toString());
				window.dismiss();
			}
		});
		window.showAsDropDown(anchor);
	}
}
