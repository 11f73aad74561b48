// Stand-in for android-form-edittext's FormEditText (com.andreabaccega.widget; served only as an AAR that needs an
// unserved support library): the layouts inflate it as a plain EditText, its validation attributes are ignored.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormEditText extends EditText {

	public FormEditText(Context context) {
		super(context);
	}

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
