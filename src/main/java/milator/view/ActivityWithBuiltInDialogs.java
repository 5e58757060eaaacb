package milator.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import milator.appirater.FeatureFlag;
import milator.util.Cancellable;

/**
 * Activity with the app's managed dialogs by id: 0 cancellable progress, 1 info, 2 ask, 7 action
 * list, 11 and 12 a custom view. A prepare call stores what the dialog shows and removes the old
 * dialog, so the next showDialog(id) builds it again in onCreateDialog.
 */
public class ActivityWithBuiltInDialogs extends Activity {
	private String _progressTitle, _progressMessage;
	private Cancellable _cancellable;
	private String _infoTitle, _infoMessage, _infoButtonText;
	private DialogInterface.OnClickListener _infoListener;
	private String _askTitle, _askMessage, _yesText, _noText;
	private DialogInterface.OnClickListener _yesListener, _noListener;
	private String[] _actions;
	private String _actionsTitle;
	private AdapterView.OnItemClickListener _actionsListener;
	private String _customTitle1, _customTitle2;
	private View _customView1, _customView2;

	public void prepareCancellableDialog(String title, String message, Cancellable cancellable) {
		_progressTitle = title;
		_progressMessage = message;
		_cancellable = cancellable;
		removeDialog(0);
	}

	public void prepareInfoDialog(String title, String message, DialogInterface.OnClickListener listener) {
		prepareCustomInfoDialog(title, message, listener, "Ok");
	}

	public void prepareCustomInfoDialog(String title, String message, DialogInterface.OnClickListener listener, String buttonText) {
		_infoTitle = title;
		_infoMessage = message;
		_infoListener = listener;
		_infoButtonText = buttonText;
		removeDialog(1);
	}

	public void prepareCustomAskDialog(String title, String message, String yesText, String noText,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		_askTitle = title;
		_askMessage = message;
		_yesText = yesText;
		_noText = noText;
		_yesListener = yesListener;
		_noListener = noListener;
		removeDialog(2);
	}

	public void prepareActionsListDialog(String[] actions, String title, AdapterView.OnItemClickListener listener) {
		_actions = actions;
		_actionsTitle = title;
		_actionsListener = listener;
		removeDialog(7);
	}

	public void prepareDialogWithCustomView_1(String title, View view) {
		_customTitle1 = title;
		_customView1 = view;
		removeDialog(11);
	}

	public void prepareDialogWithCustomView_2(String title, View view) {
		_customTitle2 = title;
		_customView2 = view;
		removeDialog(12);
	}

	public void removeManagedDialog(int id) {
		removeDialog(id);
	}

	/**
	 * Counts the event per flag in the app's preferences.
	 */
	public void significantEventForRating(FeatureFlag flag, boolean b) {
		SharedPreferences p = getSharedPreferences("appirater", MODE_PRIVATE);
		p.edit().putInt(flag.name(), p.getInt(flag.name(), 0) + 1).commit();
	}

	/**
	 * A null listener makes the button just remove the dialog.
	 */
	private DialogInterface.OnClickListener orRemove(DialogInterface.OnClickListener listener, final int id) {
		if (listener != null) return listener;
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(id);
			}
		};
	}

	private Dialog customViewDialog(String title, View view) {
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		return new AlertDialog.Builder(this).setTitle(title).setView(view).create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(_progressTitle);
			progress.setMessage(_progressMessage);
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (_cancellable != null) _cancellable.cancel();
				}
			});
			return progress;
		case 1:
			return new AlertDialog.Builder(this).setTitle(_infoTitle).setMessage(_infoMessage)
					.setPositiveButton(_infoButtonText, orRemove(_infoListener, 1)).create();
		case 2:
			return new AlertDialog.Builder(this).setTitle(_askTitle).setMessage(_askMessage)
					.setPositiveButton(_yesText, orRemove(_yesListener, 2))
					.setNegativeButton(_noText, orRemove(_noListener, 2)).create();
		case 7:
			ListView list = new ListView(this);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _actions));
			list.setOnItemClickListener(_actionsListener);
			return new AlertDialog.Builder(this).setTitle(_actionsTitle).setView(list).create();
		case 11:
			return customViewDialog(_customTitle1, _customView1);
		case 12:
			return customViewDialog(_customTitle2, _customView2);
		}
		return super.onCreateDialog(id);
	}
}
