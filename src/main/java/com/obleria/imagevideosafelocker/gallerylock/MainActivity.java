/*
 * Shows a drawer and a two-page pager of image and video fragments, and lets the user create named
 * folders for either kind: each new folder becomes a row in the "lockedfiles" table and a
 * directory under the hidden ".GalleryLocker" folder on external storage. On each creation it also
 * moves loose files found directly in that hidden folder into fixed subfolders, recording each one
 * in the same table. onCreate runs bindView, loadSavePrefUser, init, addListener, loadOldImages
 * and setData in that order, because each step uses views, preferences or helpers that the earlier
 * steps set up. The page-change listener writes CurrentPostion, and the floating button's click
 * handler reads it to decide which folder dialog to open. Drawer selections are posted through
 * mHandler and acted on in selectItem after a short delay.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.commonutils.Utility;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.obleria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.demo.CustomViewPager;
import com.rey.material.widget.EditText;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabPageIndicator;
import com.zig.A;
import com.zig.Zikzak;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("CommitTransaction")
public class MainActivity extends TopParentActivity implements View.OnClickListener {
    /**
     * Holds the localized "videos" string; setData assigns it on each creation, and it is static,
     * so every instance shares the last value set.
     */
    static String video;
    /**
     * Set false when a new folder is saved and its child activity is launched, and set true when
     * the name was already taken and the dialog is closed.
     */
    public static boolean isHomePress = false;
    /**
     * Index of the selected page: 0 is images and 1 is videos, matching the order of mPager. Only
     * onPageSelected writes it, and onClick reads it; it starts at 0, like the pager.
     */
    protected int CurrentPostion;
    /**
     * Static, so code outside this activity can reach the count views; bindView assigns them from
     * the current layout on each creation.
     */
    public static TextView tvVideoCount;
    public static TextView tvImageCount;
    boolean Flag = true;
    /**
     * Set by onPageSelected so that exactly one of the two is true after a page change; both start
     * false.
     */
    protected boolean FLAG_VIDEO = false;
    protected boolean FLAG_IMAGE = false;
    /**
     * Tab pairs each pager page with the string resource used for its title; equalsName compares
     * against a resource id, not against text.
     */
    public enum Tab{
        Video(R.string.videos),
        Image(R.string.images);
        /**
         * The constructor always overwrites this initializer, so each constant keeps the resource
         * passed in its declaration.
         */
        private int name = R.string.images;
        Tab(@StringRes int nameRes) {
            name = nameRes;
        }
        public boolean equalsName(@StringRes int otherName) {
            return name == otherName;
        }
        public int getName() {
            return name;
        }
    }
    /**
     * The order here fixes the pager positions: Image is 0 and Video is 1, which onPageSelected
     * and onClick both assume.
     */
    private Tab[] mPager = {Tab.Image,Tab.Video};
    private DrawerLayout dl_navigator;
    private ActionBarDrawerToggle actionBarToggle;
    private PagerAdapter mPagerAdapter;
    private TabPageIndicator tpi;
    private CustomViewPager vp;
    private Toolbar mToolbar;
    private NavigationView navigationView;
    private TextView tvHiddenImageMsg, tvHiddenVideoMsg;
    private ImageView ivVideo, ivImg;
    private SnackBar mSnackBar;
    private FloatingActionButton btnAddFolder;
    /**
     * Id of the drawer item last checked through selectDrawerItem; it starts as the home item.
     */
    private int lastPos = R.id.drawer_home;
    ArrayList<String> allFolders;
    private EPreferences epref;
    /**
     * Integer read from the "check_password_type" preference, 0 when absent. It is written into
     * the TAG column of new folder rows, and a value of 1 hides the third drawer item in setData.
     */
    private int GETTAG;
    FileUtils fileUtils;
    DBCommunicator dbCommunicator;
    private File fileName;
    private String oldpath;
    private ArrayList<String> oldImageFiles;
    private ArrayList<String> oldVideoFiles;
    private String path;
    private File[] listoldFile;
    /**
     * Runs drawer actions on the main thread after the delay set in setUpNavigationView; msg.what
     * carries the chosen menu item id.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            selectItem(msg.what);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zikzak.init(this);
        A.f(this);

        setContentView(R.layout.gallery_custom_actionbar);

        bindView();
        loadSavePrefUser();
        init();
        addListener();
        loadOldImages();
        setData();


    }

    /**
     * Adjusts the drawer for the stored password type, records that the first run has happened,
     * and opens the recovery setup screen if no recovery mail is stored.
     */
    private void setData()
    {
        if (GETTAG == 1) {
            MenuItem item = navigationView.getMenu().getItem(2);
            item.setVisible(false);
        }

        video = getResources().getString(R.string.videos);

        // The flag only ever changes from true to false here, so later launches skip the write.
        if (epref.getPreferencesBoolean(EPreferences.KEY_IS_FIRST_TIME, true)) {
            epref.setPreferencesBoolean(EPreferences.KEY_IS_FIRST_TIME, false);
        }

        // While the "recovery_mail" key is missing, every creation of this activity starts
        // PasswordRecoveryActivity on top of it.
        if (!epref.contains("recovery_mail")) {
            Intent in = new Intent(this, PasswordRecoveryActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }

        // Forces ViewConfiguration's sHasPermanentMenuKey to false so the toolbar shows an
        // overflow button even on devices with a hardware menu key. getDeclaredField throws rather
        // than returning null, so a missing field ends in the empty catch and nothing changes.
        try {
            ViewConfiguration viewConfig = ViewConfiguration.get(this);
            Field declaredField = ViewConfiguration.class.
                    getDeclaredField("sHasPermanentMenuKey");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.setBoolean(viewConfig, false);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * FragmentManagerImpl's mActive field, made accessible once per class load; it stays null if
     * the lookup fails, and PagerAdapter then reads nothing from it.
     */
    private static final Field sActiveField;
    static
    {
        // Reflective access to the support FragmentManager's active fragment list
        Field f = null;
        try{
            // Any failure here, such as a missing class or field, leaves f null.
            f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
            f.setAccessible(true);
        } catch (Exception e) {
        }
        sActiveField = f;
    }



    /**
     * Keeps one fragment per tab in mFragments, at the same index as the tab in mTabs, so each
     * page is created at most once per adapter.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        Tab[] mTabs;
        Fragment[] mFragments;

        public PagerAdapter(FragmentManager fm, Tab[] tabs) {
            super(fm);
            mTabs = tabs;
            mFragments = new Fragment[mTabs.length];




            // Fragments the manager already holds, such as ones restored after recreation, are put
            // back into their tab slots so getItem reuses them instead of creating duplicates. A
            // null field, a list of a different type or any other failure is swallowed, and every
            // slot stays null for lazy creation.
            try{
                @SuppressWarnings("unchecked")
                ArrayList<Fragment> mActive = (ArrayList<Fragment>) sActiveField.get(fm);
                if (mActive != null){
                    for (Fragment fragment : mActive) {
                        if (fragment instanceof ImageFragment){
                            setFragment(Tab.Image,fragment);
                        }else if (fragment instanceof VideoFragment){
                            setFragment(Tab.Video, fragment);
                        }
                    }
                }
            }catch(Exception e){
            }
        }

        /**
         * Stores f at the first index whose tab matches; with {Image, Video}, an ImageFragment
         * goes to 0 and a VideoFragment to 1, and a tab not in mTabs is ignored.
         */
        private void setFragment(Tab tab,Fragment f) {
            for (int i = 0; i < mTabs.length; i++) {
                if(mTabs[i] == tab) {
                    mFragments[i] = f;
                    break;
                }
            }
        }
        @Override
        public Fragment getItem(int position) {
            if(mFragments[position] == null) {
                switch (mTabs[position]) {
                    case Video:
                        mFragments[position] = VideoFragment.newInstance();
                        break;
                    case Image:
                        mFragments[position] = ImageFragment.newInstance();
                        break;
                }
            }

            return mFragments[position];
        }

        String getTitle(@StringRes int resId) {
            return getString(resId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-cases with the default locale, which init has already replaced with the saved
            // language.
            return getTitle(mTabs[position].getName()).toUpperCase();
        }

        @Override
        public int getCount() {
            // Uses the cache length, which the constructor sets to mTabs.length, giving two pages
            // here.
            return mFragments.length;
        }

    }

    /**
     * Gives the toolbar a menu icon that opens the drawer from its start edge, falling back to the
     * left gravity below Ice Cream Sandwich.
     */
    private void setUpToolBar() {

        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    dl_navigator.openDrawer(GravityCompat.START);
                } else {
                    dl_navigator.openDrawer(Gravity.LEFT);
                }
            }
        });

        mToolbar.setTitle(getResources().getString(R.string.app_name));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        dbCommunicator = new DBCommunicator(this);
        epref = EPreferences.getInstance(this);
        fileUtils = new FileUtils();
        allFolders = new ArrayList<String>();

        // The saved language, or the device's while none is saved, becomes the default locale and
        // is pushed into the application resources before the pager titles are built in addListener.
        String lan = epref.getPreferencesStr(EPreferences.KEY_LANGUAGE, Locale.getDefault().getLanguage());
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale is pushed into the application resources,
        // so strings fetched through them afterwards follow the chosen language.
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Wires the toolbar, the add-folder button, the pager with its tab indicator and page styling,
     * and the drawer toggle.
     */
    private void addListener() {
        setUpToolBar();
        btnAddFolder.setOnClickListener(this);

        if (ivVideo != null) {
            ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this, R.drawable.ic_main_video, getResources().getColor(R.color.white_text)));
        }
        // The adapter is built after init has set the locale, so the page titles come out in the
        // chosen language.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mPager);
        vp.setAdapter(mPagerAdapter);
        tpi.setViewPager(vp);
        tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the image page, the image header is drawn in white and the video header in
                // the dimmer color, and the first drawer item is checked; the video page does the
                // reverse with the second item.
                CurrentPostion = position;
                if (CurrentPostion == 0) {
                    MenuItem item = navigationView.getMenu().getItem(0);
                    item.setChecked(true);
                    FLAG_IMAGE = true;
                    FLAG_VIDEO = false;

                    tvHiddenImageMsg.setTextColor(Color.WHITE);
                    tvImageCount.setTextColor(Color.WHITE);
                    ivImg.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this, R.drawable.gallery_main, Color.WHITE));

                    tvHiddenVideoMsg.setTextColor(getResources().getColor(R.color.white_text));
                    tvVideoCount.setTextColor(getResources().getColor(R.color.white_text));
                    ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this, R.drawable.ic_main_video, getResources().getColor(R.color.white_text)));
                } else if (CurrentPostion == 1) {
                    MenuItem item = navigationView.getMenu().getItem(1);
                    item.setChecked(true);

                    FLAG_VIDEO = true;
                    FLAG_IMAGE = false;

                    tvHiddenVideoMsg.setTextColor(Color.WHITE);
                    tvVideoCount.setTextColor(Color.WHITE);
                    ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this, R.drawable.ic_main_video, Color.WHITE));

                    tvHiddenImageMsg.setTextColor(getResources().getColor(R.color.white_text));
                    tvImageCount.setTextColor(getResources().getColor(R.color.white_text));
                    ivImg.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this, R.drawable.gallery_main, getResources().getColor(R.color.white_text)));
                }
            }
        });
        // Opens on the image page, which matches CurrentPostion's starting value of 0.
        vp.setCurrentItem(0);

        if (navigationView != null) {
            setUpNavigationView();
        }

        // Rebuilds the options menu each time the drawer opens or closes, using the platform call
        // from Honeycomb on and the support call below it.
        actionBarToggle = new ActionBarDrawerToggle(this, dl_navigator, R.string.drawer_open, R.string.drawer_close) {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }
        };

        dl_navigator.setDrawerListener(actionBarToggle);
        // Brings the toggle's indicator into line with the drawer's current open or closed state.
        actionBarToggle.syncState();

        // Looks the view up again and installs the item listener once more; the setter keeps only
        // the latest listener.
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        if (navigationView != null) {
            setUpNavigationView();
        }
    }

    /**
     * A tapped drawer item is checked and the drawers are closed at once, while the item's action
     * is posted to mHandler 100 ms later, so the close begins before any new screen opens.
     */
    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {

                menuItem.setChecked(true);
                dl_navigator.closeDrawers();

                Message m = new Message();
                m.what=menuItem.getItemId();
                mHandler.sendMessageDelayed(m, 100);

                return true;
            }
        });
    }

    /**
     * Maps a drawer item id to its action; ids not listed here, such as the home item, do nothing.
     */
    private void selectItem(final int currentPosition)
    {
        switch (currentPosition) {
            case R.id.drawer_setting:
                // Clears the inherited isLoaded flag before leaving for settings, as the folder
                // dialogs do before they start a child screen.
                isLoaded=false;
                Intent intentSettings = new Intent(this, SettingActivity.class);
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSettings);

                break;
            case R.id.drawer_rate:
                Intent intentR = new Intent(Intent.ACTION_VIEW);
                // The rate and like items both open this package's store details page through the
                // market scheme.
                intentR.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intentR);




                break;
            case R.id.drawer_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Shares plain text that names the app and carries a store link built from this
                // package name.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Get free  " + getString(R.string.app_name)
                        + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

                break;
            case R.id.drawer_like:
                Intent intentL = new Intent(Intent.ACTION_VIEW);
                intentL.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intentL);


                break;

            case R.id.drawer_feedback:
                // Offers a chooser of apps that handle the send action, prefilled with the
                // feedback address and subject from resources.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_mailid)});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback Example Image Video Locker : " + getString(R.string.app_name));
                Email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(Email, "Sending Feedback:"));

                break;

            case R.id.drawer_about:
                Intent intentM = new Intent(Intent.ACTION_VIEW);
                // Opens a store search for apps by the publisher named in Utility.DEV_NAME.
                intentM.setData(Uri.parse("market://search?q=pub:" + Utility.DEV_NAME));
                startActivity(intentM);


                break;


            case R.id.drawer_help:
                Intent intenthelp = new Intent(this, HelpActivity.class);
                intenthelp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intenthelp);
                break;
        }
    }

    /**
     * Sets the support action bar title to the given text.
     */
    public void setHeaderTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setHeaderTitle(@StringRes int title) {

    }

    /**
     * Checks the drawer item at the index menuPos, which is a position and not an id, and stores
     * that item's id in lastPos; an index outside the menu makes getItem throw.
     */
    public void selectDrawerItem(int menuPos) {
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            lastPos = menu.getItem(menuPos).getItemId();
            menu.getItem(menuPos).setChecked(true);
        }
        setHeaderTitle(R.string.app_name);
    }

    /**
     * Looks up every view this activity uses; it must run after setContentView, or each lookup
     * returns null.
     */
    private void bindView() {
        dl_navigator = (DrawerLayout) findViewById(R.id.main_dl);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        tpi = (TabPageIndicator) findViewById(R.id.main_tpi);
        vp = (CustomViewPager) findViewById(R.id.main_vp);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        tvVideoCount = (TextView) findViewById(R.id.tvVideoCount);
        tvHiddenImageMsg = (TextView) findViewById(R.id.tvHiddenImageMsg);
        tvHiddenVideoMsg = (TextView) findViewById(R.id.tvHiddenVideoMsg);
        ivVideo = (ImageView) findViewById(R.id.ivVideo);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        btnAddFolder = (FloatingActionButton) findViewById(R.id.btnAddFolder);
    }

    public SnackBar getSnackBar() {
        return mSnackBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddFolder:

                if (CurrentPostion == 0) {

                    addNewFolderClick();
                } else if (CurrentPostion == 1) {

                    addVideoNewFolderClick();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens a dialog asking for a folder name. A new trimmed name is saved as a "video" row with
     * the current password type in TAG, VideoChildListHiddenActivity is started for it, and its
     * directory is created. A name already in VideoFragment.allFolders only shows a toast, and
     * blank input leaves the dialog open with a prompt.
     */
    public void addVideoNewFolderClick() {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            private File videoFiles;
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The name field is looked up inside the dialog's content layout,
                // layout_dialog_custom, by the id custom_et_password.
                final EditText edtName = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);
                if (edtName.getText().toString().trim().length() > 0) {
                    // Once the trimmed length is positive, the untrimmed text cannot be empty, so
                    // this test always passes on this branch.
                    if (!TextUtils.isEmpty(edtName.getText())) {

                        // The lookup compares the trimmed text, while the row and the intent carry
                        // the text as typed: for " Trip ", "Trip" is looked up, " Trip " is
                        // stored, and the directory uses "Trip".
                        if (!VideoFragment.allFolders.contains(edtName.getText().toString().trim())) {
                            ContentValues contentValues = new ContentValues();
                            // The id is the current time in milliseconds, written as a string.
                            contentValues.put("fileid", "" + System.currentTimeMillis());
                            contentValues.put("filepath", edtName.getText().toString());
                            contentValues.put("filename", "");
                            contentValues.put("thumbnailpath", "");
                            contentValues.put("type", "video");
                            contentValues.put("TAG", GETTAG);

                            dbCommunicator.insertvalues(contentValues, "lockedfiles");
                            isHomePress = false;
                            isLoaded = false;
                            Intent intent = new Intent(MainActivity.this, VideoChildListHiddenActivity.class);
                            intent.putExtra("foldername", edtName.getText().toString());
                            intent.putStringArrayListExtra("allfolders", VideoFragment.allFolders);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 0);

                            // The inherited positive handler runs only after the child screen has
                            // been started.
                            super.onPositiveActionClicked(fragment);
                            String edtFolderName = edtName.getText().toString().trim();
                            // Builds <external storage>/.GalleryLocker/Videos/<trimmed name>.
                            String strVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + File.separator + "." + "GalleryLocker"
                                    + File.separator + "Videos" + File.separator + edtFolderName;

                            videoFiles = new File(strVideoPath);
                            // An existing directory is left as it is; the result of mkdirs is not
                            // checked.
                            if (!videoFiles.exists()) {
                                videoFiles.mkdirs();
                            }
                            return;
                        }else{
                            Toast.makeText(MainActivity.this, getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached only when the name is already taken, because the new-folder branch
                    // returns early.
                    isHomePress = true;
                    super.onPositiveActionClicked(fragment);

                }else {
                    // Empty or whitespace-only input shows this prompt and skips the inherited
                    // handler.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }

        };
        builder.title(getResources().getString(R.string.create_new_folder))
                .positiveAction(getResources().getString(R.string.create)).negativeAction(getResources().getString(R.string.cancel))
                .contentView(R.layout.layout_dialog_custom);

        DialogFragment dd = DialogFragment.newInstance(builder);

        dd.show(getSupportFragmentManager(), "aa");
    }

    /**
     * Same flow as addVideoNewFolderClick, but it writes a row of type "image", checks names
     * against ImageFragment.allFolders, and starts ImageChildListHiddenActivity.
     */
    public void addNewFolderClick() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            private File imageFiles;

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                final EditText edtName = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);
                if (edtName.getText().toString().trim().length() > 0) {
                    if (!TextUtils.isEmpty(edtName.getText())) {

                        if (!ImageFragment.allFolders.contains(edtName.getText().toString().trim())) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("fileid", "" + System.currentTimeMillis());
                            contentValues.put("filepath", edtName.getText().toString());
                            contentValues.put("filename", "");
                            contentValues.put("thumbnailpath", "");
                            contentValues.put("type", "image");
                            contentValues.put("TAG", GETTAG);

                            dbCommunicator.insertvalues(contentValues, "lockedfiles");
                            isHomePress = false;
                            isLoaded = false;
                            Intent intent1 = new Intent(MainActivity.this, ImageChildListHiddenActivity.class);
                            intent1.putExtra("foldername", edtName.getText().toString());
                            intent1.putStringArrayListExtra("allfolders", ImageFragment.allFolders);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent1, 0);
                            super.onPositiveActionClicked(fragment);
                            String edtFolderName = edtName.getText().toString().trim();
                            // "Images/" followed by File.separator gives a doubled slash, which
                            // java.io.File folds into one, so the directory is
                            // .GalleryLocker/Images/<name>.
                            String strImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + File.separator + "." + "GalleryLocker"
                                    + File.separator + "Images/"
                                    + File.separator + edtFolderName;
                            imageFiles = new File(strImagePath);
                            if (!imageFiles.exists()) {
                                imageFiles.mkdirs();
                            }
                            return;

                        }else{
                            Toast.makeText(MainActivity.this, getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // As in the video dialog, only a duplicate name gets here, since a new folder
                    // returns above.
                    isHomePress = true;
                    super.onPositiveActionClicked(fragment);

                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }

        };
        builder.title(getResources().getString(R.string.create_new_folder))
                .positiveAction(getResources().getString(R.string.create)).negativeAction(getResources().getString(R.string.cancel))
                .contentView(R.layout.layout_dialog_custom);

        DialogFragment dd = DialogFragment.newInstance(builder);

        dd.show(getSupportFragmentManager(), "aa");

    }

    @Override
    public void onBackPressed() {
        exitDialog();

    }

    /**
     * Builds a borderless, transparent, untitled dialog from custom_exit_dialogue. Cancel just
     * dismisses it, while OK finishes the activity and sets the inherited isLock flag.
     */
    private void exitDialog() {
        final android.app.Dialog exitDialog = new android.app.Dialog(this);

        // The window feature has to be requested before setContentView, otherwise the platform
        // rejects the request.
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.custom_exit_dialogue);

        View btnCancel = exitDialog.findViewById(R.id.btnCancle);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

            }
        });
        View btnOk = exitDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
                // finish() only schedules the activity's end, so this flag and the dismissal still
                // run.
                isLock = true;
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    private void loadSavePrefUser() {
        // Reads the stored password type into GETTAG; setData and both folder dialogs depend on
        // this value.
        GETTAG = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
    }



    /**
     * Collects files lying directly in .GalleryLocker/, moves those that decode as images into
     * Images/<Utils.OLD_IMAGES> and the rest into Videos/<Utils.OLD_VIDEO>, and inserts one
     * "lockedfiles" row per file. It runs on every creation, and nothing happens when no such
     * files exist.
     */
    private void loadOldImages() {
        oldImageFiles = new ArrayList<String>();
        oldVideoFiles = new ArrayList<String>();
        oldpath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+"GalleryLocker"+"/";
        oldImageFiles.clear();
        oldVideoFiles.clear();
        getFromSdcard();

        if(oldImageFiles.size()>0)
        {
            String strImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "." + "GalleryLocker"
                    + File.separator + "Images/"
                    +"/"+Utils.OLD_IMAGES;
            File  imageFiles = new File(strImagePath);
            // The target folder is made only when at least one loose image was found.
            if (!imageFiles.exists()) {
                imageFiles.mkdirs();
            }

            path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+"GalleryLocker"+"/"+"Images/"+ File.separator + Utils.OLD_IMAGES;
            for(int i=0;i<oldImageFiles.size();i++)
            {
                try {
                    fileName =new File(oldImageFiles.get(i));
                    File f = new File(path, fileName.getName());
                    // When a move throws IOException, the stack trace is printed and no row is
                    // inserted for that file; the loop goes on with the next one.
                    fileUtils.moveFileOld(fileName.getAbsolutePath(), f.getAbsolutePath());

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fileid", "" + System.currentTimeMillis());
                    // Rows use the subfolder name as filepath, the bare file name as filename, and
                    // the moved file's full path as thumbnailpath.
                    contentValues.put("filepath", Utils.OLD_IMAGES);
                    contentValues.put("filename", fileName.getName());
                    contentValues.put("thumbnailpath",f.getAbsolutePath());
                    contentValues.put("type", "image");
                    // Migrated rows always get TAG 0, whatever password type is stored in GETTAG.
                    contentValues.put("TAG", 0);
                    dbCommunicator.insertvalues(contentValues, "lockedfiles");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(oldVideoFiles.size()>0)
        {
            String strVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "." + "GalleryLocker"
                    + File.separator + "Videos/"
                    +"/"+Utils.OLD_VIDEO;
            File  imageFiles = new File(strVideoPath);
            if (!imageFiles.exists()) {
                imageFiles.mkdirs();
            }

            // Same layout as the image branch: <storage>/.GalleryLocker/Videos/<Utils.OLD_VIDEO>,
            // with the doubled slash folded by File.
            path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+"GalleryLocker"+"/"+"Videos/"+ File.separator + Utils.OLD_VIDEO;

            for(int i=0;i<oldVideoFiles.size();i++)
            {
                try {
                    fileName =new File(oldVideoFiles.get(i));
                    File f = new File(path, fileName.getName());
                    fileUtils.moveFileOld(fileName.getAbsolutePath(), f.getAbsolutePath());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fileid", "" + System.currentTimeMillis());
                    contentValues.put("filepath", Utils.OLD_VIDEO);
                    contentValues.put("filename", fileName.getName());
                    contentValues.put("thumbnailpath",f.getAbsolutePath());
                    contentValues.put("type", "video");
                    contentValues.put("TAG", 0);
                    dbCommunicator.insertvalues(contentValues, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Sorts regular files directly in oldpath into the image or video list; subdirectories such as
     * Images and Videos are skipped. If oldpath is not a directory, both lists stay empty.
     */
    public void getFromSdcard()
    {
        File file1= new File(oldpath);
        if(file1.isDirectory())
        {
            listoldFile = file1.listFiles();

            for (int i = 0; i < listoldFile.length; i++) {

                if(listoldFile[i].isFile())
                {

                    // Files that decode as bitmaps are treated as images, the rest as videos
                    Uri u=Uri.fromFile(listoldFile[i]);
                    String mimeType =  getMimeTypeOfUri(this, u);

                    // A non-null MIME type means the file decoded as a bitmap. Every other file,
                    // including unreadable ones and files of unrelated types, goes to the video
                    // list.
                    if(mimeType!=null)
                        oldImageFiles.add(listoldFile[i].getAbsolutePath());
                    else
                        oldVideoFiles.add(listoldFile[i].getAbsolutePath());
                }

            }
        }
    }

    /**
     * Reads only the header, because inJustDecodeBounds keeps BitmapFactory from allocating
     * pixels. outMimeType is filled in only when the format is recognized, so the result is null
     * for non-images and for streams that fail to open or read.
     */
    public static String getMimeTypeOfUri(Context context, Uri uri) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            InputStream istream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(istream, null, opt);
            istream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return opt.outMimeType;
    }

    /**
     * Derives a type from the path's extension alone, without reading the file: for "photo.jpg"
     * the extension is "jpg", which maps to "image/jpeg". An unknown extension gives null.
     */
    public static String getMimeType(String url)
    {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Logs each extension found, under the tag "LOCKER".
        Log.i("LOCKER", "Image name exte "+extension);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
