package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import no.soldetec.tasks.tracker.TrackerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device stand-in (no test): Robolectric plays the phone. It creates the application, launches the
 * manifest's launcher activity, then reads one command a line from the script file named by
 * -Ddevice.script (or standard input) and prints what the app shows after each step:
 * <pre>
 * screen                     print the visible view tree (and an open dialog) with ids and texts
 * tap ID|TEXT|CLASS          click the view with that id name, the view showing that text, or the view of
 *                            that class (simple name, as the screen prints it); a list's row not laid out yet is
 *                            scrolled to first; an open drop-down of choices (a text field's or a spinner's) is
 *                            searched first
 * longtap ID|TEXT            long-click it
 * type ID TEXT...            put the text into that field
 * menu ID|TITLE              pick an options-menu item (by id name, or by title from the action bar)
 * back                       press back
 * dialog TEXT|positive|negative|neutral   press a button of the open dialog
 * allow                      grant the permissions the app asked for last
 * gps LAT LON [ALT]          give a GPS fix
 * compass DEG                the phone lies flat, its top towards DEG degrees (accelerometer and magnetometer)
 * touch ID|CLASS X Y [MS]    put a finger on that view at X,Y (pixels in the view) for MS ms (default 50), e.g. a
 *                            tap on a point of the map, or a long press held still for over a second
 * drag ID|CLASS X Y DX DY   put a finger on that view at X,Y and move it slowly by DX,DY before lifting it (a pan)
 * answer FILE                answer the last activity outside the app started for a result (picker, camera)
 *                            with the file, as a content:// document whose name and size can be queried; a
 *                            document asked for to save into is written to FILE
 * view FILE [TYPE]           open the app with an ACTION_VIEW intent for the file (as another app hands it on;
 *                            TYPE defaults to application/gpx+xml)
 * push PATH DIR              copy a file or folder of this machine onto the phone's shared storage, into DIR
 * open CLASS [key=value...]  open an activity by class name with string extras
 * link URL                   open the app from a Dynamic Link whose deep link is URL (as the links library hands it on)
 * wait MS                    let the app's threads run, idling the main looper meanwhile
 * shot FILE.png              save a screenshot of the current activity
 * </pre>
 * After each step it prints the toasts shown since the last one ({@code ~ toast: TEXT}) and the screen, with
 * what each WebView loaded. The screen is a phone's (360 x 740 dp). An activity that another covers is paused and
 * stopped; when the one in front finishes, it restarts, gets the result if it started that one for one, and resumes.
 * Run by stubs/start; {@link Device#main} hands this class to JUnit's runner only to get Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
public class DeviceSession {

  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  /** How each activity of the stack was started, with its request code. */
  private final java.util.Map<Activity, ShadowActivity.IntentForResult> startedBy = new java.util.HashMap<>();
  /** An activity that finished while it started another, by the activity below it that its result waits for. */
  private final java.util.Map<Activity, ActivityController<? extends Activity>> waiting = new java.util.HashMap<>();
  /** The last activity outside the app started for a result: the one that {@code answer} answers. */
  private ShadowActivity.IntentForResult outside;
  private int toasts;
  private ServiceController<TrackerService> trackerService;
  private final android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
  private final android.hardware.Sensor magnetometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);

  @Test
  public void run() throws Exception {
    String script = System.getProperty("device.script");
    BufferedReader in = new BufferedReader(script == null || script.isEmpty()
        ? new InputStreamReader(System.in) : new FileReader(script));
    // The device hosts the tracker service: binding to it hands the app its binder. (The tile download
    // service is not created ahead: the app takes a created one for a running download.)
    Application app = RuntimeEnvironment.getApplication();
    // It has the two sensors the compass reads.
    shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnetometer);
    trackerService = Robolectric.buildService(TrackerService.class).create();
    // Its document picker hands files out as content:// documents (the tests' picker).
    Robolectric.setupContentProvider(app.category.PickedFile.class, "picked.documents");
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class), trackerService.get().onBind(null));
    // Robolectric's native graphics look the NIO buffer classes up once, at the first call that takes a buffer.
    // Made first by one of the app's short-lived worker threads (a map layer's tiles), that look-up can fail and
    // abort the whole run; one such call made here, on the main thread, does it safely ahead.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    launch(launcherIntent(), null);
    show();
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      try {
        step(line);
      } catch (Throwable e) {
        System.out.println("! " + e);
        for (StackTraceElement el : e.getStackTrace()) {
          if (!el.getClassName().startsWith("org.robolectric") && !el.getClassName().startsWith("java")) {
            System.out.println("!   at " + el);
          }
        }
      }
    }
  }

  private void step(String line) throws Exception {
    String[] w = line.split("\\s+");
    String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
    switch (w[0]) {
      case "screen":
        break;
      case "tap": {
        View v = find(arg);
        if (v.getParent() instanceof android.widget.AdapterView) {
          // A row of a list: the list hears the click.
          android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
          int position = list.getPositionForView(v);
          list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
          v.performClick();
        }
        break;
      }
      case "longtap":
        find(arg).performLongClick();
        break;
      case "type": {
        View v = find(w[1]);
        v.requestFocus();
        ((EditText) v).setText(arg.substring(w[1].length()).trim());
        break;
      }
      case "menu": {
        int id = idOf(arg);
        // An item of a toolbar on the screen (the map's own menu) is picked there, as a finger would.
        android.view.Menu menu = toolbarMenu(current().getWindow().getDecorView(), id, arg);
        if (menu != null) {
          menu.performIdentifierAction(menuItem(menu, id, arg).getItemId(), 0);
        } else {
          current().onOptionsItemSelected(new RoboMenuItem(id != 0 ? id : android.R.id.home));
        }
        break;
      }
      case "back":
        current().onBackPressed();
        break;
      case "dialog":
        dialogButton(arg);
        break;
      case "allow": {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        break;
      }
      case "gps":
        gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 0);
        break;
      case "answer":
        answer(new File(arg));
        break;
      case "open":
        open(w);
        break;
      case "push": {
        // As a cable puts files on the phone: the file or folder is copied into the shared storage, under DIR.
        java.nio.file.Path from = new File(w[1]).toPath();
        java.nio.file.Path to = new File(android.os.Environment.getExternalStorageDirectory(), w[2]).toPath().resolve(from.getFileName());
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
          java.nio.file.Files.createDirectories(to.getParent());
          for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
            java.nio.file.Path copy = to.resolve(from.relativize(f).toString());
            if (java.nio.file.Files.isDirectory(f)) {
              java.nio.file.Files.createDirectories(copy);
            } else {
              java.nio.file.Files.copy(f, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
        System.out.println("= pushed to " + to);
        break;
      }
      case "view": {
        String type = w.length > 2 ? w[2] : "application/gpx+xml";
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(document(new File(w[1])), type)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
          throw new IllegalArgumentException("the app opens no " + type);
        }
        launch(intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name), null);
        break;
      }
      case "compass":
        compass(Double.parseDouble(w[1]));
        break;
      case "touch": {
        // The view itself, not a clickable parent: the finger lands on it.
        View v = find(root(), idOf(w[1]), w[1]);
        long down = SystemClock.uptimeMillis();
        float x = Float.parseFloat(w[2]);
        float y = Float.parseFloat(w[3]);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(w.length > 4 ? Long.parseLong(w[4]) : 50);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        break;
      }
      case "drag": {
        View v = find(root(), idOf(w[1]), w[1]);
        float x = Float.parseFloat(w[2]), y = Float.parseFloat(w[3]), dx = Float.parseFloat(w[4]), dy = Float.parseFloat(w[5]);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of 100 ms, then held still, so that the lift is no fling.
        for (int i = 1; i <= 11; i++) {
          int step = Math.min(i, 10);
          v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1200, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        break;
      }
      case "link": {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new com.google.firebase.dynamiclinks.internal.DynamicLinkData(arg, arg, 0, 0L, null, null).writeToParcel(parcel, 0);
        Intent intent = launcherIntent();
        intent.putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", parcel.marshall());
        parcel.recycle();
        launch(intent, null);
        break;
      }
      case "wait":
        waitFor(Long.parseLong(w[1]));
        break;
      case "shot":
        shot(new File(arg));
        break;
      default:
        System.out.println("! unknown command " + w[0]);
        return;
    }
    settle();
    show();
  }

  // ---------------------------------------------------------------------------------------------

  private Intent launcherIntent() {
    Context context = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
    List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
    if (found.isEmpty()) {
      throw new IllegalStateException("the manifest names no launcher activity");
    }
    return main.setComponent(new ComponentName(context, found.get(0).activityInfo.name));
  }

  @SuppressWarnings("unchecked")
  private void launch(Intent intent, ShadowActivity.IntentForResult startedFor) throws Exception {
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    System.out.println("= " + type.getName());
    if (!stack.isEmpty()) {
      stack.peek().pause().stop();
      if (stack.size() > 1 && current().isFinishing()) {
        // It finished before it started this one: as on Android it goes now, a result for it is dropped,
        // and its own result waits until the activity below comes back.
        ActivityController<? extends Activity> gone = stack.pop();
        waiting.put(current(), gone);
        gone.destroy();
        startedFor = null;
      }
    }
    stack.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    startedBy.put(current(), startedFor);
    settle();
  }

  /** Hands the finished activity's result to the activity on top, when it was started for one. */
  private void result(ActivityController<? extends Activity> finished) {
    ShadowActivity.IntentForResult request = startedBy.remove(finished.get());
    if (request != null && request.requestCode >= 0) {
      System.out.println("= result " + shadowOf(finished.get()).getResultCode() + " for request " + request.requestCode);
      shadowOf(current()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
    }
  }

  private Activity current() {
    return stack.peek().get();
  }

  /** Runs the main looper, follows activities that the app started and drops those that finished. */
  private void settle() throws Exception {
    for (int round = 0; round < 20; round++) {
      // A person's pause between two steps: the screen is drawn, so scrolls and animations that the step
      // started come to an end.
      for (int frame = 0; round == 0 && frame < 10; frame++) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        draw(current().getWindow().getDecorView());
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) {
          draw(dialog.getWindow().getDecorView());
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (service != null && TrackerService.class.getName().equals(service.getComponent().getClassName())) {
        trackerService.withIntent(service).startCommand(0, 1);
      }
      // Robolectric logs each start in two lists: the one with the request code is followed, the other kept in step.
      ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
      Intent next = started != null ? shadowOf(current()).getNextStartedActivity() : null;
      if (next != null && next.getComponent() != null
          && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
        launch(next, started);
        continue;
      } else if (next != null) {
        System.out.println("= intent for outside the app: " + next);
        outside = started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) ? started : outside;
      }
      if (stack.size() > 1 && current().isFinishing()) {
        ActivityController<? extends Activity> finished = stack.pop().pause();
        System.out.println("= back to " + current().getClass().getName());
        stack.peek().restart();
        result(finished);
        ActivityController<? extends Activity> earlier = waiting.remove(current());
        if (earlier != null) {
          result(earlier);
        }
        stack.peek().resume();
        finished.stop().destroy();
        continue;
      }
      break;
    }
  }

  /** The list of choices shown over the screen, a text field's or a spinner's, or null. */
  private View dropDown() {
    android.widget.ListPopupWindow popup = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
    return popup != null && popup.isShowing() ? popup.getListView() : spinnerChoices(root());
  }

  /** The list of an app-compat spinner whose drop-down is open, or null: the spinner keeps that popup to itself. */
  private static View spinnerChoices(View v) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    Object popup = v instanceof androidx.appcompat.widget.AppCompatSpinner ? org.robolectric.util.ReflectionHelpers.getField(v, "mPopup") : null;
    if (popup instanceof androidx.appcompat.widget.ListPopupWindow && ((androidx.appcompat.widget.ListPopupWindow) popup).isShowing()) {
      return ((androidx.appcompat.widget.ListPopupWindow) popup).getListView();
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = spinnerChoices(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The dialog on top: the last shown that is still showing. */
  private static Dialog shownDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing()) {
        return shown.get(i);
      }
    }
    return null;
  }

  private static void draw(View v) {
    if (v.getWidth() > 0 && v.getHeight() > 0) {
      v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }
  }

  private void waitFor(long millis) throws InterruptedException {
    long end = SystemClock.uptimeMillis() + millis;
    long endReal = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < endReal || SystemClock.uptimeMillis() < end) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
  }

  // ---------------------------------------------------------------------------------------------

  private View root() {
    Dialog dialog = shownDialog();
    if (dialog != null && dialog.isShowing()) {
      return dialog.getWindow().getDecorView();
    }
    return current().getWindow().getDecorView();
  }

  /** The menu of a toolbar in the view tree that holds the item (by id or title), or null. */
  private static android.view.Menu toolbarMenu(View v, int id, String title) {
    if (v instanceof androidx.appcompat.widget.Toolbar
        && menuItem(((androidx.appcompat.widget.Toolbar) v).getMenu(), id, title) != null) {
      return ((androidx.appcompat.widget.Toolbar) v).getMenu();
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      android.view.Menu found = toolbarMenu(((ViewGroup) v).getChildAt(i), id, title);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The item of a menu or of its submenus with that id or title, or null. */
  private static android.view.MenuItem menuItem(android.view.Menu menu, int id, String title) {
    for (int i = 0; i < menu.size(); i++) {
      android.view.MenuItem item = menu.getItem(i);
      if (item.getItemId() == id && id != 0 || title.contentEquals(String.valueOf(item.getTitle()))) {
        return item;
      }
      android.view.MenuItem inner = item.hasSubMenu() ? menuItem(item.getSubMenu(), id, title) : null;
      if (inner != null) {
        return inner;
      }
    }
    return null;
  }

  private int idOf(String name) {
    Context c = RuntimeEnvironment.getApplication();
    return name.matches("\\w+") ? c.getResources().getIdentifier(name, "id", c.getPackageName()) : 0;
  }

  private View find(String key) {
    View list = dropDown();
    View v = list != null ? byText(list, key) : null;
    v = v != null ? v : find(root(), idOf(key), key);
    if (v == null && idOf(key) != 0) {
      v = byText(root(), key);
    }
    if (v == null) {
      v = scrolledTo(root(), key);
    }
    if (v == null) {
      throw new IllegalArgumentException("no view " + key);
    }
    while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
      v = (View) v.getParent();
    }
    return v;
  }

  /** The view with that id, or else that text, description or class name; one on screen before one off it. */
  private static View find(View root, int id, String text) {
    View[] offScreen = new View[1];
    View v = find(root, id, text, offScreen);
    return v != null ? v : offScreen[0];
  }

  private static View find(View v, int id, String text, View[] offScreen) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (id != 0 ? v.getId() == id : matches(v, text)) {
      if (onShownPage(v)) {
        return v;
      }
      offScreen[0] = offScreen[0] != null ? offScreen[0] : v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = find(((ViewGroup) v).getChildAt(i), id, text, offScreen);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** False for a view on a pager page that is scrolled out of sight. */
  private static boolean onShownPage(View v) {
    for (View page = v; page.getParent() instanceof View; page = (View) page.getParent()) {
      View parent = (View) page.getParent();
      if (parent instanceof androidx.viewpager.widget.ViewPager
          && (page.getLeft() - parent.getScrollX() < 0 || page.getLeft() - parent.getScrollX() >= parent.getWidth())) {
        return false;
      }
    }
    return true;
  }

  /** The row showing the text of a list on the screen that is scrolled through until the row is laid out, or null. */
  private static View scrolledTo(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    int rows = v instanceof android.widget.AbsListView ? ((android.widget.AbsListView) v).getCount()
        : v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null
        ? ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() : 0;
    for (int i = 0; i < rows; i++) {
      if (v instanceof android.widget.AbsListView) {
        ((android.widget.AbsListView) v).setSelection(i);
      } else {
        ((androidx.recyclerview.widget.RecyclerView) v).scrollToPosition(i);
      }
      shadowOf(Looper.getMainLooper()).idle(); // lays the scrolled list out
      View found = byText(v, text);
      if (found != null) {
        return found;
      }
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = scrolledTo(((ViewGroup) v).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static View byText(View v, String text) {
    return find(v, 0, text);
  }

  private static boolean matches(View v, String text) {
    return v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())
        || text.equalsIgnoreCase(String.valueOf(v.getContentDescription())) || text.equals(v.getClass().getSimpleName());
  }

  private void dialogButton(String which) {
    Dialog dialog = shownDialog();
    if (dialog == null || !dialog.isShowing()) {
      throw new IllegalStateException("no dialog");
    }
    int button = which.equals("positive") ? android.content.DialogInterface.BUTTON_POSITIVE
        : which.equals("negative") ? android.content.DialogInterface.BUTTON_NEGATIVE
        : which.equals("neutral") ? android.content.DialogInterface.BUTTON_NEUTRAL : 0;
    View v = null;
    if (button != 0 && dialog instanceof android.app.AlertDialog) {
      v = ((android.app.AlertDialog) dialog).getButton(button);
    } else if (button != 0 && dialog instanceof androidx.appcompat.app.AlertDialog) {
      v = ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
    }
    if (v == null) {
      v = byText(dialog.getWindow().getDecorView(), which);
    }
    if (v == null) {
      throw new IllegalArgumentException("no dialog button " + which);
    }
    v.performClick();
  }

  /** One accelerometer reading (flat) and three magnetometer readings, 210 ms apart, as the compass smooths them. */
  private void compass(double degrees) throws InterruptedException {
    android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    send(sensors, accelerometer, 0f, 0f, 9.81f);
    for (int i = 0; i < 3; i++) {
      waitFor(210);
      send(sensors, magnetometer, (float) (-20 * Math.sin(Math.toRadians(degrees))), (float) (20 * Math.cos(Math.toRadians(degrees))), -40f);
    }
  }

  private static void send(android.hardware.SensorManager sensors, android.hardware.Sensor sensor, float... values) {
    shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
        .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
  }

  private void gps(double lat, double lon, double alt) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setAltitude(alt);
    l.setAccuracy(5);
    l.setTime(System.currentTimeMillis());
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).simulateLocation(l);
  }

  private void answer(File file) throws java.io.IOException {
    ShadowActivity.IntentForResult request = outside;
    if (request == null) {
      throw new IllegalStateException("no activity outside the app was started for a result");
    }
    outside = null;
    Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    if (output != null) {
      // A camera writes its picture or video where the app told it to.
      try (java.io.InputStream in = new java.io.FileInputStream(file);
          OutputStream out = current().getContentResolver().openOutputStream(output)) {
        in.transferTo(out);
      }
    }
    boolean save = Intent.ACTION_CREATE_DOCUMENT.equals(request.intent.getAction());
    if (save) {
      // A document to save into: what the app writes to it lands in the file.
      app.category.PickedFile.SAVED.put(file.getName(), file.getAbsoluteFile());
    }
    receive(request.intent, Activity.RESULT_OK, new Intent().setData(save ? Uri.parse("content://picked.documents/" + Uri.encode(file.getName())) : document(file)));
  }

  /** The activity on top gets the result of the request: another was in front meanwhile, so it resumes with it. */
  private void receive(Intent request, int resultCode, Intent data) {
    stack.peek().pause();
    shadowOf(current()).receiveResult(request, resultCode, data);
    stack.peek().resume();
  }

  /** The file as a document picker hands it: a content:// uri whose name and size the content resolver answers. */
  private static Uri document(File file) throws java.io.IOException {
    File copy = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked"), file.getName());
    copy.getParentFile().mkdirs();
    java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    Uri uri = Uri.parse("content://picked.documents/" + Uri.encode(file.getName()));
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
      try {
        return new java.io.FileInputStream(copy);
      } catch (java.io.FileNotFoundException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    return uri;
  }

  private void open(String[] w) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent().setComponent(new ComponentName(app, w[1]));
    Bundle extras = new Bundle();
    for (int i = 2; i < w.length; i++) {
      String[] kv = w[i].split("=", 2);
      extras.putString(kv[0], kv.length > 1 ? kv[1] : "");
    }
    launch(intent.putExtras(extras), null);
  }

  private void shot(File file) throws Exception {
    View v = current().getWindow().getDecorView();
    int w = v.getWidth() > 0 ? v.getWidth() : 1080;
    int h = v.getHeight() > 0 ? v.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bitmap));
    Dialog dialog = shownDialog();
    if (dialog != null && dialog.isShowing()) {
      View d = dialog.getWindow().getDecorView();
      Canvas canvas = new Canvas(bitmap);
      canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
      d.draw(canvas);
    }
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("= saved " + file);
  }

  // ---------------------------------------------------------------------------------------------

  private void show() {
    List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; toasts < shown.size(); toasts++) {
      String text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text");
      System.out.println("~ toast: " + String.valueOf(text).replace("\n", "\\n"));
    }
    System.out.println("[" + current().getClass().getSimpleName() + "] " + current().getTitle());
    print(current().getWindow().getDecorView(), "  ");
    Dialog dialog = shownDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("[dialog]");
      print(dialog.getWindow().getDecorView(), "  ");
    }
    View list = dropDown();
    if (list != null) {
      System.out.println("[drop-down]");
      print(list, "  ");
    }
  }

  /** What a WebView loaded: its URL, or the start of the page it was given. */
  private static String loaded(org.robolectric.shadows.ShadowWebView web) {
    String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
        : web.getLastLoadData() == null ? "" : "base64".equals(web.getLastLoadData().encoding)
        ? new String(android.util.Base64.decode(web.getLastLoadData().data, 0)) : web.getLastLoadData().data;
    page = page.replaceAll("\\s+", " ").trim();
    return web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : page.substring(0, Math.min(200, page.length()));
  }

  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (RuntimeException ignored) {
        // an id made at run time has no name
      }
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      sb.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
    }
    if (v.getContentDescription() != null) {
      sb.append(" (").append(v.getContentDescription()).append(')');
    }
    if (v instanceof Checkable) {
      sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
    }
    if (v instanceof android.webkit.WebView) {
      sb.append(" <").append(loaded(shadowOf((android.webkit.WebView) v))).append('>');
    }
    if (!v.isEnabled()) {
      sb.append(" disabled");
    }
    boolean container = v instanceof ViewGroup;
    boolean plain = container && v.getId() == View.NO_ID && sb.indexOf("\"") < 0 && sb.indexOf("<") < 0;
    if (!plain) {
      System.out.println(sb);
    }
    if (container) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), plain ? indent : indent + "  ");
      }
    }
  }
}
