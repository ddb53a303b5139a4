/*
 * Renders an assignment's form as native Android views and sends the user's answer on to the next
 * step. The assignment and profile arrive as JSON intent extras; onCreate parses them, builds the
 * views for the form controls in form order, and fills attribute values such as root status and
 * location. Radio, check and button controls are recorded in nativeMappings, so a click can flip
 * the checked flag on the control object and redraw its icon; text and password edits are written
 * straight back into the control's value. A CONFIRM button serialises the form and hands it to a
 * fingerprint, password or confirm activity, depending on how the profile is protected in storage.
 * REJECT, back and home all go to the reject activity, and both paths finish this activity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.ColorUtil;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentAttribute;
import com.fenletix.onetouch.pki.AssignmentAttributeType;
import com.fenletix.onetouch.pki.AssignmentFormControl;
import com.fenletix.onetouch.pki.AssignmentFormString;
import com.fenletix.onetouch.pki.AssignmentFormStyle;
import com.fenletix.onetouch.pki.FontSize;
import com.fenletix.onetouch.pki.HorizontalAlignment;
import com.fenletix.onetouch.pki.Padding;
import com.fenletix.onetouch.pki.VerticalAlignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalse;

import java.util.ArrayList;
import java.util.List;

public class AssignmentActivity extends BaseLocationActivity {
	/**
	 * Intent extra key for the assignment JSON; also used by other classes in the package.
	 */
	protected static final String ASSIGNMENT = "assignment";
	private static final String PROFILE = "profile";
	private ProfilePKI profile;
	private Assignment assignment;
	
	/**
	 * Links a form control to the view that shows its state: radio and check mappings carry only
	 * an ImageView for the icon, and button mappings carry only the Button.
	 */
	private static class NativeMapping {
		private final AssignmentFormControl control;
		private final Button button;
		private final ImageView imageView;
		
		NativeMapping(AssignmentFormControl control, Button button, ImageView imageView) {
			this.control = control;
			this.button = button;
			this.imageView = imageView;
		}
		
		AssignmentFormControl getControl() {
			return this.control;
		}
		
		public Button getButton() {
			return this.button;
		}
		
		ImageView getImageView() {
			return this.imageView;
		}
	}

	/**
	 * Current row container for a run of consecutive button controls; it is null whenever the next
	 * button must start a new row.
	 */
	private LinearLayout buttonsLinearLayout = null; 

	/**
	 * Serialises both objects to JSON because intent extras carry strings; a serialisation or
	 * start failure is shown as an error dialog on the parent instead of being thrown.
	 */
	public static void navigateTo(Activity parent, Assignment assignment, ProfilePKI profile) {
		try {
			Intent intent = new Intent(parent, AssignmentActivity.class);
			intent.putExtra(ASSIGNMENT, assignment.toJson());
			intent.putExtra(PROFILE, profile.toJson());
			parent.startActivity(intent);
		} catch (Exception e) {
			Dialog.showError(parent, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		try {
			setContentView(R.layout.assignment_activity);

			// The profile extra is optional here, but the assignment extra is parsed
			// unconditionally, so a missing assignment fails the parse and ends in the error
			// dialog below.
			if (getIntent() != null) {
				if (getIntent().hasExtra(PROFILE)) {
					this.profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILE)));
				}
				this.assignment = Assignment.parseJson(StringUtils.getBytes(getIntent().getStringExtra(ASSIGNMENT)));
			}

			// Views are built only when no mappings exist yet, so createNativeControls is not run
			// over controls that are already mapped.
			if (this.nativeMappings.isEmpty()) {
				createNativeControls();
			}
			
			// Runs after the views are built, because it may start location updates whose results
			// are written into the same assignment.
			handleAssignmentAttributes(this.assignment);
		} catch (Exception e) {
			// Any parse or build failure shows the message and closes the activity.
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}
	
	/**
	 * Reads the form-level style, not a per-control one; a missing style or an unrecognised
	 * alignment falls back to CENTER_VERTICAL.
	 */
	private int getAssignmentVerticalGravity() {
		AssignmentFormStyle style = this.assignment.form.getStyle(this.assignment.form.style);
		
		if (style != null) {
			if (VerticalAlignment.BOTTOM == style.vertical_alignment) {
				return Gravity.BOTTOM;
			} else if (VerticalAlignment.CENTER == style.vertical_alignment) {
				return Gravity.CENTER_VERTICAL;
			} else if (VerticalAlignment.TOP == style.vertical_alignment) {
				return Gravity.TOP;
			}
		}
		
		return Gravity.CENTER_VERTICAL;
	}

	private void createNativeControls() {		
		final LinearLayout assignmentWindow = findViewById(R.id.assignment_window);
		// Clears old views and mappings so that a rebuild cannot leave duplicate controls.
		assignmentWindow.removeAllViews();
		
		this.nativeMappings.clear();
		
		assignmentWindow.setVerticalGravity(getAssignmentVerticalGravity());
		
		for (AssignmentFormControl c : this.assignment.form.controls) {
			// Any non-button control ends the current button row. For example, the sequence
			// button, button, label, button gives one row with two buttons, then the label, then a
			// new row with one button.
			if (!"button".equals(c.type)) {
				this.buttonsLinearLayout = null;
			}

			if ("label".equals(c.type)) {
				createNativeLabelControl(assignmentWindow, c);
			} else if ("image".equals(c.type)) {
				createNativeImageControl(assignmentWindow, c);
			} else if ("button".equals(c.type)) {
				createNativeButtonControl(assignmentWindow, c);
			} else if ("radio".equals(c.type)) {
				createNativeRadioControl(assignmentWindow, c);
			} else if ("check".equals(c.type)) {
				createNativeCheckControl(assignmentWindow, c);
			} else if ("text".equals(c.type)) {
				createNativeTextControl(assignmentWindow, c);
			} else if ("password".equals(c.type)) {
				createNativePasswordControl(assignmentWindow, c);
			} else if ("html".equals(c.type)) {
				createNativeHTMLControl(assignmentWindow, c);
			} else if ("padding".equals(c.type)) {
				createPadding(assignmentWindow, c);
			}
		}
		
		// Runs only after every control is created, because radio group defaults need the full
		// list of mappings.
		initNativeControls();
	}

	private final List<NativeMapping> nativeMappings = new ArrayList<AssignmentActivity.NativeMapping>();

	/**
	 * Walks the mappings backwards, and each radio call unchecks its whole group before checking
	 * itself. For radios A, B and C sharing one id, the order C, B, A leaves A checked, so the
	 * first radio of each group in form order becomes the default.
	 */
	private void initNativeControls() {
		for (int i = this.nativeMappings.size() - 1; i >= 0; i--) {
			final NativeMapping m = this.nativeMappings.get(i);
			
			if (m.getControl().type.equals("radio")) {
				updateRadioControlGroup(m);
			} else if (m.getControl().type.equals("check")) {
				// Check boxes always start unchecked, whatever state the parsed control had.
				m.getControl().nojson_setChecked(false);
				updateNativeCheckControlGraphics(m);
			} else if (m.getControl().type.equals("text") && m.getControl().value == null) {
				m.getControl().value = "";
			}
		}
	}

	private void createNativeImageControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout imageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_image, assignmentWindow, false);
		
		// The control value is Base64 image data; the decoded bytes are turned into a Bitmap for
		// the ImageView.
		Bitmap bitmap = DataToBitmap.convert(Base64.decode(c.value));
		
		ImageView imageView = imageLayout.findViewById(R.id.image_view);
		imageView.setImageBitmap(bitmap);
		
		assignmentWindow.addView(imageLayout);
	}

	private void createNativeLabelControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout labelLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_label, assignmentWindow, false);

		TextView labelView = labelLayout.findViewById(R.id.label);
		labelView.setText(c.value);
		
		// A missing style keeps the look defined in the label layout; with a style present, any
		// alignment other than LEFT or RIGHT centres the text.
		AssignmentFormStyle style = this.assignment.form.getStyle(c.style);
		
		if (style != null) {
			if (HorizontalAlignment.LEFT == style.text_alignment) {
				labelView.setGravity(Gravity.START);
			} else if (HorizontalAlignment.RIGHT == style.text_alignment) {
				labelView.setGravity(Gravity.END);
			} else {
				labelView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			boolean isBold = (style.text_bold == TrueFalse.TRUE);
			boolean isItalic = (style.text_italic == TrueFalse.TRUE);
			
			if (isBold && isItalic) {
				labelView.setTypeface(null, Typeface.BOLD_ITALIC);
			} else if (isBold) {
				labelView.setTypeface(null, Typeface.BOLD);
			} else if (isItalic) {
				labelView.setTypeface(null, Typeface.ITALIC);
			} else {
				labelView.setTypeface(null, Typeface.NORMAL);				
			}
			
			// The colour is applied only when its string passes verification; otherwise the
			// layout's text colour stays.
			if (ColorUtil.verifyColorString(style.text_color)) {
				labelView.setTextColor((int) ColorUtil.convertColorString(style.text_color));
			}
			
			// Sizes come from dimension resources in pixels, so COMPLEX_UNIT_PX stops them being
			// scaled a second time; other values keep the layout size.
			if (FontSize.LARGE == style.text_size) {
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_large));
			} else if (FontSize.MEDIUM == style.text_size) {
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_medium));
			} else if (FontSize.SMALL == style.text_size) {
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_small));
			}
		}

		assignmentWindow.addView(labelLayout);
	}
	
	private void createNativeRadioControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout radioLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_radio, assignmentWindow, false);

		TextView labelView = radioLayout.findViewById(R.id.label);
		labelView.setText(c.value);
		
		ImageView imageView = radioLayout.findViewById(R.id.image_view);
		
		// Radio mappings hold no Button, only the icon view redrawn on state changes.
		final NativeMapping nativeMapping = new NativeMapping(c, null, imageView);
		this.nativeMappings.add(nativeMapping);

		assignmentWindow.addView(radioLayout);
		
        // The whole row is clickable, not just the icon.
        radioLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedOnNativeRadioControl(nativeMapping);
			}
		});
        
        // Draws the icon from the control's current flag; initNativeControls later sets the group
        // default.
        updateNativeRadioControlGraphics(nativeMapping);
	}
	
	private void clickedOnNativeRadioControl(final NativeMapping nativeMapping) {
		updateRadioControlGroup(nativeMapping);
	}
	
	/**
	 * Radios form a group by sharing the same control id. Every radio in the group is unchecked
	 * first and the clicked one is checked last, so exactly that one ends checked even though it
	 * also matched the loop.
	 */
	private void updateRadioControlGroup(final NativeMapping clickedOnMapping) {
		for (NativeMapping map : this.nativeMappings) {
			if (map.getControl().type.equals("radio") && map.getControl().id.equals(clickedOnMapping.getControl().id)) {
				// All radio buttons with same id will be unchecked
				map.getControl().nojson_setChecked(false);
				
				updateNativeRadioControlGraphics(map);
			}
		}
		
		// The clicked on radio button will be checked
		clickedOnMapping.getControl().nojson_setChecked(true);
        
        updateNativeRadioControlGraphics(clickedOnMapping);
	}
	
	private void updateNativeRadioControlGraphics(final NativeMapping nativeMapping) {
		if (nativeMapping.getControl().nojson_isChecked()) {
			// A checked radio buttons (current)
			nativeMapping.getImageView().setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
		} else {
			// An unchecked radio buttons
			nativeMapping.getImageView().setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
		}
	}
	
	private void createNativeCheckControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout checkLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_check, assignmentWindow, false);

		TextView labelView = checkLayout.findViewById(R.id.label);
		labelView.setText(c.value);
		
		ImageView imageView = checkLayout.findViewById(R.id.image_view);
		
		// Check mappings, like radio mappings, hold only the icon view.
		final NativeMapping nativeMapping = new NativeMapping(c, null, imageView);
		this.nativeMappings.add(nativeMapping);

        checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedOnNativeCheckControl(nativeMapping);
			}
		});
        
		assignmentWindow.addView(checkLayout);
		updateNativeCheckControlGraphics(nativeMapping);
    }
	
	private void clickedOnNativeCheckControl(final NativeMapping nativeMapping) {
		// Toggles the flag on the control object itself, so the value travels with the assignment
		// when it is confirmed.
		nativeMapping.getControl().nojson_setChecked(!nativeMapping.getControl().nojson_isChecked());
		
		updateNativeCheckControlGraphics(nativeMapping);
	}
	
	private void updateNativeCheckControlGraphics(final NativeMapping nativeMapping) {
		if (nativeMapping.getControl().nojson_isChecked()) {
			// A checked check box (current)
			nativeMapping.getImageView().setImageResource(R.drawable.ic_check_box_black_24dp);
		} else {
			// An unchecked check box
			nativeMapping.getImageView().setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
		}
	}

	private void createNativeButtonControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		// The first button of a run creates and attaches a new row container; later buttons in the
		// run reuse it.
		if (this.buttonsLinearLayout == null) {
			this.buttonsLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_button_layout, assignmentWindow, false);
			assignmentWindow.addView(this.buttonsLinearLayout);
		}
		
		LinearLayout buttonLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_button, this.buttonsLinearLayout, false);

		Button button = buttonLayout.findViewById(R.id.button);
		button.setText(c.value);
		
		this.buttonsLinearLayout.addView(buttonLayout);

        // The brand's plain button style is applied first, and a form style, when present, is then
        // applied over it with only its text and background colours.
        Style customStyle = CurrentBranding.getPlainButtonStyle(this);

        ApplyStyle.applyStyleToButton(customStyle, button);
        
        AssignmentFormStyle style = this.assignment.form.getStyle(c.style);
        
        if (style != null) {
        	customStyle = new Style();
        	customStyle.color_foreground = style.text_color;
        	customStyle.color_background = style.background_color;

        	ApplyStyle.applyStyleToButton(customStyle, button);
        }
        
		// The listener captures the control itself, so its action and id are read at click time.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedOnNativeButtonControl(c);
			}
		});
		
		// The mapping is added after the view is set up; initNativeControls ignores button
		// mappings.
		final NativeMapping nativeMapping = new NativeMapping(c, button, null);
		this.nativeMappings.add(nativeMapping);
	}
	
	private void createNativeTextControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout textLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_text, assignmentWindow, false);
		
		final EditText editText = textLayout.findViewById(R.id.edit_text);
		editText.setText(c.value);
		
		assignmentWindow.addView(textLayout);
		
		// Each edit copies the whole current text into the control's value, so the control in the
		// assignment always holds what the user typed when the form is confirmed.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				c.value = editText.getText().toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void createNativePasswordControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		LinearLayout passwordLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_password, assignmentWindow, false);

		final EditText editText = passwordLayout.findViewById(R.id.edit_text);
		editText.setText(c.value);
		
		assignmentWindow.addView(passwordLayout);
		
		// Same write-back as the text control, so password input also ends up in the form data.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				c.value = editText.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}
	
	private void createNativeHTMLControl(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		try {
			// The control value is URL-encoded HTML and is decoded before the WebView loads it as
			// UTF-8 text/html.
			String html = URLCoder.decode(c.value);
			
			WebView webView = (WebView) getLayoutInflater().inflate(R.layout.assignment_html, assignmentWindow, false);
			webView.loadData(html, "text/html", "UTF-8");
			assignmentWindow.addView(webView);
		} catch (Exception e) {
			// A bad HTML control shows an error but does not stop the other controls from being
			// built.
			Dialog.showError(this, R.style.MyAlertDialogStyle, "Error in html: " + e.getMessage());
		}
	}
	
	private void createPadding(final LinearLayout assignmentWindow, final AssignmentFormControl c) {
		try {
			Padding padding = Padding.parse(c.value);
			
			// Values other than SMALL, MEDIUM and LARGE fall back to the dynamic padding layout.
			int layoutId = R.layout.padding_dynamic;

			if (padding == Padding.SMALL) {
				layoutId = R.layout.padding_small;
			} else if (padding == Padding.MEDIUM) {
				layoutId = R.layout.padding_medium;
			} else if (padding == Padding.LARGE) {
				layoutId = R.layout.padding_large;
			}
			
			View view = getLayoutInflater().inflate(layoutId, assignmentWindow, false);
			assignmentWindow.addView(view);
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, "Error in padding: " + e.getMessage());
		}
	}
	
	/**
	 * The button's own control id is passed as the form id; actions other than CONFIRM and REJECT
	 * do nothing.
	 */
	private void clickedOnNativeButtonControl(AssignmentFormControl control) {
		if ("CONFIRM".equals(control.action)) {
			confirmAssignment(control.id);
		} else if ("REJECT".equals(control.action)) {
			rejectAssignment();
		}
	}
	
	public void confirmAssignment(String formId) {
		try {
			// Captures the assignment with its current control values, the chosen form id, the
			// current time in milliseconds and the profile id.
			AssignmentFormString formData = new AssignmentFormString(this.assignment, formId, System.currentTimeMillis(), this.profile.id);

			Storage storage = new StorageAndroid(this);
			
			// A protected profile goes to the fingerprint screen only when the device hardware and
			// enrollment check passes and a fingerprint credential is stored; otherwise it goes to
			// the password screen. An unprotected profile goes straight to confirmation with a
			// fixed password string.
			if (storage.isPasswordProtected(this.profile)) {
				
				boolean hasFingerprintCredential = storage.hasFingerprintPassword(this.profile);
				if (BaseFingerprintActivity.checkHardwareAndEnrollment(this) && hasFingerprintCredential) {
					AssignmentFingerprintActivity.navigateTo(this, this.assignment, this.profile, formData.toString());
				} else {
					AssignmentPasswordActivity.navigateTo(this, this.assignment, this.profile, formData.toString());					
				}
			} else {
				AssignmentConfirmActivity.navigateTo(this, this.assignment, this.profile, formData.toString(), "1234567890");
			}
	
			// Finishes only after navigation succeeds; on an exception the error is shown and this
			// form stays open.
			finish();
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	public void rejectAssignment() {
		AssignmentRejectActivity.navigateTo(AssignmentActivity.this, this.assignment, this.profile);
		finish();
	}
	
	private void handleAssignmentAttributes(final Assignment assignment) throws JsonParserException {
		// Root attributes are filled at once with the current root status JSON, while location
		// attributes only start location updates, and their values are filled later by
		// locationReceived.
		for (AssignmentAttribute a : assignment.attributes) {
			if (AssignmentAttributeType.isRoot(a)) {
				a.value = CurrentRootStatus.get(this).toJson();
			} else if (AssignmentAttributeType.isLocation(a)) {
				locationStart();
			}
		}
	}
	
	/**
	 * Writes the received location into every location attribute; a JSON failure leaves the
	 * remaining attributes unchanged.
	 */
	private void addLocationToAssignment(final Assignment assignment, final Location location) {
		try {
			for (AssignmentAttribute a : assignment.attributes) {
				if (AssignmentAttributeType.isLocation(a)) {
					a.value = location.toJson();
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void locationReceived(Location location) {
		addLocationToAssignment(this.assignment, location);
	}
	
	/**
	 * Back counts as a rejection rather than a plain close.
	 */
	@Override
	public void onBackPressed() {
		rejectAssignment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The action bar home button is treated the same as back, as a rejection.
	    case android.R.id.home:
	    	rejectAssignment();
	    	return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
}
