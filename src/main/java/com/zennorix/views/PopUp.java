/*
 * Builds and shows a configurable dialog. The constructor sizes the window from the screen,
 * inflates a root with a top area, a scrolling main area and a bottom bar, and shows it at once;
 * chained builder methods then append titles, messages, inputs, check boxes, buttons, lists, a
 * number pad, an ink canvas or a spinner. Each appended view is registered in a tag map so callers
 * can fetch it later. Input, check box, list and number pad results are kept in fields and read
 * back through getters, typically from a button or dismiss listener. Static helpers assemble
 * common dialogs and show toasts and snackbars styled from theme attributes.
 */
package com.zennorix.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.zennorix.CustomInputType;
import com.zennorix.Logcat.StackTracesLoggingLevel;
import com.zennorix.OnEditorActionListenerPerformViewClick;
import com.zennorix.R;
import com.zennorix.app.AdvancedApplication;
import com.zennorix.iconify.IconDrawable;
import com.zennorix.iconify.Iconify;
import com.zennorix.operations.ContextOpKt;
import com.zennorix.operations.ObjectStringExtractor;
import com.zennorix.views.recyclerview.ARVAdapter;
import com.zennorix.views.recyclerview.AdapterBuilder;
import com.zennorix.views.recyclerview.AdvancedRecyclerView;
import com.zennorix.views.recyclerview.AdvancedRecyclerView_;
import com.zennorix.views.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import static com.zennorix.CommonKt.ifTrueLog;
import static com.zennorix.Logcat.e;
import static com.zennorix.operations.ContextOpKt.getColorFromAttribute;
import static com.zennorix.operations.ContextOpKt.getTypeValueFromAttribute;
import static com.zennorix.operations.NullEmptyOpKt.ifEmptyLog;
import static com.zennorix.operations.NullEmptyOpKt.ifNullLog;
import static com.zennorix.operations.NullEmptyOpKt.isEmpty;
import static com.zennorix.operations.ThreadOpKt.runInMainThread;
import static com.zennorix.operations.VariableOpKt.contain;

/**
 * Dialog that shows itself from its constructor. Builder methods return this so calls can chain,
 * but a few return null when given nothing to add, which ends a chain early.
 */
public class PopUp extends Dialog {

	/**
	 * Keys under which appended views are registered in mComponents. A key that is already taken
	 * gets a counter suffix; see addComponents.
	 */
	public static final String TITLE = "TITLE";
	public static final String MSG = "MSG";
	public static final String ICON = "ICON";
	public static final String SPINNER = "SPINNER";
	public static final String INPUT_TITLE = "INPUT_TITLE";
	public static final String INPUT_EDITTEXT = "INPUT_EDITTEXT";
	public static final String CHECKBOX = "CHECKBOX";
	public static final String FIRST_BTN = "FIRST_BTN";
	public static final String SECOND_BTN = "SECOND_BTN";
	public static final String NUMPAD = "NUMPAD";
	public static final String INK_VIEW = "INK_VIEW";
	public static final String SINGLE_CHOICE_LIST = "SINGLE_CHOICE_LIST";
	public static final String MULTIPLE_CHOICE_SELECT_ALL = "MULTIPLE_CHOICE_SELECT_ALL";
	public static final String MULTIPLE_CHOICE_LIST = "MULTIPLE_CHOICE_LIST";
	public static final String INFO_TITLE = "INFO_TITLE";
	public static final String INFO_VALUE = "INFO_VALUE";
	public static final String SPACE = "SPACE";
	/**
	 * Compared with the tag of image buttons in the number pad to choose between the sign toggle
	 * and delete.
	 */
	private static final String TAG_PLUS_MINUS = "pm";
	private static final String TAG_DELETE = "d";
	/**
	 * The dialog width is the smaller of this share of the screen width and the
	 * pop_up_width_min_dialog dimension.
	 */
	private static final float MAX_WIDTH_TO_DEVICE_WIDTH_RATIO = 0.93f;
	/**
	 * A big dialog's height is the smaller of this share of the screen height and its width times
	 * RATIO_HEIGHT_TO_WIDTH_FOR_BIG_PHOTO.
	 */
	private static final float MAX_HEIGHT_TO_DEVICE_HEIGHT_RATIO = 0.81f;
	private static final float RATIO_HEIGHT_TO_WIDTH_FOR_BIG_PHOTO = 1.23f;
	private static final int ID_RES_LAUNCHER = R.drawable.ic_popup_header;
	private static final int ID_RES_LAUNCHER_INVERSE = R.drawable.ic_popup_header_inverse;
	private static final int ID_RES_DEFAULT_IS_MSG_CENTERED = R.bool.pop_up_default_is_msg_centered;
	private static final int ID_RES_DEFAULT_IS_SHOWING_ICON = R.bool.pop_up_default_is_showing_icon;
	private final ScrollView mScrollView;
	/**
	 * Set by buttons(). A single-line input clicks pu_button_1 on its Done action, so buttons()
	 * has to run before input() for that link to be made.
	 */
	TextView pu_button_0, pu_button_1;
	/**
	 * Object of the clicked single-choice row, or null until a row is clicked.
	 */
	Object itemSelectedSingleChoice;
	/**
	 * Live selection of listMultipleChoice, created there and edited in place as rows toggle.
	 */
	ArrayList itemsSelectedMultipleChoice;
	/**
	 * Label, field, check box and custom view lists all keep the order of the builder calls that
	 * added them, which the getters' indexes rely on.
	 */
	ArrayList<TextView> textViewTitleInputs = new ArrayList<>();
	ArrayList<EditText> editTextInputs = new ArrayList<>();
	ArrayList<CheckBox> mCheckBoxes = new ArrayList<>();
	ArrayList<View> viewsCustom = new ArrayList<>();
	/**
	 * Holds the number pad value as text; the getters parse it on demand.
	 */
	TextView textViewResultNumPad;
	/**
	 * Passed to the dismiss listener. Set by cancel() and dismiss(boolean) and never reset, so a
	 * later plain dismiss() reports the last value that was set.
	 */
	boolean mIsCancellation;
	InkView mInkView;
	/**
	 * Every view appended with a tag, stored under a unique key.
	 */
	final Map<String, View> mComponents = new HashMap<>();
	private final boolean mIsBigDialog;
	private final Context mContext;
	private final LinearLayout layoutTop, layoutBottom, layoutMain;
	/**
	 * Pixel spacings read once from dimension resources in the constructor.
	 */
	private final int margin, marginLarge;
	private final int marginLarger;
	private PopUp.OnDismissListener mDismissListener;

	public PopUp(@NonNull Context context, boolean isBigDialog) {
		super(context);
		// The owner activity is set only for an Activity context; other contexts leave it unset.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		mIsBigDialog = isBigDialog;

		mContext = getContext();

		final Window window = getWindow();
		final Display display = window.getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		// Example: a 1080 px wide screen gives (int)(1080 * 0.93) = 1004. If the minimum-dialog
		// dimension is 800, then 800 <= 1004 and the width becomes 800.
		int widthOfThis =
				(int) (size.x * MAX_WIDTH_TO_DEVICE_WIDTH_RATIO);
		int maxWidth = getDimen(R.dimen.pop_up_width_min_dialog);
		if (maxWidth <= widthOfThis) {
			widthOfThis = maxWidth;
		}
		// Normal dialogs wrap their content height.
		int heightOfThis = LinearLayout.LayoutParams.WRAP_CONTENT;

		if (mIsBigDialog) {
			// Example: with a width of 800 on a 1920 px tall screen, min((int)(1920 * 0.81) =
			// 1555, (int)(800 * 1.23) = 984) gives 984.
			heightOfThis =
					Math.min((int) (size.y * MAX_HEIGHT_TO_DEVICE_HEIGHT_RATIO),
							(int) (widthOfThis * RATIO_HEIGHT_TO_WIDTH_FOR_BIG_PHOTO));
		}

		final View rootView = View.inflate(mContext, R.layout.popup_root
				, null);
		layoutTop = rootView.findViewById(R.id.pu_layout_top);
		layoutBottom = rootView.findViewById(R.id.pu_layout_bottom);
		layoutMain = rootView.findViewById(R.id.pu_layout_main);
		mScrollView = rootView.findViewById(R.id.pu_scroll_view);

		// Fresh window parameters carry the computed size into setContentView.
		final WindowManager.LayoutParams layoutParams =
				new WindowManager.LayoutParams();

		layoutParams.width = widthOfThis;
		layoutParams.height = heightOfThis;

		// Has to run before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootView, layoutParams);

		if (mIsBigDialog) {
			// Big dialogs use the colorBigPopUp background.
			rootView.setBackgroundColor(ContextOpKt.getColorFromAttribute(mContext,
					R.attr.colorBigPopUp));
			// The top area takes the whole fixed height, so a view added with isTop, such as a
			// spinner, can fill the big dialog.
			layoutTop.getLayoutParams().height = heightOfThis;
		}

		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		// All three spacings are whole pixels, rounded by getDimensionPixelSize.
		margin = getDimen(R.dimen.pop_up_spacing);
		marginLarge = getDimen(R.dimen.pop_up_spacing_large);
		marginLarger = getDimen(R.dimen.pop_up_spacing_xlarge);

		// let the dialog take focus and bring up the soft keyboard
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// On each layout pass after the scroll view has a height, it is scrolled back to the top,
		// so the first rows stay in view as views are added after show(). A height of 0 means it
		// is not laid out yet and is skipped.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				() -> {
					if (mScrollView.getHeight() == 0) {
						return;
					}
					mScrollView.scrollTo(0, 0);
				}
		);

		// Shows the dialog at once; every builder call afterwards adds views to a dialog that is
		// already on screen.
		show();
	}

	/**
	 * Registers view under TAG, or under TAG plus a counter when that key is taken. The first
	 * TITLE is stored as "TITLE", the next as "TITLE0", then "TITLE1". A null tag registers
	 * nothing.
	 */
	private void addComponents(String TAG, View view) {
		if (TAG == null) {
			return;
		}

		String tag = TAG;
		int i = 0;
		while (mComponents.containsKey(tag)) {
			tag = TAG + i;
			i++;
		}
		mComponents.put(tag, view);
	}

	/**
	 * Looks up tag plus index. Because of the suffix scheme, index 0 returns the second view added
	 * with that tag; the first is found with getComponent(tag).
	 */
	public View getComponent(String tag, int index) {
		return getComponent(tag + index);
	}

	public View getComponent(String tag) {
		// A null or empty tag is logged and gives null.
		if (ifEmptyLog(tag)) {
			return null;
		}
		return mComponents.get(tag);
	}

	@Override
	public void show() {
		// BadTokenException, which Android throws when the window token is no longer valid, is
		// swallowed, so show() fails quietly.
		try {
			super.show();
		} catch (WindowManager.BadTokenException ignore) {
		}
	}

	@Override
	public void dismiss() {
		// The listener is invoked unless super.dismiss throws. It also runs when the window was
		// not showing, so every dismiss() call reaches the listener.
		boolean invokeListener = true;
		Window window = getWindow();
		// The window is closed only if it exists, the dialog is showing and its decor view is
		// shown.
		if (!ifNullLog(window) && isShowing()) {
			View decorView = window.getDecorView();
			boolean shown = decorView.isShown();
			if (shown) {
				try {
					super.dismiss();
				} catch (Throwable t) {
					// A failed dismiss is logged and suppresses the listener call.
					e(t, StackTracesLoggingLevel.USEFUL_ONLY);
					invokeListener = false;
				}
			}
		}
		if (invokeListener && mDismissListener != null) {
			mDismissListener.onDismiss(this, mIsCancellation);
		}
	}

	/**
	 * Stores the cancellation flag that the listener will receive, then closes.
	 */
	public void dismiss(boolean isCancellation) {
		mIsCancellation = isCancellation;
		dismiss();
	}

	@Override
	public void cancel() {
		// Dialog.cancel finishes by dismissing, which comes back through the overridden dismiss(),
		// so the flag must be set first for the listener to see a cancellation.
		mIsCancellation = true;
		super.cancel();
	}

	/**
	 * No has no listener and so dismisses as a cancellation. Yes runs okListener and, because it
	 * is an OnClickDismissListener, then dismisses as not cancelled.
	 */
	public static PopUp showConfirmPopUp(Context context,
	                                     OnClickDismissListener
			                                     okListener) {
		return PopUp.showYesNoDialog(context, okListener, null,
				R.string.title_confirmation, R.string.question_confirm);
	}

	public static void showLongToast(Context context, Object object) {
		PopUp.showToast(context, object, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, Object object) {
		PopUp.showToast(context, object, Toast.LENGTH_SHORT);
	}

	/**
	 * object may be text or a string resource, resolved through ContextOpKt.getCharSequence. A
	 * null context or empty text shows nothing. The toast is built on the main thread, and an
	 * Activity that is finishing gets none.
	 */
	private static void showToast(Context context, Object object, int duration) {
		if (ifNullLog(context)) {
			return;
		}
		CharSequence charSequence = ContextOpKt.getCharSequence(context, object);
		if (isEmpty(charSequence)) {
			return;
		}
		runInMainThread(() -> {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return Unit.INSTANCE;
				}
			}

			Toast toast = Toast.makeText(context, charSequence, duration);
			View thisView = toast.getView();
			// From API 30 on, a text toast has no view to style: it shows as the system draws it.
			if (thisView == null) {
				toast.show();
				return Unit.INSTANCE;
			}

			// If backgroundToast resolves to a string type, it names a drawable resource file, so
			// that resource is loaded as the background. Otherwise colorToastBackground, when it
			// is a colour, tints the existing background.
			TypedValue typedValue = getTypeValueFromAttribute(context, R.attr
					.backgroundToast);
			if (typedValue.type == TypedValue.TYPE_STRING) {
				int resourceId = typedValue.resourceId;
				thisView.setBackground(ResourcesCompat.getDrawable(context.getResources(),
						resourceId, null));
			} else {
				typedValue = getTypeValueFromAttribute(context, R.attr.colorToastBackground);
				if (contain(typedValue.type, new Integer[]{TypedValue.TYPE_INT_COLOR_ARGB8,
						TypedValue.TYPE_INT_COLOR_RGB8})) {
					thisView.getBackground().setColorFilter(typedValue.data,
							PorterDuff.Mode.SRC_IN);
				}
			}

			// The message text is recoloured only when colorToastText resolves to an ARGB8 or RGB8
			// colour.
			typedValue = getTypeValueFromAttribute(context, R.attr.colorToastText);
			if (contain(typedValue.type, new Integer[]{TypedValue.TYPE_INT_COLOR_ARGB8,
					TypedValue.TYPE_INT_COLOR_RGB8})) {
				((TextView) thisView.findViewById(android.R.id.message))
						.setTextColor(typedValue.data);
			}
			toast.show();
			return Unit.INSTANCE;
		});
	}

	public static Snackbar showLongSnackBar(View view, Object message) {
		return PopUp.showSnackBar(view, message, BaseTransientBottomBar.LENGTH_LONG);
	}

	public static Snackbar showInDefiniteSnackBar(View view, Object message) {
		return PopUp.showSnackBar(view, message, BaseTransientBottomBar.LENGTH_INDEFINITE);
	}

	public static Snackbar showShortSnackBar(View view, Object message) {
		return PopUp.showSnackBar(view, message, BaseTransientBottomBar.LENGTH_SHORT);
	}

	/**
	 * Returns the shown Snackbar, or null when view or message is null or the message resolves to
	 * empty text. Background and text colours come from theme attributes.
	 */
	private static Snackbar showSnackBar(View view, Object message, int duration) {
		if (ifNullLog(view) || message == null) {
			return null;
		}
		final Context context = view.getContext();
		final CharSequence msg = ContextOpKt.getCharSequence(context, message);

		if (ifEmptyLog(msg)) {
			return null;
		}
		Snackbar snackbar = Snackbar.make(view, msg, duration);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(getColorFromAttribute(context, R.attr
				.colorSnackBarBackground));
		((TextView) snackbarView.findViewById(R.id.snackbar_text))
				.setTextColor(getColorFromAttribute(context, R.attr.colorSnackBarText));
		snackbar.show();
		return snackbar;
	}

	/**
	 * Resolves the string resource and delegates.
	 */
	public PopUp checkbox(Context context, @StringRes int msg, boolean checked) {
		return checkbox(ContextOpKt.getCharSequence(context, msg), checked);
	}

	/**
	 * Each call adds one labelled row and records its CheckBox, so index i of isCheckboxCheckeds()
	 * matches the i-th call.
	 */
	public PopUp checkbox(CharSequence msg, boolean checked) {
		View view = View.inflate(mContext,
				R.layout.popup_checkbox, null);

		CheckBox checkBox = view.findViewById(R.id.pu_checkbox);
		final TextView tv = view.findViewById(R.id.pu_text_view);
		tv.setText(msg);
		checkBox.setChecked(checked);
		mCheckBoxes.add(checkBox);

		addView(view, CHECKBOX, getLayoutParams(margin, marginLarge,
				margin, margin, ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT), false);
		return this;
	}

	public PopUp input(Object title, boolean isInHint, int lines) {
		return input(title, isInHint, null, null, lines);
	}

	public PopUp input(Object title, boolean isInHint) {
		return input(title, isInHint, null, null, 1);
	}

	/**
	 * Adds an AdvancedEditText, with the title either as its hint or as a label above it, and
	 * records the field for getInputValues(). title and originText may be text or resource ids;
	 * filters and the custom input type are applied only when given.
	 */
	public PopUp input(Object title, boolean isInHint, Object originText,
	                   CustomInputType customInputType, int lines, InputFilter... inputFilters) {
		final CharSequence inputTitle = ContextOpKt.getCharSequence(mContext, title);
		final CharSequence inputText = ContextOpKt.getCharSequence(mContext, originText);

		TextView tv = null;
		final AdvancedEditText et = (AdvancedEditText) View.inflate(
				mContext, R.layout.popup_input, null);
		et.setText(inputText);
		// A line count of 1 gives a single-line field. Any other count sets that many lines, with
		// text starting at the top.
		if (lines == 1) {
			et.setSingleLine(true);
		} else {
			et.setLines(lines);
			et.setGravity(Gravity.TOP);
		}
		if (inputFilters != null && inputFilters.length > 0) {
			et.addFilters(inputFilters);
		}
		if (customInputType != null) {
			et.setCustomInputType(customInputType);
		}
		// Single-line fields get a Done key, which clicks the second button only if buttons() has
		// already created it.
		if (lines == 1) {
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			if (pu_button_1 != null) {
				et.setOnEditorActionListener(
						new OnEditorActionListenerPerformViewClick(pu_button_1));
			}
		}
		// When the field gains focus, the soft keyboard is forced visible and the cursor moves to
		// the end of the existing text.
		et.setOnFocusChangeListener(
				(view, b) -> {
					if (b) {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams
										.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						et.setSelection(et.length());
					}
				}
		);

		// The first input takes focus. Each later input switches the previous field's action to
		// Next, so the keyboard steps through the fields in order.
		int size = editTextInputs.size();
		if (size == 0) {
			et.requestFocus();
		} else {
			EditText previousEditText = editTextInputs.get(size - 1);
			if (!ifNullLog(previousEditText)) {
				previousEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}

		// With isInHint the title becomes the hint. Otherwise a non-empty title gets its own
		// styled label, and an empty title adds nothing.
		if (isInHint) {
			et.setHint(inputTitle);
		} else if (!isEmpty(inputTitle)) {
			tv = new AdvancedTextView(new ContextThemeWrapper(mContext,
					R.style.PopUp_TitleInput));
			tv.setText(inputTitle);
		}
		if (tv != null) {
			addView(tv, INPUT_TITLE, getLayoutParams(marginLarge,
					margin, marginLarge, 0, ViewGroup.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT), false);
			textViewTitleInputs.add(tv);
		}

		// The field's top margin is dropped when a label sits directly above it.
		addView(et, INPUT_EDITTEXT, getLayoutParams(marginLarge,
				tv == null ? margin : 0, marginLarge, marginLarge,
				ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT), false);
		editTextInputs.add(et);
		return this;
	}

	public PopUp input(Object title, boolean isInHint, Object originText,
	                   CustomInputType customInputType) {
		return input(title, isInHint, originText, customInputType, 1);
	}

	/**
	 * The icon appears only when the resource default enables it, and an empty title or message is
	 * skipped. Cancel has no listener and so dismisses as a cancellation. OK runs okListener and
	 * closes only if that listener is an OnClickDismissListener.
	 */
	public static PopUp showOkCancelDialog(Context context,
	                                       OnClickListener okListener,
	                                       OnDismissListener dismissListener,
	                                       Object title, Object msg, boolean isMsgCentered) {
		final CharSequence popUpTitle = ContextOpKt.getCharSequence(context, title);
		final CharSequence popUpMsg = ContextOpKt.getCharSequence(context, msg);

		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		if (!isEmpty(popUpTitle)) {
			popUp.title(popUpTitle, true);
		}
		if (!isEmpty(popUpMsg)) {
			popUp.msg(popUpMsg, isMsgCentered);
		}
		popUp.buttons(R.string.title_cancel, null, R.string.title_ok,
				okListener, true);

		popUp.setDismissListener(dismissListener);

		return popUp;
	}

	public static PopUp showOkCancelDialog(Context context,
	                                       OnClickListener okListener,
	                                       OnDismissListener dismissListener,
	                                       Object popUpTitle,
	                                       Object popUpMsg) {
		// Takes message centring from the cached resource default.
		return showOkCancelDialog(context, okListener, dismissListener, popUpTitle, popUpMsg,
				getDefaultIsMsgCentered(context));
	}

	/**
	 * Adds one or two buttons in a row, either in the bottom bar or in the main area; a second
	 * text selects the two-button layout. For each button, no listener dismisses as a
	 * cancellation, an OnClickDismissListener runs and then dismisses as not cancelled, and any
	 * other listener runs and leaves the dialog open for it to close.
	 */
	public PopUp buttons(Object firstText,
	                     final OnClickListener firstListener,
	                     Object secondText,
	                     final OnClickListener secondListener,
	                     boolean isBottomLayout) {
		final CharSequence firstButtonText = ContextOpKt.getCharSequence(mContext, firstText);
		final CharSequence secondButtonText = ContextOpKt.getCharSequence(mContext, secondText);

		int layoutRes = R.layout.popup_button_single;
		if (secondButtonText != null) {
			layoutRes = R.layout.popup_button_double;
		}
		LinearLayout viewGroup = (LinearLayout) View.inflate(mContext, layoutRes,
				null);
		LinearLayout.LayoutParams viewGroupParams = getLayoutParams(0, 0,
				0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A row in the main area is added without a tag of its own; both paths register the
		// buttons below.
		if (!isBottomLayout) {
			addView(viewGroup, null, viewGroupParams, false);
		} else {
			layoutBottom.addView(viewGroup, viewGroupParams);
		}

		if (firstButtonText != null) {
			pu_button_0 = viewGroup.findViewById(R.id.pu_button_0);
			pu_button_0.setText(firstButtonText);
			pu_button_0.setOnClickListener(view -> {
				// The listener runs before any dismissal, so it can still read inputs and
				// selections while the dialog is open.
				if (firstListener != null) {
					firstListener.onClick(PopUp.this);
				}
				if (firstListener == null) {
					dismiss(true);
				} else if (firstListener instanceof OnClickDismissListener) {
					dismiss(false);
				}
			});
		}

		if (secondButtonText != null) {
			pu_button_1 = viewGroup.findViewById(R.id.pu_button_1);
			pu_button_1.setText(secondButtonText);
			pu_button_1.setOnClickListener(view -> {
				if (secondListener != null) {
					secondListener.onClick(PopUp.this);
				}
				if (secondListener == null) {
					dismiss(true);
				} else if (secondListener instanceof OnClickDismissListener) {
					dismiss(false);
				}
			});
		}

		// Registered under FIRST_BTN and SECOND_BTN, which get counter suffixes if buttons() runs
		// again.
		addComponents(FIRST_BTN, pu_button_0);
		addComponents(SECOND_BTN, pu_button_1);

		return this;
	}

	/**
	 * A blank gap 1 px wide and margin tall; spaceLarge() uses marginLarge instead.
	 */
	public PopUp space() {
		addView(new Space(mContext), SPACE,
				new LinearLayout.LayoutParams(1, margin), false);
		return this;
	}

	public PopUp spaceLarge() {
		addView(new Space(mContext), SPACE,
				new LinearLayout.LayoutParams(1, marginLarge), false);
		return this;
	}

	public PopUp msg(Object msgTextOrResId) {
		return msg(msgTextOrResId, getDefaultIsMsgCentered(mContext));
	}

	/**
	 * The message may contain links, and LinkMovementMethod makes them clickable. Centring only
	 * chooses the text style.
	 */
	public PopUp msg(Object msgTextOrResId, boolean isCentered) {
		final CharSequence msg = ContextOpKt.getCharSequence(mContext, msgTextOrResId);

		TextView textView = new TextView(new ContextThemeWrapper(mContext,
				isCentered ? R.style.PopUp_Text_MSG_Center
						: R.style.PopUp_Text_MSG));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(msg);

		addView(textView, MSG, getLayoutParams(marginLarge,
				0, marginLarge, 0, ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT), false);

		return this;
	}

	public PopUp info(List<Info> infoList) {
		// A null or empty list is logged and adds nothing; otherwise it is converted to an array.
		if (ifEmptyLog(infoList)) {
			return this;
		}
		return info(infoList.toArray(new Info[0]));
	}

	/**
	 * Builds a vertical block of title and value rows, skipping null entries. Each row's two text
	 * views are registered as INFO_TITLE and INFO_VALUE, so the first row's value is
	 * getComponent(INFO_VALUE) and row n's (n >= 1) is getComponent(INFO_VALUE, n - 1).
	 */
	public PopUp info(Info[] infoArray) {
		if (infoArray == null || infoArray.length == 0) {
			return this;
		}

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		for (Info info : infoArray) {
			if (ifNullLog(info)) {
				continue;
			}
			View view = View.inflate(mContext, R.layout.popup_info, null);
			TextView title = view.findViewById(R.id.pu_text_view_title),
					value = view.findViewById(R.id.pu_text_view_value);

			CharSequence titleStr = ContextOpKt.getCharSequence(mContext,
					info.titleOrItsResId);
			CharSequence contentStr = ContextOpKt.getCharSequence(mContext,
					info.valueOrItsResId);

			title.setText(titleStr);
			value.setText(contentStr);

			LinearLayout.LayoutParams layoutParams;
			// Extra spacing puts marginLarge above and below the row.
			if (!info.isExtraSpacingNeeded) {
				layoutParams =
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				layoutParams =
						getLayoutParams(0, marginLarge, 0, marginLarge,
								ViewGroup.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			ll.addView(view, layoutParams);
			addComponents(INFO_TITLE, title);
			addComponents(INFO_VALUE, value);
		}

		// The block is added untagged; only the individual text views are registered.
		addView(ll, null,
				getLayoutParams(margin, 0,
						margin, 0,
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT),
				false);
		return this;
	}

	/**
	 * A title that resolves to null adds nothing. Its top margin is marginLarge when it is the
	 * first child of the target area and margin otherwise, so a title placed under an icon sits
	 * closer to it.
	 */
	public PopUp title(Object titleOrResId, boolean isTopLayout) {
		CharSequence popUpTitle = ContextOpKt.getCharSequence(mContext, titleOrResId);
		if (popUpTitle == null) {
			return this;
		}

		TextView dialogTitle = (TextView) View.inflate(mContext,
				R.layout.popup_textview_title, null);
		dialogTitle.setText(popUpTitle);
		ViewGroup layout = isTopLayout ? layoutTop : layoutMain;
		int topSpacing = margin;
		if (layout.getChildCount() == 0) {
			topSpacing = marginLarge;
		}
		addView(dialogTitle, TITLE, getLayoutParams(marginLarge, topSpacing,
				marginLarge, marginLarge, ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT), isTopLayout);

		return this;
	}

	/**
	 * Adds a square image sized by pop_up_size_icon and centred horizontally.
	 */
	public PopUp icon(int resId, boolean isTopLayout) {
		ImageView launcherImageView = new ImageView(mContext);
		launcherImageView.setImageResource(resId);
		int imageViewSize = getDimen(R.dimen.pop_up_size_icon);


		LinearLayout.LayoutParams layoutParams = getLayoutParams(margin,
				getDimen(R.dimen.pop_up_margin_top_icon), margin,
				0, imageViewSize, imageViewSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(launcherImageView, ICON, layoutParams, isTopLayout);
		return this;
	}

	/**
	 * Draws an icon-font glyph tinted with the theme's colorPrimary; a null value adds nothing.
	 */
	public PopUp icon(Iconify.IconValue iconValue, boolean isTopLayout) {
		if (ifNullLog(iconValue)) {
			return this;
		}
		AdvancedImageView launcherImageView = new AdvancedImageView(
				mContext);
		launcherImageView.setFontAwesomeIconColor(ContextOpKt.getColorFromAttribute(
				getContext(), R.attr.colorPrimary));
		launcherImageView.setImage(iconValue);
		int imageViewSize = getDimen(R
				.dimen.pop_up_size_icon);

		LinearLayout.LayoutParams layoutParams = getLayoutParams(margin,
				getDimen(R.dimen.pop_up_margin_top_icon),
				margin, 0, imageViewSize, imageViewSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(launcherImageView, ICON, layoutParams, isTopLayout);
		return this;
	}

	/**
	 * Adds a drawing canvas with a clear button and keeps the canvas in mInkView for
	 * getInkViewBitmap(). Returns null only if inflation gives null.
	 */
	public PopUp inkView() {
		View view = View.inflate(mContext, R.layout.popup_inkview, null);

		if (ifNullLog(view)) {
			return null;
		}

		mInkView = view.findViewById(R.id.pu_ink_view);
		View.OnClickListener listener = clickedView -> {
			// The clear button does nothing until something has been drawn.
			if (!mInkView.isDrawn()) {
				return;
			}
			mInkView.clear();
		};
		FloatingActionButton clearButton = view.findViewById(R.id.pu_button_clear);
		clearButton.setImageDrawable(new IconDrawable(mContext, Iconify.IconValue.fa_trash).color(Color.WHITE).sizeRes(R.dimen.pop_up_size_circle_button_icon));
		clearButton.setOnClickListener(listener);
		addView(view, INK_VIEW,
				getLayoutParams(0, 0, 0,
						0, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT), false);
		return this;
	}

	/**
	 * Returns null when no canvas was added or nothing has been drawn on it.
	 */
	public Bitmap getInkViewBitmap() {
		if (ifNullLog(mInkView)) {
			return null;
		}
		Bitmap bitmap = null;
		if (mInkView.isDrawn()) {
			bitmap = mInkView.getBitmap();
		}
		return bitmap;
	}

	/**
	 * No is bound to noListener and Yes to yesListener, and each follows the button click rules,
	 * so a null listener dismisses as a cancellation.
	 */
	public static PopUp showYesNoDialog(Context context,
	                                    OnClickListener yesListener,
	                                    OnClickListener noListener,
	                                    Object title, Object msg) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(title, true).msg(msg).buttons(
				R.string.title_no, noListener,
				R.string.title_yes, yesListener, true);
		return popUp;
	}

	/**
	 * Same shape as the yes/no dialog, but with caller-supplied texts for both buttons.
	 */
	public static PopUp showButtonsDialog(Context context,
	                                      OnClickListener button0Listener,
	                                      OnClickListener button1Listener,
	                                      Object text0, Object text1, Object
			                                      title, Object msg) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(title, true).msg(msg).buttons(
				text0, button0Listener,
				text1, button1Listener, true);
		return popUp;
	}

	/**
	 * Cancel closes as a cancellation. Try again runs tryAgainListener and stays open unless that
	 * listener is an OnClickDismissListener.
	 */
	public static PopUp showErrorWithTryAgainDialog(Context context,
	                                                OnClickListener
			                                                tryAgainListener,
	                                                OnDismissListener onDismissListener,
	                                                Object msg) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(R.string.title_error, true).msg(msg).buttons(
				R.string.title_cancel, null,
				R.string.title_try_again, tryAgainListener, true);
		popUp.setDismissListener(onDismissListener);
		return popUp;
	}

	/**
	 * Message centring comes from the cached resource default.
	 */
	public static PopUp showErrorMsgDialog(Context context, Object msg) {
		return showErrorMsgDialog(context, msg, getDefaultIsMsgCentered(context));
	}

	public static PopUp showErrorMsgDialog(Context context, OnClickListener listener,
	                                       Object msg) {
		return showErrorMsgDialog(context, listener, msg, getDefaultIsMsgCentered(context));
	}

	/**
	 * A single OK button with no listener, so OK closes as a cancellation. Back and outside
	 * touches are disabled, which leaves OK as the only way out.
	 */
	public static PopUp showErrorMsgDialog(Context context, Object msg, boolean isMsgCentered) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(R.string.title_error, true).msg(msg, isMsgCentered).buttons(
				R.string.title_ok, null, null, null, true);
		popUp.isCancelable(false);
		return popUp;
	}

	/**
	 * OK runs the listener and stays open unless the listener is an OnClickDismissListener; a null
	 * listener closes as a cancellation.
	 */
	public static PopUp showErrorMsgDialog(Context context, OnClickListener listener, Object
			msg, boolean isMsgCentered) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(R.string.title_error, true).msg(msg, isMsgCentered).buttons(
				R.string.title_ok, listener, null, null, true);
		popUp.isCancelable(false);
		return popUp;
	}

	public static PopUp showMsgDialog(Context context, OnClickListener listener,
	                                  Object title, Object msg) {
		return showMsgDialog(context, listener, title, msg, getDefaultIsMsgCentered(context));
	}

	/**
	 * A single OK button on a dialog that cannot be cancelled by back or outside touches.
	 */
	public static PopUp showMsgDialog(Context context, OnClickListener listener,
	                                  Object title, Object msg, boolean isMsgCentered) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(title, true).msg(msg,
				isMsgCentered).buttons(
				R.string.title_ok, listener, null, null, true).isCancelable
				(false);
		return popUp;
	}

	/**
	 * Title and info rows with a single OK button; the dialog cannot be cancelled by back or
	 * outside touches.
	 */
	public static PopUp showInfoDialog(Context context,
	                                   OnClickListener listener, Object title,
	                                   Info[] infoList) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		return popUp.title(title, true).info(
				infoList)
				.buttons(
						R.string.title_ok, listener, null, null,
						true).isCancelable(false);
	}

	public static PopUp showInfoDialog(Context context,
	                                   OnClickListener listener, Object title,
	                                   List<Info> infoList) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		return popUp.title(title, true).info(
				infoList).buttons(
				R.string.title_ok, listener, null, null,
				true).isCancelable(false);
	}

	/**
	 * Applies the flag to both the back key and touches outside the window.
	 */
	public PopUp isCancelable(boolean flag) {
		setCancelable(flag);
		setCanceledOnTouchOutside(flag);
		return this;
	}

	/**
	 * Cancel/OK dialog with a number pad. decimalPlaces 0 disables the dot, -1 leaves decimals
	 * unlimited, and allowNegative false disables the sign key.
	 */
	public static PopUp showNumPadDialog(Context context,
	                                     OnClickListener listener,
	                                     OnDismissListener dismissListener,
	                                     Object title, int decimalPlaces,
	                                     boolean allowNegative) {
		return showOkCancelDialog(context, listener, dismissListener, title)
				.numPad(decimalPlaces, allowNegative);
	}

	/**
	 * Cancel/OK dialog with a drawing canvas; read the drawing with getInkViewBitmap().
	 */
	public static PopUp showInkViewDialog(Context context,
	                                      OnClickListener listener,
	                                      OnDismissListener dismissListener,
	                                      Object title) {
		return showOkCancelDialog(context, listener, dismissListener, title)
				.inkView();
	}

	/**
	 * Adds a keypad whose buttons edit a result text that starts at "0". Text buttons type their
	 * label, treating "." and "c" specially. Image buttons are told apart by their tag as either
	 * delete or sign toggle.
	 */
	public PopUp numPad(int decimalPlaces, boolean allowNegative) {
		LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.popup_numpad,
				null);

		textViewResultNumPad = layout.findViewById(R.id.pu_text_view_result);
		View.OnClickListener listener = view -> {
			CharSequence oldText = textViewResultNumPad.getText();
			String originText = oldText.toString();
			if ((view instanceof AdvancedImageButton)) {
				// Image buttons do nothing while the text is empty.
				if (isEmpty(originText)) {
					return;
				}
				String tag = (String) view.getTag();
				if (ifEmptyLog(tag)) {
					return;
				}
				switch (tag) {
					case TAG_DELETE:
						// Drops the last character and falls back to "0" when the rest does not
						// parse: "5" leaves "", and "-5" leaves "-", so both become "0", while
						// "1.2" becomes "1.", which parses and stays.
						textViewResultNumPad.setText(originText.substring(
								0, originText.length() - 1
						));
						try {
							Float.parseFloat(textViewResultNumPad.getText()
									.toString());
						} catch (NumberFormatException ignored) {
							textViewResultNumPad.setText("0");
						}
						break;
					case TAG_PLUS_MINUS:
						// Removes a leading minus when one is present. Otherwise a minus is
						// prefixed only to a positive value, so "0" stays "0" and "3" becomes
						// "-3".
						if (originText.contains("-")) {
							textViewResultNumPad.setText(originText.
									substring(1));
						} else {
							try {
								float tempFloat = Float.parseFloat
										(textViewResultNumPad.getText().toString
												());
								if (tempFloat > 0) {
									textViewResultNumPad.setText("-" +
											originText);
								}
							} catch (NumberFormatException e) {
								e(e, StackTracesLoggingLevel.USEFUL_ONLY);
							}
						}
						break;
				}
			} else if ((view instanceof AdvancedButton)) {
				String buttonText = ((AdvancedButton) view).getText().toString();
				if (isEmpty(buttonText)) {
					return;
				}
				// A dot is appended only to non-empty text and at most once.
				if (buttonText.equals(".")) {
					if (isEmpty(originText)) {
						return;
					}
					if (!originText.contains(buttonText)) {
						textViewResultNumPad.append(buttonText);
					}
				} else if (buttonText.toLowerCase().equals("c")) {
					textViewResultNumPad.setText("0");
				} else {
					setNumPadValue(textViewResultNumPad, decimalPlaces, buttonText);
				}
			}
		};

		// Attaches the listener only to buttons that are direct children of row layouts inside the
		// pad; other children get no listener.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (!(child instanceof LinearLayout)) {
				continue;
			}
			LinearLayout childLayout = (LinearLayout) child;
			for (int j = 0; j < childLayout.getChildCount(); j++) {
				child = childLayout.getChildAt(j);
				if (child instanceof AdvancedImageButton ||
						child instanceof AdvancedButton) {
					child.setOnClickListener(listener);
				}
			}
		}
		if (decimalPlaces == 0) {
			layout.findViewById(R.id.pu_button_dot)
					.setEnabled(false);
		}
		if (!allowNegative) {
			layout.findViewById(R.id.pu_button_plus_minus)
					.setEnabled(false);
		}
		// Starting at "0" is what lets setNumPadValue replace the first digit typed.
		textViewResultNumPad.setText("0");

		addView(layout, NUMPAD,
				getLayoutParams(0, marginLarge,
						0, marginLarge, ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT), false);
		return this;
	}

	/**
	 * Cancel/OK dialog with a title only. The number pad, ink and custom view dialogs, and the
	 * multiple-choice dialog, are built on it.
	 */
	public static PopUp showOkCancelDialog(Context context,
	                                       OnClickListener listener,
	                                       OnDismissListener dismissListener,
	                                       Object title) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(title, true).buttons(R.string.title_cancel, null,
				R.string.title_ok, listener, true);
		popUp.setDismissListener(dismissListener);

		return popUp;
	}

	/**
	 * No buttons are added. Picking a row stores its object and dismisses as not cancelled, so the
	 * dismiss listener can read getSingleChoiceSelectedItem(). Back or an outside touch reports a
	 * cancellation with a null selection.
	 */
	public static PopUp showSingleChoiceDialog(Context context,
	                                           OnDismissListener listener,
	                                           Object title, Object msg,
	                                           Item[] itemList) {
		PopUp popUp = new PopUp(context, false);
		if (getDefaultIsShowingIcon(context)) {
			popUp.icon(ID_RES_LAUNCHER, true);
		}
		popUp.title(title, true);
		if (msg != null) {
			popUp.msg(msg, false);
		}
		// listSingleChoice gives null when there are no items.
		popUp.listSingleChoice(itemList);
		popUp.setDismissListener(listener);
		return popUp;
	}

	public PopUp listSingleChoice(Item[] itemList) {
		// Null or empty items add nothing and return null.
		if (itemList == null || itemList.length == 0) {
			return null;
		}

		AdvancedRecyclerView listView = new AdvancedRecyclerView_(mContext);

		// Each row is a freshly inflated PopUpSingleChoice view.
		ARVAdapter.ItemCreation itemCreation = i -> (PopUpSingleChoice) View.inflate(mContext,
				R.layout.popup_list_single_choice, null);

		ARVAdapter.OnItemClickListener<Item, PopUpSingleChoice> onItemClickListener =
				(item, view) -> {
					itemSelectedSingleChoice = item.mObject;
					dismiss(false);
				};

		ARVAdapter adapter =
				new AdapterBuilder<>(itemCreation)
						.setOnItemClickListener(onItemClickListener)
						.build(itemList);

		// Gray dividers are drawn on top of the rows.
		listView.addItemDecoration(new DividerItemDecoration(R.color.gray, mContext).setDrawingOnTop(true));
		listView.setAdapter(adapter);

		addView(listView, SINGLE_CHOICE_LIST,
				getLayoutParams(0, margin, 0, 0,
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT), false);

		return this;
	}

	public PopUp setDismissListener(OnDismissListener onDismissListener) {
		mDismissListener = onDismissListener;
		return this;
	}

	/**
	 * OK runs the listener, which can read getMultipleChoiceSelectedItems(); Cancel closes as a
	 * cancellation.
	 */
	public static PopUp showMultipleChoiceDialog(Context context,
	                                             OnClickListener listener,
	                                             OnDismissListener dismissListener,
	                                             Object title,
	                                             Item[] itemList) {
		return showOkCancelDialog(context, listener, dismissListener, title)
				.listMultipleChoice(itemList);
	}

	public PopUp listMultipleChoice(Item[] itemList) {
		// Null or empty items add nothing and return null, which breaks a chain such as
		// showMultipleChoiceDialog.
		if (itemList == null || itemList.length == 0) {
			return null;
		}

		// The selection starts with the objects of items marked checked; null items are logged and
		// skipped.
		itemsSelectedMultipleChoice = new ArrayList();
		// Shared flag that lets a row update the select-all state without select-all's own
		// listener rewriting the selection.
		final SimpleHolder holder = new SimpleHolder();

		for (Item item : itemList) {
			if (ifNullLog(item)) {
				continue;
			}

			if (item.mIsChecked) {
				itemsSelectedMultipleChoice.add(item.mObject);
			}
		}

		PopUpMultipleChoice popUpMultipleChoice = (PopUpMultipleChoice) View.inflate(mContext,
				R.layout.popup_list_multiple_choice, null);
		popUpMultipleChoice.setTypeface(Typeface.SANS_SERIF);
		popUpMultipleChoice.setText(ContextOpKt.getCharSequence(mContext,
				R.string.title_select_all));

		AdvancedRecyclerView listView = new AdvancedRecyclerView_
				(mContext);

		ARVAdapter.ItemCreation itemCreation = i -> {
			PopUpMultipleChoice itemView = (PopUpMultipleChoice) View.inflate(mContext,
					R.layout.popup_list_multiple_choice, null);
			itemView.setOnCheckedChangeListener((isChecked, object, isFromUser) -> {
				// Only changes flagged as made by the user alter the selection.
				if (!isFromUser) {
					return;
				}

				if (isChecked) {
					itemsSelectedMultipleChoice.add(object);
				} else {
					itemsSelectedMultipleChoice.remove(object);
				}

				// update "select all" without triggering its own listener
				holder.mIsCheckingNeeded = false;
				// Example: with 3 items all selected, unchecking one leaves 2 of 3 and unchecks
				// select-all. If the flag were left up, select-all's listener would clear the
				// whole selection.
				popUpMultipleChoice.setChecked(itemsSelectedMultipleChoice.size()
						== itemList.length);
				holder.mIsCheckingNeeded = true;
			});
			return itemView;
		};

		// The selection list object itself is passed to the adapter as its state.
		ARVAdapter adapter =
				new AdapterBuilder<>(itemCreation)
						.setState(itemsSelectedMultipleChoice)
						.build(itemList);

		listView.addItemDecoration(new DividerItemDecoration(R.color.gray, mContext));
		listView.setAdapter(adapter);

		// Select-all starts checked only when every item was initially checked. This runs before
		// its listener is attached, so it does not rewrite the selection.
		if (itemsSelectedMultipleChoice.size() == itemList.length) {
			popUpMultipleChoice.setChecked(true);
		}

		// Checking select-all selects every non-null item's object and unchecking clears them all;
		// the adapter then rebinds the rows.
		popUpMultipleChoice.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (!holder.mIsCheckingNeeded) {
				return;
			}
			itemsSelectedMultipleChoice.clear();

			if (isChecked) {
				for (Item item : itemList) {
					if (ifNullLog(item)) {
						continue;
					}
					itemsSelectedMultipleChoice.add(item.mObject);
				}
			}

			adapter.notifyDataSetChanged();
		});

		// The select-all row sits above the list, both in the main area.
		addView(popUpMultipleChoice, MULTIPLE_CHOICE_SELECT_ALL,
				getLayoutParams(0, margin, 0, 0,
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT), false);
		addView(listView, MULTIPLE_CHOICE_LIST,
				getLayoutParams(0, 0, 0, 0,
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT), false);

		return this;
	}

	/**
	 * Big dialog that cannot be cancelled, with a spinner and message in the top area; close it
	 * with dismiss().
	 */
	public static PopUp showProgressingDialog(Context context, Object msg) {
		return new PopUp(context, true).spinner(msg, true).isCancelable(false);
	}

	/**
	 * Adds a centred column: a progress wheel, overlaid with the inverse header icon when icons
	 * are enabled, above a message. In a big dialog with isTop, the column fills the fixed height
	 * and so sits in the middle.
	 */
	public PopUp spinner(Object msg, boolean isTop) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setPadding(marginLarger, margin, marginLarger, margin);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		addView(layout, SPINNER, getLayoutParams(0, 0, 0, 0,
				ViewGroup.LayoutParams.MATCH_PARENT,
				mIsBigDialog && isTop ? ViewGroup.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT),
				isTop);

		TextView textView = new AdvancedTextView(new ContextThemeWrapper(mContext,
				mIsBigDialog ? R.style.PopUp_TextSpinner_Inverse : R.style.PopUp_TextSpinner));
		textView.setText(ContextOpKt.getCharSequence(mContext, msg));

		ProgressWheel progressWheel = new ProgressWheel(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.addView(progressWheel, layoutParams);

		// The icon and the wheel are both centred in the same RelativeLayout, so they overlap at
		// its centre.
		if (getDefaultIsShowingIcon(mContext)) {
			ImageView launcherImageView = new ImageView(mContext);
			int imageViewSize = getDimen(R.dimen
					.pop_up_size_icon);
			launcherImageView.setImageResource(ID_RES_LAUNCHER_INVERSE);
			RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
			iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			relativeLayout.addView(launcherImageView, iconLayoutParams);
		}

		layout.addView(relativeLayout, getLayoutParams(0, 0, 0, 0,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The message keeps marginLarger of space below the wheel.
		layout.addView(textView, getLayoutParams(0, marginLarger, 0, 0,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}


	/**
	 * Same as the message variant, with the standard processing text.
	 */
	public static PopUp showProgressingDialog(Context context) {
		return new PopUp(context, true).spinner(R.string
				.title_processing, true).isCancelable(false);
	}

	public static PopUp showCustomViewDialog(Context context,
	                                         OnClickListener listener,
	                                         OnDismissListener dismissListener,
	                                         Object title, View view, LinearLayout.LayoutParams
			                                         layoutParams) {
		// The view goes into the main area, below the title.
		return showOkCancelDialog(context, listener, dismissListener, title).custom(view, layoutParams, false);
	}

	/**
	 * Adds a caller's view, using default margins when layoutParams is null, and records it for
	 * getLastCustomView() and getCustomViews(). A null view adds nothing and returns null.
	 */
	public PopUp custom(View view, LinearLayout.LayoutParams layoutParams, boolean isTop) {
		if (ifNullLog(view)) {
			return null;
		}

		if (layoutParams == null) {

			layoutParams = getLayoutParams(marginLarge, margin, marginLarge, marginLarge, ViewGroup.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		addView(view, null, layoutParams, isTop);
		if (ifNullLog(viewsCustom)) {
			return null;
		}
		viewsCustom.add(view);
		return this;
	}

	public static PopUp showCustomViewDialog(Context context,
	                                         OnClickListener okListener,
	                                         OnDismissListener dismissListener,
	                                         Object title, int layoutId, LinearLayout.LayoutParams layoutParams) {
		// Unlike the View variant, the inflated layout is added to the top area.
		return showOkCancelDialog(context, okListener, dismissListener, title)
				.custom(layoutId, layoutParams, true);
	}

	/**
	 * Inflates layoutId without a parent and delegates.
	 */
	public PopUp custom(int layoutId, LinearLayout.LayoutParams layoutParams, boolean isTop) {
		return custom(View.inflate(mContext, layoutId, null), layoutParams, isTop);
	}

	/**
	 * Texts of all inputs in the order they were added; an empty array when there are none.
	 */
	public String[] getInputValues() {
		if (ifNullLog(editTextInputs)) {
			return null;
		}
		int length = editTextInputs.size();
		if (length == 0) {
			return new String[]{};
		}

		String[] strings = new String[length];
		for (int i = 0; i < length; i++) {
			EditText editText = editTextInputs.get(i);
			if (ifNullLog(editText)) {
				return null;
			}
			strings[i] = editText.getText().toString();
		}
		return strings;
	}

	/**
	 * Text of the first input only. When no input was added, this is logged and null is returned.
	 */
	public String getInputValue() {
		if (ifNullLog(editTextInputs)) {
			return null;
		}
		boolean sizeOfInputIsZero = editTextInputs.size() == 0;
		if (ifTrueLog(sizeOfInputIsZero, "input size == 0")) {
			return null;
		}
		EditText editText = editTextInputs.get(0);
		if (ifNullLog(editText)) {
			return null;
		}
		return editText.getText().toString();
	}

	/**
	 * Checked state of each check box in the order added; null when there are none.
	 */
	public boolean[] isCheckboxCheckeds() {
		if (ifEmptyLog(mCheckBoxes)) {
			return null;
		}
		boolean[] booleans = new boolean[mCheckBoxes.size()];
		for (int i = 0; i < mCheckBoxes.size(); i++) {
			CheckBox checkBox = mCheckBoxes.get(i);
			booleans[i] = (!ifNullLog(checkBox)) && checkBox.isChecked();
		}
		return booleans;
	}

	/**
	 * State of the first check box only; false when there is none.
	 */
	public boolean isCheckboxChecked() {
		if (ifEmptyLog(mCheckBoxes)) {
			return false;
		}
		CheckBox checkBox = mCheckBoxes.get(0);
		return (!ifNullLog(checkBox)) && checkBox.isChecked();
	}

	public static PopUp.OnClickListener getListenerFinishActivity(Activity activity) {
		// As an OnClickDismissListener, the button runs this finish first and then dismisses the
		// dialog as not cancelled.
		return (OnClickDismissListener) popUp -> {
			if (ifNullLog(activity)) {
				return;
			}
			activity.finish();
		};
	}

	/**
	 * @see #listSingleChoice(Item[])
	 */
	public Object getSingleChoiceSelectedItem() {
		// Set only by a row click, so it is still null after a cancellation.
		return itemSelectedSingleChoice;
	}

	/**
	 * @see #listMultipleChoice(Item[])
	 */
	public ArrayList getMultipleChoiceSelectedItems() {
		// Returns the live list, not a copy; it is null unless listMultipleChoice ran with items.
		return itemsSelectedMultipleChoice;
	}

	/**
	 * @see #numPad(int, boolean)
	 */
	public int getNumPadIntValue() {
		// Parses the pad text as an int. Text with a dot such as "2.5" fails, is logged and gives
		// 0, and so does a missing pad.
		if (ifNullLog(new Object[]{textViewResultNumPad})) {
			return 0;
		}
		int num = 0;
		try {
			num = Integer.parseInt(textViewResultNumPad.getText().toString());
		} catch (NumberFormatException e) {
			e(e, StackTracesLoggingLevel.USEFUL_ONLY);
		}
		return num;
	}

	/**
	 * @see #numPad(int, boolean)
	 */
	public float getNumPadFloatValue() {
		if (ifNullLog(textViewResultNumPad)) {
			return 0.0f;
		}
		float num = 0.0f;
		try {
			// "-" or other text that does not parse is logged and gives 0.0.
			num = Float.parseFloat(textViewResultNumPad.getText().toString());
		} catch (NumberFormatException e) {
			e(e, StackTracesLoggingLevel.USEFUL_ONLY);
		}
		return num;
	}

	public View getLastCustomView() {
		if (viewsCustom == null || viewsCustom.isEmpty()) {
			return null;
		} else {
			return viewsCustom.get(viewsCustom.size() - 1);
		}
	}

	/**
	 * Returns the live list, or null when it is empty.
	 */
	public ArrayList<View> getCustomViews() {
		if (viewsCustom == null || viewsCustom.isEmpty()) {
			return null;
		} else {
			return viewsCustom;
		}
	}

	static int getColor(Context context, int resId) {
		// Context.getColor exists from API 23 (M); older versions use the Resources method.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
				context.getResources().getColor(resId) :
				context.getColor(resId);
	}

	private int getDimen(int resId) {
		return mContext.getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Adds the view to the top area or the main area and registers it under TAG. Null params fall
	 * back to the group's default layout params.
	 */
	private void addView(View view, String TAG, LinearLayout.LayoutParams layoutParams, boolean isTopLayout) {
		ViewGroup viewGroup = isTopLayout ? layoutTop : layoutMain;
		if (layoutParams != null) {
			viewGroup.addView(view, layoutParams);
		} else {
			viewGroup.addView(view);
		}
		addComponents(TAG, view);
	}

	/**
	 * Width and height may be exact pixels or MATCH_PARENT / WRAP_CONTENT.
	 */
	private LinearLayout.LayoutParams getLayoutParams(int marginLeft,
	                                                  int marginTop,
	                                                  int marginRight,
	                                                  int marginBottom,
	                                                  int width, int height) {
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(width, height);
		layoutParams.leftMargin = marginLeft;
		layoutParams.rightMargin = marginRight;
		layoutParams.topMargin = marginTop;
		layoutParams.bottomMargin = marginBottom;
		return layoutParams;
	}

	/**
	 * Appends a typed digit. A lone "0" is replaced by the digit, and typing 0 onto it changes
	 * nothing. After a dot, a digit is added only while length - dotIndex <= decimalPlaces; -1
	 * means unlimited. Example with 2 places: "1.2" gives 3 - 1 = 2, so "1.23" is allowed; then 4
	 * - 1 = 3, so a further digit is dropped.
	 */
	private void setNumPadValue(TextView resultTview,
	                            int decimalPlaces, String tag) {
		String oldValue = resultTview.getText().toString();
		if (oldValue.equals("0")) {
			if (!tag.equals("0")) {
				resultTview.setText(tag);
			}
		} else {
			int length = oldValue.length();
			int index = resultTview.getText().toString().indexOf(".");
			if (index == -1 ||
					length - index <= decimalPlaces ||
					decimalPlaces == -1) {
				resultTview.append(tag);
			}
		}
	}

	// cached resource defaults, read once
	static Boolean sIsMsgCentered = null, sIsShowingIcon = null;

	/**
	 * The first call reads the bool resource, and every later call, with any context, returns that
	 * cached value to all dialogs.
	 */
	private static boolean getDefaultIsMsgCentered(Context context) {
		if (sIsMsgCentered == null) {
			sIsMsgCentered = context.getResources().getBoolean(ID_RES_DEFAULT_IS_MSG_CENTERED);
		}
		return sIsMsgCentered;
	}

	/**
	 * Cached the same way as the message-centring default.
	 */
	private static boolean getDefaultIsShowingIcon(Context context) {
		if (sIsShowingIcon == null) {
			sIsShowingIcon = context.getResources().getBoolean(ID_RES_DEFAULT_IS_SHOWING_ICON);
		}
		return sIsShowingIcon;
	}

	public interface OnClickListener {
		void onClick(PopUp popUp);
	}

	/**
	 * isCancellation is true after cancel(), dismiss(true) or a button without a listener, and
	 * false after a dismissing click or a single-choice pick.
	 */
	public interface OnDismissListener {
		void onDismiss(PopUp popUp, boolean isCancellation);
	}

	/**
	 * Click listener after which the pop up is dismissed as not cancelled.
	 */
	public interface OnClickDismissListener extends OnClickListener {

	}

	/**
	 * Mutable flag holder, because lambdas cannot reassign a captured local.
	 */
	static class SimpleHolder {
		boolean mIsCheckingNeeded;

		public SimpleHolder() {
			mIsCheckingNeeded = true;
		}
	}

	/**
	 * Pairs the object handed back on selection with its display text and initial checked state.
	 */
	public static class Item {

		public Object mObject;
		public boolean mIsChecked;
		public String mText;

		/**
		 * The text comes from the object's toString; a null object is logged and leaves the text
		 * null.
		 */
		public Item(Object object) {
			mObject = object;
			if (!ifNullLog(object)) {
				mText = object.toString();
			}
		}

		public Item(Object object, boolean checked) {
			this(object);
			mIsChecked = checked;
		}

		public Item(Object object, boolean checked, String text) {
			mObject = object;
			mIsChecked = checked;
			mText = text;
		}

		/**
		 * Resolves the string resource through the application context.
		 */
		public Item(Object object, int text) {
			mObject = object;
			mText = AdvancedApplication.getContext().getString(text);
		}

		public Item(Object object, String text) {
			mObject = object;
			mText = text;
		}

		@SafeVarargs
		public static <T> Item[] createItems(T... items) {
			if (items == null || items.length == 0) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				T item = items[i];
				array[i] = new Item(item, item.toString());
			}
			return array;
		}

		@SafeVarargs
		public static <T> Item[] createItems(ObjectStringExtractor<T> objectStringExtractor, T... items) {
			if (items == null || items.length == 0) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				T item = items[i];
				array[i] = new Item(item, objectStringExtractor.get(item));
			}
			return array;
		}

		@SafeVarargs
		public static <T> Item[] createItems(List<T> selectedItems, ObjectStringExtractor<T> objectStringExtractor, T... items) {
			if (items == null || items.length == 0) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				T item = items[i];
				boolean isChecked = selectedItems != null && selectedItems.contains(item);
				array[i] = new Item(item, isChecked, objectStringExtractor.get(item));
			}
			return array;
		}

		public static <T> Item[] createItems(List<T> items) {
			// A null or empty list is logged and gives null.
			if (ifEmptyLog(new Object[]{items})) {
				return null;
			}

			int length = items.size();
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				T item = items.get(i);
				array[i] = new Item(item, item.toString());
			}
			return array;
		}

		/**
		 * Each Text resolves its own label with the context, and the Text object itself becomes
		 * the selected value.
		 */
		public static Item[] createItems(Context context, Text... items) {
			if (ifEmptyLog(context, items)) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				Text item = items[i];
				array[i] = new Item(item, item.get(context));
			}
			return array;
		}

		/**
		 * Each string serves as both the selected value and the display text.
		 */
		public static Item[] createItems(String... items) {
			if (items == null || items.length == 0) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				String str = items[i];
				array[i] = new Item(str, str);
			}
			return array;
		}

		/**
		 * The selected value is the boxed resource id, and the resolved string is only the display
		 * text.
		 */
		public static Item[] createItemsFromStrResources(Context context, int... items) {
			if (ifEmptyLog(context, items)) {
				return null;
			}
			int length = items.length;
			Item[] array = new Item[length];
			for (int i = 0; i < length; i++) {
				int item = items[i];
				String text = context.getString(item);
				array[i] = new Item(item, text);
			}
			return array;
		}

		@Override
		public String toString() {
			if (mText != null) {
				return mText;
			}

			if (mObject != null) {
				return String.valueOf(mObject);
			}

			return super.toString();
		}

		public interface Text {
			String get(Context context);
		}


	}

	/**
	 * One title/value row for info(); either part may be text or a resource id.
	 */
	public static class Info {

		final Object titleOrItsResId;
		final Object valueOrItsResId;
		final boolean isExtraSpacingNeeded;

		public Info(Object titleOrItsResId, Object valueOrItsResId, boolean isExtraSpacingNeeded) {
			this.titleOrItsResId = titleOrItsResId;
			this.valueOrItsResId = valueOrItsResId;
			this.isExtraSpacingNeeded = isExtraSpacingNeeded;
		}

		/**
		 * Rows built this way get no extra spacing.
		 */
		public Info(Object titleOrItsResId, Object valueOrItsResId) {
			this.titleOrItsResId = titleOrItsResId;
			this.valueOrItsResId = valueOrItsResId;
			isExtraSpacingNeeded = false;
		}

		/**
		 * Appends "TITLE : value" followed by one newline, or two with extra spacing: title "Size"
		 * with value "42" gives "SIZE : 42\n". A null argument or an unresolved string appends
		 * nothing.
		 */
		public void generateInfoText(Context context, StringBuilder sb) {
			if (ifNullLog(context, titleOrItsResId, valueOrItsResId, sb)) {
				return;
			}
			String title = ContextOpKt.getString(context, titleOrItsResId);
			String value = ContextOpKt.getString(context, valueOrItsResId);
			if (title == null || value == null) {
				return;
			}
			sb.append(title.toUpperCase())
					.append(" : ").
					append(value).
					append(isExtraSpacingNeeded ? "\n\n" : "\n");
		}
	}

}
