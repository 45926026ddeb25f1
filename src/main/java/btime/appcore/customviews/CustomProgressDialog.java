/*
 * A modal progress dialog with a main message, a sub-message and an optional cancel link, built
 * from the custom_progress layout by create(). The content view must be set, as create does,
 * before setMessage, setCancelable or dismiss(String, String), because they look views up by id.
 * The Dialog's own cancellation is always disabled; the only way to cancel is the link, which
 * calls the listener stored by setOnCancelListener. dismiss(String, String) replaces the spinner
 * with a final message and closes the dialog TIME_DISMISS milliseconds later.
 */
package btime.appcore.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import btime.appcore.R;

public class CustomProgressDialog extends Dialog {
	/**
	 * Milliseconds the closing message stays on screen before the real dismiss, passed to
	 * Handler.postDelayed.
	 */
	private static final int TIME_DISMISS = 2000;
	/**
	 * Fade played on the cancel link when it is tapped; loaded and reset in each constructor.
	 */
	private Animation alpha_anim;
	private DialogInterface.OnCancelListener onCancelListener;
	

	public CustomProgressDialog(Context context) {
		super(context);
		alpha_anim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
		alpha_anim.reset();
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		alpha_anim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
		alpha_anim.reset();
	}

	/**
	 * Each line is shown only when its text is non-null and non-empty; otherwise its view is
	 * hidden, so passing null clears that line.
	 */
	public void setMessage(final CharSequence message, final CharSequence submessage) {
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		} else {
			findViewById(R.id.message).setVisibility(View.GONE);
		}
		if (submessage != null && submessage.length() > 0) {
			findViewById(R.id.sub_message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.sub_message);
			txt.setText(submessage);
			txt.invalidate();
		} else {
			findViewById(R.id.sub_message).setVisibility(View.GONE);
		}
	}

	public static CustomProgressDialog create(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle("");
		dialog.setContentView(R.layout.custom_progress);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dims the screen behind the dialog lightly, on a scale where 0 is no dim and 1 is fully
		// dark.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

    @Override
    public void setCancelable(boolean flag) {
		// The flag never reaches Dialog, so back-key and outside-touch cancel stay off; flag only
		// decides whether the cancel link shows.
		super.setCancelable(false); // FORÇA O FALSE
		final TextView cancelar = (TextView) findViewById(R.id.cancelar);
		// If the layout has no cancel link, as before the content view is set, the call changes
		// nothing visible.
		if (flag && cancelar != null) {
			cancelar.setVisibility(View.VISIBLE);
			cancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.startAnimation(alpha_anim);
					// The listener gets null instead of this dialog, and setOnCancelListener must
					// have been called first, otherwise this call throws NullPointerException.
					onCancelListener.onCancel(null);
					dismiss(getContext().getString(R.string.cancel), null);
				}
			});
		} else if (cancelar != null) {
			cancelar.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only while showing; otherwise nothing happens. It hides the cancel link and spinner,
	 * shows mensagem, shows sub_message only when non-empty, then schedules the real dismiss after
	 * TIME_DISMISS, for example 2000 ms.
	 */
	public void dismiss(final String mensagem, final String sub_message) {
		if(isShowing()) {
			final View cancelar = findViewById(R.id.cancelar);
			cancelar.setVisibility(View.GONE);
			final View progressView = findViewById(R.id.progressView);
			progressView.setVisibility(View.GONE);
			final TextView message = (TextView) findViewById(R.id.message);
			message.setVisibility(View.VISIBLE);
			message.setText(mensagem);
			final TextView sub_message_view = (TextView) findViewById(R.id.sub_message);
			if(sub_message == null || sub_message.isEmpty()) {
				sub_message_view.setVisibility(View.GONE);
			} else {
				sub_message_view.setVisibility(View.VISIBLE);
				sub_message_view.setText(sub_message);
			}
			// A Handler built with no arguments binds to the calling thread's Looper, so this must
			// be called on a thread that has one, normally the UI thread.
			final Handler handlerDismiss = new Handler();
			final Runnable runDismiss = new Runnable() {
				public void run() {
					try {
						// Android can throw IllegalArgumentException here when the window is no
						// longer attached by the time the delayed dismiss runs.
						dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			};
			handlerDismiss.postDelayed(runDismiss, TIME_DISMISS);
		}
	}

	@Override
	public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
		// Stored because the cancel link invokes it directly, since the dialog's own cancel path
		// is turned off.
		onCancelListener = listener;
	}
}
