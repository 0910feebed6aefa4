/*
 * Handles clicks for the painting screen's toolbar and for the settings and menu dialogs it opens,
 * acting directly on fields of the owning SoosPaintActivity such as its palette, current-color
 * swatch, buttons, sound pool and preferences. A click first plays the click sound, then branches
 * by view id to tool or color selection, a dialog, music toggling or file actions. Most of those
 * branches end by closing the pipette. Color choices pass through a step that resets every color
 * button icon before the chosen one is marked, so the order of icon updates matters. The dialogs
 * choose a layout by display width, and the brightness bar depends on preferences loaded in
 * loadBrightness.
 */
package soo.coloring.eun.girl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

class PaintMenuController implements View.OnClickListener {

	/**
	 * Every method reads or changes this activity's fields, so it must be set through the
	 * one-argument constructor.
	 */
	private SoosPaintActivity activity;
	// 设置对话框
	Dialog settingDialog;
	/**
	 * A new dialog is created on each showMenuDialog call, and its listener dismisses whichever
	 * one is current.
	 */
	Dialog menuDialog;
	/**
	 * Inflated fresh by showSettingDialog; setupVolumeBar and setupBrightnessBar look up their
	 * seek bars inside it, so they need it set first.
	 */
	private View settingView;
	private View menuView;

	/**
	 * Both stay null until loadBrightness runs, and the brightness listener writes through
	 * prefsEditor.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Window brightness on the 0 to 1 scale; it holds 0.6 until loadBrightness reads the stored
	 * value.
	 */
	private float brightness = 0.6f;

	private SeekBar volumeBar, brightnessBar;
	/**
	 * Both stay null until setupPanelAnimations loads them.
	 */
	Animation hideAnimation, showAnimation;


	/**
	 * Leaves activity null, so click and dialog methods cannot work on an instance built this way.
	 */
	PaintMenuController() {
		super();
	}


	PaintMenuController(SoosPaintActivity soos) {
		super();
		activity = soos;
	}


	/**
	 * Hold the stream ids that the sound pool's play returned for the latest click sound and
	 * new-drawing sound.
	 */
	private int clickSoundId;
	private int newSoundId;


	/**
	 * True while the pipette button shows its open icon; togglePipette flips it and lockPipette
	 * clears it.
	 */
	boolean pipetteActive = false;


	@Override
	public void onClick(View view) {
		// Every click, including ids that match no case, plays the click sound first.
		clickSoundId = activity.soundPool.play(activity.clickSoundId, 1, 1, 0, 0, 1);
		// The cast requires every view given this listener to be an ImageButton.
		ImageButton button = (ImageButton) view;
		switch (view.getId()) {
		case R.id.ib_new:
			newDrawing();
			lockPipette();
			break;
		case R.id.ib_open:
			openDrawing();
			lockPipette();
			break;
		case R.id.ib_eraser_forbaby:
			// Clears the color and palette highlights, switches to white, then marks the eraser
			// active with its long icon.
			resetToolIcons();
			useEraser();
			button.setImageResource(R.drawable.btn_eraser_long);
			lockPipette();
			break;
		case R.id.ib_pipette:
			// This case toggles instead of locking, so it is how the pipette gets opened; the
			// music case also leaves the pipette as it is.
			togglePipette();
			break;
		case R.id.ib_setting:
			showSettingDialog();
			lockPipette();
			break;
		case R.id.ib_menu:
			showMenuDialog();
			lockPipette();
			break;
		case R.id.ib_bgm:
			toggleBgm();
			break;
		case R.id.ib_palette:
			// Resets the color icons through the activity's click listener and shows the short
			// eraser icon before marking the palette active and opening the picker.
			activity.clickListener.resetSelectionIcons();
			activity.clickListener.showEraserIcon();

			button.setImageResource(R.drawable.btn_paint_active);
			showColorPicker();
			lockPipette();
			break;
		case R.id.ib_color01:
			// Each color case resolves its color resource and applies it through setPaintColor,
			// which resets every color button icon. Only after that does it set this button's
			// brush icon; done the other way round, the reset would overwrite the highlight.
			selectedColor = this.activity.resources.getColor(R.color.color01);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush01);
			lockPipette();
			break;
		case R.id.ib_color02:
			selectedColor = this.activity.resources.getColor(R.color.color02);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush02);
			lockPipette();
			break;
		case R.id.ib_color03:
			selectedColor = this.activity.resources.getColor(R.color.color03);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush03);
			lockPipette();
			break;

		case R.id.ib_color04:
			selectedColor = this.activity.resources.getColor(R.color.color04);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush04);
			lockPipette();
			break;
		case R.id.ib_color05:
			selectedColor = this.activity.resources.getColor(R.color.color05);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush05);
			lockPipette();
			break;
		case R.id.ib_color06:
			selectedColor = this.activity.resources.getColor(R.color.color06);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush06);
			lockPipette();
			break;
		case R.id.ib_color07:
			selectedColor = this.activity.resources.getColor(R.color.color07);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush07);
			lockPipette();
			break;
		case R.id.ib_color08:
			selectedColor = this.activity.resources.getColor(R.color.color08);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush08);
			lockPipette();
			break;
		case R.id.ib_color09:
			selectedColor = this.activity.resources.getColor(R.color.color09);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush09);
			lockPipette();
			break;
		case R.id.ib_color10:
			selectedColor = this.activity.resources.getColor(R.color.color10);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush10);
			lockPipette();
			break;
		case R.id.ib_color11:
			selectedColor = this.activity.resources.getColor(R.color.color11);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush11);
			lockPipette();
			break;
		case R.id.ib_color12:
			selectedColor = this.activity.resources.getColor(R.color.color12);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush12);
			lockPipette();
			break;
		case R.id.ib_color13:
			selectedColor = this.activity.resources.getColor(R.color.color13);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush13);
			lockPipette();
			break;
		case R.id.ib_color14:
			selectedColor = this.activity.resources.getColor(R.color.color14);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush14);
			lockPipette();
			break;
		case R.id.ib_color15:
			selectedColor = this.activity.resources.getColor(R.color.color15);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush15);
			lockPipette();
			break;
		case R.id.ib_color16:
			selectedColor = this.activity.resources.getColor(R.color.color16);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush16);
			lockPipette();
			break;
		case R.id.ib_color17:
			selectedColor = this.activity.resources.getColor(R.color.color17);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush17);
			lockPipette();
			break;
		case R.id.ib_color18:
			selectedColor = this.activity.resources.getColor(R.color.color18);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush18);
			lockPipette();
			break;
		case R.id.ib_color19:
			selectedColor = this.activity.resources.getColor(R.color.color19);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush19);
			lockPipette();
			break;
		case R.id.ib_color20:
			selectedColor = this.activity.resources.getColor(R.color.color20);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush20);
			lockPipette();
			break;
		case R.id.ib_color21:
			selectedColor = this.activity.resources.getColor(R.color.color21);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush21);
			lockPipette();
			break;
		case R.id.ib_color22:
			selectedColor = this.activity.resources.getColor(R.color.color22);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush22);
			lockPipette();
			break;
		case R.id.ib_color23:
			selectedColor = this.activity.resources.getColor(R.color.color23);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush23);
			lockPipette();
			break;
		case R.id.ib_color24:
			selectedColor = this.activity.resources.getColor(R.color.color24);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush24);
			lockPipette();
			break;
		case R.id.ib_color25:
			selectedColor = this.activity.resources.getColor(R.color.color25);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush25);
			lockPipette();
			break;
		case R.id.ib_color26:
			selectedColor = this.activity.resources.getColor(R.color.color26);
			setPaintColor(selectedColor);
			button.setImageResource(R.drawable.btn_brush26);
			lockPipette();
			break;

		default:
			break;

		}
	}

	/**
	 * Puts the child panel at index 0 of the bottom layout. When there are already two or more
	 * children, the old first child is removed first, so the panel replaces that slot instead of
	 * stacking on top.
	 */
	void showSecondaryPanel() {
		if (this.activity.bottomLayout.getChildCount() >= 2)
			this.activity.bottomLayout.removeViewAt(0);
		this.activity.bottomLayout.addView(this.activity.bottomChildView, 0);
	}

	void lockPipette() {
		// Shows the locked icon and clears the flag no matter what state the pipette was in.
		activity.pipetteButton.setImageResource(R.drawable.btn_pipette_lock_);
		pipetteActive = false;
	}


	void useEraser() {
		// White acts as the eraser color: it is added to the palette, shown in the swatch and made
		// the current color. Unlike setPaintColor, it leaves the tool icons alone.
		activity.colorPalette.addColor(Color.WHITE);
		activity.currentColorRect.setColor(Color.WHITE);
		activity.currentColor = Color.WHITE;
	}


	void setupPanelAnimations() {
		// Both animations share one listener. Only the end of the hide animation does anything: it
		// swaps in the panel for the current mode and starts the show animation on it, while the
		// end of the show animation is ignored.
		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.trans_out);
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.trans_in);
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animation == hideAnimation) {
					// Mode 1 selects the child panel; any other value selects the baby panel.
					if (activity.modeBabyChild == 1) {
						showSecondaryPanel();
						activity.bottomChildView.startAnimation(showAnimation);
					} else {
						showPrimaryPanel();
						activity.bottomBabyView.startAnimation(showAnimation);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		};
		hideAnimation.setAnimationListener(al);
		showAnimation.setAnimationListener(al);
	}


	/**
	 * Does the same index-0 swap as showSecondaryPanel, using the baby panel.
	 */
	void showPrimaryPanel() {
		if (activity.bottomLayout.getChildCount() >= 2)
			activity.bottomLayout.removeViewAt(0);
		activity.bottomLayout.addView(activity.bottomBabyView, 0);
	}


	/**
	 * Resets the icons first and sets the short eraser icon last, which leaves the eraser shown as
	 * not selected; the caller marks the chosen color button afterwards.
	 */
	void setPaintColor(int color) {
		resetToolIcons();
		activity.colorPalette.addColor(color);
		activity.currentColorRect.setColor(color);
		activity.currentColor = color;
		showEraserIcon();
	}


	/**
	 * The last color taken from a color button; it starts as red and the color picker does not
	 * change it.
	 */
	int selectedColor = Color.RED;


	void showColorPicker() {
		// The picker opens at the current color. A change updates the palette, swatch and current
		// color; cancel leaves all three as they were.
		new ColorPickerDialog(activity, activity.currentColor, new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void onCancel(ColorPickerDialog dialog) {
			}

			@Override
			public void onColorChanged(ColorPickerDialog dialog, int color) {
				activity.colorPalette.addColor(color);
				activity.currentColorRect.setColor(color);
				activity.currentColor = color;

			}

		}).show();

	}


	void togglePipette() {
		if (!pipetteActive) {
			activity.pipetteButton.setImageResource(R.drawable.btn_pipette_open_);
			pipetteActive = true;
		} else {
			lockPipette();
		}
	}


	void resetSelectionIcons() {
		// Button i gets drawable i, so colorDrawableIds needs at least as many entries as
		// colorButtons.
		for (int i = 0; i < activity.colorButtons.length; i++) {
			activity.colorButtons[i].setImageResource(SoosPaintActivity.colorDrawableIds[i]);
		}
	}


	/**
	 * Performs the same color reset as resetSelectionIcons and also puts the palette button back
	 * to its inactive icon.
	 */
	void resetToolIcons() {
		for (int i = 0; i < activity.colorButtons.length; i++) {
			activity.colorButtons[i].setImageResource(SoosPaintActivity.colorDrawableIds[i]);
		}
		activity.paletteButton.setImageResource(R.drawable.btn_paint);
	}


	void showEraserIcon() {
		activity.eraserButton.setImageResource(R.drawable.btn_eraser_short);
	}


	void showToast(Context context, String s, int mTime) {
		Toast.makeText(context, s, mTime).show();
	}


	void showVolumeDialog() {
		// The bar follows the music stream: its max is the stream maximum and its progress the
		// current level, so each progress step is one volume step.
		LinearLayout volumetrans = (LinearLayout) View.inflate(activity, R.layout.volumecontrol_dialog, null);
		SeekBar volumeTrans = (SeekBar) volumetrans.findViewById(R.id.SeekBar_Volumn_Trans);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeTrans.setMax(maxVolume);
		volumeTrans.setProgress(currentVolume);
		volumeTrans.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Flag 0 changes the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});

		/** 대화창 */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.volumecontrol_48_);
		builder.setTitle(activity.resources.getString(R.string.str103));
		builder.setView(volumetrans);
		// With a null listener, the neutral button only closes the dialog.
		builder.setNeutralButton(activity.resources.getString(R.string.str26), null);
		builder.show();
	}


	void toggleBgm() {
		// A missing key counts as on, so the first toggle turns music off.
		boolean alreadyOnBgm = activity.prefs.getBoolean("isOnBGM", true);

		// The flipped value goes to both the shared flag and the preferences; commit writes it
		// synchronously before the player is started or paused.
		SoundSettings.bgmOn = !alreadyOnBgm;
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean("isOnBGM", !alreadyOnBgm);
		editor.commit();

		if (SoundSettings.bgmOn) {
			activity.bgmButton.setImageResource(R.drawable.bgm_on);
			// The player is created the first time music is turned on.
			if (activity.bgmPlayer == null)
				activity.initBgm();
			activity.bgmPlayer.start();
			AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// If the music stream is muted, the volume dialog opens so the started music can
			// actually be heard.
			if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				showVolumeDialog();
			}
		} else {
			activity.bgmButton.setImageResource(R.drawable.bgm_off);
			// Turning music off when no player exists yet needs no player call.
			if (activity.bgmPlayer != null)
				activity.bgmPlayer.pause();
		}
	}


	private boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}


	void refreshCanvas() {
		activity.restoreOutline();
	}


	void openGallery() {
		// Builds an images media-store URI with a bucketId parameter, the hash of the lowercased
		// full save path (storage root plus the saved_path string), and opens it with a view
		// intent.
		Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
		String albumName = activity.resources.getString(R.string.saved_path);
		albumName = Environment.getExternalStorageDirectory().toString() + albumName;
		int bucketId = albumName.toLowerCase().hashCode();
		builder.appendQueryParameter("bucketId", String.valueOf(bucketId));
		Uri uri = builder.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		activity.startActivity(intent);
	}


	void openDrawing() {
		// Starts the activity for the custom START_NEW action with request code 0.
		Intent intent = new Intent("soo.coloring.eun.girl.action.START_NEW");
		activity.startActivityForResult(intent, 0);
	}


	void showSettingDialog() {
		settingDialog = new Dialog(this.activity);
		settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Width bands: below 720 uses 0480, 720 to 799 uses 0720, 800 to 1079 uses 0800, 1080 to
		// 1439 uses 1080, and anything from 1440 up uses 1440; for example, a width of 768 picks
		// 0720.
		if (activity.displayWidth < 720) {
			settingView = View.inflate(this.activity, R.layout.setting_dialog_0480, null);
		} else if (720 <= activity.displayWidth && activity.displayWidth < 800) {
			settingView = View.inflate(this.activity, R.layout.setting_dialog_0720, null);
		} else if (800 <= activity.displayWidth && activity.displayWidth < 1080) {
			settingView = View.inflate(this.activity, R.layout.setting_dialog_0800, null);
		} else if (1080 <= activity.displayWidth && activity.displayWidth < 1440) {
			settingView = View.inflate(this.activity, R.layout.setting_dialog_1080, null);
		} else {
			settingView = View.inflate(this.activity, R.layout.setting_dialog_1440, null);
		}

		settingDialog.setContentView(settingView);
		// These must follow the inflate above because both look up seek bars in settingView.
		setupVolumeBar();
		setupBrightnessBar();

		ImageButton close_button = (ImageButton) settingView.findViewById(R.id.ib_setting_close);
		ImageView imageView_rating = (ImageView) settingView.findViewById(R.id.iv_rating);
		ImageView imageView_recommend = (ImageView) settingView.findViewById(R.id.iv_recommend);
		ImageView imageView_feedback = (ImageView) settingView.findViewById(R.id.iv_feedback);
		TextView textView_rating = (TextView) settingView.findViewById(R.id.tv_rating);
		TextView textView_recommend = (TextView) settingView.findViewById(R.id.tv_recommend);
		TextView textView_feedback = (TextView) settingView.findViewById(R.id.tv_feedback);
		Button button_moreapp = (Button) settingView.findViewById(R.id.b_more_apps);

		// One listener serves every control, and the image and text of the same row trigger the
		// same action. Only the close button dismisses the settings dialog.
		View.OnClickListener on = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.ib_setting_close:
					settingDialog.dismiss();
					break;
				case R.id.tv_rating:
				case R.id.iv_rating:
					rateApp();
					break;
				case R.id.tv_recommend:
				case R.id.iv_recommend:
					shareApp();
					break;
				case R.id.tv_feedback:
				case R.id.iv_feedback:
					sendFeedback();
					break;
				case R.id.b_more_apps:
					openMoreApps();
					break;
				default:
					break;
				}
			}
		};

		close_button.setOnClickListener(on);
		imageView_rating.setOnClickListener(on);
		imageView_recommend.setOnClickListener(on);
		imageView_feedback.setOnClickListener(on);
		textView_rating.setOnClickListener(on);
		textView_recommend.setOnClickListener(on);
		textView_feedback.setOnClickListener(on);
		button_moreapp.setOnClickListener(on);

		settingDialog.show();
	}


	void showMenuDialog() {
		menuDialog = new Dialog(this.activity);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Uses the same width bands as the settings dialog.
		if (activity.displayWidth < 720) {
			menuView = View.inflate(this.activity, R.layout.menu_dialog_0480, null);
		} else if (720 <= activity.displayWidth && activity.displayWidth < 800) {
			menuView = View.inflate(this.activity, R.layout.menu_dialog_0720, null);
		} else if (800 <= activity.displayWidth && activity.displayWidth < 1080) {
			menuView = View.inflate(this.activity, R.layout.menu_dialog_0800, null);
		} else if (1080 <= activity.displayWidth && activity.displayWidth < 1440) {
			menuView = View.inflate(this.activity, R.layout.menu_dialog_1080, null);
		} else {
			menuView = View.inflate(this.activity, R.layout.menu_dialog_1440, null);
		}

		menuDialog.setContentView(menuView);

		ImageButton close_button = (ImageButton) menuView.findViewById(R.id.ib_menu_close);
		ImageView imageView_refresh = (ImageView) menuView.findViewById(R.id.iv_refresh);
		ImageView imageView_save = (ImageView) menuView.findViewById(R.id.iv_save);
		ImageView imageView_share = (ImageView) menuView.findViewById(R.id.iv_share);
		ImageView imageView_gallery = (ImageView) menuView.findViewById(R.id.iv_gallery);
		TextView textView_refresh = (TextView) menuView.findViewById(R.id.tv_refresh);
		TextView textView_save = (TextView) menuView.findViewById(R.id.tv_save);
		TextView textView_share = (TextView) menuView.findViewById(R.id.tv_share);
		TextView textView_gallery = (TextView) menuView.findViewById(R.id.tv_gallery);

		// Every branch, including close and unknown ids, ends with the dismiss after the switch.
		View.OnClickListener on = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.iv_refresh:
				case R.id.tv_refresh:
					refreshCanvas();
					break;
				case R.id.iv_save:
				case R.id.tv_save: {
					// When storage permission is not granted, a toast says so. If the stored
					// neverAskAgain flag is set, the app's system details page opens so the
					// permission can be granted there.
					if(activity.requestStoragePermission()) {
						saveImage();
					}else{
						activity.showToast("Permission is required", Toast.LENGTH_LONG);
						if (activity.prefs.getBoolean("neverAskAgain", false)) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivityForResult(intent, 0);
						}
					}
				}
					break;
				case R.id.iv_share:
				case R.id.tv_share: {
					if(activity.requestStoragePermission()) {
						shareImage();
					}else{
						activity.showToast("Permission is required", Toast.LENGTH_LONG);
						if (activity.prefs.getBoolean("neverAskAgain", false)) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivityForResult(intent, 0);
						}
					}
				}
					break;
				case R.id.iv_gallery:
				case R.id.tv_gallery:
					openGallery();
				default:
					break;
				}
				menuDialog.dismiss();
			}

		};
		close_button.setOnClickListener(on);
		imageView_refresh.setOnClickListener(on);
		imageView_save.setOnClickListener(on);
		imageView_share.setOnClickListener(on);
		imageView_gallery.setOnClickListener(on);
		textView_refresh.setOnClickListener(on);
		textView_gallery.setOnClickListener(on);
		textView_share.setOnClickListener(on);
		textView_save.setOnClickListener(on);

		menuDialog.show();
	}


	void newDrawing() {
		// The interstitial ad loads only while none is loaded.
		if (!SoundSettings.isInterstitialLoaded)
			activity.loadInterstitialAd();
		// The change sound plays on every new drawing, whether or not an ad was requested.
		newSoundId = activity.soundPool.play(activity.changeSoundId, 1, 1, 0, 0, 1);

		// A handler created without a looper binds to the current thread, so posting an empty
		// message delays creating the outline task with a random outline until after this click
		// returns.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				activity.new LoadOutlineTask(GridViewActivity.randomOutlineId(), null);
			}
		}.sendEmptyMessage(0);
	}


	void shareImage() {
		String msg = activity.resources.getString(R.string.sdcard_error);

		if (!isSdCardMounted())
			showToast(activity, msg, Toast.LENGTH_LONG);
		else {
			// A new SaveTask is created, then the thread sleeps 500 ms before task.imageFile is
			// read; an interrupt only cuts the wait short.
			SoosPaintActivity.SaveTask task = activity.new SaveTask();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			try {
				File imageFile = task.imageFile;
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// The extension is the text after the last dot, so picture.png gives png; a name
				// with no dot is used whole, and the MIME lookup may then return null.
				String ext = imageFile.getName().substring(imageFile.getName().lastIndexOf(".") + 1);
				String type = mime.getMimeTypeFromExtension(ext);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType(type);
				// The authority is the package name plus .provider. getUriForFile throws when no
				// provider with that authority covers the file, and the catch below handles that.
				Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				activity.startActivity(Intent.createChooser(share, activity.resources.getString(R.string.image_share)));
			} catch (Exception e) {
				// Any failure here is logged and shown to the user.
				Log.v("SHARE", e.toString());
				showToast(activity, activity.resources.getString(R.string.image_share) + activity.resources.getString(R.string.saving_failed), Toast.LENGTH_LONG);
			}
		}
	}


	void saveImage() {
		String msg = activity.resources.getString(R.string.sdcard_error);

		// Uses the same mount check as shareImage; when storage is mounted, a new SaveTask takes
		// over and nothing here waits for it.
		if (!isSdCardMounted())
			showToast(activity, msg, Toast.LENGTH_LONG);
		else
			activity.new SaveTask();
	}

	private void shareApp() {
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		// Sends plain text, the localized recommendation followed by the app's store page address,
		// through a chooser.
		mIntent.putExtra(Intent.EXTRA_TEXT, activity.resources.getString(R.string.setting_recommend) + " https://market.android.com/details?id=soo.coloring.eun.girl");
		mIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(mIntent, activity.resources.getString(R.string.setting_recommend_share)));
	}

	private void openMoreApps() {
		// Opens a store search for the publisher's apps; startActivity throws if no installed app
		// handles the market scheme.
		Uri marketUri = Uri.parse("market://search?q=pub:SamplePublisher");
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		activity.startActivity(intent);
	}

	private void rateApp() {
		// Opens this package's store page through the market scheme.
		Uri uri = Uri.parse("market://details?id=" + "soo.coloring.eun.girl");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	private void sendFeedback() {
		// A SENDTO intent with a mailto URI only reaches mail apps, and the subject is filled in
		// from the resources.
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
		mIntent.putExtra(Intent.EXTRA_SUBJECT, activity.resources.getString(R.string.setting_feedback));
		activity.startActivity(mIntent);
	}


	void setupVolumeBar() {
		// Works like the bar in showVolumeDialog, but is read from settingView.
		volumeBar = (SeekBar) settingView.findViewById(R.id.SeekBar_Volumn);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(currentVolume);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

		});
	}


	void setupBrightnessBar() {
		brightnessBar = (SeekBar) settingView.findViewById(R.id.SeekBar_Brightness);
		// loadBrightness runs before the listener is attached, so its setProgress saves nothing;
		// it also creates the prefsEditor that the listener writes through.
		loadBrightness();
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Progress p maps to (p + 1) / 10, so progress 0 gives 0.1 and progress 5 gives
				// 0.6; this bar never sets brightness to 0.
				brightness = (float) (progress + 1) / 10;
				// On every change, the new value is applied to the window attributes, passed to
				// the activity and stored under the brightness key.
				WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
				wl.screenBrightness = brightness;
				activity.getWindow().setAttributes(wl);
				activity.setWindowBrightness(brightness);
				prefsEditor.putFloat("brightness", brightness);
				prefsEditor.commit();
			}
		});
	}

	void loadBrightness() {
		prefs = activity.getSharedPreferences("state", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		brightness = prefs.getFloat("brightness", 0.6f);
		// The inverse mapping truncates: a stored 0.6 gives 0.6 * 9 = 5.4, so level 5, which the
		// listener maps back to 0.6; a stored 1.0 gives level 9.
		int levelNumber = (int) (brightness * 9);
		brightnessBar.setProgress(levelNumber);
	}
}
