package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host stand-in: Robolectric plays the device. It starts the backend stand-in, lets the manifest's
 * application class come up, launches the manifest's launcher activity and prints what the screen shows;
 * then it logs in with the stand-in's shop account and prints the screen that follows.
 * Started by the README's start command (mvn -q test -Dtest=AppHost), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		BackendStub backend = BackendStub.start(Integer.getInteger("http.proxyPort"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application: " + app.getClass().getName());
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
			print(login);

			((EditText) login.findViewById(find(login, "edit_username"))).setText(BackendStub.PHONE);
			((EditText) login.findViewById(find(login, "edit_pwd"))).setText(BackendStub.PASSWORD);
			login.findViewById(find(login, "button_login")).performClick();
			Intent next = null;
			for (int i = 0; i < 200 && next == null; i++) {
				// Posted tasks run only when this main looper is idled, unlike on a device, so the
				// loop idles and polls up to 200 times.
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(login).getNextStartedActivity();
				while (next != null && next.getComponent() == null) {
					next = shadowOf(login).getNextStartedActivity();
				}
				Thread.sleep(50);
			}
			if (next == null) {
				System.out.println("login: no next screen");
				return;
			}
			// Robolectric only records a started intent rather than opening the activity as
			// Android does, so the next screen is built here.
			Activity home = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			print(home);
		} finally {
			backend.stop();
		}
	}

	private static int find(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static void print(Activity activity) {
		System.out.println("==== screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " / "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
