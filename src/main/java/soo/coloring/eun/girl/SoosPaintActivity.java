/*
 * Runs the coloring screen. It picks layouts by screen pixel width and wires the menu and bottom
 * buttons to one shared PaintMenuController. Outline loads and saves run on worker threads and
 * report back through handlers using message codes 1 (progress), 2 (finished) and 3 (failed).
 * OutlineState records the outline shown (id -1 is a cropped picture), whether a load is running
 * and the last media-store entry. That state, the cropped bitmap, the paint state and the palette
 * colors survive rotation through RetainedState. Results from the picker, color, gallery and crop
 * activities are sorted by request code in onActivityResult.
 */
package soo.coloring.eun.girl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import soo.android.modul.SooWaitService;

/**
 * Registered with paintView in initMainLayout. The first outline load waits for onSurfaceReady
 * instead of starting in onCreate.
 */
public class SoosPaintActivity extends ScreenAwareActivity implements PaintView.LifecycleListener
{
    /**
     * Twenty-six ids looked up inside bottomBabyView. colorButtons is sized from this array, so
     * the id at index 0 is the button marked as the default.
     */
    public static final int[] colorButtonIds = {R.id.ib_color01, R.id.ib_color02, R.id.ib_color03, R.id.ib_color04, R.id.ib_color05, R.id.ib_color06, R.id.ib_color07, R.id.ib_color08, R.id.ib_color09, R.id.ib_color10, R.id.ib_color11,
            R.id.ib_color12, R.id.ib_color13, R.id.ib_color14, R.id.ib_color15, R.id.ib_color16, R.id.ib_color17, R.id.ib_color18, R.id.ib_color19, R.id.ib_color20, R.id.ib_color21, R.id.ib_color22, R.id.ib_color23, R.id.ib_color24,
            R.id.ib_color25, R.id.ib_color26};
    /**
     * Twenty-six drawables listed in the same order as colorButtonIds.
     */
    public static final int[] colorDrawableIds = {R.drawable.btn_color01, R.drawable.btn_color02, R.drawable.btn_color03, R.drawable.btn_color04, R.drawable.btn_color05, R.drawable.btn_color06, R.drawable.btn_color07, R.drawable.btn_color08, R.drawable.btn_color09, R.drawable.btn_color10, R.drawable.btn_color11, R.drawable.btn_color12, R.drawable.btn_color13, R.drawable.btn_color14, R.drawable.btn_color15, R.drawable.btn_color16, R.drawable.btn_color17, R.drawable.btn_color18, R.drawable.btn_color19, R.drawable.btn_color20, R.drawable.btn_color21, R.drawable.btn_color22, R.drawable.btn_color23, R.drawable.btn_color24, R.drawable.btn_color25, R.drawable.btn_color26};
    /**
     * Set from the gallery result (request code 2) and handed to the crop activity as its input.
     */
    Uri				pickedImageUri;
    Dialog			exitDialog;
    /**
     * True from the start of SaveTask until SaveCompletionHandler runs. onCreateDialog reads it to
     * decide whether a freshly built saving dialog should close at once.
     */
    boolean			saving;
    private Intent serviceIntent;
    LinearLayout	bottomLayout;
    View			bottomBabyView;
    View bottomChildView;
    /**
     * Built by onCreateDialog(1) when SaveTask calls showDialog(1). Its progress and title are
     * then driven by SaveTask's handler.
     */
    ProgressDialog	savingDialog;
    /**
     * Stays null when the music asset cannot be opened or prepared. onResume and onStop both check
     * for this.
     */
    MediaPlayer		bgmPlayer;
    Resources  resources;
    /**
     * The private "state" preferences. They hold brightness, isOnBGM, isService,
     * outlineResourceId_forService, neverAskAgain and mode_baby_child. They are assigned in
     * initMainLayout before initBottomButtons reads them.
     */
    SharedPreferences prefs;
    int displayWidth,		displayHeight;
    SoundPool soundPool;
    /**
     * The three sound ids come from soundPool.load. streamId keeps whatever the latest
     * soundPool.play returned.
     */
    int clickSoundId,			touchSoundId,				changeSoundId; int streamId; InterstitialCounter interstitialCounter;
    PaintMenuController   clickListener;
    CustomViewCurrentColorRect    currentColorRect;
    ImageButton paletteButton,			pipetteButton,				eraserButton;
    ImageButton newButton,			openButton,				settingButton,				bgmButton,				menuButton;
    /**
     * Written to preferences under "mode_baby_child" in onDestroy.
     */
    int modeBabyChild = 0;
    ImageButton[]		colorButtons	= new ImageButton[colorButtonIds.length];
    PaintView		paintView;
    ColorPalette	colorPalette;
    /**
     * Starting color. It is given to currentColorRect and the menu controller when the bottom
     * buttons are set up.
     */
    int currentColor	= Color.RED;
    /**
     * Decoded from temp.png after a crop. It is the outline bitmap whenever outlineId is -1, and
     * it is carried across rotation.
     */
    private Bitmap croppedBitmap;
    /**
     * The crop activity's result code, saved so the edit button can load the cropped bitmap under
     * that id.
     */
    int cropOutlineId;
    Dialog			cropDialog;
    final String	permissionTag	= "PERMISSIONS";
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    final int		permissionRequestCode	= 1;
    private ProgressBar progressBar;
    /**
     * Replaced by the retained instance after rotation. Tasks read it through the activity field,
     * so they see whichever instance is current.
     */
    OutlineState outlineState = new OutlineState();
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId;
    private AdView bannerAd;
    private String bannerAdUnitId;

    /**
     * Turns the four known ad error codes into short text. Any other code gives an empty string.
     */
    private String getAdErrorMessage(final int errorCode) {
        String message = "";

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error"; break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid request"; break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error"; break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No fill"; break;
        }; return message;
    }

    /**
     * Relies on displayWidth and prefs already being set. initMainLayout calls readScreenSize and
     * assigns prefs before calling this method.
     */
    private void initBottomButtons() {
        // Retrieve the layout to hold the bottom buttons
        this.bottomLayout = (LinearLayout)this.findViewById(R.id.mainBottomLayout);

        bottomBabyView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forbaby_0720, null);
        // Width bands are below 720, 720–799, 800–1079, and 1080 and up. For example, a
        // 900-pixel-wide screen gets the 0800 child layout but the 0720 baby layout.
        if(displayWidth < 720) {
            bottomChildView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forchild_0480, null);
            bottomBabyView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forbaby_0480, null);
        } else if(displayWidth < 800) {
            bottomChildView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forchild_0720, null);
            bottomBabyView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forbaby_0720, null);
        } else if(displayWidth < 1080) {
            bottomChildView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forchild_0800, null);
            bottomBabyView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forbaby_0720, null);
        } else {
            bottomChildView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forchild_1080, null);
            bottomBabyView = View.inflate(SoosPaintActivity.this, R.layout.main_bottom_forbaby_1080, null);
        }

        // Create the click listener shared by all buttons
		clickListener = new PaintMenuController(this);
        // Panel animations must exist before showPrimaryPanel is called further down.
        clickListener.setupPanelAnimations();

        // Assign the click listener to the menu buttons
        newButton = (ImageButton)this.findViewById(R.id.ib_new);
        openButton = (ImageButton)this.findViewById(R.id.ib_open);
        settingButton = (ImageButton)this.findViewById(R.id.ib_setting);
        bgmButton = (ImageButton)this.findViewById(R.id.ib_bgm);
        newButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        bgmButton.setOnClickListener(clickListener);

        // bgmOn defaults to true and is a static shared with onResume, which starts the music only
        // when it is set.
        SoundSettings.bgmOn = prefs.getBoolean("isOnBGM",true);
        if (SoundSettings.bgmOn) { bgmButton.setImageResource(R.drawable.bgm_on); } else { bgmButton.setImageResource(R.drawable.bgm_off); };

        menuButton = (ImageButton)this.findViewById(R.id.ib_menu);
        menuButton.setOnClickListener(clickListener);

        // Assign the click listener to all color buttons (ie. the inner bottom buttons)
        for (int colIx = 0; colIx < colorButtons.length; ++colIx) {
            // Looked up in the inflated baby view, not the activity's content. A missing id gives
            // null, and the setOnClickListener on the next line would then throw.
            colorButtons[colIx] = (ImageButton) this.bottomBabyView.findViewById(colorButtonIds[colIx]);
            colorButtons[colIx].setOnClickListener(clickListener);
        }

        // Set click listener to the remaining bottom buttons
        eraserButton	 = (ImageButton) this.bottomBabyView.findViewById(R.id.ib_eraser_forbaby);
        eraserButton.setOnClickListener(clickListener);
        paletteButton = (ImageButton) this.bottomBabyView.findViewById(R.id.ib_palette);
        currentColorRect 	 = (CustomViewCurrentColorRect) this.bottomBabyView.findViewById(R.id.view_current_color);
        // The swatch starts at currentColor, which is red unless it has been changed.
        currentColorRect.setColor(this.currentColor);
        pipetteButton	 = (ImageButton) this.bottomBabyView.findViewById(R.id.ib_pipette);
        paletteButton.setOnClickListener(clickListener);
        pipetteButton.setOnClickListener(clickListener);

        clickListener.showPrimaryPanel();
        // Sent after showPrimaryPanel so the controller begins with the same color the swatch
        // shows.
        clickListener.setPaintColor(this.currentColor);

        // Marks the first color button as chosen by giving it the brush image.
        colorButtons[0].setImageResource(R.drawable.btn_brush01); // first color selected by default
    }

    /**
     * Called from onCreate and again after every permission answer on API 23+. Order matters:
     * screen size before layout choice, resources before the ads, and prefs before the bottom
     * buttons.
     */
    private void initMainLayout() {
        // Set the main application layout
        readScreenSize();
        if(displayWidth < 720) {
            setContentView(R.layout.main_0480);
        } else if(displayWidth < 800) {
            setContentView(R.layout.main_0720);
        }else if(displayWidth < 1080) {
            setContentView(R.layout.main_0800);
        } else if(displayWidth < 1440) {
            setContentView(R.layout.main_1080);
        } else {
            setContentView(R.layout.main_1440);
        }

        resources = getResources();
        // Needs resources from the line above and the layoutForAd view from the content just set.
        initBannerAd();
        initInterstitialAd();
        interstitialCounter = new InterstitialCounter(this);

        // Preference: get saved brightness
        prefs = getSharedPreferences("state", Context.MODE_PRIVATE);
        // Brightness is a window fraction from 0 to 1. It defaults to 0.6 when nothing is saved.
        float b = prefs.getFloat("brightness", 0.6f);
        setWindowBrightness(b);

        // A pool with at most one stream, played on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        touchSoundId = soundPool.load(this, R.raw.img_touch, 1);
        clickSoundId = soundPool.load(this, R.raw.btn_click, 1);
        changeSoundId = soundPool.load(this, R.raw.img_chage, 1);

        this.serviceIntent = new Intent(this, SooWaitService.class);
        // Stops SooWaitService each time the layout is initialised.
        stopService(this.serviceIntent);

        // Get to the main image view of the app
        this.paintView = (PaintView)this.findViewById(R.id.paint_view_);
        this.paintView.setLifecycleListener(this);

        // Retrieve progress bar for application startup
        this.progressBar = (ProgressBar)this.findViewById(R.id.paint_progress);
        // Load handlers add msg.arg1 to the bar, so the increments reported for one load are
        // measured against 100.
        this.progressBar.setMax(100);

        // Retrieve the color palette
        this.colorPalette = new ColorPalette();

        // Setup and initialize the bottom buttons (in order to start listening for menu activities)
        this.initBottomButtons();

        streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);

        // Non-null only when onRetainNonConfigurationInstance returned a RetainedState across a
        // configuration change.
        Object retained = getLastNonConfigurationInstance();
        if (retained == null) {
            // First visit of the application; hide the paint view until an outline is loaded
            this.paintView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.GONE);
        } else {
            // Screen rotation; restore state
            RetainedState rState = (RetainedState)retained;
            this.outlineState = rState.outlineState;
            this.croppedBitmap = rState.croppedBitmap;
            // Paint and palette states are opaque objects handed back to the same components that
            // produced them.
            this.paintView.setState(rState.paintState);
            this.colorPalette.restorePaletteColors(rState.paletteColors);
            // Show the paint/canvas view and restore activity (if ongoing)
            this.paintView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            // A load cut off by rotation is restarted from its id: a cropped picture (-1) from the
            // kept croppedBitmap, any other decoded from resources again.
            if (this.outlineState.loading) {
                streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);
                new LoadOutlineTask(this.outlineState.outlineId, this.outlineState.outlineId == -1 ? this.croppedBitmap : null);
            }
        }
    }

    /**
     * Always resolves to the same temp.png in the saved_path folder, creating the folder and an
     * empty file if needed. The crop and share flows therefore use one file, and each crop
     * overwrites it. An IOException is ignored and the Uri is still returned.
     */
    private Uri createTempImageUri() {
        File mDir = new File(Environment.getExternalStorageDirectory()
                + getResources().getString(R.string.saved_path));

        if(!mDir.exists()) mDir.mkdirs();
        File image = new File(mDir, "temp.png");
        try {
            if(!image.exists()) image.createNewFile();
        } catch (IOException e) {
        }

        return Uri.fromFile(image);
    }

    @Override
    public void onSurfaceReady() {
        // Starts an interstitial request unless a loaded one is already flagged.
        if (!SoundSettings.isInterstitialLoaded) { this.loadInterstitialAd(); }

        // Called when the surface of paintView is available; send initial action
        new Handler() {
            @Override public void handleMessage(Message msg) {
                boolean isService = prefs.getBoolean("isService",false); int resourceID = prefs.getInt("outlineResourceId_forService",-1);
                // Only when isService is set and a saved id exists is that outline reloaded.
                // Otherwise a random outline is loaded.
                if (isService && resourceID != -1) {
                    streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);
                    new LoadOutlineTask(resourceID,null);
                }
                else {
                    streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);
                    new LoadOutlineTask(GridViewActivity.randomOutlineId(),null);
                }
                // By now the LoadOutlineTask constructor has already written the new id into
                // outlineState. clearServiceFlag therefore stores the outline just chosen and
                // resets isService.
                clearServiceFlag();
            }
        }.sendEmptyMessage(0);
    }

    void setWindowBrightness(float b) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Applies only to this window and not to the system setting.
        lp.screenBrightness = b;
        this.getWindow().setAttributes(lp);
    }

    /**
     * outlineId is the crop activity's result code. On success that is RESULT_OK (-1), which
     * matches the id used for cropped pictures.
     */
    void showCropDialog(int outlineId) {
        this.cropOutlineId = outlineId;
        this.cropDialog = new Dialog(this);
        this.cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View cropLayout = View.inflate(SoosPaintActivity.this, R.layout.crop_dialog, null);

        cropDialog.setContentView(cropLayout);

        final ImageView cropEditButton = (ImageView) cropLayout.findViewById(R.id.iv_crop_edit);
        final ImageView cropShareButton = (ImageView) cropLayout.findViewById(R.id.iv_crop_share);
        final ImageButton cropCloseButton = (ImageButton) cropLayout.findViewById(R.id.ib_crop_close);

        ImageView cropImageView = (ImageView) cropLayout.findViewById(R.id.iv_crop);
        // The dialog previews croppedBitmap, which was decoded from temp.png just before this
        // call.
        cropImageView.setImageBitmap(this.croppedBitmap);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_crop_share:
                        try {
                            String extension = "png";
                            // The MIME type for "png" is looked up from the extension, and the
                            // stream is the shared temp.png that the crop wrote.
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType(mimeType);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, createTempImageUri());
                            SoosPaintActivity.this.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.image_share)));
                        } catch (Exception e) {
                            // Any failure starting the chooser shows a toast. The dialog is
                            // dismissed on the next line whether sharing worked or not.
                            showToast(resources.getString(R.string.image_share) + resources.getString(R.string.saving_failed), Toast.LENGTH_LONG);
                        }
                        cropDialog.dismiss();
                        break;
                    case R.id.iv_crop_edit:
                        streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);
                        // Loads the cropped bitmap as the outline under cropOutlineId. That id
                        // lets later loads and saves reuse croppedBitmap instead of decoding a
                        // resource.
                        new LoadOutlineTask(cropOutlineId,croppedBitmap);
                        cropDialog.dismiss();
                        break;
                    case R.id.ib_crop_close:
                        cropDialog.dismiss();
                        break;
                }
            }
        };
        cropEditButton.setOnClickListener(listener);

        cropShareButton.setOnClickListener(listener);
        cropCloseButton.setOnClickListener(listener);

        this.cropDialog.show();
    }

    void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /**
     * Reads the unit id from resources, so resources must already be assigned. The banner is
     * attached to layoutForAd before the request is sent.
     */
    void initBannerAd() {
        bannerAdUnitId = resources.getString(R.string.ad_key_banner);
        bannerAd = new AdView(this); bannerAd.setAdSize(AdSize.BANNER); bannerAd.setAdUnitId(bannerAdUnitId);
        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.layoutForAd);
        adLayout.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                .build();
        bannerAd.loadAd(adRequest);
    }

    void initInterstitialAd() {
        // Each layout initialisation builds a new InterstitialAd.
        // SoundSettings.isInterstitialLoaded is static, so a load flagged earlier can stop this
        // new instance from requesting one.
        interstitialAdUnitId = resources.getString(R.string.ad_key_inter);
        interstitialAd = new InterstitialAd(this); interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            // isInterstitialLoaded turns true once an interstitial has loaded and false when loading
            // fails. The calls that reload an ad check it, so a loaded ad is not requested again.
            @Override public void onAdFailedToLoad(int errorCode) { String message = String.format("onAdFailedToLoad (%s)", getAdErrorMessage(errorCode)); SoundSettings.isInterstitialLoaded = false; }
            @Override public void onAdLoaded() { SoundSettings.isInterstitialLoaded = true; }
        });
        if (!SoundSettings.isInterstitialLoaded) { this.loadInterstitialAd(); }
    }

    public void loadInterstitialAd() {
        // Registers the emulator as a test device for this request.
        AdRequest interAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build(); interstitialAd.loadAd(interAdRequest);
    }

    public void showInterstitialAd() {
        // Does nothing when no ad has finished loading.
        if (interstitialAd.isLoaded()) { interstitialAd.show(); }
    }

    void initBgm() {
        // Makes the volume keys control the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        bgmPlayer = new MediaPlayer();
        try {
            // openFd only works for assets stored uncompressed. Any IOException releases the player
            // and leaves bgmPlayer null, which onResume and onStop check.
            AssetFileDescriptor afd = this.getAssets().openFd("bgm.mp3");
            bgmPlayer.setDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() runs synchronously. Playback itself waits for onResume.
            bgmPlayer.prepare();
            bgmPlayer.setLooping(true);
        } catch (IOException e) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * Posting through a Handler defers the load until after the caller returns.
     */
    public void restoreOutline() {

        new Handler() {
            @Override public void handleMessage(Message msg) {
                // Ids above zero reload the current outline. 0 and -1 (a cropped picture) fall
                // back to GridViewActivity.randomOutlineId().
                if (outlineState.outlineId > 0) { streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1); new LoadOutlineTask(outlineState.outlineId,null); } else { streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1); new LoadOutlineTask(GridViewActivity.randomOutlineId(),null); }
            }
        }.sendEmptyMessage(0);
    }

    void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels follows the current orientation, so a rotated screen can fall into a
        // different layout band.
        this.displayWidth = displayMetrics.widthPixels; this.displayHeight = displayMetrics.heightPixels;
    }

    void showExitDialog() {
        this.exitDialog = new Dialog(this);
        this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View exitLayout;

        // Uses the same width bands as initMainLayout. For example, a width of 1500 gets
        // exit_dialog_1440.
        if(displayWidth < 720) {
            exitLayout = View.inflate(SoosPaintActivity.this, R.layout.exit_dialog_0480, null);
        } else if(displayWidth < 800) {
            exitLayout = View.inflate(SoosPaintActivity.this, R.layout.exit_dialog_0720, null);
        } else if(displayWidth < 1080) {
            exitLayout = View.inflate(SoosPaintActivity.this, R.layout.exit_dialog_0800, null);
        } else if(displayWidth < 1440) {
            exitLayout = View.inflate(SoosPaintActivity.this, R.layout.exit_dialog_1080, null);
        } else {
            exitLayout = View.inflate(SoosPaintActivity.this, R.layout.exit_dialog_1440, null);
        }

        exitDialog.setContentView(exitLayout);

        final Button exitYesButton = (Button) exitLayout.findViewById(R.id.btn_exit_yes);
        final Button exitNoButton = (Button) exitLayout.findViewById(R.id.btn_exit_no);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_exit_no:
                        exitDialog.dismiss();
                        break;
                    case R.id.btn_exit_yes:
                        // finish() ends the activity. onStop then sees isFinishing() and releases
                        // the music player.
                        finish();
                        break;
                }
            }
        };
        exitYesButton.setOnClickListener(listener);
        exitNoButton.setOnClickListener(listener);

        this.exitDialog.show();
    }

    void clearServiceFlag() {
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        prefsEditor.putBoolean("isService", false);
        // Stores the outline currently in outlineState, which is the id that a later service start
        // reads back in onSurfaceReady.
        prefsEditor.putInt("outlineResourceId_forService",this.outlineState.outlineId);
        // commit() writes synchronously, so the flag is cleared before the next step runs.
        prefsEditor.commit();
    }

    /**
     * Returns true when the permission is already held or the API level is below 23. Returns false
     * when a request was just launched; the user's answer comes back in
     * onRequestPermissionsResult.
     */
    boolean requestStoragePermission() {
        boolean isAccessGranted = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int writePermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermissionCheck == PackageManager.PERMISSION_GRANTED) { // permission is already granted
                Log.v(permissionTag,"[WRITE_EXTERNAL_STORAGE] Permission has already been granted"); }
            else { // permission is not granted, ask for permission here
                Log.v(permissionTag,"[WRITE_EXTERNAL_STORAGE] Permission is not granted");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode); isAccessGranted = false; }
        } else { // if android sdk version is below 23
            Log.v(permissionTag,"[WRITE_EXTERNAL_STORAGE] Permission checking don't be needed"); }
        return isAccessGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 for the outline picker, 1 for the color chooser, 2 for the gallery pick
        // and 3 for the crop. Each code treats a result code of 0 as cancelled.
        switch (requestCode) {
            case 0: // image chooser result
                if (!SoundSettings.isInterstitialLoaded) { this.loadInterstitialAd(); }
                if (resultCode != 0) { // If the image chooser activity returned a valid result
                    streamId = soundPool.play(changeSoundId, 1, 1, 0, 0, 1);
                    // The picker's result code is used directly as the outline resource id.
                    new LoadOutlineTask(resultCode,null);
                }
                break;
            case 1: // color chooser activity (custom color)
                if (resultCode != 0) { // If the color chooser activity returned a valid result
                    // The chooser's result code is the chosen color itself.
                    this.colorPalette.addColor(resultCode); // (Re)use the same color
                }
                break;
            case 2: // images activity(selected crop)
                if (resultCode != 0) {
                    try {
                        this.pickedImageUri = data.getData();
                        // Image Crop Code
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setType("image/*");
                        // The first activity that handles the crop action is used. If none exists,
                        // get(0) below throws, and the catch only logs it.
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities( cropIntent, 0 );

                        cropIntent.setData(this.pickedImageUri);

                        // The "output" extra points the crop at temp.png, which request code 3
                        // then decodes.
                        cropIntent.putExtra("output", this.createTempImageUri());

                        Intent i = new Intent(cropIntent);
                        ResolveInfo res = list.get(0);
                        i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        startActivityForResult(i, 3);
                    } catch (Exception e) {
                        Log.e("Log", e.getMessage());
                    }}
                    break;
            case 3: // crop activity
                if (resultCode != 0) { // If the crop activity returned a valid result

                    // Reads the cropped image back from the same temp.png path. The crop's result
                    // code (RESULT_OK, -1) becomes the outline id in the dialog.
                    this.croppedBitmap = BitmapFactory.decodeFile(this.createTempImageUri().getPath());
                    this.showCropDialog(resultCode);
                }
                break;
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // Preloads an interstitial, then asks for confirmation instead of finishing right away.
        if (!SoundSettings.isInterstitialLoaded) { this.loadInterstitialAd(); }

        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initMainLayout must come first, because it assigns prefs and resources, which the lines
        // below use.
        this.initMainLayout();
        initBgm();

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) getApplication();
        Tracker mTracker = app.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("SoosPaintActivity");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        boolean neverAskAgain = prefs.getBoolean("neverAskAgain",false);
        // Once a denial is recorded as "never ask again", later launches skip the request.
        if (!neverAskAgain) { requestStoragePermission(); }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built. Any other id returns null.
        switch (id) {
            case 1: // saving dialog
                this.savingDialog = new ProgressDialog(this);
                this.savingDialog.setCancelable(false); this.savingDialog.setIcon(R.drawable.btn_saving_); this.savingDialog.setTitle(R.string.saving);
                this.savingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.savingDialog.setMax(100);

                // SaveTask sets saving before calling showDialog(1), so on that path the dialog
                // stays open. When the dialog is built while no save is running, the posted
                // message closes it right after it is returned.
                if (!saving) {
                    new Handler() {
                        @Override public void handleMessage(Message msg) { savingDialog.dismiss(); }
                    }.sendEmptyMessage(0);
                };
                return this.savingDialog;
        }; return null;
    }

    @Override
    public void onDestroy() {
        // Clean up when the actual activity finishes
        if (bannerAd != null) { bannerAd.destroy(); }
        // The sound pool is released here, after which none of its sounds can be played.
        super.onDestroy(); soundPool.release();
        SharedPreferences.Editor prefsEditor = this.prefs.edit();

        // store baby/child mode to SharedPreference
        prefsEditor.putInt("mode_baby_child", this.modeBabyChild);
        prefsEditor.commit();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) { bannerAd.pause(); }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT >= 23) {
            switch (requestCode) {
                case permissionRequestCode:
                    // Only the first permission and grant result are checked, since a single
                    // permission is requested.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { Log.v(permissionTag, permissions[0] + " was " + grantResults[0]); }
                    else { // Permission denied
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        // A denial with no rationale to show is treated as "never ask again" and
                        // recorded, so onCreate stops asking.
                        if ( !showRationale ) { // user also CHECKED "never ask again"
                            Log.v(permissionTag, permissions[0] + " denied (CHECKED never ask again)");
                            SharedPreferences.Editor prefsEditor = this.prefs.edit(); prefsEditor.putBoolean("neverAskAgain", true); prefsEditor.commit();
                        } else { // user did NOT check "never ask again"
                            Log.v(permissionTag, permissions[0] + " denied");
                        }}
                    break;
            }
            // On API 23 and above the whole layout, ads and sound pool are set up again, whatever
            // the answer was; the old sound pool and banner are released first.
            soundPool.release(); bannerAd.destroy();
            this.initMainLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) { bannerAd.resume(); }
        // start() also resumes a player that onStop paused.
        if (bgmPlayer != null && SoundSettings.bgmOn) { bgmPlayer.start(); }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Called when the activity is (temporarily) destroyed during rotation.
        RetainedState rState = new RetainedState();
        // The same objects are passed on as they are, with no copies made. The next instance
        // restores them in initMainLayout.
        rState.outlineState = this.outlineState;
        rState.croppedBitmap = this.croppedBitmap;
        rState.paintState = this.paintView.getState();
        rState.paletteColors = this.colorPalette.getPaletteColors();
        return rState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen only pauses the music. Stop and release happen only when the activity
        // is finishing, which leaves bgmPlayer set but released.
        if (bgmPlayer != null) { bgmPlayer.pause(); if (this.isFinishing()) { bgmPlayer.stop(); bgmPlayer.release(); } }
    }

    /**
     * Carries state from one activity instance to the next across a configuration change.
     */
    private static class RetainedState {
        public Object paintState;
        public Object paletteColors;
        public OutlineState outlineState;
        public Bitmap croppedBitmap;
    }

    static class OutlineState {
        /**
         * True from LoadOutlineTask's constructor until its handler receives message 2 or 3.
         * initMainLayout restarts the load if rotation interrupts it.
         */
        public boolean loading;
        /**
         * A drawable resource id, or -1 for a cropped picture. For -1, croppedBitmap is used
         * instead of a decode.
         */
        public int outlineId;
        /**
         * The media-store row of the last save of this outline. Each new load resets it to null,
         * so a save after a reload does not delete the earlier picture's row.
         */
        public Uri savedUri;
    }

    /**
     * Creating the object starts the work. The constructor touches views and must run on the UI
     * thread; it decodes the bitmap there, and only prepareSketch runs on the new thread.
     */
    class LoadOutlineTask implements Runnable {
        private Handler handler;
        private Bitmap bitmap;

        public LoadOutlineTask(int outlineId, Bitmap outlineBitmap) {
            paintView.setVisibility(View.GONE); progressBar.setProgress(0); progressBar.setVisibility(View.VISIBLE);
            // These fields are set before the thread starts, so any state save or preference write
            // made right after construction sees the new id.
            outlineState.savedUri = null; outlineState.loading = true; outlineState.outlineId = outlineId;

            // With no bitmap given, outlineId must be a valid drawable id.
            if (outlineBitmap == null) { this.bitmap = BitmapFactory.decodeResource(getResources(), outlineId); } else { this.bitmap = outlineBitmap; }

            // Created on the constructing thread, so progress and finish messages from
            // prepareSketch are handled on that thread's looper.
            this.handler = new Handler() { // Intercept progress messages from load task (to update progress bar)
                @Override public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: // progress
                            progressBar.incrementProgressBy(msg.arg1);
                            break;
                        case 2: // finished
                        case 3: // failed
                            outlineState.loading = false; paintView.setVisibility(View.VISIBLE); progressBar.setVisibility(View.GONE);
                            break;
                    }
                }
            };
            new Thread(this).start();
            // Every load, including reloads and restarts after rotation, is counted by the
            // interstitial counter.
            interstitialCounter.onPaintChanged();
        }

        // Perform the actual outline load in a separate thread (thus freeing the UI thread)
        @Override
        public void run() {
            paintView.prepareSketch(this.bitmap, this.handler);
        }
    }

    /**
     * colorButtons holds the fixed buttons in layout order. recentColors holds the same buttons
     * ordered from most to least recently used, with the selected one at the front.
     */
    class ColorPalette implements View.OnClickListener {
        private Vector<OldColorButton> colorButtons = new Vector<OldColorButton>(); // The static color buttons (as read from layout)
        private LinkedList<OldColorButton> recentColors = new LinkedList<OldColorButton>(); // The most recently used color buttons
        private OldColorButton selectedButton;

        public ColorPalette() {
            // First, collect all static color buttons
            collectColorButtons(colorButtons);
            // Initialize the list of recently used colors
            recentColors.addAll(colorButtons);
            // Select the first button in the list as "default"
            selectedButton = recentColors.getFirst(); selectedButton.setSelected(true);
            // Set this as listener for the list of recently used colors
            for (OldColorButton colorButton : recentColors) { colorButton.setOnClickListener(this); }
            // Apply the default color to the PaintView
            applyColorToPaint();
        }

        private void selectColorButton(OldColorButton clickedButton) {
            // findButtonByColor removes the match, and addFirst puts it back at the front. For
            // example, recents [A,B,C] with C clicked become [A,B] and then [C,A,B].
            this.selectedButton = this.findButtonByColor(clickedButton.getColor()); this.recentColors.addFirst(this.selectedButton);
            this.applyColorToPaint();
        }

        /**
         * Walks all recents, marking the matching button as selected and removing it from the list
         * while every other button is deselected. Returns null when no color matches. If several
         * buttons share the color, each is removed and only the last match is returned.
         */
        private OldColorButton findButtonByColor(int color) {
            OldColorButton colorButton = null;
            for (Iterator<OldColorButton> btnIter=this.recentColors.iterator(); btnIter.hasNext();) {
                OldColorButton colorButtonToCheck = btnIter.next();
                if (colorButtonToCheck.getColor() == color) { colorButton = colorButtonToCheck; colorButton.setSelected(true); btnIter.remove();
                } else { colorButtonToCheck.setSelected(false); }
            }
            return colorButton;
        }

        private void applyColorToPaint() {
            // Sets the color of the canvas, based on the specified button, by picking the buttons color and sending it to the PaintView
            SoosPaintActivity.this.paintView.setPaintColor(selectedButton.getColor());
        }

        public Object getPaletteColors() {
            // The array has one more slot than there are buttons. For example, 3 buttons give 4
            // entries: indexes 0–2 hold the button colors and index 3 holds the selected color.
            int[] paletteColors = new int[this.colorButtons.size()+1]; int buttonCount = this.colorButtons.size();
            for (int buttonIx=0; buttonIx<buttonCount; ++buttonIx) { paletteColors[buttonIx] = this.colorButtons.elementAt(buttonIx).getColor(); } // The collected static buttons
            paletteColors[buttonCount] = this.selectedButton.getColor();  // The currently selected (corresponds to "dynamic color")
            return paletteColors;
        }

        public void addColor(int newColor) {
            // Locate the button with newColor (either existing or taken from the list of recent unused) and then add it to the front of the recent button list
            this.selectedButton = this.findButtonByColor(newColor); if (this.selectedButton == null) {
                // No button with newColor was found; takeover last button in list of recently unused colors and use this instead
                this.selectedButton = this.recentColors.removeLast(); this.selectedButton.setColor(newColor); this.selectedButton.setSelected(true);
            }
            // Add the button as the most recent used color
            this.recentColors.addFirst(selectedButton);
            // Immediately set this as the canvas color (for painting)
            this.applyColorToPaint();
        }

        public void restorePaletteColors(Object savedColors) {
            // Expects the array from getPaletteColors, with at least one more entry than there are
            // buttons.
            int[] paletteColors = (int[])savedColors;
            int buttonCount = this.colorButtons.size();
            for (int buttonIx=0; buttonIx<buttonCount; ++buttonIx) { this.colorButtons.elementAt(buttonIx).setColor(paletteColors[buttonIx]);  } // The collected static buttons
            // Re-selects the saved color. A button that already holds it moves to the front, and
            // otherwise the tail button takes it.
            this.addColor(paletteColors[buttonCount]);
        }

        @Override
        public void onClick(View colorButton) {
            // Called when a color button from the palette has been pressed
            if (colorButton instanceof OldColorButton) {
                // Handle the selection
                this.selectColorButton((OldColorButton)colorButton);
            }
        }
    }

    /**
     * Creating the object starts the save. Without a sketch the constructor returns at once, with
     * no dialog and no thread.
     */
    class SaveTask implements Runnable {
        private Handler handler;
        private Bitmap bitmap;
        private String fileName;
        File imageFile;
        private Uri insertedUri;

        SaveTask() {
            if (!paintView.hasSketch()) return;
            // saving must be true before showDialog(1), so that onCreateDialog does not close the
            // new dialog.
            saving = true; SoosPaintActivity.this.showDialog(1); savingDialog.setTitle(R.string.saving); savingDialog.setProgress(0);

            // The outline is decoded again from resources for ordinary ids. For a cropped picture
            // (-1), the kept croppedBitmap is used.
            if (outlineState.outlineId != -1) { this.bitmap = BitmapFactory.decodeResource(getResources(), outlineState.outlineId); } else { this.bitmap = croppedBitmap; }

            class ProgressHandler extends Handler {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: // progress
                            savingDialog.incrementProgressBy(msg.arg1);
                            break;

                        case 2: // finished
                        case 3: // failed
                            // Only a finished save (2) is added to the media store. Both outcomes
                            // then get a title and a delayed close.
                            if (msg.what == 2) {
                                insertIntoMediaStore();
                            }
                            String title = getString(R.string.saving);
                            title += (msg.what == 2)
                                    ? getString(R.string.saving_completed)
                                    : getString(R.string.saving_failed);
                            savingDialog.setTitle(title);
                            // After 1500 ms, SaveCompletionHandler clears saving and dismisses the
                            // dialog.
                            new SaveCompletionHandler(SaveTask.this).sendEmptyMessageDelayed(0, 1500);
                            break;
                    }
                }
            }

            handler = new ProgressHandler();
            new Thread(this).start();
        }

        /**
         * Lets SaveCompletionHandler reach the activity from outside this inner class.
         */
        SoosPaintActivity getActivity() {
            return SoosPaintActivity.this;
        }

        /**
         * Inserts the saved image into the media store
         */
        private void insertIntoMediaStore() {
            // run() sets fileName and imageFile before saveSketch is called. The finish message
            // arrives after that, so both are set by the time this runs.
            ContentValues values = new ContentValues();

            // Set the timestamp-based name
            values.put(MediaStore.Images.Media.TITLE, this.fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, this.fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // Setup path and filename
            values.put(MediaStore.Images.Media.DATA, imageFile.toString());
            File parent = imageFile.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            // The bucket id is the hash of the folder's lower-cased path, and the bucket name is
            // the folder's lower-cased name.
            values.put(MediaStore.Images.Media.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);

            this.insertedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Keep the reference to the saved URI
            if (outlineState.savedUri != null) { // Delete previous saved URI (if exists)
                // Removes the row from the previous save of this outline, so repeated saves of one
                // outline keep a single row.
                getContentResolver().delete(outlineState.savedUri, null, null);
            }
            outlineState.savedUri = insertedUri;

            if (insertedUri != null) {// Finally, ask the media scanner to scan the new file
              // Scans only when the insert returned a Uri.
              new MediaScanNotifier(SoosPaintActivity.this, imageFile.toString(), "image/png");
            }
        }

        /**
         * Creates a timestamp-based name for the image (down to seconds basis)
         */
        private String createTimestampName() {
            // Precise to the second, so two saves within the same second get the same name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
            return formatter.format(new Date());
        }

        // Perform the actual sketch save in a separate thread (thus freeing the UI thread)
        @Override
        public void run() {
            // Create a timestamped file
            this.fileName = createTimestampName();
            // The path is the external storage root, followed by the saved_path_prefix string,
            // then the timestamp and ".png".
            this.imageFile = new File(Environment.getExternalStorageDirectory(),
                    SoosPaintActivity.this.getString(R.string.saved_path_prefix)+this.fileName+".png");
            // Save the sketch
            paintView.saveSketch(this.imageFile, this.bitmap, this.handler);
        }
    }

    /**
     * Connects to the media scanner, scans one file once connected, then disconnects. The
     * connection is asynchronous, so the scan starts only in onMediaScannerConnected.
     */
    private class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private String filePath;
        private String mimeType;
        private MediaScannerConnection scanner;

        public MediaScanNotifier(Context context, String filePath, String mimeType) {
            this.filePath = filePath;
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // After a successful media storage connection, start scanning for new data
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // When the scan has completed, disconnect from the media service since not longer needed
            this.scanner.disconnect();
        }
    }

}
