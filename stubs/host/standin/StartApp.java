/*
 * The start command (see README): launches the app as the phone's launcher would, under
 * Robolectric (the host here) with the phone, board and app server stand-ins, writes a PNG of each
 * screen it shows to target/screens/ and prints the texts on it. -DfirstRun=true starts it as on
 * the app's very first run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    if (Boolean.getBoolean("firstRun")) {
      Phone.firstRun();
    } else {
      Phone.start();
    }
    Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    Phone.idle();
    show(screen);
    Intent next = nextScreen(screen);
    while (next != null) {
      screen = Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
          .setup().get();
      Phone.idle();
      show(screen);
      next = nextScreen(screen);
    }
  }

  /** The next screen of the app the activity started, past the phone's own permission dialogs. */
  private static Intent nextScreen(Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    while (next != null && next.getComponent() == null) {
      next = shadowOf(activity).getNextStartedActivity();
    }
    return next;
  }

  private static void show(Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
    printTexts(root);
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
