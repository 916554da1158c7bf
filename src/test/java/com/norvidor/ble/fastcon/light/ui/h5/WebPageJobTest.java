package com.norvidor.ble.fastcon.light.ui.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.service.MusicService;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web pages (terms of use, privacy notice) open in H5Activity with the page language,
 * from the first-run privacy dialog and from settings; links stay inside, Back walks the page's
 * own history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    private static final String TERMS = "file:///android_asset/config/app-h5-privacy_policy_term_of_use/index.html";

    @Test
    public void privacyDialogLinksOpenTermsAndPrivacyPages() {
        Application app = RuntimeEnvironment.getApplication();
        Service music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            AppLauncher.start(intent);
            intent = AppLauncher.nextScreen();
        }
        // The first-run dialog, not yet accepted: tap its two links.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog.findViewById(R.id.tv_msg);
        Spanned text = (Spanned) msg.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {TERMS, "https://privacy.example/privacy"};
        int[] titles = {R.string.me_term_of_use, R.string.me_privacy_notice};
        for (ClickableSpan link : links) {
            int i = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString()
                    .equals(app.getString(titles[0])) ? 0 : 1;
            link.onClick(msg);
            Activity page = AppLauncher.start(AppLauncher.nextScreen());
            assertTrue(page instanceof H5Activity);
            assertEquals(urls[i] + "?language=en", web(page).getLastLoadedUrl());
            assertEquals(app.getString(titles[i]), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        }
        assertTrue(dialog.isShowing());
    }

    @Test
    public void settingsPageFollowsPhoneLanguageAndBackWalksPageHistory() {
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        ViewGroup menu = main.findViewById(R.id.ll_menu);
        menu.getChildAt(3).performClick();
        AppLauncher.idle();
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("TAB_ME").getView().findViewById(R.id.rv_content);
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        Activity settings = AppLauncher.start(AppLauncher.nextScreen());

        // A phone in Chinese gets the Chinese page.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        row(settings.findViewById(R.id.rv_content), 4).performClick();
        Activity page = AppLauncher.start(AppLauncher.nextScreen());
        ShadowWebView web = web(page);
        assertEquals(TERMS + "?language=zh", web.getLastLoadedUrl());

        // A page reached inside the start page: Back goes back to it, the screen stays. (The
        // host's WebView keeps no history of its own; the pages are put in it as a WebView would.)
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory("file:///android_asset/config/app-h5-privacy_policy_term_of_use/detail.html");
        int backs = web.getGoBackInvocations();
        page.onBackPressed();
        assertEquals(backs + 1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A tapped link loads in the same view and becomes the page Back leaves from.
        WebView view = page.findViewById(R.id.webview);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://privacy.example/more"));
        assertEquals("https://privacy.example/more", web.getLastLoadedUrl());
        web.pushEntryToHistory("https://privacy.example/more");
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    private static android.view.View row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
