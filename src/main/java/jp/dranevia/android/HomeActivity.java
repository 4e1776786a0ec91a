/*
 * Home screen with a toolbar, a navigation drawer and a button that opens QRCodeActivity. Its
 * views come from three Lazy fields built in the constructor, so each is looked up on first use
 * after setContentView. onCreate sets up the drawer toggle, the version label, the drawer menu
 * list and the QR button, and stores LiveSettings as 0. It then starts a remote config fetch whose
 * success adds a coin info entry to the menu. onResume re-enables the QR button, which its click
 * handler disables, and sends two APIManager.checkAndroid requests. refreshAdapter rebuilds the
 * drawer adapter from menuItems whenever that list changes.
 */
package jp.dranevia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.APIManager;
import account.AppServices;
import account.ConnectivityListener;

import app.ui.DrawerToggleListener;
import app.ui.HomeLinkClickListener;
import app.ui.HomeNetworkCallback;
import app.ui.HomeVersionCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import config.ConfigFetchListener;

import java.util.ArrayList;

import jp.dranevia.android.production.R;
import jp.dranevia.android.service.LegacyRtpService;

import live.video.SettingsMenu;

import app.ui2.NavDrawerAdapter;
import app.ui2.NavTouchListener;
import app.ui2.ViewUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.CharsKt;

public final class HomeActivity extends AppCompatActivity {
    /**
     * Replaced on every refreshAdapter call and null until the first one.
     */
    public NavDrawerAdapter adapter;

    /**
     * Each view is looked up once on first read and then cached; reading one before setContentView
     * finds no view and fails the null check at the read site.
     */
    public final Lazy drawerLayout;
    public final Lazy transitionQrButton;
    public final Lazy navigationRecyclerView;
    /**
     * Starts with three entries; the config fetch listener in onCreate appends COININFO as a
     * fourth.
     */
    public ArrayList<SettingsMenu> menuItems = CollectionsKt.arrayListOf(new SettingsMenu[]{
            new SettingsMenu(SettingsMenu.SettingsMenuItem.COMPANY),
            new SettingsMenu(SettingsMenu.SettingsMenuItem.CONTACT),
            new SettingsMenu(SettingsMenu.SettingsMenuItem.TERMS)});

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle bundle) {
        // While the legacy service has an instance, this screen is closed instead of being built
        if (LegacyRtpService.instance == null) {
            super.onCreate(bundle);
            setContentView(R.layout.activity_home);

            e4.e_2.g(this);

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            setSupportActionBar(findViewById(R.id.activity_main_toolbar));
            // The toolbar was just installed as the action bar; its title is hidden when an action
            // bar exists.
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }

            final Toolbar toolbar = findViewById(R.id.activity_main_toolbar);
            final DrawerLayout drawerLayout = getDrawerLayout();
            // The toggle links the toolbar to the drawer and takes effect only once it is added as
            // a drawer listener and synced further down.
            final ActionBarDrawerToggle toggle = new DrawerToggleListener(this, toolbar, drawerLayout);

            TextView versionTextView = getDrawerLayout().findViewById(R.id.version_label);
            // Both tests compare fixed literals, so isDebugBuild is false and the first branch
            // runs, giving a label of "ver " followed by versionName.
            boolean isDebugBuild = Intrinsics.areEqual("release", "debug");
            String versionName = "";
            String versionText;
            if (!isDebugBuild && !Intrinsics.areEqual("production", "staging")) {
                PackageManager packageManager = getPackageManager();
                try {
                    String name = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                    Intrinsics.checkNotNullExpressionValue(name, "packageInfo.versionName");
                    versionName = name;
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
                versionText = "ver " + versionName;
            } else {
                StringBuilder builder = new StringBuilder().append("ver ");
                PackageManager packageManager = getPackageManager();
                try {
                    String name = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                    Intrinsics.checkNotNullExpressionValue(name, "packageInfo.versionName");
                    versionName = name;
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
                StringBuilder builderWithName = builder.append(versionName).append(" (");
                PackageManager codePackageManager = getPackageManager();
                int versionCode;
                try {
                    versionCode = (int) codePackageManager.getPackageInfo(getPackageName(), 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                    versionCode = 0;
                }
                versionText = builderWithName.append(versionCode).append(')').toString();
            }
            versionTextView.setText(versionText);

            getDrawerLayout().addDrawerListener(toggle);
            // This syncs the toggle with the drawer's current state.
            toggle.syncState();

            // A vertical list with fixed size; taps reach HomeLinkClickListener through
            // NavTouchListener.
            getNavigationRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            getNavigationRecyclerView().setHasFixedSize(true);
            RecyclerView navigationView = getNavigationRecyclerView();
            NavTouchListener touchListener = new NavTouchListener(this, new HomeLinkClickListener(this));
            navigationView.addOnItemTouchListener(touchListener);
            // Installs the first adapter; without this call the list would have no adapter until
            // the fetch succeeds.
            refreshAdapter(0);

            // 画面遷移用ボタンの制御
            Object qrButton = transitionQrButton.getValue();
            Intrinsics.checkNotNullExpressionValue(qrButton, "<get-transitionQRButton>(...)");
            final class OpenQrCodeAction extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    View it = (View) o;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // The button is disabled before QRCodeActivity starts so a second tap cannot
                    // open it twice; onResume enables it again when this screen returns.
                    it.setEnabled(false);
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, QRCodeActivity.class));
                    return Unit.INSTANCE;
                }

                public OpenQrCodeAction() {
                    super(1);
                }
            }
            ViewUtils.setDebouncedClickListener((Button) qrButton, new OpenQrCodeAction());

            // Resets LiveSettings on every creation of this screen. The value takes a base-2 round
            // trip: 0 becomes the string "0" and parses back to 0, so the stored int is 0.
            SharedPreferences prefs = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            CharsKt.checkRadix(2);
            String liveSetting = Integer.toString(0, 2);
            CharsKt.checkRadix(2);
            editor.putInt("LiveSettings", Integer.parseInt(liveSetting, 2));
            // apply writes the change in the background without blocking onCreate.
            editor.apply();

            // Remote config fetch; the listener adds the coin info entry to the menu
            ConnectivityListener listener = new ConnectivityListener() {
                @Override
                public void onMessage(String msg) {
                }

                @Override
                public void onFetchCompleted(boolean isSuccessful) {
                    // A failed fetch leaves the menu unchanged. On success the entry is appended
                    // and a new adapter is built over the longer list, for example three entries
                    // become four.
                    if (isSuccessful) {
                        HomeActivity.this.menuItems.add(new SettingsMenu(SettingsMenu.SettingsMenuItem.COININFO));
                        HomeActivity.this.refreshAdapter(0);
                    }
                }
            };
            AppServices.remoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener(listener));
            // Returning here keeps the legacy-service branch below from also running.
            return;
        }
        // super.onCreate must still be called, or the framework raises an error for the missing
        // super call; onBackPressed then closes the screen without ever setting a layout.
        super.onCreate(bundle);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        APIManager apiManager = APIManager.INSTANCE;
        // HomeNetworkCallback and HomeVersionCallback each get their own checkAndroid request, so
        // each resume sends two requests.
        apiManager.checkAndroid(this, new HomeNetworkCallback(this));
        Object qrButton = transitionQrButton.getValue();
        Intrinsics.checkNotNullExpressionValue(qrButton, "<get-transitionQRButton>(...)");
        ((Button) qrButton).setEnabled(true);

        Log.d("HomeActivity", "checkUpdateVersions()");
        apiManager.checkAndroid(this, new HomeVersionCallback(this));
    }

    /**
     * Builds and installs a fresh NavDrawerAdapter over menuItems with the given type on each
     * call; callers run it after changing menuItems. The null checks cannot fail because the field
     * was just assigned.
     */
    public final void refreshAdapter(int type) {
        this.adapter = new NavDrawerAdapter(menuItems, type);
        RecyclerView view = getNavigationRecyclerView();
        NavDrawerAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        view.setAdapter(adapter);
        RecyclerView.Adapter currentAdapter = this.adapter;
        if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        currentAdapter.notifyDataSetChanged();
    }

    /**
     * Forces the lazy lookup and throws if the drawer_layout view is missing from the current
     * layout.
     */
    public final DrawerLayout getDrawerLayout() {
        Object value = this.drawerLayout.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-drawerLayout>(...)");
        return (DrawerLayout) value;
    }

    public final RecyclerView getNavigationRecyclerView() {
        Object value = this.navigationRecyclerView.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-navigationRecyclerView>(...)");
        return (RecyclerView) value;
    }

    /**
     * Only builds the lazy holders; findViewById runs on first read, which comes after
     * setContentView in onCreate.
     */
    public HomeActivity() {
        final class FindDrawerLayout extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return (DrawerLayout) HomeActivity.this.findViewById(R.id.drawer_layout);
            }

            public FindDrawerLayout() {
                super(0);
            }
        }
        this.drawerLayout = LazyKt.lazy(new FindDrawerLayout());
        final class FindTransitionQrButton extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return (Button) HomeActivity.this.findViewById(R.id.buttonTransitionQR);
            }

            public FindTransitionQrButton() {
                super(0);
            }
        }
        this.transitionQrButton = LazyKt.lazy(new FindTransitionQrButton());
        final class FindNavigationRecyclerView extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return (RecyclerView) HomeActivity.this.findViewById(R.id.navigation_rv);
            }

            public FindNavigationRecyclerView() {
                super(0);
            }
        }
        this.navigationRecyclerView = LazyKt.lazy(new FindNavigationRecyclerView());
    }
}
