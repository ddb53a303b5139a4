/*
 * Builds the native view of an assignment's form through a callback interface. start() first
 * notifies the view, then walks the form controls in list order. It dispatches each control, by
 * its type string, to the matching view create method and stores the returned NativeMapping at the
 * control's own index. The mapping array is sized from the control count in the constructor, so
 * the controls list must not grow afterwards. With a null view nothing is called and every mapping
 * stays null.
 */
package com.fenletix.onetouch.pki;

public class AssignmentController {
	/**
	 * Opaque handle returned by the view for each created control; the controller only stores and
	 * prints it.
	 */
	interface NativeMapping {
	}

	/**
	 * Implemented by the UI layer: each create method builds one element for the control it is
	 * given and returns its handle.
	 */
	interface AssignmentView {
		// LifeCycle
		public abstract void assignmentViewStart();


		// Create
		public abstract NativeMapping assignmentViewCreateLabel(AssignmentFormControl formControl);
		public abstract NativeMapping assignmentViewCreateImage(AssignmentFormControl formControl);

		public abstract NativeMapping assignmentViewCreateButton(AssignmentFormControl formControl);
		public abstract NativeMapping assignmentViewCreateRadio(AssignmentFormControl formControl);
		public abstract NativeMapping assignmentViewCreateCheck(AssignmentFormControl formControl);

		public abstract NativeMapping assignmentViewCreateText(AssignmentFormControl formControl);
		public abstract NativeMapping assignmentViewCreatePassword(AssignmentFormControl formControl);

		public abstract NativeMapping assignmentViewCreateHtml(AssignmentFormControl formControl);
	}


	private final Assignment assignment;
	private final AssignmentView assignmentView;
	private final NativeMapping[] nativeMapping;


	public AssignmentController(Assignment assignment, AssignmentView assignmentView) {
		this.assignment = assignment;
		this.assignmentView = assignmentView;
		this.nativeMapping = new NativeMapping[this.assignment.form.controls.size()];
	}

	public void start() {
		assignmentViewStart();
		setupControls();
	}

	private void setupControls() {
		for(int i = 0; i < this.assignment.form.controls.size(); i++) {
			setupControl(i, this.assignment.form.controls.get(i));
		}
	}

	/**
	 * Both view-calling methods synchronize on the controller, so calls made through them for one
	 * controller do not overlap across threads.
	 */
	private synchronized void assignmentViewStart() {
		if(this.assignmentView != null) {
			this.assignmentView.assignmentViewStart();
		}
	}

	private synchronized void setupControl(int i, AssignmentFormControl formControl) {
		if(this.assignmentView != null) {
			// Matching is exact and case-sensitive. Padding controls and any unknown type match no
			// branch, so their nativeMapping slot stays null.
			if(AssignmentFormControl.TYPE_LABEL.equals(formControl.type)) {
				createLabel(i, formControl);
			} else if(AssignmentFormControl.TYPE_IMAGE.equals(formControl.type)) {
				createImage(i, formControl);
			} else if(AssignmentFormControl.TYPE_BUTTON.equals(formControl.type)) {
				createButton(i, formControl);
			} else if(AssignmentFormControl.TYPE_RADIO.equals(formControl.type)) {
				createRadio(i, formControl);
			} else if(AssignmentFormControl.TYPE_CHECK.equals(formControl.type)) {
				createCheck(i, formControl);
			} else if(AssignmentFormControl.TYPE_TEXT.equals(formControl.type)) {
				createText(i, formControl);
			} else if(AssignmentFormControl.TYPE_PASSWORD.equals(formControl.type)) {
				createPassword(i, formControl);
			} else if(AssignmentFormControl.TYPE_HTML.equals(formControl.type)) {
				createHtml(i, formControl);
			}
		}
	}

	private void createLabel(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateLabel(formControl);
	}

	private void createImage(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateImage(formControl);
	}

	private void createButton(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateButton(formControl);
	}

	private void createRadio(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateRadio(formControl);		
	}

	private void createCheck(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateCheck(formControl);		
	}

	private void createText(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateText(formControl);		
	}

	private void createPassword(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreatePassword(formControl);		
	}

	private void createHtml(int i, AssignmentFormControl formControl) {
		this.nativeMapping[i] = this.assignmentView.assignmentViewCreateHtml(formControl);		
	}

	@Override
	public String toString() {
		String result = "";
		result += "Controls:" + "\n";
		for(AssignmentFormControl formControl : this.assignment.form.controls) {
			result += "Type: " + formControl.type + " Id: " + formControl.id + " " + formControl.value + "\n";
		}
		result += "Mappings:" + "\n";
		for(NativeMapping mapping : this.nativeMapping) {
			result += mapping + "\n";
		}

		return result;
	}
}
