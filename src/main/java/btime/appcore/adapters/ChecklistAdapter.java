/*
 * Renders checklist rows from Realm results, grouped under section headers, and writes each answer
 * back through Database.updateChecklist. onBindRealmViewHolder chooses by the row's type:
 * "checkbox" rows show a switch stored as "1" or "0", and every other type shows its current
 * answer and opens showEditDialog on tap. Both paths cast the adapter's context to CoreActivity to
 * reach its realm, so the adapter must be built with a CoreActivity.
 */
package btime.appcore.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import btime.appcore.R;
import btime.appcore.activities.CoreActivity;
import btime.appcore.database.Database;
import btime.appcore.model.CheckList;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public class ChecklistAdapter extends RealmBasedRecyclerViewAdapter<CheckList, ChecklistAdapter.ViewHolder> {
	private RealmResults<CheckList> checkLists;
	private Context mContext;
	/**
	 * One animation is loaded once and started on whichever row is tapped, so all rows share the
	 * same instance.
	 */
	private final Animation ALPHA_ANIMATION;

	public ChecklistAdapter(Context context, RealmResults<CheckList> checkLists) {

		super(context, checkLists, false, false);
		this.mContext = context;
		this.checkLists = checkLists;
		ALPHA_ANIMATION = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
		ALPHA_ANIMATION.reset();
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater vi = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.checklist_item, null);

		ViewHolder holder = new ViewHolder(v);

		return holder;
	}

	@Override
	public void onBindRealmViewHolder(final ViewHolder checklistHolder, final int position) {
		final CheckList checkList = checkLists.get(position);

		// A header appears on the first row and wherever the category differs from the previous
		// row. Categories A, A, B give headers on rows 0 and 2, so rows of one category sit under
		// a single header only when they are adjacent. A null category shows no header.
		if (checkList.realmGet$category() != null && (position == 0 || !checkList.realmGet$category().equals(checkLists.get(position - 1).realmGet$category()))) {
			checklistHolder.rl_section.setVisibility(View.VISIBLE);
			checklistHolder.title.setText(checkList.realmGet$category().toUpperCase());
		} else {
			checklistHolder.rl_section.setVisibility(View.GONE);
		}

		if (checkList.realmGet$type().equals("checkbox")) {
			checklistHolder.ask.setVisibility(View.GONE);
			checklistHolder.switchCompat.setVisibility(View.VISIBLE);
			checklistHolder.textView.setVisibility(View.VISIBLE);
			checklistHolder.textView.setText(checkList.realmGet$name().toUpperCase());

			// Only the exact string "1" counts as checked; null, "0" or any other value leaves the
			// switch off.
			if (checkList.realmGet$ask() != null && checkList.realmGet$ask().equals("1")) {
				checklistHolder.switchCompat.setChecked(true);
			} else {
				checklistHolder.switchCompat.setChecked(false);
			}
			checklistHolder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// Holders are recycled, and setChecked above can run while the previous row's
					// listener is still attached. Requiring a user press keeps such programmatic
					// changes from writing to a checklist.
					if (compoundButton.isPressed()) {
						Database.updateChecklist(((CoreActivity) getContext()).realm, checkList, b ? "1" : "0", ChecklistAdapter.this);
					}

				}
			});
			// On checkbox rows, tapping outside the switch only plays the animation; the value
			// changes only through the switch.
			checklistHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.startAnimation(ALPHA_ANIMATION);

				}
			});
		} else {
			checklistHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.startAnimation(ALPHA_ANIMATION);
					showEditDialog(checkList);
				}
			});
			checklistHolder.ask.setVisibility(View.VISIBLE);
			checklistHolder.switchCompat.setVisibility(View.GONE);
			checklistHolder.textView.setVisibility(View.VISIBLE);
			checklistHolder.textView.setText(checkList.realmGet$name().toUpperCase());
			// An answer that is null or empty falls back to the localized no_answer text.
			if (checkList.realmGet$ask() != null && !checkList.realmGet$ask().isEmpty()){
				checklistHolder.ask.setText(checkList.realmGet$ask().toUpperCase());
			} else {
				checklistHolder.ask.setText(getContext().getString(R.string.no_answer).toUpperCase());
			}
		}

	}

	public void showEditDialog(final CheckList checkList) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(checkList.realmGet$name().toUpperCase());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = vi.inflate(R.layout.dialog_checklist, null);
		alertDialogBuilder.setView(layout);
		final EditText etCheck = (EditText) layout.findViewById(R.id.et_check);
		 // The "text" type gets an upper-case letter keyboard; every other non-checkbox type gets
		 // number-only input.
		 if (checkList.realmGet$type().equals("text")) {
			 etCheck.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 } else {
			 etCheck.setInputType(InputType.TYPE_CLASS_NUMBER);
		 }

		 etCheck.setText(checkList.realmGet$ask());
		alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// Saves whatever was typed, including an empty string, with no further checking.
				Database.updateChecklist(((CoreActivity) getContext()).realm, checkList, etCheck.getText().toString(), ChecklistAdapter.this);
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});

		AlertDialog dialog = alertDialogBuilder.create();
		// The window exists only after create() has run. Asking for a visible soft input opens the
		// keyboard together with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	public class ViewHolder extends RealmViewHolder {
		private SwitchCompat switchCompat;
		private TextView textView;
		private TextView ask;
		private TextView title;
		private RelativeLayout rl_section;
		private View container;


		/**
		 * container is the whole row view, so its click listener covers the full row.
		 */
		public ViewHolder(View v) {
			super(v);
			ask = (TextView) v.findViewById(R.id.tv_check);
			switchCompat = (SwitchCompat) v.findViewById(R.id.switch_);
			textView = (TextView) v.findViewById(R.id.text_checklist);
			rl_section = (RelativeLayout) v.findViewById(R.id.rl_section);
			title = (TextView) v.findViewById(R.id.title);
			container = v;
		}
	}


}
