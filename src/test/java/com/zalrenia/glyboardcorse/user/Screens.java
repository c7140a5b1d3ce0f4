package com.zalrenia.glyboardcorse.user;


import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import javax.imageio.ImageIO;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.Phone;
import standin.Store;

/** Steps the account tests share: moving between screens, a user on the server, a picture. */
final class Screens {

  private Screens() {
  }

  /** The launcher screen with the More tab open. */
  static MainActivity moreTab() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_bottom_more).performClick();
    Phone.idle();
    return main;
  }

  /** Waits for the activity to start an app screen and returns its Intent. */
  static Intent next(Activity activity) throws InterruptedException {
    Intent[] next = new Intent[1];
    Phone.waitFor(() -> (next[0] = Riders.started(activity)) != null);
    return next[0];
  }

  /** Opens the screen an Intent names, as Android would. */
  static Activity open(Intent intent) throws ClassNotFoundException {
    return Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }

  /** A user registered on the server, named Rider, born 1990/01/01. */
  static Store.User registered(Store server, String email, String password) {
    server.call("user.php", Map.of("method", "register", "userName", "Rider", "email", email,
        "password", password, "age", "1990/01/01"));
    return server.userByEmail(email);
  }

  /** A registered user, with the prefs LoginActivity sets after logging in. */
  static Store.User loggedIn(Store server, String email, String password) {
    Store.User user = registered(server, email, password);
    Map<String, Object> login = server.call("user.php",
        Map.of("method", "login", "email", email, "password", password));
    MyApplication.preferences.edit().putString("username", "Rider").putString("name", email)
        .putString("age", "1990/01/01").putString("password", password)
        .putString("token", (String) login.get("token")).putString("facebook", "no")
        .putString("userID", (String) login.get("id")).putBoolean("isLogin", true).commit();
    return user;
  }

  /** Writes a PNG of the given size to the picker's folder, ImageSelector/Pictures. */
  static File picture(String name, int width, int height) throws Exception {
    File file = new File(Environment.getExternalStorageDirectory() + "/ImageSelector/Pictures", name);
    file.getParentFile().mkdirs();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    return file;
  }

  /** From now on the app's request queue gets this reply to every call, as from another server. */
  static void serverAnswers(String reply) throws Exception {
    RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork((request, headers) -> {
      BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
      response.setEntity(new StringEntity(reply, "UTF-8"));
      return response;
    }));
    queue.start();
    Field field = VolleySingleton.class.getDeclaredField("requestQueue");
    field.setAccessible(true);
    field.set(VolleySingleton.getVolleySingleton(RuntimeEnvironment.getApplication()), queue);
  }
}
