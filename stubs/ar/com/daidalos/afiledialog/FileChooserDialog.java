/*
 * Small replacement written for this project, standing in for FileChooserDialog of the outside
 * library aFileDialog (ar.com.daidalos.afiledialog, not served by Maven Central), with only the
 * members the app calls.
 */
package ar.com.daidalos.afiledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog that lists one folder: a tap on a folder opens it (".." goes up), a tap on a file picks
 * it. In folder mode only folders are listed, and the OK button picks the folder shown. With
 * setCanCreateFiles(true) a "New" button asks for a name to create in the folder shown. Every
 * choice is reported to the listeners; closing the dialog is left to them.
 */
public class FileChooserDialog extends Dialog {

	public interface OnFileSelectedListener {
		/** An existing file (file mode) or folder (folder mode) was chosen. */
		void onFileSelected(Dialog source, File file);

		/** A new name was typed; it is to be created in folder. */
		void onFileSelected(Dialog source, File folder, String name);
	}

	private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
	private final TextView pathView;
	private final LinearLayout itemsLayout;
	private final Button newButton;
	private final Button okButton;

	private File currentFolder;
	private boolean folderMode = false;
	private boolean showFullPath = false;
	private boolean canCreateFiles = false;

	public FileChooserDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = dp(10);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		pathView = new TextView(context);
		pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		pathView.setPadding(padding, padding, padding, padding);
		root.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The list takes the height left over, so the buttons stay visible in a long folder.
		ScrollView scroll = new ScrollView(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(itemsLayout);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		newButton = new Button(context);
		newButton.setText("New");
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askNewName();
			}
		});
		buttons.addView(newButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifySelected(currentFolder);
			}
		});
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		loadFolder("");
	}

	/**
	 * Shows the given folder. An empty, missing or unusable path falls back to external storage,
	 * and then to "/".
	 */
	public void loadFolder(String path) {
		File folder = null;
		if (path != null && !path.equals("")) {
			folder = new File(path);
		}
		if (folder == null || !folder.isDirectory()) {
			folder = Environment.getExternalStorageDirectory();
		}
		if (folder == null || !folder.isDirectory()) {
			folder = new File("/");
		}
		currentFolder = folder;
		refresh();
	}

	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
		refresh();
	}

	public void setShowFullPath(boolean showFullPath) {
		this.showFullPath = showFullPath;
		refresh();
	}

	public void setCanCreateFiles(boolean canCreateFiles) {
		this.canCreateFiles = canCreateFiles;
		refresh();
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Rebuilds the header, the list and the buttons for the current folder and settings.
	 */
	private void refresh() {
		String name = currentFolder.getName();
		if (showFullPath || name.equals("")) {
			name = currentFolder.getAbsolutePath();
		}
		pathView.setText(name);

		newButton.setVisibility(canCreateFiles ? View.VISIBLE : View.GONE);
		okButton.setVisibility(folderMode ? View.VISIBLE : View.GONE);

		itemsLayout.removeAllViews();
		File parent = currentFolder.getParentFile();
		if (parent != null) {
			addItem("..", parent);
		}

		File[] files = currentFolder.listFiles();
		if (files == null) {
			return;
		}
		// Folders first, then files, each by name ignoring case.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		for (File file : files) {
			if (file.isDirectory()) {
				addItem(file.getName() + "/", file);
			} else if (!folderMode) {
				addItem(file.getName(), file);
			}
		}
	}

	private void addItem(String label, final File file) {
		TextView item = new TextView(getContext());
		item.setText(label);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		item.setPadding(dp(10), dp(12), dp(10), dp(12));
		item.setBackgroundResource(android.R.drawable.list_selector_background);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (file.isDirectory()) {
					currentFolder = file;
					refresh();
				} else {
					notifySelected(file);
				}
			}
		});
		itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Asks for a name and reports it with the current folder; an empty name is ignored.
	 */
	private void askNewName() {
		final EditText input = new EditText(getContext());
		input.setSingleLine(true);
		new AlertDialog.Builder(getContext())
				.setTitle(folderMode ? "New folder name" : "New file name")
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (!name.equals("")) {
							for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners)) {
								listener.onFileSelected(FileChooserDialog.this, currentFolder, name);
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void notifySelected(File file) {
		for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners)) {
			listener.onFileSelected(this, file);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
	}
}
