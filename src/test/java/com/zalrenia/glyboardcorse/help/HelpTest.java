/*
 * Checks the help, customer service, manual, videos, version and share items reached from the More
 * tab. Before each test a fresh MainActivity is switched to that tab; helpers follow a click to
 * the intent it started, skipping permission requests, and either build the next screen from it or
 * return the URL it views. The service tests cover the mail chooser, refusal on blank fields or no
 * network, and the call permission flow driven by hand through the shadow's permission state.
 * HelpInfoActivity pages are chosen by the "inStyle" pref.
 */
package com.zalrenia.glyboardcorse.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.HelpActivity;
import com.zalrenia.glyboardcorse.ui.HelpInfoActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.ui.ServiceActivity;
import com.zalrenia.glyboardcorse.ui.UserManualActivity;
import com.zalrenia.glyboardcorse.ui.VersionActivity;
import com.zalrenia.glyboardcorse.ui.VideosActivity;
import com.zalrenia.glyboardcorse.ui.WeChatActivity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

/** The help, customer service, manual, videos, version and share items of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

  /**
   * Kept so tests can change the app's permissions and connectivity.
   */
  private Phone phone;
  private MainActivity main;

  @Before
  public void launcherOnMoreTab() throws Exception {
    // Started before MainActivity is built.
    phone = Phone.start();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_bottom_more).performClick();
    Phone.idle();
  }

  /** The next intent the screen started, past the system's permission dialogs. */
  private static Intent next(Activity activity) {
    // Permission requests arrive as started intents, so they are skipped to reach the screen or
    // link the click opened; null when nothing else was started.
    Intent next = shadowOf(activity).getNextStartedActivity();
    while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
      next = shadowOf(activity).getNextStartedActivity();
    }
    return next;
  }

  private static <T extends Activity> T open(Class<T> screen, Intent intent) {
    // Fails unless the intent names the expected screen, then builds and sets it up.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /**
   * Clicks the view and returns the URL of the ACTION_VIEW intent it started.
   */
  private static String click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    Intent view = next(activity);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    return view.getDataString();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static boolean shows(View view, CharSequence text) {
    // Searches depth first; the first TextView with the exact text decides the answer by its
    // isShown, so a hidden match ends the search with false.
    if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
      return view.isShown();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  private HelpActivity help() {
    main.findViewById(R.id.ll_more_info_help).performClick();
    return open(HelpActivity.class, next(main));
  }

  private ServiceActivity service() {
    HelpActivity help = help();
    help.findViewById(R.id.help_customer_service).performClick();
    return open(ServiceActivity.class, next(help));
  }

  /**
   * Leaves no active network, which the screens' network checks see as offline.
   */
  private void noNetwork() {
    shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
  }

  @Test
  public void helpOpensPagesManualVideosAndService() {
    HelpActivity help = help();
    // Each help item is checked by the page it opens or by its title.
    assertEquals("Help", text(help, R.id.text_title));
    assertEquals("http://intro.example/product/", click(help, R.id.help_introduction));
    assertEquals("https://www.vendor.example/faq/", click(help, R.id.help_common_problems));
    assertEquals("Returns", text(help, R.id.help_we_chat));
    assertEquals("https://www.vendor.example/rma/", click(help, R.id.help_we_chat));
    assertEquals("https://www.facebook.com/vendorpage/", click(help, R.id.help_facebook));
    assertEquals("https://www.instagram.com/vendorpage/", click(help, R.id.help_instagram));

    help.findViewById(R.id.help_user_manual).performClick();
    UserManualActivity manual = open(UserManualActivity.class, next(help));
    assertEquals("User manual", text(manual, R.id.text_title));
    // The manual's text must be in a visible view, not just present in the layout.
    assertTrue(shows(manual.getWindow().getDecorView(), manual.getText(R.string.user_manual_text)));

    help.findViewById(R.id.help_videos).performClick();
    VideosActivity videos = open(VideosActivity.class, next(help));
    // A video item opens its link as a view intent.
    assertEquals("https://www.youtube.com/watch?v=Z0vK1PT_4aE", click(videos, R.id.video_url01));

    help.findViewById(R.id.help_customer_service).performClick();
    assertEquals("Customer service", text(open(ServiceActivity.class, next(help)), R.id.text_title));
  }

  @Test
  public void serviceMailsCallsAndOpensLinks() {
    ServiceActivity service = service();
    ((EditText) service.findViewById(R.id.service_subject)).setText(" Brake ");
    ((EditText) service.findViewById(R.id.service_message)).setText("It squeaks.");
    service.findViewById(R.id.service_send).performClick();
    Intent chooser = next(service);
    // The mail goes out through a chooser that wraps the ACTION_SEND intent.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    assertArrayEquals(new String[] {"support@vendor.example"},
        mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Brake", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("It squeaks.", mail.getStringExtra(Intent.EXTRA_TEXT));

    // Not yet allowed to call: the app asks, the user grants, Android reports the result.
    shadowOf(phone.app).denyPermissions(Manifest.permission.CALL_PHONE);
    service.findViewById(R.id.service_tell).performClick();
    assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
        shadowOf(service).getLastRequestedPermission().requestedPermissions);
    // Asking for the permission alone starts no call.
    assertNull(next(service));
    shadowOf(phone.app).grantPermissions(Manifest.permission.CALL_PHONE);
    // The test delivers the grant to the screen itself, with the request code the screen used.
    service.onRequestPermissionsResult(shadowOf(service).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.CALL_PHONE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    Intent call = next(service);
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:+49(0)0000/0000000", call.getDataString());

    assertEquals("https://www.vendor-europe.example/", click(service, R.id.service_web_url01));
    assertEquals("https://www.vendor.example/", click(service, R.id.service_web_url02));
  }

  @Test
  public void serviceRefusesEmptyFieldsAndNoNetworkAndCallsOnlyWhenAllowed() {
    ServiceActivity service = service();
    EditText subject = service.findViewById(R.id.service_subject);
    EditText message = service.findViewById(R.id.service_message);
    String empty = service.getString(R.string.service_empty);
    message.setText("It squeaks.");
    // A missing subject and a whitespace-only message both count as empty and start nothing.
    service.findViewById(R.id.service_send).performClick();
    assertEquals(empty, ShadowToast.getTextOfLatestToast());
    subject.setText("Brake");
    message.setText("   ");
    service.findViewById(R.id.service_send).performClick();
    assertEquals(empty, ShadowToast.getTextOfLatestToast());
    assertNull(next(service));

    message.setText("It squeaks.");
    // With fields filled but no network, the send is refused with the network toast.
    noNetwork();
    service.findViewById(R.id.service_send).performClick();
    assertEquals(service.getString(R.string.homefragment_check_network),
        ShadowToast.getTextOfLatestToast());
    assertNull(next(service));

    // Already allowed: dials at once. Refused in the dialog: no call.
    service.findViewById(R.id.service_tell).performClick();
    // The permission was not denied here, so the call starts without any request.
    assertEquals(Intent.ACTION_CALL, next(service).getAction());
    assertNull(shadowOf(service).getLastRequestedPermission());
    shadowOf(phone.app).denyPermissions(Manifest.permission.CALL_PHONE);
    service.findViewById(R.id.service_tell).performClick();
    service.onRequestPermissionsResult(shadowOf(service).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
    // A denied result starts no call.
    assertNull(next(service));
  }

  @Test
  public void versionShowsNameAndVersion() {
    main.findViewById(R.id.ll_more_info_version).performClick();
    VersionActivity version = open(VersionActivity.class, next(main));
    // The app name is found in any visible text view, not a fixed id.
    assertTrue(shows(version.getWindow().getDecorView(), "Glyboard Corse"));
    assertEquals("Version 1.0", text(version, R.id.version_name));
  }

  @Test
  public void shareOpensChooserWithShareTextOrToastsWithoutNetwork() {
    main.findViewById(R.id.ll_more_info_share).performClick();
    Intent chooser = next(main);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(main.getString(R.string.share_text),
        share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

    // Offline, share starts nothing and toasts the network message.
    noNetwork();
    main.findViewById(R.id.ll_more_info_share).performClick();
    assertNull(next(main));
    assertEquals(main.getString(R.string.homefragment_check_network),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void helpInfoAndWeChatOpenWhenStarted() {
    String[] urls = {"http://intro.example/product/", "https://www.vendor.example/faq/",
        "https://www.vendor.example/rma/", "https://www.facebook.com/vendorpage/",
        "https://www.instagram.com/vendorpage/"};
    String[] titles = {"Introduction", "Common problems", "Returns", "Facebook", "Instagram"};
    for (int i = 0; i < urls.length; i++) {
      // i from 0 to 4 gives "01" to "05", picking each page in turn.
      MyApplication.preferences.edit().putString("inStyle", "0" + (i + 1)).commit();
      // A fresh screen each pass, since the pref is read as the screen is set up.
      HelpInfoActivity info = Robolectric.buildActivity(HelpInfoActivity.class).setup().get();
      assertEquals(titles[i], text(info, R.id.text_title));
      // The page is checked by the last URL its WebView loaded.
      assertEquals(urls[i],
          shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
    }
    WeChatActivity weChat = Robolectric.buildActivity(WeChatActivity.class).setup().get();
    assertTrue(shows(weChat.getWindow().getDecorView(), weChat.getText(R.string.we_chat_info)));
  }
}
