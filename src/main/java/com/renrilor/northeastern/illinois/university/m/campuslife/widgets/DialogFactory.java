package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Builds the app's dialogs. None of them is shown here: the callers call show(). A null button
 * text leaves that button out, a null listener makes the button only close the dialog, and a
 * blank title leaves the title bar out.
 */
public class DialogFactory {

	/**
	 * A message with up to two buttons and an optional title.
	 */
	public static AlertDialog createDialog(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener listener, String title) {
		return createDialog(context, message, positive, negative, null, listener, title);
	}

	/**
	 * A message with up to three buttons; every button reports to the same listener with its
	 * DialogInterface.BUTTON_* code.
	 */
	public static AlertDialog createDialog(Context context, String message, String positive,
			String negative, String neutral, DialogInterface.OnClickListener listener, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		if (message != null && message.length() > 0)
			builder.setMessage(message);
		if (positive != null)
			builder.setPositiveButton(positive, listener);
		if (negative != null)
			builder.setNegativeButton(negative, listener);
		if (neutral != null)
			builder.setNeutralButton(neutral, listener);
		return builder.create();
	}

	public static AlertDialog createDialog(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener listener) {
		return createDialog(context, message, positive, negative, null, listener, null);
	}

	/**
	 * A text field (R.id.dialog_editor_id) with two buttons; the listener reads the field from
	 * the dialog.
	 */
	public static AlertDialog createDialog(Context context, String positive, String negative,
			DialogInterface.OnClickListener listener) {
		EditText editor = new EditText(context);
		editor.setId(R.id.dialog_editor_id);
		editor.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(editor);
		if (positive != null)
			builder.setPositiveButton(positive, listener);
		if (negative != null)
			builder.setNegativeButton(negative, listener);
		return builder.create();
	}

	/**
	 * A waiting dialog with a spinner, a title and a message.
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null && title.length() > 0)
			dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		return createProgressDialog(context, null, message);
	}

	/**
	 * A message with one icon and an OK button.
	 */
	public static AlertDialog createIconDialog(Context context, String message, int iconId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconId);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.ok), null);
		return builder.create();
	}

	/**
	 * A list of items; a tap closes the dialog and hands the tapped row to the listener as a view
	 * with the id dialog_list_item_id whose tag is the item's text. The item equal to selected is
	 * shown checked.
	 */
	public static AlertDialog createListDialog(Context context, final String[] items, LayoutInflater inflater,
			final View.OnClickListener listener, String title, String selected) {
		final ListView list = new ListView(context);
		final AlertDialog[] shown = new AlertDialog[1];
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setId(R.id.dialog_list_item_id);
				row.setTag(items[position]);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shown[0].dismiss();
						if (listener != null)
							listener.onClick(v);
					}
				});
				return row;
			}
		});
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (selected != null) {
			for (int i = 0; i < items.length; i++) {
				if (selected.equals(items[i]))
					list.setItemChecked(i, true);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setView(list);
		shown[0] = builder.create();
		return shown[0];
	}

	public static AlertDialog createListDialog(Context context, String[] items,
			View.OnClickListener listener, String title, String selected) {
		return createListDialog(context, items, null, listener, title, selected);
	}

	/**
	 * A single-choice list (first item checked) with OK and Cancel: the listener hears the tapped
	 * position, then BUTTON_POSITIVE or BUTTON_NEGATIVE (the campus pickers).
	 */
	public static AlertDialog createListDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setSingleChoiceItems(items, 0, listener);
		builder.setPositiveButton(R.string.ok, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		return builder.create();
	}

	/**
	 * A single-choice list with the item at checked marked.
	 */
	public static AlertDialog createChoiceDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener, int checked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setSingleChoiceItems(items, checked, listener);
		return builder.create();
	}

	public static AlertDialog createChoiceDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener, String title) {
		return createListDialog(context, items, listener, title);
	}

	// The names the screens use for the shapes above.

	public static AlertDialog create(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }

	public static AlertDialog create(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener, String title) { return createDialog(context, message, positive, negative, listener, title); }

	public static AlertDialog create(Context context, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, positive, negative, listener); }

	public static ProgressDialog create(Context context, String title, String message) { return createProgressDialog(context, title, message); }

	public static ProgressDialog create(Context context, String message) { return createProgressDialog(context, null, message); }

	public static ProgressDialog createDialog(Context context, String title, String message) { return createProgressDialog(context, title, message); }

	public static ProgressDialog createDialog(Context context, String message) { return createProgressDialog(context, null, message); }

	public static ProgressDialog createMessageDialog(Context context, String message) { return createProgressDialog(context, null, message); }

	public static AlertDialog createMessageDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }

	public static AlertDialog createAlertDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }

	public static AlertDialog createAlertDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener, String title) { return createDialog(context, message, positive, negative, listener, title); }

	public static AlertDialog createConfirmDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }

	public static AlertDialog createConfirmDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener, String title) { return createDialog(context, message, positive, negative, listener, title); }

	public static AlertDialog showDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }

	public static AlertDialog createAlert(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) { return createDialog(context, message, positive, negative, listener); }
}
