/*
 * Shows a full-screen landscape camera preview, passes every second preview frame to
 * cardRecognizer.a, and sends either that read or a saved still photo back to the caller through
 * setResult. onCreate reads the intent extras and screen size and calls initViews to lay out the
 * controls. onResume initialises the BankCardAPI kernel. surfaceCreated opens the camera, starts a
 * repeating autofocus timer and calls startPreView, which picks a preview size with
 * choosePreviewSize and sends a region of interest to the kernel once. onPreviewFrame then updates
 * the ViewfinderView edges and finishes when a read succeeds; the take-picture button instead goes
 * through takePicture and pictureCallback to saveBitmap. The camera, timer and focus task are
 * shared fields, released in surfaceDestroyed, onKeyDown and onStop.
 */
package com.obsavia.myf2.utils.wintong;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obsavia.myf2.auth.AuthActivity;
import com.wintone.b.a_2;
import com.wintone.bankcard.BankCardAPI;
import com.wintone.bankcard.b;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanCamera extends Activity implements Camera.PreviewCallback,
        SurfaceHolder.Callback {

    /* 拍照保存的地址 */
    private static final String photoDirectory = Environment
            .getExternalStorageDirectory().toString() + "/DCIM/Camera/";
    private static String QUERY_SQL = "select * from wt_lsc where _id=1";
    private static String INSERT_SQL = "insert into wt_lsc(_id,wt_content) values(?,?)";
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    private ImageView helpWordView;
    private ImageButton takePicButton;
    private ImageButton backButton;
    private ImageButton flashButton;
    private ImageButton ejectButton;
    private RelativeLayout rootLayout;
    private ViewfinderView viewfinderView;
    private BankCardAPI bankCardApi;
    private b cardRecognizer;
    private Bitmap bitmap;
    /**
     * Set only after a successful read in onPreviewFrame; the timer task checks it and stops
     * issuing autofocus calls once it is true.
     */
    protected boolean recognized; // 回调方法控制识别时只识别一次，否则会一直走回调方法
    private ToneGenerator tone;
    private Vibrator vibrator;
    private Timer timer;
    /**
     * Holds the newest preview frame, overwritten on every onPreviewFrame call; pictureCallback
     * builds the saved bitmap from this buffer and then sets it to null.
     */
    private byte[] picBuffer;

    /***************************************************************************
     * 动态添加控件
     **************************************************************************/
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Physical display size in pixels, filled by readScreenSize in onCreate before the first
     * initViews; both the layout and choosePreviewSize start from these values.
     */
    public int screenWidth;
    public int screenHeight;
    public int adjustedSurfaceWidth;
    public int adjustedSurfaceHeight;
    /**
     * Copies of the screen size taken in initViews; every layout margin and the region of interest
     * in startPreView and pictureCallback is computed from them.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Preview size applied in surfaceChanged, copied from chosenWidth and chosenHeight after
     * choosePreviewSize has run.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Set in initViews when width*3 equals height*4 and never cleared; it switches startPreView to
     * larger top and bottom margins and the back and flash button offsets to 75% of the height.
     */
    private boolean isFourThree;// 4:3屏幕为TRUE；否则为False
    /***************************************************************************
     * 获取传进来的信息
     **************************************************************************/
    private int gravity = Gravity.CENTER;
    private String action;
    private int appId;
    private String className = getClass().getName();

    private String devCode;
    private String copyrightInfo;
    /**
     * Preview size picked by choosePreviewSize; 0 for both means nothing has been chosen yet, and
     * the search loop uses that as its start marker.
     */
    private int chosenWidth = 0, chosenHeight = 0;
    /**
     * Read from the "ReturnAciton" extra; the back button refuses to close and shows a toast only
     * when this is an empty string, while null or any other value lets it finish.
     */
    private String returnAction;
    private String savedReturnAction;
    private String serialNumber = "";
    /**
     * Set true when choosePreviewSize falls back to a size whose ratio differs from the screen's,
     * which makes it compute adjusted surface sizes.
     */
    private boolean usefulsize = false;
    private Message msg;
    private int compress = 100;
    Camera.Parameters parameters;
    List<Camera.Size> previewSizes;
    /**
     * Any message posted here runs initViews again on the main thread; surfaceChanged posts one so
     * the layout is recomputed once surfaceView has a measured width.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initViews();
        }

    };
    /**
     * Wall-clock times around the cardRecognizer.a call in onPreviewFrame; the difference is
     * returned in milliseconds as the "time" extra.
     */
    long start;
    long recognizeDuration;

    /***************************************************************************
     * 生命周期
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced; the layout and ROI math below treat screenWidth as the horizontal
        // extent.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        Window myWindow = this.getWindow();
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display from sleeping while the preview runs.
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Layout and view ids are looked up by name at run time; getIdentifier returns 0 when no
        // resource has that name, so each name here must match a resource in the app.
        int layoutId = getResources().getIdentifier("activity_scan_camera", "layout",
                getPackageName());
        setContentView(layoutId);
        // Built once per activity instance with the application context; onPreviewFrame calls it
        // on every second frame.
        cardRecognizer = new b(getApplicationContext());
        /* 获取屏幕宽高 */
        readScreenSize(this);

        Intent intent = getIntent(); // 获得intent中的值
        // Stored as -1 when the "WTAPP" extra is absent.
        appId = intent.getIntExtra("WTAPP", -1);
        action = intent.getStringExtra("Action");
        devCode = intent.getStringExtra("devCode");
        returnAction = intent.getStringExtra("ReturnAciton");
        savedReturnAction = returnAction;
        copyrightInfo = intent.getStringExtra("CopyrightInfo");
        // getStringExtra returns null when "sn" is missing, which replaces the empty default of
        // serialNumber.
        serialNumber = intent.getStringExtra("sn");

        // First layout pass; views are not yet measured in onCreate, so surfaceView.getWidth() is
        // 0 and initViews takes its full-screen branch.
        initViews();
    }

    @Override
    protected void onRestart() {
        // Drops the bitmap from an earlier capture and resets the recognition stage before the
        // activity becomes visible again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        recognizeIndex = 0;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new BankCardAPI is created and initialised on every resume. The take-picture button,
        // a successful scan and onPause call WTUnInitCardKernal on it.
        bankCardApi = new BankCardAPI();

        // The kernel must be initialised before startPreView calls WTSetROI on it; onResume runs
        // before the surface is created, so it is ready by then. The version string is only
        // printed.
        bankCardApi.WTInitCardKernal("", 0);
        System.out.println("核心版本号：" + bankCardApi.GetKernalVersion());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the kernel that onResume initialised; the next resume initialises it again.
        bankCardApi.WTUnInitCardKernal();
    }

    /***************************************************************************
     * 初始化控件和布局
     **************************************************************************/
    private void initViews() {
        // Can run more than once, from onCreate and again through the handler; each run looks up
        // the views, recomputes every layout parameter and attaches the listeners anew.
        int id;
        // The id name "surfaceViwe" must match the layout resource exactly as spelled here.
        id = getResources().getIdentifier("surfaceViwe", "id", getPackageName());
        surfaceView = (SurfaceView) findViewById(id);// 照相预览控件
        id = getResources().getIdentifier("re_c", "id", getPackageName());
        rootLayout = (RelativeLayout) findViewById(id);
        id = getResources().getIdentifier("help_word", "id", getPackageName());
        helpWordView = (ImageView) findViewById(id);// 提示
        id = getResources().getIdentifier("back_camera", "id", getPackageName());
        backButton = (ImageButton) findViewById(id);// 返回按钮
        id = getResources().getIdentifier("flash_camera", "id", getPackageName());
        flashButton = (ImageButton) findViewById(id);// 照明灯按钮
        id = getResources().getIdentifier("imbtn_takepic", "id", getPackageName());
        takePicButton = (ImageButton) findViewById(id);// 拍照按钮
        // The take-picture button starts hidden; only the eject button's listener makes it
        // visible, which opens the manual capture path.
        takePicButton.setVisibility(View.GONE);// 默认不显示拍照按钮
        id = getResources().getIdentifier("imbtn_eject", "id", getPackageName());
        ejectButton = (ImageButton) findViewById(id);// 弹出按钮
        ejectButton.setVisibility(View.VISIBLE);
        id = getResources().getIdentifier("viewfinder_view", "id", getPackageName());
        viewfinderView = (ViewfinderView) findViewById(id);

        /*******************************************************************************
         * 调整界面和控件
         ******************************************************************************/
        surfaceWidth = screenWidth;
        surfaceHeight = screenHeight;

        // Exact integer test: 1024x768 gives 3072 == 3072 and sets the flag, while 1920x1080 gives
        // 5760 against 4320 and leaves it false.
        if (surfaceWidth * 3 == surfaceHeight * 4) {// 判断界面
            isFourThree = true;
        }

        // Taken only when the view has been measured (width not 0) and its width differs from the
        // screen width, as on the re-run through the handler; otherwise the else branch sizes the
        // surface to the full screen height.
        if (surfaceWidth != surfaceView.getWidth()
                && surfaceView.getWidth() != 0) {

            if (surfaceWidth > surfaceView.getWidth()) {
                // Scales the height by view width over screen width; a view 1800 wide on a
                // 1920x1080 screen gives 1800*1080/1920 = 1012, centred with a top margin of
                // (1080-1012)/2 = 34.
                int fittedHeight = surfaceView.getWidth() * surfaceHeight / surfaceWidth;
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, fittedHeight);
                layoutParams.topMargin = (surfaceHeight - fittedHeight) / 2;
                surfaceView.setLayoutParams(layoutParams);// surface适配

                // The take-picture button is a square whose side is 10% of the screen width,
                // centred vertically, with a left margin near the right edge that differs for one
                // listed device model.
                layoutParams = new RelativeLayout.LayoutParams(
                        (int) (surfaceWidth * 0.1), (int) (surfaceWidth * 0.1));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                if ("MediaPad M1 8.0".equals(Build.MODEL)) {
                    layoutParams.leftMargin = (int) (surfaceWidth * 0.85);// 拍照按钮适配
                } else {
                    layoutParams.leftMargin = (int) (surfaceWidth * 0.828);// 拍照按钮适配
                }
                takePicButton.setLayoutParams(layoutParams);
            }
        } else {
            // Full-screen case: the surface matches the parent's width and the screen height, and
            // the button sits at 89% of the width, 1708 px on a 1920-wide screen.
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, surfaceHeight);
            surfaceView.setLayoutParams(layoutParams);// surface适配

            layoutParams = new RelativeLayout.LayoutParams(
                    (int) (surfaceWidth * 0.1), (int) (surfaceWidth * 0.1));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = (int) (surfaceWidth * 0.89);// 拍照按钮适配
            takePicButton.setLayoutParams(layoutParams);
        }

        /* 返回按钮适配 */
        int backBtnSize = (int) (surfaceWidth * 0.066796875);
        int backBtnHeight = backBtnSize * 1;
        layoutParams = new RelativeLayout.LayoutParams(backBtnSize, backBtnHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int frameHeight = surfaceHeight;
        if (isFourThree) {
            // On 4:3 screens the frame height used for the horizontal offset is 75% of the surface
            // height, 576 for a 768-high screen.
            frameHeight = (int) (surfaceHeight * 0.75);
        }
        // Centres the button in the strip left of a frame frameHeight*0.8*1.585 wide; on 1920x1080
        // the frame is 1369.4, the strip (1920-1369.4)/2 = 275.3, and (275.3-128)/2 gives a margin
        // of 73.
        layoutParams.leftMargin = (int) (((surfaceWidth - frameHeight * 0.8 * 1.585) / 2.0 - backBtnHeight) / 2.0);
        // 1080*0.10486111111111111 = 113.25, so the button sits 113 px above the bottom edge.
        layoutParams.bottomMargin = (int) (surfaceHeight * 0.10486111111111111);
        backButton.setLayoutParams(layoutParams);

        /* 照明灯按钮适配 */
        int flashBtnSize = (int) (surfaceWidth * 0.066796875);
        layoutParams = new RelativeLayout.LayoutParams(flashBtnSize, flashBtnSize * 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Evaluates to the same value as frameHeight, which already holds 75% of the height on a
        // 4:3 screen, so the flash button shares the back button's horizontal offset.
        int flashFrameHeight = isFourThree ? (int) (surfaceHeight * 0.75) : frameHeight;
        layoutParams.leftMargin = (int) (((surfaceWidth - flashFrameHeight * 0.8 * 1.585) / 2.0 - backBtnHeight) / 2.0);
        // The same fraction as the back button's bottom margin, so the two buttons mirror each
        // other at the top and bottom.
        layoutParams.topMargin = (int) (surfaceHeight * 0.10486111111111111);
        flashButton.setLayoutParams(layoutParams);

        /* 图片适配 */
        int helpWordWidth = (int) (surfaceWidth * 0.474609375);
        layoutParams = new RelativeLayout.LayoutParams(helpWordWidth,
                (int) (helpWordWidth * 0.05185185185185185));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        helpWordView.setLayoutParams(layoutParams);

        /* 弹出按钮适配 */
        int ejectBtnWidth = (int) (surfaceWidth * 0.024453125);
        layoutParams = new RelativeLayout.LayoutParams(ejectBtnWidth,
                (int) (ejectBtnWidth * 7.8108108108108105));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ejectButton.setLayoutParams(layoutParams);

        /* 添加相机监听 可监听SurfaceView */
        surfaceHolder = surfaceView.getHolder();
        // Registers this activity for surfaceCreated, surfaceChanged and surfaceDestroyed; the
        // camera is opened and released only from those callbacks, onKeyDown and onStop.
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated, and newer platform versions set the surface
        // type on their own and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        /* 返回监听 */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string blocks closing; a null extra goes straight to finish().
                if (returnAction != null && returnAction.equals("")) {
                    Toast.makeText(
                            ScanCamera.this,
                            getResources().getString(
                                    getResources().getIdentifier("return_activity_toast",
                                            "string", getPackageName())),
                            Toast.LENGTH_LONG).show();
                } else {
                    finish();
                }
            }
        });

        /* 弹出拍照按钮监听 */
        ejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the eject button for the take-picture button; nothing in this class swaps
                // them back.
                takePicButton.setVisibility(View.VISIBLE);
                ejectButton.setVisibility(View.GONE);
            }

        });

        /* 打开灯光监听 */
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash feature is checked on every click; devices without it only get the
                // no_flash toast.
                boolean hasFlash = getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH);
                if (!hasFlash) {
                    Toast.makeText(
                            ScanCamera.this,
                            getResources().getString(
                                    getResources().getIdentifier("no_flash", "string",
                                            getPackageName())), Toast.LENGTH_LONG).show();
                } else {
                    if (camera != null) {

                        Camera.Parameters parameters = camera.getParameters();
                        // Toggles between torch and off; exposure compensation is lowered by one
                        // step with the torch on and set back to 0 when it goes off.
                        if (parameters.getFlashMode().equals(
                                Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            parameters.setExposureCompensation(0);
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            parameters.setExposureCompensation(-1);
                        }

                        // A device that reports a flash but rejects the new parameters also gets
                        // the no_flash toast; the preview is restarted either way.
                        try {
                            camera.setParameters(parameters);
                        } catch (Exception e) {

                            Toast.makeText(
                                    ScanCamera.this,
                                    getResources().getString(
                                            getResources().getIdentifier("no_flash", "string",
                                                    getPackageName())),
                                    Toast.LENGTH_LONG).show();
                        }
                        camera.startPreview();
                    }
                }
            }
        });

        /* 拍照监听 */
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kernel is released first, as this path finishes the activity with a photo
                // instead of a preview read; cancelling the focus task stops its periodic
                // autofocus while takePicture runs its own.
                bankCardApi.WTUnInitCardKernal();
                if (focusTask != null) {
                    focusTask.cancel();
                    focusTask = null;
                }

                if (camera != null) {
                    try {
                        takePicture(camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /***************************************************************************
     * 相机预览事件
     **************************************************************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 开启相机

        System.out.println("相机开启");

        // Opens the first camera id only when none is held, so a recreated surface reuses a camera
        // that is still open.
        if (camera == null) {

            try {

                camera = Camera.open(0);

                // A failure in either open or getParameters lands in the catch, which sets camOK
                // false so surfaceChanged shows the same toast instead of configuring the camera.
                camera.getParameters();
            } catch (Exception e) {

                Toast.makeText(getApplicationContext(),
                        "相机打开失败！请检查授权服务", Toast.LENGTH_LONG).show();
                camOK = false;

                return;
            }
        }

        try {

            camera.setPreviewDisplay(holder);
            // A new Timer per surface; surfaceDestroyed and onStop cancel it and set it to null.
            timer = new Timer();
            // Built only when no task exists; every cancel also nulls the field, since a cancelled
            // TimerTask cannot be scheduled again.
            if (focusTask == null) {
                focusTask = new TimerTask() {// 自动聚焦
                    @Override
                    public void run() {
                        // No autofocus is requested once recognized is true; the empty callback
                        // means focus results are ignored.
                        if (!recognized) {
                            if (camera != null) {
                                try {
                                    camera.autoFocus(new AutoFocusCallback() {
                                        @Override
                                        public void onAutoFocus(boolean success,
                                                                Camera camera) {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
            }
            // First autofocus after 500 ms, then every 2500 ms, run on the Timer's own thread
            // rather than the main thread.
            timer.schedule(focusTask, 500, 2500);
            // Any exception from setPreviewDisplay, the scheduling or startPreView is only
            // printed.
            startPreView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        if (camOK) {
            if (camera != null) {

                // Except on three listed device models, a message is posted to the handler so
                // initViews runs again with the measured surface.
                if (!Build.MODEL.equals("MI 3") && !Build.MODEL.equals("GT-P7500") && !Build.MODEL.equals("SM-T520")) {
                    msg = new Message();
                    handler.sendMessage(msg);
                }

                try {
                    choosePreviewSize(camera);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                outputWidth = chosenWidth;
                outputHeight = chosenHeight;
                System.out.println("WIDTH:" + outputWidth + "---HEIGHT:" + outputHeight);
                // Parameters are read fresh from the camera, and focus mode, picture format,
                // exposure and preview size are applied together by setParameters below.
                parameters = camera.getParameters();

                List<String> feature = parameters.getSupportedFocusModes();
                if (feature.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                parameters.setPictureFormat(PixelFormat.JPEG);

                // Resets exposure compensation, which also undoes the -1 set by the flash toggle
                // if the surface changes with the torch on.
                parameters.setExposureCompensation(0);

                parameters.setPreviewSize(outputWidth, outputHeight);
                // 通过SurfaceView显示取景画面

                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 开启预览回调，实时处理预览数据
                camera.setPreviewCallback(this);
                camera.setParameters(parameters);
                camera.startPreview();

            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "相机打开失败！请检查授权服务", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // 关闭预览并释放资源
        try {
            if (camera != null) {
                // Timer and task are cancelled before release so no autofocus reaches a released
                // camera, and the preview callback is cleared before stopPreview so onPreviewFrame
                // does not run on it.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (focusTask != null) {
                    focusTask.cancel();
                    focusTask = null;
                }
                camera.setPreviewCallback(null); // 必须在这里置空
                camera.stopPreview();
                camera.release();
                // Nulling the field lets the next surfaceCreated open a fresh camera and lets
                // onStop skip the release.
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the camera before finish(), in the same order as surfaceDestroyed; later
        // cleanup then finds camera null and skips it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (camera != null) {
                    // 必须在这里置空
                    camera.setPreviewCallback(null); // 停预览
                    camera.stopPreview();
                    camera.release();

                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***************************************************************************
     * 开启预览
     **************************************************************************/
    private void startPreView() {

        // choosePreviewSize runs again here; chosenWidth and chosenHeight then feed both the ROI
        // scaling and the preview size below.
        choosePreviewSize(camera);// 设置预览尺寸
        // The region of interest is computed and sent to the kernel once per activity instance,
        // because roiInitialized is never reset to false.
        if (!roiInitialized) {
            // Screen-space rectangle with a tenth of the height as top and bottom margins and a
            // width 1.58577 times the height between them, centred; on 1920x1080 that is top 108,
            // bottom 972, width 1370, left 275, right 1645.
            int top = surfaceHeight / 10;
            int bottom = surfaceHeight - top;
            int left = (surfaceWidth - (int) ((bottom - top) * 1.58577)) / 2;
            int right = surfaceWidth - left;
            // On 4:3 screens a fifth of the height is used instead; 1024x768 gives top 153, bottom
            // 615, width 732, left 146, right 878.
            if (isFourThree) {
                top = surfaceHeight / 5;
                bottom = surfaceHeight - top;
                left = (surfaceWidth - (int) ((bottom - top) * 1.58577)) / 2;
                right = surfaceWidth - left;
            }
            // Maps screen pixels to preview pixels by the width ratio alone; a 1920x1080 screen
            // with a 1280x720 preview gives scale 1.5, so 275,108,1645,972 becomes
            // 183,72,1096,648.
            double scale = (double) surfaceWidth / chosenWidth;

            left = (int) (left / scale);
            top = (int) (top / scale);
            right = (int) (right / scale);
            bottom = (int) (bottom / scale);

            int[] pos = {left, top, right, bottom};

            /* 记录四个位置 */
            this.roiLeft = left;
            this.roiTop = top;
            this.roiRight = right;
            this.roiBottom = bottom;

            /* 先设置ROI */
            bankCardApi.WTSetROI(pos, chosenWidth, chosenHeight);

            roiInitialized = true;
        }

        // Reuses the parameters field loaded by choosePreviewSize and applies it together with the
        // preview callback registered just before.
        parameters.setPictureFormat(PixelFormat.JPEG);
        parameters.setPreviewSize(chosenWidth, chosenHeight);
        List<String> feature = parameters.getSupportedFocusModes();
        if (feature.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // 开启预览回调，实时处理预览数据
        camera.setPreviewCallback(this);
        camera.setParameters(parameters);
        // One listed device model gets a 180-degree display rotation; this changes only what is
        // drawn, not the frame bytes passed to onPreviewFrame.
        if ("Nexus 5X".equals(Build.MODEL)) {//Nexus5X横向识别镜像
            camera.setDisplayOrientation(180);
        }

        camera.startPreview();
    }

    /***************************************************************************
     * 拍照
     **************************************************************************/
    private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Stops further onPreviewFrame calls so picBuffer keeps the last preview frame while
            // it is converted.
            if (camera != null) {
                camera.setPreviewCallback(null); // 必须在这里置空
            }

            // The size comes from the preview because the bitmap is built from picBuffer, the last
            // preview frame, not from the JPEG bytes passed in data.
            Camera.Parameters params = camera.getParameters();
            int imgWidht = params.getPreviewSize().width;
            int imgHeight = params.getPreviewSize().height;

            // 转化图片
            if (picBuffer != null) {

                // The array returned by a_2.a is used as the pixel array of an imgWidht by
                // imgHeight ARGB_8888 bitmap, so it needs at least width*height entries.
                int[] bmi = a_2
                        .a(picBuffer, imgWidht, imgHeight);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inInputShareable = true;
                options.inPurgeable = true;

                bitmap = Bitmap.createBitmap(bmi, imgWidht, imgHeight,
                        Bitmap.Config.ARGB_8888);

            }

            // With no bitmap nothing is returned and the activity stays open.
            if (bitmap != null) {
                // Uses the tenth-of-height margins whatever the screen ratio and scales them to
                // preview pixels; for a 1920x1080 screen and 1280 preview width it returns l 183,
                // t 72, w 913, h 576.
                int top = surfaceHeight / 10;
                int bottom = surfaceHeight - top;
                int left = (surfaceWidth - (int) ((bottom - top) * 1.58577)) / 2;
                int right = surfaceWidth - left;
                double scale = (double) surfaceWidth / chosenWidth;
                int l = (int) (left / scale);
                int t = (int) (top / scale);
                int r = (int) (right / scale);
                int b = (int) (bottom / scale);

                // saveBitmap returns the path it built, which is sent back as the "Path" extra.
                String path = saveBitmap(bitmap);

                picBuffer = null; // 拍照结束之后，picBuffer置空
                // The preview is restarted so the flash-off parameters can be applied, then
                // stopped before the result is sent.
                camera.startPreview();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();// 停止预览

                // Success 3 with type "ScanCamera" marks a photo result, set apart from the
                // Success 2, "scanCard" result that onPreviewFrame sends after a read.
                Intent intent = new Intent(getApplicationContext(),
                        AuthActivity.class);
                intent.setType("ScanCamera");
                intent.putExtra("Success", 3);
                intent.putExtra("Path", path);
                intent.putExtra("l", l);
                intent.putExtra("t", t);
                intent.putExtra("w", r - l);
                intent.putExtra("h", b - t);
                setResult(Activity.RESULT_OK, intent);
                ScanCamera.this.finish();

            }
        }
    };
    private int roiLeft;
    private int roiTop;
    private int roiRight;
    private int roiBottom;
    private boolean roiInitialized = false;

    /***************************************************************************
     * 拍照声音提示
     **************************************************************************/
    private ShutterCallback shutterCallback = new ShutterCallback() {
        /**
         * 快门回调 发出声音
         */
        @Override
        public void onShutter() {
            // The ToneGenerator is created on the first shutter and reused; a failure to create or
            // play it is only printed, so capture goes on.
            try {
                if (tone == null)
                    tone = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                            ToneGenerator.MIN_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /***************************************************************************
     *
     * 拍照逻辑
     */
    private void takePicture(final Camera camera) {
        // Parameters are read once and reused by the focus callback below; with a flash present
        // the flash mode is set to on in this copy.
        final Camera.Parameters parameters = camera.getParameters();
        final boolean hasFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);

        if (hasFlash) {
            // 调整相机模式
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }

        boolean hasAutoFocus = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        // Without autofocus the picture is taken at once; stopPreview and startPreview first make
        // sure a preview is running, which takePicture requires.
        if (!hasAutoFocus) {
            camera.stopPreview();
            camera.startPreview();
            camera.takePicture(shutterCallback, null, pictureCallback);
        } else {

            camera.autoFocus(new AutoFocusCallback() {// 聚焦
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // When focusing fails nothing happens, and the button has to be pressed again.
                    if (success) {
                        camera.stopPreview();
                        camera.startPreview();
                        camera.takePicture(shutterCallback, null, pictureCallback);
                        // The parameters holding the flash setting are applied after takePicture
                        // has been called; a failure is only printed.
                        if (hasFlash) {
                            try {
                                camera.setParameters(parameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /* 获取最优分辨率 */
    public void choosePreviewSize(Camera camera) {

        // Resets the fallback flag but not chosenWidth and chosenHeight, so a later call starts
        // from the size picked before.
        usefulsize = false;
        // Two listed device models get fixed sizes and skip the search; on that path neither the
        // parameters field nor the adjusted sizes are touched.
        if ("PLK-TL01H".equals(Build.MODEL)) {// 特殊华为手机指定预览页宽高
            chosenWidth = 1920;
            chosenHeight = 1080;
        } else if ("MI 3".equals(Build.MODEL)) {
            chosenWidth = 1024;
            chosenHeight = 576;

        } else {

            // 设备支持的预览尺寸
            parameters = camera.getParameters();
            previewSizes = parameters.getSupportedPreviewSizes();

            // 屏幕尺寸
            float screenRatio = (float) screenWidth / screenHeight;
            for (int i = 0; i < previewSizes.size(); i++) {
                float previewSizeRatio = (float) previewSizes.get(i).width
                        / previewSizes.get(i).height;
                /* 先找到一个相同比率，且大小满足1280 * 720 的预览尺寸 */
                if (screenRatio == previewSizeRatio) {
                    // A matching size qualifies when its width reaches 1280 or its height reaches
                    // 720; the first qualifying one seeds the choice.
                    if (previewSizes.get(i).width >= 1280 || previewSizes.get(i).height >= 720) {
                        if (chosenWidth == 0 && chosenHeight == 0) {
                            chosenWidth = previewSizes.get(i).width;
                            chosenHeight = previewSizes.get(i).height;
                        }
                        // The list order is detected from the first and last widths; starting from
                        // 0, both branches settle on the smallest qualifying match. Sizes
                        // 1920x1080, 1280x720, 640x360 on a 1920x1080 screen give 1280x720.
                        if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {
                            if (chosenWidth > previewSizes.get(i).width
                                    || chosenHeight > previewSizes.get(i).height) {
                                chosenWidth = previewSizes.get(i).width;
                                chosenHeight = previewSizes.get(i).height;
                            }
                        } else {
                            if ((chosenWidth < previewSizes.get(i).width || chosenHeight < previewSizes
                                    .get(i).height)
                                    && (chosenWidth < 1280 && chosenHeight < 720)) {
                                chosenWidth = previewSizes.get(i).width;
                                chosenHeight = previewSizes.get(i).height;
                            }
                        }
                    }
                }
            }

            // Reached when no ratio matched: starts from the first listed size and, in either list
            // order, settles on the smallest size at least 1280 wide, with usefulsize marking the
            // ratio mismatch.
            if (chosenWidth == 0 || chosenHeight == 0) {

                usefulsize = true;
                chosenWidth = previewSizes.get(0).width;
                chosenHeight = previewSizes.get(0).height;
                for (int i = 0; i < previewSizes.size(); i++) {
                    if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {
                        if ((chosenWidth >= previewSizes.get(i).width || chosenHeight >= previewSizes
                                .get(i).height) && previewSizes.get(i).width >= 1280) {
                            chosenWidth = previewSizes.get(i).width;
                            chosenHeight = previewSizes.get(i).height;
                        }
                    } else {
                        if ((chosenWidth <= previewSizes.get(i).width || chosenHeight <= previewSizes
                                .get(i).height)
                                && (chosenWidth < 1280 && chosenHeight < 720)
                                && previewSizes.get(i).width >= 1280) {
                            chosenWidth = previewSizes.get(i).width;
                            chosenHeight = previewSizes.get(i).height;
                        }
                    }
                }
            }

            // Last fallback takes the largest size by list order: the first entry of a descending
            // list or the last of an ascending one.
            if (chosenWidth == 0 || chosenHeight == 0) {

                usefulsize = true;
                if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {
                    chosenWidth = previewSizes.get(0).width;
                    chosenHeight = previewSizes.get(0).height;
                } else {
                    chosenWidth = previewSizes.get(previewSizes.size() - 1).width;
                    chosenHeight = previewSizes.get(previewSizes.size() - 1).height;
                }
            }

            // 避免预览布局拉伸
            if (usefulsize) {
                if (screenRatio > (float) chosenWidth / chosenHeight) {
                    adjustedSurfaceWidth = (int) ((float) chosenWidth / chosenHeight * screenHeight);
                    adjustedSurfaceHeight = screenHeight;
                } else {
                    adjustedSurfaceWidth = screenWidth;
                    adjustedSurfaceHeight = (int) ((float) chosenHeight / chosenWidth * screenHeight);
                }
            } else {
                adjustedSurfaceWidth = screenWidth;
                adjustedSurfaceHeight = screenHeight;
            }
            System.out.println("surfaceWidth1:" + adjustedSurfaceWidth
                    + "--surfaceHeight1:" + adjustedSurfaceHeight);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void readScreenSize(Context ctx) {
        // getRealSize, from API 17, includes areas used by system bars, so the full panel is
        // measured; older versions fall back to getSize and then to the deprecated getWidth and
        // getHeight.
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * 全屏的时候隐藏虚拟按键
     *
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hiddenVirtualButtons(View view) {
        // Without the sticky flag, a swipe brings the bars back and clears these
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps content laid out as if the bars were
            // hidden, so showing them again does not resize the view.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**************************************************************************
     * 程序控制
     **************************************************************************/

    private boolean camOK = true;
    /**
     * 定时器属性
     */
    private TimerTask focusTask;

    public String saveBitmap(Bitmap bitmap) {

        // The name has one-second resolution, so two captures in the same second give the same
        // path, and the existing file is deleted first so the new JPEG replaces it.
        final String curImgName = photoDirectory
                + "bankcard_"
                + buildTimestampName()
                + ".jpg";// 图片名称
        final File folder = new File(photoDirectory);
        // Creates the DCIM/Camera folder and any missing parents under external storage.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(curImgName);
        if (file.exists()) {

            file.delete();
        }
        try {
            file.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            // JPEG quality 100 is the top of the 0 to 100 range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curImgName;
    }

    public String buildTimestampName() {
        System.out.println("进入name");
        // Time holds local time fields; month is 0-based, which is why 1 is added.
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month + 1;
        int date = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int second = t.second;
        String str = null;
        // Each field below 10 gets a leading zero so the result always has the shape
        // yyyyMMdd_HHmmss, with month 3 written as 03.
        if (month < 10) {
            str = String.valueOf(year) + "0" + String.valueOf(month);
        } else {
            str = String.valueOf(year) + String.valueOf(month);
        }
        if (date < 10) {
            // date + "_" concatenates before valueOf, so the underscore follows the day directly.
            str = str + "0" + String.valueOf(date + "_");
        } else {
            str = str + String.valueOf(date + "_");
        }
        if (hour < 10) {
            str = str + "0" + String.valueOf(hour);
        } else {
            str = str + String.valueOf(hour);
        }
        if (minute < 10) {
            str = str + "0" + String.valueOf(minute);
        } else {
            str = str + String.valueOf(minute);
        }
        if (second < 10) {
            str = str + "0" + String.valueOf(second);
        } else {
            str = str + String.valueOf(second);
        }
        System.out.println("str:" + str);
        return str;
    }

    private int frameCount = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {

        // Every frame is stored, including those skipped for reading, so a manual capture uses the
        // newest one.
        picBuffer = data;
        Camera.Parameters parameters = previewCamera.getParameters();
        // Receives one flag per edge in the order left, top, right, bottom, as the viewfinder
        // updates below read it.
        int[] resultLine = {0, 0, 0, 0};

        // The counter goes 1, 2 and back to 0, so frames 2, 4, 6 and so on are read while odd
        // frames are only stored.
        frameCount++;
        // 每两帧识别一次
        if (frameCount == 2) {

            frameCount = 0;
            // Output buffers of 1 and 128*250 = 32000 ints; picR is sent back as the "PicR" extra
            // on success.
            int[] R = new int[1];
            R[0] = 0;
            int[] picR = new int[128 * 250];

            start = System.currentTimeMillis();
            // Runs synchronously on the thread delivering preview callbacks, the main thread here
            // since the camera was opened in surfaceCreated, so a slow call delays later frames;
            // the last argument is cardRecognizer.a applied to devCode.
            String[] resultList = cardRecognizer.a(data,
                    parameters.getPreviewSize().width,
                    parameters.getPreviewSize().height, resultLine, R, picR,
                    cardRecognizer.a(this.devCode));

            this.recognizeDuration = System.currentTimeMillis() - start;

            // The first entry is parsed as an int; a non-numeric string throws
            // NumberFormatException.
            int resultsize = Integer.valueOf(resultList[0]);
            // Each edge flag is copied into the viewfinder as 1 or 0, so edges that drop out
            // between reads are cleared.
            if (resultLine[0] == 1) {
                if (viewfinderView != null) {
                    viewfinderView.setLeftLine(1);
                }
            } else {
                if (viewfinderView != null) {
                    viewfinderView.setLeftLine(0);
                }
            }

            if (resultLine[1] == 1) {
                if (viewfinderView != null) {
                    viewfinderView.setTopLine(1);
                }
            } else {
                if (viewfinderView != null) {
                    viewfinderView.setTopLine(0);
                }
            }

            if (resultLine[2] == 1) {
                if (viewfinderView != null) {
                    viewfinderView.setRightLine(1);
                }

            } else {
                if (viewfinderView != null) {
                    viewfinderView.setRightLine(0);
                }

            }

            if (resultLine[3] == 1) {
                if (viewfinderView != null) {
                    viewfinderView.setBottomLine(1);
                }
            } else {
                if (viewfinderView != null) {
                    viewfinderView.setBottomLine(0);
                }
            }

            // A read is accepted only when all four edges are flagged; otherwise the else branch
            // counts a miss.
            if ((resultLine[0] == 1 && resultLine[1] == 1 && resultLine[2] == 1 && resultLine[3] == 1)) {

                // A non-empty third entry is shown in a toast and scanning goes on.
                if (resultList[2] != null && !resultList[2].equals("")) {
                    Toast.makeText(
                            getBaseContext(),
                            getResources().getString(
                                    getResources().getIdentifier("toast_code",
                                            "string", getPackageName()))
                                    + resultList[2], 200)
                            .show();
                } else if (resultList[1] != null && !resultList[1].equals("")) {
                    // Success needs the first entry to parse as 0 and a non-empty second entry.
                    if (resultsize == 0) {
                        // Built from the last frame, its size, the stored region of interest and
                        // "14"; no reference to it is kept.
                        new CardFrameHandler(picBuffer, parameters.getPreviewSize().width,
                                parameters.getPreviewSize().height, roiLeft, roiTop, roiRight, roiBottom, "14");
                        // recognized stops the autofocus task, the kernel is released, and the
                        // preview callback is cleared so no later frame repeats this path before
                        // finish() takes effect.
                        recognized = true;
                        bankCardApi.WTUnInitCardKernal();
                        vibrator = (Vibrator) getApplication().getSystemService(  // 震动提示用户
                                Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);

                        previewCamera.stopPreview();// 停止预览
                        previewCamera.setPreviewCallback(null);

                        Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
                        intent.setType("scanCard");
                        // Returns the picR buffer, the second entry as both char[] and String,
                        // devCode, Success 2 and the read duration in milliseconds.
                        intent.putExtra("PicR", picR);
                        intent.putExtra("StringR", resultList[1].toCharArray());
                        intent.putExtra("StringS", resultList[1]);
                        intent.putExtra("devCode", devCode);
                        intent.putExtra("Success", 2);// CODE_S标识:识别成功
                        intent.putExtra("time", recognizeDuration);
                        setResult(Activity.RESULT_OK, intent);
                        ScanCamera.this.finish();
                    }
                }
            } else {
                // 连续5次采集失败，重置识别阶段
                retryCount++;
                if (retryCount == 5) {
                    recognizeIndex = 0;
                    retryCount = 0;
                }
            }
        }

    }

    private int recognizeIndex = 0;// 当前识别阶段
    private int retryCount = 0;// 连续采集失败次数

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels task and timer, recycles the capture bitmap and releases the camera in the same
        // order as surfaceDestroyed; each step checks for null because surfaceDestroyed or the
        // back key may already have done it.
        if (focusTask != null) {
            focusTask.cancel();
            focusTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(null); // 必须在这里置空
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

}
